package com.dalratix.av.musiccastcontroller.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The room-control notification's channel ("channel_id_2", the id NotificationService builds
 * with).
 */
@RequiresApi(Build.VERSION_CODES.O)
object NotificationChannels {
    fun createChannel(name: String): NotificationChannel =
        NotificationChannel("channel_id_2", name, NotificationManager.IMPORTANCE_LOW)

    /**
     * A status notification that is updated often: no sound, no vibration, no badge.
     */
    fun configure(channel: NotificationChannel) {
        channel.setSound(null, null)
        channel.enableVibration(false)
        channel.setShowBadge(false)
    }
}
