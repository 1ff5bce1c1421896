/*
 * Sets up the app when its process starts. It records start-time marks for Sentry, turns on crash
 * reporting tagged with the device's ANDROID_ID, and enqueues a daily update check. The check is a
 * unique periodic job that first runs at the next local 8:00 and then every 24 hours, but only
 * while a network connection is available. In onCreate, the first mark comes before super.onCreate
 * and the post-create mark after all setup, so the measured span covers Hilt injection and this
 * work.
 */
package com.lorsatec.c72

import android.app.Application
import android.provider.Settings
import android.util.Log
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.lorsatec.c72.service.UpdateCheckWorker
import dagger.hilt.android.HiltAndroidApp
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.android.core.performance.AppStartMetrics
import java.util.Calendar
import java.util.concurrent.TimeUnit

@HiltAndroidApp
class RFIDApplication : Hilt_RFIDApplication(), Configuration.Provider {

    private val TAG = "RFIDApplication"

    /** WorkManager starts on demand with this configuration wherever its start-up provider has not run. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        // Track application creation time for Sentry performance monitoring
        AppStartMetrics.onApplicationCreate(this)

        super.onCreate()

        // Initialize Sentry
        initSentry()

        // Runs on each process start, but the KEEP policy under the unique name leaves any job
        // already enqueued untouched, so restarts do not reset its 8:00 schedule.
        scheduleUpdateCheck()

        // Notify Sentry that Application.onCreate() has completed
        AppStartMetrics.onApplicationPostCreate(this)
    }

    /**
     * Initialize Sentry for crash reporting
     */
    private fun initSentry() {
        // Skip if DSN is empty (Sentry disabled)
        val sentryDsn = "https://public-key@sentry.example/0"
        if (sentryDsn.isBlank()) {
            SentryLogcatAdapter.w(TAG, "Sentry DSN is empty, crash reporting disabled")
            return
        }

        // Options set in this lambda apply before the SDK starts, and the environment and release
        // values are attached to every event it sends.
        SentryAndroid.init(this) { options ->
            options.dsn = sentryDsn
            options.isDebug = false
            options.environment = "prod"
            options.release = "com.lorsatec.c72@2.1.0"
        }

        // Tag Sentry events with the device identifier
        setDeviceIdInSentry()

        Log.i(TAG, "Sentry initialized (flavor: prod)")
    }

    /**
     * Set device identifier in Sentry for user tracking
     * Uses ANDROID_ID as unique device identifier
     */
    private fun setDeviceIdInSentry() {
        try {
            val androidId = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: "unknown"

            // Tags go on the global scope, so every event sent after this carries them, and a null
            // ANDROID_ID is tagged as unknown.
            Sentry.configureScope { scope ->
                scope.setTag("device_id", androidId)
                scope.setTag("flavor", "prod")
            }
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Failed to set device ID in Sentry", e)
        }
    }

    private fun scheduleUpdateCheck() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val periodicWorkRequest = PeriodicWorkRequestBuilder<UpdateCheckWorker>(
            24, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .setInitialDelay(calculateDelayToNext8AM(), TimeUnit.MILLISECONDS)
            .build()

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "update_check_work",
            ExistingPeriodicWorkPolicy.KEEP,
            periodicWorkRequest
        )
    }

    /**
     * Returns milliseconds until the next local 8:00:00.000. At 07:30 this gives 1,800,000. At
     * 09:00 today's 8:00 has passed, so a day is added, giving 82,800,000.
     */
    private fun calculateDelayToNext8AM(): Long {
        val now = Calendar.getInstance()
        val next8AM = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 8)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Equal times are not before, so a call at exactly 8:00:00.000 yields zero instead of a
        // full day.
        if (next8AM.before(now)) {
            next8AM.add(Calendar.DAY_OF_YEAR, 1)
        }
        return next8AM.timeInMillis - now.timeInMillis
    }
}
