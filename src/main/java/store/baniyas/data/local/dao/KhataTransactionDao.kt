/*
 * Stores khata ledger transactions locally, linked to parties by partyId and tagged with a
 * syncStatus in which 'SYNCED' marks a server copy. Reads return lists or Flows ordered with the
 * newest transactionDate first, either across all parties or for one party. The summary query nets
 * the balance of each party. The two refresh methods replace synced rows with a server snapshot
 * and keep the local unsynced ones.
 */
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
    @Query("SELECT * FROM khata_transactions WHERE partyId = :partyId ORDER BY transactionDate DESC")
    fun getTransactionsForPartyFlow(partyId: String): Flow<List<KhataTransactionEntity>>

    @Query("SELECT * FROM khata_transactions WHERE partyId = :partyId ORDER BY transactionDate DESC")
    suspend fun getTransactionsForParty(partyId: String): List<KhataTransactionEntity>

    @Query("SELECT * FROM khata_transactions ORDER BY transactionDate DESC")
    fun getTransactionsFlow(): Flow<List<KhataTransactionEntity>>

    @Query("SELECT * FROM khata_transactions ORDER BY transactionDate DESC")
    suspend fun getTransactions(): List<KhataTransactionEntity>

    @Query("SELECT * FROM khata_transactions WHERE id = :id")
    suspend fun getTransactionById(id: String): KhataTransactionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(transaction: KhataTransactionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransactions(transactions: List<KhataTransactionEntity>)

    @Query("DELETE FROM khata_transactions WHERE id = :id")
    suspend fun deleteTransactionById(id: String)

    /**
     * Removes every row of the party whatever its syncStatus, unlike
     * deleteSyncedTransactionsForParty.
     */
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
     * Nets each party's transactions first: gaveType amounts count positive and every other type
     * negative. totalLena sums the positive party balances (what parties owe us), totalDena the
     * negative ones as positive amounts (what we owe), so one party never counts on both sides.
     * For example, A gave 500 got 200 and B got 150 give totalLena 300 and totalDena 150. The
     * outer aggregate always returns one row; with no transactions both totals are NULL.
     */
    @Query(
        "SELECT " +
            "SUM(CASE WHEN net > 0 THEN net ELSE 0 END) AS totalLena, " +
            "SUM(CASE WHEN net < 0 THEN -net ELSE 0 END) AS totalDena " +
            "FROM (SELECT SUM(CASE WHEN type = :gaveType THEN amount ELSE -amount END) AS net " +
            "FROM khata_transactions GROUP BY partyId)"
    )
    /**
     * The gaveType argument is compared with the stored type by exact SQL equality, so any other
     * spelling counts on the negative side.
     */
    suspend fun getKhataSummaryProjection(gaveType: String): store.baniyas.data.local.dao.SummaryProjection?

    @Query("SELECT DISTINCT partyId FROM khata_transactions WHERE syncStatus != 'SYNCED'")
    suspend fun getPartyIdsWithUnsyncedTransactions(): List<String>

    /**
     * After the synced rows are deleted, only unsynced rows remain. Their ids are read inside the
     * same transaction and used to filter the remote list, so REPLACE cannot overwrite a pending
     * local edit. For example, local t1 SYNCED and t2 pending with remote [t1, t2, t3] deletes t1,
     * keeps the local t2 and inserts t1 and t3. A synced row that is absent from the remote list
     * is gone after the refresh.
     */
    @Transaction
    suspend fun refreshTransactions(remoteTxs: List<KhataTransactionEntity>) {
        deleteSyncedTransactions()
        val unsyncedIds = getUnsyncedTransactionIds().toSet()
        val toInsert = remoteTxs.filter { it.id !in unsyncedIds }
        insertTransactions(toInsert)
    }

    /**
     * Runs the same merge limited to one party. Synced rows of other parties are untouched, and
     * only this party's unsynced ids are excluded from the remote list.
     */
    @Transaction
    suspend fun refreshTransactionsForParty(partyId: String, remoteTxs: List<KhataTransactionEntity>) {
        deleteSyncedTransactionsForParty(partyId)
        val unsyncedIds = getUnsyncedTransactionIdsForParty(partyId).toSet()
        val toInsert = remoteTxs.filter { it.id !in unsyncedIds }
        insertTransactions(toInsert)
    }
}
