/*
 * Sends a product creation request and returns the raw Retrofit response, leaving status checks to
 * callers.
 */
package store.baniyas.features.products.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.ProductDto
import store.baniyas.data.remote.dto.ProductRequestDto

internal suspend fun ProductRepositoryImpl.addProductResponse(dto: ProductRequestDto): Response<ProductDto> = apiService.addProduct(dto)
