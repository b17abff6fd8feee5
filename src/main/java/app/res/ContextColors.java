package app.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

/**
 * Colours, permissions and receivers of a Context, through androidx's ContextCompat (the same
 * calls, under the names the code uses).
 */
public final class ContextColors {
    private ContextColors() {
    }

    /** The colour of the resource {@code colorId} in the context's theme. */
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int resolveColor(Context context, int colorId) {
        return getColor(context, colorId);
    }

    public static int colorOf(Context context, int colorId) {
        return getColor(context, colorId);
    }

    public static int resolve(Context context, int colorId) {
        return getColor(context, colorId);
    }

    public static ColorStateList getColorStateList(Context context, int colorId) {
        return ContextCompat.getColorStateList(context, colorId);
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * Registers a receiver for the app's own broadcasts and the system's: it is not exported to
     * other apps.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
