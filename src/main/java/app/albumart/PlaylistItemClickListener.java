/*
 * When a view is clicked, opens ResponseParser's list dialog for one browse row. It passes the
 * owning adapter's context, the row's id, title and path captured at construction, and false.
 */
package app.albumart;

import android.view.View;

import app.parser.ResponseParser;
import app.rooms.Checks;

public final class PlaylistItemClickListener implements View.OnClickListener {

    public final long id;
    public final LocalBrowseCursorAdapter owner;
    /**
     * title and path are fixed at construction, so a recycled row needs a new listener.
     */
    public final String path;
    public final String title;

    public PlaylistItemClickListener(LocalBrowseCursorAdapter owner, long id, String title, String path) {
        this.owner = owner;
        this.id = id;
        this.title = title;
        this.path = path;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        Checks.checkNotNullParameter(this.owner, "this$0");
        ResponseParser.showListDialog(this.owner.context, this.id, this.title, false, this.path);
    }
}
