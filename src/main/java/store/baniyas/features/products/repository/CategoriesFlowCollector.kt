/*
 * Bridges category database rows into a producer channel by mapping each emitted list to domain
 * models and wrapping it in NetworkResult.Success.
 */
package store.baniyas.features.products.repository

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.local.entity.CategoryEntity
import store.baniyas.features.categories.model.Category

internal class CategoriesFlowCollector(
    private val scope: ProducerScope<NetworkResult.Success<List<Category>>>
) : FlowCollector<List<CategoryEntity>> {

    /**
     * Send suspends while the channel cannot accept, which pauses upstream collection until the
     * consumer catches up.
     */
    override suspend fun emit(value: List<CategoryEntity>) {
        scope.send(NetworkResult.Success(value.map { it.toDomain() }))
    }
}
