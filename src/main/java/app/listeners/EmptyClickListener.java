package app.listeners;

import android.view.View;

/**
 * A click listener that swallows taps on a dialog's root view, so they do not reach what lies
 * under it. type only tells the callers apart (0 add-to-playlist, 1 auto preset, 2 account copy,
 * 3 voice-assistant registration, other: rooms control); the click has no effect in any case.
 */
public final class EmptyClickListener implements View.OnClickListener {
    public final int type;

    public EmptyClickListener(int i) {
        this.type = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }
}
