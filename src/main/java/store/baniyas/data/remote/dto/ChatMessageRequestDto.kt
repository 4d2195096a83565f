package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for a message sent to the AI assistant.
 */
data class ChatMessageRequestDto(
    @SerializedName("message") val message: String,
    @SerializedName("context") val context: String?
)
