/*
 * Serializes app options, the saved locations with their rooms, each location's routines and each
 * room's photo and source settings into one JSON object. It encrypts that JSON with PayloadCipher,
 * writes the bytes to a timestamped file in a cache subfolder and returns a FileProvider Uri for
 * the file. i makes a fresh job through a and runs h, which does all the work synchronously
 * through the owner ShareImporter's context, presetStore and zoneIdOf. The location list is read
 * once and drives three passes in the same order: rooms for appSettings, routines for
 * locationSettings, and per-room data for roomSettings. The routine pass points the shared
 * presetStore at each location in turn and clears it afterwards, so nothing else should use that
 * store while h runs. A nonzero cipher status returns null before the folder is touched, and any
 * failure while writing the file or resolving the Uri also returns null.
 */
package app.rooms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.device.ConnectionUtils;
import app.parser.PayloadCipher;
import app.parser.ResponseParser;
import app.reporting.LocationPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Coroutine that exports the app settings to a local .musiccastpref file and
// returns a FileProvider URI for sharing it.
public final class BackupSettingsJob {
    /**
     * Source of the Context, the preset store and the zone-id conversion that h reads; a passes it
     * on to each new job.
     */
    public final ShareImporter owner;

    public BackupSettingsJob(ShareImporter shareImporter) {
        this.owner = shareImporter;
    }

    /**
     * Ignores its argument and returns a new job over the same owner; since owner is the only
     * state, the new job behaves exactly like this one.
     */
    public final BackupSettingsJob a(Object value) {
        return new BackupSettingsJob(this.owner);
    }

    /** Runs the export (on the caller's thread) and returns the shareable Uri, or null. */
    public final Object i(Object scope) {
        // Unit is passed as the resumed result, which h hands to Checks.throwOnFailure before
        // building anything; the return value is h's Uri or null.
        return a(scope).h(kotlin.Unit.INSTANCE);
    }

    /**
     * Builds a top-level object with the keys os, version, appSettings, locationSettings and
     * roomSettings; result is only checked and not otherwise used.
     */
    public final Object h(Object result) {
        ShareImporter sa = this.owner;
        Checks.throwOnFailure(result);

        // Replaced by the encrypted bytes only after the whole JSON is built and encrypted; until
        // then it is a zero-length array.
        byte[] data = new byte[0];

        JSONObject root = new JSONObject();
        try {
            root.put("os", "android");
            // Constant markers written at the head of every export, whatever the device or
            // settings.
            root.put("version", "1.00");

            JSONObject appSettings = new JSONObject();

            /** Application Settings */
            SharedPreferences optDat = sa.context.getSharedPreferences("option.dat", Context.MODE_PRIVATE);
            // Reads from option.dat, the same store as most of the later flags; a key that was
            // never written exports as true.
            appSettings.put("showLocationTab", optDat.getBoolean("show_location_tab", true));

            Context context = sa.context;
            // If the id is null, JSONObject.put removes the key, so currentLocation is left out
            // rather than written as null.
            appSettings.put("currentLocation", LocationPrefs.getCurrentLocationId(context));
            JSONArray selectedLocations = new JSONArray();
            // Each element is cast to String; the list's order fixes the order of
            // selectedLocations, orderRooms, locationSettings and roomSettings.
            ArrayList locationList = LocationPrefs.getLocationList(context);
            // Despite its name, orderIdx holds the location count, fixed before the loop starts.
            int orderIdx = locationList.size();
            for (int i = 0; i < orderIdx; i++) {
                JSONObject locationObj = new JSONObject();
                String locationId = (String) locationList.get(i);
                String locName = LocationPrefs.getCurrentLocationName(context, locationId);
                locationObj.put("locationId", locationId);
                locationObj.put("locationName", locName);
                selectedLocations.put(locationObj);
            }
            appSettings.put("selectedLocations", selectedLocations);

            JSONArray roomsArray = new JSONArray();
            Iterator locationIt = locationList.iterator();
            while (locationIt.hasNext()) {
                // Rooms of every location are flattened into one orderRooms array; the same
                // loadRooms call is made again per location in the room-settings pass.
                ArrayList allRooms = ResponseParser.loadRooms(context, (String) locationIt.next());
                Iterator roomIt = allRooms.iterator();
                while (roomIt.hasNext()) {
                    ServiceInfo2 roomInfo = (ServiceInfo2) roomIt.next();
                    JSONObject roomObj = new JSONObject();
                    // Field mapping: serviceId becomes locationId, url becomes udn, channel
                    // becomes tagId, and version goes through zoneIdOf to zoneId; enable is
                    // written as true for every room.
                    roomObj.put("locationId", roomInfo.serviceId);
                    roomObj.put("roomName", roomInfo.name);
                    roomObj.put("udn", roomInfo.url);
                    roomObj.put("tagId", roomInfo.channel);
                    roomObj.put("zoneId", ShareImporter.zoneIdOf(roomInfo.version));
                    roomObj.put("enable", true);

                    SharedPreferences roomListDat = context.getSharedPreferences("room_list.dat", Context.MODE_PRIVATE);
                    // The key is the url followed by the version number, e.g. url "uuid:a" with
                    // version 1 reads key_visibilityuuid:a1; a missing key counts as visible.
                    String visibilityKey = roomInfo.url + roomInfo.version;
                    boolean isVisible = roomListDat.getBoolean("key_visibility" + visibilityKey, true);
                    roomObj.put("visible", isVisible);
                    roomsArray.put(roomObj);
                }
            }

            appSettings.put("orderRooms", roomsArray);
            // A stored list_layout of true, which is also the default, exports as "grid"; false
            // exports as "list".
            String layoutType = optDat.getBoolean("list_layout", true) ? "grid" : "list";
            appSettings.put("typeListBrowse", layoutType);
            SharedPreferences sharedPreferences = context.getSharedPreferences("signal_info_setting.dat", Context.MODE_PRIVATE);
            appSettings.put("showAudioInformation", sharedPreferences.getBoolean("key_signal_info_display", true));
            // keepScreenOn is the only option in this block that defaults to false when never
            // stored.
            appSettings.put("keepScreenOn", optDat.getBoolean("screen_on", false));
            appSettings.put("selectStartScreen", optDat.getBoolean("select_start_screen", true));
            appSettings.put("volumeFadeControl", optDat.getBoolean("volume_fade", true));
            appSettings.put("showNotificationControl", optDat.getBoolean("show_notification", true));
            root.put("appSettings", appSettings);

            /** Location Settings */
            JSONArray locationSettings = new JSONArray();
            int locSize = locationList.size();
            int presetIdx = 0;
            // Builds one locationSettings object per location, in list order, each holding its
            // routines as preset1, preset2 and so on, plus the optional power-off name and icon.
            while (presetIdx < locSize) {
                String locId2 = (String) locationList.get(presetIdx);
                JSONObject locationSettingsObj = new JSONObject();
                locationSettingsObj.put("locationId", locId2);
                GalreRixManager rpm = sa.presetStore;
                Checks.checkNotNull(rpm);
                // Temporarily bind the preset manager to this location so getRoutines() returns its saved routines
                rpm.locationId = locId2;
                GalreRixManager rpm2 = sa.presetStore;
                Checks.checkNotNull(rpm2);
                // Read while locationId is bound to locId2; a null list leaves this location with
                // only its id and any power-off fields.
                ArrayList routines = rpm2.getRoutines();
                if (routines != null) {
                    Iterator presetIt = routines.iterator();
                    int pIdx = 0;
                    while (presetIt.hasNext()) {
                        StatusLabelBuilder slb = (StatusLabelBuilder) presetIt.next();
                        // Incremented before use, so the first routine is stored as preset1; the
                        // count restarts at 1 for each location.
                        pIdx++;
                        JSONObject presetObj = new JSONObject();
                        String dStatus = slb.text;
                        int displayStateIcon = slb.cachedIndex;
                        String displayUdn = slb.rawValue;
                        int displayZoneIdx = slb.flags;
                        int displayVolume = slb.type;
                        String displayDeviceId = slb.key;
                        int netFavoriteNumber = slb.zoneIndex;
                        int tunerCommonFavoriteNumber = slb.inputIndex;
                        int tunerAmFavoriteNumber = slb.presetIndex;
                        int tunerFmFavoriteNumber = slb.modeIndex;
                        int tunerDabFavoriteNumber = slb.scenarioIndex;
                        int mcPlaylistNumber = slb.listIndex;
                        presetObj.put("presetName", dStatus);
                        presetObj.put("presetIcon", displayStateIcon);
                        presetObj.put("masterUdn", displayUdn);
                        // The zone index in flags goes through zoneIdOf, the same conversion used
                        // for room and client zones.
                        presetObj.put("masterZoneId", ShareImporter.zoneIdOf(displayZoneIdx));
                        presetObj.put("masterVolume", displayVolume);

                        JSONObject sourceObj = new JSONObject();
                        // Source precedence: the first of the net, common tuner, AM, FM, DAB and
                        // playlist numbers that is not -1 decides the type, with -1 meaning unset.
                        // For example, net -1, common -1, AM -1, FM 3 and DAB 5 exports
                        // favoriteTuner with tunerType fm and number 3, and DAB is ignored. If all
                        // six are -1, the source falls through to an input named by key.
                        if (netFavoriteNumber != -1) {
                            sourceObj.put("type", "favoriteNet");
                            sourceObj.put("netFavoriteNumber", netFavoriteNumber);
                        } else {
                            if (tunerCommonFavoriteNumber != -1) {
                                sourceObj.put("type", "favoriteTuner");
                                sourceObj.put("tunerType", "common");
                                sourceObj.put("tunerCommonFavoriteNumber", tunerCommonFavoriteNumber);
                            } else {
                                if (tunerAmFavoriteNumber != -1) {
                                    sourceObj.put("type", "favoriteTuner");
                                    sourceObj.put("tunerType", "am");
                                    sourceObj.put("tunerAmFavoriteNumber", tunerAmFavoriteNumber);
                                } else {
                                    if (tunerFmFavoriteNumber != -1) {
                                        sourceObj.put("type", "favoriteTuner");
                                        sourceObj.put("tunerType", "fm");
                                        sourceObj.put("tunerFmFavoriteNumber", tunerFmFavoriteNumber);
                                    } else {
                                        if (tunerDabFavoriteNumber != -1) {
                                            sourceObj.put("type", "favoriteTuner");
                                            sourceObj.put("tunerType", "dab");
                                            sourceObj.put("tunerDabFavoriteNumber", tunerDabFavoriteNumber);
                                        } else {
                                            if (mcPlaylistNumber != -1) {
                                                sourceObj.put("type", "mcPlaylists");
                                                sourceObj.put("mcPlaylistNumber", mcPlaylistNumber);
                                            } else {
                                                sourceObj.put("type", "input");
                                                sourceObj.put("input", displayDeviceId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        presetObj.put("source", sourceObj);
                        ArrayList clientItems = slb.rooms;
                        // A null or empty room list omits the clients key entirely rather than
                        // writing an empty array.
                        if (clientItems != null && !clientItems.isEmpty()) {
                            JSONArray clientsArray = new JSONArray();
                            Iterator clientIt = clientItems.iterator();
                            while (clientIt.hasNext()) {
                                ClientEntry dlObj = (ClientEntry) clientIt.next();
                                String dlUdn = dlObj.uuid;
                                int dlZone = dlObj.zone;
                                int dlVol = dlObj.volume;
                                JSONObject clientObj = new JSONObject();
                                clientObj.put("udn", dlUdn);
                                clientObj.put("zoneId", ShareImporter.zoneIdOf(dlZone));
                                clientObj.put("volume", dlVol);
                                clientsArray.put(clientObj);
                            }
                            presetObj.put("clients", clientsArray);
                        }
                        // Routines are stored as numbered keys on the location object, not as an
                        // array.
                        locationSettingsObj.put("preset" + pIdx, presetObj);
                    }
                }
                // Store the "All Power Off" routine name and icon for this location
                String allOffRoutineName = "all_off_routine_name" + locId2;
                String allOffRoutineIcon = "all_off_routine_icon" + locId2;
                // Both keys end with the location id, so each location keeps its own power-off
                // name and icon.
                SharedPreferences mcGalreRix = context.getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE);
                String allPowerOffRoutineName = mcGalreRix.getString(allOffRoutineName, null);
                // With the -1 default and the >= 0 test below, a missing or negative icon is left
                // out; the name is written only when one is stored.
                int allPowerOffRoutineIcon = mcGalreRix.getInt(allOffRoutineIcon, -1);
                if (allPowerOffRoutineName != null) {
                    locationSettingsObj.put("allPowerOffRoutineName", allPowerOffRoutineName);
                }
                if (allPowerOffRoutineIcon >= 0) {
                    locationSettingsObj.put("allPowerOffRoutineIcon", allPowerOffRoutineIcon);
                }
                locationSettings.put(locationSettingsObj);
                // Release the preset manager's location binding
                GalreRixManager rpm3 = sa.presetStore;
                Checks.checkNotNull(rpm3);
                rpm3.locationId = null;
                presetIdx++;
            }

            /** Room-Specific Settings */
            root.put("locationSettings", locationSettings);
            JSONArray roomSettings = new JSONArray();
            int locationCount = locationList.size();
            for (int locIdx = 0; locIdx < locationCount; locIdx++) {
                String locId3 = (String) locationList.get(locIdx);
                // Second pass over the same locations and rooms; each room object is keyed by udn
                // and zoneId and gains photo, orderMyMusic and orderSources only when that data
                // exists.
                ArrayList allRooms2 = ResponseParser.loadRooms(context, locId3);
                Iterator roomIt2 = allRooms2.iterator();
                while (roomIt2.hasNext()) {
                    ServiceInfo2 roomInfo2 = (ServiceInfo2) roomIt2.next();
                    JSONObject roomSettingObj = new JSONObject();
                    String udn = roomInfo2.url;
                    int version = roomInfo2.version;
                    String zoneId = ShareImporter.zoneIdOf(version);
                    int channel = roomInfo2.channel;
                    roomSettingObj.put("udn", udn);
                    roomSettingObj.put("zoneId", zoneId);
                    if (channel == 64) {
                        // The photo key is udn, version and channel joined, e.g. "uuid:a" with
                        // version 1 gives "uuid:a164"; Base64 flag 0 is DEFAULT, which inserts
                        // line breaks.
                        String photoKey = udn + version + channel;
                        byte[] photoBytes = Checks.getPhotoBytes(context, photoKey);
                        if (photoBytes != null) {
                            roomSettingObj.put("photo", Base64.encodeToString(photoBytes, 0));
                        }
                    }
                    // Only four source names are kept, each renamed to its export spelling, and
                    // null or unknown names are dropped. For example, ["favorite", "usb",
                    // "net_recents"] becomes ["favorites", "recents"].
                    ArrayList sourceList = ConnectionUtils.getSourceList(version, context, udn);
                    if (sourceList != null && sourceList.size() > 0) {
                        JSONArray jSONInputList = new JSONArray();
                        Iterator sourceIt = sourceList.iterator();
                        while (sourceIt.hasNext()) {
                            String sourceName = (String) sourceIt.next();
                            if (sourceName != null) {
                                switch (sourceName) {
                                    case "music_play":
                                        sourceName = "musicPlay";
                                        break;
                                    case "favorite":
                                        sourceName = "favorites";
                                        break;
                                    case "mc_playlist":
                                        sourceName = "mcPlaylists";
                                        break;
                                    case "net_recents":
                                        sourceName = "recents";
                                        break;
                                    default:
                                        // This continue applies to the enclosing while loop, so
                                        // the put after the switch is skipped.
                                        continue; // skip unknown source types
                                }
                                jSONInputList.put(sourceName);
                            }
                        }
                        roomSettingObj.put("orderMyMusic", jSONInputList);
                    }
                    ArrayList sourceParams = ConnectionUtils.getSourceParams(version, context, udn);
                    // Fetched before the size check but read only inside it; an id mapped to any
                    // non-null value is exported as hidden, and an absent id as visible.
                    HashMap sourceVisibility = ConnectionUtils.getSourceVisibility(version, context, udn);
                    if (sourceParams != null && sourceParams.size() > 0) {
                        JSONArray jSONInputList2 = new JSONArray();
                        Iterator paramIt = sourceParams.iterator();
                        while (paramIt.hasNext()) {
                            // Every occurrence of udn is removed from the param to form the input,
                            // e.g. "uuid:ahdmi1" with udn "uuid:a" gives "hdmi1"; the unchanged
                            // param stays the visibility lookup key.
                            String id = (String) paramIt.next();
                            Checks.checkNotNullExpressionValue(id, "sourceParam");
                            Checks.checkNotNullExpressionValue(udn, "udn");
                            // Remove the udn from the source param to get the input id
                            String inputId = kotlin.text.StringsKt.replace(id, udn, "", false);
                            JSONObject inputObj = new JSONObject();
                            inputObj.put("input", inputId);
                            if (sourceVisibility.get(id) == null) {
                                inputObj.put("visible", true);
                            } else {
                                inputObj.put("visible", false);
                            }
                            jSONInputList2.put(inputObj);
                        }
                        roomSettingObj.put("orderSources", jSONInputList2);
                    }
                    roomSettings.put(roomSettingObj);
                }
            }

            root.put("roomSettings", roomSettings);
            // The full settings tree is serialized to one string, and only that string is
            // encrypted.
            String json = root.toString();

            /** Encrypt the JSON payload */
            PayloadCipher payloadCipher = new PayloadCipher();
            byte[] encrypted = payloadCipher.encrypt(json);
            Checks.checkNotNullExpressionValue(encrypted, "aa.encryptDataFromString(text)");
            data = encrypted;

            StringBuilder sb = new StringBuilder();
            sb.append("Share sendData size:");
            sb.append(data.length);
            // The size is logged before the status check, so it appears even when encryption
            // reports an error.
            LocationPrefs.checkMessage(sb.toString());
            int encryptStatus = payloadCipher.encryptStatus;
            // A nonzero status returns null before the export folder is created or cleared, so
            // earlier exports stay in place.
            if (encryptStatus != 0) {
                LocationPrefs.checkLogMessage("Share data encrypt Error (" + encryptStatus + ")");
                return null;
            }
        } catch (JSONException e) {
            // an empty file is written instead
        }

        // Build the output file path
        File file = new File(sa.context.getCacheDir(), "MusicCast");
        // The name is a minute-precision timestamp in the default time zone, an underscore, then
        // the device model with spaces removed, e.g. model "Phone X1" gives _PhoneX1 before the
        // extension. Two exports made in the same minute get the same name.
        Date date = new Date();
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String modelName = Build.MODEL;
        Checks.checkNotNullExpressionValue(modelName, "MODEL");
        String modelNameNoSpaces = kotlin.text.StringsKt.replace(modelName, " ", "", false);
        String formatted = simpleDateFormat.format(date);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(formatted);
        sb2.append('_');
        sb2.append(modelNameNoSpaces);
        sb2.append(".musiccastpref");
        String fileName = sb2.toString();
        File outputFile = new File(file, fileName);
        try {
            // Every file already in the folder is deleted first, so normally only the newest
            // export remains; the results of the deletes are not checked.
            if (file.exists()) {
                // Delete previous files in the export folder before writing a new one
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File f : listFiles) {
                        if (f != null) {
                            f.delete();
                        }
                    }
                }
            } else {
                file.mkdir();
            }
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            byte[] payload = data;
            fileOutputStream.write(payload);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The authority is the package name plus .fileprovider. FileProvider.getUriForFile
            // throws IllegalArgumentException unless a provider with that authority covers this
            // cache path, and that exception lands in the catch below, which returns null.
            return FileProvider.getUriForFile(sa.context, sa.context.getPackageName() + ".fileprovider", outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
