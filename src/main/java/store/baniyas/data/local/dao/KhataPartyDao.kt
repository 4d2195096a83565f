/*
 * Stores khata parties locally, with each row tagged by a syncStatus string: 'SYNCED' marks a
 * server copy and any other value marks a local change. Reads come as name-sorted lists or Flows.
 * refreshParties merges a server snapshot without discarding the rows that the caller marks as
 * protected.
 */
package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import store.baniyas.data.local.entity.KhataPartyEntity

@Dao
interface KhataPartyDao {
    @Query("SELECT * FROM khata_parties ORDER BY name ASC")
    fun getPartiesFlow(): Flow<List<KhataPartyEntity>>

    @Query("SELECT * FROM khata_parties ORDER BY name ASC")
    suspend fun getParties(): List<KhataPartyEntity>

    @Query("SELECT * FROM khata_parties WHERE id = :id")
    fun getPartyByIdFlow(id: String): Flow<KhataPartyEntity?>

    @Query("SELECT * FROM khata_parties WHERE id = :id")
    suspend fun getPartyById(id: String): KhataPartyEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertParty(party: KhataPartyEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertParties(parties: List<KhataPartyEntity>)

    @Query("DELETE FROM khata_parties WHERE id = :id")
    suspend fun deletePartyById(id: String)

    @Query("DELETE FROM khata_parties WHERE syncStatus = 'SYNCED'")
    suspend fun deleteSyncedParties()

    @Query("DELETE FROM khata_parties WHERE syncStatus = 'SYNCED' AND id NOT IN (:protectedIds)")
    suspend fun deleteSyncedPartiesExcept(protectedIds: List<String>)

    @Query("SELECT id FROM khata_parties WHERE syncStatus != 'SYNCED'")
    suspend fun getUnsyncedPartyIds(): List<String>

    @Query("DELETE FROM khata_parties")
    suspend fun clearAll()

    /**
     * Only 'SYNCED' rows are deleted, so unsynced rows survive in both branches, and remote
     * parties whose ids are protected are skipped so their local row is not replaced. For example,
     * protected {p2} with remote [p1, p2, p3] deletes the synced rows other than p2 and inserts p1
     * and p3. An unsynced row that is not in protectedPartyIds survives the delete but is replaced
     * if the remote list contains its id.
     */
    @Transaction
    suspend fun refreshParties(remoteParties: List<KhataPartyEntity>, protectedPartyIds: Set<String>) {
        if (protectedPartyIds.isEmpty()) {
            deleteSyncedParties()
            insertParties(remoteParties)
        } else {
            deleteSyncedPartiesExcept(protectedPartyIds.toList())
            val toInsert = remoteParties.filter { it.id !in protectedPartyIds }
            insertParties(toInsert)
        }
    }
}
