package store.baniyas.core.notifications

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import java.util.concurrent.TimeUnit
import store.baniyas.data.local.sync.workManager

/**
 * Schedules the daily reminder notification.
 */
object NotificationScheduler {

    const val DAILY_REMINDER_WORK_NAME = "daily_reminder"

    /**
     * Called on every process start. KEEP leaves an already scheduled reminder as it is, so its
     * daily period is not restarted.
     */
    fun scheduleDailyReminder(context: Context) {
        val request = PeriodicWorkRequestBuilder<DailyReminderWorker>(1, TimeUnit.DAYS).build()
        workManager(context).enqueueUniquePeriodicWork(
            DAILY_REMINDER_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }
}
