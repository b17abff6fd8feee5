package app.reporting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.text.StringUtils;

import app.animation2.DelayedRunnable;

import app.rooms.Checks;

import app.parser.ResponseParser;

import app.util.ArityFunction;

import app.util.BitmapRef;

import app.functions.ContextType;
import app.functions.ContinuationFunction;
import app.functions.NoArgFunction;
import app.functions.ThreeArgFunction;

import app.request.RequestFactory;
import app.request.ViewTarget;

import app.content.AppContextHolder;

import app.flow.CombineFunction;

import java.io.Closeable;
import java.util.ArrayList;

import app.time.DurationBits;
import app.time.DurationShift;
import app.time.DurationUnit;

import app.coroutines.CoroutineMarker;
import app.coroutines.ContextFolds;
import app.coroutines.StateKey;
import app.coroutines.ThreadLocalHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.ContextHolder;
import app.context.CoroutineContext;
import app.context.EmptyContext;

import app.range.LongRange;

import app.core.ContinuationState;
import app.core.LambdaMarker;

import app.frames.CoroutineStackFrame;

import app.platform.Suppressor;

public abstract class LocationPrefs implements DelayedRunnable {
   public static volatile RequestFactory cachedRequestFactory;
   public static volatile ViewTarget cachedRequestClient;
   public static String currentLocationId;
   public static int nestingDepth;

   /**
    * A throwable is never added as suppressed to itself.
    */
   public static void addSuppressedException(Throwable exception, Throwable suppressed) {
      Checks.checkNotNullParameter(exception, "<this>");
      Checks.checkNotNullParameter(suppressed, "exception");
      if (exception != suppressed) {
         Suppressor.instance.addSuppressed(exception, suppressed);
      }

   }

   /**
    * A null function passes. Otherwise the function must be a LambdaMarker whose arity equals the
    * argument. Arity comes from ArityFunction.arity(), or from the interface type: NoArgFunction
    * 0, ContextType 1, ContinuationFunction 2, ThreeArgFunction 3, anything else -1. On mismatch
    * with arity 2 the message ends "cannot be cast to kotlin.jvm.functions.Function2".
    */
   public static void checkFunctionClass(int arity, Object function) {
      if (function != null && (!(function instanceof LambdaMarker) || (function instanceof ArityFunction ? ((ArityFunction)function).arity()
            : function instanceof NoArgFunction ? 0 : function instanceof ContextType ? 1 : function instanceof ContinuationFunction ? 2 : function instanceof ThreeArgFunction ? 3 : -1)
            != arity)) {
         String functionClass = StringUtils.concat("kotlin.jvm.functions.Function", arity);
         String message = function.getClass().getName() + " cannot be cast to " + functionClass;
         ClassCastException exception = new ClassCastException(message);
         Checks.reportClassCastException(LocationPrefs.class.getName(), exception);
         throw exception;
      }
   }

   /**
    * A null closeable does nothing. With no cause, a close failure propagates. With a cause, a
    * close failure is attached to it as suppressed and not thrown.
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
         throw rethrow(thrown);
      }
   }

   public static final void checkMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void checkMessageWithTag(String tag, String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   // Millisecond durations are stored shifted left with the low bit set.
   public static final long millisToDuration(long millis) {
      int bits = DurationBits.state;
      int shift = DurationShift.state;
      // For example, 5 ms becomes 11.
      return (millis << 1) + 1L;
   }

   public static final void verifyMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   /**
    * Never goes below zero, so a decrement at zero is ignored.
    */
   public static void decrementNestingDepth() {
      int depth = nestingDepth;
      if (depth > 0) {
         depth--;
         nestingDepth = depth;
      }

   }

   public static final CoroutineContext combineContexts(CoroutineContext original, CoroutineContext appended, boolean isNew) {
      Boolean initial = Boolean.FALSE;
      ContextFolds anyCopyable = ContextFolds.anyCopyable;
      boolean originalHasCopyable = (Boolean) original.fold(initial, anyCopyable);
      boolean appendedHasCopyable = (Boolean) appended.fold(initial, anyCopyable);
      // If neither side holds copyable elements, the plain sum is returned.
      if (!originalHasCopyable && !appendedHasCopyable) {
         return original.plus(appended);
      }
      BitmapRef leftover = new BitmapRef();
      leftover.value = appended;
      EmptyContext empty = EmptyContext.instance;
      // The fold reads and replaces leftover. What remains of appended is copied if needed and
      // added last.
      CoroutineContext folded = (CoroutineContext) original.fold(empty, new CombineFunction(1, leftover, isNew));
      if (appendedHasCopyable) {
         leftover.value = ((CoroutineContext) leftover.value).fold(empty, ContextFolds.copyFold);
      }
      return folded.plus((CoroutineContext) leftover.value);
   }

   public static final void requireMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static String getCurrentLocationId(Context context) {
      // Returns null when no current location has been stored.
      return context.getSharedPreferences("location_info.dat", 0).getString("key_current_location_id", (String)null);
   }

   /**
    * Returns an empty list when nothing is stored or the stored text is not valid JSON. A missing
    * "location_list" array counts as empty. On a JSONException partway through, the entries read
    * so far are kept.
    */
   public static ArrayList getLocationList(Context context) {
      ArrayList list = new ArrayList<>();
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

   public static String getCurrentLocationName(Context context, String locationId) {
      return context.getSharedPreferences("location_info.dat", 0).getString("key_current_location_name" + locationId, (String)null);
   }

   /**
    * The volatile field is checked again under the lock, so concurrent first calls create only one
    * factory. The application context is used so the cached factory does not hold the caller's
    * context.
    */
   public static RequestFactory getOrCreateClient(Context context) {
      Context applicationContext = context.getApplicationContext();
      RequestFactory factory = cachedRequestFactory;
      if (factory == null) {
         synchronized (RequestFactory.class) {
            factory = cachedRequestFactory;
            if (factory == null) {
               factory = new RequestFactory(new AppContextHolder(applicationContext));
               cachedRequestFactory = factory;
            }
         }
      }

      return factory;
   }

   /**
    * Moves the id to the front of the stored list, most recent first. For example, selecting a in
    * [b, a, c] gives [a, b, c].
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
    * Replaces the whole stored list. If JSON building fails, nothing is written.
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

   public static void saveCurrentLocationName(Context context, String name, String locationId) {
      SharedPreferences.Editor editor = context.getSharedPreferences("location_info.dat", 0).edit();
      editor.putString("key_current_location_name" + locationId, name);
      editor.commit();
   }

   public static final long intToDuration(int value, DurationUnit unit) {
      Checks.checkNotNullParameter(unit, "unit");
      long duration;
      if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
         // Nanoseconds shifted left leave the low bit 0. For example, 3 s becomes 3,000,000,000
         // ns, stored as 6,000,000,000. Even Integer.MAX_VALUE seconds is about 2.1e18 ns, under
         // the 4611686018426999999 limit, so no range check is made.
         duration = ResponseParser.convert(value, unit, DurationUnit.NANOSECONDS) << 1;
         int bits = DurationBits.state;
         int shift = DurationShift.state;
      } else {
         duration = longToDuration(value, unit);
      }
      return duration;
   }

   // Values that fit in nanoseconds are stored as nanoseconds, larger ones fall back to milliseconds.
   public static final long longToDuration(long value, DurationUnit unit) {
      Checks.checkNotNullParameter(unit, "unit");
      DurationUnit nanos = DurationUnit.NANOSECONDS;
      // The largest nanosecond magnitude, expressed in the caller's unit. Values in range keep
      // full nanosecond precision.
      long limit = ResponseParser.convert(4611686018426999999L, nanos, unit);
      if (new LongRange(-limit, limit).contains(value)) {
         long duration = ResponseParser.convert(value, unit, nanos) << 1;
         int bits = DurationBits.state;
         int shift = DurationShift.state;
         return duration;
      }
      DurationUnit millis = DurationUnit.MILLISECONDS;
      Checks.checkNotNullParameter(millis, "targetUnit");
      // Out-of-range values are converted to milliseconds, coerced, and tagged with low bit 1.
      return millisToDuration(ResponseParser.coerceMillis(millis.timeUnit.convert(value, unit.timeUnit)));
   }

   // Walks the caller frames to find the holder that should restore the thread state.
   public static final ThreadLocalHolder recordThreadState(ContextHolder continuation, CoroutineContext context, Object oldState) {
      ThreadLocalHolder holder = null;
      if (!(continuation instanceof CoroutineStackFrame)) {
         return null;
      }
      if (context.get(StateKey.key) != null) {
         CoroutineStackFrame frame = (CoroutineStackFrame) continuation;
         while (!(frame instanceof CoroutineMarker)) {
            frame = frame.callerFrame();
            if (frame == null) {
               break;
            }
            if (frame instanceof ThreadLocalHolder) {
               holder = (ThreadLocalHolder) frame;
               break;
            }
         }
         if (holder != null) {
            ContinuationState state = new ContinuationState(context, oldState);
            holder.threadState.set(state);
         }
         return holder;
      }
      return holder;
   }

   public static final void validateMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   public static final void ensureMessage(String msg) {
      Checks.checkNotNullParameter(msg, "msg");
   }

   @Override
   public void onViewAttached(View view) {
   }

   @Override
   public void onDetached() {
   }

   /**
    * Type erasure lets checked throwables pass without wrapping. The return type lets callers
    * write "throw rethrow(t)".
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
