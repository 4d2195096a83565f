/*
 * Checks the home dashboard against data seeded on the backend for a fresh user: a shop name, one
 * category, and a customer with one GAVE entry of 500. The tests then refresh after adding a
 * product over HTTP, follow a tile and a bottom-bar item, and stop the server to show that the
 * dashboard already loaded stays on screen. HomeOfflineTest stops the server right after
 * registering, so the first load has nothing to fall back on and the error state with Retry
 * appears.
 */
package store.baniyas.features

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/** Job 5: the dashboard, its refresh, its tiles and the bottom bar. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * register returns the token that the seeding calls that follow must send.
     */
    private val backend = BackendRule {
        register(uniqueEmail(), name = "Asha Shop").also { token ->
            call("POST", "categories", mapOf("name" to "Grains"), token)
            // The party gets a fixed id so the transaction can reference it without reading
            // anything back.
            call("POST", "khata/parties", mapOf("name" to "Gupta", "type" to "CUSTOMER", "id" to PARTY), token)
            // A GAVE of 500 to a customer is the ₹500.00 that the dashboard shows.
            call("POST", "khata/transactions", mapOf("partyId" to PARTY, "type" to "GAVE", "amount" to 500.0,
                "transactionDate" to "2026-12-01T10:00:00.000Z", "id" to "aaaaaaaaaaaaaaaaaaaaaaa1"), token)
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun dashboardShowsTheUsersDataAndRefreshes() {
        compose.waitForText("Asha Shop")
        // Both matchers apply to one node, so the label and its count are merged into a single
        // node.
        compose.onNode(hasText("Total Categories") and hasText("1")).assertExists()
        compose.onNode(hasText("Total Products") and hasText("0")).assertExists()
        compose.onNode(hasText("Trial days left", substring = true)).assertExists()
        compose.onNode(hasText("₹500.00")).assertExists()

        // The product is added behind the app's back; the count only changes after Refresh.
        backend.call("POST", "products", mapOf("name" to "Basmati", "retailPrice" to 120.0, "wholesalePrice" to 100.0,
            "ownPrice" to 90.0, "unit" to "kg"), backend.token)
        compose.onNodeWithContentDescription("Refresh").performClick()
        // Waits for the product count to read 1.
        compose.waitFor(hasText("Total Products") and hasText("1"))
    }

    @Test
    fun tilesAndBottomBarOpenTheirRoutes() {
        compose.waitForText("Asha Shop")
        compose.onNodeWithText("Shortage List").performScrollTo().performClick()
        compose.waitForText("No Shortage Items")
        // Back goes through the activity's dispatcher, which returns to home.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Asha Shop")
        // The bottom bar's item is the last node with the label; the tile comes first.
        compose.onAllNodesWithText("Categories").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // The category seeded in setup shows that the Categories screen opened.
        compose.waitForText("Grains")
    }

    @Test
    fun serverDownShowsTheCachedDashboard() {
        compose.waitForText("Asha Shop")
        // The server stops after home has loaded once.
        backend.stop()
        // The refresh fails, but the dashboard already loaded must stay.
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForIdle()
        compose.waitForText("Asha Shop")
        compose.onNode(hasText("Trial days left", substring = true)).assertExists()
    }

    private companion object {
        /**
         * Shared by the party's create call and its transaction's partyId.
         */
        const val PARTY = "aaaaaaaaaaaaaaaaaaaaaaa0"
    }
}

/** Job 5 with the server down and nothing cached: the error state with a retry. */
@RunWith(RobolectricTestRunner::class)
class HomeOfflineTest {
    /**
     * The server stops inside setup, after registering, so the activity's very first load fails.
     */
    private val backend = BackendRule { register(uniqueEmail()).also { stop() } }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun serverDownWithNothingCachedShowsTheError() {
        // Retry shows the error state.
        compose.waitForText("Retry")
        // Retry only succeeds once the server is running again.
        backend.start()
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText("Quick Actions")
    }
}
