package app.nowplaying

import android.content.res.Configuration
import android.os.RemoteException
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import app.base.QueueFragment
import app.input.isCurrentInput
import app.playback.PlaybackListener
import app.rooms.ServerConnection
import app.settings.Helpers
import app.ui.util.showViewSnackbarRes
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.InterceptableFrameLayout

class NowPlayingFragment : QueueFragment(),
    View.OnClickListener,
    PlaybackListener,
    View.OnLongClickListener,
    View.OnTouchListener {

    lateinit var tracker: AnalyticsHelper
    /**
     * True only between a long-press start in onLongClick and the matching release in onTouch. One
     * flag is shared by the disklavier plus/minus, fast-forward and rewind buttons.
     */
    var longPressActive = false
    lateinit var sourceIcon: ImageView
    lateinit var thumbUpButton: ImageView
    lateinit var thumbDownButton: ImageView
    lateinit var coverView: ImageView
    lateinit var albumArtView: CrossFadeImageView
    lateinit var rootLayout: InterceptableFrameLayout
    var currentMode = ""

    /**
     * The bottom navigation is laid out again for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateBottomNav(newConfig.orientation)
    }

    override fun onLongClick(v: View): Boolean {
        // Room, tag and input are read before the switch because every branch uses them for
        // tracking.
        val currentRoom = deviceController.currentRoom()!!
        val tag = currentRoom.syncSource!!.synchronizedTag
        val input = Helpers.requireRoomInfoFromFragment(this).inputSource.currentName()
        when (v.id) {
            R.id.btn_disklavier_minus -> {
                longPressActive = true
                val controller: ServerConnection = disklavierController
                // clear pending messages before sending the new command
                controller.repeating = false
                controller.handler.removeCallbacksAndMessages(null)
                controller.repeating = true
                controller.sendCommand(65541)
                tracker.logNowPlaying("play_control", "disklavier_minus_longpress", tag, input)
            }
            R.id.btn_disklavier_pause -> {
                // disklavier stop given a long press
                disklavierController.sendCommand(65543)
                showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                tracker.logNowPlaying("play_control", "disklavier_play_longpress", tag, input)
                // Returning true consumes the long press, so no click follows on release.
                return true
            }
            R.id.btn_disklavier_plus -> {
                longPressActive = true
                val controller: ServerConnection = disklavierController
                // clear pending messages before sending the new command
                controller.repeating = false
                controller.handler.removeCallbacksAndMessages(null)
                controller.repeating = true
                controller.sendCommand(65540)
                tracker.logNowPlaying("play_control", "disklavier_plus_longpress", tag, input)
            }
            R.id.btn_pause -> {
                // stop given a long press
                val roomInfo = deviceController.currentRoom() ?: return false
                roomInfo.syncSource ?: return false
                when {
                    // For netusb without STOP support, this falls through to return false, so the
                    // long press is not consumed.
                    isCurrentInput(this, "netusb") -> {
                        if (roomInfo.playInfo?.supports(FeatureFlags.STOP) == true) {
                            showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                            // A connected dmcController session takes the stop through its
                            // service. Otherwise the request goes to the device directly.
                            if (dmcController.isConnected()) {
                                val controller = dmcController
                                if (controller.isConnected()) {
                                    val service = controller.service
                                    if (service != null) {
                                        try {
                                            service.stop(controller.sessionToken)
                                        } catch (e: RemoteException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else {
                                deviceController.sendRequest(20483, "stop")
                            }
                            tracker.logNowPlaying("play_control", "play_longpress", tag, input)
                            return true
                        }
                    }
                    isCurrentInput(this, "cd") -> {
                        showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                        deviceController.sendRequest(24578, "stop")
                        tracker.logNowPlaying("play_control", "play_longpress", tag, input)
                        return true
                    }
                }
            }
            // This matches btn_pause but logs the miniplayer event name.
            R.id.btn_play_header -> {
                // stop given a long press
                val roomInfo = deviceController.currentRoom() ?: return false
                roomInfo.syncSource ?: return false
                when {
                    isCurrentInput(this, "netusb") -> {
                        if (roomInfo.playInfo?.supports(FeatureFlags.STOP) == true) {
                            showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                            if (dmcController.isConnected()) {
                                val controller = dmcController
                                if (controller.isConnected()) {
                                    val service = controller.service
                                    if (service != null) {
                                        try {
                                            service.stop(controller.sessionToken)
                                        } catch (e: RemoteException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else {
                                deviceController.sendRequest(20483, "stop")
                            }
                            tracker.logNowPlaying("play_control", "play_miniplayer_longpress", tag, input)
                            return true
                        }
                    }
                    isCurrentInput(this, "cd") -> {
                        showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                        deviceController.sendRequest(24578, "stop")
                        tracker.logNowPlaying("play_control", "play_miniplayer_longpress", tag, input)
                        return true
                    }
                }
            }
            R.id.btn_go_ff -> {
                val roomInfo = deviceController.currentRoom() ?: return false
                when {
                    // While dmcController is connected, no fast_forward_start is sent and
                    // longPressActive stays false. The release is then not consumed.
                    isCurrentInput(this, "netusb") && !dmcController.isConnected() -> {
                        if (roomInfo.playInfo?.supports(FeatureFlags.FAST_FORWARD) == true) {
                            longPressActive = true
                            deviceController.sendRequest(20483, "fast_forward_start")
                            tracker.logNowPlaying("play_control", "next_longpress", tag, input)
                        }
                    }
                    isCurrentInput(this, "cd") -> {
                        longPressActive = true
                        deviceController.sendRequest(24578, "fast_forward_start")
                        tracker.logNowPlaying("play_control", "next_longpress", tag, input)
                    }
                }
            }
            R.id.btn_back_rew -> {
                val roomInfo = deviceController.currentRoom() ?: return false
                when {
                    isCurrentInput(this, "netusb") && !dmcController.isConnected() -> {
                        if (roomInfo.playInfo?.supports(FeatureFlags.FAST_REVERSE) == true) {
                            longPressActive = true
                            deviceController.sendRequest(20483, "fast_reverse_start")
                            tracker.logNowPlaying("play_control", "previous_longpress", tag, input)
                        }
                    }
                    isCurrentInput(this, "cd") -> {
                        longPressActive = true
                        deviceController.sendRequest(24578, "fast_reverse_start")
                        tracker.logNowPlaying("play_control", "previous_longpress", tag, input)
                    }
                }
            }
            else -> {}
        }
        // Branches that start a repeat or a seek also return false here. The release in onTouch
        // then consumes the up event.
        return false
    }

    /**
     * This handles release for the buttons that onLongClick puts into a held state. For any other
     * view, or when nothing is held, it returns false.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        // Only release-type events end a long press. Down and move events fall through to false so
        // the view can still detect the long press.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            when (v.id) {
                R.id.btn_disklavier_minus, R.id.btn_disklavier_plus -> {
                    // The flag is set only when onLongClick started a repeat, so a short tap
                    // returns false and the normal click handling runs.
                    if (longPressActive) {
                        longPressActive = false
                        val controller: ServerConnection = disklavierController
                        // repeating is cleared and the handler queue emptied here, mirroring the
                        // setup in onLongClick, so no queued repeat is sent after release.
                        controller.repeating = false
                        controller.handler.removeCallbacksAndMessages(null)
                    } else {
                        return false
                    }
                }
                R.id.btn_go_ff -> {
                    deviceController.currentRoom() ?: return false
                    when {
                        isCurrentInput(this, "netusb") -> {
                            // If longPressActive is false, no start request was sent, so no end
                            // request is sent either. That is the case for netusb while
                            // dmcController is connected.
                            if (longPressActive) {
                                longPressActive = false
                                deviceController.sendRequest(20483, "fast_forward_end")
                            } else {
                                return false
                            }
                        }
						isCurrentInput(this, "cd") -> {
							if (longPressActive) {
								longPressActive = false
								deviceController.sendRequest(24578, "fast_forward_end")
							} else {
								return false
							}
						}
						else -> return false
                    }
                }
                R.id.btn_back_rew -> {
                    deviceController.currentRoom() ?: return false
                    when {
                        isCurrentInput(this, "netusb") -> {
                            if (longPressActive) {
                                longPressActive = false
                                deviceController.sendRequest(20483, "fast_reverse_end")
                            } else {
                                return false
                            }
                        }
                        isCurrentInput(this, "cd") -> {
                            if (longPressActive) {
                                longPressActive = false
                                deviceController.sendRequest(24578, "fast_reverse_end")
                            } else {
                                return false
                            }
                        }
                        else -> return false
                    }
                }
                else -> return false
            }
            // Clearing the pressed state and cancelling any pending long press, then returning
            // true, consumes the release so no click fires after a long press has ended.
            v.isPressed = false
            v.cancelLongPress()
            return true
        }
        return false
    }
}
