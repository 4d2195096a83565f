/*
 * Fetches categories from the API and, on success only, caches them by converting them to domain
 * models and then to database entities.
 */
package store.baniyas.features.products.repository

import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.entity.CategoryEntity

internal suspend fun ProductRepositoryImpl.cacheCategoriesFromApi() {
        val categoriesResponse = safeApiCall {
            apiService.getCategories(null)
        }
        // Any result other than Success is ignored, so a failed call leaves the cached categories
        // untouched.
        if (categoriesResponse is NetworkResult.Success) {
            val categories = categoriesResponse.data.map { it.toDomain() }
            val entities = categories.map {
                CategoryEntity.fromDomain(it)
            }
            categoryDao.refreshCategories(entities)
        }
    }
