/*
 * Requests the full category list from the API, passing null as the filter argument.
 */
package store.baniyas.features.categories.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.CategoryDto

class CategoriesResponse(
    private val repository: CategoryRepositoryImpl
) {
    suspend operator fun invoke(): Response<List<CategoryDto>> = repository.apiService.getCategories(null)
}
