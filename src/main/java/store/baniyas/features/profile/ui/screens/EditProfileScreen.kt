/*
 * Keeps an editable copy of the profile's name and phone in saveable local state, seeded from the
 * view model's user, and sends an update event only when the name is not blank. The view model's
 * state decides whether the fields and button are disabled and whether an update error shows,
 * while its one-off actions show toasts or close the screen. Entering the screen clears any old
 * update status, and a profile that arrives later fills the form only if both fields are still
 * empty.
 */
package store.baniyas.features.profile.ui.screens

import android.widget.Toast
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.profile.state.ProfileAction
import store.baniyas.features.profile.state.ProfileEvent
import store.baniyas.features.profile.viewmodel.ProfileViewModel

/**
 * Edits the user's name and phone. A blank name shows an error and sends nothing.
 */
@Composable
fun EditProfileScreen(
    viewModel: ProfileViewModel,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Collected as Compose state, so each new state from the view model recomposes the form,
    // including isUpdating and updateError.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val spacing = MaterialTheme.spacing
    // Resolved here, during composition, because the save button's click lambda runs outside
    // composition, where stringResource cannot be called.
    val nameRequired = stringResource(R.string.profile_error_name_required)

    // rememberSaveable keeps typed text across rotation and process recreation, and its initial
    // value is taken only on first composition, so a null user at that moment leaves both fields
    // empty until the effect below fills them.
    var name by rememberSaveable { mutableStateOf(state.user?.name.orEmpty()) }
    var phone by rememberSaveable { mutableStateOf(state.user?.phone.orEmpty()) }
    // Null means no error is shown; only a blank-name save sets it, and the next edit to the name
    // clears it.
    var nameError by rememberSaveable { mutableStateOf<String?>(null) }

    // A stale success or error from an earlier visit is cleared on entry.
    LaunchedEffect(Unit) { viewModel.onEvent(ProfileEvent.ClearUpdateStatus) }

    // Fills the form once the profile arrives, if it had not loaded when the screen opened.
    LaunchedEffect(state.user) {
        val user = state.user
        // Both fields must be empty so the user's own typing is never overwritten; for example, if
        // a phone was typed before the profile loaded, the name is not filled either.
        if (user != null && name.isEmpty() && phone.isEmpty()) {
            name = user.name
            phone = user.phone
        }
    }

    LaunchedEffect(Unit) {
        // The collector runs for as long as the screen is in composition; NavigateBack closes the
        // screen through the same callback as the top bar's back arrow, and NavigateToAuth is
        // ignored here.
        viewModel.actions.collect { action ->
            when (action) {
                is ProfileAction.ShowToast -> Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                is ProfileAction.NavigateBack -> onBackClick()
                is ProfileAction.NavigateToAuth -> Unit
            }
        }
    }

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.profile_edit), onBackClick = onBackClick) },
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(spacing.medium)
        ) {
            // Both fields are disabled while an update runs, so the form cannot be edited until
            // the view model reports that isUpdating is over.
            AppTextField(
                value = name,
                onValueChange = {
                    name = it
                    nameError = null
                },
                label = stringResource(R.string.profile_field_name),
                modifier = Modifier.fillMaxWidth(),
                errorMessage = nameError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                enabled = !state.isUpdating
            )

            Spacer(Modifier.height(spacing.medium))

            AppTextField(
                value = phone,
                onValueChange = { phone = it },
                label = stringResource(R.string.profile_field_phone),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
                enabled = !state.isUpdating
            )

            state.updateError?.let { error ->
                Spacer(Modifier.height(spacing.small))
                Text(text = error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(spacing.large))

            AppButton(
                text = stringResource(R.string.profile_save),
                onClick = {
                    if (name.isBlank()) {
                        nameError = nameRequired
                    } else {
                        // The values are trimmed before sending, so "  Ann " is saved as "Ann";
                        // the phone is not checked at all, and a blank phone is sent as an empty
                        // string.
                        viewModel.onEvent(ProfileEvent.UpdateProfile(name.trim(), phone.trim()))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                isLoading = state.isUpdating
            )
        }
    }
}
