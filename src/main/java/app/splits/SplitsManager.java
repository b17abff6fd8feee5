/*
 * Holds the context, runtime, components helper and a shared state reference given at
 * construction. getAppTasks returns the app's task list from ActivityManager.
 */
package app.splits;

import android.app.ActivityManager;
import android.content.Context;

import app.logging.TagLogger;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class SplitsManager {
  public static final TagLogger log = new TagLogger("MissingSplitsManagerImpl");
  public final Context context;
  public final Runtime runtime;
  public final AppComponentsHelper componentsHelper;
  public final AtomicReference stateRef;

  public SplitsManager(
    Context context,
    Runtime runtime,
    AppComponentsHelper componentsHelper,
    AtomicReference stateRef
  ) {
    this.context = context;
    this.runtime = runtime;
    this.componentsHelper = componentsHelper;
    this.stateRef = stateRef;
  }

  public final List getAppTasks() {
    // "activity" is the value of Context.ACTIVITY_SERVICE.
    List<ActivityManager.AppTask> appTasks = (
      (ActivityManager) context.getSystemService("activity")
    ).getAppTasks();
    if (appTasks != null) {
      return appTasks;
    }
    return Collections.emptyList();
  }
}
