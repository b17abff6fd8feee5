package app.ui;

import android.content.DialogInterface;

import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;

/**
 * Positive button of the room settings' confirmation dialogs (RoomSettingsFragment). Kind 0
 * restarts the device: the whole system where it offers "system_reboot", otherwise its network
 * module ("network_reboot"). Kind 1 deletes the room, as the room list's delete does: the main zone
 * leaves its location (the device keeps no location id), another zone is switched off.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final RoomSettingsFragment owner;
    public final int kind;

    public DialogClickListener(RoomSettingsFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RoomInfo room = owner.currentZone;
        DeviceCommander controller = owner.deviceManager;
        Checks.checkNotNull(room);
        Checks.checkNotNull(controller);
        String url = owner.controlUrl;
        if (kind == 0) {
            int command = room.hasDeviceFeature("system_reboot") ? 0x1040 : 0x103E;
            controller.sendRequest(url, command, owner.zoneNumber, null);
            dialogInterface.dismiss();
            return;
        }
        if (owner.zoneNumber == 0) {
            controller.sendRequest(url, 4121, 0, "");
            controller.sendRequest(url, 4108, 0, "00000000000000000000000000000000");
        } else {
            controller.sendRequest(url, 4122, owner.zoneNumber, false);
        }
        dialogInterface.dismiss();
        // the deleted room's settings close with it
        owner.dismiss();
    }
}
