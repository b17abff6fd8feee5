/*
 * Routes a button click in a dialog to one of several actions on a SurroundBuildFragment, chosen
 * by the caseIndex_idfk value fixed at construction. Case 0 closes both the dialog and the
 * fragment. Cases 1 and 3 send request 8202 with a mode string for the owner's zone and then apply
 * the surround settings. Case 2 and any other index only apply the settings. Every path except
 * case 0 closes just the dialog and leaves the fragment open.
 */
package app.surround;

import android.content.DialogInterface;

import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SurroundBuildFragment owner;
        switch (caseIndex_idfk) {
            case 0:
                int i = SurroundBuildFragment.DEFAULT_FLAG;
                owner = this.owner;
                Checks.checkParameter(owner, "this$0");
                dialog.dismiss();
                // Dismissing the owner as well closes the whole build screen, not only this
                // dialog.
                owner.dismiss();
                return;
            case 1:
                int i2 = SurroundBuildFragment.DEFAULT_FLAG;
                owner = this.owner;
                Checks.checkParameter(owner, "this$0");
                DeviceCommander deviceController = owner.deviceManager;
                Checks.checkNotNull(deviceController);
                // The request goes out before applySurroundSettings, so the mode change is issued
                // first. Case 3 differs only in sending "speed" instead of "standard".
                deviceController.sendRequest(owner.controlUrl, 8202, owner.zoneNumber, "standard");
                owner.applySurroundSettings();
                dialog.dismiss();
                return;
            case 2:
                int i3 = SurroundBuildFragment.DEFAULT_FLAG;
                owner = this.owner;
                Checks.checkParameter(owner, "this$0");
                owner.applySurroundSettings();
                dialog.dismiss();
                return;
            case 3:
                int i3_2 = SurroundBuildFragment.DEFAULT_FLAG;
                owner = this.owner;
                Checks.checkParameter(owner, "this$0");
                DeviceCommander deviceController2 = owner.deviceManager;
                Checks.checkNotNull(deviceController2);
                deviceController2.sendRequest(owner.controlUrl, 8202, owner.zoneNumber, "speed");
                owner.applySurroundSettings();
                dialog.dismiss();
                return;
            default:
                int i3_3 = SurroundBuildFragment.DEFAULT_FLAG;
                owner = this.owner;
                Checks.checkParameter(owner, "this$0");

                owner.applySurroundSettings();

                dialog.dismiss();
        }
    }

    /**
     * The id selects the switch branch in onClick. Any value outside 0–3 falls to the default
     * branch, which acts the same as case 2.
     */
    public DialogClickHandler(SurroundBuildFragment surroundBuildFragment, int id) {
        caseIndex_idfk = id;
        owner = surroundBuildFragment;
    }

    public final int caseIndex_idfk;
    public final SurroundBuildFragment owner;
}
