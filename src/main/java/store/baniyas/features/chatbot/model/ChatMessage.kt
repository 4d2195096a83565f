/*
 * Immutable chat entry holding its text, sender, creation timestamp and delivery status.
 */
package store.baniyas.features.chatbot.model

data class ChatMessage(
    val id: String,
    val message: String,
    val sender: MessageSender,
    val timestamp: Long,
    val status: MessageStatus,
)
