/*
 * Exposes app-wide state for the navigation root: theme preferences and connectivity as
 * StateFlows, plus session events passed straight through from the bus. Each StateFlow collects
 * its source only while observed and for 5 seconds after the last collector leaves, so brief gaps
 * do not restart it; before the first emission readers see light mode, no dynamic theme and
 * online.
 */
package store.baniyas.core.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import store.baniyas.core.datastore.SettingsManager
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.SessionEvent
import store.baniyas.core.network.SessionEventBus

@HiltViewModel
class RootViewModel @Inject constructor(
    private val settingsManager: SettingsManager,
    private val networkMonitor: NetworkMonitor,
    private val sessionEventBus: SessionEventBus,
) : ViewModel() {

    /** Persisted dark mode preference — true = dark, false = light. */
    val isDarkMode: StateFlow<Boolean> = settingsManager.darkModeFlow.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        false,
    )

    /** Persisted dynamic theme preference. */
    val isDynamicTheme: StateFlow<Boolean> = settingsManager.dynamicThemeFlow.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        false,
    )

    /** Live network connectivity — true = online, false = offline. */
    val isOnline: StateFlow<Boolean> = networkMonitor.isOnline().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        true, // Optimistic default — assume online until proven otherwise
    )

    /** Session events from the session event bus. */
    val sessionEvents: SharedFlow<SessionEvent> = sessionEventBus.events

    /**
     * The write goes to SettingsManager and is not mirrored locally; isDarkMode changes only when
     * darkModeFlow emits the stored value.
     */
    fun setDarkMode(enabled: Boolean) {
        viewModelScope.launch {
            settingsManager.setDarkMode(enabled)
        }
    }

    /**
     * Same pattern as setDarkMode; the launched write is cancelled if the view model is cleared
     * first.
     */
    fun setDynamicTheme(enabled: Boolean) {
        viewModelScope.launch {
            settingsManager.setDynamicTheme(enabled)
        }
    }
}
