/*
 * Runs as a foreground service. Each start posts the same ongoing notification and returns
 * START_STICKY, so the system brings the service back after killing it.
 */
package com.lorsatec.c72.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.lorsatec.c72.R

/**
 * Keeps the app's process in the foreground while MainActivity lives, with an ongoing notification.
 */
class AppKeepAliveService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Creating a channel whose ID already exists only updates it, so repeating this on every
        // start still leaves one channel.
        val channel = NotificationChannel(CHANNEL_ID, "Scanner running", NotificationManager.IMPORTANCE_LOW)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("RFID Scanner")
            .setContentText("The scanner is ready")
            .setOngoing(true)
            .build()
        // The ID must be nonzero for startForeground, and reusing the same ID replaces the shown
        // notification instead of adding another one.
        startForeground(NOTIFICATION_ID, notification)
        return START_STICKY
    }

    companion object {
        const val CHANNEL_ID = "keep_alive"
        const val NOTIFICATION_ID = 1
    }
}
