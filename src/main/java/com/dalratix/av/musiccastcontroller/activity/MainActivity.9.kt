package com.dalratix.av.musiccastcontroller.activity

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.analytics2.AnalyticsHelper
import app.animation3.GroupChildSelectFragment
import app.oblanex.CompatHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import app.discovery.DeviceDiscoveryManager
import app.discovery.DeviceInfo
import app.dmc.ClickHandler
import app.json.AmazonMusicConfig
import app.listeners.AddToPlaylistFragment
import app.listeners.AutoPresetDialogFragment
import app.listeners.PresetSortFragment
import app.listeners.GalreRixSortFragment
import listeners.TunerPresetSortFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.TabHostFragment
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.galrerix.RoutineEditFragment
import app.rooms.DeviceController
import app.search.AlertDialogFragment
import app.search.OptionMenuFragment
import app.search.SearchTextDialogFragment
import app.settings.DismissListener
import app.settings.Helpers
import app.tasks.ResultListener
import app.ui.AccountManageFragment
import app.ui.AlarmSleepFragment
import app.ui.BluetoothSettingFragment
import app.ui.RemoteControlDialog
import app.ui.SoundProgramSelectDialog
import app.ui.SoundSettingsFragment

/**
 * Main activity of the controller.
 */
class MainActivity : AppCompatActivity(), ResultListener, ClickHandler, View.OnClickListener {

    private lateinit var binding: AmazonMusicConfig
    private var mNotFoundDialog: AlertDialogFragment? = null
    var debugModeText: TextView? = null
    private var mFadeInViewB: View? = null
    private var mFadeInViewG: View? = null
    private var bannerView: View? = null
    private var demoModeButton: View? = null
    var connectToExistingButton: View? = null
    var alertDialog: AlertDialogFragment? = null
    private var lastVolume = 0
    var splashDialog: Dialog? = null
    var mainTabHostFragment: TabHostFragment? = null
    var rootLayout: View? = null
    lateinit var mDeviceDescription: DeviceDiscoveryManager
    var ixdavanNoticeDialog: AlertDialogFragment? = null
    var ixdavanSelectDialog: AlertDialogFragment? = null
    lateinit var mDeviceController: DeviceController
    private var analyticsSuppressed = false
    var analyticsHelper: AnalyticsHelper? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * Starts true; onRestoreInstanceState sets it true again.
     */
    private var initialized = true


    fun checkPermissions(permissions: Array<String>?): Boolean {
        val currentSdkVersion = Build.VERSION.SDK_INT
        if (currentSdkVersion >= Build.VERSION_CODES.M) {
            // On M and later, permissions must be non-null, or this throws.
            var needRequestPermissionList = permissions!!
            // On R and later WRITE_EXTERNAL_STORAGE is dropped. It is then neither checked nor
            // requested and cannot keep the result false.
            if (currentSdkVersion >= Build.VERSION_CODES.R &&
                needRequestPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                needRequestPermissionList = needRequestPermissionList
                    .filter { it != Manifest.permission.WRITE_EXTERNAL_STORAGE }
                    .toTypedArray()
            }
            var isAllGranted = true
            for (permission in needRequestPermissionList) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false
                }
            }
            if (isAllGranted) {
                return true
            } else {
                // Every permission is checked before deciding. All of the remaining ones are
                // requested with request code 0, and the answer arrives asynchronously, so false
                // means "asked", not "denied".
                requestPermissions(needRequestPermissionList, 0)
            }
            return false
        } else {
            // Below M, permissions are granted at install time, so nothing is checked.
            return true
        }
    }

    fun removeSplashIfReady(force: Boolean) {
        val splashLocal = splashDialog
        val bannerView = bannerView
        val demoButton = demoModeButton
        val connectButton = connectToExistingButton
        val fadeInB = mFadeInViewB

        // No splash to remove.
        if (splashLocal == null) return
        // Returns quietly until the splash and all its views exist, so early calls are harmless.
        if (bannerView == null) return
        if (demoButton == null) return
        if (connectButton == null) return
        if (fadeInB == null) return
        LocationPrefs.checkMessage(
            "checkRemoveSplash " +
                    mDeviceController.countOnlineClients() + " " + force
        )

        // Compare with the total number of rooms in the saved location
        val roomList = ResponseParser.loadRooms(this, LocationPrefs.getCurrentLocationId(this))
        val location = LocationPrefs.getCurrentLocationId(this)
        var roomCount = 0
        for (roomObject in roomList) {
            if (roomObject.matchesServiceId(location)) {
                roomCount++
            }
        }
        LocationPrefs.checkMessage("checkRemoveSplash saved=$roomCount")
        LocationPrefs.checkMessage("checkRemoveSplash count=$lastVolume")

        // Remove if we found everything we were looking for
        if (mDeviceController.countOnlineClients() > 0) {
            if (force || mDeviceController.countOnlineClients() >= roomCount) {
                bannerView.visibility = View.INVISIBLE
                removeSplash()
                return
            }
        }

        // Nothing else to do until the device description is ready.
        if (!mDeviceDescription.ready || !mDeviceController.hasDuplicateName()) return

        // No devices are online yet. If a playable device belongs to another saved
        // location, switch to that location.
        run {
            // Switches to the first saved location, other than the current one, that a playable
            // client reports as its location id. It then refreshes with updateInfo(true), hides
            // the banner and removes the splash.
            if (mDeviceController.countOnlineClients() == 0) {
                for (id in LocationPrefs.getLocationList(this)) {
                    if (!location.equals(id)) {
                        val max = mDeviceController.clientManager.clients.size
                        for (i in 0 until max) {
                            val client = mDeviceController.clientManager.getClient(i)
                            if (client?.isPlayable == true) {
                                val clientLocation = client.zoneInfo?.locationId
                                if (id.equals(clientLocation)) {
                                    LocationPrefs.setCurrentLocation(this, id)
                                    LocationPrefs.saveCurrentLocationName(
                                        this,
                                        client.zoneInfo!!.locationName,
                                        id
                                    )
                                    updateInfo(true)
                                    bannerView.visibility = View.INVISIBLE
                                    removeSplash()
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }

        // Still nothing found: hide the banner and show the other views.
        if (mDeviceController.countOnlineClients() == 0 && (roomCount == 0 || lastVolume >= 5)) {
            if (bannerView.visibility == View.VISIBLE) {
                val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
                fadeOut.interpolator = AccelerateDecelerateInterpolator()
                fadeOut.duration = 500
                fadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    // The banner becomes INVISIBLE only when the fade ends, so it still reports
                    // VISIBLE during the 500 ms fade.
                    override fun onAnimationEnd(animation: Animation?) {
                        bannerView.visibility = View.INVISIBLE
                        bannerView.animation = null
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
                bannerView.startAnimation(fadeOut)
            }
            // Each view is made VISIBLE before its fade-in starts, so repeated calls do not
            // restart an animation already running.
            if (mFadeInViewG!!.visibility != View.VISIBLE) {
                mFadeInViewG!!.visibility = View.VISIBLE
                val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
                fadeIn.interpolator = AccelerateDecelerateInterpolator()
                fadeIn.duration = 500
                mFadeInViewG!!.startAnimation(fadeIn)
            }
            if (demoButton.visibility != View.VISIBLE) {
                demoButton.visibility = View.VISIBLE
                val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
                fadeIn.interpolator = AccelerateDecelerateInterpolator()
                fadeIn.duration = 500
                demoButton.startAnimation(fadeIn)
            }
            // The not-found dialog and the debug label are tied to mFadeInViewB's first
            // appearance. Because visibility is set before animating, they are not repeated while
            // the view stays visible.
            if (mFadeInViewB!!.visibility != View.VISIBLE) {
                mFadeInViewB!!.visibility = View.VISIBLE
                val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
                fadeIn.interpolator = AccelerateDecelerateInterpolator()
                fadeIn.duration = 500
                mFadeInViewB!!.startAnimation(fadeIn)

                // Once the user agreement was accepted, explain why no device was found.
                if (getSharedPreferences(
                        "user_agreement.dat",
                        MODE_PRIVATE
                    ).getBoolean("user_agreement_privacy_policy_2", false)
                ) {
                    val roomList2 = ResponseParser.loadRooms(this, LocationPrefs.getCurrentLocationId(this))

                    val status: Int
                    val reason: String?
                    val currentLocation = LocationPrefs.getCurrentLocationId(this)
                    if (currentLocation != null) {
                        val title: String = this.getString(R.string.text_musiccast_device_not_found)
                        reason = if (CompatHelper.hasIpAddress(this)) {
                            if ("0.0.0.0" != CompatHelper.getGatewayAddress(this)) {
                                if ("0.0.0.0" != CompatHelper.getIpAddress2(this)) {
                                    for (l in roomList2) {
                                        if (l.matchesServiceId(currentLocation)) {
                                            val type = l.version
                                        }
                                    }
                                    val max = mDeviceController.clientManager.clients.size
                                    for (i in 0 until max) {
                                        val client = mDeviceController.clientManager.getClient(i)
                                        if (client != null && client.zoneIndex == 0) {
                                            client.deviceInfo.isDemoIpAddress
                                        }
                                    }

                                    // If the gateway didn't change since the last run, we are
                                    // on the same network as before.
                                    val sp = getSharedPreferences(
                                        "ssid",
                                        MODE_PRIVATE
                                    )
                                    val oldGateway = sp.getString(
                                        "gateway",
                                        ""
                                    )
                                    val newGateway = CompatHelper.getGatewayAddress(this)
                                    // A stored gateway that is empty counts the same as an
                                    // unchanged one, so the first run goes to the -202/-201 checks
                                    // rather than -203.
                                    if (oldGateway!!.isEmpty() || newGateway == oldGateway) {
                                        var count = 0
                                        // Counts saved rooms of the current location with version
                                        // 0 whose url equals the UDN of a client that is not
                                        // controllable. Any such match yields -202 instead of
                                        // -201.
                                        for (l in roomList2) {
                                            if (l.matchesServiceId(currentLocation) &&
                                                l.version == 0
                                            ) {
                                                val uuid = l.url
                                                if (uuid != null) {
                                                    val max =
                                                        mDeviceController.clientManager.clients.size
                                                    for (i in 0 until max) {
                                                        val client =
                                                            mDeviceController.clientManager.getClient(
                                                                i
                                                            )
                                                        if (client != null && !client.isControllable) {
                                                            if (uuid == client.deviceInfo.udn) {
                                                                count++
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (count > 0) {
                                            status = -202
                                            this.getString(R.string.text_alert_last_device_not_found)
                                        } else {
                                            status = -201
                                            this.getString(R.string.text_alert_last_device_not_found) +
                                                    "\n" + this.getString(R.string.text_wifi_lost_help_message)
                                        }
                                    } else {
                                        status = -203
                                        this.getString(R.string.text_alert_different_network)
                                    }
                                } else {
                                    status = -204
                                    this.getString(R.string.text_alert_check_network_status)
                                }
                            } else {
                                status = -205
                                this.getString(R.string.text_alert_connect_network)
                            }
                        } else {
                            status = -206
                            this.getString(R.string.text_alert_connect_network)
                        }

                        // Put up the alert dialog.
                        if (status < 0) {
                            if (mNotFoundDialog != null) {
                                if (mNotFoundDialog!!.shown) {
                                    mNotFoundDialog!!.dismiss()
                                }
                            }
                            val message = "$reason\n(Code $status)"
                            mNotFoundDialog = AlertDialogFragment(this)
                            mNotFoundDialog!!.setTitle(title)
                            mNotFoundDialog!!.setMessage(message)
                            mNotFoundDialog!!.setPositiveButton(
                                R.string.text_ok,
                                DismissListener(11)
                            )
                            mNotFoundDialog!!.show(supportFragmentManager, null)
                            LocationPrefs.checkLogMessage("DeviceNotFound $status")
                        }
                        // analyticsHelper must be set by now; the not-found status goes to the
                        // "boot_status" event with action "not_found".
                        val analytics = analyticsHelper!!
                        val analyticsBucket = Helpers.createPairBundle(
                            "action",
                            "not_found",
                            "error",
                            status.toString()
                        )
                        (analytics.firebaseAnalytics as FirebaseAnalytics).a(analyticsBucket, "boot_status")
                    }
                }

                // Show the debug label.
                if (location != null) {
                    debugModeText?.visibility = View.VISIBLE
                    debugModeText?.setOnClickListener(this)
                }
            }

            // Look for a playable device outside the offline location that is not a demo device.
            var secondaryLocation: String? = null
            var secondaryName: String? = null
            val count = mDeviceController.clientManager.clients.size
            for (i in 0 until count) {
                val client = mDeviceController.clientManager.getClient(i)
                if (client != null && client.isPlayable) {
                    val clientLocation = client.zoneInfo?.locationId
                    if ("00000000000000000000000000000000" != clientLocation &&
                        !client.deviceInfo.isDemoIpAddress
                    ) {
                        secondaryLocation = client.zoneInfo!!
                            .locationId
                        secondaryName = client.zoneInfo!!
                            .locationName
                        break
                    }
                }
            }
            // Acts only while the splash is showing. The connect message accompanies the first
            // appearance of the connect button unless the not-found dialog is up. The early return
            // skips nothing further.
            if (secondaryLocation != null && secondaryName != null) {
                val splash = splashDialog
                if (splash!!.isShowing) {
                    val dialog = alertDialog
                    if (dialog != null) {
                        if (dialog.shown) {
                            val message = getString(R.string.text_connect_to_existing_system)
                            showMessageDialog(message)
                        }
                    }
                    if (connectToExistingButton!!.visibility != View.VISIBLE) {
                        if (mNotFoundDialog == null || !mNotFoundDialog!!.shown) {
                            val message = getString(R.string.text_connect_to_existing_system)
                            showMessageDialog(message)
                        }
                        val button0 = connectToExistingButton
                        button0!!.visibility = View.VISIBLE
                        val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
                        fadeIn.interpolator = AccelerateDecelerateInterpolator()
                        fadeIn.duration = 500
                        button0.startAnimation(fadeIn)
                    }
                    return
                }
            }
        }
    }

    /**
     * Adds the device to the controller unless a device with the same control URL and UDN is
     * already known.
     */
    fun connectToDevice(client: DeviceInfo?) {
        if (client != null) {
            if (client.isReceiverSupported) {
                val url = client.controlUrl
                val zoneController = mDeviceController.clientManager.findDevice(0, url)
                // Updates when zone 0 has no device at this control URL, or when the one there has
                // a different UDN. A null client or one without receiver support is ignored.
                if (zoneController == null || zoneController.deviceInfo.udn != client.udn) {
                    mDeviceController.updateDevice(client)
                }
            }
        }
    }

    fun dismissDialogs(all: Boolean) {
        val fm = supportFragmentManager
        // Any exception ends the remaining dismissals in this block silently. mainTabHostFragment
        // must be non-null, or nothing after that point is dismissed.
        try {
            var dismissAlerts = true
            // all also closes the room-preset editor, group child selection and alarm/sleep. The
            // default alert and option menu survive only on the settings tab.
            if (all) {
                (fm.findFragmentByTag("EditGalreRixFragment") as RoutineEditFragment?)?.dismiss()
                (fm.findFragmentByTag("GroupChildSelectFragment") as GroupChildSelectFragment?)?.dismissDialog()
                (fm.findFragmentByTag("AlarmSleepFragment") as AlarmSleepFragment?)?.dismiss()
                if (mainTabHostFragment!!.navigationItemId == R.id.navigation_settings) dismissAlerts = false
            } else {
                // When not closing all, alerts survive on any tab other than main unless the
                // now-playing bottom sheet is expanded.
                val current = fm.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
                if (mainTabHostFragment!!.navigationItemId != R.id.navigation_main) {
                    if (current == null || current.isBottomSheetExpanded() == false) dismissAlerts = false
                }
            }

            if (dismissAlerts) {
                (fm.findFragmentByTag("DefaultAlertDialog") as AlertDialogFragment?)?.dismiss()
                (fm.findFragmentByTag("OptionMenuFragment") as OptionMenuFragment?)?.dismiss()
            }
            (fm.findFragmentByTag("SearchTextFragment") as SearchTextDialogFragment?)?.dismiss()
            (fm.findFragmentByTag("TunerAutoPresetFragment") as AutoPresetDialogFragment?)?.dismiss()
            (fm.findFragmentByTag("BluetoothFragment") as BluetoothSettingFragment?)?.dismiss()
            (fm.findFragmentByTag("McPlaylistSortFragment") as GalreRixSortFragment?)?.dismiss()
            (fm.findFragmentByTag("NetPresetSortFragment") as PresetSortFragment?)?.dismiss()
            (fm.findFragmentByTag("TunerPresetSortFragment") as TunerPresetSortFragment?)?.dismiss()
            (fm.findFragmentByTag("AddToPlaylistFragment") as AddToPlaylistFragment?)?.dismiss()
            (fm.findFragmentByTag("AccountManageFragment") as AccountManageFragment?)?.dismiss()
            (fm.findFragmentByTag("RemoteControlFragment") as RemoteControlDialog?)?.dismiss()
            (fm.findFragmentByTag("SoundFragment") as SoundSettingsFragment?)?.dismiss()
            (fm.findFragmentByTag("SoundProgramSelectFragment") as SoundProgramSelectDialog?)?.dismiss()
        } catch (e: Exception) {
            // Failures while dismissing are ignored.
        }
    }

    fun dismissSearchDialogs() {
        // Each dialog is dismissed only if it exists and is currently shown.
        if (ixdavanNoticeDialog != null) {
            if (ixdavanNoticeDialog!!.shown) {
                ixdavanNoticeDialog!!.dismiss()
            }
        }
        if (ixdavanSelectDialog != null) {
            if (ixdavanSelectDialog!!.shown) {
                ixdavanSelectDialog!!.dismiss()
            }
        }
    }

    fun exitApp() {
        if (CompatHelper.hasIpAddress(this@MainActivity)) {
            val client = mDeviceController.countOnlineClients()
        }
        // The description is reset only while not ready. Devices are cleared and the splash
        // dismissed before finish().
        if (!mDeviceDescription.ready) {
            mDeviceDescription.reset()
        }
        mDeviceController.clearDevices()
        if (splashDialog != null && splashDialog!!.isShowing) {
            splashDialog!!.dismiss()
        }
        this@MainActivity.finish()
    }

    /**
     * Without super, view and fragment state is not written to the bundle, so a recreated activity
     * does not get back its previous fragments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally does not call super.
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing a still-showing splash before the window goes away avoids a leaked-window
        // error. Failures are only logged.
        try {
            if (splashDialog != null && splashDialog!!.isShowing) {
                splashDialog?.dismiss()
            }
            System.gc()
        } catch (e: Exception) {
            LocationPrefs.checkLogMessage("onDestroy $e")
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Flags are reset after restore so the restored instance starts initialized with analytics
        // enabled.
        initialized = true
        analyticsSuppressed = false
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // Intentionally does not call super.
    }

    override fun onResume() {
        super.onResume()
        // In multi-window the activity can stay visible while paused, so resume and pause tracking
        // moves to onStart/onStop. Each mode calls onAppResumed once per cycle.
        if (!isInMultiWindow) onAppResumed()
    }

    override fun onStart() {
        super.onStart()
        if (isInMultiWindow) onAppResumed()
    }

    override fun onStop() {
        super.onStop()
        // Only multi-window pauses here, mirroring onStart.
        if (isInMultiWindow) onAppPaused()
    }
}
