/*
 * Declares the shortage-list operations (fetch, add, update, delete), each returning a Flow of
 * NetworkResult instead of a plain value.
 */
package store.baniyas.features.shortage.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.shortage.model.ShortageItem

interface ShortageRepository {
    fun getShortageItems(forceRefresh: Boolean): Flow<NetworkResult<List<ShortageItem>>>
    fun addShortageItem(name: String, quantity: String?, notes: String?): Flow<NetworkResult<ShortageItem>>
    fun updateShortageItem(
        id: String,
        name: String?,
        quantity: String?,
        isCompleted: Boolean?,
        notes: String?
    ): Flow<NetworkResult<ShortageItem>>

    /**
     * Deletion also yields a ShortageItem wrapped in NetworkResult, like add and update.
     */
    fun deleteShortageItem(id: String): Flow<NetworkResult<ShortageItem>>
}
