/*
 * Shows a static about page: a top bar with a back action, then the app name as a bold heading and
 * a short description below it, both read from string resources. Nothing is read from or sent to
 * the view model, so every visit renders the same content.
 */
package store.baniyas.features.profile.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.baniyas.R
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.profile.viewmodel.ProfileViewModel

/**
 * The app's name and what it does. The view model is passed by the destination but not needed here.
 */
@Composable
fun AboutScreen(
    viewModel: ProfileViewModel,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Spacing comes from the app's theme extension, so the gaps follow the theme instead of fixed
    // values.
    val spacing = MaterialTheme.spacing

    // The Scaffold's inner padding is applied first, so the text starts below the top bar, and is
    // then inset again by the medium spacing.
    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.profile_about), onBackClick = onBackClick) },
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(spacing.medium)
        ) {
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(spacing.small))
            Text(
                text = stringResource(R.string.profile_about_description),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
