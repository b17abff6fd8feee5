package com.dalratix.av.musiccastcontroller.notification

import androidx.media.VolumeProviderCompat

/**
 * Remote volume for the notification's media session, so the hardware volume keys move the
 * room's volume. Seeded with the zone's maximum and current volume; NotificationService keeps
 * the current value in step with the device.
 */
class NotificationVolumeProvider(maxVolume: Int, currentVolume: Int) :
    VolumeProviderCompat(VOLUME_CONTROL_ABSOLUTE, maxVolume, currentVolume) {

    override fun onSetVolumeTo(volume: Int) {
        val controller = NotificationService.musicCastController ?: return
        val room = controller.currentClient ?: return
        val target = volume.coerceIn(0, maxVolume)
        setCurrentVolume(target)
        controller.setVolumeForDevice(room.zoneIndex, target, room.deviceInfo.getControlUrl())
    }

    override fun onAdjustVolume(direction: Int) {
        onSetVolumeTo(currentVolume + direction)
    }
}
