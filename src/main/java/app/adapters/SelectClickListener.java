/*
 * Click handler for a play queue row. It passes the row position to the dialog fragment that the
 * adapter returns from getTag. Type 0 asks the fragment to confirm removing that track, and any
 * other type asks it to show track options. When there is no fragment, the click does nothing.
 */
package app.adapters;

import android.view.View;

import app.rooms.Checks;
import app.ui.PlayQueueDialogFragment;

public final class SelectClickListener implements View.OnClickListener {
    public final int type;
    public final PlayQueueAdapter owner;
    /**
     * Position captured when the listener was created and passed unchanged to the fragment.
     */
    public final int position;

    public SelectClickListener(PlayQueueAdapter playQueueAdapter, int i, int i2) {
        this.type = i2;
        this.owner = playQueueAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                PlayQueueAdapter playQueueAdapter = this.owner;
                Checks.checkParameter(playQueueAdapter, "this$0");
                PlayQueueDialogFragment playQueueDialogFragment = playQueueAdapter.getTag();
                if (playQueueDialogFragment != null) {
                    playQueueDialogFragment.confirmRemove(this.position);
                }
                break;
            default:
                PlayQueueAdapter playQueueAdapter2 = this.owner;
                Checks.checkParameter(playQueueAdapter2, "this$0");
                PlayQueueDialogFragment playQueueDialogFragment2 = playQueueAdapter2.getTag();
                if (playQueueDialogFragment2 != null) {
                    playQueueDialogFragment2.showTrackOptions(this.position);
                }
                break;
        }
    }
}
