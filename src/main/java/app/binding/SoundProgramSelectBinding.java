/*
 * Keeps the views of the sound program grid screen in final fields: a header with back button and
 * edit action, the grid, and name and description texts. The caller finds each view and passes it
 * in. There is no getRoot, so callers read root directly.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Views of the sound program grid (fragment_sound_program_select) that SoundProgramSelectDialog
 * reads through the binding.
 */
public final class SoundProgramSelectBinding {
    public final LinearLayout root;
    public final LinearLayout btnBack;
    public final AppCompatTextView btnEditSoundProgram;
    public final GridView gridView1;
    public final FrameLayout layoutSettingHeader;
    public final TextView textSoundProgramDesc;
    public final TextView textSoundProgramName;
    public final TextView textTitle;

    /**
     * Arguments are stored unchecked and in the same order as the fields. Several neighbouring
     * parameters share a type (TextView, LinearLayout), so swapping two of them still compiles but
     * binds the wrong view.
     */
    public SoundProgramSelectBinding(LinearLayout root, LinearLayout btnBack, AppCompatTextView btnEditSoundProgram,
            GridView gridView1, FrameLayout layoutSettingHeader, TextView textSoundProgramDesc,
            TextView textSoundProgramName, TextView textTitle) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnEditSoundProgram = btnEditSoundProgram;
        this.gridView1 = gridView1;
        this.layoutSettingHeader = layoutSettingHeader;
        this.textSoundProgramDesc = textSoundProgramDesc;
        this.textSoundProgramName = textSoundProgramName;
        this.textTitle = textTitle;
    }
}
