/*
 * Handles dialog buttons for a MainEventHandler and switches on kind. Kind 0 pops the activity's
 * child fragment, and kind 1 sends a "resume" put with code 20483. Both of these then dismiss the
 * dialog. Any other kind opens a fixed web address.
 */
package app.ui.events;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.rooms.Checks;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainEventHandler owner;

    public DialogActionListener(MainEventHandler mainEventHandler, int kind) {
        this.kind = kind;
        this.owner = mainEventHandler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainEventHandler mainEventHandler = this.owner;
        switch (this.kind) {
            case 0:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                mainEventHandler.mainActivity.popChildFragment();
                dialogInterface.dismiss();
                return;
            case 1:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                mainEventHandler.deviceStore.sendPut(20483, "resume");
                dialogInterface.dismiss();
                return;
            default:
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                // This branch does not dismiss the dialog. It starts an ACTION_VIEW intent, which
                // the system resolves to an app that can show the address.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://dzr.fm/airable"));
                mainEventHandler.mainActivity.startActivity(intent);
                return;
        }
    }
}
