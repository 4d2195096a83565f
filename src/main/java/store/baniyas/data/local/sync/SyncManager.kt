package store.baniyas.data.local.sync

import android.content.Context
import androidx.work.WorkInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import store.baniyas.data.local.dao.SyncOperationDao

/**
 * Sync status for the UI: whether SyncWorker is running and how many operations are queued.
 */
@Singleton
class SyncManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val syncOperationDao: SyncOperationDao,
) {
    /**
     * True while any work under SyncScheduler's unique name is RUNNING. Work that is enqueued
     * (waiting for the network or a retry) does not count as syncing.
     */
    val isSyncing: Flow<Boolean> = workManager(context)
        .getWorkInfosForUniqueWorkFlow(SyncScheduler.SYNC_WORK_NAME)
        .map { infos -> infos.any { it.state == WorkInfo.State.RUNNING } }
        .distinctUntilChanged()

    /** Number of queued SyncOperations; re-emits whenever the table changes. */
    val pendingOperationsCount: Flow<Int> = syncOperationDao.getSyncOperationsCountFlow()
}
