/*
 * Handles a button click on an AccountManageFragment dialog by branching on the dialog id it was
 * built with. For dialog 28676 with request code 101 it asks the fragment for trial info, and for
 * 28679 it dismisses the fragment. In every case it then closes the clicked dialog.
 */
package app.ui;

import android.content.DialogInterface;

import app.rooms.Checks;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int dialogId;
    public final int requestCode;
    public final AccountManageFragment fragment;

    public ConfirmClickListener(int dialogId, int requestCode, AccountManageFragment fragment) {
        this.dialogId = dialogId;
        this.requestCode = requestCode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int zero = AccountManageFragment.ZERO;
        AccountManageFragment fragment = this.fragment;
        Checks.checkParameterIsNotNull(fragment, "this$0");
        switch (this.dialogId) {
            case 28676: {
                // Dialog 28676 with any request code other than 101 takes no fragment action but
                // still reaches the dismiss below.
                if (this.requestCode == 101) {
                    fragment.requestTrialInfo();
                }
                break;
            }
            case 28679: {
                fragment.dismiss();
                break;
            }
        }
        // This runs after the switch for every id, including unmatched ones, so the dialog closes
        // even when the fragment did nothing.
        dialog.dismiss();
    }
}
