/*
 * Forwards every category list emitted by the local database into a producer channel as success
 * results.
 */
package store.baniyas.features.categories.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.categories.model.Category

class CategoriesDbJob(
    private val repository: CategoryRepositoryImpl,
    private val producer: ProducerScope<NetworkResult<List<Category>>>
) {
    suspend operator fun invoke() {
        // Runs while the database flow keeps emitting, and each send may suspend while the channel
        // is full.
        repository.categoryDao.getCategoriesFlow().collect { entities ->
            producer.send(NetworkResult.Success(entities.map { it.toDomain() }))
        }
    }
}
