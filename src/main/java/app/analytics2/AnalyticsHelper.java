/*
 * Wraps one of several payloads in two untyped fields, chosen by an integer kind at construction.
 * With a Context and kind 19, second holds a FirebaseAnalytics instance with the saved collection
 * option applied, and each log method builds a Bundle and sends one named event. With a Context
 * and kind 20, second holds a connect-error list loaded from preferences; recordConnectError
 * appends to it, keeps the newest ten and writes the whole list back under the same keys. Apart
 * from getFirebaseAnalytics, every method casts the fields without checking kind, so callers must
 * build the instance with the constructor and kind that match the methods they call.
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

/**
 * Multi-purpose helper whose fields and behaviour depend on the constructor variant:
 * Firebase event logging, the connect error log, and several callbacks.
 */
public final class AnalyticsHelper
{
  /**
   * Records which constructor branch filled first and second; of the methods here, only
   * getFirebaseAnalytics reads it afterwards.
   */
  public final int kind;

  // general-purpose fields; meaning depends on constructor
  public Object first;
  public Object second;

  // --- construction helpers --------------------------------------------------------------

  public AnalyticsHelper(int type)
  {
    kind = type;

    // Only 15, 16 to 18 and 7 get specific payloads; every other value, including 19 and 20, falls
    // to the Rect pair, because the context-based kinds are handled by the Context constructor.
    switch (kind)
    {
    case 15:
      first = new AtomicInteger();
      second = new AtomicInteger();
      break;

    // Kinds 16 to 18 leave both fields null, so nothing may dereference them.
    case 16: // nothing
    case 17: // nothing
    case 18: // nothing
      break;

    case 7:
      // Initial capacity 16, load factor 0.75 and concurrency level 10.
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
    // Both fields stay null, so getFirebaseAnalytics returns null here even when kind is 19.
    kind = type;
  }

  /** variant for logging helpers that take a context */
  public AnalyticsHelper(Context c, int type)
  {
    kind = type;
    switch (type)
    {
    case 19:
      this.first = c;
      FirebaseAnalytics inst = FirebaseAnalytics.getInstance(c);
      this.second = inst;
      // Mode 0 is MODE_PRIVATE, and a key that was never written counts as enabled;
      // enableCollection and disableCollection do not write this preference, so every kind 19
      // construction applies the stored value again.
      if (c.getSharedPreferences("option.dat", 0).getBoolean("analytics_collection", true))
        inst.setAnalyticsCollectionEnabled(true);
      else
        inst.setAnalyticsCollectionEnabled(false);
      break;

    case 20:
      this.first = c;
      ArrayList<ItemRecord> list = new ArrayList<>();

      try
      {
        // A missing key gives null and leaves the list empty; a string that is not a JSON object
        // throws JSONException, caught below, which also leaves the list empty.
        String str = c.getSharedPreferences("connect_error_log.dat", Context.MODE_PRIVATE)
            .getString("key_connect_error_log.dat", null);
        if (str != null)
        {
          JSONObject jsonObj = new JSONObject(str);
          JSONArray logList;
          try
          {
            // A missing or non-array log_list counts as an empty log instead of failing the whole
            // load.
            logList = jsonObj.getJSONArray("log_list");
          }
          catch (Exception e)
          {
            logList = new JSONArray();
          }
          for (int i = 0; i < logList.length(); i++)
          {
            // Each field is read in its own try, so a missing one leaves only that value null (or
            // time 0) and the record is still added.
            JSONObject jsonErrorObj = (JSONObject) logList.get(i);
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
            // Error code and time go to the constructor; the other four values are assigned
            // afterwards, matching the keys that saveConnectErrorLogList writes.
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

      // Set on every path, including a parse failure, so getErrorLogList never returns null for
      // kind 20.
      this.second = list;
      break;

    default:
      // Any other kind keeps only the Context; with second null, neither the log methods nor the
      // error-log methods work.
      this.first = c;
      this.second = null;
      break;
    }
  }

  public AnalyticsHelper(Object ctx, int type, Object extra3)
  {
    kind = type;
    // The order is reversed: the first argument goes to second and the third to first, unlike the
    // (Object, Object, int) constructor.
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
   * Like every log method below, this one needs second to hold the FirebaseAnalytics set by the
   * kind 19 constructor. It starts from action=failure and param1, then adds four more strings to
   * the mcss_setup_result event.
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
    ((FirebaseAnalytics) second).logEvent("mcss_setup_result", b);
  }

  // generic methods used in firebase logging. second holds the analytics instance.
  public final void logDeviceSetupMisc(String f, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", f);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("device_setup_misc", b);
  }

  public final void logCloudSetupFailure(String err)
  {
    Bundle b = Helpers.createPairBundle("action", "failure", "error", err);
    ((FirebaseAnalytics) second).logEvent("cloud_setup_result", b);
  }

  public final void logFirmwareLater(String f, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "later", "param1", f);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("firmware", b);
  }

  public final void logFirmwareUpdateFailure(String err, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "failure", "error", err);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("firmware_update_result", b);
  }

  public final void logHeader(String a1, String a2, String m)
  {
    // Shares the main event name with logMainTabContents; only the fixed action value, header or
    // main_tab_contents, tells the two apart.
    Bundle b = Helpers.createPairBundle("action", "header", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("main", b);
  }

  public final void logMainTabContents(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "main_tab_contents", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("main", b);
  }

  public final void logSoundSettings(String a1, String a2, String m)
  {
    // The settings event is also sent by logAlarmSleep, logRoomSettings and logAppSettings; their
    // action values sound, alarm_sleep, room and app distinguish them.
    Bundle b = Helpers.createPairBundle("action", "sound", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("settings", b);
  }

  public final void logAlarmSleep(String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "alarm_sleep", "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("settings", b);
  }

  public final void logBuildLink(String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "build", "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("link", b);
  }

  public final void logRoomList(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "room_list", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("rooms", b);
  }

  public final void logRoomsOption(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", v);
    ((FirebaseAnalytics) second).logEvent("rooms_option", b);
  }

  public final void logUserRegistration(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "registration", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("user_registration", b);
  }

  public final void logFavorite(String action, String v, String m)
  {
    // Here the caller chooses the action value, as in logInput and logNowPlaying, where the other
    // methods fix it.
    Bundle b = Helpers.createPairBundle("action", action, "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("favorite", b);
  }

  public final void logPlayQueue(String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "option", "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("play_queue", b);
  }

  public final void logInput(String a, String v, String m)
  {
    Bundle b = Helpers.createPairBundle("action", a, "param1", v);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("input", b);
  }

  public final void logNowPlaying(String a1, String a2, String a3, String m)
  {
    Bundle b = Helpers.createPairBundle("action", a1, "param1", a2);
    b.putString("param2", a3);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("now_playing", b);
  }

  public final void logPower(String a1, String a2, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "screen", "param1", a1);
    b.putString("param2", a2);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("power", b);
  }

  public final void logWallpaper(String a, String m)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", a);
    b.putString("model", m);
    ((FirebaseAnalytics) second).logEvent("wallpaper", b);
  }

  public final void logNotification(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", v);
    ((FirebaseAnalytics) second).logEvent("notification", b);
  }

  public final void logRoomSettings(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "room", "param1", v);
    ((FirebaseAnalytics) second).logEvent("settings", b);
  }

  public final void logAppSettings(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "app", "param1", v);
    ((FirebaseAnalytics) second).logEvent("settings", b);
  }

  public final void logWidget(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "function", "param1", v);
    ((FirebaseAnalytics) second).logEvent("widget", b);
  }

  public final void logGestureBrowse(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "gesture", "param1", v);
    // Fixed constant, so only param1 varies between browse gesture events.
    b.putString("param2", "yxc_browse");
    ((FirebaseAnalytics) second).logEvent("browse", b);
  }

  public final void logMusicPlay(String v)
  {
    Bundle b = Helpers.createPairBundle("action", "play", "param1", v);
    ((FirebaseAnalytics) second).logEvent("music_play", b);
  }

  /**
   * Collection is switched on before logging, so the collection=true event is itself collected.
   */
  public final void enableCollection()
  {
    ((FirebaseAnalytics) second).setAnalyticsCollectionEnabled(true);
    Bundle b = new Bundle();
    b.putString("action", "true");
    ((FirebaseAnalytics) second).logEvent("collection", b);
  }

  public final void disableCollection()
  {
    // The collection=false event is logged while collection is still on, before the switch below
    // turns it off.
    Bundle b = new Bundle();
    b.putString("action", "false");
    ((FirebaseAnalytics) second).logEvent("collection", b);
    ((FirebaseAnalytics) second).setAnalyticsCollectionEnabled(false);
  }

  /**
   * The FirebaseAnalytics instance of kind 19 (null for the other kinds).
   */
  public final Object getFirebaseAnalytics()
  {
    return kind == 19 ? second : null;
  }

  // error log helpers -------------------------------------------------------------

  public final ArrayList getErrorLogList()
  {
    // Valid only after the kind 20 Context constructor, which always stores an ArrayList of
    // ItemRecord here; for other kinds the cast fails or the result is null.
    return (ArrayList) second;
  }

  public final void recordConnectError(String errorCode, StationInfo deviceInfo)
  {
    // The time is the current wall-clock milliseconds, passed to the same constructor the load
    // path uses.
    ItemRecord itemRecord = new ItemRecord(errorCode, System.currentTimeMillis());

    // Stays empty if the package lookup throws NameNotFoundException.
    String appVersion = "";
    try {
        appVersion = ((Context) first).getPackageManager()
            .getPackageInfo(((Context) first).getPackageName(), PackageManager.GET_META_DATA).versionName;
    } catch (PackageManager.NameNotFoundException e) { }
    itemRecord.label = appVersion;

    if (deviceInfo != null) {
        itemRecord.host = deviceInfo.tag;
        // Stored as text: the latitude when it is positive, otherwise the gain; for example
        // latitude -33.9 with gain 3.5 gives "3.5".
        itemRecord.path = String.valueOf((deviceInfo.latitude > 0.0f) ? deviceInfo.latitude : deviceInfo.gain);
        itemRecord.note = deviceInfo.subtitle;
    } else {
        // A null device gives empty strings, whereas a field missing from the saved JSON loads as
        // null.
        itemRecord.host = "";
        itemRecord.path = "";
        itemRecord.note = "";
    }
    
    ((ArrayList<ItemRecord>) second).add(itemRecord);

    // Keeps the newest ten by removing from the front; with 11 entries the count is 1 and only the
    // oldest record is dropped.
    if (((ArrayList) second).size() > 10) {
        int size = ((ArrayList) second).size() - 10;
        for (int i = 0; i < size; i++) {
            ((ArrayList) second).remove(0);
        }
    }
    // Persists the whole list after each record, so the saved copy matches the trimmed list in
    // memory.
    saveConnectErrorLogList();
  }

  private void saveConnectErrorLogList()
  {
    List<ItemRecord> list = getErrorLogList();

    try
    {
      JSONObject jsonMain = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      // Writes all six keys that the kind 20 constructor reads, inside one log_list array, so the
      // next construction reloads this list.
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

      // The editor commits synchronously on the calling thread, and its boolean result is ignored;
      // a JSONException above skips the write and leaves the previous saved copy.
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

}
