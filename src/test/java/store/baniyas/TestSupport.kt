package store.baniyas

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Waits in real time for a node, while moving the main looper's clock on, so that delays on the
 * main thread (the splash's pause, debounces) pass as they would on a device.
 */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 20_000) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < end) {
            "Not shown in time: ${matcher.description}\n" + onRoot().printToString(Int.MAX_VALUE)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
        waitForIdle()
    }
}

fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 20_000) =
    waitFor(hasText(text), timeoutMillis)

private var emails = 0

/** An address no earlier test of this JVM has used. */
fun uniqueEmail(): String = "owner${System.nanoTime()}${emails++}@shop.test"

/** Types into the text field whose label is [label]. */
fun ComposeTestRule.type(label: String, text: String) {
    onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
}
