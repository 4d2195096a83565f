/*
 * Declares the category operations, each returning a Flow of NetworkResult: listing, searching,
 * and adding, updating or deleting one Category.
 */
package store.baniyas.features.categories.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.categories.model.Category

interface CategoryRepository {
    fun getCategories(forceRefresh: Boolean): Flow<NetworkResult<List<Category>>>
    fun searchCategories(query: String): Flow<NetworkResult<List<Category>>>
    fun addCategory(name: String, description: String?): Flow<NetworkResult<Category>>
    fun updateCategory(id: String, name: String, description: String?): Flow<NetworkResult<Category>>
    /**
     * Deleting gives back a Category result, not an empty one.
     */
    fun deleteCategory(id: String): Flow<NetworkResult<Category>>
}
