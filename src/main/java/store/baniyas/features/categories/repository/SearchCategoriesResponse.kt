package store.baniyas.features.categories.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.CategoryDto

/**
 * Each instance holds a single query, so every search needs a new object.
 */
class SearchCategoriesResponse(
    private val repository: CategoryRepositoryImpl,
    private val query: String
) {
    // A blank query is sent as no filter at all.
    suspend operator fun invoke(): Response<List<CategoryDto>> =
        repository.apiService.getCategories(query.ifBlank { null })
}
