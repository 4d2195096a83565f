package store.baniyas.core.notifications

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import store.baniyas.core.datastore.SettingsManager

/**
 * Dependencies of the notification workers. WorkManager builds workers itself (there is no Hilt
 * worker factory), so they read these from the application component.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WorkerEntryPoint {
    fun settingsManager(): SettingsManager
}
