/*
 * Closes whichever dialog it is attached to when one of its buttons is clicked. The kind given to
 * the constructor picks a switch case. Each case writes a constant from one of several dialog
 * classes into the which parameter and then, with one exception, calls dismiss() on the dialog
 * passed in. This lets one listener class serve as the button handler for many unrelated dialogs.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the case in onClick and is fixed after construction. Values 0 through 28 land on a
     * case, and any other value, including a negative one, goes to the code after the switch.
     */
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Cases are grouped by the constant they assign: 0 to 2 use AccountManageFragment, 3 to 5
        // AlarmSettingsDialog, 6 AlarmSleepFragment, 7 to 10 AlexaRegistrationDialogFragment, 11
        // AlexaSetupFragment, 12 to 19 AppSettingsDialogFragment, 20 to 22
        // BluetoothSettingFragment, 23 and 24 DiagnosticsDialog, and 25 to 28
        // DisklavierSettingsDialog.
        switch (this.kind) {
            case 0: {
                // Assigning to which changes only this method's local copy of the argument, so
                // neither the dialog nor the caller sees the new value.
                which = AccountManageFragment.ZERO;
                dialogInterface.dismiss();
                // Each return stops control here; without it the next case would run too and
                // dismiss the same dialog a second time.
                return;
            }
            case 1: {
                which = AccountManageFragment.ZERO;
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                which = AccountManageFragment.ZERO;
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                which = AlarmSettingsDialog.NO_VALUE;
                dialogInterface.dismiss();
                return;
            }
            case 4: {
                which = AlarmSettingsDialog.NO_VALUE;
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                which = AlarmSettingsDialog.NO_VALUE;
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                which = AlarmSleepFragment.MAIN_ZONE;
                dialogInterface.dismiss();
                return;
            }
            case 7: {
                which = AlexaRegistrationDialogFragment.STATUS_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 8: {
                which = AlexaRegistrationDialogFragment.STATUS_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 9: {
                which = AlexaRegistrationDialogFragment.STATUS_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 10: {
                which = AlexaRegistrationDialogFragment.STATUS_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 11: {
                which = AlexaSetupFragment.DEFAULT_FLAG;
                dialogInterface.dismiss();
                return;
            }
            case 12: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 13: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 14: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 15: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 16: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 17: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 18: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 19: {
                which = AppSettingsDialogFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                return;
            }
            case 20: {
                which = BluetoothSettingFragment.NO_POSITION;
                dialogInterface.dismiss();
                return;
            }
            case 21: {
                which = BluetoothSettingFragment.NO_POSITION;
                dialogInterface.dismiss();
                return;
            }
            case 22: {
                which = BluetoothSettingFragment.NO_POSITION;
                dialogInterface.dismiss();
                return;
            }
            case 23: {
                which = DiagnosticsDialog.NO_FLAG;
                dialogInterface.dismiss();
                return;
            }
            // Kind 24 returns without calling dismiss(), so a click handled with this kind leaves
            // the dialog on screen.
            case 24: {
                which = DiagnosticsDialog.NO_FLAG;
                return;
            }
            case 25: {
                which = DisklavierSettingsDialog.INITIAL_STATE;
                dialogInterface.dismiss();
                return;
            }
            case 26: {
                which = DisklavierSettingsDialog.INITIAL_STATE;
                dialogInterface.dismiss();
                return;
            }
            case 27: {
                which = DisklavierSettingsDialog.INITIAL_STATE;
                dialogInterface.dismiss();
                return;
            }
            case 28: {
                which = DisklavierSettingsDialog.INITIAL_STATE;
                dialogInterface.dismiss();
                return;
            }
        }
        // Reached only for kinds outside 0 to 28. It matches the Disklavier cases, so an unknown
        // kind still closes the dialog.
        which = DisklavierSettingsDialog.INITIAL_STATE;
        dialogInterface.dismiss();
    }
}
