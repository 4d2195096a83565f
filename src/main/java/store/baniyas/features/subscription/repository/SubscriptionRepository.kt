/*
 * Declares the subscription data operations; each returns a Flow of NetworkResult, so callers
 * collect results as they are emitted instead of receiving a single return value.
 */
package store.baniyas.features.subscription.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.remote.dto.CreateOrderResponseDto
import store.baniyas.features.subscription.model.PaymentHistory
import store.baniyas.features.subscription.model.Subscription

interface SubscriptionRepository {
    fun getCurrentSubscription(forceRefresh: Boolean): Flow<NetworkResult<Subscription>>

    fun createOrder(planType: String): Flow<NetworkResult<CreateOrderResponseDto>>

    /**
     * The Boolean sits inside NetworkResult, so a request can succeed and still carry false.
     */
    fun verifyPayment(orderId: String, paymentId: String, signature: String): Flow<NetworkResult<Boolean>>

    fun getPaymentHistory(): Flow<NetworkResult<List<PaymentHistory>>>
}
