/*
 * Drives one zone's volume slider, mute button, dB or percent label and a transient overlay for a
 * room taken from the session's client manager. The session must be set before bind, which sizes
 * the slider from the zone's volume range and then calls refreshState to copy the device's
 * reported level and mute state into the views. A drag that lowers the level sends it at once, to
 * the zone or to the whole linked group. A drag that raises it only posts RunShowPopRunnable and
 * is pulled back on release. Three main-looper handlers keep the overlay timeout, the seeking
 * timer and the pending overlay post apart, so clearing one leaves the others queued.
 */
package app.rooms

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import app.model.ParamRange
import app.model.RoomInfo
import app.settings.Helpers
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.VolumeSeekbar
import kotlin.properties.Delegates

class VolumeController(view: View) : View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    // On unless the owner turns it off (the settings screens and widgets control one zone only).
    var isTracking: Boolean = true
    /**
     * Reading this before it is assigned throws IllegalStateException, so the owner must set it
     * before bind, onClick or any slider callback.
     */
    var session: DeviceCommander by Delegates.notNull()
    /**
     * Set by bind from index and inputId; most methods dereference it with !!, so they assume bind
     * ran first.
     */
    var currentItem: RoomInfo? = null
    private val analytics: AnalyticsHelper
    val context: Context
    val muteButton: ImageView
    private val volumeText: TextView
    val volumeSeekbar: VolumeSeekbar
    val popupView: View
    private val popupProgress: ProgressBar
    val windowManager: WindowManager
    private val popupParams: WindowManager.LayoutParams
    private val popupHandler: Handler
    val mainHandler: Handler
    /**
     * Holds only resetTrackingTask, apart from the other handlers, because each handler is cleared
     * wholesale with removeCallbacksAndMessages(null).
     */
    private val volumeHandler: Handler
    private val resetTrackingTask = PopupRunnable(this, 0)
    private val hidePopupTask = PopupRunnable(this, 1)
    var inputId: String? = null
    /**
     * Set on every user slider move; while it is true, refreshState leaves the slider alone, so
     * device reports cannot move the thumb mid-drag.
     */
    var isSeeking: Boolean = false
    /**
     * Checked before posting RunShowPopRunnable, so none is posted while it is true; this class
     * only ever clears it.
     */
    var isPopupPending: Boolean = false
    var index: Int = 0
    var listener: DispatcherHolder? = null

    init {
        volumeHandler = Handler(Looper.getMainLooper())
        mainHandler = Handler(Looper.getMainLooper())
        context = view.context
        muteButton = view.findViewById<View>(R.id.btn_mute) as ImageView
        muteButton.setOnClickListener(this)
        volumeText = view.findViewById<View>(R.id.text_volume_ctrl_view_dbvalue) as TextView
        volumeSeekbar = view.findViewById<View>(R.id.bar_volume_ctrl_view) as VolumeSeekbar
        volumeSeekbar.delegateListener = this
        popupView = View.inflate(context, R.layout.view_volume_toast, null)
        popupProgress = popupView.findViewById<View>(R.id.bar_volume_popup) as ProgressBar
        popupHandler = Handler(Looper.getMainLooper())
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        popupParams = WindowManager.LayoutParams()
        popupParams.gravity = Gravity.CENTER
        popupParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        // The overlay takes neither touches nor focus, so the slider underneath keeps receiving
        // the drag while it is on screen.
        popupParams.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        popupParams.format = PixelFormat.TRANSLUCENT
        popupParams.windowAnimations = android.R.style.Animation_Toast
        popupParams.x = 0
        popupParams.y = 0
        analytics = AnalyticsHelper(context, 19)
    }

    fun isPlaybackActive(): Boolean {
      // True only when tracking is on and the bound room is linked; then volume and mute act on
      // the whole group and the numeric label is hidden.
      return isTracking && currentItem != null && currentItem!!.isLinkedRoom()
    }

    fun bind(index: Int, inputId: String?) {
        // A first bind, or a switch of zone or input, counts as a new target.
        val refreshable = this.inputId == null || inputId != this.inputId || this.index != index
        this.inputId = inputId
        this.index = index
        currentItem = session.clientManager.getRoomByKey(index, inputId)
        val features = currentItem!!.features
        val hasVolume = currentItem!!.hasZoneFeature("volume")
        val range: ParamRange?
        if (hasVolume) {
            // The slider runs from 0 to max minus min, so a range of 0 to 161 gives 161 steps.
            range = features!!.zones[index].ranges["volume"] as ParamRange?
            val maxVolume = range!!.max - range.min
            volumeSeekbar.max = maxVolume
            if (refreshable) {
                // Zeroing both values on a new target hides the previous zone's level; with
                // secondaryProgress at 0 the check in refreshState passes and the device level is
                // copied in.
                volumeSeekbar.progress = 0
                volumeSeekbar.secondaryProgress = 0
            }
            volumeSeekbar.visibility = View.VISIBLE
            updateInfoVisibility()
            volumeSeekbar.useDbScale = currentItem!!.isLegacyModel()
            volumeSeekbar.useAltDbScale = currentItem!!.isUnsupportedModel()
            volumeSeekbar.showPercent = currentItem!!.shouldShowPercentVolume(true)
            volumeSeekbar.updateLabel(volumeSeekbar.progress)
            popupProgress.max = maxVolume
        } else {
            volumeSeekbar.visibility = View.INVISIBLE
            updateInfoVisibility()
        }
        val hasMute = currentItem!!.hasZoneFeature("mute")
        val visibility = if (hasMute) View.VISIBLE else View.INVISIBLE
        muteButton.visibility = visibility
        // Fills in the real level and mute state, and may hide the controls again if the device
        // reports them disabled.
        refreshState()
    }

    fun updateVolumeText(volume: Int) {
        // Legacy models count half-dB steps down from 0 at the top; with max 160 and volume 150,
        // steps is 10 and the text is -5.0 dB.
        val str = if (currentItem!!.isLegacyModel()) {
            val steps = volumeSeekbar.max - volume
            var db = steps * -0.5
            // keeps the top step from showing as -0.0
            if (steps == 0) {
                db = 0.0
            }
            // Zero shows a placeholder instead of the lowest dB value and returns before the final
            // assignment.
            if (volume == 0) {
                volumeText.text = "--.- dB"
                return
            }
            "%1\$.1f dB".format(db)
        } else if (currentItem!!.isUnsupportedModel()) {
            // Unsupported models count half-dB steps down from -20; with max 100 and volume 90 the
            // text is -25.0 dB, and the top step stays at -20.0.
            val steps = volumeSeekbar.max - volume
            var db = -20.0
            val offsetDb = -20.0 - steps * 0.5
            if (steps != 0) {
                db = offsetDb
            }
            if (volume == 0) {
                volumeText.text = "--.- dB"
                return
            }
            "%1\$.1f dB".format(db)
        } else if (currentItem!!.shouldShowPercentVolume(true)) {
            "${volume * 100 / volumeSeekbar.max}%"
        } else "$volume"
        // The percent branch truncates with integer division (20 of 60 shows 33%); the last branch
        // shows the raw slider value.
        volumeText.text = str
    }

    fun showPopup() {
        popupProgress.progress = volumeSeekbar.progress
        // WindowManager rejects a view that is already attached, so the overlay is only added
        // while it is not showing.
        if (!popupView.isShown) {
            windowManager.addView(popupView, popupParams)
        }
        // Dropping every queued message restarts the 3 s countdown on each call, so the overlay
        // stays up while changes keep coming.
        popupHandler.removeCallbacksAndMessages(null)
        popupHandler.postDelayed(hidePopupTask, 3000L)
    }

    fun refreshState() {
        if (currentItem != null) {
            val info = currentItem!!.syncSource
            if (info != null) {
                // The device level is applied only when no drag is in progress and the thumb is
                // not above the last sent level.
                if (!isSeeking && volumeSeekbar.secondaryProgress >= volumeSeekbar.progress) {
                    // The reported bandwidth value is used as the level for both the thumb and
                    // secondaryProgress.
                    val volume = info.bandwidth
                    volumeSeekbar.progress = volume
                    volumeSeekbar.secondaryProgress = volume
                    updateVolumeText(info.bandwidth)
                }
                // Here the stereo flag is read as the mute state: when set, the icon switches to
                // volume-off and the level text is dimmed to 30%.
                if (info.stereo) {
                    muteButton.setImageResource(R.drawable.ic_round_volume_off_24)
                    muteButton.contentDescription =
                        "${context.getString(R.string.text_mute)} ${context.getString(R.string.text_on)}"
                    volumeText.alpha = 0.3f
                } else {
                    muteButton.setImageResource(R.drawable.ic_round_volume_up_24)
                    muteButton.contentDescription =
                        "${context.getString(R.string.text_mute)} ${context.getString(R.string.text_off)}"
                    volumeText.alpha = 1.0f
                }

                val hasVolume = currentItem!!.hasZoneFeature("volume")
                if (hasVolume) {
                    // Visibility changes only on a transition, and updateInfoVisibility follows so
                    // the label matches the slider.
                    if (info.isDisabled(FeatureFlags.VOLUME)) {
                        if (volumeSeekbar.visibility == View.VISIBLE) {
                            volumeSeekbar.visibility = View.INVISIBLE
                            updateInfoVisibility()
                        }
                    } else {
                        if (volumeSeekbar.visibility != View.VISIBLE) {
                            volumeSeekbar.visibility = View.VISIBLE
                            updateInfoVisibility()
                        }
                    }
                }

                val hasMute = currentItem!!.hasZoneFeature("mute")
                if (hasMute) {
                    if (info.isDisabled(FeatureFlags.MUTE)) {
                        if (muteButton.visibility == View.VISIBLE) {
                            muteButton.visibility = View.INVISIBLE
                        }
                    } else {
                        if (muteButton.visibility != View.VISIBLE) {
                            muteButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    fun updateInfoVisibility() {
        // Details count as shown when the preference has never been written.
        val showDetails = context.getSharedPreferences("volume_info_setting.dat", Context.MODE_PRIVATE)
            .getBoolean("key_volume_info_display", true)
        val showVolume = volumeSeekbar.visibility == View.VISIBLE
        // The numeric label is hidden during linked group playback and whenever the slider is
        // hidden.
        if (showDetails && showVolume && !isPlaybackActive()) {
            volumeText.visibility = View.VISIBLE
            volumeSeekbar.labelView!!.visibility = View.VISIBLE
        } else {
            volumeText.visibility = View.GONE
            volumeSeekbar.labelView!!.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_mute) {
            // Without a bound room or a reported state, a click only notifies the listener.
            if (currentItem != null && currentItem!!.syncSource != null) {
                val zoneNum = currentItem!!.syncSource!!.tag
                val label = currentItem!!.getRoomLabel(false)
                analytics.logNowPlaying("function", "mute", zoneNum, label)
                // The new value is the inverse of the current stereo flag.
                val mute = !currentItem!!.syncSource!!.stereo
                val response: DeviceCommander = session
                if (isPlaybackActive()) {
                    // The group id of the room the service reports; only rooms sharing it receive
                    // the request.
                    val groupId = Helpers.requireRoomInfoFromService(response).status!!.groupId
                    val clientManager = response.clientManager
                    val keys = clientManager.roomKeys
                    for (i in keys.indices) {
                        val item = clientManager.getRoom(i)!!
                        // A room qualifies when it is controllable, its state name is "on", it is
                        // linked, it supports mute that is not disabled, and it is in the same
                        // group.
                        if (item.isControllable() && "on" == item.syncSource?.name && (item.isLinked() || item.isLinkedRoom()) && item.hasZoneFeature("mute") && !item.syncSource!!.isDisabled(FeatureFlags.MUTE) && groupId == item.status!!.groupId) {
                            // Sent to each device's control URL with that room's own zone index,
                            // so every qualifying member gets the same value.
                            clientManager.putRequest(item.device!!.getControlUrl(), 8197, item.zoneIndex, mute)
                        }
                    }
                } else {
                    // For a single zone, the request goes through the session with the bound input
                    // and index.
                    response.sendRequest(inputId, 8197, index, mute)
                }
            }
            listener?.dispatcher?.notifyChanged()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Starting a drag removes a visible overlay and cancels its pending hide task.
        if (popupView.isShown) {
            popupHandler.removeCallbacksAndMessages(null)
            windowManager.removeView(popupView)
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Drops a queued RunShowPopRunnable and clears isPopupPending, so nothing posted during
        // this drag runs after release.
        mainHandler.removeCallbacksAndMessages(null)
        isPopupPending = false
        // A thumb left above the last sent level is pulled back to it, so a raise that was never
        // sent does not appear applied.
        if (volumeSeekbar.secondaryProgress < volumeSeekbar.progress) {
            volumeSeekbar.progress = volumeSeekbar.secondaryProgress
        }
        val response = session
        response.clientManager.started = true
        response.savedVolumes.clear()
        val prefs = context.getSharedPreferences("analytics_data", Context.MODE_PRIVATE)
        // The slider event is logged once: after the first log the flag is written synchronously
        // with commit, and later drags skip this block.
        if (!prefs.getBoolean("volume_change", false)) {
            val firebase = analytics.second as FirebaseAnalytics
            val bundle = Bundle()
            bundle.putString("action", "change")
            bundle.putString("param1", "slider")
            firebase.logEvent("volume", bundle)
            val editor = prefs.edit()
            editor.putBoolean("volume_change", true)
            editor.commit()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The label always shows secondaryProgress, the last level sent, not where the thumb sits.
        updateVolumeText(seekBar.secondaryProgress)
        if (fromUser) {
            volumeHandler.removeCallbacksAndMessages(null)
            isSeeking = true
            // Each user move restarts the 1 s delay for resetTrackingTask, so it runs only after a
            // second without movement.
            volumeHandler.postDelayed(resetTrackingTask, 1000L)
            // Moving down sends at once: going from a sent level of 40 to 35 sets
            // secondaryProgress to 35 and sends 35. Moving up sends nothing and posts
            // RunShowPopRunnable only if none is pending.
            if (volumeSeekbar.secondaryProgress > progress) {
                isPopupPending = false
                mainHandler.removeCallbacksAndMessages(null)
                seekBar.secondaryProgress = progress
                updateVolumeText(volumeSeekbar.secondaryProgress)
                // During linked playback the whole group is adjusted; otherwise only the bound
                // zone and input are.
                if (isPlaybackActive()) {
                    session.adjustGroupVolume(volumeSeekbar.secondaryProgress)
                } else {
                    session.setVolumeForDevice(index, volumeSeekbar.secondaryProgress, inputId)
                }
            } else if (!isPopupPending) {
                mainHandler.post(RunShowPopRunnable(this))
            }
            listener?.dispatcher?.notifyChanged()
        }
    }

}
