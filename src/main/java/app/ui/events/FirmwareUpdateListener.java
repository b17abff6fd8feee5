/*
 * Handles dialog buttons that send device requests for one control URL through the
 * MainEventHandler's device store. Kinds 0 and 1 send code 4156 with true or false, kind 2 sends
 * code 4136 with "on", and any other kind sends code 4106 with no value. Kind 3 shows a
 * firmware-update warning dialog whose confirm button is a new listener of kind 4. That kind-4
 * listener falls into the default branch, so confirming sends 4106. Every branch dismisses the
 * dialog that was clicked.
 */
package app.ui.events;

import android.content.DialogInterface;

import com.dalratix.av.musiccastcontroller.R;

import app.search.AlertDialogFragment;
import app.ui.DismissListener;

import app.rooms.Checks;

public final class FirmwareUpdateListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final String controlUrl;
    public final MainEventHandler owner;

    public FirmwareUpdateListener(MainEventHandler mainEventHandler, String controlUrl, int kind) {
        this.kind = kind;
        this.owner = mainEventHandler;
        this.controlUrl = controlUrl;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String controlUrl = this.controlUrl;
        MainEventHandler mainEventHandler = this.owner;
        switch (this.kind) {
            case 0:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                Checks.checkNotNullParameter(controlUrl, "$controlUrl");
                mainEventHandler.deviceStore.sendRequest(controlUrl, 4156, 0, Boolean.TRUE);
                dialogInterface.dismiss();
                return;
            case 1:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                Checks.checkNotNullParameter(controlUrl, "$controlUrl");
                mainEventHandler.deviceStore.sendRequest(controlUrl, 4156, 0, Boolean.FALSE);
                dialogInterface.dismiss();
                return;
            case 2:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                Checks.checkNotNullParameter(controlUrl, "$controlUrl");
                mainEventHandler.deviceStore.sendRequest(controlUrl, 4136, 0, "on");
                dialogInterface.dismiss();
                return;
            case 3:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                Checks.checkNotNullParameter(controlUrl, "$controlUrl");
                // The warning appears only when the client manager finds a client for this URL;
                // otherwise the dialog closes and no request is sent.
                if (mainEventHandler.deviceStore.clientManager.findClient(0, controlUrl) != null) {
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment(mainEventHandler.mainActivity);
                    alertDialogFragment.setTitle(R.string.text_firmware_update);
                    alertDialogFragment.setMessage(R.string.text_fw_update_desc_warning_network_standby);
                    // Kind 4 has no case of its own and reaches the default branch, so this button
                    // triggers request 4106 for the same URL.
                    alertDialogFragment.setPositiveButton(R.string.text_fw_update_menu_start_shortt, new FirmwareUpdateListener(mainEventHandler, controlUrl, 4));
                    alertDialogFragment.setNegativeButton(R.string.text_cancel, new DismissListener(19));
                    alertDialogFragment.show(mainEventHandler.fragmentManager, "");
                }
                // The original dialog is dismissed whether or not the warning was shown.
                dialogInterface.dismiss();
                return;
            default:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                Checks.checkNotNullParameter(controlUrl, "$controlUrl");
                mainEventHandler.deviceStore.sendRequest(controlUrl, 4106, 0, null);
                dialogInterface.dismiss();
                return;
        }
    }
}
