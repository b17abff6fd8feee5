package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.RoomInfo;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * The settings kept per room on the phone (the order and visibility of a room's sources, the
 * order of its My Music entries, the last room chosen), the switches that change how the screens
 * work (accessibility, the development cloud), and the coroutine launch the Java code uses.
 *
 * A room is a device UDN and a zone index; its settings are stored under keys that end in
 * UDN + zone index. Source keys are UDN + input id.
 */
public final class ConnectionUtils {
    /** Order ("key_order") and visibility ("key_visibility") of each room's sources. */
    private static final String SOURCE_PREFS = "source_edit.dat";
    private static final String KEY_SOURCE_ORDER = "key_order";
    private static final String KEY_SOURCE_VISIBILITY = "key_visibility";
    /** Order of each room's My Music entries (music_play, favorite, mc_playlist, net_recents). */
    private static final String MAIN_VIEW_PREFS = "main_view_edit";
    private static final String KEY_MY_MUSIC_ORDER = "key_mymusic_order";
    /** The last room chosen, kept apart for the demo rooms (written by MainActivity). */
    private static final String DEVICE_PREFS = "device_info.dat";

    private ConnectionUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Switches

    /**
     * Whether the screens must work by single taps: true while touch exploration (a screen
     * reader) is on, where a press-and-hold can't repeat a step.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public static boolean isDirectControl(Context context) {
        return isConnected(context);
    }

    /**
     * Whether the development cloud may be used: the "cloud" switch of the development settings,
     * which MainActivity stores from its debug intent.
     */
    public static boolean isCloudEnabled(Context context) {
        return context.getSharedPreferences("debug_development", Context.MODE_PRIVATE).getBoolean("cloud", false);
    }

    public static boolean isDevelopmentAllowed(Context context) {
        return isCloudEnabled(context);
    }

    // ---------------------------------------------------------------------------------------
    // Coroutines

    /** Starts {@code block} in {@code scope} on {@code context}; the last argument is unused. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }

    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block) {
        return launch(scope, context, block, 0);
    }

    // ---------------------------------------------------------------------------------------
    // Sources of a room: their order and which are hidden

    /** Saves the order of the room's sources (keys UDN + input id). */
    public static void saveSourceOrder(int zoneIndex, Context context, String udn, List<String> order) {
        putList(context, SOURCE_PREFS, KEY_SOURCE_ORDER + udn + zoneIndex, order);
    }

    /** The saved order of the room's sources, or null when none was saved. */
    public static ArrayList<String> getSourceParams(int zoneIndex, Context context, String udn) {
        return getList(context, SOURCE_PREFS, KEY_SOURCE_ORDER + udn + zoneIndex);
    }

    public static ArrayList<String> loadSourceOrder(Context context, RoomInfo room) {
        if (room == null || room.device == null) {
            return null;
        }
        return getSourceParams(room.zoneIndex, context, room.device.getUdn());
    }

    public static ArrayList<String> loadSavedOrder(Context context, RoomInfo room) {
        return loadSourceOrder(context, room);
    }

    public static ArrayList<String> loadPreferredOrder(Context context, RoomInfo room) {
        return loadSourceOrder(context, room);
    }

    /** Saves which sources of the room are hidden: a key present in the map is hidden. */
    public static void saveSourceVisibility(Context context, String udn, int zoneIndex, Map<String, Boolean> hidden) {
        putMap(context, SOURCE_PREFS, KEY_SOURCE_VISIBILITY + udn + zoneIndex, hidden);
    }

    public static void saveHiddenSources(Context context, RoomInfo room, Map<String, Boolean> hidden) {
        if (room == null || room.device == null) {
            return;
        }
        saveSourceVisibility(context, room.device.getUdn(), room.zoneIndex, hidden);
    }

    public static void saveVisibilityMap(Context context, RoomInfo room, Map<String, Boolean> hidden) {
        saveHiddenSources(context, room, hidden);
    }

    /** The saved hidden sources of the room, or null when none were saved. */
    public static HashMap<String, Boolean> getSourceVisibility(int zoneIndex, Context context, String udn) {
        return getMap(context, SOURCE_PREFS, KEY_SOURCE_VISIBILITY + udn + zoneIndex);
    }

    public static HashMap<String, Boolean> loadHiddenSources(Context context, RoomInfo room) {
        if (room == null || room.device == null) {
            return null;
        }
        return getSourceVisibility(room.zoneIndex, context, room.device.getUdn());
    }

    public static HashMap<String, Boolean> loadStatusMap(Context context, RoomInfo room) {
        return loadHiddenSources(context, room);
    }

    public static HashMap<String, Boolean> loadInputMap(Context context, RoomInfo room) {
        return loadHiddenSources(context, room);
    }

    public static HashMap<String, Boolean> getVisibilityMap(Context context, RoomInfo room) {
        return loadHiddenSources(context, room);
    }

    // ---------------------------------------------------------------------------------------
    // My Music entries of a room

    public static void saveMyMusicOrder(int zoneIndex, Context context, String udn, List<String> order) {
        putList(context, MAIN_VIEW_PREFS, KEY_MY_MUSIC_ORDER + udn + zoneIndex, order);
    }

    public static void saveRoomOrder(int zoneIndex, Context context, String udn, List<String> order) {
        saveMyMusicOrder(zoneIndex, context, udn, order);
    }

    /** The saved order of the room's My Music entries, or null when none was saved. */
    public static ArrayList<String> getSourceList(int zoneIndex, Context context, String udn) {
        return getList(context, MAIN_VIEW_PREFS, KEY_MY_MUSIC_ORDER + udn + zoneIndex);
    }

    public static ArrayList<String> loadSavedOrder(int zoneIndex, Context context, String udn) {
        return getSourceList(zoneIndex, context, udn);
    }

    // ---------------------------------------------------------------------------------------
    // The last room chosen

    /** UDN of the last room chosen ("" when none), of the demo rooms when {@code demo} is set. */
    public static String getDeviceUdn(Context context, boolean demo) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String udn = prefs.getString(demo ? "key_last_device_udn_for_demo" : "key_last_device_udn", "");
        return udn == null ? "" : udn;
    }

    public static String getCachedUdn(Context context, boolean demo) {
        return getDeviceUdn(context, demo);
    }

    public static String getUdid(Context context, boolean demo) {
        return getDeviceUdn(context, demo);
    }

    /** Zone index of the last room chosen (0 when none). */
    public static int getDeviceZone(Context context, boolean demo) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(demo ? "key_last_zone_number_for_demo" : "key_last_zone_number", 0);
    }

    /** The zone read that follows the UDN read in the room lists (nothing is removed). */
    public static int clearCachedUdn(Context context, boolean demo) {
        return getDeviceZone(context, demo);
    }

    public static int resetUdid(Context context, boolean demo) {
        return getDeviceZone(context, demo);
    }

    // ---------------------------------------------------------------------------------------
    // Storage as JSON text

    private static void putList(Context context, String file, String key, List<String> list) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (list == null) {
            editor.remove(key);
        } else {
            JSONArray array = new JSONArray();
            for (String item : list) {
                array.put(item);
            }
            editor.putString(key, array.toString());
        }
        editor.apply();
    }

    private static ArrayList<String> getList(Context context, String file, String key) {
        if (context == null) {
            return null;
        }
        String text = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void putMap(Context context, String file, String key, Map<String, Boolean> map) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (map == null) {
            editor.remove(key);
        } else {
            JSONObject obj = new JSONObject();
            try {
                for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue() == null ? Boolean.FALSE : entry.getValue());
                }
            } catch (JSONException e) {
                return;
            }
            editor.putString(key, obj.toString());
        }
        editor.apply();
    }

    private static HashMap<String, Boolean> getMap(Context context, String file, String key) {
        if (context == null) {
            return null;
        }
        String text = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(text);
            HashMap<String, Boolean> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, obj.getBoolean(k));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
