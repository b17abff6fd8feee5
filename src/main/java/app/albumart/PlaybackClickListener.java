/*
 * When a view is clicked, opens the playlist picker for one browse row's id, with mode choosing
 * the picker's last argument.
 */
package app.albumart;

import android.view.View;

import app.parser.ResponseParser;
import app.rooms.Checks;

public final class PlaybackClickListener implements View.OnClickListener {

    public final long id;
    public final LocalBrowseCursorAdapter owner;
    /**
     * mode is not passed through as is: 0 and 1 stay the same, 2 becomes 3, and any other value
     * becomes 2.
     */
    public final int mode;

    public PlaybackClickListener(LocalBrowseCursorAdapter owner, long id, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                Checks.checkNotNullParameter(this.owner, "this$0");
                ResponseParser.showPlaylistPicker(this.owner.context, this.id, 0);
                return;
            case 1:
                Checks.checkNotNullParameter(this.owner, "this$0");
                ResponseParser.showPlaylistPicker(this.owner.context, this.id, 1);
                return;
            case 2:
                Checks.checkNotNullParameter(this.owner, "this$0");
                ResponseParser.showPlaylistPicker(this.owner.context, this.id, 3);
                return;
            default:
                Checks.checkNotNullParameter(this.owner, "this$0");
                // The default case covers 3 and any unexpected mode, and all of them send 2.
                ResponseParser.showPlaylistPicker(this.owner.context, this.id, 2);
        }
    }
}
