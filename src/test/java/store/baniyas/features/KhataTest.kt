/*
 * Tests the khata screens against a backend seeded with parties and entries: totals, search, each
 * party's ledger with running balances, and adding, editing and deleting both parties and entries.
 * The app's edits are checked on screen first; runSync then pushes the work the app has queued
 * through WorkManager's test driver until the unique sync work finishes, and the tests read the
 * server over HTTP to confirm the changes went out. khataRules places a test WorkManager, whose
 * task executor is the main looper, between the backend and the activity, and registers Settle so
 * every idle check lays out dialog Compose roots again. The ComposeTestRule helpers at the end
 * open khata, add a party, and run the sync.
 */
package store.baniyas.features

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import org.robolectric.shadows.ShadowDialog
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper.ExecutorsMode
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import java.time.Instant
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import store.baniyas.data.local.sync.SyncWorker
import org.robolectric.Shadows.shadowOf
import androidx.work.WorkManager
import androidx.work.WorkInfo
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.data.local.sync.SyncScheduler
import store.baniyas.type
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/** Jobs 11-12: khata parties and totals, a party's ledger, GAVE/GOT entries and their details. */
@RunWith(RobolectricTestRunner::class)
class KhataTest {
    /**
     * First party: GAVE 500 and GOT 200 leave 300 to get. Second party: GOT 150 leaves 150 to
     * give.
     */
    private val backend = BackendRule {
        register(uniqueEmail()).also { t ->
            call("POST", "khata/parties", mapOf("name" to "Gupta", "phone" to "9811111111", "type" to "CUSTOMER", "id" to GUPTA), t)
            call("POST", "khata/parties", mapOf("name" to "Verma", "type" to "SUPPLIER", "id" to VERMA), t)
            call("POST", "khata/transactions", tx(GUPTA, "GAVE", 500.0, "01"), t)
            call("POST", "khata/transactions", tx(GUPTA, "GOT", 200.0, "02"), t)
            call("POST", "khata/transactions", tx(VERMA, "GOT", 150.0, "03"), t)
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The backend comes first, then WorkManager and Settle, then the activity.
     */
    @get:Rule
    val rules: RuleChain = khataRules(backend, compose)

    @Test
    fun homeAndBottomBarOpenKhataWithTotalsAndSearch() {
        compose.waitForText("Quick Actions")
        // The first Khata node is the Quick Actions tile, scrolled into view.
        compose.onAllNodesWithText("Khata")[0].performScrollTo().performClick()
        // The "You will get" total is 500 − 200 = 300.
        compose.waitFor(shows("₹300.00", "You will get"))
        compose.onNode(shows("₹150.00", "You will give")).assertExists()
        // A party row merges its name, amount and label into one node, so one matcher can require
        // all three.
        compose.onNode(hasText("Gupta") and hasText("₹300.00") and hasText("You will get")).assertExists()
        compose.onNode(hasText("Verma") and hasText("₹150.00") and hasText("You will give")).assertExists()
        // Typing in the search field leaves only the party whose name matches.
        compose.type("Search parties...", "gup")
        compose.waitForIdle()
        compose.onNodeWithText("Gupta").assertExists()
        compose.onNodeWithText("Verma").assertDoesNotExist()

        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Quick Actions")
        // The last Khata node is the bottom-bar item.
        compose.onAllNodesWithText("Khata").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitForText("Verma")
    }

    @Test
    fun ledgerShowsRunningBalancesAndATransactionIsEditedAndDeleted() {
        openKhata()
        compose.onNodeWithText("Gupta").performClick()
        // Newest first; each row shows the balance after it.
        compose.waitFor(hasText("You Got") and hasText("₹200.00") and hasText("Bal. ₹300.00"))
        // The GAVE 500 row comes first in time, so its balance after is 500.
        compose.onNode(hasText("You Gave") and hasText("₹500.00") and hasText("Bal. ₹500.00")).assertExists()
        compose.onNode(shows("₹300.00", "You will get")).assertExists()

        // Tapping a ledger row opens its details.
        compose.onNode(hasText("Bal. ₹300.00")).performClick()
        compose.waitForText("Transaction Details")
        compose.onNodeWithText("₹200.00").assertExists()
        compose.onNodeWithText("Gupta").assertExists()
        compose.onNodeWithText("Edit").performClick()
        // In the edit form, zero and non-numeric amounts keep Save disabled; the add form at 500
        // shows an error message instead.
        for (bad in listOf("0", "abc")) {
            compose.onNode(hasSetTextAction() and hasText("Amount")).performTextReplacement(bad)
            compose.onNodeWithText("Save").assertIsNotEnabled()
        }
        compose.onNode(hasSetTextAction() and hasText("Amount")).performTextReplacement("250")
        compose.type("Note (optional)", "cash")
        compose.onNodeWithText("Save").assertIsEnabled().performClick()
        // The details now show the new amount and the note.
        compose.waitForText("₹250.00")
        compose.onNodeWithText("cash").assertExists()
        sync()
        // After the sync, the server's GOT entry for this party carries the new amount and note.
        val edited = backend.call("GET", "khata/transactions?partyId=$GUPTA", null, backend.token).asJsonArray
            .map { it.asJsonObject }.single { it["type"].asString == "GOT" }
        assertEquals(250.0, edited["amount"].asDouble, 0.0)
        assertEquals("cash", edited["note"].asString)

        // Delete asks for confirmation; the confirm button is the last node with that label.
        compose.onNodeWithText("Delete").performClick()
        compose.onAllNodesWithText("Delete").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitForText("Transaction History")
        // With the GOT entry gone, only GAVE 500 remains, so the party nets 500 to get.
        compose.waitFor(shows("₹500.00", "You will get"))
        compose.onNode(hasText("Bal. ₹250.00")).assertDoesNotExist()
        sync()
        // The server is left with one entry for the party.
        assertEquals(1, backend.call("GET", "khata/transactions?partyId=$GUPTA", null, backend.token).asJsonArray.size())
    }

    @Test
    fun partyIsAddedEditedAndDeleted() {
        openKhata()
        // Added on a device in India: the stored time is still UTC, as its "Z" says.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try { compose.addParty("Kumar", "9822222222") } finally { TimeZone.setDefault(zone) }
        // Reads the app's local DAO through its Hilt entry point, so the stored createdAt can be
        // checked directly.
        val parties = EntryPointAccessors.fromApplication(compose.activity, SyncWorker.SyncWorkerEntryPoint::class.java).khataPartyDao()
        // Instant.parse needs a UTC instant; a local India time written with a Z would parse 330
        // minutes away from now.
        val created = Instant.parse(runBlocking { parties.getParties() }.single { it.name == "Kumar" }.createdAt)
        // The stored time must be within a minute of the real now.
        assertTrue(Duration.between(created, Instant.now()).abs() < Duration.ofMinutes(1))

        // The Edit Party icon is chosen by its parent, the row that contains this party's name.
        compose.onNode(hasContentDescription("Edit Party") and hasParent(hasText("Verma"))).performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("Verma Bros")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Verma Bros")

        // Deleting a party asks for confirmation.
        compose.onNode(hasContentDescription("Delete Party") and hasParent(hasText("Gupta"))).performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitFor(hasText("Kumar"))
        compose.onNodeWithText("Gupta").assertDoesNotExist()
        sync()
        // After the sync, the server holds the added party and the renamed one, and no longer the
        // deleted one.
        val names = backend.call("GET", "khata/parties", null, backend.token).asJsonArray.map { it.asJsonObject["name"].asString }
        assertEquals(setOf("Kumar", "Verma Bros"), names.toSet())
    }

    private fun openKhata() = compose.openKhata("Gupta")

    private fun sync() = compose.runSync()
}

/** The totals by the app's rule, the amount check of the add form, and a party's delete taking its entries. */
@RunWith(RobolectricTestRunner::class)
class KhataEntriesTest {
    /**
     * Two customers with no entries; the ids are the same constants as above under other names.
     */
    private val backend = BackendRule {
        register(uniqueEmail()).also { t ->
            call("POST", "khata/parties", mapOf("name" to "Anil", "type" to "CUSTOMER", "id" to GUPTA), t)
            call("POST", "khata/parties", mapOf("name" to "Bala", "type" to "CUSTOMER", "id" to VERMA), t)
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = khataRules(backend, compose)

    @Test
    fun gaveAndGotGiveTheTotalsAndDeletingAPartyDropsItsEntries() {
        openKhata()
        compose.onNodeWithText("Anil").performClick()
        // The new party's ledger starts empty.
        compose.waitForText("No transactions recorded yet")
        compose.onNodeWithText("You Gave").performClick()
        compose.waitForText("You Gave · Anil")
        // In the add form, Save stays tappable, and each bad amount shows an error message instead
        // of saving.
        for (bad in listOf("0", "abc")) {
            compose.onNode(hasSetTextAction() and hasText("Amount")).performTextReplacement(bad)
            compose.onNodeWithText("Save").performClick()
            compose.waitForText("Enter an amount greater than 0")
        }
        // null, because the form is already open from the loop above.
        addEntry(null, "500")
        addEntry("You Got", "200")
        // 500 given − 200 got = 300.
        compose.waitFor(hasText("Bal. ₹300.00"))
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Bala")
        compose.onNodeWithText("Bala").performClick()
        addEntry("You Gave", "100")
        // The second party gets 100 given.
        compose.waitFor(hasText("Bal. ₹100.00"))
        compose.onNodeWithContentDescription("Back").performClick()

        // Anil nets +300 and Bala +100: lena is 400 and nothing is owed.
        compose.waitFor(shows("₹400.00", "You will get"))
        compose.onNode(shows("₹0.00", "You will give")).assertExists()
        compose.onNode(hasText("Anil") and hasText("₹300.00")).assertExists()
        compose.onNode(hasText("Bala") and hasText("₹100.00")).assertExists()

        compose.onNode(hasContentDescription("Delete Party") and hasParent(hasText("Anil"))).performClick()
        compose.onNodeWithText("Delete").performClick()
        // The deleted party's 300 leaves the total with its entries, dropping it to 100.
        compose.waitFor(shows("₹100.00", "You will get"))
        // The list and the totals come from separate flows: wait for the list too.
        compose.waitFor(isRoot() and hasAnyDescendant(hasText("Bala")) and !hasAnyDescendant(hasText("Anil")))
        // After the sync, no pending mark remains.
        compose.runSync()
        compose.onNode(hasText("pending", substring = true)).assertDoesNotExist()
        val summary = backend.call("GET", "khata/summary", null, backend.token).asJsonObject
        // The server's summary agrees with the screen: 100 to get, 0 to give.
        assertEquals(100.0, summary["totalLenaHai"].asDouble, 0.0)
        assertEquals(0.0, summary["totalDenaHai"].asDouble, 0.0)
    }

    @Test
    fun aPartySyncedWithItsQueuedEntriesKeepsTheLedgerBalance() {
        openKhata()
        // The party is added locally, so its create and its entries all wait in the sync queue.
        compose.addParty("Suresh", "9000022222")
        compose.onNode(hasText("Suresh") and hasText("9000022222")).performClick()
        addEntry("You Gave", "1200")
        addEntry("You Got", "450")
        // 1200 − 450 = 750.
        compose.waitFor(hasText("Bal. ₹750.00"))
        compose.onNodeWithContentDescription("Back").performClick()
        // The party's CREATE and both entries go out in one run; the party is written back first.
        compose.runSync()
        // Leaves khata for home, so openKhata loads the list again.
        compose.onNodeWithContentDescription("Back").performClick()
        openKhata()
        compose.waitFor(hasText("Suresh") and hasText("₹750.00") and hasText("You will get"))
        val suresh = backend.call("GET", "khata/parties", null, backend.token).asJsonArray
            .map { it.asJsonObject }.single { it["name"].asString == "Suresh" }
        // The server's balance for the party matches the ledger, so both entries reached the party
        // once it was created.
        assertEquals(750.0, suresh["balance"].asDouble, 0.0)
    }

    private fun openKhata() = compose.openKhata("Anil")

    /** Opens the form with [button] (null: already open), saves [amount] and waits for the ledger. */
    private fun addEntry(button: String?, amount: String) {
        // Waits for the button first, because the previous screen may still be changing.
        button?.let { compose.waitForText(it); compose.onNodeWithText(it).performClick() }
        compose.waitForText("Amount")
        compose.onNode(hasSetTextAction() and hasText("Amount")).performTextReplacement(amount)
        compose.onNodeWithText("Save").performClick()
        // The ledger's title means the form has closed after the save.
        compose.waitForText("Transaction History")
    }
}

/**
 * Fixed party ids let the setup calls link entries to parties without reading back ids the server
 * generated.
 */
private const val GUPTA = "aaaaaaaaaaaaaaaaaaaaaaa0"
private const val VERMA = "aaaaaaaaaaaaaaaaaaaaaab0"

/**
 * The day goes into both the entry's date and the end of its id, so entries with different days
 * get different ids.
 */
private fun tx(party: String, type: String, amount: Double, day: String) = mapOf("partyId" to party, "type" to type,
    "amount" to amount, "transactionDate" to "2026-01-${day}T10:00:00.000Z", "id" to "bbbbbbbbbbbbbbbbbbbbbb$day")

/** An amount on a totals card: the amount text beside its label (party rows merge theirs into one node). */
private fun shows(amount: String, label: String): SemanticsMatcher = hasText(amount) and hasAnySibling(hasText(label))

/**
 * A test WorkManager bound to this test's Application (the static one stays bound to the first
 * test's), its tasks on the main looper, where the app's sync toasts expect to run; and [Settle].
 */
private fun khataRules(backend: BackendRule, compose: AndroidComposeTestRule<*, *>): RuleChain =
    RuleChain.outerRule(backend).around(object : ExternalResource() {
        // Runs after the backend's setup and before the activity starts.
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            // Work tasks run on the main looper's executor, so they only advance when that looper
            // is idled.
            val config = Configuration.Builder().setTaskExecutor(ContextCompat.getMainExecutor(context)).build()
            // PRESERVE_EXECUTORS keeps the executor given above, instead of replacing it with
            // synchronous ones.
            WorkManagerTestInitHelper.initializeTestWorkManager(context, config, ExecutorsMode.PRESERVE_EXECUTORS)
            // While registered, Espresso calls isIdleNow on every idle check.
            IdlingRegistry.getInstance().register(Settle)
        }
        // IdlingRegistry is shared across the process, so Settle is removed after each test.
        override fun after() { IdlingRegistry.getInstance().unregister(Settle) }
    }).around(compose)

/**
 * Does a device's draw pass: it lays out a dialog's Compose root again. Robolectric measures a
 * wrap-content dialog window at two widths and never draws, so a text field there stays pending.
 */
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
internal object Settle : IdlingResource {
    // Settle reports idle on every check, so it never needs the transition callback.
    override fun getName() = "dialog layout"
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    override fun isIdleNow(): Boolean {
        // For each shown dialog, finds every Compose root under its decor view and measures and
        // lays it out again.
        ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }.forEach { roots(it).forEach { r -> r.measureAndLayoutForTest() } }
        // Always idle: the work is the layout pass done on each check.
        return true
    }
    // Depth-first: a Compose root ends its branch, a ViewGroup is searched child by child, and any
    // other view yields nothing.
    private fun roots(v: View): List<ViewRootForTest> =
        if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
}

/** Opens khata from home's Quick Actions tile and waits for [party]'s row. */
private fun ComposeTestRule.openKhata(party: String) {
    // The tile only exists once home has rendered.
    waitForText("Quick Actions")
    onAllNodesWithText("Khata")[0].performScrollTo().performClick()
    // The given party's row shows that the list has loaded.
    waitForText(party)
}

/** Adds a party through the form and waits for its row. */
private fun ComposeTestRule.addParty(name: String, phone: String) {
    onNodeWithContentDescription("Add Party").performClick()
    type("Name", name)
    type("Phone (optional)", phone)
    onNodeWithText("Save").performClick()
    // Name and phone in one matched node mean the new row is in the list.
    waitFor(hasText(name) and hasText(phone))
}

/** Runs the app's enqueued sync work to its end; the test driver stands in for the network constraint. */
private fun ComposeTestRule.runSync() {
    val context = ApplicationProvider.getApplicationContext<Context>()
    // A 20-second deadline on the whole loop.
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        // The query is a future that resolves on the main looper's executor.
        val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(SyncScheduler.SYNC_WORK_NAME)
        // Idles the main looper until the future has a result.
        while (!infos.isDone) shadowOf(Looper.getMainLooper()).idle()
        val open = infos.get().filter { !it.state.isFinished }
        // Returns once every piece of unique sync work has finished, or when none exists.
        if (open.isEmpty()) return
        // Past the deadline, fails with the work that is still open.
        check(System.currentTimeMillis() < end) { "Sync work not done: $open" }
        // Work held back by its constraints stays ENQUEUED; the test driver marks its constraints
        // as met so it can run.
        open.filter { it.state == WorkInfo.State.ENQUEUED }
            .forEach { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(it.id) }
        // Runs the main looper's tasks for 50 ms, then sleeps 50 ms for worker threads and waits
        // for Compose before checking again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
        waitForIdle()
    }
}
