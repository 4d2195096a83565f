/*
 * Shows a failure message over a Retry button, both centred in the space given. Tapping the button
 * only calls onRetry, so reloading and clearing the error are left to the caller.
 */
package store.baniyas.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import store.baniyas.core.ui.theme.spacing

/**
 * Shown in place of content that failed to load, with a button to try again.
 */
@Composable
fun ErrorState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // fillMaxSize together with the Center arrangement and horizontal alignment places the message
    // and the button in the middle of whatever area the caller allows.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(MaterialTheme.spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Centre-aligned, so a message that wraps onto several lines stays lined up with the
        // button below it.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(MaterialTheme.spacing.medium))

        OutlinedButton(onClick = onRetry) {
            Text("Retry")
        }
    }
}
