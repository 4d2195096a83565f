/*
 * Keeps the chatbot conversation in one in-memory StateFlow list and changes it around calls to
 * the chat API. Sending adds the user's message as SENDING before the request, then marks it SENT
 * and appends the reply, or marks it FAILED. Retry repeats the request for an existing message
 * found by id. Clearing empties the list only after the server deletes its history, and fetching
 * history merges server messages with the local ones. Each network method returns a cold flow that
 * runs on Dispatchers.IO and does nothing until it is collected.
 */
package store.baniyas.features.chatbot.repository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update

import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.remote.dto.ChatMessageRequestDto
import store.baniyas.features.chatbot.model.ChatMessage
import store.baniyas.features.chatbot.model.MessageSender
import store.baniyas.features.chatbot.model.MessageStatus

@Singleton
class ChatRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : ChatRepository {

    /**
     * Shared by every method. Changes go through update, which retries its lambda on conflict, so
     * two flows running at once do not overwrite each other's edits.
     */
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())

    override fun getMessages(): StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    override fun sendMessage(message: String): Flow<NetworkResult<ChatMessage>> = flow {
        val userMessage = ChatMessage(
            id = java.util.UUID.randomUUID().toString(),
            message = message,
            sender = MessageSender.USER,
            timestamp = System.currentTimeMillis(),
            status = MessageStatus.SENDING
        )
        // The entry is added before the request, so the UI shows it at once and the later status
        // change can find it by id.
        _messages.update { it + userMessage }

        val result = safeApiCall {
            apiService.getChatbotResponse(
                ChatMessageRequestDto(message = message, context = null)
            )
        }

        when (result) {
            is NetworkResult.Success -> {
                // Only the status of the user entry changes, and the reply is appended after it,
                // so the list reads user message, then AI reply.
                updateMessageStatus(userMessage.id, MessageStatus.SENT)

                val aiMessage = ChatMessage(
                    id = java.util.UUID.randomUUID().toString(),
                    message = result.data.response,
                    sender = MessageSender.AI,
                    timestamp = System.currentTimeMillis(),
                    status = MessageStatus.SENT
                )
                _messages.update { it + aiMessage }
                emit(NetworkResult.Success(aiMessage))
            }
            is NetworkResult.Error -> {
                updateMessageStatus(userMessage.id, MessageStatus.FAILED)
                emit(NetworkResult.Error(result.exception))
            }
        }
    }.flowOn(Dispatchers.IO)

    override fun retryMessage(messageId: String): Flow<NetworkResult<ChatMessage>> = flow {
        val messageToRetry = _messages.value.find { it.id == messageId }
        if (messageToRetry == null) {
            // For an unknown id, the flow emits this error without calling the API or touching the
            // list.
            emit(NetworkResult.Error(IllegalArgumentException("Message not found")))
            return@flow
        }

        // The same id is reused, so the entry is updated in place rather than duplicated. The new
        // reply is still appended at the end of the list, not next to the retried message.
        updateMessageStatus(messageId, MessageStatus.SENDING)

        val result = safeApiCall {
            apiService.getChatbotResponse(
                ChatMessageRequestDto(message = messageToRetry.message, context = null)
            )
        }

        when (result) {
            is NetworkResult.Success -> {
                updateMessageStatus(messageId, MessageStatus.SENT)

                val aiMessage = ChatMessage(
                    id = java.util.UUID.randomUUID().toString(),
                    message = result.data.response,
                    sender = MessageSender.AI,
                    timestamp = System.currentTimeMillis(),
                    status = MessageStatus.SENT
                )
                _messages.update { it + aiMessage }
                emit(NetworkResult.Success(aiMessage))
            }
            is NetworkResult.Error -> {
                updateMessageStatus(messageId, MessageStatus.FAILED)
                emit(NetworkResult.Error(result.exception))
            }
        }
    }.flowOn(Dispatchers.IO)

    override fun clearConversation(): Flow<NetworkResult<Unit>> = flow {
        val result = safeApiCall {
            apiService.deleteChatHistory()
        }

        when (result) {
            is NetworkResult.Success -> {
                // The list is cleared only after the server confirms. On error, the local messages
                // stay.
                _messages.value = emptyList()
                emit(NetworkResult.Success(Unit))
            }
            is NetworkResult.Error -> {
                emit(NetworkResult.Error(result.exception))
            }
        }
    }.flowOn(Dispatchers.IO)

    override fun fetchHistory(page: Int, limit: Int): Flow<NetworkResult<Unit>> = flow {
        val result = safeApiCall {
            apiService.getChatHistory(page, limit)
        }

        when (result) {
            is NetworkResult.Success -> {
                // A role of "user" maps to USER. Any other role string becomes AI.
                val newMessages = result.data.data.map { dto ->
                    ChatMessage(
                        id = dto.id,
                        message = dto.content,
                        sender = if (dto.role == "user") MessageSender.USER else MessageSender.AI,
                        timestamp = parseIsoDateToMillis(dto.createdAt),
                        status = MessageStatus.SENT
                    )
                }

                // Drop locally created messages (UUID ids) that the server history already contains
                val currentList = _messages.value
                // Ids without a hyphen are always kept. A hyphenated id is dropped when a server
                // message has the same sender and text and a timestamp less than 60,000 ms away.
                // For example, local 1,000,000 and server 1,035,000 differ by 35,000, so the local
                // copy goes.
                val cleanCurrentList = currentList.filter { msg ->
                    val isUuid = msg.id.contains("-")
                    if (isUuid) {
                        val existsInServer = newMessages.any { serverMsg ->
                            serverMsg.sender == msg.sender &&
                            serverMsg.message == msg.message &&
                            kotlin.math.abs(serverMsg.timestamp - msg.timestamp) < 60_000
                        }
                        !existsInServer
                    } else {
                        true
                    }
                }

                // Server messages come first, so distinctBy keeps the server copy when ids
                // collide. sortedBy is stable, so equal timestamps keep that order.
                val mergedMessages = (newMessages + cleanCurrentList)
                    .distinctBy { it.id }
                    .sortedBy { it.timestamp }

                _messages.value = mergedMessages
                emit(NetworkResult.Success(Unit))
            }
            is NetworkResult.Error -> {
                emit(NetworkResult.Error(result.exception))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Removes the message locally only. No API call is made.
     */
    override fun deleteMessage(messageId: String) {
        _messages.update { list -> list.filter { it.id != messageId } }
    }

    /**
     * Leaves the list unchanged if no message has this id.
     */
    private fun updateMessageStatus(messageId: String, status: MessageStatus) {
        _messages.update { list ->
            list.map { msg -> if (msg.id == messageId) msg.copy(status = status) else msg }
        }
    }

    /**
     * Tries the pattern with milliseconds first; a string without them makes parse throw, and the
     * second pattern reads it. A null result or a second failure yields the current time, which
     * sorts that message last. New formatters are created on each call because SimpleDateFormat is
     * not thread-safe.
     */
    private fun parseIsoDateToMillis(isoString: String): Long {
        return try {
            val formatWithMs = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            formatWithMs.timeZone = java.util.TimeZone.getTimeZone("UTC")
            formatWithMs.parse(isoString)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            try {
                val formatNoMs = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US)
                formatNoMs.timeZone = java.util.TimeZone.getTimeZone("UTC")
                formatNoMs.parse(isoString)?.time ?: System.currentTimeMillis()
            } catch (e2: Exception) {
                System.currentTimeMillis()
            }
        }
    }
}
