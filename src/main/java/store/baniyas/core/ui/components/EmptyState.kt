/*
 * Builds a centered message for an empty list: a bold title, a muted description and one button
 * that calls onButtonClick. It fills all the space it is given, so it replaces the list rather
 * than sitting beside it.
 */
package store.baniyas.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import store.baniyas.core.ui.theme.spacing

/**
 * Shown in place of a list that has nothing in it; the button leads to adding the first item.
 */
@Composable
fun EmptyState(
    title: String,
    description: String,
    buttonText: String,
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // fillMaxSize with both centered arrangements puts the block in the middle of the screen area.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(MaterialTheme.spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Title and description are both center-aligned, so text that wraps stays centered.
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(MaterialTheme.spacing.small))

        Text(
            text = description,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )

        // The large gap separates the text from the action.
        Spacer(Modifier.height(MaterialTheme.spacing.large))

        // isLoading is left at its default, so this button is always enabled.
        AppButton(text = buttonText, onClick = onButtonClick)
    }
}
