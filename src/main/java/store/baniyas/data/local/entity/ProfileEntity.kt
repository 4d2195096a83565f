/*
 * Stores a user profile as a Room row in profile_table and maps it to and from the domain User.
 * The mapping copies each of the four fields unchanged, in both directions.
 */
package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import store.baniyas.domain.model.User

/**
 * id is the primary key, so two profiles with the same id cannot exist as separate rows.
 */
@Entity(tableName = "profile_table")
data class ProfileEntity(
    @PrimaryKey val id: String,
    val name: String,
    val email: String,
    val phone: String
) {
    fun toDomain(): User {
        return User(
            id = id,
            name = name,
            email = email,
            phone = phone
        )
    }

    companion object {
        fun fromDomain(user: User): ProfileEntity {
            return ProfileEntity(
                id = user.id,
                name = user.name,
                email = user.email,
                phone = user.phone
            )
        }
    }
}
