package store.baniyas.data.local.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import java.util.concurrent.TimeUnit

/**
 * Enqueues SyncWorker to replay the SyncOperation queue once the device is online.
 */
object SyncScheduler {

    /** Unique work name; SyncManager watches the work under this name for isSyncing. */
    const val SYNC_WORK_NAME = "sync_operations"

    /**
     * APPEND_OR_REPLACE: a run already in progress has read its queue snapshot, so a new run is
     * chained after it to pick up operations queued meanwhile; a finished or failed chain is
     * started afresh. Retries back off exponentially from 10 s.
     */
    fun schedule(context: Context) {
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .build()

        workManager(context).enqueueUniqueWork(
            SYNC_WORK_NAME,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            request,
        )
    }
}
