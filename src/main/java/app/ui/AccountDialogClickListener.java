/*
 * Handles the buttons of the account dialogs owned by UserRegistrationDialogFragment, and the
 * action number fixed at construction picks the effect. Actions 0 and 2, and any value other than
 * 0, 1 or 2, write to the private "us_my_account.dat" preferences and then dismiss the fragment.
 * Action 1 instead hands the typed sign-in email to the fragment's account manager. Every
 * preference write uses commit(), so the new reminder or sign-in state is stored before the dialog
 * goes away.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.rooms.Checks;
import app.rooms.Account;

/**
 * One instance is built per button. The action stays fixed, and owner is the fragment whose
 * preferences and views each branch reads.
 */
public final class AccountDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final UserRegistrationDialogFragment owner;

    public AccountDialogClickListener(UserRegistrationDialogFragment userRegistrationDialogFragment, int i) {
        this.action = i;
        this.owner = userRegistrationDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        UserRegistrationDialogFragment userRegistrationDialogFragment = this.owner;
        switch (action) {
            case 0: {
                int defaultFlag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                Checks.checkParameterIsNotNull(userRegistrationDialogFragment, "this$0");
                // Stops further reminders by setting remind_flag to "none". commit() writes
                // synchronously, so whatever runs after the dismiss below sees the new value.
                SharedPreferences.Editor edit = userRegistrationDialogFragment.requireActivity().getSharedPreferences("us_my_account.dat", 0).edit();
                edit.putString("remind_flag", "none");
                edit.commit();
                dialogInterface.dismiss();
                userRegistrationDialogFragment.dismiss();
                return;
            }
            case 1: {
                int defaultFlag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                Checks.checkParameterIsNotNull(userRegistrationDialogFragment, "this$0");
                Account accountApiManager = userRegistrationDialogFragment.getMyAccountApiManager();
                TextView textView = userRegistrationDialogFragment.signInEmailText;
                Checks.checkNotNull(textView);
                // Sends request 131075 with the current text of signInEmailText, so that view must
                // already be set. This branch neither dismisses anything nor writes preferences.
                accountApiManager.sendRequest(131075, textView.getText().toString());
                return;
            }
            case 2: {
                int defaultFlag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                Checks.checkParameterIsNotNull(userRegistrationDialogFragment, "this$0");
                SharedPreferences.Editor edit = userRegistrationDialogFragment.requireActivity().getSharedPreferences("us_my_account.dat", 0).edit();
                // Signs out by clearing the user id and the validated flag before the account
                // dialog is dismissed.
                edit.putString("user_id", null);
                edit.putBoolean("is_validated", false);
                edit.commit();
                userRegistrationDialogFragment.dismiss();
                return;
            }
            // Any action other than 0, 1 or 2 lands here. It marks the account as validated with
            // user id "anonymous", which is the reverse of the sign-out in case 2.
            default: {
                int defaultFlag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                Checks.checkParameterIsNotNull(userRegistrationDialogFragment, "this$0");
                SharedPreferences.Editor edit = userRegistrationDialogFragment.requireActivity().getSharedPreferences("us_my_account.dat", 0).edit();
                edit.putBoolean("is_validated", true);
                edit.putString("user_id", "anonymous");
                edit.commit();
                userRegistrationDialogFragment.dismiss();
                return;
            }
        }
    }
}
