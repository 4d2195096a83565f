package store.baniyas.features.products.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.products.model.Product

internal class ProductsDbJob(
    val impl: ProductRepositoryImpl,
    val categoryId: String?,
    val search: String?,
    val scope: ProducerScope<NetworkResult<Pair<List<Product>, Int>>>,
)

/**
 * Suspends until the flow completes or the producer scope is cancelled. Every emission re-filters
 * the full product list.
 */
internal suspend fun ProductsDbJob.run() {
    // Collect from local DB instantly
    impl.productDao.getProductsFlow().collect { entities ->
        val products = entities.map { it.toDomain() }
        val filtered = if (categoryId != null) products.filter { it.categoryId == categoryId } else products
        val result = if (search.isNullOrBlank()) filtered else filtered.filter { it.name.contains(search, ignoreCase = true) }
        // The total is fixed at 1 because the cache is not paged; isFromCache tells the caller
        // this is the cached list, not a server page.
        scope.send(NetworkResult.Success(result to 1, isFromCache = true))
    }
}
