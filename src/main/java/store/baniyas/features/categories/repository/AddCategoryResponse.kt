/*
 * Sends one category request to the remote API through the repository's service and returns the
 * raw Retrofit response.
 */
package store.baniyas.features.categories.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.CategoryDto
import store.baniyas.data.remote.dto.CategoryRequestDto

class AddCategoryResponse(
    private val repository: CategoryRepositoryImpl,
    private val request: CategoryRequestDto
) {
    suspend operator fun invoke(): Response<CategoryDto> = repository.apiService.addCategory(request)
}
