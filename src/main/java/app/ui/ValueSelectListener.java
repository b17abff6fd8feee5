/*
 * Applies a mode string picked from a list in the sound settings. The picked value comes from
 * values at the clicked position. If the distribution manager reports the control URL offline, the
 * value is written into the room's cached syncSource and the listener is told through
 * onUpdateResult with code 8193. Otherwise a put request carrying the query built from "mode" and
 * the value is sent, with code 12294 for action 0 and 12295 for any other action.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.base.ManagedFragment;
import app.bundle.CrashlyticsSettings;
import app.model.ChannelSettings;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.rooms.NetworkCallback;

// Applies the mode picked from the list; the action selects which mode setting is changed.
public final class ValueSelectListener implements AdapterView.OnItemClickListener {
    public final int action;
    /**
     * Indexed by click position; each entry is cast to String, so it must hold strings in list
     * order.
     */
    public final ArrayList values;
    /**
     * Supplies the device commander, control URL and zone number for every request.
     */
    public final SoundSettingsFragment data;

    public ValueSelectListener(ArrayList arrayList, SoundSettingsFragment soundSettingsFragment, int action) {
        this.action = action;
        this.values = arrayList;
        this.data =

                soundSettingsFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        int action = this.action;
        ManagedFragment fragment = this.data;
        ArrayList arrayList = this.values;
        switch (action) {
            case 0:
                int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                Checks.checkNotNullParameter(arrayList, "$values");
                Checks.checkNotNullParameter(fragment, "this$0");
                // get(i) throws IndexOutOfBoundsException if the list is shorter than the adapter.
                Object obj = arrayList.get(i);
                Checks.checkNotNullExpressionValue(obj, "values[position]");
                String mode = (String) obj;
                DeviceCommander deviceController = fragment.deviceManager;
                Checks.checkNotNull(deviceController);
                String url = fragment.controlUrl;
                int zone = fragment.zoneNumber;
                DistributionManager distributionManager = deviceController.clientManager;
                // Offline, no request goes out; only the cached room state changes.
                if (distributionManager.isOffline(url)) {
                    RoomInfo roomByKey = distributionManager.getRoomByKey(zone, url);
                    Checks.checkNotNull(roomByKey);
                    ChannelSettings channelSettings = roomByKey.syncSource;
                    Checks.checkNotNull(channelSettings);
                    // Action 0 stores the tone control mode in title. The other action stores the equalizer
                    // mode in summary.
                    channelSettings.title = mode;
                    NetworkCallback networkCallback = distributionManager.listener;
                    if (networkCallback != null) {
                        // With no listener set, the cached value changes without any notification.
                        networkCallback.onUpdateResult(zone, 8193, url);
                        return;
                    }
                    return;
                }
                // The online path leaves the cached syncSource untouched.
                distributionManager.putRequest(url, 12294, zone, CrashlyticsSettings.buildQueryString("mode", mode));
                return;
            default:
                int defaultItemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                Checks.checkNotNullParameter(arrayList, "$values");
                Checks.checkNotNullParameter(fragment, "this$0");
                Object obj2 = arrayList.get(i);
                Checks.checkNotNullExpressionValue(obj2, "values[position]");
                String mode2 = (String) obj2;
                DeviceCommander deviceController2 = fragment.deviceManager;
                Checks.checkNotNull(deviceController2);
                String url2 = fragment.controlUrl;
                int zone2 = fragment.zoneNumber;
                DistributionManager distributionManager2 = deviceController2.clientManager;
                // The offline and online split is the same as in action 0.
                if (distributionManager2.isOffline(url2)) {
                    RoomInfo roomByKey2 = distributionManager2.getRoomByKey(zone2, url2);
                    Checks.checkNotNull(roomByKey2);
                    ChannelSettings channelSettings2 = roomByKey2.syncSource;
                    Checks.checkNotNull(channelSettings2);
                    // Same flow as action 0, but writing summary and using request code 12295
                    // below.
                    channelSettings2.summary = mode2;
                    NetworkCallback networkCallback2 = distributionManager2.listener;
                    if (networkCallback2 != null) {
                        // Uses the same notification code 8193 as action 0.
                        networkCallback2.onUpdateResult(zone2, 8193, url2);
                        return;
                    }
                    return;
                }
                // For the value "x" the query is built from key "mode" and "x"; request code
                // 12295.
                distributionManager2.putRequest(url2, 12295, zone2, CrashlyticsSettings.buildQueryString("mode", mode2));
                return;
        }
    }
}
