/*
 * Controls one selected room, a device id plus a zone index, and sends commands to other rooms
 * through a shared DistributionManager. Reads go through sendGet and writes through sendPut. Both
 * are queued on the NetworkProc that attachDevice creates; for a demo room, or when no device is
 * set, they instead create or change local model objects and tell the ChangeListener. Replies come
 * back through the ResultHandler into onResult. A put acknowledgement reopens the volume or
 * tuner-frequency gate, and a get result is copied into the room models by handleResponse.
 * attachDevice (or connect) must run before network sends or polling can work, and disconnect
 * stops polling and tears the network state down again. Many of the later members only forward to
 * others under the names different callers use.
 */
package app.rooms

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.bundle.CrashlyticsSettings
import app.discovery.DeviceInfo
import app.json.JsonParams
import app.model.AlarmEntry
import app.model.CDPlayInfo
import app.rooms.Client
import app.model.DisplayInfo
import app.model.FrequencyInfo
import app.model.NetUsbPlayInfo
import app.model.NetUsbPresetInfo
import app.model.NetUsbRecentInfo
import app.model.NetUsbSettings
import app.model.NewFirmwareAvailable
import app.model.ParamRange
import app.model.PresetItem
import app.model.RecentItem
import app.model.ResponseBase
import app.model.SessionInfo
import app.model.SignalInfo
import app.model.StereoPairInfo
import app.model.TunerPlayInfo
import app.model.TunerPresetInfo
import app.model.WeightedList
import app.model.ChannelSettings
import app.model.NameText
import app.alexa.FeatureFlags
import app.alexa.NetworkProc
import app.reporting.LocationPrefs
import app.ui.util.UiHelper
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R
import java.net.DatagramSocket
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.model.CdPlayInfo
import app.model.RoomInfo
import app.model.CompositeKey
import app.model.AudioSettings
import app.model.PresetStore
import app.model.ItemList
import app.model.StationPair
import app.model.FlagPair
import app.model.KeyValue
import app.model.Label
import app.model.ProgramBase
import app.model.SearchRequest
import app.model.ServiceNameCache
import app.model.ZoneStatus

/**
 * Implements ResultHandler.Receiver. The ResultHandler built in init is handed to every
 * NetworkProc that attachDevice creates, so results of this controller's requests arrive in
 * onResult on this instance.
 */
class DeviceCommander(val context: Context) : ResultHandler.Receiver {
    var paused: Boolean = false
    @JvmField
    val clientManager: DistributionManager
    var connected: Boolean = false
    /**
     * Zone index of the selected room. Together with device's id it forms the key that
     * getRoomByKey uses for currentClient and zoneStatus, and it is sent with every get and put of
     * sendGet and sendPut.
     */
    var zone: Int = 0
    /**
     * The selected device. While it is null, isDemoMode is true (sends stay local), currentClient
     * and zoneStatus are null, and isDone reports polling as finished.
     */
    var device: DeviceInfo? = null
    /**
     * Bit field read by pollInfo. enablePolling sets bit 0 and disablePolling clears it. While the
     * value is not positive, pollInfo does nothing at all, not even source polling. With bit 0
     * set, each poll also asks for the zone status.
     */
    var pollingMode: Int = 0
    /**
     * Request queue for the selected room. attachDevice replaces it, and disconnect stops it and
     * sets it to null. sendGet and sendPut only write a log line while it is null, and the poll
     * paths dereference it with !!.
     */
    @JvmField
    var networkProcessor: NetworkProc? = null
    /** The country code the voice assistant service reported (also read as awsCountryCode). */
    @JvmField
    var errorText: String? = null
    var eventSink: DisplayInfo? = null
    /**
     * Passed to every NetworkProc that attachDevice creates, so that request results are delivered
     * to onResult on this instance.
     */
    val callback: ResultHandler
    /** The same manager as clientManager, under the name some callers use. */
    @JvmField
    val distributionManager: DistributionManager
    /** The poll handler and the manager whose state sets the poll cadence (the poll runnable reads them). */
    @JvmField
    val handler: Handler
    /**
     * A third reference to the same DistributionManager as clientManager, assigned in init.
     */
    @JvmField
    val info: DistributionManager
    /**
     * pollInfo skips all work while this is false. setAutoPolling keeps it in step with
     * clientManager.autoSync, and both start as true in init.
     */
    var pollingEnabled: Boolean = false
    /**
     * Told the command number of each local or remote value change (demo updates, setVolume,
     * handled get results), so that a screen can re-read the matching model.
     */
    var listener: ChangeListener? = null
    /**
     * Runs pollRunnable. attachDevice, resume and disconnect remove all of its callbacks before
     * posting, so at most one poll chain started here stays queued.
     */
    val mainHandler: Handler
    var session: SessionInfo? = null
    /**
     * Volume gate: true while no volume put is waiting for its reply. setVolume closes it when it
     * sends; onResult, attachDevice and the demo branch 8196 of applyCommand open it again.
     */
    var volumeReady: Boolean = false
    /**
     * -1 means no volume is waiting. Otherwise it holds the latest volume asked for while a put
     * was in flight, and onResult sends it when the reply arrives.
     */
    var pendingVolume: Int = 0
    /**
     * Base volume per room key (device id followed by zone index, e.g. id "abc" with zone 1 gives
     * "abc1"). adjustGroupVolume fills it at the start of a group change and scales the other
     * rooms relative to it.
     */
    val savedVolumes: HashMap<String, Int>
    /**
     * Tuner frequency gate, which works like volumeReady for the commands 16388 and 16389.
     * attachDevice and onResult open it, and setTunerFrequency closes it.
     */
    var tunerFreqReady: Boolean = false
    /**
     * -1 means nothing is waiting. Otherwise it holds the last frequency set while a frequency put
     * was in flight.
     */
    var pendingTunerFreq: Int = 0
    /**
     * When true, attachDevice copies clientManager.appPort into the new processor's config. init
     * sets it to true, and no code shown here changes it.
     */
    var sendZoneId: Boolean
    /**
     * Posted to mainHandler by attachDevice and resume, and exposed as mPollRunnable. It is built
     * from this instance, so it must be created after the other fields.
     */
    val pollRunnable: androidx.activity.e_2
    var playState: WeightedList? = null

    /**
     * Order matters here: clientManager must exist before the aliases distributionManager and info
     * copy it, and mainHandler must exist before handler copies it.
     */
    init {
        this.clientManager = DistributionManager(context, this)
        this.callback = ResultHandler(this)
        this.pollingEnabled = true
        this.mainHandler = Handler(Looper.getMainLooper())
        this.distributionManager = this.clientManager
        this.handler = this.mainHandler
        this.info = this.clientManager
        // Both gates start open, with no pending value (-1), so the first volume or frequency set
        // is sent at once.
        this.volumeReady = true
        this.pendingVolume = -1
        this.savedVolumes = HashMap<String, Int>()
        this.tunerFreqReady = true
        this.pendingTunerFreq = -1
        this.sendZoneId = true
        this.pollRunnable = androidx.activity.e_2(22, this)
    }

    // Applies a command to the locally held state (used in demo mode)
    fun applyCommand(command: Int, zoneIndex: Int, value: Any?) {
        // Each case changes the current room's models in place. It then tells the listener, or for
        // playback models tells commandSender with the read command of that model, so the screen
        // re-reads it. Any exception ends the call silently and skips the notification, for
        // example a value of the wrong type, a missing current room or a missing device.
        val manager: DistributionManager = this.clientManager
        try {
            when (command) {
                // Power: value must be a String. The listener is told 8193, the zone status read,
                // rather than 8194, so that the whole status is refreshed.
                8194 -> {
                    val status: ZoneStatus = this.zoneStatus ?: return
                    status.power = value as String
                    this.listener?.onValueChanged(8193)
                }
                // Net/USB playback: replaces the playback string and reports 20482, the command
                // under which sendGet and handleResponse keep that model.
                20483 -> {
                    val client: Client = this.currentClient!!
                    if (client.netUsbPlayInfo == null) {
                        return
                    }
                    client.netUsbPlayInfo!!.playback = value as String
                    val sender = manager.commandSender ?: return
                    sender.notifyUpdate(zoneIndex, 20482, this.device!!.getId())
                }
                // CD transport: "next" acts only while totalTracks exceeds trackNumber, and
                // "previous" only while trackNumber is above 1 (at track 1 it does nothing). Any
                // other value replaces the playback string.
                24578 -> {
                    val client: Client = this.currentClient!!
                    if (client.cdPlayInfo == null) {
                        return
                    }
                    val info: CDPlayInfo = client.cdPlayInfo!!
                    if ("next" == value) {
                        if (info.totalTracks > info.trackNumber) {
                            info.track = info.track + 1
                        }
                    } else if ("previous" == value) {
                        if (1 < info.trackNumber) {
                            info.trackNumber = info.trackNumber - 1
                        }
                    } else {
                        info.playback = value as String
                    }
                    val sender = manager.commandSender ?: return
                    sender.notifyUpdate(zoneIndex, 24577, this.device!!.getId())
                }
                // Net/USB repeat cycles one -> all -> off -> one, and any other value, null
                // included, becomes "one". The passed value is ignored, so each call steps the
                // cycle once.
                20485 -> {
                    val client: Client = this.currentClient!!
                    if (client.netUsbPlayInfo == null) {
                        return
                    }
                    val info: NetUsbPlayInfo = client.netUsbPlayInfo!!
                    if ("one" == info.repeat) {
                        info.repeat = "all"
                    } else if ("all" == info.repeat) {
                        info.repeat = "off"
                    } else {
                        info.repeat = "one"
                    }
                    val sender = manager.commandSender ?: return
                    sender.notifyUpdate(zoneIndex, 20482, this.device!!.getId())
                }
                // Net/USB shuffle toggles: "on" becomes "off", and anything else, null included,
                // becomes "on". The passed value is ignored.
                20486 -> {
                    val client: Client = this.currentClient!!
                    if (client.netUsbPlayInfo == null) {
                        return
                    }
                    val info: NetUsbPlayInfo = client.netUsbPlayInfo!!
                    if ("on" == info.shuffle) {
                        info.shuffle = "off"
                    } else {
                        info.shuffle = "on"
                    }
                    val sender = manager.commandSender ?: return
                    sender.notifyUpdate(zoneIndex, 20482, this.device!!.getId())
                }
                // CD repeat uses the same cycle as the net/USB case, one -> all -> off -> one, and
                // reports 24577.
                24580 -> {
                    val client: Client = this.currentClient!!
                    if (client.cdPlayInfo == null) {
                        return
                    }
                    val info: CDPlayInfo = client.cdPlayInfo!!
                    if ("one" == info.repeat) {
                        info.repeat = "all"
                    } else if ("all" == info.repeat) {
                        info.repeat = "off"
                    } else {
                        info.repeat = "one"
                    }
                    val sender = manager.commandSender ?: return
                    sender.notifyUpdate(zoneIndex, 24577, this.device!!.getId())
                }
                // CD shuffle toggles like the net/USB case and reports 24577.
                24581 -> {
                    val client: Client = this.currentClient!!
                    if (client.cdPlayInfo == null) {
                        return
                    }
                    val info: CDPlayInfo = client.cdPlayInfo!!
                    if ("on" == info.shuffle) {
                        info.shuffle = "off"
                    } else {
                        info.shuffle = "on"
                    }
                    val sender = manager.commandSender ?: return
                    sender.notifyUpdate(zoneIndex, 24577, this.device!!.getId())
                }
                // Volume in demo mode: the gate is reopened here because no network reply will
                // arrive. The level is stored in the status's bandwidth field, which is where
                // setVolume and the group code read volume. A muted zone is then unmuted through
                // case 8197.
                8196 -> {
                    val status: ZoneStatus = this.zoneStatus ?: return
                    this.volumeReady = true
                    status.bandwidth = value as Int
                    this.listener?.onValueChanged(8196)
                    val current: ZoneStatus = this.zoneStatus!!
                    if (current.mute) {
                        // The recursive call runs case 8197 with false, which clears mute and
                        // tells the listener 8193. A volume change therefore produces both a 8196
                        // and a 8193 notification.
                        this.applyCommand(8197, zoneIndex, false)
                    }
                }
                8197 -> {
                    val status: ZoneStatus = this.zoneStatus ?: return
                    // A value that is not a Boolean leaves mute as it is, but the listener is
                    // still told.
                    if (value is Boolean) {
                        status.mute = value
                    }
                    this.listener?.onValueChanged(8193)
                }
                8198 -> {
                    val status: ZoneStatus = this.zoneStatus ?: return
                    status.input = value as String
                    this.listener?.onValueChanged(8193)
                }
                // Tuner band and the AM and FM frequencies need an existing tuner model, which
                // demo sendGet 16386 creates. Without one the !! throws and the change is dropped.
                // setTunerFrequency calls this directly in demo mode, so the tuner gate is never
                // closed there.
                16387 -> {
                    this.currentClient!!.tunerPlayInfo!!.band = value as String
                    this.listener?.onValueChanged(16386)
                }
                16388 -> {
                    this.currentClient!!.tunerPlayInfo!!.am.freq = value as Int
                    this.listener?.onValueChanged(16386)
                }
                16389 -> {
                    this.currentClient!!.tunerPlayInfo!!.fm.freq = value as Int
                    this.listener?.onValueChanged(16386)
                }
                else -> return
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sets both this controller's polling switch and the manager's autoSync, so that the two
     * cannot disagree.
     */
    fun setAutoPolling(enabled: Boolean) {
        this.pollingEnabled = enabled
        this.clientManager.autoSync = enabled
    }

    /**
     * Reads a value of the selected room. In demo mode it builds placeholder models, each only
     * once, and tells the listener only when a new model was made. The status and preset cases
     * never notify, and the recent list notifies on every call. Otherwise it queues a get on the
     * processor.
     */
    fun sendGet(command: Int, value: Any?) {
        if (isDemoMode) {
            // Demo devices get placeholder data instead of a network request
            val manager: DistributionManager = this.clientManager
            var notify = true
            try {
                when (command) {
                    // The zone status is created only when missing. A room named "DemoKitchen"
                    // starts on the tuner input and also requests the tuner model; other rooms, or
                    // no current room, start on the "demo" input, which pollSourceInfo treats as
                    // net/USB.
                    8193 -> {
                        if (this.zoneStatus == null) {
                            val status = ZoneStatus()
                            status.power = "on"
                            status.soundProgram = "munich"
                            if (this.currentClient != null) {
                                val client: Client = this.currentClient!!
                                if (client.device.getName() == "DemoKitchen") {
                                    status.input = "tuner"
                                    requestGet(this, 16386)
                                } else {
                                    status.input = "demo"
                                }
                            } else {
                                status.input = "demo"
                            }
                            // bandwidth carries the volume (setVolume and applyCommand 8196 write
                            // it there), here 50 out of a maxVolume of 100.
                            status.bandwidth = 50
                            status.maxVolume = 100
                            status.mute = false
                            status.dialogueLevel = 0
                            status.bass = 0
                            status.treble = 0
                            status.subwooferVolume = 0
                            status.dialogueLift = 0
                            status.enhancer = true
                            status.pureDirect = false
                            status.extraBass = false
                            status.adaptiveDrc = true
                            status.sleep = 0
                            status.eqHigh = 0
                            status.eqMid = 0
                            status.eqLow = 0
                            // The status is kept only if a room is registered under this zone and
                            // device id; otherwise it is discarded and the next call builds it
                            // again.
                            if (manager.getRoomByKey(this.zone, this.device!!.getId()) != null) {
                                manager.getRoomByKey(this.zone, this.device!!.getId())!!.zoneStatus = status
                            }
                        }
                        notify = false
                    }
                    8201 -> {
                        if (this.currentClient!!.signalInfo == null) {
                            val info = SignalInfo()
                            info.bitrate = 0
                            info.format = ""
                            info.bit = ""
                            this.currentClient!!.signalInfo = info
                        } else {
                            notify = false
                        }
                    }
                    20504 -> {
                        if (this.currentClient!!.recentInfo == null) {
                            this.currentClient!!.recentInfo = NetUsbRecentInfo()
                            // 40 placeholder entries with key "unknown".
                            for (index in 0 until 40) {
                                this.currentClient!!.recentInfo!!.items.add(RecentItem("unknown", ""))
                            }
                        }
                    }
                    24577 -> {
                        if (this.currentClient!!.cdPlayInfo == null) {
                            val info = CDPlayInfo()
                            this.currentClient!!.cdPlayInfo = info
                            info.deviceStatus = "ready"
                            info.totalTracks = 16
                            info.trackNumber = 1
                            info.playback = "play"
                            info.shuffle = "off"
                            info.repeat = "off"
                            info.playTime = 0
                            info.totalTime = 0
                        } else {
                            notify = false
                        }
                    }
                    16385 -> {
                        if (this.currentClient!!.tunerPresetCommon == null) {
                            this.currentClient!!.tunerPresetCommon = TunerPresetInfo()
                            // 40 empty presets, so that preset screens have rows to show.
                            for (index in 0 until 40) {
                                this.currentClient!!.tunerPresetCommon!!.addPreset(0, 0, "unknown", null)
                            }
                        }
                        notify = false
                    }
                    16386 -> {
                        if (this.currentClient!!.tunerPlayInfo == null) {
                            val info = TunerPlayInfo()
                            this.currentClient!!.tunerPlayInfo = info
                            info.band = "fm"
                            val fm = FrequencyInfo()
                            // Start values: FM 76100 and AM 531, in the units the tuner model
                            // uses.
                            fm.freq = 76100
                            info.fm = fm
                            val am = FrequencyInfo()
                            am.freq = 531
                            info.am = am
                        } else {
                            notify = false
                        }
                    }
                    20481 -> {
                        if (this.currentClient!!.netUsbPresetInfo == null) {
                            this.currentClient!!.netUsbPresetInfo = NetUsbPresetInfo()
                            for (index in 0 until 40) {
                                val item = PresetItem()
                                item.key = "unknown"
                                item.value = ""
                                this.currentClient!!.remote!!.presets.add(item)
                            }
                        }
                        notify = false
                    }
                    20482 -> {
                        if (this.currentClient!!.netUsbPlayInfo == null) {
                            val info = NetUsbPlayInfo()
                            this.currentClient!!.netUsbPlayInfo = info
                            info.playTime = 0
                            info.shuffle = "off"
                            info.repeat = "off"
                            info.playback = "play"
                            info.totalTime = 0
                            info.input = FeatureFlags.demoInputHead + FeatureFlags.demoInputMiddle + FeatureFlags.demoInputTail
                        } else {
                            notify = false
                        }
                    }
                    else -> {
                        notify = false
                    }
                }
                // The listener is told only after a model was created without an exception; a
                // missing current room throws inside the when and skips the notification.
                val event: ChangeListener? = this.listener
                if (event != null && notify) {
                    event.onValueChanged(command)
                }
            } catch (e: Exception) {
            }
            return
        }

        // Network path: both a processor and a device are needed, otherwise only a log line is
        // written and nothing is sent.
        val processor: NetworkProc? = this.networkProcessor
        if (processor != null) {
            val device: DeviceInfo? = this.device
            if (device != null) {
                try {
                    // The request id is command with bit 0x2000000 set, and handleResponse clears
                    // that bit with the mask 0xfdffffff. For example, 8193 (0x2001) goes out as
                    // 0x2002001 and comes back as 8193. Exceptions from the queue are logged and
                    // not rethrown.
                    processor.enqueue(device.getControlUrl(), true, (0x2000000 or command), command, this.zone, value)
                } catch (e: Exception) {
                    LocationPrefs.checkLogMessage("get Exception $command")
                }
                return
            }
        }
        LocationPrefs.checkLogMessage("get mNetworkProc null $command")
    }

    fun getClient(index: Int): Client? {
        return this.clientManager.getRoom(index)
    }

    /**
     * Writes a value to the selected room. Demo rooms apply it locally through applyCommand on the
     * current zone, and real rooms queue it uncached on the processor, addressed by the device's
     * control URL.
     */
    fun sendPut(command: Int, value: Any?) {
        if (isDemoMode) {
            applyCommand(command, zone, value)
            return
        }
        val processor: NetworkProc? = this.networkProcessor
        if (processor != null) {
            val device: DeviceInfo? = this.device
            if (device != null) {
                try {
                    processor.enqueueUncached(device.getControlUrl(), command, zone, value)
                } catch (e: Exception) {
                    LocationPrefs.checkLogMessage("put Exception $command")
                }
                return
            }
        }
        LocationPrefs.checkLogMessage("put mNetworkProc null $command")
    }

    fun disablePolling() {
        // Clears only bit 0. If no other bit is set, pollingMode becomes 0 and pollInfo stops all
        // work, source polling included.
        this.pollingMode = (pollingMode and 1.inv())
        String.format("polling mode(0x%04x)", pollingMode)
    }

    /**
     * Sends command 20514 to deviceId. For add_to_mc_playlist the bank goes out 1-based (bank 0
     * becomes "1"); for every other type the zone label of zoneIndex goes out in its place. The
     * index is sent as given.
     */
    fun selectNetUsbItem(zoneIndex: Int, index: Int, bank: Int, deviceId: String?, type: String?) {
        this.clientManager.isDemoDevice(deviceId)
        this.clientManager.send(deviceId, 20514, zoneIndex, (if (type == "add_to_mc_playlist")
            CrashlyticsSettings.buildQueryString("type", type, "index", index.toString(), "bank", (bank + 1).toString())
        else
            CrashlyticsSettings.buildQueryString("type", type, "index", index.toString(), "zone", FeatureFlags.zoneLabel(zoneIndex))))
    }

    /** selectNetUsbItem (netusb/managePlayQueue) under the names the play queue menus use. */
    fun removeFromPlaylist(zoneIndex: Int, index: Int, bank: Int, deviceId: String?, type: String?) = selectNetUsbItem(zoneIndex, index, bank, deviceId, type)

    fun editPlayQueue(zoneIndex: Int, index: Int, bank: Int, deviceId: String?, type: String?) = selectNetUsbItem(zoneIndex, index, bank, deviceId, type)

    /** sendRequest under the name the preset and recent confirm dialogs use (control URL first). */
    fun sendCommand(deviceId: String?, command: Int, zoneIndex: Int, param: Any?) = sendRequest(deviceId, command, zoneIndex, param)

    /** sendRequest with a text value (the room settings' link option warning: command, host). */
    fun sendTextCommand(deviceId: String?, command: Int, zoneIndex: Int, text: String?) = sendRequest(deviceId, command, zoneIndex, text)

    /** sendCommand (a request without a value) under the name the browse menu uses. */
    fun sendRequest(command: Int, zoneIndex: Int, deviceId: String?) = sendCommand(command, zoneIndex, deviceId)

    /**
     * Matches a newly discovered device against the stored rooms by name. A room with the same
     * name but a different id is moved to the new id, with its position in networkNames and
     * roomKeys kept. A device id that is already known only gets its info (4098) requested. An
     * unknown device is registered.
     */
    fun updateDevice(newDevice: DeviceInfo?) {
        // A null device throws here, before any map is touched.
        val updatedDevice: DeviceInfo = newDevice!!
        var needsNewZone = true
        // roomKeys holds strings made of the device id followed by the zone index, for example
        // "abc0" for zone 0 of "abc". The code below removes and inserts entries using that
        // format.
        val rooms = clientManager.roomKeys
        var shouldCleanOldMapping = false

        // Check whether a device with the same name is known under another id
        for (index in 0 until rooms.size) {
            val client = clientManager.getRoom(index)
            if (client != null && client.device.getName() == updatedDevice.getName() && client.device.getId() != updatedDevice.getId()) {
                shouldCleanOldMapping = true
                break
            }
        }

        val devicesByName = clientManager.devicesByName
        val networkNames = clientManager.networkNames
        val roomsByKey = clientManager.roomsByKey

        // Drop entries already stored under the updated id
        if (shouldCleanOldMapping) {
            val updatedId = updatedDevice.getId()
            if (devicesByName.containsKey(updatedId)) {
                devicesByName.remove(updatedId)
            }
            if (networkNames.contains(updatedId)) {
                networkNames.remove(updatedId)
            }

            for (zoneIndex in 0..3) {
                if (rooms.contains("$updatedId$zoneIndex")) {
                    rooms.remove("$updatedId$zoneIndex")
                }
                if (roomsByKey.containsKey("$updatedId$zoneIndex")) {
                    roomsByKey.remove("$updatedId$zoneIndex")
                }
            }
        }

        // Known device: request its info unless already loaded or pending
        if (devicesByName.containsKey(updatedDevice.getId()) && !shouldCleanOldMapping) {
            if (clientManager.getRoomByKey(0, updatedDevice.getId())?.features != null) {
                return
            }

            val proc = clientManager.getNetworkProc(updatedDevice.getId())
            if (proc == null) {
                return
            }

            if (proc.isRequesting(4098, 0, updatedDevice.getId())) {
                return
            }

            clientManager.requestInfo(4098, 0, updatedDevice.getId(), null)
            return
        }

        // Find and update rooms with same device name
        for (roomIndex in rooms.indices) {
            val client = clientManager.getRoom(roomIndex) ?: continue

            val deviceNameMatch = client.device.getName() == updatedDevice.getName()
            val currentDeviceId = client.device.getId()
            val updatedDeviceId = updatedDevice.getId()
            val deviceIdDiffer = currentDeviceId != updatedDeviceId
            val zoneIndex = client.zoneIndex

            if (deviceNameMatch && deviceIdDiffer) {
                // A failure while moving one room skips to the next room without counting the
                // device as handled. If no room is moved, the device is added as new below.
                try {
                    if (devicesByName.containsKey(currentDeviceId)) {
                        devicesByName[updatedDeviceId] = updatedDevice
                        devicesByName.remove(currentDeviceId)
                    }

                    if (networkNames.contains(currentDeviceId)) {
                        val oldIndex = networkNames.indexOf(currentDeviceId)
                        if (oldIndex >= 0) {
                            networkNames.add(oldIndex, updatedDeviceId)
                            networkNames.remove(currentDeviceId)
                        }
                    }

                    val oldRoomKey = rooms.indexOf("$currentDeviceId$zoneIndex")
                    if (oldRoomKey >= 0) {
                        rooms.add(oldRoomKey, "$updatedDeviceId$zoneIndex")
                        rooms.remove("$currentDeviceId$zoneIndex")
                    }

                    client.device = updatedDevice
                    client.deviceInfo = updatedDevice
                    roomsByKey["$updatedDeviceId$zoneIndex"] = client
                    roomsByKey.remove("$currentDeviceId$zoneIndex")
                } catch (e: Exception) {
                    continue
                }

                // commandSender is told about the moved room. Only zone 0 requests the device info
                // (4098), so a device with several zones asks for it once.
                try {
                    val commandSender = clientManager.commandSender
                    commandSender?.onFetchResult(updatedDevice, zoneIndex)
                    if (zoneIndex == 0) {
                        clientManager.requestInfo(4098, 0, updatedDevice.getId(), null)
                    }
                } catch (e: Exception) {
                }

                // Any moved room means the device is not registered again as a new one.
                needsNewZone = false
            }
        }

        // Add as new device if needed
        if (needsNewZone) {
            // New device: stored by id, appended to networkNames, and asked for its info. Its
            // rooms are created from that reply elsewhere.
            devicesByName[updatedDevice.getId()] = updatedDevice
            networkNames.add(updatedDevice.getId())
            clientManager.requestInfo(4098, 0, updatedDevice.getId(), null)
        }
    }

    /**
     * Linear scan over all rooms by index that returns the first room whose device IP equals ip,
     * or null. The group builders use it to turn slave IPs back into rooms.
     */
    fun findClientByIp(ip: String): Client? {
        val rooms = clientManager
        val count = rooms.getRoomCount()

        for (i in 0 until count) {
            val room = rooms.getRoom(i)
            if (room?.device != null && room.device.ipAddress == ip) {
                return room
            }
        }

        return null
    }

    fun sendRequest(deviceId: String?, command: Int, zoneIndex: Int, param: Any?) {
        this.clientManager.send(deviceId, command, zoneIndex, param)
    }

    /**
     * Saves name as the current location's name first, then sends command 0x1019 to zone 0 of
     * every controllable room. The name is trimmed to 0x60 (96) URL-encoded bytes. A null name
     * throws at name!! once a room qualifies, after the location has already been saved.
     */
    fun setDeviceName(name: String?) {
        val manager = this.clientManager
        val context = manager.mContext
        LocationPrefs.saveCurrentLocationName(context, name, LocationPrefs.getCurrentLocationId(context))
        val count = manager.getRoomCount()
        var index = 0
        while (index < count) {
            val room = manager.getRoom(index)!!
            if (room.isControllable() && room.zoneIndex == 0) {
                val roomDeviceId = room.device.getId()
                manager.send(roomDeviceId, 0x1019, 0, UiHelper.trimUrlEncodedToMaxBytes(0x60, name!!))
            }

            ++index
        }
    }

    val isDemoMode: Boolean
        get() = if (this.device == null) true else this.device!!.isDemo()

    /**
     * Sends the JSON {"id": zone label, "text": value} as command 0x1007, with the text trimmed to
     * 64 URL-encoded bytes. A null value throws a NullPointerException, which the JSONException
     * handler does not catch.
     */
    fun setTextInfo(zoneIndex: Int, deviceId: String?, value: String?) {
        val obj = JSONObject()
        try {
            obj.put("id", FeatureFlags.zoneLabel(zoneIndex))
            obj.put("text", UiHelper.trimUrlEncodedToMaxBytes(64, value!!))
            clientManager.send(deviceId, 0x1007, zoneIndex, obj.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same single-put gate as setVolume. The first value is sent and closes the gate, and
     * later values only overwrite pendingTunerFreq until onResult sees the reply. For example,
     * 87500, then 88000 and 88500 before the reply: 87500 and 88500 are sent, and 88000 never is.
     * Demo mode skips the gate.
     */
    fun setTunerFrequency(command: Int, frequency: Int) {
        if (this.isDemoMode) {
            this.applyCommand(command, this.zone, frequency)
        } else {
            if (this.tunerFreqReady) {
                this.pendingTunerFreq = -1
                this.tunerFreqReady = false
                this.sendPut(command, frequency)
                LocationPrefs.checkMessage("putTunerFreq put " + frequency)
            } else {
                this.pendingTunerFreq = frequency
                StringUtils.logValue("putTunerFreq pending ", frequency)
            }
        }
    }

    /**
     * Runs once per poll. It needs pollingMode > 0, pollingEnabled and a current room. It asks for
     * the zone status only when bit 0 is set and no such request is outstanding, so a slow reply
     * does not pile up requests. It then polls the active source. Any exception, such as a missing
     * processor, is logged and swallowed.
     */
    fun pollInfo() {
        try {
            if (this.pollingMode > 0 && this.pollingEnabled && this.currentClient != null) {
                if ((this.pollingMode and 1) > 0) {
                    val processor: NetworkProc = this.networkProcessor!!
                    val deviceId = this.device!!.getId()
                    if (!processor.isRequesting(8193, this.zone, deviceId)) {
                        requestGet(this, 8193)
                    }
                }
                this.pollSourceInfo()
            }
        } catch (e: Exception) {
            LocationPrefs.checkLogMessage("getPollingInfo Exception " + e.message)
        }
    }

    /**
     * Optional values are appended as &name=value only when they are not null. For example, width
     * 5 with length and position null adds only "&width=5" after the mode string. The result is
     * sent as command 0xb003.
     */
    fun setPlaybackInfo(deviceId: String?, zoneIndex: Int, mode: String?, width: Int?, length: Int?, position: Int?) {
        this.clientManager.isDemoDevice(deviceId)
        var params = CrashlyticsSettings.buildQueryString("mode", mode)
        if (width != null) {
            params = params + "&width=$width"
        }
        if (length != null) {
            params = params + "&length=$length"
        }
        if (position != null) {
            params = params + "&position=$position"
        }
        this.clientManager.send(deviceId, 0xb003, zoneIndex, params)
    }

    /**
     * The selected room (same device id and zone) goes through setVolume, so that its gate, range
     * check and local status are respected. Any other room is handed to clientManager.setVolume
     * unchanged.
     */
    fun setVolumeForDevice(zoneIndex: Int, volume: Int, deviceId: String?) {
        val device: DeviceInfo? = this.device
        if (device != null) {
            if (device.getId() == deviceId && this.zone == zoneIndex) {
                this.setVolume(volume)
                return
            }
        }

        this.clientManager.setVolume(zoneIndex, volume, deviceId)
    }

    /**
     * For a demo device the matching channel of the room's local speaker settings is updated
     * first; an unknown channel name or a missing room changes nothing locally. The request, with
     * only the non-null values appended, is sent as 0xb004 in every case.
     */
    fun setChannelSettings(deviceId: String?, zoneIndex: Int, channelType: String?, level: Int?, testTone: Boolean?, hAngle: Int?, vAngle: Int?) {
        val clientManager: DistributionManager = this.clientManager

        if (clientManager.isDemoDevice(deviceId)) {
            val client = clientManager.getRoomByKey(zoneIndex, deviceId)

            if (client?.speakerSettings != null && channelType != null) {
                val s = clientManager.getRoomByKey(zoneIndex, deviceId)!!.speakerSettings!!

                val channel = when (channelType) {
                    "swfr_1" -> s.subwoofer1
                    "swfr_2" -> s.subwoofer2
                    "front_l" -> s.frontLeft
                    "front_r" -> s.frontRight
                    "swfr" -> s.subwoofer
                    "front_pres_l" -> s.frontPresenceLeft
                    "front_pres_r" -> s.frontPresenceRight
                    else -> null
                }

                if (channel != null) {
                    if (level != null) {
                        channel.b = level
                    }
                    if (testTone != null) {
                        channel.e = testTone
                    }
                    if (hAngle != null) {
                        channel.c = hAngle
                    }
                    if (vAngle != null) {
                        channel.d = vAngle
                    }
                }
            }
        }

        var parameters = CrashlyticsSettings.buildQueryString("channel", channelType)
        if (level != null) {
            parameters += "&level=$level"
        }
        if (testTone != null) {
            parameters += "&test_tone=$testTone"
        }
        if (hAngle != null) {
            parameters += "&h_angle=$hAngle"
        }
        if (vAngle != null) {
            parameters += "&v_angle=$vAngle"
        }

        clientManager.send(deviceId, 0xb004, zoneIndex, parameters)
    }

    /**
     * Always addressed to zone 0 with command 0x800c. level, distance and phase are appended only
     * when not null, so a call with only a channel sends just the channel.
     */
    fun setChannelLevel(deviceId: String?, channelType: String?, level: Int?, distance: Int?, phase: String?) {
        val clientManager: DistributionManager = this.clientManager
        var parameters = CrashlyticsSettings.buildQueryString("channel", channelType)

        if (level != null) {
            parameters += "&level=$level"
        }
        if (distance != null) {
            parameters += "&distance=$distance"
        }
        if (phase != null) {
            parameters += "&phase=$phase"
        }

        clientManager.send(deviceId, 0x800c, 0, parameters)
    }

    /**
     * Builds the alarm JSON. With a null detail only alarm_on is sent. With a detail it also sends
     * volume, mode and repeat, plus a detail object whose playback_type must be "resume" or
     * "preset".
     */
    fun setAlarm(deviceId: String?, zoneIndex: Int, alarmOn: Boolean, volume: Int, mode: String?, repeat: Boolean, day: String?, detail: AlarmEntry?) {
        val clientManager: DistributionManager = this.clientManager
        val message: JSONObject = JSONObject()

        try {
            message.put("alarm_on", alarmOn)
            if (detail != null) {
                message.put("volume", volume)
                message.put("mode", mode)
                message.put("repeat", repeat)

                val detailsObj: JSONObject = JSONObject()
                detailsObj.put("day", day)
                detailsObj.put("enable", detail.enable)
                detailsObj.put("time", detail.time)
                detailsObj.put("beep", detail.beep)
                detailsObj.put("playback_type", detail.playbackType)

                if ("resume" == detail.playbackType) {
                    val resumeObj: JSONObject = JSONObject()
                    resumeObj.put("input", detail.resumeInput)
                    detailsObj.put("resume", resumeObj)
                } else if ("preset" == detail.playbackType) {
                    val presetObj: JSONObject = JSONObject()
                    presetObj.put("type", detail.presetType)
                    presetObj.put("num", detail.presetNum)
                    detailsObj.put("preset", presetObj)
                } else {
                    // Any other playback type returns here, before anything is sent and before the
                    // demo copy below.
                    return
                }

                // snooze is optional and is left out of the JSON when null.
                val snooze: Boolean? = detail.snooze
                if (snooze != null) {
                    detailsObj.put("snooze", snooze)
                }

                message.put("detail", detailsObj)
            }
            clientManager.send(deviceId, 0xa004, zoneIndex, message.toString())
        } catch (e: JSONException) {
        }

        // For demo rooms the alarm is also copied into the room's local presets model (alarmOn,
        // detail, repeat, volume), and 0xa001 is reported, so the alarm screen re-reads the model.
        if (clientManager.getRoomByKey(zoneIndex, deviceId)?.device?.isDemo() == true) {
            clientManager.getRoomByKey(zoneIndex, deviceId)?.presets?.let {
                it.muted = alarmOn

                if (detail != null) {
                    it.track = detail
                    it.stereo = repeat
                    it.volume = volume
                }

                clientManager.commandSender?.notifyUpdate(zoneIndex, 0xa001, deviceId)
            }
        }
    }

    fun setPowerState(zoneIndex: Int, deviceId: String?, power: String?, flag: Boolean) {
        clientManager.setPower(zoneIndex, deviceId, power, flag)
    }

    /**
     * Counts rooms that are playable, controllable and not demo. getRoom is assumed to return a
     * room for every index below getRoomCount; a gap throws at !!.
     */
    fun countOnlineClients(): Int {
        var count = 0
        val manager: DistributionManager = clientManager
        val total: Int = manager.getRoomCount()

        for (index in 0 until total) {
            val first = manager.getRoom(index)!!

            if (first.isPlayable()) {
                val second = manager.getRoom(index)!!

                if (second.isControllable()) {
                    val third = manager.getRoom(index)!!

                    if (!third.device.isDemo()) {
                        count++
                    }
                }
            }
        }

        return count
    }

    /**
     * Always zone 0 with command 0x800a. Start sends type, role and duration; stop sends only
     * type=stop, so role and duration are ignored when stopping.
     */
    fun startSpeakerTest(duration: Int, deviceId: String?, role: String?, start: Boolean) {
        clientManager.send(deviceId, 0x800a, 0,
            if (start)
                CrashlyticsSettings.buildQueryString("type", "start", "role", role, "duration", duration.toString())
            else
                CrashlyticsSettings.buildQueryString("type", "stop")
        )
    }

    /**
     * For demo devices treble or bass is first written into the local zone status; the room and
     * status must exist, or !! throws. The request uses type as its key, for example type "bass"
     * with value -2 sends key bass with "-2".
     */
    fun setTone(zoneIndex: Int, value: Int, deviceId: String?, type: String?) {
        val clientManager: DistributionManager = this.clientManager

        if (clientManager.isDemoDevice(deviceId)) {
            if ("treble" == type) {
                clientManager.getRoomByKey(zoneIndex, deviceId)!!.zoneStatus!!.treble = value
            }

            if ("bass" == type) {
                clientManager.getRoomByKey(zoneIndex, deviceId)!!.zoneStatus!!.bass = value
            }
        }

        clientManager.send(deviceId, 0x3006, zoneIndex, CrashlyticsSettings.buildQueryString(type, value.toString()))
    }

    /**
     * Stops the old processor first, even when device is null. For a device it then records device
     * and zone here and in clientManager, creates a new NetworkProc, reopens both gates, requests
     * 0x7005 for the zone and restarts polling.
     */
    fun attachDevice(device: DeviceInfo?, zone: Int) {
        val context: Context = this.context

        this.networkProcessor?.stop(false)

        if (device != null) {
            this.device = device
            this.zone = zone
            val clientManager: DistributionManager = this.clientManager
            clientManager.currentDevice = device
            clientManager.currentZone = zone
            this.networkProcessor = NetworkProc(this.callback)

            try {
                val packageName: String = context.packageName
                // Only versionName is read, for a user agent such as app name + "/" + version + "
                // (Android)". If the package lookup fails, version 1.00 is used instead.
                val packageInfo = context.packageManager.getPackageInfo(packageName, 128)
                val appName: String = context.getString(R.string.app_name) + "/" + packageInfo.versionName + " (Android)"
                this.networkProcessor!!.settings.userAgent = appName
            } catch (e: PackageManager.NameNotFoundException) {
                val appName: String = context.getString(R.string.app_name) + "/1.00 (Android)"
                this.networkProcessor!!.settings.userAgent = appName
            }

            if (this.sendZoneId) {
                val index = clientManager.appPort
                this.networkProcessor!!.config.appPort = index
            }

            // A new processor has no puts in flight, so any closed gate is opened again. Otherwise
            // pending volume or frequency values would wait for a reply that never comes.
            this.volumeReady = true
            this.tunerFreqReady = true
            clientManager.requestInfo(0x7005, zone, device.getId(), null)

            // Callbacks are cleared before posting, so a repeated attach does not leave two poll
            // chains running.
            this.mainHandler.removeCallbacksAndMessages(null)
            this.mainHandler.post(this.pollRunnable)
        }
    }

    /**
     * Restarts work after clearDevice: unsuspends the manager, starts a new "Event Thread" for the
     * UDP listener, and refreshes per-room data already loaded. This covers zone 0 of controllable
     * rooms, or zone 0 of every room when lowFrequency is set. It then re-posts the manager's
     * pending task, attaches if there is no processor, and restarts polling for non-demo devices.
     */
    fun resume(device: DeviceInfo?, zone: Int) {
        val manager: DistributionManager = this.clientManager
        manager.suspended = false
        val discovery = manager.discovery
        if (discovery != null) {
            val udpListener = discovery.udpListener
            if (udpListener != null) {
                udpListener.stopped = false
                val thread = Thread(androidx.activity.b_2(13, udpListener))
                thread.name = "Event Thread"
                thread.start()
            }
        }
        val size = manager.roomKeys.size
        for (index in 0 until size) {
            val room = manager.getRoom(index)
            // Only models that are already present are re-requested. For example, a room with no
            // signalInfo gets no 8201 request, and a room without the "signal_info" zone feature
            // gets none either.
            if (room != null && (room.isControllable() || manager.lowFrequency) && room.zoneIndex == 0) {
                if (room.modelInfo != null) {
                    manager.requestInfo(4097, room.zoneIndex, room.device.getId(), null)
                }
                if (room.nameText != null) {
                    manager.requestInfo(4103, room.zoneIndex, room.device.getId(), null)
                }
                if (room.inputMap != null) {
                    manager.requestInfo(4128, room.zoneIndex, room.device.getId(), null)
                }
                if (room.signalInfo != null && room.hasZoneFeature("signal_info")) {
                    manager.requestInfo(8201, room.zoneIndex, room.device.getId(), null)
                }
                if (room.hasFeature("mc_playlist") && room.deviceState != null) {
                    manager.requestInfo(20522, room.zoneIndex, room.device.getId(), null)
                }
                if (room.hasFeature("streaming_service_use") && room.playlistState != null) {
                    manager.requestInfo(20530, room.zoneIndex, room.device.getId(), null)
                }
                if (room.hasServiceId("stop_alarm") && room.favorites != null) {
                    manager.requestInfo(40968, room.zoneIndex, room.device.getId(), null)
                }
            }
        }
        val handler: Handler = manager.mainHandler
        handler.removeCallbacksAndMessages(null)
        handler.post(manager.pendingTask)
        // When attachDevice runs here it already posts pollRunnable. The block below removes that
        // post and posts it again, so the runnable is queued once.
        if (this.networkProcessor == null) {
            attachDevice(device, zone)
        }
        if (!isDemoMode) {
            this.mainHandler.removeCallbacksAndMessages(null)
            this.mainHandler.post(this.pollRunnable)
        }
    }

    fun resetGroup(zoneIndex: Int, deviceId: String?) {
        clientManager.resetGroup(zoneIndex, deviceId)
    }

    /**
     * Demo devices send nothing. target_index is left out when negative, name when null, and
     * timeout goes as the string "60000".
     */
    fun playNetUsbPlaylist(zoneIndex: Int, targetIndex: Int, playlistIndex: Int, deviceId: String?, name: String?) {
        val clientManager: DistributionManager = this.clientManager

        if (!clientManager.isDemoDevice(deviceId)) {
            try {
                val playlist: JSONObject = JSONObject()

                if (targetIndex >= 0) {
                    playlist.put("target_index", targetIndex)
                }

                playlist.put("playlist_index", playlistIndex)

                if (name != null) {
                    playlist.put("name", name)
                }

                playlist.put("timeout", "60000")
                clientManager.send(deviceId, 20525, zoneIndex, playlist.toString())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A negative bank is left out. Otherwise it is sent 1-based, for example bank 0 becomes "1",
     * while index is sent as given.
     */
    fun setNetUsbIndex(zoneIndex: Int, index: Int, bank: Int, deviceId: String?) {
        val clientManager: DistributionManager = this.clientManager
        if (bank >= 0) {
            clientManager.send(deviceId, 20515, zoneIndex, CrashlyticsSettings.buildQueryString("index", index.toString(), "bank", (bank + 1).toString()))
        } else {
            clientManager.send(deviceId, 20515, zoneIndex, CrashlyticsSettings.buildQueryString("index", index.toString()))
        }
    }

    /**
     * Sends input, username, password and a timeout string of "60000" as one JSON value with
     * command 0x7001.
     */
    fun setStreamingLogin(deviceId: String?, zoneIndex: Int, input: String?, username: String?, password: String?) {
        val clientManager: DistributionManager = this.clientManager
        val message: JSONObject = JSONObject()

        try {
            message.put("input", input)
            message.put("username", username)
            message.put("password", password)
            message.put("timeout", "60000")
            clientManager.send(deviceId, 0x7001, zoneIndex, message.toString())
        } catch (error: JSONException) {
            error.printStackTrace()
        }
    }

    /**
     * Sends {"id":0} as command 32776 to zone 0 of the device.
     */
    fun resetPairing(deviceId: String?) {
        val manager: DistributionManager = this.clientManager
        try {
            val message = JSONObject()
            message.put("id", 0)
            manager.send(deviceId, 32776, 0, message.toString())
        } catch (e: JSONException) {
        }
    }

    /**
     * Moves the selected linked room to volume and shifts every powered-on room of the same group
     * by the same share of its own range. Each share is measured from the base volumes saved when
     * the change began.
     */
    fun adjustGroupVolume(volume: Int) {
        // Only a room that isLinkedRoom takes part; for any other room the call does nothing.
        if (!currentClient!!.isLinkedRoom()) return

        val key = currentClient!!.groupInfo!!.groupId
        val mgr = clientManager
        val list = mgr.roomKeys
        val savedVolumes = this.savedVolumes

        // Remember each grouped room's volume as the base for relative changes
        if (mgr.started) {
            mgr.started = false
            val clients = list.size

            for (i in 0 until clients) {
                val client = mgr.getRoom(i)!!

                // The snapshot takes the group's client rooms and its server; the loop below sets
                // the clients' volumes. Rooms whose status has the volume-skip
                // flag are left out.
                if (client.isPlayable() && client.isControllable() && (client.isLinked() || client.isLinkedRoom()) && client.hasZoneFeature("volume")) {
                    if (!client.syncSource!!.hasFlag(FeatureFlags.flagVolumeSkip)) {
                        if (key == client.groupInfo!!.groupId) {
                            val deviceKey = client.device.getId() + client.zoneIndex
                            savedVolumes[deviceKey] = client.syncSource!!.bandwidth
                        }
                    }
                }
            }
        }

        // The selected room needs a saved base under its own key; a missing entry makes the cast
        // throw.
        val deviceId = this.device!!.getId() + this.zone
        val savedVolume = savedVolumes[deviceId] as Int
        // Share of the selected room's full range moved since the snapshot. For example, base 20,
        // volume 30 and maxVolume 100 give 0.1.
        val volumeRatio = (volume - savedVolume).toFloat() / currentClient!!.zoneStatus!!.maxVolume
        // Change against the current sync-source volume, divided by that source's volume field. It
        // is used only for the small-step case below, scaled by 10000.
        val volumeDiffRaw = (volume - currentClient!!.syncSource!!.bandwidth).toFloat() / currentClient!!.syncSource!!.volume

        // The selected room itself goes through the gated setVolume, which also range-checks it.
        setVolume(volume)

        val count = list.size

        for (i in 0 until count) {
            val client = mgr.getRoom(i)!!

            // Followers must be isLinked, powered on, in the same group, and have a saved base;
            // rooms left out of the snapshot are skipped.
            if (client.isPlayable() && client.isControllable() && client.isLinked() && client.hasZoneFeature("volume")) {
                val source = client.zoneStatus

                if (source != null && "on" == source.power) {
                    if (key == client.groupInfo!!.groupId) {
                        val deviceKey = client.device.getId() + client.zoneIndex
                        if (savedVolumes[deviceKey] != null) {
                            // For example, a share of 0.1 on a room with maxVolume 60 gives +6 on
                            // top of that room's base.
                            val relativeVolume = (client.zoneStatus!!.maxVolume * volumeRatio).toInt()

                            // For example, a share of 0.005 on maxVolume 100 gives 0.5, which
                            // truncates to 0. Rather than sending no change, the scaled raw
                            // difference is sent as command 32774.
                            if (relativeVolume == 0 && volumeRatio != 0.0f) {
                                // Step too small for this room's range; send the relative change instead
                                mgr.send(client.device.getId(), 32774, client.zoneIndex, (10000 * volumeDiffRaw).toInt())
                            } else {
                                // Apply calculated volume change
                                var newVolume = (savedVolumes[deviceKey] as Int) + relativeVolume
                                // The new volume is clamped to the zone's declared volume range
                                // when there is one, for example base 55 + 6 = 61 against a
                                // maximum of 60 gives 60. The room's features must be present, or
                                // !! throws.
                                val range = client.features!!.zones[client.zoneIndex].ranges["volume"] as ParamRange?
                                if (range != null) {
                                    if (newVolume > range.max) {
                                        newVolume = range.max
                                    } else if (newVolume < range.min) {
                                        newVolume = range.min
                                    }
                                }

                                // Goes through setVolumeForDevice, so a follower that happens to
                                // be the selected room is gated like it.
                                setVolumeForDevice(client.zoneIndex, newVolume, client.device.getId())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends command 20510 with the input name and the new value.
     */
    fun setNetUsbSetting(zoneIndex: Int, deviceId: String?, input: String?, value: String?) {
        this.clientManager.send(deviceId, 20510, zoneIndex, CrashlyticsSettings.buildQueryString("input", input, "value", value))
    }

    val currentClient: Client?
        @JvmName("currentClientValue") get() {
            // Looks the room up by zone and device id on every read, so it follows changes to
            // device, zone or the manager's maps. It is null when there is no device or no room
            // under that key.
            return if (this.device == null) null else this.clientManager.getRoomByKey(this.zone, this.device!!.getId())
        }

    fun enablePolling() {
        // Sets bit 0, which also makes pollingMode positive, so pollInfo both runs and requests
        // the zone status.
        pollingMode = pollingMode or 1
        String.format("polling mode(0x%04x)", pollingMode)
    }

    /**
     * Optional parts are added only when not null. The MAC address is nested under "pair" and the
     * IP address under "disklavier". The result is sent as command 4144.
     */
    fun setAudioLink(deviceId: String?, zoneIndex: Int, enable: Boolean, mode: String?, input: String?, macAddress: String?, ipAddress: String?) {
        val clientManager: DistributionManager = this.clientManager

        try {
            val message: JSONObject = JSONObject()

            message.put("enable", enable)

            if (mode != null) {
                message.put("mode", mode)
            }
            if (input != null) {
                message.put("input", input)
            }

            if (macAddress != null) {
                val macObj: JSONObject = JSONObject()
                macObj.put("mac_address", macAddress)
                message.put("pair", macObj)
            }

            if (ipAddress != null) {
                val ipObj: JSONObject = JSONObject()
                ipObj.put("ip_address", ipAddress)
                message.put("disklavier", ipObj)
            }

            clientManager.send(deviceId, 4144, zoneIndex, message.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same filter as countOnlineClients, plus isReadyBasic.
     */
    fun countPlayingClients(): Int {
        var count: Int = 0
        val manager: DistributionManager = this.clientManager
        val total: Int = manager.getRoomCount()

        for (index in 0 until total) {
            val first = manager.getRoom(index)!!

            if (first.isPlayable()) {
                val second = manager.getRoom(index)!!

                if (second.isControllable()) {
                    val third = manager.getRoom(index)!!

                    if (!third.device.isDemo()) {
                        val fourth = manager.getRoom(index)!!

                        if (fourth.isReadyBasic()) {
                            count++
                        }
                    }
                }
            }
        }

        return count
    }

    /**
     * Acts only when a zone status exists. A volume is accepted only within 0 to the lower of
     * maxVolume and the feature range maximum; anything else is logged and dropped. For example,
     * with maxVolume 100 and a range max of 80, 90 is rejected and 60 is accepted.
     */
    fun setVolume(volume: Int) {
        if (this.zoneStatus == null) {
            return
        }

        val message: String
        if (volume <= zoneStatus!!.maxVolume) {
            // currentClient and its features for this zone must be present; the !! throws here
            // otherwise, and the exception reaches the caller.
            val range = this.currentClient!!.features!!.zones[zone].ranges["volume"]!! as ParamRange
            if (volume <= range.max) {
                if (volume >= 0) {
                    // The local status is updated and the listener is told at once, even when the
                    // put is only pending, so the slider does not jump back.
                    this.zoneStatus!!.bandwidth = volume
                    // Only one volume put is in flight at a time. volumeReady stays false until its
                    // reply arrives (onResult), attachDevice, or applyCommand 8196 in demo mode,
                    // sets it true. Until then only the latest value is kept in pendingVolume.
                    if (this.volumeReady) {
                        this.pendingVolume = -1
                        this.volumeReady = false
                        this.sendPut(8196, volume)
                    } else {
                        this.pendingVolume = volume
                        LocationPrefs.checkWarningMessage("Volume pending " + this.pendingVolume)
                    }
                    this.listener?.onValueChanged(8196)
                    return
                }
                message = "the value fall the min volume :"
            } else {
                message = "the value exceed the max volume :"
            }
        } else {
            message = "the value exceed the max volume :"
        }
        StringUtils.logValue(message, volume)
    }

    /** The number of rooms (the status report's name for getClientCount()). */
    val clientCount: Int
        @JvmName("clientCountValue") get() = getClientCount()

    /**
     * Number of rooms the manager holds.
     */
    fun getClientCount(): Int {
        return this.clientManager.getRoomCount()
    }

    /**
     * Builds and sends, after a possible delay, a request that adds clients to a group led by the
     * host room. Returns true when anything had to be powered on, and false for an empty client
     * list or a JSON error.
     */
    fun joinGroup(deviceId: String?, zoneIndex: Int, groupId: String?, vararg clients: Client): Boolean {
        val hostId: String = deviceId!!
        val manager: DistributionManager = this.clientManager
        // Any queued sync work is cancelled before a new group request is built.
        manager.syncHandler.removeCallbacksAndMessages(null)

        if (clients.size == 0) {
            return false
        }

        try {
            val message: JSONObject = JSONObject()
            val newGroupId: String

            if (groupId == null || groupId == "") {
                // A new id is made from a random UUID: its 36 characters minus 4 dashes, in lower
                // case, give 32 hex characters.
                newGroupId = UUID.randomUUID().toString().replace("-", "").lowercase(Locale.ENGLISH)
            } else {
                newGroupId = groupId
            }

            message.put("group_id", newGroupId)
            message.put("type", "add")

            // The zone id is added only when the host room's features list zones.
            if (manager.getRoomByKey(zoneIndex, hostId) != null) {
                if (manager.getRoomByKey(zoneIndex, hostId)!!.features?.zoneList != null && manager.getRoomByKey(zoneIndex, hostId)!!.features!!.zoneList.size > 0) {
                    message.put("zone", manager.getRoomByKey(zoneIndex, hostId)!!.getCurrentZoneId())
                }
            }

            val clientList: JSONArray = JSONArray()

            // Clients are addressed by IP, and the host itself is left out even if it was passed
            // in clients.
            for (client in clients) {
                if (client.device.getId() != hostId) {
                    clientList.put(client.device.ipAddress)
                }
            }

            message.put("client_list", clientList)

            var poweredOn = false
            val host = manager.getRoomByKey(zoneIndex, hostId)
            // A host that is not on is powered on: through syncPowerStandby if it is a linked
            // room, otherwise with setPower.
            if (host != null && host.hasZoneFeature("power") && "on" != host.zoneStatus?.power) {
                if (host.isLinkedRoom()) {
                    manager.syncPowerStandby(host, "on")
                } else {
                    manager.setPower(zoneIndex, hostId, "on", true)
                }
                poweredOn = true
            }

            for (client in clients) {
                val clientId = client.device.getId()
                val clientZone = client.zoneIndex
                if (client.hasZoneFeature("power") && "on" != client.zoneStatus?.power) {
                    manager.setPower(clientZone, clientId, "on", true)
                    poweredOn = true
                }
            }

            // Give devices that were just powered on time to wake up
            val delay = if (poweredOn) 2000 else 0
            // The request waits 2000 ms after anything was powered on, and is posted with no delay
            // otherwise. JoinGroupTask receives the message, the clients and the final group id.
            manager.delayHandler.postDelayed(JoinGroupTask(manager, hostId, zoneIndex, message.toString(), clients, newGroupId), delay.toLong())
            return poweredOn
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Room under the given zone and device id, or null.
     */
    fun findClient(zoneIndex: Int, deviceId: String?): Client? {
        return this.clientManager.getRoomByKey(zoneIndex, deviceId)
    }

    fun updateGroup(deviceId: String?, zoneIndex: Int, groupId: String?, listening: Boolean, removeClients: Array<Client>, addClients: Array<Client>) {
        this.clientManager.updateGroupClients(deviceId, zoneIndex, groupId, listening, removeClients, addClients)
    }

    /**
     * Counts speakers behind zone 0 of each real, playable, controllable room: 1 per room, 2 for a
     * master speaker, plus the client list size for a distribution server. For example, a master
     * speaker serving 3 clients adds 2 + 3 = 5.
     */
    fun countMainDevices(): Int {
        var count = 0
        val manager = this.clientManager
        val total = manager.getRoomCount()
        var index = 0
        while (index < total) {
            val room = manager.getRoom(index)!!
            if (room.isPlayable() && room.isControllable() && !room.device.isDemo() && room.zoneIndex == 0) {
                var next = count + 1
                if (room.isMasterSpeaker()) {
                    next = count + 2
                }

                if (room.isDistributionServer()) {
                    count = (room.status!!.clientList as List<*>).size + next
                } else {
                    count = next
                }
            }

            ++index
        }

        return count
    }

    /**
     * Works like setTone for the equalizer bands high, mid and low. Demo devices store the value
     * locally, and band is used as the request key with command 0x3007.
     */
    fun setFrequencyLevel(zoneIndex: Int, value: Int, deviceId: String?, band: String?) {
        val manager = this.clientManager

        if (manager.isDemoDevice(deviceId)) {
            if ("high" == band) {
                manager.getRoomByKey(zoneIndex, deviceId)!!.zoneStatus!!.eqHigh = value
            }

            if ("mid" == band) {
                manager.getRoomByKey(zoneIndex, deviceId)!!.zoneStatus!!.eqMid = value
            }

            if ("low" == band) {
                manager.getRoomByKey(zoneIndex, deviceId)!!.zoneStatus!!.eqLow = value
            }
        }

        manager.send(deviceId, 0x3007, zoneIndex, CrashlyticsSettings.buildQueryString(band, value.toString()))
    }

    /**
     * Stops polling, stops and drops this processor, and clears the manager's volume and main
     * handlers and its pending volume keys. It then stops the UDP listener and closes its socket,
     * releases and forgets every per-device processor, and clears non-playable rooms.
     */
    fun disconnect() {
        this.mainHandler.removeCallbacksAndMessages(null)
        val processor: NetworkProc? = this.networkProcessor
        if (processor != null) {
            processor.stop(false)
            this.networkProcessor = null
        }
        val clientManager: DistributionManager = this.clientManager
        clientManager.volumeHandler.removeCallbacksAndMessages(null)
        clientManager.mainHandler.removeCallbacksAndMessages(null)
        clientManager.pendingVolumeKeys.clear()
        val discovery = clientManager.discovery
        if (discovery != null) {
            val udpListener = discovery.udpListener
            if (udpListener != null) {
                udpListener.stopped = true
                val socket = udpListener.socket as DatagramSocket?
                socket?.close()
            }
        }
        val networkProcs = clientManager.networkProcs
        // The keys are copied into an array before the processors are released; the map is cleared
        // only after the loop.
        val keys = networkProcs.keys.toTypedArray()
        for (key in keys) {
            (networkProcs[key] as NetworkProc).release(false)
        }
        networkProcs.clear()
        // Walks backwards, so removing a room does not shift the indices still to be visited.
        // Playable real rooms stay but get status "none"; playable demo rooms stay unchanged.
        for (index in clientManager.roomKeys.size - 1 downTo 0) {
            val client = clientManager.getRoom(index) ?: continue
            if (!client.isPlayable()) {
                clientManager.removeRoom(client.zoneIndex, client.device.getId())
            } else if (!client.device.isDemo()) {
                client.status?.status = "none"
            }
        }
    }

    /**
     * Requests the play info of the source the current room plays (netusb 20482, tuner 16386, cd
     * 24577), but only when no such request is already in flight. A "demo" input asks for 20482
     * without that check; in demo mode this read stays local.
     */
    fun pollSourceInfo() {
        val client: Client = this.currentClient ?: return
        val source = client.getCurrentSourceName()
        if ("netusb" == source) {
            val processor = this.networkProcessor!!
            val deviceId = this.device!!.getId()
            if (!processor.isRequesting(20482, this.zone, deviceId)) {
                requestGet(this, 20482)
            }
        }

        if ("tuner" == source) {
            val processor = this.networkProcessor!!
            val deviceId = this.device!!.getId()
            if (!processor.isRequesting(16386, this.zone, deviceId)) {
                requestGet(this, 16386)
            }
        }

        if ("cd" == source) {
            val processor = this.networkProcessor!!
            val deviceId = this.device!!.getId()
            if (!processor.isRequesting(24577, this.zone, deviceId)) {
                requestGet(this, 24577)
            }
        }

        val status = client.zoneStatus
        if (status != null && "demo" == status.input) {
            requestGet(this, 20482)
        }
    }

    /**
     * With "common" as the tuner's pending message one shared preset list (16385) is read.
     * Otherwise there is one read per supported band: 16396 for am, 16397 for fm and 16398 for
     * dab, stored by handleResponse in amList, fmList and dabList. Nothing happens without tuner
     * features or bands.
     */
    fun requestTunerPresets() {
        if (this.currentClient != null) {
            val features = this.currentClient!!.features
            if (features?.tuner != null) {
                val tuner = this.currentClient!!.features!!.tuner!!
                if (tuner.bands.size > 0) {
                    LocationPrefs.checkMessage("getTunerPreset " + (tuner.pending?.message))
                    val command: Int
                    if ((tuner.pending?.message) == "common") {
                        command = 16385
                    } else {
                        if (tuner.bands.contains("am")) {
                            sendGet(16396, null)
                        }
                        if (tuner.bands.contains("fm")) {
                            sendGet(16397, null)
                        }
                        // Without dab the method returns after the am and fm reads, so 16398 is
                        // requested only for tuners that list dab.
                        if (!tuner.bands.contains("dab")) {
                            return
                        }
                        command = 16398
                    }
                    sendGet(command, null)
                }
            }
        }
    }

    fun sendCommandWithValue(command: Int, zoneIndex: Int, deviceId: String?, value: String?) {
        this.clientManager.requestInfo(command, zoneIndex, deviceId, value)
    }

    /**
     * Empties the device and room maps and both retry counters, leaving processors, handlers and
     * polling as they are.
     */
    fun clearDevices() {
        val clientManager: DistributionManager = this.clientManager
        clientManager.devicesByName.clear()
        clientManager.networkNames.clear()
        clientManager.roomKeys.clear()
        clientManager.roomsByKey.clear()

        val tracker = clientManager.responseHandler
        if (tracker != null) {
            tracker.getRetryCounts.clear()
            tracker.updateRetryCounts.clear()
        }
    }

    fun sendCommand(command: Int, zoneIndex: Int, deviceId: String?) {
        this.clientManager.requestInfo(command, zoneIndex, deviceId, null)
    }

    val zoneStatus: ZoneStatus?
        @JvmName("zoneStatusValue") get() {
            // Zone status of the current room, or null when there is no device or no room under
            // that key.
            if (this.device != null && this.clientManager.getRoomByKey(this.zone, this.device!!.getId()) != null) {
                return this.clientManager.getRoomByKey(this.zone, this.device!!.getId())!!.zoneStatus
            }
            return null
        }

    /**
     * Returns false as soon as any room that is not excluded has, as its primary location, the
     * current location or any stored location. It returns true otherwise, including when there are
     * no rooms.
     */
    fun hasNoRegisteredDevices(): Boolean {
        val context: Context = this.context
        val currentLocationId = LocationPrefs.getCurrentLocationId(context)
        val manager: DistributionManager = this.clientManager
        val size = manager.roomKeys.size
        for (index in 0 until size) {
            val room = manager.getRoom(index)
            if (room?.device != null && !room.isExcluded()) {
                val location = room.location
                if (location != null && location.primary == currentLocationId) {
                    return false
                }
            }
        }
        for (locationId in LocationPrefs.getLocationList(context)) {
            val count = manager.roomKeys.size
            for (index in 0 until count) {
                val room = manager.getRoom(index)
                if (room?.device != null && !room.isExcluded()) {
                    val location = room.location
                    if (location != null && location.primary == locationId) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Sends command 4129 with id and tag.
     */
    fun setTag(zoneIndex: Int, tag: Int, deviceId: String?, id: String?) {
        this.clientManager.send(deviceId, 4129, zoneIndex, CrashlyticsSettings.buildQueryString("id", id, "tag", tag.toString()))
    }

    /**
     * Builds a master_multi_main group request with one slave entry per given IP (surround left,
     * surround right, subwoofer). The master and every found slave that is not on are powered on.
     * The request is posted after 2000 ms if anything was powered on, and at once otherwise.
     */
    fun createSurroundGroup(deviceId: String?, surroundLeftIp: String?, surroundRightIp: String?, subwooferIp: String?) {
        val manager: DistributionManager = this.clientManager
        try {
            // putValue takes the value first and the key second.
            val params = JsonParams(20)
            params.putValue("master_multi_main", "role")
            // Math.random() is in [0, 1), so the id falls in 1 to 1000000.
            params.putValue((1000000 * Math.random() + 1).toInt(), "id")
            val slaves = JSONArray()
            if (surroundLeftIp != null) {
                val left = JSONObject()
                left.put("role", "slave_surround_l")
                left.put("ip_address", surroundLeftIp)
                slaves.put(left)
            }

            if (surroundRightIp != null) {
                val right = JSONObject()
                right.put("role", "slave_surround_r")
                right.put("ip_address", surroundRightIp)
                slaves.put(right)
            }

            if (subwooferIp != null) {
                val subwoofer = JSONObject()
                subwoofer.put("role", "slave_subwoofer")
                subwoofer.put("ip_address", subwooferIp)
                slaves.put(subwoofer)
            }

            params.putValue(slaves, "slave_info")
            var poweredOn = false
            if (manager.getRoomByKey(0, deviceId) != null) {
                val master = manager.getRoomByKey(0, deviceId)!!
                if (master.hasZoneFeature("power") && "on" != master.zoneStatus?.power) {
                    manager.setPower(0, deviceId, "on", true)
                    poweredOn = true
                }
            }

            // Slaves are found as rooms by IP; an IP with no registered room adds no power or
            // input step.
            val commander = manager.commander
            if (surroundLeftIp != null) {
                val left = commander.findClientByIp(surroundLeftIp)
                if (left != null) {
                    val leftId = left.device.getId()
                    val leftZone = left.zoneIndex
                    if (left.hasZoneFeature("power") && "on" != left.zoneStatus?.power) {
                        // Only slaves that were not on get the switch to mc_link, sent before
                        // their power-on.
                        if ("mc_link" != left.zoneStatus?.input) {
                            manager.send(leftId, 8198, leftZone, "mc_link")
                        }

                        manager.setPower(leftZone, leftId, "on", true)
                        poweredOn = true
                    }
                }
            }

            if (surroundRightIp != null) {
                val right = commander.findClientByIp(surroundRightIp)
                if (right != null) {
                    val rightId = right.device.getId()
                    val rightZone = right.zoneIndex
                    if (right.hasZoneFeature("power") && "on" != right.zoneStatus?.power) {
                        if ("mc_link" != right.zoneStatus?.input) {
                            manager.send(rightId, 8198, rightZone, "mc_link")
                        }

                        manager.setPower(rightZone, rightId, "on", true)
                        poweredOn = true
                    }
                }
            }

            if (subwooferIp != null) {
                val subwoofer = commander.findClientByIp(subwooferIp)
                if (subwoofer != null) {
                    val subwooferId = subwoofer.device.getId()
                    val subwooferZone = subwoofer.zoneIndex
                    if (subwoofer.hasZoneFeature("power") && "on" != subwoofer.zoneStatus?.power) {
                        if ("mc_link" != subwoofer.zoneStatus?.input) {
                            manager.send(subwooferId, 8198, subwooferZone, "mc_link")
                        }

                        manager.setPower(subwooferZone, subwooferId, "on", true)
                        poweredOn = true
                    }
                }
            }

            // Give devices that were just powered on time to wake up
            val delay = if (poweredOn) 2000 else 0
            Handler(Looper.getMainLooper()).postDelayed(DelayedRequest(params, manager, deviceId), delay.toLong())
        } catch (e: JSONException) {
        }
    }

    /**
     * Same flow as createSurroundGroup, with role master_stereo_lr and a single subwoofer slave. A
     * null subwooferIp throws at subwooferIp!!; that is not a JSONException, so it reaches the
     * caller.
     */
    fun createStereoPair(deviceId: String?, subwooferIp: String?) {
        val manager: DistributionManager = this.clientManager
        try {
            val params = JsonParams(20)
            params.putValue("master_stereo_lr", "role")
            params.putValue((1000000 * Math.random() + 1).toInt(), "id")
            val slaves = JSONArray()
            val slave = JSONObject()
            slave.put("role", "slave_subwoofer")
            slave.put("ip_address", subwooferIp)
            slaves.put(slave)
            params.putValue(slaves, "slave_info")
            var poweredOn = false
            if (manager.getRoomByKey(0, deviceId) != null) {
                val master = manager.getRoomByKey(0, deviceId)!!
                if (master.hasZoneFeature("power") && "on" != master.zoneStatus?.power) {
                    manager.setPower(0, deviceId, "on", true)
                    poweredOn = true
                }
            }

            val subwoofer = manager.commander.findClientByIp(subwooferIp!!)
            if (subwoofer != null) {
                val subwooferId = subwoofer.device.getId()
                val subwooferZone = subwoofer.zoneIndex
                if (subwoofer.hasZoneFeature("power") && "on" != subwoofer.zoneStatus?.power) {
                    if ("mc_link" != subwoofer.zoneStatus?.input) {
                        manager.send(subwooferId, 8198, subwooferZone, "mc_link")
                    }

                    manager.setPower(subwooferZone, subwooferId, "on", true)
                    poweredOn = true
                }
            }

            // Give devices that were just powered on time to wake up
            val delay = if (poweredOn) 2000 else 0

            Handler(Looper.getMainLooper()).postDelayed(DelayedRequest(manager, deviceId, params, 3), delay.toLong())
        } catch (e: JSONException) {
        }
    }

    /**
     * For demo devices the distance is first stored in the matching channel of zone 0's speaker
     * settings. The request always goes to zone 0 as 0xb004 with channel and distance.
     */
    fun setSpeakerChannel(distance: Int, deviceId: String?, channel: String?) {
        val mgr: DistributionManager = this.clientManager

        if (mgr.isDemoDevice(deviceId)) {
            val client = mgr.getRoomByKey(0, deviceId)
            if (client?.speakerSettings != null) {
                when (channel) {
                    "swfr_1" -> mgr.getRoomByKey(0, deviceId)!!.speakerSettings!!.subwoofer1.f = distance
                    "swfr_2" -> mgr.getRoomByKey(0, deviceId)!!.speakerSettings!!.subwoofer2.f = distance
                    "front_l" -> mgr.getRoomByKey(0, deviceId)!!.speakerSettings!!.frontLeft.f = distance
                    "front_r" -> mgr.getRoomByKey(0, deviceId)!!.speakerSettings!!.frontRight.f = distance
                    "swfr" -> mgr.getRoomByKey(0, deviceId)!!.speakerSettings!!.subwoofer.f = distance
                    "front_pres_l" -> mgr.getRoomByKey(0, deviceId)!!.speakerSettings!!.frontPresenceLeft.f = distance
                    "front_pres_r" -> mgr.getRoomByKey(0, deviceId)!!.speakerSettings!!.frontPresenceRight.f = distance
                }
            }
        }

        mgr.send(deviceId, 0xb004, 0, CrashlyticsSettings.buildQueryString("channel", channel, "distance", distance.toString()))
    }

    /**
     * bank and position are sent 1-based. For example, bank 0 and position 4 become bank "1" and
     * to "5". For types other than add_to_mc_playlist the zone label is sent instead of to. Sent
     * as command 20519.
     */
    fun sendPlaylistItem(deviceId: String?, zoneIndex: Int, index: Int, type: String?, bank: Int, position: Int) {
        val clientManager: DistributionManager = this.clientManager
        clientManager.isDemoDevice(deviceId)

        val isToPlaylist = type == "add_to_mc_playlist"
        val bankStr = (bank + 1).toString()
        val indexStr = index.toString()

        val params = if (isToPlaylist) {
            val to = (position + 1).toString()
            CrashlyticsSettings.buildQueryString("bank", bankStr, "type", type, "index", indexStr, "to", to)
        } else {
            val zoneName = FeatureFlags.zoneLabel(zoneIndex)
            CrashlyticsSettings.buildQueryString("bank", bankStr, "type", type, "index", indexStr, "zone", zoneName)
        }

        clientManager.send(deviceId, 20519, zoneIndex, params)
    }

    /**
     * index is sent as the 1-based num (index 2 becomes "3"), with command 20512.
     */
    fun playNetUsbItemAtIndex(zoneIndex: Int, index: Int, bank: Int, deviceId: String?, type: String?) {
        val clientManager: DistributionManager = this.clientManager
        clientManager.isDemoDevice(deviceId)

        val number = index + 1
        val isToPlaylist = type == "add_to_mc_playlist"
        val params = if (isToPlaylist) {
            CrashlyticsSettings.buildQueryString("num", number.toString(), "type", type, "bank", (bank + 1).toString())
        } else {
            CrashlyticsSettings.buildQueryString("num", number.toString(), "type", type, "zone", FeatureFlags.zoneLabel(zoneIndex))
        }

        clientManager.send(deviceId, 20512, zoneIndex, params)
    }

    /**
     * Puts into standby every controllable, ready room with a power feature whose demo flag equals
     * demo, so real and demo rooms are switched in separate calls.
     */
    fun setStandbyAll(demo: Boolean) {
        val manager = this.clientManager
        val count = manager.roomKeys.size
        var index = 0
        while (index < count) {
            val room = manager.getRoom(index)!!
            if (room.isControllable() && room.hasZoneFeature("power") && room.isReadyBasic() && room.device.isDemo() == demo) {
                manager.setPower(room.zoneIndex, room.device.getId(), "standby", false)
            }

            ++index
        }
    }

    /**
     * Unlike playNetUsbItemAtIndex, num is sent as given, without adding 1, with command 20511.
     */
    fun playNetUsbItem(zoneIndex: Int, index: Int, bank: Int, deviceId: String?, type: String?) {
        val clientManager: DistributionManager = this.clientManager
        clientManager.isDemoDevice(deviceId)

        val isToPlaylist = type == "add_to_mc_playlist"
        val params = if (isToPlaylist) {
            CrashlyticsSettings.buildQueryString("num", index.toString(), "type", type, "bank", (bank + 1).toString())
        } else {
            CrashlyticsSettings.buildQueryString("num", index.toString(), "type", type, "zone", FeatureFlags.zoneLabel(zoneIndex))
        }

        clientManager.send(deviceId, 20511, zoneIndex, params)
    }

    fun getCurrentClient(): RoomInfo? {
        return currentClient
    }

    fun getZoneStatus(): ChannelSettings? {
        return zoneStatus
    }

    /** The room on screen, as currentClient. */
    val currentRoom: RoomInfo?
        @JvmName("currentRoomValue") get() = currentClient

    fun getCurrentRoom(): RoomInfo? {
        return currentClient
    }

    val currentDevice: RoomInfo?
        @JvmName("currentDeviceValue") get() = currentClient

    fun currentDevice(): RoomInfo? {
        return currentClient
    }

    fun selectedRoom(): RoomInfo? {
        return currentClient
    }

    /** The features entry of the input the room on screen plays. */
    fun selectedInput(): app.model.DeviceInfo.Input? {
        val status = zoneStatus ?: return null
        return currentClient?.features?.inputs?.get(status.tag)
    }

    /** The zone status of the room on screen. */
    fun currentConnection(): ChannelSettings? {
        return zoneStatus
    }

    val channelSettings: ChannelSettings?
        get() = zoneStatus

    val deviceList: DistributionManager
        get() = clientManager

    val roomManager: DistributionManager
        get() = clientManager

    val networkProc: NetworkProc?
        get() = networkProcessor

    val mPollRunnable: Runnable
        get() = pollRunnable

    val awsCountryCode: String?
        get() = errorText

    fun getErrorText(): String? {
        return errorText
    }

    /** The receiver of room results, set by the activity or a service. */
    var callbackManager: NetworkCallback?
        get() = clientManager.listener
        set(value) {
            clientManager.listener = value
        }

    /** True for a demo room or no room: then sends stay local and nothing is polled. */
    val isNetworkDevice: Boolean
        @JvmName("isNetworkDeviceValue") get() = isDemoMode

    fun isNetworkDevice(): Boolean {
        return isNetworkDevice
    }

    /** A device is attached and its requests have a processor. */
    val isDeviceConnected: Boolean
        @JvmName("isDeviceConnectedValue") get() = this.device != null && this.networkProcessor != null

    fun isConnected(): Boolean {
        return isDeviceConnected
    }

    fun getNetUsbPlayer(): AudioSettings? {
        return currentClient?.playInfo
    }

    fun findRoomByIp(ip: String): RoomInfo? {
        return findClientByIp(ip)
    }

    /** Stores the device and zone that connect() attaches. */
    fun setDevice(newDevice: DeviceInfo?, zoneIndex: Int) {
        this.device = newDevice
        this.zone = zoneIndex
    }

    fun connect() {
        attachDevice(this.device, this.zone)
    }

    /** Attaches the device's zone; connect(null, 0) only drops the current processor (widget, notification). */
    fun connect(device: DeviceInfo?, zone: Int) {
        attachDevice(device, zone)
    }

    /** Polling of the current room on or off (the name some screens use for setAutoPolling). */
    var isAutoPolling: Boolean
        get() = pollingEnabled
        @JvmName("assignAutoPolling") set(value) {
            setAutoPolling(value)
        }

    var autoPolling: Boolean
        @JvmName("autoPollingValue") get() = pollingEnabled
        @JvmName("assignAutoPollingValue") set(value) {
            setAutoPolling(value)
        }

    /** The widget marks its controller with it (kept in connected). */
    var isConnected: Boolean
        @JvmName("isConnectedFlag") get() = connected
        @JvmName("setConnectedFlag") set(value) {
            connected = value
        }

    /** Makes the room (zone of the device at controlUrl) the one connect() attaches. */
    fun setCurrentRoom(zoneIndex: Int, controlUrl: String?) {
        // If no room matches, the current device is kept but the zone still changes to zoneIndex.
        val room = clientManager.getRoomByKey(zoneIndex, controlUrl)
        setDevice(room?.device ?: this.device, zoneIndex)
    }

    /** Renames the room: the zone's name text (see setTextInfo). */
    fun renameRoom(zoneIndex: Int, deviceId: String?, name: String?) {
        setTextInfo(zoneIndex, deviceId, name)
    }

    /** The room manager, as the alarm screen names it. */
    val apiClient: DistributionManager
        get() = clientManager

    fun requestInfo(command: Int, zoneIndex: Int, controlUrl: String?) {
        clientManager.requestInfo(command, zoneIndex, controlUrl, null)
    }

    /** The names (zones, inputs, sound programs) of the current room. */
    val translations: NameText?
        get() = currentClient?.translations

    /** True when no room of the current or any stored location is found (see hasNoRegisteredDevices). */
    fun hasDuplicateName(): Boolean {
        return hasNoRegisteredDevices()
    }

    fun setSelectedDevice(newDevice: DeviceInfo?, zoneIndex: Int) {
        attachDevice(newDevice, zoneIndex)
    }

    /** The counterpart of resume when the app goes to the background: put replies trigger no follow-up reads. */
    fun clearDevice() {
        this.clientManager.suspended = true
    }

    fun refresh() {
        this.clientManager.refresh()
    }

    fun refreshStatus() {
        sendGet(8193, null)
    }

    fun queryStatus(command: Int, zoneIndex: Int, deviceId: String?) {
        sendCommand(command, zoneIndex, deviceId)
    }

    fun notifyEvent(command: Int, value: Any?) {
        sendPut(command, value)
    }

    fun sendZoneCommand(command: Int, value: Any?) {
        sendPut(command, value)
    }

    fun sendZoneCommand(command: Int, zoneIndex: Int, deviceId: String?) {
        sendCommand(command, zoneIndex, deviceId)
    }

    fun sendZoneRequest(deviceId: String?, command: Int, zoneIndex: Int, value: Any?) {
        sendRequest(deviceId, command, zoneIndex, value)
    }

    fun setDeviceTag(zoneIndex: Int, tag: Int, deviceId: String?, id: String?) {
        setTag(zoneIndex, tag, deviceId, id)
    }

    fun setZoneVolume(zoneIndex: Int, volume: Int, deviceId: String?) {
        setVolumeForDevice(zoneIndex, volume, deviceId)
    }

    fun addToMcPlaylist(deviceId: String?, zoneIndex: Int, index: Int, type: String?, bank: Int, position: Int) {
        sendPlaylistItem(deviceId, zoneIndex, index, type, bank, position)
    }

    fun addPresetToMcPlaylist(zoneIndex: Int, number: Int, bank: Int, deviceId: String?, type: String?) {
        playNetUsbItem(zoneIndex, number, bank, deviceId, type)
    }

    fun addFavoriteToMcPlaylist(zoneIndex: Int, index: Int, bank: Int, deviceId: String?, type: String?) {
        playNetUsbItemAtIndex(zoneIndex, index, bank, deviceId, type)
    }

    /** Mutes or unmutes every ready, controllable room with a mute feature, demo or real as demo says. */
    fun setMuteAll(mute: Boolean, demo: Boolean) {
        val manager = this.clientManager
        val count = manager.roomKeys.size
        for (index in 0 until count) {
            val room = manager.getRoom(index) ?: continue
            // Rooms are matched on isDemoIpAddress, not isDemo, and addressed by control URL with
            // the Boolean as the 8197 value.
            if (room.isControllable() && room.hasZoneFeature("mute") && room.isReadyBasic() && room.device!!.isDemoIpAddress() == demo) {
                manager.send(room.device!!.getControlUrl(), 8197, room.zoneIndex, mute)
            }
        }
    }

    /** One poll of the poll runnable. */
    fun poll() {
        pollInfo()
    }

    /** Polling ends once no device is attached. */
    fun isDone(): Boolean {
        return this.device == null || this.networkProcessor == null
    }

    /**
     * Results of this controller's requests: parsed gets go to handleResponse. The reply to a
     * volume or tuner frequency put reopens its gate and sends the value that waited meanwhile.
     */
    override fun onResult(msg: Message) {
        // Messages for which ResultHandler.isSet holds are handled only for the volume and tuner
        // frequency commands; other commands among them are ignored.
        if (ResultHandler.isSet(msg)) {
            when (ResultHandler.commandOf(msg)) {
                8196 -> {
                    this.volumeReady = true
                    val pending = this.pendingVolume
                    // setVolume checks the range again and, with the gate open, sends at once,
                    // resets pendingVolume to -1 and closes the gate.
                    if (pending >= 0) {
                        setVolume(pending)
                    }
                }
                16388, 16389 -> {
                    this.tunerFreqReady = true
                    val pending = this.pendingTunerFreq
                    if (pending >= 0) {
                        // The waiting frequency is sent with the command of the put just
                        // acknowledged, 16388 or 16389.
                        setTunerFrequency(ResultHandler.commandOf(msg), pending)
                    }
                }
            }
            return
        }
        handleResponse(this, msg)
    }

    companion object {
        @JvmStatic
        fun requestGet(deviceCommander: DeviceCommander, command: Int) {
            deviceCommander.sendGet(command, null)
        }

        @JvmStatic
        fun handleResponse(commander: DeviceCommander, message: Message) {
            try {
                val response = message.obj
                if (response == null || response !is ProgramBase || response.frequency != 0 || commander.currentClient == null) {
                    return
                }
                if (commander.currentClient != null) {
                    if (commander.currentClient!!.isAvailable()) {
                        return
                    }
                }

                // Strip the flag that sendGet adds to the request id
                val command = message.what and 0xfdffffff.toInt()
                var notify = true
                var index = 0
                val manager: DistributionManager = commander.clientManager

                when (command) {
                    // A label of "on" makes this controller put the zone into standby (8194)
                    // without a notification. Any other label is stored as sourceName and
                    // reported. A null label is ignored.
                    4101 -> {
                        val value = (message.obj as ProgramBase).label
                        if (value != null) {
                            commander.currentClient!!.sourceName = value
                            LocationPrefs.checkMessage("manageGet GET_NETWORK_STANDBY_FOR_POWER $value")
                            if ("on" == value) {
                                commander.sendPut(8194, "standby")
                                notify = false
                            }
                        } else {
                            notify = false
                        }
                    }
                    4105 -> {
                        val info = message.obj as NewFirmwareAvailable
                        // Results for the whole device are copied into every zone 0 until
                        // zoneCount. Some cases look rooms up by control URL and others by id, and
                        // a missing room throws and ends the handling.
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getControlUrl())!!.netInfo = info
                            index++
                        }
                    }
                    4140 -> {
                        val info = message.obj as StereoPairInfo
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getControlUrl())!!.lineState = info
                            index++
                        }
                    }
                    // A status equal (by ==) to the stored one is neither stored nor reported, so
                    // repeated polls do not refresh the screen.
                    8193 -> {
                        val status = message.obj as ZoneStatus
                        val zone = message.arg1
                        val client: Client = commander.currentClient!!

                        if (client.zoneStatus != null && client.zoneStatus == status) {
                            notify = false
                        } else {
                            val wasMaster = client.isMasterRole()
                            val old = client.zoneStatus

                            // A missing old status, or an old status with no input, counts as a
                            // changed input, for example on the first status.
                            val inputChanged = old?.input == null || old.input != status.input

                            // Flag a switch into or out of main_sync
                            if (old != null) {
                                // Entering or leaving main_sync sets ready on the room.
                                if ("main_sync" == old.input && "main_sync" != status.input) {
                                    client.ready = true
                                } else if ("main_sync" == status.input && "main_sync" != old.input) {
                                    client.ready = true
                                }
                            }

                            // Stored before pollSourceInfo runs, since that method reads the
                            // room's zoneStatus.
                            client.zoneStatus = status

                            if (inputChanged) {
                                commander.pollSourceInfo()
                            }

                            // The master role is compared before and after the store; a change is
                            // reported to commandSender as 32769.
                            if (client.isMasterRole() != wasMaster) {
                                manager.commandSender!!.notifyUpdate(client.zoneIndex, 32769, client.device.getId())
                            }

                            LocationPrefs.checkMessage("manageGet ZONE_STATUS $zone ${status.input}")
                        }
                    }
                    8201 -> {
                        commander.currentClient!!.signalInfo = message.obj as SignalInfo
                    }
                    20496 -> {
                        val value = (message.obj as ProgramBase).label
                        if (value == null) {
                            notify = false
                        } else {
                            commander.currentClient!!.detailText = value
                            LocationPrefs.checkMessage("manageGet NETUSB_PLAY_DESCRIPTION $value")
                        }
                    }
                    20504 -> {
                        val info = message.obj as NetUsbRecentInfo
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getId())!!.recentInfo = info
                            index++
                        }
                    }
                    20509 -> {
                        val info = message.obj as NetUsbSettings
                        // The loop bound is read from the room at commander.zone by device id, the
                        // same room as currentClient.
                        while (index < manager.getRoomByKey(commander.zone, commander.device!!.getId())!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getControlUrl())!!.playbackQueue = info
                            index++
                        }
                    }
                    24577 -> {
                        val info = message.obj as CDPlayInfo
                        // Unchanged CD info (by ==) skips both the copy and the notification.
                        if (commander.currentClient!!.cdPlayInfo != null && commander.currentClient!!.cdPlayInfo == info) {
                            notify = false
                        } else {
                            while (index < commander.currentClient!!.features!!.zoneCount) {
                                manager.getRoomByKey(index, commander.device!!.getId())!!.cdPlayInfo = info
                                index++
                            }
                        }
                    }
                    16385 -> {
                        val info = message.obj as TunerPresetInfo
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getId())!!.tunerPresetCommon = info
                            index++
                        }
                    }
                    16386 -> {
                        val info = message.obj as TunerPlayInfo
                        // Unchanged tuner info skips the copy, the log line and the notification.
                        if (commander.currentClient!!.tunerPlayInfo != null && commander.currentClient!!.tunerPlayInfo == info) {
                            notify = false
                        } else {
                            while (index < commander.currentClient!!.features!!.zoneCount) {
                                manager.getRoomByKey(index, commander.device!!.getId())!!.tunerPlayInfo = info
                                index++
                            }
                            LocationPrefs.checkMessage("manageGet TUNER_PLAYINFO $info")
                        }
                    }
                    20481 -> {
                        val info = message.obj as NetUsbPresetInfo
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getId())!!.netUsbPresetInfo = info
                            index++
                        }
                    }
                    20482 -> {
                        val info = message.obj as NetUsbPlayInfo
                        // Unchanged net/USB info skips the copy and the notification.
                        if (commander.currentClient!!.netUsbPlayInfo != null && commander.currentClient!!.netUsbPlayInfo == info) {
                            notify = false
                        } else {
                            while (index < commander.currentClient!!.features!!.zoneCount) {
                                manager.getRoomByKey(index, commander.device!!.getId())!!.netUsbPlayInfo = info
                                index++
                            }
                            LocationPrefs.checkMessage("manageGet NETUSB_PLAY_INFO " + info.track)
                        }
                    }
                    16396 -> {
                        val info = message.obj as TunerPresetInfo
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getControlUrl())!!.amList = info
                            index++
                        }
                    }
                    16397 -> {
                        val info = message.obj as TunerPresetInfo
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getControlUrl())!!.fmList = info
                            index++
                        }
                    }
                    16398 -> {
                        val info = message.obj as TunerPresetInfo
                        while (index < commander.currentClient!!.features!!.zoneCount) {
                            manager.getRoomByKey(index, commander.device!!.getControlUrl())!!.dabList = info
                            index++
                        }
                    }
                    else -> {
                        // Other commands are ignored without a notification.
                        notify = false
                    }
                }

                val event: ChangeListener? = commander.listener
                // The listener gets the masked command, for example 8193 rather than 0x2002001.
                if (event != null && notify) {
                    event.onValueChanged(command)
                }
            } catch (exc: Exception) {
                // A failed cast or a missing room ends the handling; models already copied in the
                // loop stay as they are, and no notification is sent.
                LocationPrefs.checkLogMessage("manageGet Exception $exc")
                exc.printStackTrace()
            }
        }
    }
}
