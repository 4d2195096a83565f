/*
 * Builds the app's standard full-shape button, which swaps its label for a spinner while a request
 * is running.
 */
package store.baniyas.core.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import store.baniyas.core.ui.theme.radius

/**
 * While loading, the button is disabled and shows a spinner in place of its text, so it cannot be
 * pressed twice.
 */
@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false
) {
    // Height is fixed at 52dp; width comes only from the caller's modifier.
    Button(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        enabled = !isLoading,
        shape = RoundedCornerShape(MaterialTheme.radius.medium)
    ) {
        if (isLoading) {
            // 20dp with a 2dp stroke keeps the spinner inside the button's height.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        } else {
            // Shown only when not loading, so the label and spinner never appear together.
            Text(text = text, fontWeight = FontWeight.SemiBold)
        }
    }
}
