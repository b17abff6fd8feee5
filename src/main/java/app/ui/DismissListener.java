/*
 * Dialog button listener whose visible effect is the same for every mode: it dismisses the dialog
 * that was clicked. Each case first reads the INIT_MARKER of one fragment class, grouped by mode.
 * Mode 0 reads DisklavierSettingsDialog and 1 reads GlobalSettingFragment. Modes 2 and 3 read
 * LaunchEditFragment, and 4 and 5 read PlayQueueDialogFragment. Modes 6 to 12 read
 * RoomInformationFragment, and 13 to 28 read RoomSettingsFragment.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    /**
     * Set once in the constructor. Values outside 0 to 28, including negative ones, reach the
     * default case, which reads RoomSettingsFragment and still dismisses.
     */
    public final int mode;

    public DismissListener(int i) {
        this.mode = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The switch changes only which static INIT_MARKER is read. Every case ends in the same
        // dismiss call, so a new mode closes the dialog even without its own case.
        switch (this.mode) {
            // Mode 0 is the only one tied to DisklavierSettingsDialog.
            case 0: {
                int marker = DisklavierSettingsDialog.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            // Mode 1 is the only one tied to GlobalSettingFragment.
            case 1: {
                int marker = GlobalSettingFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            // Modes 2 and 3 are the pair tied to LaunchEditFragment and behave identically.
            case 2: {
                int marker = LaunchEditFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                int marker = LaunchEditFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            // Modes 4 and 5 are the pair tied to PlayQueueDialogFragment and behave identically.
            case 4: {
                int marker = PlayQueueDialogFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                int marker = PlayQueueDialogFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            // Modes 6 through 12 form the block for RoomInformationFragment, seven cases with the
            // same body.
            case 6: {
                int marker = RoomInformationFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 7: {
                int marker = RoomInformationFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 8: {
                int marker = RoomInformationFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 9: {
                int marker = RoomInformationFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 10: {
                int marker = RoomInformationFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 11: {
                int marker = RoomInformationFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 12: {
                int marker = RoomInformationFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            // Modes 13 through 28 form the block for RoomSettingsFragment, sixteen cases with the
            // same body.
            case 13: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 14: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 15: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 16: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 17: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 18: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 19: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 20: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 21: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 22: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 23: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 24: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 25: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 26: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 27: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            case 28: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
            // The default also reads RoomSettingsFragment, so an unknown mode acts like modes 13
            // to 28.
            default: {
                int marker = RoomSettingsFragment.INIT_MARKER;
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
