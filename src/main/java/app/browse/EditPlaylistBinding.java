/*
 * Holds the edit playlist screen's views: the header with its back control and title, and the
 * reorderable list. The caller finds each view and passes it in.
 */
package app.browse;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.localfile.SortableListView;

/**
 * View binding of fragment_editplaylist, bound by EditPlaylistDialogFragment.onCreateDialog.
 */
public final class EditPlaylistBinding {
    public final LinearLayout root;
    public final LinearLayout btnBack;
    public final FrameLayout layoutSettingHeader;
    public final SortableListView listviewEditPlaylist;
    public final TextView titleAndroidMain;

    /**
     * Arguments are stored unchecked. listviewEditPlaylist must be the app's SortableListView, not
     * a plain ListView, for the call site to compile.
     */
    public EditPlaylistBinding(LinearLayout root, LinearLayout btnBack, FrameLayout layoutSettingHeader,
                               SortableListView listviewEditPlaylist, TextView titleAndroidMain) {
        this.root = root;
        this.btnBack = btnBack;
        this.layoutSettingHeader = layoutSettingHeader;
        this.listviewEditPlaylist = listviewEditPlaylist;
        this.titleAndroidMain = titleAndroidMain;
    }
}
