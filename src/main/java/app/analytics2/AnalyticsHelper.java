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

import app.analytics.AnalyticsListener;
import app.crash.CrashController;
import app.insets.InsetsListener;
import app.insets.WindowInsetsHolder;
import app.jobs.Job;
import app.model.StationInfo;
import app.rooms.ItemRecord;
import app.session.Sample;
import app.settings.Helpers;
import app.sizing.ViewSize;
import app.storage.FileStore;
import app.tasks.Continuation;
import app.tasks.SuccessContinuation;
import app.tasks.Task;
import app.tasks.TaskResult;
import app.util.Checks;

/**
 * Multi-purpose helper whose fields and behaviour depend on the constructor variant:
 * Firebase event logging, the connect error log, and several callbacks.
 */
public final class AnalyticsHelper
  implements ViewSize, InsetsListener, com.google.android.play.core.oblanex.p0_2, Continuation, SuccessContinuation
{
  /**
   * Decides which constructor branch ran and which path onPreferencesLoaded takes. It never
   * changes after construction.
   */
  public final int kind;

  // general-purpose fields; meaning depends on constructor
  public Object first;
  public Object second;

  // --- construction helpers --------------------------------------------------------------

  public AnalyticsHelper(int type)
  {
    kind = type;

    // Kinds 16 to 18 leave both fields null. Any kind not listed here gets two Rect objects.
    switch (kind)
    {
    case 15:
      first = new AtomicInteger();
      second = new AtomicInteger();
      break;

    case 16: // nothing
    case 17: // nothing
    case 18: // nothing
      break;

    case 7:
      // The arguments are initial capacity, load factor and concurrency level.
      first = new ConcurrentHashMap<>(16, 0.75f, 10);
      second = new ReferenceQueue<>();
      break;

    default:
      // any other type -> two Rect allocations
      first = new Rect();
      second = new Rect();
      break;
    }
  }

  // only the kind is stored; the second argument is ignored
  public AnalyticsHelper(int type, int ignored)
  {
    kind = type;
  }

  /** variant for logging helpers that take a context */
  public AnalyticsHelper(Context c, int type) throws JSONException
  {
    kind = type;
    switch (type)
    {
    // Kind 19 keeps the context in first and the analytics instance in second. Every log method
    // below casts second, so they only work on this kind.
    case 19:
      this.first = c;
      FirebaseAnalytics inst = FirebaseAnalytics.getInstance(c);
      this.second = inst;
      // Collection stays enabled when the preference has never been written. Mode 0 is
      // Context.MODE_PRIVATE.
      if (c.getSharedPreferences("option.dat", 0).getBoolean("analytics_collection", true))
        inst.b(true);
      else
        inst.b(false);
      break;

    // Kind 20 rebuilds the connect-error list from preferences. A missing key yields an empty
    // list.
    case 20:
      this.first = c;
      ArrayList<ItemRecord> list = new ArrayList<>();

      try
      {
        String str = c.getSharedPreferences("connect_error_log.dat", Context.MODE_PRIVATE)
            .getString("key_connect_error_log.dat", null);
        if (str != null)
        {
          JSONObject jsonObj = new JSONObject(str);
          JSONArray logList;
          // If log_list is missing or is not an array, the log counts as empty instead of failing
          // the whole load.
          try
          {
            logList = jsonObj.getJSONArray("log_list");
          }
          catch (Exception e)
          {
            logList = new JSONArray();
          }
          for (int i = 0; i < logList.length(); i++)
          {
            // Each entry must be a JSON object. Any other type raises ClassCastException, which
            // the JSONException handler does not catch.
            JSONObject jsonErrorObj = (JSONObject) logList.get(i);
            // Fields are read one by one. A missing key leaves null, or 0 for time, so one absent
            // field never drops the record.
            String errorCode = null;
            long time = 0;
            String appVersion = null;
            String modelName = null;
            String systemVersion = null;
            String destination = null;
            try {
              errorCode = jsonErrorObj.getString("error_code");
            } catch (Exception e) { }
            try {
              time = jsonErrorObj.getLong("time");
            } catch (Exception e) { }
            ItemRecord itemRecord = new ItemRecord(errorCode, time);
            try {
              appVersion = jsonErrorObj.getString("app_version");
              
            } catch (Exception e) { }
            itemRecord.label = appVersion;
            try {
              modelName = jsonErrorObj.getString("model_name");
            } catch (Exception e) { }
            itemRecord.host = modelName;
            try {
              systemVersion = jsonErrorObj.getString("system_version");
            } catch (Exception e) { }
            itemRecord.path = systemVersion;
            try {
              destination = jsonErrorObj.getString("destination");
            } catch (Exception e) { }
            itemRecord.note = destination;
            
            list.add(itemRecord);
          }
        }
      }
      catch (JSONException e)
      {
        // ignore parse errors
      }

      // second is set even after a parse error. Records read before the error are kept, and the
      // list is never null for this kind.
      this.second = list;
      break;

    // Any other kind keeps only the context.
    default:
      this.first = c;
      this.second = null;
      break;
    }
  }

  /**
   * The order is swapped: ctx goes to second and extra3 goes to first.
   */
  public AnalyticsHelper(Object ctx, int type, Object extra3)
  {
    kind = type;
    second = ctx;
    first = extra3;
  }

  // called with first=a, second=b, kind=type
  public AnalyticsHelper(Object a, Object b, int type)
  {
    kind = type;
    first = a;
    second = b;
  }

  /**
   * The action is always failure. This needs kind 19 so that second holds the analytics instance.
   */
  public final void logMcssSetupResult(String v1, String v2, String v3,
                                       String v4, String v5)
  {
    Bundle b = Helpers.createPairBundle("action", "failure",
                                       "param1", v1);
    b.putString("param2", v2);
    b.putString("param3", v3);
    b.putString("error", v4);
    b.putString("model", v5);
    ((FirebaseAnalytics) second).a(b, "mcss_setup_result");
  }

  // generic methods used in firebase logging. second holds the analytics instance.
  public final void logDeviceSetupMisc(String f, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", f);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "device_setup_misc");
  }

  public final void logCloudSetupFailure(String err)
  {
    Bundle b = Helpers.createPairBundle("action", "failure", "error", err);
    ((FirebaseAnalytics) second).a(b, "cloud_setup_result");
  }

  public final void logFirmwareLater(String f, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "later", "param1", f);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "firmware");
  }

  public final void logFirmwareUpdateFailure(String err, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "failure", "error", err);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "firmware_update_result");
  }

  /**
   * logHeader and logMainTabContents share the main event and differ only in action.
   */
  public final void logHeader(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "header", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "main");
  }

  public final void logMainTabContents(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "main_tab_contents", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "main");
  }

  /**
   * Sound, alarm sleep, room and app settings all log the settings event and are told apart by
   * action.
   */
  public final void logSoundSettings(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "sound", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "settings");
  }

  public final void logAlarmSleep(String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "alarm_sleep", "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "settings");
  }

  public final void logBuildLink(String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "build", "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "link");
  }

  public final void logRoomList(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "room_list", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "rooms");
  }

  public final void logRoomsOption(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", v);
    ((FirebaseAnalytics) second).a(b, "rooms_option");
  }

  public final void logUserRegistration(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "registration", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "user_registration");
  }

  /**
   * Here the caller supplies the action. logInput and logNowPlaying work the same way.
   */
  public final void logFavorite(String action, String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", action, "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "favorite");
  }

  public final void logPlayQueue(String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "option", "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "play_queue");
  }

  public final void logInput(String a, String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", a, "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "input");
  }

  public final void logNowPlaying(String a1, String a2, String a3, String m)
  {
    Bundle b = Helpers.createPairBundle("action", a1, "param1", a2);
    b.putString("param2", a3);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "now_playing");
  }

  public final void logPower(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "screen", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "power");
  }

  public final void logWallpaper(String a, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", a);
    b.putString("model", m);
    ((FirebaseAnalytics) second).a(b, "wallpaper");
  }

  public final void logNotification(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", v);
    ((FirebaseAnalytics) second).a(b, "notification");
  }

  public final void logRoomSettings(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "room", "param1", v);
    ((FirebaseAnalytics) second).a(b, "settings");
  }

  public final void logAppSettings(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "app", "param1", v);
    ((FirebaseAnalytics) second).a(b, "settings");
  }

  public final void logWidget(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", v);
    ((FirebaseAnalytics) second).a(b, "widget");
  }

  public final void logGestureBrowse(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "gesture", "param1", v);
    b.putString("param2", "yxc_browse");
    ((FirebaseAnalytics) second).a(b, "browse");
  }

  public final void logMusicPlay(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "play", "param1", v);
    ((FirebaseAnalytics) second).a(b, "music_play");
  }

  /**
   * Collection is enabled before the event is logged. disableCollection logs first and then
   * disables, so the collection event is sent while collection is on in both directions.
   */
  public final void enableCollection()
  {
    ((FirebaseAnalytics) second).b(true);
    Bundle b = new Bundle();
    b.putString("action", "true");
    ((FirebaseAnalytics) second).a(b, "collection");
  }

  public final void disableCollection()
  {
    Bundle b = new Bundle();
    b.putString("action", "false");
    ((FirebaseAnalytics) second).a(b, "collection");
    ((FirebaseAnalytics) second).b(false);
  }

  // error log helpers -------------------------------------------------------------

  public final ArrayList getErrorLogList()
  {
    // Only valid for kind 20. This returns the live list, so changes made through it are written
    // on the next save.
    return (ArrayList) second;
  }

  public final void recordConnectError(String errorCode, StationInfo deviceInfo)
  {
    ItemRecord itemRecord = new ItemRecord(errorCode, System.currentTimeMillis());

    // Stays an empty string when the package lookup fails, never null.
    String appVersion = "";
    try {
        appVersion = ((Context) first).getPackageManager()
            .getPackageInfo(((Context) first).getPackageName(), PackageManager.GET_META_DATA).versionName;
    } catch (PackageManager.NameNotFoundException e) { }
    itemRecord.label = appVersion;

    if (deviceInfo != null) {
        itemRecord.host = deviceInfo.tag;
        // A positive latitude is used; zero or negative falls back to gain.
        itemRecord.path = String.valueOf((deviceInfo.latitude > 0.0f) ? deviceInfo.latitude : deviceInfo.gain);
        itemRecord.note = deviceInfo.label26;
    } else {
        // Empty strings are used instead of null because JSONObject.put with null removes the key
        // from the saved entry.
        itemRecord.host = "";
        itemRecord.path = "";
        itemRecord.note = "";
    }
    
    ((ArrayList<ItemRecord>) second).add(itemRecord);

    // Keeps only the 10 newest entries by removing from the front. For example, 12 entries drop
    // the 2 oldest.
    if (((ArrayList) second).size() > 10) {
        int size = ((ArrayList) second).size() - 10;
        for (int i = 0; i < size; i++) {
            ((ArrayList) second).remove(0);
        }
    }
    // Saves after every record so the stored log always matches the list in memory.
    saveConnectErrorLogList();
  }

  private void saveConnectErrorLogList()
  {
    // Needs kind 20: first must be the context and second the list.
    List<ItemRecord> list = getErrorLogList();

    try
    {
      JSONObject jsonMain = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      for (int i = 0; i < list.size(); i++) {
          ItemRecord itemRecord = (ItemRecord) list.get(i);
          JSONObject jsonErrorObj = new JSONObject();
          jsonErrorObj.put("error_code", itemRecord.timestamp);
          jsonErrorObj.put("time", itemRecord.sequence);
          jsonErrorObj.put("app_version", itemRecord.label);
          jsonErrorObj.put("model_name", itemRecord.host);
          jsonErrorObj.put("system_version", itemRecord.path);
          jsonErrorObj.put("destination", itemRecord.note);
          jsonArray.put(jsonErrorObj);
      }
      jsonMain.put("log_list", jsonArray);

      // The whole list is rewritten each time. commit below writes synchronously on the calling
      // thread.
      String jsonStr = jsonMain.toString();

      ((Context) first).getSharedPreferences("connect_error_log.dat", Context.MODE_PRIVATE)
          .edit()
          .putString("key_connect_error_log.dat", jsonStr)
          .commit();
    }
    catch (JSONException e)
    {
      // ignore serialization errors
    }
  }

  // creates an empty marker file named by first inside the store held in second
  public final void createMarker()
  {
    // Needs first as the file name and second as the FileStore. An existing file is left as it is,
    // because createNewFile then returns false.
    try
    {
      FileStore store = (FileStore) second;
      String name = (String) first;
      // Throws NullPointerException here if second is null, before any file work.
      store.getClass();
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
    // For each pack name listed in second, keeps the pack with the largest a. Names not listed are
    // skipped.
    com.google.android.play.core.oblanex.q0_2 holder = (com.google.android.play.core.oblanex.q0_2) first;
    List packsToLog = (List) second;
    holder.getClass();
    HashMap info = new HashMap();
    for (com.google.android.play.core.oblanex.n0_2 pack
        : (Collection<com.google.android.play.core.oblanex.n0_2>) holder.d.values())
    {
      String name = pack.c.a;
      if (packsToLog.contains(name))
      {
        com.google.android.play.core.oblanex.n0_2 existing = (com.google.android.play.core.oblanex.n0_2) info.get(name);
        // A missing entry counts as -1, so a pack is stored only if its a exceeds -1. On a tie the
        // earlier pack stays.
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
      if (info == null)
      {
        // Null settings only log a warning. The task below still completes with null.
        Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
      }
      else
      {
        // second is a Job whose owner is an AnalyticsHelper, and that helper holds the
        // CrashController in its second field.
        CrashController ctm = ((CrashController) ((AnalyticsHelper) ((Job) second).owner).second);
        CrashController.prepareReports(ctm);
        ctm.reportsTask.continueWith(null, (Executor) first);
        ctm.resultSource.complete(null);
      }
      return Checks.forResult(null);
    }
    default:
    {
      // The default path expects a Boolean and a CrashController in second. The work is submitted
      // to its worker as a kind 4 Job.
      Boolean flag = (Boolean) obj;
      CrashController ctm2 = (CrashController) second;
      return ctm2.worker.submit(new Job(this, 4, flag));
    }
    }
  }

  public final void onMessageReceived(int type, Bundle extras)
  {
    Object destination = null;
    // Uses Locale.US so the ID is always written with ASCII digits.
    String msg = String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", type, extras);
    if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE))
    {
      Log.v("FirebaseCrashlytics", msg, null);
    }
    // Events without a name are dropped.
    String eventName = extras.getString("name");
    if (eventName != null)
    {
      Bundle payload = extras.getBundle("params");
      if (payload == null)
      {
        // A missing params bundle becomes empty, so _o reads null and the event goes to second.
        payload = new Bundle();
      }
      // Events whose origin is clx go to first and all others go to second. A null target drops
      // the event.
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
    // If Q is -1, the height is worked out from the parent below. 0 and -2 (WRAP_CONTENT) defer to
    // first, and any other Q is returned as it is.
    if (view.Q != -1)
    {
      return (view.Q != 0 && view.Q != -2) ? view.Q : ((ViewSize) first).getAvailableHeight();
    }
    if (!(view.getParent() instanceof View))
    {
      return ((ViewSize) first).getAvailableHeight();
    }
    View parent = (View) ((ExtendedFloatingActionButton) second).getParent();
    ViewGroup.LayoutParams lp = parent.getLayoutParams();
    // A parent that wraps its content has no fixed height to measure against, so first decides.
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
    // Example: a parent 500 tall with padding 8+8 and margins 4+4 gives 476.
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
    return parent.getWidth() - margin - padding;
  }

  // ViewSize
  @Override
  public final ViewGroup.LayoutParams createLayoutParams()
  {
    // Width always matches the parent. Height wraps content when Q is 0 and uses Q otherwise,
    // including -1.
    return new ViewGroup.LayoutParams(-1, ((ExtendedFloatingActionButton) second).Q == 0 ? -2 : ((ExtendedFloatingActionButton) second).Q);
  }

  // InsetsListener
  @Override
  public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder w)
  {
    com.google.android.material.internal.g0_2 helper = (com.google.android.material.internal.g0_2) first;
    androidx.recyclerview.widget.n0_2 padding = (androidx.recyclerview.widget.n0_2) second;
    // The callee gets a fresh copy of the four values, so nothing it does to the copy changes
    // second.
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
      // Any throwable from the callable, checked or not, propagates without wrapping.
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
    // The cast to T is erased, so the original throwable is thrown as it is. The return type only
    // lets callers write throw.
    throw (T) thrown;
  }
}
