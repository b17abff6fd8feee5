/*
 * A two-slot adapter: first, second and the kind code fixed at construction feed every method, and
 * each method casts the slots to the types it needs, so an instance works only for the methods
 * that match what was stored in it. The methods cover crash-report marker files, settings-loaded
 * and analytics-event callbacks, picking asset packs, sizing and insets for an
 * ExtendedFloatingActionButton, and running a Callable as a task continuation. No state is shared
 * beyond the slots, and no call order is required.
 */
package app.analytics2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.StationInfo;
import app.rooms.ItemRecord;
import app.settings.Helpers;

import app.analytics.AnalyticsListener;
import app.crash.CrashController;
import app.insets.InsetsListener;
import app.insets.WindowInsetsHolder;
import app.jobs.Job;
import app.session.Sample;
import app.sizing.ViewSize;
import app.storage.FileStore;
import app.tasks.Continuation;
import app.tasks.SuccessContinuation;
import app.tasks.Task;
import app.tasks.TaskResult;
import app.util.Checks;

/**
 * Library roles R8 had merged into AnalyticsHelper: a Crashlytics marker file, settings and
 * analytics-listener callbacks, a Play asset-pack supplier, a Material extended-FAB size and
 * insets listener, and a Tasks continuation. Nothing in the app uses them.
 */
public final class AnalyticsHelperInternals
  implements ViewSize, InsetsListener, com.google.android.play.core.oblanex.p0_2, Continuation, SuccessContinuation
{
  /**
   * Read only by onPreferencesLoaded, where 12 selects the cached-report path and any other value
   * selects the worker-submission path.
   */
  public final int kind;
  public Object first;
  public Object second;

  public AnalyticsHelperInternals(Object a, Object b, int type)
  {
    kind = type;
    first = a;
    second = b;
  }

  // creates an empty marker file named by first inside the store held in second
  public final void createMarker()
  {
    try
    {
      // The casts fail with ClassCastException when the slots hold other types; only IOException
      // is caught below.
      FileStore store = (FileStore) second;
      String name = (String) first;
      // getClass throws NullPointerException when second is null, before any file is touched.
      store.getClass();
      // createNewFile's boolean result is ignored, so an already existing marker is left unchanged
      // and is not an error.
      new File((File) store.rootDir, name).createNewFile();
    }
    catch (IOException e)
    {
      Log.e("FirebaseCrashlytics", "Error creating marker: " + (String) first, e);
    }
  }

  // implementation of other interface methods -------------------------------------

  @Override public final Object a()
  {
    com.google.android.play.core.oblanex.q0_2 holder = (com.google.android.play.core.oblanex.q0_2) first;
    List packsToLog = (List) second;
    holder.getClass();
    // Maps each pack name listed in second to the pack with the largest a value among the holder's
    // entries with that name.
    HashMap info = new HashMap();
    for (com.google.android.play.core.oblanex.n0_2 pack
        : (Collection<com.google.android.play.core.oblanex.n0_2>) holder.d.values())
    {
      String name = pack.c.a;
      if (packsToLog.contains(name))
      {
        com.google.android.play.core.oblanex.n0_2 existing = (com.google.android.play.core.oblanex.n0_2) info.get(name);
        // A missing entry counts as -1, so the first pack with a >= 0 is stored. For example,
        // packs with a = 2 and then a = 5 for one listed name leave the a = 5 pack.
        if ((existing == null ? -1 : existing.a) < pack.a)
        {
          info.put(name, pack);
        }
      }
    }
    return info;
  }

  @Override public final TaskResult onPreferencesLoaded(Object obj)
  {
    switch (kind)
    {
    case 12:
    {
      Sample info = (Sample) obj;
      // A null settings value is only logged, but a completed task is still returned, so callers
      // continue either way.
      if (info == null)
      {
        Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
      }
      else
      {
        // Reaches the controller through the Job's owner, which must itself be an
        // AnalyticsHelperInternals whose second slot holds a CrashController.
        CrashController ctm = ((CrashController) ((AnalyticsHelperInternals) ((Job) second).owner).second);
        CrashController.prepareReports(ctm);
        ctm.reportsTask.continueWith(null, (Executor) first);
        // Completing resultSource last signals waiters only after prepareReports has run and the
        // continuation is attached.
        ctm.resultSource.complete(null);
      }
      return Checks.forResult(null);
    }
    default:
    {
      Boolean flag = (Boolean) obj;
      CrashController ctm2 = (CrashController) second;
      // The Boolean is wrapped in a kind-4 Job so that it is handled on the controller's worker
      // rather than on the calling thread.
      return ctm2.worker.submit(new Job(this, 4, flag));
    }
    }
  }

  public final void onMessageReceived(int type, Bundle extras)
  {
    Object destination = null;
    // The message is formatted even when verbose logging is off, and the check only decides
    // whether it is written.
    String msg = String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", type, extras);
    if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE))
    {
      Log.v("FirebaseCrashlytics", msg, null);
    }
    String eventName = extras.getString("name");
    if (eventName != null)
    {
      Bundle payload = extras.getBundle("params");
      // Missing params become an empty bundle, so such events go to second.
      if (payload == null)
      {
        payload = new Bundle();
      }
      // Events whose params carry "_o" = "clx" go to first and all others to second; a null target
      // drops the event.
      if ("clx".equals(payload.getString("_o")))
      {
        destination = first;
      }
      else
      {
        destination = second;
      }
      if (destination != null)
      {
        ((AnalyticsListener) destination).onEvent(payload, eventName);
      }
    }
  }

  // ----------------------------------------------------------------------------
  // sizing callbacks backed by an ExtendedFloatingActionButton held in second

  // ViewSize
  @Override
  public final int getInsetStart()
  {
    return ((ExtendedFloatingActionButton) second).K;
  }

  // ViewSize
  @Override
  public final int getInsetEnd()
  {
    return ((ExtendedFloatingActionButton) second).J;
  }

  // ViewSize
  @Override
  public final int getAvailableHeight()
  {
    ExtendedFloatingActionButton view = (ExtendedFloatingActionButton) second;
    if (view.Q != -1)
    {
      // Q equal to 0 or -2 defers to first, and any other value besides -1 is returned as is.
      return (view.Q != 0 && view.Q != -2) ? view.Q : ((ViewSize) first).getAvailableHeight();
    }
    if (!(view.getParent() instanceof View))
    {
      return ((ViewSize) first).getAvailableHeight();
    }
    View parent = (View) ((ExtendedFloatingActionButton) second).getParent();
    ViewGroup.LayoutParams lp = parent.getLayoutParams();
    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT: a wrapping parent has no fixed height to measure,
    // so first decides.
    if (lp != null && lp.height == -2)
    {
      return ((ViewSize) first).getAvailableHeight();
    }
    int top = parent.getPaddingTop() + parent.getPaddingBottom();
    int margin = 0;
    if (((ExtendedFloatingActionButton) second).getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
    {
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ExtendedFloatingActionButton) second).getLayoutParams();
      if (mlp != null)
      {
        margin = mlp.topMargin + mlp.bottomMargin;
      }
    }
    // For example, a parent 200 tall with padding 8 + 8 and button margins 4 + 4 gives 200 - 8 -
    // 16 = 176.
    return parent.getHeight() - margin - top;
  }

  // ViewSize
  @Override
  public final int getAvailableWidth()
  {
    if (!(((ExtendedFloatingActionButton) second).getParent() instanceof View))
    {
      return ((ViewSize) first).getAvailableWidth();
    }
    View parent = (View) ((ExtendedFloatingActionButton) second).getParent();
    ViewGroup.LayoutParams lp = parent.getLayoutParams();
    if (lp != null && lp.width == -2)
    {
      return ((ViewSize) first).getAvailableWidth();
    }
    int padding = parent.getPaddingLeft() + parent.getPaddingRight();
    int margin = 0;
    if (((ExtendedFloatingActionButton) second).getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
    {
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ExtendedFloatingActionButton) second).getLayoutParams();
      if (mlp != null)
      {
        margin = mlp.leftMargin + mlp.rightMargin;
      }
    }
    // Same computation as the height across the horizontal axis, except that there is no Q
    // override.
    return parent.getWidth() - margin - padding;
  }

  // ViewSize
  @Override
  public final ViewGroup.LayoutParams createLayoutParams()
  {
    // Width -1 is MATCH_PARENT, and height becomes WRAP_CONTENT (-2) when Q is 0, otherwise Q
    // itself.
    return new ViewGroup.LayoutParams(-1, ((ExtendedFloatingActionButton) second).Q == 0 ? -2 : ((ExtendedFloatingActionButton) second).Q);
  }

  // InsetsListener
  @Override
  public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder w)
  {
    com.google.android.material.internal.g0_2 helper = (com.google.android.material.internal.g0_2) first;
    androidx.recyclerview.widget.n0_2 padding = (androidx.recyclerview.widget.n0_2) second;
    // The helper gets a copy, so changes it makes to these four values do not reach the object
    // stored in second.
    androidx.recyclerview.widget.n0_2 initial = new androidx.recyclerview.widget.n0_2();
    initial.a = padding.a;
    initial.b = padding.b;
    initial.c = padding.c;
    initial.d = padding.d;
    return helper.n(view, w, initial);
  }

  // Continuation
  @Override
  public final Object callWithResult(Task request)
  {
    try
    {
      // The Task argument is ignored, and the result comes only from the Callable in first.
      return ((Callable) first).call();
    }
    catch (Throwable e)
    {
      // rethrows checked exceptions unchanged
      throw sneakyThrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast lets a checked exception leave callWithResult without being declared or
    // wrapped. The RuntimeException return type exists only so callers can write throw, and the
    // method never returns normally.
    throw (T) thrown;
  }
}
