/*
 * Picks a random placeholder album-art drawable and joins alternating key and value arguments into
 * a URL query string; kind is just an int stored by either constructor.
 */
package app.bundle;

import com.dalratix.av.musiccastcontroller.R;

import app.util.StringUtils;

/**
 * The placeholder album art and the query strings of the device requests. kind only matters to the
 * library half in CrashlyticsSettingsInternals.
 */
public final class CrashlyticsSettings {
    public int kind;

    public CrashlyticsSettings() {
        this(4);
    }

    public CrashlyticsSettings(int kind) {
        this.kind = kind;
    }

    public static int randomAlbumArtResource() {
        // p is uniform in [0, 4), so each drawable has about a one-in-four chance; p = 2.5 fails
        // the first test and passes the second, giving img_default_albumart2.
        double p = Math.random() * 4;
        if (p > 3) {
            return R.drawable.img_default_albumart1;
        } else if (p > 2) {
            return R.drawable.img_default_albumart2;
        } else if (p > 1) {
            return R.drawable.img_default_albumart3;
        } else {
            return R.drawable.img_default_albumart4;
        }
    }

    /**
     * Even indexes are keys and odd ones values: ("a", "1", "b", "2") yields "?a=1&b=2". An odd
     * count ends with a dangling "key=", no arguments yield "", and nothing is escaped.
     */
    public static String buildQueryString(final String... parts) {
        int length = parts.length;
        String s = "";
        int i = 0;
        while (true) {
            if (i >= length) {
                return s;
            }
            StringBuilder builder = StringUtils.newBuilder(s);
            String segment;
            // Only the first key gets '?'; every later key gets '&', and each key is followed by
            // '='.
            if (i % 2 == 0) {
                segment = ((i == 0) ? new StringBuilder().append('?').append(parts[i]) : new StringBuilder().append('&').append(parts[i])).append('=').toString();
            } else {
                segment = parts[i];
            }
            s = builder.append(segment).toString();
            ++i;
        }
    }

}
