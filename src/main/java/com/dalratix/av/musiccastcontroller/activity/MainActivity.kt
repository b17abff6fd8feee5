package com.dalratix.av.musiccastcontroller.activity

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.devices.TempData

import nowplaying.MainTabHostFragment
import app.nowplaying.MainFragment
import app.nowplaying.RoomsFragment

import network.NetworkUtils
import app.ui.UserAgreementDialog

import support.DelayedTask
import app.settings.UpdateCheckListener

import app.json.AmazonMusicConfig

import app.ui.events.MainEventHandler

import app.rooms.MyAccountManager
import app.rooms.RegistrationPrefs
import app.rooms.DeviceController
import app.rooms.ContextHolder
import rooms.DisklavierController

import app.dmc.ClickHandler
import app.dmc.DmcController

import java.util.ArrayList

import app.analytics2.AnalyticsHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import registration.RegistrationUtils

import util.AppUtils

import webapi.AccessSourceTask
import webapi.CapabilityTask
import webapi.ModelTableTask
import app.artwork.SupportLangTask
import webapi.UpdateInfoTask

import app.artwork.ModelTableParams

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import app.binding.DeviceListStore

import app.discovery.DeviceDiscoveryManager
import app.discovery.DeviceInfo

import app.tasks.ResultListener

import setup.ConnectFragment

import app.device.ConnectionUtils

class MainActivity : AppCompatActivity(), ResultListener, ClickHandler, View.OnClickListener {
    var showNotificationOnPause: Boolean = false
    var isRestarting: Boolean = false
    var isFirstResume: Boolean = false
    var amazonMusicConfig: AmazonMusicConfig? = null
    var deviceListStore: DeviceListStore? = null
    var deviceInfoPresenter: MainEventHandler? = null
    lateinit var mDmcServiceConnection: DmcController
    private var currentDevice: DeviceInfo? = null
    var deviceDescription: DeviceInfo?
        get() = this.currentDevice
        set(value) = run {
            this.currentDevice = value
        }
    private var selectedIndex: Int = 0
    val zoneIndex: Int
        get() = this.selectedIndex
    private var isSetupComplete: Boolean = false

    lateinit var mUsMyAccountApiManager: MyAccountManager
    private var eventHandler: ContextHolder? = null
    var registrationHelper: RegistrationUtils? = null

    lateinit var userRegistrationPopupManager: RegistrationPrefs

    /**
     * The dialog managed by this activity.
     */
    var dialog: Dialog? = null

    var isStarted: Boolean = false

    /**
     * Device controller.
     */
    lateinit var appController: DeviceController

    lateinit var mDisklavierController: DisklavierController

    /**
     * Whether the activity has not been paused yet
     */
    private var mFirstInit = true

    /**
     * The Background animator.
     */
    private var mBackgroundAnimator: ValueAnimator? = null

    var roomsFragment: RoomsFragment? = null

    var mainTabHostFragment: MainTabHostFragment? = null

    /**
     * Root view.
     */
    var root: View? = null

    var overlayAnimator: ValueAnimator? = null

    /**
     * The Zone controller.
     */
    lateinit var zoneController: DeviceDiscoveryManager

    /**
     * The Temp data.
     */
    private var mTempData: TempData? = null

    var connectionUtils: ConnectionUtils? = null
    var retryCount: Int = 0
    var selectedUdn: String? = null
    var roomConnectionUtils: ConnectionUtils? = null
    var zoneConnectionUtils: ConnectionUtils? = null
    var groupConnectionUtils: ConnectionUtils? = null
    var headerView: View? = null
    var contentView: View? = null
    var footerView: View? = null
    var titleText: TextView? = null
    var loadingView: View? = null
    var overlayView: View? = null
    var launchCount: Int = 0
    var hasLaunchRequest: Boolean = false
    var pendingDeepLink: String? = null
    var requestedZone: Int = 0
    var isReloadNeeded: Boolean = false
    var isSettingsOpened: Boolean = false
    var currentTab: Int = 0
    var screenTracker: AnalyticsHelper? = null
    var eventTracker: AnalyticsHelper? = null
    val handler = Handler(Looper.getMainLooper())
    val notificationHandler = Handler(Looper.getMainLooper())

    /**
     * Saves the network state, releases the services and connections and shows the notification
     * when the app goes to the background.
     */
    fun onAppPaused() {
        // The saved gateway and IP address are compared in onAppResumed to decide whether to
        // restart the connection.
        val editor = getSharedPreferences("ssid", 0).edit()
        editor.putString("gateway", NetworkUtils.getGateway(this))
        editor.putString("ip_address", NetworkUtils.getIpAddress(this))
        editor.commit()
        val deviceInfoEditor = getSharedPreferences("device_info.dat", 0).edit()
        // Read back in onAppResumed to measure how long the app was in the background.
        deviceInfoEditor.putLong("key_last_paused_time", System.currentTimeMillis())
        deviceInfoEditor.commit()
        mFirstInit = false
        pendingDeepLink = null
        appController.clearDevice()
        appController.disconnect()
        val connection = mDmcServiceConnection
        try {
            connection.removeListener(this)
            val service = connection.service
            // The local file service is stopped unless it reports playing. If unregisterCallback
            // or isPlaying throws, this stays true and the service is stopped.
            var shouldStopService = true
            if (service != null) {
                try {
                    service.unregisterCallback(connection.serviceCallback)
                    if (service.isPlaying(null)) {
                        try {
                            service.setKeepAlive(true)
                        } catch (e: RemoteException) {
                        }
                        // Keep the local file service running while it is still playing
                        shouldStopService = false
                    }
                } catch (e: RemoteException) {
                }
            }
            // Unbinding alone does not end a started service; stopService below does that. If
            // unbindService throws, the outer catch skips the stop.
            unbindService(connection)
            if (shouldStopService) {
                val intent = Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST")
                intent.setPackage(packageName)
                stopService(intent)
            }
        } catch (e: Exception) {
        }
        val disklavierController = mDisklavierController
        disklavierController.handler.removeCallbacksAndMessages(null)
        val disklavierClient = disklavierController.socketClient
        if (disklavierClient != null) {
            disklavierClient.close(false)
            // Nulled so that onAppResumed sees no client and reconnects to lastAddress.
            disklavierController.socketClient = null
        }
        val accountManager = mUsMyAccountApiManager
        val accountClient = accountManager.socketClient
        if (accountClient != null) {
            accountClient.close(false)
            // Nulled so that onAppResumed reconnects when a session still exists.
            accountManager.socketClient = null
        }
        val deviceInfo = this.deviceDescription
        // The notification is shown only for a real device address and when the option is on; the
        // option defaults to on.
        if (deviceInfo != null && !deviceInfo.isDemoIpAddress()
            && getSharedPreferences("option.dat", 0).getBoolean("show_notification", true)
        ) {
            val mainFragment = supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
            if (mainFragment != null && mainFragment.isPlaying && showNotificationOnPause) {
                try {
                    // Drops the DelayedTask that onAppResumed posts, so it cannot run after the
                    // pause.
                    notificationHandler.removeCallbacksAndMessages(null)
                    val intent = Intent("com.dalratix.av.musiccast.LAUNCH_NOTIFICATION")
                    intent.setPackage(packageName)
                    val bundle = Bundle()
                    bundle.putSerializable("device_description_info", this.deviceDescription)
                    bundle.putInt("zone", zoneIndex)
                    intent.putExtras(bundle)
                    // From API 26 a service started from the background must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(intent)
                    } else {
                        startService(intent)
                    }
                } catch (e: Exception) {
                }
            }
        }
        // The broadcast is limited to this app's own package.
        val pausedIntent = Intent("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_PAUSED")
        pausedIntent.setPackage(packageName)
        sendBroadcast(pausedIntent)
    }

    /**
     * Restores the services and connections and starts the server requests
     * when the app comes back to the foreground.
     */
    fun onAppResumed() {
        val resumedIntent = Intent("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_RESUMED")
        resumedIntent.setPackage(packageName)
        sendBroadcast(resumedIntent)
        // Only adds the flag; nothing here clears it when the option is off.
        if (getSharedPreferences("option.dat", 0).getBoolean("screen_on", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // mFirstInit is cleared only in onAppPaused, so the first resume skips the network
        // comparison.
        if (!mFirstInit) {
            val lastPausedTime = getSharedPreferences("device_info.dat", 0).getLong("key_last_paused_time", 0L)
            val currentTimeMillis = System.currentTimeMillis()
            val ssidPrefs = getSharedPreferences("ssid", 0)
            val lastIpAddress = ssidPrefs.getString("ip_address", null)
            val ipAddress = NetworkUtils.getIpAddress(this)
            val lastGateway = ssidPrefs.getString("gateway", "")
            val gateway = NetworkUtils.getGateway(this)
            // The reconnect check is skipped entirely while ConnectFragment is present.
            if ((supportFragmentManager.findFragmentByTag("ConnectFragment") as ConnectFragment?) == null) {
                // With no saved pause time the default 0 makes this huge, so both windows fail. A
                // negative value, from a clock set back, counts as within both windows.
                val elapsed = currentTimeMillis - lastPausedTime
                val isDialogShown = dialog != null && dialog!!.isShowing
                // Same network within one hour
                val recentPause = elapsed <= 3600000 && lastIpAddress == ipAddress
                // Same gateway within six hours
                val sameGateway = (lastGateway == null || lastGateway.length <= 0 || "0.0.0.0" == lastGateway || gateway == lastGateway)
                        && elapsed <= 21600000 && lastIpAddress == ipAddress
                if (!((recentPause || sameGateway) && !isDialogShown)
                    && "192.168.183.1" != gateway && "192.168.183.1" != lastGateway
                ) {
                    restartConnection()
                }
            }
        }
        if (zoneController.needsRescan) {
            startDeviceScan()
        }
        // The device and zone are set before connect so the connection targets the current
        // selection.
        appController.setDevice(this.deviceDescription, zoneIndex)
        appController.connect()
        val connection = mDmcServiceConnection
        // Clears the DMC selection, then rebuilds the key list from the saved play info. For
        // example, {"dmc_key_list":["a","b"]} yields the list [a, b].
        connection.currentKey = ""
        connection.currentName = ""
        connection.currentIndex = -1
        val keyList = connection.dmcKeyList
        keyList.clear()
        try {
            val playInfo = getSharedPreferences("localbrowse_play_info.dat", 0).getString("dmc_mode", null)
            if (playInfo != null) {
                val json = JSONObject(playInfo)
                // A missing or non-array key list gives an empty list instead of abandoning the
                // restore.
                val jsonArray = try {
                    json.getJSONArray("dmc_key_list")
                } catch (e: Exception) {
                    JSONArray()
                }
                for (i in 0 until jsonArray.length()) {
                    keyList.add(jsonArray.get(i) as String)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Started before binding so the service keeps running after onAppPaused unbinds it, until
        // stopService is called there.
        try {
            val startIntent = Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST")
            startIntent.setPackage(packageName)
            startService(startIntent)
            val bindIntent = Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST")
            bindIntent.setPackage(packageName)
            bindService(bindIntent, connection, BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
        val disklavierController = mDisklavierController
        if (disklavierController.socketClient == null) {
            val address = disklavierController.lastAddress
            if (address != null) {
                disklavierController.connect(address)
            }
        }
        val accountManager = mUsMyAccountApiManager
        if (accountManager.socketClient == null && accountManager.session != null) {
            accountManager.connect()
        }
        val updateInfoTask = UpdateInfoTask(this, appController, UpdateCheckListener(this), 0)
        // These five requests run independently on the main dispatcher; no order between them is
        // enforced.
        updateInfoTask.launch(Dispatchers.Main) {
            updateInfoTask.request("https://content.example/mcc/news/Android/update.json")
        }
        val modelTableTask = ModelTableTask(this, appController, false, ModelTableParams())
        modelTableTask.launch(Dispatchers.Main) {
            modelTableTask.request("https://content.example/mcc/MCSSModelTable.JSON")
        }
        val supportLangTask = SupportLangTask(this)
        supportLangTask.launch(Dispatchers.Main) {
            supportLangTask.request()
        }
        val capabilityTask = CapabilityTask(this, appController, UpdateCheckListener(this))
        capabilityTask.launch(Dispatchers.Main) {
            capabilityTask.request("https://api.example/v1/mccs/capability")
        }
        val accessSourceTask = AccessSourceTask(this, appController, UpdateCheckListener(this))
        accessSourceTask.launch(Dispatchers.Main) {
            accessSourceTask.request("https://api.example/v1/mccs/access_source")
        }
        notificationHandler.removeCallbacksAndMessages(null)
        // Posted 1000 ms after resume; any earlier pending one is removed first so only one is
        // queued.
        notificationHandler.postDelayed(DelayedTask(this, 0), 1000L)
        refreshState()
        val orientation = resources.configuration.orientation
        // Shown on every resume until the agreement flag is stored. An existing instance is
        // dismissed first so only one is on screen.
        if (!getSharedPreferences("user_agreement.dat", 0).getBoolean("user_agreement_privacy_policy_2", false)) {
            val userAgreementDialog = supportFragmentManager.findFragmentByTag("UserAgreementFragment") as UserAgreementDialog?
            userAgreementDialog?.dismiss()
            UserAgreementDialog().show(supportFragmentManager, "UserAgreementFragment")
        }
    }

    /**
     * Whether the panel of the tab host is hidden or still animating.
     */
    fun isPanelHidden(): Boolean {
        // Both the fragment and its panel must be set; !! throws otherwise. A panel still
        // animating counts as hidden.
        val fragment = mainTabHostFragment!!
        val panel = fragment.panelView!!
        return panel.visibility != View.VISIBLE || fragment.panelAnimator.isStarted
    }

    fun isInMultiWindow(): Boolean {
        // Multi-window mode exists only from API 24; earlier versions always report false.
        if (Build.VERSION.SDK_INT >= 24) {
            AppUtils.debugLog("isInMultiWindowMode = $isInMultiWindowMode")
            return isInMultiWindowMode
        }
        return false
    }

    fun isDialogShowing(): Boolean {
        if (dialog != null && dialog!!.isShowing) {
            return true
        }
        return false
    }

    /**
     * Open application, or its store page when it is not installed.
     *
     * @param packageName the package name
     * @param udn         the udn
     */
    fun launchApp(packageName: String, udn: String?) {
        try {
            val pm = this.packageManager
            val intent = pm.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                // Launches only when an activity resolves for the intent; otherwise it falls
                // through to the store page.
                val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (list.size > 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    // The package is pinned only when a udn extra is added.
                    intent.setPackage(null)
                    if (udn != null) {
                        intent.setPackage(packageName)
                        intent.putExtra("com.dalratix.av.musiccastcontroller.udn", udn)
                    }
                    this.startActivity(intent)
                    return
                }
            }
            val launchIntent = Intent(Intent.ACTION_VIEW)
            // Store fallback. If no app handles the market URI, the exception is caught and
            // printed.
            launchIntent.data = Uri.parse("market://details?id=$packageName")
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(launchIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Open application.
     *
     * @param packageName the package name
     * @param className   the class name
     * @param udn         the udn
     */
    fun launchComponent(packageName: String?, className: String, udn: String?) {
        try {
            // A null package does nothing at all.
            if (packageName != null) {
                val pm = this.packageManager
                val intent = pm.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    if (list.size > 0) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        intent.setPackage(null)
                        if (udn != null) {
                            if (udn.startsWith("http://")) {
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(udn)
                            } else {
                                intent.setPackage(packageName)
                                intent.putExtra("com.dalratix.av.musiccastcontroller.udn", udn)
                            }
                        }
                        // The explicit component overrides whatever activity the launch intent
                        // named.
                        intent.component = ComponentName(packageName, className)
                        this.startActivity(intent)
                        return
                    }
                }
                val launchIntent = Intent(Intent.ACTION_VIEW)
                launchIntent.data = Uri.parse("market://details?id=$packageName")
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.startActivity(launchIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Open custom tab.
     *
     * @param retRGB the toolbar color, 0 for the default
     * @param url    the url
     */
    fun openCustomTab(retRGB: Int, url: String?) {
        if (url != null) {
            val builder = CustomTabsIntent.Builder()
            builder.setShowTitle(true)
            // tool bar
            if (retRGB != 0) {
                builder.setToolbarColor(retRGB)
            }
            builder.setStartAnimations(this, R.anim.list_open, R.anim.no_animation)
            builder.setExitAnimations(this, R.anim.no_animation, R.anim.list_back_exit)
            val customTabsIntent = builder.build()

            // Find a browser that supports custom tabs, once
            var customTabsPackage = AppUtils.customTabsPackageName
            // The chosen package is cached in AppUtils. When no browser supports custom tabs it
            // stays null, so this search runs again on every call.
            if (customTabsPackage == null) {
                val pm = packageManager
                // Any http URL works here; it only finds apps that handle web links.
                val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
                val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
                val defaultViewHandlerPackageName: String? = if (defaultViewHandlerInfo != null) {
                    defaultViewHandlerInfo.activityInfo.packageName
                } else {
                    null
                }
                val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
                val packagesSupportingCustomTabs = ArrayList<String>()
                for (info in resolvedActivityList) {
                    val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService")
                    serviceIntent.setPackage(info.activityInfo.packageName)
                    // A browser counts only if it also exposes the custom tabs service.
                    if (pm.resolveService(serviceIntent, 0) != null) {
                        packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                    }
                }
                if (packagesSupportingCustomTabs.isEmpty()) {
                    AppUtils.customTabsPackageName = null
                } else if (packagesSupportingCustomTabs.size == 1) {
                    AppUtils.customTabsPackageName = packagesSupportingCustomTabs[0]
                } else {
                    var hasSpecializedHandler = false
                    if (!TextUtils.isEmpty(defaultViewHandlerPackageName)) {
                        try {
                            val handlers = packageManager.queryIntentActivities(activityIntent, PackageManager.GET_RESOLVED_FILTER)
                            if (handlers != null && handlers.size != 0) {
                                for (resolveInfo in handlers) {
                                    val filter = resolveInfo.filter ?: continue
                                    // A handler whose filter names both a data authority and a
                                    // path handles specific sites. Its presence blocks choosing
                                    // the default handler.
                                    if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0
                                        || resolveInfo.activityInfo == null
                                    ) {
                                        continue
                                    }
                                    hasSpecializedHandler = true
                                    break
                                }
                            }
                        } catch (e: RuntimeException) {
                            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers")
                        }
                    }
                    // Preference order: the default browser if it supports custom tabs and no
                    // specialized handler exists, then Chrome stable, beta, dev and local builds.
                    // If none match, the package stays null.
                    if (!TextUtils.isEmpty(defaultViewHandlerPackageName) && !hasSpecializedHandler
                        && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
                    ) {
                        AppUtils.customTabsPackageName = defaultViewHandlerPackageName
                    } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                        AppUtils.customTabsPackageName = "com.android.chrome"
                    } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                        AppUtils.customTabsPackageName = "com.chrome.beta"
                    } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                        AppUtils.customTabsPackageName = "com.chrome.dev"
                    } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                        AppUtils.customTabsPackageName = "com.google.android.apps.chrome"
                    }
                }
                customTabsPackage = AppUtils.customTabsPackageName
            }
            // A null package lets the system pick the handler for the URL.
            customTabsIntent.intent.setPackage(customTabsPackage)
            customTabsIntent.launchUrl(this, Uri.parse(url))
        }
    }
}
