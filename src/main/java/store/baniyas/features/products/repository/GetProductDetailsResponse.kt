/*
 * Fetches one product by id and returns the raw Retrofit response.
 */
package store.baniyas.features.products.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.ProductDto

internal suspend fun ProductRepositoryImpl.getProductDetailsResponse(id: String): Response<ProductDto> = apiService.getProductDetails(id)
