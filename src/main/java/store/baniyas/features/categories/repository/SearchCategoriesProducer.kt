/*
 * Fetches categories for the query from the remote API and stores them in the local category
 * table. On failure it filters the cached rows the same way the database collector does. It sends
 * the error into the producer channel only when no cached row matches.
 */
package store.baniyas.features.categories.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.entity.CategoryEntity
import store.baniyas.features.categories.model.Category

internal class SearchCategoriesProducer(
    private val repo: CategoryRepositoryImpl,
    private val query: String,
    private val producer: ProducerScope<NetworkResult<List<Category>>>
) {
    suspend operator fun invoke() {
        val result = safeApiCall {SearchCategoriesResponse(repo, query).invoke()}
        when (result) {
            is NetworkResult.Success -> {
                // Each remote item goes through the repository's domain mapping and then becomes
                // an entity. Nothing is sent to the producer on this branch; only the insert
                // changes state.
                val entities = result.data.map { repo.toDomain(it) }
                    .map { CategoryEntity.fromDomain(it) }
                repo.categoryDao.insertCategories(entities)
            }
            is NetworkResult.Error -> {
                val localData = repo.categoryDao.getCategories().filter {
                    if (query.isNotBlank()) {
                        it.name.contains(query, ignoreCase = true)
                    } else {
                        true
                    }
                }
                // If any cached row matches, the error is dropped and nothing is sent. For
                // example, the query "rice" with a stored "Basmati Rice" sends nothing.
                if (localData.isEmpty()) {
                    producer.send(NetworkResult.Error(result.exception))
                }
            }
        }
    }
}
