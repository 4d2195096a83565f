/*
 * Tests the shortage list opened from home, with items seeded through the API and the add, edit,
 * toggle and delete flows checked both on screen and on the server. Steps that open or change a
 * dialog go through tap and typeIn, which call settle to step frames by hand, while plain list
 * steps use the normal waits. serverHas links the screen to the server: it fetches the list again
 * and again, advancing the looper, until a predicate holds or ten seconds pass. inRow finds a
 * row's controls through the item name beside them.
 */
package store.baniyas.features

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/** The shortage list, opened from home's tile. */
@RunWith(RobolectricTestRunner::class)
class ShortageTest {
    /**
     * Registers the user whose token the seeding and server reads below send.
     */
    private val backend = BackendRule { register(uniqueEmail(), name = "Asha Shop") }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Creates an item on the server; quantity and notes are null unless given.
     */
    private fun seed(name: String, quantity: String? = null, notes: String? = null) =
        backend.call("POST", "shortage", mapOf("name" to name, "quantity" to quantity, "notes" to notes), backend.token)

    /**
     * Opens the list from home's tile and waits for a seeded item, which shows the list has
     * loaded.
     */
    private fun openList(shown: String) {
        compose.waitForText("Asha Shop")
        compose.onNodeWithText("Shortage List").performScrollTo().performClick()
        compose.waitForText(shown)
    }

    /** Waits until the server's items pass [check]; the app sends its calls in the background. */
    private fun serverHas(check: (List<JsonObject>) -> Boolean): List<JsonObject> {
        // Ten seconds of real time before failing.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // The shortage endpoint answers with a bare JSON array, so the reply is cast directly.
            val items = (backend.call("GET", "shortage", null, backend.token) as JsonArray).map { it.asJsonObject }
            if (check(items)) return items
            // On timeout the failure message carries the last items read.
            check(System.currentTimeMillis() < end) { "Server items: $items" }
            // Advances the main looper and sleeps briefly so the app's background calls can finish
            // between reads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }

    /**
     * Under Robolectric a change inside a dialog leaves the dialog's compose root waiting for a
     * layout that never comes, and waitForIdle then never returns; so after each step that opens
     * or changes a dialog, frames are stepped by hand here, laying out every waiting root.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun settle() {
        // Collects every compose root in a view tree; a dialog has its own window, so each global
        // window view is searched.
        fun roots(v: View): List<ViewRootForTest> =
            if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.children?.flatMap { roots(it) }?.toList().orEmpty()
        // With auto-advance off, the clock moves only by the frames stepped below.
        compose.mainClock.autoAdvance = false
        // Thirty frames, each followed by layout of every root still waiting and by the looper's
        // queued tasks.
        repeat(30) {
            compose.mainClock.advanceTimeByFrame()
            WindowInspector.getGlobalWindowViews().flatMap { roots(it) }
                .filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
            // Runs what the frame and the layout posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Restored so that later waits and clicks outside dialogs behave as usual.
        compose.mainClock.autoAdvance = true
    }

    /**
     * A click followed by settle, for clicks that open, change or close a dialog.
     */
    private fun SemanticsNodeInteraction.tap() = performClick().also { settle() }

    /** Sets the whole text of the dialog's field labelled [label] (the edit form comes filled). */
    private fun typeIn(label: String, text: String) {
        // The SetText action replaces the field's whole text in one step, also for a field that
        // comes filled.
        compose.onNode(hasSetTextAction() and hasText(label))
            .performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
        settle()
    }

    /**
     * Matches a node beside the item's name, so each row's button or switch is told apart by the
     * item it belongs to.
     */
    private fun inRow(name: String, matcher: SemanticsMatcher) = compose.onNode(matcher and hasAnySibling(hasText(name)))

    /**
     * Reads a field as text, giving null when the server stored a JSON null.
     */
    private fun JsonObject.text(key: String) = get(key).takeUnless { it.isJsonNull }?.asString

    @Test
    fun listSearchRefreshAndBack() {
        // One item has only a quantity and the other only notes, so each line shows on its own.
        seed("Milk", quantity = "2 L")
        seed("Sugar", notes = "for tea")
        openList("Milk")
        compose.onNodeWithText("Quantity: 2 L").assertExists()
        compose.onNodeWithText("for tea").assertExists()

        // The filter matches the name or the notes, ignoring case.
        val search = compose.onNode(hasSetTextAction())
        // The upper-case "MIL" still finds "Milk".
        search.performTextInput("MIL")
        compose.waitForText("Milk")
        compose.onNodeWithText("Sugar").assertDoesNotExist()
        // "tea" is only in Sugar's notes, so this checks the notes match.
        search.performTextReplacement("tea")
        compose.waitForText("Sugar")
        compose.onNodeWithText("Milk").assertDoesNotExist()
        // An empty filter shows every item again.
        search.performTextClearance()
        compose.waitForText("Milk")

        // Added on the server after the list has loaded, so it shows only after a refresh.
        seed("Rice")
        // A downward swipe on the scrollable list is the pull that refreshes it.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("Rice")

        // The back arrow returns to home.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Quick Actions")
    }

    @Test
    fun addEditToggleAndDeleteReachTheServer() {
        seed("Sugar", quantity = "5 kg", notes = "for tea")
        openList("Sugar")
        compose.onNodeWithContentDescription("Add Item").tap()
        // The dialog is open once its editable Item Name field exists.
        compose.waitFor(hasText("Item Name") and hasSetTextAction())

        // A blank name is refused before anything is sent.
        compose.onNodeWithText("Save").tap()
        // The error shows in the dialog while it stays open.
        compose.waitForText("Item name is required")
        // serverHas with an always-true check reads once: the server still holds only the seeded
        // item.
        assertEquals(1, serverHas { true }.size)

        // Each field is set in turn, with frames stepped after each.
        typeIn("Item Name", "Salt")
        typeIn("Quantity", "1 kg")
        typeIn("Notes", "rock")
        compose.onNodeWithText("Save").tap()
        // The new item shows in the list when the dialog closes.
        compose.waitForText("Quantity: 1 kg")
        compose.onNodeWithText("rock").assertExists()
        // All three fields must reach the server together.
        serverHas { it.any { s -> s.text("name") == "Salt" && s.text("quantity") == "1 kg" && s.text("notes") == "rock" } }

        // The rest works on the server's own item: the added one may still be its temporary copy.
        inRow("Sugar", hasContentDescription("Edit Item")).tap()
        // The edit dialog comes filled with the item's values.
        compose.waitForText("Edit Item")
        // Both fields are replaced whole; the notes are left as they were.
        typeIn("Item Name", "Brown Sugar")
        typeIn("Quantity", "10 kg")
        compose.onNodeWithText("Save").tap()
        compose.waitForText("Quantity: 10 kg")
        // The notes not touched in the edit are kept on the server.
        serverHas { it.any { s -> s.text("name") == "Brown Sugar" && s.text("quantity") == "10 kg" &&
            s.text("notes") == "for tea" } }

        // single throws unless exactly one item is named "Brown Sugar", then reads its completed
        // flag.
        val done = { it: List<JsonObject> -> it.single { s -> s.text("name") == "Brown Sugar" }.get("isCompleted").asBoolean }
        // The switch sits in the list, not in a dialog, so a plain click is enough.
        inRow("Brown Sugar", isToggleable()).performClick()
        // Waits for this row's switch to show on before checking the server.
        compose.waitFor(isOn() and hasAnySibling(hasText("Brown Sugar")))
        // The server's flag follows the switch each way.
        serverHas { done(it) }
        inRow("Brown Sugar", isToggleable()).performClick()
        compose.waitFor(isOff() and hasAnySibling(hasText("Brown Sugar")))
        serverHas { !done(it) }

        // Cancelling the confirmation keeps the item; confirming removes it here and on the server.
        val confirm = "Are you sure you want to remove Brown Sugar from the shortage list?"
        // Opens the confirmation dialog for this row.
        inRow("Brown Sugar", hasContentDescription("Delete Item")).tap()
        compose.waitForText(confirm)
        compose.onNodeWithText("Cancel").tap()
        // Cancelling closes the dialog and keeps the item.
        compose.onNodeWithText(confirm).assertDoesNotExist()
        inRow("Brown Sugar", hasContentDescription("Delete Item")).tap()
        compose.onNodeWithText("Delete").tap()
        // The server ends with only the item added through the form.
        serverHas { it.map { s -> s.text("name") } == listOf("Salt") }
        // The deleted item is gone from the list too.
        compose.onNodeWithText("Brown Sugar").assertDoesNotExist()
    }

    @Test
    fun addOrEditWhileServerDownShowsTheErrorAndListsWhatTheServerHolds() {
        // One item for the server to hold while it is down.
        seed("Sugar", quantity = "5 kg")
        openList("Sugar")
        // Every call from here on fails to connect.
        backend.stop()
        compose.onNodeWithContentDescription("Add Item").tap()
        typeIn("Item Name", "Salt")
        compose.onNodeWithText("Save").tap()
        // The connection error is shown in place of a saved item.
        compose.waitFor(hasText("Failed to connect", substring = true))
        // Waits until "Salt" shows nowhere but in an editable field: the failed item is taken off
        // the list, while the dialog's field may still hold it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Salt") and !hasSetTextAction()).fetchSemanticsNodes().isEmpty() }

        // The edit shows at once, and goes back when the server could not take it.
        inRow("Sugar", hasContentDescription("Edit Item")).tap()
        // The edit dialog opens from the seeded row.
        compose.waitForText("Edit Item")
        typeIn("Quantity", "10 kg")
        compose.onNodeWithText("Save").tap()
        // The dialog closes after the save even though the server cannot be reached.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Edit Item").fetchSemanticsNodes().isEmpty() }
        // The list goes back to the quantity the server still holds.
        compose.waitForText("Quantity: 5 kg")
        compose.onNodeWithText("Quantity: 10 kg").assertDoesNotExist()
    }
}
