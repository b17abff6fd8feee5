/*
 * Handles a long press on a row of the account list by asking to confirm removal of that account.
 * The dialog title is the account's label, and OK passes the fragment and the chosen Option to
 * DialogClickListener2 with code 18.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

import app.model.Option;
import app.rooms.Checks;
import app.search.AlertDialogFragment;
import app.settings.DialogClickListener2;

public final class RemoveAccountLongClickListener implements AdapterView.OnItemLongClickListener {
    /**
     * Supplies accountList and the activity and fragment manager for the dialog.
     */
    public final AccountManageFragment owner;

    public RemoveAccountLongClickListener(AccountManageFragment accountManageFragment) {
        this.owner = accountManageFragment;
    }

    // A long press on an account row asks to confirm removing that account.
    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        AccountManageFragment accountManageFragment = this.owner;
        Checks.checkNotNullParameter(accountManageFragment, "this$0");
        ArrayList<Option> arrayList = accountManageFragment.accountList;
        Checks.checkNotNull(arrayList);
        // Positions at or past the list size open no dialog.
        if (i < arrayList.size()) {
            ArrayList<Option> arrayList2 = accountManageFragment.accountList;
            Checks.checkNotNull(arrayList2);
            Option option = (Option) arrayList2.get(i);
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(accountManageFragment.getActivity());
            String str = option.label;
            Checks.checkNotNullExpressionValue(str, "mServiceInfoAccountListParam.username");
            alertDialogFragment.setTitle(str);
            alertDialogFragment.setMessage(R.string.text_pandora_remove_account);
            // The OK button uses the same remove-account string as the message.
            alertDialogFragment.setPositiveButton(R.string.text_pandora_remove_account, new DialogClickListener2(accountManageFragment, 18, option));
            alertDialogFragment.setNegativeButton(R.string.text_cancel, new DismissClickListener(0));
            alertDialogFragment.show(accountManageFragment.getParentFragmentManager(), "");
        }
        // Returns true on every path, so the long press counts as handled even when no dialog
        // opens.
        return true;
    }
}
