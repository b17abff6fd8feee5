/*
 * Static helpers for four jobs. Durations are packed into a long whose low bit is 0 for
 * nanoseconds and 1 for milliseconds. Two coroutine contexts are merged, and their copyable
 * elements are copied. One RequestFactory is created lazily and shared. A context with state is
 * recorded on the nearest ThreadLocalHolder among the caller frames. The class also implements
 * DelayedRunnable with empty view hooks.
 */
package app.reporting;

import android.content.Context;
import android.view.View;

import app.parser.ResponseParser;
import app.rooms.Checks;
import app.util.BitmapRef;
import app.request.RequestFactory;
import app.request.ViewTarget;
import app.content.AppContextHolder;
import app.flow.CombineFunction;
import app.time.DurationBits;
import app.time.DurationShift;
import app.time.DurationUnit;
import app.coroutines.CoroutineMarker;
import app.coroutines.ContextFolds;
import app.coroutines.StateKey;
import app.coroutines.ThreadLocalHolder;
import app.context.ContextHolder;
import app.context.CoroutineContext;
import app.context.EmptyContext;
import app.range.LongRange;
import app.core.ContinuationState;
import app.frames.CoroutineStackFrame;
import app.animation2.DelayedRunnable;

/**
 * Library internals (kotlin.time durations, coroutine context copies, a lazily built request
 * client) that R8 had merged into LocationPrefs. Nothing in the app calls them.
 */
public abstract class LocationPrefsInternals implements DelayedRunnable {
   /**
    * Volatile, so that the double-checked creation in getOrCreateClient publishes a fully built
    * factory to every thread.
    */
   public static volatile RequestFactory cachedRequestFactory;
   public static volatile ViewTarget cachedRequestClient;

   // Millisecond durations are stored shifted left with the low bit set.
   public static final long millisToDuration(long millis) {
      int bits = DurationBits.state;
      int shift = DurationShift.state;
      // For example, 5 ms gives (5 << 1) + 1 = 11. longToDuration clamps its value with
      // coerceMillis before calling this.
      return (millis << 1) + 1L;
   }

   public static final CoroutineContext combineContexts(CoroutineContext original, CoroutineContext appended, boolean isNew) {
      Boolean initial = Boolean.FALSE;
      ContextFolds anyCopyable = ContextFolds.anyCopyable;
      // Each fold starts from FALSE and yields a Boolean. When both are false, the contexts are
      // just added.
      boolean originalHasCopyable = (Boolean) original.fold(initial, anyCopyable);
      boolean appendedHasCopyable = (Boolean) appended.fold(initial, anyCopyable);
      if (!originalHasCopyable && !appendedHasCopyable) {
         return original.plus(appended);
      }
      // leftover starts as appended and is shared with the CombineFunction during the fold. What
      // remains in it afterwards is appended last.
      BitmapRef leftover = new BitmapRef();
      leftover.value = appended;
      EmptyContext empty = EmptyContext.instance;
      CoroutineContext folded = (CoroutineContext) original.fold(empty, new CombineFunction(1, leftover, isNew));
      if (appendedHasCopyable) {
         leftover.value = ((CoroutineContext) leftover.value).fold(empty, ContextFolds.copyFold);
      }
      return folded.plus((CoroutineContext) leftover.value);
   }

   public static RequestFactory getOrCreateClient(Context context) {
      // Only the application context goes into the factory, because the factory is kept in a
      // static field.
      Context applicationContext = context.getApplicationContext();
      RequestFactory factory = cachedRequestFactory;
      if (factory == null) {
         synchronized (RequestFactory.class) {
            // Read again under the lock, so that two threads racing past the first check create
            // one factory.
            factory = cachedRequestFactory;
            if (factory == null) {
               factory = new RequestFactory(new AppContextHolder(applicationContext));
               cachedRequestFactory = factory;
            }
         }
      }

      return factory;
   }

   public static final long intToDuration(int value, DurationUnit unit) {
      Checks.checkNotNullParameter(unit, "unit");
      long duration;
      // For example, 3 SECONDS gives 3,000,000,000 ns, stored as 6,000,000,000 with the low bit 0.
      // Other units go through longToDuration's range check.
      if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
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
      // limit is that nanosecond bound expressed in the caller's unit. Values within plus or minus
      // limit keep nanosecond precision.
      long limit = ResponseParser.convert(4611686018426999999L, nanos, unit);
      if (new LongRange(-limit, limit).contains(value)) {
         long duration = ResponseParser.convert(value, unit, nanos) << 1;
         int bits = DurationBits.state;
         int shift = DurationShift.state;
         return duration;
      }
      // Out-of-range values are converted to milliseconds through TimeUnit, clamped, and then
      // tagged by millisToDuration.
      DurationUnit millis = DurationUnit.MILLISECONDS;
      Checks.checkNotNullParameter(millis, "targetUnit");
      return millisToDuration(ResponseParser.coerceMillis(millis.timeUnit.convert(value, unit.timeUnit)));
   }

   // Walks the caller frames to find the holder that should restore the thread state.
   public static final ThreadLocalHolder recordThreadState(ContextHolder continuation, CoroutineContext context, Object oldState) {
      // The result is null when the continuation is not a stack frame, when the context has no
      // StateKey element, or when no holder is found.
      ThreadLocalHolder holder = null;
      if (!(continuation instanceof CoroutineStackFrame)) {
         return null;
      }
      if (context.get(StateKey.key) != null) {
         CoroutineStackFrame frame = (CoroutineStackFrame) continuation;
         // The walk stops at a CoroutineMarker, at the end of the chain, or at the first
         // ThreadLocalHolder. The starting frame itself is never taken as the holder.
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

   @Override
   public void onViewAttached(View view) {
   }

   @Override
   public void onDetached() {
   }
}
