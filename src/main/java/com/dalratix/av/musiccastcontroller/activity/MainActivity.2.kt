package com.dalratix.av.musiccastcontroller.activity

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.base.ManagedFragment
import app.base.OverlayFragment
import app.binding.DeviceListStore
import app.discovery.DeviceInfo
import app.discovery.DeviceDiscoveryManager
import app.dmc.ClickHandler
import app.nowplaying.MainFragment
import app.nowplaying.MainTabHostFragment
import app.nowplaying.RoomListFragment
import app.nowplaying.RoomsFragment
import app.nowplaying.RoutineFragment
import app.reporting.LocationPrefs
import app.search.AlertDialogFragment
import app.search.OptionMenuFragment
import app.settings.AlphaAnimatorListener
import app.settings.MultiAnimatorListener
import app.tasks.ResultListener
import app.ui.AppSettingsFragment
import app.ui.DabStateNowPlaying
import app.ui.GlobalSettingFragment
import com.airbnb.lottie.LottieAnimationView
import com.dalratix.av.musiccastcontroller.R

class MainActivity : AppCompatActivity(), ResultListener, ClickHandler, View.OnClickListener {

    lateinit var bindingSplash: DeviceListStore
    private var splashDialog: Dialog? = null

    private var awaitingPermission = false

    private var fadeAnimator: ValueAnimator? = null
    var overlayView: View? = null
    private var animator: ValueAnimator? = null
    private var zoneController: DeviceDiscoveryManager? = null

    var mNotFoundDialog: AlertDialogFragment? = null
    var alertDialog: AlertDialogFragment? = null
    var currentDevice: DeviceInfo? = null
    var initialized: Boolean = true
    private var isSetupComplete = false
    var animationDuration = 0
    var isNotificationArmed = false

    var analyticsSuppressed: Boolean = false
    private var mainTabHostFragment: MainTabHostFragment? = null
    private var roomsFragment: RoomsFragment? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Dismisses open dialogs and resets the device state and the fragments that show it.
     */
    fun rebootSelf() {
        // Dismiss open dialog fragments
        for (f in supportFragmentManager.fragments) {
            if (f is ManagedFragment) {
                if (f.Q()) {
                    // DabStateNowPlaying is left open here, while every other ManagedFragment that
                    // passes the check is closed.
                    if (f !is DabStateNowPlaying) {
                        try {
                            f.u0()
                        } catch (e: Exception) {
                            LocationPrefs.checkLogMessage("rebootSelf fragment.dismiss() $e")
                        }
                    }
                }
            }
        }
        val dialogFragment = supportFragmentManager.findFragmentByTag("DefaultAlertDialog") as AlertDialogFragment?
        if (dialogFragment != null) {
            try {
                dialogFragment.v0(false, false)
            } catch (ignored: Exception) {
            }
        }
        val optionMenu = supportFragmentManager.findFragmentByTag("OptionMenuFragment") as OptionMenuFragment?
        if (optionMenu != null) {
            try {
                optionMenu.v0(false, false)
            } catch (ignored: Exception) {
            }
        }

        analyticsSuppressed = false
        isNotificationArmed = false

        // The device is cleared and the controller reset before the room, tab and settings views
        // refresh below, so they redraw from the reset state.
        currentDevice = null

        getDeviceController().reset()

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

        // Set before refreshNowPlaying so the refresh sees setup as complete.
        isSetupComplete = true
        refreshNowPlaying()

        initialized = true
    }

    // Closes the child fragment and hides the main fragment's overlay
    fun popChildFragment() {
        // A non-zero animationDuration marks a child fragment as open; it is zeroed after the pop,
        // so a repeated call skips the pop and only hides the overlay.
        if (animationDuration > 0) {
            val overlayFragment =
                supportFragmentManager.findFragmentById(R.id.layout_fragment_child) as OverlayFragment?
            if (overlayFragment != null && overlayFragment.Q() && overlayFragment.K()
                    .F() > 1
            ) {
                // The background colour is applied before the pop so it is already set while the
                // child is being removed.
                overlayFragment.view!!.setBackgroundColor(
                    ContextCompat.getColor(
                        overlayFragment.k0(),
                        R.color.lt_gray
                    )
                )
            }
            try {
                supportFragmentManager.R(1)
            } catch (ignored: Exception) {
            }
            animationDuration = 0
        }
        // The overlay is hidden even when no child pop took place.
        val mainFragment = supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
        if (mainFragment != null) {
            mainFragment.animateHideOverlay()
        }
    }

    // Dismisses open alerts and fades out the splash screen
    fun dismissOpenDialogs() {
        // Check if any of the dialogs are currently showing, and dismiss them
        if (alertDialog != null) {
            if (alertDialog!!.shown) {
                try {
                    alertDialog!!.v0(false, false)
                } catch (ignored: Exception) {
                }
            }
        }

        if (mNotFoundDialog != null) {
            if (mNotFoundDialog!!.shown) {
                try {
                    mNotFoundDialog!!.v0(false, false)
                } catch (ignored: Exception) {
                }
            }
        }

        // The splash is kept on screen while a permission request is pending.
        if (splashDialog != null && splashDialog!!.isShowing && !awaitingPermission) {
            val roomlist =
                supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
            if (roomlist != null) {
                roomlist.updateRooms(false)
            }

            (bindingSplash.animationView as LottieAnimationView).g()
            val currentFade = fadeAnimator

            // A running fade is paused so it does not set the splash alpha at the same time as the
            // fade-out below.
            if (currentFade != null) {
                if (currentFade.isRunning) {
                    currentFade.pause()
                }
            }
            // INVISIBLE rather than GONE keeps the bar's space, so the splash layout does not
            // shift during the fade.
            if ((bindingSplash.progressBar as ProgressBar).visibility == View.VISIBLE) {
                (bindingSplash.progressBar as ProgressBar).visibility = View.INVISIBLE
            }

            // Fade out splash screen
            val view = splashDialog!!.findViewById<View>(R.id.layout_splash)

            // Alpha goes from 1 to 0 over 500 ms, easing in and out.
            val splashFadeOut = ValueAnimator.ofFloat(1f, 0f)
            animator = splashFadeOut
            splashFadeOut.interpolator = AccelerateDecelerateInterpolator()
            splashFadeOut.addUpdateListener(AlphaAnimatorListener(view, 0))
            splashFadeOut.addListener(MultiAnimatorListener(0, this))
            splashFadeOut.duration = 500
            splashFadeOut.start()

            // The splash is dismissed after 10 s whatever happens to the fade-out.
            mainHandler.postDelayed({
                dismissDialog()
            }, 10000)
        }
    }

    /**
     * Sets the select mode and refreshes the fragments that depend on it.
     */
    fun setSelectMode(selectMode: Boolean) {
        // The flag is set before any device is connected, so connections made below already see
        // the new mode.
        analyticsSuppressed = selectMode

        if (selectMode) {
            // The range is fixed from the starting size. The size is read again on each step, so
            // if the list shrinks during the loop, an index past the end gives null instead of an
            // exception.
            for (i in 0 until getDeviceDescription2().devices.size) {
                val device =
                    if (i < getDeviceDescription2().devices.size) getDeviceDescription2().devices[i] else null

                if (device != null) {
                    if (device.isActive()) {
                        connectToDevice(device)
                    }
                }
            }
        }

        // The room list, routines, settings and tabs refresh whether select mode is turned on or
        // off.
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



}
