/*
 * Models one product with three separate prices, a unit, an optional category and description,
 * string timestamps, and a sync status that defaults to SYNCED.
 */
package store.baniyas.features.products.model

data class Product(
    val id: String,
    val userId: String,
    val name: String,
    val retailPrice: Double,
    val wholesalePrice: Double,
    val ownPrice: Double,
    val unit: String,
    val categoryId: String?,
    val description: String?,
    val createdAt: String,
    val updatedAt: String,
    val syncStatus: String = "SYNCED"
)
