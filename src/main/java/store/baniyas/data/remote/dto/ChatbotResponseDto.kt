package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for the AI assistant's reply to a message.
 */
data class ChatbotResponseDto(
    @SerializedName("response") val response: String
)
