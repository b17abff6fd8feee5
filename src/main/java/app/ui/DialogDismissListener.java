/*
 * Serves as a dialog button listener for the owning settings dialog and keeps no state beyond that
 * owner and a variant number.
 */
package app.ui;

import android.content.DialogInterface;

import app.rooms.Checks;

/**
 * Dismisses the dialog, then calls the owner's dismiss(). Every variant does the same, and
 * the pressed button is ignored.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    /**
     * Picks the switch branch in onClick; both branches run the same steps, so any value behaves
     * alike.
     */
    public final int variant;

    public final DisklavierSettingsDialog owner;

    public DialogDismissListener(DisklavierSettingsDialog owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int variant = this.variant;
        DisklavierSettingsDialog owner = this.owner;
        switch (variant) {
            case 0:
                {
                    // The owner is checked before either dismissal runs.
                    Checks.notNullParameter(owner, "this$0");
                    dialog.dismiss();
                    owner.dismiss();
                    return;
                }
            default:
                {
                    Checks.notNullParameter(owner, "this$0");
                    dialog.dismiss();
                    owner.dismiss();
                    return;
                }
        }
    }
}
