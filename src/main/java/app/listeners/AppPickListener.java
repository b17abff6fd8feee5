/*
 * Handles item taps in three pick lists, and the type field set by the constructor chooses the
 * branch in onItemClick. Type 0 switches a BrowseFragment between grid and list layout. Type 1
 * saves the picked app for a zone's input in shared preferences and may open a follow-up editor.
 * Type 2 sends the picked number to the device as the input's tag and logs an analytics event. The
 * same fields carry different objects per type, so each branch casts them back to what its
 * constructor stored.
 */
package app.listeners;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.alexa.ViewUtils;
import app.analytics2.AnalyticsHelper;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.search.AlertDialogFragment;
import app.ui.DisklavierSettingsDialog;
import app.ui.EditSourceFragment;
import app.ui.LaunchEditFragment;

import java.util.ArrayList;
import java.util.List;

public final class AppPickListener implements AdapterView.OnItemClickListener {
    public final Fragment dialog;
    public final String strInput;
    /**
     * Holds the item list for types 0 and 2 but the LaunchEditFragment for type 1.
     */
    public final Object tmpListApps;
    /**
     * Holds the app list for type 1, the EditSourceFragment for type 2 and the string "list_view"
     * for type 0.
     */
    public final Object extra;
    /**
     * Is 0, 1 or 2, fixed by which constructor ran; onItemClick treats any value other than 0 and
     * 1 as type 2.
     */
    public final int type;

    public AppPickListener(LaunchEditFragment launchEditFragment, String str, ArrayList arrayList, AlertDialogFragment alertDialogFragment) {
        this.type = 1;
        this.tmpListApps = launchEditFragment;
        this.strInput = str;
        this.extra = arrayList;
        this.dialog = alertDialogFragment;
    }

    public AppPickListener(ArrayList arrayList, EditSourceFragment sourceEditFragment, String str, AlertDialogFragment alertDialogFragment) {
        this.type = 2;
        this.tmpListApps = arrayList;
        this.extra = sourceEditFragment;
        this.strInput = str;
        this.dialog = alertDialogFragment;
    }

    public AppPickListener(ArrayList arrayList, BrowseFragment browseFragment) {
        this.type = 0;
        this.tmpListApps = arrayList;
        // These two strings are what the clicked list item is compared against in onItemClick.
        this.strInput = "grid_view";
        this.dialog = browseFragment;
        this.extra = "list_view";
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        Fragment dialog = this.dialog;
        int i2 = this.type;
        String str = this.strInput;
        Object obj = this.tmpListApps;
        switch (i2) {
            case 0:
                List list = (List) obj;
                BrowseFragment browseFragment = (BrowseFragment) dialog;
                String str2 = (String) this.extra;
                int i3 = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(list, "$items");
                Checks.checkNotNullParameter(str, "$GRID_VIEW");
                Checks.checkNotNullParameter(browseFragment, "this$0");
                Checks.checkNotNullParameter(str2, "$LIST_VIEW");
                String str3 = (String) list.get(i);
                // Toggles only when "grid_view" is picked while listLayout is false, or
                // "list_view" is picked while it is true; any other item or combination returns
                // without a change.
                if (Checks.areEqual(str3, str)) {
                    if (browseFragment.listLayout) {
                        return;
                    }
                } else if (!Checks.areEqual(str3, str2) || !browseFragment.listLayout) {
                    return;
                }
                browseFragment.toggleListLayout();
                return;
            case 1:
                LaunchEditFragment launchEditFragment = (LaunchEditFragment) obj;
                ArrayList arrayList = (ArrayList) this.extra;
                AlertDialogFragment alertDialogFragment = (AlertDialogFragment) dialog;
                Checks.checkNotNullParameter(launchEditFragment, "this$0");
                Checks.checkNotNullParameter(str, "$strInput");
                Checks.checkNotNullParameter(arrayList, "$tmpListApps");
                Checks.checkNotNullParameter(alertDialogFragment, "$dialog");
                StringBuilder sb = new StringBuilder();
                RoomInfo roomInfo = launchEditFragment.currentZone;
                Checks.checkNotNull(roomInfo);
                StringBuilder append = sb.append(roomInfo.device.getId());
                RoomInfo roomInfo2 = launchEditFragment.currentZone;
                Checks.checkNotNull(roomInfo2);
                // Key suffix for this zone's input, built from the device id, zone index and input
                // name; every preference name below appends it.
                String buildKey = ViewUtils.buildKey(append, roomInfo2.zoneIndex, str);
                Object obj2 = arrayList.get(i);
                Checks.checkNotNullExpressionValue(obj2, "tmpListApps[position]");
                // Each entry of the app list must be a ResolveInfo, or this cast throws
                // ClassCastException.
                ResolveInfo resolveInfo = (ResolveInfo) obj2;
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String str4 = activityInfo.packageName;
                String str5 = activityInfo.name;
                SharedPreferences.Editor edit = launchEditFragment.requireActivity().getSharedPreferences("launch_edit.dat", 0).edit();
                // The dummy package entry stores nothing. For a real app, the package and activity
                // name replace any earlier choice, and the URL, device name and uuid entries for
                // this key are removed so they do not linger from an earlier pick.
                if (!Checks.areEqual("dummy.disklavier.package", str4)) {
                    edit.putString("launch_edit_package" + buildKey, str4);
                    edit.putString("launch_edit_name" + buildKey, str5);
                    edit.remove("launch_edit_url" + buildKey);
                    edit.remove("launch_edit_device_name" + buildKey);
                    edit.remove("launch_edit_uuid" + buildKey);
                    launchEditFragment.applyInputSelection(str);
                }
                // commit writes synchronously and also runs for the dummy entry, so the stores are
                // on disk before refreshAll runs.
                edit.commit();
                launchEditFragment.refreshAll();
                IntentFilter intentFilter = resolveInfo.filter;
                // The follow-up depends on the picked app, and the browser test is checked first.
                // An app whose intent filter has the APP_BROWSER or BROWSABLE category and an http
                // scheme opens the URL editor for this key. The dummy package opens a settings
                // dialog, and one specific package opens another app picker.
                if (intentFilter != null && (intentFilter.hasCategory("android.intent.category.APP_BROWSER") || resolveInfo.filter.hasCategory("android.intent.category.BROWSABLE")) && resolveInfo.filter.hasDataScheme("http")) {
                    launchEditFragment.showUrlEditor(buildKey);
                } else if (Checks.areEqual("dummy.disklavier.package", str4)) {
                    DisklavierSettingsDialog disklavierSettingsDialog = new DisklavierSettingsDialog();
                    Bundle bundle = new Bundle();
                    RoomInfo roomInfo3 = launchEditFragment.currentZone;
                    Checks.checkNotNull(roomInfo3);
                    // The settings dialog receives the zone's control URL, zone number and input
                    // name as arguments.
                    bundle.putString("key_control_url", roomInfo3.device.getControlUrl());
                    bundle.putInt("key_zone_num", launchEditFragment.zoneNumber);
                    bundle.putString("key_input", str);
                    disklavierSettingsDialog.setArguments(bundle);
                    disklavierSettingsDialog.show(launchEditFragment.getParentFragmentManager(), "DisklavierSettingFragment");
                } else if (Checks.areEqual("com.dalratix.av.avcontroller", str4)) {
                    launchEditFragment.showAppPicker(buildKey);
                }
                // Dismissed on every path of this branch, after any follow-up dialog is shown.
                alertDialogFragment.dismiss();
                return;
            default:
                ArrayList arrayList2 = (ArrayList) obj;
                EditSourceFragment sourceEditFragment = (EditSourceFragment) this.extra;
                AlertDialogFragment alertDialogFragment2 = (AlertDialogFragment) dialog;
                Checks.checkNotNullParameter(arrayList2, "$gridlist");
                Checks.checkNotNullParameter(sourceEditFragment, "this$0");
                Checks.checkNotNullParameter(str, "$input");
                Checks.checkNotNullParameter(alertDialogFragment2, "$builder");
                Object obj3 = arrayList2.get(i);
                Checks.checkNotNullExpressionValue(obj3, "gridlist[position]");
                // Entries must be Numbers; the picked value becomes the input's tag and is logged
                // as param2.
                int intValue = ((Number) obj3).intValue();
                DeviceCommander deviceController = sourceEditFragment.deviceManager;
                Checks.checkNotNull(deviceController);
                // Sends the zone number, picked value, control URL and input name to the device
                // controller.
                deviceController.setTag(sourceEditFragment.zoneNumber, intValue, sourceEditFragment.controlUrl, str);
                AnalyticsHelper analyticsHelper = sourceEditFragment.analytics;
                Checks.checkNotNull(analyticsHelper);
                String valueOf = String.valueOf(intValue);
                Bundle bundle2 = new Bundle();
                bundle2.putString("action", "icon");
                bundle2.putString("param1", str);
                bundle2.putString("param2", valueOf);
                ((FirebaseAnalytics) analyticsHelper.second).logEvent("edit_source", bundle2);
                alertDialogFragment2.dismiss();
                return;
        }
    }
}
