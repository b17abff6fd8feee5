/*
 * Imports app settings from a shared encrypted file opened through a VIEW intent. importShareData
 * reads the whole URI into memory with readShareBytes, decrypts it with PayloadCipher, and passes
 * the resulting JSON text to applyShareSettings. applyShareSettings writes location, room-list,
 * display and per-room options into shared preferences and the other stores, and turns each
 * "presetN" object into a routine through parsePreset. The presetStore created in the constructor
 * is shared by parsePreset and the routine-saving loop, which scopes it to one location at a time.
 * The companion functions convert between zone id strings and the zone numbers used in stored
 * keys.
 */
package app.rooms

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.WindowManager
import android.widget.Toast
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import app.device.ConnectionUtils
import app.json.JsonFieldReader
import app.items.RoomItem
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomListFragment
import app.nowplaying.RoomsFragment
import app.nowplaying.RoutineFragment
import app.nowplaying.SourceFragment
import app.parser.PayloadCipher
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.util.StringUtils
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ShareImporter(@JvmField val context: Context) {

    var dataLoaded: Boolean = false

    /**
     * Non-null only when the context is a MainActivity; parsePreset and the locationSettings loop
     * dereference it with !!, so both need that kind of context.
     */
    @JvmField
    var presetStore: GalreRixManager? = null

    init {
        if (context is MainActivity) {
            presetStore = GalreRixManager(context)
        }
    }

    /**
     * Builds one routine from a preset JSON object and returns null for null input; index is the
     * number taken from the "presetN" key, and the source favorite numbers fall back to -1 when
     * absent.
     */
    fun parsePreset(json: JSONObject?, index: Int): StatusLabelBuilder? {
        if (json == null) return null
        val reader = JsonFieldReader(json)
        val presetName = reader.getString("presetName")
        val presetIcon = reader.getInt("presetIcon")
        val masterUdn = reader.getString("masterUdn")
        val masterZoneIdStr = reader.getString("masterZoneId")
        // Zone ids become numbers through zoneNumberOf, e.g. "zone3" gives 2, and "main" or any
        // unknown id gives 0.
        val masterZone = zoneNumberOf(masterZoneIdStr)
        val masterVolume = reader.getInt("masterVolume")
        val source = reader.getObject("source")
        val srcReader = JsonFieldReader(source)
        val srcInput = srcReader.getString("input")
        val srcType = srcReader.getString("type")
        val srcTunerType = srcReader.getString("tunerType")
        val srcNetFav = srcReader.getIntOrDefault(-1, "netFavoriteNumber")
        val srcCommonFav = srcReader.getIntOrDefault(-1, "tunerCommonFavoriteNumber")
        val srcAmFav = srcReader.getIntOrDefault(-1, "tunerAmFavoriteNumber")
        val srcFmFav = srcReader.getIntOrDefault(-1, "tunerFmFavoriteNumber")
        val srcDabFav = srcReader.getIntOrDefault(-1, "tunerDabFavoriteNumber")
        val srcMcPlaylist = srcReader.getIntOrDefault(-1, "mcPlaylistNumber")
        val clients = reader.getArray("clients")
        val clientEntries = ArrayList<ClientEntry>()
        val setting = presetStore
        // Each client needs an object with udn, zoneId and volume; an entry missing any of these
        // is skipped and the rest of the preset is still built.
        if (clients != null && clients.length() > 0) {
            for (i in 0 until clients.length()) {
                var item: JSONObject
                try {
                    item = clients.getJSONObject(i)
                } catch (e: JSONException) {
                    continue
                }
                var clientUdn: String
                try {
                    clientUdn = item.getString("udn")
                } catch (e: JSONException) {
                    continue
                }
                try {
                    val clientZoneId = item.getString("zoneId")
                    val clientZone = zoneNumberOf(clientZoneId)
                    val clientVolume = item.getInt("volume")
                    setting!!
                    clientEntries.add(ClientEntry(null, clientUdn, clientZone, clientVolume))
                } catch (e: JSONException) {
                    // skip invalid entry
                }
            }
        }
        // Copies the parsed values into the builder's generic fields: name to text, icon to
        // cachedIndex, master udn, zone and volume to rawValue, flags and type, and the favorite
        // and playlist numbers to the index fields.
        val preset = StatusLabelBuilder(setting!!, index)
        preset.text = presetName
        preset.cachedIndex = presetIcon
        preset.rawValue = masterUdn
        preset.flags = masterZone
        preset.type = masterVolume
        preset.key = srcInput
        preset.zoneIndex = srcNetFav
        preset.listIndex = srcMcPlaylist
        preset.inputIndex = srcCommonFav
        preset.presetIndex = srcAmFav
        preset.modeIndex = srcFmFav
        preset.scenarioIndex = srcDabFav
        // Clients keep the order of the JSON array, minus any entries that were skipped.
        preset.rooms.addAll(clientEntries)
        return preset
    }

    /**
     * Acts only on ACTION_VIEW intents that carry a data URI and ignores all others; every failure
     * path ends in the same read-error toast.
     */
    fun importShareData(intent: Intent) {
        val uri: Uri? = intent.data
        if ("android.intent.action.VIEW" == intent.action && uri != null) {
            val receiveData = readShareBytes(uri)
            var msg: String?
            if (receiveData == null || receiveData.isNotEmpty() == false) {
                Toast.makeText(context, R.string.text_share_preference_read_error, Toast.LENGTH_SHORT).show()
                // From API 24 a raw file URI can fail for lack of storage access, so
                // READ_EXTERNAL_STORAGE is requested there, but only below API 33, where that
                // permission still applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file" == uri.scheme) {
                    val activity = context as MainActivity
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        activity.checkPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"))
                    }
                }
            } else {
                // A fresh cipher per import means decryptStatus reflects only this payload.
                val cipher = PayloadCipher()
                LocationPrefs.checkDebugMessage("Share receiveData size:${receiveData.size}")
                try {
                    // A payload too large to decrypt in memory becomes a null message and takes
                    // the error-toast branch below.
                    msg = cipher.decryptToString(receiveData)
                } catch (e: OutOfMemoryError) {
                    msg = null
                }
                // The decrypt status is checked before the null message, so a decryption failure
                // is logged with its code rather than treated as an empty result.
                if (cipher.decryptStatus != 0) {
                    val n = cipher.decryptStatus
                    LocationPrefs.checkLogMessage("Share data decrypt Error ($n)")
                    Toast.makeText(context, R.string.text_share_preference_read_error, Toast.LENGTH_SHORT).show()
                } else if (msg == null) {
                    Toast.makeText(context, R.string.text_share_preference_read_error, Toast.LENGTH_SHORT).show()
                } else {
                    try {
                        // Preferences are committed one after another while the settings are
                        // applied, so anything written before a JSONException stays in place after
                        // the toast.
                        applyShareSettings(msg)
                    } catch (e: JSONException) {
                        Toast.makeText(context, R.string.text_share_preference_read_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Reads the whole URI into a byte array and returns null when the resolver gives no stream, on
     * IO errors, on running out of memory, or on any other exception, which is also logged.
     */
    private fun readShareBytes(uri: Uri): ByteArray? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            if (inputStream == null) {
                null
            } else {
                var stream: BufferedInputStream? = null
                // Wraps the stream only when it is not already buffered, so reads are not
                // double-buffered.
                if (inputStream !is BufferedInputStream) {
                    stream = BufferedInputStream(inputStream, 8192)
                }
                // use closes the wrapper, and BufferedInputStream closes the stream it wraps, so
                // the resolver's stream is released on every path.
                val inputStream2: InputStream = stream ?: inputStream
                inputStream2.use {
                    // Starts at the larger of 8192 and the available() estimate; the output stream
                    // grows if the content is longer.
                    val outputStream = ByteArrayOutputStream(maxOf(8192, inputStream2.available()))
                    val buffer = ByteArray(8192)
                    while (true) {
                        val bytesRead = inputStream2.read(buffer)
                        // read returns -1 at end of stream, and a zero-length read simply writes
                        // nothing.
                        if (bytesRead < 0) break
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    outputStream.toByteArray()
                }
            }
        } catch (e: IOException) {
            null
        } catch (e: OutOfMemoryError) {
            null
        } catch (e: Exception) {
            LocationPrefs.checkLogMessage("readShareData $e")
            null
        }
    }

    /**
     * Applies settings in a fixed order: locations, tab visibility, rooms per location, display
     * options, routines per location, per-room settings, then final refreshes. Each fragment found
     * by its tag may be null, and every refresh call swallows its own exceptions so a failing view
     * does not stop the import.
     */
    private fun applyShareSettings(json: String) {
        val mainFragment = (context as MainActivity).supportFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        val mainFragment2 = (context as MainActivity).supportFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
        val mainFragment3 = (context as MainActivity).supportFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
        val mainFragment4 = (context as MainActivity).supportFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
        val mainFragment5 = (context as MainActivity).supportFragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?
        val jSONObj = JSONObject(json)
        try { jSONObj.getString("os") } catch (e: Exception) { "" }
        try { jSONObj.getString("version") } catch (e: Exception) { "" }
        val jSONObj2 = try { jSONObj.getJSONObject("appSettings") } catch (e: Exception) { null }
        val appReader = JsonFieldReader(jSONObj2)
        val appLocation = appReader.getString("currentLocation")
        LocationPrefs.setCurrentLocation(context, appLocation)
        val arrayList2 = ArrayList<String>()
        val selectedLocations = appReader.getArray("selectedLocations")
        // Each selected location saves its name under its id, and the ids are saved together as
        // one list after the loop, in array order.
        for (i in 0 until selectedLocations.length()) {
            val item = selectedLocations.getJSONObject(i)
            val id = try { item.getString("locationId") } catch (e: Exception) { null }
            val name = try { item.getString("locationName") } catch (e: Exception) { null }
            arrayList2.add(id!!)
            LocationPrefs.saveCurrentLocationName(context, name, id)
        }
        LocationPrefs.saveLocationList(context, arrayList2)
        val showLocationTab = appReader.getBoolean("showLocationTab")
        val sharedPrefs = context.getSharedPreferences("option.dat", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        editor.putBoolean("show_location_tab", showLocationTab)
        editor.commit()
        // Runs after the commit, so the tab update can already read the new value.
        mainFragment?.let { try { it.updateTabs() } catch (e: Exception) {} }
        val orderRooms = appReader.getArray("orderRooms")
        val arrayList3 = ArrayList<String>()
        // First pass collects the distinct location ids in first-seen order, e.g. rooms tagged A,
        // B, A give [A, B].
        for (i2 in 0 until orderRooms.length()) {
            val locationId = orderRooms.getJSONObject(i2).getString("locationId")
            if (!arrayList3.contains(locationId)) arrayList3.add(locationId)
        }
        // Second pass scans every room once per location and stores one room list for each
        // location id.
        for (locId in arrayList3) {
            val roomsList = ArrayList<RoomItem>()
            for (i3 in 0 until orderRooms.length()) {
                val room = JsonFieldReader(orderRooms.getJSONObject(i3))
                if (locId == room.getString("locationId")) {
                    val roomName = room.getString("roomName")
                    val modelName = room.getString("modelName")
                    val udn = room.getString("udn")
                    val tagId = room.getInt("tagId")
                    val zoneIdStr = room.getString("zoneId")
                    val zoneNum = zoneNumberOf(zoneIdStr)
                    // Rooms with enable false stay out of the stored list, but their visibility
                    // key is still updated below.
                    if (room.getBoolean("enable")) {
                        roomsList.add(RoomItem(roomName, modelName, udn, zoneNum, locId, tagId))
                    }
                    // The key joins the udn and the zone number, e.g. udn "X" in zone 1 gives
                    // "key_visibilityX1".
                    val key = "key_visibility${udn}$zoneNum"
                    val visible = room.getBooleanOrNull("visible")
                    val roomPrefs = context.getSharedPreferences("room_list.dat", Context.MODE_PRIVATE)
                    // Only an explicit false is stored; true or a missing value removes any stored
                    // key so the room falls back to being shown.
                    if (visible != null && visible == false) {
                        val ed = roomPrefs.edit()
                        ed.putBoolean(key, visible)
                        ed.commit()
                    } else if (roomPrefs.contains(key)) {
                        val ed = roomPrefs.edit()
                        ed.remove(key)
                        ed.commit()
                    }
                }
            }
            ResponseParser.storeRoomList(context, locId, roomsList)
        }
        mainFragment2?.let { try { it.updateRooms(true) } catch (e: Exception) {} }
        // The value "list" stores false under list_layout, and any other value stores true.
        val useListLayout = "list" != appReader.getString("typeListBrowse")
        val optPrefs = context.getSharedPreferences("option.dat", Context.MODE_PRIVATE)
        val optEd = optPrefs.edit()
        optEd.putBoolean("list_layout", useListLayout)
        optEd.commit()
        val signalInfoDisplay = appReader.getBoolean("showAudioInformation")
        val signalPrefs = context.getSharedPreferences("signal_info_setting.dat", Context.MODE_PRIVATE)
        val sigEd = signalPrefs.edit()
        sigEd.putBoolean("key_signal_info_display", signalInfoDisplay)
        sigEd.commit()
        mainFragment3?.let { try { it.updateSignalInfo() } catch (e: Exception) {} }
        val keepScreenOn = appReader.getBoolean("keepScreenOn")
        val screenPrefs = context.getSharedPreferences("option.dat", Context.MODE_PRIVATE)
        val scrEd = screenPrefs.edit()
        scrEd.putBoolean("screen_on", keepScreenOn)
        scrEd.commit()
        // Applies the flag to the current window at once, as well as persisting it for later
        // launches.
        val activityWindow = (context as MainActivity).window
        if (keepScreenOn) {
            activityWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        val selectStartScreen = appReader.getBoolean("selectStartScreen")
        val startPrefs = context.getSharedPreferences("option.dat", Context.MODE_PRIVATE)
        val startEd = startPrefs.edit()
        startEd.putBoolean("select_start_screen", selectStartScreen)
        startEd.commit()
        val volumeFadeControl = appReader.getBoolean("volumeFadeControl")
        val fadePrefs = context.getSharedPreferences("option.dat", Context.MODE_PRIVATE)
        val fadeEd = fadePrefs.edit()
        fadeEd.putBoolean("volume_fade", volumeFadeControl)
        fadeEd.commit()
        // Defaults to true when getBooleanOrNull returns null, e.g. when the field is absent.
        val showNotificationControl = appReader.getBooleanOrNull("showNotificationControl") ?: true
        val notifPrefs = context.getSharedPreferences("option.dat", Context.MODE_PRIVATE)
        val notifEd = notifPrefs.edit()
        notifEd.putBoolean("show_notification", showNotificationControl)
        notifEd.commit()
        // A missing array becomes an empty one, so the loop simply does not run.
        val locationSettings = try { jSONObj.getJSONArray("locationSettings") } catch (e: Exception) { JSONArray() }
        for (i4 in 0 until locationSettings.length()) {
            val arrayList4 = ArrayList<StatusLabelBuilder?>()
            val locationObj = locationSettings.getJSONObject(i4)
            val locationId = try { locationObj.getString("locationId") } catch (e: Exception) { null }
            val locationNames = try { locationObj.names() } catch (e: Exception) { null }
            if (locationNames != null) {
                for (i5 in 0 until locationNames.length()) {
                    val fieldName = locationNames.getString(i5)
                    // Only keys starting with "preset" are read, and the suffix becomes the index,
                    // e.g. "preset3" gives 3.
                    if (fieldName.startsWith("preset")) {
                        val presetJson = try { locationObj.getJSONObject(fieldName) } catch (e: Exception) { null }
                        val replaced = StringUtils.replace(fieldName, "preset", "", false)
                        val presetIndex = replaced.toInt()
                        val preset = parsePreset(presetJson, presetIndex)
                        if (preset != null) arrayList4.add(preset)
                    }
                }
            }
            // Sorting by index makes the saved order follow preset numbers rather than the order
            // in which the keys were listed.
            if (arrayList4.size > 1) {
                // In preset number order.
                arrayList4.sortWith(compareBy { it!!.index })
            }
            // The store is scoped to this location only while its routines and all-off routine are
            // saved, then cleared again.
            val ps = presetStore!!
            ps.locationId = locationId
            ps.saveRoutines(arrayList4)
            val allPowerOffTitle = try { locationObj.getString("allPowerOffRoutineName") } catch (e: Exception) { null }
            var allPowerOffIcon = -1
            // The all-off icon stays -1 when absent or not an integer.
            try { allPowerOffIcon = locationObj.getInt("allPowerOffRoutineIcon") } catch (e: Exception) {}
            ps.saveAllOffRoutine(allPowerOffIcon, allPowerOffTitle)
            ps.locationId = null
            mainFragment5?.let { try { it.reloadRoutines() } catch (e: Exception) {} }
        }
        val roomSettings = try { jSONObj.getJSONArray("roomSettings") } catch (e: Exception) { JSONArray() }
        for (i6 in 0 until roomSettings.length()) {
            val roomSetObj = roomSettings.getJSONObject(i6)
            val udn = try { roomSetObj.getString("udn") } catch (e: Exception) { null }
            val zoneIdStr2 = try { roomSetObj.getString("zoneId") } catch (e: Exception) { null }
            val zoneNum2 = zoneNumberOf(zoneIdStr2!!)
            val photoStr = try { roomSetObj.getString("photo") } catch (e: Exception) { null }
            if (photoStr != null) {
                // The photo arrives as Base64 text and is decoded with the DEFAULT flags before
                // being stored for this room's udn and zone.
                val photoBytes = Base64.decode(photoStr, Base64.DEFAULT)
                Checks.saveRoomPhoto(udn, zoneNum2, photoBytes, context)
            }
            val orderMyMusic = try { roomSetObj.getJSONArray("orderMyMusic") } catch (e: Exception) { JSONArray() }
            if (orderMyMusic.length() > 0) {
                val musicOrder = ArrayList<String>()
                for (i7 in 0 until orderMyMusic.length()) {
                    val musicEntry = orderMyMusic.getString(i7)
                    // Shared names are mapped to stored identifiers; unknown entries are dropped,
                    // and if none match an empty order is still saved.
                    val mapped = when (musicEntry) {
                        "musicPlay" -> "music_play"
                        "mcPlaylists" -> "mc_playlist"
                        "recents" -> "net_recents"
                        "favorites" -> "favorite"
                        else -> null
                    }
                    if (mapped != null) musicOrder.add(mapped)
                }
                ConnectionUtils.saveMyMusicOrder(zoneNum2, context, udn, musicOrder)
            }
            val orderSources = try { roomSetObj.getJSONArray("orderSources") } catch (e: Exception) { JSONArray() }
            if (orderSources.length() > 0) {
                val sourceOrder = ArrayList<String>()
                val sourceVisibility = HashMap<String, Boolean>()
                for (i8 in 0 until orderSources.length()) {
                    val sourceEntry = orderSources.getJSONObject(i8)
                    val inputName = sourceEntry.getString("input")
                    val visible2 = sourceEntry.getBoolean("visible")
                    // Source keys join udn and input name, e.g. "X" and "spotify" give "Xspotify";
                    // only hidden sources go into the visibility map.
                    sourceOrder.add(udn + inputName)
                    if (!visible2) sourceVisibility[udn + inputName] = false
                }
                ConnectionUtils.saveSourceOrder(zoneNum2, context, udn, sourceOrder)
                ConnectionUtils.saveSourceVisibility(context, udn, zoneNum2, sourceVisibility)
            }
        }
        // Final refreshes run once, after every room's settings have been stored.
        mainFragment2?.let { try { it.refreshAdapter() } catch (e: Exception) {} }
        mainFragment4?.let { try { it.loadRecentInputs() } catch (e: Exception) {} }
    }

    companion object {
        @JvmStatic
        fun zoneIdOf(zoneNumber: Int): String = when (zoneNumber) {
            1 -> "zone2"
            2 -> "zone3"
            3 -> "zone4"
            else -> "main"
        }

        @JvmStatic
        fun zoneNumberOf(zoneId: String): Int = when (zoneId) {
            "zone2" -> 1
            "zone3" -> 2
            "zone4" -> 3
            else -> 0
        }
    }
}
