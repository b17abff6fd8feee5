/*
 * Reacts to no text change at all: each callback only asserts that its text argument is non-null.
 * The mode field chooses between branches that do the same thing.
 */
package app.setup;

import android.text.Editable;
import android.text.TextWatcher;

import app.rooms.Checks;

public final class NoOpTextWatcher implements TextWatcher {
    public final int mode;

    public NoOpTextWatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                // A null argument to any callback throws from the check; otherwise the edited text
                // is left untouched.
                Checks.checkParameterIsNotNull(editable, "s");
                return;
            default:
                Checks.checkParameterIsNotNull(editable, "s");
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (mode) {
            case 0:
                Checks.checkParameterIsNotNull(charSequence, "s");
                return;
            default:
                Checks.checkParameterIsNotNull(charSequence, "s");
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (mode) {
            case 0:
                Checks.checkParameterIsNotNull(charSequence, "s");
                return;
            default:
                Checks.checkParameterIsNotNull(charSequence, "s");
                return;
        }
    }
}
