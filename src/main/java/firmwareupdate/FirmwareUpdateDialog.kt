/*
 * Shows one progress row per device during a firmware update and, once every row has finished, a
 * summary dialog that reports success or lists failed devices. onResume pauses device
 * auto-polling, disables the main activity's device description, and adds or refreshes a row for
 * each control URL passed in the arguments. updateDeviceRow is the core step: for a URL it has not
 * seen, it creates a row; for a known URL, it restarts the row's 180-second timeout and classifies
 * the room's model and progress as failed, complete or still running. Rows report back through the
 * UpdateCallback methods, which, like the back key, lead to showUpdateResult. onPause stops the
 * row timers and reverses onResume's polling and screen changes.
 */
package firmwareupdate

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.listeners.DismissClickListener2
import app.reporting.LocationPrefs
import app.rooms.FirmwareUpdateView
import app.rooms.UpdateCallback
import app.search.AlertDialogFragment
import app.settings.DialogClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

/**
 * Acts as the dialog's key listener and as the statusListener of every row it creates, so row
 * outcomes return to onUpdateSuccess and onUpdateFailure.
 */
class FirmwareUpdateDialog : ManagedFragment(), DialogInterface.OnKeyListener, UpdateCallback {
    /**
     * Holds the row views in the same order they are appended to deviceRows.
     */
    private lateinit var updateList: LinearLayout
    /**
     * Holds one row per control URL. updateDeviceRow matches rows by their room's controlUrl and
     * appends a row only when none matches; showUpdateResult scans every row's lastProgress.
     */
    private val deviceRows: MutableList<FirmwareUpdateView> = ArrayList()
    /**
     * Both summary dialogs are kept so showUpdateResult does not open a second copy while one is
     * still shown.
     */
    private var successDialog: AlertDialogFragment? = null
    private var failureDialog: AlertDialogFragment? = null
    /**
     * Set by onPause and cleared by the next onResume, which then resends command 4135 to rooms
     * still marked pending.
     */
    private var pendingRefresh = false
    /**
     * Both helpers are built in onCreate. errorLogger records connect errors in onUpdateFailure;
     * timeoutLogger logs each listed failure and supplies the analytics instance for the success
     * event.
     */
    private lateinit var timeoutLogger: AnalyticsHelper
    private lateinit var errorLogger: AnalyticsHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // errorLogger takes the nullable activity, while the next line uses requireActivity, which
        // throws IllegalStateException if the fragment is not attached.
        errorLogger = AnalyticsHelper(activity, 20)
        timeoutLogger = AnalyticsHelper(requireActivity(), 19)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().layoutInflater
        // The layout is inflated without a parent, so its size is set to MATCH_PARENT explicitly;
        // the inherited fragmentView must be non-null for the findViewById call below.
        fragmentView = inflater.inflate(R.layout.fragment_fw_update, null, false)
        ViewUtils.setSize(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        updateList = fragmentView!!.findViewById<View>(R.id.layout_fwupdate_list) as LinearLayout
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ViewUtils.applyDialogWindow(
            ViewUtils.wrapInDialog(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, dialog, fragmentView),
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            dialog, 32)
        // The key listener sees the back key before the dialog's own handling; because onKey
        // consumes the key release, back opens the summary instead of cancelling the dialog.
        dialog.setOnKeyListener(this)
        return dialog
    }

    override fun onResume(){
        super.onResume()
        if(activity != null) {
            // keep the screen on while the update dialog is shown
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Auto-polling stays off while the dialog is in front; onPause switches it back on.
            deviceManager!!.setAutoPolling(false)
            (activity as MainActivity).getDeviceDescription2().enabled = false

            arguments?.let {
                // The first device is looked up through findClient before its row is added or
                // refreshed.
                it.getString("first_device")?.let {
                    deviceManager!!.findClient(0, it)
                    updateDeviceRow(it)
                }
                it.getStringArrayList("extra_device")?.let {
                    if (it.size > 0) {
                        for (url in it) {
                            updateDeviceRow(url)
                        }
                    }
                }
            }
            // onPause removes every row's pending callbacks. This block runs only after such a
            // pause and sends command 4135 to each main-zone room that is controllable, not on a
            // demo IP address and still has fwUpdatePending.
            if (pendingRefresh) {
                pendingRefresh = false
                for (i in 0 until deviceManager!!.clientManager.rooms.size) {
                    // getRoomAt may return null for an index, so the null check comes before any
                    // property access.
                    val room = deviceManager!!.clientManager.getRoomAt(i)
                    if (room != null && !room.deviceInfo.isDemoIpAddress() && room.isControllable() && room.zoneIndex == 0 && room.fwUpdatePending) {
                        deviceManager!!.sendCommand(4135, 0,
                            room.deviceInfo.controlUrl
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        pendingRefresh = true
        // Removing each handler's queued messages stops the rows' timeouts while the dialog is not
        // in front; onResume's updateDeviceRow calls post them again for the URLs in the
        // arguments.
        for (row in deviceRows) {
            row.uiHandler.removeCallbacksAndMessages(null)
        }
        val appPrefs = requireActivity().getSharedPreferences("option.dat", Context.MODE_PRIVATE)
        // The keep-screen-on flag is cleared only when the "screen_on" option in option.dat is
        // false or absent, so a user setting to keep the screen on survives the dialog.
        if (!appPrefs.getBoolean("screen_on", false)) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        deviceManager!!.setAutoPolling(true)
        (activity as MainActivity).getDeviceDescription2().enabled = true
    }

    /**
     * Only the release of the back key is consumed: a KEYCODE_BACK ACTION_DOWN returns false, and
     * the matching ACTION_UP runs showUpdateResult and returns true.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        var consumed = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                showUpdateResult()
                consumed = true
            }
        }
        return consumed
    }

    override fun onUpdateSuccess(str: String) {
        LocationPrefs.checkMessage("FWupdate success $str")
        // Commands 4105 and 4098 are sent to the updated device's control URL before the summary
        // check.
        deviceManager!!.sendCommand(4105, 0, str)
        deviceManager!!.sendCommand(4098, 0, str)
        showUpdateResult()
    }

    override fun onUpdateFailure(controlUrl: String) {
        LocationPrefs.checkMessage("FWupdate failure $controlUrl")
        // A connect error is recorded only when the room and its modelInfo exist; the code is
        // built as "-3", then the artist, the year padded to 3 digits and the disc padded to 5.
        // For example, artist "AB", year 7 and disc 12 give "-3AB00700012". showUpdateResult runs
        // either way.
        deviceManager!!.clientManager.getRoomInfo(0, controlUrl)?.modelInfo?.let {
            errorLogger.recordConnectError(String.format("-3%s%03d%05d", it.artist, it.year, it.disc), it)
        }
        showUpdateResult()
    }

    /**
     * lastProgress 0 or 1 means a row is still running, 2 means failed and 3 means complete.
     * Nothing is shown until no row is at 0 or 1. If any row is at 2, the failure dialog is shown;
     * otherwise the success dialog is shown. With no rows at all, the success dialog is shown.
     */
    private fun showUpdateResult() {
        val models = deviceRows
        var isLastDevice = true
        var isDeviceSuccess = false
        run {
            var i = 0
            while (i < models.size) {
                when (models[i].lastProgress) {
                    0, 1 -> isLastDevice =
                        false
                    2 -> isDeviceSuccess = true
                    else -> {}
                }
                i++
            }
        }
        if (isLastDevice) {
            if (isDeviceSuccess) {
                if (failureDialog == null || !failureDialog!!.shown) {
                    failureDialog = AlertDialogFragment(activity).apply {
                        setTitle(R.string.text_fw_update_fail_update)
                    }

                    // Failed rows are split into two lists by pendingText. A value other than "-1"
                    // is the "year:artist" text stored by updateDeviceRow and goes into the
                    // connect-error list; a pendingText of "-1" or null goes into the timeout
                    // list.
                    var isDeviceTimeout = false
                    var connectError = false
                    var conn_result = ""
                    var err_result = ""
                    for (i in models) {
                        when (i.lastProgress) {
                            2 -> {
                                val error = i.pendingText ?: "-1"
                                if (error != "-1") {
                                    val room = i.room!!
                                    // Each entry adds a line such as "\nKitchen (5:X1)" to the
                                    // connect-error list, and each entry is also logged through
                                    // timeoutLogger.
                                    val errString =
                                        "$conn_result\n${room.getRoomLabel(false)}" +
                                                " ($error)"
                                    conn_result = errString
                                    timeoutLogger.logFirmwareUpdateFailure(error,
                                        room.deviceInfo.displayModelName)
                                    connectError = true
                                }
                            }
                            else -> {}
                        }
                    }
                    if(connectError){
                        err_result = getString(R.string.text_fwupdate_failed_desc2) + conn_result
                    }

                    var timeout_result = ""
                    // This second pass covers only failed rows whose pendingText is "-1" or null,
                    // which updateDeviceRow sets when progress leaves its allowed range.
                    for (i in models) {
                        when (i.lastProgress) {
                            2 -> {
                            val error = i.pendingText ?: "-1"
                            if (error == "-1") {
                                val room = i.room!!
                                val errString =
                                    "$timeout_result\n${room.getRoomLabel(false)}" +
                                            "($error)"
                                timeout_result = errString
                                timeoutLogger.logFirmwareUpdateFailure(error,
                                    room.deviceInfo.displayModelName)
                                isDeviceTimeout = true
                                }
                            }
                            else -> {}
                        }
                    }
                    val timeoutMessage = if (isDeviceTimeout) getString(
                        R.string.text_fwupdate_timeout_desc2) +
                            timeout_result else ""
                    // With both kinds of failure, the message is the connect-error text, a blank
                    // line, then the timeout text. With only one kind, the message is that section
                    // alone.
                    var message = ""
                    if (err_result.isNotEmpty()) {
                        message += "$err_result\n\n"
                    }
                    message += timeoutMessage
                    failureDialog!!.setMessage(message)

                    failureDialog!!.setPositiveButton(R.string.text_ok, DialogClickListener(5, this))
                    failureDialog!!.dismissListener = CallbackProxy(this, 1)
                    failureDialog!!.show(parentFragmentManager, "")
                }
            } else if (successDialog == null || !successDialog!!.shown) {
                successDialog = AlertDialogFragment(activity).apply {
                    setTitle(R.string.text_firmware_update)
                }
                successDialog!!.setMessage(R.string.text_fwupdate_complete_desc)
                successDialog!!.setPositiveButton(R.string.text_ok, DismissClickListener2(22))
                successDialog!!.dismissListener = CallbackProxy(this, 0)
                successDialog!!.show(parentFragmentManager, "")
                (timeoutLogger.firebaseAnalytics as FirebaseAnalytics).logEvent("firmware_update_result", Bundle().apply {
                    putString("action", "success")
                })
            }
        }
    }

    /**
     * Call this once to create a URL's row, then again for each status change of that device. Each
     * later call re-arms the row's timeout and moves the row to failure, completion or a new
     * progress display.
     */
    fun updateDeviceRow(controlUrl: String) {
        // The method does nothing while the fragment is detached.
        if(activity!=null) {
            var needUpdate = true
            for (row in deviceRows) {

                val deviceUrl = row.room?.deviceInfo?.controlUrl

                // The call is Kotlin's equals on a nullable String, so a row without a room or
                // control URL compares as false and is never matched.
                if (deviceUrl.equals(controlUrl)) {
                    val uiHandler = row.uiHandler
                    // Clearing every queued callback first means only one timeout is ever pending
                    // per row.
                    uiHandler.removeCallbacksAndMessages(null)
                    // restart this row's timeout
                    uiHandler.postDelayed(row.updateCallback, 180000L)
                    val room = row.room
                    if (room != null && room.deviceInfo.controlUrl == controlUrl) {
                        val model = room.modelInfo
                        // Without modelInfo, only the timeout is re-armed.
                        if (model != null) {
                            val album = model.album
                            run() {
                                if (album != null) {
                                    // A non-null album with a positive year, or with an artist
                                    // that is neither "FFFFFFFF" nor "00000000", means failure.
                                    // For example, year 3 with artist "00000000" fails, while year
                                    // 0 with artist "FFFFFFFF" continues below.
                                    if (model.year > 0 || ("FFFFFFFF" != model.artist && "00000000" != model.artist)) {
                                        LocationPrefs.checkMessage("FWupdate error=" + model.year)
                                        row.text_status.setText(R.string.text_fw_update_fail_update)
                                        row.pendingText = model.year.toString() + ":" + model.artist
                                        room.fwUpdatePending = false

                                        // The listener is told only when the row first moves to
                                        // lastProgress 2, so repeated status calls do not report
                                        // the same failure again.
                                        var updateStatus = row.lastProgress != 2

                                        row.lastProgress = 2
                                        uiHandler.removeCallbacksAndMessages(null)
                                        val listener = row.statusListener
                                        if ((updateStatus) && (listener != null)) {
                                            listener.onUpdateFailure(
                                                room.deviceInfo.controlUrl
                                            )
                                        }
                                        return@run
                                    }
                                }
                                // At this point a non-null album implies year 0 or less and one of
                                // the two special artist values. With mainZoneIndex 0, the row's
                                // own updateProgress takes over and the count resets.
                                if (("FFFFFFFF" == model.artist || model.album != null) && room.mainZoneIndex == 0) {
                                    row.count = 0
                                    row.updateProgress(room)
                                    return@run
                                }
                                LocationPrefs.checkMessage(
                                    "FWupdate retry=" + room.mainZoneIndex
                                )
                                // Otherwise a single bar with a maximum of 180 is shown, and
                                // mainZoneIndex is used directly as its progress value.
                                val mainProgress = row.mainProgress
                                mainProgress.max = 180
                                row.subProgress.visibility = View.INVISIBLE
                                row.progressSubText.visibility = View.INVISIBLE
                                row.progressMainText.text = ""

                                when {
                                    row.updateDone -> {
                                        // A mainZoneIndex of 0 with artist "00000000" counts as
                                        // complete. The row is set to 3 and the listener is
                                        // called, but only when a statusListener is attached; the
                                        // return inside let then skips the range check below.
                                        if(room.mainZoneIndex == 0 && ("00000000" == model.artist)) {
                                            LocationPrefs.checkMessage("FWupdate success complete=" + row.updateDone)
                                            row.text_status.setText(R.string.text_fw_update_update_complete)
                                            mainProgress.progress = 180
                                            uiHandler.removeCallbacksAndMessages(null)
                                            row.statusListener?.let { listener ->
                                                row.lastProgress = 3
                                                room.fwUpdatePending = false
                                                listener.onUpdateSuccess(room.deviceInfo.controlUrl)
                                                return@run
                                            }
                                        } else {
                                            row.count=0
                                            row.text_status.setText(R.string.text_fw_update_restarting)
                                            mainProgress.progress = room.mainZoneIndex
                                        }
                                    }

                                    row.hasProgress -> {
                                        if(room.mainZoneIndex == 0 && ("00000000" == model.artist)) {
                                            LocationPrefs.checkMessage("FWupdate success complete=" + row.updateDone)
                                            row.text_status.setText(R.string.text_fw_update_update_complete)
                                            mainProgress.progress = 180
                                            uiHandler.removeCallbacksAndMessages(null)
                                            row.statusListener?.let { listener ->
                                                row.lastProgress = 3
                                                room.fwUpdatePending = false
                                                listener.onUpdateSuccess(room.deviceInfo.controlUrl)
                                                return@run
                                            }
                                        } else {
                                            row.count = 0
                                            row.updateProgress(room)
                                        }
                                    }

                                    else -> {
                                        val str =
                                            if (model.disc != 0) "(2/2)" else "(1/2)"
                                        row.text_status.text = String.format(
                                            "%s%s", row.activity.getString(
                                                R.string.text_fw_update_prepareing
                                            ), str
                                        )
                                        mainProgress.progress = room.mainZoneIndex
                                        if (room.mainZoneIndex == 0 && ("00000000" == model.artist)) {
                                            // count grows by one on each call that finds the
                                            // device idle in this state, and the range check below
                                            // treats a count above 180 as completion.
                                            row.count+=1
                                            LocationPrefs.checkMessage("FWupdate count_no_updating=" + row.count)
                                        }
                                    }
                                }
                                // Progress stays valid while mainZoneIndex is below 180 and either
                                // the update is done, no progress has been seen, or the value is
                                // below 30. For example, hasProgress true, updateDone false and a
                                // value of 45 fail the check, and so does any value of 180 or
                                // more.
                                if (room.mainZoneIndex < 180 && (row.updateDone || (!row.hasProgress || (room.mainZoneIndex < 30)))) {
                                    if(row.count>180) {
                                        row.text_status.setText(R.string.text_fw_update_update_complete)
                                        mainProgress.progress = 180
                                        uiHandler.removeCallbacksAndMessages(null)
                                        row.statusListener?.let { listener ->
                                            row.lastProgress = 3
                                            room.fwUpdatePending = false
                                            listener.onUpdateSuccess(room.deviceInfo.controlUrl)
                                        }
                                    }
                                } else {
                                    // Out-of-range progress is a timeout-type failure: pendingText
                                    // "-1" puts the row in showUpdateResult's timeout list.
                                    LocationPrefs.checkMessage("FWupdate failure " + room.mainZoneIndex + " " + row.updateDone + " " + row.hasProgress)
                                    row.text_status.setText(R.string.text_warning_connect_device)
                                    row.lastProgress = 2
                                    row.pendingText = "-1"
                                    room.fwUpdatePending = false
                                    uiHandler.removeCallbacksAndMessages(null)
                                    row.statusListener?.onUpdateFailure(room.deviceInfo.controlUrl)
                                }
                            }
                        }
                    }
                    // needUpdate is cleared for each matching row, so a new row is created only
                    // for URLs not yet present.
                    needUpdate = false
                }
            }
            if(needUpdate){
                // getRoomInfo can return null, and the row is still created with that result. This
                // method posts no timer for a new row.
                val room = deviceManager!!.clientManager.getRoomInfo(0, controlUrl)
                val row = FirmwareUpdateView(requireActivity(), room)
                row.statusListener = this
                deviceRows.add(row)
                updateList.addView(row)
            }
        }
    }

    companion object {
        /** The request code MultiItemClickListener kind 2 reads; the panel asks for no result. */
        const val NO_REQUEST_CODE = 0
    }
}
