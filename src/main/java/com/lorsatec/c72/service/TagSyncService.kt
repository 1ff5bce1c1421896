/*
 * Each start launches one coroutine on the IO dispatcher. It turns the result of syncTags into
 * either nothing or a stored error, then stops the service for that start. syncTags reads the
 * unsent tags, fetches a token and sends the tags through the repository. The first failure
 * becomes the returned message.
 */
package com.lorsatec.c72.service

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.lorsatec.c72.data.model.SendStatus
import com.lorsatec.c72.data.repository.RFIDRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Sends the NOT_SENT tags in the background. When that can't be done, the reason and time go to
 * sync_error_prefs, which the tag list shows once. Stops itself either way.
 */
@AndroidEntryPoint
class TagSyncService : Hilt_TagSyncService() {

    @Inject lateinit var repository: RFIDRepository

    /**
     * SupervisorJob keeps one failed start from cancelling the scope for later starts; onDestroy
     * cancels whatever is still running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scope.launch {
            val error = try {
                syncTags()
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            if (error != null) {
                Log.e(TAG, "Background sync failed: $error")
                // Each failure overwrites the previous message and time.
                getSharedPreferences("sync_error_prefs", Context.MODE_PRIVATE).edit()
                    .putString("error_message", error)
                    .putLong("error_time", System.currentTimeMillis())
                    .apply()
            }
            // stopSelf(startId) stops the service only when no later start has arrived. With
            // starts 1 and 2 running, the first job to finish calls stopSelf(1), which is ignored.
            // The service ends at stopSelf(2).
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    /** Returns why the tags could not be sent, or null when there was nothing to send or all went. */
    private suspend fun syncTags(): String? {
        val tags = repository.getTagsByStatus(SendStatus.NOT_SENT)
        if (tags.isEmpty()) return null
        val token = repository.getToken().getOrElse { return it.message ?: "No valid token" }
        return repository.sendStringList("Bearer $token", emptyMap(), tags).exceptionOrNull()?.let { it.message ?: it.toString() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val TAG = "TagSyncService"
    }
}
