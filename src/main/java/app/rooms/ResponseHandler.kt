/*
 * Takes each parsed device response arriving as an Android Message, stores its payload on the room
 * objects of the addressed device and then decides whether to notify the manager's listener.
 * handleResponse first splits responses by ProgramBase.frequency: a nonzero value is a result
 * code, which is logged, may be reported to the listener and, for some commands, goes to
 * retryRequest. A zero value means data, which is routed by the masked command code in msg.what to
 * a branch that writes it to every zone room of the device. retryRequest resends failed requests,
 * keeping counts in two maps that handleResponse clears when a matching success arrives. Both
 * methods post delayed runnables to the main looper and read the device's root path from the
 * message's "key_rootpath" extra.
 */
package app.rooms

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.activity.b_2
import app.reporting.LocationPrefs
import app.model.AccessPointList
import app.model.AccountRegistry
import app.model.AnalyticsSettings
import app.model.AudioSettings
import app.model.BluetoothDeviceList
import app.model.CcsStatus
import app.model.CdPlayInfo
import app.model.AccountListResponse
import app.model.ChannelInfo
import app.model.ChannelSettings
import app.model.FlagState
import app.model.ListenerState
import app.model.BeamParams
import app.model.ResultList
import app.model.ProgramItems
import app.model.SearchRequest
import app.model.SpeakerAbState
import app.model.CountedList
import app.model.DeviceInfo
import app.model.DisklavierSettings
import app.model.ErrorListResponse
import app.model.FlagPair
import app.model.GroupInfo
import app.model.ItemList
import app.model.MeshInfo
import app.model.NameField
import app.model.NameText
import app.model.NetUsbLoginInfo
import app.model.NetworkInfo2
import app.model.OutputSettings
import app.model.PresetStore
import app.model.ProgramBase
import app.model.ProgramList
import app.model.ServiceIndex
import app.model.ServiceInfoActivationCode
import app.model.ServiceList
import app.model.ServiceNameCache
import app.model.SignalInfo
import app.model.SimpleKey
import app.model.SoundProgramGroup
import app.model.SpotifyConfigResponse
import app.model.StationInfo
import app.model.StationPair
import app.model.StereoPairInfo
import app.model.TextList
import app.model.ZoneSet
import java.util.Calendar

/**
 * Stores parsed device responses on the rooms, notifies the listener
 * and manages retry logic for failed requests.
 */
class ResponseHandler(
    val roomContext: Context,
    @JvmField
    val roomsManager: DistributionManager
) {
    /**
     * Main-looper handler used for the one-second follow-up posts after a 4135 response and after
     * a 4135 retry, so those runnables run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Retry counts for command 4135, keyed by root path alone, so each device has one counter
     * whatever the zone. retryRequest raises it up to 180, and a successful 4135 response removes
     * it.
     */
    val updateRetryCounts = HashMap<String, Int>()
    /**
     * Retry counts for the other retried commands, keyed by root path + zone index + command code
     * as one string. retryRequest raises it up to 3, and any successful response with the same key
     * removes it.
     */
    val getRetryCounts = HashMap<String, Int>()

    /**
     * Main response handler that routes messages based on response type.
     */
    fun handleResponse(msg: Message) {
        // Every step runs inside this try, so a failed cast of msg.obj or a null hit by a !! is
        // logged by the catch at the end. The rest of that message is then dropped and the
        // listener gets no onUpdateResult for it.
        try {
            // Responses whose object is not a ProgramBase are ignored silently, because the
            // frequency check below needs that type.
            val base = msg.obj as? ProgramBase ?: return

            // A nonzero frequency is handled as a result code instead of data. This whole block
            // ends in a return, so error responses never reach the data branches or the final
            // notification.
            if (base.frequency != 0) {
                // On this path a missing root path stays null. The success path below defaults it
                // to an empty string instead.
                val getKey = msg.data.getString("key_rootpath")
                val zoneIndex = msg.arg1
                // The mask clears only bit 0x02000000, so flagged and plain forms of a command
                // reach the same case. For example, 0x02001027 masks to 0x1027, which is 4135.
                val cmd = msg.what and 0xFDFFFFFF.toInt()

                when (cmd) {
                    // A failed 4125 goes straight to retryRequest, which posts it again after one
                    // second, up to three times, before telling the listener.
                    4125 -> {
                        retryRequest(msg)
                    }
                    4135 -> {
                        // For a failed 4135, the result code is first written to the room's
                        // modelInfo.frequency and then the request is retried. retryRequest's 4135
                        // branch counts these retries up to 180.
                        val room = roomsManager.getRoomByKey(zoneIndex, getKey)
                        if (room != null) {
                            room.modelInfo!!.frequency = base.frequency
                        }
                        retryRequest(msg)
                    }
                    49155 -> {
                        // For 49155 the raw result code is handed to the listener's registration
                        // callback together with the masked command and root path.
                        roomsManager.listener?.onRegistrationResult(cmd, base.frequency, getKey)
                    }
                    28678,
                    28679,
                    28680 -> {
                        // The three account commands are logged and then reported through the same
                        // registration callback as 49155.
                        LocationPrefs.checkLogMessage("ACCOUNT error=" + base.frequency)
                        roomsManager.listener?.onRegistrationResult(cmd, base.frequency, getKey)
                    }
                    else -> {
                        // Any other failing command is only logged, with the code in hex. For
                        // example, a failed 4099 logs "(0x1003)".
                        LocationPrefs.checkLogMessage(
                            "response_code:" + base.frequency + "(0x" + Integer.toHexString(cmd) + ")"
                        )
                    }
                }

                // Result code 99 triggers a fresh 4135 request for zone 0, whatever command
                // failed. The room must be playable, controllable and not pending, and no 4135 for
                // this root path may already be queued, so repeated 99 codes do not stack
                // requests.
                if (base.frequency == 99) {
                    val room = roomsManager.getRoomByKey(zoneIndex, getKey)
                    if (room != null && room.isPlayable && room.isControllable && !room.pending && !roomsManager.hasPendingRequest(
                            4135,
                            0,
                            getKey)) {
                        roomsManager.requestInfo(4135, 0, getKey, null)
                    }
                }
                return
            }

            // Success path. The root path defaults to "" so it can always be joined into the retry
            // key below.
            val getKey = msg.data.getString("key_rootpath", "")
            val zoneIndex = msg.arg1
            val cmd = msg.what and 0xFDFFFFFF.toInt()

            // Same key format as retryRequest builds. For example, root path "dev1", zone 0 and
            // command 4097 give "dev104097". Removing it here means the next failure of this
            // request starts counting from 1 again.
            val mapKey = getKey + zoneIndex + cmd
            if (getRetryCounts.containsKey(mapKey)) {
                getRetryCounts.remove(mapKey)
            }

            // While the zone-0 room reports isAvailable(), every response except 4097 and 4098 is
            // dropped. 4097 is exempt, and its branch is where the available flag is written, so a
            // matching 4097 response can still change it.
            if (roomsManager.getRoomByKey(0, getKey) != null) {
                if (roomsManager.getRoomByKey(0, getKey)!!.isAvailable() &&
                    cmd != 4098 && cmd != 4097) {
                    LocationPrefs.checkLogMessage("manageGet blocked")
                    return
                }
            }

            // Branches set this to false to suppress the onUpdateResult call at the end. Branches
            // that return early skip that call as well.
            var shouldNotify = true

            when (cmd) {
                // 4097. The previous latitude, genre and gain are read from the stored modelInfo
                // before it is replaced, because the new object would overwrite them. isEmpty
                // marks the first time this zone receives the response.
                4097 -> {
                    val isEmpty = roomsManager.getRoomByKey(zoneIndex, getKey)!!.modelInfo == null

                    // The previous latitude, compared after the update to decide whether features
                    // must be fetched again.
                    var currentGain = 0f
                    var equivalentModelType: String? = null

                    if (roomsManager.getRoomByKey(zoneIndex, getKey)?.modelInfo != null) {
                        currentGain = roomsManager.getRoomByKey(zoneIndex, getKey)!!.modelInfo!!.latitude
                        equivalentModelType = roomsManager.getRoomByKey(zoneIndex, getKey)!!.modelInfo!!.genre
                    }

                    // The previous gain, kept as the fallback when the new response carries no
                    // positive latitude.
                    var matchingFrequency = 0f
                    if (roomsManager.getRoomByKey(zoneIndex, getKey)?.modelInfo != null) {
                        matchingFrequency = roomsManager.getRoomByKey(zoneIndex, getKey)!!.modelInfo!!.gain
                    }

                    val newGain = msg.obj as StationInfo

                    // The model-type check runs only when both the stored and the new genre are
                    // non-null. A different genre marks the root room available and returns
                    // without storing anything, which blocks later responses at the check above.
                    // An equal genre clears the flag. If either genre is null, the flag is left as
                    // it is.
                    if (equivalentModelType != null) {
                        val newModelType = newGain.genre
                        if (newModelType != null) {
                            if (newModelType != equivalentModelType) {
                                LocationPrefs.checkLogMessage("manageGet DEVICE_INFO isDataReceiveLocked")
                                roomsManager.getRoomByKey(0, getKey)!!.available = true
                                return
                            }
                            roomsManager.getRoomByKey(0, getKey)!!.available = false
                        }
                    }

                    // The features count of the addressed room gives the number of zone rooms.
                    // Each zone from 0 to count-1 is given the same StationInfo reference, so the
                    // gain loops below write that one shared object once per zone.
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.modelInfo = newGain
                    }

                    // A positive latitude becomes the gain on every zone; otherwise the previous
                    // gain is restored. For example, latitude 2.5 sets gain 2.5, while latitude 0
                    // with a previous gain of 1.0 keeps 1.0.
                    val boostGain = roomsManager.getRoomByKey(zoneIndex, getKey)!!.modelInfo!!.latitude

                    if (boostGain > 0f) {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            roomsManager.getRoomByKey(i, getKey)!!.modelInfo!!.gain = boostGain
                        }
                    } else {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            roomsManager.getRoomByKey(i, getKey)!!.modelInfo!!.gain = matchingFrequency
                        }
                    }

                    // First arrival for this zone: if the room is playable, the listener gets
                    // onLoginResult when controllable, or onStatusChanged otherwise. The return
                    // then skips onUpdateResult. The same pattern is repeated in the 4099, 4120
                    // and 8193 branches.
                    if (isEmpty) {
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlayable) {
                            if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable) {
                                roomsManager.listener?.onLoginResult(zoneIndex, getKey)
                            } else {
                                roomsManager.listener?.onStatusChanged(zoneIndex, getKey)
                            }
                        }
                        return
                    }

                    // Reached only on updates after the first. A changed latitude asks for 4098 on
                    // zone 0 again, so the room list is rebuilt from fresh feature data.
                    if (currentGain != boostGain) {
                        roomsManager.requestInfo(4098, 0, getKey, null)
                    }
                }

                4098 -> {
                    // 4098 builds rooms instead of updating them. One room is added per entry
                    // counted by DeviceInfo, using the entry in deviceMap for the raw root-path
                    // extra. Nothing is added if that entry is missing, and the listener is never
                    // notified for this command.
                    val device = msg.obj as DeviceInfo
                    val deviceInfo = roomsManager.deviceMap.get(msg.data.get("key_rootpath"))

                    for (i in 0 until device.count) {
                        if (deviceInfo != null)
                            roomsManager.addRoom(deviceInfo, device, i)
                    }
                    LocationPrefs.checkMessage("manageGet FEATURES $getKey")
                    return
                }

                4099 -> {
                    // 4099 stores the network info on every zone. On first arrival it uses the
                    // playable/controllable login pattern and returns without onUpdateResult.
                    val isInitialLoad = roomsManager.getRoomByKey(zoneIndex, getKey)!!.roomConfig == null

                    val networkInfo = msg.obj as NetworkInfo2
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        val room = roomsManager.getRoomByKey(i, getKey)
                        room!!.roomConfig = networkInfo
                    }

                    if (isInitialLoad) {
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlayable) {
                            if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable) {
                                roomsManager.listener?.onLoginResult(zoneIndex, getKey)
                            } else {
                                roomsManager.listener?.onStatusChanged(zoneIndex, getKey)
                            }
                        }
                        return
                    }
                }

                4101 -> {
                    // A response without a label stops here with no notification.
                    val status = (msg.obj as ProgramBase).label ?: return

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        // The label is stored as sourceName on every zone. The value "on" sends
                        // command 8194 with "standby" for the addressed zone and returns without
                        // notifying.
                        roomsManager.getRoomByKey(i, getKey)!!.sourceName = status
                    }
                    LocationPrefs.checkMessage("manageGet GET_NETWORK_STANDBY_FOR_POWER $status")
                    if ("on" == status) {
                        roomsManager.send(getKey, 8194, zoneIndex, "standby")
                        return
                    }
                }

                4103 -> {
                    // 4103. On first arrival, standby mode counts like a controllable room for the
                    // login callback. On later updates the group name is refreshed and the
                    // listener notified only when the room is controllable or the manager is in
                    // standby mode.
                    val nameText = msg.obj as NameText
                    val isInitialLoad = roomsManager.getRoomByKey(zoneIndex, getKey)!!.translations == null

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        val room = roomsManager.getRoomByKey(i, getKey)
                        room!!.translations = nameText
                    }

                    if (isInitialLoad) {
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlayable) {
                            if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                                roomsManager.isStandbyMode) {
                                roomsManager.listener?.onLoginResult(zoneIndex, getKey)
                            } else {
                                roomsManager.listener?.onStatusChanged(zoneIndex, getKey)
                            }
                        }
                        shouldNotify = false
                    } else {
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                            roomsManager.isStandbyMode) {
                            roomsManager.refreshGroupName(zoneIndex, getKey)
                            shouldNotify = true
                        } else {
                            shouldNotify = false
                        }
                    }
                    LocationPrefs.checkMessage("manageGet NameText ")
                }

                4105 -> {
                    // 4105 copies the FlagPair to every zone and notifies by default.
                    val restartFlag = msg.obj as FlagPair
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.netInfo = restartFlag
                    }
                }

                4109 -> {
                    // 4109 copies the access point list to every zone and notifies by default.
                    val accessPointList = msg.obj as AccessPointList
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.playerState = accessPointList
                    }
                    LocationPrefs.checkMessage("manageGet AP_LIST ")
                }

                4111 -> {
                    // 4111. If the stored state equals the new one, only region is copied into
                    // each zone's existing object and the method returns with no notification.
                    // Otherwise the new object replaces the state on every zone, and the listener
                    // hears of it only when the addressed room is controllable.
                    val startupStatus = msg.obj as SpeakerAbState
                    val currentStatus = roomsManager.getRoomByKey(zoneIndex, getKey)!!.zoneNames

                    if (currentStatus != null && currentStatus == startupStatus) {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            val room = roomsManager.getRoomByKey(i, getKey)
                            if (room!!.zoneNames != null) {
                                val tuneState = room.zoneNames!!
                                tuneState.region = startupStatus.region
                            }
                        }
                        return
                    }

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        val room = roomsManager.getRoomByKey(i, getKey)
                        room!!.zoneNames = startupStatus
                    }
                    shouldNotify = roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable
                    LocationPrefs.checkMessage("manageGet FUNC_STATUS")
                }

                4120 -> {
                    // 4120. A response equal to the stored location is dropped silently. A new one
                    // is stored on every zone before the first-arrival check.
                    val locationInfo = msg.obj as SimpleKey
                    val currentLocation = roomsManager.getRoomByKey(zoneIndex, getKey)!!.roomStatus

                    if (currentLocation != null && currentLocation == locationInfo) {
                        return
                    }

                    val isInitialLoad = roomsManager.getRoomByKey(zoneIndex, getKey)!!.roomStatus == null

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        val room = roomsManager.getRoomByKey(i, getKey)
                        room!!.roomStatus = locationInfo
                    }

                    // Only a controllable room writes its location name to preferences, passing
                    // the secondary value before the primary one.
                    if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable) {
                        LocationPrefs.saveCurrentLocationName(
                            roomContext,
                            locationInfo.secondary,
                            locationInfo.primary
                        )
                    }

                    // First arrival uses the login/status callbacks and suppresses onUpdateResult.
                    // Later changes notify normally.
                    if (isInitialLoad) {
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlayable) {
                            if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable) {
                                roomsManager.listener?.onLoginResult(zoneIndex, getKey)
                            } else {
                                roomsManager.listener?.onStatusChanged(zoneIndex, getKey)
                            }
                        }
                        shouldNotify = false
                    } else {
                        shouldNotify = true
                    }
                    LocationPrefs.checkMessage("manageGet LOCATION_INFO $shouldNotify " + locationInfo.primary)
                }

                4125 -> {
                    // 4125. While the list reports updating and the root room exists, nothing is
                    // stored. A SendCommandRunnable with argument 2 is posted one second later on
                    // a new main-looper handler, and the listener is not told until a list arrives
                    // that is no longer updating.
                    val bluetoothList = msg.obj as BluetoothDeviceList

                    val roomInfo = roomsManager.getRoomByKey(0, getKey)

                    if (bluetoothList.updating && roomInfo != null) {
                        val retryDelay = Handler(Looper.getMainLooper())
                        retryDelay.postDelayed(SendCommandRunnable(
                            this, getKey, 2), 1000L)
                        shouldNotify = false
                    } else {
                        // A finished list is passed to setEventListener on every zone, and the
                        // listener is notified.
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            roomsManager.getRoomByKey(i, getKey)!!.setEventListener(bluetoothList)
                        }
                        shouldNotify = true
                    }
                    LocationPrefs.checkMessage("manageGet BLUETOOTH_DEVICE_LIST")
                }

                4128 -> {
                    // 4128 follows the 4103 pattern with inputMap. The first arrival goes to the
                    // login callbacks; later ones notify only when the room is controllable or the
                    // manager is in standby mode.
                    val serviceIndex = msg.obj as ServiceIndex
                    val wasEmpty = roomsManager.getRoomByKey(zoneIndex, getKey)!!.inputMap == null

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.inputMap = serviceIndex
                    }

                    if (wasEmpty) {
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlayable) {
                            if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                                roomsManager.isStandbyMode) {
                                roomsManager.listener?.onLoginResult(zoneIndex, getKey)
                            } else {
                                roomsManager.listener?.onStatusChanged(zoneIndex, getKey)
                            }
                        }
                        shouldNotify = false
                    } else {
                        shouldNotify = if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                            roomsManager.isStandbyMode) {
                            true
                        } else {
                            false
                        }
                    }
                    LocationPrefs.checkMessage("manageGet GET_TAG " + serviceIndex.getZoneValue(0))
                }

                4130 -> {
                    // 4130 copies the channel info to every zone and notifies only when the
                    // addressed room is controllable.
                    val channelInfo = msg.obj as ChannelInfo
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.settingsMap = channelInfo
                    }
                    shouldNotify = roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable
                    LocationPrefs.checkMessage("manageGet GET_BLUETOOTH_INFO")
                }

                4134, 4137 -> {
                    // 4134 and 4137 share one branch. A missing label returns without notifying.
                    // Otherwise every zone gets region as volumeLevel and the label as sourceName.
                    val programBase = msg.obj as ProgramBase
                    val status = programBase.label ?: return

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.volumeLevel = programBase.region
                        roomsManager.getRoomByKey(i, getKey)!!.sourceName = status
                    }
                    LocationPrefs.checkMessage("manageGet GET_NETWORK_STANDBY $status zone=$zoneIndex")
                }

                4135 -> {
                    // A successful 4135 ends the retry run for this device: its counter is
                    // dropped, and mainZoneIndex, which the retry path fills with the count from 1
                    // to 180, is reset to 0 on every zone.
                    updateRetryCounts.remove(getKey)

                    // The previous gain is read before modelInfo is replaced, so it can be
                    // restored below.
                    var previousGain = 0f
                    if (roomsManager.getRoomByKey(zoneIndex, getKey)?.modelInfo != null) {
                        previousGain = roomsManager.getRoomByKey(zoneIndex, getKey)!!.modelInfo!!.gain
                    }

                    val deviceInfo = msg.obj as StationInfo
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.modelInfo = deviceInfo
                        roomsManager.getRoomByKey(i, getKey)!!.mainZoneIndex = 0
                    }

                    val boostGain = roomsManager.getRoomByKey(zoneIndex, getKey)!!.modelInfo!!.latitude
                    // Same rule as 4097: a positive latitude becomes the gain on every zone,
                    // otherwise the previous gain is restored.
                    if (boostGain > 0f) {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            roomsManager.getRoomByKey(i, getKey)!!.modelInfo!!.gain = boostGain
                        }
                    } else {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            roomsManager.getRoomByKey(i, getKey)!!.modelInfo!!.gain = previousGain
                        }
                    }

                    LocationPrefs.checkMessage(
                        "GET_DEVICE_INFO_FOR_UPDATE " + roomsManager.getRoomByKey(0, getKey)!!.pending
                    )
                    // While the root room is still pending, another SendCommandRunnable, this time
                    // with argument 1, is posted after one second. The loop therefore continues
                    // until pending is cleared.
                    if (roomsManager.getRoomByKey(0, getKey)!!.pending) {
                        handler.postDelayed(SendCommandRunnable(this, getKey, 1), 1000L)
                    }
                }

                4139 -> {
                    // Unlike most branches, 4139 writes only the addressed zone room.
                    val musiccastTreeInfo = msg.obj as MeshInfo
                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.serviceState = musiccastTreeInfo
                    LocationPrefs.checkMessage("manageGet GET_MUSICCAST_TREE_INFO ")
                }

                4140 -> {
                    // 4140 copies the stereo pair info to every zone and notifies by default.
                    val stereoPairInfo = msg.obj as StereoPairInfo
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.lineState = stereoPairInfo
                    }
                    LocationPrefs.checkMessage("manageGet GET_STEREO_PAIR_INFO ")
                }

                4143 -> {
                    val disklavierSettings = msg.obj as DisklavierSettings
                    val room = roomsManager.getRoomByKey(zoneIndex, getKey)
                    // The listener is told only when no settings were stored yet or the stored
                    // ones differ from the new ones. The new settings are still written to every
                    // zone either way.
                    shouldNotify = if (room!!.syncState != null) {
                        roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncState != disklavierSettings
                    } else {
                        true
                    }

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.syncState = disklavierSettings
                    }
                    LocationPrefs.checkMessage("manageGet GET_DISKLAVIER_SETTINGS")
                }

                4155 -> {
                    // 4155 passes the analytics settings to setZoneController on every zone.
                    val analyticsSettings = msg.obj as AnalyticsSettings
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setZoneController(analyticsSettings)
                    }
                    LocationPrefs.checkMessage("manageGet GET_ANALYTICS_STATUS")
                }

                8193 -> {
                    // 8193 writes syncSource only on the addressed zone, not on every zone. An
                    // equal response copies just region into the stored object and returns without
                    // notifying.
                    val tuneState = msg.obj as ChannelSettings
                    val room = roomsManager.getRoomByKey(zoneIndex, getKey)

                    if (room!!.syncSource != null && room.syncSource == tuneState) {
                        roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource!!.region = tuneState.region
                        return
                    }
                    // Captured before the new value is stored: whether this is the first arrival,
                    // and the linked state to compare against afterwards.
                    val wasEmpty = roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource == null

                    val lastZoneLinked = roomsManager.getRoomByKey(zoneIndex, getKey)!!.isLinked

                    // True on first arrival or when the tag differs from the stored one. In either
                    // case the inputs are queried again further down.
                    var zoneStatusChanged = true
                    if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource != null) {
                        zoneStatusChanged =
                            roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource!!.tag != tuneState.tag
                    }

                    // setReady(true) is called whenever the tag moves into or out of "main_sync".
                    // For example, stored "main_sync" with any other new tag, or the reverse,
                    // marks the room ready. Two tags that are both not "main_sync" leave it alone.
                    if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource != null) {
                        if ("main_sync" == roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource!!.tag &&
                            "main_sync" != tuneState.tag) {
                            roomsManager.getRoomByKey(zoneIndex, getKey)!!
                                .setReady(true)
                        } else if ("main_sync" == tuneState.tag) {
                            if ("main_sync" != roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource!!.tag) {
                                roomsManager.getRoomByKey(zoneIndex, getKey)!!
                                    .setReady(true)
                            }
                        }
                    }

                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.syncSource = tuneState
                    // The first-arrival callbacks here do not return, so the same response can
                    // still produce onUpdateResult below.
                    if (wasEmpty) {
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlayable) {
                            if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable) {
                                roomsManager.listener?.onLoginResult(zoneIndex, getKey)
                            } else {
                                roomsManager.listener?.onStatusChanged(zoneIndex, getKey)
                            }
                        }
                    }

                    if (zoneStatusChanged) {
                        roomsManager.queryInputs(getKey)
                    }

                    // The listener is notified when the room is controllable, playback is
                    // available or the manager is in standby mode. Inside that case, a ready room
                    // refreshes its group name.
                    shouldNotify = if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                        roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlaybackAvailable() ||
                        roomsManager.isStandbyMode) {

                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isReady()) {
                            roomsManager.refreshGroupName(zoneIndex, getKey)
                        }

                        // If isLinked differs from the value read before syncSource was replaced,
                        // the listener gets a separate onUpdateResult for 32769. That call passes
                        // the device's control URL where other calls pass the root path.
                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isLinked != lastZoneLinked) {
                            LocationPrefs.checkMessage("manageGet ZONE_STATUS " + roomsManager.getRoomByKey(zoneIndex, getKey)!!.isLinked + "  " + lastZoneLinked)
                            val listener = roomsManager.listener
                            if (listener != null) {
                                val controlUrl = roomsManager.getRoomByKey(zoneIndex, getKey)!!.device!!.getControlUrl()!!
                                listener.onUpdateResult(
                                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.zoneIndex,
                                    32769,
                                    controlUrl
                                )
                            }
                        }
                        true
                    } else {
                        false
                    }

                    LocationPrefs.checkMessage("manageGet ZONE_STATUS " + tuneState.tag)
                }

                8199 -> {
                    // 8199, 8201 and 8211 each store their payload on the addressed zone only and
                    // notify by default.
                    val programGroup = msg.obj as SoundProgramGroup
                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.setRoomSettings(programGroup)
                    LocationPrefs.checkMessage("manageGet SOUND_PROGRAM_LIST ")
                }

                8201 -> {
                    val signalInfo = msg.obj as SignalInfo
                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.signalInfo = signalInfo
                    LocationPrefs.checkMessage("manageGet GET_SIGNAL_INFO")
                }

                8211 -> {
                    val sceneInfo = msg.obj as ProgramItems
                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.setMultiroomInfo(sceneInfo)
                    LocationPrefs.checkMessage("manageGet GET_SCENE_INFO")
                }

                16385 -> {
                    // 16385, 16396, 16397 and 16398 each pass a ServiceNameCache to a different
                    // setter on every zone. They differ only in the setter used and the log text.
                    val countedList = msg.obj as ServiceNameCache
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setCommonList(countedList)
                    }
                    LocationPrefs.checkMessage("manageGet TUNER_PRESET_INFO")
                }

                16386 -> {
                    // 16386 drops a response equal to the stored one silently. Otherwise it is
                    // stored on every zone and notifies only when the addressed room is
                    // controllable.
                    val cache = msg.obj as SearchRequest
                    val room = roomsManager.getRoomByKey(zoneIndex, getKey)
                    if (room!!.tunerPlayInfo != null && roomsManager.getRoomByKey(zoneIndex, getKey)!!.tunerPlayInfo == cache) {
                        return
                    }

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.tunerPlayInfo = cache
                    }
                    shouldNotify = roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable
                    LocationPrefs.checkMessage("manageGet TUNER_PLAYINFO $cache")
                }

                16396 -> {
                    val countedList = msg.obj as ServiceNameCache
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setAmList(countedList)
                    }
                    LocationPrefs.checkMessage("manageGet TUNER_PRESET_INFO_AM")
                }

                16397 -> {
                    val countedList = msg.obj as ServiceNameCache
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setFmList(countedList)
                    }
                    LocationPrefs.checkMessage("manageGet TUNER_PRESET_INFO_FM")
                }

                16398 -> {
                    val countedList = msg.obj as ServiceNameCache
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setDabList(countedList)
                    }
                    LocationPrefs.checkMessage("manageGet TUNER_PRESET_INFO_DAB")
                }

                20481 -> {
                    // 20481 stores the preset store as remote on every zone and notifies by
                    // default.
                    val presetStore = msg.obj as PresetStore
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.remote = presetStore
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_PRESET_INFO")
                }

                20482 -> {
                    // 20482. An equal response copies region into every zone that already holds
                    // play info and returns silently. Otherwise the info is stored everywhere and
                    // notifies when the room is controllable or the manager is in standby mode.
                    val playInfo = msg.obj as AudioSettings
                    val room = roomsManager.getRoomByKey(zoneIndex, getKey)
                    if (room!!.playInfo != null && roomsManager.getRoomByKey(zoneIndex, getKey)!!.playInfo == playInfo) {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            val existingRoom = roomsManager.getRoomByKey(i, getKey)
                            if (existingRoom?.playInfo != null) {
                                roomsManager.getRoomByKey(i, getKey)!!.playInfo!!.region = playInfo.region
                            }
                        }
                        return
                    }

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.playInfo = playInfo
                    }
                    shouldNotify = roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                            roomsManager.isStandbyMode
                    LocationPrefs.checkMessage("manageGet NETUSB_PLAY_INFO " + playInfo.track)
                }

                20504 -> {
                    // 20504 through 20513 each pass their payload to one setter on every zone and
                    // notify by default.
                    val itemList = msg.obj as ItemList
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setSettings(itemList)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_RECENT_INFO")
                }

                20507 -> {
                    val credentials = msg.obj as NameField
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setAlarm(credentials)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_CREDENTIALS")
                }

                20509 -> {
                    val sleepFadeSettings = msg.obj as StationPair
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setPlaybackQueue(sleepFadeSettings)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_SETTINGS ")
                }

                20513 -> {
                    val itemList = msg.obj as ProgramList
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setQueueInfo(itemList)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_PLAY_QUEUE")
                }

                20518 -> {
                    // Each list is stored in a zone's cache map under its own count value, so a
                    // later list with the same count replaces the earlier entry. Zones whose map
                    // is null are skipped.
                    val bitFlags = msg.obj as CountedList
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        if (roomsManager.getRoomByKey(i, getKey)!!.cache.map != null) {
                            LocationPrefs.checkMessage("NETUSB_GET_MC_PLAYLIST " + bitFlags.items!!.size)
                            roomsManager.getRoomByKey(i, getKey)!!
                                .cache.map[bitFlags.count] = bitFlags
                        }
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_MC_PLAYLIST")
                }

                20522 -> {
                    // 20522 through 20533 each pass their payload to one setter or field on every
                    // zone and notify by default.
                    val textList = msg.obj as TextList
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setDeviceState(textList)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_MC_PLAYLIST_NAME")
                }

                20526 -> {
                    val spotifyConfig = msg.obj as SpotifyConfigResponse
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setSpotifyConfig(spotifyConfig)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_RESET_SPOTIFY_ACCOUNT")
                }

                20530 -> {
                    val serviceList = msg.obj as ServiceList
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.playlistState = serviceList
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_STREAMING_SERVICE_SETTINGS")
                }

                20531 -> {
                    val loginInfo = msg.obj as NetUsbLoginInfo
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setInputInfo(loginInfo)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_LOGIN_INFO")
                }

                20533 -> {
                    val errorList = msg.obj as ErrorListResponse
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setDspInfo(errorList)
                    }
                    LocationPrefs.checkMessage("manageGet NETUSB_GET_PLAY_ERROR_INFO")
                }

                24577 -> {
                    // 24577 follows the 20482 rule without the region copy. An equal response
                    // returns silently; a new one is stored everywhere and notifies when the room
                    // is controllable or the manager is in standby mode.
                    val cdPlayInfo = msg.obj as CdPlayInfo
                    val room = roomsManager.getRoomByKey(zoneIndex, getKey)
                    if (room!!.cdPlayInfo != null && roomsManager.getRoomByKey(zoneIndex, getKey)!!.cdPlayInfo == cdPlayInfo) {
                        return
                    }

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.cdPlayInfo = cdPlayInfo
                    }
                    shouldNotify = roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                            roomsManager.isStandbyMode
                    LocationPrefs.checkMessage("manageGet CD_PLAY_INFO")
                }

                28677 -> {
                    // 28677 stores the account status on every zone and notifies by default.
                    val accountStatus = msg.obj as AccountRegistry
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.deviceDetails = accountStatus
                    }
                    LocationPrefs.checkMessage("manageGet ACCOUNT_STATUS")
                }

                28678 -> {
                    // 28678 and 28680 store on the addressed zone only. 28679 stores nothing but
                    // still reaches the final notification.
                    val accountList = msg.obj as AccountListResponse
                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.setSyncStatus(accountList)
                    LocationPrefs.checkMessage("manageGet ACCOUNT_SERVICE_INFO_ACCOUNT_LIST")
                }

                28679 -> {
                    LocationPrefs.checkMessage("manageGet ACCOUNT_SERVICE_INFO_LICENSING")
                }

                28680 -> {
                    val activationCode = msg.obj as ServiceInfoActivationCode
                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.setZoneVolume(activationCode)
                    LocationPrefs.checkMessage("manageGet ACCOUNT_SERVICE_INFO_ACTIVATION_CODE")
                }

                32769 -> {
                    val group = msg.obj as GroupInfo

                    // First arrival is judged on zone 0, not on the addressed zone.
                    val wasEmpty = roomsManager.getRoomByKey(0, getKey)!!.status == null

                    // An equal group only copies region and serverZone into every zone that has a
                    // status, without notifying. A different group replaces the status on every
                    // zone.
                    if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.status != null &&
                        roomsManager.getRoomByKey(zoneIndex, getKey)!!.status == group) {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            if (roomsManager.getRoomByKey(i, getKey)!!.status != null) {
                                roomsManager.getRoomByKey(i, getKey)!!.status!!.region = group.region
                                roomsManager.getRoomByKey(i, getKey)!!.status!!.serverZone = group.serverZone
                            }
                        }
                        shouldNotify = false
                    } else {
                        for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                            roomsManager.getRoomByKey(i, getKey)!!.status = group
                        }

                        // A first group whose role is "none" is stored without notifying.
                        // Otherwise the listener is told when the room is controllable or playback
                        // is available.
                        shouldNotify = if (wasEmpty && "none" == group.role) {
                            false
                        } else {
                            roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable ||
                                    roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlaybackAvailable()
                        }

                        if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable) {
                            roomsManager.refreshGroupName(zoneIndex, getKey)
                        }
                        LocationPrefs.checkMessage("manageGet GET_DISTRIBUTION_INFO $shouldNotify")
                    }

                    // This runs for every 32769 response, equal or not. All callbacks and messages
                    // on the manager's handler are cleared and the b_2 runnable is posted again
                    // after two seconds, so responses less than two seconds apart lead to a single
                    // run.
                    roomsManager.handler.removeCallbacksAndMessages(null)
                    roomsManager.handler.postDelayed(b_2(12, this), 2000L)

                    // Groups with disklavierEnable set also ask for 4143 on zone 0.
                    if (group.disklavierEnable) {
                        roomsManager.requestInfo(4143, 0, getKey, null)
                    }
                }

                32779 -> {
                    // The "key_leafvalue" extra chooses how much of the speaker settings to
                    // replace. A zone with no stored settings, the key "all" or any unlisted key
                    // replaces the whole object. "common" copies enabled and count. Each channel
                    // key copies one field; for example, "front_r" copies only zone2.
                    val zoneSettings = msg.obj as ZoneSet
                    val key = msg.data.getString("key_leafvalue")
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        val room = roomsManager.getRoomByKey(i, getKey)
                        if (room!!.playback == null) {
                            roomsManager.getRoomByKey(i, getKey)!!.setPlayback(zoneSettings)
                        } else if ("all" != key) {
                            if ("common" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.enabled = zoneSettings.enabled
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.count = zoneSettings.count
                            } else if ("front_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.zone1 = zoneSettings.zone1
                            } else if ("front_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.zone2 = zoneSettings.zone2
                            } else if ("front" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.zone3 = zoneSettings.zone3
                            } else if ("center" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!
                            } else if ("surr_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.zone4 = zoneSettings.zone4
                            } else if ("surr_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.zone5 = zoneSettings.zone5
                            } else if ("surr" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.zone6 = zoneSettings.zone6
                            } else if ("swfr" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.playback!!.main = zoneSettings.main
                            } else {
                                roomsManager.getRoomByKey(i, getKey)!!.setPlayback(zoneSettings)
                            }
                        } else {
                            roomsManager.getRoomByKey(i, getKey)!!.setPlayback(zoneSettings)
                        }
                    }
                    LocationPrefs.checkMessage("manageGet GET_MC_SPEAKER_SETTINGS ")
                }

                32782 -> {
                    val errorInfo = msg.obj as ResultList
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.errorInfo = errorInfo
                    }
                    LocationPrefs.checkMessage("manageGet GET_MCSS_ERROR_INFO ")
                }

                40961 -> {
                    // 40961 stores the clock settings on every zone. When they are active, the
                    // device clock is set to the phone's current time if the room is controllable,
                    // or if it is not controllable but playback is available.
                    val sleepSettings = msg.obj as ListenerState
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setPresets(sleepSettings)
                    }

                    if (sleepSettings.active && roomsManager.getRoomByKey(zoneIndex, getKey) != null) {
                        if (!roomsManager.getRoomByKey(zoneIndex, getKey)!!.isControllable) {
                            if (roomsManager.getRoomByKey(zoneIndex, getKey)!!.isPlaybackAvailable()) {
                                val calendar = Calendar.getInstance()
                                roomsManager.setClockDateTime(getKey, zoneIndex, calendar)
                            }
                        } else {
                            val calendar = Calendar.getInstance()
                            roomsManager.setClockDateTime(getKey, zoneIndex, calendar)
                        }
                    }
                    LocationPrefs.checkMessage("manageGet GET_CLOCK_SETTINGS")
                }

                40968 -> {
                    // 40968 passes the clock status to setFavorites on every zone and notifies by
                    // default.
                    val clockStatus = msg.obj as FlagState
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setFavorites(clockStatus)
                    }
                    LocationPrefs.checkMessage("manageGet GET_CLOCK_STATUS")
                }

                45057 -> {
                    // 45057 uses the same partial-update rules as 32779, driven by
                    // "key_leafvalue". "common" copies seven shared fields, each channel key
                    // copies its own field, and "all", an unlisted key or a zone with no stored
                    // object replaces the whole object.
                    val surrSettings = msg.obj as BeamParams
                    val key = msg.data.getString("key_leafvalue")

                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        if (roomsManager.getRoomByKey(i, getKey)!!.sleepTimer == null) {
                            roomsManager.getRoomByKey(i, getKey)!!.setSleepTimer(surrSettings)
                        } else if ("all" != key) {
                            if ("common" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.attribute = surrSettings.attribute
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.targetAngle = surrSettings.targetAngle
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.yspPosition = surrSettings.yspPosition
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.subwooferEnabled = surrSettings.subwooferEnabled
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.subwooferCrossover = surrSettings.subwooferCrossover
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.equalizer = surrSettings.equalizer
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.frontSpeakerSize = surrSettings.frontSpeakerSize
                            } else if ("front_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.frontL = surrSettings.frontL
                            } else if ("front_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.frontR = surrSettings.frontR
                            } else if ("center" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.center = surrSettings.center
                            } else if ("surr_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.surroundL = surrSettings.surroundL
                            } else if ("surr_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.surroundR = surrSettings.surroundR
                            } else if ("surr_back_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!
                            } else if ("surr_back_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!
                            } else if ("front_pres_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.frontPresenceL = surrSettings.frontPresenceL
                            } else if ("front_pres_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.frontPresenceR = surrSettings.frontPresenceR
                            } else if ("rear_pres_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!
                            } else if ("rear_pres_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!
                            } else if ("height_l" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.heightL = surrSettings.heightL
                            } else if ("height_r" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.heightR = surrSettings.heightR
                            } else if ("swfr" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.swfr = surrSettings.swfr
                            } else if ("swfr_1" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.swfr1 = surrSettings.swfr1
                            } else if ("swfr_2" == key) {
                                roomsManager.getRoomByKey(i, getKey)!!.sleepTimer!!.swfr2 = surrSettings.swfr2
                            } else {
                                roomsManager.getRoomByKey(i, getKey)!!.setSleepTimer(surrSettings)
                            }
                        } else {
                            roomsManager.getRoomByKey(i, getKey)!!.setSleepTimer(surrSettings)
                        }
                    }
                    LocationPrefs.checkMessage("manageGet GET_SPEAKER_SETTINGS ")
                }

                45064 -> {
                    // 45064 and 49155 each store their payload on every zone and notify by
                    // default.
                    val ypaoConfig = msg.obj as OutputSettings
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.setTunerInfo(ypaoConfig)
                    }
                    LocationPrefs.checkMessage("manageGet GET_YPAO_CONFIG")
                }

                49155 -> {
                    val ccsStatus = msg.obj as CcsStatus
                    for (i in 0 until roomsManager.getRoomByKey(zoneIndex, getKey)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, getKey)!!.volumeInfo = ccsStatus
                    }
                    LocationPrefs.checkMessage("manageGet CCS_GET_STATUS " + ccsStatus.label)
                }

                else -> {
                    // Unknown command codes are logged and return without notifying.
                    LocationPrefs.checkMessage("manageGet else")
                    return
                }
            }

            // Reached only by branches that did not return. The listener receives the masked
            // command code, not the raw msg.what.
            if (!shouldNotify) {
                return
            }
            roomsManager.listener?.onUpdateResult(zoneIndex, cmd, getKey)
        } catch (e: Exception) {
            // Exceptions from any branch end up here and are only logged.
            LocationPrefs.checkLogMessage("manageGetRoom Exception $e")
        }
    }

    /**
     * Handles retry logic for failed get/update commands.
     */
    fun retryRequest(msg: Message) {
        // Any exception here is swallowed without a log. A retry that fails midway therefore
        // neither resends nor notifies.
        try {
            // The root path defaults to "" so the retry key always matches the one handleResponse
            // builds on its success path.
            val rootPath = msg.data.getString("key_rootpath", "")
            val zoneIndex = msg.arg1
            val cmd = msg.what
            // Only the masked code is used from here on, so retries are resent and counted without
            // the 0x02000000 bit.
            val commandCode = cmd and 0xFDFFFFFF.toInt()

            when (commandCode) {
                // Retries for these commands are resent at once, with no delay. The counts stored
                // after successive failures are 1, 2 and 3. The fourth failure finds 3 and calls
                // removeRoom, so the room is dropped after three retries.
                4097, 4098, 4099, 4103, 4120, 4128 -> {
                    val retryKey = rootPath + zoneIndex + commandCode
                    val retryCount = getRetryCounts[retryKey]
                    if (retryCount != null && retryCount >= 3) {
                        getRetryCounts.remove(retryKey)
                        roomsManager.removeRoom(zoneIndex, rootPath)
                        return
                    }
                    val countValue = if (retryCount == null) 1 else retryCount + 1
                    getRetryCounts[retryKey] = countValue
                    LocationPrefs.checkMessage("retryGet " + commandCode + "/" + Integer.toHexString(commandCode))
                    roomsManager.sendCommandWithArg(
                        commandCode,
                        zoneIndex,
                        rootPath,
                        null
                    )
                }

                // These use the same limit of three, but each resend is posted one second later
                // through CommandRunnable. When the limit is reached, the listener gets
                // onUpdateResult instead of the room being removed.
                4125, 4130 -> {
                    val retryKey = rootPath + zoneIndex + commandCode
                    val retryCount = getRetryCounts[retryKey]
                    if (retryCount != null && retryCount >= 3) {
                        getRetryCounts.remove(retryKey)
                        roomsManager.listener?.onUpdateResult(
                            zoneIndex,
                            commandCode,
                            rootPath
                        )
                        return
                    }
                    val countValue = if (retryCount == null) 1 else retryCount + 1
                    getRetryCounts[retryKey] = countValue
                    LocationPrefs.checkMessage("retryGet " + commandCode + "/" + Integer.toHexString(commandCode))
                    val retryHandler = Handler(Looper.getMainLooper())
                    retryHandler.postDelayed(
                        CommandRunnable(
                            this,
                            rootPath,
                            commandCode,
                            zoneIndex,
                            0
                        ),
                        1000L
                    )
                }

                // The 4135 counter is per device and allows up to 180 retries. Each count is
                // mirrored into mainZoneIndex on every zone so the listener can read progress. At
                // 180 the counter is dropped, every zone is left at 180 and a final onUpdateResult
                // uses the original zone index.
                4135 -> {
                    val currentCount = updateRetryCounts[rootPath]
                    if (currentCount != null && currentCount >= 180) {
                        updateRetryCounts.remove(rootPath)
                        for (i in 0 until roomsManager.getRoomByKey(0, rootPath)!!.features!!.count) {
                            roomsManager.getRoomByKey(i, rootPath)!!.mainZoneIndex = 180
                        }
                        roomsManager.listener?.onUpdateResult(zoneIndex, commandCode, rootPath)
                        return
                    }
                    // A first failure stores 1; after that each failure adds one. For example,
                    // counts 1 to 179 each lead to another attempt.
                    val newCount = if (currentCount == null) 1 else currentCount + 1
                    for (i in 0 until roomsManager.getRoomByKey(0, rootPath)!!.features!!.count) {
                        roomsManager.getRoomByKey(i, rootPath)!!.mainZoneIndex = newCount
                    }
                    updateRetryCounts[rootPath] = newCount

                    // Progress updates always name zone 0, whatever zone the failed message
                    // carried.
                    roomsManager.listener?.onUpdateResult(
                        0,
                        commandCode,
                        rootPath
                    )
                    LocationPrefs.checkMessage("fwUpdateRetry count=$newCount")

                    val roomRef = roomsManager.getRoomByKey(0, rootPath)!!
                    // The next attempt is posted after one second only while the root room is
                    // pending. Otherwise the counter stays where it is until a success or another
                    // failure.
                    if (roomRef.pending) {
                        handler.postDelayed(
                            SendCommandRunnable(
                                this,
                                rootPath,
                                0
                            ),
                            1000L
                        )
                    }
                }

                else -> {
                    // Other commands are only logged and are not retried.
                    LocationPrefs.checkMessage("no retryGet else " + commandCode + "/" + Integer.toHexString(commandCode))
                }
            }
        } catch (e: Exception) {
            // Errors are swallowed here without logging, unlike in handleResponse.
            return
        }
    }
}
