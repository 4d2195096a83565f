/*
 * Drives the products screens end to end under Robolectric against a seeded backend, checking both
 * what the screen shows and what the server holds. BackendRule is the outer rule of the chain, so
 * its setup registers a user and creates the categories and products before MainActivity launches.
 * Each test enters through openProducts, works the screen with the shared type and waitFor
 * helpers, and then reads the server with backend.call and the rule's token. The tests that stop
 * the backend rely on what the device kept from earlier loads and on the pending count the list
 * shows.
 */
package store.baniyas.features

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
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

/**
 * The products list (pages of 20, search, category chips), add, details, edit, delete,
 * the form's checks and an add with the server down. The server holds 25 products, newest first:
 * "Item 23".."Item 04" on page 1; "Item 03".."Item 01", "Rice Masala" (Spices) and "Basmati Rice"
 * (Grains) on page 2.
 */
@RunWith(RobolectricTestRunner::class)
class ProductsTest {
    /**
     * register returns the new user's token, and every seeding call below sends it; the products
     * are created in this order, which puts "Item 23" first and "Basmati Rice" last when listed
     * newest first.
     */
    private val backend = BackendRule {
        register(uniqueEmail(), name = "Asha Shop").also { token ->
            fun category(name: String) = call("POST", "categories", mapOf("name" to name), token).asJsonObject["id"].asString
            // All seeded products share the same prices and unit; only name and category differ,
            // and the numbered items pass a null category.
            fun product(name: String, categoryId: String? = null) = call("POST", "products", mapOf("name" to name,
                "retailPrice" to 10.0, "wholesalePrice" to 9.0, "ownPrice" to 8.0, "unit" to "kg", "categoryId" to categoryId), token)
            product("Basmati Rice", category("Grains"))
            product("Rice Masala", category("Spices"))
            (1..23).forEach { product("Item %02d".format(it)) }
        }
    }
    /**
     * Inner to backend in the chain, so the activity starts after seeding and is closed before the
     * backend rule finishes.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The order is fixed by RuleChain: backend set-up, then compose, then the test, then teardown
     * in reverse.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun listLoadsMorePagesOnScrollThenSearchesAndFilters() {
        // Page 1 is what loads first; the second page only arrives through scrolling.
        openProducts()
        // "Basmati Rice" is the last product of page 2, so reaching it forces the second page to
        // be fetched and shown.
        scrollListTo("Basmati Rice")
        // The second page joined the first in the device's copy: a new list shows both with the server down.
        backend.stop()
        // Leaves the list with a system back, so that opening it again builds a new screen.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The server is stopped here, so anything the new list shows must come from the device.
        openProducts()
        // "Item 23" is the first product of page 1, proof the reopened list has content.
        compose.waitForText("Item 23")
        // Back up before searching, since the search below is expected to reach the server.
        backend.start()
        // The lower-case "rice" must match both "Rice Masala" and "Basmati Rice" and none of the
        // numbered items.
        compose.type("Search products...", "rice")
        // The list-aware waitFor compares every row's text, so an extra row would keep it waiting.
        compose.waitFor(listOf("Rice Masala", "Basmati Rice"))
        // The selectable filter chip is chosen over any other node whose text is "Spices".
        compose.onNode(hasText("Spices") and isSelectable()).performClick()
        // The search stays applied while the chip narrows it to the one product in Spices.
        compose.waitFor(listOf("Rice Masala"))
    }

    @Test
    fun addOpenEditAndDeleteReachTheServer() {
        openProducts()
        // Opens the empty add form.
        compose.onNodeWithContentDescription("Add Product").performClick()
        // Retail price 60, with the helper's fixed wholesale 55 and own price 50.
        fillForm("Jaggery", "60")
        // Opens the category picker, then picks the category seeded in set-up.
        compose.onNodeWithText("Category").performClick()
        compose.onNodeWithText("Grains").performClick()
        compose.onNodeWithText("Save Product").performScrollTo().performClick()
        // The list's row, not the form's field that still holds the name while it closes.
        compose.waitForText("₹60.0 / kg")
        // single throws unless the search finds exactly one "Jaggery", so a double save also fails
        // the test.
        val id = serverProducts("Jaggery").single().asJsonObject.also {
            // The 0.0 delta asks for the exact price sent.
            assertEquals(60.0, it["retailPrice"].asDouble, 0.0)
        }["_id"].asString

        // The list row's price text opens the product's details.
        compose.onNodeWithText("₹60.0 / kg").performClick()
        // The details screen shows the price without the unit.
        compose.waitForText("₹60.0")
        // The category chosen in the form reaches the details.
        compose.onNodeWithText("Grains").assertExists()
        compose.onNodeWithText("Edit Product").performScrollTo().performClick()
        // Waits until the edit form is filled with the stored price before changing it.
        compose.waitForText("60.0")
        // The editable Retail Price field is matched by its label; the replacement leaves none of
        // the old "60.0".
        compose.onNode(hasSetTextAction() and hasText("Retail Price")).performTextReplacement("65")
        // Description was empty in the add form, so typing sets it outright.
        compose.type("Description", "Organic")
        compose.onNodeWithText("Save Product").performScrollTo().performClick()
        // The details show the new price once the save returns.
        compose.waitForText("₹65.0")
        // Reads the product by the server id found above, not by search.
        assertEquals(65.0, backend.call("GET", "products/$id", token = backend.token).asJsonObject["retailPrice"].asDouble, 0.0)

        // Delete asks for confirmation; the second click confirms.
        compose.onNodeWithText("Delete Product").performScrollTo().performClick()
        compose.onNodeWithText("Delete").performClick()
        // The search field means the app is back on the list.
        compose.waitForText("Search products...")
        // Both the server and the list must have lost the product.
        assertEquals(0, serverProducts("Jaggery").size())
        assertEquals(0, compose.onAllNodesWithText("Jaggery").fetchSemanticsNodes().size)
        // The add form opens empty, without the edited product's description.
        compose.onNodeWithContentDescription("Add Product").performClick()
        compose.waitForText("Save Product")
        // No editable field may hold the description typed during the edit.
        compose.onNode(hasSetTextAction() and hasText("Organic")).assertDoesNotExist()
    }

    @Test
    fun blankNameOrZeroPriceShowsTheFieldErrorAndSendsNothing() {
        openProducts()
        compose.onNodeWithContentDescription("Add Product").performClick()
        // A null name leaves the name field untouched, and "0" is the price under test.
        fillForm(null, "0")
        compose.onNodeWithText("Save Product").performScrollTo().performClick()
        // Both field errors show together after one save.
        compose.waitForText("Product name is required")
        compose.onNodeWithText("Retail price must be a positive number").assertExists()
        // The server takes a zero price, so only the form's check keeps this one back.
        compose.type("Product Name", "Jaggery")
        compose.onNodeWithText("Save Product").performScrollTo().performClick()
        // Leaves the form without saving.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Search products...")
        // "Synced" means nothing is waiting to be sent.
        compose.onNodeWithText("Synced").assertExists()
        // The server's total is still the 25 seeded products.
        assertEquals(25, backend.call("GET", "products", token = backend.token).asJsonObject["meta"].asJsonObject["total"].asInt)
    }

    @Test
    fun addWithServerDownIsListedAndQueuedAsPending() {
        openProducts()
        // Waits for the first load to finish so that stopping the server cannot cut it short.
        compose.waitForText("Synced")
        backend.stop()
        compose.onNodeWithContentDescription("Add Product").performClick()
        fillForm("Jaggery", "60")
        compose.onNodeWithText("Save Product").performScrollTo().performClick()
        // The save is kept on the device and counted as waiting for the server.
        compose.waitForText("1 pending")
        // A new list screen shows what the device stored, the server being down.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openProducts()
        // The pending product is listed among the stored ones.
        compose.waitForText("Jaggery")
        compose.onNodeWithText("1 pending").assertExists()
    }

    /**
     * Starts from home, where the shop name shows, and waits for the list's search field.
     */
    private fun openProducts() {
        compose.waitForText("Asha Shop")
        // Several nodes may read "Products"; the first is taken and scrolled into view before
        // clicking.
        compose.onAllNodesWithText("Products")[0].performScrollTo().performClick()
        compose.waitForText("Search products...")
    }

    /**
     * Waits for the form first; a null name skips the name field, and wholesale and own price are
     * always 55 and 50.
     */
    private fun fillForm(name: String?, retail: String) {
        compose.waitForText("Save Product")
        name?.let { compose.type("Product Name", it) }
        compose.type("Retail Price", retail)
        compose.type("Wholesale Price", "55")
        compose.type("Own Price", "50")
    }

    /**
     * Returns the "data" array of the server's listing for the given search text.
     */
    private fun serverProducts(search: String) =
        backend.call("GET", "products?search=$search", token = backend.token).asJsonObject["data"].asJsonArray

    /** Waits until the product list holds exactly [names], in any order. */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.waitFor(names: List<String>) =
        waitFor(SemanticsMatcher("list of $names") { node ->
            SemanticsActions.ScrollToIndex in node.config && node.children
                .map { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text }.sortedBy { it } == names.sorted()
        })

    /** Scrolls the product list down until [name] shows, letting further pages load meanwhile. */
    private fun scrollListTo(name: String) {
        // The chip row also scrolls to an index; excluding any container holding "All" leaves the
        // product list.
        val list = compose.onNode(hasScrollToIndexAction() and !hasAnyDescendant(hasText("All")))
        // Gives up after 20 seconds of real time.
        val end = System.currentTimeMillis() + 20_000
        // performScrollToNode throws while no row has the name yet; runCatching turns each throw
        // into another round.
        while (runCatching { list.performScrollToNode(hasText(name)) }.isFailure) {
            // Fails with the name once the deadline passes.
            check(System.currentTimeMillis() < end) { "$name not reached" }
            // Advances the main looper 100 ms so the next page's request and reply can be handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
        }
    }
}
