package app.volume

import app.animation3.GroupVolumeFragment

/**
 * Told by a room's VolumeController (through DispatcherHolder) that the user changed its volume.
 * In the group volume panel (kind 3) the panel's auto-hide countdown starts over, so it stays open
 * for another 10 s after the last change.
 */
class VolumeChangeListener(val kind: Int, val target: Any) : () -> Unit {
    override fun invoke() {
        notifyChanged()
    }

    fun notifyChanged() {
        val fragment = target as GroupVolumeFragment
        fragment.handler.removeCallbacksAndMessages(null)
        fragment.handler.postDelayed(fragment.hideRunnable, 10 * 1000L)
    }
}
