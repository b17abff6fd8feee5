package p8;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.model.FlagPair;
import app.model.RoomInfo;
import app.rooms.DeviceCommander;

/**
 * Firmware update state of a room, which services and sources are offered in the phone's
 * country, the stored pending firmware text, and argument checks.
 */
public final class FirmwareChecker {
    /** Update states: none, new firmware, downloading, new firmware that would break a pair. */
    public static final int STATE_NONE = 0;
    public static final int STATE_AVAILABLE = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_AVAILABLE_PAIRED = 4;

    /**
     * Services offered only in some countries (ISO country codes). A service not listed is
     * offered everywhere.
     */
    private static final Map<String, Set<String>> SERVICE_COUNTRIES = new HashMap<>();

    static {
        SERVICE_COUNTRIES.put("pandora", countries("US"));
        SERVICE_COUNTRIES.put("siriusxm", countries("US", "CA"));
        SERVICE_COUNTRIES.put("radiko", countries("JP"));
    }

    private FirmwareChecker() {
    }

    private static Set<String> countries(String... codes) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(codes)));
    }

    // ---------------------------------------------------------------------------------------
    // Firmware update state

    /**
     * The update state of a room: STATE_DOWNLOADING while its network module downloads,
     * STATE_AVAILABLE when new firmware is ready (STATE_AVAILABLE_PAIRED when the room leads a
     * stereo or surround pair, which the update would break), else STATE_NONE. The controller
     * and the last argument (whether the user asked) don't change the result.
     */
    public static int checkUpdateState(DeviceCommander controller, RoomInfo room, boolean userTriggered) {
        if (room == null) {
            return STATE_NONE;
        }
        FlagPair netInfo = room.netInfo;
        if (netInfo == null) {
            return STATE_NONE;
        }
        if (netInfo.active) {
            return STATE_DOWNLOADING;
        }
        if (!netInfo.enabled) {
            return STATE_NONE;
        }
        if (room.getPairFlag("master_stereo_pair") || room.getPairFlag("master_surround_pair")) {
            return STATE_AVAILABLE_PAIRED;
        }
        return STATE_AVAILABLE;
    }

    public static int getFirmwareStatus(DeviceCommander controller, RoomInfo room, boolean userTriggered) {
        return checkUpdateState(controller, room, userTriggered);
    }

    public static int getUpdateStatus(DeviceCommander controller, RoomInfo room, boolean userTriggered) {
        return checkUpdateState(controller, room, userTriggered);
    }

    // ---------------------------------------------------------------------------------------
    // Services by country

    /**
     * Whether the service or source {@code name} is left out in the phone's country
     * {@code countryCode}. An unknown country (null) hides nothing.
     */
    public static boolean isServiceHidden(Context context, String countryCode, String name) {
        if (countryCode == null || name == null) {
            return false;
        }
        Set<String> offered = SERVICE_COUNTRIES.get(name);
        return offered != null && !offered.contains(countryCode.toUpperCase(java.util.Locale.ROOT));
    }

    public static boolean isHiddenInput(Context context, String countryCode, String name) {
        return isServiceHidden(context, countryCode, name);
    }

    public static boolean isSourceUnsupported(Context context, String countryCode, String name) {
        return isServiceHidden(context, countryCode, name);
    }

    public static boolean checkFirmware(Context context, String countryCode, String name) {
        return isServiceHidden(context, countryCode, name);
    }

    public static boolean isUnsupportedInput(Context context, String countryCode, String name) {
        return isServiceHidden(context, countryCode, name);
    }

    public static boolean isExcluded(Context context, String countryCode, String name) {
        return isServiceHidden(context, countryCode, name);
    }

    /** Whether the voice-assistant setup ("amazon") is left out in the country. */
    public static boolean isRestricted(Context context, String countryCode) {
        return isServiceHidden(context, countryCode, "amazon");
    }

    // ---------------------------------------------------------------------------------------
    // Pending firmware text ("version:model" or "v1/v2:m1/m2"), kept in "display.json" beside the
    // "update_unchecked" flag of the settings badge

    private static final String DISPLAY_PREFS = "display.json";

    /** The text stored under {@code key}, or "" when there is none (or no key). */
    public static CharSequence loadFirmwareText(Context context, String key) {
        if (key == null) {
            return "";
        }
        String text = context.getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE).getString(key, "");
        return text == null ? "" : text;
    }

    /** Marks the update as seen (update_unchecked false) and removes the text under {@code key}. */
    public static void reset(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean("update_unchecked", false);
        if (key != null) {
            editor.remove(key);
        }
        editor.apply();
    }

    // ---------------------------------------------------------------------------------------
    // Argument checks

    /** {@code value} itself; null throws a NullPointerException with {@code message}. */
    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    /** {@code value} itself; a negative value throws an IllegalArgumentException. */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /** {@code value} kept within min..max. */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
