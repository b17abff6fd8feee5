package app.ui;

import android.content.DialogInterface;

/**
 * The name the sound settings dialogs (kinds 1 to 8), the sound program grid (9), the input
 * editor (10), its icon picker (11) and the streaming-service switch (12) use for
 * ButtonActionListener, whose kinds 1 to 12 serve exactly these dialogs: the click is handed to it.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final ButtonActionListener delegate;

    public CancelClickListener(int kind) {
        this.delegate = new ButtonActionListener(kind);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        delegate.onClick(dialogInterface, which);
    }
}
