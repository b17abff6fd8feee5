/*
 * Handles dialog buttons for a MainEventHandler, and the constructor's argument order sets the
 * kind. Kind 0 sends code 4119 with "on" for controlUrl, using the stored code as the third
 * argument. Kind 1 treats controlUrl as a service name. When code is 4, it sends a 20483 put:
 * "next" for rhapsody or napster, and "play" for siriusxm. Both kinds dismiss the dialog.
 */
package app.ui.events;

import android.content.DialogInterface;

import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class ServiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final int code;
    public final String controlUrl;
    public final MainEventHandler owner;

    /**
     * Putting the code first selects kind 1; the constructor that takes the handler first selects
     * kind 0.
     */
    public ServiceClickListener(int code, String controlUrl, MainEventHandler owner) {
        this.kind = 1;
        this.code = code;
        this.controlUrl = controlUrl;
        this.owner = owner;
    }

    public ServiceClickListener(MainEventHandler owner, String controlUrl, int code) {
        this.kind = 0;
        this.owner = owner;
        this.controlUrl = controlUrl;
        this.code = code;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String controlUrl = this.controlUrl;
        MainEventHandler mainEventHandler = this.owner;
        int code = this.code;
        switch (this.kind) {
            case 0:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                mainEventHandler.deviceStore.sendRequest(controlUrl, 4119, code, "on");
                dialogInterface.dismiss();
                return;
            default:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                // A code other than 4, or a service name outside the three checked, only dismisses
                // the dialog.
                if (code == 4) {
                    boolean areEqual = Checks.areEqual("rhapsody", controlUrl);
                    DeviceCommander deviceController = mainEventHandler.deviceStore;
                    if (!areEqual && !Checks.areEqual("napster", controlUrl)) {
                        if (Checks.areEqual("siriusxm", controlUrl)) {
                            deviceController.sendPut(20483, "play");
                        }
                    } else {
                        deviceController.sendPut(20483, "next");
                    }
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
