/*
 * Streams categories from the local database flow into the given producer channel through
 * CategoriesFlowCollector.
 */
package store.baniyas.features.products.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.categories.model.Category

internal suspend fun ProductRepositoryImpl.collectCategories(
        scope: ProducerScope<NetworkResult.Success<List<Category>>>
    ) {
        // Collect suspends this call until the flow completes or the coroutine is cancelled.
        categoryDao.getCategoriesFlow().collect(
            collector = CategoriesFlowCollector(scope)
        )
    }
