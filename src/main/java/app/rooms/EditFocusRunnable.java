/*
 * Gives an edit field input focus and puts the cursor after its last character; EditFocusOnShow
 * posts it to the field when a dialog appears. Every branch makes the same two calls on the stored
 * field. classId only chooses the label for the preceding null check, and branches 17 and default
 * skip that check.
 */
package app.rooms;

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

// Focuses the edit field and moves the cursor to the end; classId selects the caller.
public final class EditFocusRunnable implements Runnable {
    /**
     * Kind number from the poster. Values above 17, and negative ones, fall to the default branch.
     */
    public final int classId;
    /**
     * The field to focus. Its text length is read when run() executes, not when the runnable is
     * created, so later edits are taken into account.
     */
    public final EditText editText;

    public EditFocusRunnable(EditText editText, int i) {
        this.classId = i;
        this.editText = editText;
    }

    /**
     * When posted through View.post, this runs on the UI thread that owns the field.
     */
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                EditText edit = this.editText;
                Checks.checkParameterNotNull(edit, "$edit");
                edit.requestFocus();
                // The cursor goes to the current text length with nothing selected. For a field
                // holding "Kitchen" (7 chars) it is set to 7, and for an empty field to 0.
                edit.setSelection(edit.getText().length());
                return;
            case 1:
                int i2 = AddToPlaylistFragment.DEFAULT_MODE;
                EditText edit2 = this.editText;
                Checks.checkParameterNotNull(edit2, "$edit");
                edit2.requestFocus();
                edit2.setSelection(edit2.getText().length());
                return;
            case 2:
                int i3 = PlaylistFragment.ROOT_LEVEL;
                EditText edit3 = this.editText;
                Checks.checkParameterNotNull(edit3, "$edit");
                edit3.requestFocus();
                edit3.setSelection(edit3.getText().length());
                return;
            case 3:
                int i4 = PresetListFragment2.MODE_NORMAL;
                EditText edit4 = this.editText;
                Checks.checkParameterNotNull(edit4, "$edit");
                edit4.requestFocus();
                edit4.setSelection(edit4.getText().length());
                return;
            case 4:
                int i5 = DeviceSetupFragment.INITIAL_MODE;
                EditText editSSID = this.editText;
                Checks.checkParameterNotNull(editSSID, "$editSSID");
                editSSID.requestFocus();
                editSSID.setSelection(editSSID.getText().length());
                return;
            case 5:
                int i6 = NowPlayingFragment.INITIAL_STATE;
                EditText edit5 = this.editText;
                Checks.checkParameterNotNull(edit5, "$edit");
                edit5.requestFocus();
                edit5.setSelection(edit5.getText().length());
                return;
            case 6:
                int i7 = SourceFragment.INITIAL_STATE;
                EditText edit6 = this.editText;
                Checks.checkParameterNotNull(edit6, "$edit");
                edit6.requestFocus();
                edit6.setSelection(edit6.getText().length());
                return;
            case 7:
                int i8 = RoutineEditFragment.DEFAULT_MODE;
                EditText edit7 = this.editText;
                Checks.checkParameterNotNull(edit7, "$edit");
                edit7.requestFocus();
                edit7.setSelection(edit7.getText().length());
                return;
            // Kind 8 checks under the username label and kind 9 under the plain one.
            // EditFocusOnShow swaps the two numbers when posting, which keeps each label matched
            // to the field it was checked under there.
            case 8:
                int i9 = AccountManageFragment.ZERO;
                EditText edit8 = this.editText;
                Checks.checkParameterNotNull(edit8, "$edit_username");
                edit8.requestFocus();
                edit8.setSelection(edit8.getText().length());
                return;
            case 9:
                int i10 = AccountManageFragment.ZERO;
                EditText edit9 = this.editText;
                Checks.checkParameterNotNull(edit9, "$edit");
                edit9.requestFocus();
                edit9.setSelection(edit9.getText().length());
                return;
            case 10:
                int i11 = AccountManageFragment.ZERO;
                EditText edit10 = this.editText;
                Checks.checkParameterNotNull(edit10, "$edit_username");
                edit10.requestFocus();
                edit10.setSelection(edit10.getText().length());
                return;
            case 11:
                int i12 = AppSettingsDialogFragment.DEFAULT_FLAGS;
                EditText edit11 = this.editText;
                Checks.checkParameterNotNull(edit11, "$edit");
                edit11.requestFocus();
                edit11.setSelection(edit11.getText().length());
                return;
            case 12:
                int i13 = DisklavierSettingsDialog.INITIAL_STATE;
                EditText edit12 = this.editText;
                Checks.checkParameterNotNull(edit12, "$edit");
                edit12.requestFocus();
                edit12.setSelection(edit12.getText().length());
                return;
            case 13:
                int i14 = LaunchEditFragment.DEFAULT_ZONE;
                EditText edit13 = this.editText;
                Checks.checkParameterNotNull(edit13, "$edit");
                edit13.requestFocus();
                edit13.setSelection(edit13.getText().length());
                return;
            case 14:
                int i15 = RoomInformationFragment.DEFAULT_MODE;
                EditText editSSID2 = this.editText;
                Checks.checkParameterNotNull(editSSID2, "$editSSID");
                editSSID2.requestFocus();
                editSSID2.setSelection(editSSID2.getText().length());
                return;
            case 15:
                int i16 = RoomSettingsFragment.MAIN_ZONE;
                EditText edit14 = this.editText;
                Checks.checkParameterNotNull(edit14, "$edit");
                edit14.requestFocus();
                edit14.setSelection(edit14.getText().length());
                return;
            case 16:
                int i17 = EditSourceFragment.DEFAULT_POSITION;
                EditText edit15 = this.editText;
                Checks.checkParameterNotNull(edit15, "$edit");
                edit15.requestFocus();
                edit15.setSelection(edit15.getText().length());
                return;
            // Kind 17 and the default do no null check, so a null field throws at requestFocus.
            case 17:
                EditText editSSID3 = this.editText;
                editSSID3.requestFocus();
                editSSID3.setSelection(editSSID3.getText().length());
                return;
            // Kind 18, posted by EditFocusOnShow's case 17, lands here along with any other
            // unmatched value.
            default:
                EditText edit16 = this.editText;
                edit16.requestFocus();
                edit16.setSelection(edit16.getText().length());
                return;
        }
    }
}
