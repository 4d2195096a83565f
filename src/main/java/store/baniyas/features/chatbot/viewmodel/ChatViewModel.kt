/*
 * Drives a chat screen: one ChatUiState flow holds input text, messages, connectivity, paging and
 * error fields, and a shared flow carries one-shot actions such as scrolling and copying. On
 * creation it starts collecting connectivity and the repository's message stream, then requests
 * the first history page. The screen sends ChatEvents into onEvent, which routes them to send,
 * retry, clear, delete or paging work. Each repository call returns a flow of NetworkResult, and
 * each result resets the typing or loading flag and, on Error, turns the exception into text
 * through getErrorMessage.
 */
package store.baniyas.features.chatbot.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.chatbot.repository.ChatRepository
import store.baniyas.features.chatbot.state.ChatAction
import store.baniyas.features.chatbot.state.ChatEvent
import store.baniyas.features.chatbot.state.ChatUiState

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val networkMonitor: NetworkMonitor
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    // Emits one-time UI actions
    private val _actions = MutableSharedFlow<ChatAction>()
    /**
     * The flow is created with no replay or buffer, so an action emitted while no collector is
     * subscribed is dropped, and emit suspends until every active collector has taken it.
     */
    val actions: SharedFlow<ChatAction> = _actions.asSharedFlow()

    init {
        // Observe connectivity changes
        viewModelScope.launch {
            // Connectivity is only mirrored into the state; no request below checks it before
            // calling the repository.
            networkMonitor.isOnline().collect { isOnline ->
                _uiState.update { it.copy(isOnline = isOnline) }
            }
        }

        // Observe messages + scroll to bottom on new messages
        viewModelScope.launch {
            chatRepository.getMessages().collect { messages ->
                _uiState.update { it.copy(messages = messages) }
                // While a history page is in flight, new message lists do not trigger
                // ScrollToBottom, so loading older messages leaves the scroll position where it
                // is.
                if (!_uiState.value.isHistoryLoading) {
                    _actions.emit(ChatAction.ScrollToBottom)
                }
            }
        }

        // Load chat history on open
        loadHistory(isInitial = true)
    }

    /**
     * Returns at once; network work runs in viewModelScope coroutines, and DeleteMessage calls the
     * repository directly without touching the UI state.
     */
    fun onEvent(event: ChatEvent) {
        when (event) {
            is ChatEvent.InputTextChanged ->
                _uiState.update { it.copy(inputText = event.text) }

            is ChatEvent.SendMessage ->
                sendMessage()

            is ChatEvent.RetryMessage ->
                retryMessage(event.messageId)

            is ChatEvent.ClearConversation ->
                clearHistory()

            is ChatEvent.DismissError ->
                _uiState.update { it.copy(errorMessage = null) }

            is ChatEvent.LoadMoreHistory ->
                loadHistory(isInitial = false)

            // CopyText puts the text on the clipboard from the screen (which has already copied it).
            is ChatEvent.CopyMessage ->
                viewModelScope.launch { _actions.emit(ChatAction.CopyText(event.text)) }

            is ChatEvent.DeleteMessage ->
                chatRepository.deleteMessage(event.messageId)
        }
    }

    // ── History ─────────────────────────────────────────────────────────────────

    private fun loadHistory(isInitial: Boolean) {
        val state = _uiState.value
        // Prevents overlapping page requests: a LoadMoreHistory event that arrives during a load
        // is ignored rather than queued.
        if (state.isHistoryLoading) return
        // Only paging requests respect hasMoreHistory; the initial load from init runs regardless.
        if (!isInitial && !state.hasMoreHistory) return

        _uiState.update { it.copy(isHistoryLoading = true) }
        // For example, with currentPage 3 a LoadMoreHistory event asks for page 4 with 20 items,
        // while an initial load always asks for page 1.
        val nextPage = if (isInitial) 1 else state.currentPage + 1

        viewModelScope.launch {
            chatRepository.fetchHistory(nextPage, 20).collect { result ->
                when (result) {
                    is NetworkResult.Success -> _uiState.update {
                        // The result's payload is not read here; the page counter advances to the
                        // requested page and paging stays enabled.
                        it.copy(
                            isHistoryLoading = false,
                            currentPage = nextPage,
                            hasMoreHistory = true
                        )
                    }
                    is NetworkResult.Error -> _uiState.update {
                        // An Error sets hasMoreHistory to false, and since the only initial load
                        // runs from init, further paging stays off for this ViewModel's life.
                        it.copy(
                            isHistoryLoading = false,
                            errorMessage = getErrorMessage(result.exception),
                            hasMoreHistory = false
                        )
                    }
                }
            }
        }
    }

    // ── Send ─────────────────────────────────────────────────────────────────────

    private fun sendMessage() {
        // Whitespace-only input returns here without changing state, so the spaces remain in the
        // input field.
        val text = _uiState.value.inputText.trim()
        if (text.isEmpty()) {
            return
        }

        // Clear input immediately
        _uiState.update { it.copy(inputText = "", isTyping = true, errorMessage = null) }

        viewModelScope.launch {
            // Scrolls before the request so the list is at the bottom while isTyping is shown.
            _actions.emit(ChatAction.ScrollToBottom)

            chatRepository.sendMessage(text).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                isTyping = false
                            )
                        }
                        // Both branches scroll again once the reply or error has arrived.
                        _actions.emit(ChatAction.ScrollToBottom)
                    }

                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isTyping = false,
                                errorMessage = getErrorMessage(result.exception)
                            )
                        }
                        _actions.emit(ChatAction.ScrollToBottom)
                    }
                }
            }
        }
    }

    // ── Retry ────────────────────────────────────────────────────────────────────

    private fun retryMessage(messageId: String) {
        // Optimistically reset error state
        _uiState.update { it.copy(isTyping = true, errorMessage = null) }

        viewModelScope.launch {
            _actions.emit(ChatAction.ScrollToBottom)

            chatRepository.retryMessage(messageId).collect { result ->
                when (result) {
                    is NetworkResult.Success ->
                        _uiState.update { it.copy(isTyping = false) }

                    is NetworkResult.Error ->
                        _uiState.update {
                            it.copy(
                                isTyping = false,
                                errorMessage = getErrorMessage(result.exception)
                            )
                        }
                }

                // Unlike sendMessage, the scroll sits outside the when, so it runs after every
                // result of any kind.
                _actions.emit(ChatAction.ScrollToBottom)
            }
        }
    }

    // ── Clear ────────────────────────────────────────────────────────────────────

    private fun clearHistory() {
        // Typing and error are reset before the request; inputText is cleared only once the
        // repository reports Success.
        _uiState.update { it.copy(isTyping = false, errorMessage = null) }

        viewModelScope.launch {
            chatRepository.clearConversation().collect { result ->
                when (result) {
                    is NetworkResult.Success ->
                        _uiState.update { it.copy(inputText = "", errorMessage = null) }

                    is NetworkResult.Error ->
                        _uiState.update { it.copy(errorMessage = getErrorMessage(result.exception)) }
                }
            }
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────────

    private fun getErrorMessage(throwable: Throwable): String {
        if (throwable is HttpException) {
            try {
                // The error body is read as a string, and OkHttp's ResponseBody can be consumed
                // only once.
                val errorJson = throwable.response()?.errorBody()?.string()
                // For example, a body of {"message":"Out of stock"} yields that text; an object
                // without "message" falls back to Retrofit's status message; a body that is not a
                // JSON object throws from asJsonObject and is caught below.
                return JsonParser.parseString(errorJson).asJsonObject.get("message")?.asString
                    ?: throwable.message()
            } catch (e: Exception) {
                // Unparseable error body: fall back to the throwable's own message
            }
        }
        // Used for every non-HTTP exception and after any parsing failure; the fixed string covers
        // exceptions that carry no message.
        return throwable.message ?: "An unexpected error occurred"
    }
}
