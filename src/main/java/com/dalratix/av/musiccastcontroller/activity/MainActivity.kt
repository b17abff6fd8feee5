/*
 * Runs the controller's main screen. onCreate builds the device controller, the local-file service
 * connection, the discovery search and the account and mDisklavierController helpers, starts a
 * search and puts up a splash dialog. Search results arrive in onResult and each finished search
 * arrives in onFailure, which counts it in lastVolume and calls removeSplashIfReady. That method
 * dismisses the splash once enough rooms of the saved location are online, or else reveals
 * fallback buttons and a not-found alert. setDevice makes a room current in currentDevice and
 * selectedIndex, saves it, redraws the fragments found by tag and sends the room's status
 * requests. Pause and resume, chosen by multi-window mode, release and rebuild the services, and
 * onPause also reports analytics.
 */
package com.dalratix.av.musiccastcontroller.activity

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.os.RemoteException
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import alrefen.AlreFenDialogFragment
import app.alexa.DeviceState
import app.alexa.EndpointConfig
import app.analytics2.AnalyticsHelper
import app.animation3.GroupChildSelectFragment
import app.animation3.GroupVolumeFragment
import app.artwork.AwsCountryScope
import app.artwork.ConnectModelScope
import app.artwork.CountryCodeCheckTask
import app.artwork.LocationInfo
import app.artwork.ModelTableParams
import app.artwork.SupportLangScope
import app.artwork.SupportLangTask
import app.artwork.WhatsNewDownloader
import app.artwork.loadDisplayInfo
import app.artwork.loadModelTable
import app.artwork.setupModels
import app.base.ManagedFragment
import app.base.OverlayFragment
import app.binding.DeviceListStore
import app.device.ConnectionUtils
import app.discovery.DeviceDiscoveryManager
import app.discovery.DeviceInfo
import app.dmc.CallbackStub
import app.dmc.ClickHandler
import app.dmc.DmcController
import app.galrerix.RoutineEditFragment
import app.ixdavan.IxdavanLookup
import app.listeners.AddToPlaylistFragment
import app.listeners.FavoritesParentFragment
import app.listeners.AutoPresetDialogFragment
import app.listeners.GalreRixSortFragment
import app.listeners.PresetSortFragment
import app.nowplaying.MainFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomListFragment
import app.nowplaying.RoomsControlFragment
import app.nowplaying.RoomsFragment
import app.nowplaying.RoutineFragment
import app.nowplaying.SourceFragment
import app.nowplaying.TabHostFragment
import app.oblanex.CompatHelper
import app.parser.PayloadCipher
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.rooms.Account
import app.rooms.Checks
import app.rooms.ContextHolder
import app.rooms.DelayedRunnable
import app.rooms.DeviceCommander
import app.rooms.DeviceController
import app.rooms.NetworkMonitor
import app.rooms.RegistrationPrefs
import app.rooms.ServerConnection
import app.rooms.ShareImporter
import app.rooms.TunerScope
import app.search.AlertDialogFragment
import app.search.OptionMenuFragment
import app.search.SearchTextDialogFragment
import app.settings.AlphaAnimatorListener
import app.settings.DialogClickListener
import app.settings.DialogClickListener2
import app.settings.DialogKeyListener
import app.settings.DismissListener2
import app.settings.FirmwareUpdateListener
import app.settings.Helpers
import app.settings.ItemClickListener
import app.settings.MultiAnimatorListener
import app.settings.MultiItemClickListener
import app.settings.UpdateCheckListener
import app.settings.WindowInsetsListener
import app.setup.DeviceSetupFragment
import app.surround.McSurroundMenuFragment
import app.surround.SurroundBuildFragment
import app.surround.SurroundSettingsFragment
import app.tasks.ResultListener
import app.ui.AccountManageFragment
import app.ui.AlarmSleepFragment
import app.ui.AlexaRegistrationDialogFragment
import app.ui.AppSettingsDialogFragment
import app.ui.BluetoothSettingFragment
import app.ui.DismissListener
import app.ui.GlobalSettingFragment
import app.ui.RegistrationPromptFragment
import app.ui.RemoteControlDialog
import app.ui.RoomSettingsFragment
import app.ui.SoundProgramSelectDialog
import app.ui.SoundSettingsFragment
import app.ui.UserAgreementDialog
import app.ui.animation.AnimatorUpdateHandler
import app.ui.events.MainEventHandler
import app.ui.util.UiHelper
import app.util.ArtUtils
import app.res.ContextColors
import app.views.ViewFinder
import app.views.ViewFinder as ViewLookup
import com.airbnb.lottie.LottieAnimationView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.devices.TempData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import dsp.params.DspController
import firmwareupdate.FirmwareUpdateDialog
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import p8.FirmwareChecker

/**
 * Holds the selected device and zone in currentDevice and selectedIndex, and passes selection
 * changes on to the fragments it hosts.
 *
 * Activity that shows the splash dialog and the firmware, Ixdavan, permission and message
 * dialogs, and receives device search results through ResultListener.
 *
 * The main screen. It routes device, search and artwork results to whichever fragments are
 * currently attached, looking each one up by its tag.
 *
 * Main activity of the controller.
 */
class MainActivity : AppCompatActivity(), ResultListener, ClickHandler, View.OnClickListener {
    /**
     * Set to true by a post that onAppResumed queues on notificationHandler 1000 ms after the
     * resume. onAppPaused starts the playback notification service only while this is true,
     * together with a playing MainFragment and the show_notification option.
     */
    var showNotificationOnPause: Boolean = false
    var isRestarting: Boolean = false
    var isFirstResume: Boolean = false
    var deviceListStore: DeviceListStore? = null
    var deviceInfoPresenter: MainEventHandler? = null
    /**
     * Built field by field in onCreate; being lateinit, any use before that throws. onAppResumed
     * starts and binds the local-file service through it and refills dmcKeyList from preferences,
     * and onAppPaused removes its callback stub from the service, saves its keys and unbinds it.
     */
    lateinit var mDmcServiceConnection: DmcController
    /**
     * The room on screen. setDevice replaces it only when the control URL or the zone differs from
     * the current pair. rebootSelf sets it to null, so the next setDevice call for any room, the
     * same one included, runs the full attach and save path.
     */
    var currentDevice: DeviceInfo? = null
    /**
     * Alias for currentDevice that the pause and resume code reads; the setter writes straight
     * through to currentDevice.
     */
    var deviceDescription: DeviceInfo?
        get() = this.currentDevice
        set(value) = run {
            this.currentDevice = value
        }
    /**
     * Zone index that goes with currentDevice. setDevice, updateDevice and showIxdavanNoticeDialog
     * compare incoming zone numbers with it before they touch the screen, and setDevice saves it
     * under key_last_zone_number or its demo variant.
     */
    var selectedIndex: Int = 0
    val zoneIndex: Int
        get() = this.selectedIndex

    /**
     * Holds the DialogHelper built in onCreate. onAppPaused releases its networkProc and sets it
     * to null, and onAppResumed treats that null as the sign to call initNetwork again.
     */
    lateinit var mUsMyAccountApiManager: MyAccountManager

    /**
     * showUserRegistrationIfPossible takes this object's context to open the
     * user_registration_rev2 preferences.
     */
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

    /**
     * Built in onCreate, inactive, with main-looper handlers. onAppPaused clears its handler queue
     * and releases and nulls its network client; onAppResumed rebuilds a null client through
     * setServerUrl from the stored serverUrl.
     */
    lateinit var mDisklavierController: DisklavierController

    /**
     * Whether the activity has not been paused yet
     */
    private var mFirstInit = true

    /**
     * The Background animator.
     */
    private var mBackgroundAnimator: ValueAnimator? = null

    /**
     * onCreate places it into layout_fragment_roomselect under the tag RoomsFragment; most code
     * reaches it through that tag rather than this field.
     */
    var roomsFragment: RoomsFragment? = null

    /**
     * onCreate places it into layout_fragment_main_tab_host. Many methods read it with !!, so they
     * assume onCreate has already run.
     */
    var mainTabHostFragment: TabHostFragment? = null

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
    /**
     * Index of the row to preselect in the location list that updateLocationDialog builds in
     * alertDialog; it is set back to 0 whenever that list is rebuilt.
     */
    @JvmField
    var retryCount: Int = 0
    var selectedUdn: String? = null
    var roomConnectionUtils: ConnectionUtils? = null
    var zoneConnectionUtils: ConnectionUtils? = null
    var groupConnectionUtils: ConnectionUtils? = null
    var headerView: View? = null
    @JvmField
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
    /**
     * Main-looper handler for the delayed notification arming. onAppPaused empties it right before
     * it starts the notification service, which drops an arming post that has not run yet.
     */
    val notificationHandler = Handler(Looper.getMainLooper())

    /**
     * Saves the network state, releases the services and connections and shows the notification
     * when the app goes to the background.
     */
    fun onAppPaused() {
        // Gateway and phone IP are saved on each pause so that onAppResumed can tell whether the
        // phone came back on the same network. commit writes synchronously, so the values are on
        // disk before the process can be killed in the background.
        val editor = getSharedPreferences("ssid", 0).edit()
        editor.putString("gateway", CompatHelper.getGatewayAddress(this))
        editor.putString("ip_address", CompatHelper.getIpAddress2(this))
        editor.commit()
        // The pause time feeds the elapsed-time test in onAppResumed: up to one hour a matching IP
        // is enough, and up to six hours the gateway must match as well.
        val deviceInfoEditor = getSharedPreferences("device_info.dat", 0).edit()
        deviceInfoEditor.putLong("key_last_paused_time", System.currentTimeMillis())
        deviceInfoEditor.commit()
        // From now on onAppResumed runs its network-change test. On the first resume after
        // onCreate that test is skipped, because this field is still true then.
        mFirstInit = false
        pendingDeepLink = null
        // The controller drops its device and connection. currentDevice is left in place, and
        // onAppResumed passes it to appController.resume to attach the same room again.
        appController.clearDevice()
        appController.disconnect()
        val connection = mDmcServiceConnection
        try {
            // The keys are saved while the connection is still bound.
            connection.saveDmcKeys(this)
            val service = connection.service
            // The local file service is stopped unless it reports playing. If unregisterListener
            // or isPlayable throws, this stays true and the service is stopped.
            var shouldStopService = true
            // With no bound service the stop path below runs, since shouldStopService stays true.
            if (service != null) {
                try {
                    // The callback stub is removed before the unbind, so the service stops calling
                    // into this activity while it is in the background.
                    service.unregisterListener(connection.callbackStub)
                    // isPlayable is asked with a null argument; when it reports true the service
                    // is left running after the unbind.
                    if (service.isPlayable(null)) {
                        try {
                            // Keeps the service in the foreground with its notification.
                            service.setShuffle(true)
                        } catch (e: RemoteException) {
                        }
                        // Keep the local file service running while it is still playing
                        shouldStopService = false
                    }
                } catch (e: RemoteException) {
                }
            }
            // Unbinding does not end a service that was also started with startService, as
            // onAppResumed does, so a service that should stop gets an explicit stopService below.
            unbindService(connection)
            if (shouldStopService) {
                // Same action and package as the start and bind intents in onAppResumed, so it
                // addresses the same service.
                val intent = Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST")
                intent.setPackage(packageName)
                stopService(intent)
            }
        } catch (e: Exception) {
        }
        val disklavierController = mDisklavierController
        // Pending messages are removed before the client is released, so none of them runs against
        // a released client.
        disklavierController.handler.removeCallbacksAndMessages(null)
        val disklavierClient = disklavierController.network
        if (disklavierClient != null) {
            disklavierClient.release(false)
            // Nulled so that onAppResumed sees no client and reconnects to serverUrl.
            disklavierController.network = null
        }
        val accountManager = mUsMyAccountApiManager
        val accountClient = accountManager.networkProc
        if (accountClient != null) {
            accountClient.release(false)
            // Nulled so that onAppResumed reconnects when the account is supported.
            accountManager.networkProc = null
        }
        // The notification is considered only for a selected device that is not on a demo address,
        // and only with the show_notification option on, which is its default.
        val deviceInfo = this.deviceDescription
        if (deviceInfo != null && !deviceInfo.isDemoIpAddress()
            && getSharedPreferences("option.dat", 0).getBoolean("show_notification", true)
        ) {
            // MainFragment supplies the play state; without it, or while it reports not playing,
            // no notification starts.
            val mainFragment = supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
            if (mainFragment != null && mainFragment.isPlaying && showNotificationOnPause) {
                try {
                    notificationHandler.removeCallbacksAndMessages(null)
                    // The intent carries the selected device as a serializable extra and the zone,
                    // so the notification service addresses the room the screen showed.
                    val intent = Intent("com.dalratix.av.musiccast.LAUNCH_NOTIFICATION")
                    intent.setPackage(packageName)
                    val bundle = Bundle()
                    bundle.putSerializable("device_description_info", this.deviceDescription)
                    bundle.putInt("zone", zoneIndex)
                    intent.putExtras(bundle)
                    // From API 26 a service launched as the app leaves the foreground has to be
                    // started with startForegroundService; older versions use startService. Any
                    // failure here is swallowed and the pause goes on.
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(intent)
                    } else {
                        startService(intent)
                    }
                } catch (e: Exception) {
                }
            }
        }
        // setPackage keeps the broadcast inside this package. onAppResumed sends the matching
        // ACTION_APP_RESUMED broadcast as its first step.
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
        // The keep-screen-on window flag follows the screen_on option, off by default; this method
        // only ever adds the flag, it does not clear it.
        if (getSharedPreferences("option.dat", 0).getBoolean("screen_on", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // mFirstInit is false only after a pause in this activity instance, so the network test
        // below runs only on resumes that follow a pause.
        if (!mFirstInit) {
            // A missing pause time reads as 0, which makes the elapsed time larger than both
            // windows below.
            val lastPausedTime = getSharedPreferences("device_info.dat", 0).getLong("key_last_paused_time", 0L)
            val currentTimeMillis = System.currentTimeMillis()
            val ssidPrefs = getSharedPreferences("ssid", 0)
            val lastIpAddress = ssidPrefs.getString("ip_address", null)
            val ipAddress = CompatHelper.getIpAddress2(this)
            val lastGateway = ssidPrefs.getString("gateway", "")
            val gateway = CompatHelper.getGatewayAddress(this)
            // Nothing is restarted while a ConnectFragment is open, because restartConnection
            // resets the device state and puts the splash over the screen.
            if ((supportFragmentManager.findFragmentByTag("ConnectFragment") as ConnectFragment?) == null) {
                val elapsed = currentTimeMillis - lastPausedTime
                // A showing `dialog` counts against the tests below: while it is up, even a short
                // pause on the same network leads to a restart.
                val isDialogShown = dialog != null && dialog!!.isShowing
                // Same network within one hour
                val recentPause = elapsed <= 3600000 && lastIpAddress == ipAddress
                // Same gateway within six hours
                val sameGateway = (lastGateway == null || lastGateway.length <= 0 || "0.0.0.0" == lastGateway || gateway == lastGateway)
                        && elapsed <= 21600000 && lastIpAddress == ipAddress
                // Worked cases: paused 30 minutes with the same IP keeps the connection; 3 hours
                // with the same IP and gateway keeps it; 3 hours with a new IP, or 7 hours on any
                // network, calls restartConnection. A saved gateway that is missing, empty or all
                // zeros counts as matching, and a fixed gateway value on either side skips the
                // restart entirely.
                if (!((recentPause || sameGateway) && !isDialogShown)
                    && "192.168.183.1" != gateway && "192.168.183.1" != lastGateway
                ) {
                    // Drops the rooms of the old network, starts a new search and puts the splash
                    // back up.
                    restartConnection()
                }
            }
        }
        // A finished search is started again, so rooms that came and went while paused show up.
        if (zoneController.ready) {
            startDeviceScan()
        }
        // Reattaches the room and zone kept in currentDevice and selectedIndex after onAppPaused
        // cleared the controller.
        appController.resume(this.deviceDescription, zoneIndex)
        val connection = mDmcServiceConnection
        // Play state returns to its start values; playId and playIndex match what onCreate gave
        // them. The key list is then cleared and refilled from the saved JSON.
        connection.playId = ""
        connection.playStatus = ""
        connection.playIndex = -1
        val keyList = connection.dmcKeyList
        keyList.clear()
        try {
            // dmc_mode holds a JSON object. A missing dmc_key_list gives an empty array, so the
            // list stays empty; text that is not JSON is printed and leaves the list as filled so
            // far.
            val playInfo = getSharedPreferences("localbrowse_play_info.dat", 0).getString("dmc_mode", null)
            if (playInfo != null) {
                val json = JSONObject(playInfo)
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
        try {
            // The service is started before it is bound, so it outlives the unbind in onAppPaused,
            // which stops it only when it is not playing. BIND_AUTO_CREATE creates it if the start
            // did not. Failures are swallowed.
            val startIntent = Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST")
            startIntent.setPackage(packageName)
            startService(startIntent)
            val bindIntent = Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST")
            bindIntent.setPackage(packageName)
            bindService(bindIntent, connection, BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
        val disklavierController = mDisklavierController
        // A null client means onAppPaused released it. With no stored serverUrl there is nothing
        // to reconnect to and the client stays null.
        if (disklavierController.network == null) {
            val address = disklavierController.serverUrl
            if (address != null) {
                disklavierController.setServerUrl(address)
            }
        }
        val accountManager = mUsMyAccountApiManager
        // Reconnects only a client that the pause released, and only while the helper reports
        // itself supported.
        if (accountManager.networkProc == null && accountManager.isSupported()) {
            accountManager.initNetwork()
            // The region (isUsRegion) follows the country the account service sees the phone in.
            accountManager.sendRequest(131073, null)
        }
        val updateInfoTask = WhatsNewDownloader(this, appController, UpdateCheckListener(this), 0)
        // These four requests run independently on the main dispatcher; no order between them is
        // enforced.
        updateInfoTask.launch(Dispatchers.Main) {
            loadDisplayInfo(updateInfoTask, "https://content.example/mcc/news/Android/update.json")
        }
        val modelTableTask = ModelTableParams(this, appController, false, null)
        modelTableTask.launch(Dispatchers.Main) {
            loadModelTable(modelTableTask, "https://content.example/mcc/MCSSModelTable.JSON")
        }
        val supportLangTask = SupportLangScope(this, appController, UpdateCheckListener(this))
        supportLangTask.launch(Dispatchers.Main) {
            SupportLangTask(supportLangTask, "https://api.example/v1/mccs/support_lang").execute()
        }
        val capabilityTask = AwsCountryScope(this, appController, UpdateCheckListener(this))
        capabilityTask.launch(Dispatchers.Main) {
            CountryCodeCheckTask(capabilityTask, "https://api.example/v1/mccs/capability").execute()
        }
        // the setup wizard's model list (at most one download a day)
        val connectModelTask = ConnectModelScope(this)
        // This launch passes no dispatcher, so setupModels runs in the scope's own context, unlike
        // the four requests above that are pinned to Dispatchers.Main.
        connectModelTask.launch { setupModels(connectModelTask) }
        notificationHandler.removeCallbacksAndMessages(null)
        // Posted 1000 ms after resume; any earlier pending one is removed first so only one is
        // queued. It arms the playback notification for the next pause.
        notificationHandler.postDelayed({ showNotificationOnPause = true }, 1000L)
        // Redraws the hosted fragments and the power-off overlay from the state restored above.
        refreshState()
        val orientation = resources.configuration.orientation
        // Until user_agreement_privacy_policy_2 is set, each resume puts the agreement dialog up
        // again; a copy already under the tag is dismissed first so only the new one remains.
        // setDevice and removeSplashIfReady read the same flag.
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
        // Both !! reads throw if the tab host or its room-select view is not there yet, so callers
        // need the tab host's view to exist.
        val fragment = mainTabHostFragment!!
        val panel = fragment.roomSelectView!!
        return panel.visibility != View.VISIBLE || fragment.fadeAnimator.isStarted
    }

    fun isInMultiWindow(): Boolean {
        // Multi-window mode exists from API 24; older versions report false. In multi-window mode
        // the activity can stay visible while paused, which is why onStart and onStop take over
        // the pause and resume work then.
        if (Build.VERSION.SDK_INT >= 24) {
            AppUtils.debugLog("isInMultiWindowMode = $isInMultiWindowMode")
            return isInMultiWindowMode
        }
        return false
    }

    fun isDialogShowing(): Boolean {
        // Looks only at the `dialog` field, not at alertDialog or the splash.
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
            // A launch intent that resolves to an activity is started; otherwise the store page of
            // the package opens. Example: launchApp(pkg, "uuid:1") starts pkg's launcher activity
            // pinned to pkg with the udn extra, while launchApp(pkg, null) starts it with no
            // package set.
            val pm = this.packageManager
            val intent = pm.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (list.size > 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    intent.setPackage(null)
                    if (udn != null) {
                        intent.setPackage(packageName)
                        intent.putExtra("com.dalratix.av.musiccastcontroller.udn", udn)
                    }
                    this.startActivity(intent)
                    return
                }
            }
            // Reached when the package has no launchable activity; the market URI opens the store
            // listing in a new task. If nothing handles it, the exception is caught and printed.
            val launchIntent = Intent(Intent.ACTION_VIEW)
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
        // A null package name does nothing. Otherwise it follows the same launch-or-store flow as
        // launchApp, except that the target component is set to className.
        try {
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
                        // The explicit component sends the intent to className even though the
                        // package was cleared above.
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
        // A null URL does nothing. retRGB of 0 keeps the browser's default toolbar colour; any
        // other value is used as the colour.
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
            // AppUtils.customTabsPackageName is a shared cache. Null stands both for not looked up
            // and for no browser with custom tabs, so on a phone without such a browser the lookup
            // below runs on every call.
            if (customTabsPackage == null) {
                val pm = packageManager
                // A sample web address lists each app that can view web pages; resolveActivity
                // gives the default one, whose package is kept for the choice below.
                val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
                val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
                val defaultViewHandlerPackageName: String? = if (defaultViewHandlerInfo != null) {
                    defaultViewHandlerInfo.activityInfo.packageName
                } else {
                    null
                }
                val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
                val packagesSupportingCustomTabs = ArrayList<String>()
                // A browser counts as supporting custom tabs when it resolves the
                // CustomTabsService action.
                for (info in resolvedActivityList) {
                    val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService")
                    serviceIntent.setPackage(info.activityInfo.packageName)
                    if (pm.resolveService(serviceIntent, 0) != null) {
                        packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                    }
                }
                // With none found the cache stays null; exactly one is taken. With several, the
                // default browser wins if it supports custom tabs and no specialised handler was
                // found; otherwise the first match from a fixed list of browser packages is taken,
                // and if none matches the cache stays null.
                if (packagesSupportingCustomTabs.isEmpty()) {
                    AppUtils.customTabsPackageName = null
                } else if (packagesSupportingCustomTabs.size == 1) {
                    AppUtils.customTabsPackageName = packagesSupportingCustomTabs[0]
                } else {
                    var hasSpecializedHandler = false
                    if (!TextUtils.isEmpty(defaultViewHandlerPackageName)) {
                        try {
                            // A handler whose intent filter names both data authorities and data
                            // paths is treated as a specialised handler; finding one keeps the
                            // default browser from being chosen.
                            val handlers = packageManager.queryIntentActivities(activityIntent, PackageManager.GET_RESOLVED_FILTER)
                            if (handlers != null && handlers.size != 0) {
                                for (resolveInfo in handlers) {
                                    val filter = resolveInfo.filter ?: continue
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
                            // Only logged; the choice goes on as if no specialised handler exists.
                            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers")
                        }
                    }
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
            // A null package leaves the choice of browser to the system.
            customTabsIntent.intent.setPackage(customTabsPackage)
            customTabsIntent.launchUrl(this, Uri.parse(url))
        }
    }
    /**
     * Built in showSplashScreen together with splashDialog. dismissOpenDialogs reads it only after
     * checking that splashDialog is showing, which implies it has been set.
     */
    lateinit var bindingSplash: DeviceListStore

    /**
     * Holds the splash fade-out animator started in dismissOpenDialogs.
     */
    private var animator: ValueAnimator? = null

    /**
     * The not-found alert of removeSplashIfReady; a showing one is replaced there and closed by
     * dismissOpenDialogs.
     */
    var mNotFoundDialog: AlertDialogFragment? = null
    /**
     * The location-choice dialog that showMessageDialog builds and updateLocationDialog fills;
     * dismissOpenDialogs closes it when shown.
     */
    @JvmField
    var alertDialog: AlertDialogFragment? = null
    /**
     * Gate for showSplashScreen, which builds a splash only while this is true and then sets it to
     * false. rebootSelf and onRestoreInstanceState set it back to true, and a shared file arriving
     * in onNewIntent while it is false triggers rebootSelf first.
     */
    var initialized: Boolean = true
    /**
     * popChildFragment pops the back stack only while this is above 0 and then sets it to 0.
     */
    var animationDuration = 0
    var isNotificationArmed = false

    /**
     * Demo (select) mode. When true, room_info and sound_settings are not reported. The
     * per-device link events and app_settings are still sent.
     */
    var analyticsSuppressed: Boolean = false

    /**
     * Dismisses open dialogs and resets the device state and the fragments that show it.
     */
    fun rebootSelf() {
        // Dismiss open dialog fragments
        for (f in supportFragmentManager.fragments) {
            // Only ManagedFragments that are currently added are closed.
            if (f is ManagedFragment) {
                if (f.isAdded) {
                    // The reboot dialog that called this is left open here, while every other
                    // ManagedFragment that passes the check is closed.
                    if (f !is DabStateNowPlaying) {
                        try {
                            // A failing dismiss is logged and the loop goes on with the next
                            // fragment.
                            f.dismiss()
                        } catch (e: Exception) {
                            LocationPrefs.checkLogMessage("rebootSelf fragment.dismiss() $e")
                        }
                    }
                }
            }
        }
        // The default alert and the option menu are found by tag and closed separately; their
        // errors are ignored.
        val dialogFragment = supportFragmentManager.findFragmentByTag("DefaultAlertDialog") as AlertDialogFragment?
        if (dialogFragment != null) {
            try {
                dialogFragment.dismiss()
            } catch (ignored: Exception) {
            }
        }
        val optionMenu = supportFragmentManager.findFragmentByTag("OptionMenuFragment") as OptionMenuFragment?
        if (optionMenu != null) {
            try {
                optionMenu.dismiss()
            } catch (ignored: Exception) {
            }
        }

        // Demo mode and the notification arming are cleared, so the next session starts in normal
        // mode with analytics on.
        analyticsSuppressed = false
        isNotificationArmed = false

        // With no previous device, the same-device test in setDevice fails, so the next selection
        // is applied in full.
        currentDevice = null

        // Forgets the known rooms; the fragments below redraw from the empty state.
        deviceController.clearDevices()

        val rooms = supportFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        if (rooms != null) {
            rooms.updateTabs()
        }

        val roomList = supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
        if (roomList != null) {
            roomList.updateRooms(true)
        }

        val globalSettings = supportFragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?
        if (globalSettings != null) {
            globalSettings.refreshSettingsView(true)
        }

        // isSetupComplete is set, and refreshNowPlaying brings the room-select panel back.
        isSetupComplete = true
        refreshNowPlaying()

        // Lets the next showSplashScreen, such as the one restartConnection calls, build a fresh
        // splash.
        initialized = true
    }

    // Closes the child fragment and hides the main fragment's overlay
    fun popChildFragment() {
        // Only with animationDuration above 0 is the back stack popped; it is 0 afterwards, so a
        // second call only hides the overlay.
        if (animationDuration > 0) {
            val overlayFragment =
                supportFragmentManager.findFragmentById(R.id.layout_fragment_child) as OverlayFragment?
            if (overlayFragment != null && overlayFragment.isAdded && overlayFragment.parentFragmentManager
                    .backStackEntryCount > 1
            ) {
                // When the overlay has more than one entry in its own back stack, its background
                // is set to lt_gray before the activity's back stack is popped.
                overlayFragment.view!!.setBackgroundColor(
                    ContextCompat.getColor(
                        overlayFragment.requireActivity(),
                        R.color.lt_gray
                    )
                )
            }
            try {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the activity's
                // back stack; a failure is ignored.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (ignored: Exception) {
            }
            animationDuration = 0
        }
        val mainFragment = supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
        if (mainFragment != null) {
            // The MainFragment overlay is hidden whether or not anything was popped.
            mainFragment.animateHideOverlay()
        }
    }

    // Dismisses open alerts and fades out the splash screen
    fun dismissOpenDialogs() {
        // Check if any of the dialogs are currently showing, and dismiss them
        if (alertDialog != null) {
            // Only dialogs that report shown are dismissed, and errors from dismiss are ignored.
            if (alertDialog!!.shown) {
                try {
                    alertDialog!!.dismiss()
                } catch (ignored: Exception) {
                }
            }
        }

        if (mNotFoundDialog != null) {
            if (mNotFoundDialog!!.shown) {
                try {
                    mNotFoundDialog!!.dismiss()
                } catch (ignored: Exception) {
                }
            }
        }

        // The splash fades only while it is showing; awaitingPermission keeps it in place.
        if (splashDialog != null && splashDialog!!.isShowing && !awaitingPermission) {
            val roomlist =
                supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
            if (roomlist != null) {
                // The room list is updated with false before the fade begins.
                roomlist.updateRooms(false)
            }

            (bindingSplash.animationView as LottieAnimationView).cancelAnimation()
            // fadeAnimator is the splash's opening animator; a running one is paused so it stops
            // driving the splash views during the fade.
            val currentFade = fadeAnimator

            if (currentFade != null) {
                if (currentFade.isRunning) {
                    currentFade.pause()
                }
            }
            // A visible splash progress bar is hidden before the fade.
            if ((bindingSplash.progressBar as ProgressBar).visibility == View.VISIBLE) {
                (bindingSplash.progressBar as ProgressBar).visibility = View.INVISIBLE
            }

            // Fade out splash screen
            val view = splashDialog!!.findViewById<View>(R.id.layout_splash)

            // A 500 ms animator runs from 1 to 0 with accelerate-decelerate easing; its update
            // listener is given the layout_splash view and its end listener this activity.
            val splashFadeOut = ValueAnimator.ofFloat(1f, 0f)
            animator = splashFadeOut
            splashFadeOut.interpolator = AccelerateDecelerateInterpolator()
            splashFadeOut.addUpdateListener(AlphaAnimatorListener(view, 0))
            splashFadeOut.addListener(MultiAnimatorListener(0, this))
            splashFadeOut.duration = 500
            splashFadeOut.start()

            // A backup ten seconds later. dismissDialog returns at once when splashDialog is
            // already null and dismisses only a showing splash, so it does nothing if the splash
            // is already gone.
            mainHandler.postDelayed({
                dismissDialog()
            }, 10000)
            // Saved rooms still missing by then are reported as not found.
            mainHandler.postDelayed(androidx.activity.e_2(21, this), 10000)
        }
    }

    /**
     * Sets the select mode and refreshes the fragments that depend on it.
     */
    fun setSelectMode(selectMode: Boolean) {
        analyticsSuppressed = selectMode

        if (selectMode) {
            // In select mode each found device on a demo address goes to connectToDevice. The loop
            // re-reads the list size and checks the index each time, so a shrinking list gives
            // null instead of an out-of-range read.
            for (i in 0 until getDeviceDescription2().foundDevices.size) {
                val device =
                    if (i < getDeviceDescription2().foundDevices.size) getDeviceDescription2().foundDevices[i] as DeviceInfo? else null

                if (device != null) {
                    if (device.isDemoIpAddress()) {
                        connectToDevice(device)
                    }
                }
            }
        }

        // The room list, routines, global and app settings and the room tabs are refreshed whether
        // demo mode was switched on or off; each one only if found by its tag.
        val roomListFragment =
            supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
        if (roomListFragment != null) {
            roomListFragment.updateRooms(true)
        }

        val routineFragment =
            supportFragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?
        if (routineFragment != null) {
            routineFragment.reloadRoutines()
        }

        val globalSettingFragment =
            supportFragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?
        if (globalSettingFragment != null) {
            globalSettingFragment.refreshSettingsView(true)
        }

        val appSettingsFragment =
            supportFragmentManager.findFragmentByTag("AppSettingsFragment") as AppSettingsFragment?
        if (appSettingsFragment != null) {
            appSettingsFragment.updateDemoModeState()
        }

        val rooms = supportFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        rooms?.updateTabs()

    }



    var anchorView: View? = null
    var lastDeviceUdn: String? = null
    @JvmField
    var lastUdn: String? = null
    var fadeAnimator: ValueAnimator? = null
    var tempData: TempData? = null
    var ixdavanSelectDialog: AlertDialogFragment? = null
    var isDeviceConnected = false
    @JvmField
    var isSetupComplete = false
    var roomSelectedByUser = false
    var isPaused = false
    var pendingZoneNumber = 0
    var networkMonitor: NetworkMonitor? = null
    var isDemoMode = false
    var lastSourceIndex = 0
    var pendingRestart = false
    var openPresetsOnSelect = false

    /**
     * Ignored for a null device and until the privacy agreement is accepted. The first block runs
     * only for a new control URL or zone. The second runs for each accepted call whose room the
     * client manager knows, redrawing labels and icons and, for a user selection, sending the
     * room's status requests.
     */
    fun setDevice(deviceInfo: DeviceInfo?, zoneIndex: Int, isUserSelection: Boolean, isUserSelectedRoom: Boolean) {
        if (deviceInfo == null) return
        val agreementPrefs = getSharedPreferences("user_agreement.dat", MODE_PRIVATE)
        if (!agreementPrefs.getBoolean("user_agreement_privacy_policy_2", false)) return

        LocationPrefs.checkMessage("setDevice " + deviceInfo.controlUrl)

        val previousDevice = currentDevice

        // Same device means the same non-null control URL and the same zone. Example: picking zone
        // 0 of the current room again reattaches nothing, while picking its zone 1 counts as a new
        // selection.
        val sameDevice = previousDevice?.controlUrl != null
            && previousDevice.controlUrl == deviceInfo.controlUrl
            && selectedIndex == zoneIndex
        if (!sameDevice) {
            currentDevice = deviceInfo
            selectedIndex = zoneIndex
            val dc = deviceController
            // The controller takes the new device and zone before the room lookups below, which go
            // through its client manager.
            dc.attachDevice(currentDevice, selectedIndex)

            val serviceConnection = dmcServiceConnection
            // The local-file controller follows the room: it gets the room and its UDN as
            // deviceId, or null for both when the room is not known yet.
            val room = deviceController.clientManager.findRoom(selectedIndex, currentDevice!!.controlUrl)
            serviceConnection.device = room
            if (room != null) {
                serviceConnection.deviceId = room.deviceInfo.udn
            } else {
                serviceConnection.deviceId = null
            }
            try {
                // When local-file playback is listed for the current device, the service gets the
                // new playback id; a RemoteException is printed and ignored.
                if (serviceConnection.isCurrentDeviceListed) {
                    serviceConnection.service!!.setPlaybackId(serviceConnection.deviceId)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            if (dmcServiceConnection.isCurrentDeviceListed) {
                dmcServiceConnection.refreshState()
            }

            // save device UDN; demo devices are stored under separate keys
            val savedUdn = currentDevice!!.udn
            // Example: a UDN starting with udid:0000000-000 is saved under
            // key_last_device_udn_for_demo and key_last_zone_number_for_demo, so picking a demo
            // room leaves the saved real room untouched. A null UDN counts as not demo.
            val isDemoDevice = savedUdn != null && savedUdn.startsWith("udid:0000000-000")
            val editor = getSharedPreferences("device_info.dat", MODE_PRIVATE).edit()
            editor.putString(
                if (isDemoDevice) "key_last_device_udn_for_demo" else "key_last_device_udn",
                savedUdn
            )
            editor.commit()

            // save zone index separately
            val zoneEditor = getSharedPreferences("device_info.dat", MODE_PRIVATE).edit()
            zoneEditor.putInt(
                if (isDemoDevice) "key_last_zone_number_for_demo" else "key_last_zone_number",
                zoneIndex
            )
            zoneEditor.commit()

            // Child screens of the previous room are closed before the new room is drawn.
            popChildFragment()

            // The cast is not nullable, so a now-playing fragment must be attached in
            // layout_fragment_nowplaying whenever a new room is selected.
            val nowPlayingAdapter = supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment
            if (deviceController.isDeviceConnected) {
                // Artwork is looked up by the key ArtUtils derives from the control URL, and only
                // once the controller reports the device connected.
                nowPlayingAdapter.updateArtwork(ArtUtils.getArtworkKey(deviceInfo.controlUrl!!))
            }
            // Only a user selection collapses an expanded bottom sheet; other calls leave it as it
            // is.
            if (nowPlayingAdapter.isBottomSheetExpanded && isUserSelection) {
                nowPlayingAdapter.collapseBottomSheet()
            }
            // Cached values from the previous room are cleared; the four calls after them redraw
            // from the new device.
            nowPlayingAdapter.artworkKey = ""
            nowPlayingAdapter.lastInputIndex = -1
            nowPlayingAdapter.discInfo = null
            nowPlayingAdapter.updateNowPlaying()
            nowPlayingAdapter.refreshPlayback()
            nowPlayingAdapter.updateSignalInfo()
            nowPlayingAdapter.updatePlaybackControls()

            // The source tab reloads its recent inputs and preview, and the group volume screen
            // rebuilds its rows for the new room.
            val sourceFrag = supportFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
            if (sourceFrag != null) {
                sourceFrag.loadRecentInputs()
            }

            if (sourceFrag != null) {
                sourceFrag.refreshRecentPreview()
            }

            val groupFrag = supportFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
            if (groupFrag != null) {
                groupFrag.rebuildItems()
            }
        }

        // Runs for each accepted call, new room or not, but only when the client manager knows the
        // room for this zone and control URL.
        val dc = deviceController
        val udn = deviceInfo.controlUrl
        val client = dc.clientManager.findRoom(zoneIndex, udn)
        if (client != null) {
            val fm = supportFragmentManager
            val nowPlaying = fm.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            if (nowPlaying != null) {
                // Labels come from nowPlaying's deviceController.currentClient, which must not be
                // null here; the same label fills the room name, the second artist line and the
                // room button's description.
                nowPlaying.roomNameText!!.text = nowPlaying.deviceController.currentClient!!.getRoomLabel(true)
                nowPlaying.binding.artistText2.text = nowPlaying.deviceController.currentClient!!.getRoomLabel(true)
                nowPlaying.binding.roomButton.contentDescription = nowPlaying.deviceController.currentClient!!.getRoomLabel(true)
                // Example: zone 2 of a room without the current-zone feature hides the zone view;
                // zone 0, or any zone with the feature, shows it. The same rule drives
                // iconSecondary on MainFragment below.
                if (nowPlaying.deviceController.currentClient!!.zoneIndex != 0
                    && !nowPlaying.deviceController.currentClient!!.hasCurrentZoneFeature()
                ) {
                    nowPlaying.zoneView!!.visibility = View.GONE
                } else {
                    nowPlaying.zoneView!!.visibility = View.VISIBLE
                }
                // The room binder is rebound to the fragment's own zone number and device before
                // it refreshes.
                nowPlaying.roomBinder!!.bind(nowPlaying.zoneNumber, nowPlaying.deviceInfo!!.controlUrl!!)
                nowPlaying.roomBinder!!.refreshState()
            }

            // Brings the power-off overlay in line with the room's power state.
            updatePowerState()

            val mainFragment = fm.findFragmentByTag("MainFragment") as MainFragment?
            mainFragment?.handlePowerOnState()

            if (mainFragment != null) {
                mainFragment.binding.labelEight.setText(mainFragment.deviceController.currentClient!!.getRoomLabel(false))
                mainFragment.updateLinkList()

                run {
                    // The middle divider is shown only for rooms that have a sound program.
                    if (mainFragment.deviceController.currentClient!!.hasSoundProgram()) {
                        mainFragment.binding.dividerMiddle.visibility = View.VISIBLE
                    } else {
                        mainFragment.binding.dividerMiddle.visibility = View.INVISIBLE
                    }
                }

                run {
                    if (mainFragment.deviceController.currentClient!!.zoneIndex == 0 || mainFragment.deviceController.currentClient!!.hasCurrentZoneFeature()) {
                        mainFragment.binding.iconSecondary.visibility = View.VISIBLE
                    } else {
                        mainFragment.binding.iconSecondary.visibility = View.INVISIBLE
                    }
                }

                run {
                    // iconPrimary shows when the zone has a sleep feature, or when zone 0 offers
                    // date_and_time, alarm or multi_alarm; a sub-zone with only those services
                    // hides it.
                    if (mainFragment.deviceController.currentClient!!.hasZoneFeature("sleep")
                        || mainFragment.deviceController.currentClient!!.hasServiceId("date_and_time") && mainFragment.deviceController.currentClient!!.zoneIndex == 0
                        || mainFragment.deviceController.currentClient!!.hasServiceId("alarm") && mainFragment.deviceController.currentClient!!.zoneIndex == 0
                        || mainFragment.deviceController.currentClient!!.hasServiceId("multi_alarm") && mainFragment.deviceController.currentClient!!.zoneIndex == 0
                    ) {
                        mainFragment.binding.iconPrimary.visibility = View.VISIBLE
                    } else {
                        mainFragment.binding.iconPrimary.visibility = View.INVISIBLE
                    }
                }
            }

            mainFragment?.updateRoomPhoto()

            val sourceFragment = fm.findFragmentByTag("SourceFragment") as SourceFragment?
            sourceFragment?.refreshSceneControl(zoneIndex, udn!!)

            // The rest of this block runs only when isUserSelection is true; roomSelectedByUser
            // records that a user picked a room.
            if (isUserSelection) {
                roomSelectedByUser = true
                // Example: the room list is on screen and not fading, so it is hidden; if it is
                // already hidden or fading, the now-playing sheet collapses instead. A call with
                // isUserSelectedRoom false hides the panel in either case.
                if (mainTabHostFragment!!.roomSelectView!!.visibility == View.VISIBLE
                    && !mainTabHostFragment!!.fadeAnimator!!.isStarted
                    || !isUserSelectedRoom
                ) {
                    mainTabHostFragment!!.hideRoomSelect(isUserSelectedRoom)
                } else {
                    val tabNowPlaying = mainTabHostFragment!!.childFragmentManager
                        .findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
                    tabNowPlaying?.collapseBottomSheet()
                }

                // Grouped rooms: refresh the status of every linked client as well
                if (deviceController.currentClient!!.isGroupServer()) {
                    val group = deviceController.currentClient!!.groupInfo!!
                    for (slave_info in group.slaves) {
                        val slaveRoom = deviceController.findRoomByIp(slave_info.ipAddress)
                        if (slaveRoom != null) {
                            // Linked clients that findRoomByIp does not find are skipped.
                            deviceController.sendZoneCommand(4105, slaveRoom.zoneIndex, slaveRoom.deviceInfo.controlUrl)
                        }
                    }
                }
                // Status requests follow the room's features: 4105 on each user selection, 4140
                // with a link feature, then one request for each of analytics, scene_info_for_app,
                // play_queue, streaming_service_use and stop_alarm that the room reports. The !!
                // lookups assume the room found above is still known.
                deviceController.sendGet(4105, null)
                if (deviceController.currentClient!!.hasLinkFeature()) {
                    deviceController.sendGet(4140, null)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasSystemFeature("analytics")) {
                    deviceController.sendZoneCommand(4155, zoneIndex, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasZoneFeature("scene_info_for_app")) {
                    deviceController.sendZoneCommand(8211, zoneIndex, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasNetworkFeature("play_queue")) {
                    deviceController.clientManager.loadPlayQueue(zoneIndex, 0, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasNetworkFeature("streaming_service_use")) {
                    // This request and the stop_alarm one are sent for zone 0, whichever zone was
                    // selected.
                    deviceController.sendZoneCommand(20530, 0, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasServiceId("stop_alarm")) {
                    deviceController.sendZoneCommand(40968, 0, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.supportsIxdavan()) {
                    // Ixdavan data is loaded only once. The CD notice below is checked only on a
                    // later selection, after the data is loaded.
                    if (!deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.ixdavan.isRegistered) {
                        // An unregistered room starts its first lookup with 0 and an empty string.
                        deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.ixdavan.lookupAsync(0, "")
                    } else if (deviceController.currentClient?.syncSource != null) {
                        val status = deviceController.currentClient!!.syncSource
                        // Several disc matches for the inserted CD that have not been confirmed yet
                        if ("cd" == status?.input
                            && deviceController.currentClient!!.ixdavan.pendingResults.size > 1
                            && !deviceController.currentClient!!.ixdavan.isKnownToc
                        ) {
                            val controlUrl = deviceController.currentClient!!.deviceInfo.controlUrl
                            val currentZone = deviceController.currentClient!!.zoneIndex
                            // The notice goes through showIxdavanNoticeDialog, which drops it
                            // unless the splash is gone and the zone and control URL still match
                            // the selection.
                            showIxdavanNoticeDialog(currentZone, deviceController.currentClient!!.ixdavan, controlUrl)
                        }
                    }
                }
                val input = deviceController.currentClient?.syncSource?.input
                // The notice is given only for these two input names, and only on a user
                // selection.
                if ("airplay" == input || "spotify" == input) {
                    showExternalControlNotice()
                }
            }

            // Set in onNewIntent from the favorite extra and cleared before use, so it opens the
            // presets at most once. The pager opens only when the source tab exists and the room's
            // power is on; otherwise the request is dropped.
            if (openPresetsOnSelect) {
                openPresetsOnSelect = false
                if (sourceFragment != null) {
                    val room = deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!
                    if ("on" == room.syncSource?.power) {
                        val presetFragment = PresetPagerFragment()
                        val bundle = Bundle()
                        bundle.putString("key_control_url", sourceFragment.currentHandle!!.controlUrl)
                        bundle.putInt("key_zone_num", sourceFragment.getZoneNum())
                        presetFragment.arguments = bundle
                        sourceFragment.showChildFragment(null, presetFragment, "PresetPagerFragment")
                    }
                }
            }

            // Launcher shortcuts for the selected room
            if (Build.VERSION.SDK_INT >= 25 && !deviceInfo.isDemo) {
                // ShortcutManager exists from API 25, and demo rooms get no shortcuts. Up to three
                // dynamic shortcuts are built: room, now playing, and favorites when the room has
                // favorites; assigning dynamicShortcuts replaces the set from the previous room.
                val room = deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)
                if (room != null) {
                    val deviceUdn = deviceInfo.udn
                    val shortcutManager = getSystemService(ShortcutManager::class.java)
                    val shortcuts = ArrayList<ShortcutInfo>()

                    val appIntent = Intent(this, MainActivity::class.java)
                    appIntent.action = "android.intent.action.MAIN"
                    appIntent.addCategory("android.intent.category.LAUNCHER")
                    // The three shortcut intents use the same launch flag value.
                    appIntent.flags = 270532608
                    // With a null UDN the shortcut opens the app without naming a room.
                    if (deviceUdn != null) {
                        appIntent.putExtra("com.dalratix.av.musiccastcontroller.udn", deviceUdn)
                        appIntent.putExtra("com.dalratix.av.musiccastcontroller.zone", zoneIndex)
                        // onNewIntent reads the udn, zone and mainview extras into lastDeviceUdn,
                        // retryCount2 and isDeviceConnected; the now-playing shortcut leaves
                        // mainview out, so it arrives as false.
                        appIntent.putExtra("com.dalratix.av.musiccastcontroller.mainview", true)
                    }
                    val roomShortcut = ShortcutInfo.Builder(this, "shortcut_room")
                        .setShortLabel(room.getRoomLabel(false))
                        .setLongLabel(room.getRoomLabel(false))
                        .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_room))
                        .setIntent(appIntent)
                        .build()
                    shortcuts.add(roomShortcut)

                    val nowPlayingIntent = Intent(this, MainActivity::class.java)
                    nowPlayingIntent.action = "android.intent.action.MAIN"
                    nowPlayingIntent.addCategory("android.intent.category.LAUNCHER")
                    nowPlayingIntent.flags = 270532608
                    if (deviceUdn != null) {
                        nowPlayingIntent.putExtra("com.dalratix.av.musiccastcontroller.udn", deviceUdn)
                        nowPlayingIntent.putExtra("com.dalratix.av.musiccastcontroller.zone", zoneIndex)
                    }
                    val nowPlayingShortcut = ShortcutInfo.Builder(this, "shortcut_nowplaying")
                        .setShortLabel(getString(R.string.text_nowplaying))
                        .setLongLabel(getString(R.string.text_nowplaying))
                        .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_nowplaying))
                        .setIntent(nowPlayingIntent)
                        .build()
                    shortcuts.add(nowPlayingShortcut)

                    // The favorites intent also sets the favorite extra, which onNewIntent turns
                    // into openPresetsOnSelect.
                    if (room.hasFavorites()) {
                        val favoritesIntent = Intent(this, MainActivity::class.java)
                        favoritesIntent.action = "android.intent.action.MAIN"
                        favoritesIntent.addCategory("android.intent.category.LAUNCHER")
                        favoritesIntent.flags = 270532608
                        if (deviceUdn != null) {
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.udn", deviceUdn)
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.zone", zoneIndex)
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.mainview", true)
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.favorite", true)
                        }
                        val favoritesShortcut = ShortcutInfo.Builder(this, "shortcut_favorites")
                            .setShortLabel(getString(R.string.text_favorites))
                            .setLongLabel(getString(R.string.text_favorites))
                            .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_favorites))
                            .setIntent(favoritesIntent)
                            .build()
                        shortcuts.add(favoritesShortcut)
                    }
                    shortcutManager.dynamicShortcuts = shortcuts
                }
            }
        }
    }

    fun refreshNowPlaying() {
        // Shows the room-select panel of the tab host; mainTabHostFragment must be set.
        mainTabHostFragment!!.showRoomSelect()
    }

    fun loadZoneArtwork(zoneIndex: Int, inputId: Int, udn: String) {
        // Three paths by input id: 0 and 64 go to Checks.loadArtwork; ids below 128 use the
        // drawable listed for the id in DeviceState.colorMap; ids from 128 on get a colour tile.
        // The last two are skipped when a cached bitmap exists for the key joined from udn, zone
        // and input.
        if (inputId == 0 || 64 == inputId) {
            Checks.loadArtwork(udn, zoneIndex, inputId, this, false)
            return
        }

        // Check cache first
        if (Checks.getCachedBitmap(this, udn + zoneIndex + inputId, false) != null) return

        if (inputId < 128) {
            // An id missing from colorMap falls back to resource id -1.
            val bitmap = BitmapFactory.decodeResource(resources, DeviceState.colorMap[inputId] as Int? ?: -1)
            Checks.saveArtwork(udn, zoneIndex, inputId, bitmap, this, false)
        } else {
            // Inputs from 128 on are drawn as a plain colour tile
            val colorIndex = DeviceState.colorIndex(inputId)
            // A negative colour index means no colour for this input, and nothing is saved.
            if (colorIndex < 0) return
            // Resource bitmaps decode as immutable and a Canvas needs a mutable bitmap, so the
            // image is copied as ARGB_8888 first.
            val bottomSampled = BitmapFactory.decodeResource(resources, R.drawable.img_room_for_color)
                .copy(Bitmap.Config.ARGB_8888, /*isMutable*/ true)
            val canvas = Canvas(bottomSampled)
            canvas.clipRect(0, 0, bottomSampled.width, bottomSampled.height)
            // The clip covers the whole bitmap, which is filled with the colour ContextColors
            // resolves for the index.
            canvas.drawColor(ContextColors.resolve(this, colorIndex))
            Checks.saveArtwork(udn, zoneIndex, inputId, bottomSampled, this, false)
        }
    }
    /**
     * The splash's setup button, shown or hidden by showSplashScreen, onClick and
     * removeSplashIfReady.
     */
    private var mFadeInViewB: View? = null
    /**
     * The splash's refresh button; removeSplashIfReady fades it in when no rooms are found.
     */
    private var mFadeInViewG: View? = null

    fun showSplashScreen() {
        // A splash is built only while initialized is true, and that flag is cleared at once, so a
        // second call does nothing until rebootSelf or onRestoreInstanceState resets it. A splash
        // still showing is dismissed before the new one replaces it.
        if (initialized) {
            initialized = false
            if (splashDialog != null) {
                if (splashDialog!!.isShowing())
                    splashDialog!!.dismiss()
            }
            splashDialog = Dialog(this, R.style.SplashScreen)
            splashDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Inflate splash layout and set contentView of dialog
            val layout = layoutInflater.inflate(R.layout.view_splash, null, false)
            // A required view missing from the layout is reported by its resource name
            fun missingView(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(id))
            // Each view the splash needs is looked up first; a missing one throws with its
            // resource name before anything is shown.
            val connectButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_connect_to_existing_system)
                ?: missingView(R.id.btn_connect_to_existing_system)
            val demoButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_demo_mode)
                ?: missingView(R.id.btn_demo_mode)
            val refreshButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_opening_refresh)
                ?: missingView(R.id.btn_opening_refresh)
            val setupButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_setup)
                ?: missingView(R.id.btn_setup)
            val backgroundImage = ViewLookup.findChildViewById<ImageView>(layout, R.id.img_opening_background)
                ?: missingView(R.id.img_opening_background)
            val frame = layout as FrameLayout
            val lottieView = ViewLookup.findChildViewById<LottieAnimationView>(layout, R.id.lottieAnimationView)
                ?: missingView(R.id.lottieAnimationView)
            val progressBar = ViewLookup.findChildViewById<ProgressBar>(layout, R.id.progress_splash)
                ?: missingView(R.id.progress_splash)
            val findDeviceText = ViewLookup.findChildViewById<TextView>(layout, R.id.text_opening_to_find_device)
                ?: missingView(R.id.text_opening_to_find_device)
            // The views are packed into bindingSplash, which dismissOpenDialogs uses for the
            // animation and progress bar; the frame is passed in two positions.
            bindingSplash = DeviceListStore(
                frame, connectButton, demoButton, refreshButton, setupButton, backgroundImage, frame,
                lottieView, progressBar, findDeviceText
            )
            splashDialog!!.setContentView(frame)
            // The splash cannot be cancelled by back or an outside touch; keys go to
            // DialogKeyListener instead.
            splashDialog!!.setCancelable(false)
            splashDialog!!.setOnKeyListener(DialogKeyListener(0, this))
            mFadeInViewB = splashDialog!!.findViewById(R.id.btn_setup)
            mFadeInViewB!!.setOnClickListener(this)
            // The setup button is hidden while a location is saved; removeSplashIfReady fades it
            // in when no rooms turn up.
            if (LocationPrefs.getCurrentLocationId(this) != null) {
                mFadeInViewB!!.setVisibility(View.GONE)
            } else {
                mFadeInViewB!!.setVisibility(View.VISIBLE)
            }
            // Clicks on the demo, connect and refresh buttons go to onClick, like the setup button
            // above.
            demoModeButton = splashDialog!!.findViewById(R.id.btn_demo_mode)
            demoModeButton!!.setOnClickListener(this)
            connectToExistingButton =
                splashDialog!!.findViewById(R.id.btn_connect_to_existing_system)
            connectToExistingButton!!.setOnClickListener(this)
            // bannerView is the splash progress bar; removeSplashIfReady and startDemo hide it
            // when the splash gives way, and the refresh button shows it again.
            bannerView = splashDialog!!.findViewById(R.id.progress_splash)
            mFadeInViewG = splashDialog!!.findViewById(R.id.btn_opening_refresh)
            mFadeInViewG!!.setOnClickListener(this)
            // Holds the splash's find-device help text; it gets its click listener only in
            // removeSplashIfReady.
            debugModeText = splashDialog!!.findViewById(R.id.text_opening_to_find_device)
            val s = getString(R.string.text_to_find_musiccast_device)
            val content = SpannableString(s)
            // The help text is underlined over its full length.
            content.setSpan(UnderlineSpan(), 0, s.length, 0)
            debugModeText?.setText(content)
            // A one-shot 3000 ms animator from 1.0 to 1.1 with deceleration; its updates go to
            // AnimatorUpdateHandler, and the animated view pivots on its top-left corner.
            // dismissOpenDialogs pauses it if it is still running.
            fadeAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
            fadeAnimator?.duration = 3000
            fadeAnimator?.interpolator = DecelerateInterpolator()
            fadeAnimator?.repeatCount = 0
            bindingSplash.animatedView.pivotX = 0f
            bindingSplash.animatedView.pivotY = 0f
            fadeAnimator?.addUpdateListener(AnimatorUpdateHandler(4, this))
            fadeAnimator?.start()
            // lastVolume restarts the count of finished searches that onFailure and
            // removeSplashIfReady read for this splash.
            lastVolume = 0
            splashDialog!!.show()
        }
    }

    fun showFirmwareUpdateDialog(udn: String?, triggeredByUser: Boolean) {
        // Firmware state is read from zone 0 of the device; an unknown UDN shows nothing.
        val room =
            getDeviceController().clientManager.findRoom(0, udn)

        if (room == null)
            return

        val dialog = AlertDialogFragment(this)
        dialog.setTitle(R.string.text_firmware_update)

        when {
            // A master-role room gets a message from FirmwareChecker's state: 2 means preparing, 0
            // and 5 no new firmware, 4 a warning whose surround or stereo text follows
            // master_surround_pair, and 1 offers the update now or later. Any other state leaves
            // the dialog with only its title.
            room.isMasterRole() -> {
                val stateFw =
                    FirmwareChecker.checkUpdateState(
                        deviceController,
                        room,
                        false
                    )

                when (stateFw) {
                    2 -> {
                        dialog.setMessage(getString(R.string.text_preparing_fwupdate))
                        dialog.setPositiveButton(
                            R.string.text_ok,
                            DismissListener(4)
                        )
                    }

                    0,
                    5 -> {
                        dialog.setMessage(getString(R.string.text_new_firmware_none))
                        dialog.setPositiveButton(
                            R.string.text_ok,
                            DismissListener(5)
                        )
                    }
                    4 -> {
                        dialog.setMessage(
                            getString(
                                if (room.getPairFlag("master_surround_pair"))
                                    R.string.text_mcss_fw_update_lost_slave_warning_surr
                                else
                                    R.string.text_mcss_fw_update_lost_slave_warning_stereo
                            )
                        )
                        dialog.setPositiveButton(
                            R.string.text_ok,
                            DismissListener(6)
                        )
                    }
                    1 -> {
                        dialog.setMessage(R.string.text_fw_update_update_new_fw)
                        dialog.setPositiveButton(
                            R.string.text_fw_update_yes,
                            FirmwareUpdateListener(this, room, 0)
                        )
                        dialog.setNegativeButton(
                            R.string.text_fw_update_later,
                            FirmwareUpdateListener(this, room, 1)
                        )
                    }
                }
            }
            else -> {
                // Other rooms: without enabled network info, and not asked by the user, no new
                // firmware is reported; a master speaker gets the stereo-pair explanation;
                // otherwise the update is offered, with DialogClickListener2 carrying the UDN.
                val netInfo = room.netInfo
                if (netInfo?.enabled != true && !triggeredByUser) {
                    dialog.setMessage(getString(R.string.text_new_firmware_none))
                    dialog.setPositiveButton(
                        R.string.text_ok,
                        DismissListener(8)
                    )
                } else if (room.isMasterSpeaker()) {
                    dialog.setMessage(R.string.text_desc_fw_update_for_stereo_pair)
                    dialog.setPositiveButton(
                        R.string.text_ok,
                        DismissListener(7)
                    )
                } else {
                    dialog.setMessage(R.string.text_fw_update_update_new_fw)
                    dialog.setPositiveButton(
                        R.string.text_fw_update_yes,
                        DialogClickListener2(this, 0, udn)
                    )
                    dialog.setNegativeButton(
                        R.string.text_fw_update_later,
                        FirmwareUpdateListener(room, this)
                    )
                }

            }

        }
        dialog.show(supportFragmentManager, "")
    }

    fun showIxdavanSelectDialog(ixdavanUtil: IxdavanLookup) {
        // A list still showing is closed first, so only the newest candidates are on screen.
        if (ixdavanSelectDialog?.shown == true)
            ixdavanSelectDialog!!.dismiss()
        ixdavanSelectDialog = AlertDialogFragment(this)
        ixdavanSelectDialog!!.setTitle(R.string.text_ixdavan_select)
        val albumArtList = ixdavanUtil.pendingResults
        val artList = ArrayList<String>()

        // artList keeps the iteration order of pendingResults, so a list position maps to the same
        // entry that ItemClickListener receives in albumArtList. Every result needs a non-null
        // title, because a null one throws before the dialog is built.
        val iterator = albumArtList.iterator()
        while(iterator.hasNext())
            artList.add(iterator.next().title!!)


        ixdavanSelectDialog!!.setListItems(artList, ItemClickListener(albumArtList, ixdavanUtil, this, 0))
        ixdavanSelectDialog!!.show(supportFragmentManager, "")
    }

    fun showIxdavanNoticeDialog(i: Int, ixdavanUtil: IxdavanLookup, controlUrl: String?) {
        // Dropped unless the splash is gone and the zone and control URL still match the
        // selection, so a lookup that finishes after the user moved on asks nothing.
        if (isSplashHidden()) {
            if (controlUrl == currentDevice?.getControlUrl() && i == selectedIndex) {
                if (ixdavanNoticeDialog?.shown == true)
                    ixdavanNoticeDialog!!.dismiss()
                ixdavanNoticeDialog = AlertDialogFragment(this)
                ixdavanNoticeDialog!!.setTitle(R.string.text_ixdavan_notice_title)
                ixdavanNoticeDialog!!.setMessage(R.string.text_ixdavan_notice_desc)
                ixdavanNoticeDialog!!.setPositiveButton(
                    R.string.text_yes,
                    DialogClickListener2(this, 2, ixdavanUtil)
                )
                ixdavanNoticeDialog!!.setNegativeButton(
                    R.string.text_no,
                    DialogClickListener(1, ixdavanUtil)
                )
                ixdavanNoticeDialog!!.show(supportFragmentManager, "")
            }
        }
    }

    fun showPermissionDialog(permission: String?) {
        val dialog = AlertDialogFragment(this)
        val sb = StringBuilder()

        when {
            // Storage and media-audio requests share the storage text and the location request has
            // its own; both wrap the body in the location header and footer. Any other permission
            // gives a dialog with buttons only.
            permission == Manifest.permission.READ_EXTERNAL_STORAGE || permission == Manifest.permission.READ_MEDIA_AUDIO -> {
                dialog.setTitle(R.string.text_setup_storage_permission)
                sb.append(getString(R.string.text_setup_location_permission_header)).append("\n\n")
                sb.append(getString(R.string.text_setup_storage_permission)).append("\n\n")
                sb.append(getString(R.string.text_setup_storage_permission_desc)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission_footer))

                dialog.setMessage(sb.toString())
            }
            permission == Manifest.permission.ACCESS_FINE_LOCATION -> {
                dialog.setTitle(R.string.text_setup_location_permission)
                sb.append(getString(R.string.text_setup_location_permission_header)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission_desc)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission_footer))

                dialog.setMessage(sb.toString())
            }
        }

        dialog.setPositiveButton(
            R.string.text_setup_alert_settings,
            DialogClickListener(0, this)
        )
        dialog.setNegativeButton(R.string.text_cancel, DismissListener(1))

        // commitAllowingStateLoss lets the dialog be added even after the state was saved, where a
        // plain commit would throw.
        supportFragmentManager.beginTransaction()
            .add(dialog, null)
            .commitAllowingStateLoss()
    }

    override fun onResult(deviceInfo: DeviceInfo?) {
        // Results count only for search types 0 and 2; each device then goes through
        // connectToDevice, which adds it unless it is already known.
        if (getDeviceDescription2().searchType == 2
            || getDeviceDescription2().searchType == 0
        ) {
            if (tempData != null)
                getDeviceDescription2()

            connectToDevice(deviceInfo)
        }


    }

    fun showMessageDialog(aResourceId: String?) {
        // With the dialog already up, only its list is refreshed.
        if (alertDialog?.shown == true) {
            this.updateLocationDialog()
            return
        }

        val fragmentManager = supportFragmentManager
        // No dialog is built while the setup wizard or the user agreement is open.
        val fragment1 = fragmentManager.findFragmentByTag("ConnectFragment") as DeviceSetupFragment?
        if (fragment1 == null) {
            val fragment2 = fragmentManager.findFragmentByTag("UserAgreementFragment")
            if (fragment2 == null) {
                alertDialog = AlertDialogFragment(this)
                // aResourceId is used as the title text; null gives an empty title.
                alertDialog!!.setTitle(aResourceId ?: "")
                // The list is filled from the connected rooms before the dialog is shown.
                this.updateLocationDialog()

                // While `dialog` is not showing, the client manager is asked to refresh.
                if (!isDialogShowing())
                    getDeviceController().clientManager.refresh()

                alertDialog!!.setNegativeButton(R.string.text_cancel, DismissListener(0))
                try {
                    // A show that throws is ignored.
                    alertDialog!!.show(fragmentManager, "")
                } catch (_: Exception) {
                }
            }
        }
    }
    /**
     * refreshFragments sets it back to false.
     */
    var isRefreshRequested = false
    var splashDialog: Dialog? = null
    /**
     * While true, onFailure leaves the splash alone.
     */
    var isSearchCancelled = false
    var rootContentView: View? = null
    var connectToExistingButton: View? = null
    var demoModeButton: View? = null
    @JvmField
    var bannerView: View? = null
    /**
     * ContextHolder whose context opens in_app_review.dat for the review check.
     */
    lateinit var inAppReviewManager: InAppReviewManager
    var isPromptSuppressed = false
    /**
     * While true, dismissOpenDialogs leaves the splash up.
     */
    var awaitingPermission = false
    /**
     * Posts the two ten-second splash timers of dismissOpenDialogs.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    fun showUserRegistrationIfPossible() {
        // With isPromptSuppressed nothing is asked. Otherwise the registration prompt is tried
        // first, and the review check runs only when that prompt neither showed nor failed.
        if (!isPromptSuppressed) {
            val popupManager = userRegistrationPopupManager
            val countryCode = deviceController.errorText
            val context = popupManager.context
            if (countryCode == null) {
                val sharedPreferences = context.getSharedPreferences("aws_support_lang.dat", Context.MODE_PRIVATE)
                sharedPreferences.getString("aws_country_code", null)
            }
            val launchCount = context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                .getInt("launch_count", 0)
            LocationPrefs.checkMessage("UserRegistrationPopupManager isLaunchCountCompleted launchCount=$launchCount")
            // Example: launch_count 3 and "later" chosen with launch_period_start_time three days
            // ago skips the prompt and falls through to the review check; eight days ago shows it,
            // since 604800000 ms is seven days. "never", or an account that is logged in and
            // registered, skips it.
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
                    && (!usMyAccountApiManager.isLoggedIn() || !usMyAccountApiManager.isUserRegistered())
                ) {
                    try {
                        UserRegistrationGlobalFragment().show(supportFragmentManager, "UserRegistrationGlobalFragment")
                        val sharedPreferences = context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                        val showCount = sharedPreferences.getInt("registration_show_count", 0)
                        // The show count goes up through apply, which writes in the background,
                        // and the method returns so no review is requested in the same call.
                        sharedPreferences.edit().putInt("registration_show_count", showCount + 1).apply()
                        return
                    } catch (e: Exception) {
                        LocationPrefs.checkMessage("showUserRegistrationIfPossible $e")
                        return
                    }
                }
            }
            val reviewContext = inAppReviewManager.context
            val reviewLaunchCount = reviewContext.getSharedPreferences("in_app_review.dat", Context.MODE_PRIVATE)
                .getInt("launch_count", 0)
            LocationPrefs.checkMessage("InAppReviewManager isLaunchCountCompleted launchCount=$reviewLaunchCount")
            // Needs launch_count of at least 5 in in_app_review.dat, besides the period test
            // below.
            if (reviewLaunchCount >= 5) {
                val startTime = reviewContext.getSharedPreferences("in_app_review.dat", Context.MODE_PRIVATE)
                    .getLong("launch_period_start_time", 0L)
                // Ask for a review only after three weeks of use
                if (System.currentTimeMillis() - startTime >= 1814400000L) {
                    val manager = ReviewManagerFactory.create(reviewContext)
                    val request = manager.requestReviewFlow()
                    // The flow launches only after a successful request; a failed one ends
                    // quietly, and the review library itself decides whether anything appears.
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
        // A one-button notice; OK only closes it.
        dialog.setMessage(R.string.text_setup_instruction_desc1)
        dialog.setPositiveButton(R.string.text_ok) { _, _ -> }
        dialog.show(supportFragmentManager, "")
    }

    fun updateLocationDialog() {
        // Does nothing until showMessageDialog has created alertDialog.
        if (alertDialog != null) {
            val locationInfos = ArrayList<LocationInfo>()
            val locationIds = ArrayList<String>()
            val size = getDeviceController().deviceList.items.size
            for (i in 0 until size) {
                val device = deviceController.deviceList.getDevice(i)
                if (device != null && device.isConnected() && !device.info.isDemo()) {
                    // location!! assumes each connected non-demo device carries a location.
                    val locationId = device.location!!.id
                    // An all-zero id means the device has no location assigned
                    if ("00000000000000000000000000000000" != locationId && !locationIds.contains(locationId)) {
                        locationIds.add(locationId)
                        val locationName = device.location!!.name
                        locationInfos.add(LocationInfo(locationId, locationName))
                    }
                }
            }
            // The names are sorted, and retryCount and the OK handler both index into this same
            // sorted list.
            Collections.sort(locationInfos, compareBy<LocationInfo> { it.name })
            val listView = alertDialog!!.listView
            val count = if (listView != null && listView.adapter != null) {
                listView.adapter.count
            } else {
                0
            }
            // The rows are rebuilt only when their number changes. Example: the dialog shows 2
            // rows and a third location connects, so all 3 rows are rebuilt; a renamed location
            // with the same count keeps the old rows.
            if (count != locationInfos.size) {
                retryCount = 0
                val names = ArrayList<String>()
                for (i in 0 until locationInfos.size) {
                    val locationInfo = locationInfos[i]
                    names.add(locationInfo.name)
                    val id = locationInfo.id
                    // Example: sorted locations A, B, C with saved location B and lastUdn null
                    // give retryCount 1; if lastUdn is C, the loop later sets 2, because a lastUdn
                    // match wins over the saved location.
                    if (id == lastUdn || retryCount == 0 && id == LocationPrefs.getCurrentLocationId(this)) {
                        retryCount = i
                    }
                }
                // A row click stores its index in retryCount and its id in lastUdn.
                alertDialog!!.setSingleChoiceItems(names, retryCount, MultiItemClickListener(this, 0, locationInfos))
                alertDialog!!.dismissListener = DismissListener2(this, 0)
                // OK switches to the location at retryCount.
                alertDialog!!.setPositiveButton(R.string.text_ok, DialogClickListener2(this, 1, locationInfos))
            }
        }
    }

    fun refreshFragments(reloadRooms: Boolean) {
        // The pending-refresh flag is cleared before the redraw.
        isRefreshRequested = false
        val roomListFragment = supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
        roomListFragment?.refresh(true)
        if (roomListFragment != null) {
            // The list update is posted to the content view, so it runs after the refresh above
            // has finished on the main thread.
            roomListFragment.contentView?.post { roomListFragment.updateList() }
        }
        val roomsFragment = supportFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        if (roomsFragment != null && reloadRooms) {
            // Tabs are rebuilt only when reloadRooms is true; refreshState passes false and the
            // location switch in removeSplashIfReady passes true.
            roomsFragment.updateTabs()
        }
        (supportFragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?)?.refresh()
        (supportFragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?)?.update(true)
        (supportFragmentManager.findFragmentByTag("AppSettingsFragment") as AppSettingsFragment?)?.refresh()
        val count = getDeviceController().deviceList.getDeviceCount()
        // Each connected device with an enabled zone goes through updateDevice, which reloads its
        // artwork and redraws the open screens for it.
        for (i in 0 until count) {
            val device = deviceController.deviceList.getDevice(i)
            if (device != null && device.isConnected() && device.isZoneEnabled()) {
                val deviceId = device.info.getId()
                updateDevice(device.zone, deviceId)
            }
        }
    }

    fun updatePowerState() {
        // The local-file controller receives the current zone's input, or null when there is no
        // zone status, before any screen changes.
        mDmcServiceConnection.playWaitingQueue(deviceController.zoneStatus?.input)
        val mainFragment = supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
        if (mainFragment != null) {
            val nowPlayingFragment = mainFragment.parentFragmentManager
                .findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            if (nowPlayingFragment != null) {
                val device = mainFragment.deviceController.currentClient
                if (device != null) {
                    val displayName = device.getDisplayName(true)
                    val textMainPowerOff = mainFragment.binding.textMainPowerOff
                    textMainPowerOff.text = String.format(
                        mainFragment.getString(R.string.text_system_is_power_off_desc), displayName
                    )
                    textMainPowerOff.contentDescription = String.format(
                        mainFragment.getString(R.string.text_system_is_power_off_desc), displayName
                    )
                    if (device.hasFunction("power") && device.syncSource?.power == "standby") {
                        mainFragment.isPowerOn = false
                        // The one-time steps run only when the overlay was not visible yet, so
                        // repeated standby updates do not dismiss dialogs again.
                        if (mainFragment.binding.layoutMainPowerOff.visibility != View.VISIBLE) {
                            mainFragment.binding.layoutMainPowerOff.visibility = View.VISIBLE
                            // NO_HIDE_DESCENDANTS keeps accessibility services away from the
                            // controls under the overlay; the powered-on branch restores AUTO.
                            mainFragment.topFragment?.view?.importantForAccessibility =
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                            nowPlayingFragment.view?.importantForAccessibility =
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                            val fwUpdateFragment =
                                mainFragment.childFragmentManager.findFragmentByTag("FwUpdateFragment") as FwUpdateFragment?
                            if ((mainFragment.activity as MainActivity).isSplashHidden() && fwUpdateFragment == null) {
                                (mainFragment.activity as MainActivity).dismissDialogs(false)
                            }
                        }
                        // In standby the now-playing sheet cannot be dragged and is collapsed, any
                        // child screen is popped, and the main menu button is greyed and disabled.
                        nowPlayingFragment.bottomSheetBehavior!!.dragEnabled = false
                        nowPlayingFragment.collapseBottomSheet()
                        (mainFragment.activity as MainActivity).popChildFragment()
                        mainFragment.binding.imageMainMenu.setColorFilter(Color.GRAY)
                        mainFragment.binding.imageMainMenu.isEnabled = false
                    } else {
                        mainFragment.isPowerOn = true
                        mainFragment.binding.layoutMainPowerOff.visibility = View.GONE
                        mainFragment.topFragment?.view?.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                        nowPlayingFragment.view?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                        nowPlayingFragment.bottomSheetBehavior!!.dragEnabled = true
                        mainFragment.binding.imageMainMenu.setColorFilter(Color.WHITE)
                        mainFragment.binding.imageMainMenu.isEnabled = true
                    }
                } else {
                    mainFragment.binding.layoutMainPowerOff.visibility = View.VISIBLE
                    mainFragment.topFragment?.view?.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    nowPlayingFragment.view?.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    nowPlayingFragment.bottomSheetBehavior!!.dragEnabled = false
                    mainFragment.binding.imageMainMenu.setColorFilter(Color.GRAY)
                    mainFragment.binding.imageMainMenu.isEnabled = false
                }
            } else {
                mainFragment.binding.layoutMainPowerOff.visibility = View.VISIBLE
                mainFragment.topFragment?.view?.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
        }
    }

    fun updateDevice(zone: Int, deviceId: String) {
        val device = getDeviceController().deviceList.findDevice(zone, deviceId)
        // Artwork is refreshed from the zone's current input value in the device's input map.
        if (device?.inputMap != null) {
            loadZoneArtwork(zone, device.inputMap!!.getZoneValue(zone), device.info.getUdn())
        }
        val dialog = splashDialog
        // The room list is touched only after the splash is gone or when none was built.
        if (dialog == null || !dialog.isShowing) {
            // a room that became ready after the list was built (its device answered later) joins the list
            val roomList = supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
            if (device != null && device.isPlayable() && device.isControllable && roomList != null && roomList.isAdded
                && roomList.originalList?.none { it.room === device } == true) roomList.refresh(false)
            (supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?)?.updateList()
        }
        (supportFragmentManager.findFragmentByTag("RoomSettingFragment") as RoomSettingFragment?)?.refresh()
        (supportFragmentManager.findFragmentByTag("RoomSettingFragmentForZone") as RoomSettingFragment?)?.refresh()
        // The open room-settings screens (clock and alarm panel, accounts, beam ...) follow the device.
        RoomSettingsFragment.refreshOpenScreens(supportFragmentManager, zone, deviceId)
        // The open setup wizard: its new device's room, once ready, moves it on; the finish page's network-standby row follows.
        (supportFragmentManager.findFragmentByTag("ConnectFragment") as ConnectFragment?)?.apply {
            updateConnectionStatus(deviceId)
            reconnectIfCurrent(deviceId)
        }
        (supportFragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?)?.update(false)
        // The open all-rooms control redraws the room's row (power, mute, volume).
        if (device != null) (supportFragmentManager.findFragmentByTag("AllRoomsControlFragment") as RoomsControlFragment?)?.updateItemVisibility(device)
        // The open sound-field editor closes on an A/B change and follows a new sound program.
        (supportFragmentManager.findFragmentByTag("AlreFenFragment") as AlreFenDialogFragment?)?.apply {
            handleUpdate(deviceId)
            applyDspSelection(deviceId)
        }
        // The open surround (pairing) screens redraw from the device's new state.
        (supportFragmentManager.findFragmentByTag("McSurroundMenuFragment") as McSurroundMenuFragment?)?.apply {
            updateViews(deviceId)
            updatePreview(deviceId)
        }
        (supportFragmentManager.findFragmentByTag("McSurroundBuildFragment") as SurroundBuildFragment?)?.checkBuildStatus(deviceId)
        (supportFragmentManager.findFragmentByTag("McSurroundSoundFragment") as SurroundSettingsFragment?)?.apply {
            onZoneChanged(deviceId)
            updateControls()
        }
        // MainFragment redraws now playing only when the update is for the selected device and
        // zone and the splash is gone.
        if (currentDevice != null && isSplashHidden()) {
            if (currentDevice!!.getId() == deviceId && selectedIndex == zone) {
                (supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?)?.updateNowPlaying()
            }
        }
    }

    override fun onFailure() {
        val roomsFragment = supportFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        if (roomsFragment != null) {
            // The rooms tab's progress bar is hidden at the end of each search.
            roomsFragment.progressBar!!.visibility = View.GONE
        }
        // lastVolume counts finished searches since the splash was shown; from the second one on,
        // removeSplashIfReady receives true.
        lastVolume++
        val dialog = splashDialog
        // A cancelled search, or a splash that is no longer showing, skips the removal.
        if (dialog != null && dialog.isShowing && !isSearchCancelled) {
            // Example: the first finished search after a splash gives lastVolume 1, so removal
            // waits for all saved rooms; the second gives 2, and any online room is then enough.
            if (lastVolume >= 2) {
                removeSplashIfReady(true)
            } else {
                removeSplashIfReady(false)
            }
            // The lambda reads splashDialog when it runs, a second later, so the search goes on
            // only while the splash is still up.
            Handler(Looper.getMainLooper()).postDelayed({ if (splashDialog?.isShowing == true) clearSelection() }, 1000)
        }
    }
    /**
     * Built by hand in onCreate from activity_main and its three required views.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Listener shared by appController and its client manager; set in onCreate.
     */
    lateinit var mainActivityCallbackManager: MainActivityCallbackManager

    /**
     * The DSP controller of this activity, created in onCreate.
     */
    lateinit var mDspManager: DspController

    /**
     * Read-only alias of bindingSplash; it throws until showSplashScreen has run.
     */
    val splashBinding: DeviceListStore
        get() = bindingSplash

    /**
     * The activity_rootview view, which gets the window insets listener in onCreate.
     */
    lateinit var rootView: View

    /**
     * Count of searches finished since the splash was built or the refresh button was pressed;
     * removeSplashIfReady forces removal from 2 on and stops waiting for saved rooms at 5.
     */
    var lastVolume = 0

    companion object {
        /**
         * Argument key set to true in ConnectFragment's bundle when setup starts from the splash's
         * setup button.
         */
        const val SETUP_NEW_LOCATION = "setup_new_location"
        const val DEFAULT_ZONE_INDEX = 0
    }

    /**
     * Built in onCreate with 20; onNewIntent gives it the signed code of a failed cloud setup.
     */
    var alexaSetupErrorReporter: AnalyticsHelper? = null
    /**
     * Built in onCreate with 19; its firebaseAnalytics logs the help, volume, link, background and
     * boot_status events, so those paths expect onCreate to have run.
     */
    var alexaSetupResultReporter: AnalyticsHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launch extras are read first, so the udn, zone, mainview and favorite fields hold the
        // launch request before the first search starts.
        onNewIntent(intent)

        try {
            val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        } catch (e: Exception) {}

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        val layout = view as FrameLayout
        // Each required view missing from activity_main throws with its resource name.
        val mainTabHostLayout = ViewLookup.findChildViewById(view, R.id.layout_fragment_main_tab_host) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.layout_fragment_main_tab_host))
        val roomSelectLayout = ViewLookup.findChildViewById(view, R.id.layout_fragment_roomselect) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.layout_fragment_roomselect))
        val debugModeTextView = ViewLookup.findChildViewById(view, R.id.text_debug_mode) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.text_debug_mode))
        binding = ActivityMainBinding(layout, mainTabHostLayout, roomSelectLayout, debugModeTextView)
        setContentView(layout)

        try {
            val application = application
            // The application object is kept as tempData only if it is a TempData.
            if (application is TempData) {
                this.tempData = application
            }

        } catch (e: Exception) {
            LocationPrefs.checkLogMessage("onCreate getApplication " + e.message)
        }


        // The local-file controller starts with empty ids, index -1, an empty key list, sort type
        // -1 and no streaming; its callback stub wraps the controller itself.
        val dmcController = DmcController()
        dmcController.handler = Handler(Looper.getMainLooper())
        dmcController.deviceId = ""
        dmcController.playId = ""
        dmcController.playIndex = -1
        dmcController.lastUpdateTime = 0L
        dmcController.dmcKeyList = ArrayList<String>()
        dmcController.sortType = -1
        dmcController.streaming = false
        dmcController.callbackStub = CallbackStub(dmcController)
        dmcController.context = this
        dmcController.lastUpdateTime = System.currentTimeMillis()
        this.mDmcServiceConnection = dmcController

        // The callback is attached after the controller is stored, so callbacks arrive on this
        // activity as ClickHandler.
        this.mDmcServiceConnection.activity = this

        // The controller and its callback manager exist before the discovery manager below, which
        // is built with the controller.
        appController = AppController(this)
        mainActivityCallbackManager = MainActivityCallbackManager(this, appController)
        // The same callback manager is given to both appController and its room manager, so both
        // report through one instance.
        appController.clientManager.listener = mainActivityCallbackManager
        appController.listener = mainActivityCallbackManager
        // The room on screen is polled by its controller (the room manager's sync leaves it out).
        appController.enablePolling()

        // currentDevice is still null and selectedIndex 0 here, so the controller starts with no
        // room.
        appController.attachDevice(this.currentDevice, this.selectedIndex)
        zoneController = ZoneController(this, appController)

        // Search results and completions come back to this activity through ResultListener.
        zoneController.listener = this

        // The first search starts here, before the splash is built at the end of onCreate.
        clearSelection()
        val disklavierController = DisklavierController()
        // mDisklavierController starts inactive, with its own main-looper handlers, a
        // DelayedRunnable listener and a ResultHandler in apiAuth.
        disklavierController.active = false
        disklavierController.handler = Handler(Looper.getMainLooper())
        disklavierController.listener = DelayedRunnable(disklavierController, 0)
        disklavierController.context = this
        disklavierController.apiAuth = app.rooms.ResultHandler(Looper.getMainLooper(), disklavierController)
        disklavierController.statusHandler = Handler(Looper.getMainLooper())
        this.mDisklavierController = disklavierController
        // The account helper (the US account service's client) is supported from the start, with
        // this activity as both its host and its listener; the caller's country decides the region.
        val dialogHelper = DialogHelper()
        dialogHelper.supported = true
        dialogHelper.activity = this
        dialogHelper.context = this
        dialogHelper.dialog = app.rooms.ResultHandler(Looper.getMainLooper(), dialogHelper)
        this.mUsMyAccountApiManager = dialogHelper
        // The review and registration helpers read their launch counters from preferences through
        // this activity's context.
        inAppReviewManager = ContextHolder(this)
        userRegistrationPopupManager = RegistrationPrefs(this)
        mDspManager = DspController(this)

        alexaSetupErrorReporter = AnalyticsTracker(this, 20)

        var debugInfo = ""
        // The debug label shows only with the cloud development switch on; debugInfo starts empty,
        // so the cloud text gets no separator in front.
        if (ConnectionUtils.isCloudEnabled(this)) {
            if (debugInfo.isNotEmpty()) {
                debugInfo += " & "
            }
            debugInfo += getString(R.string.text_debug_cloud_development_on)
        }

        val debugModeText = binding.textView as TextView
        if (debugInfo.isNotEmpty()) {
            debugModeText.visibility = View.VISIBLE
            debugModeText.text = debugInfo
        } else {
            debugModeText.visibility = View.GONE
        }

        rootView = findViewById(R.id.activity_rootview)
        // Both hosting fragments are created on each onCreate and added with replace, so one of
        // each sits in its container.
        roomsFragment = RoomsFragment()
        mainTabHostFragment = MainTabHostFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_fragment_roomselect, roomsFragment!!, "RoomsFragment")
        transaction.replace(R.id.layout_fragment_main_tab_host, mainTabHostFragment!!, "MainTabHostFragment")
        // commit is asynchronous, so these fragments cannot be found by tag until the transaction
        // runs after onCreate returns.
        transaction.commit()

        alexaSetupResultReporter = AnalyticsTracker(this, 19)

        // RootInsetsListener receives the window insets of the root view.
        rootView.setOnApplyWindowInsetsListener(RootInsetsListener(this))

        // The splash covers the screen until the search finds the rooms of the saved location.
        showSplashScreen()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // setSelectMode(true) connects the demo devices first, then startDemo hides the
            // progress and fades the splash out.
            R.id.btn_demo_mode -> {
                setSelectMode(true)
                startDemo()
            }
            R.id.btn_connect_to_existing_system -> {
                // Opens the location-choice dialog with this text as its title.
                var message = getString(R.string.text_connect_to_existing_system)
                showMessageDialog(message)
            }
            R.id.btn_setup -> {
                // Setup needs an IP address: with one, the setup wizard opens for a new location;
                // without one, the setup instructions are shown.
                if (CompatHelper.hasIpAddress(this)) {
                    val bundle = Bundle()
                    bundle.putBoolean(SETUP_NEW_LOCATION, true)
                    val connectFragment = ConnectFragment()
                    connectFragment.arguments = bundle
                    connectFragment.show(supportFragmentManager, "ConnectFragment")
                } else {
                    showSetupInstructionDialog()
                }
            }
            R.id.btn_opening_refresh -> {
                // Resets the search count and returns the splash to its searching look: progress
                // visible, the four buttons and the help text hidden.
                lastVolume = 0
                bannerView!!.visibility = View.VISIBLE
                mFadeInViewB!!.visibility = View.GONE
                connectToExistingButton!!.visibility = View.GONE
                demoModeButton!!.visibility = View.GONE
                mFadeInViewG!!.visibility = View.GONE
                debugModeText!!.visibility = View.GONE
            }
            R.id.text_opening_to_find_device -> {
                // Logs a help event from the splash and opens the help page with a VIEW intent.
                val tracker = alexaSetupResultReporter!!
                val bundle = Bundle()
                bundle.putString("action", "help")
                bundle.putString("param1", "splash")

                (tracker.firebaseAnalytics as FirebaseAnalytics).logEvent("web", bundle)
                val uri = "https://manual.vendor.example/av/mc/help/"
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(uri)
                startActivity(intent)

            }
        }
    }

    override fun onKeyUp(keyCode: Int, keyEvent: KeyEvent): Boolean {
        var value = false

        if (keyCode != KeyEvent.KEYCODE_BACK) {

            // Volume keys are consumed on key up too, since onKeyDown handles them; other keys get
            // the default handling.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {

                if (isSplashHidden()) {
                    val fragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying)

                    if (fragment != null && fragment is VolumeKeyFragment) {
                        val volumeKeyFragment = fragment
                    }
                }
            } else {
                return super.onKeyUp(keyCode, keyEvent)
            }

            value = true
        } else {
            // Back takes the first step that applies: collapse the group volume panel, collapse
            // the now-playing detail, switch to the main tab, pop the child overlay, pop the
            // room-select overlay, apply the start-screen rule, and finally exit.
            val groupVolumeFragment = supportFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
            if (groupVolumeFragment != null) {
                if (groupVolumeFragment.groupVolumeView.visibility == View.VISIBLE) {
                    groupVolumeFragment.collapse()
                    return true
                }
            }

            val fragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            if (fragment != null && fragment.isDetailShown()) {
                fragment.collapseBottomSheet()
            } else {
                val tabHostFragment = supportFragmentManager.findFragmentByTag("MainTabHostFragment") as MainTabHostFragment?
                if (tabHostFragment != null) {
                    val navigationBarView: NavigationBarView
                    // The bottom navigation is used when visible, otherwise the navigation rail;
                    // from another tab, back selects the main tab first.
                    if ((tabHostFragment.binding.bottomNavigation as BottomNavigationView).visibility == View.VISIBLE) {
                        navigationBarView = tabHostFragment.binding.bottomNavigation as BottomNavigationView
                        if (R.id.navigation_main != navigationBarView.selectedItemId) {
                            navigationBarView.selectedItemId = R.id.navigation_main
                            return true
                        }
                    } else {
                        navigationBarView = tabHostFragment.binding.navigationRail as NavigationRailView
                        if (R.id.navigation_main != navigationBarView.selectedItemId) {
                            navigationBarView.selectedItemId = R.id.navigation_main
                            return true
                        }
                    }
                }

                val backStackFragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_child)

                if (backStackFragment is OverlayFragment && backStackFragment.isAdded) {
                    backStackFragment.popBackStackSafely()
                } else {
                    val roomSelectFragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_roomselect)
                    if (roomSelectFragment is OverlayFragment && roomSelectFragment.isAdded) {
                        roomSelectFragment.popBackStackSafely()
                    } else {
                        // Example with select_start_screen on: while the splash shows, a selected
                        // room with isSetupComplete false hides the room list instead of exiting.
                        // With it off: once the splash is gone, back shows the room list. Other
                        // cases exit.
                        val option_isSaveSetting = getSharedPreferences("option.dat", Context.MODE_PRIVATE).getBoolean("select_start_screen", true)
                        if (option_isSaveSetting) {
                            if (!isSplashHidden()) {
                                if (currentDevice != null) {
                                    if (!isSetupComplete) {
                                        mainTabHostFragment?.hideRoomSelect(false)
                                        return true
                                    }
                                }
                            }
                        } else {
                            if (isSplashHidden()) {
                                mainTabHostFragment?.showRoomSelect()
                                return true
                            }
                        }

                        // exitApp clears the devices, dismisses the splash and finishes the
                        // activity.
                        exitApp()
                        return true
                    }
                }
            }

            value = true
        }

        return value
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // Volume keys go to the now-playing fragment when it is a VolumeKeyFragment;
                // returning true keeps the system from changing its own volume, even without such
                // a fragment.
                val nowPlayingFragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying)

                if (nowPlayingFragment != null) {
                    if (nowPlayingFragment is VolumeKeyFragment) {
                        nowPlayingFragment.handleKeyEvent(keyCode, keyEvent)
                        val sharedPref = getSharedPreferences("analytics_data", Context.MODE_PRIVATE)
                        // The first hard-key change after each onPause logs one volume event;
                        // onPause sets volume_change back to false.
                        if (!sharedPref.getBoolean("volume_change", false)) {
                            val tracker = alexaSetupResultReporter!!
                            val bundle = Bundle()
                            bundle.putString("action", "change")
                            bundle.putString("param1", "hard_key")
                            (tracker.firebaseAnalytics as FirebaseAnalytics).logEvent("volume", bundle)
                            val editor = sharedPref.edit()
                            editor.putBoolean("volume_change", true)
                            editor.commit()
                        }
                    }
                }

                return true
            }

            else -> return super.onKeyDown(keyCode, keyEvent)
        }
    }
    /**
     * Zone number from the launch extra com.dalratix.av.musiccastcontroller.zone, 0 when absent.
     */
    var retryCount2: Int = 0

    /**
     * When true, the next successful ccssetup token goes to RoutineFragment.sendPresetScenes and
     * the flag is cleared.
     */
    var isVolumeLocked: Boolean = false
    /**
     * When true and isVolumeLocked is false, the token goes to RoutineFragment.pushCcsPresets and
     * the flag is cleared.
     */
    var isPlaybackPaused: Boolean = false

    // Handles incoming intents: Alexa and CCS setup returns, account sign-in callbacks, debug
    // settings from URLs, app links and the share import fallback.
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }

        // setIntent makes getIntent return this intent from now on.
        setIntent(intent)
        // Each intent overwrites the launch request fields; absent extras set them to null, 0 or
        // false.
        lastDeviceUdn = intent.getStringExtra("com.dalratix.av.musiccastcontroller.udn")
        retryCount2 = intent.getIntExtra("com.dalratix.av.musiccastcontroller.zone", 0)
        isDeviceConnected = intent.getBooleanExtra("com.dalratix.av.musiccastcontroller.mainview", false)
        openPresetsOnSelect = intent.getBooleanExtra("com.dalratix.av.musiccastcontroller.favorite", false)

        LocationPrefs.checkMessage("onNewIntent $lastDeviceUdn")

        // Only VIEW intents with data go further: the musiccast scheme by authority, app links by
        // host and path, and any other data as a shared file.
        if (Intent.ACTION_VIEW == intent.action && intent.data != null) {

            if ("musiccast" == intent.data!!.scheme) {

                if ("ccssetup" == intent.data!!.authority) {
                    // Example: error_code 1003 gives category 10, the sign-in-again text and the
                    // suffix (-41003); 2001 gives 20 and 9005 gives 90. A non-numeric code keeps
                    // -1, and integer division gives category 0; a missing code keeps both at -1.
                    // Only 0 counts as success.
                    val strErrorCode = intent.data!!.getQueryParameter("error_code")
                    var errorCode = -1
                    var errorCategory = -1
                    if(strErrorCode != null) {
                        try {errorCode = strErrorCode.toInt()} catch (ex: Exception) {}
                        errorCategory = errorCode / 100
                    }
                    val accessToken = intent.data!!.getQueryParameter("access_token")
                    val refreshToken = intent.data!!.getQueryParameter("refresh_token")
                    val uidNumber = intent.data!!.getQueryParameter("uid_number")
                    val uid = intent.data!!.getQueryParameter("uid")

                    LocationPrefs.checkMessage("ccs Intent $errorCode , $uid , $uidNumber")

                    val fm = supportFragmentManager
                    if (errorCode == 0) {
                        // The login endpoint depends on the cloud development switch.
                        val baseUrl = if(ConnectionUtils.isCloudEnabled(this)) EndpointConfig.getLoginUrl(this) else "https://api.vendor.example/v1/"

                        val sp = this.getSharedPreferences("alexa_setup.dat", Context.MODE_PRIVATE)
                        val editor = sp.edit()
                        // The access token is stored with its time; a refresh token is wrapped in
                        // JSON, encrypted with PayloadCipher and stored as Base64. commit writes
                        // before the routing below.
                        editor.putString("alexa_token",accessToken)
                        editor.putLong("updated_time",System.currentTimeMillis())
                        if(refreshToken != null) {
                            val cipher = PayloadCipher()
                            val json = JSONObject()
                            json.put("refresh_token", refreshToken)
                            val encRT = cipher.encrypt(json.toString())
                            editor.putString("refresh_token", Base64.encodeToString(encRT, Base64.DEFAULT) )
                        }
                        editor.commit()

                        // One token serves one of three waiting actions, in this order, and the
                        // flag is cleared before the call. With no flag and no uid the token is
                        // only stored.
                        if (isVolumeLocked) {
                            isVolumeLocked = false
                            val rf = fm.findFragmentByTag("RoutineFragment") as RoutineFragment?
                            rf?.sendPresetScenes(accessToken, baseUrl)
                        } else if (isPlaybackPaused) {
                            isPlaybackPaused = false
                            val rf = fm.findFragmentByTag("RoutineFragment") as RoutineFragment?
                            rf?.pushCcsPresets(accessToken, baseUrl)
                        } else if (uid != null){
                            val args = Helpers.createPairBundle("access_token",accessToken,"uid_number",uidNumber)
                            args.putString("uid", uid)
                            val df = AlexaRegistrationDialogFragment()
                            df.arguments = args
                            // Shown under the tag that the app-link branch below looks up.
                            df.show(fm, "AlexaRegistrationFragment")
                        }
                    } else {  // Error of Access Token retrieval
                        val df = AlertDialogFragment(this)
                        var errorDialogText = R.string.text_alexa_setup_error
                        df.setTitle(R.string.text_alexa_setup_error)
                        when (errorCategory) {
                            10 -> errorDialogText = R.string.text_alexa_setup_error_signin_again
                            20 -> errorDialogText = R.string.text_alexa_setup_error_enabling_skill
                            90 ->  errorDialogText = R.string.text_alexa_setup_error_abnormal
                        }
                        df.setMessage(StringBuilder().append(resources.getString(errorDialogText)).append("(-4")
                            .append(errorCode).append(")").toString())
                        df.setPositiveButton(R.string.text_ok, DismissListener(2))
                        df.show(supportFragmentManager, null)

                        // The same signed code goes to both reporters.
                        val errorCodeWithSign = "-4$errorCode"
                        alexaSetupErrorReporter!!.recordConnectError(errorCodeWithSign, null)
                        alexaSetupResultReporter!!.logCloudSetupFailure(errorCodeWithSign)
                     }

                } else if("airable-lwa" == intent.data!!.authority) {
                    // The state parameter is passed on as the result, with null for the code.
                    val code: String? = intent.data!!.getQueryParameter("state")
                    LocationPrefs.checkMessage("AIRABLE_LWA state=$code")
                    val afd = supportFragmentManager.findFragmentByTag("AccountManageFragment") as AccountManageFragment?
                    afd?.onAuthResult(code, null)

                } else if("qobuz-oauth" == intent.data!!.authority) {
                    // Here the result is "authorized" and the code_autorisation parameter carries
                    // the code; the log records only whether it arrived.
                    val code: String? = intent.data!!.getQueryParameter("code_autorisation")
                    LocationPrefs.checkMessage("QOBUZ_CODE_AUTORISATION code received=${code != null}")
                    val afd = supportFragmentManager.findFragmentByTag("AccountManageFragment") as AccountManageFragment?
                    afd?.onAuthResult("authorized", code)
                } else if("debug" == intent.data?.authority){
                    val objAsBase64 = intent.data?.getQueryParameter("object")
                    LocationPrefs.checkMessage("URL_SCHEME_HOST_DEBUG object. $objAsBase64")
                    if(objAsBase64 != null) {
                        // The object parameter is URL-safe Base64 without padding; bad Base64
                        // becomes null and nothing changes.
                        val objAsByteArray: ByteArray? = try { Base64.decode(objAsBase64, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
                        catch (e: IllegalArgumentException) {null}
                         if(objAsByteArray != null) {
                             val cipher = PayloadCipher()
                             val obj: String? = cipher.decryptToString(objAsByteArray)
                             // Only a decrypt status of 0 with a result is used; text that is not
                             // JSON ends the method.
                             if( cipher.decryptStatus == 0 && obj != null){
                                 LocationPrefs.checkMessage("URL_SCHEME_HOST_DEBUG= $obj")
                                 val json: JSONObject?
                                 try { json = JSONObject(obj) } catch (e: JSONException) { return }

                                 var cloud = false
                                 // A missing key leaves its flag false, and both flags are then
                                 // written.
                                 try { cloud = json.getBoolean("cloud") } catch(e: Exception)  {  }  // if "cloud" ket not exists, Error occurr

                                 var itemList = false
                                 try { itemList = json.getBoolean("model_list") } catch(e: Exception)  { }  // if "model_list" ket not exists, Error occurr

                                 try {
                                     val sp = this.getSharedPreferences("debug_development", Context.MODE_PRIVATE)
                                     val editor = sp.edit()
                                     editor.putBoolean("cloud", cloud)
                                     editor.putBoolean("model_list", itemList)
                                     editor.commit()
                                 } catch (e: JSONException) {}
                             }
                        }
                    }
                }
            } else if(("api.vendor.example" == intent.data!!.host
                    || "cdn1.vendor.example" == intent.data!!.host
                    || "cdn2.vendor.example" == intent.data!!.host
                    || "cdn3.vendor.example" == intent.data!!.host)
                      && "/applink" == intent.data!!.path) {

                // App links count only on the listed hosts with path /applink, and only while the
                // registration dialog is open; otherwise the link does nothing.
                val code = intent.data!!.getQueryParameter("code")  // null when access_denied
                val state = intent.data!!.getQueryParameter("state")
                val error = intent.data!!.getQueryParameter("error")
                val errorDesc = intent.data!!.getQueryParameter("error_description")
                LocationPrefs.checkMessage("AlexaAppToAppLink code received= ${code != null}")
                LocationPrefs.checkMessage("AlexaAppToAppLink state= $state")
                LocationPrefs.checkMessage("AlexaAppToAppLink error= $error")
                LocationPrefs.checkMessage("AlexaAppToAppLink error_desc= $errorDesc")

                val afd = supportFragmentManager.findFragmentByTag("AlexaRegistrationFragment") as AlexaRegistrationDialogFragment?
                if (afd != null) {
                    if(code != null) {
                        // With a code, the dialog shows progress and a task posts the code as a
                        // one-field JSON object to the service's skill/smart/enable path with
                        // request id 49416; the task name carries the dialog's access token.
                        afd.progressView!!.visibility = View.VISIBLE
                        // Invoke CCS API
                        val client = afd.ccsClient!!
                        val token = afd.accessToken

                        val dataObject = JSONObject()
                        try {dataObject.put("amazon_code", code)} catch (e: JSONException) {}
                        var paramsJsonStr = dataObject.toString()
                        LocationPrefs.checkMessage("CCS enableAmazonSmartSkill")
                        val scope = TunerScope(
                            client,
                            client.serviceName + "skill/smart/enable",
                            paramsJsonStr,
                            49416
                        )
                        scope.name = token  //task name as access token for argument
                        scope.launch()
                        return
                    } else {
                        var message : Int
                        var error2UserMessage : Int
                        // Errors map to a snackbar text: access_denied and unknown errors return
                        // silently, a missing error shows the general access error with 0, and the
                        // listed errors use 1.
                        when (error) {
                            null -> {
                                message = R.string.text_access_error
                                error2UserMessage = 0 // show error only
                            }
                            "access_denied" -> {
                                // Reject
                                return
                            }
                            "unsupported_response_type" , "invalid_scope" -> {
                                message = R.string.text_a2a_invalid_request
                                error2UserMessage = 1
                            }
                            "server_error" -> {
                                message = R.string.text_a2a_server_error
                                error2UserMessage = 1
                            }
                            "temporarily_unavailable" -> {
                                message = R.string.text_a2a_temp_unavailable
                                error2UserMessage = 1
                            }
                            "invalid_request" , "unauthorized_client" -> {
                                message = R.string.text_a2a_invalid_request
                                error2UserMessage = 1
                            }
                            else -> {
                                // do nothing here
                                return

                            }
                        }
                        UiHelper.showViewSnackbarRes(afd.fragmentView, message, error2UserMessage)
                    }
                }

            } else {
                // Shared Media File
                val uri = intent.data!!
                // Data in the app's own package-named scheme is ignored here.
                if ("com.dalratix.av.musiccastcontroller" == uri.scheme) {
                    return
                }

                // If a splash was built since the last reset, the state is reset before the
                // import.
                if (!initialized) {
                    rebootSelf()
                }
                // ShareImporter takes the whole intent from here.
                ShareImporter(this).importShareData(intent)
            }
        }
    }
    override fun onPause() {
        super.onPause()
        // Outside multi-window mode the pause work runs here; in multi-window mode onStop does it.
        if (!isInMultiWindow()) {
            this.onAppPaused()
        }

        // Analytics are sent only while the phone has an IP address, after the controller is
        // refreshed.
        if (CompatHelper.hasIpAddress(this)) {
            deviceController.refresh()
            for (i in 0 until deviceController.deviceList.devices.size) {
                val d = deviceController.deviceList.getDevice(i)
                // A link event is logged for each playable, controllable, linked non-demo room,
                // with its zone id and two source fields.
                if (d != null && d.isPlayable() && !d.info.isDemo() && d.isControllable && d.isLinkedRoom) {
                    val model = d.info.modelName()
                    val id = d.currentZoneId
                    val ip = d.syncSource?.suffix
                    val nt = d.syncSource?.tag
                    val hr = alexaSetupResultReporter!!
                    val summary = Bundle()
                    summary.putString("action", "link")
                    summary.putString("param1", id)
                    summary.putString("param2", ip)
                    summary.putString("param3", nt)
                    summary.putString("model", model)
                    (hr.firebaseAnalytics as FirebaseAnalytics).logEvent("background", summary)
                }
            }
            // settings is filled only outside demo mode with a current device; if it stays empty,
            // room_info and sound_settings are skipped, while app_settings is sent either way.
            val settings: MutableMap<String, String?> = mutableMapOf()
            if (!analyticsSuppressed) {
                if (deviceController.currentDevice != null) {
                    // The hour is 0 to 23 in the phone's time zone, from the pattern H.
                    settings["hour"] = SimpleDateFormat("H").format(Date())
                    settings["model_name"] = deviceController.currentDevice?.modelInfo?.name
                    // input is music_play while local-file playback is listed for the device,
                    // otherwise the tag of its source.
                    settings["input_id"] = if (mDmcServiceConnection.isCurrentDeviceListed) "music_play" else deviceController.currentDevice?.syncSource?.tag
                }
            }

            if (settings.isNotEmpty()) {

                if (!analyticsSuppressed) {
                    if (deviceController.currentDevice != null) {
                        val settings2: MutableMap<String, String?> = mutableMapOf()
                        settings2["zone_id"] = deviceController.currentDevice?.currentZoneId
                        // server for a linked room, client for a linked member, empty otherwise;
                        // mcss_role uses the status detail only for paired or slave roles.
                        settings2["distribution_role"] = if (deviceController.currentDevice?.isLinkedRoom ?: false) "server" else if (deviceController.currentDevice?.isLinked ?: false) "client" else ""
                        settings2["mcss_role"] = if (deviceController.currentDevice?.isMainRoomPaired ?: false || deviceController.currentDevice?.isSlaveSpeakerRole() ?: false) (deviceController.currentDevice?.status?.detail?.c as String?).toString() else ""

                        // Example: three playable, controllable rooms in two location ids, one of
                        // them in standby, give location_num 2 and device_num 2. The all-zero id
                        // is not counted.
                        val wifiRegions = ArrayList<String?>()
                        var participants = 0
                        for(i: Int in 0 until deviceController.deviceList.devices.size) {
                            val device = deviceController.deviceList.getDevice(i)
                            if (device != null && device.isPlayable() && !device.info.isDemo()) {
                                val wireless = device.location
                                val region = wireless!!.primary
                                if (!"00000000000000000000000000000000".equals(region) && !wifiRegions.contains(region)) {
                                    wifiRegions.add(region);
                                }
                                if(device.isControllable && "standby" != device.zoneStatus?.power) {
                                    participants++;
                                }
                            }
                        }
                        settings2["location_num"] = wifiRegions.count().toString()
                        settings2["device_num"] = participants.toString()
                        (alexaSetupResultReporter!!.firebaseAnalytics as FirebaseAnalytics).logEvent("background", Bundle().apply {
                            putString("action", "room_info")
                            putString("hour", settings["hour"])
                            putString("model", settings["model_name"])
                            putString("input", settings["input_id"])
                            putString("param1", settings2["zone_id"])
                            putString("param2", settings2["distribution_role"])
                            putString("param3", settings2["mcss_role"])
                            putString("param4", settings2["location_num"])
                            putString("param5", settings2["device_num"])
                        })
                    }
                }

                //sound settings
                if (!analyticsSuppressed) {
                    if (deviceController.currentDevice  != null) {
                        // The reported program follows a precedence: direct over pure_direct over
                        // surround_ai over the sound program. Example: a room with surround_ai on
                        // and the pure_direct flag set reports pure_direct. A missing source turns
                        // into the text "null" through toString.
                        val sound_program = if (deviceController.currentDevice?.hasZoneFeature("sound_program") == true) deviceController.currentDevice?.syncSource?.region2.toString() else ""
                        val surround_ai = if (deviceController.currentDevice?.hasZoneFeature("surround_ai") == true) {
                            if (deviceController.currentDevice?.syncSource?.enabled == true) "surround_ai" else sound_program
                        } else {
                            sound_program
                        }
                        val pure_direct = if (deviceController.currentDevice?.hasZoneFeature("pure_direct") == true) {
                            if (deviceController.currentDevice?.syncSource?.muted == true) "pure_direct" else surround_ai
                        } else {
                            surround_ai
                        }
                        val direct = if (deviceController.currentDevice?.hasZoneFeature("direct") == true) {
                            if (deviceController.currentDevice?.syncSource?.active == true) "direct" else pure_direct
                        } else {
                            pure_direct
                        }
                        val surr_decoder_type = if (deviceController.currentDevice?.hasZoneFeature("surr_decoder_type") == true) deviceController.currentDevice?.syncSource?.code.toString() else ""
                        // Two-state features report their name or disable, value features their
                        // value as text, and unsupported features an empty string.
                        val enhancer = if (deviceController.currentDevice?.hasZoneFeature("enhancer") == true) if (deviceController.currentDevice?.syncSource?.locked == true) "enhancer" else "disable" else ""
                        val dialogue_level = if (deviceController.currentDevice?.hasZoneFeature("dialogue_level") == true) deviceController.currentDevice?.syncSource?.top.toString() else ""
                        val dialogue_lift = if (deviceController.currentDevice?.hasZoneFeature("dialogue_lift") == true) deviceController.currentDevice?.syncSource?.padding.toString() else ""
                        val tone_control = if (deviceController.currentDevice?.hasZoneFeature("tone_control") == true) deviceController.currentDevice?.syncSource?.title.toString() else ""
                        val equalizer = if (deviceController.currentDevice?.hasZoneFeature("equalizer") == true) deviceController.currentDevice?.syncSource?.summary.toString() else ""
                        val sleep = if (deviceController.currentDevice?.hasZoneFeature("sleep") == true) deviceController.currentDevice?.syncSource?.sequence.toString() else ""
                        val party_mode = if (deviceController.currentDevice?.hasDeviceFeature("party_mode") == true) if (deviceController.currentDevice?.syncSource?.shuffled == true) "party_mode" else "disable" else ""
                        val settings2 = mapOf(
                            "sound_program" to direct,
                            "surround_decoder_type" to surr_decoder_type,
                            "enhancer" to enhancer,
                            "dialogue_level" to dialogue_level,
                            "dialogue_lift" to dialogue_lift,
                            "tone_mode" to tone_control,
                            "eq_mode" to equalizer,
                            "sleep_timer" to sleep,
                            "party_mode" to party_mode
                        )
                        (alexaSetupResultReporter!!.firebaseAnalytics as FirebaseAnalytics).logEvent("background", Bundle().apply {
                            putString("action", "sound_settings")
                            putString("hour", settings["hour"])
                            putString("model", settings["model_name"])
                            putString("input", settings["input_id"])
                            putString("param1", settings2["sound_program"])
                            putString("param2", settings2["surround_decoder_type"])
                            putString("param3", settings2["enhancer"])
                            putString("param4", settings2["dialogue_level"])
                            putString("param5", settings2["dialogue_lift"])
                            putString("param6", settings2["tone_mode"])
                            putString("param7", settings2["eq_mode"])
                            putString("param8", settings2["sleep_timer"])
                            putString("param9", settings2["party_mode"])
                        })
                    }
                }
            }

            //app settings
            val selection = mainTabHostFragment
            // Example: a shown room list gives rooms, an expanded now-playing sheet gives
            // now_playing; otherwise the first shown of the main, routine and settings containers,
            // else now_playing. No tab host gives an empty string.
            val last_screen = if (selection != null) {
                if (selection.roomSelectView?.isShown == true) "rooms"
                else {
                    val classicNp: NowPlayingFragment? = selection.parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                    if (classicNp == null || !classicNp.isBottomSheetExpanded) {
                        if (selection.binding.mainContainer.isShown) "main"
                        else {
                            if (selection.binding.routineContainer.isShown) "routine"
                            else {
                                if (selection.binding.settingsContainer.isShown) "settings" else "now_playing"
                            }
                        }
                    } else {
                        "now_playing"
                    }
                }
            } else {
                ""
            }
            val t = deviceController.currentDevice?.location?.primary
            // The routine count comes from the preset JSON saved for the current device's location
            // primary id; with none saved it stays empty.
            val key = "room_preset_json" + t
            val savedJson = getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE)
                .getString(key, null)
            var routine_json = savedJson

            var routine_num = ""
            if (routine_json != null) {
                try {
                    val jo = JSONObject(routine_json)
                    // a preset without routines counts as an empty list
                    val ja = try {
                        jo.getJSONArray("routines")
                    } catch (ex: Exception) {
                        JSONArray()
                    }
                    routine_num = ja.length().toString()
                } catch (ex: JSONException) {
                    LocationPrefs.checkMessage("getRoutines " + ex.message)
                }
            }
            // Each option is reported as a fixed word, using the same default as where the option
            // is read elsewhere in this activity.
            val list_height = getSharedPreferences("room_list_setting.dat", Context.MODE_PRIVATE).getBoolean("key_room_list_height", true)
            val rooms_cell = if (list_height) "regular" else "compact"
            val prefs = getSharedPreferences("option.dat", Context.MODE_PRIVATE)
            val start_screen = if (prefs.getBoolean("select_start_screen", true)) {
                "recent_room"
            } else {
                "rooms_list"
            }
            val the_screen_on = if (prefs.getBoolean("screen_on", false)) {
                "screen_on"
            } else {
                "disable"
            }
            val volume_fade = if (prefs.getBoolean("volume_fade", true)) {
                "volume_fade"
            } else {
                "disable"
            }
            // Night modes undefined, no and yes map to undefine, light and dark; any other value
            // gives an empty string.
            val theme = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    "undefine"
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    "light"
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    "dark"
                }
                else -> {
                    ""
                }
            }

            val show_notification = if (prefs.getBoolean("show_notification", true)) {
                "show_notification"
            } else {
                "disable"
            }
            val volume_control_notification = if (prefs.getBoolean("use_notification_volume_provider", false)) {
                "notification_volume_provider"
            } else {
                "disable"
            }

            val settings2 = mapOf(
                "last_screen" to last_screen,
                "routine_num" to routine_num,
                "rooms_cell" to rooms_cell,
                "boot_screen" to start_screen,
                "keep_screen_on" to the_screen_on,
                "safe_volume" to volume_fade,
                "theme" to theme,
                "show_notification" to show_notification,
                "volume_control_notification" to volume_control_notification
            )

            (alexaSetupResultReporter!!.firebaseAnalytics as FirebaseAnalytics).logEvent("background", Bundle().apply {
                putString("action", "app_settings")
                putString("param1", settings2["last_screen"])
                putString("param2", settings2["routine_num"])
                putString("param3", settings2["rooms_cell"])
                putString("param4", settings2["boot_screen"])
                putString("param5", settings2["keep_screen_on"])
                putString("param6", settings2["safe_volume"])
                putString("param7", settings2["theme"])
                putString("param8", settings2["show_notification"])
                putString("param9", settings2["volume_control_notification"])
            })
            val pref = getSharedPreferences("analytics_data", Context.MODE_PRIVATE)
            // Resets the hard-key flag so the first volume key press of the next session is
            // logged.
            pref.edit().putBoolean("volume_change", false).commit()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and the first result decide what happens.
        if (permissions.isNotEmpty()) {
            val h = supportFragmentManager
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Audio or storage granted: the local library reopens when the main tab shows
                // after the splash, and storage also refreshes the location row of app settings.
                // Location granted lets the setup wizard continue its search.
                if (Manifest.permission.READ_MEDIA_AUDIO == permissions[0]) {
                    //refresh the libraries
                    val sFrag = h.findFragmentByTag("SourceFragment") as SourceFragment?
                    if (isSplashHidden() && mainTabHostFragment!!.navigationItemId == R.id.navigation_main && sFrag != null) {
                        try {
                            sFrag.showLocalParent()
                        } catch (ex: Exception) {
                            // ignored
                        }
                    }
                } else if (Manifest.permission.POST_NOTIFICATIONS == permissions[0]) {
                    //do nothing
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE == permissions[0]) {
                    val sFrag = h.findFragmentByTag("SourceFragment") as SourceFragment?
                    if (isSplashHidden() && mainTabHostFragment!!.navigationItemId == R.id.navigation_main && sFrag != null) {
                        try {
                            sFrag.showLocalParent()
                        } catch (ex: Exception) {
                            // ignored
                        }
                    }
                    val sFrag2 = h.findFragmentByTag("AppSettingsFragment") as AppSettingsDialogFragment?
                    if (sFrag2 != null) {
                        try {
                            sFrag2.refreshLocation()
                        } catch (ex: Exception) {
                            // ignored
                        }
                    }
                } else if (Manifest.permission.ACCESS_FINE_LOCATION == permissions[0]) {
                    val listener = h.findFragmentByTag("ConnectFragment") as DeviceSetupFragment?
                    listener?.checkLocationAndSearch()
                }
            } else {// no permissions granted.
                // A denial of storage, audio or location is explained by showPermissionDialog; a
                // notification denial shows the notice of the tab on screen, main or settings.
                if (Manifest.permission.READ_EXTERNAL_STORAGE == permissions[0] || Manifest.permission.READ_MEDIA_AUDIO == permissions[0]) {
                    showPermissionDialog(permissions[0])
                } else if (Manifest.permission.ACCESS_FINE_LOCATION == permissions[0]) {
                    showPermissionDialog(permissions[0])
                } else if (Manifest.permission.POST_NOTIFICATIONS == permissions[0]) {
                    val mainTabFragment = h.findFragmentByTag("MainTabHostFragment") as TabHostFragment?
                    if (mainTabFragment != null && mainTabFragment.navigationItemId == R.id.navigation_main) {
                        val sFrag = h.findFragmentByTag("SourceFragment") as SourceFragment?
                        sFrag?.showNotificationDialog()
                    } else if (mainTabFragment != null && mainTabFragment.navigationItemId == R.id.navigation_settings) {
                        val sFrag = h.findFragmentByTag("AppSettingsFragment") as AppSettingsDialogFragment?
                        sFrag?.showNotificationPermissionDialog()
                    }
                }
            }
        }
    }
    /**
     * Set in showSplashScreen to the splash's find-device help text.
     */
    var debugModeText: TextView? = null
    var rootLayout: View? = null
    /**
     * Alias of zoneController.
     */
    val mDeviceDescription: DeviceDiscoveryManager
        get() = zoneController
    var ixdavanNoticeDialog: AlertDialogFragment? = null
    /**
     * Alias of appController as a DeviceCommander.
     */
    val mDeviceController: DeviceCommander
        get() = appController


    fun checkPermissions(permissions: Array<String>?): Boolean {
        // Below API 23 permissions come with the install and true is returned. From API 30
        // WRITE_EXTERNAL_STORAGE is left out of both the check and the request. If any remaining
        // one is missing, the whole list is requested with code 0, the answer arrives in
        // onRequestPermissionsResult, and false is returned; an empty list returns true.
        val currentSdkVersion = Build.VERSION.SDK_INT
        if (currentSdkVersion >= Build.VERSION_CODES.M) {
            // From API 23 on, permissions must not be null.
            var needRequestPermissionList = permissions!!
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
                requestPermissions(needRequestPermissionList, 0)
            }
            return false
        } else {
            return true
        }
    }

    fun removeSplashIfReady(force: Boolean) {
        // Steps: dismiss when enough rooms are online; wait until discovery is ready; switch to
        // another saved location that has a playable room; once the location has no rooms or five
        // searches passed, show the fallback buttons and the not-found alert; last, offer another
        // location found on the network.
        val splashLocal = splashDialog
        val bannerView = bannerView
        val demoButton = demoModeButton
        val connectButton = connectToExistingButton
        val fadeInB = mFadeInViewB

        // No splash to remove.
        if (splashLocal == null) return
        // Missing splash views end the call as well.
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
        // roomCount counts the saved rooms whose service id matches the current location.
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
            // Example: three saved rooms with two online: the first search waits and the second,
            // forced, dismisses. Three online dismiss at once.
            if (force || mDeviceController.countOnlineClients() >= roomCount) {
                bannerView.visibility = View.INVISIBLE
                dismissOpenDialogs()
                return
            }
        }

        // Nothing else to do until the device description is ready.
        if (!mDeviceDescription.ready || !mDeviceController.hasDuplicateName()) return

        // No devices are online yet. If a playable device belongs to another saved
        // location, switch to that location.
        run {
            // Example: saved location A has no online room but a playable client belongs to saved
            // location B, so B becomes current with its name, the fragments reload and the splash
            // goes.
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
                                    refreshFragments(true)
                                    bannerView.visibility = View.INVISIBLE
                                    dismissOpenDialogs()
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
            // The banner fades out over 500 ms and is set invisible at the end; the refresh, demo
            // and setup buttons fade in only if not yet visible, so a later call does not restart
            // their animations.
            if (bannerView.visibility == View.VISIBLE) {
                val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
                fadeOut.interpolator = AccelerateDecelerateInterpolator()
                fadeOut.duration = 500
                fadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        bannerView.visibility = View.INVISIBLE
                        bannerView.animation = null
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
                bannerView.startAnimation(fadeOut)
            }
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
            // The not-found alert and the help link are tied to the setup button's fade-in, so
            // they appear again only after that button has been hidden, as the refresh button
            // does.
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
                    // Status codes: -206 no IP, -205 all-zero gateway, -204 all-zero phone IP,
                    // -203 gateway changed since the last pause, -202 some saved rooms of this
                    // location with version 0 are seen but not controllable, -201 none of them
                    // are.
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
                                    // An empty saved gateway counts as the same network.
                                    if (oldGateway!!.isEmpty() || newGateway == oldGateway) {
                                        var count = 0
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
                            // Example message: the reason text, a line break and (Code -203). A
                            // showing alert is dismissed first, so only one remains.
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
                        // The Firebase helper is set in onCreate; the not-found status goes to the
                        // "boot_status" event with action "not_found".
                        val analytics = alexaSetupResultReporter!!
                        // boot_status gets action not_found with the status code as error.
                        val analyticsBucket = Helpers.createPairBundle(
                            "action",
                            "not_found",
                            "error",
                            status.toString()
                        )
                        (analytics.firebaseAnalytics as FirebaseAnalytics).logEvent("boot_status", analyticsBucket)
                    }
                }

                // Show the debug label.
                if (location != null) {
                    // The help text becomes clickable and opens the help page through onClick.
                    debugModeText?.visibility = View.VISIBLE
                    debugModeText?.setOnClickListener(this)
                }
            }

            // Look for a playable device outside the offline location that is not a demo device.
            var secondaryLocation: String? = null
            var secondaryName: String? = null
            // Takes the first playable client whose location id is not all zeros and whose address
            // is not a demo address.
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
            // With such a location and the splash still up, a showing location dialog is
            // refreshed, and the connect button fades in once, opening the dialog unless the
            // not-found alert is showing.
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
            // Only devices that report a version go in. Example: a device at a known control URL
            // with the same UDN is skipped; a different UDN at that URL is passed to updateDevice.
            if (client.hasYxcVersion()) {
                val url = client.controlUrl
                val zoneController = mDeviceController.clientManager.findDevice(0, url)
                if (zoneController == null || zoneController.deviceInfo.udn != client.udn) {
                    mDeviceController.updateDevice(client)
                }
            }
        }
    }

    fun dismissDialogs(all: Boolean) {
        val fm = supportFragmentManager
        try {
            var dismissAlerts = true
            // With all, three editing screens close as well, and the alert and menu stay open on
            // the settings tab. Without all, they stay open off the main tab unless the
            // now-playing sheet is expanded.
            if (all) {
                (fm.findFragmentByTag("EditGalreRixFragment") as RoutineEditFragment?)?.dismiss()
                (fm.findFragmentByTag("GroupChildSelectFragment") as GroupChildSelectFragment?)?.dismissSelf()
                (fm.findFragmentByTag("AlarmSleepFragment") as AlarmSleepFragment?)?.dismiss()
                if (mainTabHostFragment!!.navigationItemId == R.id.navigation_settings) dismissAlerts = false
            } else {
                val current = fm.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
                if (mainTabHostFragment!!.navigationItemId != R.id.navigation_main) {
                    if (current == null || current.isBottomSheetExpanded == false) dismissAlerts = false
                }
            }

            // One try block covers the whole list, so an exception from one dismiss skips the
            // dismissals after it.
            if (dismissAlerts) {
                (fm.findFragmentByTag("DefaultAlertDialog") as AlertDialogFragment?)?.dismiss()
                (fm.findFragmentByTag("OptionMenuFragment") as OptionMenuFragment?)?.dismiss()
            }
            (fm.findFragmentByTag("SearchTextFragment") as SearchTextDialogFragment?)?.dismiss()
            (fm.findFragmentByTag("TunerAutoPresetFragment") as AutoPresetDialogFragment?)?.dismiss()
            (fm.findFragmentByTag("BluetoothFragment") as BluetoothSettingFragment?)?.dismiss()
            (fm.findFragmentByTag("McPlaylistSortFragment") as GalreRixSortFragment?)?.dismiss()
            (fm.findFragmentByTag("NetPresetSortFragment") as PresetSortFragment?)?.dismiss()
            (fm.findFragmentByTag("TunerPresetSortFragment") as DialogFragment?)?.dismiss()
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
        // When discovery is not ready it is reset before the devices are cleared.
        if (!mDeviceDescription.ready) {
            mDeviceDescription.reset()
        }
        // Devices are cleared and a showing splash is dismissed before the activity finishes.
        mDeviceController.clearDevices()
        if (splashDialog != null && splashDialog!!.isShowing) {
            splashDialog!!.dismiss()
        }
        this@MainActivity.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally does not call super.
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        // A showing splash is dismissed with the activity so its window is not left behind; errors
        // are logged.
        super.onDestroy()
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
        // The splash gate and demo mode are reset, so a recreated activity can build a new splash
        // and starts outside demo mode.
        super.onRestoreInstanceState(savedInstanceState)
        initialized = true
        analyticsSuppressed = false
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // Intentionally does not call super.
    }

    override fun onResume() {
        // onResume and onPause carry the work outside multi-window mode, onStart and onStop inside
        // it; each pair uses the same test.
        super.onResume()
        if (!isInMultiWindow()) onAppResumed()
    }

    override fun onStart() {
        super.onStart()
        if (isInMultiWindow()) onAppResumed()
    }

    override fun onStop() {
        super.onStop()
        if (isInMultiWindow()) onAppPaused()
    }

    // ---- members the fragments, listeners and dialogs call ----

    /**
     * Controller of the room on screen; fragments take it from here.
     */
    val deviceController: DeviceCommander
        /**
         * JvmName keeps this getter from clashing with the getDeviceController() function, which
         * would otherwise have the same JVM signature.
         */
        @JvmName("deviceControllerProperty") get() = appController

    /**
     * Returns the same object as the property, for callers that call a function.
     */
    fun getDeviceController(): DeviceCommander = appController

    /**
     * Connection to the local-file media service.
     */
    val dmcServiceConnection: DmcController
        get() = mDmcServiceConnection

    /**
     * Client of the account service.
     */
    val usMyAccountApiManager: Account
        get() = mUsMyAccountApiManager

    /**
     * The device search. Kotlin callers read it as a property, Java and some Kotlin callers call
     * getDeviceDescription2().
     */
    val deviceDescription2: DeviceDiscoveryManager
        /**
         * Same JvmName reason as deviceController, here for getDeviceDescription2().
         */
        @JvmName("deviceDescription2") get() = zoneController

    fun getDeviceDescription2(): DeviceDiscoveryManager = zoneController

    /**
     * True when the splash is gone or was never shown.
     */
    fun isSplashHidden(): Boolean {
        val splash = splashDialog
        // A null splash counts as hidden.
        return splash == null || !splash.isShowing
    }

    /**
     * Dismisses the splash at once. It backs up the fade-out started by dismissOpenDialogs, whose
     * end listener normally does this.
     */
    fun dismissDialog() {
        // splashDialog is set to null afterwards, so isSplashHidden reports true and later timers
        // return at once.
        val splash = splashDialog ?: return
        try {
            if (splash.isShowing) {
                splash.dismiss()
            }
        } catch (e: Exception) {
            LocationPrefs.checkLogMessage("dismissDialog $e")
        }
        splashDialog = null
    }

    /**
     * Leaves the splash for the demo rooms that setSelectMode(true) has just connected.
     */
    fun startDemo() {
        // Hides the splash progress and fades the splash out through dismissOpenDialogs.
        bannerView?.visibility = View.INVISIBLE
        dismissOpenDialogs()
    }

    /**
     * Starts a device search (renderers, with the devices cached for this network) unless one is
     * still running. Each finished search is reported to onFailure.
     */
    fun clearSelection() {
        zoneController.listener = this
        // true here and false in startDeviceScan; the listener is set again each time so results
        // come to this activity.
        zoneController.startSearch(0, true)
    }

    /**
     * Searches again for renderers, as on resume, unless a search is still running.
     */
    fun startDeviceScan() {
        zoneController.listener = this
        zoneController.startSearch(0, false)
    }

    /**
     * The network changed while the app was paused: the rooms found on the old network are
     * dropped, a new search starts and the splash covers the screen until rooms are found.
     */
    fun restartConnection() {
        // rebootSelf runs first because it sets initialized to true, which showSplashScreen needs
        // before it builds the new splash.
        rebootSelf()
        clearSelection()
        showSplashScreen()
    }

    /**
     * Brings the hosted fragments and the power-off overlay up to the current device state.
     */
    fun refreshState() {
        // refreshFragments(false) redraws without rebuilding the room tabs.
        refreshFragments(false)
        updatePowerState()
    }

    /**
     * Redraws now playing on the main tab and in the now-playing sheet.
     */
    fun updateNowPlaying() {
        (supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?)?.updateNowPlaying()
        (supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?)?.onRoomDataChanged()
    }

    /**
     * Tells the user that the selected room plays from an outside app (AirPlay, Spotify), which
     * controls it.
     */
    fun showExternalControlNotice() {
        UiHelper.showActivitySnackbarRes(this, R.string.text_external_control_notice, 0)
    }

    fun launchAppOrMarket(packageName: String, udn: String?) {
        // Delegates to launchApp.
        launchApp(packageName, udn)
    }

    fun launchComponentWithUrl(packageName: String?, className: String, udn: String?) {
        launchComponent(packageName, className, udn)
    }

    fun showIxdavanSelection(zoneIndex: Int, ixdavanUtil: IxdavanLookup, controlUrl: String?) {
        // Opens the notice dialog, not the candidate list; selectCdToc opens the list.
        showIxdavanNoticeDialog(zoneIndex, ixdavanUtil, controlUrl)
    }

    fun selectCdToc(ixdavanUtil: IxdavanLookup) {
        showIxdavanSelectDialog(ixdavanUtil)
    }

    /**
     * The disc changed: the CD lookup dialogs of the old disc are closed.
     */
    fun refreshSources() {
        // Closes the notice and selection dialogs if they are shown.
        dismissSearchDialogs()
    }

    /**
     * Adding a device needs the Wi-Fi network; without it the setup instructions are shown.
     */
    fun openAddDevice() {
        showSetupInstructionDialog()
    }

    /**
     * The setup wizard has finished and closed itself: the splash, if setup began there, makes
     * way for the rooms, and a new search picks up the device that was just set up.
     */
    fun finishSetup() {
        // Same as startDemo, followed by a new search.
        bannerView?.visibility = View.INVISIBLE
        dismissOpenDialogs()
        clearSelection()
    }
}
