/*
 * Refreshes the list of LaunchEditFragment after a dialog button. Both action values tell the
 * fragment's adapter that its data changed and then dismiss the dialog, so the list redraws from
 * whatever the fragment's data now holds.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import app.rooms.Checks;

public final class AdapterRefreshClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final LaunchEditFragment owner;

    public AdapterRefreshClickListener(LaunchEditFragment launchEditFragment, int i) {
        this.action = i;
        this.owner = launchEditFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        LaunchEditFragment launchEditFragment = this.owner;
        // Both branches run the same steps, so the action value does not change the outcome. The
        // fragment's adapter must be non-null when the button is pressed.
        if (action != 0) {
            int defaultZone = LaunchEditFragment.DEFAULT_ZONE;
            Checks.checkParameterIsNotNull(launchEditFragment, "this$0");
            BaseAdapter baseAdapter = launchEditFragment.adapter;
            Checks.checkNotNull(baseAdapter);
            baseAdapter.notifyDataSetChanged();
            dialogInterface.dismiss();
            return;
        }
        int defaultZone = LaunchEditFragment.DEFAULT_ZONE;
        Checks.checkParameterIsNotNull(launchEditFragment, "this$0");
        BaseAdapter baseAdapter = launchEditFragment.adapter;
        Checks.checkNotNull(baseAdapter);
        baseAdapter.notifyDataSetChanged();
        dialogInterface.dismiss();
    }
}
