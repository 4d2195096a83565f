/*
 * Wraps the subscription and payment API calls so that each one returns a cold Flow, which runs
 * its call on the IO dispatcher and emits one NetworkResult. Subscription and payment-history DTOs
 * are mapped to domain models before they are emitted, while createOrder passes its response DTO
 * through unchanged. The only shared state is cachedSubscription. getCurrentSubscription fills it
 * and serves it while forceRefresh is false, and verifyPayment clears it after any successful call
 * so that the next read fetches again.
 */
package store.baniyas.features.subscription.repository

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.remote.dto.CreateOrderRequestDto
import store.baniyas.data.remote.dto.CreateOrderResponseDto
import store.baniyas.data.remote.dto.PaymentHistoryDto
import store.baniyas.data.remote.dto.PaymentVerifyRequestDto
import store.baniyas.data.remote.dto.SubscriptionDto
import store.baniyas.features.subscription.model.PaymentHistory
import store.baniyas.features.subscription.model.Subscription
import store.baniyas.features.subscription.model.SubscriptionStatus

@Singleton
class SubscriptionRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : SubscriptionRepository {

    /**
     * Shared by every collector of this singleton. Null means either nothing has been fetched yet
     * or a payment verification has cleared it.
     */
    private var cachedSubscription: Subscription? = null

    override fun getCurrentSubscription(forceRefresh: Boolean): Flow<NetworkResult<Subscription>> = flow {
        // A cache hit returns without a network call. Passing forceRefresh = true always goes to
        // the API.
        if (!forceRefresh && cachedSubscription != null) {
            emit(NetworkResult.Success(cachedSubscription!!))
            return@flow
        }

        // On Error the cache is left untouched, so a failed refresh keeps the previously cached
        // subscription for later non-forced reads.
        when (val result = safeApiCall { apiService.getCurrentSubscription() }) {
            is NetworkResult.Success -> {
                val subscription = result.data.toDomain()
                // trialDaysRemaining is fixed at mapping time, so a cached value is not recounted until
                // the next fetch.
                cachedSubscription = subscription
                emit(NetworkResult.Success(subscription))
            }
            is NetworkResult.Error -> emit(NetworkResult.Error(result.exception))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Does not read or clear the cache. Only verifyPayment invalidates it.
     */
    override fun createOrder(planType: String): Flow<NetworkResult<CreateOrderResponseDto>> = flow {
        val result = safeApiCall {
            apiService.createOrder(CreateOrderRequestDto(planType = planType))
        }
        emit(result)
    }.flowOn(Dispatchers.IO)

    override fun verifyPayment(
        orderId: String,
        paymentId: String,
        signature: String
    ): Flow<NetworkResult<Boolean>> = flow {
        // The cache is cleared whenever this call returns Success, even when the body's success
        // flag is false.
        when (val result = safeApiCall {
            apiService.verifyPayment(
                PaymentVerifyRequestDto(
                    razorpayOrderId = orderId,
                    razorpayPaymentId = paymentId,
                    razorpaySignature = signature
                )
            )
        }) {
            is NetworkResult.Success -> {
                // Clear cached subscription on successful payment
                cachedSubscription = null
                emit(NetworkResult.Success(result.data.success))
            }
            is NetworkResult.Error -> emit(NetworkResult.Error(result.exception))
        }
    }.flowOn(Dispatchers.IO)

    override fun getPaymentHistory(): Flow<NetworkResult<List<PaymentHistory>>> = flow {
        // Each DTO maps one-to-one, so an empty server list yields Success with an empty list.
        when (val result = safeApiCall { apiService.getPaymentHistory() }) {
            is NetworkResult.Success -> emit(NetworkResult.Success(
                result.data.map { it.toDomain() }
            ))
            is NetworkResult.Error -> emit(NetworkResult.Error(result.exception))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Status is matched case-insensitively, so "trial" becomes TRIAL, and any other string becomes
     * UNKNOWN. Days remaining are computed from endDate whatever the status is.
     */
    private fun SubscriptionDto.toDomain(): Subscription {
        return Subscription(
            type = type,
            status = when (status.uppercase()) {
                "ACTIVE" -> SubscriptionStatus.ACTIVE
                "EXPIRED" -> SubscriptionStatus.EXPIRED
                "TRIAL" -> SubscriptionStatus.TRIAL
                else -> SubscriptionStatus.UNKNOWN
            },
            planType = planType,
            amount = amount,
            currency = currency,
            startDate = startDate,
            endDate = endDate,
            trialDaysRemaining = calculateDaysRemaining(endDate)
        )
    }

    /**
     * Copies the fields directly. Status stays a raw string here, unlike Subscription's enum.
     */
    private fun PaymentHistoryDto.toDomain(): PaymentHistory {
        return PaymentHistory(
            id = id,
            planType = planType,
            amount = amount,
            currency = currency,
            status = status,
            razorpayOrderId = razorpayOrderId,
            razorpayPaymentId = razorpayPaymentId,
            createdAt = createdAt
        )
    }

    /**
     * Returns the whole days left until endDate in UTC, truncated toward zero and never negative.
     * For example, 36 hours ahead gives 129,600,000 / 86,400,000 = 1, and any past end date gives
     * 0.
     */
    private fun calculateDaysRemaining(endDateString: String?): Int {
        if (endDateString == null) return 0
        return try {
            // Try format with milliseconds first
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            // The 'Z' is a quoted literal, so only timestamps ending in Z match. Numeric offsets
            // fail both patterns and yield 0.
            val endDate = sdf.parse(endDateString) ?: return 0
            val diff = endDate.time - System.currentTimeMillis()
            (diff / (1000 * 60 * 60 * 24)).toInt().coerceAtLeast(0)
        } catch (e: Exception) {
            // Fallback for timestamps that have no fractional seconds. It repeats the same day
            // arithmetic as the first pattern.
            try {
                // Try format without milliseconds as fallback
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val endDate = sdf.parse(endDateString) ?: return 0
                val diff = endDate.time - System.currentTimeMillis()
                (diff / (1000 * 60 * 60 * 24)).toInt().coerceAtLeast(0)
            } catch (e2: Exception) {
                // Both patterns failed, so the input is treated the same as a missing end date.
                0
            }
        }
    }
}
