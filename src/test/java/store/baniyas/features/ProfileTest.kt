/*
 * Tests the profile, settings, subscription details, logout and daily reminder through the UI,
 * reading what the screen does not show from the app's view model, settings store, token store,
 * WorkManager and the shadow notification manager. The top-level helpers extend the compose rule:
 * openProfile and openSettings navigate from home, replace and switch find controls, darkTheme and
 * settings read hidden state, and await polls that state with a deadline. Two classes use them:
 * ProfileTest marks today's reminder as shown before launch, and ProfileDarkStartTest saves dark
 * mode before launch. In both, BackendRule is outer to the compose rule, so its set-up block runs
 * before MainActivity starts.
 */
package store.baniyas.features

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.core.datastore.SettingsManager
import store.baniyas.core.datastore.TokenManager
import store.baniyas.core.navigation.RootViewModel
import store.baniyas.core.notifications.DailyReminderWorker
import store.baniyas.core.notifications.NotificationScheduler
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/**
 * The star projection lets the helpers take the rule made by createAndroidComposeRule for
 * MainActivity, whatever its activity rule type.
 */
private typealias Compose = AndroidComposeTestRule<*, MainActivity>

/**
 * Home is ready once "Quick Actions" shows; the profile is ready once "Edit Profile" shows.
 */
private fun Compose.openProfile() {
    waitForText("Quick Actions")
    onNodeWithContentDescription("Profile").performClick()
    waitForText("Edit Profile")
}

/**
 * Settings opens from the profile screen; "Dark Mode" confirms it has loaded.
 */
private fun Compose.openSettings() {
    openProfile()
    onNodeWithText("Settings").performClick()
    waitForText("Dark Mode")
}

/**
 * performTextInput appends, so the field is cleared first to replace the whole text.
 */
private fun Compose.replace(label: String, text: String) =
    onNode(hasSetTextAction() and hasText(label)).run { performTextClearance(); performTextInput(text) }

/**
 * Picks a switch by its place among all toggleable nodes on screen; the tests use 0 for dark mode
 * and 1 for notifications.
 */
private fun Compose.switch(index: Int) = onAllNodes(isToggleable())[index]

/**
 * ViewModelProvider on the activity returns the activity's own RootViewModel, so this is the theme
 * state the app is using.
 */
private val Compose.darkTheme get() = ViewModelProvider(activity)[RootViewModel::class.java].isDarkMode.value

/**
 * A new SettingsManager on each read, over the activity's context.
 */
private val Compose.settings get() = SettingsManager(activity)

/** Like waitFor, for a condition the screen does not show. */
private fun Compose.await(what: String, condition: () -> Boolean) {
    // Allows 20 seconds of real time.
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Not in time: $what" }
        // Advances the main looper so posted work and coroutines on it can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A short real sleep lets work on background threads move on between checks.
        Thread.sleep(20)
        waitForIdle()
    }
}

/** Profile, edit, settings, about, subscription details, logout and the daily reminder. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Kept so the profile screen's email line can be checked.
     */
    private val email = uniqueEmail()
    private val backend = BackendRule {
        // Stores today's date as the last reminder shown before the app starts, so the reminder
        // counts as already shown until a test replaces the date.
        runBlocking { SettingsManager(context()).setLastNotificationShownDate(LocalDate.now().toString()) }
        register(email, name = "Asha Shop")
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Reads the signed-in user as the server stores it.
     */
    private fun server() = backend.call("GET", "users/me", token = backend.token).asJsonObject

    @Test
    fun profileShowsUserAndEditRefusesABlankNameThenSaves() {
        compose.openProfile()
        compose.waitForText("Asha Shop")
        // The email must be the one registered above.
        compose.onNodeWithText("Email: $email").assertExists()
        compose.onNodeWithText("Phone: 9876543210").assertExists()
        // A newly registered user's subscription shows as TRIAL.
        compose.waitForText("TRIAL")

        compose.onNodeWithText("Edit Profile").performClick()
        // Waits until the edit form is filled with the stored name.
        compose.waitFor(hasSetTextAction() and hasText("Asha Shop"))
        // A single space, to check that a name of only whitespace is refused.
        compose.replace("Name", " ")
        compose.replace("Phone", "9123456780")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Name is required")
        // The refused save sends nothing: neither the blank name nor the new phone reaches the
        // server.
        assertEquals("Asha Shop", server()["name"].asString)
        assertEquals("9876543210", server()["phone"].asString)

        compose.replace("Name", "Ravi Traders")
        compose.onNodeWithText("Save").performClick()
        // The profile screen shows the new phone once the save succeeds.
        compose.waitForText("Phone: 9123456780")
        compose.onNodeWithText("Ravi Traders").assertExists()
        assertEquals("Ravi Traders", server()["name"].asString)
        assertEquals("9123456780", server()["phone"].asString)
    }

    @Test
    fun subscriptionDetailsUpgradeOpensThePlans() {
        compose.openProfile()
        compose.onNodeWithText("Subscription").performClick()
        compose.waitForText("Upgrade Plan")
        compose.onNode(hasText("Status")).assertExists()
        // The INR text shows once the subscription details have loaded.
        compose.waitFor(hasText("INR", substring = true))
        compose.onNodeWithText("Upgrade Plan").performClick()
        // Upgrade Plan leads to the plans screen.
        compose.waitForText("Choose a Plan")
    }

    @Test
    fun darkModeTurnsTheThemeDarkAndAboutShowsTheApp() {
        compose.openSettings()
        // Nothing set dark mode before this test, so the app starts light.
        assertFalse(compose.darkTheme)
        compose.switch(0).assertIsOff().performClick()
        // The change reaches the theme asynchronously, so the test polls rather than reads once.
        compose.await("dark theme") { compose.darkTheme }
        compose.switch(0).assertIsOn()
        // The choice is also stored in the settings.
        assertTrue(runBlocking { compose.settings.darkModeFlow.first() })

        compose.onNodeWithText("About").performClick()
        compose.waitFor(hasText("Baniyas helps you run your shop", substring = true))
    }

    @Test
    fun dailyReminderIsScheduledPostsOnceADayAndNotWhenTurnedOff() {
        // Reads the unique periodic work the app schedules on its own at launch.
        val works = WorkManager.getInstance(compose.activity)
            .getWorkInfosForUniqueWork(NotificationScheduler.DAILY_REMINDER_WORK_NAME).get()
        assertEquals(1, works.size)
        // The reminder repeats once a day.
        assertEquals(Duration.ofDays(1).toMillis(), works[0].periodicityInfo?.repeatIntervalMillis)
        // The shadow of the system notification manager lists what has been posted.
        val manager = compose.activity.getSystemService(NotificationManager::class.java)!!
        val notifications = shadowOf(manager)
        // Builds a new worker on each call and runs doWork directly, outside WorkManager's
        // schedule.
        val run = { runBlocking { TestListenableWorkerBuilder<DailyReminderWorker>(compose.activity.application).build().doWork() } }

        // Replaces the stored date set in set-up, so the next run posts.
        runBlocking { compose.settings.setLastNotificationShownDate("") }
        run()
        // Exactly one notification, with this title.
        assertEquals(listOf("Time to update your store"),
            notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() })
        // The run records today as the day the reminder was shown.
        assertEquals(LocalDate.now().toString(), runBlocking { compose.settings.lastNotificationShownDateFlow.first() })
        // Empties the posted list so the next run is judged on its own.
        manager.cancelAll()
        // A second run on the same day posts nothing.
        run()
        assertTrue(notifications.allNotifications.isEmpty())

        compose.openSettings()
        // The notifications switch starts on and is turned off here.
        compose.switch(1).assertIsOn().performClick()
        // Waits until the stored setting reads off before running the worker.
        compose.await("notifications off") { runBlocking { !compose.settings.notificationsEnabledFlow.first() } }
        compose.switch(1).assertIsOff()
        // The date is replaced again, so only the switched-off setting can keep the next run from
        // posting.
        runBlocking { compose.settings.setLastNotificationShownDate("") }
        run()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun logoutGoesToLoginAndForgetsTheToken() {
        compose.openProfile()
        // Log Out sits low on the profile screen, hence the scroll.
        compose.onNodeWithText("Log Out").performScrollTo().performClick()
        compose.waitForText("Welcome Back")
        compose.waitForIdle()
        // Logging out must not show the expired-session message.
        assertTrue(compose.onAllNodes(hasText("session has expired", substring = true)).fetchSemanticsNodes().isEmpty())
        // The stored token is gone after logout.
        assertNull(runBlocking { TokenManager(compose.activity).tokenFlow.first() })
    }
}

/** Dark mode saved before the start: the app starts dark, and turning it off makes it light. */
@RunWith(RobolectricTestRunner::class)
class ProfileDarkStartTest {
    private val backend = BackendRule {
        // Saves dark mode before the app starts, so the first screen already reads it.
        runBlocking { SettingsManager(context()).setDarkMode(true) }
        register(uniqueEmail())
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun savedDarkModeStaysAfterRestartAndTurnsOff() {
        compose.openSettings()
        // The saved setting made the app start dark.
        assertTrue(compose.darkTheme)
        compose.switch(0).assertIsOn().performClick()
        compose.await("light theme") { !compose.darkTheme }
        compose.switch(0).assertIsOff()
        // Turning it off is stored as well as shown.
        assertFalse(runBlocking { compose.settings.darkModeFlow.first() })
    }
}

/**
 * The application context, usable in the backend set-up before any activity exists.
 */
private fun context(): Context = ApplicationProvider.getApplicationContext()
