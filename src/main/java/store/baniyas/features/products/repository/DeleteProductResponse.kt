/*
 * Sends a delete request for the product id and returns the raw response.
 */
package store.baniyas.features.products.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.ProductDto

internal suspend fun ProductRepositoryImpl.deleteProductResponse(id: String): Response<ProductDto> = apiService.deleteProduct(id)
