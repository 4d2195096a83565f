package store.baniyas.data.local.sync

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager

/**
 * Returns the WorkManager, initialising it first when needed. BaniyasApplication is not a
 * Configuration.Provider and work-runtime's own startup provider is not in the merged manifest,
 * so nothing else initialises it. The first call is made from BaniyasApplication.onCreate.
 */
internal fun workManager(context: Context): WorkManager {
    if (!WorkManager.isInitialized()) {
        WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
    }
    return WorkManager.getInstance(context.applicationContext)
}
