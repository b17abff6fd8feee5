package app.rooms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.artwork.BitmapCache2;
import kotlin.ResultKt;
import kotlin.UninitializedPropertyAccessException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * The null and equality checks that Kotlin code compiles to (one method per spelling the callers
 * use), and the app helpers reached through the same class: the room images stored per device,
 * zone and input, the widget list, the local playlists and the height of lists shown inside
 * scrolling layouts.
 */
public final class Checks {
    /** Room images live in this folder of the app's files, one file per key. */
    private static final String ROOM_IMAGE_DIR = "room_images";
    /** Input value of a room's own photo. */
    private static final int PHOTO_INPUT = 64;
    /** A picked photo is decoded to at most this many pixels on its longer side. */
    private static final int PHOTO_MAX_SIZE = 1024;

    private Checks() {
    }

    // ---------------------------------------------------------------------------------------
    // Null checks

    /** Throws a NullPointerException when {@code value} is null (Kotlin's {@code !!}). */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw sanitize(new NullPointerException());
        }
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    /** Java's Objects.requireNonNull: a NullPointerException for null. */
    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    /** Kotlin's requireNotNull: an IllegalArgumentException for null. */
    public static void requireNotNull(Object value) {
        if (value == null) {
            throw sanitize(new IllegalArgumentException("Required value was null."));
        }
    }

    /**
     * A non-null parameter that arrived null: NullPointerException naming the calling method and
     * the parameter.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName, false);
        }
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName, false);
        }
    }

    public static void checkParameter(Object value, String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName, false);
        }
    }

    public static void requireParam(Object value, String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName, false);
        }
    }

    public static void notNullParameter(Object value, String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName, false);
        }
    }

    /** The older spelling of the parameter check, which throws an IllegalArgumentException. */
    public static void checkParameterIsNotNull(Object value, String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName, true);
        }
    }

    /**
     * A platform call that returned null where a value is required: NullPointerException whose
     * message names the expression.
     */
    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw sanitize(new NullPointerException(expression + " must not be null"));
        }
    }

    public static void checkExpressionValueNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpression(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void requireValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void notNullNamed(Object value, String name) {
        checkNotNullExpressionValue(value, name);
    }

    /** The older spelling of the expression check, which throws an IllegalStateException. */
    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        if (value == null) {
            throw sanitize(new IllegalStateException(expression + " must not be null"));
        }
    }

    /** A lateinit property read before it was set. */
    public static void throwUninitializedPropertyAccessException(String propertyName) {
        throw sanitize(new UninitializedPropertyAccessException(
                "lateinit property " + propertyName + " has not been initialized"));
    }

    public static void throwUninitialized(String propertyName) {
        throwUninitializedPropertyAccessException(propertyName);
    }

    public static void throwUninitializedProperty(String propertyName) {
        throwUninitializedPropertyAccessException(propertyName);
    }

    public static void throwMissing(String propertyName) {
        throwUninitializedPropertyAccessException(propertyName);
    }

    /** A state that must not be reached: IllegalStateException with the message. */
    public static void fail(String message) {
        throw sanitize(new IllegalStateException(message));
    }

    /**
     * Drops the frames above the last one of {@code className} from the throwable's stack trace,
     * so the trace starts at the code that failed a check.
     */
    public static <T extends Throwable> T logError(String className, T throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(trace, last + 1, trace.length));
        return throwable;
    }

    public static <T extends Throwable> T reportClassCastException(String className, T throwable) {
        return logError(className, throwable);
    }

    private static <T extends Throwable> T sanitize(T throwable) {
        return logError(Checks.class.getName(), throwable);
    }

    private static RuntimeException parameterIsNull(String paramName, boolean legacy) {
        // 0 is getStackTrace, 1 this method, 2 the check, 3 the method whose parameter was null
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String message = "Parameter specified as non-null is null: method " + caller.getClassName() + "."
                + caller.getMethodName() + ", parameter " + paramName;
        RuntimeException e = legacy ? new IllegalArgumentException(message) : new NullPointerException(message);
        return sanitize(e);
    }

    // ---------------------------------------------------------------------------------------
    // Equality and comparison

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isEqual(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean isSame(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean sameValue(Object first, Object second) {
        return areEqual(first, second);
    }

    /** Negative, zero or positive as {@code first} is below, equal to or above {@code second}. */
    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }

    /** Whether {@code text} contains {@code part}, case-sensitively. */
    public static boolean contains(CharSequence text, CharSequence part) {
        return text.toString().contains(part);
    }

    // ---------------------------------------------------------------------------------------
    // Coroutine results

    /** Rethrows the exception of a failed result handed to a coroutine step. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static void checkResult(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The failed result that carries {@code exception}. */
    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** Creates the coroutine of {@code block} on {@code receiver} without starting it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Continuation createCoroutineUnintercepted(Object receiver, Continuation completion, Function2 block) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    /** The continuation wrapped by its context's dispatcher. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Continuation intercepted(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    /** A new id for one request to the cloud service. */
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    // ---------------------------------------------------------------------------------------
    // Room images: one bitmap per key (udn, zone index and input joined, for example "uuid:a064"
    // for the photo of zone 0). Input 64 is the room's own photo (stored as JPEG), other inputs
    // hold icons built from the input (stored as PNG). Loaded bitmaps are kept in BitmapCache2.

    /** Stores {@code selectedImage} as the image of input {@code imageNumber} of the zone. */
    public static void saveArtwork(String udn, int zoneIndex, int imageNumber, Bitmap selectedImage,
                                   Context context, boolean isChecked) {
        if (selectedImage == null) {
            return;
        }
        String key = udn + zoneIndex + imageNumber;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean photo = isChecked || imageNumber == PHOTO_INPUT;
        selectedImage.compress(photo ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, bytes);
        if (writeImage(context, key, bytes.toByteArray())) {
            BitmapCache2.cache.remove(key);
            BitmapCache2.put(key, selectedImage);
        }
    }

    /** Stores the photo of a zone given as encoded image bytes (as a backup carries it). */
    public static void saveRoomPhoto(String udn, int zoneIndex, byte[] photoBytes, Context context) {
        String key = udn + zoneIndex + PHOTO_INPUT;
        if (writeImage(context, key, photoBytes)) {
            BitmapCache2.cache.remove(key);
        }
    }

    /** The stored bytes of the image under {@code key}, or null when there is none. */
    public static byte[] getPhotoBytes(Context context, String key) {
        File file = imageFile(context, key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The image stored under {@code key}, or null when there is none. {@code isPhoto} is true for
     * a room photo (input 64), which is decoded at a reduced size when it is large.
     */
    public static Bitmap loadRoomImage(Context context, String key, boolean isPhoto) {
        Bitmap cached = BitmapCache2.get(key);
        if (cached != null) {
            return cached;
        }
        File file = imageFile(context, key);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap;
        if (isPhoto) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } else {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        BitmapCache2.put(key, bitmap);
        return bitmap;
    }

    public static Bitmap loadRoomBitmap(Context context, String key, boolean isPhoto) {
        return loadRoomImage(context, key, isPhoto);
    }

    public static Bitmap loadRoomPhoto(Context context, String key, boolean isPhoto) {
        return loadRoomImage(context, key, isPhoto);
    }

    public static Bitmap loadIconBitmap(Context context, String key, boolean isPhoto) {
        return loadRoomImage(context, key, isPhoto);
    }

    public static Bitmap getRoomIcon(Context context, String key, boolean isPhoto) {
        return loadRoomImage(context, key, isPhoto);
    }

    public static Bitmap loadBitmap(Context context, String key, boolean isPhoto) {
        return loadRoomImage(context, key, isPhoto);
    }

    public static Bitmap loadArtwork(Context context, String key, boolean isPhoto) {
        return loadRoomImage(context, key, isPhoto);
    }

    public static Bitmap getCachedBitmap(Context context, String key, boolean isPhoto) {
        return loadRoomImage(context, key, isPhoto);
    }

    /** Loads the stored image of input {@code inputId} of the zone into the cache. */
    public static Bitmap loadArtwork(String udn, int zoneIndex, int inputId, Context context, boolean isPhoto) {
        return loadRoomImage(context, udn + zoneIndex + inputId, isPhoto || inputId == PHOTO_INPUT);
    }

    /**
     * Decodes the picture at {@code uri} (from the gallery or the camera), scaled down by a power
     * of two to at most PHOTO_MAX_SIZE pixels on its longer side. Null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (Math.max(width, height) / sample > PHOTO_MAX_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    private static File imageFile(Context context, String key) {
        return new File(new File(context.getFilesDir(), ROOM_IMAGE_DIR), key.replace('/', '_').replace(':', '_'));
    }

    private static boolean writeImage(Context context, String key, byte[] bytes) {
        if (context == null || bytes == null) {
            return false;
        }
        File file = imageFile(context, key);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Widget list

    /** A room shown by a home-screen widget, as it is saved (RoomItem). */
    public interface WidgetItem {
        /** The room's entry of the saved list, without the widget id. */
        JSONObject toWidgetJson() throws JSONException;
    }

    /**
     * Saves the rooms shown by the home-screen widgets, keyed by widget id, in the shape that
     * WidgetService reads back: {"status":[{widget_id, roomname, model_name, udn, zone, location,
     * tag}, ...]} under "key_widget_list" of "widget_list.dat".
     */
    public static void saveWidgetList(Context context, Map<Integer, ? extends WidgetItem> targetMap) {
        JSONArray status = new JSONArray();
        try {
            for (Map.Entry<Integer, ? extends WidgetItem> entry : targetMap.entrySet()) {
                JSONObject obj = entry.getValue().toWidgetJson();
                obj.put("widget_id", entry.getKey().intValue());
                status.put(obj);
            }
            JSONObject root = new JSONObject();
            root.put("status", status);
            SharedPreferences prefs = context.getSharedPreferences("widget_list.dat", Context.MODE_PRIVATE);
            prefs.edit().putString("key_widget_list", root.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Local playlists

    /** Appends the tracks to the end of the playlist, in the given order. */
    public static void addToPlaylist(Context context, long playlistId, long[] trackIds) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues[] rows = new ContentValues[trackIds.length];
        for (int i = 0; i < trackIds.length; i++) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
            row.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackIds[i]);
            rows[i] = row;
        }
        resolver.bulkInsert(uri, rows);
        notifyPlaylistsChanged(context);
    }

    /** Tells the observers of the playlists that their contents changed. */
    public static void notifyPlaylistsChanged(Context context) {
        context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
    }

    // ---------------------------------------------------------------------------------------
    // Lists inside scrolling layouts

    /**
     * Sets the list's height to the height of all its rows and dividers, so a list placed in a
     * scrolling layout shows every row instead of scrolling on its own.
     */
    public static void updateListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // before its first layout the list is taken as wide as the screen, so that rows wrap as they will
        int width = (listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels)
                - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int count = adapter.getCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void revealView(ListView listView) {
        updateListHeight(listView);
    }

    public static void refreshView(ListView listView) {
        updateListHeight(listView);
    }

    public static void adjustListView(ListView listView) {
        updateListHeight(listView);
    }

    public static void checkRoomEnabled(ListView listView) {
        updateListHeight(listView);
    }

    public static void scrollToTop(ListView listView) {
        updateListHeight(listView);
    }
}
