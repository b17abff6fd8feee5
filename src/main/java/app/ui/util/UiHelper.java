/*
 * Collects static helpers for the app's UI layer: number, duration and distance formatting with a
 * locale-dependent decimal comma; trimming strings to UTF-8 or URL-encoded byte limits; HTML
 * entity decoding and MAC masking; and snackbar or toast messages that target a showing dialog
 * fragment's view or the main activity root. Screen checks convert the current window bounds to
 * density-independent pixels and compare them with fixed thresholds. Compatibility shims cover
 * older API levels, and the four static fields cache reflection lookups across calls. Font helpers
 * create unique cache files, copy streams and map content URIs. updateNowPlayingPopup rewrites the
 * popup's static views from the selected room's state.
 */
package app.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.Trace;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Preconditions;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager;

import app.json.AmazonMusicConfig;
import app.parser.ResponseParser;
import app.rooms.Checks;

import app.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;


import app.reporting.LocationPrefs;

import app.alexa.FeatureFlags;
import app.alexa.ViewUtils;

import app.model.AudioSettings;
import app.model.ChannelSettings;
import app.model.CdPlayInfo;
import app.model.RoomInfo;

import app.bundle.CrashlyticsSettings;
import app.artwork.ImageLoader;
import app.widget.WidgetService;
import app.base.ManagedFragment;
import app.util.FileTypes;

import window2.MetricsCalculator;
import window2.WindowDefaults;
import window2.WindowMetrics;

/**
 * Declares only static members, and being abstract it cannot be instantiated directly.
 */
public abstract class UiHelper {
    /**
     * Reflective handle on CompoundButton's private drawable field, used only below API 23. It
     * stays null when the lookup failed, and is reset to null after a failed read so later calls
     * return null straight away.
     */
    public static Field buttonDrawableField = null;
    /**
     * Set to true after the first lookup attempt, whether or not it succeeded, so a missing field
     * is never looked up again.
     */
    public static boolean reflectionChecked = false;
    /**
     * Reflective handle on Trace.isTagEnabled(long). Once it is set, isTraceEnabled no longer
     * tries Trace.isEnabled and always goes through this method.
     */
    public static Method isTagEnabledMethod = null;
    /**
     * The value of Trace.TRACE_TAG_APP, read by reflection together with isTagEnabledMethod. It
     * stays 0 until that lookup succeeds.
     */
    public static long traceTagApp = 0;

    /**
     * Chooses two decimals when screenWidth is below 100 and one decimal otherwise, then swaps the
     * separator for the default locale. Example: width 80 and value 3.456f give "3.46", or "3,46"
     * under German; width 120 gives "3.5". "###0" keeps at least one integer digit, so 0.5f
     * becomes "0.50" or "0.5".
     */
    public static final String formatDistance(int screenWidth, float value) {
        String strPattern = screenWidth < 100 ? "###0.00" : "###0.0";
        String strValue = new DecimalFormat(strPattern).format(value);
        Checks.checkNotNullExpressionValue(strValue, "strValue");
        return localizeDecimalSeparator(strValue);
    }

    /**
     * Formats signed seconds as minutes and seconds with two-digit padding, and minutes are not
     * wrapped into hours. Examples: 125 gives "02:05", -7 gives "-00:07", and 3725 gives "62:05".
     */
    public static final String formatDuration(int valueSec) {
        StringBuilder s = new StringBuilder();
        s.append(valueSec < 0 ? "-" : "");
        // The sign is written once up front, and minutes and seconds come from the absolute value,
        // so the remainder is never negative and no minus appears inside the digits.
        int value = Math.abs(valueSec);
        int mm = value / 60;
        int ss = value % 60;
        if (mm < 10) {
            s.append("0");
        }
        s.append(mm);
        s.append(":");
        if (ss < 10) {
            s.append("0");
        }
        s.append(ss);
        String string = s.toString();
        Checks.checkNotNullExpressionValue(string, "builder.toString()");
        return string;
    }

    /**
     * Never throws for a bad pattern: a null format gives "", and any exception from
     * String.format, such as a "%d" given a String, returns the format string itself unchanged.
     */
    public static final String formatSafely(String str, Object... argVal) {
        if (str != null) {
            try {
                Object[] copyOf = Arrays.copyOf(argVal, argVal.length);
                String format = String.format(str, Arrays.copyOf(copyOf, copyOf.length));
                Checks.checkNotNullExpressionValue(format, "format(format, *args)");
                str = format;
            } catch (Exception unused) {
            }
        } else {
            str = "";
        }
        return str;
    }

    /**
     * On API 23 and above this uses the public getter. On older versions it reads the private
     * field through the cached reflective handle, and returns null when the field is missing or
     * cannot be read.
     */
    public static Drawable getCompoundButtonDrawable(CompoundButton button) {
        if (Build.VERSION.SDK_INT >= 23) {
            return button.getButtonDrawable();
        }
        // The lookup and setAccessible run on the first pre-23 call only, and the flag is set even
        // after NoSuchFieldException.
        if (!reflectionChecked) {
            try {
                Field declaredField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                buttonDrawableField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("CompoundButtonCompat", "Failed to retrieve mButtonDrawable field", e);
            }
            reflectionChecked = true;
        }
        Field field = buttonDrawableField;
        if (field != null) {
            try {
                return (Drawable) field.get(button);
            } catch (IllegalAccessException e2) {
                Log.i("CompoundButtonCompat", "Failed to get button drawable via reflection", e2);
                // After an access failure the handle is dropped. Because reflectionChecked stays
                // true, every later pre-23 call returns null without retrying.
                buttonDrawableField = null;
            }
        }
        return null;
    }

    /**
     * Returns a path only for an existing directory on removable external storage. It splits the
     * path on "/Android" with StringUtils.split and returns the first piece, which is the part
     * before the app-specific folders.
     */
    public static String getExternalSdCardPath(File file) {
        if (file == null || !file.isDirectory() || !Environment.isExternalStorageRemovable(file)) {
            return null;
        }
        String path = file.getPath();
        Checks.checkNotNullExpressionValue(path, "file.path");
        String[] string = (String[]) StringUtils.split(path, new String[]{"/Android"}).toArray(new String[0]);
        // An empty split result gives null, the same as the guard above.
        if (!(string.length == 0)) {
            return string[0];
        }
        return null;
    }

    // Creates a new empty file with a unique name in the cache directory, or returns null.
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // The process id and thread id in the prefix give each thread in the process its own name
        // series, and the counter 0 to 99 gives up to 100 tries before null is returned.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile checks and creates in one step and returns false when the name
                // already exists. An IOException is treated the same way, and the loop moves on to
                // the next counter.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Inside MainActivity this shows a snackbar; for any other activity it shows a toast, and for
     * null it does nothing. displayLength 0 maps to Snackbar.LENGTH_SHORT (-1) and
     * Toast.LENGTH_SHORT (0). Any other value maps to Snackbar.LENGTH_LONG (0) and
     * Toast.LENGTH_LONG (1).
     */
    public static void showActivitySnackbar(int displayLength, FragmentActivity fragmentActivity, CharSequence text) {
        Checks.checkNotNullParameter(text, "text");
        if (fragmentActivity == null) {
            return;
        }
        int duration = displayLength == 0 ? -1 : 0;
        if (fragmentActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) fragmentActivity;
            List<Fragment> f = mainActivity.getSupportFragmentManager().getFragments();
            ManagedFragment managedFragment = null;
            // The loop keeps the last added ManagedFragment whose dialog is showing. A snackbar
            // attached there appears above the dialog instead of behind it.
            for (Fragment fragment : f) {
                if (fragment instanceof ManagedFragment) {
                    ManagedFragment managedFragment2 = (ManagedFragment) fragment;
                    if (managedFragment2.isAdded()) {
                        Dialog dialog = managedFragment2.getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            managedFragment = managedFragment2;
                        }
                    }
                }
            }
            // Uses the dialog fragment's fragmentView when there is one, and otherwise falls back
            // to the activity's rootView, including when that fragment's view is null.
            View currentRootView = (managedFragment != null ? managedFragment.fragmentView : null) != null ? managedFragment.fragmentView : mainActivity.rootView;
            if (currentRootView == null) {
                // A null root is reported through Checks.throwUninitializedProperty, and the throw
                // null that follows ends the method with an exception in any case.
                Checks.throwUninitializedProperty("rootView");
                throw null;
            }
            displaySnackbar(Snackbar.make(currentRootView, text, duration));
            return;
        }
        Toast.makeText(fragmentActivity, text, displayLength != 0 ? 1 : 0).show();
    }

    /**
     * Same as showActivitySnackbar, but i is a string resource id and i2 is the length flag: 0
     * means short, anything else long. For the snackbar, the text is resolved from the chosen
     * view's resources.
     */
    public static void showActivitySnackbarRes(FragmentActivity fragmentActivity, int i, int i2) {
        if (fragmentActivity == null) {
            return;
        }
        int duration = i2 == 0 ? -1 : 0;
        if (fragmentActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) fragmentActivity;
            List<Fragment> f = mainActivity.getSupportFragmentManager().getFragments();
            ManagedFragment managedFragment = null;
            // Same dialog search as above: the last added fragment with a showing dialog wins.
            for (Fragment fragment : f) {
                if (fragment instanceof ManagedFragment) {
                    ManagedFragment managedFragment2 = (ManagedFragment) fragment;
                    if (managedFragment2.isAdded()) {
                        Dialog dialog = managedFragment2.getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            managedFragment = managedFragment2;
                        }
                    }
                }
            }
            View currentRootView = (managedFragment != null ? managedFragment.fragmentView : null) != null ? managedFragment.fragmentView : mainActivity.rootView;
            if (currentRootView == null) {
                Checks.throwUninitializedProperty("rootView");
                throw null;
            }
            displaySnackbar(Snackbar.make(currentRootView, currentRootView.getResources().getText(i), duration));
            return;
        }
        Toast.makeText(fragmentActivity, i, i2 != 0 ? 1 : 0).show();
    }

    /**
     * True only for a MainActivity context whose current window is at least 480 dp tall and 640 dp
     * wide. Any other context gives false.
     */
    public static boolean isLargeScreen(Context context) {
        return isTallScreen(context) && isWideScreen(context, 640.0f);
    }

    public static final boolean isValidEmail(String emailText) {
        Checks.checkNotNullParameter(emailText, "str");
        return StringUtils.contains(emailText, "@") && StringUtils.contains(emailText, ".") && !emailText.endsWith("@") && !emailText.endsWith(".");
    }

    /**
     * Opens the URI read-only through the content resolver and maps the whole file read-only into
     * memory. A null descriptor and any IOException, including FileNotFoundException from
     * openFileDescriptor, give null. Other throwables are rethrown after the stream and descriptor
     * are closed.
     */
    public static MappedByteBuffer mapFontFile(Context context, Uri fontUri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ParcelFileDescriptor file = resolver.openFileDescriptor(fontUri, "r", null);
            if (file == null) {
                if (file != null) {
                    file.close();
                    return null;
                }
                return null;
            }
            try {
                FileInputStream inputStream = new FileInputStream(file.getFileDescriptor());
                try {
                    FileChannel channel = inputStream.getChannel();
                    long size = channel.size();
                    // A mapped buffer stays valid after its channel and file descriptor are
                    // closed, so the two closes below do not invalidate the returned buffer.
                    MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
                    inputStream.close();
                    file.close();
                    return map;
                } catch (Throwable th) {
                    try {
                        inputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                // The descriptor is closed on every failure path. If the rethrown error is an
                // IOException, the outer catch turns it into null.
                try {
                    file.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only presence is checked, so a key mapped to null passes. The message names the missing key,
     * and a null bundle fails with NullPointerException.
     */
    public static void requireBundleKey(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Bundle must contain ".concat(key));
        }
    }

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK (15), then returns false only for SMALL (1)
     * and NORMAL (2). LARGE, XLARGE and UNDEFINED (0) give true. A null context counts as NORMAL
     * and gives false, and an exception while reading the configuration gives false as well.
     */
    public static boolean isLargeScreenLayout(Context context) {
        int cfgScreenLayout;
        if (context != null) {
            try {
                cfgScreenLayout = context.getResources().getConfiguration().screenLayout & 15;
            } catch (Exception e) {
                return false;
            }
        } else {
            cfgScreenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;
        }
        if (cfgScreenLayout == 1 || cfgScreenLayout == 2) {
            return false;
        }
        return true;
    }

    /**
     * Runs ContentResolver.query with the framework signal behind the compat signal, or with none
     * when the compat signal is null. The cursor is returned as the resolver gives it, so it may
     * be null.
     */
    public static Cursor queryWithCancellation(ContentResolver contentResolver, Uri uri, String[] strArr, String str, String[] strArr2, String str2, androidx.core.os.CancellationSignal cancellationSignal) {
        CancellationSignal signal;
        try {
            if (cancellationSignal != null) {
                // Locking on the compat object keeps two callers from creating two framework
                // signals for the same compat signal.
                // The framework signal is created lazily. If the compat signal was already
                // cancelled, the new signal is cancelled at once, so the query aborts
                // instead of running.
                signal = (CancellationSignal) cancellationSignal.getCancellationSignalObject();
            } else {
                signal = null;
            }
            return contentResolver.query(uri, strArr, str, strArr2, str2, signal);
        } catch (Exception e) {
            // Converts the framework OperationCanceledException into the androidx one so that
            // callers only need to catch the compat type. Any other exception is rethrown as it
            // is.
            if (e instanceof OperationCanceledException) {
                throw new androidx.core.os.OperationCanceledException();
            }
            throw e;
        }
    }

    /**
     * The default locale is read on every call, so a language change takes effect immediately. For
     * the 17 listed language codes, dots become commas through StringUtils.replace. Example: "3.5"
     * becomes "3,5" under "de" and stays "3.5" under "en".
     */
    public static final String localizeDecimalSeparator(String strOrg) {
        Checks.checkNotNullParameter(strOrg, "strOrg");
        if (ResponseParser.listOfElements(Arrays.copyOf(new String[]{"da", "fi", "fr", "de", "in", "it", "nl", "nb", "pl", "pt", "es", "sv", "tr", "uk", "vi", "ru", "cs"}, 17)).contains(Locale.getDefault().getLanguage())) {
            return StringUtils.replace(strOrg, ".", ",", false);
        }
        return strOrg;
    }

    /**
     * Decodes six fixed named entities by chained regex replacements, where each step works on the
     * previous step's output. Numeric entities such as "&#39;" are left as they are. Because
     * &quot; and &apos; are decoded after &amp;, "&amp;quot;" ends up as a plain double quote.
     */
    public static final String unescapeHtmlEntities(String s) {
        Pattern pattern = Pattern.compile("&lt;");
        Checks.checkNotNullExpressionValue(pattern, "compile(pattern)");
        String s1 = pattern.matcher(s).replaceAll("<");
        Checks.checkNotNullExpressionValue(s1, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        Pattern pattern1 = Pattern.compile("&gt;");
        Checks.checkNotNullExpressionValue(pattern1, "compile(pattern)");
        String s2 = pattern1.matcher(s1).replaceAll(">");
        Checks.checkNotNullExpressionValue(s2, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        Pattern pattern2 = Pattern.compile("&amp;");
        Checks.checkNotNullExpressionValue(pattern2, "compile(pattern)");
        // Order matters here: &amp; is decoded after &lt; and &gt;, so "&amp;lt;" comes out as the
        // literal text "&lt;" rather than "<". Moving this step earlier would change that result.
        String s3 = pattern2.matcher(s2).replaceAll("&");
        Checks.checkNotNullExpressionValue(s3, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        Pattern pattern3 = Pattern.compile("&apos;");
        Checks.checkNotNullExpressionValue(pattern3, "compile(pattern)");
        String s4 = pattern3.matcher(s3).replaceAll("'");
        Checks.checkNotNullExpressionValue(s4, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        Pattern pattern4 = Pattern.compile("&quot;");
        Checks.checkNotNullExpressionValue(pattern4, "compile(pattern)");
        String s5 = pattern4.matcher(s4).replaceAll("\"");
        Checks.checkNotNullExpressionValue(s5, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        // &nbsp; becomes an ordinary space (U+0020), not a no-break space character.
        Pattern pattern5 = Pattern.compile("&nbsp;");
        Checks.checkNotNullExpressionValue(pattern5, "compile(pattern)");
        String s6 = pattern5.matcher(s5).replaceAll(" ");
        Checks.checkNotNullExpressionValue(s6, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        return s6;
    }

    /**
     * API 23 added the single-argument overload. Older versions need the form that also takes a
     * Context, which uses the view's own context here.
     */
    public static void setTextAppearanceCompat(TextView textView, int resType) {
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(resType);
        } else {
            textView.setTextAppearance(textView.getContext(), resType);
        }
    }

    /**
     * Returns str unchanged when its UTF-8 form fits in maxLen bytes. Otherwise it cuts to at most
     * maxLen chars, then drops one char at a time until the bytes fit. Example: maxLen 5 and
     * "héllo!" (7 bytes) gives "héllo" (6 bytes), then "héll" (5 bytes). maxLen 0 gives "". A
     * negative maxLen makes substring throw, and the catch then returns the original string.
     */
    public static final String trimStringToMaxBytes(int maxLen, String str) {
        Checks.checkNotNullParameter(str, "str");
        try {
            String strNew = str;
            Charset charset = Charset.forName("UTF-8");
            Checks.checkNotNullExpressionValue(charset, "forName(charsetName)");
            byte[] bytes = strNew.getBytes(charset);
            Checks.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            if (bytes.length > maxLen) {
                // Every char needs at least one UTF-8 byte, so a string longer than maxLen chars
                // cannot fit. Cutting it first saves loop iterations.
                if (strNew.length() > maxLen) {
                    String substring = strNew.substring(0, maxLen);
                    Checks.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    strNew = substring;
                }
                // Each pass re-encodes the whole shortened string, because the byte cost of the
                // dropped char is not known without encoding.
                while (true) {
                    Charset charset2 = Charset.forName("UTF-8");
                    Checks.checkNotNullExpressionValue(charset2, "forName(charsetName)");
                    byte[] bytes2 = strNew.getBytes(charset2);
                    Checks.checkNotNullExpressionValue(bytes2, "this as java.lang.String).getBytes(charset)");
                    if (bytes2.length <= maxLen) {
                        break;
                    }
                    String substring2 = strNew.substring(0, strNew.length() - 1);
                    Checks.checkNotNullExpressionValue(substring2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    strNew = substring2;
                }
                LocationPrefs.checkMessage("trimStrToMaxBytes newStr=" + strNew);
                return strNew;
            }
        } catch (Exception e) {
            LocationPrefs.checkLogMessage("trimStrToMaxBytes Exception " + e.getMessage());
        }
        return str;
    }

    /**
     * Like trimUrlEncodedToMaxBytes(String), with the limit for the URL-encoded form given:
     * characters are dropped from the end until the encoded form has at most maxBytes bytes.
     */
    public static final String trimUrlEncodedToMaxBytes(int maxBytes, String str) {
        Checks.checkNotNullParameter(str, "str");
        try {
            String strNew = str;
            // URLEncoder writes a space as "+" and each byte of other special chars as "%XX", so
            // one char can cost up to nine bytes. Example: maxBytes 6 and "a b/c" encodes to
            // "a+b%2Fc" (7 bytes), so "c" is dropped and "a+b%2F" fits. An empty string encodes to
            // 0 bytes, so the loop stops there for any maxBytes of zero or more.
            while (URLEncoder.encode(strNew, "UTF-8").getBytes(StandardCharsets.UTF_8).length > maxBytes) {
                strNew = strNew.substring(0, strNew.length() - 1);
            }
            return strNew;
        } catch (Exception e) {
            LocationPrefs.checkLogMessage("trimStrToURLEncodedMaxBytes Exception " + e.getMessage());
        }
        return str;
    }

    /**
     * The same trimming with a fixed limit of 256 encoded bytes, plus a pre-cut to 256 chars.
     * Example: 100 "é" chars encode to 6 bytes each (600 bytes) and are trimmed to 42 chars (252
     * bytes), since 43 chars would need 258.
     */
    public static final String trimUrlEncodedToMaxBytes(String str) {
        Checks.checkNotNullParameter(str, "str");
        try {
            String strNew = str;
            String enc = URLEncoder.encode(strNew, "UTF-8");
            Checks.checkNotNullExpressionValue(enc, "encode(strNew, \"UTF-8\")");
            byte[] bytes = enc.getBytes(StandardCharsets.UTF_8);
            Checks.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            if (bytes.length > 256) {
                // Even an unencoded char takes at least one encoded byte, so anything over 256
                // chars cannot fit and is cut before the loop.
                if (strNew.length() > 256) {
                    String substring = strNew.substring(0, 256);
                    Checks.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    strNew = substring;
                }
                while (true) {
                    String enc2 = URLEncoder.encode(strNew, "UTF-8");
                    Checks.checkNotNullExpressionValue(enc2, "encode(strNew, \"UTF-8\")");
                    byte[] bytes2 = enc2.getBytes(StandardCharsets.UTF_8);
                    Checks.checkNotNullExpressionValue(bytes2, "this as java.lang.String).getBytes(charset)");
                    if (bytes2.length <= 256) {
                        break;
                    }
                    String substring2 = strNew.substring(0, strNew.length() - 1);
                    Checks.checkNotNullExpressionValue(substring2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    strNew = substring2;
                }
                LocationPrefs.checkMessage("trimStrToURLEncodedMaxBytes newStr=" + strNew);
                return strNew;
            }
        } catch (Exception e) {
            LocationPrefs.checkLogMessage("trimStrToURLEncodedMaxBytes Exception " + e.getMessage());
        }
        return str;
    }

    /**
     * Delegates to TextViewCompat, which returns the inner callback when the argument is its own
     * wrapper and the argument itself otherwise, undoing wrapActionModeCallback below.
     */
    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback originalCallback) {
        return TextViewCompat.unwrapCustomSelectionActionModeCallback(originalCallback);
    }

    /**
     * Shows a toast with the text of resId; nothing without a context.
     */
    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    /**
     * Does nothing unless the popup is showing and a room exists for its widget id. The current
     * source picks the branch: "netusb" fills text, controls, play icon and album art from
     * playInfo; "cd" fills them from cdPlayInfo; any other source hides the controls and dismisses
     * the popup player. Every view field is null-checked and skipped when null. Since it writes to
     * views, it has to run on the thread that owns them.
     */
    public static void updateNowPlayingPopup() {
        if (!AppWidgetServiceManager.PlayPopup.isShowing) {
            return;
        }
        String powerClickAction = WidgetService.powerClickAction;
        RoomInfo room = FileTypes.findRoom(AppWidgetServiceManager.PlayPopup.widgetId);
        if (room == null) {
            return;
        }
        // Network-source branch. All text, visibility and art below come from playInfo and the
        // room's device and sync data.
        if (Checks.areEqual("netusb", room.getCurrentSourceName())) {
            AudioSettings playInfo = room.playInfo;
            if (playInfo != null) {
                String strLine1;
                String strLine2;
                String titleStr = playInfo.track;
                if (titleStr != null && titleStr.length() > 0) {
                    strLine1 = playInfo.track;
                    Checks.checkNotNull(strLine1);
                    String artistStr = playInfo.artist;
                    if (artistStr != null && artistStr.length() > 0) {
                        String albumStr = playInfo.album;
                        if (albumStr != null && albumStr.length() > 0) {
                            String artist = playInfo.artist;
                            Checks.checkNotNull(artist);
                            String album = playInfo.album;
                            Checks.checkNotNull(album);
                            strLine2 = artist + " - " + album;
                        } else {
                            strLine2 = playInfo.artist;
                            Checks.checkNotNull(strLine2);
                        }
                    } else {
                        String albumStr = playInfo.album;
                        if (albumStr == null || albumStr.length() <= 0) {
                            strLine2 = "";
                        } else {
                            strLine2 = playInfo.album;
                            Checks.checkNotNull(strLine2);
                        }
                    }
                } else {
                    String artistStr = playInfo.artist;
                    if (artistStr == null || artistStr.length() <= 0) {
                        String albumStr = playInfo.album;
                        if (albumStr != null && albumStr.length() > 0) {
                            strLine1 = playInfo.album;
                            Checks.checkNotNull(strLine1);
                            strLine2 = "";
                        } else {
                            strLine2 = "";
                            strLine1 = "";
                        }
                    } else {
                        strLine1 = playInfo.artist;
                        Checks.checkNotNull(strLine1);
                        String albumStr = playInfo.album;
                        if (albumStr == null || albumStr.length() <= 0) {
                            strLine2 = "";
                        } else {
                            strLine2 = playInfo.album;
                            Checks.checkNotNull(strLine2);
                        }
                    }
                }
                TextView textView2 = AppWidgetServiceManager.PlayPopup.titleText;
                if (textView2 != null) {
                    textView2.setText(strLine1);
                }
                TextView textView3 = AppWidgetServiceManager.PlayPopup.subtitleText;
                if (textView3 != null) {
                    textView3.setText(strLine2);
                }
                // When neither number flag is set, the header and footer are GONE and the center
                // and right icons follow their own flags. Otherwise the center and right icons are
                // GONE, the footer shows the skip-forward seconds and the header shows the
                // skip-backward seconds, each INVISIBLE when its flag is missing. INVISIBLE (4)
                // keeps its space in the layout, while GONE (8) frees it.
                int footerFlag = FeatureFlags.FOOTER_NUMBER;
                if (!playInfo.isSupported(footerFlag) && !playInfo.isSupported(FeatureFlags.HEADER_NUMBER)) {
                    View view5 = AppWidgetServiceManager.PlayPopup.footerView;
                    if (view5 != null) {
                        view5.setVisibility(8);
                    }
                    View view6 = AppWidgetServiceManager.PlayPopup.headerView;
                    if (view6 != null) {
                        view6.setVisibility(8);
                    }
                    if (playInfo.isSupported(FeatureFlags.CENTER_BUTTON)) {
                        ImageView imageView4 = AppWidgetServiceManager.PlayPopup.iconCenter;
                        if (imageView4 != null) {
                            imageView4.setVisibility(0);
                        }
                    } else {
                        ImageView imageView4 = AppWidgetServiceManager.PlayPopup.iconCenter;
                        if (imageView4 != null) {
                            imageView4.setVisibility(4);
                        }
                    }
                    if (playInfo.isSupported(FeatureFlags.RIGHT_BUTTON)) {
                        ImageView imageView5 = AppWidgetServiceManager.PlayPopup.iconRight;
                        if (imageView5 != null) {
                            imageView5.setVisibility(0);
                        }
                    } else {
                        ImageView imageView5 = AppWidgetServiceManager.PlayPopup.iconRight;
                        if (imageView5 != null) {
                            imageView5.setVisibility(4);
                        }
                    }
                } else {
                    ImageView imageView2 = AppWidgetServiceManager.PlayPopup.iconCenter;
                    if (imageView2 != null) {
                        imageView2.setVisibility(8);
                    }
                    ImageView imageView3 = AppWidgetServiceManager.PlayPopup.iconRight;
                    if (imageView3 != null) {
                        imageView3.setVisibility(8);
                    }
                    if (playInfo.isSupported(footerFlag)) {
                        View view = AppWidgetServiceManager.PlayPopup.footerView;
                        if (view != null) {
                            view.setVisibility(0);
                        }
                        TextView textView4 = AppWidgetServiceManager.PlayPopup.infoText;
                        if (textView4 != null) {
                            textView4.setText(String.valueOf(playInfo.getSkipForwardSeconds()));
                        }
                    } else {
                        View view2 = AppWidgetServiceManager.PlayPopup.footerView;
                        if (view2 != null) {
                            view2.setVisibility(4);
                        }
                    }
                    if (playInfo.isSupported(FeatureFlags.HEADER_NUMBER)) {
                        View view3 = AppWidgetServiceManager.PlayPopup.headerView;
                        if (view3 != null) {
                            view3.setVisibility(0);
                        }
                        TextView textView5 = AppWidgetServiceManager.PlayPopup.statusText;
                        if (textView5 != null) {
                            textView5.setText(String.valueOf(playInfo.getSkipBackwardSeconds()));
                        }
                    } else {
                        View view4 = AppWidgetServiceManager.PlayPopup.headerView;
                        if (view4 != null) {
                            view4.setVisibility(4);
                        }
                    }
                }
                // The left icon's visibility depends only on PLAY_BUTTON, whichever layout was
                // chosen above.
                if (playInfo.isSupported(FeatureFlags.PLAY_BUTTON)) {
                    ImageView imageView6 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView6 != null) {
                        imageView6.setVisibility(0);
                    }
                } else {
                    ImageView imageView7 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView7 != null) {
                        imageView7.setVisibility(4);
                    }
                }
            } else {
                // Without playInfo only the left icon's image is reset. Text, visibility and art
                // keep their last values.
                ImageView imageView8 = AppWidgetServiceManager.PlayPopup.iconLeft;
                if (imageView8 != null) {
                    imageView8.setImageResource(R.drawable.ic_round_play_arrow_24);
                }
            }
            // Icon choice: with STOP but no PAUSE, "play" shows the stop icon. With PAUSE, "play"
            // shows the pause icon. Every other case shows the play arrow. Example: STOP and PAUSE
            // both supported with playback "play" takes the PAUSE branch and shows the pause icon.
            if (playInfo != null && playInfo.isSupported(FeatureFlags.STOP) && !playInfo.isSupported(FeatureFlags.PAUSE)) {
                if (Checks.areEqual("play", playInfo.playback)) {
                    ImageView imageView9 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView9 != null) {
                        imageView9.setImageResource(R.drawable.ic_round_stop_24);
                    }
                } else if (Checks.areEqual("stop", playInfo.playback)) {
                    ImageView imageView10 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView10 != null) {
                        imageView10.setImageResource(R.drawable.ic_round_play_arrow_24);
                    }
                } else {
                    ImageView imageView11 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView11 != null) {
                        imageView11.setImageResource(R.drawable.ic_round_play_arrow_24);
                    }
                }
            } else if (playInfo != null && playInfo.isSupported(FeatureFlags.PAUSE)) {
                if (Checks.areEqual("play", playInfo.playback)) {
                    ImageView imageView12 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView12 != null) {
                        imageView12.setImageResource(R.drawable.ic_round_pause_24);
                    }
                } else if (Checks.areEqual("pause", playInfo.playback)) {
                    ImageView imageView13 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView13 != null) {
                        imageView13.setImageResource(R.drawable.ic_round_play_arrow_24);
                    }
                } else {
                    ImageView imageView14 = AppWidgetServiceManager.PlayPopup.iconLeft;
                    if (imageView14 != null) {
                        imageView14.setImageResource(R.drawable.ic_round_play_arrow_24);
                    }
                }
            } else {
                ImageView imageView15 = AppWidgetServiceManager.PlayPopup.iconLeft;
                if (imageView15 != null) {
                    imageView15.setImageResource(R.drawable.ic_round_play_arrow_24);
                }
            }
            String ipStr = room.deviceInfo.ipAddress;
            ChannelSettings syncSource = room.syncSource;
            String syncHash = syncSource != null ? syncSource.tag : null;
            String strUrl = "";
            if (playInfo != null) {
                String strAlbumArtUrl = playInfo.getAlbumArtUrl();
                if (strAlbumArtUrl != null && strAlbumArtUrl.length() > 0) {
                    strUrl = "http://" + ipStr + playInfo.getAlbumArtUrl();
                }
            }
            // Art is reloaded only when the album art id differs from lastSelectedId. The id is
            // stored before loading, so repeated refreshes for the same art skip it. A placeholder
            // is set first: a fixed image for one specific sync tag, and otherwise the resource
            // returned by randomAlbumArtResource.
            if (playInfo != null && AppWidgetServiceManager.PlayPopup.lastSelectedId != playInfo.getAlbumArtId()) {
                AppWidgetServiceManager.PlayPopup.lastSelectedId = playInfo.getAlbumArtId();
                if (Checks.areEqual("pandora", syncHash)) {
                    ImageView imageView16 = AppWidgetServiceManager.PlayPopup.albumArtImage;
                    if (imageView16 != null) {
                        imageView16.setImageResource(R.drawable.img_noalbumart_for_pandora);
                    }
                } else {
                    ImageView imageView17 = AppWidgetServiceManager.PlayPopup.albumArtImage;
                    if (imageView17 != null) {
                        imageView17.setImageResource(CrashlyticsSettings.randomAlbumArtResource());
                    }
                }
                ImageView imageView18 = AppWidgetServiceManager.PlayPopup.albumArtImage;
                // The loader needs the art view's context, so no load starts while that view is
                // missing. The URL with "for_nowplaying" appended and the sync tag are handed to
                // ImageLoader, which then loads strUrl.
                if ((imageView18 != null ? imageView18.getContext() : null) != null) {
                    Object loadingKeys = ImageLoader.loadingKeys;
                    ImageView imageView19 = AppWidgetServiceManager.PlayPopup.albumArtImage;
                    Checks.checkNotNull(imageView19);
                    Context contextImageViewContext = imageView19.getContext();
                    Checks.checkNotNullExpressionValue(contextImageViewContext, "img_albumart!!.context");
                    ImageView imageView20 = AppWidgetServiceManager.PlayPopup.albumArtImage;
                    String strZ = strUrl.concat("for_nowplaying");
                    new ImageLoader(contextImageViewContext, imageView20, null, strZ, syncHash, null).loadImage(strUrl);
                    return;
                }
                return;
            }
            return;
        }
        // Any source other than network or CD hides all three icons (INVISIBLE) and removes the
        // header and footer (GONE). The text and art are left unchanged, and the popup player is
        // dismissed when present.
        if (!Checks.areEqual("cd", room.getCurrentSourceName())) {
            ImageView imageView21 = AppWidgetServiceManager.PlayPopup.iconLeft;
            if (imageView21 != null) {
                imageView21.setVisibility(4);
            }
            ImageView imageView22 = AppWidgetServiceManager.PlayPopup.iconCenter;
            if (imageView22 != null) {
                imageView22.setVisibility(4);
            }
            ImageView imageView23 = AppWidgetServiceManager.PlayPopup.iconRight;
            if (imageView23 != null) {
                imageView23.setVisibility(4);
            }
            View view7 = AppWidgetServiceManager.PlayPopup.headerView;
            if (view7 != null) {
                view7.setVisibility(8);
            }
            View view8 = AppWidgetServiceManager.PlayPopup.footerView;
            if (view8 != null) {
                view8.setVisibility(8);
            }
            AmazonMusicConfig amazonMusicConfig = AppWidgetServiceManager.PlayPopup.popupPlayer;
            if (amazonMusicConfig != null) {
                amazonMusicConfig.dismiss();
                return;
            }
            return;
        }
        // CD branch. Nothing changes when cdPlayInfo is null. Otherwise the art is set to the CD
        // input icon on every call.
        CdPlayInfo rdsInfo = room.cdPlayInfo;
        if (rdsInfo != null) {
            int iconRes = R.drawable.ic_input_cd_s;
            ImageView imageView24 = AppWidgetServiceManager.PlayPopup.albumArtImage;
            if (imageView24 != null) {
                imageView24.setImageResource(iconRes);
            }
            String time = "";
            // Only "ready" fills the text: a positive trackNumber shows the track label followed by
            // it, otherwise playTime formatted as mm:ss. "not_ready" blanks the title and anything else
            // shows the no-disc text; in both, the subtitle is "".
            if (Checks.areEqual("ready", rdsInfo.deviceStatus)) {
                if (rdsInfo.trackNumber > 0) {
                    TextView titleView = AppWidgetServiceManager.PlayPopup.titleText;
                    if (titleView != null) {
                        StringBuilder tracktxt = new StringBuilder();
                        TextView textView6 = AppWidgetServiceManager.PlayPopup.titleText;
                        Checks.checkNotNull(textView6);
                        // The localized track label and a space are passed, together with the
                        // track number and the title view, to ViewUtils.appendAndSetText.
                        ViewUtils.appendAndSetText(tracktxt.append(textView6.getContext().getString(R.string.text_track)).append(' '), rdsInfo.trackNumber, titleView);
                    }
                } else {
                    TextView titleView = AppWidgetServiceManager.PlayPopup.titleText;
                    if (titleView != null) {
                        titleView.setText(formatDuration(rdsInfo.playTime));
                    }
                }
                // The subtitle joins track, artist and album with " - ", skipping empty parts.
                // Example: track "A", empty artist and album "C" give "A - C".
                String date = rdsInfo.track;
                if (date != null && date.length() > 0) {
                    time = "" + rdsInfo.track;
                }
                String reserve = rdsInfo.artist;
                if (reserve != null && reserve.length() > 0) {
                    if (time.length() > 0) {
                        time = time.concat(" - ");
                    }
                    time = new StringBuilder(time).append(rdsInfo.artist).toString();
                }
                String time2 = rdsInfo.album;
                if (time2 != null && time2.length() > 0) {
                    if (time.length() > 0) {
                        time = time.concat(" - ");
                    }
                    time = new StringBuilder(time).append(rdsInfo.album).toString();
                }
                TextView subtitleView = AppWidgetServiceManager.PlayPopup.subtitleText;
                if (subtitleView != null) {
                    subtitleView.setText(time);
                }
            } else if (Checks.areEqual("not_ready", rdsInfo.deviceStatus)) {
                TextView titleView = AppWidgetServiceManager.PlayPopup.titleText;
                if (titleView != null) {
                    titleView.setText("");
                }
                TextView subtitleView = AppWidgetServiceManager.PlayPopup.subtitleText;
                if (subtitleView != null) {
                    subtitleView.setText(time);
                }
            } else {
                TextView titleView = AppWidgetServiceManager.PlayPopup.titleText;
                if (titleView != null) {
                    titleView.setText(R.string.text_no_disc);
                }
                TextView subtitleView = AppWidgetServiceManager.PlayPopup.subtitleText;
                if (subtitleView != null) {
                    subtitleView.setText(time);
                }
            }
            // In the CD branch all three icons are always shown, and the header and footer are
            // always removed.
            ImageView imageView25 = AppWidgetServiceManager.PlayPopup.iconLeft;
            if (imageView25 != null) {
                imageView25.setVisibility(0);
            }
            ImageView imageView26 = AppWidgetServiceManager.PlayPopup.iconCenter;
            if (imageView26 != null) {
                imageView26.setVisibility(0);
            }
            ImageView imageView27 = AppWidgetServiceManager.PlayPopup.iconRight;
            if (imageView27 != null) {
                imageView27.setVisibility(0);
            }
            View view9 = AppWidgetServiceManager.PlayPopup.headerView;
            if (view9 != null) {
                view9.setVisibility(8);
            }
            View view10 = AppWidgetServiceManager.PlayPopup.footerView;
            if (view10 != null) {
                view10.setVisibility(8);
            }
            // playback drives the left icon: "play" shows pause, everything else the play
            // arrow.
            String str3 = rdsInfo.playback;
            if (Checks.areEqual("play", str3)) {
                ImageView imageView28 = AppWidgetServiceManager.PlayPopup.iconLeft;
                if (imageView28 != null) {
                    imageView28.setImageResource(R.drawable.ic_round_pause_24);
                    return;
                }
                return;
            }
            if (Checks.areEqual("pause", str3)) {
                ImageView imageView29 = AppWidgetServiceManager.PlayPopup.iconLeft;
                if (imageView29 != null) {
                    imageView29.setImageResource(R.drawable.ic_round_play_arrow_24);
                    return;
                }
                return;
            }
            ImageView imageView30 = AppWidgetServiceManager.PlayPopup.iconLeft;
            if (imageView30 != null) {
                imageView30.setImageResource(R.drawable.ic_round_play_arrow_24);
            }
        }
    }

    /**
     * Wraps only on API 26 and 27 and only for a non-null callback. On every other version, or for
     * null, the original is returned unchanged, and unwrapActionModeCallback then gives it back as
     * is.
     */
    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback originalCallback, TextView textView) {
        int sdkInt = Build.VERSION.SDK_INT;
        return (sdkInt < 26 || sdkInt > 27 || originalCallback == null) ? originalCallback : TextViewCompat.wrapCustomSelectionActionModeCallback(textView, originalCallback);
    }

    /**
     * Removes the colons, drops the first six remaining characters and puts six asterisks in
     * front. Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", then "DDEEFF", then
     * "******DDEEFF". Null input, or input of at most six characters, is returned unchanged.
     */
    public static final String maskMacAddress(String input) {
        if (input != null && input.length() > 6) {
            String macAddressTmp = StringUtils.replace(input, ":", "", false);
            String subString = macAddressTmp.substring(6);
            Checks.checkNotNullExpressionValue(subString, "this as java.lang.String).substring(startIndex)");
            String macAddressReturn = "******".concat(subString);
            return macAddressReturn;
        }
        return input;
    }

    /**
     * Sets the bottom padding so that the last baseline sits bottom pixels above the view's bottom
     * edge. Font bottom and descent are positive, measured below the baseline. Example: bottom 20
     * with descent 5 gives padding 15. When bottom is not larger than the metric, the padding is
     * left unchanged. A negative value fails in Preconditions with IllegalArgumentException.
     */
    public static void setTextBottomPadding(TextView textView, int bottom) {
        Preconditions.checkArgumentNonnegative(bottom);
        Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
        // With font padding included, TextView reserves space down to the font's bottom, and
        // without it only down to the descent, so the metric subtracted has to match that setting.
        int fontMetricsInt = textView.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
        if (bottom > Math.abs(fontMetricsInt)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), bottom - fontMetricsInt);
        }
    }

    public static void setTextTopPadding(TextView textView, int top) {
        Preconditions.checkArgumentNonnegative(top);
        // API 28+ delegates to the platform; the calculation below serves older versions.
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setFirstBaselineToTopHeight(top);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt1 = textView.getPaint().getFontMetricsInt();
        // Top and ascent are negative, measured above the baseline, so top plus the metric leaves
        // the padding still needed. Example: top 32 with ascent -24 gives a top padding of 8. When
        // top does not exceed the metric's size, the padding stays unchanged.
        int fontMetricsInt = textView.getIncludeFontPadding() ? fontMetricsInt1.top : fontMetricsInt1.ascent;
        if (top > Math.abs(fontMetricsInt)) {
            textView.setPadding(textView.getPaddingLeft(), top + fontMetricsInt, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }

    /**
     * Appends "null", or the class name, "{" and the hex identity hash, such as "Foo{1a2b3c". No
     * closing brace is added. Anonymous classes have an empty simple name, so the full name after
     * its last dot is used, for example "Outer$1".
     */
    public static void appendObjectIdentity(Object obj, StringBuilder sb) {
        String str;
        if (obj == null) {
            str = "null";
        } else {
            String simpleClassName = obj.getClass().getSimpleName();
            if (simpleClassName.length() <= 0) {
                simpleClassName = obj.getClass().getName();
                // 46 is the char code of '.', so this finds where the package prefix ends.
                int dotPos = simpleClassName.lastIndexOf(46);
                if (dotPos > 0) {
                    simpleClassName = simpleClassName.substring(dotPos + 1);
                }
            }
            sb.append(simpleClassName);
            sb.append('{');
            str = Integer.toHexString(System.identityHashCode(obj));
        }
        sb.append(str);
    }

    /**
     * A null argument is skipped and an IOException from close is ignored. Unchecked exceptions
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The input stream is closed in finally even when copying throws. If openRawResource throws,
     * in is still null and closeQuietly skips it.
     */
    public static boolean copyRawResourceToFile(File file, Resources res, int resId) {
        InputStream in = null;
        try {
            in = res.openRawResource(resId);
            return copyStreamToFile(file, in);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Overwrites the file with the rest of the stream. It returns true at end of stream and false
     * after a logged IOException, and rethrows any other throwable. The input stream is not closed
     * here, so the caller stays responsible for it.
     */
    public static boolean copyStreamToFile(File file, InputStream in) {
        // allowThreadDiskWrites returns the previous policy. Each of the three exits below closes
        // the output and restores that policy, so the relaxed policy does not stay on the calling
        // thread.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(file, false);
                // Copies in 1024-byte chunks, writing only the bytes read, until read returns -1.
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead != -1) {
                        out.write(buffer, 0, bytesRead);
                    } else {
                        closeQuietly(out);
                        StrictMode.setThreadPolicy(originalPolicy);
                        return true;
                    }
                }
            } catch (IOException e) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
                closeQuietly(out);
                StrictMode.setThreadPolicy(originalPolicy);
                return false;
            }
        } catch (Throwable th) {
            closeQuietly(out);
            StrictMode.setThreadPolicy(originalPolicy);
            throw th;
        }
    }

    public static void displaySnackbar(Snackbar sbk) {
        Snackbar sbk2 = sbk;
        ((SnackbarContentLayout) ((android.view.ViewGroup) sbk2.getView()).getChildAt(0)).getMessageView().setMaxLines(5);
        // show() hands the snackbar to the shared manager: a snackbar that is already current
        // only gets its timeout restarted, otherwise it replaces any pending one. On API 29+ the
        // duration (except -2) is recomputed with the accessibility manager.
        sbk2.show();
    }

    /**
     * i is a string resource id and i2 the length flag: 0 means LENGTH_SHORT (-1), anything else
     * LENGTH_LONG (0). A null view does nothing, and exceptions such as a missing resource or no
     * suitable parent for the snackbar are swallowed.
     */
    public static void showViewSnackbarRes(View rootView, int i, int i2) {
        if (rootView == null) {
            return;
        }
        int duration = i2 == 0 ? -1 : 0;
        try {
            Snackbar sbkbuild = Snackbar.make(rootView, rootView.getResources().getText(i), duration);
            displaySnackbar(sbkbuild);
        } catch (Exception e) {
        }
    }

    /**
     * The same as showViewSnackbarRes with literal text. The null check on text runs before the
     * view check, so null text throws even when the view is null.
     */
    public static void showViewSnackbar(View rootView, CharSequence text, int i) {
        Checks.checkNotNullParameter(text, "text");
        if (rootView == null) {
            return;
        }
        int duration = i == 0 ? -1 : 0;
        try {
            Snackbar sbkbuild = Snackbar.make(rootView, text, duration);
            displaySnackbar(sbkbuild);
        } catch (Exception e) {
        }
    }

    /**
     * Converts the current window width from pixels to dp by dividing by the display density, then
     * compares it with the threshold. Example: 1080 px at density 2.625 is about 411 dp, below
     * 640, while 1600 px at 2.0 is 800 dp. Contexts other than MainActivity give false.
     */
    public static boolean isWideScreen(Context context, float width) {
        if (context != null && (context instanceof MainActivity)) {
            WindowDefaults wdef = WindowDefaults.DEFAULT;
            Activity act = (MainActivity) context;
            MetricsCalculator wmets = MetricsCalculator.instance;
            wdef.getClass();
            WindowMetrics wmet = wmets.computeCurrentMetrics(act);
            int boundWidth = wmet.getBounds().width();
            if (boundWidth / act.getResources().getDisplayMetrics().density >= width) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same conversion applied to the height against 480 dp. Example: 2400 px at 2.625 is about
     * 914 dp and passes, and contexts other than MainActivity give false.
     */
    public static boolean isTallScreen(Context context) {
        if (context != null && (context instanceof MainActivity)) {
            WindowDefaults wdef = WindowDefaults.DEFAULT;
            Activity act = (MainActivity) context;
            MetricsCalculator wmets = MetricsCalculator.instance;
            wdef.getClass();
            WindowMetrics wmet = wmets.computeCurrentMetrics(act);
            int boundHeight = wmet.getBounds().height();
            return boundHeight / act.getResources().getDisplayMetrics().density >= 480.0f;
        }
        return false;
    }

    /**
     * First tries Trace.isEnabled, and falls back to reflection on Trace.isTagEnabled with
     * TRACE_TAG_APP when that method or class is unavailable. Once the reflective method is
     * cached, every later call uses it directly. A failed lookup is logged and gives false, and
     * the lookup is attempted again on the next call.
     */
    public static boolean isTraceEnabled() {
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError e) {
        } catch (NoClassDefFoundError e2) {
        }
        boolean z = false;
        try {
            if (isTagEnabledMethod == null) {
                // The tag value and the method are looked up together, so traceTagApp is set
                // whenever isTagEnabledMethod is non-null.
                Field tagField = Trace.class.getField("TRACE_TAG_APP");
                traceTagApp = tagField.getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            z = ((Boolean) isTagEnabledMethod.invoke(null, Long.valueOf(traceTagApp))).booleanValue();
        } catch (Exception e3) {
            // An exception thrown inside isTagEnabled is unwrapped: a RuntimeException cause is
            // rethrown as is, and any other cause is wrapped in RuntimeException. Lookup and
            // access failures are only logged at verbose level.
            if (e3 instanceof InvocationTargetException) {
                Throwable cause = e3.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e3);
        }
        return z;
    }

    /**
     * True only when the window is wider than tall in dp and at least 600 dp wide. Example: 2400
     * by 1080 px at density 2.625 is about 914 by 411 dp and passes, while the portrait
     * orientation does not. Contexts other than MainActivity give false.
     */
    public static boolean isWideLandscapeScreen(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null && (fragmentActivity instanceof MainActivity)) {
            WindowDefaults wdef = WindowDefaults.DEFAULT;
            Activity act = (MainActivity) fragmentActivity;
            MetricsCalculator wmets = MetricsCalculator.instance;
            wdef.getClass();
            WindowMetrics windowMetrics = wmets.computeCurrentMetrics(act);
            int boundWidth = windowMetrics.getBounds().width();
            float screenWidthDp = boundWidth / act.getResources().getDisplayMetrics().density;
            int boundHeight = windowMetrics.getBounds().height();
            float screenHeightDp = boundHeight / act.getResources().getDisplayMetrics().density;
            return screenWidthDp > screenHeightDp && screenWidthDp >= 600.0f;
        }
        return false;
    }
}
