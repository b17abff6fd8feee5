package app.listeners;

import android.view.View;

import app.ui.AccountCopyDialog;
import app.ui.AlexaRegistrationDialogFragment;
import app.ui.RoomsControlFragment;

/**
 * The constructor argument picks which static field is read. Any value other than 0 to 3 falls to
 * the default case.
 */
public final class EmptyClickListener implements View.OnClickListener {
    public final int type;

    public EmptyClickListener(int i) {
        this.type = i;
    }

    // Each case only reads a static field; the click has no other effect.
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                int i = AddToPlaylistFragment.DEFAULT_MODE;
                return;
            case 1:
                int i2 = AutoPresetDialogFragment.DEFAULT_MODE;
                return;
            case 2:
                int i3 = AccountCopyDialog.STATE_IDLE;
                return;
            case 3:
                int i4 = AlexaRegistrationDialogFragment.STATUS_NONE;
                return;
            default:
                int i5 = RoomsControlFragment.DEFAULT_VALUE;
                return;
        }
    }
}
