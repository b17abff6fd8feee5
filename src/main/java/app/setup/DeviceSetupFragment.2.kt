package app.setup

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import com.google.android.material.imageview.ShapeableImageView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager

import app.rooms.ConnectionListener
import app.rooms.WirelessSetupManager
import app.rooms.checkLoadBitmap

import app.analytics2.AnalyticsHelper
import app.model.ApEntry
import app.model.StationInfo
import app.model.AccessPointList
import app.device.DeviceInfo

import app.binding.DeviceListStore

import app.events.FinishBinding

import app.json.AmazonMusicConfig
import app.settings.DialogKeyListener
import app.settings.DialogClickListener2
import app.ui.events.CancelListener
import app.ui2.CustomProgressDialog
import app.search.AlertDialogFragment
import app.base.ManagedFragment
import app.pager.PageChangeListener
import app.layout.MainBinding
import app.util.AppLog

class DeviceSetupFragment : ManagedFragment(), View.OnClickListener, PageChangeListener, DialogInterface.OnKeyListener, ConnectionListener {
    private var connectAttempts = 0
    private var connectingDialog: CustomProgressDialog? = null
    private var connectTask: AlertDialogFragment? = null
    private lateinit var binding: MainBinding
    private lateinit var zoneBinding: MainBinding
    private lateinit var bindingPower: DeviceListStore
    private lateinit var bindingPressConnect: MainBinding
    private lateinit var bindingConnecting: AmazonMusicConfig
    private lateinit var bindingSsid: FinishBinding
    private lateinit var bindingPhoto: AmazonMusicConfig
    private lateinit var powerBinding: MainBinding
    private lateinit var bindingFinish: FinishBinding
    private var autoConnect = false
    private var setupController: WirelessSetupManager? = null
    private var controlUrl2: String? = null
    private var deviceInfo: StationInfo? = null
    private var apList: AccessPointList? = null
    private var analyticsHelper: AnalyticsHelper? = null
    private var auxAnalyticsHelper: AnalyticsHelper? = null

    @JvmField
    protected val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    protected var statusText = ""
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val searchListener = SetupStepTask(this, 0)
    private val cancelListener = SetupStepTask(this, 1)
    private val keyListener = DialogProgressTask(this, 1)

    override fun onConnectingChanged(show: Boolean) {
        if (show) {
            // After detach there is no context to build the dialog, so the request is dropped.
            if (activity == null) {
                return
            }
            // An open dialog is reused, so repeated calls never stack a second one.
            if (connectingDialog != null && connectingDialog!!.isShowing) {
                return
            }
            val dlg = CustomProgressDialog(activity)
            dlg.showDeterminateProgress(60)
            connectingDialog = dlg
            val dialog = dlg
            dialog.setCancelable(false)
            dlg.setOnKeyListener(DialogKeyListener(1, this))
            dialog.show()
            dialog.setMessage(getString(R.string.text_connecting))
            mainHandler.post(DialogProgressTask(this, 0))
            return
        }
        // Clears every pending callback on mainHandler, including the progress task posted when
        // the dialog was shown.
        mainHandler.removeCallbacksAndMessages(null)
        if (connectingDialog != null && connectingDialog!!.isShowing) {
            connectingDialog!!.dismiss()
        }
    }

    override fun onDeviceDescription(di: DeviceInfo?) {
        // A null description clears the current URL, and applyDeviceSettings still runs with null.
        controlUrl2 = if (di == null) null else di.controlUrl
        AppLog.d("onReceiveDeviceDesc $controlUrl2")
        if (di != null) {
            val frg = (activity as MainActivity).deviceDescription2
            frg.foundDevices.add(di)
            val helper = frg.postHandler
            helper.post(Runnable { frg.foundDevices.add(di) })
        }

        applyDeviceSettings(controlUrl2)
    }

    override fun onStationInfo(station: StationInfo?) {
        deviceInfo = station
        (bindingSsid.textView as TextView).text = getString(R.string.text_model_name) + " : " + station?.mode
        val kind = station?.kind
        // A kind below 1 is refused once 10 or more main devices are registered, and reported as
        // code -20326.
        if (kind != null && kind < 1 && deviceManager!!.countMainDevices() >= 10) {
            onWizardFailed(-20326)
        }
    }

    override fun onWaitingStep0() {
        (bindingConnecting.mainView as TextView).text = getString(R.string.text_setup_desc_waiting_connection) + " 0/2"
        (bindingConnecting.noteView as TextView).visibility = View.GONE
        (bindingConnecting.progressBar as ProgressBar).progress = 0
        (binding.contentView as TouchControlViewPager).setCurrentItem(4)
    }

    override fun onWaitingStep1() {
        (bindingConnecting.mainView as TextView).text = getString(R.string.text_setup_desc_waiting_connection) + " 1/2"
        (bindingConnecting.progressBar as ProgressBar).progress = 1
        timeoutHandler.removeCallbacksAndMessages(null)
        // Clearing first leaves only one timeout pending. Each step restarts the 65 s window
        // instead of adding to it.
        timeoutHandler.postDelayed(searchListener, 65000L)
    }

    override fun onWaitingStep2() {
        (bindingConnecting.mainView as TextView).text = getString(R.string.text_setup_desc_waiting_connection) + " 2/2"
        (bindingConnecting.progressBar as ProgressBar).progress = 2
        timeoutHandler.removeCallbacksAndMessages(null)
        // Replaces the step-1 timeout, so only the step-2 timeout can fire.
        timeoutHandler.postDelayed(cancelListener, 65000L)
    }

    override fun checkSavedWifi() {
        var ap0: ApEntry? = null
        // With the new-location flag set, no saved access point is looked for, and the pager goes
        // straight to page 3.
        if (!autoConnect) {
            rooms@ for (i in 0 until deviceManager!!.clientManager.roomKeys.size()) {
                val info = deviceManager!!.clientManager.getRoom(i)
                if (info == null || !info.isControllable) {
                    continue
                }
                val ss = info.serviceState
                if (ss == null || ss.apEntries.size <= 0) {
                    continue
                }
                val scan = info.serviceState
                // A stealth list switches matching to BSSID only, checked against both lists. Each
                // list contributes at most one candidate, and the SSID/security match further down
                // is only reached when the stealth list is null.
                if (apList!!.stealthApList != null) {
                    // ステルスAPリストがある場合は両リストの候補を信号強度で比べる
                    var reserved: ApEntry? = null
                    var reservedStrength = 0
                    for (ap in apList!!.apList) {
                        for (entry in scan!!.apEntries) {
                            if (ap.bssid == entry.bssid) {
                                // Only the first matching entry, in list order, is kept with its
                                // strength. A later, stronger match does not replace it.
                                if (reserved == null) {
                                    AppLog.d("autoWifiSet APList found(reserve) " + entry.ssid + " (" + entry.bssid)
                                    reservedStrength = ap.strength
                                    reserved = entry
                                }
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
                    if (reserved != null && stealth != null) {
                        // Ties go to the visible list: with strengths 60 and 60 the reserved entry
                        // wins, and only 59 against 60 picks the stealth one.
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
                    // If neither list matched in this room, the next room is tried. The SSID
                    // fallback is skipped for it.
                    if (stealth == null) {
                        continue@rooms
                    }
                    AppLog.d("autoWifiSet paramForStealthApList found " + stealth.ssid)
                    ap0 = stealth
                    break@rooms
                }
                // Without a stealth list, entries are matched by SSID and security together. This
                // loop does not leave the room loop, so later rooms are still scanned.
                for (ap in apList!!.apList) {
                    for (entry in scan!!.apEntries) {
                        if (ap.ssid == entry.ssid && ap.security == entry.security) {
                            // Across all rooms, ap0 keeps the first match found, not the last.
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
        // A saved access point needs confirmation first. Yes hands ap0 to the click listener, and
        // No goes through ApplyDeviceTask.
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

    override fun onConnectProgress(value: Int) {
        val binding = bindingPressConnect
        (binding.contentView as TextView).clearAnimation()
        (binding.progressBar as ProgressBar).visibility = View.VISIBLE
        (binding.progressBar as ProgressBar).progress = value
        (binding.contentView as TextView).setText(R.string.text_setup_wait_connection_mcsetup)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
    override fun onPageScrolled(position: Int, positionOffset: Float) {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupController = WirelessSetupManager(requireActivity())
        val wm = setupController!!
        wm.setListener(this)
        if (arguments != null) {
            // Without the argument, the saved-access-point search in checkSavedWifi stays on.
            autoConnect = requireArguments().getBoolean("setup_new_location", false)
        }
        analyticsHelper = AnalyticsHelper(activity, 20)
        auxAnalyticsHelper = AnalyticsHelper(requireActivity(), 19)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setup is stopped only when the fragment is destroyed, not when it pauses.
        setupController!!.stopSetup()
    }

    override fun onPause() {
        super.onPause()
        // The keep-screen-on flag added in onResume stays only when the "screen_on" option is set.
        if (!requireActivity().getSharedPreferences("option.dat", 0).getBoolean("screen_on", false)) {
            // ディスプレイの点灯状態を解除
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Polling and the device list were stopped in onResume. Both are turned back on here so
        // they run while setup is not in front.
        deviceManager!!.isAutoPolling = true
        (activity as MainActivity).deviceDescription2.setEnabled(true)
        // Page 2 took receivers and multicast in onResume. Both are released here and the state is
        // reset before device info is requested again.
        if ((binding.contentView as TouchControlViewPager).getCurrentItem() == 2) {
            setupController!!.unregisterReceivers()
            setupController!!.releaseMulticast()
            setupController!!.resetState()
            requestDeviceInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 自動ポーリングを停止
        deviceManager!!.isAutoPolling = false
        (activity as MainActivity).deviceDescription2.setEnabled(false)
        // The visible page decides what is set up again on return to this screen.
        when ((binding.contentView as TouchControlViewPager).getCurrentItem()) {
            0 -> {
                for (i in 0 until deviceManager!!.clientManager.roomKeys.size()) {
                    val info = deviceManager!!.clientManager.getRoom(i)
                    if (info == null || info.zoneIndex != 0) {
                        continue
                    }
                    // Zone-0 rooms are required to carry features here.
                    val fi = info.features!!
                    if (fi.isSupported) {
                        deviceManager!!.sendCommand(49155, 0, info.deviceInfo.controlUrl)
                    }
                    deviceManager!!.sendCommandWithValue(4139, 0, info.deviceInfo.controlUrl, null)
                }
            }
            2 -> {
                setupController!!.registerNetworkCallbacks()
                setupController!!.setWifiLockHeld(false)
                setupController!!.acquireMulticast2()
                setupController!!.clearStateHandler()
                setupController!!.setConnectInProgress(true)
                setupController!!.setConnectAttempts(0)
                setupController!!.postBindRunnable()
                // With the power checkbox unchecked, request 4110 goes to every controllable
                // zone-0 room.
                if (!(bindingPower.checkBox as AppCompatCheckBox).isChecked) {
                    for (i in 0 until deviceManager!!.clientManager.roomKeys.size()) {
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
            4 -> {
                // Only while the note is shown, multicast is released and acquired again, with the
                // Wi-Fi lock flag cleared in between.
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
        // Photo results for any URL other than the current device are ignored.
        if (controlUrl2 == null || controlUrl2 != url) {
            return
        }
        if (deviceManager!!.clientManager.getRoomByKey(0, controlUrl2) == null) {
            return
        }
        val prefixUdn = deviceManager!!.clientManager.getRoomByKey(0, controlUrl2)?.deviceInfo?.udn
        val input_id = deviceManager!!.clientManager.getRoomByKey(0, url)?.inputMap?.getZoneValue(0)
        // The key is the udn, then "0", then the input value. For example, udn "uuid:abc" with
        // input 3 gives "uuid:abc03", and a null part is written as "null".
        val prefix = prefixUdn + "0" + input_id
        // Whether the input value equals 0x40 is passed on to checkLoadBitmap as its flag.
        val key = checkLoadBitmap(activity, prefix, input_id == 0x40)
        val iv = bindingPhoto.mainView as ShapeableImageView
        if (key != null) {
            iv.setImageBitmap(key)
        } else {
            // When no stored bitmap is found, the default room image is shown.
            iv.setImageResource(R.drawable.img_room_00)
        }
    }

    // region パブリック関数

    fun reconnectIfCurrent(controlUrl: String) {
        // Settings are applied again only for the device this fragment currently shows.
        if (controlUrl2 != null && controlUrl2 == controlUrl) {
            applyDeviceSettings(controlUrl2)
        }
    }

    // endregion

    companion object {
        @JvmField
        val INITIAL_MODE: Int = 2
    }
}
