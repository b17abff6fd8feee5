/*
 * onShow only reads PlayQueueDialogFragment.DEFAULT_INDEX into a local and changes nothing.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int defaultIndex = PlayQueueDialogFragment.DEFAULT_INDEX;
    }
}
