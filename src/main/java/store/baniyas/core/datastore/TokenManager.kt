package store.baniyas.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * DataStore for the auth token, in its own file "auth_prefs", apart from SettingsManager's
 * "settings_prefs". The delegate keeps one instance per process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "auth_prefs",
)

@Singleton
class TokenManager
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) {
        /**
         * Reactive read of the saved JWT. Emits null when no token is stored.
         */
        val tokenFlow: Flow<String?> =
            context.dataStore.data.map { prefs ->
                prefs[JWT_TOKEN_KEY]
            }

        /**
         * Persists the JWT. Any subscriber of [tokenFlow] is notified via
         * DataStore's observe mechanism.
         */
        suspend fun saveToken(token: String) {
            // edit is an atomic read-modify-write and returns after the change is persisted.
            context.dataStore.edit { prefs ->
                prefs[JWT_TOKEN_KEY] = token
            }
        }

        /**
         * Removes the JWT.
         */
        suspend fun clearToken() {
            // Removing an absent key changes nothing; after removal tokenFlow emits null.
            context.dataStore.edit { prefs ->
                prefs.remove(JWT_TOKEN_KEY)
            }
        }

        companion object {
            /**
             * The stored key name; renaming it leaves tokens saved under the old name unread.
             */
            private val JWT_TOKEN_KEY = stringPreferencesKey("jwt_token")
        }
    }
