/*
 * Runs as a WorkManager job and checks for updates only when AppUpdateManager says a check is due.
 */
package com.lorsatec.c72.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * The daily update check: runs AppUpdateManager, which stores a pending update when one is found.
 */
class UpdateCheckWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val appUpdateManager = AppUpdateManager(applicationContext)
        if (appUpdateManager.shouldCheckForUpdate()) {
            appUpdateManager.checkForUpdate()
        }
        // Reports success even when no check ran, so WorkManager does not retry the job.
        return Result.success()
    }
}
