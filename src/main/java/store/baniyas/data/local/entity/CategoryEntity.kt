package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import store.baniyas.features.categories.model.Category

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val description: String?,
    val createdAt: String,
    val updatedAt: String,
    val syncStatus: String = "SYNCED"
) {
    fun toDomain() = Category(
        id = id,
        userId = userId,
        name = name,
        description = description,
        createdAt = createdAt,
        updatedAt = updatedAt,
        syncStatus = syncStatus
    )

    companion object {
        // syncStatus comes from the model, so the SYNCED default applies only when an entity is
        // built directly without one.
        fun fromDomain(c: Category) = CategoryEntity(
            id = c.id, userId = c.userId, name = c.name, description = c.description,
            createdAt = c.createdAt, updatedAt = c.updatedAt,
            syncStatus = c.syncStatus
        )
    }
}
