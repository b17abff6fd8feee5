/*
 * Button listener for a DisklavierSettingsDialog that sends sync requests for up to two rooms,
 * then closes both the clicked dialog and the settings dialog that owns it. Two flags fixed at
 * construction decide which requests go out, and a null room is skipped. Requests go through the
 * dialog's deviceManager, addressed by each room's device id, with 0 as the third argument.
 */
package app.ui;

import android.content.DialogInterface;

import app.model.ChannelSettings;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class SyncApplyListener implements DialogInterface.OnClickListener {

    /**
     * The first boolean is stored as $syncSettings and the last as $interval_time. onClick reads
     * them under those field names, so argument order decides which requests are sent.
     */
    public SyncApplyListener(boolean syncAudio, RoomInfo info, DisklavierSettingsDialog dialog, RoomInfo info1, boolean syncSettings) {
        this.$syncSettings = syncAudio;
        this.$info1 = info;
        this.this$0 = dialog;
        this.$info2 = info1;
        this.$interval_time = syncSettings;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int marker = DisklavierSettingsDialog.INIT_MARKER;
        DisklavierSettingsDialog dialog = this.this$0;
        Checks.checkNotNullParameter(dialog, "this$0");
        RoomInfo info1 = this.$info1;
        RoomInfo info2 = this.$info2;
        // With $syncSettings set, each non-null room gets request 8202 with the value "standard".
        if (this.$syncSettings) {
            if (info1 != null) {
                DeviceCommander deviceController = dialog.deviceManager;
                Checks.checkNotNull(deviceController);
                // deviceManager must be non-null whenever a room is present; it goes through
                // Checks.checkNotNull first.
                deviceController.sendRequest(info1.device.getId(), 8202, 0, "standard");
            }
            if (info2 != null) {
                DeviceCommander deviceController2 = dialog.deviceManager;
                Checks.checkNotNull(deviceController2);
                deviceController2.sendRequest(info2.device.getId(), 8202, 0, "standard");
            }
        }
        // With $interval_time set, each room's syncSource must be non-null, and its suffix picks
        // the value for request 8203. "audio_sync_off" sends "audio_sync_on", "lip_sync" sends
        // "audio_sync", and any other suffix sends nothing for that room.
        if (this.$interval_time) {
            if (info1 != null) {
                ChannelSettings channelSettings = info1.syncSource;
                Checks.checkNotNull(channelSettings);
                if (Checks.areEqual("audio_sync_off", channelSettings.suffix)) {
                    DeviceCommander deviceController3 = dialog.deviceManager;
                    Checks.checkNotNull(deviceController3);
                    deviceController3.sendRequest(info1.device.getId(), 8203, 0, "audio_sync_on");
                } else {
                    ChannelSettings channelSettings2 = info1.syncSource;
                    Checks.checkNotNull(channelSettings2);
                    if (Checks.areEqual("lip_sync", channelSettings2.suffix)) {
                        DeviceCommander deviceController4 = dialog.deviceManager;
                        Checks.checkNotNull(deviceController4);
                        deviceController4.sendRequest(info1.device.getId(), 8203, 0, "audio_sync");
                    }
                }
            }
            // Same choice for the second room. With both flags set and both rooms present, up to
            // four requests go out, two per room, with each room's 8202 request sent before its
            // 8203 request.
            if (info2 != null) {
                ChannelSettings channelSettings3 = info2.syncSource;
                Checks.checkNotNull(channelSettings3);
                if (Checks.areEqual("audio_sync_off", channelSettings3.suffix)) {
                    DeviceCommander deviceController5 = dialog.deviceManager;
                    Checks.checkNotNull(deviceController5);
                    deviceController5.sendRequest(info2.device.getId(), 8203, 0, "audio_sync_on");
                } else {
                    ChannelSettings channelSettings4 = info2.syncSource;
                    Checks.checkNotNull(channelSettings4);
                    if (Checks.areEqual("lip_sync", channelSettings4.suffix)) {
                        DeviceCommander deviceController6 = dialog.deviceManager;
                        Checks.checkNotNull(deviceController6);
                        deviceController6.sendRequest(info2.device.getId(), 8203, 0, "audio_sync");
                    }
                }
            }
        }
        // The clicked alert is dismissed first, then the settings dialog, even when neither flag
        // was set and nothing was sent.
        dialogInterface.dismiss();
        dialog.dismiss();
    }

    public final boolean $syncSettings;
    public final RoomInfo $info1;
    public final DisklavierSettingsDialog this$0;
    public final RoomInfo $info2;
    public final boolean $interval_time;
}
