/*
 * Runs as the periodic WorkManager job scheduled by NotificationScheduler and posts at most one
 * reminder a day. It reads SettingsManager through WorkerEntryPoint and checks two settings in
 * order: the notifications switch, then the date the last reminder was shown. Only if both allow
 * it does it create the channel, post the notification and store today's date, so a second run on
 * the same day returns early.
 */
package store.baniyas.core.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import store.baniyas.R

/**
 * Posts the daily reminder at most once per calendar day, and only while notifications are
 * enabled in settings.
 */
class DailyReminderWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val settingsManager = EntryPointAccessors.fromApplication(
            applicationContext,
            WorkerEntryPoint::class.java,
        ).settingsManager()

        // first() takes the stored value at this moment; returning success when disabled keeps the
        // periodic work scheduled without a retry.
        if (!settingsManager.notificationsEnabledFlow.first()) return Result.success()

        // ISO date (yyyy-MM-dd) in the device's time zone.
        val today = LocalDate.now().toString()
        // Plain string comparison with the saved ISO date, e.g. "2024-05-01" equal to today skips
        // posting.
        if (settingsManager.lastNotificationShownDateFlow.first() == today) return Result.success()

        // Creating a channel that already exists with this id does not change the importance set
        // before, so running this every time is harmless.
        val channel = NotificationChannel(
            CHANNEL_ID,
            applicationContext.getString(R.string.notification_channel_reminders),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        val notificationManager = NotificationManagerCompat.from(applicationContext)
        notificationManager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(applicationContext.getString(R.string.notification_reminder_title))
            .setContentText(applicationContext.getString(R.string.notification_reminder_text))
            .setAutoCancel(true)
            .build()
        // Without the POST_NOTIFICATIONS grant (API 33+) the system drops it silently.
        notificationManager.notify(NOTIFICATION_ID, notification)

        // Stored only after notify; if the process dies in between, the next run posts again.
        settingsManager.setLastNotificationShownDate(today)
        return Result.success()
    }

    companion object {
        const val CHANNEL_ID = "daily_reminder"
        /**
         * A fixed id, so a new reminder replaces one still showing instead of stacking.
         */
        const val NOTIFICATION_ID = 1001
    }
}
