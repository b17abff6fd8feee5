/*
 * Takes the phone onto a device's own setup Wi-Fi network ("MusicCastSetup"), talks to the device
 * there, and then brings the phone back home. connectToWirelessDirect (below Android 9) adds or
 * enables the setup network. registerNetworkCallbacks listens for network changes.
 * beginDeviceSetup binds the process to Wi-Fi and sets baseUrl from the gateway, and it must run
 * before sendRequest or sendWifiCredentials, which do nothing without baseUrl. Replies from
 * httpClient come back through onResult, keyed by command number, and are forwarded to listener.
 * setupState moves from 1 (on the setup network) to 2 (credentials accepted) to 3 (reconnected),
 * and registerDevice finishes on the home network. stopSetup undoes the registrations, the binding
 * and the pending posts.
 */
package app.rooms

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.Looper
import androidx.activity.e_2
import androidx.fragment.app.FragmentActivity
import app.alexa.NetworkProc
import app.alexa.ControllerCallback
import app.oblanex.CompatHelper
import app.discovery.DeviceInfo
import app.tasks.TaskCallback
import app.model.AccessPointList
import app.model.ProgramBase
import app.model.StationInfo
import app.tasks.TaskScheduler
import app.tasks.XmlParseTask
import app.reporting.LocationPrefs
import app.res.ContextColors
import app.ui.util.UiHelper
import app.util.StringUtils
import com.google.android.material.search.b_2
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.control.WizardScanReceiver
import com.dalratix.av.musiccastcontroller.control.WizardStateReceiver
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/**
 * The httpClient's replies reach onResult through the ResultHandler built in init. XmlParseTask
 * hands its parsed description to onComplete, because this object is passed to it as the callback.
 */
class WirelessSetupManager(activity: FragmentActivity) : ControllerCallback, TaskCallback, ResultHandler.Receiver {
    @JvmField
    val context: Context
    @JvmField
    val wifiManager: WifiManager
    @JvmField
    val connectivityManager: ConnectivityManager
    /**
     * All five handlers run on the main thread. Keeping them separate lets
     * removeCallbacksAndMessages(null) clear one group of posts, such as the retries or the
     * 120-second timeouts, without touching the others.
     */
    @JvmField
    val stateHandler: Handler
    @JvmField
    val retryHandler: Handler
    @JvmField
    val timeoutHandler: Handler
    @JvmField
    val postHandler: Handler
    @JvmField
    val wifiHandler: Handler
    @JvmField
    val bindRunnable: e_2
    @JvmField
    val receiverForScan: WizardScanReceiver
    @JvmField
    val receiverForStateChange: WizardStateReceiver
    @JvmField
    val specifierNetworkCallback: NetworkCallbackAdapter
    @JvmField
    val transportNetworkCallback: NetworkMonitor
    @JvmField
    val networkCallback: NetworkCallbackAdapter
    @JvmField
    val multicastHolder: b_2
    @JvmField
    val httpClient: NetworkProc

    @JvmField
    var connectInProgress: Boolean
    @JvmField
    var connectAttempts: Int
    /**
     * 0 before setup, 1 after beginDeviceSetup, 2 once the credentials are accepted, and 3 after
     * handleWifiReconnect. onResult, scheduleRetry and onNetworkAvailable branch on it.
     */
    @JvmField
    var setupState: Int
    /**
     * Stays null until beginDeviceSetup. While it is null, sendRequest and sendWifiCredentials
     * return at once, and stopSetup also restores the original network.
     */
    @JvmField
    var baseUrl: String? = null
    @JvmField
    var pendingSsid: String? = null
    @JvmField
    var pendingType: String? = null
    @JvmField
    var lastKey: String? = null

    @JvmField
    var listener: ConnectionListener? = null

    /**
     * Read once in init, so restoreOriginalNetwork later re-enables whichever network the phone
     * was on when this manager was created.
     */
    @JvmField
    var currentSsid: String? = null
    /**
     * On Android 9 and later, handleWifiReconnect compares this with the current gateway address
     * instead of comparing SSIDs.
     */
    @JvmField
    var currentGateway: String? = null
    @JvmField
    var wifiLockHeld = false
    @JvmField
    var networkBound = false
    /**
     * Counts scheduleRetry posts. It goes back to 0 on success, on leaving state 1, or after the
     * limit of 30.
     */
    @JvmField
    var retryAttempts = 0
    /**
     * Set once connectToWirelessDirect has asked to reconnect; restoreOriginalNetwork clears it
     * below Android 9.
     */
    @JvmField
    var waitingForReconnect = false
    @JvmField
    var savedSsid: String? = null
    @JvmField
    var pendingState = 0

    @JvmField
    var forceRefresh = false
    @JvmField
    var lastRssi = 0
    @JvmField
    var extraLabel: String? = null
    @JvmField
    var displayName: String? = null

    @JvmField
    var lastWifiState = 0
    @JvmField
    var lastNetworkId = 0
    @JvmField
    var wirelessEnabled: Boolean
    /**
     * The last access point list the device sent (reply to command 4109).
     */
    @JvmField
    var deviceInfo: AccessPointList? = null

    /** The address of the device that announced itself on the home network (registerDevice). */
    @JvmField
    var registeredIp: String? = null

    /** The SSID the phone was on before setup (the wizard's name for currentSsid). */
    var currentWifiSsid: String?
        get() = currentSsid
        set(value) {
            currentSsid = value
        }

    init {
        connectInProgress = false
        connectAttempts = 0
        setupState = 0
        pendingState = 0
        wirelessEnabled = false
        wifiLockHeld = false
        networkBound = false
        retryAttempts = 0
        waitingForReconnect = false
        forceRefresh = false

        val activityContext = activity
        context = activityContext

        val wifiService = activityContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager = wifiService

        val connService = activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager = connService

        stateHandler = Handler(Looper.getMainLooper())
        retryHandler = Handler(Looper.getMainLooper())
        timeoutHandler = Handler(Looper.getMainLooper())
        postHandler = Handler(Looper.getMainLooper())
        bindRunnable = e_2(23, this)

        val wifiHandler = Handler(Looper.getMainLooper())
        this.wifiHandler = wifiHandler

        val scanReceiver = WizardScanReceiver(this)
        this.receiverForScan = scanReceiver

        val stateReceiver = WizardStateReceiver(this)
        this.receiverForStateChange = stateReceiver

        val specifierCb = NetworkCallbackAdapter(this, 1)
        specifierNetworkCallback = specifierCb

        val transportCb = NetworkMonitor(this)
        transportNetworkCallback = transportCb

        val defaultCb = NetworkCallbackAdapter(this, 0)
        networkCallback = defaultCb

        // Must be read while the phone is still on its home network; otherwise,
        // restoreOriginalNetwork would aim at the wrong one.
        currentSsid = CompatHelper.getSsid(activityContext)

        val multicastHolder = b_2()
        multicastHolder.a = true
        multicastHolder.g = Handler(Looper.getMainLooper())
        multicastHolder.e = this
        val activityContext2 = activity
        val multicastLock = (activityContext2.getSystemService(Context.WIFI_SERVICE) as WifiManager)
            .createMulticastLock("multicastlock")
        multicastHolder.c = multicastLock
        // With reference counting, every acquire needs a matching release before the lock is
        // actually freed.
        multicastLock.setReferenceCounted(true)
        multicastHolder.f = Handler(Looper.getMainLooper())
        this.multicastHolder = multicastHolder

        httpClient = NetworkProc(ResultHandler(this))

        // Set user-agent
        try {
            // Gives a user agent such as "<app name>/2.1 (Android)". If package info is missing,
            // the version falls back to 1.00.
            val pkgName = activityContext2.packageName
            val pkgInfo = activityContext2.packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA)
            val versionName = activityContext2.getString(R.string.app_name) + "/" + pkgInfo.versionName + " (Android)"
            httpClient.config.userAgent = versionName
        } catch (e: PackageManager.NameNotFoundException) {
            val fallback = context.getString(R.string.app_name) + "/1.00 (Android)"
            httpClient.config.userAgent = fallback
        }
    }

    override fun onComplete(result: DeviceInfo?, data: String?, code: Int, detail: Int) {
        // A description without a YXC version is dropped silently; only a missing result counts as
        // a failure.
        if (result != null) {
            if (result.hasYxcVersion()) {
                listener?.onDeviceInfo(result)
            }
        } else {
            listener?.onWizardFailed(-20401)
        }
    }

    /**
     * Replies of the setup requests sent to the device's own access point: the access point list
     * (4109) goes to the wizard; accepted Wi-Fi settings (4107) start the wait for the device on
     * the home network, which the phone returns to; the location id and name (4108, 4121) mark the
     * two waiting steps. A failed request reports its status, or the device's response code.
     */
    override fun onResult(msg: Message) {
        val reply = msg.obj as? ProgramBase
        // A non-zero arg2 wins. Otherwise the reply's frequency is used, and with no reply at all
        // the status is -1. So an empty message always takes the failure branch.
        val status = if (msg.arg2 != 0) msg.arg2 else (reply?.frequency ?: -1)
        when (ResultHandler.commandOf(msg)) {
            // The device's own description (model, network module); while the phone is on the
            // setup network a failed request starts the once-a-second retry (scheduleRetry).
            4097 -> {
                if (status == 0 && reply is StationInfo) {
                    listener?.onStationInfo(reply)
                } else if (setupState == 1) {
                    scheduleRetry()
                }
            }
            // The retry's network status poll: once the device answers, its info and access
            // point list are asked for again.
            4099 -> {
                if (status == 0) {
                    retryAttempts = 0
                    ConnectionTask(this, 6).run()
                } else if (setupState == 1) {
                    scheduleRetry()
                }
            }
            4109 -> {
                if (status == 0 && reply is AccessPointList) {
                    deviceInfo = reply
                    listener?.updateApList(reply)
                } else {
                    listener?.onWizardFailed(-1)
                }
            }
            4107 -> {
                if (status == 0) {
                    // State 2: the next Wi-Fi network that becomes available is taken as the
                    // phone's way back home (handleWifiReconnect).
                    setupState = 2
                    listener?.onWaitingStep0()
                    restoreOriginalNetwork()
                } else {
                    // A non-zero status is always passed on as negative: -5 stays -5, and 3
                    // becomes -3.
                    listener?.onWizardFailed(if (status < 0) status else -status)
                }
            }
            // A non-zero status for these two steps is ignored without telling the listener.
            4108 -> if (status == 0) listener?.onWaitingStep1()
            4121 -> if (status == 0) {
                listener?.onWaitingStep2()
                // The registered device is then read like a found one: its description reaches
                // onComplete and the wizard.
                val ip = registeredIp
                if (ip != null) {
                    // The phone's own address and the device's description URL on port 49154 are
                    // given to the parse task. Its result arrives in onComplete.
                    TaskScheduler.addTaskAndExecute(XmlParseTask(0, CompatHelper.getIpAddress2(context), "http://$ip:49154/MediaRenderer/desc.xml", this, 0))
                }
            }
        }
    }

    fun stopSetup() {
        // Sent before every pending request is cancelled, and only if setup got as far as having a
        // device URL.
        baseUrl?.let { httpClient.sendSimpleRequest(4133, null, it) }
        httpClient.cancelAll(true)

        // Releases any binding to the setup network that beginDeviceSetup made, so traffic uses
        // the default network again.
        if (Build.VERSION.SDK_INT >= 23) {
            connectivityManager.bindProcessToNetwork(null)
        }

        unregisterNetworkCallback()
        unregisterReceivers()
        releaseMulticast()
        resetState()
        // Drops pending retries and the 120-second connect timeouts. timeoutHandler and
        // postHandler are not cleared here.
        retryHandler.removeCallbacksAndMessages(null)
        wifiHandler.removeCallbacksAndMessages(null)

        // A null baseUrl means beginDeviceSetup never ran, so the phone is sent back to its
        // original network here. Otherwise that happens through the 4107 reply.
        if (baseUrl == null) {
            restoreOriginalNetwork()
        }
    }

    fun sendRequest() {
        val baseUrl = baseUrl ?: return
        listener?.onRequestStarted()
        httpClient.sendSimpleRequest(4109, null, baseUrl)
    }

    fun getConfiguredNetworks(): List<WifiConfiguration> {
        // Zero means granted. Without fine location the list is empty, so restoreOriginalNetwork
        // and connectToWirelessDirect find no saved networks.
        return if (ContextColors.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            emptyList()
        } else {
            wifiManager.configuredNetworks
        }
    }

    /**
     * Tries "Home1" to "Home100" against the names of all saved locations and returns the first
     * free one. If all 100 are taken, the loop resets candidate and returns plain "Home". "Home"
     * itself is never checked.
     */
    fun generateRoomName(): String {
        val ctx = context
        val locations = LocationPrefs.getLocationList(ctx)
        var candidate = ""
        var i = 0
        while (true) {
            candidate = "Home"
            if (100 <= i) break
            i += 1
            candidate = "Home$i"
            var available = true
            for (locId in locations) {
                if (candidate == LocationPrefs.getCurrentLocationName(ctx, locId)) {
                    available = false
                }
            }
            if (available) {
                break
            }
        }
        return candidate
    }

    fun sendWifiCredentials(ssid: String?, type: String?, key: String?) {
        // Any missing value returns silently, so the listener hears nothing.
        val baseUrl = baseUrl ?: return
        if (ssid == null || type == null || key == null) return

        // Stored before the request, so they remain available whatever the reply.
        pendingSsid = ssid
        pendingType = type
        lastKey = key

        try {
            val json = JSONObject()
            json.put("ssid", ssid)
            json.put("type", type)
            json.put("key", key)
            // The body is {"ssid":…,"type":…,"key":…}. The device's answer comes back to onResult
            // as command 4107.
            httpClient.sendRequest(baseUrl, false, 0x0100100B, 4107, 0, json.toString())
        } catch (e: Exception) {
            // ignore
        }
    }

    fun restoreOriginalNetwork() {
        // On Android 9 and later this method does nothing.
        if (Build.VERSION.SDK_INT < 28) {
            waitingForReconnect = false
            if (Build.VERSION.SDK_INT >= 23) {
                connectivityManager.bindProcessToNetwork(null)
            }

            val currentSsidFromWifi = CompatHelper.getSsid(context)
            val originalSsid = currentSsid
            // Acts only when an original SSID was recorded and the phone is not on it now;
            // surrounding quotes are ignored in the comparison.
            if (originalSsid != null && !isSameSsid(originalSsid, currentSsidFromWifi)) {
                val configs = getConfiguredNetworks()
                if (!configs.isEmpty()) {
                    // First disable MusicCastSetup
                    for (config in configs) {
                        // Only the first saved entry for the setup network is disabled, and the
                        // change is saved before the list is read again.
                        if (isSameSsid(config.SSID, "MusicCastSetup")) {
                            wifiManager.disableNetwork(config.networkId)
                            wifiManager.saveConfiguration()
                            break
                        }
                    }

                    // Then re-enable the original network
                    for (config in getConfiguredNetworks()) {
                        if (isSameSsid(config.SSID, originalSsid)) {
                            // true disables the other networks. Every saved entry matching the
                            // original SSID is enabled, and the last one enabled is the one that
                            // stays.
                            wifiManager.enableNetwork(config.networkId, true)
                        }
                    }

                    wifiManager.reconnect()
                }
            }
        }
    }

    fun registerNetworkCallbacks() {
        // Registration is split by SDK level. unregisterReceivers uses the same split, so the two
        // must stay in step.
        if (Build.VERSION.SDK_INT < 29) {
            // Old Android: use BroadcastReceivers
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
            filter.addAction("android.net.wifi.STATE_CHANGE")
            context.registerReceiver(receiverForStateChange, filter)

            if (Build.VERSION.SDK_INT < 28) {
                val scanFilter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                context.registerReceiver(receiverForScan, scanFilter)
            }
        } else {
            // Android 10+: use NetworkCallbacks
            val natReq = NetworkRequest.Builder()
            natReq.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            // Hears about any Wi-Fi network, which is how a return to the home network can be
            // seen.
            connectivityManager.registerNetworkCallback(natReq.build(), transportNetworkCallback)

            val specifiedReq = NetworkRequest.Builder()
            specifiedReq.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

            val specifier = WifiNetworkSpecifier.Builder()
            specifier.setSsid("MusicCastSetup")

            specifiedReq.setNetworkSpecifier(specifier.build())
            // Limited by the specifier to the setup network's SSID.
            connectivityManager.registerNetworkCallback(specifiedReq.build(), specifierNetworkCallback)
        }
    }

    fun scheduleRetry() {
        // For example, 30 failed replies in state 1 each post one more try a second later. The
        // 31st failure, with the count at 30, resets the counter and reports the error instead.
        if (retryAttempts < 30) {
            retryAttempts += 1
            if (setupState == 1) {
                retryHandler.postDelayed(PlaybackCommand(this, 9), 1000)
            } else {
                retryAttempts = 0
            }
        } else {
            retryAttempts = 0
            listener?.onError(-20306)
        }
    }

    fun registerDevice(targetIp: String) {
        // Set first, because the 4121 reply in onResult uses it to fetch the description.
        registeredIp = targetIp
        val ctx = context
        var locId = LocationPrefs.getCurrentLocationId(ctx)

        if (locId == null || forceRefresh) {
            // A fresh id is a UUID without dashes, in lower case (32 hex characters). forceRefresh
            // replaces an existing id.
            locId = UUID.randomUUID().toString().replace("-", "").lowercase(Locale.ENGLISH)
            LocationPrefs.setCurrentLocation(ctx, locId)
        }

        var name = LocationPrefs.getCurrentLocationName(ctx, locId)
        if (name == null) {
            name = generateRoomName()
            LocationPrefs.saveCurrentLocationName(ctx, name, locId)
        }

        // The two requests go straight to the device's address on the home network, not to
        // baseUrl.
        val base = StringUtils.buildUrl("http://", targetIp, ":80/YamahaExtendedControl/v1/")

        httpClient.sendRequest(base, false, 0x0100100C, 4108, 0, locId)

        // The name is passed through UiHelper.trimStringToMaxBytes with a limit of 96 bytes.
        val truncatedName = UiHelper.trimStringToMaxBytes(96, name)
        httpClient.sendRequest(base, false, 0x01001019, 4121, 0, truncatedName)
    }

    fun releaseMulticast() {
        multicastHolder.b()
    }

    // Setters and steps the setup wizard calls by name.

    fun setListener(listener: ConnectionListener?) {
        this.listener = listener
    }

    fun setWifiLockHeld(held: Boolean) {
        wifiLockHeld = held
    }

    fun setConnectInProgress(inProgress: Boolean) {
        connectInProgress = inProgress
    }

    fun setConnectAttempts(attempts: Int) {
        connectAttempts = attempts
    }

    /** Starts listening for the device's multicast announcement (takes the multicast lock). */
    fun acquireMulticast2() {
        multicastHolder.a()
    }

    fun clearStateHandler() {
        stateHandler.removeCallbacksAndMessages(null)
    }

    /** Starts the scan timer (bindRunnable) on stateHandler. */
    fun postBindRunnable() {
        stateHandler.post(bindRunnable)
    }

    /** The name a new location gets when the user leaves it empty. */
    fun getDefaultLocationName(): String = generateRoomName()

    /**
     * Clearing stateHandler also drops any bindRunnable still posted.
     */
    fun resetState() {
        connectInProgress = false
        connectAttempts = 0
        stateHandler.removeCallbacksAndMessages(null)
    }

    fun unregisterNetworkCallback() {
        // Below Android 10 there is nothing to unregister, and a failure is only logged.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
                LocationPrefs.checkLogMessage("DeviceWizardManager unregisterNetworkCallback " + e.message)
            }
        }
    }

    fun unregisterReceivers() {
        val cm = connectivityManager
        val ctx = context

        try {
            if (Build.VERSION.SDK_INT < 29) {
                ctx.unregisterReceiver(receiverForStateChange)
                if (Build.VERSION.SDK_INT < 28) {
                    ctx.unregisterReceiver(receiverForScan)
                }
            } else {
                cm.unregisterNetworkCallback(transportNetworkCallback)
                cm.unregisterNetworkCallback(specifierNetworkCallback)
            }
        } catch (e: IllegalArgumentException) {
            // Receiver not registered — ignore
        }
    }

    companion object {

        @JvmStatic
        fun onNetworkAvailable(manager: WirelessSetupManager) {
            // The follow-up step is posted only while the phone should be on the setup network.
            // The process binding is released in every state.
            if (manager.setupState == 1) {
                manager.postHandler.post(PlaybackCommand(manager, 8))
            }
            if (Build.VERSION.SDK_INT >= 23) {
                manager.connectivityManager.bindProcessToNetwork(null)
            }
        }

        @JvmStatic
        fun connectToWirelessDirect(manager: WirelessSetupManager, withPassword: Boolean) {
            // Below Android 9 only; on newer versions this returns without any callback.
            if (Build.VERSION.SDK_INT >= 28) return

            LocationPrefs.checkMessage("DeviceWizardManager connectToWirelessDirect $withPassword")

            val config = WifiConfiguration()
            config.SSID = "\"MusicCastSetup\""
            config.hiddenSSID = false

            // Without a password the network is taken as open; with one, as WPA-PSK.
            if (withPassword) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                config.preSharedKey = "\"12345678\""
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }

            // Configure protocols and ciphers
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
            config.allowedAuthAlgorithms.clear()

            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)

            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)

            val wifi = manager.wifiManager
            val netId = wifi.addNetwork(config)
            LocationPrefs.checkMessage("DeviceWizardManager networkId=$netId")

            val handler = manager.wifiHandler
            var connected = false

            // addNetwork returns -1 when it cannot add the entry. The else branch then tries an
            // entry for the setup network that is already saved.
            if (netId >= 0) {
                wifi.saveConfiguration()
                val configured = manager.getConfiguredNetworks()

                for (c in configured) {
                    if (isSameSsid(c.SSID, "MusicCastSetup")) {
                        // Each matching saved entry is enabled, and the result of the last one
                        // decides whether to go on.
                        connected = wifi.enableNetwork(c.networkId, true)
                    }
                }

                if (connected) {
                    connected = wifi.reconnect()
                    manager.waitingForReconnect = true
                    // The 120-second timeout is posted once enabling works, even if reconnect then
                    // fails and the error below is also sent.
                    handler.postDelayed(PlaybackCommand(manager, 0), 120000)
                }

                if (!connected) {
                    val listener = manager.listener
                    listener?.onError(-20152)
                }
            } else {
                val configured = manager.getConfiguredNetworks()
                for (c in configured) {
                    if (isSameSsid(c.SSID, "MusicCastSetup")) {
                        connected = wifi.enableNetwork(c.networkId, true)
                    }
                }

                if (connected) {
                    connected = wifi.reconnect()
                    LocationPrefs.checkMessage("DeviceWizardManager connectToWirelessDirect retry $connected")
                    manager.waitingForReconnect = true
                    // Here the timeout is posted only when reconnect succeeded.
                    if (connected) {
                        handler.postDelayed(PlaybackCommand(manager, 1), 120000)
                    }
                }

                if (!connected) {
                    val listener = manager.listener
                    listener?.onError(-20152)
                }
            }
        }

        @JvmStatic
        fun handleWifiReconnect(manager: WirelessSetupManager) {
            // Set before any check, so a second call cannot post the steps again through state 2
            // logic.
            manager.setupState = 3

            if (Build.VERSION.SDK_INT >= 23) {
                manager.connectivityManager.bindProcessToNetwork(null)
            }

            // Skipped when the phone is back on the network it was on before setup
            val unchanged = if (Build.VERSION.SDK_INT < 28) {
                manager.currentSsid == CompatHelper.getSsid(manager.context)
            } else {
                manager.currentGateway == CompatHelper.getGatewayAddress(manager.context)
            }
            if (!unchanged) {
                manager.postHandler.post(PlaybackCommand(manager, 2))
            }
            // Always posted, and command 4 follows one second later on timeoutHandler.
            manager.postHandler.post(PlaybackCommand(manager, 3))
            manager.timeoutHandler.postDelayed(PlaybackCommand(manager, 4), 1000)
        }

        @JvmStatic
        fun beginDeviceSetup(manager: WirelessSetupManager) {
            // State 1 is set before resetState and before binding, so replies that fail from now
            // on start retries.
            manager.setupState = 1
            manager.resetState()

            // Bind process to wireless network
            if (Build.VERSION.SDK_INT >= 23) {
                val cm = manager.connectivityManager
                val networks = cm.allNetworks
                for (network in networks) {
                    // Throws if the system has no info for a listed network. ConnectivityManager
                    // type 1 is Wi-Fi. Each connected Wi-Fi network is bound in turn, so the last
                    // one found is kept.
                    val info = cm.getNetworkInfo(network)!!
                    if (info.isConnected) {
                        if (info.type == 1) {
                            LocationPrefs.checkMessage("bindProcessToNetwork " + info.typeName)
                            cm.bindProcessToNetwork(network)
                        }
                    }
                }
            }

            val gateway = CompatHelper.getGatewayAddress(manager.context)
            manager.baseUrl = "http://$gateway:80/YamahaExtendedControl/v1/"
            LocationPrefs.checkMessage("DeviceWizardManager ${manager.baseUrl}")

            manager.timeoutHandler.postDelayed(PlaybackCommand(manager, 6), 1000)

            // Cancels the 120-second timeouts posted by connectToWirelessDirect, since the setup
            // network has been reached.
            manager.wifiHandler.removeCallbacksAndMessages(null)
        }

        @JvmStatic
        fun isSameSsid(ssid1: String?, ssid2: String?): Boolean {
            // A null on either side is never a match, even when both are null. Otherwise,
            // "\"MusicCastSetup\"" and "MusicCastSetup" compare equal.
            if (ssid1 == null || ssid2 == null) return false
            return ssid1.replace("\"", "") == ssid2.replace("\"", "")
        }
    }
}
