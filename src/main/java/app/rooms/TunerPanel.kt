/*
 * Drives the tuner part of the now-playing view. It finds the band buttons, step buttons, seek bar
 * and FM/AM/DAB info views under rootView, and it is the click, long-click and seek-bar listener
 * for them. Button presses and seek-bar moves become commands sent through commander.
 * updateTunerInfo reads the room's tuner state through the host fragment and redraws the band
 * highlight, frequency, station text and scrolling label. A main-thread Handler runs delayed
 * ServiceLabelUpdater tasks, and refreshes clear its pending tasks before they post new ones.
 */
package app.rooms

import app.model.ParamRange
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import app.analytics2.AnalyticsHelper
import app.base.QueueFragment
import app.model.SettingsRecord
import app.res.ContextColors
import app.search.AlertDialogFragment
import app.settings.Helpers
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll

/**
 * One instance listens to every button and the seek bar. The callbacks below choose what to do by
 * view id.
 */
class TunerPanel(val rootView: View) : View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {

    val tunerProgress: ProgressBar = rootView.findViewById(R.id.progress_tuner)
    val scrollSongText: HorizontalAutoScroll = rootView.findViewById(R.id.scroll_song_miniplayer)

    val btnAm: View = rootView.findViewById(R.id.btn_am)
    val textBtnAm: TextView = rootView.findViewById(R.id.text_btn_am)
    val btnFm: View = rootView.findViewById(R.id.btn_fm)
    val textBtnFm: TextView = rootView.findViewById(R.id.text_btn_fm)
    val btnTunerBack: ImageView = rootView.findViewById(R.id.btn_tuner_back)
    val btnTunerNext: ImageView = rootView.findViewById(R.id.btn_tuner_next)
    val tunerSeekBar: SeekBar = rootView.findViewById(R.id.seekbar_tuner)

    val freqText: TextView = rootView.findViewById(R.id.textview_tunerinfo_freq)
    val bandText: TextView = rootView.findViewById(R.id.textview_tunerinfo_band)
    val unitText: TextView = rootView.findViewById(R.id.textview_tunerinfo_unit)
    val serviceText: TextView = rootView.findViewById(R.id.textview_tunerinfo_service)

    val tunedIcon: ImageView = rootView.findViewById(R.id.ic_nowplaying_tuner_tuned)
    val btnDab: View = rootView.findViewById(R.id.btn_dab)
    val textBtnDab: TextView = rootView.findViewById(R.id.text_btn_dab)
    val dabInfoLayout: View = rootView.findViewById(R.id.layout_dabinfo)
    val dabServiceLabel: TextView = rootView.findViewById(R.id.textview_dab_servicelabel)
    val dabProgramType: TextView = rootView.findViewById(R.id.textview_dab_programtype)
    val dabDls: TextView = rootView.findViewById(R.id.textview_dab_dls)
    val dabPlusText: TextView = rootView.findViewById(R.id.text_dab_dabplus)
    val dabCategory: TextView = rootView.findViewById(R.id.text_dab_category)
    val dabChannel: TextView = rootView.findViewById(R.id.text_dab_channel)
    val dabAudioMode: TextView = rootView.findViewById(R.id.text_dab_audiomode)
    val dabBitrate: TextView = rootView.findViewById(R.id.text_dab_bitrate)

    val btnQueue: View = rootView.findViewById(R.id.btn_queue)

    /**
     * The tune-aid buttons handled in onClick are not registered here. They reach this class only
     * if it is set as their click listener.
     */
    init {
        btnAm.setOnClickListener(this)
        btnFm.setOnClickListener(this)
        btnTunerBack.setOnClickListener(this)
        btnTunerBack.setOnLongClickListener(this)
        btnTunerNext.setOnClickListener(this)
        btnTunerNext.setOnLongClickListener(this)
        tunerSeekBar.setOnSeekBarChangeListener(this)
        btnDab.setOnClickListener(this)
    }

    /**
     * Every command path calls this with !!, so it must be set before the user can press a button
     * or drag the seek bar.
     */
    var commander: DeviceCommander? = null
    /**
     * The host fragment that supplies the zone and room info. updateTunerInfo returns null while
     * it is unset, but stepTuner, autoSeek and sendTunerFrequency need it to be non-null.
     */
    @JvmField
    var mBaseFragment: QueueFragment? = null
    /**
     * True from the start to the end of a touch drag on the tuner seek bar.
     */
    var isSeekTracking = false
    /**
     * The RDS id last seen with a service name. A ServiceLabelUpdater is rescheduled only when
     * this changes, so refreshes for the same station do not restart its 10 s delay.
     */
    var lastRdsServiceId = 0
    /**
     * Same role as lastRdsServiceId, but for the DAB settings kind value.
     */
    var lastDabServiceId = 0
    /**
     * The DAB state from the previous refresh. It lets updateTunerInfo spot the change from
     * initial_scan to ready.
     */
    var lastDabState: String? = null
    /**
     * All delayed label updates go through this one handler. removeCallbacksAndMessages(null) on
     * it therefore cancels every one still pending.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val logger = AnalyticsHelper(rootView.context, 19)
    var spare1 = 0
    var spare2 = 0
    var spare3 = 0
    /**
     * An optional dialog. While it is shown, DAB refreshes copy tune-aid progress into statusText
     * and secondaryStatusText.
     */
    var playerState: AlertDialogFragment? = null
    var statusText: TextView? = null
    var secondaryStatusText: TextView? = null

    /**
     * Sends a one-step relative tune for the current band. FM and AM send up or down with their
     * band-specific id, and DAB sends next or previous. Any other band, or missing zone, features,
     * tuner or play info, sends nothing.
     */
    fun stepTuner(up: Boolean) {
        val direction = if (up) "up" else "down"
        val frag = mBaseFragment!!
        frag.currentZone ?: return
        val roomInfo = Helpers.requireRoomInfoFromHost(frag)
        val bandInfo = roomInfo.features ?: return
        bandInfo.tuner ?: return
        val tunerPlayInfo = roomInfo.tunerPlayInfo ?: return
        when (tunerPlayInfo.query) {
            "fm" -> commander!!.sendPut(16389, direction)
            "am" -> commander!!.sendPut(16388, direction)
            "dab" -> {
                if (up) {
                    commander!!.sendPut(16393, "next")
                } else {
                    commander!!.sendPut(16393, "previous")
                }
            }
        }
    }

    /**
     * Long-press seek, sent only for FM and AM. A DAB or unknown band sends nothing.
     */
    fun autoSeek(up: Boolean) {
        val direction = if (up) "auto_up" else "auto_down"
        val frag = mBaseFragment!!
        frag.currentZone ?: return
        val roomInfo = Helpers.requireRoomInfoFromHost(frag)
        val bandInfo = roomInfo.features ?: return
        bandInfo.tuner ?: return
        val tunerPlayInfo = roomInfo.tunerPlayInfo ?: return
        when (tunerPlayInfo.query) {
            "fm" -> commander!!.sendPut(16389, direction)
            "am" -> commander!!.sendPut(16388, direction)
        }
    }

    /**
     * Turns the seek-bar position into an absolute frequency for the current band and sends it.
     * DAB has no branch, so nothing is sent while DAB is active.
     */
    fun sendTunerFrequency() {
        val frag = mBaseFragment!!
        frag.currentZone ?: return
        val roomInfo = Helpers.requireRoomInfoFromHost(frag)
        val bandInfo = roomInfo.features ?: return
        val tuner = bandInfo.tuner ?: return
        val tunerPlayInfo = roomInfo.tunerPlayInfo ?: return
        val progress = tunerSeekBar.getProgress()
        when (tunerPlayInfo.query) {
            "fm" -> {
                val config = (tuner.entries["fm"] as ParamRange)
                // Example: min 87500, step 50, progress 10 gives 87500 + 10 × 50 = 88000. The cast
                // throws if the fm entry is not a ParamRange.
                commander!!.setTunerFrequency(16389, config.min + progress * config.step)
            }
            "am" -> {
                val config = (tuner.entries["am"] as ParamRange)
                commander!!.setTunerFrequency(16388, config.min + progress * config.step)
            }
        }
    }

    /**
     * A dimmed alpha of 0.3 shows the step buttons as disabled, and clickable false stops their
     * taps.
     */
    fun setNavEnabled(enabled: Boolean) {
        val (alpha, clickable) = if (enabled) {
            1.0f to true
        } else {
            0.3f to false
        }
        btnTunerBack.alpha = alpha
        btnTunerNext.alpha = alpha
        btnTunerBack.isClickable = clickable
        btnTunerNext.isClickable = clickable
    }

    // Refreshes the band buttons and station info, returning the text shown in the scrolling label.
    fun updateTunerInfo(): String? {
        // Returns null, changing nothing, when the fragment, zone, features, tuner or play info is
        // missing, or when the band is not fm, am or dab.
        val frag = mBaseFragment ?: return null
        frag.currentZone ?: return null
        val roomInfo = Helpers.requireRoomInfoFromHost(frag)
        val bandInfo = roomInfo.features ?: return null
        val tuner = bandInfo.tuner ?: return null
        val tunerPlayInfo = roomInfo.tunerPlayInfo ?: return null
        val roomName = tunerPlayInfo.query
        // A cache of station names keyed by rds_program_service_user plus an id. It is only read
        // here, as a fallback when no live name is present.
        val optimizedPrefs = frag.requireActivity().getSharedPreferences("tuner_info_cache.dat", Context.MODE_PRIVATE)
        val progress = tunerSeekBar.getProgress()
        val isFm = "fm" == tunerPlayInfo.query

        // Each band branch lights its own button with the gradient background and white text, and
        // draws the other two as tinted outlines.
        if (isFm) {
            btnFm.setBackgroundResource(R.drawable.btn_general_grad_r22)
            textBtnFm.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.white))
            btnAm.setBackgroundResource(R.drawable.btn_general_stroke_tint_r22)
            textBtnAm.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.tint_color))
            btnDab.setBackgroundResource(R.drawable.btn_general_stroke_tint_r22)
            textBtnDab.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.tint_color))
            val config = (tuner.entries["fm"] as ParamRange)
            // Same calculation as sendTunerFrequency. Dividing by 1000 turns the value into the
            // MHz figure shown, so 88000 is passed on as 88.0.
            val freq = config.min + progress * config.step
            val freqDisplay = UiHelper.formatDistance(config.step, freq / 1000f)
            bandText.setText("FM")
            freqText.setText(freqDisplay)
            unitText.setText("MHz")
            serviceText.setText("")
            var displayText = "FM " + freqDisplay + " MHz"
            scrollSongText.setScrollText(displayText)

            setNavEnabled(true)

            // When a live RDS service name is present, it replaces the frequency in the service
            // text and in the scrolling label.
            val rdsInfo = tunerPlayInfo.filter
            if (rdsInfo != null && rdsInfo.second != null && rdsInfo.second!!.length != 0) {
                serviceText.setText(rdsInfo.second)
                displayText = "FM " + rdsInfo.second
                scrollSongText.setScrollText(displayText)
                val currentRdsId = tunerPlayInfo.end.minor
                if (currentRdsId != lastRdsServiceId) {
                    lastRdsServiceId = currentRdsId
                    // Clears any earlier update before scheduling a new one 10 s out. This leaves
                    // at most one pending, tied to the new station.
                    mainHandler.removeCallbacksAndMessages(null)
                    mainHandler.postDelayed(ServiceLabelUpdater(this, 0), 10000L)
                }
            } else {
                // With no live name, the FM branch falls back to the cached name for end.minor and
                // cancels any pending label update.
                val userEntry = tunerPlayInfo.end.minor
                val prefKey = "rds_program_service_user$userEntry"
                val rdsName = optimizedPrefs.getString(prefKey, null)
                if (rdsName != null && rdsName.length > 0) {
                    serviceText.setText(rdsName)
                    displayText = "FM $rdsName"
                    scrollSongText.setScrollText(displayText)
                }
                mainHandler.removeCallbacksAndMessages(null)
            }
            // The label text ends up as "FM <name>" when a name was found, or "FM <freq> MHz"
            // otherwise.
            return displayText
        }

        if ("am" == roomName) {
            btnFm.setBackgroundResource(R.drawable.btn_general_stroke_tint_r22)
            textBtnFm.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.tint_color))
            btnAm.setBackgroundResource(R.drawable.btn_general_grad_r22)
            textBtnAm.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.white))
            btnDab.setBackgroundResource(R.drawable.btn_general_stroke_tint_r22)
            textBtnDab.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.tint_color))
            val config = (tuner.entries["am"] as ParamRange)
            // The AM frequency is shown raw in kHz, with no scaling. For example, min 531, step 9
            // and progress 2 give 549.
            val freqDisplay = (config.min + progress * config.step).toString()
            bandText.setText("AM")
            freqText.setText(freqDisplay)
            unitText.setText("kHz")
            serviceText.setText("")
            var displayText = "AM " + freqDisplay + " kHz"
            scrollSongText.setScrollText(displayText)

            setNavEnabled(true)

            // AM looks up its cached name with start.minor, while FM uses end.minor. AM always
            // cancels pending label updates.
            val userEntry = tunerPlayInfo.start.minor
            val prefKey = "rds_program_service_user$userEntry"
            val rdsName = optimizedPrefs.getString(prefKey, null)
            if (rdsName != null && rdsName.length > 0) {
                serviceText.setText(rdsName)
                displayText = "AM $rdsName"
                scrollSongText.setScrollText(displayText)
            }
            mainHandler.removeCallbacksAndMessages(null)
            return displayText
        }

        // DAB clears the FM/AM frequency fields and fills the DAB info views from the play info's
        // settings record instead.
        if ("dab" == roomName) {
            val bg = R.drawable.btn_general_grad_r22
            val stroke = R.drawable.btn_general_stroke_tint_r22
            btnFm.setBackgroundResource(stroke)
            textBtnFm.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.tint_color))
            btnAm.setBackgroundResource(stroke)
            textBtnAm.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.tint_color))
            btnDab.setBackgroundResource(bg)
            textBtnDab.setTextColor(ContextColors.getColor(frag.requireActivity(), R.color.white))

            bandText.setText("")
            freqText.setText("")
            unitText.setText("")
            serviceText.setText("")

            // This stays null, and is returned as null, when the settings record is missing.
            var displayText: String? = null
            val settings = tunerPlayInfo.settings
            if (settings != null) {
                // The shuffled flag picks the DAB+ or DAB caption.
                var showDabPlus = settings.shuffled
                dabPlusText.setText(if (showDabPlus) "DAB+" else "DAB")

                val handlingType = settings.artist
                // The category always reads 2nd. Only its colour changes, using the main text
                // colour when artist is "secondary" and the grey colour otherwise.
                dabCategory.setText("2nd")
                val catColor = if ("secondary" == handlingType) {
                    ContextColors.getColor(frag.requireActivity(), R.color.text_main)
                } else {
                    ContextColors.getColor(frag.requireActivity(), R.color.ltGray_night_mode_customGray2)
                }
                dabCategory.setTextColor(catColor)

                var channel = settings.comment
                var audioMode = settings.album
                var bitrate = settings.year
                dabChannel.setText(channel)
                // Any audio mode other than "stereo", null included, is shown as mono.
                dabAudioMode.setText(if ("stereo" == audioMode) R.string.text_stereo else R.string.text_mono)
                dabBitrate.setText("$bitrate Kbps")

                val stationLabel = settings.lyrics
                val ptyLabel = settings.genre
                val dlsLabel = settings.source
                dabServiceLabel.setText(stationLabel)
                dabProgramType.setText(ptyLabel)
                dabDls.setText(dlsLabel)

                // The title field carries the DAB state. ready enables the step buttons, not_ready
                // disables them, and initial_scan and tune_aid show progress and disable them. Any
                // other value leaves the buttons as they were.
                val dabState = settings.title
                if ("ready" == dabState) {
                    setNavEnabled(true)
                    // The found-stations snackbar appears only on the refresh right after an
                    // initial scan ends. The count comes from settings.height.
                    if ("initial_scan" == lastDabState && tuner.names.contains("dab_initial_scan")) {
                        val found = settings.height.toString()
                        val msg = frag.getString(R.string.text_desc_found_stations) + found
                        UiHelper.showViewSnackbar(rootView, msg, 1)
                    }
                } else if ("not_ready" != dabState) {
                    if ("initial_scan" == dabState) {
                        dabServiceLabel.setText(R.string.text_dab_run_initial_scan)
                        var scanInfo = frag.getString(R.string.text_dab_desc_initial_scan)
                        // Scan percentage and the cancel hint are shown only if the tuner lists
                        // dab_initial_scan. Otherwise the program type is blanked.
                        if (tuner.names.contains("dab_initial_scan")) {
                            dabProgramType.setText(settings.width.toString() + "%")
                            scanInfo = scanInfo + " " + frag.getString(R.string.text_dab_desc_initial_scan_cancel)
                        } else {
                            dabProgramType.setText("")
                        }
                        dabDls.setText(scanInfo)
                        setNavEnabled(false)
                    } else if ("tune_aid" == dabState) {
                        dabServiceLabel.setText(R.string.text_dab_run_tuneaid)
                        dabProgramType.setText(settings.rating.toString() + "%")
                        setNavEnabled(false)
                    }
                } else {
                    setNavEnabled(false)
                }
                // Saved only after the checks above, so the next refresh compares against this
                // state.
                lastDabState = dabState

                displayText = "DAB $stationLabel"
                scrollSongText.setScrollText(displayText)
                // A new ServiceLabelUpdater is scheduled only for a non-empty station label whose
                // kind differs from the last one.
                if (stationLabel != null && stationLabel.length != 0) {
                    val currentB = settings.kind
                    if (currentB != lastDabServiceId) {
                        lastDabServiceId = currentB
                        mainHandler.removeCallbacksAndMessages(null)
                        mainHandler.postDelayed(ServiceLabelUpdater(this, 1), 10000L)
                    }
                }
            }

            // Mirror the tune-aid progress into the open dialog.
            val pd = playerState
            if (pd != null && pd.isShown()) {
                // Room info is fetched again here rather than reused. The mirror runs only when
                // that info still shows DAB in the tune_aid state.
                val dabInfo = Helpers.requireRoomInfoFromHost(mBaseFragment)
                var isTuneAidInfo = false
                var tuneAidRecord: SettingsRecord? = null
                if (dabInfo.features!!.tuner != null) {
                    val checkRoom = dabInfo.tunerPlayInfo
                    if (checkRoom != null && "dab" == checkRoom.query) {
                        tuneAidRecord = checkRoom.settings
                        if (tuneAidRecord != null && "tune_aid" == tuneAidRecord.title) {
                            isTuneAidInfo = true
                        }
                    }
                }
                // tuneAidRecord is non-null whenever isTuneAidInfo is true, so the !! below holds.
                // The status views are optional and skipped when null.
                if (isTuneAidInfo) {
                    statusText?.let {
                        it.setText(tuneAidRecord!!.comment)
                    }
                    secondaryStatusText?.let {
                        it.setText(tuneAidRecord!!.rating.toString() + "%")
                    }
                }
            }
            return displayText
        }
        return null
    }

    /**
     * This fires for user drags and for the setProgress calls in onClick. Both cases redraw the
     * info, but only user changes send a frequency here. Programmatic steps send their own.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar.id == R.id.seekbar_tuner) {
            updateTunerInfo()
            if (fromUser) {
                sendTunerFrequency()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        if (seekBar.id == R.id.seekbar_tuner) {
            isSeekTracking = true
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar.id == R.id.seekbar_tuner) {
            isSeekTracking = false
        }
    }

    /**
     * Room info is looked up through commander before the view id is checked, so this runs even
     * for ids that return early.
     */
    override fun onClick(view: View) {
        val roomInfo = Helpers.requireRoomInfoFromService(commander)
        val deviceZone = roomInfo.zoneIndex
        val zoneName = Helpers.requireRoomInfoFromService(commander).getCurrentZoneId()
        val logTag: String
        val resId = view.id
        when (resId) {
            R.id.btn_am -> {
                // One id selects the band, with am, dab or fm as its value.
                commander!!.sendPut(16387, "am")
                logTag = "tuner_am"
            }
            R.id.btn_dab -> {
                commander!!.sendPut(16387, "dab")
                logTag = "tuner_dab"
            }
            R.id.btn_fm -> {
                commander!!.sendPut(16387, "fm")
                logTag = "tuner_fm"
            }
            R.id.btn_tune_aid_back -> {
                commander!!.sendPut(16404, "down")
                logTag = "aid_back"
            }
            R.id.btn_tune_aid_next -> {
                commander!!.sendPut(16404, "up")
                logTag = "aid_next"
            }
            R.id.btn_tuner_back -> {
                val tunerSeekBar = tunerSeekBar
                // On a network device the step is done locally on the seek bar, wrapping from 0 to
                // max, and then sent as an absolute frequency. Other devices get a relative
                // stepTuner command.
                if (commander!!.isNetworkDevice()) {
                    if (tunerSeekBar.getProgress() > 0) {
                        tunerSeekBar.setProgress(tunerSeekBar.getProgress() - 1)
                    } else {
                        tunerSeekBar.setProgress(tunerSeekBar.getMax())
                    }
                    // Called even if setProgress did not change the value, for example when max is
                    // 0, so the current frequency is sent again.
                    sendTunerFrequency()
                } else {
                    stepTuner(false)
                }
                logTag = "tuner_previous"
            }
            R.id.btn_tuner_next -> {
                val tunerSeekBar = tunerSeekBar
                if (commander!!.isNetworkDevice()) {
                    // Wraps forward: at max the bar goes back to 0. For example, with max 100 the
                    // step after 100 is 0.
                    if (tunerSeekBar.getProgress() < tunerSeekBar.getMax()) {
                        tunerSeekBar.setProgress(tunerSeekBar.getProgress() + 1)
                    } else {
                        tunerSeekBar.setProgress(0)
                    }
                    sendTunerFrequency()
                } else {
                    stepTuner(true)
                }
                logTag = "tuner_next"
            }
            else -> return
        }
        // Logged only for the ids handled above. Unknown ids return before reaching this.
        logger.logNowPlaying("play_control", logTag, zoneName, roomInfo.deviceInfo.mModelName)
    }

    /**
     * Long presses on the step buttons start an auto seek.
     */
    override fun onLongClick(view: View): Boolean {
        val roomInfo = Helpers.requireRoomInfoFromService(commander)
        val deviceZone = roomInfo.zoneIndex
        val zoneName = Helpers.requireRoomInfoFromService(commander).getCurrentZoneId()
        val logTag: String
        val resId = view.id
        when (resId) {
            R.id.btn_tuner_back -> {
                autoSeek(false)
                logTag = "previous_longpress"
            }
            R.id.btn_tuner_next -> {
                autoSeek(true)
                logTag = "next_longpress"
            }
            else -> return true
        }
        logger.logNowPlaying("play_control", logTag, zoneName, roomInfo.deviceInfo.mModelName)
        // Always true, which consumes the long press, including for unhandled views.
        return true
    }
}
