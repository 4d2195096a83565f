package store.baniyas.features.chatbot.state

/**
 * User intents/actions that can happen in the chat screen.
 */
sealed class ChatEvent {
    /**
     * User sends a message with input text.
     */
    object SendMessage : ChatEvent()

    /**
     * User retries a failed message.
     * @property messageId ID of the message to retry.
     */
    data class RetryMessage(val messageId: String) : ChatEvent()

    /**
     * User changes the input text.
     * @property text New input text.
     */
    data class InputTextChanged(val text: String) : ChatEvent()

    /**
     * User clears the chat conversation.
     */
    object ClearConversation : ChatEvent()

    /**
     * Dismiss/clear the current error state.
     */
    object DismissError : ChatEvent()

    /**
     * User triggers loading more chat history.
     */
    object LoadMoreHistory : ChatEvent()

    /**
     * User copies a message's text.
     * @property text The text that was copied.
     */
    data class CopyMessage(val text: String) : ChatEvent()

    /**
     * User deletes a message.
     * @property messageId ID of the message to delete.
     */
    data class DeleteMessage(val messageId: String) : ChatEvent()
}
