/*
 * Handles a list pick in the sound settings by sending requests through the fragment's device
 * commander for its control URL and zone. Action 0 sends the picked position as a number. Any
 * other action turns positions 0 to 3 into a pair of boolean requests with codes 4115 and 4116;
 * later positions send nothing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.base.ManagedFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class ToggleItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * 0 sends the position; any other value sends the boolean pair.
     */
    public final int action;
    /**
     * The fragment whose device commander, control URL and zone number every request uses.
     */
    public final SoundSettingsFragment data;

    public ToggleItemClickListener(SoundSettingsFragment soundSettingsFragment, int action) {
        this.action = action;
        this.data = soundSettingsFragment;
    }

    // Action 0 sends the picked position; otherwise positions 0-3 map to the on/off pairs for commands 4115 and 4116.
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        int action = this.action;
        ManagedFragment fragment = this.data;
        switch (action) {
            case 0:
                int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                Checks.checkNotNullParameter(fragment, "this$0");
                DeviceCommander deviceController = fragment.deviceManager;
                Checks.checkNotNull(deviceController);
                // The value is one-based: picking position 0 sends 1, position 2 sends 3.
                deviceController.sendRequest(fragment.controlUrl, 4154, fragment.zoneNumber, i + 1);
                return;
            default:
                int defaultItemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                Checks.checkNotNullParameter(fragment, "this$0");
                // Mapping for 4115 and 4116: position 0 sends true then false, 1 false then true,
                // 2 true and true, 3 false and false.
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            if (i != 3) {
                                // Positions above 3 send nothing.
                                return;
                            }
                            DeviceCommander deviceController2 = fragment.deviceManager;
                            Checks.checkNotNull(deviceController2);
                            deviceController2.sendRequest(fragment.controlUrl, 4115, fragment.zoneNumber, Boolean.FALSE);
                            DeviceCommander deviceController3 = fragment.deviceManager;
                            Checks.checkNotNull(deviceController3);
                            deviceController3.sendRequest(fragment.controlUrl, 4116, fragment.zoneNumber, Boolean.FALSE);
                            return;
                        }
                        DeviceCommander deviceController4 = fragment.deviceManager;
                        Checks.checkNotNull(deviceController4);
                        deviceController4.sendRequest(fragment.controlUrl, 4115, fragment.zoneNumber, Boolean.TRUE);
                        DeviceCommander deviceController5 = fragment.deviceManager;
                        Checks.checkNotNull(deviceController5);
                        deviceController5.sendRequest(fragment.controlUrl, 4116, fragment.zoneNumber, Boolean.TRUE);
                        return;
                    }
                    DeviceCommander deviceController6 = fragment.deviceManager;
                    Checks.checkNotNull(deviceController6);
                    deviceController6.sendRequest(fragment.controlUrl, 4115, fragment.zoneNumber, Boolean.FALSE);
                    DeviceCommander deviceController7 = fragment.deviceManager;
                    Checks.checkNotNull(deviceController7);
                    deviceController7.sendRequest(fragment.controlUrl, 4116, fragment.zoneNumber, Boolean.TRUE);
                    return;
                }
                DeviceCommander deviceController8 = fragment.deviceManager;
                Checks.checkNotNull(deviceController8);
                deviceController8.sendRequest(fragment.controlUrl, 4115, fragment.zoneNumber, Boolean.TRUE);
                DeviceCommander deviceController9 = fragment.deviceManager;
                Checks.checkNotNull(deviceController9);
                deviceController9.sendRequest(fragment.controlUrl, 4116, fragment.zoneNumber, Boolean.FALSE);
                return;
        }
    }
}
