package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * timestamp is epoch milliseconds taken when this object is constructed, not when it syncs. id 0
 * lets Room assign the next id on insert.
 */
@Entity(tableName = "sync_operations_table")
data class SyncOperation(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val type: SyncType,
    val entityType: SyncEntityType,
    val entityId: String,
    val payload: String?,
    val timestamp: Long = System.currentTimeMillis()
)
