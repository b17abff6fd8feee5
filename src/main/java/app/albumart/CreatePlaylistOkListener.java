package app.albumart;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import app.parser.ResponseParser;
import app.rooms.Checks;

/**
 * OK handler of the "new playlist" name dialog that CreatePlaylistClickListener opens: creates a
 * MediaStore playlist with the typed name and adds the picked tracks to it, the same way an
 * existing playlist is filled (position 0 is one track, other positions name what
 * ResponseParser.queryTrackIds resolves).
 */
public final class CreatePlaylistOkListener implements DialogInterface.OnClickListener {
    public final EditText nameText;
    public final Context context;
    public final int position;
    public final long trackId;

    public CreatePlaylistOkListener(EditText nameText, Context context, int position, long trackId) {
        this.nameText = nameText;
        this.context = context;
        this.position = position;
        this.trackId = trackId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.nameText.getText().toString();
        // A playlist needs a name; an empty one creates nothing.
        if (name.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri created = this.context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (created == null) {
            return;
        }
        long playlistId = Long.parseLong(created.getLastPathSegment());
        if (this.position == 0) {
            Checks.addToPlaylist(this.context, playlistId, new long[]{this.trackId});
        } else {
            long[] trackArray = ResponseParser.queryTrackIds(this.context, this.trackId, this.position);
            if (trackArray != null) {
                Checks.addToPlaylist(this.context, playlistId, trackArray);
            } else {
                Checks.notifyPlaylistsChanged(this.context);
            }
        }
    }
}
