package store.baniyas.core.payment

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Relays Razorpay results from MainActivity's callbacks to whoever collects [paymentResult].
 * Results are buffered, so one posted before collection starts is delivered once it does; each
 * result goes to one collector.
 */
object PaymentResultTracker {

    private val results = Channel<PaymentResultEvent>(Channel.BUFFERED)

    val paymentResult: Flow<PaymentResultEvent> = results.receiveAsFlow()

    /** Not suspending, so the Razorpay callbacks can call it directly. */
    fun postResult(event: PaymentResultEvent) {
        results.trySend(event)
    }
}
