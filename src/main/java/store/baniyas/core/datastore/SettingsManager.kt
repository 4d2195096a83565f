/*
 * Keeps five user settings in one Preferences DataStore and exposes each as a Flow with a fallback
 * default used when the key has never been written. Every flow maps the same data stream, so each
 * one re-emits whenever any key in the store changes. Each setter is a suspend function that edits
 * a single key in one transaction, and all the flows then observe the new snapshot.
 */
package store.baniyas.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate holds one DataStore for this file name per process. DataStore fails if two
 * instances open the same file, so the store should only be reached through this extension.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "settings_prefs",
)

/**
 * The application context lets the store outlive any single screen.
 */
@Singleton
class SettingsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // These strings are the stored key names. Renaming one leaves old values unread, and readers
    // then fall back to their defaults.
    companion object {
        private val DARK_MODE_KEY = booleanPreferencesKey("dark_mode")
        private val DYNAMIC_THEME_KEY = booleanPreferencesKey("dynamic_theme")
        private val APP_LANGUAGE_KEY = stringPreferencesKey("app_language")
        private val NOTIFICATIONS_ENABLED_KEY = booleanPreferencesKey("notifications_enabled")
        private val LAST_NOTIFICATION_SHOWN_DATE_KEY = stringPreferencesKey("last_notification_shown_date")
    }

    val darkModeFlow: Flow<Boolean> = context.settingsDataStore.data
        .map { preferences ->
            preferences[DARK_MODE_KEY] ?: false // Default to false
        }

    val dynamicThemeFlow: Flow<Boolean> = context.settingsDataStore.data
        .map { preferences ->
            preferences[DYNAMIC_THEME_KEY] ?: false
        }

    val appLanguageFlow: Flow<String> = context.settingsDataStore.data
        .map { preferences ->
            preferences[APP_LANGUAGE_KEY] ?: "en" // Default to "en"
        }

    // A user who never touched this setting gets notifications enabled.
    val notificationsEnabledFlow: Flow<Boolean> = context.settingsDataStore.data
        .map { preferences ->
            preferences[NOTIFICATIONS_ENABLED_KEY] ?: true // Default to true
        }

    // A missing key yields an empty string rather than null, so collectors always get a String.
    val lastNotificationShownDateFlow: Flow<String> = context.settingsDataStore.data
        .map { preferences ->
            preferences[LAST_NOTIFICATION_SHOWN_DATE_KEY] ?: ""
        }

    suspend fun setDarkMode(enabled: Boolean) {
        context.settingsDataStore.edit { preferences ->
            preferences[DARK_MODE_KEY] = enabled
        }
    }

    suspend fun setDynamicTheme(enabled: Boolean) {
        context.settingsDataStore.edit { preferences ->
            preferences[DYNAMIC_THEME_KEY] = enabled
        }
    }

    suspend fun setAppLanguage(language: String) {
        context.settingsDataStore.edit { preferences ->
            preferences[APP_LANGUAGE_KEY] = language
        }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { preferences ->
            preferences[NOTIFICATIONS_ENABLED_KEY] = enabled
        }
    }

    // The date is stored exactly as passed, with no format check. Any comparison against it
    // depends on callers using the same format.
    suspend fun setLastNotificationShownDate(date: String) {
        context.settingsDataStore.edit { preferences ->
            preferences[LAST_NOTIFICATION_SHOWN_DATE_KEY] = date
        }
    }
}
