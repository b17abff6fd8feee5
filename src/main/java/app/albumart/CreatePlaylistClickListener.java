package app.albumart;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import app.parser.ResponseParser;
import app.rooms.Checks;
import app.rooms.EditFocusOnShow;
import app.search.AlertDialogFragment;

/**
 * Playlist chooser. Position 0 asks for a new playlist name; any other row adds tracks to the
 * playlist whose id is the clicked row id.
 */
public final class CreatePlaylistClickListener implements AdapterView.OnItemClickListener {

    public final Context context;
    public final Cursor cursor;
    public final long playlistId;
    public final int position;

    public CreatePlaylistClickListener(Context context, long playlistId, int position, Cursor cursor) {
        this.context = context;
        this.playlistId = playlistId;
        this.position = position;
        this.cursor = cursor;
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
        // Dismisses the current dialog first, because ResponseParser.dialog may be replaced below.
        ResponseParser.dialog.dismiss();
        if (position == 0) {
            // playlistId and position are handed on to the name dialog's OK handler.
            final long trackId = this.playlistId;
            final int trackPos = this.position;
            ResponseParser.dialog = new AlertDialogFragment(this.context);
            ResponseParser.dialog.setTitle(this.context.getText(R.string.text_android_browse_create_playlist).toString());
            // The context must be a MainActivity; the cast throws otherwise.
            MainActivity activity = (MainActivity) this.context;
            View contentView = activity.getLayoutInflater().inflate(R.layout.view_roomrename, null);
            final EditText playlistName_EditText = (EditText) contentView.findViewById(R.id.editText1);
            // the spinner of this layout is not used here
            contentView.findViewById(R.id.spinner1).setVisibility(8);
            ResponseParser.dialog.setContentView(contentView);
            ResponseParser.dialog.setPositiveButton(this.context.getText(R.string.text_ok), new CreatePlaylistOkListener(playlistName_EditText, this.context, trackPos, trackId));
            ResponseParser.dialog.setNegativeButton(this.context.getText(R.string.text_cancel), new NoOpDialogListener());
            // Mode 1: the keyboard mode is set only when the field gains focus.
            playlistName_EditText.setOnFocusChangeListener(new SoftInputModeListener(1));
            ResponseParser.dialog.showListener = new EditFocusOnShow(playlistName_EditText, 17);
            ResponseParser.dialog.show(activity.getSupportFragmentManager(), "");
        } else {
            long trackId2 = this.playlistId;
            int trackPos2 = this.position;
            // When this.position is 0, playlistId is added as a single track. Otherwise
            // queryTrackIds resolves the tracks, and a null result adds nothing.
            if (trackPos2 == 0) {
                Checks.addToPlaylist(this.context, id, new long[]{trackId2});
            } else {
                long[] trackArray = ResponseParser.queryTrackIds(this.context, trackId2, trackPos2);
                if (trackArray != null) {
                    Checks.addToPlaylist(this.context, id, trackArray);
                }
            }
        }
        // Runs after either branch. A null cursor is allowed and skipped.
        Cursor cursor2 = this.cursor;
        if (cursor2 != null) {
            cursor2.close();
        }
    }
}
