/*
 * Drives the app's assistant screen under Robolectric against a local backend, then checks what
 * the screen shows against the chat history the server stores. Each test can seed questions
 * through the same chat endpoint, opens the chat from home, acts on the Compose tree and reads the
 * history back over HTTP with the user's token. The offline, voice-input and speech-output tests
 * run through Robolectric shadows of the connectivity manager, the activity-result path,
 * TextToSpeech and MediaPlayer. The backend rule runs before the Compose rule, so the server and
 * its registered user exist before MainActivity starts.
 */
package store.baniyas.features

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import store.baniyas.BackendRule
import store.baniyas.MainActivity
import store.baniyas.uniqueEmail
import store.baniyas.waitFor
import store.baniyas.waitForText

/** The AI assistant — history and paging, send, chips, copy, delete, clear, offline, speech. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Registers a user under uniqueEmail() during setup; backend.token, which ask and
     * serverHistory send, belongs to that user.
     */
    private val backend = BackendRule { register(uniqueEmail()) }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule sets up first and tears down last, so the server is up for the whole life of
     * the activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * The message field is found as the node that accepts set-text; acting on it fails if more
     * than one node matches.
     */
    private val input get() = compose.onNode(hasSetTextAction())

    /**
     * Posts a question straight to the server, not through the UI, so a conversation already
     * exists when the chat opens.
     */
    private fun ask(message: String) = backend.call("POST", "chat", mapOf("message" to message), backend.token)

    /**
     * Asks for page 1 with a limit of 100, which holds every message these tests create, and
     * returns the response's "data" array.
     */
    private fun serverHistory() =
        backend.call("GET", "chat/history?page=1&limit=100", null, backend.token).asJsonObject["data"].asJsonArray

    /**
     * The local server answers by echoing the question inside this phrase, so each question's
     * reply can be matched by substring.
     */
    private fun reply(message: String) = hasText("You asked: \"$message\"", substring = true)

    /** Opens the assistant from home: the Quick Actions tile (first node) or the bottom bar (last). */
    private fun openChat(fromBottomBar: Boolean) {
        // Home must have rendered before either "AI Assistant" node can be found.
        compose.waitForText("Quick Actions")
        // The label appears twice: the Quick Actions tile comes first and has to be scrolled into
        // view, and the bottom-bar item comes last.
        compose.onAllNodesWithText("AI Assistant")
            .let { if (fromBottomBar) it[it.fetchSemanticsNodes().size - 1] else it[0].performScrollTo() }
            .performClick()
        // The Voice Input button only exists on the chat screen, so its appearance means the
        // screen has opened.
        compose.waitFor(hasContentDescription("Voice Input"))
    }

    @Test
    fun historyLoadsAndTheOlderPageComesAtTheTop() {
        (1..13).forEach { ask("Question $it") } // 26 messages: the first page holds the newest 20
        // With 26 messages and 20 on the first page, the 6 oldest (questions 1 to 3 and their
        // replies) only arrive when the next page is requested.
        openChat(fromBottomBar = false)
        // The newest question's reply shows that the first page has loaded.
        compose.waitFor(reply("Question 13"))
        // Picks the vertically scrolling list: the node that can scroll to an index and has a
        // vertical scroll range.
        val list = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Reaching the top asks for the next page, which lands above the shown one.
        val shown = (1..10).any {
            // Each attempt scrolls back to index 0, because a page landing above the current one
            // can move the top out of view; there are up to 10 attempts.
            list.performScrollToIndex(0)
            // Each attempt waits at most one second; a timeout becomes a failed Result, not a test
            // failure.
            runCatching { compose.waitForText("Question 1", 1_000) }.isSuccess
        }
        assertTrue("older page not shown", shown)
    }

    @Test
    fun sendsATypedMessageAndAChipButNotABlankOne() {
        openChat(fromBottomBar = true)
        // Input that is only spaces counts as blank, so the Send button is not shown at all.
        input.performTextInput("   ")
        compose.onNodeWithContentDescription("Send").assertDoesNotExist()
        // The keyboard's send action on blank input must not send either; the count of 4 at the
        // end proves it.
        input.performImeAction()
        // Clears the spaces so they don't become part of the real message.
        input.performTextClearance()
        input.performTextInput("Atta kitna bacha?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitFor(reply("Atta kitna bacha?"))
        // Tapping a suggestion chip sends its text as a question without typing.
        compose.onNodeWithText("Low stock items batao").performClick()
        compose.waitFor(reply("Low stock items batao"))
        // 4 is two questions plus their two replies.
        assertEquals(4, serverHistory().size()) // two questions and their replies; the blank never went
    }

    @Test
    fun copiesAReplyDeletesAMessageAndClearsTheConversation() {
        // Seeds one question, so the chat opens with a question and its reply.
        ask("Chini ka rate?")
        openChat(fromBottomBar = false)
        compose.waitFor(reply("Chini ka rate?"))
        // Exactly one node carries the Copy description, so only one bubble in this conversation
        // offers copying.
        compose.onNodeWithContentDescription("Copy").performClick()
        val clip = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The clipboard must hold exactly the content of the first entry the server returns.
        assertEquals(serverHistory()[0].asJsonObject["content"].asString, clip.getItemAt(0).text.toString())

        // The first Delete node belongs to the question's bubble; after it goes, the reply stays,
        // so deleting a message does not remove its pair.
        compose.onAllNodesWithContentDescription("Delete message")[0].performClick() // the question
        compose.onNodeWithText("Chini ka rate?").assertDoesNotExist()
        compose.onNode(reply("Chini ka rate?")).assertExists()

        compose.onNodeWithContentDescription("Clear chat").performClick()
        // Clearing hides the Clear chat button, so the test waits until no node under the root
        // carries it.
        compose.waitFor(isRoot() and !hasAnyDescendant(hasContentDescription("Clear chat")))
        compose.onNode(reply("Chini ka rate?")).assertDoesNotExist()
        // The clear is also done on the server, which now has no messages.
        assertEquals(0, serverHistory().size())
    }

    @Test
    fun failedSendShowsTheErrorAndMarksTheMessageNotSent() {
        openChat(fromBottomBar = true)
        // The server stops only after the chat has opened, so only the send fails.
        backend.stop()
        input.performTextInput("Hello")
        compose.onNodeWithContentDescription("Send").performClick()
        // The unsent message stays in the list with a "Not sent" mark, and the connection error is
        // shown.
        compose.waitForText("Not sent")
        compose.waitFor(hasText("Failed to connect", substring = true))
        compose.onNodeWithText("Hello").assertExists()
    }

    @Test
    fun withoutNetworkTheInputIsDisabledUntilItComesBack() {
        // Home has to be up before the activity's ConnectivityManager can be shadowed.
        compose.waitForText("Quick Actions")
        val connectivity = shadowOf(compose.activity.getSystemService(ConnectivityManager::class.java)!!)
        // A null active network makes the shadow report the device as offline before the chat
        // opens.
        connectivity.setActiveNetworkInfo(null)
        openChat(fromBottomBar = true)
        // Offline, the input shows a connecting text and is disabled, and the suggestion chips are
        // hidden.
        compose.onNodeWithText("You are offline. Connecting...").assertIsNotEnabled()
        compose.onNodeWithText("Low stock items batao").assertDoesNotExist()

        // The network's return is simulated by calling onAvailable on every registered callback,
        // on the UI thread where the app's callback expects to run.
        compose.runOnUiThread { connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
        // The normal placeholder comes back once the app sees a network.
        compose.waitForText("Type a message...")
        compose.onNodeWithText("Type a message...").assertIsEnabled()
    }

    @Test
    fun aSpokenQuestionIsSentAndItsReplySpokenButACancelledOneSendsNothing() {
        openChat(fromBottomBar = true)
        // The shadow records started intents instead of launching a recognizer, and lets the test
        // deliver their results by hand.
        val activity = shadowOf(compose.activity)
        compose.onNodeWithContentDescription("Voice Input").performClick()
        // Takes the recognizer intent that the Voice Input tap started.
        val cancelled = activity.nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, cancelled.intent.action)
        // A cancelled result carries no data; the empty history afterwards shows that nothing was
        // sent.
        compose.runOnUiThread { activity.receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null) }
        compose.waitForIdle()
        assertEquals(0, serverHistory().size())

        compose.onNodeWithContentDescription("Voice Input").performClick()
        val recognized = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
            arrayListOf("Aaj kitna maal bika", "aaj kitna mal"))
        // The second tap started a new intent; its result carries the alternatives.
        val asked = activity.nextStartedActivityForResult
        compose.runOnUiThread { activity.receiveResult(asked.intent, Activity.RESULT_OK, recognized) }
        compose.waitFor(reply("Aaj kitna maal bika"))
        // Spoken without a tap: the bubble shows the stop button and the reply is synthesised.
        compose.waitFor(hasContentDescription("Stop speaking"))
        // Collects the content of every stored message, question and reply alike.
        val history = serverHistory().map { it.asJsonObject["content"].asString }
        assertEquals(2, history.size)
        assertTrue(history.contains("Aaj kitna maal bika"))
        // Speaking the reply created a TextToSpeech engine; the shadow lets the test fire its init
        // callback.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Init is fired by hand with SUCCESS; only then is the reply handed to the engine.
        compose.runOnUiThread { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        compose.waitForIdle()
        // The text given for synthesis equals the reply as the server stored it, the one entry
        // that starts with "You asked".
        assertEquals(history.single { it.startsWith("You asked") }, tts.lastSynthesizeToFileText)
    }

    @Test
    fun speaksAReplyAndASecondTapStopsIt() {
        // Records every MediaPlayer the app creates, so the test can check which file plays and
        // whether it stops.
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        ask("Chawal 5kg Rs 100?")
        openChat(fromBottomBar = false)
        compose.waitFor(reply("Chawal 5kg Rs 100?"))
        // The engine created for this screen; it is never initialised, because its init callback
        // is never fired.
        val unready = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Twice while the speech is still being prepared: the second tap stops it.
        compose.onNodeWithContentDescription("Speak").performClick()
        compose.onNodeWithContentDescription("Stop speaking").performClick()
        // The engine that never became ready was shut down when a new one replaced it.
        assertTrue(shadowOf(unready).isShutdown)

        // A failed synthesis leaves no file for the next tap to replay as cached speech.
        compose.onNodeWithContentDescription("Speak").performClick()
        // The engine created by the latest Speak tap.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        compose.runOnUiThread {
            // The synthesis result is set to ERROR before init fires, so the file write started
            // after init fails.
            tts.simulateSynthesizeToFileResult(TextToSpeech.ERROR)
            tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        }
        compose.waitForIdle()
        // The failed synthesis must not leave a file behind.
        assertFalse(tts.lastSynthesizeToFile.exists())
        // The next synthesis reports success.
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        compose.onNodeWithContentDescription("Speak").performClick()
        compose.waitForIdle()
        // The spoken text is not the displayed text: "5kg" is spoken as "5 kilogram" and "Rs 100"
        // as "100 rupaye", so units are rewritten before speaking.
        assertEquals("You asked: \"Chawal 5 kilogram 100 rupaye?\". This local server has no AI model, " +
            "so it answers with your own message.", tts.lastSynthesizeToFileText)
        // Exactly one player was created: the failed synthesis never reached playback.
        val player = players.single()
        // The player plays the file that synthesis just wrote.
        assertEquals(DataSource.toDataSource(tts.lastSynthesizeToFile.absolutePath), player.dataSource)
        assertTrue(player.isReallyPlaying)

        compose.onNodeWithContentDescription("Stop speaking").performClick()
        // Stopping drives the player to END, not just a pause.
        assertEquals(ShadowMediaPlayer.State.END, player.state)
        // The bubble's button turns back to Speak.
        compose.onNodeWithContentDescription("Speak").assertExists()
    }
}
