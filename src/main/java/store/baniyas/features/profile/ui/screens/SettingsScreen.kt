/*
 * Lists two switches and a link to the about page. Each switch reports the requested value to the
 * view model as a toggle event and displays whatever the collected state holds, so a switch does
 * not move until the view model publishes the change. The link needs no state and only calls the
 * navigation callback.
 */
package store.baniyas.features.profile.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.features.profile.state.ProfileEvent
import store.baniyas.features.profile.viewmodel.ProfileViewModel

/**
 * Dark mode and notification switches, and the link to About. Each switch only writes the setting;
 * its position follows the stored value through the view model's state.
 */
@Composable
fun SettingsScreen(
    viewModel: ProfileViewModel,
    onNavigateToAbout: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This is the only source of both switch positions; nothing local is remembered on this
    // screen.
    val state by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.profile_settings), onBackClick = onBackClick) },
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            ListItem(
                headlineContent = { Text(stringResource(R.string.profile_settings_dark_mode)) },
                trailingContent = {
                    Switch(
                        checked = state.isDarkMode,
                        onCheckedChange = { viewModel.onEvent(ProfileEvent.ToggleDarkMode(it)) }
                    )
                }
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.profile_settings_notifications)) },
                trailingContent = {
                    Switch(
                        checked = state.isNotificationsEnabled,
                        onCheckedChange = { viewModel.onEvent(ProfileEvent.ToggleNotifications(it)) }
                    )
                }
            )
            // Only this row is clickable; the switch rows respond through their switches alone.
            ListItem(
                headlineContent = { Text(stringResource(R.string.profile_about)) },
                trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onNavigateToAbout)
            )
        }
    }
}
