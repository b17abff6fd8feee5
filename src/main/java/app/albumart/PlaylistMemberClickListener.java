package app.albumart;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import app.parser.ResponseParser;
import app.rooms.Checks;

/**
 * Member menu: position 0 opens the playlist picker for the member's track. Any other position
 * removes the member from the playlist.
 */
public final class PlaylistMemberClickListener implements AdapterView.OnItemClickListener {

    public final Context context;
    public final long playlistId;
    public final int position;
    public final long memberId;

    public PlaylistMemberClickListener(FragmentActivity activity, long playlistId, int position, long memberId) {
        this.context = activity;
        this.playlistId = playlistId;
        this.position = position;
        this.memberId = memberId;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            String[] projection = {"audio_id"};
            // Rows are read in play order, so this.position must follow the same order as the
            // displayed list.
            Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", this.playlistId), projection, null, null, "play_order ASC");
            // When the row is missing, the cursor is closed and the code falls through to dismiss
            // the dialog.
            if(cursor.moveToPosition(this.position)) {
                long contentId = cursor.getLong(cursor.getColumnIndex("audio_id"));
                cursor.close();
                // The menu is dismissed before the picker opens. The early return skips the second
                // dismiss below.
                ResponseParser.dialog.dismiss();
                Context context = this.context;
                ResponseParser.showPlaylistPicker(context, contentId, 0);
                return;
            }
            else {
                cursor.close();
            }
        }
        else {
            ContentResolver resolver = this.context.getContentResolver();
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", this.playlistId);
            String[] whereClause = {String.valueOf(this.memberId)};
            // Deletes by the member's row _id, not by its audio id.
            resolver.delete(uri, "_id=?", whereClause);
            // Runs after the delete so listeners see the new playlist contents.
            Checks.notifyPlaylistsChanged(this.context);
        }
        ResponseParser.dialog.dismiss();
    }
}
