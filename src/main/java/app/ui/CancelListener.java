/*
 * Handles cancellation of a dialog shown by AccountManageFragment. It does something for one
 * dialog id only and does nothing for any other id.
 */
package app.ui;

import android.content.DialogInterface;

import app.rooms.Checks;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int dialogId;
    public final AccountManageFragment fragment;

    public CancelListener(int dialogId, AccountManageFragment fragment) {
        this.dialogId = dialogId;
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int zero = AccountManageFragment.ZERO;
        AccountManageFragment fragment = this.fragment;
        // Fails at once if the listener was built without a fragment, before the dialog id is even
        // checked.
        Checks.checkParameterIsNotNull(fragment, "this$0");
        int id = this.dialogId;
        // Cancelling reacts only for dialog 28679, making the same dismiss() call as its
        // confirm click.
        if (id != 28679) {
            return;
        }
        fragment.dismiss();
    }
}
