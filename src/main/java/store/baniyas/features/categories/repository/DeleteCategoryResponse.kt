/*
 * Asks the API to delete the category with the given id and returns the raw Retrofit response.
 */
package store.baniyas.features.categories.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.CategoryDto

class DeleteCategoryResponse(
    private val repository: CategoryRepositoryImpl,
    private val id: String
) {
    suspend operator fun invoke(): Response<CategoryDto> = repository.apiService.deleteCategory(id)
}
