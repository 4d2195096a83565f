/*
 * Collects each list of cached product rows, maps it to domain products, narrows it by category
 * and by a case-insensitive name search, and sends the result into the producer channel.
 */
package store.baniyas.features.products.repository

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.local.entity.ProductEntity
import store.baniyas.features.products.model.Product

internal class ProductsDbCollector(
    val categoryId: String?,
    val search: String?,
    val scope: ProducerScope<NetworkResult<Pair<List<Product>, Int>>>,
) : FlowCollector<List<ProductEntity>> {
    override suspend fun emit(value: List<ProductEntity>) = run(value)
}

private suspend fun ProductsDbCollector.run(entities: List<ProductEntity>) {
    val products = entities.map { it.toDomain() }
    val filtered = if (categoryId != null) products.filter { it.categoryId == categoryId } else products
    val result = if (search.isNullOrBlank()) filtered else filtered.filter { it.name.contains(search, ignoreCase = true) }
    // The count is always 1, and send suspends until the channel accepts the item.
    scope.send(NetworkResult.Success(result to 1))
}
