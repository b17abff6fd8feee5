package app.rooms;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the soft keyboard when a text field of a dialog gains focus, so the user can type at
 * once. {@code kind} tells the screens that set it apart (it changes nothing here).
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final DialogFragment dialog;
    public final int kind;

    public FocusListener(DialogFragment dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus || dialog == null) {
            return;
        }
        Dialog shown = dialog.getDialog();
        Window window = shown == null ? null : shown.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
