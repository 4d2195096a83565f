/*
 * Declares the product and category operations the products feature relies on, and every one
 * returns a Flow of NetworkResult so callers collect outcomes asynchronously. How data is fetched
 * or stored is left to implementations.
 */
package store.baniyas.features.products.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.categories.model.Category
import store.baniyas.features.products.model.Product

interface ProductRepository {
    /**
     * Returns a page of products paired with an Int; search and categoryId are nullable filters.
     */
    fun getProducts(
        page: Int,
        limit: Int,
        search: String?,
        categoryId: String?
    ): Flow<NetworkResult<Pair<List<Product>, Int>>>

    fun getCategories(): Flow<NetworkResult<List<Category>>>

    fun getProductDetails(id: String): Flow<NetworkResult<Product>>

    fun addProduct(
        name: String,
        retailPrice: Double,
        wholesalePrice: Double,
        ownPrice: Double,
        unit: String,
        categoryId: String?,
        description: String?
    ): Flow<NetworkResult<Product>>

    /**
     * Unlike addProduct, every field except id is nullable here; the result is the Product that
     * the implementation emits.
     */
    fun updateProduct(
        id: String,
        name: String?,
        retailPrice: Double?,
        wholesalePrice: Double?,
        ownPrice: Double?,
        unit: String?,
        categoryId: String?,
        description: String?
    ): Flow<NetworkResult<Product>>

    fun deleteProduct(id: String): Flow<NetworkResult<Product>>
}
