package store.baniyas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the app starts on the splash and, with no token saved, goes on to the login screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun startWithoutTokenShowsLogin() {
        compose.waitForText("Sign In")
        compose.onNodeWithText("Welcome Back").assertIsDisplayed()
        compose.onNodeWithText("Email Address").assertIsDisplayed()
    }
}
