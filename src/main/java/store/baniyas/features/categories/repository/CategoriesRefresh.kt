/*
 * Fetches categories from the API through safeApiCall and, on success, hands the mapped rows to
 * the DAO's refresh instead of the producer, so subscribers of the database flow receive them. On
 * failure it checks a one-off cache snapshot to decide whether to send the error.
 */
package store.baniyas.features.categories.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.entity.CategoryEntity
import store.baniyas.features.categories.model.Category

class CategoriesRefresh(
    private val repository: CategoryRepositoryImpl,
    private val forceRefresh: Boolean,
    private val producer: ProducerScope<NetworkResult<List<Category>>>
) {
    suspend operator fun invoke() {
        val networkResponse = safeApiCall { CategoriesResponse(repository)() }
        when (networkResponse) {
            is NetworkResult.Success -> {
                // Each DTO goes through the repository's domain mapping before becoming an entity
                // row.
                val entities = networkResponse.data.map { repository.toDomain(it).let(CategoryEntity::fromDomain) }
                repository.categoryDao.refreshCategories(entities)
            }
            is NetworkResult.Error -> {
                // The error is only surfaced when nothing is cached or a refresh was requested.
                val localSnapshot = repository.categoryDao.getCategories()
                if (forceRefresh || localSnapshot.isEmpty()) {
                    producer.send(NetworkResult.Error(networkResponse.exception))
                }
            }
        }
    }
}
