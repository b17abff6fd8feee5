package com.dalratix.av.musiccastcontroller.notification

import android.support.v4.media.session.MediaSessionCompat

/**
 * Transport controls of the notification's media session (media keys, a headset, the lock
 * screen): each one is sent to the room the notification shows, like the notification's own
 * buttons. Nothing is sent before the service has its controller.
 */
class MediaSessionCallback : MediaSessionCompat.Callback() {
    override fun onPlay() {
        NotificationService.musicCastController?.sendPut(20483, "play")
    }

    override fun onPause() {
        NotificationService.musicCastController?.sendPut(20483, "pause")
    }

    override fun onSkipToNext() {
        NotificationService.musicCastController?.sendPut(20483, "next")
    }

    override fun onSkipToPrevious() {
        NotificationService.musicCastController?.sendPut(20483, "previous")
    }

    override fun onStop() {
        NotificationService.musicCastController?.sendPut(20483, "stop")
    }
}
