package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import store.baniyas.features.shortage.model.ShortageItem

/**
 * Each row keeps its userId, so items of several users can share this table, while id alone is the
 * primary key.
 */
@Entity(tableName = "shortage_items_table")
data class ShortageItemEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val quantity: String?,
    val isCompleted: Boolean,
    val notes: String?,
    val createdAt: String,
    val updatedAt: String
) {
    fun toDomain(): ShortageItem {
        return ShortageItem(
            id = id,
            userId = userId,
            name = name,
            quantity = quantity,
            isCompleted = isCompleted,
            notes = notes,
            createdAt = createdAt,
            updatedAt = updatedAt
        )
    }

    companion object {
        fun fromDomain(item: ShortageItem): ShortageItemEntity {
            return ShortageItemEntity(
                id = item.id,
                userId = item.userId,
                name = item.name,
                quantity = item.quantity,
                isCompleted = item.isCompleted,
                notes = item.notes,
                createdAt = item.createdAt,
                updatedAt = item.updatedAt
            )
        }
    }
}
