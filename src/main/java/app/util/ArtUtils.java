package app.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

/**
 * The demo rooms' now-playing data, touch tests of the press-and-hold buttons, and track labels.
 *
 * Each of the five demo devices (control URLs "ControlUrlDemo0" to "ControlUrlDemo4") keeps a
 * demo volume of 0 to 15, and that volume picks the demo track shown for it: the previous and
 * next buttons of a demo room step the volume, and with it the track.
 */
public final class ArtUtils {
    private static final String DEMO_PREFIX = "ControlUrlDemo";
    private static final String[] DEMO_ALBUMS = {
            "Colors", "Butterfly", "My Life", "BEETHOVEN The Symphonies", "BACH Cello Suites", "SKY BLUE",
            "Jazz Night", "Classics", "GIG", "JUMP!", "LEGEND OF ROCK", "LIVE IN NEWYORK", "OUT OF THE BLUE",
            "Piano Solo", "Pop Melody Maker", "REFLECTION"
    };
    private static final int[] DEMO_ART = {
            R.drawable.img_default_albumart1, R.drawable.img_default_albumart2,
            R.drawable.img_default_albumart3, R.drawable.img_default_albumart4
    };

    /** Demo volumes of the demo devices 0 to 4; each starts on its own track. */
    public static int demoVolume0 = 0;
    public static int demoVolume1 = 1;
    public static int demoVolume2 = 2;
    public static int demoVolume3 = 3;
    public static int demoVolume4 = 4;

    private ArtUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Demo rooms

    /** The demo volume of the demo device with this control URL (device 0 for any other). */
    public static int demoIndexOf(String controlUrl) {
        if (controlUrl == null) {
            return demoVolume0;
        }
        switch (controlUrl) {
            case DEMO_PREFIX + "1":
                return demoVolume1;
            case DEMO_PREFIX + "2":
                return demoVolume2;
            case DEMO_PREFIX + "3":
                return demoVolume3;
            case DEMO_PREFIX + "4":
                return demoVolume4;
            default:
                return demoVolume0;
        }
    }

    public static int getDemoIndex(String controlUrl) {
        return demoIndexOf(controlUrl);
    }

    public static int indexOfSource(String controlUrl) {
        return demoIndexOf(controlUrl);
    }

    /** The volume one step down (NowPlayingFragment.setDemoVolume keeps it within 0..15). */
    public static int previousDemoVolume(String controlUrl) {
        return demoIndexOf(controlUrl) - 1;
    }

    public static int nextDemoVolume(String controlUrl) {
        return demoIndexOf(controlUrl) + 1;
    }

    public static String demoTitle(int index) {
        return "Demo Song " + (clampIndex(index) + 1);
    }

    public static String getDemoTitle(int index) {
        return demoTitle(index);
    }

    public static String demoArtist(int index) {
        return "Demo Artist";
    }

    public static String getDemoArtist(int index) {
        return demoArtist(index);
    }

    /** The album of the demo track (the same names the now-playing screen shows). */
    public static String getDemoDetail(int index) {
        return DEMO_ALBUMS[clampIndex(index)];
    }

    /** The cover of the demo track. */
    public static int getDemoArt(int index) {
        return DEMO_ART[clampIndex(index) % DEMO_ART.length];
    }

    public static int iconResourceFor(int index) {
        return getDemoArt(index);
    }

    /** The artwork key of a device: "demo" for the demo devices, "" for the others. */
    public static String getArtworkKey(String controlUrl) {
        return controlUrl != null && controlUrl.startsWith(DEMO_PREFIX) ? "demo" : "";
    }

    private static int clampIndex(int index) {
        return Math.max(0, Math.min(DEMO_ALBUMS.length - 1, index));
    }

    // ---------------------------------------------------------------------------------------
    // Touches and labels

    /** Whether the touch point of the event lies within the view's bounds. */
    public static boolean isTouchInside(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }

    /** As isTouchInside: true while the pointer stays on the view. */
    public static boolean isOutside(View view, MotionEvent event) {
        return isTouchInside(view, event);
    }

    /** Shows the builder's text followed by the number, for example "Track 3". */
    public static void setTextWithNumber(StringBuilder builder, Object number, TextView view) {
        view.setText(builder.append(number).toString());
    }
}
