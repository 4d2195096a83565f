/*
 * Drives the login and registration screens of the real MainActivity against the backend
 * replacement, and checks what reaches the server. Each class chains BackendRule outside the
 * compose rule, so the server runs and the saved token is set before the activity starts. The
 * session lambda decides that token. AuthTest gets none, SavedSessionTest gets a freshly
 * registered account, and SessionExpiryTest gets a token stamped a minute in the past.
 */
package store.baniyas.features

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.core.datastore.TokenManager
import store.baniyas.stubs.backend.BackendServer
import store.baniyas.type
import store.baniyas.uniqueEmail
import store.baniyas.waitForText

/** Jobs 2 and 3: register and log in, and the errors the forms show. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun registerThenLogInLandsOnHome() {
        // A fresh address, so registration cannot clash with an account an earlier test created.
        val email = uniqueEmail()
        compose.waitForText("Don't have an account? Sign Up")
        compose.onNodeWithText("Don't have an account? Sign Up").performClick()
        compose.waitForText("Create Account")
        compose.type("Full Name", "Ravi Traders")
        compose.type("Phone Number", "9876543210")
        compose.type("Email Address", email)
        compose.type("Password", "secret123")
        compose.type("Confirm Password", "secret123")
        // The exact-text match picks the Sign Up button, not the longer link text clicked earlier.
        compose.onNodeWithText("Sign Up").performClick()

        // A successful sign-up returns to the login form rather than logging in, so the same
        // credentials are typed again.
        compose.waitForText("Welcome Back")
        compose.type("Email Address", email)
        compose.type("Password", "secret123")
        compose.onNodeWithText("Sign In").performClick()
        // The registered name appearing shows the home screen was reached for this account.
        compose.waitForText("Ravi Traders")
        compose.onNodeWithText("Quick Actions").assertExists()
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val email = uniqueEmail()
        // The account is made on the server directly, so only the login form is under test.
        backend.register(email)
        compose.waitForText("Sign In")
        compose.type("Email Address", email)
        compose.type("Password", "wrong-pass")
        compose.onNodeWithText("Sign In").performClick()
        compose.waitForText("Invalid email or password")
        compose.onNodeWithText("Welcome Back").assertExists()
    }

    @Test
    fun registerWithBadEmailAndMismatchedPasswordsSendsNothing() {
        compose.waitForText("Don't have an account? Sign Up")
        compose.onNodeWithText("Don't have an account? Sign Up").performClick()
        compose.waitForText("Create Account")
        compose.type("Full Name", "Ravi Traders")
        compose.type("Phone Number", "9876543210")
        compose.type("Email Address", "ravi-at-shop")
        compose.type("Password", "secret123")
        compose.type("Confirm Password", "secret999")
        compose.onNodeWithText("Sign Up").performClick()
        compose.waitForText("Enter a valid email")
        compose.waitForText("Passwords do not match")
        // If the form had registered anything, this login would answer 2xx and call would return.
        // call's check throws on any other code, and runCatching records that as a failure.
        val refused = runCatching {
            backend.call("POST", "auth/login", mapOf("email" to "ravi-at-shop", "password" to "secret123"))
        }
        assertTrue(refused.isFailure)
    }
}

/** Job 1 with a saved token: the splash goes straight to home. */
@RunWith(RobolectricTestRunner::class)
class SavedSessionTest {
    private val backend = BackendRule { register(uniqueEmail(), name = "Meena Stores") }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun savedTokenGoesFromSplashStraightHome() {
        // The name registered in the rule appears without any login, so the saved token was used.
        compose.waitForText("Meena Stores")
        assertTrue(compose.onAllNodes(hasText("Sign In")).fetchSemanticsNodes().isEmpty())
    }
}

/** Job 4: a 401 with an expired token clears it and returns to login with a message. */
@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    /**
     * makeToken gets a time 60 seconds before now, counted in seconds since the epoch.
     */
    private val backend = BackendRule { BackendServer.makeToken("someone", System.currentTimeMillis() / 1000 - 60) }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun expiredTokenLeadsBackToLoginWithAMessage() {
        compose.waitForText("Your session has expired. Please log in again.")
        compose.waitForText("Welcome Back")
        // tokenFlow yielding null shows the expired token was removed from storage.
        assertNull(runBlocking { TokenManager(compose.activity).tokenFlow.first() })
    }
}
