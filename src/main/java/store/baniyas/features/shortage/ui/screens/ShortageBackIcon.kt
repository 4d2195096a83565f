/*
 * Wraps the auto-mirrored back arrow, which points the other way in right-to-left layouts, in an
 * icon button that calls the given callback.
 */
package store.baniyas.features.shortage.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Navigation icon of the shortage list's top bar.
 */
@Composable
fun ShortageBackIcon(onBackClick: () -> Unit) {
    IconButton(onClick = onBackClick) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
}
