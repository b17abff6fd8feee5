/*
 * Rebuilds a fragment's list of launchable apps from PackageManager results when run as a
 * coroutine body. create makes a fresh copy bound to a new continuation, and invoke runs that
 * copy's invokeSuspend. The result is written into owner.apps rather than returned. The fragment's
 * currentZone must be set, since it decides whether a placeholder entry leads the list.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.model.RoomInfo;
import app.rooms.Checks;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Rebuilds owner.apps: an optional placeholder entry first, then launcher activities of two listed
 * packages sorted by display label. LoadingDialogJob runs it on the IO dispatcher.
 */
public final class LauncherAppsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Read on every run; its apps list is cleared and refilled in place.
     */
    public final LaunchEditFragment owner;

    public LauncherAppsLoader(LaunchEditFragment launchEditFragment, Continuation continuation) {
        super(2, continuation);
        owner = launchEditFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LauncherAppsLoader(owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Checks.throwOnFailure(obj);
        LaunchEditFragment launchEditFragment = owner;
        // A fragment with no host is skipped, leaving apps untouched.
        if (launchEditFragment.getHost() != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            PackageManager pm = launchEditFragment.getContext().getPackageManager();
            // 64 is PackageManager.GET_RESOLVED_FILTER, so each result also carries its matching
            // intent filter.
            List<ResolveInfo> installedApps = pm.queryIntentActivities(intent, 64);
            Checks.checkNotNullExpressionValue(installedApps, "pm.queryIntentActivities\u2026_FILTER\n                )");

            // Sorting before filtering keeps the entries that remain in label order.
            Collections.sort(installedApps, new ResolveInfo.DisplayNameComparator(pm));

            launchEditFragment.apps.clear();
            RoomInfo room = launchEditFragment.currentZone;
            Checks.checkNotNull(room);

            // The placeholder is added only for launchMode 0 on a room with the
            // disklavier_settings feature, and it always sits first.
            if (room.hasDeviceFeature("disklavier_settings") && launchEditFragment.launchMode == 0) {
                ResolveInfo rinfo = new ResolveInfo();
                ActivityInfo ainfo = new ActivityInfo();
                ainfo.packageName = "dummy.disklavier.package";
                ainfo.name = "dummy.disklavier.name";
                rinfo.activityInfo = ainfo;
                launchEditFragment.apps.add(rinfo);
            }

            Iterator<ResolveInfo> iterator = installedApps.iterator();
            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = iterator.next();

                // Keeps only the two listed packages; e.g. sorted results [Alpha (other), Beta
                // (npcontroller), Gamma (avcontroller)] yield [Beta, Gamma], after any
                // placeholder.
                if (!Checks.areEqual("com.dalratix.av.avcontroller", resolveInfo.activityInfo.packageName)) {
                    if (!Checks.areEqual("com.dalratix.npcontroller", resolveInfo.activityInfo.packageName)) {
                        continue;
                    }
                }
                launchEditFragment.apps.add(resolveInfo);
            }
        }
        // Returns Unit whether or not anything was loaded.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body straight away on the calling thread and always returns Unit.
        LauncherAppsLoader loader = (LauncherAppsLoader) create(obj, (Continuation) obj2);
        Unit result = Unit.INSTANCE;
        loader.invokeSuspend(result);
        return result;
    }
}
