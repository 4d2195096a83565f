/*
 * Renders a sign-up form whose field values, per-field errors, loading flag and outcome are all
 * read from the AuthViewModel's uiState, with every keystroke sent back as an AuthEvent, so the
 * view model holds the only copy of the input. The screen does no validation itself: pressing Sign
 * Up only sends RegisterSubmitted, and any errors come back through the state. Two LaunchedEffects
 * turn state changes into side effects: one calls onRegisterSuccess when isRegisterSuccess becomes
 * true, the other shows errorMessage in a snackbar and then sends ErrorDismissed. While isLoading
 * is true, the fields and the login link are disabled and the button gets the loading flag.
 */
package store.baniyas.features.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.Spacer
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
 * Register screen with full-name, phone, email, password, and confirm-password fields,
 * validation error messages, loading state, error messages, and screen-level scrolling.
 *
 * Architecture:
 * - Composable that observes [AuthViewModel] and forwards user input as [AuthEvent]s.
 */
@Composable
fun RegisterScreen(
    onNavigateToLogin: () -> Unit,
    onRegisterSuccess: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // collectAsState recomposes on each new uiState, so a typed character appears in a field only
    // after the view model has put it into the state.
    val uiState by viewModel.uiState.collectAsState()
    // Every gap in the form is taken from this theme spacing scale rather than from fixed sizes.
    val spacing = MaterialTheme.spacing

    // Snackbar host for error messages
    val snackbarHostState = remember { SnackbarHostState() }

    // Scroll state for column content
    val scrollState = rememberScrollState()

    // Observe successful registration state and trigger navigation callback
    LaunchedEffect(uiState.isRegisterSuccess) {
        // The effect also runs on first composition while the flag is false, so this check is
        // needed. If the screen is composed again while the flag is still true, the callback fires
        // again on that first run.
        if (uiState.isRegisterSuccess) {
            onRegisterSuccess()
        }
    }

    // Show snackbar whenever errorMessage changes
    LaunchedEffect(uiState.errorMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out. If errorMessage
        // changes while it is showing, the key changes, this run is cancelled and ErrorDismissed
        // for the old message is never sent.
        uiState.errorMessage?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // Clearing the message resets the key to null. Without this, a later error with the
            // same text would leave the key unchanged and never be shown.
            viewModel.onEvent(AuthEvent.ErrorDismissed)
        }
    }

    // The Scaffold only hosts the snackbar; its paddingValues are applied before the outer
    // spacing.large padding so both insets add up.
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
            // The form takes 90% of the box width that remains after padding, and scrolls
            // vertically so the lower fields and the button stay reachable on short screens.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Space at the top of the scrolling content, so the title does not sit flush
                // against the scroll edge.
                Spacer(Modifier.height(spacing.medium))

                // Screen Title
                Text(
                    text = "Create Account",
                    style = MaterialTheme.typography.displaySmall.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = MaterialTheme.colorScheme.onBackground
                )

                Spacer(Modifier.height(spacing.extraSmall))

                Text(
                    text = "Sign up to start shopping on Example Mart",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )

                // Each field below binds its value and error to uiState and is disabled while
                // isLoading, so the input cannot change during a request.
                Spacer(Modifier.height(spacing.large))

                // Full Name Input
                AppTextField(
                    value = uiState.registerName,
                    onValueChange = { viewModel.onEvent(AuthEvent.RegisterNameChanged(it)) },
                    label = "Full Name",
                    placeholder = "Enter your full name",
                    errorMessage = uiState.registerNameError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next
                    ),
                    enabled = !uiState.isLoading
                )

                // KeyboardType.Phone only picks the on-screen keypad; it does not stop other
                // characters from being entered or pasted, so the screen itself does not limit the
                // phone format.
                Spacer(Modifier.height(spacing.medium))

                // Phone Input
                AppTextField(
                    value = uiState.registerPhone,
                    onValueChange = { viewModel.onEvent(AuthEvent.RegisterPhoneChanged(it)) },
                    label = "Phone Number",
                    placeholder = "e.g., 9876543210",
                    errorMessage = uiState.registerPhoneError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Next
                    ),
                    enabled = !uiState.isLoading
                )

                // The email keyboard type is likewise only a hint; registerEmailError is the only
                // email feedback shown here.
                Spacer(Modifier.height(spacing.medium))

                // Email Input
                AppTextField(
                    value = uiState.registerEmail,
                    onValueChange = { viewModel.onEvent(AuthEvent.RegisterEmailChanged(it)) },
                    label = "Email Address",
                    placeholder = "e.g., user@domain.com",
                    errorMessage = uiState.registerEmailError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next
                    ),
                    enabled = !uiState.isLoading
                )

                // The six-character rule appears only as placeholder text; the screen does not
                // enforce it and shows whatever registerPasswordError the state holds.
                Spacer(Modifier.height(spacing.medium))

                // Password Input
                AppTextField(
                    value = uiState.registerPassword,
                    onValueChange = { viewModel.onEvent(AuthEvent.RegisterPasswordChanged(it)) },
                    label = "Password",
                    placeholder = "At least 6 characters",
                    isPassword = true,
                    errorMessage = uiState.registerPasswordError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Next
                    ),
                    enabled = !uiState.isLoading
                )

                // The password check against this field is done wherever
                // registerConfirmPasswordError is set, not here; ImeAction.Done marks it as the
                // last field.
                Spacer(Modifier.height(spacing.medium))

                // Confirm Password Input
                AppTextField(
                    value = uiState.registerConfirmPassword,
                    onValueChange = { viewModel.onEvent(AuthEvent.RegisterConfirmPasswordChanged(it)) },
                    label = "Confirm Password",
                    placeholder = "Re-enter your password",
                    isPassword = true,
                    errorMessage = uiState.registerConfirmPasswordError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    enabled = !uiState.isLoading
                )

                // The button receives isLoading but no enabled flag, so unlike the fields, the
                // screen itself does not turn off its click.
                Spacer(Modifier.height(spacing.large))

                // Register Button
                AppButton(
                    text = "Sign Up",
                    onClick = { viewModel.onEvent(AuthEvent.RegisterSubmitted) },
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = uiState.isLoading
                )

                // The link's clickable is disabled while isLoading, so the user cannot navigate to
                // login while a registration request is in progress.
                Spacer(Modifier.height(spacing.large))

                // Login navigation
                Text(
                    text = "Already have an account? Sign In",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable(
                        enabled = !uiState.isLoading,
                        onClick = onNavigateToLogin
                    )
                )

                // Trailing space so the link does not touch the bottom edge when the form is
                // scrolled to the end.
                Spacer(Modifier.height(spacing.medium))
            }
        }
    }
}
