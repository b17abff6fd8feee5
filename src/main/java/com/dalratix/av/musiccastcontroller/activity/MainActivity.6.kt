package com.dalratix.av.musiccastcontroller.activity

import analytics.AnalyticsTracker
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import binding.MergedBinding
import callback.MainActivityCallbackManager
import color.ColorController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigationrail.NavigationRailView
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.devices.TempData
import connect.ConnectFragment
import controller.AppController
import controller.ControllerRunnable
import controller.DialogHelper
import controller.DisklavierController
import controller.EventHandler
import controller.EventListener
import debug.DebugSettings
import dmc.DmcCallback
import app.dmc.DmcController
import dmc.DmcRunnable
import fragment.BaseFragment
import fragment.VolumeKeyFragment
import home.MainTabHostFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomsFragment
import insets.RootInsetsListener
import listener.ActivityListener
import log.Logger
import setup.SetupConditions
import splash.SplashController
import views.ViewLookup
import app.animation3.GroupVolumeFragment
import zone.DeviceItem
import zone.ZoneController

class MainActivity : AppCompatActivity(), ActivityListener, DmcCallback, View.OnClickListener {
    lateinit var binding: MergedBinding

    lateinit var dmcController: DmcController

    var currentDevice: DeviceItem? = null
    private lateinit var mainActivityCallbackManager: MainActivityCallbackManager
    var selectedIndex = 0
    var isSetupComplete: Boolean = false

    lateinit var appController: AppController
    lateinit var zoneController: ZoneController

    lateinit var dialogHelper: DialogHelper

    lateinit var eventHandler: EventHandler

    private lateinit var eventListener: EventListener

    lateinit var disklavierController: DisklavierController

    private lateinit var colorController: ColorController

    lateinit var splashBinding: SplashController

    private var roomsFragment: RoomsFragment? = null

    private var mainTabHostFragment: MainTabHostFragment? = null

    private lateinit var rootView: View

    var lastVolume = 0

    private lateinit var tempData: TempData

    private lateinit var animator: ValueAnimator

    companion object {
        const val SETUP_NEW_LOCATION = "setup_new_location"
    }

    private var connectToExistingButton: View? = null
    private var demoModeButton: View? = null
    private var setupButton: View? = null
    private var openingMessageText: TextView? = null
    private var openingProgressView: View? = null
    private var bannerView: View? = null

    private var alexaSetupErrorReporter: AnalyticsTracker? = null
    private var alexaSetupResultReporter: AnalyticsTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent goes through onNewIntent before any view or controller below is
        // created, so that path runs while the lateinit fields are still unset.
        onNewIntent(intent)

        try {
            val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        } catch (e: Exception) {}

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        val layout = view as FrameLayout
        // Each required container is looked up in the inflated root. A missing one fails here,
        // with its resource name in the message, rather than as a null dereference later.
        val mainTabHostLayout = ViewLookup.findChildViewById(view, R.id.layout_fragment_main_tab_host) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: ".concat(view.resources.getResourceName(R.id.layout_fragment_main_tab_host)))
        val roomSelectLayout = ViewLookup.findChildViewById(view, R.id.layout_fragment_roomselect) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: ".concat(view.resources.getResourceName(R.id.layout_fragment_roomselect)))
        val debugModeTextView = ViewLookup.findChildViewById(view, R.id.text_debug_mode) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ".concat(view.resources.getResourceName(R.id.text_debug_mode)))
        binding = MergedBinding(layout, layout, mainTabHostLayout, roomSelectLayout, debugModeTextView, 10)
        setContentView(layout)

        try {
            val application = application
            // tempData is only assigned when the Application is a TempData. Otherwise the lateinit
            // field stays unset and any later read throws UninitializedPropertyAccessException.
            if (application is TempData) {
                this.tempData = application
            }

        } catch (e: Exception) {
            Logger.error("onCreate getApplication " + e.message)
        }


        // The controller starts idle: no device, zoneIndex -1, an empty request list with
        // requestIndex -1, and not running. startTime is first zeroed and then replaced with the
        // current time.
        val dmcController = DmcController()
        dmcController.handler = Handler(Looper.getMainLooper())
        dmcController.deviceId = ""
        dmcController.deviceName = ""
        dmcController.zoneIndex = -1
        dmcController.startTime = 0L
        dmcController.requests = ArrayList()
        dmcController.requestIndex = -1
        dmcController.isRunning = false
        dmcController.runnable = DmcRunnable(dmcController)
        dmcController.activity = this
        dmcController.startTime = System.currentTimeMillis()
        this.dmcController = dmcController

        // The callback is attached after the controller is stored, so callbacks arrive on this
        // activity as DmcCallback.
        this.dmcController.callback = this

        appController = AppController(this)
        mainActivityCallbackManager = MainActivityCallbackManager(this, appController)
        // The same callback manager is given to both appController and its dispatcher, so both
        // report through one instance.
        appController.dispatcher.callbackManager = mainActivityCallbackManager
        appController.callbackManager = mainActivityCallbackManager

        // currentDevice is still null and selectedIndex 0 here, so the controller starts with no
        // selected device.
        appController.setSelectedDevice(this.currentDevice, this.selectedIndex)
        zoneController = ZoneController(this, appController)

        zoneController.activity = this

        clearSelection()
        // The Disklavier controller starts stopped, and all of its handlers post to the main
        // looper.
        val disklavierController = DisklavierController()
        disklavierController.isStarted = false
        disklavierController.handler = Handler(Looper.getMainLooper())
        disklavierController.runnable = ControllerRunnable(disklavierController, 0)
        disklavierController.activity = this
        disklavierController.messageHandler = androidx.appcompat.app.f_2(Looper.getMainLooper(), disklavierController)
        disklavierController.timerHandler = Handler(Looper.getMainLooper())
        this.disklavierController = disklavierController
        // The dialog helper starts not showing, with this activity as both its host and its
        // listener.
        val dialogHelper = DialogHelper()
        dialogHelper.isShowing = false
        dialogHelper.activity = this
        dialogHelper.listener = this
        dialogHelper.handler = androidx.appcompat.app.f_2(Looper.getMainLooper(), dialogHelper)
        this.dialogHelper = dialogHelper
        eventHandler = EventHandler(this)
        eventListener = EventListener(this)
        colorController = ColorController(this)

        alexaSetupErrorReporter = AnalyticsTracker(this, 20)

        var debugInfo = ""
        if (DebugSettings.isCloudDevelopmentOn(this)) {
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

        // This lookup must follow setContentView, because findViewById only searches content
        // already set on the window.
        rootView = findViewById(R.id.activity_rootview)
        roomsFragment = RoomsFragment()
        mainTabHostFragment = MainTabHostFragment()

        // Both fragments go into the containers checked above. Their tags are what onKeyUp later
        // uses to find MainTabHostFragment by tag.
        val transaction = androidx.fragment.app.a_2(supportFragmentManager)
        transaction.j(R.id.layout_fragment_roomselect, roomsFragment!!, "RoomsFragment")
        transaction.j(R.id.layout_fragment_main_tab_host, mainTabHostFragment!!, "MainTabHostFragment")
        transaction.d(false)

        // onClick and onKeyDown dereference this tracker with !!, and it is assigned here during
        // onCreate, before any input arrives.
        alexaSetupResultReporter = AnalyticsTracker(this, 19)

        rootView.setOnApplyWindowInsetsListener(RootInsetsListener(this))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_demo_mode -> {
                setSelectMode(true)
                startDemo()
            }
            R.id.btn_connect_to_existing_system -> {
                var message = getString(R.string.text_connect_to_existing_system)
                showMessageDialog(message)
            }
            R.id.btn_setup -> {
                if (SetupConditions.canSetupNewLocation(this)) {
                    val bundle = Bundle()
                    bundle.putBoolean(SETUP_NEW_LOCATION, true)
                    val connectFragment = ConnectFragment()
                    connectFragment.q0(bundle)
                    connectFragment.x0(supportFragmentManager, "ConnectFragment")
                } else {
                    showSetupGuide()
                }
            }
            R.id.btn_opening_refresh -> {
                // Refresh resets lastVolume and leaves only the progress view visible, hiding the
                // opening buttons, the banner and the message.
                lastVolume = 0
                openingProgressView!!.visibility = View.VISIBLE
                setupButton!!.visibility = View.GONE
                connectToExistingButton!!.visibility = View.GONE
                demoModeButton!!.visibility = View.GONE
                bannerView!!.visibility = View.GONE
                openingMessageText!!.visibility = View.GONE
            }
            R.id.text_opening_to_find_device -> {
                // A "web" help event tagged "splash" is logged before the help page opens in an
                // external viewer through ACTION_VIEW.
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

    /**
     * Back is handled in priority order: close the group volume panel, collapse now playing,
     * return to the main tab, pop the child back stack, pop the room-select back stack, then apply
     * the start-screen preference, and finally exit. Volume keys are consumed. Any other key goes
     * to super.
     */
    override fun onKeyUp(keyCode: Int, keyEvent: KeyEvent): Boolean {
        var value = false

        if (keyCode != KeyEvent.KEYCODE_BACK) {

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
            val groupVolumeFragment = supportFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
            if (groupVolumeFragment != null) {
                // A visible group volume panel takes precedence. Closing it consumes the press.
                if (groupVolumeFragment.volumeView!!.visibility == View.VISIBLE) {
                    groupVolumeFragment.closeVolumeView()
                    return true
                }
            }

            // An expanded now-playing panel is only collapsed. The method then returns true
            // through value.
            val fragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            if (fragment != null && fragment.isExpanded()) {
                fragment.collapse()
            } else {
                val tabHostFragment = supportFragmentManager.findFragmentByTag("MainTabHostFragment") as MainTabHostFragment?
                if (tabHostFragment != null) {
                    val navigationBarView: NavigationBarView
                    // The bottom navigation is used when it is visible, and the navigation rail
                    // otherwise. If the selected item is not navigation_main, back selects it
                    // instead of going further.
                    if ((tabHostFragment.binding.bottomNavigation as BottomNavigationView).visibility == View.VISIBLE) {
                        navigationBarView = tabHostFragment.binding.bottomNavigation as BottomNavigationView
                        if (R.id.navigation_main != navigationBarView.m.r) {
                            navigationBarView.c(R.id.navigation_main)
                            return true
                        }
                    } else {
                        navigationBarView = tabHostFragment.binding.navigationRail as NavigationRailView
                        if (R.id.navigation_main != navigationBarView.m.r) {
                            navigationBarView.c(R.id.navigation_main)
                            return true
                        }
                    }
                }

                val backStackFragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_child)

                // The child container's back stack is popped before the room-select one.
                if (backStackFragment is BaseFragment && backStackFragment.Q()) {
                    backStackFragment.popBackStackSafely()
                } else {
                    val roomSelectFragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_roomselect)
                    if (roomSelectFragment is BaseFragment && roomSelectFragment.Q()) {
                        roomSelectFragment.popBackStackSafely()
                    } else {
                        // select_start_screen defaults to true when it was never saved.
                        val option_isSaveSetting = getSharedPreferences("option.dat", Context.MODE_PRIVATE).getBoolean("select_start_screen", true)
                        if (option_isSaveSetting) {
                            // With the setting on, back on the splash with a device chosen and
                            // setup incomplete hides room select instead of exiting.
                            if (!isSplashHidden()) {
                                if (currentDevice != null) {
                                    if (!isSetupComplete) {
                                        mainTabHostFragment?.hideRoomSelect(false)
                                        return true
                                    }
                                }
                            }
                        } else {
                            // With the setting off, back outside the splash shows room select
                            // instead of exiting.
                            if (isSplashHidden()) {
                                mainTabHostFragment?.showRoomSelect()
                                return true
                            }
                        }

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
            // Volume keys always return true, even with no now-playing fragment.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val nowPlayingFragment = supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying)

                if (nowPlayingFragment != null) {
                    if (nowPlayingFragment is VolumeKeyFragment) {
                        nowPlayingFragment.onVolumeKeyDown(keyCode, keyEvent)
                        val sharedPref = getSharedPreferences("analytics_data", Context.MODE_PRIVATE)
                        // The hard-key volume event is logged only until the volume_change flag is
                        // stored. commit writes the flag synchronously, so later presses in the
                        // same session already see it.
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
}
