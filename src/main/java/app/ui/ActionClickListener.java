/*
 * Handles button presses in dialogs opened from the account list, in two steps. Action 0 opens a
 * confirmation dialog whose OK button is a new instance with action 1, and that instance sends the
 * reset request. Each step dismisses the dialog that received the press.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalratix.av.musiccastcontroller.R;

import app.model.RoomInfo;
import app.nowplaying.DialogDismissListener;
import app.rooms.Checks;
import app.search.AlertDialogFragment;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the confirm step; any other value selects the sending step.
     */
    public final int action;
    public final AccountListDialog owner;

    public ActionClickListener(AccountListDialog accountListDialog, int action) {
        this.action = action;
        this.owner = accountListDialog;
    }

    // Action 0 asks to confirm the Spotify reset; any other action sends the reset command.
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        AccountListDialog accountListDialog = this.owner;
        switch (action) {
            case 0:
                int defaultFlags = AccountListDialog.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(accountListDialog, "this$0");
                AlertDialogFragment alertDialogFragment = new AlertDialogFragment(accountListDialog.getActivity());
                // The dialog title is the current room's translated name for "spotify", read from
                // the owner's currentZone.
                RoomInfo roomInfo2 = accountListDialog.currentZone;
                Checks.checkNotNull(roomInfo2);
                String translatedName = roomInfo2.getTranslatedName("spotify");
                Checks.checkNotNull(translatedName);
                alertDialogFragment.setTitle(translatedName);
                alertDialogFragment.setMessage(R.string.text_spotify_confirm_reset_registration);
                // Action 1 routes the OK press to the default branch, so no request goes out until
                // the user confirms.
                alertDialogFragment.setPositiveButton(R.string.text_ok, new ActionClickListener(accountListDialog, 1));
                alertDialogFragment.setNegativeButton(R.string.text_cancel, new DialogDismissListener(24));
                alertDialogFragment.show(accountListDialog.getParentFragmentManager(), "");
                // Runs after the new dialog is shown, so the user is left looking at the
                // confirmation.
                dialogInterface.dismiss();
                return;
            default:
                int flags = AccountListDialog.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(accountListDialog, "this$0");
                // Request code 20526 goes to the owner's zone number and control URL.
                accountListDialog.deviceManager.sendCommand(20526, accountListDialog.zoneNumber, accountListDialog.controlUrl);
                dialogInterface.dismiss();
                return;
        }
    }
}
