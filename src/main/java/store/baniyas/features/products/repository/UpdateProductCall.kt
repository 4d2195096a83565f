/*
 * Pairs a product id with a request body; run passes both to the API's update call and returns the
 * Retrofit response as is.
 */
package store.baniyas.features.products.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.ProductDto
import store.baniyas.data.remote.dto.ProductRequestDto

internal class UpdateProductCall(
    val impl: ProductRepositoryImpl,
    val id: String,
    val request: ProductRequestDto,
)

internal suspend fun UpdateProductCall.run(): Response<ProductDto> = impl.apiService.updateProduct(id, request)
