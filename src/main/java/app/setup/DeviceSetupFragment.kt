package app.setup

import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.adapters.OtherCardAdapter
import app.adapters.ViewPagerAdapter
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.DeviceListStore
import app.device.DeviceInfoBinding
import app.events.FinishBinding
import p8.FirmwareChecker
import app.json.AmazonMusicConfig
import app.layout.MainBinding
import app.listeners.DismissClickListener
import app.model.AccessPointList
import app.model.RoomInfo
import app.model.StationInfo
import app.pager.PageChangeListener
import app.rooms.ConnectionListener
import app.rooms.WirelessSetupManager
import app.search.AlertDialogFragment
import app.session.SessionController
import app.ui.util.UiHelper
import app.ui2.CustomProgressDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager

class DeviceSetupFragment : ManagedFragment(), View.OnClickListener, PageChangeListener,
    DialogInterface.OnKeyListener, ConnectionListener {
    lateinit var binding: MainBinding
    lateinit var bindingModel: MainBinding
    lateinit var bindingPower: DeviceListStore
    lateinit var bindingPressConnect: MainBinding
    lateinit var bindingConnecting: AmazonMusicConfig
    lateinit var bindingSsid: FinishBinding
    lateinit var bindingLocationName: SessionController
    lateinit var bindingRename: DeviceInfoBinding
    lateinit var bindingPhoto: AmazonMusicConfig
    lateinit var analyticsBinding: MainBinding
    lateinit var bindingCard: MainBinding
    lateinit var bindingFinish: FinishBinding

    var modelName: String? = null
    var pageAdapter: ViewPagerAdapter? = null
    var roomNameAdapter: ArrayAdapter<String>? = null
    var ssidList: ArrayList<String>? = null
    var deviceNameAdapter: ArrayAdapter<String>? = null
    var cardAdapter: OtherCardAdapter? = null
    var apList: AccessPointList? = null
    var inflater: LayoutInflater? = null
    var setupController: WirelessSetupManager? = null
    var analyticsHolder: AnalyticsHelper? = null
    var deviceInfo: StationInfo? = null
    var analyticsHelper: AnalyticsHelper? = null
    val actionList = ArrayList<String>()
    var pendingPosition: Int = 0
    var selectedPosition: Int = -1
    var controlUrl2: String? = null
    var autoConnect = false
    var connectingDialog: CustomProgressDialog? = null
    var errorDialog: AlertDialogFragment? = null
    var connectTask: AlertDialogFragment? = null
    var statusText: String = ""
    var connectAttempts: Int = 0
    var securityLevel: Int = 2
    /**
     * All three handlers post to the main looper, so their callbacks run on the UI thread and may
     * touch views.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    val timeoutHandler = Handler(Looper.getMainLooper())
    val retryHandler = Handler(Looper.getMainLooper())
    var extendRetryCount: Int = 0

    val searchListener = AlbumArtCallback(this, 0)

    val cancelListener = AlbumArtCallback(this, 1)

    val keyListener = DeviceCommander(this, 1)
    /**
     * Remembers the URL before any check, so later status updates and applyDeviceSettings look up
     * this room even when it is not yet found or has no status.
     */
    override fun onDeviceSelected(controlUrl: String?) {
        controlUrl2 = controlUrl
        if (deviceManager!!.clientManager.findRoom(0, controlUrl) != null) {
            val deviceInfo = deviceManager!!.clientManager.findRoom(0, controlUrl)
            if (deviceInfo?.roomStatus != null) {
                deviceManager!!.sendCommand(4120, 0, controlUrl)
                applyDeviceSettings(controlUrl)
            }
        }
    }

    fun hideKeyboard(view: View?) {
        var inputMethodManager: InputMethodManager? = null
        if (view != null) {
            val activity = activity
            inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMethodManager != null) {
                // Flag 2 is HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly stays up.
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 2)
            }
        }
    }

    /**
     * Does nothing unless the room exists and reports basic readiness. On success it logs the
     * result, fills the naming and action lists, and moves the pager to page 5.
     */
    fun applyDeviceSettings(controlUrl: String?) {
        val mRoomInfo = deviceManager!!.clientManager.findRoom(0, controlUrl)
        if (mRoomInfo != null) {
            if (mRoomInfo.isReadyBasic()) {
                val pager = binding.contentView as TouchControlViewPager
                val currentPage = pager.currentItem
                // Settings are applied only while the pager shows page 2, 3 or 4. On any other
                // page a ready room is ignored, and nothing below runs.
                if (currentPage == 3 || currentPage == 2 || currentPage == 4) {
                    // Clears every pending callback on this handler, so a timeout queued while
                    // connecting cannot fire after success.
                    timeoutHandler.removeCallbacksAndMessages(null)
                    val modelInfo = mRoomInfo.device.modelName()
                    val secureInfo = mRoomInfo.networkStatus
                    val connectionMode = secureInfo!!.connection
                    (this.analyticsHelper!!.analytics as FirebaseAnalytics).a(
                        Bundle().apply {
                            this.putString("action", "success")
                            this.putString("param1", connectionMode)
                            this.putString("model", modelInfo)
                        },
                        "device_setup_result"
                    )
                    deviceNameAdapter!!.add(mRoomInfo.modelInfo!!.tag)
                    if (mRoomInfo.getPairFlag("master_stereo_pair") || mRoomInfo.getPairFlag("slave_surround_pair_l_or_r")) {
                        // Both labels go in at index 1, so left ends up before right. Starting
                        // from an empty adapter: [tag] becomes [tag, right], then [tag, left,
                        // right].
                        deviceNameAdapter!!.insert(getString(R.string.text_right_speaker), 1)
                        deviceNameAdapter!!.insert(getString(R.string.text_left_speaker), 1)
                        (bindingRename.pairLabel as TextView).visibility = 0
                    }
                    // A subwoofer pair discards the list built above and replaces it with exactly
                    // three entries: the first room name, the subwoofer label, then the model tag.
                    if (mRoomInfo.getPairFlag("slave_subwoofer_pair")) {
                        deviceNameAdapter!!.clear()
                        val roomNames = this.resources.getStringArray(R.array.roomNames)
                        deviceNameAdapter!!.add(roomNames[0])
                        val deviceModel = getString(R.string.text_subwoofer)
                        deviceNameAdapter!!.add(deviceModel)
                        deviceNameAdapter!!.add(mRoomInfo.modelInfo!!.tag)
                    }
                    this.setBusy(false)
                    suggestRoomName(mRoomInfo.getRoomLabel(false))
                    loadRoomPhoto(controlUrl)
                    // The action list is rebuilt from scratch on every call, so repeated calls
                    // never duplicate cards.
                    this.actionList.clear()
                    val freshDevice = deviceManager!!.clientManager.findRoom(0, controlUrl2)
                    if (freshDevice != null) {
                        if (freshDevice.isMainRoomPaired()) {
                            var channelType = if (!freshDevice.getPairFlag("master_surround_pair")) {
                                "stereo"
                            } else {
                                "surround"
                            }
                            this.actionList.add(channelType)
                        }
                        if (freshDevice.hasInputEnabled()) {
                            this.actionList.add("account")
                        }
                        if (!freshDevice.isSecondaryOnly()) {
                            this.actionList.add("source")
                        }
                        val featureSet = freshDevice.features
                        if (featureSet!!.hasVoiceAssistant) {
                            val activityInstance = this.activity
                            val manager = deviceManager
                            val error = manager?.errorText
                            // "amazon" needs both an unrestricted firmware check and API 22 or
                            // later. "google" is added whenever the room reports a voice
                            // assistant.
                            if (!FirmwareChecker.isRestricted(activityInstance, error) && Build.VERSION.SDK_INT >= 22) {
                                this.actionList.add("amazon")
                            }
                            this.actionList.add("google")
                        }
                    }
                    // Runs after the action list is rebuilt, so the card grid reflects the new
                    // entries.
                    cardAdapter?.notifyDataSetChanged()
                    val playlistController = mRoomInfo.playlistState
                    if (mRoomInfo.hasFeature("streaming_service_use")
                        && playlistController != null && !playlistController.isFirstFlagSet()) {
                        (bindingFinish.streamingLayout as LinearLayout).visibility = 0
                    } else {
                        (bindingFinish.streamingLayout as LinearLayout).visibility = 8
                    }
                    if (deviceManager!!.clientManager.findRoom(0, controlUrl2)!!.features!!.zoneCount > 1) {
                        (bindingFinish.zoneText as TextView).visibility = 0
                    } else {
                        (bindingFinish.zoneText as TextView).visibility = 8
                    }
                    deviceManager!!.sendCommand(4137, 0, controlUrl2)
                    pager.setCurrentItem(5)
                    // Rooms are uploaded only when the account is both logged in and syncing, and
                    // the upload covers this one room only.
                    if (accountApiManager().isLoggedIn() && accountApiManager().isSyncEnabled()) {
                        val snapshot = ArrayList<RoomInfo>().also {
                            it.add(mRoomInfo)
                        }
                        accountApiManager().uploadRooms(snapshot)
                    }
                    val zoneCount = mRoomInfo.features!!.zoneCount
                    // Removes the stored visibility entry for each zone index from 0 to zoneCount
                    // - 1. A zoneCount of 0 removes nothing. commit() writes synchronously.
                    for (i in 0 until zoneCount) {
                        val baseZone = mRoomInfo.device.deviceId()!!
                        val zoneKey = baseZone + i
                        val prefs = this.requireContext().getSharedPreferences("room_list.dat", 0)
                        if (prefs.contains("key_visibility" + zoneKey)) {
                            val editor = prefs.edit()
                            editor.remove("key_visibility" + zoneKey)
                            editor.commit()
                        }
                    }
                }
            }
        }
    }

    fun resetSearchState() {
        deviceInfo = null
        connectAttempts = 0
        extendRetryCount = 0
        val pager = binding.contentView as TouchControlViewPager
        pager.setCurrentItem(1)
        (bindingPressConnect.contentView as TextView).setText(R.string.text_setup_search_ap)
        (bindingPressConnect.contentView as TextView).clearAnimation()
        // The text pulses from full opacity down to 0.1 over one second. Reverse repeat mode with
        // an infinite count makes it fade back and forth until cleared.
        val fade = AlphaAnimation(1.0f, 0.1f)
        fade.duration = 1000L
        fade.repeatMode = 2
        fade.repeatCount = -1
        fade.interpolator = AccelerateDecelerateInterpolator()
        (bindingPressConnect.contentView as TextView).startAnimation(fade)
        (bindingPressConnect.progressView as ProgressBar).progress = 0
        (bindingPressConnect.progressView as ProgressBar).visibility = 4
        // Cancels any timeout still queued from an earlier attempt before the search restarts.
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    fun setBusy(busy: Boolean) {
        // Inputs are toggled only on pages 1, 6 and 9. On any other page this call has no effect.
        when ((binding.contentView as TouchControlViewPager).currentItem) {
            1 -> {
                val ssidField = bindingSsid.textInput
                ssidField?.isEnabled = !busy
                val passwordField = bindingSsid.statusLayout
                passwordField?.isEnabled = !busy
                val securitySelect = bindingSsid.streamingLayout
                securitySelect?.isEnabled = !busy
            }
            6 -> {
                val roomNameField = bindingRename.nameInput
                roomNameField?.isEnabled = !busy
                val saveButton = bindingRename.pairLabel
                saveButton?.isEnabled = !busy
            }
            9 -> {
                val recommendationSwitch = bindingFinish.streamingLayout
                recommendationSwitch?.isEnabled = !busy
            }
        }
    }

    fun updateColumnCount() {
        // The widest threshold is checked first: 840dp or more gives 4 columns, 600 to 839dp gives
        // 3, and anything narrower gives 2.
        val columnCount = when {
            UiHelper.isWidthAtLeast(activity, 840.0f) -> 4
            UiHelper.isWidthAtLeast(activity, 600.0f) -> 3
            else -> 2
        }
        (bindingCard.contentView as HeightFixableGridView).setNumColumns(columnCount)
    }

    fun checkLocationAndSearch() {
        if (activity != null) {
            // The location check applies only on API 23 to 28. Older and newer versions go
            // straight to the search.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT < 29) {
                    val locationService = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // The dialog appears only when both the network and GPS providers are off. One
                    // enabled provider is enough to continue.
                    if (!locationService.isProviderEnabled("network") && !locationService.isProviderEnabled("gps")) {
                        val dialog = AlertDialogFragment(this.activity)
                        dialog.setTitle(R.string.text_settings)
                        dialog.setMessage(R.string.text_setup_desc_guide_gps_on)
                        dialog.setPositiveButton(R.string.text_settings, DialogClickListener(this, 0))
                        dialog.setNegativeButton(R.string.text_cancel, DismissClickListener(9))
                        try {
                            dialog.x0(this.childFragmentManager, "")
                        } catch (e: Exception) {
                            // silent failure
                        }
                        // Returns without advancing even when showing the dialog threw, so the
                        // pager stays on its current page.
                        return
                    }
                }
            }
        }
        // Stores the current main-device count in lastRssi just before moving to page 2 with a
        // smooth scroll.
        setupController!!.lastRssi = deviceManager!!.countMainDevices()
        (binding.contentView as TouchControlViewPager).setCurrentItem(2, true)
    }

    fun suggestRoomName(name: String?) {
        // Any name other than "Room", including null, is used as given. Only the default "Room"
        // triggers the numbered search below.
        if (name != "Room") {
            (bindingRename.nameInput as EditText).setText(name)
            return
        }
        // Offer the first of Room1..Room16 that no active room already uses.
        var suffix = 1
        // If Room1 through Room16 are all taken by active rooms, the loop ends and the plain name
        // is used.
        while (suffix <= 16) {
            val candidate = "Room$suffix"
            var taken = false
            val totalDevices = deviceManager!!.clientManager.rooms.size
            for (i in 0 until totalDevices) {
                val roomInfo = deviceManager!!.clientManager.getRoom(i)
                if (roomInfo != null && roomInfo.isActive() && candidate == roomInfo.getRoomLabel(false)) {
                    taken = true
                    break
                }
            }
            if (!taken) {
                (bindingRename.nameInput as EditText).setText(candidate)
                return
            }
            suffix++
        }
        (bindingRename.nameInput as EditText).setText(name)
    }

    fun showCancelSetupDialog() {
        if (activity != null) {
            val dialog = AlertDialogFragment(activity)
            dialog.setTitle(R.string.text_cancel_setup_title)
            dialog.setMessage(R.string.text_cancel_setup_desc)
            dialog.setPositiveButton(R.string.text_yes, DialogClickListener(this, 2))
            dialog.setNegativeButton(R.string.text_no, DismissClickListener(12))
            dialog.x0(childFragmentManager, "")
        }
    }

    fun showConnectionError(code: Int) {
        if (activity != null) {
            connectTask?.let { when (it.shown) {
                true -> connectTask!!.v0(false, false)
            }}
            // Only one error dialog is shown at a time. A newer error is dropped while one is
            // visible.
            when ((errorDialog != null && errorDialog!!.shown)) {
                true -> return
            }
            errorDialog = AlertDialogFragment(this.activity)
            val resId: Int = when (code) {
                -20306 -> R.string.text_setup_desc_password_or_connection_error
                -20326 -> R.string.text_connect_error_desc_reached_max_devices
                -20217 -> R.string.text_setup_desc_wrong_password
                else -> R.string.text_setup_connection_failed
            }
            // The numeric code is appended in parentheses. For example, -20217 shows the
            // wrong-password text followed by "(-20217)".
            errorDialog!!.setMessageText(getString(resId) + '(' + code + ')')
            errorDialog!!.setPositiveButton(R.string.text_ok, DismissClickListener(8))
            try {
                errorDialog!!.x0(childFragmentManager, "")
            } catch (e1: Exception) {
                // If the normal show throws, the dialog is added with commitAllowingStateLoss
                // instead. If that also fails, nothing is shown.
                try {
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.add(0, errorDialog!!, null)
                    transaction.commitAllowingStateLoss()
                } catch (e2: Exception) { }
            }
        }
    }

    fun showWifiError(code: Int) {
        try {
            connectTask?.let { when (it.shown) {
                true -> connectTask!!.v0(false, false)
            }}
            when ((errorDialog != null && errorDialog!!.shown)) {
                true -> return
            }
            errorDialog = AlertDialogFragment(this.activity)
            errorDialog!!.setTitleText(
                when (code) {
                    -4, -3 -> getString(R.string.text_setup_ios_desc2)
                    else -> getString(R.string.text_setup_connection_failed) + "(" + code + ")"
                }
            )
            // With the default securityLevel of 2 or higher the standard Wi-Fi error text is used.
            // Lower levels use the alternative text.
            if (securityLevel >= 2) {
                errorDialog!!.setMessage(R.string.text_setup_android_desc_error_wifi)
            } else {
                errorDialog!!.setMessage(R.string.text_setup_android_desc_error_wifi_nw01)
            }
            errorDialog!!.messageView!!.setTextIsSelectable(true)
            errorDialog!!.setPositiveButton(R.string.text_settings, DialogClickListener(this, 1))
            errorDialog!!.setNegativeButton(R.string.text_cancel, DismissClickListener(10))
            errorDialog!!.x0(this.childFragmentManager, "")
        } catch (e1: Exception) { }
    }

    fun requestDeviceInfo() {
        val totalDevices = deviceManager!!.clientManager.roomCount()
        for (i in 0 until totalDevices) {
            val roomInfo = deviceManager!!.clientManager.getRoom(i)
            // Only active rooms whose infoState is still 0 are asked for details, so rooms already
            // answered are not re-requested.
            if (roomInfo != null && roomInfo.isActive() && roomInfo.infoState == 0) {
                deviceManager!!.sendRequest(roomInfo.device.baseUrl(), 4123, 0, null)
            }
        }
    }

    fun updateConnectionStatus(controlUrl: String) {
        // Ignores updates for any device other than the one chosen in onDeviceSelected.
        if (controlUrl2 != null && controlUrl2 == controlUrl) {
            if (deviceManager!!.clientManager.findRoom(0, controlUrl2) != null) {
                val roomInfo = deviceManager!!.clientManager.findRoom(0, controlUrl2)
                // The status row is hidden only when sourceName is exactly "on". Any other value,
                // or a missing room, shows it.
                if ("on" == roomInfo?.sourceName) {
                    (bindingFinish.statusLayout as LinearLayout).visibility = 8
                } else {
                    (bindingFinish.statusLayout as LinearLayout).visibility = 0
                }
            }
        }
    }

    companion object {
        const val INITIAL_MODE = 0
    }
}
