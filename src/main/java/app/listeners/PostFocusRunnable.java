/*
 * Runs posted work that moves focus onto a BrowseFragment's grid and selects the row at pos; both
 * type values run the same steps.
 */
package app.listeners;

import android.view.View;
import android.widget.GridView;

import app.rooms.Checks;

public final class PostFocusRunnable implements Runnable {
    public final BrowseFragment browseFragment;
    public final int pos;
    /**
     * Only picks a switch branch; 0 and other values behave alike.
     */
    public final int type;

    public PostFocusRunnable(BrowseFragment browseFragment, int pos, int i) {
        this.type = i;
        this.browseFragment = browseFragment;
        this.pos = pos;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                int i = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(this.browseFragment, "this$0");
                View view = this.browseFragment.gridView;
                Checks.checkNotNull(view);
                // Requesting focus from touch first lets the grid take focus even when it is not
                // focusable in touch mode, before the selection is set.
                view.requestFocusFromTouch();
                GridView gridView = this.browseFragment.gridView;
                Checks.checkNotNull(gridView);
                // Selects the row at pos; requestFocus below then asks for focus again with that
                // selection in place.
                gridView.setSelection(this.pos);
                View view2 = this.browseFragment.gridView;
                Checks.checkNotNull(view2);
                view2.requestFocus();
                return;
            default:
                int i2 = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(this.browseFragment, "this$0");
                View view3 = this.browseFragment.gridView;
                Checks.checkNotNull(view3);
                view3.requestFocusFromTouch();
                GridView gridView2 = this.browseFragment.gridView;
                Checks.checkNotNull(gridView2);
                gridView2.setSelection(this.pos);
                View view4 = this.browseFragment.gridView;
                Checks.checkNotNull(view4);
                view4.requestFocus();
                return;
        }
    }
}
