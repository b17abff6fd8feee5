/*
 * Handles a button press on a dialog owned by RoomInformationFragment, with the int given to the
 * constructor choosing the action. Kind 0 replaces the fragment's WirelessSetupManager. It then
 * either has that manager send its request or opens the connect dialog, depending on the current
 * room's connection type. Any other kind sends one request through the fragment's DeviceCommander.
 * Every path dismisses the dialog before returning.
 */
package app.ui;

import android.content.DialogInterface;

import app.model.AccessPointList;
import app.model.NetworkInfo2;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.WirelessSetupManager;

public final class ConfirmListener implements DialogInterface.OnClickListener {

    /**
     * kind selects the branch in onClick: 0 runs the wireless setup path, and every other value
     * sends the device request.
     */
    public ConfirmListener(RoomInformationFragment roomInformationFragment, int i) {
        this.kind = i;
        this.owner = roomInformationFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        RoomInformationFragment owner = this.owner;
        switch (kind) {
            case 0: {
                int marker = RoomInformationFragment.INIT_MARKER;
                Checks.checkNotNullParameter(owner, "this$0");
                // Any earlier manager is stopped first, so only the one created below stays active
                // on the fragment.
                WirelessSetupManager previous = owner.wifiPresenter;
                if (previous != null) {
                    previous.stopSetup();
                }
                WirelessSetupManager setupManager = new WirelessSetupManager(owner.requireActivity());
                owner.wifiPresenter = setupManager;
                // The listener and the device's URL are set before the scan is requested below.
                setupManager.listener = new ConnectionCallbacks(owner);
                setupManager.baseUrl = owner.controlUrl;
                // currentZone and its roomConfig must already be set; both are passed to
                // Checks.checkNotNull before connection is read.
                RoomInfo roomInfo = owner.currentZone;
                Checks.checkNotNull(roomInfo);
                NetworkInfo2 network = roomInfo.roomConfig;
                Checks.checkNotNull(network);
                // Both "wired_lan" and "extend_1" fall through to showConnectDialog. Any other
                // connection value makes the new manager send its request instead.
                if (!Checks.areEqual("wired_lan", network.connection)) {
                    RoomInfo roomInfo1 = owner.currentZone;
                    Checks.checkNotNull(roomInfo1);
                    NetworkInfo2 network1 = roomInfo1.roomConfig;
                    Checks.checkNotNull(network1);
                    if (!Checks.areEqual("extend_1", network1.connection)) {
                        WirelessSetupManager current = owner.wifiPresenter;
                        Checks.checkNotNull(current);
                        current.sendRequest();
                        dialogInterface.dismiss();
                        return;
                    }
                }
                // The connect dialog is given a newly constructed AccessPointList rather than
                // anything produced by the new manager.
                owner.showConnectDialog(new AccessPointList());
                dialogInterface.dismiss();
                return;
            }
            default: {
                int marker = RoomInformationFragment.INIT_MARKER;
                Checks.checkNotNullParameter(owner, "this$0");
                DeviceCommander deviceController = owner.deviceManager;
                Checks.checkNotNull(deviceController);
                // Sends code 4149 with the fragment's controlUrl and zoneNumber, and null as the
                // last argument.
                deviceController.sendRequest(owner.controlUrl, 4149, owner.zoneNumber, null);
                dialogInterface.dismiss();
                return;
            }
        }
    }

    public final int kind;
    public final RoomInformationFragment owner;
}
