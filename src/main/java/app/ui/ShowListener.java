/*
 * When the dialog is shown, gives the fragment's AlertDialogFragment neutral button a new click
 * listener. That listener is a ClickDispatcher built from the stored string, mode 0 and the
 * fragment.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import app.rooms.Checks;
import app.search.AlertDialogFragment;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final AccountManageFragment fragment;
    public final String value;

    public ShowListener(AccountManageFragment fragment, String value) {
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AccountManageFragment fragment = this.fragment;
        Checks.checkParameterIsNotNull(fragment, "this$0");
        AlertDialogFragment alertDialog = fragment.alertDialog;
        // Fails at once if the fragment has no alertDialog or the dialog has no neutral button at
        // the moment it is shown.
        Checks.checkNotNull(alertDialog);
        View button = alertDialog.neutralButton;
        Checks.checkNotNull(button);
        button.setOnClickListener(new ClickDispatcher(this.value, 0, fragment));
    }
}
