/*
 * Draws single chat messages and a typing placeholder. ChatMessageBubble aligns its column by
 * sender and caps the bubble at 300dp wide. It colours the bubble primary for the user and surface
 * variant for the AI, then puts a row of small status text and icon buttons under it. Each button
 * reports the message id or text through a callback and keeps no state. Whether this message is
 * being spoken arrives as isSpeaking, so the parent decides which bubble shows the stop icon.
 * TypingIndicatorBubble reuses the same shape and padding for a left-side label, and BubbleAction
 * gives each action the same compact icon button.
 */
package store.baniyas.features.chatbot.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import store.baniyas.R
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.chatbot.model.ChatMessage
import store.baniyas.features.chatbot.model.MessageSender
import store.baniyas.features.chatbot.model.MessageStatus

/**
 * One message: user messages sit on the right, AI replies on the left. Below the bubble are the
 * delete action, copy (when showCopyButton) and speak/stop for AI replies, the send status of
 * a user message, and the time (when showTimestamp).
 */
@Composable
fun ChatMessageBubble(
    message: ChatMessage,
    showTimestamp: Boolean,
    showCopyButton: Boolean,
    isSpeaking: Boolean,
    onCopyClick: (String) -> Unit,
    onDeleteClick: (String) -> Unit,
    onSpeakClick: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Any sender other than USER is drawn as an AI reply: on the left, in the surface variant
    // colour, with the speak button.
    val isUser = message.sender == MessageSender.USER

    // The column alignment moves both the bubble and the action row beneath it to the same side.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = MaterialTheme.spacing.extraSmall),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
    ) {
        // widthIn caps long messages at 300dp so they wrap, while short ones shrink to their text.
        // clip comes before background, so the fill follows the rounded corners.
        Text(
            text = message.message,
            color = if (isUser) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 15.sp,
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(RoundedCornerShape(MaterialTheme.radius.large))
                .background(if (isUser) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = MaterialTheme.spacing.mediumSmall, vertical = MaterialTheme.spacing.small)
        )

        // Items appear in this order: status, time, speak, copy, delete. Any item hidden by its
        // condition is left out, and the rest close up.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // A user message with status SENT shows nothing here. FAILED shows the failed label in
            // the error colour, and any other status shows the sending label in the outline
            // colour.
            if (isUser && message.status != MessageStatus.SENT) {
                Text(
                    text = stringResource(
                        if (message.status == MessageStatus.FAILED) R.string.chat_message_failed else R.string.chat_message_sending
                    ),
                    color = if (message.status == MessageStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                    fontSize = 11.sp
                )
                Spacer(Modifier.width(MaterialTheme.spacing.small))
            }
            if (showTimestamp) {
                // A new formatter is built on each recomposition, using the device locale and a
                // 12-hour pattern. Date takes epoch milliseconds, so a message sent at 14:05 local
                // time shows as 02:05 PM in an English locale.
                Text(
                    text = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(message.timestamp)),
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 11.sp
                )
            }
            // The callback gets both the id and the text, so the parent can tell which message to
            // start or stop. The icon and its spoken label both switch on isSpeaking.
            if (!isUser) {
                BubbleAction(
                    icon = if (isSpeaking) Icons.Default.Stop else Icons.AutoMirrored.Filled.VolumeUp,
                    description = stringResource(if (isSpeaking) R.string.chat_stop_speaking else R.string.chat_speak_message),
                    onClick = { onSpeakClick(message.id, message.message) }
                )
            }
            if (showCopyButton) {
                BubbleAction(
                    icon = Icons.Default.ContentCopy,
                    description = stringResource(R.string.chat_copy_message),
                    onClick = { onCopyClick(message.message) }
                )
            }
            // Delete is shown under every message, whatever its sender, status or flags.
            BubbleAction(
                icon = Icons.Default.Delete,
                description = stringResource(R.string.chat_delete_message),
                onClick = { onDeleteClick(message.id) }
            )
        }
    }
}

/**
 * Shown after the last message while a reply is on its way.
 */
@Composable
fun TypingIndicatorBubble(modifier: Modifier = Modifier) {
    // Start arrangement keeps the placeholder on the AI side, in line with reply bubbles.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = MaterialTheme.spacing.extraSmall),
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = stringResource(R.string.chat_typing),
            color = MaterialTheme.colorScheme.outline,
            fontSize = 14.sp,
            modifier = Modifier
                .clip(RoundedCornerShape(MaterialTheme.radius.large))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = MaterialTheme.spacing.mediumSmall, vertical = MaterialTheme.spacing.small)
        )
    }
}

/**
 * A 32dp button around a 16dp icon keeps the action row compact. Every action shares the outline
 * tint, and the description is read out for the icon.
 */
@Composable
private fun BubbleAction(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            tint = MaterialTheme.colorScheme.outline,
            modifier = Modifier.size(16.dp)
        )
    }
}
