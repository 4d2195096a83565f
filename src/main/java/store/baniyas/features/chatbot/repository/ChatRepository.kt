package store.baniyas.features.chatbot.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.chatbot.model.ChatMessage

/**
 * Repository interface for chatbot operations.
 * Defines contract for data access layer.
 */
interface ChatRepository {

    /**
     * Fetches chatbot message history with pagination.
     *
     * @param page Page number
     * @param limit Number of messages per page
     * @return Flow of NetworkResult indicating the result of the fetch
     */
    fun fetchHistory(page: Int, limit: Int): Flow<NetworkResult<Unit>>

    /**
     * Sends a message to the chatbot.
     *
     * @param message The message text to send
     * @return Flow of NetworkResult containing the AI response message
     */
    fun sendMessage(message: String): Flow<NetworkResult<ChatMessage>>

    /**
     * Retries sending a failed message.
     *
     * @param messageId ID of the message to retry
     * @return Flow of NetworkResult containing the AI response
     */
    fun retryMessage(messageId: String): Flow<NetworkResult<ChatMessage>>

    /**
     * Clears the conversation history.
     *
     * @return Flow of NetworkResult indicating success
     */
    fun clearConversation(): Flow<NetworkResult<Unit>>

    /**
     * Gets the current list of messages.
     *
     * @return Flow of list of all messages
     */
    fun getMessages(): Flow<List<ChatMessage>>

    /**
     * Removes a message from the local list. The server has no per-message delete.
     *
     * @param messageId ID of the message to remove
     */
    fun deleteMessage(messageId: String)
}
