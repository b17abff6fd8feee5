/*
 * Shows a full-screen dialog that mirrors and edits a receiver's speaker setup. onStart sends two
 * commands to the device and draws the panel at once from what the zone already holds. After that,
 * updateSeekBarHandlers redraws it on each device report for this panel's control URL. Switch taps
 * send a request immediately, and level bars send only when the finger lifts; both then call
 * scheduleRefresh, which keeps at most one deferred refresh queued on the main-thread handler.
 * Level rows are inflated once and carry their channel index in their tag, so CHANNELS,
 * CHANNEL_NAMES, channelSettings and channelLevel must keep the same index order.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.listeners.SwitchingItemClickListener
import app.model.BeamLevel
import app.model.BeamParams
import app.search.AlertDialogFragment
import app.surround.TaskRunnable
import com.dalratix.av.musiccastcontroller.R

/**
 * Speaker setup of a receiver (the YPAO settings): YPAO on or off, speakers A/B, the front speaker
 * size, the subwoofer crossover, the speaker equalizer and the level of each speaker channel.
 * Values come from the speaker settings and the YPAO configuration of the main zone; a change is
 * sent at once and the panel follows the device again 2 s after the last change.
 */
class YpaoSettingsDialogFragment : ManagedFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set by a user change; the deferred refresh (TaskRunnable kind 5) clears it and reloads the
     * panel from the device.
     */
    var pendingUpdate = false
    /**
     * Bound to the main looper, so the deferred refresh touches views on the UI thread; onStop
     * drops anything still queued.
     */
    val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * One instance for the fragment's life; every scheduleRefresh posts this same runnable.
     */
    val refreshTask = TaskRunnable(5, this)
    /** The name the deferred refresh (TaskRunnable kind 5) passes to updateSeekBarHandlers. */
    val deviceId: String?
        get() = controlUrl

    /**
     * View references are set in onCreateDialog. updateSeekBarHandlers uses them with !! and is
     * guarded only by fragmentView being non-null.
     */
    private var ypaoSwitch: SwitchCompat? = null
    private var equalizerSwitch: SwitchCompat? = null
    private var speakerAbRow: View? = null
    private var speakerAbText: TextView? = null
    private var sizeRow: View? = null
    private var sizeText: TextView? = null
    private var crossoverRow: View? = null
    private var crossoverText: TextView? = null
    private var levelContainer: LinearLayout? = null
    /** The id of the seek bar under the user's finger; it is not moved by device updates. */
    private var activeSeekBar: SeekBar? = null
    /**
     * levelBars[k] and levelTexts[k] belong to the same row. A bar's tag is its index into
     * CHANNELS, which differs from k when channels are skipped: with no center level, the surround
     * L bar sits at k = 2 but has tag 3.
     */
    private val levelBars = ArrayList<SeekBar>()
    private val levelTexts = ArrayList<TextView>()

    /**
     * Brings every row up to date from the device state, for updates of this panel's device only.
     */
    fun updateSeekBarHandlers(url: String?) {
        // Returns when there is no zone, when the views do not exist yet, or when the report is
        // for another device's URL.
        val room = currentZone ?: return
        if (fragmentView == null || controlUrl != url) {
            return
        }
        val ypao = room.tunerInfo
        // When tunerInfo is null, the switch keeps its current state.
        if (ypao != null && ypaoSwitch!!.isChecked != ypao.ypaoSetting) {
            ypaoSwitch!!.isChecked = ypao.ypaoSetting
        }
        val ab = room.zoneNames
        // The A/B row shows only when the device has both speaker features; with just one of them
        // it is hidden.
        if (room.hasDeviceFeature("speaker_a") && room.hasDeviceFeature("speaker_b")) {
            speakerAbRow!!.visibility = View.VISIBLE
            if (ab != null) {
                // If both flags are set the row shows A+B, and if neither is set it shows Off.
                speakerAbText!!.text = getString(
                    if (ab.speakerA && ab.speakerB) R.string.text_ypao_a_plus_b
                    else if (ab.speakerA) R.string.text_ypao_a
                    else if (ab.speakerB) R.string.text_ypao_b
                    else R.string.text_off
                )
            }
        } else {
            speakerAbRow!!.visibility = View.GONE
        }
        val common = room.features?.speakerSettings?.common
        val params = room.sleepTimer
        // The row is hidden when common is null or lists no "front" sizes, and the size dialog in
        // onClick returns early in the same case.
        sizeRow!!.visibility = if (common?.o?.get("front").isNullOrEmpty()) View.GONE else View.VISIBLE
        crossoverRow!!.visibility = if (common == null || common.n.isEmpty()) View.GONE else View.VISIBLE
        if (params != null) {
            sizeText!!.text = params.frontSpeakerSize ?: ""
            // When the subwoofer is disabled, the row shows Off whatever the crossover value is.
            crossoverText!!.text = if (params.subwooferEnabled) params.subwooferCrossover.toString() else getString(R.string.text_off)
            if (equalizerSwitch!!.isChecked != params.equalizer) {
                equalizerSwitch!!.isChecked = params.equalizer
            }
            buildLevelRows(params)
        }
    }

    /**
     * One row per channel the speaker settings report, each bar spanning the channel's level
     * range. Rows are built once and then only moved.
     */
    private fun buildLevelRows(params: BeamParams) {
        // Without speaker settings no rows are built or moved.
        val speakers = currentZone!!.features?.speakerSettings ?: return
        // Rows are built only while the list is empty. A channel missing at that first build never
        // gets a row later.
        if (levelBars.isEmpty()) {
            for (i in CHANNELS.indices) {
                // A channel gets a row only if it has both a level range and a current level.
                val range = channelSettings(speakers, i)?.m?.get("level") ?: continue
                if (channelLevel(params, i) == null) continue
                val row = requireActivity().layoutInflater.inflate(R.layout.row_ypao_level, levelContainer, false)
                (row.findViewById<View>(R.id.text_ypao_level_name) as TextView).setText(CHANNEL_NAMES[i])
                val bar = row.findViewById<View>(R.id.seekBar_ypao_level) as SeekBar
                // Progress starts at 0, so the bar spans max − min and the level is progress +
                // min. For example, a range of −10 to 10 gives max 20, and level −3 sits at
                // progress 7.
                bar.max = range.max - range.min
                bar.tag = i
                bar.setOnSeekBarChangeListener(this)
                levelBars.add(bar)
                levelTexts.add(row.findViewById<View>(R.id.text_ypao_level_value) as TextView)
                levelContainer!!.addView(row)
            }
        }
        for (k in levelBars.indices) {
            val bar = levelBars[k]
            val i = bar.tag as Int
            val range = channelSettings(speakers, i)?.m?.get("level") ?: continue
            val level = channelLevel(params, i)?.b ?: continue
            levelTexts[k].text = level.toString()
            // The bar being dragged is left alone so a device report cannot pull it away from the
            // finger; its text is still updated.
            if (bar != activeSeekBar) {
                bar.progress = level - range.min
            }
        }
    }

    /**
     * Index 5, and any index above it, maps to the subwoofer.
     */
    private fun channelSettings(speakers: app.model.BeamConfig, index: Int) = when (index) {
        0 -> speakers.frontL
        1 -> speakers.frontR
        2 -> speakers.center
        3 -> speakers.surrL
        4 -> speakers.surrR
        else -> speakers.swfr
    }

    private fun channelLevel(params: BeamParams, index: Int): BeamLevel? = when (index) {
        0 -> params.frontL
        1 -> params.frontR
        2 -> params.center
        3 -> params.surroundL
        4 -> params.surroundR
        else -> params.swfr
    }

    /** Marks a user change and reloads the panel from the device 2 s after the last one. */
    private fun scheduleRefresh() {
        pendingUpdate = true
        // Cancelling whatever is queued means a burst of changes yields one refresh. For example,
        // changes at 0 s and 1.5 s give a single refresh at 3.5 s.
        refreshHandler.removeCallbacksAndMessages(null)
        refreshHandler.postDelayed(refreshTask, 2000L)
    }

    override fun onStart() {
        super.onStart()
        deviceManager!!.sendCommand(45057, zoneNumber, controlUrl)
        deviceManager!!.sendCommand(45064, zoneNumber, controlUrl)
        // The panel is drawn from cached zone state without waiting for the two commands above.
        updateSeekBarHandlers(controlUrl)
    }

    override fun onStop() {
        super.onStop()
        // Stops a queued refresh from running after the panel is no longer visible.
        refreshHandler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View) {
        // Without a current zone every click is ignored, the back button included.
        val room = currentZone ?: return
        when (v.id) {
            R.id.btn_back -> dismiss()
            R.id.layout_ypao_setting_switch -> {
                val on = !ypaoSwitch!!.isChecked
                // The switch is flipped locally before the request goes out, so the UI does not
                // wait for the device.
                ypaoSwitch!!.isChecked = on
                deviceManager!!.sendRequest(controlUrl, 45065, zoneNumber, on)
                scheduleRefresh()
            }
            R.id.layout_speaker_equalizer -> {
                val on = !equalizerSwitch!!.isChecked
                equalizerSwitch!!.isChecked = on
                deviceManager!!.sendRequest(controlUrl, 45063, zoneNumber, on)
                scheduleRefresh()
            }
            R.id.layout_ypao_speaker_ab -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_speaker_ab)
                val entries = arrayListOf(
                    getString(R.string.text_ypao_a), getString(R.string.text_ypao_b),
                    getString(R.string.text_ypao_a_plus_b), getString(R.string.text_off)
                )
                dialog.setListItems(entries, SwitchingItemClickListener(5, this))
                dialog.setNegativeButton(R.string.text_close, DismissListener(29))
                dialog.show(parentFragmentManager, "")
            }
            R.id.layout_ypao_speaker_size -> {
                // Returns without opening a list when the device lists no front sizes.
                val sizes = room.features?.speakerSettings?.common?.o?.get("front") ?: return
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_ypao_speaker_setup)
                dialog.setListItems(sizes, ListItemClickListener(sizes, this, 1))
                dialog.setNegativeButton(R.string.text_close, DismissListener(29))
                dialog.show(parentFragmentManager, "")
            }
            R.id.layout_ypao_crossover -> {
                // Returns without opening a list when the device lists no crossover values.
                val crossovers = room.features?.speakerSettings?.common?.n ?: return
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_subwoofer)
                dialog.setListItems(crossovers, ListItemClickListener(crossovers, this, 0))
                dialog.setNegativeButton(R.string.text_close, DismissListener(29))
                dialog.show(parentFragmentManager, "")
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Programmatic moves from buildLevelRows set the text themselves, so only drags are
        // handled here.
        if (!fromUser) return
        val speakers = currentZone?.features?.speakerSettings ?: return
        val i = seekBar.tag as Int
        val range = channelSettings(speakers, i)?.m?.get("level") ?: return
        // While dragging, only the label follows the finger; nothing is sent until
        // onStopTrackingTouch.
        levelTexts[levelBars.indexOf(seekBar)].text = (progress + range.min).toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Marks the bar so buildLevelRows does not move it during the drag.
        activeSeekBar = seekBar
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Cleared before sending, so the next device report may position this bar again.
        activeSeekBar = null
        val speakers = currentZone?.features?.speakerSettings ?: return
        val i = seekBar.tag as Int
        val range = channelSettings(speakers, i)?.m?.get("level") ?: return
        // The level is sent once per drag, under the channel's device name from CHANNELS,
        // converted back from progress by adding the range minimum.
        deviceManager!!.setChannelSettings(controlUrl, zoneNumber, CHANNELS[i], seekBar.progress + range.min, null, null, null)
        scheduleRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_ypao_setting, null, false)
        fragmentView = view
        ViewUtils.setLayoutSize(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        (view.findViewById<View>(R.id.text_title) as TextView).setText(R.string.text_ypao_speaker_setup)
        view.findViewById<View>(R.id.layout_ypao_setting_switch).setOnClickListener(this)
        ypaoSwitch = view.findViewById(R.id.switch_ypao_setting)
        speakerAbRow = view.findViewById(R.id.layout_ypao_speaker_ab)
        speakerAbRow!!.setOnClickListener(this)
        speakerAbText = view.findViewById(R.id.text_ypao_speaker_ab)
        sizeRow = view.findViewById(R.id.layout_ypao_speaker_size)
        sizeRow!!.setOnClickListener(this)
        sizeText = view.findViewById(R.id.text_ypao_speaker_size)
        crossoverRow = view.findViewById(R.id.layout_ypao_crossover)
        crossoverRow!!.setOnClickListener(this)
        crossoverText = view.findViewById(R.id.text_ypao_crossover)
        view.findViewById<View>(R.id.layout_speaker_equalizer).setOnClickListener(this)
        equalizerSwitch = view.findViewById(R.id.switch_speaker_equalizer)
        levelContainer = view.findViewById(R.id.layout_ypao_levels)

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ViewUtils.applyDialogWindow(
            ViewUtils.attachToDialog(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, view),
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, 32
        )
        return dialog
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /** Channel names the device uses, in the order of the level rows. */
        private val CHANNELS = arrayOf("front_l", "front_r", "center", "surr_l", "surr_r", "swfr")
        /**
         * Label resources, indexed like CHANNELS; the two arrays must stay in the same order.
         */
        private val CHANNEL_NAMES = intArrayOf(
            R.string.text_beam_front_l, R.string.text_beam_front_r, R.string.text_beam_center,
            R.string.text_beam_surround_l, R.string.text_beam_surround_r, R.string.text_subwoofer
        )
    }
}
