/*
 * A stateless Compose search field: the caller owns the query text and gets every edit through
 * onQueryChange, including the empty string sent when the clear button is tapped. The trailing
 * slot shows a small spinner while loading, otherwise a clear button once text exists, and nothing
 * for an empty idle field. Border and fill colours switch between two fixed palettes depending on
 * the theme background.
 */
package store.baniyas.features.products.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing

@Composable
fun ProductSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Treat a dark background as the dark theme
    val isDark = MaterialTheme.colorScheme.background.red < 0.5f

    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = MaterialTheme.spacing.medium, vertical = MaterialTheme.spacing.small),
        placeholder = { Text("Search products...") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Search") },
        trailingIcon = {
            when {
                // Loading is checked first, so the clear button stays hidden while loading even if
                // the query has text.
                isLoading -> CircularProgressIndicator(
                    modifier = Modifier
                        .padding(12.dp)
                        .size(18.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp,
                )
                // Clearing goes through the same callback as typing, so the caller sees it as an
                // ordinary change of the query to "".
                query.isNotEmpty() -> IconButton(onClick = { onQueryChange("") }) {
                    Icon(Icons.Default.Close, contentDescription = "Clear search")
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = if (isDark) Color(0xFF2C313A) else Color(0xFFECECEC),
            focusedContainerColor = if (isDark) Color(0xFF171A21) else Color(0xFFF9FAFB),
            unfocusedContainerColor = if (isDark) Color(0xFF171A21) else Color(0xFFF9FAFB),
            focusedLabelColor = MaterialTheme.colorScheme.primary,
            unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    )
}
