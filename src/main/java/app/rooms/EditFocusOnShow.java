/*
 * When a dialog appears, hands focus to one edit field. It does this by posting an
 * EditFocusRunnable to that field instead of focusing directly, so the work runs after the show
 * callback has returned. classId picks a branch; each branch null-checks the field under a label,
 * then posts a runnable with a kind number. Every branch ends in the same focus-and-cursor action,
 * because EditFocusRunnable treats all kinds alike apart from the label of its null check.
 */
package app.rooms;

import android.content.DialogInterface;
import android.widget.EditText;

import app.listeners.AddToPlaylistFragment;
import app.listeners.PlaylistFragment;
import app.listeners.PresetListFragment2;
import app.nowplaying.NowPlayingFragment;
import app.nowplaying.SourceFragment;
import app.galrerix.RoutineEditFragment;
import app.setup.DeviceSetupFragment;
import app.ui.AccountManageFragment;
import app.ui.AppSettingsDialogFragment;
import app.ui.DisklavierSettingsDialog;
import app.ui.EditSourceFragment;
import app.ui.LaunchEditFragment;
import app.ui.RoomInformationFragment;
import app.ui.RoomSettingsFragment;

// Shared by several dialogs; classId selects which dialog's edit field gets focus.
public final class EditFocusOnShow implements DialogInterface.OnShowListener {
    /**
     * Branch selector set at construction; values outside 0 to 17 take the default branch.
     */
    public final int classId;
    /**
     * The only field the posted runnable touches.
     */
    public final EditText editText;

    public EditFocusOnShow(EditText editText, int i) {
        this.classId = i;
        this.editText = editText;
    }

    /**
     * The DialogInterface argument is never read; only the stored field is used.
     */
    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.classId) {
            case 0:
                final EditText edit = this.editText;
                Checks.checkParameterNotNull(edit, "$edit");
                // post defers the focus work to a later pass of the UI thread's message loop,
                // after this callback and the dialog's own show handling have run.
                edit.post(new EditFocusRunnable(edit, 0));
                return;
            case 1:
                int i2 = AddToPlaylistFragment.DEFAULT_MODE;
                final EditText edit2 = this.editText;
                Checks.checkParameterNotNull(edit2, "$edit");
                edit2.post(new EditFocusRunnable(edit2, 1));
                return;
            case 2:
                int i3 = PlaylistFragment.ROOT_LEVEL;
                final EditText edit3 = this.editText;
                Checks.checkParameterNotNull(edit3, "$edit");
                edit3.post(new EditFocusRunnable(edit3, 2));
                return;
            case 3:
                int i4 = PresetListFragment2.MODE_NORMAL;
                final EditText edit4 = this.editText;
                Checks.checkParameterNotNull(edit4, "$edit");
                edit4.post(new EditFocusRunnable(edit4, 3));
                return;
            case 4:
                int i5 = DeviceSetupFragment.INITIAL_MODE;
                final EditText editSSID = this.editText;
                Checks.checkParameterNotNull(editSSID, "$editSSID");
                editSSID.post(new EditFocusRunnable(editSSID, 4));
                return;
            case 5:
                int i6 = NowPlayingFragment.INITIAL_STATE;
                final EditText edit5 = this.editText;
                Checks.checkParameterNotNull(edit5, "$edit");
                edit5.post(new EditFocusRunnable(edit5, 5));
                return;
            case 6:
                int i7 = SourceFragment.INITIAL_STATE;
                final EditText edit6 = this.editText;
                Checks.checkParameterNotNull(edit6, "$edit");
                edit6.post(new EditFocusRunnable(edit6, 6));
                return;
            case 7:
                int i8 = RoutineEditFragment.DEFAULT_MODE;
                final EditText edit7 = this.editText;
                Checks.checkParameterNotNull(edit7, "$edit");
                edit7.post(new EditFocusRunnable(edit7, 7));
                return;
            // Kinds 8 and 9 are swapped when passed on: case 8 posts kind 9 and case 9 posts kind
            // 8. This keeps the runnable's null-check label the same as the one used here, and the
            // focus step is identical either way.
            case 8:
                int i9 = AccountManageFragment.ZERO;
                final EditText edit8 = this.editText;
                Checks.checkParameterNotNull(edit8, "$edit");
                edit8.post(new EditFocusRunnable(edit8, 9));
                return;
            case 9:
                int i10 = AccountManageFragment.ZERO;
                final EditText edit9 = this.editText;
                Checks.checkParameterNotNull(edit9, "$edit_username");
                edit9.post(new EditFocusRunnable(edit9, 8));
                return;
            case 10:
                int i11 = AccountManageFragment.ZERO;
                final EditText edit10 = this.editText;
                Checks.checkParameterNotNull(edit10, "$edit_username");
                edit10.post(new EditFocusRunnable(edit10, 10));
                return;
            case 11:
                int i12 = AppSettingsDialogFragment.DEFAULT_FLAGS;
                final EditText edit11 = this.editText;
                Checks.checkParameterNotNull(edit11, "$edit");
                edit11.post(new EditFocusRunnable(edit11, 11));
                return;
            case 12:
                int i13 = DisklavierSettingsDialog.INITIAL_STATE;
                final EditText edit12 = this.editText;
                Checks.checkParameterNotNull(edit12, "$edit");
                edit12.post(new EditFocusRunnable(edit12, 12));
                return;
            case 13:
                int i14 = LaunchEditFragment.DEFAULT_ZONE;
                final EditText edit13 = this.editText;
                Checks.checkParameterNotNull(edit13, "$edit");
                edit13.post(new EditFocusRunnable(edit13, 13));
                return;
            case 14:
                int i15 = RoomInformationFragment.DEFAULT_MODE;
                final EditText editSSID2 = this.editText;
                Checks.checkParameterNotNull(editSSID2, "$editSSID");
                editSSID2.post(new EditFocusRunnable(editSSID2, 14));
                return;
            case 15:
                int i16 = RoomSettingsFragment.MAIN_ZONE;
                final EditText edit14 = this.editText;
                Checks.checkParameterNotNull(edit14, "$edit");
                edit14.post(new EditFocusRunnable(edit14, 15));
                return;
            case 16:
                int i17 = EditSourceFragment.DEFAULT_POSITION;
                final EditText edit15 = this.editText;
                Checks.checkParameterNotNull(edit15, "$edit");
                edit15.post(new EditFocusRunnable(edit15, 16));
                return;
            // Cases 17 and default skip the null check, so a null field would fail at post. Case
            // 17 posts kind 18, which EditFocusRunnable handles in its default branch, and the
            // default posts kind 17; both kinds perform the same focus steps.
            case 17:
                final EditText editSSID3 = this.editText;
                editSSID3.post(new EditFocusRunnable(editSSID3, 18));
                return;
            default:
                final EditText edit16 = this.editText;
                edit16.post(new EditFocusRunnable(edit16, 17));
                return;
        }
    }
}
