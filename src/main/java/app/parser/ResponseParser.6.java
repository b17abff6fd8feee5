package app.parser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.widget.t_2;

import com.dalratix.av.musiccastcontroller.R;

import app.rooms.Checks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import app.model.DeviceList;
import app.model.ApEntry;
import app.model.MacAddressInfo;
import app.model.MeshInfo;
import app.model.NameText;
import app.model.ErrorEntry;
import app.model.ErrorListResponse;
import app.model.AudioSettings;
import app.model.TrackEntry;
import app.model.KeyValue;
import app.model.PresetStore;
import app.model.Label;
import app.model.ItemList;
import app.model.ServiceDescriptor;
import app.model.ResultList;
import app.model.Weight;
import app.model.WeightedList;
import app.model.DeviceInfo2;
import json.JsonFieldReader;
import app.reporting.LocationPrefs;
import app.settings.Helpers;
import time.DurationUnit;
import p8.FirmwareChecker;
import files.FileTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn device JSON responses into model objects, plus a few Android lookups.
 * Most parsers share one pattern: invalid JSON text throws JSONException from the JSONObject
 * constructor, a missing optional array is read as empty, and a missing response_code becomes 0.
 */
public abstract class ResponseParser {
    public static volatile ClassLoader classLoader;
    public static volatile Thread thread;

    /**
     * A top-level response_code that is absent or not an int leaves the result at 0. A missing
     * error_info array gives an empty item list. An error_info element that is not an object
     * throws JSONException.
     */
    public static ResultList parseErrorInfoResponse(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        ResultList resultList = new ResultList();
        resultList.items = new ArrayList();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        resultList.responseCode = i;
        try {
            jSONObject.getInt("error_info_num");
        } catch (Exception unused2) {
        }
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("error_info");
        } catch (Exception unused3) {
            jSONArray = new JSONArray();
        }
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                ServiceDescriptor serviceDescriptor = new ServiceDescriptor();
                serviceDescriptor.tags = new ArrayList();
                // JSON keys are stored under differently named fields: info_type goes to name, id
                // to kind, role to url, date to label, ap_channel to width, error_code to height,
                // master_address to code and rssi to level. Keep this mapping in step with every
                // reader of ServiceDescriptor.
                JsonFieldReader jsonFieldReader = new JsonFieldReader(jSONArray.getJSONObject(i2));
                serviceDescriptor.name = jsonFieldReader.getString("info_type");
                serviceDescriptor.kind = jsonFieldReader.getInt("id");
                serviceDescriptor.url = jsonFieldReader.getString("role");
                serviceDescriptor.label = jsonFieldReader.getString("date");
                jsonFieldReader.getInt("slave_num");
                JSONArray jSONArray2 = jsonFieldReader.getJSONArray("slave_list");
                if (jSONArray2 != null) {
                    int length2 = jSONArray2.length();
                    // The loop body is empty. The index advances only through the value returned
                    // by Helpers.addStringAndAdvance, which is handed the slave_list array and the
                    // tags list.
                    for (int i3 = 0; i3 < length2; i3 = Helpers.addStringAndAdvance(jSONArray2, i3, serviceDescriptor.tags, i3, 1)) {
                    }
                }
                serviceDescriptor.width = jsonFieldReader.getInt("ap_channel");
                serviceDescriptor.height = jsonFieldReader.getInt("error_code");
                serviceDescriptor.code = jsonFieldReader.getString("master_address");
                serviceDescriptor.level = jsonFieldReader.getInt("rssi");
                resultList.items.add(serviceDescriptor);
            }
        }
        return resultList;
    }

    /**
     * Returns null and logs a message when the text is not valid JSON or an mcss_models element is
     * not an object. A missing model gives a null key, and a missing generation gives weight 0.
     */
    public static WeightedList parseMcssModelTable(String str) {
        WeightedList weightedList = new WeightedList();
        weightedList.weights = new ArrayList();
        try {
            JSONObject jSONObject = new JSONObject(str);
            try {
                jSONObject.getLong("id");
            } catch (Exception unused) {
            }
            JSONArray jSONArray = null;
            try {
                jSONArray = jSONObject.getJSONArray("mcss_models");
            } catch (Exception unused2) {
                jSONArray = new JSONArray();
            }
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                String str2 = null;
                try {
                    str2 = jSONObject2.getString("model");
                } catch (Exception unused3) {
                }
                double d = 0.0d;
                try {
                    d = jSONObject2.getDouble("generation");
                } catch (Exception unused4) {
                }
                // generation is read as a double and narrowed to float, so any precision beyond
                // float is lost. For example, 2.0 stays 2.0f.
                float f = (float) d;
                ArrayList arrayList = weightedList.weights;
                Weight weight = new Weight();
                weight.key = str2;
                weight.weight = f;
                arrayList.add(weight);
            }
        } catch (JSONException e) {
            LocationPrefs.checkLogMessage("parseMcssModelTable Exception " + e.getMessage());
            weightedList = null;
        }
        return weightedList;
    }

    /**
     * Missing fields default to null strings, generation 0 and create_date 0, and a missing
     * device_list gives an empty list. Anything thrown, including JSONException from invalid text,
     * is passed to rethrow$ and rethrown.
     */
    public static DeviceList parseDeviceList(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            DeviceList deviceList = new DeviceList();
            deviceList.createDate = 0;
            deviceList.devices = new ArrayList();
            int i = 0;
            try {
                i = jSONObject.getInt("create_date");
            } catch (Exception unused) {
            }
            deviceList.createDate = i;
            JSONArray jSONArray = null;
            try {
                jSONArray = jSONObject.getJSONArray("device_list");
            } catch (Exception unused2) {
                jSONArray = new JSONArray();
            }
            int length = jSONArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                String str2 = null;
                try {
                    str2 = jSONObject2.getString("model_name");
                } catch (Exception unused3) {
                }
                int i3 = 0;
                try {
                    i3 = jSONObject2.getInt("netmodule_generation");
                } catch (Exception unused4) {
                }
                String str3 = null;
                try {
                    str3 = jSONObject2.getString("image_power");
                } catch (Exception unused5) {
                }
                String str4 = null;
                try {
                    str4 = jSONObject2.getString("image_connect");
                } catch (Exception unused6) {
                }
                ArrayList arrayList = deviceList.devices;
                DeviceInfo2 deviceInfo2 = new DeviceInfo2();
                deviceInfo2.modelName = str2;
                deviceInfo2.netmoduleGeneration = i3;
                deviceInfo2.imagePower = str3;
                deviceInfo2.imageConnect = str4;
                arrayList.add(deviceInfo2);
            }
            return deviceList;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Selects tracks by kind i: 1 for an album id, 2 for an artist id, 3 for a genre id. Any other
     * kind returns null without running a query. The method also returns null, not an empty array,
     * when the query yields no rows, so callers must handle null in both cases.
     */
    public static long[] queryTrackIds(Context context, long j, int i) {
        Cursor query;
        long[] jArr = null;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return jArr;
                }
                // Genre members come from a per-genre content URI on the "external" volume rather
                // than from a selection on the media table. They are ordered by title.
                query = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", j), new String[]{"_id", "title"}, null, null, "title ASC");
                if (query.moveToFirst()) {
                    // The array is sized from getCount once moveToFirst succeeds, and each pass
                    // stores one _id. The array length therefore equals the row count.
                    jArr = new long[query.getCount()];
                    int i2 = 0;
                    do {
                        jArr[i2] = query.getLong(query.getColumnIndex("_id"));
                        i2++;
                    } while (query.moveToNext());
                }
            } else {
                String[] strArr2 = new String[]{"" + j};
                query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title"}, "artist_id=?", strArr2, "title ASC");
                if (query.moveToFirst()) {
                    jArr = new long[query.getCount()];
                    int i3 = 0;
                    do {
                        jArr[i3] = query.getLong(query.getColumnIndex("_id"));
                        i3++;
                    } while (query.moveToNext());
                }
            }
        } else {
            String[] strArr = new String[]{"" + j};
            // Album tracks are ordered by track number and then by file path, so tracks with equal
            // numbers keep a stable order.
            query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "album_id=?", strArr, "track ASC,_data ASC");
            if (query.moveToFirst()) {
                jArr = new long[query.getCount()];
                int i4 = 0;
                do {
                    jArr[i4] = query.getLong(query.getColumnIndex("_id"));
                    i4++;
                } while (query.moveToNext());
            }
        }
        // The cursor is closed on every branch that ran a query. The unknown-kind branch returns
        // before any query exists.
        query.close();
        return jArr;
    }

    public static MeshInfo parseMeshInfo(String str) throws JSONException {
        JsonFieldReader jsonFieldReader = new JsonFieldReader(str);
        MeshInfo meshInfo = new MeshInfo();
        meshInfo.mode = null;
        meshInfo.ownMacIdx = 0;
        meshInfo.hopNum = 0;
        meshInfo.macAddressList = new ArrayList();
        meshInfo.apList = new ArrayList();
        meshInfo.responseCode = jsonFieldReader.getInt("response_code");
        meshInfo.mode = jsonFieldReader.getString("mode");
        meshInfo.ownMacIdx = jsonFieldReader.getInt("own_mac_idx");
        meshInfo.hopNum = jsonFieldReader.getInt("hop_num");
        JSONArray jSONArray = jsonFieldReader.getJSONArray("mac_address_list");
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                // The mac_address_list and ap_list entries are read with the plain JSONObject
                // getters. One entry missing any key throws JSONException, and the whole call
                // fails without returning a partial MeshInfo.
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                int i2 = jSONObject.getInt("hop_num");
                String string = jSONObject.getString("mac_address");
                String string2 = jSONObject.getString("ap_status");
                int i3 = jSONObject.getInt("child_num");
                String string3 = jSONObject.getString("ip_address");
                ArrayList arrayList = meshInfo.macAddressList;
                MacAddressInfo macAddressInfo = new MacAddressInfo();
                macAddressInfo.hopNum = i2;
                macAddressInfo.macAddress = string;
                macAddressInfo.apStatus = string2;
                macAddressInfo.childNum = i3;
                macAddressInfo.ipAddress = string3;
                arrayList.add(macAddressInfo);
            }
        }
        JSONArray jSONArray2 = jsonFieldReader.getJSONArray("ap_list");
        if (jSONArray2 != null) {
            int length2 = jSONArray2.length();
            for (int i4 = 0; i4 < length2; i4++) {
                JSONObject jSONObject2 = jSONArray2.getJSONObject(i4);
                String string4 = jSONObject2.getString("ssid");
                String string5 = jSONObject2.getString("key");
                String string6 = jSONObject2.getString("type");
                String string7 = jSONObject2.getString("bssid");
                ArrayList arrayList2 = meshInfo.apList;
                ApEntry apEntry = new ApEntry();
                apEntry.ssid = string4;
                apEntry.key = string5;
                apEntry.type = string6;
                apEntry.bssid = string7;
                arrayList2.add(apEntry);
            }
        }
        return meshInfo;
    }

    /**
     * Builds playlist menu labels in the order edit, rename, delete, each added only under its own
     * condition. A label's index is therefore not fixed: on API 33 and above the first entry is
     * rename or delete.
     */
    public static ArrayList buildPlaylistMenu(Context context, String str, boolean z) {
        ArrayList arrayList = new ArrayList();
        int i = Build.VERSION.SDK_INT;
        // The edit entry is offered only below API 33.
        if (i < 33) {
            arrayList.add(context.getText(R.string.text_android_browse_edit_playlist).toString());
        }
        // When z is true, neither rename nor delete is added, so on API 33 and above the list is
        // empty.
        if (!z) {
            // Rename is offered below API 30, or at any API level when str equals this package
            // name string.
            if (i < 30 || "com.example.audio.controller".equals(str)) {
                arrayList.add(context.getText(R.string.text_android_browse_rename_playlist).toString());
            }
            arrayList.add(context.getText(R.string.text_android_browse_delete_playlist).toString());
        }
        return arrayList;
    }

    /**
     * Zones, inputs and sound programs are each read from an optional array, which is treated as
     * empty when missing. Every element must still be an object with string id and text, or
     * JSONException propagates.
     */
    public static NameText parseZoneInfo2(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        NameText nameText = new NameText();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        nameText.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("zone_list");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
            nameText.addZone(jSONObject2.getString("id"), jSONObject2.getString("text"));
        }
        JSONArray jSONArray2 = null;
        try {
            jSONArray2 = jSONObject.getJSONArray("input_list");
        } catch (Exception unused3) {
            jSONArray2 = new JSONArray();
        }
        int length2 = jSONArray2.length();
        for (int i3 = 0; i3 < length2; i3++) {
            JSONObject jSONObject3 = jSONArray2.getJSONObject(i3);
            String string = jSONObject3.getString("id");
            String string2 = jSONObject3.getString("text");
            nameText.inputs.put(string, string2);
        }
        JSONArray jSONArray3 = null;
        try {
            jSONArray3 = jSONObject.getJSONArray("sound_program_list");
        } catch (Exception unused4) {
            jSONArray3 = new JSONArray();
        }
        int length3 = jSONArray3.length();
        for (int i4 = 0; i4 < length3; i4++) {
            JSONObject jSONObject4 = jSONArray3.getJSONObject(i4);
            String string3 = jSONObject4.getString("id");
            String string4 = jSONObject4.getString("text");
            nameText.soundPrograms.put(string3, string4);
        }
        return nameText;
    }

    /**
     * Without a metadata object, the result keeps label null, duration 0 and release 0.
     * response_code and description still default on their own, to 0 and null.
     */
    public static TrackEntry parseMetadata(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        TrackEntry trackEntry = new TrackEntry();
        int i = 0;
        trackEntry.description = null;
        trackEntry.label = null;
        trackEntry.duration = 0;
        trackEntry.release = 0L;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        trackEntry.responseCode = i;
        String str2 = null;
        try {
            str2 = jSONObject.getString("description");
        } catch (Exception unused2) {
        }
        trackEntry.description = str2;
        JSONObject jSONObject2 = null;
        try {
            jSONObject2 = jSONObject.getJSONObject("metadata");
        } catch (Exception unused3) {
        }
        if (jSONObject2 != null) {
            try {
                jSONObject2 = jSONObject.getJSONObject("metadata");
            } catch (Exception unused4) {
            }
            String str3 = null;
            try {
                str3 = jSONObject2.getString("label");
            } catch (Exception unused5) {
            }
            trackEntry.label = str3;
            int i2 = 0;
            try {
                i2 = jSONObject2.getInt("duration");
            } catch (Exception unused6) {
            }
            trackEntry.duration = i2;
            long j = 0;
            try {
                // release is read as a long, while duration is read as an int.
                j = jSONObject2.getLong("release");
            } catch (Exception unused7) {
            }
            trackEntry.release = j;
        }
        return trackEntry;
    }

    /**
     * Each error entry keeps null for a missing type, title or description. A missing error array
     * yields an empty list, and response_code defaults to 0.
     */
    public static ErrorListResponse parseErrorList(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        ErrorListResponse errorListResponse = new ErrorListResponse();
        errorListResponse.errors = new ArrayList();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        errorListResponse.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("error");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                String str2 = null;
                try {
                    str2 = jSONObject2.getString("type");
                } catch (Exception unused3) {
                }
                String str3 = null;
                try {
                    str3 = jSONObject2.getString("title");
                } catch (Exception unused4) {
                }
                String str4 = null;
                try {
                    str4 = jSONObject2.getString("description");
                } catch (Exception unused5) {
                }
                ArrayList arrayList = errorListResponse.errors;
                ErrorEntry errorEntry = new ErrorEntry();
                errorEntry.type = str2;
                errorEntry.title = str3;
                errorEntry.description = str4;
                arrayList.add(errorEntry);
            }
        }
        return errorListResponse;
    }

    /**
     * Clamps j into the range -4611686018427387903 to 4611686018427387903, which is plus or minus
     * (2^62 − 1). For example, Long.MAX_VALUE becomes 4611686018427387903, Long.MIN_VALUE becomes
     * -4611686018427387903, and 42 is returned unchanged.
     */
    public static long clampLong(long j) {
        long j2 = -4611686018427387903L;
        return j < j2 ? j2 : j > 4611686018427387903L ? 4611686018427387903L : j;
    }

    /**
     * Every field is read through JsonFieldReader, so what an absent key yields is decided there,
     * not here.
     */
    public static AudioSettings parsePlayerStatus(String str) throws JSONException {
        JsonFieldReader jsonFieldReader = new JsonFieldReader(str);
        AudioSettings audioSettings = new AudioSettings();
        audioSettings.responseCode = jsonFieldReader.getInt("response_code");
        audioSettings.playback = jsonFieldReader.getString("playback");
        audioSettings.repeat = jsonFieldReader.getString("repeat");
        audioSettings.shuffle = jsonFieldReader.getString("shuffle");
        audioSettings.playTime = jsonFieldReader.getInt("play_time");
        audioSettings.totalTime = jsonFieldReader.getInt("total_time");
        audioSettings.totalTracks = jsonFieldReader.getInt("total_tracks");
        audioSettings.input = jsonFieldReader.getString("input");
        audioSettings.playQueueType = jsonFieldReader.getString("play_queue_type");
        audioSettings.artist = jsonFieldReader.getString("artist");
        audioSettings.album = jsonFieldReader.getString("album");
        audioSettings.track = jsonFieldReader.getString("track");
        audioSettings.albumartUrl = jsonFieldReader.getString("albumart_url");
        audioSettings.albumartId = jsonFieldReader.getInt("albumart_id");
        audioSettings.usbDeviceType = jsonFieldReader.getString("usb_device_type");
        audioSettings.ipodMode = jsonFieldReader.getString("ipod_mode");
        audioSettings.attribute = jsonFieldReader.getInt("attribute");
        audioSettings.autoStopped = jsonFieldReader.getBoolean("auto_stopped");
        audioSettings.seekBackwardStep = jsonFieldReader.getInt("seek_backward_step");
        audioSettings.seekForwardStep = jsonFieldReader.getInt("seek_forward_step");
        return audioSettings;
    }

    /**
     * Both units are checked for null before use. The value is then converted from sourceUnit into
     * targetUnit by the target's timeUnit.
     */
    public static final long convertDuration(long j, DurationUnit durationUnit, DurationUnit durationUnit2) {
        Checks.checkNotNullParameter(durationUnit, "sourceUnit");
        Checks.checkNotNullParameter(durationUnit2, "targetUnit");
        return durationUnit2.timeUnit.convert(j, durationUnit.timeUnit);
    }

    /**
     * Presets default to null input and text and attribute 0. A missing preset_info or func_list
     * array is treated as empty.
     */
    public static PresetStore parsePresetList(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        PresetStore presetStore = new PresetStore();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        presetStore.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("preset_info");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
            String str2 = null;
            try {
                str2 = jSONObject2.getString("input");
            } catch (Exception unused3) {
            }
            String str3 = null;
            try {
                str3 = jSONObject2.getString("text");
            } catch (Exception unused4) {
            }
            int i3 = 0;
            try {
                i3 = jSONObject2.getInt("attribute");
            } catch (Exception unused5) {
            }
            ArrayList arrayList = presetStore.presets;
            KeyValue keyValue = new KeyValue();
            keyValue.input = str2;
            keyValue.text = str3;
            keyValue.attribute = i3;
            arrayList.add(keyValue);
        }
        JSONArray jSONArray2 = null;
        try {
            jSONArray2 = jSONObject.getJSONArray("func_list");
        } catch (Exception unused6) {
            jSONArray2 = new JSONArray();
        }
        if (jSONArray2 != null) {
            int length2 = jSONArray2.length();
            for (int i4 = 0; i4 < length2; i4++) {
                String string = jSONArray2.getString(i4);
                ArrayList arrayList2 = presetStore.funcList;
                arrayList2.add(string);
            }
        }
        return presetStore;
    }

    /**
     * Returns null when no system content provider answers the emoji font action, or when its
     * signatures cannot be read. Otherwise it wraps a request for the "emojicompat-emoji-font"
     * query, built from that provider's authority, package and signatures.
     */
    public static androidx.emoji2.text.u_2 findEmojiFontProvider(Context context) {
        FileTypes fileTypes;
        // From API 28 the d_2 object is used, below it the c_2 object. The chosen one is used here
        // only to read the package signatures.
        if (Build.VERSION.SDK_INT >= 28) {
            fileTypes = new androidx.emoji2.text.d_2(4);
        } else {
            fileTypes = new androidx.emoji2.text.c_2(4);
        }
        PackageManager packageManager = context.getPackageManager();
        FirmwareChecker.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        Iterator<ResolveInfo> it = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator();
        ProviderInfo providerInfo;
        // The loop ends either on the first provider whose application has the system flag or with
        // providerInfo reset to null once the iterator is exhausted. A non-system provider seen
        // last is therefore never carried past the loop.
        while (true) {
            if (!it.hasNext()) {
                providerInfo = null;
                break;
            }
            ResolveInfo next = it.next();
            providerInfo = next.providerInfo;
            if (providerInfo != null) {
                ApplicationInfo applicationInfo = providerInfo.applicationInfo;
                // only a provider from a system app is accepted
                if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
                    break;
                }
            }
        }
        t_2 fontRequest = null;
        if (providerInfo != null) {
            try {
                String str = providerInfo.authority;
                String str2 = providerInfo.packageName;
                Signature[] signatures = fileTypes.getSignatures(packageManager, str2);
                ArrayList arrayList = new ArrayList();
                for (Signature signature : signatures) {
                    arrayList.add(signature.toByteArray());
                }
                // All signatures of the provider package go into one inner list. They therefore
                // form a single certificate set in the request rather than alternative sets.
                List singletonList = Collections.singletonList(arrayList);
                fontRequest = new t_2(str, str2, "emojicompat-emoji-font", singletonList);
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                fontRequest = null;
            }
        }
        if (fontRequest != null) {
            return new androidx.emoji2.text.u_2(new androidx.emoji2.text.t_2(context, fontRequest));
        }
        return null;
    }

    /**
     * Recent items default to null input, text and albumart URL and attribute 0. A missing
     * recent_info array yields an empty item list.
     */
    public static ItemList parseRecentList(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        ItemList itemList = new ItemList();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        itemList.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("recent_info");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
            String str2 = null;
            try {
                str2 = jSONObject2.getString("input");
            } catch (Exception unused3) {
            }
            String str3 = null;
            try {
                str3 = jSONObject2.getString("text");
            } catch (Exception unused4) {
            }
            String str4 = null;
            try {
                str4 = jSONObject2.getString("albumart_url");
            } catch (Exception unused5) {
            }
            try {
                jSONObject2.getInt("play_count");
            } catch (Exception unused6) {
            }
            int i3 = 0;
            try {
                i3 = jSONObject2.getInt("attribute");
            } catch (Exception unused7) {
            }
            ArrayList arrayList = itemList.items;
            Label label = new Label();
            label.input = str2;
            label.text = str3;
            label.albumartUrl = str4;
            label.attribute = i3;
            arrayList.add(label);
        }
        return itemList;
    }

    /**
     * Returns -1 for an empty list, so a loop up to and including this index runs zero times.
     */
    public static int lastIndex(List list) {
        Checks.checkNotNullParameter(list, "<this>");
        return list.size() - 1;
    }
}
