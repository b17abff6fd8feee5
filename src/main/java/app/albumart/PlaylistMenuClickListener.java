package app.albumart;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import app.browse.EditPlaylistDialogFragment;
import app.parser.ResponseParser;
import app.rooms.EditFocusOnShow;
import app.search.AlertDialogFragment;

import java.util.ArrayList;

/**
 * Playlist options menu. The clicked item's text is compared with the rename, delete and edit
 * strings to pick the action.
 */
public final class PlaylistMenuClickListener implements AdapterView.OnItemClickListener {

    public final Context context;
    public final long id;
    public final ArrayList items;
    public final String name;

    public PlaylistMenuClickListener(ArrayList items, Context context, long id, String name) {
        this.items = items;
        this.context = context;
        this.id = id;
        this.name = name;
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
        // Items must be Strings in adapter order; a non-String element throws ClassCastException.
        String selectedItem = (String) this.items.get(position);
        final long playlistId = this.id;
        final Context context = this.context;
        final String playlistName = this.name;
        // Matching is by localized text, so items must come from the same string resources. Text
        // that matches nothing does nothing and leaves the menu open.
        if (this.context.getText(R.string.text_android_browse_rename_playlist).toString().equals(selectedItem)) {
            // Dismissed before ResponseParser.dialog is replaced by the rename dialog.
            ResponseParser.dialog.dismiss();
            ResponseParser.dialog = new AlertDialogFragment(this.context);
            ResponseParser.dialog.setTitle(this.context.getText(R.string.text_android_browse_rename_playlist).toString());
            // The context must be a MainActivity, or this cast throws.
            MainActivity activity = (MainActivity) this.context;
            View contentView = activity.getLayoutInflater().inflate(R.layout.view_roomrename, null);
            final EditText editText = (EditText) contentView.findViewById(R.id.editText1);
            // the spinner of this layout is not used here
            contentView.findViewById(R.id.spinner1).setVisibility(8);
            // Prefilled with the current playlist name, so OK without changes keeps the same name.
            editText.setText(playlistName);
            ResponseParser.dialog.setContentView(contentView);
            ResponseParser.dialog.setPositiveButton(this.context.getText(R.string.text_ok), new RenamePlaylistOkListener(editText, context, playlistId));
            ResponseParser.dialog.setNegativeButton(this.context.getText(R.string.text_cancel), new NoOpDialogListener());
            // Mode 0 sets the keyboard mode on any focus change, not only on gaining focus.
            editText.setOnFocusChangeListener(new SoftInputModeListener(0));
            ResponseParser.dialog.showListener = new EditFocusOnShow(editText, 18);
            ResponseParser.dialog.show(activity.getSupportFragmentManager(), "");
        } else if (this.context.getText(R.string.text_android_browse_delete_playlist).toString().equals(selectedItem)) {
            ResponseParser.dialog.dismiss();
            ResponseParser.dialog = new AlertDialogFragment(this.context);
            ResponseParser.dialog.setTitle(playlistName);
            ResponseParser.dialog.setMessage(this.context.getText(R.string.text_android_browse_delete_playlist).toString());
            // The OK handler receives the context and the playlist id to delete.
            ResponseParser.dialog.setPositiveButton(this.context.getText(R.string.text_ok), new DeletePlaylistOkListener(context, playlistId));
            ResponseParser.dialog.setNegativeButton(this.context.getText(R.string.text_cancel), new NoOpDialogListener());
            ResponseParser.dialog.show(((MainActivity) this.context).getSupportFragmentManager(), "");
        } else if (this.context.getText(R.string.text_android_browse_edit_playlist).toString().equals(selectedItem)) {
            // Edit opens a separate fragment keyed by contents_id. The menu is dismissed only
            // after the fragment is shown, unlike the other branches.
            EditPlaylistDialogFragment editFragment = new EditPlaylistDialogFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putLong("contents_id", playlistId);
            editFragment.setArguments(bundle2);
            // The context must be a FragmentActivity for this cast.
            editFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "LocalPlaylistEditFragment");
            ResponseParser.dialog.dismiss();
        }
    }
}
