/*
 * Forwards the paging, search and category filters unchanged to the products endpoint and returns
 * the raw response.
 */
package store.baniyas.features.products.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.ProductsResponseDto

internal suspend fun ProductRepositoryImpl.getProductsResponse(page: Int, limit: Int, search: String, categoryId: String): Response<ProductsResponseDto> = apiService.getProducts(page, limit, search, categoryId)
