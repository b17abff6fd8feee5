/*
 * Handles button presses for many dialogs in one class, with the integer id given at construction
 * choosing the behaviour. The button index is ignored, so a listener acts the same whichever
 * button it is attached to. Most ids dismiss the dialog. Ids 7, 12, 15 and 16 return without
 * calling dismiss. Any id outside 0 to 28 takes the default branch, which dismisses.
 */
package app.nowplaying;

import android.content.DialogInterface;

import app.galrerix.RoutineEditFragment;
import app.surround.SurroundBuildFragment;
import app.surround.SurroundMastersFragment;
import app.ui.AccountCopyDialog;
import app.ui.AccountListDialog;
import app.ui.AccountManageFragment;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick. Several ids act identically while keeping separate cases, so
     * two ids with the same effect may still need their own case values.
     */
    public final int dialogId;

    public DialogDismissListener(final int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Every branch returns right after its one action, so no case falls through to the next.
        switch (this.dialogId) {
            case 0: {
                final int initialState = SourceFragment.INITIAL_STATE;
                // The listener holds no dialog reference and closes the DialogInterface passed in,
                // so one instance can serve several dialogs.
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                final int initialState = SourceFragment.INITIAL_STATE;
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                final int defaultFlag = SurroundBuildFragment.DEFAULT_FLAG;
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                final int defaultFlag = SurroundBuildFragment.DEFAULT_FLAG;
                dialogInterface.dismiss();
                return;
            }
            case 4: {
                final int defaultFlag = SurroundBuildFragment.DEFAULT_FLAG;
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                final int defaultFlag = SurroundBuildFragment.DEFAULT_FLAG;
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                final int defaultFlag = SurroundBuildFragment.DEFAULT_FLAG;
                dialogInterface.dismiss();
                return;
            }
            // Id 7 does not call dismiss here, so whether the dialog closes is left to the
            // dialog's own button handling.
            case 7: {
                final int defaultFlag = SurroundBuildFragment.DEFAULT_FLAG;
                return;
            }
            case 8: {
                final int groupIdNone = SurroundMastersFragment.GROUP_ID_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 9: {
                final int groupIdNone = SurroundMastersFragment.GROUP_ID_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 10: {
                final int groupIdNone = SurroundMastersFragment.GROUP_ID_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 11: {
                final int groupIdNone = SurroundMastersFragment.GROUP_ID_NONE;
                dialogInterface.dismiss();
                return;
            }
            // Ids 12, 15 and 16 act like id 7: the press is accepted, but this listener does not
            // close the dialog.
            case 12: {
                return;
            }
            case 13: {
                dialogInterface.dismiss();
                return;
            }
            case 14: {
                dialogInterface.dismiss();
                return;
            }
            case 15: {
                return;
            }
            case 16: {
                return;
            }
            case 17: {
                final int routineNone = RoutineEditFragment.ROUTINE_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 18: {
                final int routineNone = RoutineEditFragment.ROUTINE_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 19: {
                final int routineNone = RoutineEditFragment.ROUTINE_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 20: {
                final int routineNone = RoutineEditFragment.ROUTINE_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 21: {
                final int stateOverQuota = AccountCopyDialog.STATE_OVER_QUOTA;
                dialogInterface.dismiss();
                return;
            }
            case 22: {
                final int accountList = AccountListDialog.ACCOUNT_LIST;
                dialogInterface.dismiss();
                return;
            }
            case 23: {
                final int accountList = AccountListDialog.ACCOUNT_LIST;
                dialogInterface.dismiss();
                return;
            }
            case 24: {
                final int accountList = AccountListDialog.ACCOUNT_LIST;
                dialogInterface.dismiss();
                return;
            }
            case 25: {
                final int accountManage = AccountManageFragment.ACCOUNT_MANAGE_NAME;
                dialogInterface.dismiss();
                return;
            }
            case 26: {
                final int accountManage = AccountManageFragment.ACCOUNT_MANAGE_NAME;
                dialogInterface.dismiss();
                return;
            }
            case 27: {
                final int accountManage = AccountManageFragment.ACCOUNT_MANAGE_NAME;
                dialogInterface.dismiss();
                return;
            }
            case 28: {
                final int accountManage = AccountManageFragment.ACCOUNT_MANAGE_NAME;
                dialogInterface.dismiss();
                return;
            }
            // Covers ids 29 and above as well as negative ids, and each of them dismisses.
            default: {
                final int accountManage = AccountManageFragment.ACCOUNT_MANAGE_NAME;
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
