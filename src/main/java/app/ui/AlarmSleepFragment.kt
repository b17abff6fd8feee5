/*
 * Shows a dialog with clock, alarm and sleep-timer settings for one zone of one device.
 * onCreateDialog inflates the layout, wraps its views in an AlarmSleepBinding, routes their clicks
 * to onClick and sizes the window through applyDialogLayout, which onConfigurationChanged repeats
 * on rotation. onStart shows only the sections the current zone supports, fills the sleep row and
 * sends the device a request. refreshAlarmSwitches, updateSleepView and showClockSyncResult each
 * receive a control URL and redraw only when it matches this fragment's device. onClick flips a
 * switch, stores the new value in the zone's listenerState, sends it to the device and logs the
 * action; binding and analytics are set in onCreateDialog, so it must run before the other methods
 * use them.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.search.AlertDialogFragment
import app.settings.MultiItemClickListener
import app.ui.util.UiHelper
import app.views.ViewFinder
import app.binding.AlarmSleepBinding
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.dalratix.av.musiccastcontroller.R
import java.util.ArrayList
import java.util.Calendar

/**
 * The fragment is its own click listener for every clickable row. The checked-change callback has
 * an empty body, so switches change only through onClick.
 */
class AlarmSleepFragment : ManagedFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Set to true when onClick sends a clock sync, and cleared by showClockSyncResult, so only a
     * result that follows a tap here shows a snackbar.
     */
    var syncPending = false

    /** ClickDispatcher's names: isTimeSet is syncPending, deviceId and zone the device and zone shown. */
    var isTimeSet: Boolean
        get() = syncPending
        set(value) { syncPending = value }
    val deviceId: String?
        get() = controlUrl
    val zone: Int
        get() = zoneNumber

    /**
     * Called with the control URL of the device that answered a clock sync. A different device, or
     * no pending sync, leaves everything unchanged. Otherwise the flag is cleared first, so a
     * second result for the same request shows nothing, and a snackbar reports either completion
     * or connection failure.
     */
    fun showClockSyncResult(controlUrl: String, success: Boolean) {
        if (this.controlUrl == controlUrl && syncPending) {
            syncPending = false

            UiHelper.showViewSnackbarRes(fragmentView, if (success) {
                R.string.text_alarm_completed
            } else {
                R.string.text_setup_connection_failed
            }, 0)
        }
    }


    /**
     * Centres the dialog window at full width and content height, then sets margins on
     * layout_outputselect_base by orientation. uiMode is compared with 2, the value of
     * Configuration.ORIENTATION_LANDSCAPE, because both callers pass a Configuration orientation.
     * A null dialog leaves everything unchanged, and fragmentView must already be set.
     */
    fun applyDialogLayout(dialog: Dialog?, uiMode: Int) {

        if (dialog != null) {
            with (dialog.window!!) {

                with (attributes) {

                    gravity = Gravity.CENTER
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT

                    // Assigning the attributes back to the window is what makes the changed
                    // gravity and size take effect.
                    attributes = this
                }
            }

            val layoutOutputselectBase: View = fragmentView!!.findViewById(R.id.layout_outputselect_base)

            with (layoutOutputselectBase.layoutParams as ViewGroup.MarginLayoutParams) {

                // Landscape gets small top and bottom margins (general_4) with wide sides
                // (general_80). Any other orientation gets the reverse: general_40 vertically and
                // general_4 at the sides.
                if (uiMode == 2) {

                    topMargin = resources.getDimension(R.dimen.general_4).toInt()
                    bottomMargin = resources.getDimension(R.dimen.general_4).toInt()
                    leftMargin = resources.getDimension(R.dimen.general_80).toInt()
                    rightMargin = resources.getDimension(R.dimen.general_80).toInt()

                } else {

                    topMargin = resources.getDimension(R.dimen.general_40).toInt()
                    bottomMargin = resources.getDimension(R.dimen.general_40).toInt()
                    leftMargin = resources.getDimension(R.dimen.general_4).toInt()
                    rightMargin = resources.getDimension(R.dimen.general_4).toInt()

                }

                // Margins changed on existing layout params only show after a new layout pass.
                layoutOutputselectBase.requestLayout()
            }
        }
    }


    /**
     * Builds and shows the single-choice sleep list for the zone's device. The options are Off,
     * 30, 60, 90 and 120 minutes, at indices 0 to 4.
     */
    fun showSleepTimerDialog() {

        // A list still on screen is dismissed first, so two lists never stack.
        if (sleepTimerDialog != null && sleepTimerDialog!!.isShown()) {
            sleepTimerDialog!!.dismiss()
        }

        // When the client manager has no room for this zone and control URL, no dialog is shown.
        val device = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)

        if (device != null) {

            var checkedIndex = 0
            val sleepTimerOptions: ArrayList<String> = ArrayList<String>()

            sleepTimerDialog = AlertDialogFragment(activity).apply {

                setTitle(R.string.text_sleep)
                setMessage(R.string.text_settings_desc_sleep_timer)

                sleepTimerOptions.add(this@AlarmSleepFragment.getString(R.string.text_off))
                sleepTimerOptions.add("30" + this@AlarmSleepFragment.getString(R.string.text_min))
                sleepTimerOptions.add("60" + this@AlarmSleepFragment.getString(R.string.text_min))
                sleepTimerOptions.add("90" + this@AlarmSleepFragment.getString(R.string.text_min))
                sleepTimerOptions.add("120" + this@AlarmSleepFragment.getString(R.string.text_min))

                // The device's syncSource must be non-null here, or the !! throws before the
                // dialog is shown.
                val sleepSource = device.syncSource!!

                // Maps the device's sleep minutes to an option index. For example, sequence 90
                // gives index 3, the "90" entry, while any value not on the list, such as 45,
                // selects Off at index 0.
                checkedIndex = when (sleepSource.sequence) {
                    30   -> 1
                    60   -> 2
                    90   -> 3
                    120  -> 4
                    else -> 0
                }

                // Selections go to a MultiItemClickListener built from the device, 7 and this
                // fragment. The close button is handled by a DismissClickListener built with 6.
                setSingleChoiceItems(sleepTimerOptions, checkedIndex, MultiItemClickListener(device, 7, this@AlarmSleepFragment))
                setNegativeButton(R.string.text_close, DismissClickListener(6))
                show(this@AlarmSleepFragment.parentFragmentManager, "")
            }
        }
    }


    /**
     * Opens a 24-hour time picker preset to the phone's current hour and minute. Its confirm
     * button is handled by a ClickDispatcher that receives the picker, 2 and this fragment.
     */
    fun showTimePicker() {

        with (Calendar.getInstance()) {

            val hour   = get(Calendar.HOUR_OF_DAY)
            val minute = get(Calendar.MINUTE)

            with (
                MaterialTimePicker.Builder().apply {

                    setTimeFormat(TimeFormat.CLOCK_24H)

                    setHour(hour)
                    setMinute(minute)

                    setTitleText(R.string.text_clock_set_time_manual)
                    setTheme(R.style.MyTimePickerDialogTheme)
                }.build()
            ) {
                addOnPositiveButtonClickListener(ClickDispatcher(this, 2, this@AlarmSleepFragment))
                show(this@AlarmSleepFragment.parentFragmentManager, null)
            }
        }
    }


    /**
     * Brings the clock and alarm switches in line with the zone's listenerState. Nothing happens
     * when there is no current zone, when the control URL belongs to another device, or while the
     * zone's features carry no modelCode.
     */
    fun refreshAlarmSwitches(controlUrl: String?) {

        val currentZone = currentZone ?: return
        var doRefresh = true

        if (currentZone.device.controlUrl == controlUrl) {
            if (currentZone.features?.modelCode == null) {
                doRefresh = false
            }

            if (doRefresh) {
                with (binding.v as SwitchCompat) {
                    val clockConfig = currentZone.listenerState!!

                    // Each switch is written only when it differs from the stored state, so
                    // unchanged values cause no checked-state change.
                    if (isChecked != clockConfig.active) {
                        isChecked = clockConfig.active
                    }
                }

                with (binding.w as SwitchCompat) {

                    val clockConfig = currentZone.listenerState!!

                    if (isChecked != clockConfig.muted) {
                        isChecked = clockConfig.muted
                    }
                }

                with (currentZone) {

                    val clockConfig = listenerState!!

                    // While active is true, binding.e stops taking clicks and binding.f is drawn
                    // at 30% opacity. When active is false, both are restored.
                    if (clockConfig.active) {
                        with (binding.e as LinearLayout) {
                            isClickable = false
                            (binding.f as LinearLayout).alpha = 0.3f
                        }
                    } else {
                        with (binding.e as LinearLayout) {
                            isClickable = true
                            (binding.f as LinearLayout).alpha = 1.0f
                        }
                    }

                    // A null name hides binding.j, and any non-null name shows it. binding.u is
                    // checked exactly when the name is "24h", so "12h" or any other value unchecks
                    // it.
                    if (clockConfig.name != null) {

                        (binding.j as LinearLayout).visibility = View.VISIBLE
                        val ttt = clockConfig.name
                        if ("24h" == ttt) {
                            if (!(binding.u as SwitchCompat).isChecked) {
                                (binding.u as SwitchCompat).isChecked = true
                            }
                        } else {
                            if ((binding.u as SwitchCompat).isChecked) {
                                (binding.u as SwitchCompat).isChecked = false
                            }
                        }
                    } else {
                        (binding.j as LinearLayout).visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * Redraws the sleep row for an event about a given zone and control URL. The event is ignored
     * if it is for another zone or device, if there is no current zone, if syncSource is null, or
     * if the zone lacks the "sleep" feature.
     */
    fun updateSleepView(zone2: Int, controlUrl: String?) {

        if (this.controlUrl == controlUrl && this.zoneNumber == zone2) {

            val currentZone = currentZone ?: return
            val sleepSource = currentZone.syncSource

            if (sleepSource != null) {
                if (currentZone.hasZoneFeature("sleep")) {

                    // The row shows Off for 0 minutes; otherwise it shows the minutes followed by
                    // the unit string, so 60 becomes "60" plus text_min.
                    if (sleepSource.sequence == 0) {
                        (binding.x as TextView).setText(R.string.text_off)
                    } else {
                        (binding.x as TextView).text = sleepSource.sequence.toString() + getString(R.string.text_min)
                    }

                    // An open sleep list moves its selection to match, using the same
                    // minute-to-index table as showSleepTimerDialog.
                    if (sleepTimerDialog != null && sleepTimerDialog!!.isShown()) {
                        val sleepSource2 = this.currentZone!!.syncSource!!

                        sleepTimerDialog!!.setCheckedItem(
                            when (sleepSource2.sequence) {
                                30   -> 1
                                60   -> 2
                                90   -> 3
                                120  -> 4
                                else -> 0
                            }
                        )
                    }

                    // If the zone has the "power" feature and syncSource.name is "standby",
                    // binding.p is dimmed, binding.o is disabled, and the early return skips the
                    // restore below. Every other case re-enables both, so leaving standby undoes
                    // the dimming.
                    if (currentZone.hasZoneFeature("power")) {
                        if ("standby" == sleepSource.name) {
                            (binding.p as LinearLayout).alpha = 0.3f
                            (binding.o as LinearLayout).isEnabled = false
                            return
                        }
                    }

                    (binding.p as LinearLayout).alpha = 1.0f
                    (binding.o as LinearLayout).isEnabled = true
                }
            }
        }
    }


    /**
     * Runs each time the dialog becomes visible, so section visibility follows the zone's current
     * features and services. In the alarm block, "alarm" takes precedence over "multi_alarm". When
     * only "multi_alarm" is present, binding.q stays hidden while binding.r and binding.h show.
     */
    override fun onStart() {

        super.onStart()

        currentZone?.apply {

            if (hasZoneFeature("sleep")) {
                (binding.s as TextView).visibility = View.VISIBLE
                (binding.o as LinearLayout).visibility  = View.VISIBLE
            } else {
                (binding.s as TextView).visibility = View.GONE
                (binding.o as LinearLayout).visibility = View.GONE
            }

            // Clock sections appear only for zone 0 with the "date_and_time" service. Other zones
            // hide them even when the device offers the service.
            if (hasServiceId("date_and_time") && this@AlarmSleepFragment.zoneNumber == 0) {
                (binding.t as TextView).visibility = View.VISIBLE
                (binding.m as LinearLayout).visibility = View.VISIBLE
                (binding.g as LinearLayout).visibility = View.VISIBLE
                (binding.e as LinearLayout).visibility = View.VISIBLE
            } else {
                (binding.t as TextView).visibility = View.GONE
                (binding.m as LinearLayout).visibility = View.GONE
                (binding.g as LinearLayout).visibility = View.GONE
                (binding.e as LinearLayout).visibility = View.GONE
            }

            // 가능한 리소스 대한 가용여부를 설정한다.
            if (hasServiceId("alarm") && this@AlarmSleepFragment.zoneNumber == 0) {
                (binding.r as TextView).visibility = View.VISIBLE
                (binding.q as LinearLayout).visibility = View.VISIBLE
                (binding.h as LinearLayout).visibility = View.VISIBLE
            } else if (hasServiceId("multi_alarm") && this@AlarmSleepFragment.zoneNumber == 0) {
                (binding.r as TextView).visibility = View.VISIBLE
                (binding.q as LinearLayout).visibility = View.GONE
                (binding.h as LinearLayout).visibility = View.VISIBLE
            } else {
                (binding.r as TextView).visibility = View.GONE
                (binding.q as LinearLayout).visibility = View.GONE
                (binding.h as LinearLayout).visibility = View.GONE
            }


            // Fills the sleep row straight away instead of waiting for a device event.
            updateSleepView(this@AlarmSleepFragment.zoneNumber, this@AlarmSleepFragment.controlUrl)

            val features = features

            // The 0xa001 command is sent for this zone and control URL only once the zone's
            // features include a modelCode.
            if (features?.modelCode != null) {
                deviceManager!!.sendCommand(0xa001, this@AlarmSleepFragment.zoneNumber, this@AlarmSleepFragment.controlUrl)
            }
        }
    }


    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    }


    /**
     * Handles every wired row. Each toggle row flips its switch by hand, stores the new value in
     * the zone's listenerState and sends a request only when the stored value differed. entrance
     * then names the action, and it is logged with the model tag after the when. Close and unknown
     * ids return before logging.
     */
    override fun onClick(v: View) {

        var entrance = ""

        try {
            // Clicks are ignored while another dialog of this screen is open
            if (sleepTimerDialog != null && sleepTimerDialog!!.isShown()) {

            } else if (parentFragmentManager.findFragmentByTag("AlarmSettingsFragment") != null) {

            } else if (parentFragmentManager.findFragmentByTag("AlarmListFragment") != null) {

            } else {

                // The zone and its modelInfo must be present, because their tag is what
                // logAlarmSleep records.
                val zone = currentZone!!
                val tag = zone.modelInfo!!.tag
                val preferences = requireActivity().getSharedPreferences("AnalyticsTransitionScreen", 0)
                preferences.getString("AnalyticsTransitionScreen", null)

                // Arguments for either alarm dialog: the device's control URL and this fragment's
                // zone number.
                val savedOrientation = Bundle().apply {
                    putString("key_control_url", currentZone!!.device.controlUrl)
                    putInt("key_zone_num", this@AlarmSleepFragment.zoneNumber)
                }

                when (v.id) {

                    R.id.btn_24hour_format -> {
                        with (binding.u as SwitchCompat) {

                            // The new value is the inverse of the switch. For example, an
                            // unchecked switch becomes true and sends "24h".
                            val clockConfig = isChecked.not()
                            isChecked = clockConfig

                            if (currentZone != null && currentZone!!.listenerState != null) {

                                val hasFormat24h = "24h" == currentZone!!.listenerState!!.name

                                // When the stored name already matches the new choice, only the
                                // switch changes and no request is sent.
                                if (hasFormat24h == clockConfig) {
                                } else {
                                    if (clockConfig) {
                                        currentZone!!.listenerState!!.name = "24h"
                                        deviceManager!!.sendRequest(controlUrl, 40965, this@AlarmSleepFragment.zoneNumber, "24h")
                                    } else {
                                        currentZone!!.listenerState!!.name = "12h"
                                        deviceManager!!.sendRequest(controlUrl, 40965, this@AlarmSleepFragment.zoneNumber, "12h")
                                    }
                                }
                            }

                            entrance = "clock_use_24hour_format"
                        }
                    }

                    R.id.btn_close -> {
                        dismiss()
                        return
                    }

                    R.id.btn_set_automatically -> {
                        with (binding.v as SwitchCompat) {

                            val flag = isChecked.not()
                            isChecked = flag

                            currentZone?.apply {
                                val state = listenerState

                                // The request is sent only when active differs from the new value.
                                // Afterwards, refreshAlarmSwitches redraws the rows from the
                                // updated state if the device reports isReady.
                                if (state != null && state.active != flag) {

                                    state.active = flag
                                    deviceManager!!.sendRequest(this@AlarmSleepFragment.controlUrl, 40962, this@AlarmSleepFragment.zoneNumber, flag)

                                    if (device.isReady) {
                                        refreshAlarmSwitches(this@AlarmSleepFragment.controlUrl)
                                    }
                                }
                            }

                            entrance = "clock_set_automatically"
                        }
                    }

                    R.id.btn_set_time_manually -> {
                        showTimePicker()
                        entrance = "clock_set_time_manually"
                    }

                    R.id.btn_sync_clock_now -> {

                        // The flag is set before the request so that showClockSyncResult accepts
                        // the reply from this device. The phone's current date and time is what
                        // gets sent.
                        syncPending = true

                        deviceManager!!.clientManager.setClockDateTime(controlUrl, zoneNumber, Calendar.getInstance())

                        entrance = "clock_sync_clock"
                    }

                    R.id.btn_timer_setting -> {

                        val tappedZone = currentZone!!

                        // A zone with "alarm" opens AlarmSettingsDialog; otherwise one with
                        // "multi_alarm" opens AlarmSettingsDialogFragment. Their show tags match
                        // the ones checked at the top of onClick, so taps while either is open do
                        // nothing. With neither service nothing opens, but the click is still
                        // logged.
                        if (tappedZone.hasServiceId("alarm")) {

                            AlarmSettingsDialog().apply {
                                arguments = savedOrientation
                                show(this@AlarmSleepFragment.parentFragmentManager, "AlarmSettingsFragment")
                            }
                        } else if (currentZone!!.hasServiceId("multi_alarm")) {

                            AlarmSettingsDialogFragment().apply {
                                arguments = savedOrientation
                                show(this@AlarmSleepFragment.parentFragmentManager, "AlarmListFragment")
                            }
                        }

                        entrance = "alarm_settings_alarm_settings"
                    }

                    R.id.btn_turn_alarm_on -> {
                        with (binding.w as SwitchCompat) {
                            val flag = isChecked.not()
                            isChecked = flag

                            currentZone?.apply {
                                val state = listenerState

                                // The alarm switch's value is stored in state.muted. setAlarm is
                                // called only when that value changes, with the control URL, the
                                // zone, the new flag and fixed remaining arguments.
                                if (state != null && state.muted != flag) {
                                    state.muted = flag

                                    deviceManager!!.setAlarm(this@AlarmSleepFragment.controlUrl, this@AlarmSleepFragment.zoneNumber, flag, 0, null, false, null, null)
                                }
                            }

                            entrance = "alarm_settings_turn_alarm_on"
                        }
                    }

                    // Opens the sleep list; its choices are handled by the list's own listener,
                    // not here.
                    R.id.layout_sleep -> {
                        showSleepTimerDialog()
                        entrance = "sleep"
                    }

                    else -> return
                }

                // analytics is created in onCreateDialog, so logging depends on the dialog having
                // been built.
                analytics!!.logAlarmSleep(entrance, tag)
            }
        } catch (ex: Exception) {
        }
    }


    /**
     * Re-applies the window size and margins for the new orientation.
     */
    override fun onConfigurationChanged(config: Configuration) {

        super.onConfigurationChanged(config)
        applyDialogLayout(dialog, config.orientation)
    }


    override fun onDismiss(dialog: DialogInterface) {

        super.onDismiss(dialog)
    }


    /**
     * Builds the dialog by hand. It inflates the layout with no parent, looks up each child, packs
     * them into binding, then wires listeners and window settings. binding, fragmentView and
     * analytics are all assigned here, before other members read them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_alarm_sleep, null, false)

        // Looks up a child view the layout must contain, failing the way a generated view binding does
        fun <T : View> requireChild(id: Int): T =
            ViewFinder.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val btn24hourFormat = requireChild<LinearLayout>(R.id.btn_24hour_format)
        val btnClose = requireChild<ImageView>(R.id.btn_close)
        val btnSetAutomatically = requireChild<LinearLayout>(R.id.btn_set_automatically)
        val btnSetTimeManually = requireChild<LinearLayout>(R.id.btn_set_time_manually)
        val btnSetTimeManuallyInner = requireChild<LinearLayout>(R.id.btn_set_time_manually_inner)
        val btnSyncClockNow = requireChild<LinearLayout>(R.id.btn_sync_clock_now)
        val btnTimerSetting = requireChild<LinearLayout>(R.id.btn_timer_setting)
        val btnTurnAlarmOn = requireChild<LinearLayout>(R.id.btn_turn_alarm_on)
        val layout24hourFormat = requireChild<LinearLayout>(R.id.layout_24hour_format)
        val layoutBaseCardview = requireChild<CardView>(R.id.layout_base_cardview)
        val layoutOutputselectBase = requireChild<LinearLayout>(R.id.layout_outputselect_base)
        val layoutSetAutomatically = requireChild<LinearLayout>(R.id.layout_set_automatically)
        val layoutSettingHeader = requireChild<FrameLayout>(R.id.layout_setting_header)
        val layoutSleep = requireChild<LinearLayout>(R.id.layout_sleep)
        val layoutSleepInner = requireChild<LinearLayout>(R.id.layout_sleep_inner)
        val layoutTurnAlarmOn = requireChild<LinearLayout>(R.id.layout_turn_alarm_on)
        val sectionIntellialarm = requireChild<TextView>(R.id.section_intellialarm)
        val sectionSleep = requireChild<TextView>(R.id.section_sleep)
        val sectionSyncClock = requireChild<TextView>(R.id.section_sync_clock)
        val switch24hourFormat = requireChild<SwitchCompat>(R.id.switch_24hour_format)
        val switchSyncClockAutomatically = requireChild<SwitchCompat>(R.id.switch_sync_clock_automatically)
        val switchTurnAlarmOn = requireChild<SwitchCompat>(R.id.switch_turn_alarm_on)
        val textSleep = requireChild<TextView>(R.id.text_sleep)
        val textTimerSetting = requireChild<TextView>(R.id.text_timer_setting)
        val textTitle = requireChild<AppCompatTextView>(R.id.text_title)

        // The layout's root must be a LinearLayout, or this cast throws.
        val root = view as LinearLayout

        // The argument order must match the constructor of AlarmSleepBinding, because every binding.x cast in
        // this class depends on it.
        binding = AlarmSleepBinding(
            root,
            btn24hourFormat, btnClose, btnSetAutomatically, btnSetTimeManually,
            btnSetTimeManuallyInner, btnSyncClockNow, btnTimerSetting, btnTurnAlarmOn,
            layout24hourFormat, layoutBaseCardview, layoutOutputselectBase, layoutSetAutomatically,
            layoutSettingHeader, layoutSleep, layoutSleepInner, layoutTurnAlarmOn,
            sectionIntellialarm, sectionSleep, sectionSyncClock, switch24hourFormat, switchSyncClockAutomatically,
            switchTurnAlarmOn, textSleep, textTimerSetting, textTitle
        )
        // applyDialogLayout reads fragmentView, so it is set before that call.
        fragmentView = root

        btnClose.setOnClickListener(this)
        (binding.o as LinearLayout).setOnClickListener(this)
        (binding.g as LinearLayout).setOnClickListener(this)
        (binding.h as LinearLayout).setOnClickListener(this)
        (binding.d as LinearLayout).setOnClickListener(this)
        (binding.i as LinearLayout).setOnClickListener(this)
        (binding.e as LinearLayout).setOnClickListener(this)
        (binding.b as LinearLayout).setOnClickListener(this)

        // A tap on the root itself, outside any child that handles clicks, closes the dialog.
        fragmentView!!.setOnClickListener { dismiss() }

        // The dialog has no title, uses the app's dialog theme and closes on a touch outside its
        // window.
        val dialog = Dialog(requireActivity(), R.style.MyDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(fragmentView!!)
            setCanceledOnTouchOutside(true)
        }

        applyDialogLayout(dialog, resources.configuration.orientation)

        analytics = AnalyticsHelper(requireActivity(), 19)

        return dialog
    }

    /**
     * Assigned in onCreateDialog and used by onClick to log each action.
     */
    var analytics: AnalyticsHelper? = null
    /**
     * The sleep list most recently shown. While it is on screen, onClick ignores taps and
     * updateSleepView keeps its selection in sync.
     */
    var sleepTimerDialog: AlertDialogFragment? = null
    /**
     * Set in onCreateDialog; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AlarmSleepBinding

    companion object {
        /**
         * Zone number 0, the zone onStart requires before showing the clock and alarm sections.
         */
        const val MAIN_ZONE = 0
    }
}
