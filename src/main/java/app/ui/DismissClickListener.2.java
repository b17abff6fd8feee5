package app.ui;

import android.content.DialogInterface;

import app.rooms.Checks;

/**
 * Dismisses the dialog, then calls the owner's v0(false, false). Every variant does the same, and
 * the pressed button is ignored.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int variant;

    public final MessageDialogFragment owner;

    public DismissClickListener(MessageDialogFragment owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int variant = this.variant;
        MessageDialogFragment owner = this.owner;
        switch (variant) {
            case 0:
                {
                    Checks.notNullParameter(owner, "this$0");
                    dialog.dismiss();
                    owner.v0(false, false);
                    return;
                }
            default:
                {
                    Checks.notNullParameter(owner, "this$0");
                    dialog.dismiss();
                    owner.v0(false, false);
                    return;
                }
        }
    }
}
