/*
 * Wraps the repository's updateCategory API call for one category id and request body in an
 * invokable object that returns the raw Retrofit response.
 */
package store.baniyas.features.categories.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.CategoryDto
import store.baniyas.data.remote.dto.CategoryRequestDto

internal class UpdateCategoryResponse(
    private val repo: CategoryRepositoryImpl,
    private val id: String,
    private val request: CategoryRequestDto
) {
    /**
     * No status check happens here, so any HTTP error status reaches the caller inside the
     * Response.
     */
    suspend operator fun invoke(): Response<CategoryDto> =
        repo.apiService.updateCategory(id, request)
}
