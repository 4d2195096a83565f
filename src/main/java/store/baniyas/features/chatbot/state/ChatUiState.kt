package store.baniyas.features.chatbot.state

import store.baniyas.features.chatbot.model.ChatMessage

/**
 * State class for chatbot UI.
 * Represents all UI data needed to render the chat screen.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val inputText: String = "",
    val isTyping: Boolean = false,
    val errorMessage: String? = null,
    val isHistoryLoading: Boolean = false,
    val currentPage: Int = 1,
    val hasMoreHistory: Boolean = true,
    val isOnline: Boolean = true,
)
