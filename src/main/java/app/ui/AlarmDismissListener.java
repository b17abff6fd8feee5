package app.ui;

import android.content.DialogInterface;

import app.rooms.Checks;

/**
 * Dismisses the dialog, then calls the owner's dismiss(). Every variant does the same, and
 * the pressed button is ignored. AlarmSettingsDialog uses it for "discard edits" (0) and for the
 * OK of its "alarm saved" message (1).
 */
public final class AlarmDismissListener implements DialogInterface.OnClickListener {

    public final int variant;

    public final AlarmSettingsDialog owner;

    public AlarmDismissListener(AlarmSettingsDialog owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int variant = this.variant;
        AlarmSettingsDialog owner = this.owner;
        switch (variant) {
            case 0:
                {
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
