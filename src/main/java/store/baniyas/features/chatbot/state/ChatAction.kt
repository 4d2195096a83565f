package store.baniyas.features.chatbot.state

/**
 * One-time actions/effects from the chat UI.
 * Used for UI operations like scrolling, showing toasts, etc.
 */
sealed class ChatAction {
    /**
     * Scroll to the bottom of the chat list.
     */
    object ScrollToBottom : ChatAction()

    /**
     * Show a toast message.
     * @property message The message to display.
     */
    data class ShowToast(val message: String) : ChatAction()

    /**
     * Copy text to clipboard.
     * @property text The text to copy.
     */
    data class CopyText(val text: String) : ChatAction()
}
