/*
 * Switches a captured EditText between showing and masking its text when a check box changes. The
 * mode only selects which screen's constant is read and which name the null check reports. Every
 * branch sets the same two input types on the same field.
 */
package app.setup;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.AccountManageFragment;
import app.ui.RoomInformationFragment;

import app.rooms.Checks;

public final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final EditText editText;

    public PasswordVisibilityListener(EditText editText, int mode) {
        this.mode = mode;
        this.editText = editText;
    }

    // 145 shows the text as a visible password, 129 hides it
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The field is fixed at construction, so each password box needs its own listener, and the
        // check box state alone decides the type.
        TextView textView = this.editText;
        switch (mode) {
            case 0: {
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                // A null field fails here with the captured variable's name instead of a later
                // NullPointerException.
                Checks.checkParameterIsNotNull(textView, "$editPassword");
                if (isChecked) {
                    // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144).
                    // 129 is TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD (128), which masks
                    // each character.
                    textView.setInputType(145);
                    return;
                } else {
                    textView.setInputType(129);
                    return;
                }
            }
            case 1: {
                int accountMode = AccountManageFragment.ZERO;
                Checks.checkParameterIsNotNull(textView, "$edit_password");
                if (isChecked) {
                    textView.setInputType(145);
                    return;
                } else {
                    textView.setInputType(129);
                    return;
                }
            }
            case 2: {
                int roomMode = RoomInformationFragment.DEFAULT_MODE;
                Checks.checkParameterIsNotNull(textView, "$editPassword");
                if (isChecked) {
                    textView.setInputType(145);
                    return;
                } else {
                    textView.setInputType(129);
                    return;
                }
            }
            default: {
                int roomMode = RoomInformationFragment.DEFAULT_MODE;
                Checks.checkParameterIsNotNull(textView, "$editPassword");
                if (isChecked) {
                    textView.setInputType(145);
                    return;
                } else {
                    textView.setInputType(129);
                    return;
                }
            }
        }
    }
}
