package store.baniyas.data.local.entity

import store.baniyas.domain.model.User

/**
 * Local mirror of User; both mappers copy all four fields one-to-one, so a new field must be added
 * to each.
 */
data class ProfileEntity(
    val id: String,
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
