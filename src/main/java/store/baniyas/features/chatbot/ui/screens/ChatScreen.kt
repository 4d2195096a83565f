/*
 * Renders a chat conversation driven by a view model. State comes in from viewModel.uiState and
 * drives the message list, typing indicator, history loader, suggestion chips and input row. Every
 * user action goes back out as a ChatEvent through viewModel.onEvent, while one-time ChatAction
 * values from viewModel.actions are collected in a coroutine for scrolling, toasts and clipboard
 * copies. A TtsManager created for this composition reads replies aloud and reports its state
 * through a callback into local state that marks the speaking bubble, and it is shut down when the
 * screen leaves composition. Voice input goes through the system speech recognizer activity and
 * sets a flag that makes the next finished AI reply play aloud.
 */
package store.baniyas.features.chatbot.ui.screens

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import store.baniyas.R
import store.baniyas.core.tts.TtsManager
import store.baniyas.core.tts.TtsState
import store.baniyas.core.ui.theme.spacing
import store.baniyas.core.ui.theme.radius
import store.baniyas.features.chatbot.model.MessageSender
import store.baniyas.features.chatbot.state.ChatAction
import store.baniyas.features.chatbot.state.ChatEvent
import store.baniyas.features.chatbot.viewmodel.ChatViewModel

/**
 * Chat screen with paginated message history, quick suggestion chips,
 * text-to-speech playback of replies and speech-to-text voice input.
 */
@Composable
fun ChatScreen(
    viewModel: ChatViewModel,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Delegated state, so every read of uiState, including those inside the long-running effects
    // below, returns the current value rather than one captured when the effect started.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Shared by the LazyColumn, the two scroll-to-bottom paths and the pagination check, which
    // reads its layout info.
    val listState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Infers dark mode from the red channel of the theme background. For example, a background
    // with red 0.1 counts as dark and one with red 0.9 as light.
    val isDarkTheme = MaterialTheme.colorScheme.background.red < 0.5f

    // ── TTS Manager Initialization ──────────────────────────────────────────
    val ttsManager = remember { TtsManager(context) }
    // Last state reported by the TTS callback. Together with currentlySpeakingMessageId it decides
    // which bubble shows as speaking.
    var activeSpeechState by remember { mutableStateOf(TtsState.IDLE) }
    // Id of the message being read aloud, or null. The callback clears it on IDLE or ERROR, and it
    // is also cleared directly wherever ttsManager.stop() is called.
    var currentlySpeakingMessageId by remember { mutableStateOf<String?>(null) }
    // Set only by a successful voice input and consumed by the auto-play effect, so typed, chip
    // and button sends never trigger automatic playback.
    var shouldAutoSpeakNextResponse by remember { mutableStateOf(false) }

    // Cleanup TTS when composable leaves view
    DisposableEffect(Unit) {
        // Runs once when the screen leaves composition, releasing the manager that remember
        // created for this composition.
        onDispose { ttsManager.shutdown() }
    }

    // A single lambda keyed on the manager, shared by each bubble's speak button and by the
    // auto-play effect. Its callback writes both speech states, so speaking another message moves
    // the marker to that message.
    val speakMessage = remember(ttsManager) {
        { messageId: String, textToSpeak: String ->
            ttsManager.speak(messageId, textToSpeak) { state ->
                activeSpeechState = state
                // Only non-terminal states keep the id. IDLE and ERROR clear it, so finished or
                // failed playback removes the speaking marker.
                currentlySpeakingMessageId =
                    if (state != TtsState.IDLE && state != TtsState.ERROR) messageId else null
            }
        }
    }

    // ── Speech-to-Text Launcher Setup ───────────────────────────────────────
    val speechRecognizerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Takes the first entry of the recognizer's result list; this is null when the
            // returned intent carries no results.
            val spokenText = result.data
                ?.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS)
                ?.firstOrNull()
            // A cancelled recognition (non-OK result code) or a blank or missing result sends
            // nothing and leaves the auto-speak flag untouched.
            if (!spokenText.isNullOrBlank()) {
                // Set before sending, so the flag is already true when the reply arrives and the
                // auto-play effect sees it.
                shouldAutoSpeakNextResponse = true
                // SendMessage carries no text, so the spoken text is first pushed as input and
                // then sent.
                viewModel.onEvent(ChatEvent.InputTextChanged(spokenText))
                viewModel.onEvent(ChatEvent.SendMessage)
            }
        }
    }

    // Keyed on context because the error toast uses it. Builds a free-form recognition request
    // each time the mic is tapped.
    val startSpeechToText = remember(context) {
        {
            val speechIntent = Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(
                    android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                // Passes the default locale as a language tag, for example en-US, so recognition
                // follows the device language.
                putExtra(
                    android.speech.RecognizerIntent.EXTRA_LANGUAGE,
                    Locale.getDefault().toLanguageTag()
                )
                // Prompt shown by the recognizer UI; it is a literal string, not a string
                // resource.
                putExtra(android.speech.RecognizerIntent.EXTRA_PROMPT, "How can I help you today?")
            }
            // Launching throws, typically ActivityNotFoundException, when no installed app handles
            // ACTION_RECOGNIZE_SPEECH. The catch turns that into a toast instead of a crash.
            try {
                speechRecognizerLauncher.launch(speechIntent)
            } catch (e: Exception) {
                Toast.makeText(context, "Speech recognition not supported on this device", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── Auto-Play TTS when AI response finishes (if voice input was used) ─────
    LaunchedEffect(uiState.messages.size, uiState.isTyping) {
        // Keyed on message count and typing flag, so it reruns when a reply is appended or typing
        // ends. It acts only once typing has stopped, so it waits for the finished reply.
        if (!uiState.isTyping && uiState.messages.isNotEmpty()) {
            val lastMessage = uiState.messages.last()
            // If the last message is not from the AI, for example the user's own message before
            // the reply exists, the flag stays set for a later run.
            if (lastMessage.sender == MessageSender.AI && shouldAutoSpeakNextResponse) {
                // Cleared before speaking, so the same reply is not read again when the keys
                // change later, such as after a deletion.
                shouldAutoSpeakNextResponse = false
                speakMessage(lastMessage.id, lastMessage.message)
            }
        }
    }

    // ── Collect One-time Actions ────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // Collected for as long as the screen is in composition. Each action is handled once here,
        // unlike state, which is re-read on every recomposition.
        viewModel.actions.collect {
            when (it) {
                is ChatAction.ScrollToBottom -> {
                    // An empty list has no index to scroll to.
                    if (uiState.messages.isNotEmpty()) {
                        val lastIndex = uiState.messages.size - 1
                        // The typing indicator is an extra item after the messages, so while
                        // typing the target moves one past the last message. With 5 messages,
                        // lastIndex is 4 and the target is 5.
                        val targetIndex = if (uiState.isTyping) lastIndex + 1 else lastIndex
                        listState.animateScrollToItem(targetIndex)
                    }
                }
                is ChatAction.ShowToast -> {
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }
                is ChatAction.CopyText -> {
                    // Handles copy requests that arrive as view model actions. This is separate
                    // from the bubble's copy callback below, which writes the clipboard itself.
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("AI Response", it.text))
                }
            }
        }
    }

    // ── Auto-scroll to bottom when new message is added or typing indicator shows ──
    LaunchedEffect(uiState.messages.size, uiState.isTyping) {
        // Skipped while older history is loading, so a page load does not jump to the bottom.
        // During loading, the loader item also sits at index 0 and shifts every message index by
        // one.
        if (uiState.messages.isNotEmpty() && !uiState.isHistoryLoading) {
            val lastIndex = uiState.messages.size - 1
            val targetIndex = if (uiState.isTyping) lastIndex + 1 else lastIndex
            // For example, 3 messages with no typing gives target 2, the last bubble; the same 3
            // messages while typing gives target 3, the indicator.
            listState.animateScrollToItem(targetIndex)
        }
    }

    // ── Pagination trigger: reached top of LazyColumn ───────────────────────
    val isScrolledToTop by remember {
        // derivedStateOf limits recomposition to changes of the Boolean, not every scroll offset
        // change.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val firstVisibleItem = layoutInfo.visibleItemsInfo.firstOrNull()
            // True only when the list has items and its first item sits fully at the top edge. An
            // empty list, or a first item that is partly scrolled off, gives false.
            layoutInfo.totalItemsCount != 0 &&
                firstVisibleItem != null &&
                firstVisibleItem.index == 0 &&
                firstVisibleItem.offset >= 0
        }
    }

    // Keyed on the flag, so a request goes out when the top is reached, not repeatedly while it
    // stays there. The user must scroll away and back to trigger another request.
    LaunchedEffect(isScrolledToTop) {
        // Also requires at least one message, more history reported by the state and no load in
        // flight, which keeps page requests from piling up.
        if (isScrolledToTop && uiState.hasMoreHistory && !uiState.isHistoryLoading && uiState.messages.isNotEmpty()) {
            viewModel.onEvent(ChatEvent.LoadMoreHistory)
        }
    }

    // ── Error snackbar ──────────────────────────────────────────────────────
    LaunchedEffect(uiState.errorMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
        // error cleared. A different error arriving meanwhile cancels this run and starts a new
        // one with the new key.
        uiState.errorMessage?.let { errorMsg ->
            snackbarHostState.showSnackbar(message = errorMsg)
            // Clearing resets the key to null, so the same error text can be shown again if it
            // recurs.
            viewModel.onEvent(ChatEvent.DismissError)
        }
    }

    // The body column is padded for the navigation bar and the keyboard, so the input row stays
    // above the IME.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .statusBarsPadding()
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = MaterialTheme.spacing.mediumSmall, vertical = MaterialTheme.spacing.small),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Back navigation is left to the caller through onBackClick.
                    IconButton(
                        onClick = onBackClick,
                        content = {
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = "Back",
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    )

                    Spacer(Modifier.width(MaterialTheme.spacing.small))

                    Text(
                        text = stringResource(R.string.chat_title),
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )

                    // The weighted spacer pushes the clear button to the end of the row.
                    Spacer(Modifier.weight(1f))

                    // Clear Chat Action
                    if (uiState.messages.isNotEmpty()) {
                        // Shown only when there are messages. It stops playback and clears the
                        // marker before clearing, so no bubble stays marked as speaking after its
                        // message is gone.
                        IconButton(
                            onClick = {
                                ttsManager.stop() // stop speaking
                                currentlySpeakingMessageId = null
                                viewModel.onEvent(ChatEvent.ClearConversation)
                            },
                            content = {
                                Icon(
                                    imageVector = Icons.Default.DeleteSweep,
                                    contentDescription = "Clear chat",
                                    tint = MaterialTheme.colorScheme.error,
                                    modifier = Modifier.size(24.dp)
                                )
                            }
                        )
                    }
                }
            }
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .navigationBarsPadding()
                    .imePadding()
            ) {
                // Divider and input border colors switch on isDarkTheme rather than on theme color
                // roles.
                HorizontalDivider(
                    color = if (isDarkTheme) Color(0xFF2C313A) else Color(0xFFECECEC)
                )

                // ── Chat messages list (weight 1f) ──────────────────────────
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Item order is loader, then messages, then typing indicator. The scroll index
                    // arithmetic above relies on the indicator being the last item.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            horizontal = MaterialTheme.spacing.medium,
                            vertical = MaterialTheme.spacing.medium
                        )
                    ) {
                        if (uiState.isHistoryLoading) {
                            // Fixed string keys for the loader and typing items keep them apart
                            // from message ids.
                            item(key = "history_loading_indicator") {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = MaterialTheme.spacing.small),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    androidx.compose.material3.CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        strokeWidth = 2.dp,
                                        color = MaterialTheme.colorScheme.primary
                                    )
                                    Spacer(Modifier.width(MaterialTheme.spacing.small))
                                    Text(
                                        text = "Loading history...",
                                        color = MaterialTheme.colorScheme.outline,
                                        fontSize = 12.sp
                                    )
                                }
                            }
                        }

                        val messages = uiState.messages
                        // Keyed by message id so each bubble keeps its item state when items are
                        // added at either end; Compose requires these keys to be unique in the
                        // list.
                        items(
                            messages,
                            key = { it.id }
                        ) { message ->
                            val isLastMessage = messages.lastOrNull()?.id == message.id
                            // Mirrors the rule in speakMessage: the bubble is marked only when the
                            // ids match and the state is neither IDLE nor ERROR.
                            val isSpeakingThisMessage = currentlySpeakingMessageId == message.id && activeSpeechState != TtsState.IDLE && activeSpeechState != TtsState.ERROR

                            // Only the last message shows its timestamp, and only AI messages get
                            // a copy button. Copying writes the clipboard here and then also tells
                            // the view model through CopyMessage.
                            ChatMessageBubble(
                                message = message,
                                showTimestamp = isLastMessage,
                                showCopyButton = message.sender == MessageSender.AI,
                                isSpeaking = isSpeakingThisMessage,
                                onCopyClick = { textToCopy ->
                                    // Copy to clipboard
                                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    clipboard.setPrimaryClip(ClipData.newPlainText("AI Response", textToCopy))
                                    viewModel.onEvent(ChatEvent.CopyMessage(textToCopy))
                                },
                                onDeleteClick = { messageId ->
                                    viewModel.onEvent(ChatEvent.DeleteMessage(messageId))
                                },
                                onSpeakClick = { messageId, textToSpeak ->
                                    speakMessage(messageId, textToSpeak)
                                }
                            )
                        }

                        // Appended after the messages while the view model reports typing.
                        if (uiState.isTyping) {
                            item(key = "typing_indicator") {
                                TypingIndicatorBubble()
                            }
                        }
                    }
                }

                // ── Quick Suggestion Chips Row ──────────────────────────────────
                val suggestions = remember {
                    // Fixed prompts remembered across recompositions; tapping one sends it at
                    // once.
                    listOf(
                        "Murli tel ka price?",
                        "Low stock items batao",
                        "Kitne products hain?",
                        "Khata summary dikhao"
                    )
                }

                // The chip row is hidden when offline, matching the disabled input field.
                if (uiState.isOnline) {
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = MaterialTheme.spacing.medium, vertical = MaterialTheme.spacing.extraSmall),
                        horizontalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)
                    ) {
                        // Each tap stops playback, sets the chip text as input and sends it, in
                        // that order. It does not set the auto-speak flag, and unlike the send and
                        // mic buttons it is not disabled while a reply is being typed.
                        items(suggestions) { chip ->
                            SuggestionChip(
                                onClick = {
                                    ttsManager.stop()
                                    currentlySpeakingMessageId = null
                                    viewModel.onEvent(ChatEvent.InputTextChanged(chip))
                                    // Immediately send message
                                    viewModel.onEvent(ChatEvent.SendMessage)
                                },
                                label = {
                                    Text(
                                        text = chip,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontSize = 12.sp
                                    )
                                },
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = MaterialTheme.colorScheme.surface
                                ),
                                shape = RoundedCornerShape(MaterialTheme.radius.medium)
                            )
                        }
                    }
                }

                HorizontalDivider(
                    color = if (isDarkTheme) Color(0xFF2C313A) else Color(0xFFECECEC)
                )

                // ── Input area ──────────────────────────────────────────────
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = MaterialTheme.spacing.medium,
                            vertical = MaterialTheme.spacing.small
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Every keystroke goes to the view model, and the field shows
                    // uiState.inputText back, so the view model owns the text.
                    OutlinedTextField(
                        value = uiState.inputText,
                        onValueChange = { viewModel.onEvent(ChatEvent.InputTextChanged(it)) },
                        modifier = Modifier.weight(1f),
                        enabled = uiState.isOnline,
                        placeholder = {
                            Text(
                                text = if (!uiState.isOnline) {
                                    "You are offline. Connecting..."
                                } else {
                                    // When offline, the placeholder becomes a connection warning
                                    // in the error color.
                                    stringResource(R.string.chat_input_placeholder)
                                },
                                color = if (!uiState.isOnline) MaterialTheme.colorScheme.error.copy(alpha = 0.8f) else MaterialTheme.colorScheme.outline
                            )
                        },
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Sentences,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Send
                        ),
                        keyboardActions = KeyboardActions(
                            onSend = {
                                if (uiState.inputText.isNotBlank() && uiState.isOnline) {
                                    // Reached only for non-blank input while online. Unlike the
                                    // send button, this keyboard path does not check isTyping.
                                    ttsManager.stop()
                                    currentlySpeakingMessageId = null
                                    // Stopping playback and clearing the marker first means the
                                    // old reply is silenced before the new request goes out.
                                    viewModel.onEvent(ChatEvent.SendMessage)
                                }
                            }
                        ),
                        maxLines = 4,
                        shape = RoundedCornerShape(MaterialTheme.radius.medium),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = if (isDarkTheme) Color(0xFF171A21) else Color(0xFFF9FAFB),
                            unfocusedContainerColor = if (isDarkTheme) Color(0xFF171A21) else Color(0xFFF9FAFB),
                            disabledContainerColor = MaterialTheme.colorScheme.error.copy(alpha = 0.05f),
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            unfocusedBorderColor = if (isDarkTheme) Color(0xFF2C313A) else Color(0xFFECECEC),
                            disabledBorderColor = MaterialTheme.colorScheme.error.copy(alpha = 0.3f)
                        )
                    )

                    // Send shows when the input has non-blank text, otherwise the mic. Both are
                    // disabled while a reply is typing or the device is offline, so voice input
                    // cannot start another send mid-reply.
                    Spacer(Modifier.width(MaterialTheme.spacing.small))

                    // ── Toggle between Mic and Send depending on input text ──
                    if (uiState.inputText.isNotBlank()) {
                        // Send input text message
                        IconButton(
                            onClick = {
                                ttsManager.stop()
                                currentlySpeakingMessageId = null
                                viewModel.onEvent(ChatEvent.SendMessage)
                            },
                            modifier = Modifier.size(48.dp),
                            enabled = !uiState.isTyping && uiState.isOnline,
                            colors = IconButtonDefaults.iconButtonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = Color.White
                            ),
                            content = {
                                Icon(
                                    imageVector = Icons.Default.Send,
                                    contentDescription = stringResource(R.string.chat_send_button),
                                    modifier = Modifier.size(24.dp)
                                )
                            }
                        )
                    } else {
                        // Microphone button to initiate voice recognition
                        IconButton(
                            onClick = { startSpeechToText() },
                            modifier = Modifier.size(48.dp),
                            enabled = !uiState.isTyping && uiState.isOnline,
                            colors = IconButtonDefaults.iconButtonColors(
                                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                            ),
                            content = {
                                Icon(
                                    imageVector = Icons.Default.Mic,
                                    contentDescription = "Voice Input",
                                    modifier = Modifier.size(24.dp)
                                )
                            }
                        )
                    }
                }
            }
        }
    )
}
