package app.setup;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener shared by fields of DeviceSetupFragment; every mode behaves the same.
 */
public final class EnterKeyListener implements View.OnKeyListener {
    public final int mode;
    public final DeviceSetupFragment fragment;

    public EnterKeyListener(DeviceSetupFragment deviceSetupFragment, int mode) {
        this.mode = mode;
        this.fragment = deviceSetupFragment;
    }

    // Reacts to the Enter key (66) on key down (action 0)
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (mode) {
            case 0: {
                // Only Enter key-down is consumed. Key-up, other keys and a null event return
                // false, so the view handles them as usual. Held-down Enter repeats send further
                // key-down events, so hideKeyboard can run more than once per press.
                if (keyEvent == null || keyEvent.getAction() != 0 || keyCode != 66) {
                    return false;
                }
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                this.fragment.hideKeyboard(view);
                return true;
            }
            case 1: {
                if (keyEvent == null || keyEvent.getAction() != 0 || keyCode != 66) {
                    return false;
                }
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                this.fragment.hideKeyboard(view);
                return true;
            }
            case 2: {
                if (keyEvent == null || keyEvent.getAction() != 0 || keyCode != 66) {
                    return false;
                }
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                this.fragment.hideKeyboard(view);
                return true;
            }
            default: {
                if (keyEvent == null || keyEvent.getAction() != 0 || keyCode != 66) {
                    return false;
                }
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                this.fragment.hideKeyboard(view);
                return true;
            }
        }
    }
}
