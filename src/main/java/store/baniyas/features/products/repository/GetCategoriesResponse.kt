/*
 * Requests categories with a null argument and returns the raw response unchanged.
 */
package store.baniyas.features.products.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.CategoryDto

internal suspend fun ProductRepositoryImpl.getCategoriesResponse(): Response<List<CategoryDto>> = apiService.getCategories(null)
