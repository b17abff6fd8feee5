package app.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.nowplaying.NowPlayingFragment;
import app.settings.Helpers;

/**
 * String building and searching as Kotlin's string functions do it (the code calls them under
 * several names), the query strings of the device's control paths, and the few text helpers of
 * the now-playing screen.
 */
public final class StringUtils {
    private static final String TAG = "StringUtils";

    private StringUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Queries and URLs

    /**
     * The query of a control path with one parameter: "?key=value". Values are not URL-encoded,
     * as the device expects them as given.
     */
    public static String buildQuery(String key, Object value) {
        return "?" + key + "=" + value;
    }

    /** "?key1=value1&key2=value2", not URL-encoded. */
    public static String buildQuery(String key1, Object value1, String key2, Object value2) {
        return buildQuery(key1, value1) + "&" + key2 + "=" + value2;
    }

    /** "?key1=value1&key2=value2&key3=value3", not URL-encoded. */
    public static String buildQuery(String key1, Object value1, String key2, Object value2, String key3, Object value3) {
        return buildQuery(key1, value1, key2, value2) + "&" + key3 + "=" + value3;
    }

    /** The URL of a demo device: the prefix followed by the demo model number. */
    public static String buildDemoUrl(String prefix, int model) {
        return prefix + model;
    }

    public static String buildUrl(String scheme, Object host, String path) {
        return scheme + host + path;
    }

    /** A preference key made of a base name and an id, for example a location id. */
    public static String keyFor(String name, Object id) {
        return name + id;
    }

    // ---------------------------------------------------------------------------------------
    // Joining

    public static String concat(Object first, Object second) {
        return String.valueOf(first) + second;
    }

    /** Joins three parts; a StringBuilder as first part gets the other two appended. */
    public static String concat(Object first, Object second, Object third) {
        if (first instanceof StringBuilder) {
            return ((StringBuilder) first).append(second).append(third).toString();
        }
        return String.valueOf(first) + second + third;
    }

    public static String appendParts(StringBuilder builder, Object second, Object third) {
        return builder.append(second).append(third).toString();
    }

    public static String appendAll(StringBuilder builder, Object second, Object third) {
        return builder.append(second).append(third).toString();
    }

    /** Appends the last two parts to the builder and returns the whole text. */
    public static String finish(StringBuilder builder, Object second, Object third) {
        return builder.append(second).append(third).toString();
    }

    public static String append(Object first, Object second) {
        return concat(first, second);
    }

    public static String withSuffix(Object text, Object suffix) {
        return concat(text, suffix);
    }

    public static String withSeparator(Object text, Object separator) {
        return concat(text, separator);
    }

    public static String appendSeparator(Object text, Object separator) {
        return concat(text, separator);
    }

    public static String concatLines(Object text, Object separator) {
        return concat(text, separator);
    }

    public static String appendText(Object text, Object suffix) {
        return concat(text, suffix);
    }

    public static String formatWithPrefix(Object prefix, Object value) {
        return concat(prefix, value);
    }

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder builderOf(Object first, Object second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder buildWith(Object first, Object second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder joinText(Object first, Object second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder builderOf(Object first, Object second, Object third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * A new, empty builder for the text that is then set on {@code view} (the view's current text
     * is not part of it).
     */
    public static StringBuilder newBuilder(TextView view) {
        return new StringBuilder();
    }

    public static StringBuilder textBuilder(TextView view) {
        return new StringBuilder();
    }

    // ---------------------------------------------------------------------------------------
    // Searching and replacing

    public static boolean contains(CharSequence text, CharSequence part) {
        return text.toString().contains(part);
    }

    public static boolean containsText(CharSequence text, CharSequence part) {
        return contains(text, part);
    }

    public static boolean hasText(CharSequence text, CharSequence part) {
        return contains(text, part);
    }

    /** Whether the UDN carries the serial number. */
    public static boolean matches(CharSequence udn, CharSequence serial) {
        return contains(udn, serial);
    }

    public static boolean startsWithText(String text, String prefix) {
        return text.startsWith(prefix);
    }

    public static boolean isSameText(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Replaces every occurrence of {@code oldValue}, optionally ignoring case. */
    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.replace(oldValue, newValue);
        }
        Matcher matcher = Pattern.compile(Pattern.quote(oldValue), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(text);
        return matcher.replaceAll(Matcher.quoteReplacement(newValue));
    }

    public static String replaceText(String text, String oldValue, String newValue, boolean ignoreCase) {
        return replace(text, oldValue, newValue, ignoreCase);
    }

    public static String stripPrefix(String text, String oldValue, String newValue) {
        return replace(text, oldValue, newValue, false);
    }

    /**
     * Index of {@code part} in {@code text} from {@code startIndex}, or -1. The last argument is
     * the mask of the arguments Kotlin filled with their defaults; every caller gives the values
     * themselves or their defaults, so it changes nothing here.
     */
    public static int indexOf(String text, String part, int startIndex, boolean ignoreCase, int defaults) {
        if (!ignoreCase) {
            return text.indexOf(part, startIndex);
        }
        return text.toLowerCase(Locale.ROOT).indexOf(part.toLowerCase(Locale.ROOT), startIndex);
    }

    public static int indexOfText(String text, String part, int startIndex, boolean ignoreCase, int defaults) {
        return indexOf(text, part, startIndex, ignoreCase, defaults);
    }

    /**
     * Index of the last {@code part} in {@code text}, case-sensitive, or -1: the demo reads the
     * tag of "?id=main&tag=3" after the last "=".
     */
    public static int indexOfFrom(String text, String part, int defaults) {
        return text.lastIndexOf(part);
    }

    public static int indexOfChar(String text, char c, int startIndex, int defaults) {
        return text.indexOf(c, startIndex);
    }

    /** Splits at each of the delimiters; the pieces keep empty ones, as Kotlin's split does. */
    public static List<String> split(CharSequence text, String[] delimiters) {
        List<String> result = new ArrayList<>();
        String s = text.toString();
        int start = 0;
        while (true) {
            int best = -1;
            String found = null;
            for (String d : delimiters) {
                if (d.isEmpty()) {
                    continue;
                }
                int i = s.indexOf(d, start);
                if (i >= 0 && (best < 0 || i < best)) {
                    best = i;
                    found = d;
                }
            }
            if (best < 0) {
                result.add(s.substring(start));
                return result;
            }
            result.add(s.substring(start, best));
            start = best + found.length();
        }
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end >= start && Character.isWhitespace(text.charAt(end))) {
            end--;
        }
        return text.subSequence(start, end + 1);
    }

    /** Rejects a negative split limit, as Kotlin's split does. */
    public static void requireNonNegativeLimit(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
    }

    public static void resetState(int limit) {
        requireNonNegativeLimit(limit);
    }

    // ---------------------------------------------------------------------------------------
    // Debug logging: the message followed by the value

    public static String logValue(String message, Object value) {
        String text = message + value;
        Log.d(TAG, text);
        return text;
    }

    public static String logWithValue(String message, Object value) {
        return logValue(message, value);
    }

    public static String debugLog(String message, Object value) {
        return logValue(message, value);
    }

    public static String log(String message, Object value) {
        return logValue(message, value);
    }

    /** Logs that a network service was resolved, with the context it was resolved in. */
    public static void refreshPeers(Context context) {
        Log.d(TAG, "NSD service resolved in " + context);
    }

    // ---------------------------------------------------------------------------------------
    // Now-playing screen

    /** Adds a menu entry: its label (from {@code labelId}) and the action it stands for. */
    public static void addMenuEntry(Fragment fragment, int labelId, List<String> labels, List<String> actions,
                                    String action) {
        labels.add(fragment.getString(labelId));
        actions.add(action);
    }

    /** Sets the button's content description to the text {@code labelId}. */
    public static void applyLabel(View button, Fragment fragment, int labelId) {
        button.setContentDescription(fragment.getString(labelId));
    }

    public static void setContentDescription(View button, Fragment fragment, int labelId) {
        applyLabel(button, fragment, labelId);
    }

    /** Whether the current room of the screen plays from the source {@code name}. */
    public static boolean isCurrentInput(NowPlayingFragment fragment, String name) {
        return name.equals(Helpers.requireRoomInfoFromFragment(fragment).getCurrentSourceName());
    }

    public static boolean isSourceAvailable(NowPlayingFragment fragment, String name) {
        return isCurrentInput(fragment, name);
    }

    public static boolean hasInput(NowPlayingFragment fragment, String name) {
        return isCurrentInput(fragment, name);
    }
}
