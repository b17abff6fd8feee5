/*
 * Handles two buttons of a room row in RoomsControlFragment for the captured $mRoomInfo. Action 0
 * opens the sound settings dialog for that room's control URL and zone. Any other action toggles
 * the room's power and logs the change for analytics.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.analytics2.AnalyticsHelper;
import app.model.ChannelSettings;
import app.model.RoomInfo;
import app.nowplaying.RoomsControlFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class ViewClickListener implements View.OnClickListener {
    public final RoomInfo $mRoomInfo;
    public final int action;
    public final RoomsControlFragment owner;

    public ViewClickListener(RoomInfo roomInfo, RoomsControlFragment roomsControlFragment, int i) {
        this.action = i;
        this.$mRoomInfo = roomInfo;
        this.owner = roomsControlFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        RoomsControlFragment roomsControlFragment = this.owner;
        RoomInfo roomInfo = this.$mRoomInfo;
        switch (action) {
            case 0: {
                int defaultValue = RoomsControlFragment.DEFAULT_VALUE;
                Checks.checkParameterIsNotNull(roomInfo, "$mRoomInfo");
                Checks.checkParameterIsNotNull(roomsControlFragment, "this$0");
                SoundSettingsFragment soundSettingsFragment = new SoundSettingsFragment();
                Bundle bundle = new Bundle();
                // Only the control URL and the zone index go into the arguments bundle, and the
                // dialog is shown under the tag "SoundFragment".
                bundle.putString("key_control_url", roomInfo.device.getControlUrl());
                bundle.putInt("key_zone_num", roomInfo.zoneIndex);
                soundSettingsFragment.setArguments(bundle);
                soundSettingsFragment.show(roomsControlFragment.getParentFragmentManager(), "SoundFragment");
                return;
            }
            default: {
                int defaultValue = RoomsControlFragment.DEFAULT_VALUE;
                Checks.checkParameterIsNotNull(roomInfo, "$mRoomInfo");
                Checks.checkParameterIsNotNull(roomsControlFragment, "this$0");
                ChannelSettings channelSettings = roomInfo.syncSource;
                Checks.checkNotNull(channelSettings);
                // The new state is the opposite of syncSource.name: "on" becomes "standby", and
                // any other name, including "standby", becomes "on". syncSource must be non-null.
                String powerState = "on";
                if (Checks.areEqual("on", channelSettings.name)) {
                    powerState = "standby";
                }
                // The command goes through the fragment's deviceManager, which must be set, to the
                // room's own control URL and zone.
                DeviceCommander deviceController = roomsControlFragment.deviceManager;
                Checks.checkNotNull(deviceController);
                String controlUrl = roomInfo.device.getControlUrl();
                deviceController.setPowerState(roomInfo.zoneIndex, controlUrl, powerState, false);
                // The analytics value maps "standby" to "off", so the log reads "on" or "off". The
                // model tag is null when modelInfo is missing.
                String loggedState = Checks.areEqual(powerState, "standby") ? "off" : powerState;
                String modelName = roomInfo.modelInfo != null ? roomInfo.modelInfo.tag : null;
                AnalyticsHelper analyticsHelper = roomsControlFragment.roomHelper;
                Checks.checkNotNull(analyticsHelper);
                analyticsHelper.logPower("room_control", loggedState, modelName);
                return;
            }
        }
    }
}
