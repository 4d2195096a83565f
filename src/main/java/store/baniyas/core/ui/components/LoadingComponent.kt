/*
 * Shows an indeterminate spinner centred in its area; it holds no state, so callers decide when to
 * show or remove it.
 */
package store.baniyas.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A spinner centred in all the space it is given.
 */
@Composable
fun LoadingComponent(modifier: Modifier = Modifier) {
    // fillMaxSize lets Center position the spinner in the middle of the full area.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
