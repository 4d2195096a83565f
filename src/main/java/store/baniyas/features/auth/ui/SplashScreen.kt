/*
 * Renders a centred app title and spinner while collecting the splash view model's state, and
 * turns that state into one of two navigation callbacks. A LaunchedEffect keyed on the current
 * value runs its `when` each time the value changes. Loading does nothing there, and either
 * resolved value calls its callback. The navigation itself belongs to the caller; this composable
 * only picks which callback to call.
 */
package store.baniyas.features.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import store.baniyas.R
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.auth.viewmodel.SplashState
import store.baniyas.features.auth.viewmodel.SplashViewModel

/**
 * Shows the app name while [SplashViewModel] checks for a saved session, then hands over to auth
 * or main once.
 */
@Composable
fun SplashScreen(
    onNavigateToAuth: () -> Unit,
    onNavigateToMain: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SplashViewModel = hiltViewModel()
) {
    // The delegate turns the view model's state flow into a plain SplashState. Each emission
    // recomposes the screen and hands the effect below a new key.
    val authState by viewModel.authState.collectAsState()

    // The state leaves Loading only once, so each callback can fire at most once per entry.
    LaunchedEffect(authState) {
        // All three SplashState values are handled. Only the two resolved ones cause any
        // navigation.
        when (authState) {
            SplashState.Authenticated -> onNavigateToMain()
            SplashState.Unauthenticated -> onNavigateToAuth()
            SplashState.Loading -> Unit
        }
    }

    // The layout never reads authState. Only the effect above reacts to it, so the title and
    // spinner stay the same whatever the state.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.primary
        )

        Spacer(Modifier.height(MaterialTheme.spacing.large))

        CircularProgressIndicator()
    }
}
