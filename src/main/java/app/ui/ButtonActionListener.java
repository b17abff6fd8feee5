/*
 * Dialog click listener whose behaviour is chosen by a button id fixed at construction; the which
 * argument is ignored. Ids 14, 16 and 17 return without calling dismiss, and every other id
 * dismisses the dialog. Each case reads one static constant: RoomEditFragment for id 0,
 * SoundSettingsFragment for ids 1 to 8, SoundProgramSelectDialog for 9, and EditSourceFragment for
 * 10 and 11. ServiceUseFragment serves 12, UserRegistrationDialogFragment serves 13 to 17, and
 * YpaoSettingsDialogFragment serves the rest.
 */
package app.ui;

import android.content.DialogInterface;

public final class ButtonActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the case in onClick; any value outside 0 to 19, including negatives, takes the
     * default branch.
     */
    public final int buttonId;

    public ButtonActionListener(int buttonId) {
        this.buttonId = buttonId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // For example buttonId 3 reads SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID and dismisses,
        // while buttonId 14 reads UserRegistrationDialogFragment.DEFAULT_FLAG and returns without
        // this listener dismissing anything.
        switch (buttonId) {
            case 0:
                {
                    int position = RoomEditFragment.DEFAULT_POSITION;
                    dialog.dismiss();
                    return;
                }
            case 1:
                {
                    // Ids 1 through 8 all behave alike.
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 2:
                {
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 3:
                {
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 4:
                {
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 5:
                {
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 6:
                {
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 7:
                {
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 8:
                {
                    int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                    dialog.dismiss();
                    return;
                }
            case 9:
                {
                    int position = SoundProgramSelectDialog.DEFAULT_POSITION;
                    dialog.dismiss();
                    return;
                }
            case 10:
                {
                    int position = EditSourceFragment.DEFAULT_POSITION;
                    dialog.dismiss();
                    return;
                }
            case 11:
                {
                    int position = EditSourceFragment.DEFAULT_POSITION;
                    dialog.dismiss();
                    return;
                }
            case 12:
                {
                    int state = ServiceUseFragment.INITIAL_STATE;
                    dialog.dismiss();
                    return;
                }
            case 13:
                {
                    int flag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                    dialog.dismiss();
                    return;
                }
            case 14:
                {
                    // Unlike 13 and 15, there is no dismiss call here.
                    int flag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                    return;
                }
            case 15:
                {
                    int flag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                    dialog.dismiss();
                    return;
                }
            case 16:
                {
                    int flag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                    // Same as 14: no dismiss call.
                    return;
                }
            case 17:
                {
                    int flag = UserRegistrationDialogFragment.DEFAULT_FLAG;
                    // Same as 14 and 16.
                    return;
                }
            case 18:
                {
                    int index = YpaoSettingsDialogFragment.DEFAULT_INDEX;
                    dialog.dismiss();
                    return;
                }
            case 19:
                {
                    int index = YpaoSettingsDialogFragment.DEFAULT_INDEX;
                    dialog.dismiss();
                    return;
                }
            default:
                {
                    // Catches 20 and above and any negative id, treating them like 18 and 19.
                    int index = YpaoSettingsDialogFragment.DEFAULT_INDEX;
                    dialog.dismiss();
                    return;
                }
        }
    }
}
