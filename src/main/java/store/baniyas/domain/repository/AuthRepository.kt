package store.baniyas.domain.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.domain.model.User

/**
 * Data-layer-agnostic contract for authentication operations.
 *
 * Methods that can succeed or fail return [Flow<NetworkResult<T>>].
 */
interface AuthRepository {

    /** Log in with [email] and [password]. */
    fun login(email: String, password: String): Flow<NetworkResult<User>>

    /** Register a new account. */
    fun register(
        name: String,
        email: String,
        phone: String,
        password: String
    ): Flow<NetworkResult<Unit>>

    /** Fetch the current user's profile from the server. */
    fun getProfile(): Flow<NetworkResult<User>>

    /** Log out the current user. */
    fun logout(): Flow<Unit>

    /** Emits whether the user is logged in. */
    fun isLoggedIn(): Flow<Boolean>
}
