/*
 * Deletes one MediaStore audio playlist by its id when the dialog button is pressed, then calls
 * Checks.notifyPlaylistsChanged.
 */
package app.albumart;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.MediaStore;

import app.rooms.Checks;

/**
 * OK handler of the delete confirmation that PlaylistMenuClickListener opens: removes the
 * playlist from the media store.
 */
public final class DeletePlaylistOkListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final long playlistId;

    public DeletePlaylistOkListener(Context context, long playlistId) {
        this.context = context;
        this.playlistId = playlistId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The id is passed as a selection argument against the _ID column, so at most one playlist
        // row is removed and an unknown id deletes nothing.
        this.context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(this.playlistId)});
        // Runs whether or not a row was actually removed.
        Checks.notifyPlaylistsChanged(this.context);
    }
}
