package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import store.baniyas.data.local.entity.KhataTransactionEntity

@Dao
interface KhataTransactionDao {
    @Query("SELECT * FROM khata_transactions WHERE partyId = :partyId ORDER BY timestamp DESC")
    fun getTransactionsForPartyFlow(partyId: String): Flow<List<KhataTransactionEntity>>

    @Query("SELECT * FROM khata_transactions WHERE partyId = :partyId ORDER BY timestamp DESC")
    suspend fun getTransactionsForParty(partyId: String): List<KhataTransactionEntity>

    @Query("SELECT * FROM khata_transactions ORDER BY timestamp DESC")
    fun getTransactionsFlow(): Flow<List<KhataTransactionEntity>>

    @Query("SELECT * FROM khata_transactions ORDER BY timestamp DESC")
    suspend fun getTransactions(): List<KhataTransactionEntity>

    @Query("SELECT * FROM khata_transactions WHERE id = :id")
    suspend fun getTransactionById(id: String): KhataTransactionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(transaction: KhataTransactionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransactions(transactions: List<KhataTransactionEntity>)

    @Query("DELETE FROM khata_transactions WHERE id = :id")
    suspend fun deleteTransactionById(id: String)

    @Query("DELETE FROM khata_transactions WHERE partyId = :partyId")
    suspend fun deleteTransactionsForParty(partyId: String)

    @Query("DELETE FROM khata_transactions WHERE syncStatus = 'SYNCED'")
    suspend fun deleteSyncedTransactions()

    @Query("DELETE FROM khata_transactions WHERE partyId = :partyId AND syncStatus = 'SYNCED'")
    suspend fun deleteSyncedTransactionsForParty(partyId: String)

    @Query("SELECT id FROM khata_transactions WHERE syncStatus != 'SYNCED'")
    suspend fun getUnsyncedTransactionIds(): List<String>

    @Query("SELECT id FROM khata_transactions WHERE partyId = :partyId AND syncStatus != 'SYNCED'")
    suspend fun getUnsyncedTransactionIdsForParty(partyId: String): List<String>

    @Query("DELETE FROM khata_transactions")
    suspend fun clearAll()

    /**
     * SUM over no matching rows gives NULL, not 0. Net counts CUSTOMER_OWES as positive and every
     * other type as negative. For example, CUSTOMER_OWES 500 and YOU_OWE 200 give totals 500 and
     * 200 and net 300. A type outside these two still lowers net but appears in neither total.
     * partyCount counts all parties, including those without transactions.
     */
    @Query(
        "SELECT " +
            "(SELECT SUM(amount) FROM khata_transactions WHERE type = 'CUSTOMER_OWES') AS totalToReceive, " +
            "(SELECT SUM(amount) FROM khata_transactions WHERE type = 'YOU_OWE') AS totalToPay, " +
            "(SELECT SUM(CASE WHEN type = 'CUSTOMER_OWES' THEN amount ELSE -amount END) FROM khata_transactions) AS totalNetBalance, " +
            "(SELECT COUNT(*) FROM khata_parties) AS partyCount"
    )
    /**
     * The query has no FROM clause, so it always returns exactly one row.
     */
    suspend fun getKhataSummaryProjection(): store.baniyas.data.local.dao.SummaryProjection?

    @Query("SELECT DISTINCT partyId FROM khata_transactions WHERE syncStatus != 'SYNCED'")
    suspend fun getPartyIdsWithUnsyncedTransactions(): List<String>

    /**
     * After synced rows are deleted, only unsynced rows remain. Remote entries sharing their ids
     * are skipped, so pending local edits are not replaced by server copies. Everything runs in
     * one transaction.
     */
    @Transaction
    suspend fun refreshTransactions(remoteTxs: List<KhataTransactionEntity>) {
        deleteSyncedTransactions()
        val unsyncedIds = getUnsyncedTransactionIds().toSet()
        val toInsert = remoteTxs.filter { it.id !in unsyncedIds }
        insertTransactions(toInsert)
    }

    /**
     * Only this party's rows are deleted and checked. Remote entries are inserted as given,
     * whatever their partyId.
     */
    @Transaction
    suspend fun refreshTransactionsForParty(partyId: String, remoteTxs: List<KhataTransactionEntity>) {
        deleteSyncedTransactionsForParty(partyId)
        val unsyncedIds = getUnsyncedTransactionIdsForParty(partyId).toSet()
        val toInsert = remoteTxs.filter { it.id !in unsyncedIds }
        insertTransactions(toInsert)
    }
}
