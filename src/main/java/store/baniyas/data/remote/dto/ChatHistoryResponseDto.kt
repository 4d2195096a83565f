package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response wrapper for a page of chat history messages.
 */
data class ChatHistoryResponseDto(
    @SerializedName("data") val data: List<ChatHistoryItemDto>
)

/**
 * One chat history message. The role is "user" for the user's messages and "assistant" for replies.
 */
data class ChatHistoryItemDto(
    @SerializedName("id") val id: String,
    @SerializedName("content") val content: String,
    @SerializedName("role") val role: String,
    @SerializedName("createdAt") val createdAt: String
)
