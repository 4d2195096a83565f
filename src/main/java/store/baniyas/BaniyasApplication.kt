/*
 * Application class that sets up Hilt injection and asks NotificationScheduler for the daily
 * reminder whenever the process starts.
 */
package store.baniyas

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

import store.baniyas.core.notifications.NotificationScheduler

@HiltAndroidApp(Application::class)
class BaniyasApplication : Hilt_BaniyasApplication() {
    override fun onCreate() {
        super.onCreate()
        NotificationScheduler.scheduleDailyReminder(this)
    }
}
