/*
 * Marks whether a message came from the user or the AI.
 */
package store.baniyas.features.chatbot.model

enum class MessageSender {
    USER,
    AI,
}
