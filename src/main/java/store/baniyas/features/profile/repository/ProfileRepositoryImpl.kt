/*
 * Keeps the signed-in user's profile in a local cache and syncs it with the remote API, exposing
 * each operation as a cold Flow of NetworkResult run on the IO dispatcher. Profile reads emit the
 * cached copy first and then a network result that also refreshes the cache. Updates write the
 * user returned by the server into the cache. Logout wipes the token and the profile, dashboard
 * and khata caches. Subscription and payment history calls pass straight through to
 * SubscriptionRepository.
 */
package store.baniyas.features.profile.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import javax.inject.Inject
import javax.inject.Singleton

import store.baniyas.core.datastore.TokenManager
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.dao.DashboardInfoDao
import store.baniyas.data.local.dao.KhataPartyDao
import store.baniyas.data.local.dao.KhataTransactionDao
import store.baniyas.data.local.dao.ProfileDao
import store.baniyas.data.local.entity.ProfileEntity
import store.baniyas.data.remote.dto.UserDto
import store.baniyas.data.remote.dto.UserUpdateRequestDto
import store.baniyas.domain.model.User
import store.baniyas.features.subscription.model.PaymentHistory
import store.baniyas.features.subscription.model.Subscription
import store.baniyas.features.subscription.repository.SubscriptionRepository

@Singleton
class ProfileRepositoryImpl @Inject constructor(
    internal val apiService: ApiService,
    private val tokenManager: TokenManager,
    private val subscriptionRepository: SubscriptionRepository,
    private val profileDao: ProfileDao,
    private val dashboardInfoDao: DashboardInfoDao,
    private val khataPartyDao: KhataPartyDao,
    private val khataTransactionDao: KhataTransactionDao
) : ProfileRepository {

    override fun getProfile(): Flow<NetworkResult<User>> = flow {
        // ── 1. Serve cached data immediately ──────────────────────────────────
        val cached = profileDao.getProfile()
        // When a cached row exists, collectors get two emissions, the cached user and then the
        // network outcome. With an empty cache only the network outcome is emitted.
        if (cached != null) emit(NetworkResult.Success(cached.toDomain()))

        // ── 2. Always hit network ─────────────────────────────────────────────
        emit(
            when (val result = safeApiCall { apiService.getUserProfile() }) {
                is NetworkResult.Success -> {
                    val user = result.data.toDomain()
                    // The cache is replaced only after a successful fetch, so the next collection
                    // starts from this fresh copy.
                    profileDao.refreshProfile(ProfileEntity.fromDomain(user))
                    NetworkResult.Success(user)
                }
                is NetworkResult.Error -> {
                    // A failed fetch with a cache present drops the exception and emits the cached
                    // user again as Success. An Error reaches collectors only when nothing was
                    // cached.
                    if (cached != null) NetworkResult.Success(cached.toDomain())
                    else NetworkResult.Error(result.exception)
                }
            }
        )
    }.flowOn(Dispatchers.IO)

    override fun updateProfile(name: String, phone: String): Flow<NetworkResult<User>> = flow {
        emit(
            when (val result = safeApiCall {
                apiService.updateUserProfile(
                    UserUpdateRequestDto(
                        name = name,
                        phone = phone
                    )
                )
            }) {
                is NetworkResult.Success -> {
                    val user = result.data.toDomain()
                    // The cache is written only on success, so a failed update leaves the
                    // previously cached profile untouched.
                    profileDao.insertProfile(ProfileEntity.fromDomain(user))
                    NetworkResult.Success(user)
                }
                is NetworkResult.Error -> NetworkResult.Error(result.exception)
            }
        )
    }.flowOn(Dispatchers.IO)

    override fun logout(): Flow<NetworkResult<Unit>> = flow {
        // Clear the stored token and all cached local data before calling the logout endpoint.
        tokenManager.clearToken()

        // Local clearing completes before the server call, so the user is signed out on this
        // device even when the emitted result is an Error.
        profileDao.clearAll()
        dashboardInfoDao.clear()
        khataPartyDao.clearAll()
        khataTransactionDao.clearAll()

        emit(
            when (val result = safeApiCall { apiService.logout() }) {
                is NetworkResult.Success -> NetworkResult.Success(Unit)
                is NetworkResult.Error   -> NetworkResult.Error(result.exception)
            }
        )
    }.flowOn(Dispatchers.IO)

    // Delegates to SubscriptionRepository — no duplicate API/cache logic
    override fun getSubscription(forceRefresh: Boolean): Flow<NetworkResult<Subscription?>> =
        subscriptionRepository.getCurrentSubscription(forceRefresh)

    /**
     * Same pass-through as getSubscription, with no local caching here.
     */
    override fun getPaymentHistory(): Flow<NetworkResult<List<PaymentHistory>>> =
        subscriptionRepository.getPaymentHistory()

    /**
     * Field-for-field mapping shared by getProfile and updateProfile, so both paths build User the
     * same way.
     */
    private fun UserDto.toDomain() = User(
        id    = id,
        name  = name,
        email = email,
        phone = phone
    )
}
