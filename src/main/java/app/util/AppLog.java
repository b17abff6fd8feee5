package app.util;

import android.util.Log;

/**
 * The app's logger: the static calls (log, debug, d, logDebug, logMessage, checkMessage) log
 * under the app's tag; an instance logs its info, warnings and errors under its own tag (a
 * component's name), with the levels of android.util.Log.
 */
public final class AppLog {
    public static final String TAG = "AudioController";

    /** The logger of the app's own tag. */
    public static final AppLog INSTANCE = new AppLog();
    public static final AppLog instance = INSTANCE;

    private final String tag;

    public AppLog() {
        this(TAG);
    }

    public AppLog(String tag) {
        this.tag = tag;
    }

    // ---------------------------------------------------------------------------------------
    // Static: the app's tag

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void checkMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    // ---------------------------------------------------------------------------------------
    // An instance: its own tag

    /** Whether messages of this level (Log.DEBUG, Log.INFO ...) are logged for the tag. */
    public boolean isLoggable(int level) {
        return level >= Log.INFO || Log.isLoggable(tag, level);
    }

    /** Logs {@code format} filled with {@code args} at {@code level}. */
    public void log(int level, String format, Object[] args) {
        if (isLoggable(level)) {
            Log.println(level, tag, String.format(format, args));
        }
    }


    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
