package store.baniyas.features.products.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.entity.ProductEntity
import store.baniyas.features.products.model.Product

internal class ProductsFetchBlock(
    val search: String?,
    val categoryId: String?,
    val impl: ProductRepositoryImpl,
    val scope: ProducerScope<NetworkResult<Pair<List<Product>, Int>>>,
    val page: Int,
    val limit: Int,
)

// Fetch a page of products from the network and store it in the local cache
internal suspend fun ProductsFetchBlock.run() {
    val networkProducts = safeApiCall {
        impl.apiService.getProducts(
            page = page,
            limit = limit,
            search = search,
            categoryId = categoryId,
        )
    }

    when (networkProducts) {
        is NetworkResult.Success -> {
            val products = networkProducts.data.data.map { with(impl) { it.toDomain() } }
            val totalPages = networkProducts.data.meta.totalPages

            val entities = networkProducts.data.data.map { ProductEntity.fromDomain(with(impl) { it.toDomain() }) }
            // Only an unfiltered first page replaces the whole cache; later pages and search or
            // category fetches only insert, so rows outside that page or filter stay cached.
            if (page == 1 && search.isNullOrBlank() && categoryId == null) {
                impl.productDao.refreshProducts(entities)
            } else {
                impl.productDao.insertProducts(entities)
            }
            scope.send(NetworkResult.Success(products to totalPages))
        }
        is NetworkResult.Error -> {
            // Report the error only when the local cache has nothing matching to show
            val cached = if (categoryId == null) impl.productDao.getProducts() else impl.productDao.getProductsByCategory(categoryId)
            // Uses the same category-then-name filter as the database collectors, so the error is
            // judged against what the user would actually see.
            val filtered = if (search.isNullOrBlank()) cached else cached.filter { it.name.contains(search, ignoreCase = true) }
            // If cached matches exist, the error is dropped and those rows stay on screen.
            if (filtered.isEmpty()) {
                scope.send(NetworkResult.Error(networkProducts.exception))
            }
        }
    }
}
