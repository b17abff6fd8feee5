/*
 * Button listener whose click does nothing, set as the cancel action of the playlist dialogs.
 */
package app.albumart;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
