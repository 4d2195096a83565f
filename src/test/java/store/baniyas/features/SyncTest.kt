/*
 * Robolectric tests for the app's offline queue and its replay through the SyncWorker against a
 * local backend. The backend rule seeds one account with a product, two parties and two
 * categories, all at fixed ids where the test later needs them. Each test opens a screen, stops
 * the backend, makes changes through the UI, then restarts the backend and calls runSync. runSync
 * drives the test WorkManager until the unique sync work has finished. Each test then checks the
 * server over HTTP and the local rows through the Hilt entry point's DAOs.
 */
package store.baniyas.features

import android.content.Context
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.data.local.sync.SyncScheduler
import store.baniyas.data.local.sync.SyncWorker
import store.baniyas.type
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/**
 * Writes made while the server is down are queued; the SyncWorker the app enqueued
 * replays them once the server is back. The test driver stands in for the network constraint.
 */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val backend = BackendRule {
        // The value that register returns is passed as t, the token for each seeding call. The
        // product, both parties and both categories therefore belong to the new account before any
        // test starts.
        register(uniqueEmail(), name = "Asha Shop").also { t ->
            call("POST", "products", mapOf("_id" to PRODUCT, "name" to "Basmati", "retailPrice" to 120.0,
                "wholesalePrice" to 100.0, "ownPrice" to 90.0, "unit" to "kg"), t)
            call("POST", "khata/parties", mapOf("name" to "Gupta", "type" to "CUSTOMER", "id" to GUPTA), t)
            call("POST", "khata/parties", mapOf("name" to "Verma", "type" to "SUPPLIER", "id" to VERMA), t)
            listOf("Grains", "Spices").forEach { call("POST", "categories", mapOf("name" to it), t) }
        }
    }
    /**
     * The activity starts only when this rule runs, and the RuleChain puts it innermost. So the
     * backend is seeded and the test WorkManager is in place before the app enqueues any work.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    private val app: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use looks up the SyncWorker entry point from the current Application.
     */
    private val dao get() = EntryPointAccessors.fromApplication(app, SyncWorker.SyncWorkerEntryPoint::class.java)

    // WorkManager's static instance would stay bound to the first test's Application; a test
    // WorkManager for this one takes the app's enqueued work as usual.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(object : ExternalResource() {
        // Runs after the backend rule's setup and before the activity is launched by the compose
        // rule.
        override fun before() = WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }).around(compose)

    @Test
    fun offlineKhataEntryAndProductReachTheServer() {
        open("Khata")
        // Waiting for a seeded party shows that the list was loaded while the server was still up.
        compose.waitForText("Gupta")
        backend.stop()
        addEntry("Gupta", "500")
        compose.onNodeWithContentDescription("Back").performClick()
        open("Products")
        compose.onNodeWithContentDescription("Add Product").performClick()
        compose.waitForText("Save Product")
        listOf("Product Name" to "Jaggery", "Retail Price" to "60", "Wholesale Price" to "55", "Own Price" to "50")
            .forEach { (label, value) -> compose.type(label, value) }
        compose.onNodeWithText("Save Product").performScrollTo().performClick()
        // One queued operation for the khata entry plus one for the new product gives the two
        // pending.
        compose.waitForText("2 pending")

        backend.start()
        runSync()
        compose.waitForText("Synced")
        val gupta = backend.call("GET", "khata/parties/$GUPTA", token = backend.token).asJsonObject
        // One GAVE entry of 500 is the party's whole history, so the server's balance, which
        // counts GAVE as positive, comes to exactly 500.
        assertEquals(500.0, gupta["balance"].asDouble, 0.0)
        // The server gave the product an id, so it is found by name search and single() fails if
        // the replay created it twice.
        val jaggery = backend.call("GET", "products?search=Jaggery", token = backend.token).asJsonObject["data"]
            .asJsonArray.single().asJsonObject
        runBlocking {
            assertEquals("SYNCED", dao.productDao().getProductById(jaggery["_id"].asString)!!.syncStatus)
            assertEquals(listOf("SYNCED"), dao.khataTransactionDao().getTransactions().map { it.syncStatus })
        }
        assertTrue(ShadowToast.showedToast("Updated successfully"))
    }

    @Test
    fun updateAnswered404IsSentAgainAsCreate() {
        open("Products")
        compose.waitForText("Basmati")
        // The app still shows Basmati from its earlier load, but the server no longer has it, so
        // the queued PATCH will be answered 404.
        backend.call("DELETE", "products/$PRODUCT", token = backend.token)
        backend.stop()
        compose.onNodeWithText("Basmati").performClick()
        compose.onNodeWithText("Edit Product").performScrollTo().performClick()
        compose.waitForText("Save Product")
        compose.onNode(hasSetTextAction() and hasText("Retail Price")).performTextReplacement("130")
        compose.onNodeWithText("Save Product").performScrollTo().performClick()
        compose.waitForText("₹130.0")

        backend.start()
        runSync()
        val product = backend.call("GET", "products/$PRODUCT", token = backend.token).asJsonObject
        // The record reappears under the same PRODUCT id with the new price, so the retry sent the
        // product's own id in a create.
        assertEquals("Basmati" to 130.0, product["name"].asString to product["retailPrice"].asDouble)
        // An empty queue after the run means the 404 did not leave the operation waiting for
        // another attempt.
        assertEquals(emptyList<Any>(), runBlocking { dao.syncOperationDao().getAllOperations() })
    }

    @Test
    fun refusedCreateIsMarkedFailedAndADeletedPartysEntriesLeaveTheQueue() {
        open("Khata")
        compose.waitForText("Verma")
        backend.stop()
        addEntry("Gupta", "250")
        addEntry("Verma", "100")
        compose.onNode(hasContentDescription("Delete Party") and hasParent(hasText("Verma"))).performClick()
        compose.onNodeWithText("Delete").performClick()
        // Two entries and one party delete make three queued operations.
        compose.waitForText("3 pending")

        // Gupta is gone from the server, so his entry's create is answered 400.
        backend.start()
        backend.call("DELETE", "khata/parties/$GUPTA", token = backend.token)
        runSync()
        compose.waitForText("Synced")
        // single() shows Verma's entry was dropped locally along with the party, leaving only
        // Gupta's 250.
        val entry = runBlocking { dao.khataTransactionDao().getTransactions() }.single()
        assertEquals(250.0 to "SYNC_FAILED", entry.amount to entry.syncStatus)
        // Zero parties: the test removed Gupta and the replayed delete removed Verma.
        assertEquals(0, backend.call("GET", "khata/parties", token = backend.token).asJsonArray.size())
    }

    @Test
    fun aRefreshKeepsCategoriesChangedOfflineUntilTheyAreSynced() {
        open("Categories")
        compose.waitForText("Spices")
        backend.stop()
        compose.onNode(hasContentDescription("Edit Category") and hasAnySibling(hasText("Grains"))).performClick()
        compose.waitFor(hasSetTextAction() and hasText("Grains"))
        compose.onNode(hasSetTextAction() and hasText("Grains")).performTextReplacement("Whole Grains")
        compose.onNodeWithText("Save Category").performClick()
        compose.waitFor(hasContentDescription("Add Category"))
        compose.onNode(hasContentDescription("Delete Category") and hasAnySibling(hasText("Spices"))).performClick()
        compose.waitForText("Are you sure you want to delete Spices? This cannot be undone.")
        compose.onNodeWithText("Delete").performClick()

        // The refresh brings the server's new category but not the old copies of the queued ones.
        backend.start()
        backend.call("POST", "categories", mapOf("name" to "Pulses"), backend.token)
        // A downward swipe on the scrollable list triggers the refresh that pulls in Pulses.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("Pulses")
        compose.onNodeWithText("Whole Grains").assertExists()
        compose.onNodeWithText("Grains").assertDoesNotExist()
        compose.onNodeWithText("Spices").assertDoesNotExist()
        runSync()
        val names = backend.call("GET", "categories", token = backend.token).asJsonArray.map { it.asJsonObject["name"].asString }
        // Sorted because the server lists categories newest first.
        assertEquals(listOf("Pulses", "Whole Grains"), names.sorted())
    }

    private fun open(tile: String) {
        compose.waitForText("Quick Actions")
        // A tile's text can match more than one node, so the first match is taken and scrolled
        // into view.
        compose.onAllNodesWithText(tile)[0].performScrollTo().performClick()
    }

    /** Adds a GAVE entry of [amount] to [party] from the party list and returns to the list. */
    private fun addEntry(party: String, amount: String) {
        // Waits for the party to be listed before clicking it.
        compose.waitForText(party)
        compose.onNodeWithText(party).performClick()
        compose.waitForText("You Gave")
        compose.onNodeWithText("You Gave").performClick()
        compose.waitForText("Amount")
        compose.onNode(hasSetTextAction() and hasText("Amount")).performTextReplacement(amount)
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Transaction History")
        compose.onNodeWithContentDescription("Back").performClick()
        // The search hint appears only on the party list, so the next step starts from there.
        compose.waitForText("Search parties...")
    }

    /** Meets the constraint of each enqueued sync work, run after run, until the chain has finished. */
    private fun runSync() {
        // A 20 s deadline makes a stuck chain fail with the open work listed instead of hanging
        // the test.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // The list is read again on each pass, so work that the sync enqueues after an earlier
            // run is also driven.
            val open = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncScheduler.SYNC_WORK_NAME).get()
                .filter { !it.state.isFinished }
            if (open.isEmpty()) return
            check(System.currentTimeMillis() < end) { "Sync work not done: $open" }
            // Only ENQUEUED work waits on a constraint. Running or blocked work is left to finish,
            // and the loop comes back to it.
            open.filter { it.state == WorkInfo.State.ENQUEUED }
                .forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }
            // Lets the UI settle on results the worker wrote before the list is read again.
            compose.waitForIdle()
            Thread.sleep(50)
        }
    }

    private companion object {
        /**
         * Fixed ids of 24 characters, the same length as the ids the server makes, so tests can
         * address these records directly.
         */
        const val PRODUCT = "cccccccccccccccccccccc01"
        const val GUPTA = "aaaaaaaaaaaaaaaaaaaaaaa0"
        const val VERMA = "aaaaaaaaaaaaaaaaaaaaaab0"
    }
}
