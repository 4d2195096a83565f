/*
 * Room access to the queue of pending sync operations. Both list reads return operations oldest
 * first by timestamp, so replaying them keeps the order they were recorded in. The count is a Flow
 * that updates as rows are added or removed.
 */
package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import store.baniyas.data.local.entity.SyncEntityType
import store.baniyas.data.local.entity.SyncOperation

@Dao
interface SyncOperationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(operation: SyncOperation)

    @Query("SELECT * FROM sync_operations_table ORDER BY timestamp ASC")
    suspend fun getAllOperations(): List<SyncOperation>

    @Delete
    suspend fun delete(operation: SyncOperation)

    @Query("DELETE FROM sync_operations_table WHERE id = :id")
    suspend fun deleteById(id: Int)

    @Query("SELECT COUNT(*) FROM sync_operations_table")
    fun getSyncOperationsCountFlow(): Flow<Int>

    @Query("SELECT * FROM sync_operations_table WHERE entityId = :entityId AND entityType = :entityType ORDER BY timestamp ASC")
    suspend fun getOperationsByEntity(entityId: String, entityType: SyncEntityType): List<SyncOperation>

    /**
     * Filters on both entityId and entityType, so a matching id stored under another entity type
     * keeps its queued operations.
     */
    @Query("DELETE FROM sync_operations_table WHERE entityId = :entityId AND entityType = :entityType")
    suspend fun deleteByEntity(entityId: String, entityType: SyncEntityType)
}
