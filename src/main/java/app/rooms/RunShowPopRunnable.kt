package app.rooms

/**
 * One step of the volume fade: a raise on the volume slider is not sent at once but followed one
 * unit at a time. Each step moves the sent value (secondary progress) up by one, shows and sends
 * it, and schedules the next step until it meets the thumb. The "volume_fade" option (option.dat,
 * default on) can turn the fade off: then the value jumps to the thumb in one step.
 */
class RunShowPopRunnable(val owner: VolumeController) : Runnable {
    override fun run() {
        val bar = owner.volumeSeekbar
        if (owner.context.getSharedPreferences("option.dat", 0).getBoolean("volume_fade", true)) {
            bar.secondaryProgress = bar.secondaryProgress + 1
        } else {
            bar.secondaryProgress = bar.progress
        }
        owner.updateVolumeText(bar.secondaryProgress)
        if (owner.isPlaybackActive()) {
            owner.session.adjustGroupVolume(bar.secondaryProgress)
        } else {
            owner.session.setVolumeForDevice(owner.index, bar.secondaryProgress, owner.inputId)
        }
        if (bar.secondaryProgress < bar.progress) {
            owner.isPopupPending = true
            // The steps slow down as the volume rises: the base delay depends on the bar maximum
            // and grows with the square of the current share of it.
            val base = if (bar.max < 194) ((194.0f / bar.max + 0.5f) * 16).toInt() else 16
            val extra = (Math.pow(bar.secondaryProgress.toDouble() / bar.max, 2.0) * base).toInt()
            owner.mainHandler.postDelayed(this, (base + extra).toLong())
        } else {
            owner.isPopupPending = false
        }
    }
}
