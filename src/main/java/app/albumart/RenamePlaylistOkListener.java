package app.albumart;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.widget.EditText;

import app.rooms.Checks;

/**
 * OK handler of the rename dialog that PlaylistMenuClickListener opens: stores the typed name as
 * the playlist's new name.
 */
public final class RenamePlaylistOkListener implements DialogInterface.OnClickListener {
    public final EditText nameText;
    public final Context context;
    public final long playlistId;

    public RenamePlaylistOkListener(EditText nameText, Context context, long playlistId) {
        this.nameText = nameText;
        this.context = context;
        this.playlistId = playlistId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.nameText.getText().toString();
        // An empty name keeps the old one.
        if (name.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        this.context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(this.playlistId)});
        Checks.notifyPlaylistsChanged(this.context);
    }
}
