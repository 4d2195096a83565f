/*
 * Login form driven entirely by AuthViewModel: it reads one uiState flow and sends every
 * keystroke, submit and error dismissal back as AuthEvents, keeping no form state of its own. Two
 * effects react to that state. A change of isLoginSuccess to true calls onNavigateToMain, and each
 * new errorMessage is shown in a snackbar and then cleared. Field validation errors come from the
 * state and are shown under their fields; the view model decides when they are set.
 */
package store.baniyas.features.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.hilt.navigation.compose.hiltViewModel
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.auth.state.AuthEvent
import store.baniyas.features.auth.viewmodel.AuthViewModel

/**
 * Login screen with email and password fields, validation error messages, loading state and
 * error messages; the counterpart of [RegisterScreen].
 *
 * Architecture:
 * - Composable that observes [AuthViewModel] and forwards user input as [AuthEvent]s.
 */
@Composable
fun LoginScreen(
    onNavigateToRegister: () -> Unit,
    onNavigateToMain: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each new state, and every field value, error text
    // and the loading flag below are read from this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Held in a local so the many spacers and paddings below use the shared spacing steps without
    // repeating the theme lookup.
    val spacing = MaterialTheme.spacing

    // Snackbar host for error messages
    val snackbarHostState = remember { SnackbarHostState() }

    // Scroll state for column content
    val scrollState = rememberScrollState()

    // Observe successful login state and trigger navigation callback
    LaunchedEffect(uiState.isLoginSuccess) {
        // The effect also runs on first composition with the flag false, so the guard is needed.
        if (uiState.isLoginSuccess) {
            // Navigation itself is left to the caller. The effect restarts only when its key
            // changes, so this fires once each time the flag turns true while the screen is
            // composed, not on every recomposition.
            onNavigateToMain()
        }
    }

    // Show snackbar whenever errorMessage changes
    LaunchedEffect(uiState.errorMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so ErrorDismissed is
        // sent only after that. If errorMessage changes first, this effect is cancelled and
        // restarted with the new message, and no ErrorDismissed is sent for the old one.
        uiState.errorMessage?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // Clearing the error once the snackbar is gone lets the same message show again.
            viewModel.onEvent(AuthEvent.ErrorDismissed)
        }
    }

    // Scaffold supplies the snackbar slot. The background is applied before the Scaffold padding,
    // so the fill covers the whole area while the content is inset from the bars.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(paddingValues)
                .padding(spacing.large),
            contentAlignment = Alignment.Center
        ) {
            // The form takes 90% of the padded width. verticalScroll lets it scroll when the
            // keyboard or a small screen leaves too little height, and the outer Box centres it
            // when it fits.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Top gap, matched by the Spacer at the bottom of the column, so the scrolled
                // content has even margins.
                Spacer(Modifier.height(spacing.medium))

                // Screen Title
                Text(
                    text = "Welcome Back",
                    style = MaterialTheme.typography.displaySmall.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = MaterialTheme.colorScheme.onBackground
                )

                // The smallest step keeps the subtitle close to the title; the larger steps below
                // separate the input groups.
                Spacer(Modifier.height(spacing.extraSmall))

                Text(
                    text = "Sign in to continue",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )

                // The fields below are disabled while isLoading is true, so input cannot change
                // during a submit.
                Spacer(Modifier.height(spacing.large))

                // Email Input
                AppTextField(
                    value = uiState.loginEmail,
                    onValueChange = { viewModel.onEvent(AuthEvent.LoginEmailChanged(it)) },
                    label = "Email Address",
                    placeholder = "e.g., user@domain.com",
                    errorMessage = uiState.loginEmailError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next
                    ),
                    enabled = !uiState.isLoading
                )

                // A medium gap between the two fields, smaller than the large gaps that set off
                // the title and the button.
                Spacer(Modifier.height(spacing.medium))

                // Password Input
                AppTextField(
                    value = uiState.loginPassword,
                    onValueChange = { viewModel.onEvent(AuthEvent.LoginPasswordChanged(it)) },
                    label = "Password",
                    placeholder = "At least 6 characters",
                    isPassword = true,
                    errorMessage = uiState.loginPasswordError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    enabled = !uiState.isLoading
                )

                // A large gap separates the button from the password field and any error text
                // shown under it.
                Spacer(Modifier.height(spacing.large))

                // Login Button
                AppButton(
                    text = "Sign In",
                    onClick = { viewModel.onEvent(AuthEvent.LoginSubmitted) },
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = uiState.isLoading
                )

                // The sign-up link calls onNavigateToRegister directly, so no AuthEvent is sent
                // for it.
                Spacer(Modifier.height(spacing.large))

                // Register navigation, disabled while a request is running
                Text(
                    text = "Don't have an account? Sign Up",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable(
                        enabled = !uiState.isLoading,
                        onClick = onNavigateToRegister
                    )
                )

                // Bottom gap pairs with the top Spacer, so there is room below the link when the
                // column scrolls.
                Spacer(Modifier.height(spacing.medium))
            }
        }
    }
}
