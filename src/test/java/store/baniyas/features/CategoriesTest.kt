/*
 * Tests the categories screens against the backend replacement, comparing what the UI shows with
 * what the server holds. The rule registers an account and seeds Grains, with a description, and
 * Spices before MainActivity starts. The token it returns is saved for the app and reused by
 * serverNames for direct server reads. Every test enters through openList, drives the list,
 * search, form or delete dialog, and then checks the server's list.
 */
package store.baniyas.features

import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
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
import store.baniyas.type
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/** Job 6: the categories list, its search, and adding, editing and deleting a category. */
@RunWith(RobolectricTestRunner::class)
class CategoriesTest {
    /**
     * also hands back register's token, which becomes the saved session, while the two calls'
     * results are discarded.
     */
    private val backend = BackendRule {
        register(uniqueEmail()).also { token ->
            call("POST", "categories", mapOf("name" to "Grains", "description" to "Rice and atta"), token)
            call("POST", "categories", mapOf("name" to "Spices"), token)
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /** Opens the list from the home screen's quick-action tile (the bottom bar is HomeTest's). */
    private fun openList() {
        compose.waitForText("Quick Actions")
        // The first node with this text is taken because the text can appear more than once;
        // scrolling first makes sure the tile can be clicked.
        compose.onAllNodesWithText("Categories")[0].performScrollTo().performClick()
        compose.waitForText("Spices")
    }

    /**
     * Sorted by name, so assertions do not depend on the server's order; after adding Pulses it
     * gives Grains, Pulses, Spices.
     */
    private fun serverNames() = backend.call("GET", "categories", token = backend.token).asJsonArray
        .map { it.asJsonObject["name"].asString }.sorted()

    /** The edit or delete button on the card that shows [name]. */
    private fun cardButton(description: String, name: String) =
        compose.onNode(hasContentDescription(description) and hasAnySibling(hasText(name)))

    /** Like waitFor, moving the main looper's clock (the search's debounce) until [text] is gone. */
    private fun waitGone(text: String) {
        // Unlike waitFor, there is no sleep between rounds; it fails after 20 seconds, naming the
        // text.
        val end = System.currentTimeMillis() + 20_000
        while (compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()) {
            check(System.currentTimeMillis() < end) { "Still shown: $text" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
        }
    }

    @Test
    fun listShowsTheServersCategoriesAndSearchFiltersThem() {
        openList()
        compose.onNodeWithText("Grains").assertExists()
        compose.onNodeWithText("Rice and atta").assertExists()
        // Only the server knows this one, so it shows only if the query reached the server.
        backend.call("POST", "categories", mapOf("name" to "Gram Flour"), backend.token)
        // The lowercase query must still find Gram Flour, so matching is expected to ignore case;
        // Grains and Spices do not contain gram and must disappear.
        compose.type("Search categories...", "gram")
        compose.waitForText("Gram Flour")
        compose.onNodeWithText("Grains").assertDoesNotExist()
        compose.onNodeWithText("Spices").assertDoesNotExist()
    }

    @Test
    fun addedCategoryReachesTheServerAndTheList() {
        openList()
        compose.onNodeWithContentDescription("Add Category").performClick()
        compose.waitForText("Save Category")
        compose.type("Category Name", "Pulses")
        compose.type("Description", "Daal")
        compose.onNodeWithText("Save Category").performClick()
        // The add button reappearing means the form closed and the list is back.
        compose.waitFor(hasContentDescription("Add Category"))
        compose.waitForText("Pulses")
        assertEquals(listOf("Grains", "Pulses", "Spices"), serverNames())
    }

    @Test
    fun addRefusesABlankNameAndShowsTheServersDuplicateMessage() {
        openList()
        compose.onNodeWithContentDescription("Add Category").performClick()
        compose.waitForText("Save Category")
        // An empty name is stopped in the form with the required message.
        compose.onNodeWithText("Save Category").performClick()
        compose.waitForText("Category name is required")
        // spices differs from the seeded Spices only in case, and the server's duplicate message
        // is expected back.
        compose.type("Category Name", "spices")
        compose.onNodeWithText("Save Category").performClick()
        compose.waitForText("Category with this name already exists")
        // The form stays open after the server refuses, and the server still holds only the two
        // seeded names.
        compose.onNodeWithText("Save Category").assertExists()
        assertEquals(listOf("Grains", "Spices"), serverNames())
    }

    @Test
    fun editedCategoryIsSavedOnTheServer() {
        openList()
        cardButton("Edit Category", "Grains").performClick()
        // The form is ready once a text field holds the current name, Grains.
        compose.waitFor(hasSetTextAction() and hasText("Grains"))
        compose.onNode(hasSetTextAction() and hasText("Grains")).performTextClearance()
        compose.type("Category Name", "Whole Grains")
        compose.onNodeWithText("Save Category").performClick()
        compose.waitFor(hasContentDescription("Add Category"))
        compose.waitForText("Whole Grains")
        assertEquals(listOf("Spices", "Whole Grains"), serverNames())
    }

    @Test
    fun deleteIsSentOnlyAfterConfirmation() {
        openList()
        cardButton("Delete Category", "Grains").performClick()
        compose.waitForText("Are you sure you want to delete Grains? This cannot be undone.")
        compose.onNodeWithText("Cancel").performClick()
        // The dialog must be gone before the next delete starts.
        waitGone("Are you sure you want to delete Grains? This cannot be undone.")

        // Spices' delete goes after any the cancelled dialog might have sent for Grains.
        cardButton("Delete Category", "Spices").performClick()
        compose.waitForText("Are you sure you want to delete Spices? This cannot be undone.")
        compose.onNodeWithText("Delete").performClick()
        // Spices leaves the screen once its delete is applied; Grains must remain on screen and on
        // the server, showing the cancelled dialog sent nothing.
        waitGone("Spices")
        compose.onNodeWithText("Grains").assertExists()
        assertEquals(listOf("Grains"), serverNames())
    }
}
