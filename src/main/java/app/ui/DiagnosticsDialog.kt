/*
 * Gathers diagnostic data from every room's device into a report shown in a full-screen panel,
 * with buttons to copy or submit it. onCreateDialog builds the views. onStart resets the shared
 * StatusReport, sends a batch of lookups per room, counts main-zone rooms in pendingCount and arms
 * a timeout on the report's handler. Replies arrive through onUpdateResult: each 4139 reply lowers
 * pendingCount, and at zero pollStatuses sends follow-up requests counted in reportCount, which
 * countDownStep lowers until the report is built. The listener set in onStart hands a finished
 * report to showReport.
 */
package app.ui

import android.app.Dialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.alexa.ViewUtils
import app.model.RoomInfo
import app.oblanex.CompatHelper
import app.base.ManagedFragment
import app.rooms.MessageSender
import app.rooms.StatusReport
import app.search.AlertDialogFragment
import app.settings.DialogClickListener
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R

/**
 * The room's control URL (empty while the room has no device), as the lookups below read it.
 */
private val RoomInfo.idHolder: String
    get() = device?.getControlUrl() ?: ""

/**
 * Returns the string unchanged; the control URL is passed to sendCommand through it.
 */
private val String.value: String
    get() = this

/**
 * A panel for viewing device diagnostic data.
 */
class DiagnosticsDialog : ManagedFragment(), View.OnClickListener {
    /**
     * backView, submitView, diagnosticsText and progressView stay null until onCreateDialog finds
     * them; onStart and onClick dereference them with !!.
     */
    var backView: View? = null
    var submitView: View? = null
    var diagnosticsText: TextView? = null

    /**
     * Visible from onStart until a report or case-number result arrives; while it is visible,
     * replies are processed and submission is refused.
     */
    var progressView: View? = null
    /**
     * Null until showReport runs, so the copy button does nothing before then.
     */
    var diagnosticsValue: String? = null

    /** Used to request device information */
    var pollTimer: StatusReport? = null

    /**
     * Reveals the case number of submitted diagnostics.
     */
    fun showCaseNumber() {
        // Does nothing once the fragment is detached, since both the dialog and the snackbar need
        // a context.
        if (context != null) {
            // Stop display of progress.
            progressView!!.visibility = View.GONE

            val info = myAccountApiManager.accountInfo
            if (info != null) {
                val mcdId = info.mcdId
                // Null account info, or a null or empty mcdId, falls through to the access-error
                // snackbar; a non-empty mcdId is shown as the case number and the method returns
                // early.
                if (mcdId != null && mcdId.length > 0) {
                    val caseNumber = info.mcdId
                    if (context != null) {
                        // Define the message box
                        val sheet = AlertDialogFragment(context)
                        sheet.setTitle(R.string.text_ur_submit_diagnostics)
                        // Build the incorporated message view
                        val innerContent = View.inflate(context, R.layout.view_submit_case_number, null)
                        val caseNumberView = innerContent.findViewById<View>(R.id.text_submit_case_number)
                        (caseNumberView as TextView).text = caseNumber
                        sheet.setContentView(innerContent)

                        sheet.setPositiveButton(R.string.text_ok, DismissClickListener(24))
                        sheet.show(childFragmentManager, "")
                    }
                    return
                }
            }

            // No case number available: report an access error.
            UiHelper.showViewSnackbarRes(fragmentView, R.string.text_ur_access_error, 0)
        }
    }

    /**
     * Shows the finished report and hides the progress. Submit and copy use diagnosticsValue.
     */
    fun showReport(report: String) {
        // Stored before display, so copy and submit use the same text the panel shows.
        diagnosticsValue = report
        diagnosticsText?.text = report
        // Hiding the progress also makes onUpdateResult ignore any late replies.
        progressView?.visibility = View.GONE
    }

    /**
     * Continues the countdown of remaining paged status lookups.
     */
    fun countDownStep() {
        val state = pollTimer!!
        // Example: with two wireless rooms reportCount is 2, the first reply leaves 1, and the
        // second reaches 0 and builds the report. The duration passed is endTime minus startTime,
        // which is the time from onStart until the follow-up requests were sent.
        if (--state.reportCount == 0) {
            // Cancel a prescheduled time-out termination, if any.
            state.mainHandler.removeCallbacksAndMessages(null)
            state.buildReport((state.endTime - state.startTime).toInt())
        }
    }

    /**
     * Issues a pending page of status information requests.
     */
    fun pollStatuses() {
        val state = pollTimer!!
        // Only the reply that brings pendingCount to zero goes on; earlier 4139 replies just count
        // down. Example: three main-zone rooms give pendingCount 3, so the third reply starts the
        // follow-up requests.
        if (--state.pendingCount == 0) {
            var hasMore = false
            val deviceMgr = state.devices
            val roomCount = deviceMgr.clientManager.roomCount()
            // Walks the rooms by index, skipping rooms with no control URL, no config, or a zone
            // other than the main zone.
            for (i in 0..<roomCount) {
                val room = deviceMgr.clientManager.roomAt(i)
                if (room == null || room.idHolder.isEmpty()) {
                    continue
                }
                val config = room.roomConfig
                if (config == null || room.zoneIndex != 0) {
                    continue
                }

                // Each room whose interface type is one of the four listed gets one 4109 request
                // and adds one to reportCount, so countDownStep waits for exactly that many
                // replies.
                if ("wireless_lan" == config.interfaceType
                    || "wireless_direct" == room.roomConfig!!.interfaceType
                    || "extend_2" == room.roomConfig!!.interfaceType
                    || "extend_3" == room.roomConfig!!.interfaceType
                ) {
                    deviceMgr.sendCommand(4109, 0, room.idHolder.value)
                    state.reportCount++
                    hasMore = true
                }
            }
            // If no follow-up was sent, no 4109 reply will come, so the report is built now with
            // the time since onStart.
            if (hasMore) {
                // Record when the follow-up requests were sent.
                state.endTime = System.currentTimeMillis().toDouble()
            } else {
                // Cancel a prescheduled time-out termination, if any.
                state.mainHandler.removeCallbacksAndMessages(null)
                val elapsed = System.currentTimeMillis() - state.startTime
                state.buildReport(elapsed.toInt())
            }
        }
    }

    /** A device reply while the report is gathered (MainActivity's callbacks): a room's last lookup (4139) moves on, an access-point list (4109) counts down. */
    fun onUpdateResult(command: Int) {
        // Replies are ignored when the fragment is not added or the progress is not visible; this
        // covers replies arriving after the report has been shown.
        if (!isAdded || progressView?.visibility != View.VISIBLE) return
        when (command) {
            4139 -> pollStatuses()
            4109 -> countDownStep()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: FragmentActivity = requireActivity()
        val deviceMgr = this.deviceManager
        // The StatusReport needs the activity and a non-null deviceManager; it lives for the whole
        // fragment and is reused by each onStart.
        pollTimer = StatusReport(activity, deviceMgr!!)
    }

    override fun onPause() {
        // Removing the callbacks keeps the timeout from firing while the panel is paused; onStart
        // posts a fresh one.
        super.onPause()
        // Cancel a prescheduled time-out termination, if any.
        pollTimer!!.mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()

        // Determine if the data submission button is available.
        val hasAcct = myAccountApiManager.isAccountReady && myAccountApiManager.hasAccountSession() &&
            "anonymous" != myAccountApiManager.context
                .getSharedPreferences("us_my_account.dat", Context.MODE_PRIVATE).getString("user_id", null)
        // The submit button is shown only with a ready account, a live session and a stored
        // user_id other than "anonymous"; otherwise it is removed from the layout.
        val visible = if (hasAcct) View.VISIBLE else View.GONE
        submitView!!.visibility = visible

        // Query device information in preparation for text assembly
        progressView!!.visibility = View.VISIBLE
        val state = pollTimer!!
        // The finished report is shown in the panel.
        state.listener = MessageSender { report -> showReport(report) }
        // The counters and startTime are reset on each start, so returning to the panel gathers a
        // fresh report.
        state.pendingCount = 0
        state.reportCount = 0
        state.startTime = System.currentTimeMillis().toDouble()

        // Submit device lookups for every known room.
        val deviceMgr = state.devices
        val roomCount = deviceMgr.clientManager.rooms.size
        // Every room with a control URL gets the zone lookups (8193, plus 8201 when the zone has
        // signal_info); only main-zone rooms (zoneIndex 0) get the rest and add one to
        // pendingCount.
        for (i in 0..<roomCount) {
            val room = deviceMgr.clientManager.roomAt(i)
            if (room == null || room.idHolder.isEmpty()) {
                continue
            }

            // Before each request, the cached object that the request refreshes has its region set
            // to -1, when that object exists.
            if (room.syncSource != null) {
                room.syncSource!!.region = -1
            }
            deviceMgr.sendCommand(8193, room.zoneIndex, room.idHolder.value)

            if (room.hasZoneFeature("signal_info")) {
                if (room.tuneState != null) {
                    room.tuneState!!.region = -1
                }
                deviceMgr.sendCommand(8201, room.zoneIndex, room.idHolder.value)
            }

            // Queue/issue additional requests relevant to the main zone
            if (room.zoneIndex == 0) {
                if (room.modelInfo != null) {
                    room.modelInfo!!.region = -1
                }
                deviceMgr.sendCommand(4097, 0, room.idHolder.value)

                if (room.zoneNames != null) {
                    room.zoneNames!!.region = -1
                }
                deviceMgr.sendCommand(4111, 0, room.idHolder.value)

                if (room.deviceDetails != null) {
                    room.deviceDetails!!.region = -1
                }
                deviceMgr.sendCommand(28677, 0, room.idHolder.value)

                if (room.hasFeature("streaming_service_use")) {
                    if (room.playlistState != null) {
                        room.playlistState!!.region = -1
                    }
                    deviceMgr.sendCommand(20530, 0, room.idHolder.value)
                }

                if (room.playInfo != null) {
                    room.playInfo!!.region = -1
                }
                deviceMgr.sendCommand(20482, 0, room.idHolder.value)

                if (room.hasDeviceFeature("stereo_pair")) {
                    if (room.lineState != null) {
                        room.lineState!!.region = -1
                    }
                    deviceMgr.sendCommand(4140, 0, room.idHolder.value)
                }

                if (room.status != null) {
                    room.status!!.region = -1
                }
                deviceMgr.sendCommand(32769, 0, room.idHolder.value)

                if (room.hasErrorInfo()) {
                    if (room.errorInfo != null) {
                        room.errorInfo!!.region = -1
                    }
                    deviceMgr.sendCommand(32782, 0, room.idHolder.value)
                }

                room.volumeLevel = -1
                deviceMgr.sendCommand(4137, 0, room.idHolder.value)

                if (room.roomConfig != null) {
                    room.roomConfig!!.region = -1
                }
                deviceMgr.sendCommand(4099, 0, room.idHolder.value)

                if (room.hasDeviceFeature("bluetooth_tx_setting")) {
                    if (room.settingsMap != null) {
                        room.settingsMap!!.region = -1
                    }
                    deviceMgr.sendCommand(4130, 0, room.idHolder.value)
                }

                if (room.hasDeviceFeature("disklavier_settings")) {
                    if (room.syncState != null) {
                        room.syncState!!.region = -1
                    }
                    deviceMgr.sendCommand(4143, 0, room.idHolder.value)
                }

                if (room.features!!.supportsDisklavier) {
                    if (room.volumeInfo != null) {
                        room.volumeInfo!!.region = -1
                    }
                    deviceMgr.sendCommand(49155, 0, room.idHolder.value)
                }

                if (room.serviceState != null) {
                    room.serviceState!!.region = -1
                }
                // The 4139 request is sent last for each main-zone room; its reply drives
                // pollStatuses.
                deviceMgr.sendCommand(4139, 0, room.idHolder.value)

                state.pendingCount++
            }
        }

        // Determine an appropriate maximum wait duration.
        val pause = 3000 * state.pendingCount

        // Wait at least 30 seconds while the device has a network address.
        val delay = if ("0.0.0.0" != CompatHelper.getIpAddress2(state.context) && pause != 0 && pause < 30000) {
            30000
        } else {
            pause
        }

        // Cancel a prescheduled time-out termination, if any, and start countdown.
        val handler: Handler = state.mainHandler
        // Any earlier timeout is removed first, so only one is pending for this round.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(state.timeoutTask, delay.toLong())
    }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.btn_back -> {
                dismiss()
            }
            R.id.btn_copy -> {
                val data = diagnosticsValue
                // Copy does nothing until a non-empty report has been stored.
                if (data != null && data.length > 0) {
                    // Add lookup data to the system clipboard.
                    val item = ClipData.Item(diagnosticsValue)
                    val mimeTypes = arrayOf("text/plain")
                    val dataClip = ClipData(ClipDescription("text_data", mimeTypes), item)
                    val clipboard =
                        requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(dataClip)

                    // Alert user that diagnostics text was copied.
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_diag_copy_completed, 0)
                }
            }
            R.id.btn_submit -> {
                // Submitting is refused while the report is still being gathered or the fragment
                // is detached.
                if (progressView!!.visibility == View.VISIBLE || context == null) {
                    return
                }

                val dialog = AlertDialogFragment(context)
                dialog.setTitle(R.string.text_ur_submit_diagnostics)
                dialog.setMessage(R.string.text_ur_desc_submit_diagnostics)
                dialog.setPositiveButton(R.string.text_ur_submit_diagnostics, DialogClickListener(11, this))
                dialog.setNegativeButton(R.string.text_cancel, DismissClickListener(23))
                dialog.show(childFragmentManager, "")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val factory = requireActivity().layoutInflater

        // Explicitly prepare the panel top, and apply it to the window
        fragmentView = factory.inflate(R.layout.fragment_diagnostics, null, false)
        // fragmentView must be assigned here, before the lookups below, because they and later
        // code read the panel through it.
        ViewUtils.sizeView(fragmentView!!, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Locate UI pieces that need state handling.
        progressView = fragmentView!!.findViewById(R.id.progress)
        backView = fragmentView!!.findViewById(R.id.btn_back)
        backView!!.visibility = View.VISIBLE
        backView!!.setOnClickListener(this)
        val copyBtn = fragmentView!!.findViewById<View>(R.id.btn_copy)
        copyBtn!!.setOnClickListener(this)
        submitView = fragmentView!!.findViewById(R.id.btn_submit)
        submitView!!.setOnClickListener(this)

        // Reference panel body details
        diagnosticsText = ViewUtils.findView(
            fragmentView,
            R.id.text_diagnostics,
            "null cannot be cast to non-null type android.widget.TextView"
        ) as TextView
        // Selectable text lets the user copy parts of the report, in addition to the copy button.
        diagnosticsText!!.setTextIsSelectable(true)

        // Prepare full-screen window initially
        val diag = Dialog(requireActivity(), R.style.PanelDialogTheme)
        // The dialog uses PanelDialogTheme with no title bar, and the inflated view is wrapped and
        // laid out to fill the window.
        diag.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = fragmentView
        val dialogVerify = ViewUtils.wrapDialogContent(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, diag, contentView)
        ViewUtils.applyLayout(dialogVerify, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, diag, 32)
        return diag
    }

    companion object {
        const val NO_FLAG: Int = 0
    }
}
