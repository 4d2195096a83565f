/*
 * Runs each auth operation as a cold Flow on the IO dispatcher: it makes one API call and emits
 * its result as a domain value. A failed call is re-emitted as an Error carrying the same
 * exception. Login stores the returned access token through the token manager, logout clears it,
 * and isLoggedIn is derived from that stored token, so those three share one piece of state.
 */
package store.baniyas.data.repository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

import store.baniyas.core.datastore.TokenManager
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.remote.dto.LoginRequestDto
import store.baniyas.data.remote.dto.RegisterRequestDto
import store.baniyas.data.remote.dto.UserDto
import store.baniyas.domain.model.User
import store.baniyas.domain.repository.AuthRepository

@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val apiService: ApiService,
    private val tokenManager: TokenManager
) : AuthRepository {

    override fun login(
        email: String,
        password: String
    ): Flow<NetworkResult<User>> = flow {
        val result = safeApiCall {
            apiService.login(LoginRequestDto(email, password))
        }
        // Both branches of the when rewrap the result, so the DTO types never reach callers.
        emit(
            when (result) {
                is NetworkResult.Success -> {
                    // Save token to DataStore
                    tokenManager.saveToken(result.data.accessToken)
                    NetworkResult.Success(result.data.user.toDomain())
                }
                is NetworkResult.Error -> NetworkResult.Error(result.exception)
            }
        )
    }.flowOn(Dispatchers.IO)

    override fun register(
        name: String,
        email: String,
        phone: String,
        password: String
    ): Flow<NetworkResult<Unit>> = flow {
        val result = safeApiCall {
            apiService.register(
                RegisterRequestDto(
                    name = name,
                    email = email,
                    phone = phone,
                    password = password
                )
            )
        }
        emit(
            when (result) {
                is NetworkResult.Success -> NetworkResult.Success(Unit)
                is NetworkResult.Error -> NetworkResult.Error(result.exception)
            }
        )
    }.flowOn(Dispatchers.IO)

    override fun getProfile(): Flow<NetworkResult<User>> = flow {
        val result = safeApiCall { apiService.getProfile() }
        emit(
            when (result) {
                is NetworkResult.Success -> NetworkResult.Success(result.data.toDomain())
                is NetworkResult.Error -> NetworkResult.Error(result.exception)
            }
        )
    }.flowOn(Dispatchers.IO)

    /**
     * A null, empty or whitespace-only token such as "  " counts as logged out.
     */
    override fun isLoggedIn(): Flow<Boolean> =
        tokenManager.tokenFlow
            .map { !it.isNullOrBlank() }
            .flowOn(Dispatchers.IO)

    /**
     * Nothing is cleared until the returned flow is collected; calling logout alone does nothing.
     */
    override fun logout(): Flow<Unit> = flow {
        tokenManager.clearToken()
        emit(Unit)
    }.flowOn(Dispatchers.IO)

    /**
     * Copies only id, name, email and phone into the domain User.
     */
    private fun UserDto.toDomain() = User(
        id = id,
        name = name,
        email = email,
        phone = phone
    )
}
