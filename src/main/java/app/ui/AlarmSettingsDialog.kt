/*
 * Edits one alarm of the current zone in a panel dialog and sends it to the device. onCreateDialog
 * inflates the layout and routes every row click into onClick. onResume fills the fields once from
 * the zone's presets through loadAlarm, and the time, repeat-day, source and track rows open
 * further dialogs. The edited values live in plain fields shared by all methods: refreshOkState
 * recomputes from the source fields whether the volume row is usable, and the changed flag decides
 * whether back closes at once or asks for confirmation. On OK the fields are copied into an
 * AlarmEntry and sent either as a single alarm through setAlarm or, for multi-alarm zones, as a
 * JSON request that also updates the locally cached queue.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.binding.AlarmRepeatBinding
import app.binding.AlarmSettingsBinding
import app.model.AlarmEntry
import app.model.FeatureSet
import app.model.ParamRange
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.settings.Helpers
import app.settings.MultiItemClickListener
import app.util.StringUtils
import app.ui.util.UiHelper
import app.views.ViewFinder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.dalratix.av.musiccastcontroller.R
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

/**
 * The fragment is its own click, checked-change, seek-bar and dialog key listener. onCreateDialog
 * registers it for the seek bar and for key events, and forwards each row click to onClick through
 * a lambda.
 */
class AlarmSettingsDialog : ManagedFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    SeekBar.OnSeekBarChangeListener, DialogInterface.OnKeyListener {
    lateinit var bindingAlarmSettings: AlarmSettingsBinding
    /**
     * Zero-based position of the edited alarm in the zone's presets queue, read from the
     * "multi_alarm_num" argument in onCreate. The request sends it as number index + 1, so index 0
     * becomes alarm number 1. The OK path writes the entry back into the queue at this same
     * position.
     */
    var multiAlarmIndex: Int = 0
    lateinit var multiAlarmLayout: LinearLayout
    lateinit var dayOfWeekText: TextView
    lateinit var sourceText: TextView
    lateinit var timeText: TextView
    lateinit var titleText: TextView
    lateinit var trackLayout: LinearLayout
    lateinit var trackText: TextView
    /**
     * beep, repeat and snooze mirror their switches. onClick flips the switch first and then
     * copies its new state here, and loadAlarm sets both the switch and the field from the loaded
     * entry.
     */
    var beep: Boolean = false
    /**
     * Unsaved-edit flag. A user toggle, a source change, a picked time or a user drag of the
     * volume bar sets it, and only the end of loadAlarm clears it. While it is true, the back
     * button and the back key show confirmDiscard instead of closing.
     */
    @JvmField
    var changed: Boolean = false
    /** ClickDispatcher's name for changed, set when a time is picked. */
    var isTimeChanged: Boolean
        get() = changed
        set(value) { changed = value }
    /**
     * Bit set of repeat days for multi-alarm entries. It is tested against the FeatureFlags day
     * constants with AlarmEntry.isDaySet or hasDay, and sent as day_of_week.
     */
    var dayOfWeek: Int = 0
    /**
     * Seed values for the time picker. loadAlarm parses them from the HHMM time string and falls
     * back to 8:00 when the string is missing or not numeric.
     */
    var hour: Int = 0
    var minute: Int = 0
    /**
     * netusbInput and tunerBand matter only for preset sources. refreshOkState treats the value
     * "unknown" in either one as a source that cannot be played.
     */
    @JvmField
    var netusbInput: String? = null
    /**
     * For the resume playback type this holds the input to resume. The value "none" means no
     * source, which dims the volume row and blocks sending unless beep is on.
     */
    var playbackInput: String? = null
    @JvmField
    var playbackType: String? = null
    @JvmField
    var presetNumber: Int = 0
    @JvmField
    var presetType: String? = null
    var repeat: Boolean = false
    /**
     * Null until a loaded entry carries a snooze value or the user toggles it. The OK path copies
     * it into the entry only when it is non-null and the zone offers the "snooze" service.
     */
    var snooze: Boolean? = null
    var time: String? = null
    /** ClickDispatcher's name for time, the picked time as HHMM. */
    var timeValue: String?
        get() = time
        set(value) { time = value }
    @JvmField
    var tunerBand: String? = null
    /**
     * Absolute alarm volume: seek bar progress plus the minimum of the "alarm_volume" range. With
     * a minimum of 5, for example, progress 20 stores 25.
     */
    var volume: Int = 0
    lateinit var volumeSeekBar: SeekBar
    /**
     * Set only by loadAlarm and not by any volume code. Once it is true, later loadAlarm calls
     * return before touching any field.
     */
    var volumeInitialized: Boolean = false
    /**
     * Nullable because it comes from findViewById<TextView>, so onProgressChanged writes to it
     * with safe calls.
     */
    var volumeValueText: TextView? = null

    override fun onCheckedChanged(switch: CompoundButton, isChecked: Boolean) {
        switch.id
    }

    // Dims and disables the confirm control while the selected source cannot be played.
    fun refreshOkState() {
        // The row stays clickable only in the third branch. Cases are checked in order: beep off
        // with resume of input "none" is dimmed, and a netusb preset whose input is "unknown" is
        // dimmed. Otherwise any non-preset or non-tuner source, or a tuner preset with a known
        // band, is enabled. A tuner preset (tuner_common, am, fm or dab) whose band is "unknown"
        // is dimmed. For example, playbackType "preset", presetType "fm" and tunerBand "unknown"
        // reach the else branch and get alpha 0.3.
        var clickable: Boolean = false
        if (!beep && "resume" == playbackType && "none" == playbackInput) {
            bindingAlarmSettings.volumeRow.setAlpha(0.3f)
        } else if (playbackType == "preset" && presetType == "netusb" && netusbInput == "unknown") {
            bindingAlarmSettings.volumeRow.setAlpha(0.3f)
        } else if (playbackType != "preset"
            || !("tuner_common" == presetType || "am" == presetType || "fm" == presetType || "dab" == presetType)
            || tunerBand != "unknown") {
            bindingAlarmSettings.volumeRow.setAlpha(1.0f)
            clickable = true
        } else {
            bindingAlarmSettings.volumeRow.setAlpha(0.3f)
        }
        bindingAlarmSettings.volumeRow.isClickable = clickable
    }

    override fun onClick(v: View) {
        var position: Int
        val dialogFragment: AlertDialogFragment
        when (v.id) {
            R.id.btn_alarm_settings_ok -> {
                // The entry is always marked enabled, and its remaining fields copy the dialog's
                // current state as it stands at this moment.
                val alm: AlarmEntry = AlarmEntry()
                alm.beep = beep
                alm.enabled = true
                alm.playbackType = playbackType
                alm.presetNumber = presetNumber
                alm.presetType = presetType
                alm.playbackInput = playbackInput
                alm.time = time
                if (currentZone!!.hasServiceId("snooze") && snooze != null) {
                    alm.snooze = snooze!!
                }
                // These two checks skip sending entirely when beep is off with resume of "none",
                // or when a netusb preset has an unknown input. They are the negations of the
                // first two dimmed cases in refreshOkState.
                if (beep || "resume" != playbackType || "none" != playbackInput) {
                    if (playbackType != "preset" || presetType != "netusb" || netusbInput != "unknown") {
                        if (currentZone!!.hasServiceId("alarm")) {
                            // Single-alarm zones get the whole alarm through setAlarm, with the
                            // absolute volume and the repeat flag. dayOfWeek and the entry's own
                            // volume field are filled only on the multi-alarm path. When a zone
                            // offers both services, "alarm" wins here, as it does in loadAlarm.
                            deviceManager!!.setAlarm(controlUrl, zoneNumber, true, volume, "oneday", repeat, "oneday", alm)
                        } else if (currentZone!!.hasServiceId("multi_alarm")) {
                            alm.dayOfWeek = dayOfWeek
                            alm.volume = volume
                            val client = deviceManager!!.apiClient
                            val index: Int = multiAlarmIndex
                            // The request body is {"detail": {...}}. A resume source adds
                            // {"input"}, a preset adds {"type", "num"}, and snooze appears only
                            // when the entry holds a non-null value.
                            val request = JSONObject()
                            try {
                                val detail = JSONObject()
                                // The device numbers alarms from 1, so the zero-based index is
                                // shifted up by one.
                                detail.put("number", index + 1)
                                detail.put("enable", alm.enabled)
                                detail.put("time", alm.time)
                                detail.put("day_of_week", alm.dayOfWeek)
                                detail.put("beep", alm.beep)
                                detail.put("playback_type", alm.playbackType)
                                if ("resume" == alm.playbackType) {
                                    val resume = JSONObject()
                                    resume.put("input", alm.playbackInput)
                                    detail.put("resume", resume)
                                } else {
                                    if ("preset" != alm.playbackType) {
                                        // Other playback types are neither sent nor stored.
                                        return
                                    }
                                    val preset = JSONObject()
                                    preset.put("type", alm.presetType)
                                    preset.put("num", alm.presetNumber)
                                    detail.put("preset", preset)
                                }
                                detail.put("volume", alm.volume)
                                if (alm.snooze != null) {
                                    detail.put("snooze", alm.snooze!!)
                                }
                                request.put("detail", detail)
                                // sendRequest receives the control URL, the request code 40966,
                                // the zone number and the JSON text. A JSONException while
                                // building skips the send and falls through to the local update
                                // below.
                                client.sendRequest(controlUrl, 40966, zoneNumber, request.toString())
                            } catch (e: JSONException) {
                            }
                            // The local copy is overwritten only when the room exists and its
                            // source info is available. Then the listener is notified with code
                            // 40961, the same code onResume passes to requestInfo. queue.set needs
                            // index below the queue size, the same bound loadAlarm checks before
                            // reading.
                            if (client.getRoomByKey(zoneNumber, controlUrl) != null && client.getRoomByKey(
                                    zoneNumber, controlUrl)!!.sourceInfo!!.isAvailable!!) {
                                val presets = client.getRoomByKey(zoneNumber, controlUrl)!!.presets
                                if (presets != null) {
                                    presets.queue!!.set(index, alm)
                                    val resultListener = client.listener
                                    if (resultListener != null) {
                                        resultListener.onUpdateResult(zoneNumber, 40961, controlUrl)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            R.id.btn_alarm_settings_snooze -> {
                // Flipping the switch from its current checked state keeps the switch and the
                // field in step. Because snooze starts as null, the first toggle always counts as
                // a change (null != true).
                val z: Boolean = !bindingAlarmSettings.switchAlarmSettingsSnooze.isChecked
                bindingAlarmSettings.switchAlarmSettingsSnooze.isChecked = z
                if (snooze != z) {
                    changed = true
                }
                snooze = z
            }
            R.id.btn_back -> {
                if (changed) {
                    confirmDiscard()
                    return
                }
                dismiss()
            }
            R.id.layout_alarm_settings_beep -> {
                val z: Boolean = !bindingAlarmSettings.switchAlarmSettingsBeep.isChecked
                bindingAlarmSettings.switchAlarmSettingsBeep.isChecked = z
                // Beep decides whether a resume of "none" is allowed, so the volume row state is
                // recomputed after each toggle.
                if (beep != z) {
                    changed = true
                }
                beep = z
                refreshOkState()
            }
            R.id.layout_alarm_settings_repeat -> {
                val z: Boolean = !bindingAlarmSettings.switchAlarmSettingsRepeat.isChecked
                bindingAlarmSettings.switchAlarmSettingsRepeat.isChecked = z
                // Only the single-alarm layout shows this row; loadAlarm hides it for multi_alarm
                // zones and shows the day-of-week row instead.
                if (repeat != z) {
                    changed = true
                }
                repeat = z
            }
            R.id.layout_alarm_settings_repeat_advance -> {
                // Builds a separate dialog of seven day checkboxes, each checked from the matching
                // day bit of dayOfWeek. The positive button hands this fragment and the filled
                // binding to DialogClickListener2.
                dialogFragment = AlertDialogFragment(getActivity())
                dialogFragment.setTitle(R.string.text_repeat)
                val view =
                    requireActivity().layoutInflater.inflate(R.layout.view_alarm_repeat_setting, null as ViewGroup?, false)
                // Each lookup fails at once with the resource name of the missing checkbox, so a
                // layout that lacks any day throws when the row is tapped.
                val checkFri = ViewFinder.findOptional(view, R.id.checkbox_alarm_repeat_fri) as AppCompatCheckBox?
                    ?: throw NullPointerException("Missing required view with ID: "
                            + view.resources.getResourceName(R.id.checkbox_alarm_repeat_fri))
                val checkMon = ViewFinder.findOptional(view, R.id.checkbox_alarm_repeat_mon) as AppCompatCheckBox?
                    ?: throw NullPointerException("Missing required view with ID: "
                            + view.resources.getResourceName(R.id.checkbox_alarm_repeat_mon))
                val checkSat = ViewFinder.findOptional(view, R.id.checkbox_alarm_repeat_sat) as AppCompatCheckBox?
                    ?: throw NullPointerException("Missing required view with ID: "
                            + view.resources.getResourceName(R.id.checkbox_alarm_repeat_sat))
                val checkSun = ViewFinder.findOptional(view, R.id.checkbox_alarm_repeat_sun) as AppCompatCheckBox?
                    ?: throw NullPointerException("Missing required view with ID: "
                            + view.resources.getResourceName(R.id.checkbox_alarm_repeat_sun))
                val checkThu = ViewFinder.findOptional(view, R.id.checkbox_alarm_repeat_thu) as AppCompatCheckBox?
                    ?: throw NullPointerException("Missing required view with ID: "
                            + view.resources.getResourceName(R.id.checkbox_alarm_repeat_thu))
                val checkTue = ViewFinder.findOptional(view, R.id.checkbox_alarm_repeat_tue) as AppCompatCheckBox?
                    ?: throw NullPointerException("Missing required view with ID: "
                            + view.resources.getResourceName(R.id.checkbox_alarm_repeat_tue))
                val checkWed = ViewFinder.findOptional(view, R.id.checkbox_alarm_repeat_wed) as AppCompatCheckBox?
                    ?: throw NullPointerException("Missing required view with ID: "
                            + view.resources.getResourceName(R.id.checkbox_alarm_repeat_wed))
                val bindingAlarmRepeatSetting = AlarmRepeatBinding(view as LinearLayout,
                    checkFri, checkMon, checkSat, checkSun, checkThu, checkTue, checkWed, 7)
                val repeatSettingViewMainView: LinearLayout = bindingAlarmRepeatSetting.b()
                (bindingAlarmRepeatSetting.f as AppCompatCheckBox).setChecked(AlarmEntry.isDaySet(dayOfWeek, FeatureFlags.SUN))
                (bindingAlarmRepeatSetting.d as AppCompatCheckBox).setChecked(AlarmEntry.isDaySet(dayOfWeek, FeatureFlags.MON))
                (bindingAlarmRepeatSetting.h as AppCompatCheckBox).setChecked(AlarmEntry.isDaySet(dayOfWeek, FeatureFlags.TUE))
                (bindingAlarmRepeatSetting.i as AppCompatCheckBox).setChecked(AlarmEntry.isDaySet(dayOfWeek, FeatureFlags.WED))
                (bindingAlarmRepeatSetting.g as AppCompatCheckBox).setChecked(AlarmEntry.isDaySet(dayOfWeek, FeatureFlags.THU))
                (bindingAlarmRepeatSetting.c as AppCompatCheckBox).setChecked(AlarmEntry.isDaySet(dayOfWeek, FeatureFlags.FRI))
                (bindingAlarmRepeatSetting.e as AppCompatCheckBox).setChecked(AlarmEntry.isDaySet(dayOfWeek, FeatureFlags.SAT))
                dialogFragment.setContentView(repeatSettingViewMainView)
                dialogFragment.setPositiveButton(R.string.text_ok,
                    DialogClickListener2(this,
                        19,
                        bindingAlarmRepeatSetting))
                dialogFragment.show(getParentFragmentManager(), "")
            }
            R.id.layout_alarm_settings_source -> {
                val bundle: Bundle = Bundle()
                bundle.putString("key_control_url", controlUrl)
                bundle.putInt("key_zone_num", zoneNumber)
                val newFragment: AlarmSourceFragment2 = AlarmSourceFragment2()
                newFragment.arguments = bundle
                newFragment.show(getParentFragmentManager(), "AlarmSourcePagerFragment")
            }
            R.id.layout_alarm_settings_time -> {
                // Before loadAlarm has filled them, hour and minute are 0, so the picker would
                // open at 00:00.
                val h: Int = hour
                val m: Int = minute
                val picker: MaterialTimePicker = MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H)
                    .setHour(h)
                    .setMinute(m)
                    .setTitleText(R.string.text_time)
                    .setTheme(R.style.MyTimePickerDialogTheme)
                    .build()
                picker
                    .addOnPositiveButtonClickListener(ClickDispatcher(this,
                        1,
                        picker))
                picker.show(getParentFragmentManager(), null)
            }
            R.id.layout_alarm_settings_track -> {
                val tracksDialog: AlertDialogFragment = AlertDialogFragment(getActivity())
                tracksDialog.setTitle(R.string.text_track)
                tracksDialog.setMessage(R.string.text_alarm_track_desc)
                // Position 0 is the resume-track item and positions 1 to 99 are "Track n". A list
                // position therefore equals the track number it names, 100 entries in all.
                val list: ArrayList<CharSequence?> = java.util.ArrayList()
                list.add(getString(R.string.text_resume_track))
                position = 1
                while (position < 100) {
                    list.add(getString(R.string.text_track) + " " + position)
                    position++
                }
                tracksDialog.setListItems(list, MultiItemClickListener(this, 6, tracksDialog))
                tracksDialog.setNegativeButton(R.string.text_cancel, DismissClickListener(3))
                tracksDialog.show(getParentFragmentManager(), "")
            }
        }
        return
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP, so only the release of the back
        // key is intercepted, and only while changed is set. Returning true consumes it, so the
        // dialog stays open behind the confirmation. Returning false leaves the default back
        // handling.
        if (keyCode == 4 && event.getAction() == 1 && changed) {
            confirmDiscard()
            return true
        }
        return false
    }

    /**
     * Parameters run Sunday through Saturday, the order loadAlarm passes them. All seven set gives
     * the every-day text, and none set gives the once text. Otherwise the set day names are joined
     * in that order, with ", " added through StringUtils.withSeparator before each name after the
     * first. With only Monday and Friday set, the result is the Monday text, the separator, then
     * the Friday text.
     */
    fun formatRepeatDays(
        z: Boolean,
        z2: Boolean,
        z3: Boolean,
        z4: Boolean,
        z5: Boolean,
        z6: Boolean,
        z7: Boolean,
    ): String {
        var days: String
        if (z && z2 && z3 && z4 && z5 && z6 && z7) {
            days = getString(R.string.text_alarm_repeat_every_day)
        } else {
            if (z || z2 || z3 || z4 || z5 || z6 || z7) {
                days = ""
                if (z) {
                    days += getString(R.string.text_alarm_repeat_sun)
                }
                if (z2) {
                    if (days.length > 0) {
                        days = StringUtils.withSeparator(days, ", ")
                    }
                    days += getString(R.string.text_alarm_repeat_mon)
                }
                if (z3) {
                    if (days.length > 0) {
                        days = StringUtils.withSeparator(days, ", ")
                    }
                    days += getString(R.string.text_alarm_repeat_tue)
                }
                if (z4) {
                    if (days.length > 0) {
                        days = StringUtils.withSeparator(days, ", ")
                    }
                    days += getString(R.string.text_alarm_repeat_wed)
                }
                if (z5) {
                    if (days.length > 0) {
                        days = StringUtils.withSeparator(days, ", ")
                    }
                    days += getString(R.string.text_alarm_repeat_thu)
                }
                if (z6) {
                    if (days.length > 0) {
                        days = StringUtils.withSeparator(days, ", ")
                    }
                    days += getString(R.string.text_alarm_repeat_fri)
                }
                if (z7) {
                    if (days.length > 0) {
                        days = StringUtils.withSeparator(days, ", ")
                    }
                    days += getString(R.string.text_alarm_repeat_sat)
                }
                return days
            }
            days = getString(R.string.text_alarm_repeat_once)
        }
        return days
    }

    fun showResultDialog(str: String, z: Boolean) {
        // Results for other devices are ignored by comparing the reported control URL with this
        // dialog's. Success shows the completion message with AlarmDismissListener. Failure shows
        // the connection-failed error with a plain DismissClickListener.
        if (controlUrl == str) {
            val dialogFragment : AlertDialogFragment
            val dismissClickListener : DialogInterface.OnClickListener
            if (z) {
                dialogFragment =
                    AlertDialogFragment(getActivity())
                dialogFragment.setTitle(R.string.text_alarm_setting)
                dialogFragment.setMessage(R.string.text_alarm_completed)
                dismissClickListener =
                    AlarmDismissListener(this,
                    1)
            } else {
                dialogFragment =
                    AlertDialogFragment(getActivity())
                dialogFragment.setTitle(R.string.text_error)
                dialogFragment.setMessage(R.string.text_setup_connection_failed)
                dismissClickListener = DismissClickListener(5)
            }
            dialogFragment.setPositiveButton(R.string.text_ok, dismissClickListener)
            dialogFragment.show(getParentFragmentManager(), "")
        }
    }

    /**
     * True only when the zone's feature categories list "cd" among their extras. A null features,
     * categories or extras gives false instead of throwing, but currentZone itself must be
     * non-null.
     */
    private fun hasCdTrack(): Boolean {
        return if (currentZone!!.features !== null
            && currentZone!!.features!!.categories !== null
            && currentZone!!.features!!.categories!!.extras !== null
        ) {
            currentZone!!.features!!.categories!!.extras!!.contains("cd") } else {
            false
        }
    }

    /**
     * Switches the source to resuming the given input and marks the dialog dirty. The preset
     * fields are left as they were; refreshOkState ignores them while playbackType is "resume".
     */
    fun applyResumeSource(resumeInput: String) {
        changed = true
        playbackType = "resume"
        playbackInput = resumeInput
        if ("none" == resumeInput) {
            sourceText.setText(R.string.text_alarm_none)
        } else {
            sourceText.text = currentZone!!.getTranslatedName(resumeInput)
        }
        if ("cd" == resumeInput && hasCdTrack()) {
            // Visibility 0 is View.VISIBLE and 8 is View.GONE. The track row appears only for a CD
            // input on a zone whose extras list "cd".
            trackLayout.visibility = 0
            trackText.setText(R.string.text_resume_track)
        } else {
            trackLayout.visibility = 8
        }
        refreshOkState()
    }

    fun confirmDiscard() {
        val dialogFragment: AlertDialogFragment = AlertDialogFragment(getActivity())
        dialogFragment.setTitle(R.string.text_alarm_setting)
        dialogFragment.setMessage(R.string.text_alarm_cancel_confirmation)
        dialogFragment.setPositiveButton(R.string.text_yes, AlarmDismissListener(this, 0))
        dialogFragment.setNegativeButton(R.string.text_no, DismissClickListener(4))
        dialogFragment.show(getParentFragmentManager(), "")
    }

    fun showTunerLabel(frequency: Int, band: String) {
        // Labels come from the private preferences file tuner_info_cache.dat, looked up per
        // frequency through Helpers.getIndexedPref with a null default. Each band prefers a
        // user-set label, then a device label where one exists, then a formatted frequency. A null
        // or empty label falls through to the next choice.
        val sp: SharedPreferences = requireActivity().getSharedPreferences("tuner_info_cache.dat", 0)
        var content: String?
        var ps: String?
        if ("am" == band) {
            val text: String? =
                Helpers.getIndexedPref("rds_program_service_user", frequency, sp, null)
            if (text != null) {
                if (text.length > 0) {
                    content = "AM " + text
                    sourceText.text = content
                    return
                }
            }
            sourceText.text = "AM " + frequency + " kHz"
            return
        } else {
            if ("fm" == band) {
                ps = Helpers.getIndexedPref("rds_program_service_user", frequency, sp, null)
                if (ps != null) {
                    if (ps.length > 0) {
                        content = "FM " + ps
                        sourceText.text = content
                        return
                    }
                }
                val services = currentZone!!.features!!.tuner
                var label: String = ""
                val step: Int
                if (services != null) {
                    // When tuner features exist, they must contain an "fm" ParamRange, or the
                    // non-null assertion throws. Its step goes to the formatter. The RDS
                    // program-service cache is read only when the tuner function list contains
                    // "rds".
                    val fmRange: ParamRange = (services.entries.get("fm") as ParamRange?)!!
                    val hasRds: Boolean = services.functionList.contains("rds")
                    step = fmRange.step
                    if (hasRds) {
                        val selectService: String? =
                            Helpers.getIndexedPref("rds_program_service", frequency, sp, null)
                        if (selectService != null && selectService.length > 0) {
                            label = selectService
                        }
                    }
                } else {
                    // Without tuner features the step defaults to 100 and no RDS label is looked
                    // up.
                    step = 100
                }
                if (label.length > 0) {
                    content = "FM " + label
                    sourceText.text = content
                    return
                }
                // The frequency is divided by 1000 before formatting, so a frequency of 98500 is
                // passed as 98.5 and shown with the unit MHz.
                sourceText.text =
                    "FM " + UiHelper.formatDistance(step, frequency.toFloat() / 1000.0f) + " MHz"
                return
            }
            if ("dab" == band) {
                val service: String? =
                    Helpers.getIndexedPref("dab_service_label_user", frequency, sp, null)
                if (service != null) {
                    if (service.length > 0) {
                        content = "DAB " + service
                        sourceText.text = content
                        return
                    }
                }
                val dSer: String? =
                    Helpers.getIndexedPref("dab_service_label", frequency, sp, null)
                if (dSer != null) {
                    if (dSer.length > 0) {
                        content = "DAB " + dSer
                        sourceText.text = content
                        return
                    }
                }
                // DAB falls back to the raw frequency number, with no unit.
                sourceText.text = "DAB " + frequency
                return
            } else {
                // Any other band value is shown as it is, with no prefix.
                sourceText.text = band
                return
            }
        }
    }

    fun loadAlarm(str: String) {
        // Applies only when the given id matches the current zone's source id, so calls for
        // another device do nothing. Without feature categories it also does nothing and leaves
        // volumeInitialized false.
        if (currentZone != null && str == currentZone!!.sourceInfo!!.id) {
            if (currentZone!!.features?.categories != null) {
                // Loads only once per dialog instance. onResume calls this every time, and later
                // calls must not overwrite edits in progress. The flag is set only once categories
                // and presets exist, so an early call without that data leaves the load to a later call.
                if (volumeInitialized) {
                    return
                }
                volumeInitialized = currentZone!!.presets != null
                // The seek bar runs from 0 to max - min of the "alarm_volume" range, and its
                // progress is volume - min. With a range of 10 to 60, the bar spans 0 to 50 and a
                // stored volume of 25 sits at progress 15. Without the range the offset is 0 and
                // the bar's max is left unchanged.
                val featureSetParam: ParamRange? =
                    currentZone!!.features!!.categories!!.byName["alarm_volume"] as ParamRange?
                val loadVolume: Int
                if (featureSetParam != null) {
                    loadVolume = featureSetParam.min
                    volumeSeekBar.max = featureSetParam.max - loadVolume
                } else {
                    loadVolume = 0
                }
                var alm: AlarmEntry?
                if (currentZone!!.presets != null) {
                    // The repeat switch takes the presets' stereo value before the service branch,
                    // so it is set for both service types.
                    bindingAlarmSettings.switchAlarmSettingsRepeat.isChecked = currentZone!!.presets!!.stereo
                    repeat = currentZone!!.presets!!.stereo
                    // "alarm" zones read the single alarm from presets.track and show the repeat
                    // row. "multi_alarm" zones read queue[multiAlarmIndex] and show the
                    // day-of-week row.
                    if (currentZone!!.hasServiceId("alarm")) {
                        bindingAlarmSettings.layoutAlarmSettingsRepeat.visibility = 0
                        multiAlarmLayout.visibility = 8
                        volumeSeekBar.setProgress(currentZone!!.presets!!.volume - loadVolume)
                        volume = currentZone!!.presets!!.volume
                        alm = currentZone!!.presets!!.track
                        if (alm != null) {
                            var hh: String?
                            var mm: String?
                            if (alm.time != null) {
                                // The time must be HHMM with at least four characters: "0730"
                                // gives hour 7, minute 30 and the text "07:30". A non-numeric part
                                // resets the picker seed to 8:00 while the raw text is still
                                // displayed. A null time shows an empty label.
                                hh = alm.time!!.subSequence(0, 2) as String
                                mm = alm.time!!.substring(2, 4)
                                try {
                                    hour = Integer.parseInt(hh)
                                    minute = Integer.parseInt(mm)
                                } catch (e: NumberFormatException) {
                                    hour = 8
                                    minute = 0
                                }
                                timeText.text = "$hh:$mm"
                            } else {
                                timeText.text = ""
                                hour = 8
                                minute = 0
                            }
                            time = alm.time
                            playbackType = alm.playbackType
                            if ("resume" == playbackType) {
                                if ("none" == alm.playbackInput) {
                                    sourceText.setText(getString(R.string.text_alarm_none))
                                } else {
                                    sourceText.text =
                                        currentZone!!.getTranslatedName(alm.playbackInput)
                                }
                                playbackInput = alm.playbackInput
                                if ("cd" == playbackInput && hasCdTrack()) {
                                    trackLayout.visibility = 0
                                    trackText.setText(R.string.text_resume_track)
                                } else {
                                    trackLayout.visibility = 8
                                }
                            } else if ("preset" == playbackType) {
                                presetType = alm.presetType
                                presetNumber = alm.presetNumber
                                // Both are cleared first, so only the branch matching the entry's
                                // preset type sets one of them, and refreshOkState sees null for
                                // the other.
                                netusbInput = null as String?
                                tunerBand = null as String?
                                trackLayout.visibility = 8
                                if ("netusb" == alm.presetType) {
                                    netusbInput = alm.netusbInput
                                    // netusb presets show the stored label, a slash and the
                                    // translated input name.
                                    sourceText.text = StringUtils.newBuilder(sourceText)
                                        .append(alm.netusbLabel).append('/')
                                        .append(currentZone!!.getTranslatedName(alm.netusbInput)).toString()
                                } else if ("tuner_common" == alm.presetType || "am" == alm.presetType || "fm" == alm.presetType || "dab" == alm.presetType) {
                                    tunerBand = alm.band
                                    showTunerLabel(alm.frequency, alm.band)
                                } else if ("cd" == alm.presetType) {
                                    sourceText.text = currentZone!!.getTranslatedName("cd")
                                    trackLayout.visibility = 0
                                    // CD presets show the track row with the track text, a space
                                    // and the preset number.
                                    ViewUtils.appendTrackNumber(StringUtils.newBuilder(trackText)
                                        .append(getString(R.string.text_track)).append(' '),
                                        alm.presetNumber,
                                        trackText)
                                } else {
                                    // Unrecognized preset types and playback types leave the
                                    // source label empty.
                                    sourceText.text = ""
                                }
                            } else {
                                sourceText.text = ""
                            }
                            bindingAlarmSettings.switchAlarmSettingsBeep.isChecked = alm.beep
                            beep = alm.beep
                            // The snooze row shows only when the zone offers "snooze". The snooze
                            // field stays as it was when the entry has no value.
                            if (!currentZone!!.hasServiceId("snooze")) {
                                bindingAlarmSettings.layoutAlarmSettingsSnooze.visibility = 8
                            } else {
                                bindingAlarmSettings.layoutAlarmSettingsSnooze.visibility = 0
                                if (alm.snooze != null) {
                                    bindingAlarmSettings.switchAlarmSettingsSnooze.isChecked = alm.snooze!!
                                    snooze = alm.snooze!!
                                }
                            }
                        }
                    } else if (currentZone!!.hasServiceId("multi_alarm")) {
                        bindingAlarmSettings.layoutAlarmSettingsRepeat.visibility = 8
                        multiAlarmLayout.visibility = 0
                        // The index check avoids reading past the queue. When it fails, no field
                        // is filled, but changed is still cleared below.
                        if (currentZone!!.presets!!.queue!!.size > multiAlarmIndex) {
                            alm = currentZone!!.presets!!.queue!!.get(multiAlarmIndex)
                            dayOfWeek = alm!!.dayOfWeek
                            val sunday: Boolean = alm.hasDay(FeatureFlags.SUN)
                            val monday: Boolean = alm.hasDay(FeatureFlags.MON)
                            val tuesday: Boolean = alm.hasDay(FeatureFlags.TUE)
                            val wednesday: Boolean = alm.hasDay(FeatureFlags.WED)
                            val thursday: Boolean = alm.hasDay(FeatureFlags.THU)
                            val friday: Boolean = alm.hasDay(FeatureFlags.FRI)
                            val saturday: Boolean = alm.hasDay(FeatureFlags.SAT)
                            dayOfWeekText.text =
                                formatRepeatDays(sunday,
                                    monday,
                                    tuesday,
                                    wednesday,
                                    thursday,
                                    friday,
                                    saturday)
                            volumeSeekBar.setProgress(alm.volume - loadVolume)
                            volume = alm.volume
                            if (alm.time != null) {
                                var hh = alm.time!!.subSequence(0, 2) as String
                                var mm = alm.time!!.substring(2, 4)
                                try {
                                    hour = Integer.parseInt(hh)
                                    minute = Integer.parseInt(mm)
                                } catch (e2: NumberFormatException) {
                                    hour = 8
                                    minute = 0
                                }
                                timeText.text = "$hh:$mm"
                            } else {
                                timeText.text = ""
                                hour = 8
                                minute = 0
                            }
                            time = alm.time
                            // From here the branch repeats the single-alarm handling, reading the
                            // same fields from the queue entry.
                            playbackType = alm.playbackType
                            if ("resume" == playbackType) {
                                if ("none" == alm.playbackInput) {
                                    sourceText.setText(
                                        getString(R.string.text_alarm_none))
                                } else {
                                    sourceText.setText(
                                        currentZone!!.getTranslatedName(alm.playbackInput))
                                }
                                playbackInput = alm.playbackInput
                                if ("cd" == playbackInput && hasCdTrack()) {
                                    trackLayout.visibility = 0
                                    trackText.setText(R.string.text_resume_track)
                                } else {
                                    trackLayout.visibility = 8
                                }
                            } else if ("preset" == playbackType) {
                                presetType = alm.presetType
                                presetNumber = alm.presetNumber
                                netusbInput = null
                                trackLayout.visibility = 8
                                if ("netusb" == alm.presetType) {
                                    netusbInput = alm.netusbInput
                                    sourceText.setText(
                                        StringUtils.newBuilder(sourceText)
                                            .append(alm.netusbLabel).append('/')
                                            .append(currentZone!!.getTranslatedName(alm.netusbInput)).toString())
                                } else if ("tuner_common" == alm.presetType || "am" == alm.presetType || "fm" == alm.presetType || "dab" == alm.presetType) {
                                    tunerBand = alm.band
                                    showTunerLabel(alm.frequency, alm.band)
                                } else if ("cd" == alm.presetType) {
                                    sourceText.setText(currentZone!!.getTranslatedName("cd"))
                                    trackLayout.visibility = 0
                                    ViewUtils.appendTrackNumber(
                                        StringUtils.newBuilder(trackText).append(getString(R.string.text_track))
                                            .append(' '), alm.presetNumber, trackText)
                                } else {
                                    sourceText.setText("")
                                }
                            } else {
                                sourceText.setText("")
                            }
                            bindingAlarmSettings.switchAlarmSettingsBeep.isChecked = alm.beep
                            beep = alm.beep
                            if (!currentZone!!.hasServiceId("snooze")) {
                                bindingAlarmSettings.layoutAlarmSettingsSnooze.visibility = 8
                            } else {
                                bindingAlarmSettings.layoutAlarmSettingsSnooze.visibility = 0
                                if (alm.snooze != null) {
                                    bindingAlarmSettings.switchAlarmSettingsSnooze.isChecked = alm.snooze!!
                                    snooze = alm.snooze!!
                                }
                            }
                        }
                    }
                }
                // The loaded state becomes the baseline. setProgress above reports fromUser as
                // false and so leaves changed alone, and clearing it here means a back press right
                // after opening closes without confirmation.
                changed = false
                refreshOkState()
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getArguments() != null) {
            // Without arguments the index keeps its default of 0, the first queue entry.
            multiAlarmIndex = requireArguments().getInt("multi_alarm_num", 0)
        }
    }

    override fun onResume() {
        super.onResume()
        if (currentZone != null) {
            titleText.text = StringUtils.newBuilder(titleText).append(currentZone!!.getDisplayName(false)).append('/')
                .append(getString(R.string.text_alarm_setting)).toString()
            // Fills the fields before asking the device for fresh data. Because of its guard,
            // loadAlarm applies only the first call that finds feature data and presets.
            loadAlarm(currentZone!!.sourceInfo!!.id)
            deviceManager!!.requestInfo(40961, zoneNumber, controlUrl)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val inflater: LayoutInflater = requireActivity().layoutInflater
            // The binding is inflated without a parent and becomes the fragment's view. Some views
            // are wired through the binding and others through findViewById on the same root, and
            // every clickable row forwards to onClick.
            bindingAlarmSettings = AlarmSettingsBinding.inflate(inflater,
                null as ViewGroup?,
                false)
            val dialogRoot = bindingAlarmSettings.root
            fragmentView = dialogRoot
            ViewUtils.setSize(dialogRoot, -1, -1)
            bindingAlarmSettings.backButton.setOnClickListener{ onClick(it) }
            titleText = fragmentView!!.findViewById<View>(R.id.text_title) as TextView
            fragmentView!!.findViewById<View>(R.id.layout_alarm_settings_time)!!.setOnClickListener{ onClick(it) }
            timeText = fragmentView!!.findViewById<View>(R.id.text_alarm_settings_time) as TextView
            bindingAlarmSettings.layoutAlarmSettingsRepeat.setOnClickListener{ onClick(it) }
            multiAlarmLayout = bindingAlarmSettings.multiAlarmRow
            multiAlarmLayout.setOnClickListener{ onClick(it) }
            dayOfWeekText = bindingAlarmSettings.dayOfWeekText
            fragmentView!!.findViewById<View>(R.id.layout_alarm_settings_source)!!.setOnClickListener{ onClick(it) }
            sourceText = fragmentView!!.findViewById<View>(R.id.text_alarm_settings_source) as TextView
            trackLayout = bindingAlarmSettings.trackRow
            trackLayout.setOnClickListener{ onClick(it) }
            trackText = bindingAlarmSettings.trackText
            bindingAlarmSettings.layoutAlarmSettingsBeep.setOnClickListener{ onClick(it) }
            bindingAlarmSettings.snoozeButton.setOnClickListener{ onClick(it) }
            volumeSeekBar = fragmentView!!.findViewById<View>(R.id.seekbar_timer_volume) as SeekBar
            volumeSeekBar.setOnSeekBarChangeListener(this)
            volumeValueText = fragmentView!!.findViewById<TextView>(R.id.text_alarm_volume_value)
            bindingAlarmSettings.volumeRow.setOnClickListener{ onClick(it) }

            val newDialog = Dialog(requireActivity(),
                R.style.PanelDialogTheme)
            // Feature 1 is Window.FEATURE_NO_TITLE, requested before any content is attached to
            // the dialog.
            newDialog.requestWindowFeature(1)
            ViewUtils.applyDialogLayout(ViewUtils.buildDialogLayout(fragmentView,
                -1,
                -1,
                newDialog,
                fragmentView),
                -1,
                -1,
                newDialog,
                32)
            // Registering the key listener routes the back key through onKey, so unsaved changes
            // lead to confirmDiscard.
            newDialog.setOnKeyListener(this)
            return newDialog
        }


    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Converts bar progress to the absolute volume by adding the "alarm_volume" minimum (0 when
     * absent), and stores it even for programmatic changes. Only user drags mark the dialog dirty.
     * The label uses the zone's general "volume" range, with vol_max taken as its max - min.
     */
    override fun onProgressChanged(seekBar: SeekBar, volume: Int, fromUser: Boolean) {
        val vol: Int
        val vol_max: Int
        val vol1: Int
        if (fromUser) {
            changed = true
        }
        vol = volume + ((currentZone!!.features!!.categories!!.byName.get("alarm_volume") as ParamRange?)?.min ?: 0);
        this.volume = vol
        val volumeRange = (currentZone!!.features!!.zoneFeatures.get(zoneNumber) as FeatureSet).params.get(
            "volume") as ParamRange?
        vol_max = volumeRange!!.max - volumeRange.min
        if (currentZone!!.isLegacyModel()) {
            // Half-dB steps counted down from 0 dB at the maximum.
            vol1 = vol_max - vol;
            // Legacy models show 0.5 dB per step below the maximum. With vol_max 160 and vol 140,
            // the label reads -10.0 dB; vol 0 shows the placeholder instead.
            var volume_db : Double = -0.5 * (vol_max - vol).toDouble();
            if (vol1==0) volume_db = 0.0
            if (vol == 0) {
                this.volumeValueText?.text = "--.- dB"
            } else {
                this.volumeValueText?.text = String.format("%1\$.1f dB",volume_db)
            }
        } else if (!currentZone!!.isUnsupportedModel()) {
            // Percent uses integer division: vol 30 with vol_max 60 gives 50%. Otherwise the raw
            // number is shown.
            if (currentZone!!.shouldShowPercentVolume(true)) {
                this.volumeValueText?.text = ((vol * 100) / vol_max).toString() + "%"
            } else {
                this.volumeValueText?.text = vol.toString()
            }
        } else {
            // Half-dB steps counted down from -20 dB at the maximum.
            vol1 = vol_max - vol;
            // For example, vol_max 100 and vol 90 give -20 - 5 = -25.0 dB. At the maximum the
            // label reads -20.0 dB, and vol 0 shows the placeholder.
            var volume_db : Double = -20.0 - 0.5 * (vol_max - vol).toDouble();
            if (vol1==0) volume_db = -20.0
            if (vol == 0) {
                this.volumeValueText?.text = "--.- dB"
            } else {
                this.volumeValueText?.text = String.format("%1\$.1f dB",volume_db)
            }
        }
    }

    companion object {
        const val NO_VALUE = 0
    }
}
