/*
 * Tests the plans screen, the checkout callbacks, server verification of a payment and the payment
 * history. The tests call the activity's payment callbacks on the UI thread to report a cancel or
 * a payment, and the app passes the order, payment id and signature to the server. sign computes
 * the HMAC-SHA256 of "orderId|paymentId" with the backend's key secret, the signature the server
 * accepts, so only a correctly signed report activates the plan and records a payment.
 */
package store.baniyas.features

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.razorpay.PaymentData
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.stubs.backend.BackendServer
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/** The plans, paying through the checkout stand-in, verification and the history. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    /**
     * A newly registered user, who starts on the trial.
     */
    private val backend = BackendRule { register(uniqueEmail(), name = "Asha Shop") }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun plansOpenFromHomeAndProfileWithTheTrialAndACancelStaysThere() {
        // Home is ready once the shop name shows; the Subscription tile opens the plans.
        compose.waitForText("Asha Shop")
        compose.onNodeWithText("Subscription").performScrollTo().performClick()
        // The plans screen shows the trial's remaining days and status.
        compose.waitForText("Trial days left: 6")
        compose.onNodeWithText("Status: TRIAL").assertExists()

        // The cancel code from checkout: a toast, and the plans stay.
        compose.runOnUiThread { compose.activity.onPaymentError(0, "Payment cancelled by user", null) }
        // The screen shows the cancel message from the callback.
        compose.waitForText("Payment Cancelled by user")
        compose.waitForIdle()
        // The toast carries its own short text.
        assertEquals("Payment Cancelled", ShadowToast.getTextOfLatestToast())
        // A cancel keeps the user on the plans, with no failure screen.
        compose.onNodeWithText("Choose a Plan").assertExists()
        assertTrue(compose.onAllNodes(hasText("Payment Failed")).fetchSemanticsNodes().isEmpty())

        // Back to home, then the same plans are reached through the profile's subscription
        // details.
        back()
        compose.waitForText("Quick Actions")
        compose.onNodeWithContentDescription("Profile").performClick()
        compose.waitForText("Subscription")
        compose.onNodeWithText("Subscription").performClick()
        compose.waitForText("Upgrade Plan")
        compose.onNodeWithText("Upgrade Plan").performClick()
        compose.waitForText("Choose a Plan")
        // The status is unchanged by the cancel.
        compose.onNodeWithText("Status: TRIAL").assertExists()
        back()
        // Two backs leave the plans and the details screen, reaching the screen that offers
        // Payment History.
        back()
        compose.waitForText("Payment History")
        compose.onNodeWithText("Payment History").performClick()
        // Nothing has been paid, so the history is empty.
        compose.waitForText("No Payments Yet")
    }

    @Test
    fun unpaidCheckoutFailsAWrongSignatureChangesNothingAndAVerifiedPaymentActivatesThePlan() {
        compose.waitForText("Asha Shop")
        compose.onNodeWithText("Subscription").performScrollTo().performClick()
        compose.waitForText("Choose a Plan")
        // The first plan's Subscribe button starts a checkout.
        compose.onAllNodes(hasText("Subscribe"))[0].performClick()
        // The stand-in got the key and the order the server made, and answered that nothing was paid.
        compose.waitForText("The payment was not completed.")
        // The message includes the backend's key id and the order the server created; its whole
        // text is read back.
        val shown = compose.onNode(hasText("no payment service is available (key ${BackendServer.keyId()})", substring = true))
            .fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        // The order id is taken from the message, as "order_" followed by word characters.
        val orderId = Regex("order_\\w+").find(shown)!!.value
        compose.onNodeWithText("Back to Plans").performClick()
        compose.waitForText("Choose a Plan")

        // A 64-character signature that is not the HMAC of this order and payment.
        pay(orderId, "pay_1", "0".repeat(64))
        compose.waitForText("The payment was not completed.")
        // A refused signature leaves the subscription on trial and records no payment.
        assertEquals("TRIAL", backend.call("GET", "subscriptions/current", null, backend.token).asJsonObject["status"].asString)
        assertEquals(0, backend.call("GET", "payments/history", null, backend.token).asJsonArray.size())
        compose.onNodeWithText("Back to Plans").performClick()
        compose.waitForText("Choose a Plan")

        // Signed with the backend's secret, as the server checks it.
        pay(orderId, "pay_1", sign("$orderId|pay_1"))
        compose.waitForText("Payment Successful")
        val sub = backend.call("GET", "subscriptions/current", null, backend.token).asJsonObject
        // Status and plan are joined so both show in one failure message.
        assertEquals("ACTIVE MONTHLY", sub["status"].asString + " " + sub["planType"].asString)
        compose.onNodeWithText("Go to Home").performClick()
        // The home card shows the new status.
        compose.waitFor(hasText("Subscription Status") and hasText("ACTIVE"))
        compose.onNodeWithText("Subscription").performScrollTo().performClick()
        compose.waitForText("Status: ACTIVE")
        compose.onNodeWithText("MONTHLY").assertExists()
        compose.onNodeWithText("Payment History").performScrollTo().performClick()
        // The history lists the verified payment with its plan, amount and result.
        compose.waitForText("MONTHLY PLAN")
        compose.onNodeWithText("₹499").assertExists()
        compose.onNodeWithText("SUCCESS").assertExists()
    }

    /** What the real checkout reports for a paid order; here only the test reports it. */
    private fun pay(orderId: String, paymentId: String, signature: String) =
        compose.runOnUiThread { compose.activity.onPaymentSuccess(paymentId, PaymentData(orderId, signature)) }

    /**
     * Hex form of the HMAC-SHA256: 32 bytes make 64 lower-case characters, two per byte.
     */
    private fun sign(text: String): String = Mac.getInstance("HmacSHA256").run {
        // The key is the backend's secret as bytes, the same secret the server checks with.
        init(SecretKeySpec(BackendServer.keySecret().toByteArray(), "HmacSHA256"))
        doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /**
     * Presses back through the activity's dispatcher, as the system back button does.
     */
    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
}
