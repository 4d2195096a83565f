/*
 * Delivery state of a chat message: in flight, delivered, or failed.
 */
package store.baniyas.features.chatbot.model

enum class MessageStatus {
    SENDING,
    SENT,
    FAILED,
}
