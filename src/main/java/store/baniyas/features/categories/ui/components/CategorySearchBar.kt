/*
 * Wraps an outlined single-line text field as a stateless search input. Every keystroke goes
 * straight to onQueryChanged, and the field shows whatever query the caller passes back in. The
 * trailing slot switches between a small spinner and a clear button depending on isLoading and the
 * query.
 */
package store.baniyas.features.categories.ui.components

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing

/**
 * The query is owned by the caller; clearing sends "" through onQueryChanged.
 */
@Composable
fun CategorySearchBar(
    query: String,
    onQueryChanged: (String) -> Unit,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The value is only what the caller passes, so typed text appears only after the caller writes
    // the new string back into query.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChanged,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = MaterialTheme.spacing.medium, vertical = MaterialTheme.spacing.small),
        placeholder = { Text(stringResource(R.string.category_search_placeholder)) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            when {
                // Loading takes precedence, so the clear button is hidden while isLoading is true
                // even if the query has text. The spinner is shrunk to 18dp with 12dp padding and
                // a 2dp stroke.
                isLoading -> CircularProgressIndicator(
                    modifier = Modifier
                        .padding(12.dp)
                        .size(18.dp),
                    strokeWidth = 2.dp,
                )
                // With an empty query and no loading, neither branch matches and the trailing slot
                // stays empty. For example, query "ab" with isLoading false shows the close
                // button, and tapping it reports "".
                query.isNotEmpty() -> IconButton(onClick = { onQueryChanged("") }) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
    )
}
