package app.albumart;

import android.view.View;

import app.parser.ResponseParser;

public final class SoftInputModeListener implements View.OnFocusChangeListener {

    /**
     * Mode 0 sets the input mode on any focus change, whether gained or lost. Other modes act only
     * when focus is gained.
     */
    public final int mode;

    public SoftInputModeListener(int mode) {
        this.mode = mode;
    }

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // 5 keeps the soft keyboard visible
        switch (this.mode) {
            // The window is checked for null before use on each branch.
            case 0:
                if (ResponseParser.dialog.getWindow() != null) {
                    ResponseParser.dialog.getWindow().setSoftInputMode(5);
                }
                return;
            default:
                if (hasFocus && ResponseParser.dialog.getWindow() != null) {
                    ResponseParser.dialog.getWindow().setSoftInputMode(5);
                }
        }
    }
}
