package app.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.binding.BeamSettingBinding
import app.device.ConnectionUtils
import app.model.BeamLevel
import app.model.BeamParams
import app.model.RoomInfo
import app.model.SpeakerParams
import app.model.ParamRange
import app.rooms.VolumeController
import app.util.ArtUtils
import app.res.ContextColors
import app.animation3.WidthLayoutListener
import com.dalratix.av.musiccastcontroller.R
import java.util.HashMap
import kotlin.math.abs

class BeamSettingFragment : ManagedFragment(), View.OnClickListener, View.OnTouchListener,
    SeekBar.OnSeekBarChangeListener {

    /**
     * Kept in the companion, so every instance of this fragment shares the selection and the
     * flags. loadSettings only rewrites the flags of visible channels; the others keep whatever an
     * earlier instance left there.
     */
    companion object {
        // 8 means that no channel is selected
        @JvmField var selectedChannel = 8

        /**
         * One entry per channel index 0..6, copied in loadSettings from the BeamLevel field a. A
         * channel can be clicked or selected only while its entry is above 0.
         */
        @JvmField val channelFlags = IntArray(7)
        /**
         * Indexed by channel and passed as the channel name to setChannelSettings. setTestTone
         * reads it with the fallback "center" for the "none" index 8.
         */
        @JvmField val labels = SpeakerNameArray(0)

        /**
         * Maps a channel index to the matching BeamParams field, in the same 0..6 order as
         * channelLayouts (FL, FR, C, SL, SR, HL, HR). It returns null for null params and for any
         * index outside 0..6, including the "none" value 8.
         */
        fun getChannelSetting(sleep: BeamParams?, index: Int): BeamLevel? {
            if (index < 7 && sleep != null) {
                return when (index) {
                    0 -> sleep.frontL
                    1 -> sleep.frontR
                    2 -> sleep.center
                    3 -> sleep.surroundL
                    4 -> sleep.surroundR
                    5 -> sleep.heightL
                    6 -> sleep.heightR
                    else -> null
                }
            }
            return null
        }
    }

    @JvmField val repeatDelay = 500L
    @JvmField val holdDelay = 1000L
    @JvmField val repeatInterval = 200L
    /**
     * Delay in milliseconds before the tone task (code 2) runs after setTestTone turns the tone
     * on. Each new "on" removes the pending post and posts it again.
     */
    @JvmField val toneTimeout = 10000L
    /**
     * Set in onCreateDialog before any other view work. The test-tone switch (spacerTwo) and the
     * root container are reached only through this binding.
     */
    lateinit var binding: BeamSettingBinding
    var rootView: LinearLayout? = null
    /** The zone the screen edits (ManagedFragment's currentZone). */
    val localZone: RoomInfo?
        get() = currentZone
    var backButton: View? = null
    var titleView: TextView? = null
    var scrollLayout: LinearLayout? = null

    /**
     * Looked up with the clicked view's id in onClick. The default 8 means the view is not a
     * channel, so the click is ignored.
     */
    val channelByViewId = ResourceMapArray(1)

    /**
     * Read by channel index in selectChannel to pick the focus caption. noValue comes back when no
     * entry exists, and then the caption is left unchanged.
     */
    val labelResByChannel = ResourceMapArray(2)
    /**
     * Read by channel index in selectChannel to pick the selector image for the chosen channel.
     */
    val imageResByChannel = ResourceMapArray(0)
    val noValue = -1
    /**
     * Slots 0..6 follow the FL, FR, C, SL, SR, HL, HR order used in onCreateDialog. Slots 5 and 6,
     * the height pair, get vertical-angle handling throughout.
     */
    val channelLayouts = arrayOfNulls<LinearLayout>(7)
    val channelTexts = arrayOfNulls<TextView>(7)
    var horiSelectImage: ImageView? = null
    var vertSelectImage: ImageView? = null
    var selectLayout: LinearLayout? = null
    var focusText: TextView? = null
    /**
     * The channel that currently has the test tone on, or 8 when the tone is off. setTestTone
     * compares against it and sends to the device only when it changes.
     */
    @JvmField var activeTestChannel = 8

    /**
     * Filled in onCreateDialog from "h_angle" for indexes 0..4 and from "v_angle" for indexes
     * 5..6. A null slot makes the angle setters, updaters and selectChannel skip that channel.
     */
    val angleRanges = arrayOfNulls<ParamRange>(7)
    var angleLayout: LinearLayout? = null
    var angleLabel: TextView? = null
    var angleText: TextView? = null
    var angleMinusButton: View? = null
    var anglePlusButton: View? = null
    /**
     * True between ACTION_DOWN and the matching release on an angle button, for touches handled
     * while not connected. The flag decides whether a release must stop the repeat task.
     */
    @JvmField var anglePlusPressed = false
    @JvmField var angleMinusPressed = false
    var angleSeekBar: SeekBar? = null
    var angleCenterMark: View? = null
    /**
     * A single working value for whichever channel is selected. selectChannel reloads it from the
     * zone state when no drag or hold is in progress.
     */
    @JvmField var currentAngle = 0

    /**
     * Filled from the "level" entry of each channel's values in onCreateDialog. It has the same
     * null rule as angleRanges.
     */
    val levelRanges = arrayOfNulls<ParamRange>(7)
    var levelLayout: LinearLayout? = null
    var levelValueText: TextView? = null
    var levelMinusButton: View? = null
    var levelPlusButton: View? = null
    @JvmField var levelPlusPressed = false
    @JvmField var levelMinusPressed = false
    var levelSeekBar: SeekBar? = null
    /**
     * The level counterpart of currentAngle. It is reloaded by selectChannel and changed only
     * through setLevel.
     */
    @JvmField var currentLevel = 0

    var volumeLayout: FrameLayout? = null
    /**
     * Bound in onCreateDialog to the same zoneNumber and controlUrl. It is refreshed in onStart
     * and in refreshToneState.
     */
    var volumeController: VolumeController? = null

    /**
     * Handler and task pairs follow one pattern: the get...Handler method creates the handler on
     * first use on the main looper, the task is created once and posted again for later uses, and
     * onDestroyView clears and nulls both.
     */
    @JvmField
    var angleSeekHandler: Handler? = null
    @JvmField var angleSeekRunnable: PeriodicUpdateTask? = null

    @JvmField
    var levelSeekHandler: Handler? = null
    @JvmField var levelSeekRunnable: PeriodicUpdateTask? = null

    @JvmField
    var angleRepeatHandler: Handler? = null
    @JvmField var angleRepeatRunnable: PeriodicUpdateTask? = null

    @JvmField
    var levelRepeatHandler: Handler? = null
    @JvmField var levelRepeatRunnable: PeriodicUpdateTask? = null

    @JvmField
    var toneHandler: Handler? = null
    @JvmField var toneRunnable: PeriodicUpdateTask? = null

    /**
     * Drag and hold state, one for angle and one for level. 0 means idle, 1 means a seek-bar drag
     * started with no change yet, 2 means the value is being changed while not connected, and 3
     * means that change has finished. selectChannel reloads values from the zone only in state 0.
     */
    @JvmField var angleSeekState = 0
    @JvmField var levelSeekState = 0

    /**
     * The angle and level panels reuse the same button ids. The id picks the action, and identity
     * against the stored button fields picks the panel.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                dismiss()
            }

            R.id.btn_beam_test_tone -> {
                // Flips the switch first and then asks for that state. setTestTone may turn it
                // back off when no channel is selected.
                binding.spacerTwo.isChecked = !binding.spacerTwo.isChecked
                setTestTone(switchOn = binding.spacerTwo.isChecked, force = false)
            }

            R.id.layout_beam_c,
            R.id.layout_beam_fl,
            R.id.layout_beam_fr,
            R.id.layout_beam_hl,
            R.id.layout_beam_hr,
            R.id.layout_beam_sl,
            R.id.layout_beam_sr -> {
                val i = channelByViewId.get(v.id, 8)
                // Disabled channels (flag 0) ignore clicks. Clicking the channel that is already
                // selected does nothing.
                if (i != 8 && channelFlags[i] > 0) {
                    if (selectedChannel != i)
                        selectChannel(i)
                }
            }

            R.id.btn_value_minus -> {
                // While not connected, the tap changes nothing and reloads the last known zone
                // values instead, so the panel returns to the stored state.
                if (!ConnectionUtils.isConnected(context)) {
                    loadSettings(zoneNumber, controlUrl)
                    return
                }
                if (v === angleMinusButton) {
                    // The value is sent even when decreaseAngle made no change, for example at the
                    // minimum, so the device gets the current value again.
                    decreaseAngle(selectedChannel)
                    sendAngle(currentAngle, selectedChannel)
                } else if (v === levelMinusButton) {
                    decreaseLevel(selectedChannel)
                    sendLevel(currentLevel, selectedChannel)
                }
            }

            R.id.btn_value_plus -> {
                if (!ConnectionUtils.isConnected(context)) {
                    loadSettings(zoneNumber, controlUrl)
                    return
                }
                if (v === anglePlusButton) {
                    increaseAngle(selectedChannel)
                    sendAngle(currentAngle, selectedChannel)
                } else if (v === levelPlusButton) {
                    increaseLevel(selectedChannel)
                    sendLevel(currentLevel, selectedChannel)
                }
            }
        }
    }

    /**
     * Only user-driven changes run this; setting progress from code (update*Progress) passes
     * fromUser false. Progress is an offset from range.min: with min -30, progress 10 gives angle
     * -20.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (localZone != null && fromUser) {
            if (seekBar === angleSeekBar) {
                if (ConnectionUtils.isConnected(context)) {
                    // When connected, every step is applied and sent at once, and the drag state
                    // is reset to idle.
                    angleSeekState = 0

                    val range = angleRanges[selectedChannel]
                    setAngle(progress + range!!.min, selectedChannel)
                    updateAngleText(currentAngle, selectedChannel)
                    sendAngle(currentAngle, selectedChannel)
                } else if (angleSeekState == 1 || angleSeekState == 2) {
                    // Guards against the "none" index 8, which would overrun the seven-slot range
                    // arrays.
                    if (selectedChannel < 7) {
                        angleSeekState = 2

                        val range = angleRanges[selectedChannel]
                        if (!setAngle(progress + range!!.min, selectedChannel)) {
                            angleSeekState = 3
                        }
                        updateAngleText(currentAngle, selectedChannel)
                    }
                }
            } else if (seekBar === levelSeekBar) {
                if (ConnectionUtils.isConnected(context)) {
                    // This branch is the same connected / not-connected split as for the angle,
                    // using levelRanges and levelSeekState.
                    levelSeekState = 0

                    val range = levelRanges[selectedChannel]
                    setLevel(progress + range!!.min, selectedChannel)
                    levelValueText!!.text = currentLevel.toString()
                    sendLevel(currentLevel, selectedChannel)
                } else if (levelSeekState == 1 || levelSeekState == 2) {
                    if (selectedChannel < 7) {
                        levelSeekState = 2

                        val range = levelRanges[selectedChannel]
                        if (!setLevel(progress + range!!.min, selectedChannel)) {
                            levelSeekState = 3
                        }
                        levelValueText!!.text = currentLevel.toString()
                    }
                }
            }
        }
    }

    /**
     * Marks a drag as started (state 1) and posts the seek task (code 3 for angle, 4 for level)
     * with no delay. The task object is made once and reused.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        if (seekBar === angleSeekBar) {
            angleSeekState = 1

            if (angleSeekRunnable == null) {
                angleSeekRunnable = PeriodicUpdateTask(this, 3)
            }
            getAngleSeekHandler().postDelayed(angleSeekRunnable!!, 0)
        } else if (seekBar === levelSeekBar) {
            levelSeekState = 1

            if (levelSeekRunnable == null) {
                levelSeekRunnable = PeriodicUpdateTask(this, 4)
            }
            getLevelSeekHandler().postDelayed(levelSeekRunnable!!, 0)
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar === angleSeekBar) {
            // A drag that never changed the value (still 1) goes back to idle. One that did change
            // it (2) moves to finished (3).
            if (angleSeekState == 1) {
                angleSeekState = 0
            } else if (angleSeekState == 2) {
                angleSeekState = 3
            }
        } else if (seekBar === levelSeekBar) {
            if (levelSeekState == 1) {
                levelSeekState = 0
            } else if (levelSeekState == 2) {
                levelSeekState = 3
            }
        }
    }

    /**
     * Only the first pointer is handled; other pointers are consumed by returning true. The repeat
     * logic below runs only while not connected, and in every other case false lets the normal
     * click handling run.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null || event.actionIndex != 0) {
            return true
        }
        if ((v === anglePlusButton || v === angleMinusButton) &&
            !ConnectionUtils.isConnected(context)
        ) {
            val id = v!!.id
            if (id == R.id.btn_value_plus || id == R.id.btn_value_minus) {
                when (event.actionMasked) {
                    // On press while not connected, marks the button as held, posts the repeat
                    // task (code 1) and the seek task (code 3) at once, and sets state 2.
                    MotionEvent.ACTION_DOWN -> {
                        if (id == R.id.btn_value_minus) {
                            angleMinusPressed = true
                        } else {
                            anglePlusPressed = true
                        }
                        if (angleRepeatRunnable == null) {
                            angleRepeatRunnable = PeriodicUpdateTask(this, 1)
                        }
                        getAngleRepeatHandler().postDelayed(angleRepeatRunnable!!, 0)
                        angleSeekState = 2

                        if (angleSeekRunnable == null) {
                            angleSeekRunnable = PeriodicUpdateTask(this, 3)
                        }
                        getAngleSeekHandler().postDelayed(angleSeekRunnable!!, 0)
                    }

                    // Stops the repeat only when this button's held flag is set, then marks the
                    // edit as finished (3).
                    MotionEvent.ACTION_UP -> {
                        if (id == R.id.btn_value_minus) {
                            if (angleMinusPressed) {
                                angleMinusPressed = false
                                stopAngleRepeat()
                            }
                        } else {
                            if (anglePlusPressed) {
                                anglePlusPressed = false
                                stopAngleRepeat()
                            }
                        }
                        angleSeekState = 3
                    }

                    // When ArtUtils.isOutside returns false for the move, the hold ends and the
                    // repeat stops. Otherwise false is returned and the hold stays active.
                    MotionEvent.ACTION_MOVE -> {
                        if (id == R.id.btn_value_minus) {
                            if (angleMinusPressed) {
                                if (!ArtUtils.isOutside(v, event)) {
                                    angleMinusPressed = false
                                } else {
                                    return false
                                }
                            } else {
                                return false
                            }
                        } else {
                            if (anglePlusPressed) {
                                if (!ArtUtils.isOutside(v, event)) {
                                    anglePlusPressed = false
                                } else {
                                    return false
                                }
                            } else {
                                return false
                            }
                        }
                        stopAngleRepeat()
                        angleSeekState = 3
                    }

                    else -> {
                        // Any other action, for example a cancel, clears both held flags, stops
                        // the repeat and returns to idle. The chained assignment copies the same
                        // false into the minus flag.
                        anglePlusPressed = false
                        angleMinusPressed = anglePlusPressed
                        stopAngleRepeat()
                        angleSeekState = 0
                        return false
                    }
                }
            }
        } else if ((v === levelPlusButton || v === levelMinusButton) &&
            !ConnectionUtils.isConnected(context)
        ) {
            val id = v!!.id
            if (id == R.id.btn_value_plus || id == R.id.btn_value_minus) {
                when (event.actionMasked) {
                    // This block mirrors the angle block above for the level buttons, with repeat
                    // task code 0 and seek task code 4.
                    MotionEvent.ACTION_DOWN -> {
                        if (id == R.id.btn_value_minus) {
                            levelMinusPressed = true
                        } else {
                            levelPlusPressed = true
                        }
                        if (levelRepeatRunnable == null) {
                            levelRepeatRunnable = PeriodicUpdateTask(this, 0)
                        }
                        getLevelRepeatHandler().postDelayed(levelRepeatRunnable!!, 0)
                        levelSeekState = 2

                        if (levelSeekRunnable == null) {
                            levelSeekRunnable = PeriodicUpdateTask(this, 4)
                        }
                        getLevelSeekHandler().postDelayed(levelSeekRunnable!!, 0)
                    }

                    MotionEvent.ACTION_UP -> {
                        if (id == R.id.btn_value_minus) {
                            if (levelMinusPressed) {
                                levelMinusPressed = false
                                stopLevelRepeat()
                            }
                        } else {
                            if (levelPlusPressed) {
                                levelPlusPressed = false
                                stopLevelRepeat()
                            }
                        }
                        levelSeekState = 3
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (id == R.id.btn_value_minus) {
                            if (levelMinusPressed) {
                                if (!ArtUtils.isOutside(v, event)) {
                                    levelMinusPressed = false
                                } else {
                                    return false
                                }
                            } else {
                                return false
                            }
                        } else {
                            if (levelPlusPressed) {
                                if (!ArtUtils.isOutside(v, event)) {
                                    levelPlusPressed = false
                                } else {
                                    return false
                                }
                            } else {
                                return false
                            }
                        }
                        stopLevelRepeat()
                        levelSeekState = 3
                    }

                    else -> {
                        levelPlusPressed = false
                        levelMinusPressed = levelPlusPressed
                        stopLevelRepeat()
                        levelSeekState = 0
                        return false
                    }
                }
            }
        }
        // Returning false for every case not consumed above lets onClick still run for the same
        // tap.
        return false
    }

    /**
     * Builds the views, decides which channels are shown and returns the dialog. It calls
     * dismiss() when the zone has no features, no "speaker_settings", a type other than "beam", or
     * no usable channel, and it still goes on to return a dialog in those cases.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val parent = requireActivity().layoutInflater.inflate(R.layout.fragment_beam_setting, null, false)
        binding = BeamSettingBinding.bind(parent)

        rootView = parent as LinearLayout
        selectLayout = rootView!!.findViewById<View>(R.id.layout_beam_select) as LinearLayout
        horiSelectImage = rootView!!.findViewById<View>(R.id.img_beam_select_hori) as ImageView
        vertSelectImage = rootView!!.findViewById<View>(R.id.img_beam_select_ver) as ImageView

        // Slot order here sets the channel index used by every other method: 0 FL, 1 FR, 2 C, 3
        // SL, 4 SR, 5 HL, 6 HR.
        channelLayouts[0] = rootView!!.findViewById<View>(R.id.layout_beam_fl) as LinearLayout
        channelLayouts[0]!!.setOnClickListener(this)
        channelLayouts[1] = rootView!!.findViewById<View>(R.id.layout_beam_fr) as LinearLayout
        channelLayouts[1]!!.setOnClickListener(this)
        channelLayouts[2] = rootView!!.findViewById<View>(R.id.layout_beam_c) as LinearLayout
        channelLayouts[2]!!.setOnClickListener(this)
        channelLayouts[3] = rootView!!.findViewById<View>(R.id.layout_beam_sl) as LinearLayout
        channelLayouts[3]!!.setOnClickListener(this)
        channelLayouts[4] = rootView!!.findViewById<View>(R.id.layout_beam_sr) as LinearLayout
        channelLayouts[4]!!.setOnClickListener(this)
        channelLayouts[5] = rootView!!.findViewById<View>(R.id.layout_beam_hl) as LinearLayout
        channelLayouts[5]!!.setOnClickListener(this)
        channelLayouts[6] = rootView!!.findViewById<View>(R.id.layout_beam_hr) as LinearLayout
        channelLayouts[6]!!.setOnClickListener(this)
        channelTexts[0] = rootView!!.findViewById<View>(R.id.text_beam_fl) as TextView
        channelTexts[1] = rootView!!.findViewById<View>(R.id.text_beam_fr) as TextView
        channelTexts[2] = rootView!!.findViewById<View>(R.id.text_beam_c) as TextView
        channelTexts[3] = rootView!!.findViewById<View>(R.id.text_beam_sl) as TextView
        channelTexts[4] = rootView!!.findViewById<View>(R.id.text_beam_sr) as TextView
        channelTexts[5] = rootView!!.findViewById<View>(R.id.text_beam_hl) as TextView
        channelTexts[6] = rootView!!.findViewById<View>(R.id.text_beam_hr) as TextView

        val zone = localZone
        if (zone != null && zone.features != null) {
            if (zone.hasDeviceFeature("speaker_settings")) {
                val config = localZone!!.features!!.speakerSettings
                if (config != null && "beam" == config.type) {
                    var found = 0
                    for (index in 0..6) {
                        val beamSetting: SpeakerParams? = when (index) {
                            0 -> config.frontL
                            1 -> config.frontR
                            2 -> config.center
                            3 -> config.surrL
                            4 -> config.surrR
                            5 -> config.heightL
                            6 -> config.heightR
                            else -> null
                        }
                        if (beamSetting != null) {
                            val values = beamSetting.m
                            var horizontalAngleRange: ParamRange? = null
                            // The height pair takes its angle range from "v_angle" under
                            // FeatureFlags.VERTICAL_ANGLE, and the others take "h_angle" under
                            // HORIZONTAL_ANGLE. The local name horizontalAngleRange holds either
                            // one.
                            if (index == 5 || index == 6) {
                                if (beamSetting.c(FeatureFlags.VERTICAL_ANGLE)) {
                                    val valueMap = values as HashMap<*, *>?
                                    if (valueMap != null && valueMap.isNotEmpty()) {
                                        horizontalAngleRange = valueMap["v_angle"] as ParamRange?
                                    }
                                }
                            } else if (beamSetting.c(FeatureFlags.HORIZONTAL_ANGLE)) {
                                val valueMap = values as HashMap<*, *>?
                                if (valueMap != null && valueMap.isNotEmpty()) {
                                    horizontalAngleRange = valueMap["h_angle"] as ParamRange?
                                }
                            }
                            var speakerLevelRange: ParamRange? = null
                            if (beamSetting.c(FeatureFlags.LEVEL)) {
                                val valueMap = values as HashMap<*, *>?
                                if (valueMap != null && valueMap.isNotEmpty()) {
                                    speakerLevelRange = valueMap["level"] as ParamRange?
                                }
                            }
                            // A channel counts only when both ranges exist. Any other case falls
                            // through to the GONE line below.
                            if (horizontalAngleRange != null && speakerLevelRange != null) {
                                angleRanges[index] = horizontalAngleRange
                                levelRanges[index] = speakerLevelRange
                                channelLayouts[index]!!.visibility = View.VISIBLE
                                ++found
                                continue
                            }
                        }
                        channelLayouts[index]!!.visibility = View.GONE
                    }
                    selectLayout!!.visibility = View.VISIBLE
                    // The height pair is shown or hidden as a unit. If either one is visible, both
                    // are made visible, even one whose ranges are null; the null-range checks and
                    // channelFlags still gate it later.
                    if (channelLayouts[5]!!.visibility == View.GONE && channelLayouts[6]!!.visibility == View.GONE) {
                        vertSelectImage!!.visibility = View.GONE
                        channelLayouts[5]!!.visibility = View.GONE
                        channelLayouts[6]!!.visibility = View.GONE
                    } else {
                        vertSelectImage!!.visibility = View.VISIBLE
                        channelLayouts[5]!!.visibility = View.VISIBLE
                        channelLayouts[6]!!.visibility = View.VISIBLE
                    }
                    // Zero usable channels closes the screen.
                    if (found <= 0) {
                        dismiss()
                    }
                } else {
                    dismiss()
                }
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }

        ViewUtils.setLayoutSize(rootView, -1, -1)
        titleView = rootView!!.findViewById<View>(R.id.text_title) as TextView
        backButton = rootView!!.findViewById(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)

        volumeLayout = rootView!!.findViewById<View>(R.id.layout_beam_setting_volume) as FrameLayout
        // Uses deviceManager and controlUrl with !!, so a null value for either throws here.
        volumeController = VolumeController(rootView!!.findViewById(R.id.view_volumes))
        volumeController!!.isTracking = false
        volumeController!!.session = deviceManager!!
        volumeController!!.bind(zoneNumber, controlUrl!!)

        scrollLayout = rootView!!.findViewById<View>(R.id.layout_beam_scrollview) as LinearLayout
        focusText = rootView!!.findViewById<View>(R.id.text_forcus_beam) as TextView
        binding.rootContainer.setOnClickListener(this)

        val angleRoot = rootView
        if (angleRoot != null) {
            // The angle and level panels are two copies of one layout, so each child id
            // (text_value, btn_value_minus, seekBar_value and so on) is looked up inside its own
            // panel.
            angleLayout = angleRoot.findViewById<View>(R.id.view_beam_angle) as LinearLayout
            angleLabel = angleLayout!!.findViewById<View>(R.id.text_rabel) as TextView
            angleText = angleLayout!!.findViewById<View>(R.id.text_value) as TextView
            // Each +/- button gets both a click listener, for single taps while connected, and a
            // touch listener, for press-and-hold while not connected.
            angleMinusButton = angleLayout!!.findViewById(R.id.btn_value_minus)
            angleMinusButton!!.setOnClickListener(this)
            angleMinusButton!!.setOnTouchListener(this)
            angleMinusButton!!.contentDescription = getString(R.string.text_angle)
            anglePlusButton = angleLayout!!.findViewById(R.id.btn_value_plus)
            anglePlusButton!!.setOnClickListener(this)
            anglePlusButton!!.setOnTouchListener(this)
            anglePlusButton!!.contentDescription = getString(R.string.text_angle)
            angleSeekBar = angleLayout!!.findViewById<View>(R.id.seekBar_value) as SeekBar
            angleSeekBar!!.setOnSeekBarChangeListener(this)
            angleSeekBar!!.contentDescription = getString(R.string.text_angle)
            angleCenterMark = angleLayout!!.findViewById(R.id.mark_center)
        }

        val levelRoot = rootView
        if (levelRoot != null) {
            levelLayout = levelRoot.findViewById<View>(R.id.view_beam_ch_level) as LinearLayout
            val levelLabel = levelLayout!!.findViewById<View>(R.id.text_rabel) as TextView
            // The level caption is fixed here. The angle caption changes per channel in
            // selectChannel, between horizontal and vertical.
            levelLabel.text = getString(R.string.text_channel_level)
            levelValueText = levelLayout!!.findViewById<View>(R.id.text_value) as TextView
            levelMinusButton = levelLayout!!.findViewById(R.id.btn_value_minus)
            levelMinusButton!!.setOnClickListener(this)
            levelMinusButton!!.setOnTouchListener(this)
            levelMinusButton!!.contentDescription = getString(R.string.text_channel_level)
            levelPlusButton = levelLayout!!.findViewById(R.id.btn_value_plus)
            levelPlusButton!!.setOnClickListener(this)
            levelPlusButton!!.setOnTouchListener(this)
            levelPlusButton!!.contentDescription = getString(R.string.text_channel_level)
            levelSeekBar = levelLayout!!.findViewById<View>(R.id.seekBar_value) as SeekBar
            levelSeekBar!!.setOnSeekBarChangeListener(this)
            levelSeekBar!!.contentDescription = getString(R.string.text_channel_level)
        }

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            ViewUtils.applyDialogWindow(ViewUtils.createLayout(
                rootView, -1, -1, this, rootView), -1, -1, this, 32
            )
        }

        return dialog
    }

    /**
     * Cancels pending seek tasks and resets both drag states so an edit in progress cannot carry
     * over. It also turns the tone off; without force, nothing is sent if the tone is already off.
     */
    override fun onPause() {
        super.onPause()

        if (angleSeekRunnable != null) {
            getAngleSeekHandler().removeCallbacks(angleSeekRunnable!!)
        }
        angleSeekState = 0
        if (levelSeekRunnable != null) {
            getLevelSeekHandler().removeCallbacks(levelSeekRunnable!!)
        }
        levelSeekState = 0

        setTestTone(false, false)
    }

    override fun onStart() {
        super.onStart()

        if (localZone != null) {
            // The title is the room label, then '/', then the screen name.
            titleView!!.text = StringBuilder()
                .append(localZone!!.getRoomLabel(false))
                .append('/')
                .append(getString(R.string.text_beam_settings)).toString()
        }

        // Sends two numeric device commands for this zone before the local state is read below.
        deviceManager!!.sendCommand(
            8193, zoneNumber,
            controlUrl
        )
        deviceManager!!.sendCommand(
            45057, zoneNumber,
            controlUrl
        )

        // Forced, so an "off" request goes out and the switch is unchecked even when
        // activeTestChannel is already 8.
        setTestTone(false, true)

        if (angleSeekRunnable != null) {
            getAngleSeekHandler().removeCallbacks(angleSeekRunnable!!)
        }
        angleSeekState = 0
        if (levelSeekRunnable != null) {
            getLevelSeekHandler().removeCallbacks(levelSeekRunnable!!)
        }
        levelSeekState = 0
        // May dismiss the screen depending on the zone's toneTimer. loadSettings then selects a
        // channel or dismisses.
        refreshToneState(zoneNumber, controlUrl)
        loadSettings(zoneNumber, controlUrl)

        volumeController!!.refreshState()

        scrollLayout!!.viewTreeObserver.addOnGlobalLayoutListener(
            WidthLayoutListener(4, this)
        )
    }

    /**
     * Does nothing for index 7 or above or for a disabled channel. Otherwise it restyles the
     * channel list, then sets up the angle panel and the level panel from the stored ranges and
     * the zone values.
     */
    fun selectChannel(index: Int) {
        if (index < 7 && channelFlags[index] > 0) {
            selectedChannel = index

            var channel = 0
            while (channel < 7) {
                // Only visible channels are restyled. Enabled ones are fully opaque, with the
                // chosen one in azure and the rest in the tint color. Disabled ones are faded to
                // 0.3.
                if (channelLayouts[channel]!!.visibility == View.VISIBLE) {
                    if (channelFlags[channel] > 0) {
                        channelTexts[channel]!!.alpha = 1.0f
                        if (index == channel) {
                            channelTexts[channel]!!.setTextColor(
                                ContextColors.getColor(requireActivity(), R.color.azure))
                            val imageRes = imageResByChannel.get(index, noValue)

                            if (imageRes != noValue) {
                                // A height channel puts its image in the vertical selector and a
                                // "none" image in the horizontal one. Other channels do the
                                // reverse.
                                if (index == 5 || index == 6) {
                                    horiSelectImage!!.setImageResource(
                                        R.drawable.beamdetail_select_no)
                                    vertSelectImage!!.setImageResource(imageRes)
                                } else {
                                    horiSelectImage!!.setImageResource(imageRes)
                                    vertSelectImage!!.setImageResource(
                                        R.drawable.beamdetail_select_h_no)
                                }
                            }
                        } else {
                            channelTexts[channel]!!.setTextColor(
                                ContextColors.getColor(requireActivity(), R.color.tint_color))
                        }
                    } else {
                        channelTexts[channel]!!.alpha = 0.3f
                        channelTexts[channel]!!.setTextColor(
                            ContextColors.getColor(requireActivity(), R.color.tint_color))
                    }
                }

                ++channel
            }
            val resId = labelResByChannel.get(index, noValue)
            if (resId != noValue) {
                focusText!!.text = getString(resId)
            }

            // If the tone is playing, it is moved to the newly selected channel. setTestTone sees
            // a different channel, sends "on" for it and restarts the timeout.
            if (activeTestChannel < 7) {
                setTestTone(true, false)
            }

            if (index < 7) {
                val pr = angleRanges[index]
                if (pr != null) {
                    // The seek bar runs from 0 to the span of the range. With min -30 and max 30,
                    // max becomes 60 and progress 0 stands for -30.
                    angleSeekBar!!.max = pr.max - pr.min

                    if (index == 5 || index == 6) {
                        angleLabel!!.text = getString(R.string.text_vertical_angle)
                        angleCenterMark!!.visibility = View.GONE
                    } else {
                        angleLabel!!.text = getString(R.string.text_horizontal_angle)
                        angleCenterMark!!.visibility = View.VISIBLE
                    }

                    // Values are reloaded from the zone only when idle, so an edit in progress is
                    // not overwritten.
                    if (angleSeekState == 0) {
                        var angle = 0
                        if (channelLayouts[index]!!.visibility == View.VISIBLE) {
                            val zone = localZone
                            if (zone != null && zone.sleepTimer != null) {
                                val chSetting = getChannelSetting(localZone!!.sleepTimer, index)
                                if (chSetting != null) {
                                    // The height pair reads field d when its a flags have the
                                    // VERTICAL_ANGLE bit, and other channels read c under
                                    // HORIZONTAL_ANGLE. A cleared bit gives 0.
                                    angle = when (index) {
                                        5, 6 -> {
                                            (if ((chSetting.a and FeatureFlags.VERTICAL_ANGLE) > 0) {
                                                chSetting.d
                                            } else {
                                                0
                                            })
                                        }

                                        else -> {
                                            (if ((chSetting.a and FeatureFlags.HORIZONTAL_ANGLE) > 0) {
                                                chSetting.c
                                            } else {
                                                0
                                            })
                                        }
                                    }
                                }
                            }
                        }
                        // If 0, or the loaded value, lies outside this channel's range, setAngle
                        // rejects it. currentAngle then keeps the previous channel's value, and
                        // the text and progress show that value.
                        setAngle(angle, index)
                        updateAngleText(currentAngle, index)
                        updateAngleProgress(currentAngle, index)
                    }

                    // At a bound, the matching button is dimmed to 0.2 and made unclickable. If it
                    // was held, its repeat is cancelled first and the state goes back to idle.
                    if (currentAngle == pr.min) {
                        if (angleMinusButton!!.isPressed) {
                            angleMinusButton!!.isPressed = false
                            stopAngleRepeat()
                            angleSeekState = 0
                        }
                        angleMinusPressed = false
                        angleMinusButton!!.alpha = 0.2f
                        angleMinusButton!!.isClickable = false
                    } else {
                        angleMinusButton!!.alpha = 1.0f
                        angleMinusButton!!.isClickable = true
                    }

                    if (currentAngle == pr.max) {
                        if (anglePlusButton!!.isPressed) {
                            anglePlusButton!!.isPressed = false
                            stopAngleRepeat()
                            angleSeekState = 0
                        }
                        anglePlusPressed = false
                        anglePlusButton!!.alpha = 0.2f
                        anglePlusButton!!.isClickable = false
                    } else {
                        anglePlusButton!!.alpha = 1.0f
                        anglePlusButton!!.isClickable = true
                    }
                }
            }
            if (index < 7) {
                val range = levelRanges[index]
                if (range != null) {
                    levelSeekBar!!.max = range.max - range.min

                    if (levelSeekState == 0) {
                        var level = 0
                        if (channelLayouts[index]!!.visibility == View.VISIBLE) {
                            val zone = localZone
                            if (zone != null && zone.sleepTimer != null) {
                                val chSetting = getChannelSetting(localZone!!.sleepTimer, index)
                                // The level is read from field b only when the a flags have the
                                // LEVEL bit; otherwise it is 0.
                                if (chSetting != null && (chSetting.a and FeatureFlags.LEVEL) > 0) {
                                    level = chSetting.b
                                }
                            }
                        }
                        setLevel(level, index)
                        updateLevelText(currentLevel)
                        updateLevelProgress(currentLevel, index)
                    }
                    // The level buttons follow the same bound rules as the angle buttons. The
                    // returns below only end the method.
                    if (currentLevel == range.min) {
                        if (levelMinusButton!!.isPressed) {
                            levelMinusButton!!.isPressed = false
                            stopLevelRepeat()
                            levelSeekState = 0
                        }
                        levelMinusPressed = false
                        levelMinusButton!!.alpha = 0.2f
                        levelMinusButton!!.isClickable = false
                    } else {
                        levelMinusButton!!.alpha = 1.0f
                        levelMinusButton!!.isClickable = true
                    }

                    if (currentLevel == range.max) {
                        if (levelPlusButton!!.isPressed) {
                            levelPlusButton!!.isPressed = false
                            stopLevelRepeat()
                            levelSeekState = 0
                        }
                        levelPlusPressed = false
                        levelPlusButton!!.alpha = 0.2f
                        levelPlusButton!!.isClickable = false
                        return
                    }
                    levelPlusButton!!.alpha = 1.0f
                    levelPlusButton!!.isClickable = true
                    return
                }
            }
        }
    }

    /**
     * Ignores calls for another zone or URL. For this zone, the dialog stays open only while
     * toneTimer.value is "on", and a missing zone or toneTimer also dismisses it.
     */
    fun refreshToneState(zoneNum: Int, controlUrl: String?) {
        val currentUrl = this.controlUrl
        if (currentUrl != null && currentUrl == controlUrl && zoneNumber == zoneNum) {
            if (localZone != null && localZone!!.toneTimer != null) {
                volumeController!!.refreshState()
                if ("on" == localZone!!.toneTimer!!.value) {
                    return
                }
            }
            dismiss()
        }
    }

    /**
     * Ignores calls for another zone or URL, and does nothing when the zone is null. Only visible
     * channels have their flags and enabled state refreshed.
     */
    fun loadSettings(zoneNum: Int, controlUrl: String?) {
        if (this.controlUrl == controlUrl && zoneNumber == zoneNum) {
            val zone = localZone
            if (zone != null) {
                val sleep = zone.sleepTimer
                if (sleep != null) {
                    var no_found = true
                    var index = 0
                    while (index < 7) {
                        if (channelLayouts[index]!!.visibility == View.VISIBLE) {
                            val chSetting = getChannelSetting(sleep, index)
                            if (chSetting != null) {
                                channelFlags[index] = chSetting.a
                                channelLayouts[index]!!.isEnabled = channelFlags[index] > 0
                                if (channelFlags[index] > 0) {
                                    no_found = false
                                }
                            }
                        }
                        ++index
                    }
                    // Selection order: keep the current channel if it is valid, enabled and
                    // visible; otherwise pick center (2) if its flag is set; otherwise dismiss.
                    // For example, selectedChannel 8 with a center flag of 3 selects center, but a
                    // set FL flag alone with center at 0 dismisses.
                    if (!no_found) {
                        if (selectedChannel < 7 && channelLayouts[selectedChannel]!!.isEnabled && channelLayouts[selectedChannel]!!.visibility == View.VISIBLE) {
                            selectChannel(selectedChannel)
                            return
                        }
                        if (channelFlags[2] > 0) {
                            selectChannel(2)
                            return
                        }
                    }
                }
                dismiss()
            }
        }
    }

    /**
     * Moves down one range.step and refreshes the text and seek bar only when the value actually
     * changed. With currentAngle 10 and step 5, the result is 5.
     */
    fun decreaseAngle(index: Int) {
        if (index < 7) {
            val range = angleRanges[index] ?: return
            if (range.min < currentAngle && setAngle(currentAngle - range.step, index)) {
                updateAngleText(currentAngle, index)
                updateAngleProgress(currentAngle, index)
            }
        }
    }

    fun decreaseLevel(index: Int) {
        if (index < 7) {
            val range = levelRanges[index] ?: return

            if (range.min < currentLevel && setLevel(currentLevel - range.step, index)) {
                updateLevelText(currentLevel)
                updateLevelProgress(currentLevel, index)
            }
        }
    }

    /**
     * Moves up one step. It is a no-op at range.max or when setAngle rejects the new value.
     */
    fun increaseAngle(index: Int) {
        if (index < 7) {
            val range = angleRanges[index] ?: return

            if (currentAngle < range.max && setAngle(currentAngle + range.step, index)) {
                updateAngleText(currentAngle, index)
                updateAngleProgress(currentAngle, index)
            }
        }
    }

    fun increaseLevel(index: Int) {
        if (index < 7) {
            val range = levelRanges[index] ?: return

            if (currentLevel < range.max && setLevel(currentLevel + range.step, index)) {
                updateLevelText(currentLevel)
                updateLevelProgress(currentLevel, index)
            }
        }
    }

    /**
     * Height channels send the value as the vertical argument and the others as the horizontal
     * argument. The unused arguments are passed as null.
     */
    fun sendAngle(angle: Int, index: Int) {
        if (index < 7) {
            val h: Int?
            val v: Int?
            if (index != 5 && index != 6) {
                h = angle
                v = null
            } else {
                v = angle
                h = null
            }
            deviceManager!!.setChannelSettings(controlUrl, zoneNumber, labels[index], null, null, h, v)
        }
    }

    fun sendLevel(level: Int, index: Int) {
        if (index < 7) {
            deviceManager!!.setChannelSettings(controlUrl, zoneNumber, labels[index], level, null, null, null)
        }
    }

    /**
     * Returns true only when the value is within [min, max] and differs from currentAngle after
     * rounding. The rounding uses Kotlin's %, which keeps the sign, so it moves toward zero in
     * multiples of step counted from 0: 17 becomes 15 and -17 becomes -15 with step 5. The step
     * must be nonzero.
     */
    fun setAngle(angle: Int, index: Int): Boolean {
        var angle = angle
        if (index < 7) {
            val range = angleRanges[index]
            if (range != null && range.min <= angle && angle <= range.max) {
                angle -= angle % range.step

                if (currentAngle != angle) {
                    currentAngle = angle
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same rules as setAngle, applied to currentLevel and levelRanges.
     */
    fun setLevel(level: Int, index: Int): Boolean {
        var level = level
        if (index < 7) {
            val range = levelRanges[index]
            if (range != null && range.min <= level && level <= range.max) {
                level -= level % range.step

                if (currentLevel != level) {
                    currentLevel = level
                    return true
                }
            }
        }
        return false
    }

    /**
     * The tone can be on only with a selected channel; otherwise the target is 8 and the state is
     * off. A request is sent only when the target channel changes, unless force is set. Turning
     * the tone off for 8 sends the "center" fallback label.
     */
    fun setTestTone(switchOn: Boolean, force: Boolean) {
        var on = switchOn
        val channel = if (!on || selectedChannel >= 7) {
            on = false
            8
        } else {
            selectedChannel
        }
        if (activeTestChannel != channel || force) {
            activeTestChannel = channel
            binding.spacerTwo.isChecked = on
            // Each "on" removes the pending tone task and posts it again toneTimeout ms later.
            if (on) {
                if (toneRunnable == null) {
                    toneRunnable = PeriodicUpdateTask(this, 2)
                } else {
                    getToneHandler().removeCallbacks(toneRunnable!!)
                }
                getToneHandler().postDelayed(toneRunnable!!, toneTimeout)
            } else if (toneRunnable != null) {
                getToneHandler().removeCallbacks(toneRunnable!!)
            }
            deviceManager!!.setChannelSettings(controlUrl, zoneNumber,
                labels.get(activeTestChannel, "center"),
                null, on, null, null)
        }
    }

    /**
     * Removes only pending posts of the repeat task. The seek task and the state are left to the
     * caller.
     */
    fun stopAngleRepeat() {
        if (angleRepeatRunnable != null) {
            getAngleRepeatHandler().removeCallbacks(angleRepeatRunnable!!)
        }
    }

    fun stopLevelRepeat() {
        if (levelRepeatRunnable != null) {
            getLevelRepeatHandler().removeCallbacks(levelRepeatRunnable!!)
        }
    }


    /**
     * Sets progress as the offset from min. Values outside the range leave the seek bar untouched.
     */
    fun updateAngleProgress(angle: Int, index: Int) {
        if (index < 7) {
            val range = angleRanges[index]
            if (range != null) {
                val min = range.min
                if (min <= angle && angle <= range.max) {
                    angleSeekBar!!.progress = angle - min
                }
            }
        }
    }

    /**
     * 0 shows as "0°". Other horizontal values get a one-character right or left prefix from their
     * sign, and height channels get none. The magnitude is padded to two characters, so -5
     * horizontal becomes the left character followed by " 5°".
     */
    fun updateAngleText(angle: Int, index: Int) {
        if (index < 7 && angleRanges[index] != null) {

            val sb = StringBuilder()

            if (angle == 0) {
                sb.append(angle)
            } else {
                if (index != 5 && index != 6) {
                    sb.append(getString(if (angle > 0) R.string.text_right_one_char else R.string.text_left_one_char))
                }

                sb.append(String.format("%2d", abs(angle)))

            }
            sb.append("\u00b0")
            angleText!!.text = sb.toString()
        }
    }

    fun updateLevelProgress(level: Int, index: Int) {
        if (index < 7) {
            val range = levelRanges[index]
            if (range != null) {
                val min = range.min
                if (min <= level && level <= range.max) {
                    levelSeekBar!!.progress = level - min
                }
            }
        }
    }

    fun updateLevelText(level: Int) {
        levelValueText!!.text = level.toString()
    }

    /**
     * All handlers are bound to the main looper, so every posted task runs on the UI thread
     * alongside these listeners.
     */
    fun getLevelRepeatHandler(): Handler {
        if (levelRepeatHandler == null) {
            levelRepeatHandler = Handler(Looper.getMainLooper())
        }
        return levelRepeatHandler!!
    }

    fun getAngleRepeatHandler(): Handler {
        if (angleRepeatHandler == null) {
            angleRepeatHandler = Handler(Looper.getMainLooper())
        }
        return angleRepeatHandler!!
    }

    fun getLevelSeekHandler(): Handler {
        if (levelSeekHandler == null) {
            levelSeekHandler = Handler(Looper.getMainLooper())
        }
        return levelSeekHandler!!
    }

    fun getAngleSeekHandler(): Handler {
        if (angleSeekHandler == null) {
            angleSeekHandler = Handler(Looper.getMainLooper())
        }
        return angleSeekHandler!!
    }

    fun getToneHandler(): Handler {
        if (toneHandler == null) {
            toneHandler = Handler(Looper.getMainLooper())
        }
        return toneHandler!!
    }

    /**
     * Drops every pending message and both handlers and tasks, so later use creates fresh ones.
     * The tone "off" request itself comes from onPause, which runs before this.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (angleSeekHandler != null) {
            angleSeekHandler!!.removeCallbacksAndMessages(null)
            angleSeekHandler = null
        }
        angleSeekRunnable = null
        if (levelSeekHandler != null) {
            levelSeekHandler!!.removeCallbacksAndMessages(null)
            levelSeekHandler = null
        }
        levelSeekRunnable = null
        if (angleRepeatHandler != null) {
            angleRepeatHandler!!.removeCallbacksAndMessages(null)
            angleRepeatHandler = null
        }
        angleRepeatRunnable = null
        if (levelRepeatHandler != null) {
            levelRepeatHandler!!.removeCallbacksAndMessages(null)
            levelRepeatHandler = null
        }
        levelRepeatRunnable = null
        if (toneHandler != null) {
            toneHandler!!.removeCallbacksAndMessages(null)
            toneHandler = null
        }
        toneRunnable = null
    }
}
