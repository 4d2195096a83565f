/*
 * Profile data operations, each returning a Flow of NetworkResult so callers collect loading,
 * success or error states. A subscription result may succeed with null, and only that call takes a
 * forceRefresh flag.
 */
package store.baniyas.features.profile.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.domain.model.User
import store.baniyas.features.subscription.model.PaymentHistory
import store.baniyas.features.subscription.model.Subscription

interface ProfileRepository {
    fun getProfile(): Flow<NetworkResult<User>>
    fun updateProfile(name: String, phone: String): Flow<NetworkResult<User>>
    fun getSubscription(forceRefresh: Boolean): Flow<NetworkResult<Subscription?>>
    fun getPaymentHistory(): Flow<NetworkResult<List<PaymentHistory>>>
    fun logout(): Flow<NetworkResult<Unit>>
}
