/*
 * Subscribes to the category DAO's flow and passes every emission to a DbCategoriesCollector,
 * which filters by the query and writes to the shared producer channel.
 */
package store.baniyas.features.categories.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.categories.model.Category

internal class DbJobProducer(
    private val repo: CategoryRepositoryImpl,
    private val query: String,
    private val producer: ProducerScope<NetworkResult<List<Category>>>
) {
    suspend operator fun invoke() {
        // collect does not return until the database flow completes, so invoke stays suspended
        // while that flow keeps emitting.
        repo.categoryDao.getCategoriesFlow().collect(
            DbCategoriesCollector(
                query,
                producer
            )
        )
    }
}
