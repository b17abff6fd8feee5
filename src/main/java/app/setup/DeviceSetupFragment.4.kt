package app.setup

import android.content.DialogInterface
import android.content.res.Configuration
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.x0_2
import app.analytics2.AnalyticsHelper
import app.oblanex.CompatHelper
import app.base.ManagedFragment
import app.binding.DeviceListStore
import app.info.DeviceInfo
import app.json.AmazonMusicConfig
import app.logging.Logger
import app.main.MainBinding
import app.model.StationInfo
import app.rooms.ConnectionListener
import app.rooms.NetworkCompat
import app.rooms.WirelessSetupManager
import app.search.AlertDialogFragment
import app.session.SessionController
import app.ui.pager.PageChangeListener
import app.ui.util.UiHelper
import app.ui2.CustomProgressDialog
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager
import java.util.ArrayList

/**
 * Setup wizard screen. It turns wizard step and failure callbacks from the setup manager into page
 * text, dialogs, analytics events and network changes.
 */
class DeviceSetupFragment : ManagedFragment(), View.OnClickListener, PageChangeListener,
    DialogInterface.OnKeyListener, ConnectionListener {

    var setupController: WirelessSetupManager? = null
    var deviceInfo: StationInfo? = null
    lateinit var binding: MainBinding
    lateinit var bindingPressConnect: MainBinding
    lateinit var bindingConnecting: AmazonMusicConfig
    lateinit var bindingPhoto: AmazonMusicConfig
    lateinit var bindingPower: DeviceListStore
    lateinit var bindingRename: DeviceInfo
    lateinit var bindingLocationName: SessionController

    var errorDialog: AlertDialogFragment? = null
    var connectingDialog: CustomProgressDialog? = null
    var connectTask: AlertDialogFragment? = null

    var modelName: String? = null
    var controlUrl2: String? = null
    var statusText = ""
    var securityLevel = 2

    var extendRetryCount: Int = 0

    val actionList = ArrayList<Any>()

    /**
     * Both handlers use the main looper, so their callbacks can touch views.
     */
    val timeoutHandler = Handler(Looper.getMainLooper())
    val searchListener = AlbumArtCallback(this, 0)

    val retryHandler = Handler(Looper.getMainLooper())
    val keyListener = DeviceCommander(this, 1)

    var analyticsHolder: AnalyticsHelper? = null
    var analyticsHelper: AnalyticsHelper? = null


    /**
     * The column count is recomputed after rotation or any other configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateColumnCount()
    }

    // DialogInterface.OnKeyListener
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Only the key-up of Back is consumed, and it opens the cancel prompt. The key-down
            // and every other key return false and keep the dialog's default handling.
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
        Logger.debug("onWizardFailed $error")
        // This is recorded for every failure, whether or not a dialog is already showing.
        analyticsHolder!!.recordConnectError(error.toString(), deviceInfo)
        val errorString = error.toString()
        val model = modelName
        val ip = controlUrl2
        var energy = ""
        if (ip != null) {
            (deviceManager!!.clientManager.findRoom(0, ip))?.roomConfig?.extraValue?.let {
                energy = it
            }
        }
        // The Firebase event is skipped while an error dialog is showing, so repeated failures
        // behind one dialog send only one result event.
        if (errorDialog == null || !errorDialog!!.shown) {
            // Codes above -10 are tagged inner_failure and the rest failure. For example, -3 gives
            // inner_failure and -20102 gives failure.
            val action = when {
                error > -10 -> "inner_failure"
                else -> "failure"
            }
            val bundle = Bundle()
            bundle.putString("action", action)
            bundle.putString("param1", energy)
            bundle.putString("error", errorString)
            bundle.putString("model", model)
            (analyticsHelper!!.firebaseAnalytics as FirebaseAnalytics).a(bundle, "device_setup_result")
        }

        // The waiting dialog is closed before the switch, so even codes with no branch of their
        // own close it.
        toggleWaitingDialog(false)
        when (error) {
            -1 -> {
                // The connecting hint is shown only on page 4.
                if ((binding.pager as TouchControlViewPager).currentPosition == 4) {
                    (bindingConnecting.connectingHint as TextView).visibility = View.VISIBLE
                }
            }
            -2 -> {
                if (connectingDialog != null && connectingDialog!!.isShowing) {
                    connectingDialog!!.setMessage(P(com.dalratix.av.musiccastcontroller.R.string.text_setup_desc_waiting_wifi_list))
                }
            }
            -3 -> {
                /*
                 * 1. 未正处于连接状态
                 * 2. 未在自动选择对话框上
                 * 3. 未处于第三屏
                 */
                if ((bindingPressConnect.statusView as ProgressBar).visibility != View.VISIBLE && (connectTask == null || !connectTask!!.shown) && (binding.pager as TouchControlViewPager).currentPosition < 3) {
                    val size = deviceManager!!.clientManager.devices.size
                    for (i in 0 until size) {
                        val list = deviceManager!!.clientManager.getDeviceAt(i) ?: continue
                        // The first room that matches decides the retry. The !! throws if that
                        // room's roomConfig is null.
                        if (list.isPlayable && list.isControllable && list.zoneIndex == 0 && !list.device.isAvailable && "extend_1" == list.roomConfig!!.extraValue) {
                            // An extender gets one extra retry before the Wi-Fi request below
                            if (extendRetryCount < 1) {
                                extendRetryCount++
                                return
                            }
                            // Once the one retry has been used, the loop stops and the code goes
                            // on to the Wi-Fi request.
                            break
                        }
                    }
                    // Only Q and later build a specifier-based request. The return then skips
                    // showWifiError, so the error appears only on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val controller = setupController!!
                        val builder = x0_2.f()
                        x0_2.q(builder)
                        // securityLevel starts at 2, so this extra builder step runs unless the
                        // value is lowered below 2.
                        if (2 <= securityLevel) {
                            x0_2.A(builder)
                        }
                        val specifier = builder.build()
                        // Wi-Fi transport without the internet and trusted capabilities
                        val request = NetworkRequest.Builder()
                            .addTransportType(1)
                            .removeCapability(12)
                            .removeCapability(14)
                            .setNetworkSpecifier(specifier)
                            .build()
                        NetworkCompat.requestNetwork(controller.connectivityManager, request, controller.networkCallback)
                        return
                    }
                    showWifiError(error)
                }
            }
            -4 -> {
                if ((bindingPressConnect.statusView as ProgressBar).visibility != View.VISIBLE && (connectTask == null || !connectTask!!.shown) && (binding.pager as TouchControlViewPager).currentPosition < 3) {
                    showWifiError(error)
                }
            }
            -20152, -20151 -> {
                val description = P(com.dalratix.av.musiccastcontroller.R.string.text_setup_connection_failed) + "(" + error + ")"
                UiHelper.showViewSnackbar(fragmentView, description, 1)
                showWifiError(error)
            }
            -20102 -> {
                // On page 3 the message shows -20203, not the code received. It returns without
                // resetting the search or restoring the network.
                if ((binding.pager as TouchControlViewPager).currentPosition == 3) {
                    val description = P(com.dalratix.av.musiccastcontroller.R.string.text_setup_connection_failed) + "(-20203)"
                    UiHelper.showViewSnackbar(fragmentView, description, 1)
                    return
                }
                val description = P(com.dalratix.av.musiccastcontroller.R.string.text_setup_connection_failed) + "(-20102)"
                UiHelper.showViewSnackbar(fragmentView, description, 1)
                resetSearchState()
                setupController!!.restoreOriginalNetwork()
                showWifiError(error)
            }
            -20254, -20253 -> {
                // These codes are ignored while the flow is on an early page, idle, and has no
                // connect dialog showing. This is the same state in which -3 and -4 do show an
                // error.
                if ((binding.pager as TouchControlViewPager).currentPosition < 3 && (bindingPressConnect.statusView as ProgressBar).visibility != View.VISIBLE && (connectTask == null || !connectTask!!.shown)) {
                    return
                }
                resetSearchState()
                setupController!!.restoreOriginalNetwork()
                showWifiError(error)
            }
            -20306, -20218, -20217 -> {
                // These codes send the pager back to page 3, with animation.
                showConnectionError(error)
                (binding.pager as TouchControlViewPager).setCurrentPage(3, true)
            }
            -20326, -20354, -20314, -20305, -20323, -20322 -> {
                showConnectionError(error)
                resetSearchState()
                setupController!!.restoreOriginalNetwork()
            }
            -20410, -20401, -20315, -20355, -20321 -> {
                showConnectionError(error)
                // Page 4 also restores the original network. Page 2 only resets the search. Other
                // pages only show the error.
                val position = (binding.pager as TouchControlViewPager).currentPosition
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

    override fun onWizardStep(step: Int) {
        // The step-2 timer survives only while the wizard stays on step 2. Any other step cancels
        // it.
        if (step != 2) {
            retryHandler.removeCallbacksAndMessages(null)
        }
        // g() runs for every step except 4, where h() runs instead.
        if (step != 4) {
            (bindingConnecting.animationView as LottieAnimationView).g()
        }
        (binding.progressBar as ProgressBar).progress = step
        when (step) {
            0 -> {
                (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_select_device)
            }
            1 -> {
                (binding.statusView as TextView).text = String.format(M().getText(com.dalratix.av.musiccastcontroller.R.string.text_setup_step).toString(), 1)
                setupController!!.run {
                    // Step 1 clears the controller's network state and flags before a new
                    // connection attempt.
                    resetState()
                    releaseMulticast()
                    wifiLockHeld = false
                    networkBound = false
                    wirelessEnabled = false
                    setupState = 0
                }

            }
            2 -> {
                (binding.statusView as TextView).text = String.format(M().getText(com.dalratix.av.musiccastcontroller.R.string.text_setup_step).toString(), 2)
                setupController!!.run {
                    currentWifiSsid = CompatHelper.getSsid(context)
                    savedSsid = CompatHelper.getGatewayAddress(context)
                    registerNetworkCallbacks()
                    wifiLockHeld = false
                    multicastHolder.reset()
                    val handler = stateHandler
                    // Pending state messages are dropped and the attempt counter is zeroed, so
                    // only bindRunnable's chain runs from a fresh count.
                    handler.removeCallbacksAndMessages(null)
                    connectInProgress = true
                    connectAttempts = 0
                    handler.post(bindRunnable)
                }
                // Request 4110 is sent only when the power checkbox is unchecked. It goes to each
                // controllable room whose zone index is 0.
                if (!(bindingPower.checkBox as AppCompatCheckBox).isChecked) {
                    for (i in 0 until deviceManager!!.clientManager.devices.size) {
                        val room = deviceManager!!.clientManager.getDeviceAt(i) ?: continue
                        if (room.isControllable && room.zoneIndex == 0) {
                            deviceManager!!.sendRequest(room.device.deviceId, 4110, 0, null)
                        }
                    }
                }
                retryHandler.removeCallbacksAndMessages(null)
                // 90000 ms is 90 s. keyListener runs only if no other step arrives first, because
                // every other step clears this handler.
                retryHandler.postDelayed(keyListener, 90000L)
            }
            3 -> {
                (binding.statusView as TextView).text = String.format(M().getText(com.dalratix.av.musiccastcontroller.R.string.text_setup_step).toString(), 3)
                setupController!!.resetState()
            }
            4 -> {
                (binding.statusView as TextView).setText(com.dalratix.av.musiccastcontroller.R.string.text_connecting)
                (bindingConnecting.animationView as LottieAnimationView).h()
            }
            else -> {
                // Steps 5 to 9 share the cleanup below. Any other value returns before the cleanup
                // runs.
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
                // From step 5 on, pending timeouts are cancelled and the controller state is reset
                // and its multicast released.
                timeoutHandler.removeCallbacksAndMessages(null)
                setupController!!.run {
                    resetState()
                    releaseMulticast()
                }
            }
        }
    }

    /**
     * If the dialog is not showing, it is opened and then given the Wi-Fi list message. If it is
     * already showing, only the message is updated.
     */
    override fun showWaitingDialog() {
        if (connectingDialog == null || !connectingDialog!!.isShowing) {
            toggleWaitingDialog(true)
            if (connectingDialog != null && connectingDialog!!.isShowing) {
                connectingDialog!!.setMessage(P(com.dalratix.av.musiccastcontroller.R.string.text_setup_desc_waiting_wifi_list))
            }
        } else {
            connectingDialog!!.setMessage(P(com.dalratix.av.musiccastcontroller.R.string.text_setup_desc_waiting_wifi_list))
        }
    }

}
