/*
 * Maps rows of the Room table products to and from the Product domain model, carrying three
 * prices, unit, optional category and description, timestamps and sync status.
 */
package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import store.baniyas.features.products.model.Product

/**
 * Only id is the primary key; userId is a plain column, so products of different users share this
 * one table.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: String,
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
) {
    /**
     * All three prices are Doubles passed by position, so a different order in Product would swap
     * them without a compile error.
     */
    fun toDomain() = Product(
        id, userId, name, retailPrice, wholesalePrice, ownPrice,
        unit, categoryId, description, createdAt, updatedAt, syncStatus
    )
    companion object {
        fun fromDomain(p: Product) = ProductEntity(
            p.id, p.userId, p.name,
            p.retailPrice, p.wholesalePrice, p.ownPrice,
            p.unit, p.categoryId, p.description,
            p.createdAt, p.updatedAt, p.syncStatus
        )
    }
}
