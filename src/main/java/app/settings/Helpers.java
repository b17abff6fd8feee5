/*
 * Collects small static helpers used by the settings and playback screens. They cover locale-aware
 * formatting and builder chaining, readable names for numeric codes, boxed-integer differences for
 * range ratios, Bundle and Intent construction, and lookups of the current room from a fragment,
 * service or queue host. The methods share no state and can be called in any order. Several pass
 * their result through Checks before returning it.
 */
package app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.base.QueueFragment;
import app.json.ErrorCode;
import app.model.RoomInfo;
import app.nowplaying.NowPlayingFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.ui.AccountManageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ServiceConfigurationError;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class Helpers {

    /**
     * Formats with only the first length args, so trailing array slots are ignored: args
     * {"a","b","c"} with length 2 and format "%s-%s" append "a-b". A length beyond args.length
     * pads with nulls, which print as "null".
     */
    public static void formatInto(Object[] args, int length, String format, String message, StringBuilder builder) {
        String result = String.format(format, Arrays.copyOf(args, length));
        Checks.checkNotNullExpressionValue(result, message);
        builder.append(result);
    }


    /**
     * Maps token codes 1 to 10 to their names. Any other code, including 0, returns the string
     * "null" rather than a null reference.
     */
    public static String jsonTokenName(int tokenType) {
        switch (tokenType) {
            case 1:  return "BEGIN_ARRAY";
            case 2:  return "END_ARRAY";
            case 3:  return "BEGIN_OBJECT";
            case 4:  return "END_OBJECT";
            case 5:  return "NAME";
            case 6:  return "STRING";
            case 7:  return "NUMBER";
            case 8:  return "BOOLEAN";
            case 9:  return "NULL";
            case 10: return "END_DOCUMENT";
            default: return "null";
        }
    }

    public static String customParameterName(int level) {
        switch (level) {
            case 1:  return "CUSTOM_PARAMETER_HD";
            case 2:  return "CUSTOM_PARAMETER_SD";
            case 3:  return "CUSTOM_PARAMETER_HD2";
            case 4:  return "CUSTOM_PARAMETER_HD3";
            default: return "null";
        }
    }

    /**
     * Passes 1 to 4 through unchanged and uses throw null for anything else, which raises a
     * NullPointerException, so callers must stay in that range.
     */
    public static int toEnumIndex(int i) {
        switch (i) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                throw null;
        }
    }
    /**
     * Computes (x - xMin) * xMax + yScale, so xMax acts as a slope and yScale as an offset: x 5,
     * xMin 2, xMax 3 and yScale 1 give 10.
     */
    public static float lerpScaled(float x, float xMin, float xMax, float yScale) {
        return (x - xMin) * xMax + yScale;
    }

    /**
     * Reads the characters from start up to end-1 of the tag's value as an integer in the given
     * radix: value "ff10" with start 0, end 2 and radix 16 gives 255. Out-of-range indices or
     * non-digit text throw.
     */
    public static int parseIntRange(ErrorCode tag, int start, int end, int radix) {
        return Integer.parseInt(tag.getValue().substring(start, end), radix);
    }

    /**
     * Returns i2 minus i1, so i1 3 and i2 10 give 7. i1 must not be null. The result is a float
     * because every caller divides two of these to get a ratio of a range.
     */
    public static float subtractBoxed(Integer i1, int i2) {
        Checks.checkNotNull(i1);
        return i2 - i1.intValue();
    }

    /**
     * Returns i2 minus i1 as a float, for the min..mid..max ratio mapping of the DSP params. i1
     * must not be null.
     */
    public static float difference(Integer i1, int i2) {
        Checks.checkNotNull(i1);
        return i2 - i1.intValue();
    }

    /**
     * Stores the element at index as a string and returns offset + step as the caller's next
     * position; index does not affect the returned value.
     */
    public static int addStringAndAdvance(JSONArray array, int index, ArrayList list, int offset, int step) throws JSONException {
        list.add(array.getString(index));
        return offset + step;
    }

    public static Intent createActionIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    public static Bundle createPairBundle(String key1, String value1, String key2, String value2) {
        Bundle args = new Bundle();
        args.putString(key1, value1);
        args.putString(key2, value2);
        return args;
    }

    public static Object getNonNullAt(ArrayList list, int position, String message) {
        Checks.checkNotNull(list);
        Object item = list.get(position);
        Checks.checkNotNullExpressionValue(item, message);
        return item;
    }

    /**
     * Returns the characters of offset from end up to length + start: offset "abcdef" with end 1,
     * length 2 and start 1 gives "bc".
     */
    public static String substringRange(int length, int start, String offset, int end) {
        return offset.subSequence(end, length + start).toString();
    }

    /**
     * Reads the preference whose key is prefix followed by index, so prefix "name" with index 3
     * reads key "name3", and returns def when that key is absent.
     */
    public static String getIndexedPref(String prefix, final int index, final SharedPreferences sharedPreferences, final String def) {
        final StringBuilder sb = new StringBuilder(prefix);
        sb.append(index);
        return sharedPreferences.getString(sb.toString(), def);
    }
    public static String concatIndexedKey(String prefix,final int index, String suffix) {
        final StringBuilder sb = new StringBuilder(prefix);
        sb.append(index);
        sb.append(suffix);
        return sb.toString();
    }

    public static String formatLocale(Object[] args, int length, Locale locale, String fmt, String tag) {
        String string = String.format(locale, fmt, Arrays.copyOf(args, length));
        Checks.checkNotNullExpressionValue(string, tag);
        return string;
    }

    public static StringBuilder appendChar(String prefix, char ch) {
        return new StringBuilder().append(prefix).append(ch);
    }

    /**
     * The tag is only passed to Checks and never appended, so the builder holds just initial.
     */
    public static StringBuilder newBuilderChecked(String initial, String tag) {
        StringBuilder sb = new StringBuilder(initial);
        Checks.checkNotNull(tag);
        return sb;
    }

    public static StringBuilder builderAppendChecked(String a, String b, String c, String tag) {
        StringBuilder sb = new StringBuilder(a).append(b).append(c);
        Checks.checkNotNull(tag);
        return sb;
    }

    /**
     * Appends a and then b to sb, copies all of sb into sb2 and returns a new builder seeded with
     * s. With sb "x", a "y" and b "z", sb2 gains "xyz".
     */
    public static StringBuilder appendAndCopy(StringBuilder sb, String a, String b, StringBuilder sb2, String s) {
        sb.append(a);
        sb.append(b);
        sb2.append(sb.toString());
        return new StringBuilder(s);
    }


    /**
     * Goes through the fragment's device controller to its current client, and passes that client
     * to Checks.checkNotNull before returning it.
     */
    public static RoomInfo requireRoomInfoFromFragment(NowPlayingFragment fragment) {
        DeviceCommander dm = fragment.getDeviceController();
        RoomInfo info = dm.getCurrentClient();
        Checks.checkNotNull(info);
        return info;
    }

    /** requireRoomInfoFromFragment under the name SourceIconUpdater uses. */
    public static RoomInfo getCurrentRoom(NowPlayingFragment fragment) {
        return requireRoomInfoFromFragment(fragment);
    }

    public static RoomInfo requireRoomInfoFromService(DeviceCommander mService) {
        Checks.checkNotNull(mService);
        RoomInfo info = mService.getCurrentClient();
        Checks.checkNotNull(info);
        return info;
    }

    public static RoomInfo requireRoomInfoFromHost(QueueFragment mHost) {
        Checks.checkNotNull(mHost);
        RoomInfo info = mHost.getCurrentZone();
        Checks.checkNotNull(info);
        return info;
    }

    /**
     * Treats an int of 0 as the null case. Element 4 of the stack trace is named in the message as
     * the failing method, so adding or removing call layers between that method and here changes
     * which frame is reported. The exception is logged before it is thrown.
     */
    public static void throwIfParamNull(int param, String paramName) {
        if (param == 0) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            NullPointerException e = new NullPointerException(
                    "Parameter specified as non-null is null: method "
                            + caller.getClassName() + "." + caller.getMethodName()
                            + ", parameter " + paramName);
            Checks.logError(Checks.class.getName(), e);
            throw e;
        }
    }


    /**
     * Both ints are autoboxed to Integer values. If k2 equals k1, value2 overwrites value1.
     */
    public static void putTwoEntries(int value1, HashMap map, String k1, int value2, String k2) {
        map.put(k1, value1);
        map.put(k2, value2);
    }

    public static void throwClassCast(ListAdapter adapter) {
        throw new ClassCastException();
    }

    public static void setDataAndStart(String url, Intent intent, AccountManageFragment fragment, Intent intent2) {
        intent.setData(Uri.parse(url));
        fragment.startActivity(intent2);
    }

    /**
     * Appends c and then shows the builder's whole text, so repeated calls display a growing
     * string.
     */
    public static void appendToView(StringBuilder sb, char c, TextView textView) {
        sb.append(c);
        textView.setText(sb.toString());
    }

}
