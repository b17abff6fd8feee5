/*
 * Handles clicks on alarm controls for one device control URL, using request code 40967 through
 * the handler's device store. Kind 0 sends "stop" and then dismisses the handler's alarm dialog if
 * one is held. Any other kind sends "snooze" and leaves the dialog open.
 */
package app.ui.events;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.rooms.Checks;

public final class ControlClickListener implements View.OnClickListener {
    public final int kind;
    public final String controlUrl;
    public final MainEventHandler owner;

    public ControlClickListener(MainEventHandler mainEventHandler, String controlUrl, int kind) {
        this.kind = kind;
        this.owner = mainEventHandler;
        this.controlUrl = controlUrl;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String controlUrl = this.controlUrl;
        MainEventHandler mainEventHandler = this.owner;
        switch (this.kind) {
            case 0:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                Checks.checkNotNullParameter(controlUrl, "$controlUrl");
                mainEventHandler.deviceStore.sendRequest(controlUrl, 40967, 0, "stop");
                DialogFragment alarmDialog = mainEventHandler.alarmDialog;
                // alarmDialog may be null, and in that case only the stop request goes out.
                if (alarmDialog != null) {
                    alarmDialog.dismiss();
                    return;
                }
                return;
            default:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                Checks.checkNotNullParameter(controlUrl, "$controlUrl");
                mainEventHandler.deviceStore.sendRequest(controlUrl, 40967, 0, "snooze");
                return;
        }
    }
}
