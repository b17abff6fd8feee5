/*
 * Stores, rebuilds and recalls room routines kept as JSON in the "mc_room_preset.dat" shared
 * preferences, under keys built from the current location id. buildRoutine captures a room and its
 * linked clients as a StatusLabelBuilder, and saveRoutines writes the whole list back. getRoutines
 * parses the stored text again on every call and resolves each stored uuid and zone pair to a live
 * room through findRoom and the roomController client list. applyRoutine checks a routine with
 * isRoutineBlocked, sends group changes for every room it touches, then posts a RoomUpdateTask on
 * the main looper, delayed when groups were changed. Index -1 marks the separate all-off routine,
 * whose name and icon live under their own keys and which puts every room in standby.
 */
package app.rooms

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.alexa.DeviceState
import app.json.JsonFieldReader
import app.model.RoomInfo
import app.nowplaying.MainFragment
import app.reporting.LocationPrefs
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.ui.DismissListener
import app.settings.Helpers
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps no routine list in memory, so every query goes back to shared preferences. context must be
 * set before any method that uses context!!, and roomController must be set before any room
 * lookup.
 */
class GalreRixManager(@JvmField val context: Context?) {

    @JvmField
    var roomController: DeviceController? = null
    @JvmField
    var callback: androidx.appcompat.app.i_2? = null
    @JvmField
    var locationId: String? = null

    /**
     * Builds an unsaved routine from a room's current state. It takes the next free index and a
     * name no stored routine uses, and records client rooms only when the room is a linked room.
     */
    fun buildRoutine(roomInfo: RoomInfo): StatusLabelBuilder {
        // creates a new routine from the current state of a room
        val index = if (getRoutines() != null)
            getRoutines()!!.size
        else
            0
        val preset = StatusLabelBuilder(this, index)
        preset.rawValue = roomInfo.identity.getUuid()
        preset.flags = roomInfo.zoneIndex
        preset.device = roomInfo
        // The first candidate number is count + 1; with 2 stored routines the name starts as the
        // text_routine string followed by " 3".
        var number = (if (getRoutines()?.size == null)
            0
        else
            getRoutines()!!.size) + 1
        var name: String = context!!.getString(R.string.text_routine) + " " + number
        if (getRoutines() != null) {
            var nameExists = true
            // After each bump the whole list is scanned again, so a name is kept only when no
            // routine has it; if "… 3" and "… 4" both exist, the loop ends on "… 5".
            while (nameExists) {
                nameExists = false
                for (obj in getRoutines()!!) {
                    if (obj.text == name) {
                        nameExists = true
                        name = context.getString(R.string.text_routine) + " " + ++number
                        break
                    }
                }
            }
        }
        preset.text = name
        // New routines start with icon 0.
        preset.cachedIndex = 0
        val source = roomInfo.syncSource
        // Both this line and the next require a non-null syncSource. The bandwidth goes into type,
        // which saveRoutines stores as "volume" and applyRoutine uses as the start volume.
        preset.setKey(source!!.tag)
        preset.type = roomInfo.syncSource!!.bandwidth
        if (roomInfo.isLinkedRoom) {
            // Only rooms in the controller list that are playable, controllable and children of
            // this room become clients; each entry keeps its uuid, zone and bandwidth so it can be
            // looked up again later.
            for (i in 0 until roomController!!.clientManager.entries.size) {
                val other = roomController!!.clientManager.entryAt(i)
                if (other != null && other.isPlayable && other.isControllable && other.isChildOf(roomInfo)) {
                    preset.rooms.add(
                        ClientEntry(
                            other, other.identity.getUuid(),
                            other.zoneIndex, other.syncSource!!.bandwidth
                        )
                    )
                }
            }
        } else {
            // A room that is not a linked room is saved with no clients.
            preset.rooms.clear()
        }
        return preset
    }

    /**
     * Updates the all-off routine's name and icon under location-specific keys. A null name or an
     * icon of -1 leaves that stored value as it was, and nothing is written when context is null.
     */
    fun saveAllOffRoutine(icon: Int, name: String?) {
        val locId = getLocationId()
        val keyName = StringUtils.keyFor("all_off_routine_name", locId)
        val keyIcon = StringUtils.keyFor("all_off_routine_icon", locId)
        var editor: SharedPreferences.Editor? = null
        val prefs: SharedPreferences? = context?.getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE)
        if (prefs != null) {
            editor = prefs.edit()
        }
        if (name != null && editor != null) {
            editor.putString(keyName, name)
        }
        if (icon != -1 && editor != null) {
            editor.putInt(keyIcon, icon)
        }
        // commit writes synchronously, so a following getAllOffRoutine reads the new values.
        editor?.commit()
    }

    /**
     * Resolves the location id that every preference key in this class is built from.
     */
    fun getLocationId(): String? {
        var locId = locationId
        if (locId == null) {
            locId = LocationPrefs.getCurrentLocationId(context)
        }
        // Overrides both sources, so while analytics are suppressed every routine key is built
        // from "demo_location".
        if (context is MainActivity && context.analyticsSuppressed) {
            locId = "demo_location"
        }
        return locId
    }

    /**
     * Reads one routine stored under a key made of the prefix, the location id and index. It
     * returns null when nothing is stored, when a controllable master room or any resolved client
     * room is hidden, or when the second pass hits a JSONException.
     */
    fun loadGalreRix(index: Int): StatusLabelBuilder? {
        val locationId = getLocationId()
        val key = "room_preset_json" + getLocationId() + index
        val prefs = context!!.getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE)
        val jsonvalue = prefs.getString(key, null) ?: return null
        // The first pass only checks visibility; any exception inside it is swallowed and the
        // method goes on to build the routine.
        try {
            val jsonvalue2 = prefs.getString("room_preset_json" + getLocationId() + index, null)
            if (jsonvalue2 != null) {
                val jsonobject = JSONObject(jsonvalue2)
                var info: RoomInfo?
                var jsonobject2: JSONObject? = null
                try {
                    jsonobject2 = jsonobject.getJSONObject("master")
                } catch (ignored: Exception) {
                }
                var uuid: String? = null
                try {
                    uuid = jsonobject2!!.getString("uuid")
                } catch (ignored: Exception) {
                }
                var zone = 0
                try {
                    zone = jsonobject2!!.getInt("zone")
                } catch (ignored: Exception) {
                }
                // A missing "master", "uuid" or "zone" leaves uuid null and zone 0; findRoom then
                // usually finds nothing and the visibility check is skipped.
                info = findRoom(zone, uuid)
                // Visibility is checked only when the master resolves and is controllable; clients
                // that no longer resolve are ignored.
                if (info != null && info.isControllable) {
                    if (!info.isRoomVisible()) {
                        return null
                    }
                    var jsonarray: JSONArray?
                    try {
                        jsonarray = jsonobject.getJSONArray("clients")
                    } catch (ignored: Exception) {
                        jsonarray = JSONArray()
                    }
                    if (null != jsonarray) {
                        for (k1 in 0 until jsonarray.length()) {
                            val jsonobject1 = jsonarray.getJSONObject(k1)
                            val s = jsonobject1.getString("uuid")
                            val zone2 = jsonobject1.getInt("zone")
                            // The client volume is read but not used here, so a client without
                            // "volume" still makes getInt throw into the outer catch.
                            jsonobject1.getInt("volume")
                            info = findRoom(zone2, s)
                            if (info != null) {
                                if (!info.isRoomVisible()) {
                                    return null
                                }
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        // The second pass maps fields exactly as getRoutines does; only a JSONException is logged
        // here, and the method then returns null.
        try {
            val preset = StatusLabelBuilder(this, index)
            val key2 = "room_preset_json$locationId$index"
            val jsonvalue3 = prefs.getString(key2, null)
            val jsonobject3 = JSONObject(jsonvalue3)
            var name: String? = null
            try {
                name = jsonobject3.getString("preset_name")
            } catch (ignored: Exception) {
            }
            var icon = 0
            try {
                icon = jsonobject3.getInt("preset_icon")
            } catch (ignored: Exception) {
            }
            var jsonobject6: JSONObject?
            try {
                // "master" may be absent, in which case the reader below is given null.
                jsonobject6 = jsonobject3.getJSONObject("master")
            } catch (ignored: Exception) {
                jsonobject6 = null
            }
            val reader = JsonFieldReader(jsonobject6)
            val uuid = reader.getString("uuid")
            val zone = reader.getInt("zone")
            val volume = reader.getInt("volume")
            val key = reader.getString("input")
            // Favourite and playlist numbers default to -1 when they are missing from the stored
            // JSON.
            val net_favorite_num = reader.getIntOrDefault(-1, "net_favorite_num")
            val tuner_favroite_num = reader.getIntOrDefault(-1, "tuner_favroite_num")
            val tuner_am_favroite_num = reader.getIntOrDefault(-1, "tuner_am_favroite_num")
            val tuner_fm_favroite_num = reader.getIntOrDefault(-1, "tuner_fm_favroite_num")
            val tuner_dab_favroite_num = reader.getIntOrDefault(-1, "tuner_dab_favroite_num")
            val mc_playlist_num = reader.getIntOrDefault(-1, "mc_playlist_num")
            val source_info = reader.getString("source_info")
            // When the master no longer resolves, device stays unset but uuid and zone are kept,
            // so the routine can still be saved again.
            val info = findRoom(zone, uuid)
            preset.text = name!!
            preset.cachedIndex = icon
            preset.rawValue = uuid
            preset.flags = zone
            if (info != null) {
                preset.device = info
            }
            preset.type = volume
            preset.key = key
            preset.zoneIndex = net_favorite_num
            preset.inputIndex = tuner_favroite_num
            preset.presetIndex = tuner_am_favroite_num
            preset.modeIndex = tuner_fm_favroite_num
            preset.scenarioIndex = tuner_dab_favroite_num
            preset.listIndex = mc_playlist_num
            preset.cachedText = source_info
            var jsonarray1: JSONArray?
            try {
                jsonarray1 = jsonobject3.getJSONArray("clients")
            } catch (ignored: Exception) {
                jsonarray1 = JSONArray()
            }
            if (jsonarray1 != null && jsonarray1.length() > 0) {
                for (i1 in 0 until jsonarray1.length()) {
                    val jsonobject7 = jsonarray1.getJSONObject(i1)
                    val value = jsonobject7.getString("uuid")
                    val value2 = jsonobject7.getInt("zone")
                    val value3 = jsonobject7.getInt("volume")
                    val info1 = findRoom(value2, value)
                    // Client entries are added even when findRoom returns null, keeping the stored
                    // uuid, zone and volume for later lookups.
                    preset.rooms.add(ClientEntry(info1, value, value2, value3))
                }
            }
            return preset
        } catch (e: JSONException) {
            LocationPrefs.checkLogMessage("getRecallGalreRixInfo " + e.message)
        }
        return null
    }

    /**
     * Scans the controller's rooms in order and returns the first playable entry whose uuid and
     * zone both match. val is reset after each miss, so it returns null when nothing matches.
     */
    fun findRoom(zone: Int, uuid: String?): RoomInfo? {
        var `val`: RoomInfo? = null
        val count = roomController!!.clientManager.entryCount()
        var i = 0
        while (i < count) {
            `val` = roomController!!.clientManager.entryAt(i)
            if (`val` != null && `val`.isPlayable && `val`.identity.getUuid() == uuid && `val`.zoneIndex == zone) {
                break
            }
            `val` = null
            i++
        }
        return `val`
    }

    /**
     * Returns null when the JSON fails to parse, and an empty list when nothing is stored or
     * "routines" is absent (the first routine is added to it). Each call parses the stored JSON
     * again and builds new objects.
     */
    fun getRoutines(): ArrayList<StatusLabelBuilder>? {
        val presets = ArrayList<StatusLabelBuilder>()
        val key = StringUtils.keyFor("room_preset_json", getLocationId())
        val prefs = context!!.getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE)
        // buildRoutine relies on this empty result to number the first routine 1.
        val jsonvalue = prefs.getString(key, null) ?: return presets
        if (jsonvalue != null) {
            try {
                var info: RoomInfo?
                val jsonobject = JSONObject(jsonvalue)
                var jsonarray: JSONArray
                try {
                    // A stored object without "routines" parses as an empty array, giving the
                    // empty list.
                    jsonarray = jsonobject.getJSONArray("routines")
                } catch (ignored: Exception) {
                    jsonarray = JSONArray()
                }
                for (j in 0 until jsonarray.length()) {
                    val jsonobject2 = jsonarray.getJSONObject(j)
                    // Each routine's index is its array position, which is the position
                    // applyRoutine and isRoutineBlocked later use to look it up.
                    val preset = StatusLabelBuilder(this, j)
                    var name: String? = null
                    try {
                        name = jsonobject2.getString("preset_name")
                    } catch (ignored: Exception) {
                    }
                    var icon = 0
                    try {
                        icon = jsonobject2.getInt("preset_icon")
                    } catch (ignored: Exception) {
                    }
                    var jsonobject3: JSONObject? = null
                    try {
                        jsonobject3 = jsonobject2.getJSONObject("master")
                    } catch (ignored: Exception) {
                    }
                    // Reads the master fields; a missing "master" object gives the reader null.
                    val reader = JsonFieldReader(jsonobject3)
                    val uuid = reader.getString("uuid")
                    val zone = reader.getInt("zone")
                    val volume = reader.getInt("volume")
                    val key = reader.getString("input")
                    val net_favorite_num = reader.getIntOrDefault(-1, "net_favorite_num")
                    val tuner_favroite_num = reader.getIntOrDefault(-1, "tuner_favroite_num")
                    val tuner_am_favroite_num = reader.getIntOrDefault(-1, "tuner_am_favroite_num")
                    val tuner_fm_favroite_num = reader.getIntOrDefault(-1, "tuner_fm_favroite_num")
                    val tuner_dab_favroite_num = reader.getIntOrDefault(-1, "tuner_dab_favroite_num")
                    val mc_playlist_num = reader.getIntOrDefault(-1, "mc_playlist_num")
                    val source_info = reader.getString("source_info")
                    preset.text = name!!
                    preset.cachedIndex = icon
                    preset.rawValue = uuid
                    preset.flags = zone
                    // An unresolved master leaves device unset while uuid and zone stay stored.
                    info = findRoom(zone, uuid)
                    if (info != null) {
                        preset.device = info
                    }
                    preset.type = volume
                    preset.key = key
                    preset.zoneIndex = net_favorite_num
                    preset.inputIndex = tuner_favroite_num
                    preset.presetIndex = tuner_am_favroite_num
                    preset.modeIndex = tuner_fm_favroite_num
                    preset.scenarioIndex = tuner_dab_favroite_num
                    preset.listIndex = mc_playlist_num
                    preset.cachedText = source_info
                    var jsonarray1: JSONArray?
                    try {
                        jsonarray1 = jsonobject2.getJSONArray("clients")
                    } catch (ignored: Exception) {
                        jsonarray1 = JSONArray()
                    }
                    if (jsonarray1 != null && jsonarray1.length() > 0) {
                        for (i1 in 0 until jsonarray1.length()) {
                            val jsonobject6 = jsonarray1.getJSONObject(i1)
                            val value = jsonobject6.getString("uuid")
                            val value2 = jsonobject6.getInt("zone")
                            val value3 = jsonobject6.getInt("volume")
                            info = findRoom(value2, value)
                            // Clients that no longer resolve stay in the list with a null room;
                            // isRoutineBlocked and applyRoutine look each one up again.
                            preset.rooms.add(ClientEntry(info, value, value2, value3))
                        }
                    }
                    presets.add(preset)
                }
                return presets
            } catch (e: JSONException) {
                // Only a JSONException reaches this log and the null return.
                LocationPrefs.checkLogMessage("getRoutines " + e.message)
            }
        }
        return null
    }

    // false if there is no such routine, or if its master room is controllable
    // but it or one of its clients is hidden
    fun isRoutineBlocked(index: Int): Boolean {
        // Calls getRoutines up to three times, and each call parses the stored JSON again; an
        // index past the end returns false.
        if (getRoutines() == null || index >= getRoutines()!!.size) {
            return false
        }
        val preset = getRoutines()?.get(index)
        if (preset != null) {
            // Returns true when the master resolves, is controllable and visible and no resolved
            // client is hidden. It also returns true when the master does not resolve or is not
            // controllable; applyRoutine goes on only on true and reports the missing master
            // itself.
            val `val` = findRoom(preset.flags, preset.rawValue)
            if (`val` != null && `val`.isControllable) {
                if (`val`.isRoomVisible()) {
                    val rooms = preset.rooms
                    for (i in 0 until rooms.size) {
                        val room = rooms[i]
                        val value = findRoom(room.zone, room.uuid)
                        // A client that no longer resolves does not count as hidden.
                        if (value != null && !value.isRoomVisible()) {
                            return false
                        }
                    }
                    return true
                }
                return false
            }
        }
        return true
    }

    /**
     * Builds the all-off routine with index -1, so saveRoutines leaves it out and applyRoutine
     * recognises it. Name and icon come from saveAllOffRoutine's keys, or from the "leaving home"
     * string and its icon when nothing is stored.
     */
    fun getAllOffRoutine(): StatusLabelBuilder {
        val locId = getLocationId()
        val keyName = StringUtils.keyFor("all_off_routine_name", locId)
        val keyIcon = StringUtils.keyFor("all_off_routine_icon", locId)
        val prefs = context!!.getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE)
        var name = prefs.getString(keyName, context.getString(R.string.text_routine_leaving_home))
        val icon = prefs.getInt(keyIcon, DeviceState.fromResource(R.string.text_routine_leaving_home).icon)
        val allOffRoutine = StatusLabelBuilder(this, -1)
        // Fallback in case the stored lookup still yields null.
        if (name == null) {
            name = context.getString(R.string.text_routine_leaving_home)
        }
        allOffRoutine.text = name
        allOffRoutine.cachedIndex = icon
        return allOffRoutine
    }

    /**
     * Recalls the routine at position, or the all-off routine for -1. Returns true once the recall
     * is started and false when it is refused; a refusal usually shows a toast or a dialog.
     */
    fun applyRoutine(position: Int): Boolean {
        val thisActivity = context
        if (-1 == position) {
            if (roomController != null) {
                // The cast requires context to be a MainActivity; the result is true even when
                // there is no controller.
                roomController!!.setStandbyAll((thisActivity as MainActivity).analyticsSuppressed)
            }
            return true
        }
        // Stops when there is no such routine or one of its rooms is hidden (see
        // isRoutineBlocked).
        if (!isRoutineBlocked(position)) {
            return false
        }
        if (getRoutines() == null) {
            return false
        }
        // Parses the list again; the position is in range because isRoutineBlocked has just
        // checked it.
        val preset = getRoutines()!![position]
        val masterUuid = preset.rawValue
        val masterZone = preset.flags
        val startVolume = preset.type
        val source = preset.key
        val net_favorite_num = preset.zoneIndex
        val tuner_favroite_num = preset.inputIndex
        val tuner_am_favroite_num = preset.presetIndex
        val tuner_fm_favroite_num = preset.modeIndex
        val tuner_dab_favroite_num = preset.scenarioIndex
        val mc_playlist_num = preset.listIndex
        val master = findRoom(masterZone, masterUuid)
        val clientEntries = ArrayList<ClientEntry>()
        // Unresolved or uncontrollable master: the toast text depends on whether a resolved master
        // still reports playback as available.
        if (master == null || !master.isControllable) {
            if (master != null && master.isPlaybackAvailable()) {
                if (thisActivity != null) {
                    Toast.makeText(
                        thisActivity,
                        R.string.text_galrerix_include_mcss_error_desc, Toast.LENGTH_SHORT
                    ).show()
                } else return false
            } else {
                if (thisActivity != null) {
                    Toast.makeText(
                        thisActivity,
                        R.string.text_warning_not_found, Toast.LENGTH_SHORT
                    ).show()
                } else return false
            }
            return false
        }
        // Rooms with the slave speaker role (the master itself, and clients in zone 0) must be
        // reset before recalling, which the dialog below offers.
        val resetSlaves = ArrayList<RoomInfo>()
        if (master.isSlaveSpeakerRole()) {
            resetSlaves.add(master)
        }
        // Any controllable client that is building marks the whole recall as building, and the
        // recall is then refused with the link-processing toast.
        var masterIsBuilding = master.isBuilding
        val masterDeviceId = master.identity.getDeviceId()
        var masterIsSlave = master.isSlaveRoom()
        val clients = preset.rooms
        for (i in clients.indices) {
            val uuid = clients[i].uuid
            val zone = clients[i].zone
            val volume = clients[i].volume
            val `val` = findRoom(zone, uuid)
            if (`val` != null && `val`.isControllable) {
                if (`val`.isBuilding) {
                    masterIsBuilding = true
                }
                clientEntries.add(ClientEntry(`val`, uuid, zone, volume))
                if (`val`.zoneIndex == 0 && `val`.isSlaveSpeakerRole()) {
                    resetSlaves.add(`val`)
                }
            }
            // Checked for every resolved client, controllable or not; a single slave room makes
            // the recall fail with the include error.
            if (`val` != null && `val`.isSlaveRoom()) {
                masterIsSlave = true
            }
        }
        // a master acting as server for the needed zone cannot take clients
        val isServerRoom = clients.isNotEmpty() && (master.hasFeature("server")
                || master.zoneIndex == 0 && master.hasFeature("server_main")
                || master.zoneIndex == 1 && master.hasFeature("server_zone2")
                || master.zoneIndex == 2 && master.hasFeature("server_zone3")
                || master.zoneIndex == 3 && master.hasFeature("server_zone4"))
        // For example, a master with no clients never counts as a server room, so for it only a
        // slave room can lead to the else branch.
        if (!masterIsSlave && !isServerRoom) {
            if (masterIsBuilding) {
                if (thisActivity != null) {
                    Toast.makeText(
                        thisActivity,
                        R.string.text_desc_link_processing,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return false
            }
            // Refuses the recall. On a MainActivity it instead offers to reset those speakers, and
            // the OK button receives the list and this manager.
            if (resetSlaves.size > 0) {
                if (thisActivity is MainActivity) {
                    val fragment = AlertDialogFragment(thisActivity)
                    fragment.setTitle(R.string.text_reset_this_speaker_setting)
                    fragment.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc)
                    fragment.setPositiveButton(
                        R.string.text_ok,
                        DialogClickListener2(resetSlaves, 3, this)
                    )
                    fragment.setNegativeButton(R.string.text_cancel, DismissListener(22))
                    fragment.show(thisActivity.supportFragmentManager, "")
                } else {
                    if (thisActivity != null) {
                        Toast.makeText(
                            thisActivity,
                            R.string.text_galrerix_include_mcss_error_desc,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return false
            }
            // set when groups are changed, so the recall waits for them
            var leaveForm = false
            // When the master is itself a linked room, its child rooms are passed to updateGroup
            // under the master's group id, and the master's group is then reset for its zone.
            if (master.isLinkedRoom) {
                leaveForm = true
                if (thisActivity is MainActivity) {
                    if (roomController?.currentClient != null) {
                        if (thisActivity.isSplashHidden()) {
                            // When the master is the room the service currently shows, the main
                            // fragment is told to skip its next state change.
                            if (master.identity.getUuid() == Helpers.requireRoomInfoFromService(
                                    roomController!!
                                ).identity.getUuid() && master.zoneIndex == Helpers.requireRoomInfoFromService(
                                    roomController!!
                                ).zoneIndex
                            ) {
                                val mainFragment =
                                    thisActivity.supportFragmentManager.findFragmentByTag(
                                        "MainFragment"
                                    ) as MainFragment?
                                mainFragment?.skipNextStateChange = true
                            }
                        }
                    }
                }
                val hosts: MutableList<RoomInfo> = ArrayList()
                for (i in 0 until roomController!!.clientManager.entries.size) {
                    val host = roomController!!.clientManager.entryAt(i)
                    if (host != null) {
                        if (host.isChildOf(master)) {
                            hosts.add(host)
                        }
                    }
                }
                // updateGroup is called only when the master has children; resetGroup runs in
                // either case.
                if (hosts.isNotEmpty()) {
                    roomController!!.updateGroup(
                        master.identity.getDeviceId(),
                        master.zoneIndex,
                        master.status!!.groupId,
                        true,
                        hosts.toTypedArray(),
                        arrayOf()
                    )
                }
                roomController!!.resetGroup(masterZone, masterDeviceId)
            } else if (master.isLinked) {
                val count = roomController!!.clientManager.entries.size
                for (i in 0 until count) {
                    val host = roomController!!.clientManager.entryAt(i)
                    if (host != null) {
                        if (host.isLinkedRoom && master.isChildOf(host)) {
                            val hosts: MutableList<RoomInfo> = ArrayList()
                            // With several zones, every zone of the master's device under that
                            // host is collected; with zoneCount 2, zones 0 and 1 are looked up
                            // with the master's uuid.
                            if (master.features!!.zoneCount > 1) {
                                for (j in 0 until master.features!!.zoneCount) {
                                    // Zones below zoneCount that do not resolve to a playable
                                    // room are skipped.
                                    val `val` = findRoom(j, masterUuid)
                                    if (`val` != null && `val`.isChildOf(host)) {
                                        hosts.add(`val`)
                                    }
                                }
                            } else {
                                hosts.add(master)
                            }
                            // A host whose group has one member and no linked rooms gets its group
                            // reset instead. Only this path, and not the updateGroup path, sets
                            // leaveForm in this branch.
                            if (host.status!!.members.size == 1 && host.countLinkedRooms() == 0) {
                                roomController!!.resetGroup(host.zoneIndex, host.identity.getDeviceId())
                                leaveForm = true
                            } else {
                                roomController!!.updateGroup(
                                    host.identity.getDeviceId(),
                                    host.zoneIndex,
                                    host.status!!.groupId,
                                    true,
                                    hosts.toTypedArray(),
                                    arrayOf()
                                )
                            }
                            // Only the first matching host is handled.
                            break
                        }
                    }
                }
            }
            // Every resolved client also leaves its current group. A plain linked child is passed
            // to its host's updateGroup. A host, or a room with another room playing, has its
            // children passed to updateGroup and its own group reset.
            for (i in clientEntries.indices) {
                val device = clientEntries[i].room!!
                if (!device.isLinkedRoom && !device.hasOtherRoomPlaying("")) {
                    if (!device.isLinked) {
                        // A client in no group needs no change, and continue also skips setting
                        // leaveForm for it.
                        continue
                    }
                    for (j in 0 until roomController!!.clientManager.entries.size) {
                        val host = roomController!!.clientManager.entryAt(j)
                        if (host != null) {
                            if (host.isLinkedRoom && device.isChildOf(host)) {
                                roomController!!.updateGroup(
                                    host.identity.getDeviceId(),
                                    host.zoneIndex,
                                    host.status!!.groupId,
                                    true,
                                    arrayOf(device),
                                    emptyArray()
                                )
                                break
                            }
                        }
                    }
                } else {
                    val deviceId = device.identity.getDeviceId()
                    val zone = device.zoneIndex
                    val hosts: MutableList<RoomInfo> = ArrayList()
                    for (j in 0 until roomController!!.clientManager.entries.size) {
                        val `val` = roomController!!.clientManager.entryAt(j)
                        if (`val` != null && `val`.isChildOf(device)) {
                            hosts.add(`val`)
                        }
                    }
                    if (hosts.size > 0) {
                        roomController!!.updateGroup(
                            deviceId,
                            zone,
                            device.status!!.groupId,
                            true,
                            hosts.toTypedArray(),
                            arrayOf()
                        )
                    }
                    roomController!!.resetGroup(zone, deviceId)
                }
                leaveForm = true
            }
            // 2000 ms when any group call was made, otherwise 0, so RoomUpdateTask runs after the
            // group changes have been sent.
            val delayMs = if (leaveForm) 2000 else 0
            callback?.showProgress()
            // RoomUpdateTask gets the resolved clients, the stored client list, the master and
            // every stored source, favourite and volume value. applyRoutine returns true before
            // the task runs.
            Handler(Looper.getMainLooper()).postDelayed(
                RoomUpdateTask(
                    clientEntries,
                    clients,
                    this,
                    masterDeviceId,
                    masterZone,
                    master,
                    net_favorite_num,
                    mc_playlist_num,
                    tuner_favroite_num,
                    tuner_am_favroite_num,
                    tuner_fm_favroite_num,
                    tuner_dab_favroite_num,
                    source,
                    startVolume
                ), delayMs.toLong()
            )
            return true
        } else {
            // A slave room among the clients, or a server master with clients, gets the include
            // error.
            if (thisActivity != null) {
                Toast.makeText(
                    thisActivity,
                    R.string.text_galrerix_include_mcss_error_desc, Toast.LENGTH_SHORT
                ).show()
            } else return false
        }
        return false
    }

    /**
     * Asks for confirmation before making a routine from device, and shows a toast once 20
     * routines are stored. A parse failure (null list) does not count as full.
     */
    fun confirmCreateRoutine(device: RoomInfo?) {
        val ctx = context
        val routines = getRoutines()
        if (routines != null && getRoutines()!!.size >= 20) {
            if (ctx != null) Toast.makeText(
                ctx,
                R.string.text_create_new_routine_full,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val fragment = AlertDialogFragment(ctx)
        fragment.setTitle(R.string.text_create_new_routine)
        // The message is the base description, a blank line, the room label, then the translated
        // source name; device and its sync source must not be null.
        var desc = ctx!!.getString(R.string.text_create_new_routine_desc)
        val label = device!!.getRoomLabel(false)
        val source = device.syncSource
        desc += "\n\n" + label + "\n" + device.getTranslatedName(source!!.tag)
        fragment.setMessage(desc)
        // On OK, DialogClickListener2 receives this manager and the device.
        fragment.setPositiveButton(R.string.text_ok, DialogClickListener2(this, 4, device))
        fragment.setNegativeButton(R.string.text_cancel, DismissListener(23))
        // Requires context to be a MainActivity.
        fragment.show((ctx as MainActivity).supportFragmentManager, "")
    }

    /**
     * Replaces the whole stored list for the current location with routines, in order; a null list
     * writes nothing.
     */
    fun saveRoutines(routines: List<StatusLabelBuilder?>?) {
        if (routines != null) {
            val locationId = getLocationId()
            try {
                val jsonobject = JSONObject()
                val jsonarray1 = JSONArray()
                for (galreRix in routines) {
                    // The all-off routine is stored separately, so entries with index -1 are left
                    // out.
                    if (galreRix!!.index == -1) {
                        continue
                    }
                    val jsonobject2 = JSONObject()
                    jsonobject2.put("preset_name", galreRix.text)
                    jsonobject2.put("preset_icon", galreRix.cachedIndex)
                    val jsonobject5 = JSONObject()
                    jsonobject5.put("uuid", galreRix.rawValue)
                    jsonobject5.put("zone", galreRix.flags)
                    jsonobject5.put("volume", galreRix.type)
                    // The master object also gets a nested "master" summary and a resolved
                    // "source_info" label; getRoutines reads source_info back into cachedText but
                    // never reads the nested summary.
                    jsonobject5.put("master", galreRix.buildSummary())
                    jsonobject5.put("source_info", galreRix.resolveLabel())
                    jsonobject5.put("input", galreRix.key)
                    jsonobject5.put("net_favorite_num", galreRix.zoneIndex)
                    jsonobject5.put("tuner_favroite_num", galreRix.inputIndex)
                    jsonobject5.put("tuner_am_favroite_num", galreRix.presetIndex)
                    jsonobject5.put("tuner_fm_favroite_num", galreRix.modeIndex)
                    jsonobject5.put("tuner_dab_favroite_num", galreRix.scenarioIndex)
                    jsonobject5.put("mc_playlist_num", galreRix.listIndex)
                    jsonobject2.put("master", jsonobject5)
                    val jsonarray2 = JSONArray()
                    for (ce in galreRix.rooms) {
                        val jsonobject3 = JSONObject()
                        jsonobject3.put("uuid", ce.uuid)
                        jsonobject3.put("zone", ce.zone)
                        jsonobject3.put("volume", ce.volume)
                        jsonarray2.put(jsonobject3)
                    }
                    // "clients" is left out when empty; readers then fall back to an empty array.
                    if (jsonarray2.length() > 0) {
                        jsonobject2.put("clients", jsonarray2)
                    }
                    jsonarray1.put(jsonobject2)
                }
                jsonobject.put("routines", jsonarray1)
                val jsonvalue2 = jsonobject.toString()
                val prefs = context!!.getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putString("room_preset_json$locationId", jsonvalue2)
                // commit is synchronous, so the next getRoutines call sees this list; a
                // JSONException skips the write and leaves the old value in place.
                editor.commit()
            } catch (ignored: JSONException) {
            }
        }
    }

}
