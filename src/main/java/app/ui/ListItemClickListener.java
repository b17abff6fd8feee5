/*
 * Applies a choice from a list in YpaoSettingsDialogFragment to the device at the fragment's
 * controlUrl. Action 0 treats the list as numbers and sets the subwoofer crossover. Any other
 * action treats it as strings and sets the front speaker size. When the device is offline, both
 * paths update the cached room values and notify the listener, and then they send a put request
 * with the new value.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.bundle.CrashlyticsSettings;
import app.model.BeamParams;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.rooms.NetworkCallback;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int action;
    /**
     * The values in list order. The clicked position indexes straight into this list, so it must
     * match the list that is shown.
     */
    public final ArrayList items;
    public final YpaoSettingsDialogFragment owner;

    public ListItemClickListener(ArrayList arrayList, YpaoSettingsDialogFragment ypaoSettingsDialogFragment, int i) {
        this.action = i;
        this.items = arrayList;
        this.owner = ypaoSettingsDialogFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        BeamParams beamParams;
        int action = this.action;
        YpaoSettingsDialogFragment ypaoSettingsDialogFragment = this.owner;
        ArrayList arrayList = this.items;
        if (action != 0) {
            int defaultIndex = YpaoSettingsDialogFragment.DEFAULT_INDEX;
            Checks.checkParameterIsNotNull(arrayList, "$params");
            Checks.checkParameterIsNotNull(ypaoSettingsDialogFragment, "this$0");
            Object item = arrayList.get(i);
            Checks.checkNotNullExpressionValue(item, "params[position]");
            String size = (String) item;
            DeviceCommander deviceController = ypaoSettingsDialogFragment.deviceManager;
            Checks.checkNotNull(deviceController);
            String controlUrl = ypaoSettingsDialogFragment.controlUrl;
            DistributionManager distributionManager = deviceController.clientManager;
            // For an offline device, the cached BeamParams of zone 0, held in the room's
            // sleepTimer field, is edited in place and the listener is told through
            // onUpdateResult(0, 45057, controlUrl). If there is no cached room or value, this step
            // is skipped.
            if (distributionManager.isOffline(controlUrl)) {
                RoomInfo room = distributionManager.getRoomByKey(0, controlUrl);
                if ((room != null ? room.sleepTimer : null) != null) {
                    RoomInfo cachedRoom = distributionManager.getRoomByKey(0, controlUrl);
                    Checks.checkNotNull(cachedRoom);
                    beamParams = cachedRoom.sleepTimer;
                    Checks.checkNotNull(beamParams);
                    beamParams.frontSpeakerSize = size;
                    NetworkCallback networkCallback = distributionManager.listener;
                    if (networkCallback != null) {
                        networkCallback.onUpdateResult(0, 45057, controlUrl);
                    }
                }
            }
            // The put request is sent whether or not the device was offline. Request 45061 gets
            // the size together with the "speaker", "front" and "size" strings.
            distributionManager.putRequest(controlUrl, 45061, 0, CrashlyticsSettings.buildQueryString("speaker", "front", "size", size));
            return;
        }
        int defaultIndex = YpaoSettingsDialogFragment.DEFAULT_INDEX;
        Checks.checkParameterIsNotNull(arrayList, "$nums");
        Checks.checkParameterIsNotNull(ypaoSettingsDialogFragment, "this$0");
        Object item = arrayList.get(i);
        Checks.checkNotNullExpressionValue(item, "nums[position]");
        // Items on this path must be Numbers. The int value goes both into the cache and, as text,
        // into the request.
        int intValue = ((Number) item).intValue();
        DeviceCommander deviceController = ypaoSettingsDialogFragment.deviceManager;
        Checks.checkNotNull(deviceController);
        String controlUrl = ypaoSettingsDialogFragment.controlUrl;
        DistributionManager distributionManager = deviceController.clientManager;
        if (distributionManager.isOffline(controlUrl)) {
            RoomInfo room = distributionManager.getRoomByKey(0, controlUrl);
            if ((room != null ? room.sleepTimer : null) != null) {
                RoomInfo cachedRoom = distributionManager.getRoomByKey(0, controlUrl);
                Checks.checkNotNull(cachedRoom);
                beamParams = cachedRoom.sleepTimer;
                Checks.checkNotNull(beamParams);
                beamParams.subwooferCrossover = intValue;
                NetworkCallback networkCallback = distributionManager.listener;
                if (networkCallback != null) {
                    networkCallback.onUpdateResult(0, 45057, controlUrl);
                }
            }
        }
        // The crossover request always includes "enable" set to "true" next to the chosen
        // crossover value, and it is sent as request 45062.
        String buildQueryString = CrashlyticsSettings.buildQueryString("enable", "true", "crossover", String.valueOf(intValue));
        distributionManager.putRequest(controlUrl, 45062, 0, buildQueryString);
    }
}
