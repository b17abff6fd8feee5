/*
 * Inflates or binds the shared list screen layout and keeps its six views. inflate creates a
 * detached tree, and bind looks up each child by id under the given root.
 */
package app.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

/**
 * View binding of fragment_listview, the list screen with a header (back button and title), the
 * list, the empty text and the loading cover (frame, hidden until a screen shows it).
 */
public final class FileBrowseBinding {
    public final LinearLayout root;
    public final ImageView backButton;
    public final TextView title;
    public final ListView listView;
    public final TextView emptyText;
    public final FrameLayout frame;

    /**
     * The constructor is private, so instances come only from bind or inflate.
     */
    private FileBrowseBinding(LinearLayout root, ImageView backButton, TextView title, ListView listView,
                              TextView emptyText, FrameLayout frame) {
        this.root = root;
        this.backButton = backButton;
        this.title = title;
        this.listView = listView;
        this.emptyText = emptyText;
        this.frame = frame;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static FileBrowseBinding inflate(LayoutInflater inflater) {
        // Passing a null parent with attachToRoot false returns a detached tree. The caller must
        // add getRoot to a container itself.
        return bind(inflater.inflate(R.layout.fragment_listview, null, false));
    }

    public static FileBrowseBinding bind(View view) {
        // findViewById returns null for an id the layout lacks, so a child field can be null
        // without an error here. Only the root cast to LinearLayout throws if the type differs.
        return new FileBrowseBinding((LinearLayout) view,
                (ImageView) view.findViewById(R.id.btn_back),
                (TextView) view.findViewById(R.id.title_listbrowse),
                (ListView) view.findViewById(R.id.listView1),
                (TextView) view.findViewById(R.id.text_listbrowse_no_contents),
                (FrameLayout) view.findViewById(R.id.progress_tablet_listbrowse));
    }
}
