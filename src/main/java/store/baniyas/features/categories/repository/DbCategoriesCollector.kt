/*
 * Maps each list of category rows emitted by the local database to domain categories, keeps those
 * matching the query, and sends the result into the producer channel as a success.
 */
package store.baniyas.features.categories.repository

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.local.entity.CategoryEntity
import store.baniyas.features.categories.model.Category

internal class DbCategoriesCollector(
    private val query: String,
    private val producer: ProducerScope<NetworkResult<List<Category>>>
) : FlowCollector<List<CategoryEntity>> {
    override suspend fun emit(value: List<CategoryEntity>) {
        val data = value.map { it.toDomain() }.filter {
            // A blank query keeps every category. Any other query is a case-insensitive substring
            // match, so "tea" keeps "Green Tea".
            if (query.isNotBlank()) {
                it.name.contains(query, ignoreCase = true)
            } else {
                true
            }
        }
        // send suspends while the channel has no room, which holds back the upstream database
        // flow.
        producer.send(NetworkResult.Success(data))
    }
}
