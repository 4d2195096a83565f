package store.baniyas.data.local.entity

/**
 * createdAt is epoch milliseconds taken when this object is constructed, not when it syncs.
 */
data class SyncOperation(
    val id: Int = 0,
    val type: SyncType,
    val entityType: SyncEntityType,
    val entityId: String,
    val payload: String?,
    val createdAt: Long = System.currentTimeMillis()
)
