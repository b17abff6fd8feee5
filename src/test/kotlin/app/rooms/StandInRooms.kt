package app.rooms

import android.os.Looper
import app.discovery.DeviceInfo
import app.model.RoomInfo
import app.reporting.LocationPrefs
import app.tasks.TaskCallback
import app.tasks.TaskScheduler
import app.tasks.XmlParseTask
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The device layer's own way to a room on a stand-in device, shared by the device-layer tests. */
object StandInRooms {
    /** Runs the main looper and lets the background work go on until [done] holds (or fails after [seconds]). */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The device as discovery passes it on: the description at [ip]'s LOCATION fetched and parsed by XmlParseTask. */
    fun describe(ip: String): DeviceInfo {
        var found: DeviceInfo? = null
        val done = TaskCallback { device, _, _, _ -> found = device }
        TaskScheduler.addTaskAndExecute(XmlParseTask(0, "127.0.0.1", "http://$ip:49154/MediaRenderer/desc.xml", done, 1))
        waitFor { found != null }
        return found!!
    }

    /** A plain request to the stand-in device at [ip], as another controller on the network would make it; its JSON reply. */
    fun elsewhere(ip: String, call: String): org.json.JSONObject {
        val c = java.net.URL("http://$ip" + System.getProperty("stubs.vendor.apiRoot") + "/v1/" + call).openConnection() as java.net.HttpURLConnection
        try {
            return org.json.JSONObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
        } finally {
            c.disconnect()
        }
    }

    /** Stands where MainActivity's callback manager stands: hears the manager's and the controller's notices. */
    class Heard : NetworkCallback, ChangeListener {
        val notices = java.util.Collections.synchronizedList(ArrayList<String>())
        private fun note(s: String) { notices.add(s) }
        override fun onAssetList(deviceInfo: DeviceInfo?, requestType: Int) = note("asset $requestType")
        override fun onDeviceInfo(requestType: Int, response: String?) = note("time $requestType")
        override fun onFetchResult(deviceInfo: DeviceInfo?, requestType: Int) = note("fetch $requestType")
        override fun onLoginResult(requestType: Int, response: String?) = note("login $requestType")
        override fun onRegistrationResult(requestType: Int, status: Int, response: String?) = note("error $requestType $status")
        override fun onTokenReceived(token: String?) = note("list")
        override fun onUpdateResult(requestType: Int, status: Int, response: String?) = note("update $requestType $status")
        override fun onAccountError(requestType: Int, status: Int, response: String?, detail: String?) = note("play error $requestType $detail")
        override fun onAccountLoaded(requestType: Int, status: Int, response: String?, detail: String?, extra: String?) = note("control $requestType $status $detail $extra")
        override fun onStatusChanged(requestType: Int, response: String?) = note("status $requestType")
        override fun onRangeChanged(minVolume: Int, maxVolume: Int) = note("range $minVolume $maxVolume")
        override fun onValueChanged(volume: Int) = note("value $volume")
    }

    /** A found device handed to the controller (as MainActivity.connectToDevice does), its rooms read, zone [zone] attached and events on (as MainActivity.onResume). */
    fun connect(commander: DeviceCommander, ip: String, zone: Int = 0, heard: Heard = Heard()): RoomInfo {
        commander.clientManager.listener = heard
        commander.listener = heard
        val device = describe(ip)
        commander.updateDevice(device)
        waitFor { commander.clientManager.getRoomByKey(zone, device.controlUrl)?.let { it.zoneStatus != null && it.roomStatus != null } == true }
        val room = commander.clientManager.getRoomByKey(zone, device.controlUrl)!!
        // the user joins the device's location (the location choice of the first start)
        LocationPrefs.setCurrentLocation(commander.context, room.roomStatus!!.locationId)
        commander.resume(device, zone)
        // another room chosen on screen (MainActivity.setDevice)
        if (commander.device !== device) commander.attachDevice(device, zone)
        // the device sends events to the port its requests name (X-AppPort): one status read, sent and answered once the event port is open
        waitFor { commander.clientManager.appPort > 0 }
        commander.clientManager.requestInfo(8193, zone, device.controlUrl, null)
        waitFor { !commander.clientManager.hasPendingRequest(8193, zone, device.controlUrl) }
        return room
    }
}
