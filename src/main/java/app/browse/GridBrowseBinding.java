/*
 * Inflates or binds the local grid screen layout and keeps its seven views. It follows the same
 * inflate-then-bind path as the list screen binding and reuses its ids for back button, title and
 * empty text. The loading cover uses a different id in this layout.
 */
package app.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

/**
 * View binding of fragment_local_grid, the grid screen of the local music tabs and drill-downs:
 * a header with back button and title, the "all songs" entry of an artist, the grid, the empty
 * text and the loading cover.
 */
public final class GridBrowseBinding {
    public final LinearLayout rootView;
    public final ImageView backButton;
    public final TextView titleText;
    public final LinearLayout allSongLayout;
    public final GridView gridView;
    public final TextView emptyText;
    public final FrameLayout loadingContainer;

    /**
     * The constructor is private, so bind and inflate are the only ways to build one.
     */
    private GridBrowseBinding(LinearLayout rootView, ImageView backButton, TextView titleText, LinearLayout allSongLayout,
                              GridView gridView, TextView emptyText, FrameLayout loadingContainer) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleText = titleText;
        this.allSongLayout = allSongLayout;
        this.gridView = gridView;
        this.emptyText = emptyText;
        this.loadingContainer = loadingContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static GridBrowseBinding inflate(LayoutInflater inflater) {
        // The tree is inflated detached (null parent, not attached), so the caller has to place
        // getRoot into its container.
        return bind(inflater.inflate(R.layout.fragment_local_grid, null, false));
    }

    public static GridBrowseBinding bind(View view) {
        // The root is cast to LinearLayout and throws ClassCastException on another type. A child
        // id missing from the layout leaves its field null instead of failing, so callers relying
        // on allSongLayout or loadingContainer get null, not an exception.
        return new GridBrowseBinding((LinearLayout) view,
                (ImageView) view.findViewById(R.id.btn_back),
                (TextView) view.findViewById(R.id.title_listbrowse),
                (LinearLayout) view.findViewById(R.id.layout_artist_allsong),
                (GridView) view.findViewById(R.id.gridView1),
                (TextView) view.findViewById(R.id.text_listbrowse_no_contents),
                (FrameLayout) view.findViewById(R.id.progress_listbrowse));
    }
}
