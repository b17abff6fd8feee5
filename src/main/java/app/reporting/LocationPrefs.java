/*
 * Persists a most-recently-used list of location ids, the current location id and per-location
 * names in one private shared preferences file. It also holds small static helpers for
 * Kotlin-style runtime checks, closing resources and rethrowing exceptions. The list is stored as
 * a JSON object whose "location_list" array is serialized under a single key. getLocationList
 * reads that key back and saveLocationList rewrites it whole, while setCurrentLocation chains a
 * write of the current id with a read, reorder and save of the list. Each write commits
 * synchronously before returning, and the many message methods only assert a non-null argument
 * through Checks.
 */
package app.reporting;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.StringUtils;

import app.rooms.Checks;

import java.io.Closeable;
import java.util.ArrayList;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocationPrefs {
   public static String currentLocationId;
   /**
    * Shared counter, lowered by decrementNestingDepth, which never takes it below zero.
    */
   public static int nestingDepth;

   public static void addSuppressedException(Throwable exception, Throwable suppressed) {
      Checks.checkNotNullParameter(exception, "<this>");
      Checks.checkNotNullParameter(suppressed, "exception");
      // Throwable.addSuppressed throws IllegalArgumentException when handed the same throwable, so
      // self-suppression is skipped here.
      if (exception != suppressed) {
         exception.addSuppressed(suppressed);
      }

   }

   /**
    * A null function passes. Otherwise the function must be a kotlin.Function whose arity equals the
    * argument. Arity comes from FunctionBase.getArity(), or from the interface type: Function0
    * 0, Function1 1, Function2 2, Function3 3, anything else -1. On mismatch
    * with arity 2 the message ends "cannot be cast to kotlin.jvm.functions.Function2".
    */
   public static void checkFunctionClass(int arity, Object function) {
      // Any object that is not a kotlin.Function fails whatever the arity; a FunctionBase reports
      // its own arity, so one with arity 3 passes checkFunctionClass(3, f) but fails
      // checkFunctionClass(2, f).
      if (function != null && (!(function instanceof Function) || (function instanceof FunctionBase ? ((FunctionBase)function).getArity()
            : function instanceof Function0 ? 0 : function instanceof Function1 ? 1 : function instanceof Function2 ? 2 : function instanceof Function3 ? 3 : -1)
            != arity)) {
         String functionClass = StringUtils.concat("kotlin.jvm.functions.Function", arity);
         String message = function.getClass().getName() + " cannot be cast to " + functionClass;
         ClassCastException exception = new ClassCastException(message);
         Checks.reportClassCastException(LocationPrefs.class.getName(), exception);
         throw exception;
      }
   }

   /**
    * With a cause, a failure in close is attached to that cause as suppressed and swallowed;
    * without a cause, the close failure propagates; a null closeable does nothing.
    */
   public static final void closeWithCause(Closeable closeable, Throwable cause) {
      try {
         if (closeable != null) {
            if (cause == null) {
               closeable.close();
            } else {
               try {
                  closeable.close();
               } catch (Throwable closeException) {
                  addSuppressedException(cause, closeException);
               }
            }
         }
      } catch (Throwable thrown) {
         // rethrow hands back the original throwable unwrapped, checked or not, so callers see the
         // close exception itself.
         throw rethrow(thrown);
      }
   }

   public static final void checkMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void checkMessageWithTag(String tag, String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void checkLogMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void checkWarningMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void checkDebugMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void logError(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }


   public static final void verifyMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void log(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   /**
    * A depth of 3 becomes 2, and a depth of 0 stays 0.
    */
   public static void decrementNestingDepth() {
      int depth = nestingDepth;
      if (depth > 0) {
         depth--;
         nestingDepth = depth;
      }

   }


   public static final void requireMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   /**
    * Returns null until setCurrentLocation has stored an id.
    */
   public static String getCurrentLocationId(Context context) {
      return context.getSharedPreferences("location_info.dat", 0).getString("key_current_location_id", (String)null);
   }

   /**
    * Returns an empty list when nothing is stored or the text is not a JSON object; a missing or
    * non-array "location_list" also gives an empty list, and a JSONException while reading
    * elements keeps those already added.
    */
   public static ArrayList<String> getLocationList(Context context) {
      ArrayList<String> list = new ArrayList<>();
      JSONObject object;
      try {
         String stored = context.getSharedPreferences("location_info.dat", 0).getString("key_location_list", (String)null);
         if (stored == null) {
            return list;
         }

         object = new JSONObject(stored);
      } catch (JSONException e) {
         e.printStackTrace();
         return list;
      }

      JSONArray locations;
      try {
         locations = object.getJSONArray("location_list");
      } catch (Exception e) {
         locations = new JSONArray();
      }

      try {
         for (int i = 0; i < locations.length(); i++) {
            list.add((String)locations.get(i));
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return list;
   }

   /**
    * The key is the prefix joined directly to the id, so id "42" reads
    * "key_current_location_name42"; returns null if no name was saved for that id.
    */
   public static String getCurrentLocationName(Context context, String locationId) {
      return context.getSharedPreferences("location_info.dat", 0).getString("key_current_location_name" + locationId, (String)null);
   }


   /**
    * Stores the id as current, then moves it to the front of the list so it stays
    * most-recent-first: with [a, b, c], selecting b saves [b, a, c], and a new d saves [d, a, b,
    * c]; ArrayList.remove(Object) drops only the first match.
    */
   public static void setCurrentLocation(Context context, String locationId) {
      SharedPreferences.Editor editor = context.getSharedPreferences("location_info.dat", 0).edit();
      editor.putString("key_current_location_id", locationId);
      editor.commit();
      ArrayList locations = getLocationList(context);
      if (locations.contains(locationId)) {
         locations.remove(locationId);
      }

      locations.add(0, locationId);
      saveLocationList(context, locations);
   }

   /**
    * Overwrites the stored text with a JSON object rebuilt from the whole list, so list order is
    * the order getLocationList later returns; elements must be strings.
    */
   public static void saveLocationList(Context context, ArrayList locations) {
      try {
         JSONObject object = new JSONObject();
         JSONArray array = new JSONArray();

         for (int i = 0; i < locations.size(); ++i) {
            array.put((String)locations.get(i));
         }

         object.put("location_list", array);
         String serialized = object.toString();
         SharedPreferences.Editor editor = context.getSharedPreferences("location_info.dat", 0).edit();
         editor.putString("key_location_list", serialized);
         editor.commit();
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   /**
    * Builds the same concatenated key as getCurrentLocationName, so a name saved here is read back
    * by passing the same id.
    */
   public static void saveCurrentLocationName(Context context, String name, String locationId) {
      SharedPreferences.Editor editor = context.getSharedPreferences("location_info.dat", 0).edit();
      editor.putString("key_current_location_name" + locationId, name);
      editor.commit();
   }




   public static final void validateMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void ensureMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }



   /**
    * The unchecked cast to T lets any throwable, checked ones included, leave without being
    * declared or wrapped; the RuntimeException return type only lets callers write "throw
    * rethrow(t)".
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
