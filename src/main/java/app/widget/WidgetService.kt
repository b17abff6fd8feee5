/*
 * Keeps two kinds of home-screen widget in step with networked audio devices: a room widget with
 * power, volume, input and play controls, and a preset widget with four routine buttons. init
 * wires a DeviceCommander, a DeviceDiscoveryManager and a GalreRixManager to this object as
 * listener, registers a broadcast receiver and loads the saved widget-to-room map into the shared
 * companion targetMap. handleStartCommand applies add or delete extras and one click action, or
 * else calls refreshWidgets. refreshWidgets connects or disconnects according to Wi-Fi and screen
 * state, and device callbacks call updateViews with a udn so that only the widgets bound to that
 * device are redrawn. init must run before any other call, because context and controller are
 * force-unwrapped everywhere; release undoes its setup.
 */
package app.widget

import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import androidx.appcompat.app.c0_2
import androidx.appcompat.app.i_2
import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import app.oblanex.CompatHelper
import app.res.ContextColors
import app.util.FileTypes
import app.discovery.DeviceDiscoveryManager
import app.discovery.DeviceInfo
import app.json.JsonFieldReader
import app.reporting.LocationPrefs
import app.rooms.ChangeListener
import app.rooms.Checks
import app.rooms.DeviceCommander
import app.rooms.NetworkCallback
import app.rooms.GalreRixManager
import app.tasks.ResultListener
import app.ui.util.UiHelper
import app.items.RoomItem
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.widget.AppWidget
import com.dalratix.av.musiccastcontroller.widget.AppWidgetForPreset
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager.PlayPopup
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager.TalnoVan
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager.WidgetDialogBase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Not itself a Service: it receives a Context in init and later casts that context to Service to
 * stop it, so the caller must pass its Service. The three interfaces let the controller, its
 * client manager and the discovery manager call back into this object.
 */
internal class WidgetService : ChangeListener,
    ResultListener,
    NetworkCallback {
    /**
     * Assigned only by init; every member force-unwraps it, so any call made before init throws a
     * NullPointerException.
     */
    var context: Context? = null
    /**
     * Built and registered in init for Wi-Fi, network, screen and app actions; release unregisters
     * it only when it is non-null.
     */
    var receiver: c0_2? = null
    /**
     * Started by refreshWidgets and by the search click, and reset by release and whenever Wi-Fi
     * is lost or the screen goes off.
     */
    var deviceDiscoveryManager: DeviceDiscoveryManager? = null
    /**
     * Supplies the routines for the preset widget; indexes 0 to 3 match the four preset buttons
     * and their click actions.
     */
    var sceneController: GalreRixManager? = null
    /**
     * Records one event per handled click, under the names "power", "search" and "scene1" to
     * "scene4".
     */
    var analyticsHelper: AnalyticsHelper? = null
    /**
     * Read only by the preset-widget part of updateViews, where true shows the progress view and
     * false hides it; nothing in this class sets it, so its value comes from outside.
     */
    @JvmField
    var presetLoading: Boolean = false


    /**
     * Asks PowerManager on every read and logs the result, so each use in refreshWidgets and
     * updateViews makes a fresh query and writes a log line.
     */
    val isScreenOn: Boolean
        get() {
            val pm = context!!.getSystemService(Context.POWER_SERVICE) as PowerManager
            val screenOn = pm.isInteractive
            LocationPrefs.checkMessageWithTag(TAG, "Screen is $screenOn")
            return screenOn
        }

    /**
     * Every branch finds the device by resultCode and controlUrl and redraws only widgets bound to
     * its udn. The branches differ in how they treat the TalnoVan and PlayPopup popups and in
     * whether a missing device ends the call.
     */
    override fun onUpdateResult(resultCode: Int, resultType: Int, controlUrl: String) {
        when (resultType) {
            4103, 4128, 8193 -> {
                // An unknown device ends the call early here, so the volume popup is not refreshed and
                // the now-playing popup is left as it is.
                val device = controller!!.clientManager.findDevice(resultCode, controlUrl)
                    ?: return
                // Calls updateViews with this udn, so widgets bound to other devices are left
                // untouched.
                updateViews(device.deviceInfo.udn)
                // A TalnoVan popup that is on screen is hidden after the redraw.
                val popup = TalnoVan.defaultSettings
                if (popup.isShowing) {
                    popup.hide()
                }
                // The now-playing popup is refreshed only while PlayPopup is showing.
                if (!PlayPopup.isShowing) {
                    return
                }
                UiHelper.updateNowPlayingPopup()
            }

            // The volume popup is refreshed even when no device matches the control URL.
            8196 -> {
                // Here a missing device only skips the redraw; the hide step below still runs.
                val device1 = controller!!.clientManager.findDevice(resultCode, controlUrl)
                if (device1 != null) {
                    updateViews(device1.deviceInfo.udn)
                }
                val volumeSettings = TalnoVan.defaultSettings
                if (volumeSettings.isShowing) {
                    volumeSettings.hide()
                }
            }

            // Result types 20482 and 24577 leave the TalnoVan popup alone and refresh only the
            // redraw and the now-playing popup.
            20482, 24577 -> {
                val device2 = controller!!.clientManager.findDevice(resultCode, controlUrl)
                if (device2 != null) {
                    updateViews(device2.deviceInfo.udn)
                }
                if (!PlayPopup.isShowing) {
                    return
                }
                UiHelper.updateNowPlayingPopup()
            }
        }
    }

    /**
     * No widget change follows from this callback; the other empty overrides below behave the same
     * way.
     */
    override fun onDeviceInfo(resultType: Int, udn: String?) {
    }

    /**
     * Redraws only when the udn passes FileTypes.isSupportedUdn; resultCode is not used.
     */
    override fun onFetchResult(mDeviceDescriptionInfo: DeviceInfo, resultCode: Int) {
        if (FileTypes.isSupportedUdn(mDeviceDescriptionInfo.udn)) {
            updateViews(mDeviceDescriptionInfo.udn)
        }
    }

    override fun onAssetList(deviceInfo: DeviceInfo?, responseCode: Int) {
    }

    /**
     * Uses the same lookup and udn filter as onStatusChanged; when either fails, nothing is
     * redrawn.
     */
    override fun onLoginResult(resultCode: Int, controlUrl: String) {
        val device = controller!!.clientManager.findDevice(resultCode, controlUrl)
        if (device != null && FileTypes.isSupportedUdn(device.deviceInfo.udn)) {
            updateViews(device.deviceInfo.udn)
        }
    }

    override fun onStatusChanged(code: Int, controlUrl: String) {
        val device = controller!!.clientManager.findDevice(code, controlUrl)
        if (device != null && FileTypes.isSupportedUdn(device.deviceInfo.udn)) {
            updateViews(device.deviceInfo.udn)
        }
    }

    override fun onValueChanged(type: Int) {
    }

    /**
     * A discovery result is used only when hasYxcVersion is true and its udn is supported. It goes
     * to controller.updateDevice when no device is known at its control URL, looked up with code
     * 0, or when the known device there has a different udn. For example, a new unit answering at
     * an address held before by another udn replaces that entry.
     */
    override fun onResult(deviceInfo: DeviceInfo?) {
        if (deviceInfo != null && deviceInfo.hasYxcVersion()) {
            val result = controller!!.clientManager.findDevice(0, deviceInfo.controlUrl)
            if (result == null || result.deviceInfo.udn != deviceInfo.udn) {
                if (FileTypes.isSupportedUdn(deviceInfo.udn)) {
                    controller!!.updateDevice(deviceInfo)
                }
            }
        }
    }

    override fun onFailure() {
    }

    override fun onRegistrationResult(resultCode: Int, type: Int, text: String?) {
    }

    override fun onTokenReceived(controlUrl: String) {
    }

    override fun onAccountLoaded(errorCode: Int, castEngineService: Int, controlUrl: String, text: String?, text2: String?) {
    }

    override fun onAccountError(status: Int, statusCode: Int, controlUrl: String, errorText: String?) {
    }

    override fun onRangeChanged(position: Int, status: Int) {
    }

    val isWifiConnected: Boolean
        get() {
            val manager = context!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (manager.wifiState == WifiManager.WIFI_STATE_ENABLED) {
                val host = CompatHelper.getIpAddress2(context!!)
                if (host != "0.0.0.0") {
                    return true
                }
            }
            return false
        }

    /**
     * Must run once before any other method. It stores controller in the companion object, so a
     * second init replaces the controller that every instance and outside reader uses. The
     * controller is created first because the discovery manager and GalreRixManager both receive
     * it.
     */
    fun init(context: Context) {
        this.context = context
        controller = DeviceCommander(context)
        // Both flags are set before refreshWidgets makes its first connect call.
        controller!!.isConnected = true
        controller!!.clientManager.autoRefresh = true
        controller!!.listener = this
        controller!!.clientManager.changeListener = this
        deviceDiscoveryManager = DeviceDiscoveryManager(context, controller)
        deviceDiscoveryManager!!.listener = this
        sceneController = GalreRixManager(context)
        sceneController!!.roomController = controller
        sceneController!!.callback = i_2(1, this)
        analyticsHelper = AnalyticsHelper(context, 19)
        receiver = c0_2(3, this)
        // Listens for system Wi-Fi state, network state and screen on/off actions, plus four
        // actions defined by this package.
        val filter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION).apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_ADD")
            addAction("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_PAUSED")
            addAction("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_RESUMED")
            addAction("com.dalratix.av.musiccastcontroller.widget.ACTION_WIDGET_UPDATED")
        }
        // Registration goes through ContextColors, while release unregisters with
        // context.unregisterReceiver on the same receiver object.
        ContextColors.registerReceiver(context, receiver, filter)
        // The saved map is one JSON string under "key_widget_list" in the private prefs file
        // "widget_list.dat", shaped as {"status":[{roomname, model_name, udn, zone, location, tag,
        // widget_id}, ...]}.
        val loadedWidgetInfoMap = HashMap<Int, RoomItem>()
        var jsonObject: JSONObject? = null
        // A missing key or malformed JSON leaves jsonObject null, and then nothing is loaded.
        try {
            val sharedPref = context.getSharedPreferences("widget_list.dat", Context.MODE_PRIVATE)
            val roomJsonString = sharedPref.getString("key_widget_list", null)
            if (roomJsonString != null) {
                jsonObject = JSONObject(roomJsonString)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (jsonObject != null) {
            // A missing or non-array "status" value is treated as an empty list.
            val statusJson: JSONArray = try {
                jsonObject.getJSONArray("status")
            } catch (e: Exception) {
                JSONArray()
            }

            // The whole loop sits in one try, so a JSONException on one element keeps the entries
            // already read. If the third element fails, the first two stay in the map and the rest
            // are dropped.
            try {
                for (i in 0 until statusJson.length()) {
                    val mObj = statusJson[i] as JSONObject
                    val reader = JsonFieldReader(mObj)
                    val roomItem = RoomItem(
                        reader.readString("roomname"),
                        reader.readString("model_name"),
                        reader.readString("udn"),
                        reader.readInt("zone"),
                        reader.readString("location"),
                        reader.readInt("tag")
                    )
                    // The key is widget_id; when two entries share a widget_id, the later one
                    // overwrites the earlier.
                    loadedWidgetInfoMap[reader.readInt("widget_id")] = roomItem
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The shared map is replaced only when at least one entry loaded; otherwise whatever
        // targetMap already held is kept.
        if (!loadedWidgetInfoMap.isEmpty()) {
            targetMap = loadedWidgetInfoMap
        }
    }

    /**
     * Clears isUpdating so that the next refreshWidgets connects again. targetMap is cleared only
     * in memory and not saved, so the next init reloads the stored list. Discovery is reset before
     * the controller disconnects and drops its devices.
     */
    fun release() {
        LocationPrefs.checkMessageWithTag(TAG, "onDestroy")
        isUpdating = false
        targetMap.clear()
        deviceDiscoveryManager!!.reset()
        controller!!.disconnect()
        controller!!.clearDevices()
        receiver?.let {
            LocationPrefs.checkMessageWithTag(TAG, "unregister receiver")
            context!!.unregisterReceiver(it)
        }
    }

    /**
     * START_STICKY lets the system restart the service with a null intent; handleStartCommand then
     * returns at once, so the stop check at its end is skipped too.
     */
    fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleStartCommand(flags, startId, intent)
        return Service.START_STICKY
    }

    /**
     * Steps run in a fixed order: registering or deleting widget ids, then one click action or a
     * full refresh, then stopping the hosting service when no widget of either provider remains.
     */
    fun handleStartCommand(flags: Int, startId: Int, intent: Intent?) {
        if (intent == null) {
            return
        }
        // -1 means the extra is absent, for both the add and the delete extras.
        val appWidgetId = intent.getIntExtra("key_upate_appwidgetid", -1)
        val deleteWidgetId = intent.getIntExtra("key_delete_appwidgetid", -1)
        val roomId = intent.getStringExtra("uuid_for_room_preset_widget")
        // Adds a preset widget only when its id is unknown and a room id is supplied. The entry
        // gets an empty name, the room id as its udn and zero for both numbers, and is saved at
        // once.
        if (appWidgetId != -1 && !targetMap.containsKey(appWidgetId) && roomId != null) {
            targetMap[appWidgetId] = RoomItem("", "", roomId, 0, "", 0)
            Checks.saveWidgetList(context, targetMap)
        }
        // Ids not in the map are ignored, and a removal is saved right away.
        if (deleteWidgetId != -1 && targetMap.containsKey(deleteWidgetId)) {
            targetMap.remove(deleteWidgetId)
            Checks.saveWidgetList(context, targetMap)
        }
        // The action strings come from the companion object and carry an _O or _N suffix by SDK
        // level. Since updateViews builds its intents from the same values, sender and handler
        // always use the same suffix.
        if (powerClickAction == intent.action) {
            val widgetId = intent.getIntExtra("key_widget_id", -1)
            if (widgetId != -1) {
                val device = FileTypes.getDeviceForWidget(widgetId)
                if (device != null) {
                    val source = device.syncSource
                    if (source != null) {
                        // Toggles power: a syncSource name of "on" sends "standby", and any other
                        // name sends "on". For example, "standby" gives "on".
                        val status = if ("on" == source.name) {
                            "standby"
                        } else {
                            "on"
                        }
                        controller!!.setPowerState(device.zoneIndex, device.deviceInfo.controlUrl, status, false)
                    }
                }
            }

            // Logged even when the widget id or device is missing and no command was sent.
            analyticsHelper!!.logWidget("power")
        } else if (searchClickAction == intent.action) {
            // Restarts discovery; the search button is bound only on room widgets whose device was
            // not found.
            deviceDiscoveryManager!!.startSearch(0, false)
            analyticsHelper!!.logWidget("search")
        } else if (galreRix1ClickAction == intent.action) {
            // Routine slot 0: applyRoutine runs only when isRoutineBlocked(0) is true. The
            // three-line toast (text, summary, label) appears only when applyRoutine returns true;
            // when the check is false, the text_empty toast appears instead. getRoutines() is
            // force-unwrapped and indexed, so the list must hold this slot.
            if (sceneController!!.isRoutineBlocked(0)) {
                val isBlocked = sceneController!!.applyRoutine(0)
                val mStatusList = sceneController!!.getRoutines()!!
                val statusLabel = mStatusList[0]
                if (isBlocked) {
                    val toastText = statusLabel.text + "\n" + statusLabel.buildSummary() + "\n" + statusLabel.resolveLabel()
                    if (this.context != null) {
                        Toast.makeText(this.context, toastText, Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (this.context != null) {
                Toast.makeText(this.context, R.string.text_empty, Toast.LENGTH_SHORT).show()
            }
            analyticsHelper!!.logWidget("scene1")
        } else if (galreRix2ClickAction == intent.action) {
            // Slot 1 follows the same steps as slot 0.
            if (sceneController!!.isRoutineBlocked(1)) {
                val isBlocked = sceneController!!.applyRoutine(1)
                val mStatusList = sceneController!!.getRoutines()!!
                val statusLabel = mStatusList[1]
                if (isBlocked) {
                    val toastText = statusLabel.text + "\n" + statusLabel.buildSummary() + "\n" + statusLabel.resolveLabel()
                    if (this.context != null) {
                        Toast.makeText(this.context, toastText, Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (this.context != null) {
                Toast.makeText(this.context, R.string.text_empty, Toast.LENGTH_SHORT).show()
            }
            analyticsHelper!!.logWidget("scene2")
        } else if (galreRix3ClickAction == intent.action) {
            // Slot 2 follows the same steps as slot 0.
            if (sceneController!!.isRoutineBlocked(2)) {
                val isBlocked = sceneController!!.applyRoutine(2)
                val mStatusList = sceneController!!.getRoutines()!!
                val statusLabel = mStatusList[2]
                if (isBlocked) {
                    val toastText = statusLabel.text + "\n" + statusLabel.buildSummary() + "\n" + statusLabel.resolveLabel()
                    if (this.context != null) {
                        Toast.makeText(this.context, toastText, Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (this.context != null) {
                Toast.makeText(this.context, R.string.text_empty, Toast.LENGTH_SHORT).show()
            }
            analyticsHelper!!.logWidget("scene3")
        } else if (galreRix4ClickAction == intent.action) {
            // Slot 3 follows the same steps as slot 0.
            if (sceneController!!.isRoutineBlocked(3)) {
                val isBlocked = sceneController!!.applyRoutine(3)
                val mStatusList = sceneController!!.getRoutines()!!
                val statusLabel = mStatusList[3]
                if (isBlocked) {
                    val toastText = statusLabel.text + "\n" + statusLabel.buildSummary() + "\n" + statusLabel.resolveLabel()
                    if (this.context != null) {
                        Toast.makeText(this.context, toastText, Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (this.context != null) {
                Toast.makeText(this.context, R.string.text_empty, Toast.LENGTH_SHORT).show()
            }
            analyticsHelper!!.logWidget("scene4")
        } else {
            // Any other action, including none at all, falls through to a full refresh.
            refreshWidgets()
        }
        // Counts the live ids of both widget providers after the action has been handled.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val thisWidget = ComponentName(context!!, AppWidget::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        val presetWidget = ComponentName(context!!, AppWidgetForPreset::class.java)
        val presetWidgetIds = appWidgetManager.getAppWidgetIds(presetWidget)
        // stop the hosting service once no widget is left
        if (appWidgetIds.size + presetWidgetIds.size == 0) {
            (context as Service).stopSelf()
        }
    }

    /**
     * While Wi-Fi is up and the screen is on, the first call after isUpdating was cleared connects
     * the controller and, when widgets are mapped, starts a search. Later calls skip the connect.
     * Otherwise everything is stopped. Both paths end with a full redraw.
     */
    fun refreshWidgets() {
        if (isWifiConnected && isScreenOn) {
            if (!isUpdating) {
                controller!!.connect(null, 0)
                if (!targetMap.isEmpty()) {
                    deviceDiscoveryManager!!.startSearch(0, false)
                }
            }
            // Set after the check, so only the first call in a connected period connects; the else
            // branch and release clear it again.
            isUpdating = true
            // Stays true only when every mapped widget either already has a device or has the udn
            // "uuid_for_room_preset". In that case a redraw happens and no second search runs.
            // Example: {5: device found, 7: no device with udn "abc"} sets it false at 7, so the
            // search below runs.
            var allEmptyWidget = true
            if (!targetMap.isEmpty()) {
                // Iterates over a copy of the keys taken before the loop.
                for (key in targetMap.keys.toTypedArray()) {
                    val widgetId = key
                    if (FileTypes.getDeviceForWidget(widgetId) == null) {
                        if (targetMap[widgetId] == null || "uuid_for_room_preset" != targetMap[widgetId]!!.udn) {
                            allEmptyWidget = false
                            break
                        }
                    }
                }
                if (allEmptyWidget) {
                    updateViews(null)
                    return
                }
            }
            // With an empty map, both the loop and this search are skipped, and only the redraw
            // below runs.
            if (!targetMap.isEmpty()) {
                deviceDiscoveryManager!!.startSearch(0, false)
            }
        } else {
            // Screen-off keeps the known devices and only disconnects; losing Wi-Fi also clears
            // them.
            isUpdating = false
            deviceDiscoveryManager!!.reset()
            controller!!.disconnect()
            if (!isWifiConnected) {
                controller!!.clearDevices()
            }
        }
        updateViews(null)
    }

    /**
     * A null udn redraws every widget of both providers. A non-null udn redraws only widgets whose
     * map entry has that udn, so widgets with no entry are skipped.
     */
    fun updateViews(udn: String?) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // From API 31 a PendingIntent must state its mutability; API 34 and above get immutable
        // intents, 31 to 33 mutable, and older levels only FLAG_UPDATE_CURRENT.
        val flag = if (Build.VERSION.SDK_INT >= 34) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else if (Build.VERSION.SDK_INT >= 31) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val thisWidget = ComponentName(context!!, AppWidget::class.java)
        val widgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        widgetIds.indices.forEach { widgetPosition ->
            val widgetId = widgetIds[widgetPosition]
            val roomItem1 = targetMap[widgetId]
            // && binds tighter than ||, so this reads: udn == null || (roomItem1 != null &&
            // roomItem1.udn == udn).
            if (udn == null || roomItem1 != null && roomItem1.udn == udn) {
                val device1 = FileTypes.getDeviceForWidget(widgetId)
                // A new RemoteViews is built for each widget, so every branch below has to set the
                // visibility of each button and the mask itself.
                val updateViews = RemoteViews(context!!.packageName, R.layout.widget_main)
                // The action is assigned twice, so the intent ends up with ACTION_MAIN plus the
                // launcher category.
                val appIntent = Intent(context, MainActivity::class.java)
                appIntent.action = "com.dalratix.av.musiccastcontroller.widget.ACTION_APP_CLICK"
                appIntent.action = Intent.ACTION_MAIN
                appIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                appIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                // roomItem1 cannot be null here: a non-null udn passed the check above only with a
                // matching entry. Its version value is sent as the zone extra.
                if (udn != null) {
                    appIntent.putExtra("com.dalratix.av.musiccastcontroller.udn", udn)
                    appIntent.putExtra("com.dalratix.av.musiccastcontroller.zone", roomItem1!!.version)
                }
                appIntent.setPackage(context!!.packageName)
                // The widget id is used as the request code, so each widget gets its own
                // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras of one that already
                // matches.
                updateViews.setOnClickPendingIntent(
                    R.id.btn_widget_appicon,
                    PendingIntent.getActivity(
                        context,
                        widgetId,
                        appIntent,
                        flag
                    )
                )

                // Has no component, only an action and this package, and is wrapped with
                // getService so that the power click returns to handleStartCommand.
                val widgetPowerIntent = Intent().apply {
                    action = powerClickAction
                }
                widgetPowerIntent.putExtra("key_widget_id", widgetId)
                widgetPowerIntent.setPackage(context!!.packageName)
                val powerIntent = PendingIntent.getService(
                    context,
                    widgetId,
                    widgetPowerIntent,
                    flag
                )
                // Opens the TalnoVan activity; it is bound to the volume button only when controls
                // are enabled.
                val intentVolume = Intent(context, TalnoVan::class.java)
                intentVolume.action = "com.dalratix.av.musiccastcontroller.widget.ACTION_VOL_CLICK"
                intentVolume.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intentVolume.putExtra("key_widget_id", widgetId)
                intentVolume.setPackage(context!!.packageName)
                val talnoVanIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    intentVolume,
                    flag
                )
                val intentPlay = Intent(context, PlayPopup::class.java)
                intentPlay.action = "com.dalratix.av.musiccastcontroller.widget.ACTION_PLAY_CLICK"
                intentPlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intentPlay.putExtra("key_widget_id", widgetId)
                intentPlay.setPackage(context!!.packageName)
                val playerPopupIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    intentPlay,
                    flag
                )
                val inputIntent = Intent(context, WidgetDialogBase::class.java)
                inputIntent.action = "com.dalratix.av.musiccastcontroller.widget.ACTION_INPUT_CLICK"
                inputIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                inputIntent.putExtra("key_widget_id", widgetId)
                inputIntent.setPackage(context!!.packageName)
                val inputDialogIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    inputIntent,
                    flag
                )
                // Has no action and carries key_target 1; it is bound to the info text and, when
                // no room is assigned, to the room-select button.
                val widgetDialogIntent = Intent(context, WidgetDialogBase::class.java)
                widgetDialogIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                widgetDialogIntent.putExtra("key_target", 1)
                widgetDialogIntent.putExtra("key_widget_id", widgetId)
                widgetDialogIntent.setPackage(context!!.packageName)
                val dialogWidgetIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    widgetDialogIntent,
                    flag
                )
                // Carries searchClickAction back to handleStartCommand, which restarts discovery.
                val searchIntent1 = Intent()
                searchIntent1.action = searchClickAction
                searchIntent1.putExtra("key_widget_id", widgetId)
                searchIntent1.setPackage(context!!.packageName)
                val searchPendingIntent1 = PendingIntent.getService(
                    context,
                    widgetId,
                    searchIntent1,
                    flag
                )
                // Opens WidgetDialogBase with key_target 2; it is bound to the logo image and the
                // refresh icon on every path.
                val intentMusicCast = Intent(context, WidgetDialogBase::class.java)
                intentMusicCast.action = "com.dalratix.av.musiccastcontroller.widget.ACTION_RESTART_CLICK"
                intentMusicCast.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intentMusicCast.putExtra("key_target", 2)
                intentMusicCast.putExtra("key_widget_id", widgetId)
                intentMusicCast.setPackage(context!!.packageName)
                val dialogMusicCastIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    intentMusicCast,
                    flag
                )
                // These bindings and the refresh icon are set on every path before the
                // state-dependent branches.
                updateViews.setOnClickPendingIntent(R.id.img_widget_musiccast, dialogMusicCastIntent)
                updateViews.setOnClickPendingIntent(R.id.ic_refresh, dialogMusicCastIntent)
                updateViews.setOnClickPendingIntent(R.id.text_widget_info, dialogWidgetIntent)
                updateViews.setViewVisibility(R.id.ic_refresh, View.VISIBLE)
                // Four states follow. A room is set, Wi-Fi and screen are on and the device is
                // usable: full controls. A room is set but the device is not usable: "not found".
                // A room is set but Wi-Fi or screen is off: Wi-Fi warning. No room entry: "room is
                // not selected".
                if (roomItem1 != null) {
                    if (isWifiConnected && isScreenOn) {
                        // A device is usable only when it is playable, has a syncSource and its
                        // room is visible.
                        if (device1 != null && device1.isPlayable() && device1.syncSource != null && device1.isRoomVisible()) {
                            // The room label is written into the map entry itself, so later "not
                            // found" or Wi-Fi texts show the last known name; this change is not
                            // saved to prefs.
                            roomItem1.name = device1.getRoomLabel(false)
                            // Cancelling an unused PendingIntent means an older binding to the
                            // same intent stops firing.
                            searchPendingIntent1.cancel()
                            updateViews.setViewVisibility(R.id.btn_widget_search, View.GONE)
                            updateViews.setViewVisibility(R.id.btn_widget_room_select, View.GONE)
                            updateViews.setViewVisibility(R.id.img_widget_musiccast, View.GONE)
                            val widgetInfoText: String
                            // A secondary-only device shows just its room label; any other shows
                            // "room - input name".
                            if (device1.isSecondaryOnly) {
                                widgetInfoText = device1.getRoomLabel(false)
                            } else {
                                widgetInfoText = device1.getRoomLabel(false) + " - " + device1.getTranslatedName(
                                    device1.syncSource!!.tag)
                            }
                            updateViews.setTextViewText(R.id.text_widget_info, widgetInfoText)
                            // With power support, the power button is bound. When syncSource name
                            // is "on", volume and input are bound and the mask is hidden;
                            // otherwise their intents are cancelled and the mask covers the
                            // controls. Both cases set the same icon.
                            if (device1.hasZoneFeature("power")) {
                                updateViews.setOnClickPendingIntent(R.id.btn_widget_power, powerIntent)
                                updateViews.setViewVisibility(R.id.btn_widget_power, View.VISIBLE)
                                if ("on" == device1.syncSource!!.name) {
                                    updateViews.setImageViewResource(R.id.img_widget_power, R.drawable.ic_round_power_settings_new_24)
                                    updateViews.setOnClickPendingIntent(R.id.btn_widget_volume, talnoVanIntent)
                                    updateViews.setOnClickPendingIntent(R.id.btn_widget_input, inputDialogIntent)
                                    updateViews.setViewVisibility(R.id.widget_mask, View.GONE)
                                } else {
                                    updateViews.setImageViewResource(R.id.img_widget_power, R.drawable.ic_round_power_settings_new_24)
                                    talnoVanIntent.cancel()
                                    inputDialogIntent.cancel()
                                    updateViews.setViewVisibility(R.id.widget_mask, View.VISIBLE)
                                }
                            } else {
                                // Without power support, the power button is hidden and the
                                // controls stay bound, so they work at any time.
                                powerIntent.cancel()
                                updateViews.setOnClickPendingIntent(R.id.btn_widget_volume, talnoVanIntent)
                                updateViews.setOnClickPendingIntent(R.id.btn_widget_input, inputDialogIntent)
                                updateViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE)
                                updateViews.setViewVisibility(R.id.widget_mask, View.GONE)
                            }
                            // The input button is hidden for secondary-only devices even though
                            // its intent stays bound.
                            updateViews.setViewVisibility(
                                R.id.btn_widget_input,
                                if (device1.isSecondaryOnly) View.INVISIBLE else View.VISIBLE
                            )
                            updateViews.setImageViewResource(R.id.img_widget_input, device1.getInputId(device1.syncSource!!.tag))
                            // The volume button is hidden when each of volume and mute is either
                            // unsupported by the zone or flagged on syncSource. Example: volume
                            // supported but VOLUME flagged, mute unsupported, gives hidden.
                            if ((!device1.hasZoneFeature("volume") || device1.syncSource!!.hasFlag(FeatureFlags.VOLUME)) && (!device1.hasZoneFeature("mute") || device1.syncSource!!.hasFlag(FeatureFlags.MUTE))) {
                                updateViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE)
                            } else {
                                updateViews.setViewVisibility(R.id.btn_widget_volume, View.VISIBLE)
                                // Stereo shows the off icon. Otherwise, when volume is supported
                                // and not flagged, a bandwidth of 0 or less shows off and above 0
                                // shows up. Every other case shows up.
                                if (!device1.syncSource!!.stereo) {
                                    if (device1.hasZoneFeature("volume") && !device1.syncSource!!.hasFlag(FeatureFlags.VOLUME)) {
                                        if (device1.syncSource!!.bandwidth <= 0) {
                                            updateViews.setImageViewResource(R.id.img_widget_volume, R.drawable.ic_round_volume_off_24)
                                        } else {
                                            updateViews.setImageViewResource(R.id.img_widget_volume, R.drawable.ic_round_volume_up_24)
                                        }
                                    } else {
                                        updateViews.setImageViewResource(R.id.img_widget_volume, R.drawable.ic_round_volume_up_24)
                                    }
                                } else {
                                    updateViews.setImageViewResource(R.id.img_widget_volume, R.drawable.ic_round_volume_off_24)
                                }
                            }
                            // The play button appears only for the "netusb" and "cd" sources; for
                            // any other source its intent is cancelled.
                            if ("netusb" != device1.currentSourceName &&
                                    "cd" != device1.currentSourceName) {
                                updateViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE)
                                playerPopupIntent.cancel()
                            } else {
                                updateViews.setViewVisibility(R.id.btn_widget_play, View.VISIBLE)
                                updateViews.setOnClickPendingIntent(R.id.btn_widget_play, playerPopupIntent)
                                val playInfo = device1.playInfo
                                // For netusb with playInfo, state "stop" gives the stop icon,
                                // "pause" the pause icon and anything else the play arrow. netusb
                                // without playInfo falls to the next test and gets the play arrow.
                                if ("netusb" == device1.currentSourceName && playInfo != null) {
                                    if ("stop" == playInfo.state) {
                                        updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_stop_24)
                                    } else if ("pause" == playInfo.state) {
                                        updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_pause_24)
                                    } else {
                                        updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_play_arrow_24)
                                    }
                                } else if ("cd" != device1.currentSourceName) {
                                    updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_play_arrow_24)
                                } else if (device1.cdInfo == null) {
                                    updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_play_arrow_24)
                                } else {
                                    val cdService = device1.cdInfo!!.programService
                                    if ("stop" == cdService) {
                                        updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_stop_24)
                                    } else if ("pause" == device1.cdInfo!!.programService) {
                                        updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_pause_24)
                                    } else {
                                        updateViews.setImageViewResource(R.id.img_widget_play, R.drawable.ic_round_play_arrow_24)
                                    }
                                }
                            }
                        } else {
                            // Device not found: the search button is bound so the user can rerun
                            // discovery, and every control intent is cancelled under the mask.
                            updateViews.setViewVisibility(R.id.btn_widget_room_select, View.GONE)
                            updateViews.setViewVisibility(R.id.btn_widget_search, View.VISIBLE)
                            updateViews.setOnClickPendingIntent(R.id.btn_widget_search, searchPendingIntent1)
                            updateViews.setViewVisibility(R.id.img_widget_musiccast, View.GONE)
                            updateViews.setTextViewText(
                                R.id.text_widget_info,
                                roomItem1.name + " - " + context!!.getString(R.string.text_link_error_not_found)
                            )
                            powerIntent.cancel()
                            talnoVanIntent.cancel()
                            inputDialogIntent.cancel()
                            playerPopupIntent.cancel()
                            updateViews.setViewVisibility(R.id.widget_mask, View.VISIBLE)
                            updateViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE)
                            updateViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE)
                            updateViews.setViewVisibility(R.id.btn_widget_input, View.INVISIBLE)
                            updateViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE)
                        }
                    } else {
                        // Wi-Fi or screen is off: the logo is shown and a warning follows the
                        // saved room name, with all controls cancelled and masked.
                        searchPendingIntent1.cancel()
                        updateViews.setViewVisibility(R.id.btn_widget_search, View.GONE)
                        updateViews.setViewVisibility(R.id.btn_widget_room_select, View.GONE)
                        updateViews.setViewVisibility(R.id.img_widget_musiccast, View.VISIBLE)
                        updateViews.setTextViewText(
                            R.id.text_widget_info,
                            roomItem1.name + " - " + context!!.getString(R.string.text_warning_wifi)
                        )
                        powerIntent.cancel()
                        talnoVanIntent.cancel()
                        inputDialogIntent.cancel()
                        playerPopupIntent.cancel()
                        updateViews.setViewVisibility(R.id.widget_mask, View.VISIBLE)
                        updateViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE)
                        updateViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE)
                        updateViews.setViewVisibility(R.id.btn_widget_input, View.INVISIBLE)
                        updateViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE)
                    }
                } else {
                    // No map entry: only the room-select button is active, and it opens the
                    // WidgetDialogBase dialog with key_target 1.
                    updateViews.setViewVisibility(R.id.btn_widget_room_select, View.VISIBLE)
                    updateViews.setViewVisibility(R.id.img_widget_musiccast, View.GONE)
                    updateViews.setViewVisibility(R.id.btn_widget_search, View.GONE)
                    updateViews.setOnClickPendingIntent(R.id.btn_widget_room_select, dialogWidgetIntent)
                    searchPendingIntent1.cancel()
                    updateViews.setTextViewText(R.id.text_widget_info, context!!.getString(R.string.text_room_is_not_selected))
                    powerIntent.cancel()
                    talnoVanIntent.cancel()
                    inputDialogIntent.cancel()
                    playerPopupIntent.cancel()
                    updateViews.setViewVisibility(R.id.widget_mask, View.VISIBLE)
                    updateViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE)
                    updateViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE)
                    updateViews.setViewVisibility(R.id.btn_widget_input, View.INVISIBLE)
                    updateViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE)
                }
                // Replaces the widget's whole previous layout with this one.
                appWidgetManager.updateAppWidget(widgetId, updateViews)
            }
        }
        // Preset widgets use the same udn filter, but their content depends on the routines rather
        // than on a device.
        val presetWidget = ComponentName(context!!, AppWidgetForPreset::class.java)
        val galreRixWidgetIds = appWidgetManager.getAppWidgetIds(presetWidget)
        for (widgetPosition in galreRixWidgetIds.indices) {
            val presetWidgetId = galreRixWidgetIds[widgetPosition]
            val presetItem = targetMap[presetWidgetId]
            if (udn == null || presetItem != null && presetItem.udn == udn) {
                val updateViews1 = RemoteViews(context!!.packageName, R.layout.widget_for_room_preset)
                // Uses immutable intents from API 31 up, with no separate API 34 case as in the
                // room widget.
                val sDK_INT_pendintIntent = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                val intentMainApp = Intent(context, MainActivity::class.java)
                intentMainApp.action = "com.dalratix.av.musiccastcontroller.widget.ACTION_APP_CLICK"
                intentMainApp.action = Intent.ACTION_MAIN
                intentMainApp.addCategory(Intent.CATEGORY_LAUNCHER)
                intentMainApp.setPackage(context!!.packageName)
                intentMainApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                updateViews1.setOnClickPendingIntent(
                    R.id.btn_widget_appicon,
                    PendingIntent.getActivity(
                        context,
                        presetWidgetId,
                        intentMainApp,
                        sDK_INT_pendintIntent
                    )
                )
                // The four slot intents share one request code but differ in action, so they stay
                // separate PendingIntents.
                val searchIntent1 = Intent()
                searchIntent1.action = galreRix1ClickAction
                searchIntent1.putExtra("key_widget_id", presetWidgetId)
                searchIntent1.setPackage(context!!.packageName)
                val room1ClickPendingIntent = PendingIntent.getService(
                    context,
                    presetWidgetId,
                    searchIntent1,
                    sDK_INT_pendintIntent
                )
                val searchIntent2 = Intent()
                searchIntent2.action = galreRix2ClickAction
                searchIntent2.putExtra("key_widget_id", presetWidgetId)
                searchIntent2.setPackage(context!!.packageName)
                val room2ClickPendingIntent = PendingIntent.getService(
                    context,
                    presetWidgetId,
                    searchIntent2,
                    sDK_INT_pendintIntent
                )
                val searchIntent3 = Intent()
                searchIntent3.action = galreRix3ClickAction
                searchIntent3.putExtra("key_widget_id", presetWidgetId)
                searchIntent3.setPackage(context!!.packageName)
                val room3ClickPendingIntent = PendingIntent.getService(
                    context,
                    presetWidgetId,
                    searchIntent3,
                    sDK_INT_pendintIntent
                )
                val searchIntent4 = Intent()
                searchIntent4.action = galreRix4ClickAction
                searchIntent4.putExtra("key_widget_id", presetWidgetId)
                searchIntent4.setPackage(context!!.packageName)
                val room4ClickPendingIntent = PendingIntent.getService(
                    context,
                    presetWidgetId,
                    searchIntent4,
                    sDK_INT_pendintIntent
                )
                val intentMusicCast = Intent(context, WidgetDialogBase::class.java)
                intentMusicCast.action = "com.dalratix.av.musiccastcontroller.widget.ACTION_RESTART_CLICK"
                intentMusicCast.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intentMusicCast.putExtra("key_target", 2)
                intentMusicCast.putExtra("key_widget_id", presetWidgetId)
                intentMusicCast.setPackage(context!!.packageName)
                val dialogMusicCastIntent = PendingIntent.getActivity(
                    context,
                    presetWidgetId,
                    intentMusicCast,
                    sDK_INT_pendintIntent
                )
                updateViews1.setOnClickPendingIntent(
                    R.id.ic_refresh,
                    dialogMusicCastIntent
                )
                updateViews1.setViewVisibility(R.id.ic_refresh, View.VISIBLE)
                // Fetched once for all four slots. The `!!` and indexing are reached only in slots
                // where isRoutineBlocked is true and Wi-Fi is up, so the list must hold that slot.
                val mStatusList = sceneController!!.getRoutines()
                updateViews1.setOnClickPendingIntent(R.id.btn_widget_preset1, room1ClickPendingIntent)
                // A slot shows its routine icon and text only when isRoutineBlocked is true and
                // Wi-Fi is up; otherwise it is masked with a transparent image and empty text,
                // though the click stays bound.
                if (sceneController!!.isRoutineBlocked(0) && isWifiConnected) {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset1, View.INVISIBLE)
                    updateViews1.setImageViewResource(
                        R.id.img_widget_preset1,
                        DeviceState.getRoutineIcon(
                            mStatusList!![0].cachedIndex
                        )
                    )
                    updateViews1.setTextViewText(R.id.text_widget_preset1, mStatusList[0].text)
                } else {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset1, View.VISIBLE)
                    updateViews1.setImageViewResource(R.id.img_widget_preset1, R.color.transparent)
                    updateViews1.setTextViewText(R.id.text_widget_preset1, "")
                }
                updateViews1.setOnClickPendingIntent(R.id.btn_widget_preset2, room2ClickPendingIntent)
                if (sceneController!!.isRoutineBlocked(1) && isWifiConnected) {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset2, View.INVISIBLE)
                    updateViews1.setImageViewResource(
                        R.id.img_widget_preset2,
                        DeviceState.getRoutineIcon(
                            mStatusList!![1].cachedIndex
                        )
                    )
                    updateViews1.setTextViewText(R.id.text_widget_preset2, mStatusList[1].text)
                } else {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset2, View.VISIBLE)
                    updateViews1.setImageViewResource(R.id.img_widget_preset2, R.color.transparent)
                    updateViews1.setTextViewText(R.id.text_widget_preset2, "")
                }
                updateViews1.setOnClickPendingIntent(R.id.btn_widget_preset3, room3ClickPendingIntent)
                if (sceneController!!.isRoutineBlocked(2) && isWifiConnected) {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset3, View.INVISIBLE)
                    updateViews1.setImageViewResource(
                        R.id.img_widget_preset3,
                        DeviceState.getRoutineIcon(
                            mStatusList!![2].cachedIndex
                        )
                    )
                    updateViews1.setTextViewText(R.id.text_widget_preset3, mStatusList[2].text)
                } else {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset3, View.VISIBLE)
                    updateViews1.setImageViewResource(R.id.img_widget_preset3, R.color.transparent)
                    updateViews1.setTextViewText(R.id.text_widget_preset3, "")
                }
                updateViews1.setOnClickPendingIntent(R.id.btn_widget_preset4, room4ClickPendingIntent)
                if (sceneController!!.isRoutineBlocked(3) && isWifiConnected) {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset4, View.INVISIBLE)
                    updateViews1.setImageViewResource(
                        R.id.img_widget_preset4,
                        DeviceState.getRoutineIcon(
                            mStatusList!![3].cachedIndex
                        )
                    )
                    updateViews1.setTextViewText(R.id.text_widget_preset4, mStatusList[3].text)
                } else {
                    updateViews1.setViewVisibility(R.id.widget_mask_preset4, View.VISIBLE)
                    updateViews1.setImageViewResource(R.id.img_widget_preset4, R.color.transparent)
                    updateViews1.setTextViewText(R.id.text_widget_preset4, "")
                }
                if (presetLoading) {
                    updateViews1.setViewVisibility(R.id.widget_preset_progress, View.VISIBLE)
                } else {
                    updateViews1.setViewVisibility(R.id.widget_preset_progress, View.GONE)
                }
                // The preset mask depends only on Wi-Fi, not on screen state.
                updateViews1.setViewVisibility(
                    R.id.widget_mask,
                    if (isWifiConnected) View.GONE else View.VISIBLE
                )
                appWidgetManager.updateAppWidget(presetWidgetId, updateViews1)
            }
        }
    }

    /**
     * Shared across every instance and readable from other classes, so release and init in one
     * instance affect what all others see.
     */
    companion object {
        const val TAG = "MCCWidget"
        /**
         * True from the first connected refreshWidgets until Wi-Fi or the screen goes off, or
         * release runs.
         */
        var isUpdating: Boolean = false

        /**
         * Assigned in init; the callbacks and handleStartCommand force-unwrap it, so they must not
         * run before init.
         */
        @JvmField
        var controller: DeviceCommander? = null

        /**
         * Picked once when the class loads, with the suffix chosen at SDK 26.
         */
        @JvmField
        val powerClickAction = if (Build.VERSION.SDK_INT >= 26) "com.dalratix.av.musiccastcontroller.widget.ACTION_POWER_CLICK_O" else "com.dalratix.av.musiccastcontroller.widget.ACTION_POWER_CLICK_N"

        val searchClickAction = if (Build.VERSION.SDK_INT >= 26) "com.dalratix.av.musiccastcontroller.widget.ACTION_SEARCH_CLICK_O" else "com.dalratix.av.musiccastcontroller.widget.ACTION_SEARCH_CLICK_N"


        val galreRix1ClickAction = if (Build.VERSION.SDK_INT >= 26) "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET1_CLICK_O" else "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET1_CLICK_N"


        val galreRix2ClickAction = if (Build.VERSION.SDK_INT >= 26) "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET2_CLICK_O" else "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET2_CLICK_N"


        val galreRix3ClickAction = if (Build.VERSION.SDK_INT >= 26) "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET3_CLICK_O" else "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET3_CLICK_N"


        val galreRix4ClickAction = if (Build.VERSION.SDK_INT >= 26) "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET4_CLICK_O" else "com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET4_CLICK_N"

        /**
         * Widget id to RoomItem. init replaces it from prefs, handleStartCommand adds or removes
         * entries and saves them, release clears it, and updateViews reads it to decide which
         * widgets to draw and how.
         */
        var targetMap = HashMap<Int, RoomItem>()
    }
}
