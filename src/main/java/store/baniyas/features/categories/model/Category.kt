/*
 * Holds one category's fields; syncStatus is "SYNCED" unless the caller sets it.
 */
package store.baniyas.features.categories.model

data class Category(
    val id: String,
    val userId: String,
    val name: String,
    val description: String?,
    val createdAt: String,
    val updatedAt: String,
    val syncStatus: String = "SYNCED"
)
