/*
 * Holds what the app knows about one zone of a networked audio device, treated as a room, and
 * answers role, group, feature and naming questions from it. Other classes fill its many nullable
 * reply objects through public fields, setters and alias properties; the checks then read mostly
 * features (capability lists), status (link group and surround pair data), roomStatus (location
 * and zone enable flags) and syncSource (the zone's current input). Group and pairing checks also
 * walk every room in deviceManager.clientManager, so their answers change as peer rooms load. The
 * IxdavanListener callbacks refresh open MainActivity fragments when this room's CD lookup
 * finishes.
 */
package app.model

import android.content.Context
import android.widget.Toast
import app.alexa.DeviceState
import app.animation3.GroupChildSelectFragment
import app.animation3.GroupParentFragment
import app.discovery.DeviceInfo
import app.ixdavan.IxdavanListener
import app.ixdavan.IxdavanLookup
import app.listeners.ListBrowseFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomListFragment
import app.reporting.LocationPrefs
import app.rooms.DeviceCommander
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import app.rooms.DeviceController

/**
 * The context is later cast to MainActivity in both lookup callbacks, so it must be one. A null
 * device is replaced by an empty DeviceInfo, and the controller is kept under the DeviceCommander
 * type as deviceManager.
 */
class RoomInfo(mContext: Context, device: DeviceInfo?, mDeviceController: DeviceController) : IxdavanListener {

    /**
     * Link group and surround pair state; every role and group check treats a null value as no
     * group and answers false.
     */
    @JvmField var status: GroupInfo? = null
    @JvmField var playback: ZoneSet? = null
    @JvmField var eventListener: BluetoothDeviceList? = null
    @JvmField var inputMap: ServiceIndex? = null
    @JvmField var presets: ListenerState? = null
    @JvmField var favorites: FlagState? = null
    @JvmField var tuneState: SignalInfo? = null
    @JvmField var serviceState: MeshInfo? = null
    @JvmField var lineState: StereoPairInfo? = null
    @JvmField var alarm: NameField? = null
    @JvmField var playerState: AccessPointList? = null
    @JvmField var playbackQueue: StationPair? = null
    @JvmField var sleepTimer: BeamParams? = null
    @JvmField var queueInfo: ProgramList? = null
    @JvmField var deviceState: TextList? = null
    @JvmField var syncState: DisklavierSettings? = null
    @JvmField var spotifyConfig: SpotifyConfigResponse? = null
    @JvmField var tunerInfo: OutputSettings? = null
    @JvmField var volumeInfo: CcsStatus? = null
    @JvmField var inputInfo: NetUsbLoginInfo? = null
    @JvmField var dspInfo: ErrorListResponse? = null
    @JvmField var netInfo: FlagPair? = null
    @JvmField var multiroomInfo: ProgramItems? = null
    @JvmField var zoneController: AnalyticsSettings? = null
    /** Reply of the surround error info read (32782). */
    @JvmField var errorInfo: ResultList? = null
    @JvmField var sourceName: String? = null
    /**
     * Backing value of volumeLevel.
     */
    @JvmField var volumeInfo2: Int = 0
    @JvmField var zoneName: String? = null
    @JvmField var level: Double = 0.0
    /**
     * Zone position on the device: 0 is the main zone, and 1 to 3 select zone2Enabled to
     * zone4Enabled in the enable checks. It also indexes features.zones in the zone feature
     * checks.
     */
    @JvmField var zoneIndex: Int = 0
    @JvmField var playInfo: AudioSettings? = null
    @JvmField var mainZoneIndex: Int = 0
    @JvmField var remote: PresetStore? = null
    /**
     * Only written by setAvailable and read by isAvailable; no check in this class derives it.
     */
    @JvmField var available: Boolean = false
    @JvmField var zoneState: ZoneState? = null
    /**
     * Backing value of fwUpdatePending.
     */
    @JvmField var pending: Boolean = false
    @JvmField var extraFeatures: ExtraFeatures? = null
    /**
     * Only written by setReady and read by isReady.
     */
    @JvmField var ready: Boolean = false
    @JvmField var commonList: ServiceNameCache? = null
    @JvmField var amList: ServiceNameCache? = null
    @JvmField var label: String? = null
    @JvmField var fmList: ServiceNameCache? = null
    @JvmField var subLabel: String? = null
    @JvmField var dabList: ServiceNameCache? = null
    @JvmField var detailText: String? = null
    @JvmField var settings: ItemList? = null
    @JvmField var modelInfo: StationInfo? = null
    @JvmField var roomConfig: NetworkInfo2? = null
    @JvmField var roomStatus: SimpleKey? = null
    @JvmField var syncSource: ChannelSettings? = null
    @JvmField var roomSettings: SoundProgramGroup? = null
    @JvmField var features: FeatureInfo? = null
    @JvmField var translations: NameText? = null
    @JvmField var zoneNames: SpeakerAbState? = null
    @JvmField var settingsMap: ChannelInfo? = null
    @JvmField var deviceDetails: AccountRegistry? = null
    @JvmField var syncStatus: AccountListResponse? = null
    @JvmField var zoneVolume: ServiceInfoActivationCode? = null
    @JvmField var playlistState: ServiceList? = null
    /** Reply of cd/getPlayInfo (24577). */
    @JvmField var cdPlayInfo: CdPlayInfo? = null
    /** Reply of tuner/getPlayInfo (16386): start is AM, end is FM, settings DAB, sort HD radio. */
    @JvmField var tunerPlayInfo: SearchRequest? = null
    /** Title, artist and MediaStore id of the local file this phone plays on the room (DMR); set by NowPlayingFragment. */
    @JvmField var dmrTitle: String? = null
    @JvmField var dmrArtist: String? = null
    @JvmField var dmrMediaId: String? = null
    /** True while a firmware update of this room runs: pending, set once the update was accepted (4106); the update dialog clears it at the end. */
    var fwUpdatePending: Boolean
        get() = pending
        set(value) {
            // Writes through to pending, so Java code that uses either name sees the same value.
            pending = value
        }
    /**
     * Used for shared preferences, the current location id and string resources, and cast to
     * MainActivity in the lookup callbacks.
     */
    @JvmField val context: Context = mContext
    /** The device this room is a zone of (a blank one when none was given). */
    @JvmField var device: DeviceInfo = device ?: DeviceInfo()
    /** The device this room is a zone of (the same object as device; a blank one when none). */
    @JvmField var deviceInfo: DeviceInfo = this.device
    /**
     * Its clientManager holds every known room, which the group, pairing and naming checks scan.
     */
    @JvmField val deviceManager: DeviceCommander = mDeviceController
    /** The device's control URL and image cache key as the surround menu reads them (controlUrlHolder.getUrl()). */
    @JvmField val controlUrlHolder: UrlHolder = UrlHolder()
    /**
     * Set in init to an InfoCache with an empty HashMap.
     */
    @JvmField val cache: MapHolder
    /**
     * This room's CD lookup; the room is passed to it as the listener, so results come back
     * through onIxdavanResult and onIxdavanError.
     */
    @JvmField val adapter: IxdavanLookup

    /**
     * Runs in declaration order, so the key property declared further down is still unset while
     * this block runs.
     */
    init {
        val infoCache = InfoCache()
        infoCache.map = HashMap<Any?, Any?>()
        cache = infoCache
        adapter = IxdavanLookup(mContext, this)
    }

    fun getRoomSettings(): SoundProgramGroup? {
        return roomSettings
    }

    /** The speaker A/B state (zoneNames) and the zone status (syncSource), as the DSP editor reads them. */
    fun getZoneNames(): SpeakerAbState? {
        return zoneNames
    }

    fun getSyncSource(): ChannelSettings? {
        return syncSource
    }

    /**
     * Scans the entries of status.detail.g_3, each read as a LinkListEntry, for a key equal to
     * groupId. It answers false when status, detail or the list is null or empty.
     */
    fun hasGroupMember(groupId: String): Boolean {
        val group = status
        if (group != null) {
            val detail: McSurroundInfo? = group.detail
            if (detail != null) {
                val items = detail.g_3 as List<*>?
                if (items != null && items.size > 0) {
                    for (item in detail.g_3 as List<*>) {
                        if (groupId == (item as LinkListEntry).key) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Resolves a label in three steps: an override in translations wins (checked even for a null
     * key), then a null s gives an empty string, then DeviceState.labels supplies a shared label,
     * and an unknown s comes back unchanged. Example: with no override and no shared entry, "abc"
     * returns "abc".
     */
    fun translateLabel(s: String?): String? {
        val names = translations
        if (names != null && names.overrides != null) {
            if (translations!!.overrides.containsKey(s)) {
                return translations!!.overrides[s] as String?
            }
        }
        if (s == null) {
            return ""
        }
        val mapped = DeviceState.labels[s] as String?
        return mapped ?: s
    }

    /**
     * True only when the device can pair as a slave, this room is not already confirmed as a slave
     * by its master (isSlaveRoom), and detail.c holds one of the six slave role names.
     * supportsSlavePair dereferences features, so features must be loaded.
     */
    fun isSlaveSpeakerRole(): Boolean {
        if (supportsSlavePair() && !isSlaveRoom()) {
            val group = status
            if (group != null) {
                if (status!!.detail != null) {
                    return when (status!!.detail.c as String?) {
                        "slave_stereopair_l", "slave_stereopair_r", "slave_surround_lr",
                        "slave_subwoofer", "slave_surround_l", "slave_surround_r" -> true
                        else -> false
                    }
                }
            }
        }
        return false
    }

    fun getSleepTimer(): BeamParams? {
        return sleepTimer
    }

    /**
     * Only the main zone can hold a master role, and detail.c must equal one of the four master
     * names. getRoomCount, isWorkingEntry, getOptionValue and getOptionLabel check this before
     * they read detail.e.
     */
    fun isMasterRole(): Boolean {
        if (zoneIndex == 0) {
            val group = status
            if (group != null) {
                if (status!!.detail != null) {
                    val role = status!!.detail.c as String?
                    if (role == "master_multi_main" || role == "master_stereo_lr"
                            || role == "master_stereopair_l" || role == "master_stereopair_r") {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun getSpotifyConfig(): SpotifyConfigResponse? {
        return spotifyConfig
    }

    /**
     * The same comparison as hasRole, but limited to zoneIndex 0; a null role matches a null
     * detail.c.
     */
    fun hasRoleInMainZone(role: String?): Boolean {
        if (zoneIndex == 0) {
            val group = status
            if (group != null && group.detail != null) {
                if (role == group.detail.c as String?) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A left or right master speaker returns 1 before includeLinked is looked at. Otherwise the
     * answer is the size of detail.e when includeLinked is set and the room has a master role,
     * else 0. Example: a master_multi_main room whose detail.e has three entries gives 3 with
     * includeLinked and 0 without it.
     */
    fun getRoomCount(includeLinked: Boolean): Int {
        if (isMasterSpeaker()) {
            return 1
        }
        if (includeLinked && isMasterRole()) {
            return (status!!.detail.e as List<*>).size
        }
        return 0
    }

    /**
     * Confirms a slave role from the master's side. detail.c must be a slave role name and
     * detail.f must give a master IP. Then every loaded room in clientManager is scanned for one
     * in the current location, with a master role, at that IP, whose detail.e lists this device's
     * IP as working or build_pending. A master that is unknown, in another location or not yet
     * listing this device gives false.
     */
    fun isSlaveRoom(): Boolean {
        val group = status
        if (group != null) {
            if (status!!.detail != null) {
                val detail: McSurroundInfo = status!!.detail
                val role = detail.c as String?
                if (role == "slave_subwoofer" || role == "slave_surround_lr"
                        || role == "slave_surround_l" || role == "slave_surround_r"
                        || role == "slave_stereopair_l" || role == "slave_stereopair_r") {
                    val master = detail.f as SlaveInfo?
                    if (master != null) {
                        val masterIpAddress = master.ipAddress
                        val controller = deviceManager
                        val count = controller.clientManager.getCount()
                        for (index in 0 until count) {
                            val room = controller.clientManager.getRoom(index)
                            val locationId = LocationPrefs.getCurrentLocationId(context)
                            // isInitializedFields makes sure roomStatus is set before the !! read
                            // below.
                            if (room != null && room.isInitializedFields()) {
                                if (room.roomStatus!!.locationId == locationId && room.isMasterRole()
                                        && room.device!!.ipAddress == masterIpAddress) {
                                    val link: McSurroundInfo? = room.status!!.detail
                                    if (link?.e != null) {
                                        for (item in link.e as List<*>) {
                                            val member = item as LinkMember
                                            if (device!!.ipAddress == member.ipAddress) {
                                                val state = member.status
                                                if (state == "working" || state == "build_pending") {
                                                    return true
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    fun getZoneState(): ZoneState? {
        return zoneState
    }

    /**
     * Matches in any zone, unlike hasRoleInMainZone; false when status or detail is null.
     */
    fun hasRole(role: String?): Boolean {
        val group = status
        if (group != null && group.detail != null) {
            if (role == group.detail.c as String?) {
                return true
            }
        }
        return false
    }

    fun getCommonList(): ServiceNameCache? {
        return commonList
    }

    /**
     * Percent volume requires a non-demo device, a model on neither excluded list,
     * features.volumePercentSupported and volumeInfo.start. When z is true, the user's stored
     * choice then decides; when z is false, the device capability alone decides.
     */
    fun shouldShowPercentVolume(z: Boolean): Boolean {
        if (device!!.isDemoIpAddress()) {
            return false
        }
        if (!isLegacyModel() && !isUnsupportedModel()) {
            val featureInfo = features
            if (featureInfo != null) {
                if (features!!.volumePercentSupported) {
                    val volume = volumeInfo
                    if (volume != null) {
                        if (volumeInfo!!.start) {
                            if (z) {
                                // Mode 0 is Context.MODE_PRIVATE; the default of true shows
                                // percent until the user turns it off.
                                return context.getSharedPreferences("volume_info_setting.dat", 0)
                                    .getBoolean("key_volume_is_percent", true)
                            }
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    fun getTunerInfo(): OutputSettings? {
        return tunerInfo
    }

    /**
     * True only when the services list has play_queue, the current play info is owned by "user"
     * and queueInfo reports a positive count.
     */
    fun hasPlayQueueItems(): Boolean {
        if (hasFeature("play_queue")) {
            val info = playInfo
            if (info != null) {
                if ("user" == playInfo!!.owner) {
                    val queue = queueInfo
                    if (queue != null) {
                        if (queueInfo!!.count > 0) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Falls back to "main" when features is null, zoneIndex is not below zoneCount, or the zone
     * entry is null. Example: zoneIndex 1 with zoneCount 2 returns zones[1].id.
     */
    fun getCurrentZoneId(): String {
        val featureInfo = features
        if (featureInfo != null && zoneIndex < featureInfo.zoneCount) {
            if (features!!.zones[zoneIndex] != null) {
                return features!!.zones[zoneIndex].id
            }
        }
        return "main"
    }

    /**
     * These seven replies are what peer scans require before the !! reads that follow them.
     */
    fun isInitializedFields(): Boolean {
        return features != null && translations != null && modelInfo != null
            && roomStatus != null && inputMap != null && roomConfig != null && syncSource != null
    }

    /**
     * Only a distribution server asked for the count gets a suffix on its zone name. Same-device
     * zones that are children of this room are counted first (only when countLinkedRooms is
     * positive). Each IP in status.slaves is then handled: a matching playable child adds one, a
     * matching slave speaker or slave room marks the IP seen without adding, and otherwise the IP
     * adds one after the scan. Example: "Living" with one linked zone and one unmatched client
     * becomes "Living + 2" plus the text_rooms string.
     */
    fun getDisplayName(withRoomCount: Boolean): String {
        val names = translations
        var name: String? = if (names != null) names.getZoneName(zoneIndex) else null
        if (name != null && isDistributionServer() && withRoomCount) {
            val controller = deviceManager
            var roomCount: Int
            if (countLinkedRooms() > 0) {
                val deviceKey = device!!.getControlUrl()
                val zoneCount = features!!.zoneCount
                roomCount = 0
                for (zone in 0 until zoneCount) {
                    val room = controller.clientManager.findRoomAt(zone, deviceKey)
                    if (room != null && room.isChildOf(this)) {
                        roomCount++
                    }
                }
            } else {
                roomCount = 0
            }
            for (item in status!!.slaves) {
                val ipAddress = (item as ClientEntry).ipAddress
                val size = controller.clientManager.rooms.size
                var found = false
                for (index in 0 until size) {
                    val room = controller.clientManager.getRoom(index)
                    if (room != null && room.device!!.ipAddress == ipAddress) {
                        if (room.isChildOf(this) && room.isPlaybackAvailable()) {
                            roomCount++
                        } else if (!room.isSlaveSpeaker() && !room.isSlaveRoom()) {
                            // found stays false here, so an IP matched only by such rooms is still
                            // counted once below.
                            continue
                        }
                        found = true
                    }
                }
                // Clients not known locally still count as one room
                if (!found) {
                    roomCount++
                }
            }
            val prefix = "$name + $roomCount"
            // Only exactly one room takes the singular string; zero and larger counts use the
            // plural.
            val resId = if (roomCount == 1) R.string.text_room else R.string.text_rooms
            name = "$prefix ${context.getString(resId)}"
        }
        return name ?: ""
    }

    /**
     * The same as isInitializedFields without the syncSource check.
     */
    fun isReadyBasic(): Boolean {
        return features != null && translations != null && modelInfo != null
            && roomStatus != null && inputMap != null && roomConfig != null
    }

    /**
     * True when the zone's func_list names any listed sound function. On the main zone only,
     * bluetooth_tx_setting in the system list also counts. Each call rereads features and gives
     * false while it is null.
     */
    fun hasSoundProgram(): Boolean {
        return hasZoneFeature("sound_program") || hasZoneFeature("surround_3d")
            || hasZoneFeature("pure_direct") || hasZoneFeature("direct")
            || hasZoneFeature("enhancer") || hasZoneFeature("clear_voice")
            || hasZoneFeature("dialogue_level") || hasZoneFeature("dialogue_lift")
            || hasZoneFeature("balance") || hasZoneFeature("tone_control")
            || hasZoneFeature("equalizer") || hasZoneFeature("sleep")
            || hasZoneFeature("signal_info")
            || (hasDeviceFeature("bluetooth_tx_setting") && zoneIndex == 0)
    }

    /**
     * Reads the left/right pair role in roomStatus rather than the surround role in status. The
     * role counts only when the room's locationId equals the current location, so a room elsewhere
     * is never a master here.
     */
    fun isMasterSpeaker(): Boolean {
        val speaker = roomStatus
        if (speaker != null) {
            val locationId = roomStatus!!.locationId
            if (locationId != null && locationId == LocationPrefs.getCurrentLocationId(context)) {
                return roomStatus!!.role == "master_left" || roomStatus!!.role == "master_right"
            }
        }
        return false
    }

    /**
     * Returns the enabled flag of the features.inputs entry for key; false for an unknown key or
     * while features is missing.
     */
    fun isFeatureEnabled(key: String?): Boolean {
        val featureInfo = features
        if (featureInfo != null && featureInfo.inputs != null) {
            if (features!!.inputs[key] != null) {
                return features!!.inputs[key]!!.enabled
            }
        }
        return false
    }

    /**
     * Same location rule as isMasterSpeaker, checked against the two slave role names.
     */
    fun isSlaveSpeaker(): Boolean {
        val speaker = roomStatus
        if (speaker != null) {
            val locationId = roomStatus!!.locationId
            if (locationId != null && locationId == LocationPrefs.getCurrentLocationId(context)) {
                return roomStatus!!.role == "slave_left" || roomStatus!!.role == "slave_right"
            }
        }
        return false
    }

    fun hasToc(): Boolean {
        val featureInfo = features
        return if (featureInfo != null && featureInfo.flags != null) {
            features!!.flags.contains("toc")
        } else {
            false
        }
    }

    /**
     * Visibility is stored in room_list.dat under key_visibility followed by the UDN and the zone
     * index run together, and defaults to visible. Example: UDN "abc" and zone 1 read key
     * "key_visibilityabc1".
     */
    fun isRoomVisible(): Boolean {
        return context.getSharedPreferences("room_list.dat", 0)
            .getBoolean("key_visibility${device!!.getUdn()}$zoneIndex", true)
    }

    /**
     * Checks features.outputs.names for key.
     */
    fun hasServiceId(key: String?): Boolean {
        val featureInfo = features
        if (featureInfo != null && featureInfo.outputs != null) {
            if (features!!.outputs.names != null) {
                return features!!.outputs.names.contains(key)
            }
        }
        return false
    }

    /**
     * Zone 0 is always considered, zones 1 to 3 only when roomStatus enables them, and any higher
     * zone is skipped. The first considered zone whose visibility preference is true gives true.
     * Requires features, and requires roomStatus whenever zoneCount exceeds 1.
     */
    fun hasVisibleRoom(): Boolean {
        val zoneCount = features!!.zoneCount
        for (zone in 0 until zoneCount) {
            if (zone != 0) {
                val zoneEnabled: Boolean
                if (zone == 1) {
                    zoneEnabled = roomStatus!!.zone2Enabled
                } else if (zone == 2) {
                    zoneEnabled = roomStatus!!.zone3Enabled
                } else if (zone == 3) {
                    zoneEnabled = roomStatus!!.zone4Enabled
                } else {
                    continue
                }
                if (!zoneEnabled) {
                    continue
                }
            }
            // Built the same way as the key in isRoomVisible, so both methods read the same
            // preference.
            val key = device!!.getUdn() + zone
            if (context.getSharedPreferences("room_list.dat", 0).getBoolean("key_visibility$key", true)) {
                return true
            }
        }
        return false
    }

    /**
     * Only the main zone of a different device qualifies, and syncState must be enabled with a
     * target equal to target. secondary then picks which pair of modes counts: output_secondary or
     * omni_secondary when true, output_primary or omni_primary when false. roomConfig must be set
     * but is not otherwise read.
     */
    fun isSecondaryOutputOf(room: RoomInfo?, target: String?, secondary: Boolean): Boolean {
        if (room != null && room.device!!.getUdn() != device!!.getUdn() && zoneIndex == 0) {
            val link = syncState
            if (link != null && roomConfig != null && target != null) {
                if (link.enabled) {
                    if (syncState!!.target != null) {
                        if (syncState!!.target == target) {
                            val mode = syncState!!.mode
                            if (secondary) {
                                return mode == "output_secondary" || syncState!!.mode == "omni_secondary"
                            }
                            return mode == "output_primary" || syncState!!.mode == "omni_primary"
                        }
                    }
                }
            }
        }
        return false
    }

    /** Reads the current deviceInfo on each call, so it follows a device update. */
    inner class UrlHolder {
        /**
         * Every member forwards to deviceInfo, so assigning a new deviceInfo changes all of their
         * answers at once.
         */
        fun getUrl(): String = deviceInfo.getControlUrl()

        /** The UDN, the first part of a room image key (udn + zone + input). */
        fun getCacheKey(): String = deviceInfo.getUdn()

        fun toUrlString(): String = getUrl()

        /** The device's control URL (as sourceInfo.id / commandState.controlUrl()). */
        val id: String
            get() = getUrl()

        fun controlUrl(): String = getUrl()

        /** The device can take requests (its control URL is known). */
        val isAvailable: Boolean
            get() = deviceInfo.isReady()

        /** A link group of the room is being built or deleted (isLinkUpdating). */
        val isBusy: Boolean
            get() = isLinkUpdating()
    }

    /** The room's device key and state as the alarm settings read them (the controlUrlHolder). */
    val sourceInfo: UrlHolder
        get() = controlUrlHolder

    /** The room's device key and link state as the account screens read them (the controlUrlHolder). */
    val commandState: UrlHolder
        get() = controlUrlHolder

    /** isWorkingEntry under the name the surround menu uses (a working or pending slave of the role). */
    fun hasLinkedRole(role: String?): Boolean = isWorkingEntry(role)

    /** hasRole under the name the surround screens use. */
    fun isRoleNamed(role: String?): Boolean = hasRole(role)

    /** hasRole under the name the surround room list uses (the role of a room taken by another surround). */
    fun isInputNamed(role: String?): Boolean = hasRole(role)

    /** A slave speaker role the master does not confirm, which needs a reset first (isSlaveSpeakerRole). */
    fun hasSurroundSetting(): Boolean = isSlaveSpeakerRole()

    /** getMasterIpAddress under the name the surround info screen reads (a slave's master IP). */
    fun getDefaultOption(): String? = getMasterIpAddress()

    /** The mc_surround link is being built or deleted (isLinkUpdating), as the surround menu names it. */
    fun isBusy(): Boolean = isLinkUpdating()

    /**
     * On a master-role room, finds the detail.e member whose id equals key and answers whether its
     * status is working or build_pending. Other statuses, an absent id or a non-master room give
     * false. hasLinkedRole forwards here.
     */
    fun isWorkingEntry(key: String?): Boolean {
        if (status != null && isMasterRole()) {
            val link: McSurroundInfo? = status!!.detail
            if (link != null) {
                for (item in link.e as List<*>) {
                    val member = item as LinkMember
                    if (key == member.id) {
                        val state = member.status
                        if (state == "working" || state == "build_pending") {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * There are two ways to join. A zone of another device may join when this zone's inputs
     * include mc_link. The main zone of this same device may join when they include main_sync.
     * Example: zone 0 of this device and an input list with main_sync gives true. Requires
     * features and the zone entry.
     */
    fun canJoin(room: RoomInfo): Boolean {
        if (room.device!!.getUdn() != device!!.getUdn()) {
            if (features!!.zones[zoneIndex].inputList.contains("mc_link")) {
                return true
            }
        }
        if (room.zoneIndex == 0 && room.device!!.getUdn() == device!!.getUdn()) {
            if (features!!.zones[zoneIndex].inputList.contains("main_sync")) {
                return true
            }
        }
        return false
    }

    /**
     * Reads secondZoneEnabled of zones[1], guarded by both zoneCount and the list size.
     */
    fun hasSecondZone(): Boolean {
        val featureInfo = features
        if (featureInfo != null) {
            if (featureInfo.zoneCount > 1) {
                if (features!!.zones.size > 1) {
                    if (features!!.zones[1].secondZoneEnabled) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * True when features.flagsMain lists the id from getCurrentZoneId. Requires features to be
     * loaded.
     */
    fun hasCurrentZoneFeature(): Boolean {
        if (features!!.flagsMain != null) {
            if (features!!.flagsMain.contains(getCurrentZoneId())) {
                return true
            }
        }
        return false
    }

    /**
     * For a server group role, the main zone with a null parentUdn qualifies at once. In any other
     * case the zone's id must equal parentUdn. Example: zone 1 qualifies only when parentUdn
     * equals its own zone id, and the main zone with parentUdn "main" qualifies while its id is
     * "main".
     */
    fun isServerRoom(): Boolean {
        val group = status
        if (group != null) {
            if ("server" == status!!.groupRole) {
                if (status!!.parentUdn != null || zoneIndex != 0) {
                    val zoneId = getCurrentZoneId()
                    if (zoneId != status!!.parentUdn) {
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * True when the zone offers more than one zoneOptions entry.
     */
    fun hasMultipleOptions(): Boolean {
        val featureInfo = features
        if (featureInfo != null && featureInfo.zones[zoneIndex] != null) {
            return features!!.zones[zoneIndex].zoneOptions.size > 1
        }
        return false
    }

    /**
     * Demo devices are never legacy and receivers always are. Otherwise only the seven listed
     * model names count. shouldShowPercentVolume uses this to turn percent volume off.
     */
    fun isLegacyModel(): Boolean {
        if (device!!.isDemoIpAddress()) {
            return false
        }
        if (device!!.isReceiver()) {
            return true
        }
        val model = modelInfo
        if (model != null) {
            val modelName = modelInfo!!.modelName
            if (modelName != null) {
                return when (modelName) {
                    "R-N602", "R-N803", "XDA-QS5400", "WXA-50", "WXC-50", "R-N602D", "R-N803D" -> true
                    else -> false
                }
            }
        }
        return false
    }

    /**
     * Checks the zone's options list for type.
     */
    fun hasInputOfType(type: String?): Boolean {
        val featureInfo = features
        if (featureInfo != null && featureInfo.zones != null) {
            if (features!!.zones[zoneIndex] != null) {
                if (features!!.zones[zoneIndex].options != null) {
                    return features!!.zones[zoneIndex].options.contains(type)
                }
            }
        }
        return false
    }

    /**
     * Callback of this room's CD lookup. If the current client is a zone of the same device, the
     * now playing and CD track list fragments are refreshed, and a toast reports when no result
     * came back. More than one result with a negative selectedIndex opens the selection dialog.
     * The room list, group parent and group child fragments are then refreshed whenever they are
     * found by tag.
     */
    override fun onIxdavanResult() {
        val controller = deviceManager
        val current = controller.getCurrentClient()
        val lookup = adapter
        val context = this.context
        if (current != null && controller.getCurrentClient() != null) {
            val currentRoom = controller.getCurrentClient()!!
            // UDNs are compared, so any zone of this device counts as the current room.
            if (currentRoom.device!!.getUdn() == device!!.getUdn()) {
                val nowPlaying = (context as MainActivity).supportFragmentManager
                    .findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                nowPlaying?.updateTrackInfo()
                val trackList = context.supportFragmentManager
                    .findFragmentByTag("CDTrackListFragment") as ListBrowseFragment?
                trackList?.refreshList()
                if (lookup.pendingResults.size == 0) {
                    // Toast duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, R.string.text_ixdavan_not_found, 0).show()
                }
            }
        }
        if (lookup.pendingResults.size > 1 && lookup.selectedIndex < 0) {
            val activity = context as MainActivity
            val deviceKey = device!!.getControlUrl()
            activity.showIxdavanSelection(zoneIndex, lookup, deviceKey)
        }
        // This cast also runs when this room is not current, so the context must be a MainActivity
        // on every call.
        val activity = context as MainActivity
        val roomList = activity.supportFragmentManager
            .findFragmentByTag("RoomlistFragment") as RoomListFragment?
        if (roomList != null) {
            // The !! throws when the device has no control URL.
            val deviceKey = device!!.getControlUrl()!!
            roomList.updateRoom(zoneIndex, deviceKey, false)
        }
        val groupParent = activity.supportFragmentManager
            .findFragmentByTag("GroupParentSelectFragment") as GroupParentFragment?
        if (groupParent != null) {
            val deviceKey = device!!.getControlUrl()!!
            groupParent.refreshDevice(zoneIndex, deviceKey, true)
        }
        val groupChild = activity.supportFragmentManager
            .findFragmentByTag("GroupChildSelectFragment") as GroupChildSelectFragment?
        groupChild?.refreshList(true)
    }

    /**
     * Maps a pair id to the matching features flag. An unknown id gives false without touching
     * features; the known ids need features loaded.
     */
    fun getPairFlag(pairId: String): Boolean {
        return when (pairId) {
            "slave_surround_pair_lr" -> features!!.slaveSurroundPairLr
            "slave_surround_pair_l_or_r" -> features!!.slaveSurroundPairLOrR
            "slave_subwoofer_pair" -> features!!.slaveSubwooferPair
            "master_subwoofer_pair" -> features!!.masterSubwooferPair
            "master_surround_pair" -> features!!.masterSurroundPair
            "master_stereo_pair" -> features!!.masterStereoPair
            else -> false
        }
    }

    /**
     * Follows the same refresh order as onIxdavanResult but calls refreshIxdavanInfo, with no
     * toast and no selection dialog.
     */
    override fun onIxdavanError() {
        val controller = deviceManager
        val current = controller.getCurrentClient()
        val context = this.context
        if (current != null && controller.getCurrentClient() != null) {
            val currentRoom = controller.getCurrentClient()!!
            if (currentRoom.device!!.getUdn() == device!!.getUdn()) {
                val nowPlaying = (context as MainActivity).supportFragmentManager
                    .findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                nowPlaying?.updateTrackInfo()
                val trackList = context.supportFragmentManager
                    .findFragmentByTag("CDTrackListFragment") as ListBrowseFragment?
                trackList?.refreshList()
            }
        }
        // Same cast and fragment refresh order as in onIxdavanResult.
        val activity = context as MainActivity
        val roomList = activity.supportFragmentManager
            .findFragmentByTag("RoomlistFragment") as RoomListFragment?
        if (roomList != null) {
            val deviceKey = device!!.getControlUrl()!!
            roomList.updateRoom(zoneIndex, deviceKey, false)
        }
        val groupParent = activity.supportFragmentManager
            .findFragmentByTag("GroupParentSelectFragment") as GroupParentFragment?
        if (groupParent != null) {
            val deviceKey = device!!.getControlUrl()!!
            groupParent.refreshDevice(zoneIndex, deviceKey, true)
        }
        val groupChild = activity.supportFragmentManager
            .findFragmentByTag("GroupChildSelectFragment") as GroupChildSelectFragment?
        groupChild?.refreshList(true)
    }

    /**
     * Only the main zone can be a master of any pair kind.
     */
    fun supportsMasterPair(): Boolean {
        if (zoneIndex == 0) {
            return features!!.masterSurroundPair || features!!.masterStereoPair
                || features!!.masterSubwooferPair
        }
        return false
    }

    fun setZoneController(analyticsSettings: AnalyticsSettings?) {
        zoneController = analyticsSettings
    }

    /**
     * Any zone qualifies here, unlike supportsMasterPair.
     */
    fun supportsSlavePair(): Boolean {
        return features!!.slaveSurroundPairLOrR || features!!.slaveSurroundPairLr
            || features!!.slaveSubwooferPair
    }

    fun setEventListener(bluetoothDeviceList: BluetoothDeviceList?) {
        eventListener = bluetoothDeviceList
    }

    /**
     * Looks for mcss_error_info in features.errorFlags.
     */
    fun hasErrorInfo(): Boolean {
        val featureInfo = features
        return if (featureInfo != null && featureInfo.errorFlags != null) {
            features!!.errorFlags.contains("mcss_error_info")
        } else {
            false
        }
    }

    fun setPresets(listenerState: ListenerState?) {
        presets = listenerState
    }

    /**
     * Checks features.services; hasSystemFunc and hasNetworkFeature forward here.
     */
    fun hasFeature(name: String?): Boolean {
        val featureInfo = features
        return if (featureInfo != null && featureInfo.services != null) {
            features!!.services.contains(name)
        } else {
            false
        }
    }

    fun setFavorites(favList: FlagState?) {
        favorites = favList
    }

    /**
     * False until setExtraFeatures has stored a reply.
     */
    fun hasExtraFeature(name: String?): Boolean {
        val info = extraFeatures
        return if (info != null) info.funcList.contains(name) else false
    }

    fun setAlarm(activationCodeList: NameField?) {
        alarm = activationCodeList
    }

    /**
     * Checks features.sources. hasSystemFeature forwards here, and hasSoundProgram uses it for
     * bluetooth_tx_setting.
     */
    fun hasDeviceFeature(key: String?): Boolean {
        val featureInfo = features
        return if (featureInfo != null && featureInfo.sources != null) {
            features!!.sources.contains(key)
        } else {
            false
        }
    }

    fun setAvailable(available: Boolean) {
        this.available = available
    }

    fun getZoneController(): AnalyticsSettings? {
        return zoneController
    }

    /**
     * True when the zone offers more than one programOptions entry.
     */
    fun hasMultipleProgramOptions(): Boolean {
        val featureInfo = features
        if (featureInfo != null && featureInfo.zones[zoneIndex] != null) {
            return features!!.zones[zoneIndex].programOptions.size > 1
        }
        return false
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun getEventListener(): BluetoothDeviceList? {
        return eventListener
    }

    /**
     * Picks one of four cached name lists by listType (common, am, fm or dab) and checks it for
     * key. An unknown type or a list not yet stored gives false. Example: hasEntry("fm", k) stays
     * false until setFmList has run.
     */
    fun hasEntry(listType: String?, key: String?): Boolean {
        val list: ServiceNameCache
        if ("common" == listType) {
            list = commonList ?: return false
        } else if ("am" == listType) {
            list = amList ?: return false
        } else if ("fm" == listType) {
            list = fmList ?: return false
        } else {
            if ("dab" != listType) {
                return false
            }
            list = dabList ?: return false
        }
        return list.names.contains(key)
    }

    fun setDeviceState(textList: TextList?) {
        deviceState = textList
    }

    fun getPresets(): ListenerState? {
        return presets
    }

    /**
     * Answers from the zone's func_list with one extra rule. scene_info_for_app also counts when
     * the zone lists scene and modelInfo.version is 2 or more, even if the list lacks that name.
     * Example: version 2 with scene listed gives true; version 1 falls back to the list itself.
     */
    fun hasZoneFeature(key: String?): Boolean {
        val featureInfo = features
        if (featureInfo != null && featureInfo.zones != null) {
            if (features!!.zones[zoneIndex] != null) {
                if (features!!.zones[zoneIndex].funcList != null) {
                    if ("scene_info_for_app" == key && hasZoneFeature("scene")) {
                        val model = modelInfo
                        if (model != null && model.version >= 2) {
                            return true
                        }
                    }
                    return features!!.zones[zoneIndex].funcList.contains(key)
                }
            }
        }
        return false
    }

    fun setPlayback(zoneSet: ZoneSet?) {
        playback = zoneSet
    }

    fun getFavorites(): FlagState? {
        return favorites
    }

    /**
     * Demo devices always qualify. Otherwise roomStatus must be in the current location and the
     * enable flag for zoneIndex 0 to 3 must be set; a higher index is never available. The room
     * must also be neither a left/right slave speaker nor a confirmed surround slave. Peer scans
     * use this to skip rooms.
     */
    fun isPlaybackAvailable(): Boolean {
        if (device!!.isDemoIpAddress()) {
            return true
        }
        val speaker = roomStatus
        if (speaker != null) {
            val locationId = roomStatus!!.locationId
            if (locationId != null && locationId == LocationPrefs.getCurrentLocationId(context)) {
                val zoneEnabled = (zoneIndex == 0 && roomStatus!!.mainZoneEnabled)
                    || (zoneIndex == 1 && roomStatus!!.zone2Enabled)
                    || (zoneIndex == 2 && roomStatus!!.zone3Enabled)
                    || (zoneIndex == 3 && roomStatus!!.zone4Enabled)
                if (!zoneEnabled) {
                    return false
                }
                if (isSlaveSpeaker()) {
                    return false
                }
                return !isSlaveRoom()
            }
        }
        return false
    }

    fun setInputInfo(networkInfo: NetUsbLoginInfo?) {
        inputInfo = networkInfo
    }

    fun getAlarm(): NameField? {
        return alarm
    }

    /**
     * The counterpart for slaves: the same location and zone checks, but true only for a slave
     * speaker or a confirmed slave room. Demo rooms pass both this check and isPlaybackAvailable.
     */
    fun isSlavePlaybackAvailable(): Boolean {
        if (device!!.isDemoIpAddress()) {
            return true
        }
        val speaker = roomStatus
        if (speaker != null) {
            val locationId = roomStatus!!.locationId
            if (locationId != null && locationId == LocationPrefs.getCurrentLocationId(context)) {
                val zoneEnabled = (zoneIndex == 0 && roomStatus!!.mainZoneEnabled)
                    || (zoneIndex == 1 && roomStatus!!.zone2Enabled)
                    || (zoneIndex == 2 && roomStatus!!.zone3Enabled)
                    || (zoneIndex == 3 && roomStatus!!.zone4Enabled)
                if (!zoneEnabled) {
                    return false
                }
                if (isSlaveSpeaker()) {
                    return true
                }
                if (isSlaveRoom()) {
                    return true
                }
            }
        }
        return false
    }

    fun setDspInfo(errorListResponse: ErrorListResponse?) {
        dspInfo = errorListResponse
    }

    /**
     * Counts usable zones of this same device, this room included when it qualifies, that are
     * distribution clients.
     */
    fun countMatchingRooms(): Int {
        val controller = deviceManager
        val count = controller.clientManager.getCount()
        var matches = 0
        for (index in 0 until count) {
            val room = controller.clientManager.getRoom(index)
            if (room != null && room.isPlaybackAvailable() && room.device!!.getUdn() == device!!.getUdn()
                    && room.isDistributionClient()) {
                matches++
            }
        }
        return matches
    }

    fun isAvailable(): Boolean {
        return available
    }

    fun setExtraFeatures(info: ExtraFeatures?) {
        extraFeatures = info
    }

    /**
     * Returns the reasons of the first buildDisableList entry whose role equals key, read as a
     * GroupListEntry; null when nothing matches.
     */
    fun getListItems(key: String): List<*>? {
        val group = status
        if (group != null) {
            val lists = group.buildDisableList
            if (lists != null && lists.size > 0) {
                for (item in lists) {
                    val entry = item as GroupListEntry
                    if (key == entry.role) {
                        return entry.reasons
                    }
                }
            }
        }
        return null
    }

    /**
     * Only demo addresses count as offline; isConnected is the inverse.
     */
    fun isOffline(): Boolean {
        return device!!.isDemoIpAddress()
    }

    fun setSettings(set: ItemList?) {
        settings = set
    }

    /**
     * A device-specific name in translations.inputs wins; otherwise DeviceState.getLabel supplies
     * the shared label. getServiceName and getTranslatedName forward here.
     */
    fun getInputName(key: String?): String? {
        val names = translations
        if (names != null && names.inputs != null) {
            if (translations!!.inputs.containsKey(key)) {
                return translations!!.inputs[key] as String?
            }
        }
        return DeviceState.getLabel(key)
    }

    /**
     * Looks up each zone of this device by control URL and returns true at the first distribution
     * client whose groupId differs from groupId. Zones that clientManager does not hold are
     * skipped. Requires features.
     */
    fun hasClientInOtherGroup(groupId: String?): Boolean {
        val deviceKey = device!!.getControlUrl()
        val zoneCount = features!!.zoneCount
        for (zone in 0 until zoneCount) {
            val room = deviceManager.clientManager.findRoomAt(zone, deviceKey)
            if (room != null && room.isDistributionClient()) {
                if (room.status!!.groupId != groupId) {
                    return true
                }
            }
        }
        return false
    }

    fun setPlaybackQueue(stationPair: StationPair?) {
        playbackQueue = stationPair
    }

    /** getInputId under the name the cover-art icon uses (the room's small input icon). */
    fun getSourceIcon(inputName: String?): Int = getInputId(inputName)

    /**
     * Resolves an input in stages. First comes the inputMap index, when it is positive and
     * DeviceState.indexOfId knows it. Otherwise the name is used, with tidal read as tidal_connect
     * when features.tidalMode says so, first in DeviceState.idMap and last through
     * DeviceState.lookupId. Example: "tidal" with no index on a tidal_connect device looks up
     * "tidal_connect". getSourceIcon forwards here.
     */
    fun getInputId(inputName: String?): Int {
        var key = inputName
        val inputIndex = inputMap
        val index = if (inputIndex != null) inputIndex.getValueFor(key) else 0
        val id: Int
        if (index > 0 && DeviceState.indexOfId(index) >= 0) {
            id = DeviceState.indexOfId(index)
        } else {
            if (key == "tidal") {
                val featureInfo = features
                if ("tidal_connect" == featureInfo?.tidalMode) {
                    key = "tidal_connect"
                }
            }
            val ids = DeviceState.idMap
            id = if (ids.containsKey(key)) {
                (ids[key]!! as Number).toInt()
            } else {
                DeviceState.lookupId(context, key)
            }
        }
        return id
    }

    /**
     * Applies only to a main or flagged zone that is itself neither client nor server; true when
     * another zone of the same device is a distribution client. hasPendingZone forwards here.
     */
    fun hasOtherZoneClient(): Boolean {
        if ((zoneIndex == 0 || hasCurrentZoneFeature()) && !isDistributionClient() && !isDistributionServer()) {
            val deviceKey = device!!.getControlUrl()
            val zoneCount = features!!.zoneCount
            for (zone in 0 until zoneCount) {
                val room = deviceManager.clientManager.findRoomAt(zone, deviceKey)
                if (room != null && room.zoneIndex != zoneIndex && room.isDistributionClient()) {
                    return true
                }
            }
        }
        return false
    }

    fun setQueueInfo(list: ProgramList?) {
        queueInfo = list
    }

    /**
     * A positive inputMap index with a non-negative DeviceState.typeMap entry returns that entry.
     * A negative entry or a missing index falls through to the same tidal rewrite and then
     * DeviceState.resolveId.
     */
    fun getSourceId(inputName: String?): Int {
        var key = inputName
        val inputIndex = inputMap
        val index = if (inputIndex != null) inputIndex.getValueFor(key) else 0
        if (index > 0) {
            val types = DeviceState.typeMap
            if (types[index] != null) {
                if ((types[index]!! as Number).toInt() >= 0) {
                    if (types[index] != null) {
                        return (types[index]!! as Number).toInt()
                    }
                    return -1
                }
            }
        }
        if (key == "tidal") {
            val featureInfo = features
            if ("tidal_connect" == featureInfo?.tidalMode) {
                key = "tidal_connect"
            }
        }
        return DeviceState.resolveId(context, key)
    }

    /**
     * The server counterpart of hasClientInOtherGroup; hasOtherRoomPlaying forwards here.
     */
    fun hasServerInOtherGroup(groupId: String?): Boolean {
        val zoneCount = features!!.zoneCount
        for (zone in 0 until zoneCount) {
            val deviceKey = device!!.getControlUrl()
            val room = deviceManager.clientManager.findRoomAt(zone, deviceKey)
            if (room != null && room.isDistributionServer()) {
                if (groupId != room.status!!.groupId) {
                    return true
                }
            }
        }
        return false
    }

    fun setMultiroomInfo(programItems: ProgramItems?) {
        multiroomInfo = programItems
    }

    /**
     * The same as getInputId, but skips DeviceState.idMap and goes straight to lookupId after the
     * tidal rewrite.
     */
    fun getRawSourceId(inputName: String?): Int {
        var key = inputName
        val inputIndex = inputMap
        val index = if (inputIndex != null) inputIndex.getValueFor(key) else 0
        val id: Int
        if (index > 0 && DeviceState.indexOfId(index) >= 0) {
            id = DeviceState.indexOfId(index)
        } else {
            if (key == "tidal") {
                val featureInfo = features
                if ("tidal_connect" == featureInfo?.tidalMode) {
                    key = "tidal_connect"
                }
            }
            id = DeviceState.lookupId(context, key)
        }
        return id
    }

    /**
     * The server counterpart of hasOtherZoneClient, under the same guard; hasOtherRoomActive
     * forwards here.
     */
    fun hasOtherZoneServer(): Boolean {
        if ((zoneIndex == 0 || hasCurrentZoneFeature()) && !isDistributionClient() && !isDistributionServer()) {
            val deviceKey = device!!.getControlUrl()
            val zoneCount = features!!.zoneCount
            for (zone in 0 until zoneCount) {
                val room = deviceManager.clientManager.findRoomAt(zone, deviceKey)
                if (room != null && room.zoneIndex != zoneIndex && room.isDistributionServer()) {
                    return true
                }
            }
        }
        return false
    }

    fun setSyncStatus(accountListResponse: AccountListResponse?) {
        syncStatus = accountListResponse
    }

    /**
     * Counts other zones (zoneIndex above 0) of this same device that are usable and whose input
     * is main_sync. This happens only for a grouped room whose parentUdn is null or "main"; every
     * other case gives 0. Example: zones 1 and 2 on main_sync and zone 3 on another input give 2.
     */
    fun countLinkedRooms(): Int {
        val group = status
        var count = 0
        if (group != null) {
            // An all-zero group id marks a device that is not grouped
            if ("00000000000000000000000000000000" != status!!.groupId) {
                if (status!!.parentUdn != null) {
                    if ("main" != status!!.parentUdn) {
                        // count is still 0 here.
                        return count
                    }
                }
                val controller = deviceManager
                val size = controller.clientManager.getCount()
                var linked = 0
                for (index in 0 until size) {
                    val room = controller.clientManager.getRoom(index)
                    if (room != null && room.zoneIndex > 0 && room.isPlaybackAvailable()
                            && room.device!!.getUdn() == device!!.getUdn()) {
                        val zoneStatus = room.syncSource
                        if (zoneStatus != null) {
                            if ("main_sync" == zoneStatus.input) {
                                linked++
                            }
                        }
                    }
                }
                count = linked
            }
        }
        return count
    }

    /**
     * Main zone only: true when roomConfig.ipAddress equals id and syncState is enabled, whatever
     * its target.
     */
    fun isSpeakerFor(id: String?): Boolean {
        if (zoneIndex == 0 && syncState != null) {
            val config = roomConfig
            if (config != null && id != null) {
                if (config.ipAddress == id) {
                    if (syncState!!.enabled) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun setZoneVolume(serviceInfoActivationCode: ServiceInfoActivationCode?) {
        zoneVolume = serviceInfoActivationCode
    }

    fun getDeviceState(): TextList? {
        return deviceState
    }

    /**
     * hasZoneMatch restricted to the main zone.
     */
    fun isDefaultZoneFor(id: String?, target: String?): Boolean {
        return if (zoneIndex == 0) hasZoneMatch(id, target) else false
    }

    fun setRoomSettings(settings: SoundProgramGroup?) {
        roomSettings = settings
    }

    fun getCache(): InfoCache {
        return cache
    }

    /**
     * Like isSpeakerFor, but syncState.target must also equal target, and any zone may match.
     */
    fun hasZoneMatch(id: String?, target: String?): Boolean {
        if (syncState != null) {
            val config = roomConfig
            if (config != null && id != null && target != null) {
                if (config.ipAddress == id) {
                    if (syncState!!.enabled) {
                        if (syncState!!.target != null) {
                            if (syncState!!.target == target) {
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    fun setSleepTimer(beamParams: BeamParams?) {
        sleepTimer = beamParams
    }

    fun getPlayback(): ZoneSet? {
        return playback
    }

    /**
     * True when any buildDisableList entry, read as a BuildDisableEntry, has the role key.
     */
    fun hasListEntry(key: String): Boolean {
        val group = status
        if (group != null) {
            val lists = group.buildDisableList
            if (lists != null && lists.size > 0) {
                for (item in lists) {
                    if (key == (item as BuildDisableEntry).role) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun setSpotifyConfig(spotifyConfigResponse: SpotifyConfigResponse?) {
        spotifyConfig = spotifyConfigResponse
    }

    /**
     * The same search as hasGroupMember, but returns the matching entry's items, or null.
     */
    fun getGroupItems(key: String): List<*>? {
        val group = status
        if (group != null) {
            val detail: McSurroundInfo? = group.detail
            if (detail != null) {
                val items = detail.g_3 as List<*>?
                if (items != null && items.size > 0) {
                    for (item in detail.g_3 as List<*>) {
                        val entry = item as LinkListEntry
                        if (key == entry.key) {
                            return entry.items
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Both paths require a grouped status. A client role holds for a demo device. Otherwise it
     * holds when some loaded, usable server room with the same groupId lists this device's IP in
     * its slaves and this zone's input is mc_link. Without a client role, a non-main zone counts
     * when its input is main_sync, the role is server and parentUdn is null or "main". isLinked
     * forwards here.
     */
    fun isDistributionClient(): Boolean {
        val group = status
        var notMainZone = false
        if (group != null && "00000000000000000000000000000000" != group.groupId) {
            if ("client" == status!!.groupRole) {
                if (device!!.isDemoIpAddress()) {
                    return true
                }
                val controller = deviceManager
                val size = controller.clientManager.rooms.size
                var listed = false
                for (index in 0 until size) {
                    val room = controller.clientManager.getRoom(index)
                    if (room != null && room.isInitializedFields() && room.isPlaybackAvailable()) {
                        val server = room.status
                        if (server != null && "server" == server.groupRole) {
                            if (status!!.groupId == server.groupId) {
                                for (item in server.slaves) {
                                    if (device!!.ipAddress == (item as ClientEntry).ipAddress) {
                                        listed = true
                                        // break leaves only the slave loop; the scan of rooms goes
                                        // on, but listed stays true.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                if (listed) {
                    val zoneStatus = syncSource
                    if (zoneStatus != null && "mc_link" == zoneStatus.input) {
                        return true
                    }
                }
            } else if (zoneIndex > 0) {
                val zoneStatus = syncSource
                if (zoneStatus != null && "main_sync" == zoneStatus.input) {
                    if ("server" == status!!.groupRole) {
                        if (status!!.parentUdn != null) {
                            if ("main" != status!!.parentUdn) {
                                notMainZone = true
                            }
                        }
                        return !notMainZone
                    }
                }
            }
        }
        return false
    }

    fun setZoneState(state: ZoneState?) {
        zoneState = state
    }

    /**
     * Returns the IP of detail.f read as a SlaveInfo, or null. getDefaultOption forwards here.
     */
    fun getMasterIpAddress(): String? {
        val group = status
        if (group != null) {
            val link: McSurroundInfo? = status!!.detail
            if ((link?.f as SlaveInfo?) != null) {
                return (link!!.f as SlaveInfo).ipAddress
            }
        }
        return null
    }

    /**
     * Only a distribution client can be a child. The parent must either be a server with the same
     * groupId whose slaves list this device's IP, or the main zone of this same device. Example:
     * zone 1 following main_sync is a child of its own device's zone 0 room.
     */
    fun isChildOf(parentRoomInfo: RoomInfo): Boolean {
        if (isDistributionClient()) {
            val groupId = parentRoomInfo.status!!.groupId
            if (groupId == status!!.groupId && parentRoomInfo.isDistributionServer()) {
                for (item in parentRoomInfo.status!!.slaves) {
                    if ((item as ClientEntry).ipAddress == device!!.ipAddress) {
                        return true
                    }
                }
            }
            if (parentRoomInfo.zoneIndex == 0 && parentRoomInfo.device!!.getUdn() == device!!.getUdn()) {
                return true
            }
        }
        return false
    }

    fun setAmList(searchList: ServiceNameCache?) {
        amList = searchList
    }

    /**
     * On a master-role room, returns the ipAddress of the detail.e member whose id is key.
     */
    fun getOptionValue(key: String?): String? {
        if (status != null && isMasterRole()) {
            val link: McSurroundInfo? = status!!.detail
            if (link != null) {
                for (item in link.e as List<*>) {
                    val member = item as LinkMember
                    if (key == member.id) {
                        return member.ipAddress
                    }
                }
            }
        }
        return null
    }

    /**
     * Applies only to the main zone or a zone listed in flagsMain, and only in a group. A server
     * room qualifies when it has slaves or, as the main zone, linked zones. A main zone with a
     * server role that isServerRoom rejects can still qualify through linked zones. isLinkedRoom
     * and isGroupServer forward here.
     */
    fun isDistributionServer(): Boolean {
        if (zoneIndex == 0 || hasCurrentZoneFeature()) {
            val group = status
            if (group != null && "00000000000000000000000000000000" != group.groupId) {
                if (isServerRoom()) {
                    if (status!!.slaves.size > 0) {
                        return true
                    }
                    if (zoneIndex == 0 && countLinkedRooms() > 0) {
                        return true
                    }
                } else {
                    if ("client" != status!!.groupRole && zoneIndex == 0) {
                        if ("server" == status!!.groupRole && countLinkedRooms() > 0) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    fun setCommonList(searchList: ServiceNameCache?) {
        commonList = searchList
    }

    /**
     * The same search as getOptionValue, but returns the member's status text.
     */
    fun getOptionLabel(key: String?): String? {
        if (status != null && isMasterRole()) {
            val link: McSurroundInfo? = status!!.detail
            if (link != null) {
                for (item in link.e as List<*>) {
                    val member = item as LinkMember
                    if (key == member.id) {
                        return member.status
                    }
                }
            }
        }
        return null
    }

    /**
     * Reads the group-level status, unlike isLinkUpdating, which reads detail.d.
     */
    fun isGroupUpdating(): Boolean {
        val group = status
        if (group != null) {
            if (status!!.status != null) {
                return "building" == status!!.status || "deleting" == status!!.status
            }
        }
        return false
    }

    fun setDabList(searchList: ServiceNameCache?) {
        dabList = searchList
    }

    fun getDspInfo(): ErrorListResponse? {
        return dspInfo
    }

    /**
     * True when any input of the zone has playInfoType netusb according to getFeatureValue;
     * hasFavorites forwards here.
     */
    fun hasNetusbSource(): Boolean {
        val featureInfo = features
        if (featureInfo != null && featureInfo.zones != null) {
            if (features!!.zones[zoneIndex] != null) {
                for (input in features!!.zones[zoneIndex].inputList) {
                    if ("netusb" == getFeatureValue(input)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun setFmList(searchList: ServiceNameCache?) {
        fmList = searchList
    }

    fun getExtraFeatures(): ExtraFeatures? {
        return extraFeatures
    }

    /**
     * True when any entry in features.inputs is enabled; the keys are copied to an array before
     * the loop.
     */
    fun hasInputEnabled(): Boolean {
        val featureInfo = features
        if (featureInfo != null) {
            if (features!!.inputs != null) {
                val keys = features!!.inputs.keys
                for (key in keys.toTypedArray()) {
                    if (features!!.inputs[key]!!.enabled) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun setTunerInfo(outputSettings: OutputSettings?) {
        tunerInfo = outputSettings
    }

    fun getSettings(): ItemList? {
        return settings
    }

    /**
     * Demo devices never match; otherwise only the four listed model names do.
     */
    fun isUnsupportedModel(): Boolean {
        if (device!!.isDemoIpAddress()) {
            return false
        }
        val model = modelInfo
        if (model != null) {
            val modelName = modelInfo!!.modelName
            if (modelName != null) {
                return when (modelName) {
                    "R-N1000A", "R-N2000A", "R-N600A", "R-N800A" -> true
                    else -> false
                }
            }
        }
        return false
    }

    /**
     * The play info type of the zone's current input, or null when syncSource is null or the input
     * is unknown.
     */
    fun getCurrentSourceName(): String? {
        val zoneStatus = syncSource
        return if (zoneStatus != null) getFeatureValue(syncSource!!.input) else null
    }

    /**
     * Accepts only "building" in detail.d, while isLinkUpdating also accepts "deleting".
     */
    fun isBuildingRoom(): Boolean {
        val group = status
        if (group != null) {
            if (status!!.detail != null) {
                if ("building" == status!!.detail.d as String?) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the playInfoType of input key, or null when features is null or the key is absent.
     */
    fun getFeatureValue(key: String?): String? {
        val featureInfo = features
        if (featureInfo != null) {
            if (features!!.inputs.containsKey(key)) {
                return features!!.inputs[key]!!.playInfoType
            }
        }
        return null
    }

    fun isLinkUpdating(): Boolean {
        val group = status
        if (group != null) {
            if (status!!.detail != null) {
                return "building" == status!!.detail.d as String? || "deleting" == status!!.detail.d as String?
            }
        }
        return false
    }

    /**
     * Returns the range entry named key from the zone's ranges, cast to ParamRange; null when
     * absent.
     */
    fun getPreset(key: String?): ZoneParam? {
        return features!!.zones[zoneIndex].ranges[key] as ParamRange?
    }

    fun isReady(): Boolean {
        return ready
    }

    /**
     * Applies the tidal rewrite, then looks the name up in DeviceState.indexMap; -1 when absent.
     */
    fun getSourceIndex(inputName: String?): Int {
        var key = inputName
        if (key == "tidal") {
            val featureInfo = features
            if ("tidal_connect" == featureInfo?.tidalMode) {
                key = "tidal_connect"
            }
        }
        val indexes = DeviceState.indexMap
        return if (indexes[key] != null) {
            (indexes[key]!! as Number).toInt()
        } else {
            -1
        }
    }

    /**
     * True for a device that cannot be a master and can pair only as a slave subwoofer, not as a
     * surround slave.
     */
    fun supportsSubwooferPairOnly(): Boolean {
        if (!supportsMasterPair()) {
            if (features!!.slaveSubwooferPair) {
                if (!features!!.slaveSurroundPairLr) {
                    if (!features!!.slaveSurroundPairLOrR) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * The room's data is loaded: features, names, model, location, tags, network and zone status.
     * Until then a room is listed from the saved room list only.
     */
    val isPlayable: Boolean
        /**
         * The JvmName keeps this getter from clashing on the JVM with the isPlayable() function
         * below; the other properties paired with same-named functions use the same pattern.
         */
        @JvmName("isPlayableValue") get() = isInitializedFields()

    fun isPlayable(): Boolean {
        return isPlayable
    }

    /**
     * The room can be used from here: it is in the current location with its zone enabled and is
     * not a slave speaker (always for demo rooms).
     */
    val isControllable: Boolean
        @JvmName("isControllableValue") get() = isPlaybackAvailable()

    fun isControllable(): Boolean {
        return isControllable
    }

    /** The room serves its input to other rooms (distribution server). */
    val isLinkedRoom: Boolean
        @JvmName("isLinkedRoomValue") get() = isDistributionServer()

    fun isLinkedRoom(): Boolean {
        return isLinkedRoom
    }

    // The names the routines (GalreRixManager) and the status report use.

    val identity: DeviceInfo
        get() = device

    val isBuilding: Boolean
        get() = isBuildingRoom()

    /**
     * Alias of volumeInfo2.
     */
    var volumeLevel: Int
        get() = volumeInfo2
        set(value) {
            volumeInfo2 = value
        }

    var meshInfo: MeshInfo?
        get() = serviceState
        set(value) {
            serviceState = value
        }

    /** The room's device key, as the event handler reads it: key.text() is the control URL. */
    @JvmField val key: RoomKey = RoomKey(this)

    // The names DeviceCommander uses.

    var zoneStatus: ChannelSettings?
        get() = syncSource
        set(value) {
            syncSource = value
        }

    var speakerSettings: BeamParams?
        get() = sleepTimer
        set(value) {
            sleepTimer = value
        }

    var groupInfo: GroupInfo?
        get() = status
        set(value) {
            status = value
        }

    var signalInfo: SignalInfo?
        get() = tuneState
        set(value) {
            tuneState = value
        }

    var recentInfo: ItemList?
        get() = settings
        set(value) {
            settings = value
        }

    var tunerPresetCommon: ServiceNameCache?
        get() = commonList
        set(value) {
            commonList = value
        }

    var netUsbPresetInfo: PresetStore?
        get() = remote
        set(value) {
            remote = value
        }

    /** The system func_list names the function. */
    fun hasSystemFunc(name: String?): Boolean {
        return hasFeature(name)
    }

    /** The room is hidden from the room list (the inverse of isRoomVisible). */
    fun isExcluded(): Boolean {
        return !isRoomVisible()
    }

    // The names the demo (DemoRoomController) uses.

    var group: SearchRequest?
        get() = tunerPlayInfo
        set(value) {
            tunerPlayInfo = value
        }

    var nameText: NameText?
        get() = translations
        set(value) {
            translations = value
        }

    var remoteHandle: PresetStore?
        get() = remote
        set(value) {
            remote = value
        }

    var settingsValue: ItemList?
        get() = settings
        set(value) {
            settings = value
        }

    /** The device of the room (deviceInfo) under the names other screens use. */
    val info: DeviceInfo
        get() = deviceInfo

    val connection: DeviceInfo
        get() = deviceInfo

    /** The room's location: id in primary, name in secondary (roomStatus, system/getLocationInfo). */
    val zoneInfo: SimpleKey?
        get() = roomStatus

    val location: SimpleKey?
        get() = roomStatus

    /** The clock and sleep settings reply (40961), kept in presets. */
    val listenerState: ListenerState?
        get() = presets

    /** The netusb play info (netusb/getPlayInfo reply), as the now playing screen names it. */
    var netUsbPlayInfo: AudioSettings?
        get() = playInfo
        set(value) {
            playInfo = value
        }

    /** The CD play info (cd/getPlayInfo reply), as the widget names it. */
    val cdInfo: CdPlayInfo?
        get() = cdPlayInfo

    /**
     * A room that only adds sound to another one, like a wireless subwoofer: it pairs as a
     * subwoofer and its zone has no input to select.
     */
    val isSecondaryOnly: Boolean
        @JvmName("isSecondaryOnlyValue") get() {
            val zones = features?.zones ?: return false
            // A zoneIndex past the end of the list counts as a zone with no inputs. Example: a
            // device with the subwoofer pair flag whose zones list has one entry answers true for
            // zoneIndex 1.
            val zone = if (zoneIndex < zones.size) zones[zoneIndex] else null
            return getPairFlag("slave_subwoofer_pair") && (zone == null || zone.inputList.isEmpty())
        }

    fun isSecondaryOnly(): Boolean {
        return isSecondaryOnly
    }

    /** Another zone of this device leads a link group (see hasOtherZoneServer). */
    fun hasOtherRoomActive(): Boolean {
        return hasOtherZoneServer()
    }

    /** Another zone of this device is a link client (see hasOtherZoneClient). */
    fun hasPendingZone(): Boolean {
        return hasOtherZoneClient()
    }

    /** The zone's func_list names the function (e.g. "power"). */
    fun hasFunction(name: String?): Boolean {
        return hasZoneFeature(name)
    }

    /** The room plays the input of another room (distribution client). */
    val isLinked: Boolean
        @JvmName("isLinkedValue") get() = isDistributionClient()

    fun isLinked(): Boolean {
        return isLinked
    }

    /** The name shown for the room, as getDisplayName gives it. */
    fun getRoomLabel(withRoomCount: Boolean): String {
        return getDisplayName(withRoomCount)
    }

    /** The name of a streaming service (an input) on this device, as getInputName gives it. */
    fun getServiceName(serviceId: String?): String? {
        return getInputName(serviceId)
    }

    /** The login URI reply (netusb/getLoginInfo, 20531), kept in inputInfo. */
    val loginInfo: NetUsbLoginInfo?
        get() = inputInfo

    /** The service's account list reply (netusb/getServiceInfo account_list), kept in syncStatus. */
    val accountSync: AccountListResponse?
        get() = syncStatus

    /** The zone status whose value (power) the speaker settings dialog watches. */
    val toneTimer: ChannelSettings?
        get() = syncSource

    /** The name of an input on this device, as getInputName gives it. */
    fun getTranslatedName(inputId: String?): String? {
        return getInputName(inputId)
    }

    val currentSourceName: String?
        @JvmName("currentSourceNameValue") get() = getCurrentSourceName()

    /** A zone of this device serves a link group other than [groupId] (the check beside hasClientInOtherGroup). */
    fun hasOtherRoomPlaying(groupId: String?): Boolean = hasServerInOtherGroup(groupId)

    // Names MainActivity and the setup wizard (shell) read.

    /** The room can be the main room of a pair (as RoomSettingsFragment reads it). */
    val isMainRoomPaired: Boolean
        @JvmName("isMainRoomPairedValue") get() = supportsMasterPair()

    fun isMainRoomPaired(): Boolean {
        return isMainRoomPaired
    }

    /** The room serves a link group. */
    fun isGroupServer(): Boolean {
        return isDistributionServer()
    }

    /** The device pairs with others, so its stereo pair info (request 4140) is asked for. */
    fun hasLinkFeature(): Boolean {
        return supportsMasterPair() || supportsSlavePair()
    }

    /** name is in the device's system func_list. */
    fun hasSystemFeature(name: String?): Boolean {
        return hasDeviceFeature(name)
    }

    /** name is in the device's netusb func_list. */
    fun hasNetworkFeature(name: String?): Boolean {
        return hasFeature(name)
    }

    /** The room's CD lookup. */
    val ixdavan: IxdavanLookup
        get() = adapter

    /** The device has a CD player, so an inserted disc can be looked up. */
    fun supportsIxdavan(): Boolean {
        // False when features or cdFuncList is null, as well as when the list is empty.
        return features?.cdFuncList?.isNotEmpty() == true
    }

    /** The room plays network sources, whose favorites the favorites shortcut opens. */
    fun hasFavorites(): Boolean {
        return hasNetusbSource()
    }

    /** The room answers (it is not offline). */
    fun isConnected(): Boolean {
        return !isOffline()
    }

    /** The zone is enabled and usable from here. */
    fun isZoneEnabled(): Boolean {
        return isControllable
    }

    val zone: Int
        get() = zoneIndex

    val currentZoneId: String
        @JvmName("currentZoneIdValue") get() = getCurrentZoneId()
}

/** The key of a room's device (its control URL), read through RoomInfo.key. */
class RoomKey(private val room: RoomInfo) {
    /**
     * Reads room.device on each call, while UrlHolder reads deviceInfo; the two fields start as
     * one object but are assigned separately.
     */
    fun text(): String = room.device.getControlUrl()
}
