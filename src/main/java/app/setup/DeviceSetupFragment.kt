package app.setup

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.LocationManager
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import android.net.wifi.WifiNetworkSpecifier
import androidx.viewpager.widget.ViewPager
import app.adapters.CcsEndpointSelectAdapter
import app.adapters.OtherCardAdapter
import app.adapters.ViewPagerAdapter
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.DeviceListStore
import app.devices.DeviceConfigLoader
import app.discovery.DeviceInfo
import app.listeners.DismissClickListener
import app.listeners.SwitchingItemClickListener
import app.model.AccessPoint
import app.model.AccessPointList
import app.model.ApEntry
import app.model.DeviceInfo2
import app.model.RoomInfo
import app.model.StationInfo
import app.nowplaying.RoomListFragment
import app.oblanex.CompatHelper
import app.reporting.LocationPrefs
import app.rooms.ConnectionListener
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.rooms.WirelessSetupManager
import app.rooms.Checks
import app.search.AlertDialogFragment
import app.settings.DialogClickListener
import app.settings.DialogClickListener2
import app.settings.DialogKeyListener
import app.settings.Helpers
import app.ui.PhotoSelectDialog
import app.ui.events.CancelListener
import app.ui.util.UiHelper
import app.ui2.CustomProgressDialog
import app.util.AppLog
import app.util.StringUtils
import app.views.ViewLookup
import com.airbnb.lottie.LottieAnimationView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.analytics.FirebaseAnalytics
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Locale
import java.util.UUID
import p8.FirmwareChecker

/**
 * As OnClickListener it handles every wizard button; as OnPageChangeListener it maps each page
 * shown to a wizard step; as DialogInterface.OnKeyListener it catches the back key on its own
 * dialog; as ConnectionListener it receives the progress and failure reports from setupController.
 */
class DeviceSetupFragment : ManagedFragment(), View.OnClickListener, ViewPager.OnPageChangeListener, DialogInterface.OnKeyListener, ConnectionListener {
    /**
     * Root binding that holds the step progress bar, the title text and the page pager; it is
     * lateinit and is assigned in onCreateDialog, so reading it in onResume or a callback before
     * the dialog exists throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ConnectBinding
    /**
     * Each page binding below is assigned once in onCreateDialog through the matching property
     * accessor near the end of the class, in the order the pages are added to the pager.
     */
    lateinit var bindingModel: ModelBinding
    lateinit var bindingPower: DeviceListStore
    lateinit var bindingPressConnect: PressConnectBinding
    lateinit var bindingConnecting: ConnectingBinding
    lateinit var bindingSsid: SsidBinding
    lateinit var bindingLocationName: LocationNameBinding
    lateinit var bindingRename: RenameBinding
    lateinit var bindingPhoto: PhotoBinding
    lateinit var bindingAnalytics: AnalyticsBinding
    lateinit var bindingCard: CardBinding
    lateinit var bindingFinish: FinishBinding

    /**
     * Sent as the "model" parameter of the setup analytics events; it stays null until something
     * outside this class's shown methods assigns it, and the events then carry a null model.
     */
    var modelName: String? = null
    /**
     * Holds the page views in insertion order; the index of a view in its list is the pager
     * position and therefore the wizard step number.
     */
    var pageAdapter: ViewPagerAdapter? = null
    /**
     * Backs the network spinner on the SSID page and wraps ssidList itself, so updateApList must
     * call notifyDataSetChanged after rewriting that list for the spinner to show the change.
     */
    var roomNameAdapter: ArrayAdapter<String>? = null
    /**
     * Distinct SSIDs from the latest access point list; updateApList puts the phone's current
     * network at index 0 when it appears in the list.
     */
    var ssidList: ArrayList<String>? = null
    /**
     * Supplies the room-name spinner on the rename page; onCreateDialog seeds it from the
     * roomNames array and applyDeviceSettings adds or reorders entries for paired and subwoofer
     * devices.
     */
    var deviceNameAdapter: ArrayAdapter<String>? = null
    /**
     * Grid adapter built over actionList itself, so rebuilding actionList and calling
     * notifyDataSetChanged is enough to redraw the feature cards.
     */
    var cardAdapter: OtherCardAdapter? = null
    /**
     * Latest list passed to updateApList; checkSavedWifi and the connect-start button read it with
     * !!, so they rely on updateApList having stored a non-null list first.
     */
    var apList: AccessPointList? = null
    /**
     * Assigned at the start of onCreateDialog and reused later by the add-network dialog in
     * onClick.
     */
    var inflater: LayoutInflater? = null
    @JvmField
    var setupController: WirelessSetupManager? = null
    /**
     * Last station report from onStationInfo; onWizardFailed hands it to recordConnectError and
     * resetSearchState clears it.
     */
    var deviceInfo: StationInfo? = null
    var analyticsHelper: AnalyticsHelper? = null
    var auxAnalyticsHelper: AnalyticsHelper? = null
    /**
     * Card keys shown on page 8; applyDeviceSettings rebuilds it, and when it is empty the
     * navigation code jumps straight from the earlier pages to the finish page (9).
     */
    val actionList = ArrayList<String>()
    @JvmField
    var pendingPosition: Int = 0
    var selectedPosition: Int = -1
    /**
     * Control URL of the device being set up; most device lookups and requests use it, and a null
     * value makes the rename step create a demo device instead of renaming a real one.
     */
    var controlUrl2: String? = null
    @JvmField
    var autoConnect = false
    @JvmField
    var connectingDialog: CustomProgressDialog? = null
    /**
     * Only one error dialog is shown at a time: showConnectionError and showWifiError return early
     * while this one reports shown, and onWizardFailed skips its failure analytics event in that
     * state.
     */
    var errorDialog: AlertDialogFragment? = null
    /**
     * Prompt that offers a saved network in checkSavedWifi; the error dialogs dismiss it first,
     * and onWizardFailed uses its shown flag to decide whether a search failure should be
     * reported.
     */
    var connectTask: AlertDialogFragment? = null
    var statusText: String = ""
    /**
     * In this class it only counts taps on the hidden new-location button; resetSearchState sets
     * it back to zero, which restarts that count.
     */
    var connectAttempts: Int = 0
    /**
     * At 2 or above it adds a WPA2 passphrase to the network specifier built in onWizardFailed and
     * picks the first of the two Wi-Fi error messages in showWifiError.
     */
    var securityLevel: Int = 2
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the 65-second waits armed by onWaitingStep1 and onWaitingStep2; applyDeviceSettings,
     * resetSearchState and steps 5 to 9 of onWizardStep remove them so none fires after the wizard
     * has moved on.
     */
    val timeoutHandler = Handler(Looper.getMainLooper())
    @JvmField
    val retryHandler = Handler(Looper.getMainLooper())
    /**
     * Lets a search failure (-3) be ignored once while a main-zone device connected through
     * "extend_1" is unavailable; resetSearchState returns it to zero.
     */
    var extendRetryCount: Int = 0

    /**
     * Posted on timeoutHandler 65 seconds after onWaitingStep1.
     */
    val searchListener = SetupStepTask(this, 0)

    /**
     * Posted on timeoutHandler 65 seconds after onWaitingStep2, replacing the wait armed in step
     * 1.
     */
    val cancelListener = SetupStepTask(this, 1)

    /**
     * Posted on retryHandler 90 seconds after wizard step 2 begins.
     */
    val keyListener = DialogProgressTask(this, 1)

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    var selectedIndex = -1
    /**
     * Remembers the chosen device and, only when a room for that URL exists and already has a
     * roomStatus, sends command 4120 and tries to advance; applyDeviceSettings repeats its own
     * readiness and page checks, so an early call does not skip a step.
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

    /**
     * Hides the soft keyboard for the given view's window; flag 2 is
     * InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly stays up, and a
     * null view or missing activity does nothing.
     */
    fun hideKeyboard(view: View?) {
        var inputMethodManager: InputMethodManager? = null
        if (view != null) {
            val activity = activity
            inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 2)
            }
        }
    }

    /**
     * Moves the wizard past the connection pages once the new device is ready: it logs the success
     * event, fills the room-name suggestions, loads the photo, rebuilds the feature cards, sets up
     * the finish page, sends command 4137 and shows the rename page (5).
     */
    fun applyDeviceSettings(controlUrl: String?) {
        val mRoomInfo = deviceManager!!.clientManager.findRoom(0, controlUrl)
        if (mRoomInfo != null) {
            // Nothing happens until the room reports isReadyBasic; the device-description and
            // reconnect callbacks call this method again later, so an early call only postpones
            // the move.
            if (mRoomInfo.isReadyBasic()) {
                val pager = binding.contentView as TouchControlViewPager
                val currentPage = pager.currentItem
                // Only the search, network and connecting pages (2, 3, 4) advance; after
                // setCurrentItem(5) below the current page is 5, so later calls for the same
                // device are ignored and the success event is logged once per pass.
                if (currentPage == 3 || currentPage == 2 || currentPage == 4) {
                    // Drops the pending 65-second timeout tasks so they cannot report a failure
                    // after the device has already connected.
                    timeoutHandler.removeCallbacksAndMessages(null)
                    val modelInfo = mRoomInfo.device.modelName()
                    val secureInfo = mRoomInfo.roomConfig
                    // The room must already carry roomConfig here; a null config throws at the !!
                    // before anything is logged.
                    val connectionMode = secureInfo!!.connection
                    (this.auxAnalyticsHelper!!.firebaseAnalytics as FirebaseAnalytics).logEvent(
                        "device_setup_result",
                        Bundle().apply {
                            this.putString("action", "success")
                            this.putString("param1", connectionMode)
                            this.putString("model", modelInfo)
                        }
                    )
                    // The model tag follows the stock room names as an extra suggestion.
                    deviceNameAdapter!!.add(mRoomInfo.modelInfo!!.tag)
                    // For a stereo or left/right surround pair, both inserts use index 1, so the
                    // left label ends up before the right one: [A, B, ..., tag] becomes [A, right,
                    // B, ...] and then [A, left, right, B, ...]; the pair label is also shown (0
                    // is View.VISIBLE).
                    if (mRoomInfo.getPairFlag("master_stereo_pair") || mRoomInfo.getPairFlag("slave_surround_pair_l_or_r")) {
                        deviceNameAdapter!!.insert(getString(R.string.text_right_speaker), 1)
                        deviceNameAdapter!!.insert(getString(R.string.text_left_speaker), 1)
                        (bindingRename.pairLabel as TextView).visibility = 0
                    }
                    // A subwoofer device replaces all suggestions with exactly three: the first
                    // stock room name, the subwoofer label and the model tag.
                    if (mRoomInfo.getPairFlag("slave_subwoofer_pair")) {
                        deviceNameAdapter!!.clear()
                        val roomNames = this.resources.getStringArray(R.array.roomNames)
                        deviceNameAdapter!!.add(roomNames[0])
                        val deviceModel = getString(R.string.text_subwoofer)
                        deviceNameAdapter!!.add(deviceModel)
                        deviceNameAdapter!!.add(mRoomInfo.modelInfo!!.tag)
                    }
                    this.setBusy(false)
                    // Prefills the room name from the device's own label; a default "Room" label
                    // becomes the first unused "RoomN" (see suggestRoomName).
                    suggestRoomName(mRoomInfo.getRoomLabel(false))
                    loadRoomPhoto(controlUrl)
                    // Cleared first so the cards describe only the device being set up, not one
                    // from an earlier pass.
                    this.actionList.clear()
                    val freshDevice = deviceManager!!.clientManager.findRoom(0, controlUrl2)
                    if (freshDevice != null) {
                        if (freshDevice.isMainRoomPaired()) {
                            // A paired main room gets a "surround" card when it has the
                            // master_surround_pair flag and a "stereo" card otherwise.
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
                        // Only devices with ccsSupported get the two extra service cards; the
                        // "google" card is always added with them, while the "amazon" card also
                        // needs FirmwareChecker to allow it and API level 22 or higher.
                        if (featureSet!!.ccsSupported) {
                            val activityInstance = this.activity
                            val manager = deviceManager
                            val error = manager?.errorText
                            if (!FirmwareChecker.isRestricted(activityInstance, error) && Build.VERSION.SDK_INT >= 22) {
                                this.actionList.add("amazon")
                            }
                            this.actionList.add("google")
                        }
                    }
                    // Redraws the card grid from the rebuilt actionList, which it shares with the
                    // adapter.
                    cardAdapter?.notifyDataSetChanged()
                    val playlistController = mRoomInfo.playlistState
                    // The streaming row shows (0, View.VISIBLE) only when the device has the
                    // streaming_service_use feature, a playlistState exists and its first flag is
                    // not set; otherwise it is removed from layout (8, View.GONE).
                    if (mRoomInfo.hasFeature("streaming_service_use")
                        && playlistController != null && !playlistController.isFirstFlagSet()) {
                        (bindingFinish.streamingLayout as LinearLayout).visibility = 0
                    } else {
                        (bindingFinish.streamingLayout as LinearLayout).visibility = 8
                    }
                    // The zone hint on the finish page shows only for devices with more than one
                    // zone, for example zoneCount 2.
                    if (deviceManager!!.clientManager.findRoom(0, controlUrl2)!!.features!!.zoneCount > 1) {
                        (bindingFinish.zoneText as TextView).visibility = 0
                    } else {
                        (bindingFinish.zoneText as TextView).visibility = 8
                    }
                    deviceManager!!.sendCommand(4137, 0, controlUrl2)
                    // Leaving pages 2 to 4 calls onPageSelected, so onWizardStep(5) also clears
                    // timeouts and releases the controller's multicast state.
                    pager.setCurrentItem(5)
                    // Registers the new room with the account service only when the user is logged
                    // in and the feature is supported, passing a one-element list.
                    if (myAccountApiManager.isLoggedIn() && myAccountApiManager.isSupported()) {
                        val snapshot = ArrayList<RoomInfo>().also {
                            it.add(mRoomInfo)
                        }
                        myAccountApiManager.registerAssets(snapshot)
                    }
                    // Deletes any stored "key_visibility" entry for each zone of the new device
                    // from "room_list.dat"; the key is the UDN followed by the zone index, so UDN
                    // "abc" with zoneCount 2 gives key_visibilityabc0 and key_visibilityabc1, and
                    // commit() writes each removal at once.
                    val zoneCount = mRoomInfo.features!!.zoneCount
                    for (i in 0 until zoneCount) {
                        val baseZone = mRoomInfo.device.udn!!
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

    /**
     * Returns the wizard to page 1 and restores the search page to its waiting state: counters and
     * station info cleared, pulsing prompt restarted, progress bar hidden, timeouts removed.
     */
    fun resetSearchState() {
        deviceInfo = null
        connectAttempts = 0
        extendRetryCount = 0
        val pager = binding.contentView as TouchControlViewPager
        // Moving to page 1 calls onWizardStep(1), which also resets the setup controller's state
        // and multicast lock.
        pager.setCurrentItem(1)
        (bindingPressConnect.contentView as TextView).setText(R.string.text_setup_search_ap)
        (bindingPressConnect.contentView as TextView).clearAnimation()
        // Same pulse as in onCreateDialog: alpha runs 1.0 to 0.1 over 1000 ms, repeatMode 2
        // (REVERSE) bounces it back and repeatCount -1 (INFINITE) keeps it going until
        // clearAnimation.
        val fade = AlphaAnimation(1.0f, 0.1f)
        fade.duration = 1000L
        fade.repeatMode = 2
        fade.repeatCount = -1
        fade.interpolator = AccelerateDecelerateInterpolator()
        (bindingPressConnect.contentView as TextView).startAnimation(fade)
        (bindingPressConnect.progressView as ProgressBar).progress = 0
        (bindingPressConnect.progressView as ProgressBar).visibility = 4
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Enables or disables input views for pager positions 1, 6 and 9 only; at any other position
     * it does nothing, and every view is null-checked first.
     */
    fun setBusy(busy: Boolean) {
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

    /**
     * Picks the card grid's column count: widths that pass the 840 check get 4, those passing only
     * the 600 check get 3, and the rest get 2; the 840 check comes first so a wide screen gets 4,
     * not 3.
     */
    fun updateColumnCount() {
        val columnCount = when {
            UiHelper.isWideScreen(activity, 840.0f) -> 4
            UiHelper.isWideScreen(activity, 600.0f) -> 3
            else -> 2
        }
        (bindingCard.contentView as HeightFixableGridView).setNumColumns(columnCount)
    }

    /**
     * Starts the device search: on API 23 to 28, when both the network and GPS location providers
     * are off, it shows a dialog with a settings button and stops; otherwise it stores the
     * main-device count in the controller and moves to page 2.
     */
    fun checkLocationAndSearch() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT < 29) {
                    val locationService = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (!locationService.isProviderEnabled("network") && !locationService.isProviderEnabled("gps")) {
                        val dialog = AlertDialogFragment(this.activity)
                        dialog.setTitle(R.string.text_settings)
                        dialog.setMessage(R.string.text_setup_desc_guide_gps_on)
                        dialog.setPositiveButton(R.string.text_settings, SetupDialogClickListener(this, 0))
                        dialog.setNegativeButton(R.string.text_cancel, DismissClickListener(9))
                        // Showing can throw, for example after the fragment state is saved; the
                        // failure is swallowed and the method still returns without searching.
                        try {
                            dialog.show(this.childFragmentManager, "")
                        } catch (e: Exception) {
                            // silent failure
                        }
                        return
                    }
                }
            }
        }
        // The count of main devices is stored before moving to page 2, whose onWizardStep(2) then
        // starts the search.
        setupController!!.lastRssi = deviceManager!!.countMainDevices()
        (binding.contentView as TouchControlViewPager).setCurrentItem(2, true)
    }

    /**
     * Uses a device label as the room name unless it is exactly "Room", in which case it offers a
     * numbered name; any other value, including null, is set on the field as it is.
     */
    fun suggestRoomName(name: String?) {
        if (name != "Room") {
            (bindingRename.nameInput as EditText).setText(name)
            return
        }
        // Offer the first of Room1..Room16 that no active room already uses.
        var suffix = 1
        // Tries Room1 to Room16 in order; with playable rooms named Room1 and Room2 it offers
        // Room3, and when all sixteen are taken it sets "Room" itself.
        while (suffix <= 16) {
            val candidate = "Room$suffix"
            var taken = false
            val totalDevices = deviceManager!!.clientManager.rooms.size
            for (i in 0 until totalDevices) {
                val roomInfo = deviceManager!!.clientManager.getRoom(i)
                // Only playable rooms count as taken, so a non-playable room already named Room1
                // does not stop Room1 from being offered.
                if (roomInfo != null && roomInfo.isPlayable && candidate == roomInfo.getRoomLabel(false)) {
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

    /**
     * Asks before abandoning the wizard; the yes button's listener is built with mode 2 and the no
     * button just dismisses.
     */
    fun showCancelSetupDialog() {
        if (activity != null) {
            val dialog = AlertDialogFragment(activity)
            dialog.setTitle(R.string.text_cancel_setup_title)
            dialog.setMessage(R.string.text_cancel_setup_desc)
            dialog.setPositiveButton(R.string.text_yes, SetupDialogClickListener(this, 2))
            dialog.setNegativeButton(R.string.text_no, DismissClickListener(12))
            dialog.show(childFragmentManager, "")
        }
    }

    /**
     * Shows a device-side connection error whose message is the chosen text plus the code in
     * parentheses, for example the wrong-password text followed by "(-20217)"; codes without their
     * own text use the generic failure text.
     */
    fun showConnectionError(code: Int) {
        if (activity != null) {
            // A saved-network prompt still showing is dismissed first so the error is not hidden
            // under it.
            connectTask?.let { when (it.shown) {
                true -> connectTask!!.dismiss()
                else -> {}
            }}
            // An error dialog already on screen wins; a second failure while it shows gets no
            // dialog of its own.
            when ((errorDialog != null && errorDialog!!.shown)) {
                true -> return
                else -> {}
            }
            errorDialog = AlertDialogFragment(this.activity)
            val resId: Int = when (code) {
                -20306 -> R.string.text_setup_desc_password_or_connection_error
                -20326 -> R.string.text_connect_error_desc_reached_max_devices
                -20217 -> R.string.text_setup_desc_wrong_password
                else -> R.string.text_setup_connection_failed
            }
            errorDialog!!.setMessage(getString(resId) + '(' + code + ')')
            errorDialog!!.setPositiveButton(R.string.text_ok, DismissClickListener(8))
            // When show throws, typically because state was already saved, the dialog is added
            // through a transaction with commitAllowingStateLoss; container 0 adds it without a
            // parent view, and a failure there is swallowed too.
            try {
                errorDialog!!.show(childFragmentManager, "")
            } catch (e1: Exception) {
                try {
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.add(0, errorDialog!!, null)
                    transaction.commitAllowingStateLoss()
                } catch (e2: Exception) { }
            }
        }
    }

    /**
     * Shows a Wi-Fi-side error with a settings button; any exception, including a missing
     * activity, is swallowed and no dialog appears.
     */
    fun showWifiError(code: Int) {
        try {
            connectTask?.let { when (it.shown) {
                true -> connectTask!!.dismiss()
                else -> {}
            }}
            when ((errorDialog != null && errorDialog!!.shown)) {
                true -> return
                else -> {}
            }
            errorDialog = AlertDialogFragment(this.activity)
            // Codes -3 and -4 use a fixed title; any other code gets the generic failure text with
            // the code in parentheses.
            errorDialog!!.setTitle(
                when (code) {
                    -4, -3 -> getString(R.string.text_setup_ios_desc2)
                    else -> getString(R.string.text_setup_connection_failed) + "(" + code + ")"
                }
            )
            if (securityLevel >= 2) {
                errorDialog!!.setMessage(R.string.text_setup_android_desc_error_wifi)
            } else {
                errorDialog!!.setMessage(R.string.text_setup_android_desc_error_wifi_nw01)
            }
            // The message text is made selectable so the user can copy it.
            errorDialog!!.messageView!!.setTextIsSelectable(true)
            errorDialog!!.setPositiveButton(R.string.text_settings, SetupDialogClickListener(this, 1))
            errorDialog!!.setNegativeButton(R.string.text_cancel, DismissClickListener(10))
            errorDialog!!.show(this.childFragmentManager, "")
        } catch (e1: Exception) { }
    }

    /**
     * Asks every playable room that has no model information yet for it with request 4123; rooms
     * that already have it are skipped.
     */
    fun requestDeviceInfo() {
        val totalDevices = deviceManager!!.clientManager.roomCount()
        for (i in 0 until totalDevices) {
            val roomInfo = deviceManager!!.clientManager.getRoom(i)
            if (roomInfo != null && roomInfo.isPlayable && roomInfo.modelInfo == null) {
                deviceManager!!.sendRequest(roomInfo.device.getControlUrl(), 4123, 0, null)
            }
        }
    }

    /**
     * Shows the finish page's status row unless the current device's sourceName is "on"; reports
     * for any other URL, or when controlUrl2 is null, are ignored.
     */
    fun updateConnectionStatus(controlUrl: String) {
        if (controlUrl2 != null && controlUrl2 == controlUrl) {
            if (deviceManager!!.clientManager.findRoom(0, controlUrl2) != null) {
                val roomInfo = deviceManager!!.clientManager.findRoom(0, controlUrl2)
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

    /**
     * Shows or hides the single connecting dialog; when showing, it returns early without an
     * activity or while a dialog is already up, so repeated calls never stack dialogs.
     */
    override fun onConnectingChanged(show: Boolean) {
        if (show) {
            if (activity == null) {
                return
            }
            if (connectingDialog != null && connectingDialog!!.isShowing) {
                return
            }
            val dlg = CustomProgressDialog(activity)
            // The dialog gets 60 as its determinate progress setting before it is stored and
            // shown; it cannot be cancelled by touch, only through its key listener.
            dlg.showDeterminateProgress(60)
            connectingDialog = dlg
            val dialog = dlg
            dialog.setCancelable(false)
            dlg.setOnKeyListener(DialogKeyListener(1, this))
            dialog.show()
            // The message is set after show(), and the progress task is then posted on mainHandler
            // to drive the dialog.
            dialog.setMessage(getString(R.string.text_connecting))
            mainHandler.post(DialogProgressTask(this, 0))
            return
        }
        // Hiding removes every mainHandler callback, stopping the progress task, before
        // dismissing.
        mainHandler.removeCallbacksAndMessages(null)
        if (connectingDialog != null && connectingDialog!!.isShowing) {
            connectingDialog!!.dismiss()
        }
    }

    /**
     * Records the described device as the one being set up, passes the description to
     * MainActivity's discovery object (adds it to foundDevices and posts it to that object's
     * listener), then tries to advance the wizard.
     */
    override fun onDeviceDescription(di: DeviceInfo?) {
        controlUrl2 = if (di == null) null else di.controlUrl
        AppLog.d("onReceiveDeviceDesc $controlUrl2")
        if (di != null) {
            val frg = (activity as MainActivity).deviceDescription2
            frg.foundDevices.add(di)
            val helper = frg.postHandler
            helper.post(Runnable { frg.listener?.onResult(di) })
        }

        // Runs even for a null description; controlUrl2 is then null, the room lookup finds
        // nothing and applyDeviceSettings does nothing.
        applyDeviceSettings(controlUrl2)
    }

    /**
     * Shows the reported model tag on the network page ("Model name : tag") and keeps the station
     * for error reports.
     */
    override fun onStationInfo(station: StationInfo?) {
        deviceInfo = station
        (bindingSsid.textView as TextView).text = getString(R.string.text_model_name) + " : " + station?.tag
        val kind = station?.kind
        // A station of kind below 1 cannot join when 10 or more main devices already exist, the
        // same limit the power page checks; it fails with -20326, which onWizardFailed shows as an
        // error before resetting the search.
        if (kind != null && kind < 1 && deviceManager!!.countMainDevices() >= 10) {
            onWizardFailed(-20326)
        }
    }

    /**
     * First of three waiting stages: shows "0/2", hides the note, zeroes the bar and moves to the
     * connecting page (4).
     */
    override fun onWaitingStep0() {
        (bindingConnecting.mainView as TextView).text = getString(R.string.text_setup_desc_waiting_connection) + " 0/2"
        (bindingConnecting.noteView as TextView).visibility = View.GONE
        (bindingConnecting.progressBar as ProgressBar).progress = 0
        (binding.contentView as TouchControlViewPager).setCurrentItem(4)
    }

    /**
     * Stage 1/2 replaces any pending timeout with a new 65-second one.
     */
    override fun onWaitingStep1() {
        (bindingConnecting.mainView as TextView).text = getString(R.string.text_setup_desc_waiting_connection) + " 1/2"
        (bindingConnecting.progressBar as ProgressBar).progress = 1
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed(searchListener, 65000L)
    }

    /**
     * Stage 2/2 replaces the stage-1 timeout with a second 65-second one, so at most one wait is
     * ever pending on timeoutHandler.
     */
    override fun onWaitingStep2() {
        (bindingConnecting.mainView as TextView).text = getString(R.string.text_setup_desc_waiting_connection) + " 2/2"
        (bindingConnecting.progressBar as ProgressBar).progress = 2
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed(cancelListener, 65000L)
    }

    /**
     * Looks for a network that a controllable room's device has already seen and that also appears
     * in the phone's list; when one is found the user is asked whether to use it, otherwise the
     * network page (3) opens.
     */
    override fun checkSavedWifi() {
        var ap0: ApEntry? = null
        if (!autoConnect) {
            // The search runs only when autoConnect is false, and walks rooms in index order,
            // skipping uncontrollable rooms and rooms without any AP entries.
            rooms@ for (i in 0 until deviceManager!!.clientManager.roomKeys.size) {
                val info = deviceManager!!.clientManager.getRoom(i)
                if (info == null || !info.isControllable) {
                    continue
                }
                val ss = info.serviceState
                if (ss == null || ss.apEntries.size <= 0) {
                    continue
                }
                val scan = info.serviceState
                // With a hidden-network list present, entries are matched by BSSID in two passes,
                // one over the regular list and one over the hidden list, each keeping only its
                // first match.
                if (apList!!.stealthApList != null) {
                    // ステルスAPリストがある場合は両リストの候補を信号強度で比べる
                    var reserved: ApEntry? = null
                    var reservedStrength = 0
                    // The outer loop follows the phone's list order and the strength kept is the
                    // phone's value for that access point, not the device's.
                    for (ap in apList!!.apList) {
                        for (entry in scan!!.apEntries) {
                            if (ap.bssid == entry.bssid) {
                                if (reserved == null) {
                                    AppLog.d("autoWifiSet APList found(reserve) " + entry.ssid + " (" + entry.bssid)
                                    reservedStrength = ap.strength
                                    reserved = entry
                                }
                                // Stops scanning the device's entries after the first BSSID match
                                // for this access point; later access points can still match but
                                // cannot replace the one kept.
                                break
                            }
                        }
                    }
                    var stealth: ApEntry? = null
                    var stealthStrength = 0
                    for (ap in apList!!.stealthApList) {
                        for (entry in scan!!.apEntries) {
                            if (ap.bssid == entry.bssid) {
                                if (stealth == null) {
                                    AppLog.d("autoWifiSet StealthAPList found(reserve) " + entry.ssid + " (" + entry.bssid)
                                    stealthStrength = ap.strength
                                    stealth = entry
                                }
                                break
                            }
                        }
                    }
                    // When both lists match, the stronger one wins and a tie goes to the regular
                    // list: strengths 70 and 65 pick the regular entry, 60 and 65 pick the hidden
                    // one.
                    if (reserved != null && stealth != null) {
                        if (reservedStrength >= stealthStrength) {
                            AppLog.d("autoWifiSet paramForApList(strength) found " + reserved.ssid)
                            ap0 = reserved
                            break@rooms
                        }
                        AppLog.d("autoWifiSet paramForStealthApList(strength) found " + stealth.ssid)
                        ap0 = stealth
                        break@rooms
                    }
                    if (reserved != null) {
                        AppLog.d("autoWifiSet paramForApList found " + reserved.ssid)
                        ap0 = reserved
                        break@rooms
                    }
                    // A room with no BSSID match in either list is skipped and the next room is
                    // tried.
                    if (stealth == null) {
                        continue@rooms
                    }
                    AppLog.d("autoWifiSet paramForStealthApList found " + stealth.ssid)
                    ap0 = stealth
                    break@rooms
                }
                // Without a hidden-network list, an entry matches when SSID and security type both
                // agree; the first match in any room is kept and later rooms cannot replace it.
                for (ap in apList!!.apList) {
                    for (entry in scan!!.apEntries) {
                        if (ap.ssid == entry.ssid && ap.security == entry.security) {
                            if (ap0 == null) {
                                AppLog.d("autoWifiSet APList found " + entry.ssid)
                                ap0 = entry
                            }
                            break
                        }
                    }
                }
            }
        }
        // The prompt shows the matched SSID; "yes" passes the entry to the listener built with
        // mode 8, while "no" and cancel use their own handlers.
        if (ap0 != null) {
            connectTask = AlertDialogFragment(activity)
            val dialogFragment = connectTask!!
            dialogFragment.setTitle(R.string.text_setup_select_ssid)
            dialogFragment.setMessage(getString(R.string.text_confirm_connect_saved_ssid) + "\n\n" + ap0.ssid)
            dialogFragment.setPositiveButton(R.string.text_yes, DialogClickListener2(this, 8, ap0))
            dialogFragment.setNegativeButton(R.string.text_no, ApplyDeviceTask(this, 4))
            dialogFragment.cancelListener = CancelListener(1, this)
            dialogFragment.show(parentFragmentManager, "")
        } else {
            (binding.contentView as TouchControlViewPager).setCurrentItem(3, true)
        }
    }

    /**
     * Replaces the pulsing prompt on the search page with a visible progress bar set to the
     * reported value and a waiting text.
     */
    override fun onConnectProgress(value: Int) {
        val binding = bindingPressConnect
        (binding.contentView as TextView).clearAnimation()
        (binding.progressBar as ProgressBar).visibility = View.VISIBLE
        (binding.progressBar as ProgressBar).progress = value
        (binding.contentView as TextView).setText(R.string.text_setup_wait_connection_mcsetup)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Each page shown is its wizard step (onWizardStep).
    override fun onPageSelected(position: Int) = onWizardStep(position)
    /**
     * Creates the setup controller and registers this fragment as its listener before the dialog
     * is built, since onCreateDialog already uses the controller.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupController = WirelessSetupManager(requireActivity())
        val wm = setupController!!
        wm.setListener(this)
        if (arguments != null) {
            // Missing arguments leave autoConnect false.
            autoConnect = requireArguments().getBoolean("setup_new_location", false)
        }
        // Two analytics helpers with different settings (20 and 19); the events in this class log
        // through the second one's Firebase instance.
        analyticsHelper = AnalyticsHelper(activity, 20)
        auxAnalyticsHelper = AnalyticsHelper(requireActivity(), 19)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the controller's setup work when the fragment goes away.
        setupController!!.stopSetup()
    }

    override fun onPause() {
        super.onPause()
        // The keep-screen-on flag that onResume set is cleared unless the app option "screen_on"
        // asks to keep it.
        if (!requireActivity().getSharedPreferences("option.dat", 0).getBoolean("screen_on", false)) {
            // ディスプレイの点灯状態を解除
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Undoes onResume: automatic polling and device discovery run again while the wizard is in
        // the background.
        deviceManager!!.isAutoPolling = true
        (activity as MainActivity).deviceDescription2.enabled = true
        // Only on the search page (2) the controller's receivers, multicast hold and state are
        // released, and room information is requested again; onResume restores them for that page.
        if ((binding.contentView as TouchControlViewPager).getCurrentItem() == 2) {
            setupController!!.unregisterReceivers()
            setupController!!.releaseMulticast()
            setupController!!.resetState()
            requestDeviceInfo()
        }
    }

    /**
     * Keeps the screen on, pauses polling and discovery, redoes the current page's device work,
     * and recomputes the card columns.
     */
    override fun onResume() {
        super.onResume()
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 自動ポーリングを停止
        deviceManager!!.isAutoPolling = false
        (activity as MainActivity).deviceDescription2.enabled = false
        when ((binding.contentView as TouchControlViewPager).getCurrentItem()) {
            // On the model page (0), each main-zone room gets command 4139, preceded by command
            // 49155 when it supports ccs.
            0 -> {
                for (i in 0 until deviceManager!!.clientManager.roomKeys.size) {
                    val info = deviceManager!!.clientManager.getRoom(i)
                    if (info == null || info.zoneIndex != 0) {
                        continue
                    }
                    // Each main-zone room must have features here; a null value throws.
                    val fi = info.features!!
                    if (fi.ccsSupported) {
                        deviceManager!!.sendCommand(49155, 0, info.deviceInfo.controlUrl)
                    }
                    deviceManager!!.sendCommandWithValue(4139, 0, info.deviceInfo.controlUrl, null)
                }
            }
            // Back on the search page, the controller's network callbacks, multicast hold and bind
            // runnable are set up again, mirroring onWizardStep(2).
            2 -> {
                setupController!!.registerNetworkCallbacks()
                setupController!!.setWifiLockHeld(false)
                setupController!!.acquireMulticast2()
                setupController!!.clearStateHandler()
                setupController!!.setConnectInProgress(true)
                setupController!!.setConnectAttempts(0)
                setupController!!.postBindRunnable()
                // Request 4110 goes to controllable main-zone rooms only when the checkbox is
                // unchecked.
                if (!(bindingPower.checkBox as AppCompatCheckBox).isChecked) {
                    for (i in 0 until deviceManager!!.clientManager.roomKeys.size) {
                        val info = deviceManager!!.clientManager.getRoom(i)
                        if (info == null || !info.isControllable) {
                            continue
                        }
                        if (info.zoneIndex == 0) {
                            deviceManager!!.sendRequest(info.deviceInfo.controlUrl, 4110, 0, null)
                        }
                    }
                }
            }
            // On the connecting page the multicast hold is renewed only when the note text is
            // visible.
            4 -> {
                if ((bindingConnecting.noteView as TextView).visibility == View.VISIBLE) {
                    setupController!!.releaseMulticast()
                    setupController!!.setWifiLockHeld(false)
                    setupController!!.acquireMulticast2()
                }
            }
        }
        val orientation = requireActivity().resources.configuration.orientation
        updateColumnCount()
    }

    // 部屋の写真を読み込む
    fun loadRoomPhoto(url: String?) {
        if (controlUrl2 == null || controlUrl2 != url) {
            return
        }
        if (deviceManager!!.clientManager.getRoomByKey(0, controlUrl2) == null) {
            return
        }
        val prefixUdn = deviceManager!!.clientManager.getRoomByKey(0, controlUrl2)?.deviceInfo?.udn
        val input_id = deviceManager!!.clientManager.getRoomByKey(0, url)?.inputMap?.getZoneValue(0)
        // The artwork key is the UDN, then "0", then zone 0's input value; UDN "abc" with input 5
        // gives "abc05".
        val prefix = prefixUdn + "0" + input_id
        // The third argument is true only when the input value equals 0x40.
        val key = Checks.loadArtwork(activity, prefix, input_id == 0x40)
        val iv = bindingPhoto.mainView as ShapeableImageView
        if (key != null) {
            iv.setImageBitmap(key)
        } else {
            iv.setImageResource(R.drawable.img_room_00)
        }
    }

    // region パブリック関数

    fun reconnectIfCurrent(controlUrl: String) {
        if (controlUrl2 != null && controlUrl2 == controlUrl) {
            applyDeviceSettings(controlUrl2)
        }
    }

    // endregion

    override fun onClick(v: View) {
        when (v.id) {
            // Leaves the model page for page 1 and logs a "device_setup" start event with the
            // model name.
            R.id.btn_wizard_model_next -> (binding.primaryView as TouchControlViewPager).setCurrentItem(1, true).also {
                // analytics
                val p = Helpers.createPairBundle("action", "start", "model", modelName)
                (auxAnalyticsHelper!!.firebaseAnalytics as FirebaseAnalytics).logEvent("device_setup", p)
            }

            R.id.btn_wizard_power_back -> (binding.primaryView as TouchControlViewPager).setCurrentItem(0, true)

            // Before searching, it checks the device limit (skipped when the new-location checkbox
            // is ticked), then the location permission below API 29, then location services.
            R.id.btn_wizard_power_next -> {
                if (!(bindingPower.checkNewLocation as AppCompatCheckBox).isChecked) {
                    val mainCount = deviceManager!!.countMainDevices()
                    val controller = deviceManager!!.clientManager
                    // The limit is 32 main devices and drops to 10 as soon as one room qualifies;
                    // with 10 main devices and one such room the warning dialog shows and the
                    // search does not start.
                    var mainMaxCount = 32

                    // The limit drops to 10 when a playable, controllable main-zone room has a model kind below 1.
                    for (i in 0 until controller.roomKeys.size) {
                        // Every room index must resolve to a room and a qualifying room must carry
                        // modelInfo; a null in either throws.
                        val room = controller.getRoom(i)!!
                        if (room.isPlayable && room.isControllable && !room.device.isDemo() && room.zoneIndex == 0 && room.modelInfo!!.kind < 1) {
                            mainMaxCount = 10
                            break
                        }
                    }

                    if (mainCount >= mainMaxCount) {
                        val dialog = AlertDialogFragment(activity)
                        dialog.setTitle(R.string.text_setup_warning)
                        dialog.setMessage(R.string.text_link_error_add_limitation)
                        dialog.setPositiveButton(R.string.text_ok, DismissClickListener(11))
                        dialog.show(parentFragmentManager, "")
                        return
                    }
                }

                // Below API 29 the search waits for fine location permission; when
                // checkPermissions returns false the click does nothing.
                if (Build.VERSION.SDK_INT < 29) {
                    if (!(activity as MainActivity).checkPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION"))) {
                        return
                    }
                }

                checkLocationAndSearch()
            }

            // Tapping the row flips the new-location checkbox and keeps the controller's
            // forceRefresh equal to it; optionalContent is visible only while the box is unticked.
            R.id.layout_add_new_location -> {
                if ((bindingPower.checkNewLocation as AppCompatCheckBox).isChecked) {
                    (bindingPower.checkNewLocation as AppCompatCheckBox).isChecked = false
                    setupController!!.forceRefresh = false
                    bindingPower.optionalContent.visibility = View.VISIBLE
                } else {
                    (bindingPower.checkNewLocation as AppCompatCheckBox).isChecked = true
                    setupController!!.forceRefresh = true
                    bindingPower.optionalContent.visibility = View.INVISIBLE
                }
            }

            R.id.btn_wizard_secret_new_location -> {
                // Ten taps on this hidden button switch the wizard to setting up a new location.
                connectAttempts++
                if (connectAttempts >= 10) {
                    requestDeviceInfo()
                    connectAttempts = 0
                    // The tenth tap forces new-location mode, ticks the box, sets forceRefresh,
                    // logs a "setup" event with action "new_location", then searches (below API 29
                    // only when location permission is held).
                    autoConnect = true
                    (bindingPower.checkNewLocation as AppCompatCheckBox).isChecked = true
                    setupController!!.forceRefresh = true

                    // analytics
                    val p = Bundle()
                    val s = "new_location"
                    p.putString("action", s)
                    (auxAnalyticsHelper!!.firebaseAnalytics as FirebaseAnalytics).logEvent("setup", p)

                    if (Build.VERSION.SDK_INT >= 29) {
                        checkLocationAndSearch()
                    } else if ((activity as MainActivity).checkPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION"))) {
                        checkLocationAndSearch()
                    }
                }
            }

            R.id.img_wizard_roomphoto, R.id.btn_wizard_roomphoto_select -> {
                // The photo dialog receives the device's control URL and zone 0 in its arguments.
                val args = Bundle()
                args.putString("key_control_url", controlUrl2)
                args.putInt("key_zone_num", 0)

                val dialog = PhotoSelectDialog()
                dialog.setArguments(args)
                dialog.show(parentFragmentManager, "PhotoSelectFragment")
            }

            R.id.btn_wizard_card_next -> (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true)

            R.id.btn_wizard_analytics_for_device_back -> (binding.primaryView as TouchControlViewPager).setCurrentItem(6, true)

            R.id.btn_wizard_analytics_for_device_next -> {
                // Sends the analytics consent checkbox value with request 4156, then shows the
                // cards (8) or, with no cards, the finish page (9).
                deviceManager!!.sendRequest(controlUrl2, 4156, 0, (bindingAnalytics.primaryView as AppCompatCheckBox).isChecked)

                if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)
            }

            // The three registration buttons share the same rule for the next page: page 8 with
            // cards, page 9 without; the two region buttons open the browser first.
            R.id.btn_wizard_registration_later -> if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)

            R.id.btn_wizard_registration_us -> {
                startActivity(Helpers.createActionIntent("android.intent.action.VIEW").setData(Uri.parse("http://www.vendor.example/product/#app")))
                if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)
            }

            R.id.btn_wizard_registration_canada -> {
                startActivity(Helpers.createActionIntent("android.intent.action.VIEW").setData(Uri.parse("http://www.vendor.example/product/#app")))
                if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)
            }

            // The options dialog shows autoConnect in its checkbox; changes are handled by the
            // listener built with mode 1.
            R.id.btn_wizard_option -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_setup_new_location_title_tbd)
                val content = requireActivity().layoutInflater.inflate(R.layout.view_connect_option_dialog, null)
                val checkBox = content.findViewById<AppCompatCheckBox>(R.id.checkbox_setup_new_location)
                dialog.setContentView(content)
                checkBox.isChecked = autoConnect
                checkBox.setOnCheckedChangeListener(SetupCheckListener(1, this))
                dialog.setNegativeButton(R.string.text_close, DismissClickListener(18))
                dialog.show(parentFragmentManager, "")
            }

            R.id.btn_wizard_locationname_next -> {
                // Does nothing until a device is known; an empty name field is first filled with
                // the controller's default location name, and the name shown in the field is then
                // saved.
                if (controlUrl2 != null) {
                    (binding.primaryView as TouchControlViewPager).setCurrentItem(5, true)

                    val name = if ((bindingLocationName.editName as EditText).text.toString().isNotEmpty()) {
                        (bindingLocationName.editName as EditText).text.toString()
                    } else {
                        val newName = setupController!!.getDefaultLocationName()
                        (bindingLocationName.editName as EditText).setText(newName)
                        (bindingLocationName.editName as EditText).text.toString()
                    }

                    deviceManager!!.setDeviceName(name)
                }
            }

            // Sends the finish-page choices for the device, closes the wizard and tells
            // MainActivity that setup is done.
            R.id.btn_wizard_finish -> {
                if (controlUrl2 != null) {
                    // The net-standby request (4100 "on") goes out only when its row is visible
                    // and its box is ticked.
                    if ((bindingFinish.firstView as LinearLayout).visibility == View.VISIBLE && (bindingFinish.firstCheckBox as AppCompatCheckBox).isChecked) {
                        deviceManager!!.sendRequest(controlUrl2, 4100, 0, "on")
                    }

                    // When the streaming row is visible, request 20529 carries the checkbox value
                    // and request 20528 is sent with true, whether the box is ticked or not.
                    if ((bindingFinish.secondView as LinearLayout).visibility == View.VISIBLE) {
                        deviceManager!!.sendRequest(controlUrl2, 20529, 0, (bindingFinish.secondCheckBox as AppCompatCheckBox).isChecked)
                        deviceManager!!.sendRequest(controlUrl2, 20528, 0, java.lang.Boolean.TRUE)
                    }
                }

                val mainActivity = activity as MainActivity
                // analyticsSuppressed is set by the demo path of the rename step; in that case
                // MainActivity leaves select mode, and any exception there is ignored.
                if (mainActivity.analyticsSuppressed) {
                    try {
                        (activity as MainActivity).setSelectMode(false)
                    } catch (e: Exception) {
                    }
                }

                requestDeviceInfo()
                setBusy(false)
                // Requests go out before dismiss(), which closes this dialog before MainActivity
                // finishes setup.
                dismiss()
                (activity as MainActivity).finishSetup()
            }

            // Saves the room name, creating a demo device when no real device was found
            // (controlUrl2 null), then hides the keyboard and moves to the photo page (6).
            R.id.btn_wizard_rename_next -> {
                if (controlUrl2 == null) {
                    (activity as MainActivity).analyticsSuppressed = true

                    val device = DeviceInfo()
                    device.setDemoModel(0)
                    val name = (bindingRename.editName as EditText).text.toString()
                    var demoName = name
                    // An empty field uses the demo device's default friendly name.
                    if (name.isEmpty()) {
                        demoName = device.getFriendlyName()
                    }
                    device.setFriendlyName(demoName)

                    // The demo UDN is "Demo" followed by the MD5 hex digest of a new random location ID.
                    val builder = StringBuilder("Demo")
                    val locationId = UUID.randomUUID()
                        .toString().replace("-", "").lowercase(Locale.ENGLISH)
                    var hash = ""
                    try {
                        val digest = MessageDigest.getInstance("MD5")
                        digest.update(locationId.toByteArray(Charsets.UTF_8))
                        val bytes = digest.digest()
                        val hexString = StringBuffer()
                        for (b in bytes) {
                            // Each byte is masked to 0..255 and left-padded to two hex digits, so
                            // 0x0a becomes "0a" and the digest always gives 32 characters.
                            var hex = Integer.toHexString(b.toInt() and 0xff)
                            while (hex.length < 2) {
                                hex = "0$hex"
                            }
                            hexString.append(hex)
                        }
                        hash = hexString.toString()
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                    device.udn = builder.append(hash).toString()
                    // The demo control URL numbers itself from the current room count, so with 3
                    // rooms it becomes ControlUrlDemo4.
                    device.setYxcControlUrl("ControlUrlDemo${deviceManager!!.clientManager.roomKeys.size + 1}")

                    // The demo device goes through the same discovery path as a real description,
                    // then becomes the current room and MainActivity's device.
                    val ddiscvr = (activity as MainActivity).getDeviceDescription2()
                    ddiscvr.foundDevices.add(device)
                    ddiscvr.postHandler.post { ddiscvr.listener?.onResult(device) }

                    deviceManager!!.updateDevice(device)
                    deviceManager!!.setCurrentRoom(0, device.getControlUrl())
                    (activity as MainActivity).setDevice(device, 0, false, false)

                    val fragment = parentFragmentManager.findFragmentByTag("RoomlistFragment")
                    // The room list is refreshed only if that fragment exists, passes isAdded, and is
                    // a RoomListFragment.
                    if (fragment != null && fragment.isAdded && fragment is RoomListFragment) {
                        val roomList = fragment
                        roomList.updateRooms(false)
                    }
                } else {
                    // A blank field is refilled with the suggested name for the room's current
                    // label before saving; the room must exist, as the later !! requires.
                    val room = deviceManager!!.clientManager.getRoomByKey(0, controlUrl2)
                    var newName = (bindingRename.editName as EditText).text.toString()
                    if (newName.isEmpty()) {
                        suggestRoomName(room!!.getRoomLabel(false))
                        newName = (bindingRename.editName as EditText).text.toString()
                    }

                    // Only the entry of zone 0 ("main") changes; other translations stay as
                    // they are.
                    if (room?.translations != null) {
                        val translations = room.translations!!
                        val langTag = "main"
                        val names = translations.zones
                        names.remove(langTag)
                        names[langTag] = newName
                    }

                    (activity as MainActivity).refreshFragments(true)
                    val roomListFragment = parentFragmentManager.findFragmentByTag("RoomlistFragment")
                    if (roomListFragment != null && roomListFragment.isAdded && roomListFragment is RoomListFragment) {
                        roomListFragment.updateRooms((bindingPower.checkNewLocation as AppCompatCheckBox).isChecked)
                    }
                    // The rename request uses the room's zone index, its device id and the new
                    // name.
                    deviceManager!!.renameRoom(room!!.zoneIndex, room.device.getId(), newName)
                }

                // The keyboard is hidden with flag 0 before the page changes so it does not stay
                // over the photo page.
                val inputService = requireActivity().getSystemService("input_method") as InputMethodManager
                inputService.hideSoftInputFromWindow((bindingRename.editName as EditText).windowToken, 0)
                (binding.primaryView as TouchControlViewPager).setCurrentItem(6, true)
            }

            // Tapping anywhere on either finish-page row toggles its checkbox.
            R.id.layout_wizard_netstandby -> (bindingFinish.firstCheckBox as AppCompatCheckBox).toggle()
            R.id.layout_wizard_streaming_confirm -> (bindingFinish.secondCheckBox as AppCompatCheckBox).toggle()

            // Sends the chosen SSID, its security type and the typed password to the device;
            // nothing happens until a network is selected.
            R.id.btn_wizard_connect_start -> if (selectedIndex != -1) {
                // note: find accesspoint entry
                val ap = apList!!.accessPoints.firstOrNull { it.ssid == ssidList!![selectedIndex] }!!

                // note: get the password to connect
                val password = (bindingSsid.firstView as EditText).text.toString()
                setupController!!.sendWifiCredentials(ap.ssid, ap.security, password)

                val inputService = requireActivity().getSystemService("input_method") as InputMethodManager
                inputService.hideSoftInputFromWindow((bindingSsid.firstView as EditText).windowToken, 0)
            }

            R.id.btn_ssid_add_network -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_add_network)

                // Builds the add-network dialog with the password row hidden; the spinner listener
                // (mode 1), the show-password checkbox and the OK listener (mode 7) handle the
                // rest.
                val content = inflater!!.inflate(R.layout.view_add_network, null)
                val ssid = content.findViewById<EditText>(R.id.editText1)
                ssid.setOnKeyListener(EnterKeyListener(this, 3))
                val layoutPassword = content.findViewById<View>(R.id.layout_add_network_password)
                layoutPassword.visibility = View.GONE
                val password = content.findViewById<EditText>(R.id.editText2)
                val checkBox = content.findViewById<AppCompatCheckBox>(R.id.checkBox_show_password)
                checkBox.setOnCheckedChangeListener(PasswordVisibilityListener(password, 0))
                val spinner = content.findViewById<Spinner>(R.id.spinner1)
                spinner.onItemSelectedListener = SpinnerSelectionListener(this, 1)
                dialog.setContentView(content)
                dialog.setPositiveButton(R.string.text_ok, DialogClickListener2(ssid, 7, this))
                dialog.setNegativeButton(R.string.text_cancel, DismissClickListener(13))
                ssid.onFocusChangeListener = FocusListener(dialog, 3)
                dialog.showListener = EditFocusOnShow(ssid, 4)
                dialog.show(parentFragmentManager, "")
            }

            // Asks the controller to send its request again from the network page.
            R.id.btn_ssid_refresh -> setupController!!.sendRequest()

            R.id.btn_wizard_add_new_device -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_add_new_device)
                dialog.setMessage(R.string.text_setup_inquiry_add_new_device)
                // The yes button's listener is built with mode 3; the no button just dismisses.
                dialog.setPositiveButton(R.string.text_yes, SetupClickListener(this, 3))
                dialog.setNegativeButton(R.string.text_no, DismissClickListener(19))
                dialog.show(parentFragmentManager, "")
            }

            R.id.btn_wizard_roomphoto_back -> (binding.primaryView as TouchControlViewPager).setCurrentItem(5, true)

            // The analytics page (7) is shown only for a device with the "analytics" feature whose
            // zoneController exists and is not yet confirmed; otherwise the wizard goes to the
            // cards (8) or the finish page (9).
            R.id.btn_wizard_roomphoto_next -> {
                val zoneController = deviceManager!!.clientManager.getRoomByKey(0, controlUrl2)
                val zc = zoneController?.zoneController
                if (zoneController != null && zoneController.hasDeviceFeature("analytics") && zc != null && !zc.confirmed) {
                    // The analytics page starts invisible (set in onCreateDialog), so it is made
                    // visible before the pager moves to it.
                    bindingAnalytics.root.visibility = View.VISIBLE
                    (binding.primaryView as TouchControlViewPager).setCurrentItem(7, true)
                } else if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)

                if (myAccountApiManager.isLoggedIn()) {
                    myAccountApiManager
                }
            }
        }
    }


    /**
     * Recomputes the card grid columns after rotation or a window size change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateColumnCount()
    }

    // DialogInterface.OnKeyListener
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // The dialog uses this as its key listener; a back key-up opens the cancel confirmation
        // and is consumed, while back key-down and all other keys return false and keep their
        // normal handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_UP) {
                showCancelSetupDialog()
                return true
            }
            else -> {}
        }
        return false
    }

    // ConnectionListener

    override fun onWizardFailed(error: Int) {
        AppLog.d("onWizardFailed $error")
        // The error reaches the analytics helper every time, together with the last station info,
        // whether or not an error dialog is showing.
        analyticsHelper!!.recordConnectError(error.toString(), deviceInfo)
        val errorString = error.toString()
        val model = modelName
        val ip = controlUrl2
        var energy = ""
        // The connection string of the device's room config becomes param1 of the event; it stays
        // empty when no device or config is known.
        if (ip != null) {
            (deviceManager!!.clientManager.findRoom(0, ip))?.roomConfig?.connection?.let {
                energy = it
            }
        }
        if (errorDialog == null || !errorDialog!!.shown) {
            // Codes above -10 are logged as "inner_failure" (for example -3) and lower ones as
            // "failure" (for example -20217); no event is logged while an error dialog is already
            // up.
            val action = when {
                error > -10 -> "inner_failure"
                else -> "failure"
            }
            val bundle = Bundle()
            bundle.putString("action", action)
            bundle.putString("param1", energy)
            bundle.putString("error", errorString)
            bundle.putString("model", model)
            (auxAnalyticsHelper!!.firebaseAnalytics as FirebaseAnalytics).logEvent("device_setup_result", bundle)
        }

        // The connecting dialog is closed before the codes are handled, so the dialogs opened
        // below are not hidden behind it.
        onConnectingChanged(false)
        when (error) {
            -1 -> {
                // Error -1 only reveals the hint on the connecting page (4).
                if ((binding.pager as TouchControlViewPager).currentItem == 4) {
                    (bindingConnecting.connectingHint as TextView).visibility = View.VISIBLE
                }
            }
            -2 -> {
                if (connectingDialog != null && connectingDialog!!.isShowing) {
                    connectingDialog!!.setMessage(getString(com.dalratix.av.musiccastcontroller.R.string.text_setup_desc_waiting_wifi_list))
                }
            }
            -3 -> {
                /*
                 * 1. 未正处于连接状态
                 * 2. 未在自动选择对话框上
                 * 3. 未处于第三屏
                 */
                if ((bindingPressConnect.statusView as ProgressBar).visibility != View.VISIBLE && (connectTask == null || !connectTask!!.shown) && (binding.pager as TouchControlViewPager).currentItem < 3) {
                    val size = deviceManager!!.clientManager.devices.size
                    for (i in 0 until size) {
                        val list = deviceManager!!.clientManager.getDeviceAt(i) ?: continue
                        // When a main-zone room connected through "extend_1" is unavailable, the
                        // first such failure is ignored and counted, and from the second on the
                        // code below runs.
                        if (list.isPlayable && list.isControllable && list.zoneIndex == 0 && !list.isAvailable() && "extend_1" == list.roomConfig!!.connection) {
                            // An extender gets one extra retry before the Wi-Fi request below
                            if (extendRetryCount < 1) {
                                extendRetryCount++
                                return
                            }
                            break
                        }
                    }
                    // From API 29, the phone asks Android to join the network named by the
                    // specifier through the controller's network callback instead of showing an
                    // error; the passphrase is added only when securityLevel is 2 or more.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val controller = setupController!!
                        val builder = WifiNetworkSpecifier.Builder()
                        builder.setSsid("MusicCastSetup")
                        if (2 <= securityLevel) {
                            builder.setWpa2Passphrase("12345678")
                        }
                        val specifier = builder.build()
                        // Wi-Fi transport without the internet and trusted capabilities
                        val request = NetworkRequest.Builder()
                            .addTransportType(1)
                            .removeCapability(12)
                            .removeCapability(14)
                            .setNetworkSpecifier(specifier)
                            .build()
                        controller.connectivityManager.requestNetwork(request, controller.networkCallback)
                        return
                    }
                    // Below API 29 the user is sent to the Wi-Fi error dialog instead.
                    showWifiError(error)
                }
            }
            -4 -> {
                // Error -4 uses the same guards as -3 but always shows the Wi-Fi error dialog.
                if ((bindingPressConnect.statusView as ProgressBar).visibility != View.VISIBLE && (connectTask == null || !connectTask!!.shown) && (binding.pager as TouchControlViewPager).currentItem < 3) {
                    showWifiError(error)
                }
            }
            -20152, -20151 -> {
                // Both codes show a snackbar with the code and the Wi-Fi error dialog, without
                // resetting the search.
                val description = getString(com.dalratix.av.musiccastcontroller.R.string.text_setup_connection_failed) + "(" + error + ")"
                UiHelper.showViewSnackbar(fragmentView, description, 1)
                showWifiError(error)
            }
            -20102 -> {
                // On the network page (3) only a snackbar appears, with the text "(-20203)"
                // instead of the received code, and the wizard stays on that page.
                if ((binding.pager as TouchControlViewPager).currentItem == 3) {
                    val description = getString(com.dalratix.av.musiccastcontroller.R.string.text_setup_connection_failed) + "(-20203)"
                    UiHelper.showViewSnackbar(fragmentView, description, 1)
                    return
                }
                val description = getString(com.dalratix.av.musiccastcontroller.R.string.text_setup_connection_failed) + "(-20102)"
                UiHelper.showViewSnackbar(fragmentView, description, 1)
                // Elsewhere the search is reset to page 1, the phone is sent back to its original
                // network and the Wi-Fi error dialog opens.
                resetSearchState()
                setupController!!.restoreOriginalNetwork()
                showWifiError(error)
            }
            -20254, -20253 -> {
                // While the search is still on an early page with no progress bar and no prompt
                // showing, these two codes are ignored.
                if ((binding.pager as TouchControlViewPager).currentItem < 3 && (bindingPressConnect.statusView as ProgressBar).visibility != View.VISIBLE && (connectTask == null || !connectTask!!.shown)) {
                    return
                }
                resetSearchState()
                setupController!!.restoreOriginalNetwork()
                showWifiError(error)
            }
            -20306, -20218, -20217 -> {
                // Password and connection errors keep the search and return to the network page
                // (3) so the user can try again.
                showConnectionError(error)
                (binding.pager as TouchControlViewPager).setCurrentItem(3, true)
            }
            -20326, -20354, -20314, -20305, -20323, -20322 -> {
                // These codes end the attempt: the error is shown, the search resets to page 1 and
                // the original network is restored.
                showConnectionError(error)
                resetSearchState()
                setupController!!.restoreOriginalNetwork()
            }
            -20410, -20401, -20315, -20355, -20321 -> {
                showConnectionError(error)
                // On the connecting page the search resets and the original network is restored;
                // on the search page it only resets; on other pages the wizard stays where it is.
                val position = (binding.pager as TouchControlViewPager).currentItem
                if (position == 4) {
                    resetSearchState()
                    setupController!!.restoreOriginalNetwork()
                } else if (position == 2) {
                    resetSearchState()
                }
            }
            else -> {}
        }
    }

    /**
     * Runs for every page shown (through onPageSelected) and sets the step's progress, title and
     * controller state; steps 5 to 9 also stop the timeouts and release the controller, while any
     * other number returns before that cleanup.
     */
    override fun onWizardStep(step: Int) {
        // The 90-second retry belongs only to step 2, so every other step removes it.
        if (step != 2) {
            retryHandler.removeCallbacksAndMessages(null)
        }
        // The connecting animation runs only on step 4 and is cancelled on all other steps.
        if (step != 4) {
            (bindingConnecting.animationView as LottieAnimationView).cancelAnimation()
        }
        (binding.progressBar as ProgressBar).progress = step
        when (step) {
            0 -> {
                (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_select_device)
            }
            1 -> {
                (binding.statusView as TextView).text = String.format(resources.getText(com.dalratix.av.musiccastcontroller.R.string.text_setup_step).toString(), 1)
                // Step 1 fully resets the controller: its state, multicast hold, Wi-Fi lock flag,
                // network binding, wireless flag and setupState 0.
                setupController!!.run {
                    resetState()
                    releaseMulticast()
                    wifiLockHeld = false
                    networkBound = false
                    wirelessEnabled = false
                    setupState = 0
                }

            }
            2 -> {
                (binding.statusView as TextView).text = String.format(resources.getText(com.dalratix.av.musiccastcontroller.R.string.text_setup_step).toString(), 2)
                setupController!!.run {
                    // Step 2 first records the phone's current SSID and gateway, then registers
                    // the network callbacks and starts the bind runnable on a cleared stateHandler
                    // with no attempts counted.
                    currentWifiSsid = CompatHelper.getSsid(context)
                    currentGateway = CompatHelper.getGatewayAddress(context)
                    registerNetworkCallbacks()
                    wifiLockHeld = false
                    multicastHolder.a()
                    val handler = stateHandler
                    handler.removeCallbacksAndMessages(null)
                    connectInProgress = true
                    connectAttempts = 0
                    handler.post(bindRunnable)
                }
                // Request 4110 goes to each controllable main-zone device only when the checkbox
                // is unchecked.
                if (!(bindingPower.checkBox as AppCompatCheckBox).isChecked) {
                    for (i in 0 until deviceManager!!.clientManager.devices.size) {
                        val room = deviceManager!!.clientManager.getDeviceAt(i) ?: continue
                        if (room.isControllable && room.zoneIndex == 0) {
                            deviceManager!!.sendRequest(room.device.deviceId, 4110, 0, null)
                        }
                    }
                }
                // Replaces any earlier retry with a new 90-second one.
                retryHandler.removeCallbacksAndMessages(null)
                retryHandler.postDelayed(keyListener, 90000L)
            }
            3 -> {
                (binding.statusView as TextView).text = String.format(resources.getText(com.dalratix.av.musiccastcontroller.R.string.text_setup_step).toString(), 3)
                // Step 3 resets the controller state while the user chooses a network.
                setupController!!.resetState()
            }
            4 -> {
                (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_connecting)
                (bindingConnecting.animationView as LottieAnimationView).playAnimation()
            }
            else -> {
                when (step) {
                    5 -> {
                        (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_room_name)
                    }
                    6 -> {
                        (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_room_photo)
                    }
                    7 -> {
                        (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_desc_pp_confirm_for_device_title)

                    }
                    9 -> {
                        (binding.statusView as TextView).text = ""
                    }
                    8 -> {
                        (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_misc)

                    }
                    else -> return
                }
                // Once the device is past the connection stage, pending timeouts and the
                // controller's multicast hold are no longer needed.
                timeoutHandler.removeCallbacksAndMessages(null)
                setupController!!.run {
                    resetState()
                    releaseMulticast()
                }
            }
        }
    }

    /**
     * Opens the connecting dialog when it is not showing, then changes its message to the
     * waiting-for-Wi-Fi-list text.
     */
    override fun showWaitingDialog() {
        if (connectingDialog == null || !connectingDialog!!.isShowing) {
            onConnectingChanged(true)
            if (connectingDialog != null && connectingDialog!!.isShowing) {
                connectingDialog!!.setMessage(getString(com.dalratix.av.musiccastcontroller.R.string.text_setup_desc_waiting_wifi_list))
            }
        } else {
            connectingDialog!!.setMessage(getString(com.dalratix.av.musiccastcontroller.R.string.text_setup_desc_waiting_wifi_list))
        }
    }

    /**
    * Device setup wizard for selecting and adding a device.
    */

    // The page-building code names the bindings this way.
    var modelBinding: ModelBinding
        get() = bindingModel
        set(value) { bindingModel = value }
    /**
     * Setting any of these properties writes the lateinit field, so after onCreateDialog both
     * names refer to the same binding.
     */
    var powerBinding: DeviceListStore
        get() = bindingPower
        set(value) { bindingPower = value }
    var pressConnectBinding: PressConnectBinding
        get() = bindingPressConnect
        set(value) { bindingPressConnect = value }
    var connectingBinding: ConnectingBinding
        get() = bindingConnecting
        set(value) { bindingConnecting = value }
    var ssidBinding: SsidBinding
        get() = bindingSsid
        set(value) { bindingSsid = value }
    var roomNameBinding: LocationNameBinding
        get() = bindingLocationName
        set(value) { bindingLocationName = value }
    var renameBinding: RenameBinding
        get() = bindingRename
        set(value) { bindingRename = value }
    var photoBinding: PhotoBinding
        get() = bindingPhoto
        set(value) { bindingPhoto = value }
    var analyticsBinding: AnalyticsBinding
        get() = bindingAnalytics
        set(value) { bindingAnalytics = value }
    var cardBinding: CardBinding
        get() = bindingCard
        set(value) { bindingCard = value }
    var finishBinding: FinishBinding
        get() = bindingFinish
        set(value) { bindingFinish = value }

    // Inflates every wizard page, wires its listeners and adds it to the pager.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The inflater is stored because the add-network dialog reuses it after this method.
        inflater = requireActivity().layoutInflater
        val viewRoot = inflater!!.inflate(R.layout.fragment_connect, null, false)
        val progressBarID = R.id.progressBar_connect
        // Each required view is looked up by id and a missing one throws NullPointerException
        // naming the resource, so a layout that lacks a view fails when the dialog is built, not
        // later.
        val progressBar = ViewLookup.findChildById(viewRoot, progressBarID) as ProgressBar? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewRoot.resources.getResourceName(progressBarID)}")
        }
        val textTitleID = R.id.text_connect_title
        val textTitle = ViewLookup.findChildById(viewRoot, textTitleID) as TextView? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewRoot.resources.getResourceName(textTitleID)}")
        }
        val viewPagerID = R.id.viewpager
        val viewPager = ViewLookup.findChildById(viewRoot, viewPagerID) as TouchControlViewPager? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewRoot.resources.getResourceName(viewPagerID)}")
        }
        val rootView = viewRoot as LinearLayoutCompat
        binding = ConnectBinding(
            rootView, progressBar, textTitle, viewPager,
            22
        )
        var viewId: Int
        // Each page layout is inflated with no parent and is added to the pager only after its
        // binding is built.
        viewId = R.layout.view_connect_model
        val viewModel: View = inflater!!.inflate(
            viewId, null, false)
        val buttonModelNextID = R.id.btn_wizard_model_next
        val buttonModelNext = ViewLookup.findChildById(viewModel, buttonModelNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewModel.resources.getResourceName(buttonModelNextID)}")
        }
        val editModelID = R.id.editText_model
        val editModel = ViewLookup.findChildById(viewModel, editModelID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewModel.resources.getResourceName(editModelID)}")
        }
        val listModelID = R.id.listview_model
        val listModel = ViewLookup.findChildById(viewModel, listModelID) as ListView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewModel.resources.getResourceName(listModelID)}")
        }
        val linearLayout1 = viewModel as LinearLayout
        modelBinding = ModelBinding(
            linearLayout1, buttonModelNext, editModel, listModel,
            25
        )
        viewId = R.layout.view_connect_power
        val viewPower: View = inflater!!.inflate(
            viewId, null, false)
        val aboutButtonID = R.id.btn_about_musiccast
        val aboutButton = ViewLookup.findChildById(viewPower, aboutButtonID) as Button?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(aboutButtonID)}")
        }
        val buttonNetworkID = R.id.btn_wizard_option
        val buttonNetwork = ViewLookup.findChildById(viewPower, buttonNetworkID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonNetworkID)}")
        }
        val buttonPowerBackID = R.id.btn_wizard_power_back
        val buttonPowerBack = ViewLookup.findChildById(viewPower, buttonPowerBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonPowerBackID)}")
        }
        val buttonPowerNextID = R.id.btn_wizard_power_next
        val buttonPowerNext = ViewLookup.findChildById(viewPower, buttonPowerNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonPowerNextID)}")
        }
        val buttonLocationSecretID = R.id.btn_wizard_secret_new_location
        val buttonLocationSecret = ViewLookup.findChildById(viewPower, buttonLocationSecretID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonLocationSecretID)}")
        }
        val checkB0ID = R.id.checkBox_add_new_location
        val checkB0 = ViewLookup.findChildById(viewPower, checkB0ID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(checkB0ID)}")
        }
        val layoutStartLocationID = R.id.layout_add_new_location
        val layoutStartLocation = ViewLookup.findChildById(viewPower, layoutStartLocationID) as LinearLayout?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(layoutStartLocationID)}")
        }
        val textAllowLocationID = R.id.text_wizard_allow_location
        val textAllowLocation = ViewLookup.findChildById(viewPower, textAllowLocationID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(textAllowLocationID)}")
        }
        val textAddingNetworknameID = R.id.textview_adding_location
        val textAddingLocationName = ViewLookup.findChildById(viewPower, textAddingNetworknameID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(textAddingNetworknameID)}")
        }
        val linearLayout2 = viewPower as LinearLayout
        // The power-page binding takes ten views and no extra number.
        powerBinding = DeviceListStore(
            linearLayout2, aboutButton, buttonNetwork, buttonPowerBack, buttonPowerNext, buttonLocationSecret,
            checkB0, layoutStartLocation, textAllowLocation, textAddingLocationName)
        viewId = R.layout.view_connect_press_connect
        val viewpressConnect: View = inflater!!.inflate(
            viewId, null, false)
        val imageViewID = R.id.img_connect_model_connect_button
        val imageView = ViewLookup.findChildById(viewpressConnect, imageViewID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewpressConnect.resources.getResourceName(imageViewID)}")
        }
        val progrpwizPwConnectProgressID = R.id.progress_wizard_connect_horizontal
        val progrpwizPwConnectProgress = ViewLookup.findChildById(viewpressConnect, progrpwizPwConnectProgressID) as ProgressBar?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewpressConnect.resources.getResourceName(progrpwizPwConnectProgressID)}")
        }
        val textwizErrorMessageID = R.id.text_wizard_connect_progress
        val textwizErrorMessage = ViewLookup.findChildById(viewpressConnect, textwizErrorMessageID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewpressConnect.resources.getResourceName(textwizErrorMessageID)}")
        }
        val linearLayout12 = viewpressConnect as LinearLayout
        pressConnectBinding = PressConnectBinding(
            linearLayout12, imageView, progrpwizPwConnectProgress, textwizErrorMessage,
            26
        )
        viewId = R.layout.view_connect_connecting
        val progrviewConnecting: View = inflater!!.inflate(
            viewId, null, false)
        val lottieAnimationViewID = R.id.lottieAnimationView
        val lottieAnimationView = ViewLookup.findChildById(progrviewConnecting, lottieAnimationViewID) as LottieAnimationView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(lottieAnimationViewID)}")
        }
        val pBarLoadingID = R.id.progress_wizard_connecting
        val pBarLoading = ViewLookup.findChildById(progrviewConnecting, pBarLoadingID) as ProgressBar?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(pBarLoadingID)}")
        }
        val textwizConnectingDiffSsidID = R.id.text_wizard_connecting_different_ssid
        val textwizConnectingDiffSsid = ViewLookup.findChildById(progrviewConnecting, textwizConnectingDiffSsidID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(textwizConnectingDiffSsidID)}")
        }
        val pBarLoadingID1 = R.id.text_wizard_connecting_text
        val pBarLoading1 = ViewLookup.findChildById(progrviewConnecting, pBarLoadingID1) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(pBarLoadingID1)}")
        }
        val linearLayout4 = progrviewConnecting as LinearLayout
        connectingBinding = ConnectingBinding(
            linearLayout4, lottieAnimationView, pBarLoading, textwizConnectingDiffSsid, pBarLoading1,
            13
        )
        viewId = R.layout.view_connect_ssid
        val viewroomNameEdit: View = inflater!!.inflate(
            viewId, null, false)
        val buttonNextID = R.id.btn_ssid_add_network
        val buttonNext = ViewLookup.findChildById(viewroomNameEdit, buttonNextID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(buttonNextID)}")
        }
        val bNEGATIVEID = R.id.btn_ssid_refresh
        val bNEGATIVE = ViewLookup.findChildById(viewroomNameEdit, bNEGATIVEID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(bNEGATIVEID)}")
        }
        val button2ID = R.id.btn_wizard_connect_start
        val textview4 = ViewLookup.findChildById(viewroomNameEdit, button2ID) as TextView? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(button2ID)}")
        }
        val btnNEUTRALID = R.id.checkBox_show_password
        val btnNEUTRAL = ViewLookup.findChildById(viewroomNameEdit, btnNEUTRALID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(btnNEUTRALID)}")
        }
        val editZoneID = R.id.editText1
        val editZone = ViewLookup.findChildById(viewroomNameEdit, editZoneID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(editZoneID)}")
        }
        val textwizConnectMessage3ID = R.id.spinner_ssid
        val textwizConnectMessage3 = ViewLookup.findChildById(viewroomNameEdit, textwizConnectMessage3ID) as Spinner?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(textwizConnectMessage3ID)}")
        }
        val textwizConnectMessage1ID = R.id.textView1
        val textwizConnectMessage1 = ViewLookup.findChildById(viewroomNameEdit, textwizConnectMessage1ID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(textwizConnectMessage1ID)}")
        }
        val textwizConnectMessage2ID = R.id.textview_wizard_modelname
        val textwizConnectMessage2 = ViewLookup.findChildById(viewroomNameEdit, textwizConnectMessage2ID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(textwizConnectMessage2ID)}")
        }
        val linearLayout3 = viewroomNameEdit as LinearLayout
        ssidBinding = SsidBinding(
            linearLayout3, buttonNext, bNEGATIVE, textview4, btnNEUTRAL, editZone,
            textwizConnectMessage3, textwizConnectMessage1, textwizConnectMessage2,
            7
        )
        viewId = R.layout.view_connect_locationname
        val editRoomsmap: View = inflater!!.inflate(
            viewId, null, false)
        val buttonLocationNextID = R.id.btn_wizard_locationname_next
        val buttonLocationNext = ViewLookup.findChildById(editRoomsmap, buttonLocationNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${editRoomsmap.resources.getResourceName(buttonLocationNextID)}")
        }
        val editLocationnameID = R.id.editText_locationname
        val editLocationName = ViewLookup.findChildById(editRoomsmap, editLocationnameID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${editRoomsmap.resources.getResourceName(editLocationnameID)}")
        }
        val linearLayout6 = editRoomsmap as LinearLayout
        roomNameBinding = LocationNameBinding(
            linearLayout6, buttonLocationNext, editLocationName,
            5
        )
        viewId = R.layout.view_connect_rename
        val viewclasenterTitle: View = inflater!!.inflate(
            viewId, null, false)
        val renameBackID = R.id.btn_wizard_rename_back
        val renameBack = ViewLookup.findChildById(viewclasenterTitle, renameBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(renameBackID)}")
        }
        val renameNextID = R.id.btn_wizard_rename_next
        val renameNext = ViewLookup.findChildById(viewclasenterTitle, renameNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(renameNextID)}")
        }
        val roomNameEditID = R.id.editText_roomname
        val roomNameEdit = ViewLookup.findChildById(viewclasenterTitle, roomNameEditID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(roomNameEditID)}")
        }
        val roomSpinnerID = R.id.spinner1
        val roomSpinner = ViewLookup.findChildById(viewclasenterTitle, roomSpinnerID) as Spinner?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(roomSpinnerID)}")
        }
        val renameDescID = R.id.text_wizard_rename_desc_for_mcss
        val renameDesc = ViewLookup.findChildById(viewclasenterTitle, renameDescID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(renameDescID)}")
        }
        val linearLayout7 = viewclasenterTitle as LinearLayout
        renameBinding = RenameBinding(
            linearLayout7, renameBack, renameNext, roomNameEdit, roomSpinner, renameDesc,
            11
        )
        viewId = R.layout.view_connect_photo
        val viewclasenterNet: View = inflater!!.inflate(
            viewId, null, false)
        val photoBackID = R.id.btn_wizard_roomphoto_back
        val photoBack = ViewLookup.findChildById(viewclasenterNet, photoBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoBackID)}")
        }
        val photoNextID = R.id.btn_wizard_roomphoto_next
        val photoNext = ViewLookup.findChildById(viewclasenterNet, photoNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoNextID)}")
        }
        val photoSelectID = R.id.btn_wizard_roomphoto_select
        val photoSelect = ViewLookup.findChildById(viewclasenterNet, photoSelectID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoSelectID)}")
        }
        val photoSelectedID = R.id.img_wizard_roomphoto
        val photoSelected = ViewLookup.findChildById(viewclasenterNet, photoSelectedID) as ShapeableImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoSelectedID)}")
        }
        val linearLayout9 = viewclasenterNet as LinearLayout
        photoBinding = PhotoBinding(
            linearLayout9, photoBack, photoNext, photoSelect, photoSelected,
            14
        )
        viewId = R.layout.view_connect_analytics_for_device
        val viewfinishAdd: View = inflater!!.inflate(
            viewId, null, false)
        val analyticsBackID = R.id.btn_wizard_analytics_for_device_back
        val analyticsBack = ViewLookup.findChildById(viewfinishAdd, analyticsBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewfinishAdd.resources.getResourceName(analyticsBackID)}")
        }
        val analyticsNextID = R.id.btn_wizard_analytics_for_device_next
        val analyticsNext = ViewLookup.findChildById(viewfinishAdd, analyticsNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewfinishAdd.resources.getResourceName(analyticsNextID)}")
        }
        val analyticsCheckID = R.id.checkBox_wizard_analytics_for_device
        val analyticsCheck = ViewLookup.findChildById(viewfinishAdd, analyticsCheckID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewfinishAdd.resources.getResourceName(analyticsCheckID)}")
        }
        val linearLayoutAnal = viewfinishAdd as LinearLayout
        analyticsBinding = AnalyticsBinding(
            linearLayoutAnal, analyticsBack, analyticsNext, analyticsCheck,
            23
        )
        viewId = R.layout.view_connect_card
        val viewroomselect: View = inflater!!.inflate(
            viewId, null, false)
        val cardBackID = R.id.btn_wizard_card_back
        val cardBack = ViewLookup.findChildById(viewroomselect, cardBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomselect.resources.getResourceName(cardBackID)}")
        }
        val cardNextID = R.id.btn_wizard_card_next
        val cardNext = ViewLookup.findChildById(viewroomselect, cardNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomselect.resources.getResourceName(cardNextID)}")
        }
        val cardGridID = R.id.gridView_other_card
        val cardGrid = ViewLookup.findChildById(viewroomselect, cardGridID) as HeightFixableGridView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomselect.resources.getResourceName(cardGridID)}")
        }
        val linearLayout5 = viewroomselect as LinearLayout
        cardBinding = CardBinding(
            linearLayout5, cardBack, cardNext, cardGrid,
            24
        )
        viewId = R.layout.view_connect_finish
        val viewroomDevices: View = inflater!!.inflate(
            viewId, null, false)
        val addNewDeviceID = R.id.btn_wizard_add_new_device
        val addNewDevice = ViewLookup.findChildById(viewroomDevices, addNewDeviceID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(addNewDeviceID)}")
        }
        val finishID = R.id.btn_wizard_finish
        val finish = ViewLookup.findChildById(viewroomDevices, finishID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(finishID)}")
        }
        val checkBoxID = R.id.checkBox_wizard_netstandby
        val checkBox = ViewLookup.findChildById(viewroomDevices, checkBoxID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(checkBoxID)}")
        }
        val checkBox1ID = R.id.checkBox_wizard_streaming_confirm
        val checkBox1 = ViewLookup.findChildById(viewroomDevices, checkBox1ID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(checkBox1ID)}")
        }
        val layoutRoomDeviceOfID = R.id.layout_wizard_netstandby
        val layoutRoomDeviceOf = ViewLookup.findChildById(viewroomDevices, layoutRoomDeviceOfID) as LinearLayout?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(layoutRoomDeviceOfID)}")
        }
        val layoutRoomDeviceId = R.id.layout_wizard_streaming_confirm
        val layoutRoomDevice = ViewLookup.findChildById(viewroomDevices, layoutRoomDeviceId) as LinearLayout?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(layoutRoomDeviceId)}")
        }
        val textFinishAddDescID = R.id.textview_wizard_finish_add_desc
        val textFinishAddDesc = ViewLookup.findChildById(viewroomDevices, textFinishAddDescID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(textFinishAddDescID)}")
        }
        val textGroupDescID = R.id.textview_wizard_finish_zone_desc
        val textGroupDesc = ViewLookup.findChildById(viewroomDevices, textGroupDescID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(textGroupDescID)}")
        }
        val frameLayout = viewroomDevices as FrameLayout
        finishBinding = FinishBinding(
            frameLayout, addNewDevice, finish, checkBox, checkBox1, layoutRoomDeviceOf, layoutRoomDevice,
            textFinishAddDesc, textGroupDesc,
            6
        )
        // fragmentView is stored for the snackbars in onWizardFailed and becomes the dialog's
        // content.
        val fragmentView = binding.rootView as LinearLayoutCompat
        this.fragmentView = fragmentView
        fragmentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Below API 28 the title is moved down by the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val marginLayoutParams = (binding.second as TextView).layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.topMargin = resources.getDimension(R.dimen.status_bar).toInt()
        }
        (binding.third as TouchControlViewPager).addOnPageChangeListener(this)
        val viewPagerAdapter = ViewPagerAdapter()
        pageAdapter = viewPagerAdapter
        (binding.third as TouchControlViewPager).setAdapter(viewPagerAdapter)
        ssidList = ArrayList()
        // The network spinner's adapter wraps ssidList, which updateApList rewrites in place.
        roomNameAdapter = ArrayAdapter(requireActivity(), R.layout.row_simple_spinner_item, ssidList!!).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        (binding.second as TextView).setText(R.string.text_select_device)
        (modelBinding.first as TextView).setOnClickListener(this)
        (modelBinding.first as TextView).isEnabled = false
        (modelBinding.first as TextView).alpha = 0.3f
        // The model list is sorted by model name; the adapter shows a mutable copy that the filter
        // watcher narrows while it keeps the full sorted list for restoring.
        val modelCatalog = DeviceConfigLoader.load(requireActivity())
        if (modelCatalog != null) {
            val sortedModels = modelCatalog.modelList.sortedWith(compareBy<Any?> { (it as DeviceInfo2).modelName })
            val models = sortedModels.toMutableList()
            val modelAdapter = CcsEndpointSelectAdapter(requireActivity(), R.layout.row_select_model, models, 1)
            (modelBinding.third as ListView).onItemClickListener = ModelItemClickListener(this, models, modelAdapter, 1)
            (modelBinding.third as ListView).adapter = modelAdapter
            (modelBinding.second as EditText).addTextChangedListener(ModelFilterWatcher(models, sortedModels, modelAdapter))
            (modelBinding.second as EditText).setOnKeyListener(EnterKeyListener(this, 1))
        }
        // Pages must be added in this order (model, power, search, network, connecting, rename,
        // photo, analytics, cards, finish) because each position is the step number used
        // everywhere else.
        pageAdapter!!.views.add(modelBinding.root)
        (powerBinding.aboutButton as Button).setOnClickListener(this)
        powerBinding.backButton.setOnClickListener(this)
        powerBinding.nextButton.setOnClickListener(this)
        (powerBinding.secretLocationButton as ImageView).setOnClickListener(this)
        // The option button is tinted gray and then hidden.
        powerBinding.optionButton.apply {
            setOnClickListener(this@DeviceSetupFragment)
            setColorFilter(
                Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        }
        powerBinding.optionButton.visibility = View.GONE
        // The location-permission hint shows only below API 29, on API 23 or higher, while fine
        // location is not granted; its text depends on the API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val mainActivity = activity as MainActivity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mainActivity.checkSelfPermission(
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                powerBinding.allowLocationText.visibility = View.VISIBLE
                powerBinding.allowLocationText.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    R.string.text_setup_desc_location_permission_os12
                } else {
                    R.string.text_setup_desc_location_permission
                })
            } else {
                powerBinding.allowLocationText.visibility = View.GONE
            }
        } else {
            powerBinding.allowLocationText.visibility = View.GONE
        }
        (powerBinding.addNewLocationLayout as LinearLayout).setOnClickListener(this)
        LocationPrefs.getCurrentLocationId(requireActivity())
        (powerBinding.addNewLocationLayout as LinearLayout).visibility = View.GONE
        (powerBinding.checkBox as AppCompatCheckBox).isChecked = autoConnect
        // forceRefresh starts equal to autoConnect, matching the checkbox set just above.
        setupController!!.forceRefresh = autoConnect
        pageAdapter!!.views.add(powerBinding.root as LinearLayout)
        // The search prompt pulses from the start (1.0 to 0.1 alpha, 1000 ms, reversing, endless)
        // and the progress bar stays invisible until onConnectProgress.
        val alphaAnimation = AlphaAnimation(1.0f, 0.1f)
        alphaAnimation.duration = 1000L
        alphaAnimation.repeatMode = 2
        alphaAnimation.repeatCount = -1
        alphaAnimation.interpolator = AccelerateDecelerateInterpolator()
        (pressConnectBinding.third as TextView).startAnimation(alphaAnimation)
        (pressConnectBinding.second as ProgressBar).visibility = View.INVISIBLE
        pageAdapter!!.views.add(pressConnectBinding.root)
        (ssidBinding.third as TextView).setOnClickListener(this)
        (ssidBinding.second as ImageView).setOnClickListener(this)
        (ssidBinding.first as ImageView).setOnClickListener(this)
        (ssidBinding.sixth as Spinner).onItemSelectedListener = SpinnerSelectionListener(this, 0)
        (ssidBinding.sixth as Spinner).adapter = roomNameAdapter
        (ssidBinding.fifth as EditText).addTextChangedListener(NoOpTextWatcher(0))
        (ssidBinding.fifth as EditText).setOnKeyListener(EnterKeyListener(this, 2))
        (ssidBinding.fourth as AppCompatCheckBox).setOnCheckedChangeListener(SetupCheckListener(0, this))
        pageAdapter!!.views.add(when (ssidBinding.variant) {
            5 -> ssidBinding.rootView as LinearLayout
            else -> ssidBinding.rootView as LinearLayout
        })
        pageAdapter!!.views.add(connectingBinding.root)
        (renameBinding.second as TextView).setOnClickListener(this)
        (renameBinding.first as TextView).setOnClickListener(this)
        (renameBinding.first as TextView).visibility = View.GONE
        (renameBinding.third as EditText).addTextChangedListener(RoomNameWatcher(this))
        (renameBinding.third as EditText).setOnKeyListener(
            EnterKeyListener(
                this,
                0
            )
        )
        // Room-name suggestions start as the stock roomNames array; applyDeviceSettings adds to or
        // replaces them later.
        deviceNameAdapter = ArrayAdapter<String>(requireActivity(), R.layout.row_simple_spinner_item).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        val roomNames = resources.getStringArray(R.array.roomNames)
        val roomCount = roomNames.size
        for (i in 0 until roomCount) {
            deviceNameAdapter!!.add(roomNames[i])
        }
        val renameSpinner = renameBinding.fourth as Spinner
        renameSpinner.adapter = deviceNameAdapter
        renameSpinner.isFocusable = false
        // The spinner cannot take focus and reports selections through SpinnerItemListener.
        renameSpinner.onItemSelectedListener = SpinnerItemListener(renameSpinner, this)
        (renameBinding.third as EditText).setText("")
        val roomNameEditText = renameBinding.third as EditText
        roomNameEditText.setSelection(0, roomNameEditText.text.length)
        // Selects the spinner entry whose text matches the field; the field text is saved before
        // setSelection and written back after, so the selection does not leave a different text in
        // the field.
        val roomArray = resources.getStringArray(R.array.roomNames)
        val length3 = roomArray.size
        for (i2 in 0 until length3) {
            if (StringUtils.isSameText((renameBinding.third as EditText).text.toString(), roomArray[i2])) {
                val selectText = (renameBinding.third as EditText).text.toString()
                renameSpinner.setSelection(i2)
                (renameBinding.third as EditText).setText(selectText)
                break
            }
        }
        pageAdapter!!.views.add(when (renameBinding.variant) {
            10 -> renameBinding.rootView as LinearLayout
            else -> renameBinding.rootView as LinearLayout
        })
        (photoBinding.second as TextView).setOnClickListener(this)
        (photoBinding.first as TextView).setOnClickListener(this)
        (photoBinding.third as TextView).setOnClickListener(this)
        (photoBinding.fourth as ShapeableImageView).setOnClickListener(this)
        pageAdapter!!.views.add(photoBinding.root)
        (analyticsBinding.second as TextView).setOnClickListener(this)
        (analyticsBinding.first as TextView).setOnClickListener(this)
        // The analytics page starts invisible; photo-next makes it visible only when a device
        // needs the prompt.
        analyticsBinding.root.visibility = View.INVISIBLE
        pageAdapter!!.views.add(analyticsBinding.root)
        (cardBinding.second as TextView).setOnClickListener(this)
        (cardBinding.first as TextView).setOnClickListener(this)
        // The card grid keeps its height fixed and shares actionList with the adapter.
        val otherCardAdapter = OtherCardAdapter(requireActivity(), actionList)
        cardAdapter = otherCardAdapter
        (cardBinding.third as HeightFixableGridView).also {
            it.heightFixed = true
            it.adapter = otherCardAdapter
        }
        (cardBinding.third as HeightFixableGridView).onItemClickListener = SwitchingItemClickListener(1, this)
        pageAdapter!!.views.add(cardBinding.root)
        (finishBinding.second as TextView).setOnClickListener(this)
        (finishBinding.first as TextView).setOnClickListener(this)
        (finishBinding.fifth as LinearLayout).setOnClickListener(this)
        (finishBinding.third as AppCompatCheckBox).isChecked = true
        (finishBinding.sixth as LinearLayout).setOnClickListener(this)
        (finishBinding.fourth as AppCompatCheckBox).isChecked = true
        pageAdapter!!.views.add(finishBinding.rootView as FrameLayout)
        // With ten pages the bar's max becomes 9, the highest step.
        pageAdapter!!.notifyDataSetChanged()
        (binding.first as ProgressBar).max = pageAdapter!!.views.size - 1
        (binding.first as ProgressBar).progress = 0
        (binding.third as TouchControlViewPager).swipeEnabled = false
        // The dialog has no title bar; -1 in the calls below is MATCH_PARENT for width and height.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = this.fragmentView
        ViewUtils.applyDialogWindow(ViewUtils.setContent(contentView, -1, -1, dialog, contentView), -1,
            -1, dialog, 32)
        // Back presses reach onKey through this listener.
        dialog.setOnKeyListener(this)
        return dialog
    }

    /**
     * Rebuilds the network choices from a new access point list, then closes the waiting dialog
     * and checks for a saved network; a null list leaves an empty choice.
     */
    override fun updateApList(apList: AccessPointList?) {
        selectedIndex = -1
        this.apList = apList
        ssidList!!.clear()
        if (apList != null) {
            val accessPoints = apList.accessPoints
            for (accessPoint in accessPoints) {
                val ssid = (accessPoint as AccessPoint).ssid
                // Duplicate SSIDs are logged and skipped; when the phone's network matches, quotes
                // removed on both sides, it goes to index 0 and is selected: list [Guest, Home,
                // Guest] with the phone on "Home" gives [Home, Guest] and selectedIndex 0.
                if (!ssidList!!.contains(ssid)) {
                    if (setupController!!.currentWifiSsid != null && StringUtils.replaceText(setupController!!.currentWifiSsid!!, "\"", "", false) == StringUtils.replaceText(ssid, "\"", "", false)) {
                        ssidList!!.add(0, ssid)
                        selectedIndex = 0
                    } else {
                        ssidList!!.add(ssid)
                    }
                } else {
                    LocationPrefs.checkMessage("onUpdateAPList duplicated $ssid")
                }
            }
        }
        roomNameAdapter!!.notifyDataSetChanged()
        (ssidBinding.sixth as Spinner).setSelection(0)
        // Without the phone's network in the list, the first SSID is selected, matching the
        // spinner's selection of position 0.
        if (selectedIndex == -1 && ssidList!!.size > 0) {
            selectedIndex = 0
        }
        // The list has come: the waiting dialog closes and the network page (or the saved network's prompt) follows.
        onConnectingChanged(false)
        checkSavedWifi()
    }
}
