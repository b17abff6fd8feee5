package com.dalratix.av.musiccastcontroller.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import callback.AlbumArtCallback
import com.google.android.play.core.review.ReviewManagerFactory
import com.dalratix.av.musiccastcontroller.R
import connect.ConnectFragment
import databinding.ActivityMainBinding
import app.discovery.DeviceInfo
import app.search.AlertDialogFragment
import dsp.params.DspController
import app.ui.events.MainEventHandler
import fwupdate.FwUpdateFragment
import java.util.Collections
import app.tasks.ResultListener
import app.artwork.LocationInfo
import main.ControlFragment
import app.nowplaying.MainFragment
import app.nowplaying.NowPlayingFragment
import main.RoomListFragment
import app.nowplaying.RoomsFragment
import app.nowplaying.RoutineFragment
import app.rooms.DeviceController
import manager.InAppReviewManager
import app.rooms.MyAccountManager
import manager.UserRegistrationPopupManager
import setting.AllRoomsControlFragment
import setting.AppSettingsFragment
import setting.GlobalSettingFragment
import setting.RoomSettingFragment
import setting.UserRegistrationGlobalFragment
import util.CommonUtil

/**
 * The main screen. It routes device, search and artwork results to whichever fragments are
 * currently attached, looking each one up by its tag.
 */
class MainActivity : AppCompatActivity(), ResultListener, AlbumArtCallback,
    View.OnClickListener {

    var isRefreshRequested = false
    var binding: ActivityMainBinding? = null
    var deviceInfoPresenter: MainEventHandler? = null
    var splashDialog: Dialog? = null
    var isSearchCancelled = false
    var roomsFragment: RoomsFragment? = null
    var controlFragment: ControlFragment? = null
    var rootContentView: View? = null
    var alertDialog: AlertDialogFragment? = null
    var selectedIndex = 0
    var selectedLocationId: String? = null
    var connectToExistingButton: View? = null
    var demoModeButton: View? = null
    var bannerView: View? = null
    var appController: DeviceController? = null
    var currentDevice: DeviceInfo? = null
    var currentZone = 0
    var isNotificationArmed = false
    var myAccountManager: MyAccountManager? = null
    lateinit var inAppReviewManager: InAppReviewManager
    var registrationPopupManager: UserRegistrationPopupManager? = null
    var colorController: DspController? = null
    var isPromptSuppressed = false
    var awaitingPermission = false
    var retryCount = 0
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Shows at most one prompt per call: the user registration dialog, or else the in-app review
     * flow. Nothing is shown while prompts are suppressed.
     */
    fun showUserRegistrationIfPossible() {
        if (!isPromptSuppressed) {
            val popupManager = getUserRegistrationPopupManager()
            val countryCode = getDeviceController().awsCountryCode
            val context = popupManager.context
            if (countryCode == null) {
                val sharedPreferences = context.getSharedPreferences("aws_support_lang.dat", Context.MODE_PRIVATE)
                sharedPreferences.getString("aws_country_code", null)
            }
            val launchCount = context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                .getInt("launch_count", 0)
            CommonUtil.log("UserRegistrationPopupManager isLaunchCountCompleted launchCount=$launchCount")
            if (launchCount >= 2) {
                val startTime = context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                    .getLong("launch_period_start_time", 0L)
                val currentTimeMillis = System.currentTimeMillis()
                // "Later" postpones the prompt for a week; "never" disables it
                if ((!context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                        .getBoolean("registration_later", false)
                            || currentTimeMillis - startTime >= 604800000L)
                    && !context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                        .getBoolean("registration_never", false)
                    && (!getUsMyAccountApiManager().isSignedIn() || !getUsMyAccountApiManager().isUserRegistered())
                ) {
                    // Showing the registration prompt ends the call, so the review request below
                    // never runs in the same pass as the registration prompt.
                    try {
                        UserRegistrationGlobalFragment().show(supportFragmentManager, "UserRegistrationGlobalFragment")
                        val sharedPreferences = context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                        val showCount = sharedPreferences.getInt("registration_show_count", 0)
                        // The show count is raised only after show() returned without throwing.
                        sharedPreferences.edit().putInt("registration_show_count", showCount + 1).apply()
                        return
                    } catch (e: Exception) {
                        CommonUtil.log("showUserRegistrationIfPossible $e")
                        return
                    }
                }
            }
            val reviewContext = inAppReviewManager.context
            val reviewLaunchCount = reviewContext.getSharedPreferences("in_app_review.dat", Context.MODE_PRIVATE)
                .getInt("launch_count", 0)
            CommonUtil.log("InAppReviewManager isLaunchCountCompleted launchCount=$reviewLaunchCount")
            // A review is considered only after at least five recorded launches.
            if (reviewLaunchCount >= 5) {
                val startTime = reviewContext.getSharedPreferences("in_app_review.dat", Context.MODE_PRIVATE)
                    .getLong("launch_period_start_time", 0L)
                // Ask for a review only after three weeks of use
                if (System.currentTimeMillis() - startTime >= 1814400000L) {
                    val manager = ReviewManagerFactory.create(reviewContext)
                    val request = manager.requestReviewFlow()
                    // The review flow is requested asynchronously; it is launched only when the
                    // request succeeds, and a failed request is dropped without retry.
                    request.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            manager.launchReviewFlow(this, task.result)
                        }
                    }
                }
            }
        }
    }

    fun showSetupInstructionDialog() {
        val dialog = AlertDialogFragment(this)
        dialog.setMessage(R.string.text_setup_instruction_desc1)
        dialog.setPositiveButton(R.string.text_ok) { }
        dialog.show(supportFragmentManager, "")
    }

    /**
     * Refreshes the location choice list of an open dialog. It lists distinct locations of
     * connected, non-demo devices, sorted by name.
     */
    fun updateLocationDialog() {
        if (alertDialog != null) {
            val locationInfos = ArrayList<LocationInfo>()
            val locationIds = ArrayList<String>()
            val size = getDeviceController().deviceList.items.size
            for (i in 0 until size) {
                val device = getDeviceController().deviceList.getDevice(i)
                if (device != null && device.isConnected() && !device.info.isDemo()) {
                    // Every connected, non-demo device is expected to carry a location; a null
                    // location throws here.
                    val locationId = device.location!!.id
                    // An all-zero id means the device has no location assigned
                    if ("00000000000000000000000000000000" != locationId && !locationIds.contains(locationId)) {
                        locationIds.add(locationId)
                        val locationName = device.location!!.name
                        locationInfos.add(LocationInfo(locationId, locationName))
                    }
                }
            }
            // The names are sorted, and selectedIndex and the OK handler both index into this same
            // sorted list.
            Collections.sort(locationInfos, compareBy<LocationInfo> { it.name })
            val listView = alertDialog!!.listView
            val count = if (listView != null && listView.adapter != null) {
                listView.adapter.count
            } else {
                0
            }
            // The dialog items are rebuilt only when the number of locations differs from what the
            // list already shows; an equal count keeps the current items and selection.
            if (count != locationInfos.size) {
                selectedIndex = 0
                val names = ArrayList<String>()
                for (i in 0 until locationInfos.size) {
                    val locationInfo = locationInfos[i]
                    names.add(locationInfo.name)
                    val id = locationInfo.id
                    // An index of 0 counts as nothing chosen yet, so the saved location id is used
                    // only when no later match has already set the index.
                    if (id == selectedLocationId || selectedIndex == 0 && id == CommonUtil.getLocationId(this)) {
                        selectedIndex = i
                    }
                }
                alertDialog!!.setSingleChoiceItems(names, selectedIndex) { position ->
                    selectedIndex = position
                }
                // Clearing the reference on dismiss makes later calls return at the null check
                // above instead of updating a closed dialog.
                alertDialog!!.onDismissListener = { alertDialog = null }
                alertDialog!!.setPositiveButton(R.string.text_ok) {
                    // getOrNull leaves selectedLocationId unchanged when the list is empty.
                    locationInfos.getOrNull(selectedIndex)?.let { selectedLocationId = it.id }
                }
            }
        }
    }

    /**
     * Refreshes every attached fragment, then pushes a per-device update for each connected,
     * zone-enabled device.
     */
    fun refreshFragments(reloadRooms: Boolean) {
        // The flag is cleared before refreshing, so a request raised during the refresh stays set.
        isRefreshRequested = false
        val roomListFragment = supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
        roomListFragment?.refresh(true)
        if (roomListFragment != null) {
            // updateList() is posted to the view's queue, so it runs after refresh(true) has
            // returned; it is skipped if the fragment has no view.
            roomListFragment.contentView?.post { roomListFragment.updateList() }
        }
        val roomsFragment = supportFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        if (roomsFragment != null && reloadRooms) {
            roomsFragment.reload()
        }
        (supportFragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?)?.refresh()
        (supportFragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?)?.update(true)
        (supportFragmentManager.findFragmentByTag("AppSettingsFragment") as AppSettingsFragment?)?.refresh()
        val count = getDeviceController().deviceList.getDeviceCount()
        for (i in 0 until count) {
            val device = getDeviceController().deviceList.getDevice(i)
            // Only connected devices with an enabled zone get a per-device update.
            if (device != null && device.isConnected() && device.isZoneEnabled()) {
                val deviceId = device.info.getId()
                updateDevice(device.zone, deviceId)
            }
        }
    }

    /**
     * Syncs the power-off overlays and menu state of the main and control screens with the current
     * device's power status.
     */
    fun updatePowerState() {
        val mainFragment = supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
        if (mainFragment != null) {
            val nowPlayingFragment = mainFragment.childFragmentManager
                .findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            if (nowPlayingFragment != null) {
                val device = mainFragment.getController().getCurrentDevice()
                if (device != null) {
                    val displayName = device.getDisplayName(true)
                    val textMainPowerOff = mainFragment.binding.textMainPowerOff
                    textMainPowerOff.text = String.format(
                        mainFragment.getString(R.string.text_system_is_power_off_desc), displayName
                    )
                    textMainPowerOff.contentDescription = String.format(
                        mainFragment.getString(R.string.text_system_is_power_off_desc), displayName
                    )
                    // Standby counts only for devices that report a power function; anything else
                    // is handled as powered on.
                    if (device.hasFunction("power") && device.status?.power == "standby") {
                        mainFragment.isPowerOn = false
                        // The accessibility hiding and the splash removal run only on the change
                        // to visible; collapsing the sheet and disabling the menu repeat on every
                        // standby update.
                        if (mainFragment.binding.layoutMainPowerOff.visibility != View.VISIBLE) {
                            mainFragment.binding.layoutMainPowerOff.visibility = View.VISIBLE
                            mainFragment.topFragment?.view?.importantForAccessibility =
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                            nowPlayingFragment.view?.importantForAccessibility =
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                            val fwUpdateFragment =
                                mainFragment.childFragmentManager.findFragmentByTag("FwUpdateFragment") as FwUpdateFragment?
                            if ((mainFragment.activity as MainActivity).isSplashHidden() && fwUpdateFragment == null) {
                                (mainFragment.activity as MainActivity).removeSplashIfReady(false)
                            }
                        }
                        nowPlayingFragment.bottomSheetBehavior!!.swipeEnabled = false
                        nowPlayingFragment.collapse()
                        (mainFragment.activity as MainActivity).popChildFragment()
                        mainFragment.binding.imageMainMenu.setColorFilter(Color.GRAY)
                        mainFragment.binding.imageMainMenu.isEnabled = false
                    } else {
                        mainFragment.isPowerOn = true
                        mainFragment.binding.layoutMainPowerOff.visibility = View.GONE
                        mainFragment.topFragment?.view?.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                        nowPlayingFragment.view?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                        nowPlayingFragment.bottomSheetBehavior!!.swipeEnabled = true
                        mainFragment.binding.imageMainMenu.setColorFilter(Color.WHITE)
                        mainFragment.binding.imageMainMenu.isEnabled = true
                    }
                } else {
                    // With no current device, the power-off layout is shown as if in standby, but
                    // isPowerOn is left as it was.
                    mainFragment.binding.layoutMainPowerOff.visibility = View.VISIBLE
                    mainFragment.topFragment?.view?.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    nowPlayingFragment.view?.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    nowPlayingFragment.bottomSheetBehavior!!.swipeEnabled = false
                    mainFragment.binding.imageMainMenu.setColorFilter(Color.GRAY)
                    mainFragment.binding.imageMainMenu.isEnabled = false
                }
            } else {
                mainFragment.binding.layoutMainPowerOff.visibility = View.VISIBLE
                mainFragment.topFragment?.view?.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
        }
        val fragment = controlFragment
        if (fragment != null) {
            val device = fragment.getController().getCurrentDevice()
            if (device != null) {
                // The overlay is hidden unless the device has a power function and is in standby;
                // with no current device it is always shown.
                if (!device.hasFunction("power") || device.status?.power != "standby") {
                    fragment.powerOffView!!.visibility = View.GONE
                    return
                }
                if (fragment.powerOffView!!.visibility == View.VISIBLE) {
                    return
                }
            }
            fragment.powerOffView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Pushes one device's change to the artwork, room list, settings, connect and now-playing
     * views.
     */
    fun updateDevice(zone: Int, deviceId: String) {
        val device = getDeviceController().deviceList.findDevice(zone, deviceId)
        if (device?.zoneInfo != null) {
            loadZoneArtwork(zone, device.zoneInfo!!.getIndex(zone), device.info.getName())
        }
        val dialog = splashDialog
        // The room list is left alone while the splash dialog is showing.
        if (dialog == null || !dialog.isShowing) {
            (supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?)?.updateList()
        }
        (supportFragmentManager.findFragmentByTag("RoomSettingFragment") as RoomSettingFragment?)?.refresh()
        (supportFragmentManager.findFragmentByTag("RoomSettingFragmentForZone") as RoomSettingFragment?)?.refresh()
        (supportFragmentManager.findFragmentByTag("ConnectFragment") as ConnectFragment?)?.onDeviceUpdated(deviceId)
        (supportFragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?)?.update(false)
        val allRoomsControlFragment =
            supportFragmentManager.findFragmentByTag("AllRoomsControlFragment") as AllRoomsControlFragment?
        if (currentDevice != null && isSplashHidden()) {
            if (currentDevice!!.getId() == deviceId && currentZone == zone) {
                (supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?)?.updateNowPlaying()
            }
        }
    }

    override fun onSearchFinished() {
        val roomsFragment = supportFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        if (roomsFragment != null) {
            roomsFragment.progressView!!.visibility = View.GONE
        }
        // retryCount counts finished searches; from the second one on, dismissDialogs receives
        // true.
        retryCount++
        val dialog = splashDialog
        // A cancelled search, or a splash that is no longer showing, skips the dismissal.
        if (dialog != null && dialog.isShowing && !isSearchCancelled) {
            if (retryCount >= 2) {
                dismissDialogs(true)
            } else {
                dismissDialogs(false)
            }
            // The lambda reads splashDialog when it runs, a second later, so it dismisses whatever
            // dialog is held then, or nothing if the field is null.
            Handler(Looper.getMainLooper()).postDelayed({ splashDialog?.dismiss() }, 1000)
        }
    }
}
