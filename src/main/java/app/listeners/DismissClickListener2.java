package app.listeners;

import android.content.DialogInterface;

import app.animation3.GroupChildSelectFragment;
import app.animation3.GroupParentFragment;
import app.animation3.GroupVolumeFragment;
import app.nowplaying.NowPlayingFragment;
import app.search.SearchTextDialogFragment;
import app.setup.DeviceSetupFragment;
import alrefen.AlreFenAdvancedFragment;
import alrefen.AlreFenDialogFragment;
import firmwareupdate.FirmwareUpdateDialog;

/**
 * Shared click handler for many dialogs; the int given at construction picks the case in onClick.
 * Any id not listed, including negatives, falls to default, which behaves the same as 28.
 */
public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Fixed for the listener's lifetime, so one instance always performs the same action.
     */
    public final int $r8$classId;

    public DismissClickListener2(int i) {
        this.$r8$classId = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Each case reads a static field of the owning class so that the class is initialized.
        switch (this.$r8$classId) {
            case 0: {
                int clinit = ListDialogHost.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 1: {
                int clinit = ListDialogHost.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 2: {
                int clinit = PresetListFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 3: {
                // This id does not call dismiss or cancel; whether the dialog closes is left to
                // the dialog itself.
                int clinit = OptionDialogHost.$r8$clinit;
                return;
            }
            case 4: {
                int clinit = OptionDialogHost.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 5: {
                int clinit = OptionDialogHost.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 6: {
                int clinit = OptionDialogHost.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 7: {
                int clinit = OptionDialogHost.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 8: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 9: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 10: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 11: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 12: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 13: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 14: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 15: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 16: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 17: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 18: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                // Like id 3, this id leaves the dialog untouched apart from the field read.
                return;
            }
            case 19: {
                int clinit = SearchTextDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 20: {
                int clinit = AlreFenDialogFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 21: {
                // cancel() rather than dismiss(), so an OnCancelListener set on the dialog runs as
                // well as the dismissal.
                int clinit = AlreFenAdvancedFragment.$r8$clinit;
                dialog.cancel();
                return;
            }
            case 22: {
                int clinit = DeviceSetupFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 23: {
                int clinit = FirmwareUpdateDialog.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 24: {
                // No dismiss for this id.
                int clinit = GroupChildSelectFragment.$r8$clinit;
                return;
            }
            case 25: {
                int clinit = GroupChildSelectFragment.$r8$clinit;
                // This is the only case that tolerates a null dialog; every other dismissing case
                // throws NullPointerException if dialog is null.
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            case 26: {
                // No dismiss for this id.
                int clinit = GroupParentFragment.$r8$clinit;
                return;
            }
            case 27: {
                int clinit = GroupVolumeFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            case 28: {
                int clinit = NowPlayingFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
            default: {
                int clinit = NowPlayingFragment.$r8$clinit;
                dialog.dismiss();
                return;
            }
        }
    }
}
