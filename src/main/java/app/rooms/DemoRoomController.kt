/*
 * Backs demo rooms with fixed state so the rest of the app can treat them like real devices.
 * initRoomState builds one block of room state per command code, and updateRoomValue edits those
 * blocks in memory when the user changes something. Every room is fetched again through
 * mRoomsManager.getRoomByKey(zone, key), so both methods only touch objects that
 * DistributionManager owns. An update works only after the init command that creates its field has
 * run, because updates dereference that field with !! and swallow the exception. Most changes are
 * then reported to the manager's listener under the code of the init command that built the
 * changed block, such as 4111 after speaker A or B is switched.
 */
package app.rooms

import android.content.Context

import com.dalratix.av.musiccastcontroller.R

import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.device.ConnectionUtils
import app.model.AccountRegistry
import app.model.AlarmEntry
import app.model.AudioSettings
import app.model.BeamConfig
import app.model.BeamLevel
import app.model.BeamParams
import app.model.BluetoothDeviceList
import app.model.CategoryStore
import app.model.ChannelInfo
import app.model.ClientEntry
import app.model.DeviceInfo
import app.model.FeatureSet
import app.model.FlagPair
import app.model.FlagState
import app.model.GroupInfo
import app.model.KeyValue
import app.model.Label
import app.model.ListenerState
import app.model.NameText
import app.model.NetUsbRecentInfo
import app.model.NetworkInfo2
import app.model.OutputSettings
import app.model.ParamRange
import app.model.PresetListResponse
import app.model.PresetStore
import app.model.SearchRequest
import app.model.ServiceIndex
import app.model.ServiceRegistry
import app.model.SignalInfo
import app.model.SimpleKey
import app.model.SoundProgramGroup
import app.model.SpeakerAbState
import app.model.SpeakerItem
import app.model.SpeakerParams
import app.model.StationInfo
import app.model.TextList
import app.model.Triple
import app.model.ZoneStatus
import app.util.StringUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the Android context, used for string resources and SharedPreferences, and the
 * DistributionManager whose rooms, device map, listener and pending volume keys both methods read
 * and write.
 */
class DemoRoomController(val mContext: Context,
                         val mRoomsManager: DistributionManager) {

    /**
     * Initializes demo data for a room.
     */
    fun initRoomState(command: Int, zone: Int, key: String?) {
        // Each branch fills one field of the room found by zone and key. Most leave an existing
        // non-null value alone, so running the same command twice keeps earlier edits. Branches
        // that end in return skip the listener call at the bottom of the method. Branches with no
        // return after success fall through to that call, and they also fall through when the
        // field was already set, except 4099, which returns in that case. Unknown commands return
        // with no effect.
        when (command) {
            4097 -> {
                try {
                    // A missing room makes !! throw. The empty catch turns that into a silent
                    // no-op, and the branch returns without a listener call.
                    if (mRoomsManager.getRoomByKey(zone, key)!!.modelInfo == null) {
                        val modelInfo = StationInfo()
                        modelInfo.longitude = 1f
                        modelInfo.latitude = 1f
                        modelInfo.title = "normal"
                        modelInfo.tag = "Demo"
                        modelInfo.name = "0100"
                        mRoomsManager.getRoomByKey(zone, key)!!.modelInfo = modelInfo
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Builds the device description and registers the room. Unlike the other branches, it
            // runs only when the room itself does not exist yet, because this branch is what
            // creates it.
            4098 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key) == null) {
                        val deviceFeatures = DeviceInfo()

                        // deviceFeatures describes the whole device and every input it knows.
                        // basicFeatures describes the zone named main and, after the key switch
                        // below, lists which of those inputs that zone offers.
                        val basicFeatures = FeatureSet()
                        basicFeatures.name = "main"
                        // network_standby and bluetooth_tx_setting are device-level names shared
                        // by every profile. Some profiles add more, such as auto_power_standby and
                        // dimmer.
                        deviceFeatures.names.add("network_standby")
                        deviceFeatures.names.add("bluetooth_tx_setting")
                        // Each input is registered with three booleans and a trailing group
                        // string; the groups used are netusb, tuner, cd and none. Only mc_link and
                        // airplay have the first boolean false, and bluetooth is the only other
                        // input with the second boolean false.
                        deviceFeatures.addInput("server", true, true, false, "netusb")
                        deviceFeatures.addInput("net_radio", true, true, false, "netusb")
                        deviceFeatures.addInput("bluetooth", true, false, false, "netusb")
                        deviceFeatures.addInput("usb", true, true, false, "netusb")
                        deviceFeatures.addInput("mc_link", false, false, false, "netusb")
                        deviceFeatures.addInput("tuner", true, true, false, "tuner")
                        deviceFeatures.addInput("tv", true, true, false, "none")
                        deviceFeatures.addInput("hdmi1", true, true, false, "none")
                        deviceFeatures.addInput("hdmi2", true, true, false, "none")
                        deviceFeatures.addInput("hdmi3", true, true, false, "none")
                        deviceFeatures.addInput("hdmi4", true, true, false, "none")
                        deviceFeatures.addInput("hdmi5", true, true, false, "none")
                        deviceFeatures.addInput("av1", true, true, false, "none")
                        deviceFeatures.addInput("av2", true, true, false, "none")
                        deviceFeatures.addInput("av3", true, true, false, "none")
                        deviceFeatures.addInput("av4", true, true, false, "none")
                        deviceFeatures.addInput("av5", true, true, false, "none")
                        deviceFeatures.addInput("av6", true, true, false, "none")
                        deviceFeatures.addInput("av7", true, true, false, "none")
                        deviceFeatures.addInput("audio1", true, true, false, "none")
                        deviceFeatures.addInput("audio2", true, true, false, "none")
                        deviceFeatures.addInput("audio3", true, true, false, "none")
                        deviceFeatures.addInput("audio4", true, true, false, "none")
                        deviceFeatures.addInput("aux", true, true, false, "none")
                        deviceFeatures.addInput("aux1", true, true, false, "none")
                        deviceFeatures.addInput("aux2", true, true, false, "none")
                        deviceFeatures.addInput("multi_ch", true, true, false, "none")
                        deviceFeatures.addInput("analog", true, true, false, "none")
                        deviceFeatures.addInput("cd", true, true, false, "cd")
                        deviceFeatures.addInput("optical", true, true, false, "none")
                        deviceFeatures.addInput("coaxial", true, true, false, "none")
                        deviceFeatures.addInput("phono", true, true, false, "none")
                        deviceFeatures.addInput("line1", true, true, false, "none")
                        deviceFeatures.addInput("line2", true, true, false, "none")
                        deviceFeatures.addInput("airplay", false, false, false, "netusb")

                        // The range, features and modes added before the switch are shared by
                        // every demo key. The switch then adds the per-key extras and the zone's
                        // input list.
                        basicFeatures.addRange(0, 100, 1, "volume")
                        basicFeatures.features.add("power")
                        basicFeatures.features.add("volume")
                        basicFeatures.features.add("mute")
                        basicFeatures.features.add("signal_info")
                        basicFeatures.features.add("link_control")
                        basicFeatures.features.add("link_audio_delay")
                        // All profiles share the three mode names speed, standard and stability.
                        // 8193 seeds linkControl as standard, one of these names.
                        basicFeatures.modes.add("speed")
                        basicFeatures.modes.add("standard")
                        basicFeatures.modes.add("stability")
                        // The key picks one of five demo device profiles. Any other key gets only
                        // server, net_radio and mc_link as zone inputs and no band registry.
                        when (key) {
                            "ControlUrlDemo0" -> {
                                basicFeatures.features.add("sleep")
                                basicFeatures.features.add("sound_program")
                                basicFeatures.features.add("pure_direct")
                                basicFeatures.features.add("enhancer")
                                basicFeatures.features.add("tone_control")
                                basicFeatures.addRange(-12, 12, 1, "tone_control")
                                basicFeatures.features.add("dialogue_level")
                                basicFeatures.addRange(0, 3, 1, "dialogue_level")
                                basicFeatures.features.add("surround_ai")
                                basicFeatures.syncModes.add("audio_sync")
                                basicFeatures.syncModes.add("balanced")
                                basicFeatures.syncModes.add("lip_sync")
                                basicFeatures.inputs.add("airplay")
                                basicFeatures.inputs.add("server")
                                basicFeatures.inputs.add("net_radio")
                                basicFeatures.inputs.add("bluetooth")
                                basicFeatures.inputs.add("mc_link")
                                basicFeatures.inputs.add("usb")
                                basicFeatures.inputs.add("tuner")
                                basicFeatures.inputs.add("av1")
                                basicFeatures.inputs.add("av2")
                                basicFeatures.inputs.add("av3")
                                basicFeatures.inputs.add("av4")
                                basicFeatures.inputs.add("av5")
                                basicFeatures.inputs.add("av6")
                                basicFeatures.inputs.add("av7")
                                basicFeatures.inputs.add("audio1")
                                basicFeatures.inputs.add("audio2")
                                basicFeatures.inputs.add("audio3")
                                basicFeatures.inputs.add("audio4")
                                basicFeatures.inputs.add("phono")
                                basicFeatures.inputs.add("aux")
                                basicFeatures.inputs.add("multi_ch")

                                // tuner bands
                                val serviceRegistry = ServiceRegistry()
                                // The two band names are declared first, and then a numeric range
                                // is attached under each same name. ControlUrlDemo2 and
                                // ControlUrlDemo3 repeat this registry setup. ControlUrlDemo1 and
                                // ControlUrlDemo4 get no registry.
                                serviceRegistry.addName("fm")
                                serviceRegistry.addName("am")
                                serviceRegistry.putService(76000, 94900, 100, "fm")
                                serviceRegistry.putService(531, 1611, 9, "am")
                                serviceRegistry.setPendingRequest(10, "common")
                                deviceFeatures.registry = serviceRegistry
                            }
                            "ControlUrlDemo1" -> {
                                // ControlUrlDemo1 offers HDMI, tv, optical and aux inputs but no
                                // usb or tuner. Its subwoofer_volume range is wider than the one
                                // ControlUrlDemo4 registers.
                                basicFeatures.features.add("sound_program")
                                basicFeatures.features.add("tone_control")
                                basicFeatures.addRange(-12, 12, 1, "tone_control")
                                basicFeatures.features.add("clear_voice")
                                basicFeatures.features.add("enhancer")
                                basicFeatures.features.add("dialogue_lift")
                                basicFeatures.addRange(0, 3, 1, "dialogue_lift")
                                deviceFeatures.names.add("auto_power_standby")
                                basicFeatures.features.add("subwoofer_volume")
                                basicFeatures.addRange(-20, 20, 1, "subwoofer_volume")
                                basicFeatures.features.add("surround_3d")
                                basicFeatures.syncModes.add("audio_sync")
                                basicFeatures.syncModes.add("balanced")
                                basicFeatures.syncModes.add("lip_sync")
                                basicFeatures.inputs.add("airplay")
                                basicFeatures.inputs.add("server")
                                basicFeatures.inputs.add("net_radio")
                                basicFeatures.inputs.add("bluetooth")
                                basicFeatures.inputs.add("mc_link")
                                basicFeatures.inputs.add("hdmi1")
                                basicFeatures.inputs.add("hdmi2")
                                basicFeatures.inputs.add("hdmi3")
                                basicFeatures.inputs.add("hdmi4")
                                basicFeatures.inputs.add("tv")
                                basicFeatures.inputs.add("optical")
                                basicFeatures.inputs.add("aux1")
                                basicFeatures.inputs.add("aux2")
                            }
                            "ControlUrlDemo2" -> {
                                // ControlUrlDemo2 is the only profile that declares speaker sets
                                // and attaches a BeamConfig to the device description.
                                basicFeatures.features.add("sleep")
                                basicFeatures.features.add("tone_control")
                                basicFeatures.addRange(-12, 12, 1, "tone_control")
                                deviceFeatures.names.add("dimmer")
                                // The dimmer range goes into the device-level ranges map by name,
                                // not into basicFeatures, and matches the dimmer entry in
                                // deviceFeatures.names. ControlUrlDemo4 repeats the same pair.
                                deviceFeatures.ranges["dimmer"] = ParamRange(0, 3, 1)
                                deviceFeatures.names.add("auto_power_standby")
                                // speakers A, B
                                deviceFeatures.names.add("speaker_a")
                                deviceFeatures.names.add("speaker_b")
                                deviceFeatures.names.add("auto_power_standby")
                                // ypao
                                deviceFeatures.names.add("ypao_setting")
                                deviceFeatures.names.add("ypao_volume")
                                deviceFeatures.names.add("ypao_speaker_unit")
                                // These three ids match the output strings a, b and a+b that 45064
                                // derives from the speaker switches and that 45067 writes back to
                                // them.
                                deviceFeatures.speakerSets.add("a")
                                deviceFeatures.speakerSets.add("b")
                                deviceFeatures.speakerSets.add("a+b")
                                // The BeamConfig is created first because each SpeakerParams below
                                // takes it in its constructor. The finished SpeakerParams objects
                                // are then stored back onto it, so the config and its parts refer
                                // to each other.
                                val speakerBeam = BeamConfig()
                                // The size settings combine FLAG_L through FLAG_O with bitwise or.
                                // 45057 builds its BeamParams with the same four flags.
                                val beamFlags = FeatureFlags.FLAG_L or FeatureFlags.FLAG_M or FeatureFlags.FLAG_N or FeatureFlags.FLAG_O
                                val beamModes = SpeakerParams(speakerBeam, beamFlags)
                                // Nine levels are listed in ascending order, from 40 to 200.
                                beamModes.levels.add(40)
                                beamModes.levels.add(60)
                                beamModes.levels.add(80)
                                beamModes.levels.add(90)
                                beamModes.levels.add(100)
                                beamModes.levels.add(110)
                                beamModes.levels.add(120)
                                beamModes.levels.add(160)
                                beamModes.levels.add(200)
                                val lowcutFrequencies = ArrayList<String>()
                                lowcutFrequencies.add("full_band")
                                lowcutFrequencies.add("low_cut")
                                // Only the front position gets a size list, with the two choices
                                // full_band and low_cut. full_band is also the mode that 45057
                                // seeds.
                                beamModes.speaker_size["front"] = lowcutFrequencies
                                speakerBeam.sizeParams = beamModes
                                // Front, center and surround each get their own SpeakerParams,
                                // built with identical flags and identical level and distance
                                // ranges, and each is stored in its own BeamConfig field.
                                val levelFlags = FeatureFlags.FLAG_P or FeatureFlags.FLAG_T
                                val beamLevel = SpeakerParams(speakerBeam, levelFlags)
                                beamLevel.addRange(-100, 100, 5, "level")
                                beamLevel.addRange(30, 2400, 5, "distance")
                                speakerBeam.frontLevels = beamLevel
                                val centerBeam = SpeakerParams(speakerBeam, levelFlags)
                                centerBeam.addRange(-100, 100, 5, "level")
                                centerBeam.addRange(30, 2400, 5, "distance")
                                speakerBeam.centerLevels = centerBeam
                                val surroundBeam = SpeakerParams(speakerBeam, levelFlags)
                                surroundBeam.addRange(-100, 100, 5, "level")
                                surroundBeam.addRange(30, 2400, 5, "distance")
                                speakerBeam.surroundLevels = surroundBeam
                                deviceFeatures.beam = speakerBeam

                                // ControlUrlDemo2, ControlUrlDemo3 and ControlUrlDemo4 use the
                                // names audio_sync_on and audio_sync_off. ControlUrlDemo0 and
                                // ControlUrlDemo1 use audio_sync and lip_sync, with balanced
                                // shared by all of them.
                                basicFeatures.syncModes.add("audio_sync_on")
                                basicFeatures.syncModes.add("balanced")
                                basicFeatures.syncModes.add("audio_sync_off")
                                basicFeatures.inputs.add("airplay")
                                basicFeatures.inputs.add("server")
                                basicFeatures.inputs.add("net_radio")
                                basicFeatures.inputs.add("bluetooth")
                                basicFeatures.inputs.add("usb")
                                basicFeatures.inputs.add("mc_link")
                                basicFeatures.inputs.add("tuner")
                                basicFeatures.inputs.add("cd")
                                basicFeatures.inputs.add("optical")
                                basicFeatures.inputs.add("coaxial")
                                basicFeatures.inputs.add("phono")
                                basicFeatures.inputs.add("line1")
                                basicFeatures.inputs.add("line2")

                                // tuner bands
                                val serviceRegistry = ServiceRegistry()
                                serviceRegistry.addName("fm")
                                serviceRegistry.addName("am")
                                serviceRegistry.putService(76000, 94900, 100, "fm")
                                serviceRegistry.putService(531, 1611, 9, "am")
                                serviceRegistry.setPendingRequest(10, "common")
                                deviceFeatures.registry = serviceRegistry
                            }
                            "ControlUrlDemo3" -> {
                                basicFeatures.features.add("sleep")
                                deviceFeatures.names.add("auto_power_standby")
                                basicFeatures.features.add("equalizer")
                                basicFeatures.addRange(-10, 10, 1, "equalizer")
                                // ControlUrlDemo3 is the only profile with a CategoryStore. Its
                                // alarm names, ranges, ids, source groups and extras all end up in
                                // deviceFeatures.categories.
                                val alarmOptions = CategoryStore()
                                alarmOptions.names.add("date_and_time")
                                alarmOptions.names.add("alarm")
                                // Each alarm setting gets a ParamRange keyed by name in byName,
                                // the same ParamRange type the dimmer range uses.
                                alarmOptions.byName["alarm_volume"] = ParamRange(0, 100, 1)
                                alarmOptions.byName["alarm_fade"] = ParamRange(30, 180, 10)
                                alarmOptions.byName["alarm_ringing"] = ParamRange(30, 120, 30)
                                alarmOptions.ids.add("oneday")
                                alarmOptions.groups.add("none")
                                alarmOptions.groups.add("tuner")
                                alarmOptions.groups.add("server")
                                alarmOptions.groups.add("net_radio")
                                alarmOptions.extras.add("netusb")
                                alarmOptions.extras.add("tuner_common")
                                deviceFeatures.categories = alarmOptions
                                basicFeatures.syncModes.add("audio_sync_on")
                                basicFeatures.syncModes.add("balanced")
                                basicFeatures.syncModes.add("audio_sync_off")
                                basicFeatures.inputs.add("airplay")
                                basicFeatures.inputs.add("server")
                                basicFeatures.inputs.add("net_radio")
                                basicFeatures.inputs.add("bluetooth")
                                basicFeatures.inputs.add("tuner")
                                basicFeatures.inputs.add("aux")
                                basicFeatures.inputs.add("mc_link")

                                // tuner bands
                                val serviceRegistry = ServiceRegistry()
                                serviceRegistry.addName("fm")
                                serviceRegistry.addName("am")
                                serviceRegistry.putService(76000, 94900, 100, "fm")
                                serviceRegistry.putService(531, 1611, 9, "am")
                                serviceRegistry.setPendingRequest(10, "common")
                                deviceFeatures.registry = serviceRegistry
                            }
                            "ControlUrlDemo4" -> {
                                // ControlUrlDemo4 is the only profile with eqModes and balance. It
                                // also adds direct and bass_extension, which 8193 seeds as false
                                // and true.
                                deviceFeatures.names.add("auto_power_standby")
                                deviceFeatures.names.add("dimmer")
                                deviceFeatures.ranges["dimmer"] = ParamRange(0, 3, 1)
                                basicFeatures.features.add("sleep")
                                basicFeatures.features.add("equalizer")
                                basicFeatures.addRange(-12, 12, 1, "equalizer")
                                basicFeatures.eqModes.add("manual")
                                basicFeatures.eqModes.add("auto")
                                basicFeatures.eqModes.add("bypass")
                                basicFeatures.features.add("balance")
                                basicFeatures.addRange(-12, 12, 1, "balance")
                                basicFeatures.features.add("subwoofer_volume")
                                basicFeatures.addRange(-12, 12, 1, "subwoofer_volume")
                                basicFeatures.features.add("enhancer")
                                basicFeatures.features.add("direct")
                                basicFeatures.features.add("bass_extension")
                                basicFeatures.syncModes.add("audio_sync_on")
                                basicFeatures.syncModes.add("balanced")
                                basicFeatures.syncModes.add("audio_sync_off")
                                basicFeatures.inputs.add("airplay")
                                basicFeatures.inputs.add("server")
                                basicFeatures.inputs.add("net_radio")
                                basicFeatures.inputs.add("bluetooth")
                                basicFeatures.inputs.add("usb")
                                basicFeatures.inputs.add("optical")
                                basicFeatures.inputs.add("aux")
                                basicFeatures.inputs.add("mc_link")
                            }
                            else -> {
                                // Unknown keys get a minimal main zone with three network inputs
                                // and only the shared features, with no registry, beam or
                                // categories.
                                basicFeatures.inputs.add("server")
                                basicFeatures.inputs.add("net_radio")
                                basicFeatures.inputs.add("mc_link")
                            }
                        }
                        // The zone description is attached only after the switch has filled it.
                        // The source features and volume fields below are the same for every
                        // profile.
                        deviceFeatures.featureSets.add(basicFeatures)
                        deviceFeatures.sourceFeatures.add("recent_info")
                        deviceFeatures.sourceFeatures.add("mc_playlist")
                        deviceFeatures.sourceFeatures.add("play_queue")
                        deviceFeatures.volumeScale = 1f
                        deviceFeatures.volumeSteps.add(1)
                        // maxVolume 9 and the volume step list sit on the device description,
                        // while basicFeatures carries its own volume range entry.
                        deviceFeatures.maxVolume = 9
                        deviceFeatures.zoneCount = 1
                        var i = 0
                        // zoneCount is 1, so this adds exactly one room, with zone index 0. The
                        // device comes from deviceMap by key and is cast to
                        // app.discovery.DeviceInfo. A missing entry or a different type throws,
                        // and the catch ends the branch.
                        while (i < deviceFeatures.zoneCount) {
                            mRoomsManager.addRoom((mRoomsManager.deviceMap[key] as app.discovery.DeviceInfo), deviceFeatures, i)
                            i++
                        }
                        // make AirPlay visible for offline rooms without saved source visibility
                        if (mRoomsManager.getRoomByKey(zone, key) != null) {
                            // For an offline room, the airplay input is marked visible at most
                            // once. This happens only when nothing is saved yet under
                            // key_visibility plus the device key and the visibility map has no
                            // entry for that input.
                            if (mRoomsManager.getRoomByKey(zone, key)!!.isOffline()) {
                                val udn = mRoomsManager.getRoomByKey(zone, key)!!.device!!.udn
                                // The device key appends the zone index to the udn as text; for
                                // example, udn abc with zone index 0 gives abc0.
                                val deviceKey = udn + mRoomsManager.getRoomByKey(zone, key)!!.zoneIndex
                                // Reads the private source_edit.dat preferences. Any stored string
                                // under this key means visibility was saved before, and the whole
                                // block is skipped.
                                val colorSharedPreference = mContext.getSharedPreferences("source_edit.dat", Context.MODE_PRIVATE)
                                if (colorSharedPreference.getString("key_visibility$deviceKey", null) == null) {
                                    // When getVisibilityMap returns null, nothing is saved.
                                    val customizations = ConnectionUtils.getVisibilityMap(mContext, mRoomsManager.getRoomByKey(zone, key))
                                    if (customizations != null) {
                                        // Visibility entries are keyed by the udn followed by the
                                        // input id, so this id differs from deviceKey above, which
                                        // ends in the zone index.
                                        val id = mRoomsManager.getRoomByKey(zone, key)!!.device!!.udn + "airplay"
                                        if (customizations.get(id) == null) {
                                            // Only a missing entry is set to true, so an existing
                                            // false is kept. The map is written back only when
                                            // this entry was added.
                                            customizations[id] = true
                                            ConnectionUtils.saveVisibilityMap(mContext, mRoomsManager.getRoomByKey(zone, key), customizations)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (ex: Exception) {
                }
                // Returns without the listener call at the bottom, even when a room was just
                // added.
                return
            }

            4099 -> {
                try {
                    // Binding the !! result to info makes a missing room throw here, so the catch
                    // returns before anything is built.
                    val info = mRoomsManager.getRoomByKey(zone, key)!!
                    if (info.roomConfig == null) {
                        val output = NetworkInfo2()
                        output.networkName = mRoomsManager.getRoomByKey(zone, key)!!.device!!.friendlyName
                        // demo room number from the control URL suffix
                        val room = Integer.valueOf(StringUtils.stripPrefix(key!!, "ControlUrlDemo", ""))
                        when (room) {
                            0 -> {
                                output.connection = "wired_lan"
                                output.ipAddress = "192.168.0.100"
                                output.port = 0
                                output.ssid = "-"
                                output.password = "-"
                                output.secure = true
                                output.security = "standard"
                                output.channel = 0
                            }
                            1 -> {
                                output.connection = "wired_lan"
                                output.ipAddress = "192.168.0.101"
                                output.port = 0
                                output.ssid = "-"
                                output.password = "-"
                                output.secure = true
                                output.security = "standard"
                                output.channel = 0
                            }
                            2 -> {
                                output.connection = "wireless_lan"
                                output.ipAddress = "192.168.0.102"
                                output.port = 80
                                output.ssid = "SSID1"
                                output.password = "wpa2-psk(aes)"
                                output.secure = true
                                output.security = "standard"
                                output.channel = 0
                            }
                            3 -> {
                                output.connection = "wireless_lan"
                                output.ipAddress = "192.168.0.103"
                                output.port = 80
                                output.ssid = "SSID1"
                                output.password = "wpa2-psk(aes)"
                                output.secure = true
                                output.security = "standard"
                                output.channel = 0
                            }
                            4 -> {
                                output.connection = "wireless_lan"
                                output.ipAddress = "192.168.0.104"
                                output.port = 80
                                output.ssid = "SSID1"
                                output.password = "wpa2-psk(aes)"
                                output.secure = true
                                output.security = "standard"
                                output.channel = 0
                            }
                        }
                        // These addressing fields are the same for every room, including numbers
                        // outside 0 to 4.
                        output.ipv6Address = "-"
                        output.ipv6Gateway = "-"
                        output.ipv6Dns = "-"
                        output.dhcp = true
                        output.subnetMask = "255.255.255.0"
                        output.gateway = "192.168.0.1"
                        output.dns1 = "192.168.0.1"
                        output.dns2 = "192.168.0.2"
                        mRoomsManager.getRoomByKey(zone, key)!!.roomConfig = output
                    } else {
                        // Existing network details are kept, and no listener call is made. After a
                        // fresh fill, control leaves the when and reaches the listener call.
                        return
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Names the room and fills the input and sound program label tables. This runs only
            // for keys in which StringUtils.hasText finds the demo prefix; other keys leave
            // nameText null and return.
            4103 -> {
                try {
                    // Built once. updateRoomValue 4103 later edits this object instead of
                    // rebuilding it.
                    if (mRoomsManager.getRoomByKey(zone, key)!!.nameText == null) {
                        val output = NameText()
                        if (StringUtils.hasText(key!!, "ControlUrlDemo")) {
                            // Rooms 0 to 4 get a localized room name followed by the localized
                            // demo text in parentheses. Other numbers take the friendly name from
                            // the device map through addZone instead of addName. A key whose
                            // remainder is not a number throws, and the branch ends with nameText
                            // unset.
                            when (Integer.valueOf(StringUtils.stripPrefix(key, "ControlUrlDemo", ""))) {
                                0 -> output.addName("main", mContext.getString(R.string.text_roomname_living_room) +
                                        " (" + mContext.getString(R.string.text_demo) + ")")
                                1 -> output.addName("main", mContext.getString(R.string.text_roomname_kitchen) +
                                        " (" + mContext.getString(R.string.text_demo) + ")")
                                2 -> output.addName("main", mContext.getString(R.string.text_roomname_bedroom) +
                                        " (" + mContext.getString(R.string.text_demo) + ")")
                                3 -> output.addName("main", mContext.getString(R.string.text_roomname_patio) +
                                        " (" + mContext.getString(R.string.text_demo) + ")")
                                4 -> output.addName("main", mContext.getString(R.string.text_roomname_lounge) +
                                        " (" + mContext.getString(R.string.text_demo) + ")")
                                else -> output.addZone("main", (mRoomsManager.deviceMap[key] as app.discovery.DeviceInfo).friendlyName)
                            }
                            // Every key from DeviceState.keys() becomes an input label, using the
                            // text that DeviceState.lookupText returns for it.
                            for (textKey in DeviceState.keys().toTypedArray()) {
                                val text = DeviceState.lookupText(textKey)
                                output.inputs.put(textKey as String, text)
                            }
                            for (textKey in DeviceState.mTextResource.keys.toTypedArray()) {
                                // A null key gives an empty label. Otherwise the label is the
                                // mTextResource value or, when that is null, the key itself.
                                // Casting a null key to String throws, which ends the branch
                                // before nameText is stored.
                                val label = if (textKey != null) DeviceState.mTextResource.get(textKey) ?: textKey else ""
                                output.soundPrograms.put(textKey as String, label as String)
                            }
                            mRoomsManager.getRoomByKey(zone, key)!!.nameText = output
                        }
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Unlike the other branches, this one has no null check and replaces netInfo with a
            // fresh FlagPair, both flags false, on every call.
            4105 -> {
                try {
                    val output = FlagPair()
                    output.enabled = false
                    output.active = false
                    mRoomsManager.getRoomByKey(zone, key)!!.netInfo = output
                } catch (ex: Exception) {
                }
                return
            }

            4111 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames == null) {
                        // Speaker A starts on and B off. 45064 turns this pair into the output a,
                        // and 4115, 4116 and 45067 change it later.
                        val output = SpeakerAbState()
                        output.enabled = true
                        output.aOn = true
                        output.bOn = false
                        mRoomsManager.getRoomByKey(zone, key)!!.zoneNames = output
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Seeds the room status once, with placeholder text and all four booleans true.
            4120 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.roomStatus == null) {
                        val values = SimpleKey()
                        values.primary = "-"
                        values.secondary = "Location(Demo)"
                        values.exact = true
                        values.partial = true
                        values.strict = true
                        values.loose = true
                        mRoomsManager.getRoomByKey(zone, key)!!.roomStatus = values
                    }
                } catch (ex: Exception) {
                }
                return
            }

            4125 -> {
                try {
                    val info = mRoomsManager.getRoomByKey(zone, key)!!
                    // The Bluetooth device list is stored in the field named eventListener. Both
                    // demo devices are added with false as the last argument, and the list itself
                    // starts disabled.
                    if (info.eventListener == null) {
                        val output = BluetoothDeviceList()
                        output.addDevice("Speaker(Demo)", "loudspeaker", "demo1", false)
                        output.addDevice("Headphone(Demo)", "headphone", "demo2", false)
                        output.enabled = false
                        mRoomsManager.getRoomByKey(zone, key)!!.eventListener = output
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Creates an empty ServiceIndex, then adds one main entry whose first number depends
            // on the room: 17 for room 0, 31 to 34 for rooms 1 to 4, and 0 otherwise. The index is
            // stored before the key is parsed, so a non-numeric key leaves an empty index in
            // place.
            4128 -> {
                try {
                    val info = mRoomsManager.getRoomByKey(zone, key)!!
                    if (info.inputMap == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.inputMap = ServiceIndex()
                        val room = Integer.valueOf(StringUtils.stripPrefix(key!!, "ControlUrlDemo", ""))
                        when (room) {
                            0 -> mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.addEntry(17, 0, "main")
                            1 -> mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.addEntry(31, 0, "main")
                            2 -> mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.addEntry(32, 0, "main")
                            3 -> mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.addEntry(33, 0, "main")
                            4 -> mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.addEntry(34, 0, "main")
                            else -> mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.addEntry(0, 0, "main")
                        }
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Seeds settingsMap once with a disabled ChannelInfo. 4124 and 4126 later change its
            // enabled flag and code.
            4130 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.settingsMap == null) {
                        val cableInfo = ChannelInfo()
                        cableInfo.enabled = false
                        cableInfo.code = ""
                        mRoomsManager.getRoomByKey(zone, key)!!.settingsMap = cableInfo
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Seeds the main playback status once. The key decides the sound program and input,
            // and every other field starts at a fixed value.
            8193 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.syncSource == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.syncSource = ZoneStatus()
                        mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.name = "on"
                        // Keys that start with the demo prefix and contain 1, as judged by
                        // StringUtils, get concert; all others get munich. Among the five demo
                        // keys, only ControlUrlDemo1 contains a 1.
                        if (StringUtils.startsWithText(key!!, "ControlUrlDemo") && StringUtils.hasText(key, "1")) {
                            mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.soundProgram = "concert"
                        } else {
                            mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.soundProgram = "munich"
                        }
                        // The room whose key contains 2 starts on the tuner, and requestUpdate
                        // asks the manager for command 16386, the code under which initRoomState
                        // seeds the group search request. Every other room starts on the demo
                        // input.
                        if (StringUtils.startsWithText(key, "ControlUrlDemo") && StringUtils.hasText(key, "2")) {
                            mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.input = "tuner"
                            DistributionManager.requestUpdate(mRoomsManager, key, 16386, zone)
                        } else {
                            mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.input = "demo"
                        }
                        // status refers to the object just stored on the room, so the fields set
                        // through it land in the room's syncSource.
                        val status = mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!
                        // These are starting values only. 8196 later changes bandwidth and 8197
                        // changes stereo on this same object.
                        status.sequence = 50
                        status.maxVolume = 100
                        status.stereo = false
                        status.dialogueLevel = 0
                        status.bass = 0
                        status.treble = 0
                        status.dialogueLift = 0
                        status.subwooferVolume = 0
                        status.distributionEnabled = true
                        status.pureDirect = false
                        status.direct = false
                        status.surround3d = true
                        status.bassExtension = true
                        status.clearVoice = true
                        status.enhancer = true
                        status.sleep = 0
                        status.eqHigh = 0
                        status.eqMid = 0
                        status.eqLow = 0
                        status.linkAudioDelay = if (key == "ControlUrlDemo0" || key == "ControlUrlDemo1") "balanced" else "balanced"
                        status.linkControl = "standard"
                        status.equalizerMode = "manual"
                        status.toneMode = "manual"
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Creates the program group and, for rooms 0 and 1 only, copies DeviceState's program
            // lists A and B into it; other rooms keep an empty group. As in 4128, the group is
            // stored before the key is parsed, so a bad key leaves an empty group.
            8199 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.roomSettings == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.roomSettings = SoundProgramGroup()
                        val room = Integer.valueOf(StringUtils.stripPrefix(key!!, "ControlUrlDemo", ""))
                        when (room) {
                            0 -> for (entry in DeviceState.soundProgramsA().toTypedArray()) {
                                mRoomsManager.getRoomByKey(zone, key)!!.roomSettings!!.programs.add(entry as String)
                            }
                            1 -> for (entry in DeviceState.soundProgramsB().toTypedArray()) {
                                mRoomsManager.getRoomByKey(zone, key)!!.roomSettings!!.programs.add(entry as String)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Seeds a signal record once, with level 0 and blank station and band text.
            8201 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.tuneState == null) {
                        val input = SignalInfo()
                        input.level = 0
                        input.station = ""
                        input.band = ""
                        mRoomsManager.getRoomByKey(zone, key)!!.tuneState = input
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Creates 40 placeholder presets, all added with zeros, the label unknown and a null
            // last argument. This branch returns, so no listener call follows.
            16385 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.commonList == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.commonList = PresetListResponse()
                        for (i in 0 until 40) {
                            mRoomsManager.getRoomByKey(zone, key)!!.commonList!!.addPreset(0, 0, "unknown", null)
                        }
                    }
                } catch (ex: Exception) {
                }
                return
            }

            16386 -> {
                try {
                    // Seeds the search request once: the query fm, 76100 as y of the end Triple
                    // and 531 as y of the start Triple, each in its own Triple object.
                    if (mRoomsManager.getRoomByKey(zone, key)!!.group == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.group = SearchRequest()
                        mRoomsManager.getRoomByKey(zone, key)!!.group!!.query = "fm"
                        val fmTriple = Triple()
                        fmTriple.y = 76100
                        mRoomsManager.getRoomByKey(zone, key)!!.group!!.end = fmTriple
                        val amTriple = Triple()
                        amTriple.y = 531
                        mRoomsManager.getRoomByKey(zone, key)!!.group!!.start = amTriple
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Fills remoteHandle with 40 KeyValue entries keyed unknown. A new KeyValue is created
            // on each pass, so the list never holds the same object twice.
            20481 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.remoteHandle == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.remoteHandle = PresetStore()
                        for (i in 0 until 40) {
                            val presets = mRoomsManager.getRoomByKey(zone, key)!!.remoteHandle!!.presets
                            val entry = KeyValue()
                            entry.key = "unknown"
                            entry.value = ""
                            presets.add(entry)
                        }
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Seeds playInfo once with volume 0, repeat and shuffle off, the play state and index
            // 0. The three flags are summed into one value.
            20482 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.playInfo == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.playInfo = AudioSettings()
                        mRoomsManager.getRoomByKey(zone, key)!!.playInfo!!.volume = 0
                        mRoomsManager.getRoomByKey(zone, key)!!.playInfo!!.repeat = "off"
                        mRoomsManager.getRoomByKey(zone, key)!!.playInfo!!.shuffle = "off"
                        mRoomsManager.getRoomByKey(zone, key)!!.playInfo!!.playbackState = "play"
                        mRoomsManager.getRoomByKey(zone, key)!!.playInfo!!.index = 0
                        mRoomsManager.getRoomByKey(zone, key)!!.playInfo!!.flags =
                                FeatureFlags.FLAG_X + FeatureFlags.FLAG_Z + FeatureFlags.FLAG_Y
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Fills settingsValue with 40 labels marked unknown. This branch has no trailing
            // return, so it reaches the listener call after success.
            20504 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.settingsValue == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.settingsValue = NetUsbRecentInfo()
                        for (i in 0 until 40) {
                            mRoomsManager.getRoomByKey(zone, key)!!.settingsValue!!.items.add(Label("unknown", ""))
                        }
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Seeds five playlist names once. A room that already has deviceState keeps it and
            // still gets the listener call.
            20522 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.deviceState == null) {
                        val output = TextList()
                        output.addText("Playlist 1")
                        output.addText("Playlist 2")
                        output.addText("Playlist 3")
                        output.addText("Playlist 4")
                        output.addText("Playlist 5")
                        mRoomsManager.getRoomByKey(zone, key)!!.deviceState = output
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Adds three demo accounts that share the same status, name and trailing values; only
            // the service id differs.
            28677 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.deviceDetails == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.deviceDetails = AccountRegistry()
                        mRoomsManager.getRoomByKey(zone, key)!!.deviceDetails!!.addAccount("pandora",
                                false, "logged_in", "Demo", "formal", 0)
                        mRoomsManager.getRoomByKey(zone, key)!!.deviceDetails!!.addAccount("rhapsody",
                                false, "logged_in", "Demo", "formal", 0)
                        mRoomsManager.getRoomByKey(zone, key)!!.deviceDetails!!.addAccount("siriusxm",
                                false, "logged_in", "Demo", "formal", 0)
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // Seeds the group state as ungrouped, using the same group id that 32770 and 32771
            // write when a room leaves a group.
            32769 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.status == null) {
                        mRoomsManager.getRoomByKey(zone, key)!!.status = GroupInfo()
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.groupId = "00000000000000000000000000000000"
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.role = "none"
                    }
                } catch (ex: Exception) {
                }
                return
            }

            // The alarm state is stored in the field named presets. One enabled alarm at 0800 on
            // net_radio is always set as the track.
            40961 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.presets == null) {
                        val options = ListenerState()
                        options.muted = false
                        options.active = false
                        options.balance = 0
                        options.stereo = true
                        options.volume = 50
                        options.name = "24h"
                        val alarm1 = AlarmEntry()
                        alarm1.enabled = true
                        alarm1.active = true
                        alarm1.time = "0800"
                        alarm1.mode = "resume"
                        alarm1.source = "net_radio"
                        options.track = alarm1
                        // Rooms that report the multi_alarm service id get balance and position
                        // 60, plus five more queued alarms, each inactive with volume 0 and fade
                        // time 50. Other rooms keep balance 0 and nothing is added to the queue.
                        if (mRoomsManager.getRoomByKey(zone, key)!!.hasServiceId("multi_alarm")) {
                            options.balance = 60
                            options.position = 60
                            for (i in 0 until 5) {
                                val alarm2 = AlarmEntry()
                                alarm2.enabled = true
                                alarm2.active = false
                                alarm2.time = "0800"
                                alarm2.mode = "resume"
                                alarm2.source = "net_radio"
                                alarm2.volume = 0
                                alarm2.fadeTime = 50
                                options.queue.add(alarm2)
                            }
                        }
                        mRoomsManager.getRoomByKey(zone, key)!!.presets = options
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // Seeds favorites once, as both active and enabled.
            40968 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.favorites == null) {
                        val output = FlagState()
                        output.active = true
                        output.enabled = true
                        mRoomsManager.getRoomByKey(zone, key)!!.favorites = output
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // The beam state is stored in the field named sleepTimer. It uses the same four flags
            // and the full_band mode as the ControlUrlDemo2 BeamConfig built under 4098.
            45057 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.sleepTimer == null) {
                        val output = BeamParams()
                        output.flags = FeatureFlags.FLAG_L or FeatureFlags.FLAG_M or FeatureFlags.FLAG_N or FeatureFlags.FLAG_O
                        output.enabled = true
                        output.limit = 200
                        output.active = true
                        output.mode = "full_band"
                        val levelFlags = FeatureFlags.FLAG_P or FeatureFlags.FLAG_T
                        // Left, right and center each get their own BeamLevel, built with the same
                        // zeroed arguments and then set to level 300. Each takes output in its
                        // constructor before being attached to it.
                        val left = BeamLevel(output, levelFlags, 0, false, 0, 0)
                        left.level = 300
                        output.leftLevel = left
                        val right = BeamLevel(output, levelFlags, 0, false, 0, 0)
                        right.level = 300
                        output.rightLevel = right
                        val center = BeamLevel(output, levelFlags, 0, false, 0, 0)
                        center.level = 300
                        output.centerLevel = center
                        mRoomsManager.getRoomByKey(zone, key)!!.sleepTimer = output
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            // When zoneNames exists, the output follows the speaker switches: both on give a+b,
            // only A gives a, only B gives b, and neither gives off. With the 4111 defaults of A
            // on and B off, the result is a, and a room without zoneNames also gets a.
            45064 -> {
                try {
                    if (mRoomsManager.getRoomByKey(zone, key)!!.tunerInfo == null) {
                        val output = OutputSettings()
                        output.state = "available"
                        output.enabled = true
                        output.active = true
                        if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames != null) {
                            if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn &&
                                    mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn) {
                                output.output = "a+b"
                            } else if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn) {
                                output.output = "a"
                            } else if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn) {
                                output.output = "b"
                            } else {
                                output.output = "off"
                            }
                        } else {
                            output.output = "a"
                        }
                        output.level = 0
                        mRoomsManager.getRoomByKey(zone, key)!!.tunerInfo = output
                    }
                } catch (ex: Exception) {
                    return
                }
            }

            else -> return
        }

        // Reached only by branches that did not return. An exception from the listener is
        // swallowed and does not reach the caller.
        try {
            val listener = mRoomsManager.listener
            if (listener != null) {
                listener.onUpdateResult(zone, command, key)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Update demo room value.
     */
    fun updateRoomValue(key: String?, command: Int, zone: Int, value: Any?) {
        // Each branch changes a field of an object that an init command created earlier. Most then
        // notify the listener under that init command's code; 40964 and 40966 report their own
        // codes. 8195, 12296 and 12301 store a value with no notification, and 8196 notifies only
        // through the stereo reset. A wrong value type, a missing room or an unseeded field throws
        // inside the branch and is ignored, and unlisted commands do nothing.
        when (command) {
            4103 -> {
                try {
                    // value must be JSON object text with id and text strings. The pair is put
                    // into nameText.input_list, replacing any earlier text stored for the same id.
                    val clientJson = JSONObject(value as String)
                    val id = clientJson.getString("id")
                    val text = clientJson.getString("text")
                    val customValues = mRoomsManager.getRoomByKey(zone, key)!!.nameText!!.input_list
                    customValues.put(id, text)
                    mRoomsManager.listener?.onUpdateResult(zone, 4103, key)
                } catch (ex: JSONException) {
                    // Malformed JSON or a missing id or text only prints a stack trace, and the
                    // listener is not called.
                    ex.printStackTrace()
                } catch (ex: Exception) {
                }
            }

            4115 -> {
                //  speaker A
                try {
                    // After speaker A is switched, the listener gets 4111 for the switch pair and,
                    // if tunerInfo exists, 45064 for the recomputed output; for example, A on and
                    // B on give a+b.
                    mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn = value as Boolean
                    mRoomsManager.listener?.onUpdateResult(zone, 4111, key)
                    // Only rooms where 45064 has already run have a tunerInfo to recompute.
                    // Otherwise only the switch change is reported.
                    if (mRoomsManager.getRoomByKey(zone, key)?.tunerInfo != null) {
                        val output = mRoomsManager.getRoomByKey(zone, key)!!.tunerInfo
                        if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn &&
                                mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn) {
                            output!!.output = "a+b"
                        } else if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn) {
                            output!!.output = "a"
                        } else if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn) {
                            output!!.output = "b"
                        } else {
                            output!!.output = "off"
                        }
                        mRoomsManager.listener?.onUpdateResult(zone, 45064, key)
                    }
                } catch (ex: Exception) {
                }
            }

            4116 -> {
                //  speaker B
                try {
                    // Mirror of 4115 for speaker B. For example, turning B off while A is on
                    // recomputes the output to a.
                    mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn = value as Boolean
                    mRoomsManager.listener?.onUpdateResult(zone, 4111, key)
                    if (mRoomsManager.getRoomByKey(zone, key)?.tunerInfo != null) {
                        val output = mRoomsManager.getRoomByKey(zone, key)!!.tunerInfo
                        if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn &&
                                mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn) {
                            output!!.output = "a+b"
                        } else if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn) {
                            output!!.output = "a"
                        } else if (mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn) {
                            output!!.output = "b"
                        } else {
                            output!!.output = "off"
                        }
                        mRoomsManager.listener?.onUpdateResult(zone, 45064, key)
                    }
                } catch (ex: Exception) {
                }
            }

            4124 -> {
                try {
                    // 4124 and 4126 both edit the ChannelInfo seeded by 4130 and report under
                    // 4130.
                    mRoomsManager.getRoomByKey(zone, key)!!.settingsMap!!.enabled = value as Boolean
                    mRoomsManager.listener?.onUpdateResult(zone, 4130, key)
                } catch (ex: Exception) {
                }
            }

            4126 -> {
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.settingsMap!!.code = value as String
                    mRoomsManager.listener?.onUpdateResult(zone, 4130, key)
                } catch (ex: Exception) {
                }
            }

            4129 -> {
                //  input selection from a request query
                try {
                    val main = value as String
                    // The number is read from the text after the position that
                    // StringUtils.indexOfFrom gives for =. If that text is not a whole number,
                    // Integer.valueOf throws and nothing changes.
                    val num = Integer.valueOf(main.substring(StringUtils.indexOfFrom(main, "=", 6) + 1, main.length))
                    val id = main.substring(StringUtils.indexOfFrom(main, "id=", 6) + 3,
                            StringUtils.indexOfText(main, "&tag", 0, false, 6))
                    // For main, all zone entries are cleared and replaced by one entry for num.
                    // Any other id has its old entry dropped through removeEntry, then a
                    // SpeakerItem with num is appended. Both paths report under 4128.
                    if ("main" == id) {
                        mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.zoneEntries.clear()
                        mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.addEntry(num, 0, "main")
                    } else {
                        mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.removeEntry(id)
                        mRoomsManager.getRoomByKey(zone, key)!!.inputMap!!.serviceEntries.add(
                                SpeakerItem(id, num, 0))
                    }
                    mRoomsManager.listener?.onUpdateResult(zone, 4128, key)
                } catch (ex: Exception) {
                }
            }

            4138 -> {
                try {
                    // Stores an integer level on the speaker switch object and reports it under
                    // 4111.
                    mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.level = value as Int
                    mRoomsManager.listener?.onUpdateResult(zone, 4111, key)
                } catch (ex: Exception) {
                }
            }

            8194 -> {
                try {
                    // Commands 8194 to 8203 and 12290 to 12304 each set one field of the
                    // syncSource status seeded by 8193. Those that notify report under 8193.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.name = value as String
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            8195 -> {
                try {
                    // The sleep value is stored without a listener call.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.sleep = value as Int
                } catch (ex: Exception) {
                }
            }

            8196 -> {
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.bandwidth = value as Int
                    // The pending volume entry is keyed by the key followed by the zone as text;
                    // for example, ControlUrlDemo0 in zone 0 gives ControlUrlDemo00. It is dropped
                    // once the new value is stored.
                    mRoomsManager.pendingVolumeKeys.remove(key + zone)
                    // If stereo is on, it is turned off through the 8197 branch, which also sends
                    // the 8193 notification. With stereo already off, no listener is told.
                    if (mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.stereo) {
                        updateRoomValue(key, 8197, zone, false)
                    }
                } catch (ex: Exception) {
                }
            }

            8197 -> {
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.stereo = value as Boolean
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            8198 -> {
                try {
                    // The input name is stored as given. Unlike 8193, choosing tuner here makes no
                    // request for 16386.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.input = value as String
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            8202 -> {
                try {
                    // Any string is stored. 8193 seeds linkControl as standard and linkAudioDelay
                    // as balanced.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.linkControl = value as String
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            8203 -> {
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.linkAudioDelay = value as String
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            12290 -> {
                try {
                    // The program text is stored as given, replacing the concert or munich value
                    // that 8193 seeded.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.soundProgram = value as String
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            12296 -> {
                try {
                    // Stored without a listener call, unlike 12297 and 12298 next to it.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.right = value as Int
                } catch (ex: Exception) {
                }
            }

            12297 -> {
                try {
                    // top and padding both report under 8193, like the other status edits.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.top = value as Int
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            12298 -> {
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.padding = value as Int
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            12301 -> {
                try {
                    // Stored without a listener call.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.level = value as Int
                } catch (ex: Exception) {
                }
            }

            12304 -> {
                try {
                    // Sets the status enabled flag and reports under 8193.
                    mRoomsManager.getRoomByKey(zone, key)!!.syncSource!!.enabled = value as Boolean
                    mRoomsManager.listener?.onUpdateResult(zone, 8193, key)
                } catch (ex: Exception) {
                }
            }

            32770 -> {
                //  group as server with client list changes
                try {
                    // value is JSON object text. A missing or unreadable group_id or type is
                    // caught on its own and left null, so only invalid JSON itself reaches the
                    // outer JSONException handler.
                    val deviceInfo = JSONObject(value as String)
                    var deviceKey: String? = null
                    try {
                        deviceKey = deviceInfo.getString("group_id")
                    } catch (ex: Exception) {
                    }

                    var type: String? = null
                    try {
                        type = deviceInfo.getString("type")
                    } catch (ex: Exception) {
                    }

                    // A null group id, an empty one or the unset id resets the room to ungrouped,
                    // with role none and no clients, and the client list in the JSON is then
                    // ignored.
                    if (deviceKey == null || deviceKey.length == 0 || deviceKey == "00000000000000000000000000000000") {
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.groupId = "00000000000000000000000000000000"
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.role = "none"
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.clients.clear()
                    } else {
                        // Any other id makes this room the server of that group. Its existing
                        // clients are kept and then edited by the ids below.
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.groupId = deviceKey
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.role = "server"

                        var arr: JSONArray?
                        try {
                            // A missing client_list is treated as an empty array, so the group id
                            // and role still change.
                            arr = deviceInfo.getJSONArray("client_list")
                        } catch (ex: Exception) {
                            arr = JSONArray()
                        }

                        val clientIds = ArrayList<String>()
                        if (arr != null) {
                            var i = 0
                            while (i < arr.length()) {
                                // An exception while reading an element ends the branch with the
                                // group id and role already changed and no listener call.
                                clientIds.add(arr.getString(i))
                                i++
                            }
                            // "add" appends one ClientEntry of type "base" per id, with no
                            // duplicate check. Any other type, including a missing one, removes
                            // the clients with those ids.
                            if ("add" == type) {
                                for (client in clientIds) {
                                    val clients = mRoomsManager.getRoomByKey(zone, key)!!.status!!.clients
                                    val entry = ClientEntry()
                                    entry.id = client
                                    entry.type = "base"
                                    clients.add(entry)
                                }
                            } else {
                                for (client in clientIds) {
                                    mRoomsManager.getRoomByKey(zone, key)!!.status!!.clientList.removeAll { it.ipAddress == client }
                                }
                            }
                        }
                    }
                    // Reports under 32769, the command that seeded this group state.
                    mRoomsManager.listener?.onUpdateResult(zone, 32769, key)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                } catch (ex: Exception) {
                }
            }

            32771 -> {
                //  join a group as client
                try {
                    val c = JSONObject(value as String)
                    var groupId: String? = null
                    try {
                        groupId = c.getString("group_id")
                    } catch (ignored: Exception) {
                    }
                    // A missing or empty group_id is replaced by the ungrouped id, so a join
                    // request with no id acts as leaving.
                    if (groupId == null || groupId.length == 0) {
                        groupId = "00000000000000000000000000000000"
                    }
                    mRoomsManager.getRoomByKey(zone, key)!!.status!!.groupId = groupId
                    if ("00000000000000000000000000000000" == groupId) {
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.role = "none"
                    } else {
                        mRoomsManager.getRoomByKey(zone, key)!!.status!!.role = "client"
                    }
                    // Clients are cleared whether the room joins a group or leaves one.
                    mRoomsManager.getRoomByKey(zone, key)!!.status!!.clients.clear()
                    mRoomsManager.listener?.onUpdateResult(zone, 32769, key)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                } catch (ex: Exception) {
                }
            }

            // 40964 and 40966 change no state and only echo their own command code to the
            // listener.
            40964 -> {
                try {
                    mRoomsManager.listener?.onUpdateResult(zone, 40964, key)
                } catch (ex: Exception) {
                }
            }

            40966 -> {
                try {
                    mRoomsManager.listener?.onUpdateResult(zone, 40966, key)
                } catch (ex: Exception) {
                }
            }

            // 45065 and 45066 set the enabled and active flags on the output state seeded by 45064
            // and report under 45064.
            45065 -> {
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.tunerInfo!!.enabled = value as Boolean
                    mRoomsManager.listener?.onUpdateResult(zone, 45064, key)
                } catch (ex: Exception) {
                }
            }

            45066 -> {
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.tunerInfo!!.active = value as Boolean
                    mRoomsManager.listener?.onUpdateResult(zone, 45064, key)
                } catch (ex: Exception) {
                }
            }

            45067 -> {
                //  output speakers
                try {
                    mRoomsManager.getRoomByKey(zone, key)!!.tunerInfo!!.output = value as String
                    // Writing the output also moves the speaker switches to match: a+b turns both
                    // on, a turns on only A, and b turns on only B. off or any other string leaves
                    // both switches as they were.
                    if ("a+b" == value) {
                        mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn = true
                        mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn = true
                    } else if ("a" == value) {
                        mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn = true
                        mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn = false
                    } else if ("b" == value) {
                        mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.aOn = false
                        mRoomsManager.getRoomByKey(zone, key)!!.zoneNames!!.bOn = true
                    }
                    // Only 45064 is reported here, not 4111, even when the switches have changed.
                    mRoomsManager.listener?.onUpdateResult(zone, 45064, key)
                } catch (ex: Exception) {
                }
            }
        }
    }
}
