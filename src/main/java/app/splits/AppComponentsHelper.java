/*
 * Lists and toggles the app's own manifest components through PackageManager. getOwnComponents
 * gathers providers, receivers and services, disabled ones included, and setComponentsEnabled
 * applies one enabled setting to every ComponentInfo in a given list. Activities are not gathered.
 */
package app.splits;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import app.logging.TagLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppComponentsHelper {
  public static final TagLogger log = new TagLogger("MissingSplitsAppComponentsHelper");
  public final Context context;
  public final PackageManager packageManager;

  public AppComponentsHelper(Context context, PackageManager packageManager) {
    this.context = context;
    this.packageManager = packageManager;
  }

  /**
   * DONT_KILL_APP keeps the process alive after each change. Every element must be a ComponentInfo
   * or the cast fails; an empty list changes nothing.
   */
  public final void setComponentsEnabled(int componentEnabledSetting, List components) {
    for (
      ComponentInfo component : (List<ComponentInfo>) components
    ) {
      packageManager.setComponentEnabledSetting(
        new ComponentName(component.packageName, component.name),
        componentEnabledSetting,
        PackageManager.DONT_KILL_APP
      );
    }
  }

  /**
   * Null arrays are skipped. The result lists providers first, then receivers, then services.
   */
  public final List getOwnComponents() {
    try {
      ArrayList components = new ArrayList();
      PackageInfo packageInfo = packageManager.getPackageInfo(
        context.getPackageName(),
        PackageManager.GET_RECEIVERS
          | PackageManager.GET_SERVICES
          | PackageManager.GET_PROVIDERS
          | PackageManager.GET_DISABLED_COMPONENTS
      );
      ProviderInfo[] providers = packageInfo.providers;
      if (providers != null) {
        Collections.addAll(components, providers);
      }
      // Receivers are described by ActivityInfo, the same type used for activities.
      ActivityInfo[] activities = packageInfo.receivers;
      if (activities != null) {
        Collections.addAll(components, activities);
      }
      ServiceInfo[] services = packageInfo.services;
      if (services != null) {
        Collections.addAll(components, services);
      }
      return components;
    } catch (PackageManager.NameNotFoundException e) {
	  Object obj = e;
      log.log(5, "Failed to resolve own package : %s", new Object[] {obj});
      return Collections.emptyList();
    }
  }
}
