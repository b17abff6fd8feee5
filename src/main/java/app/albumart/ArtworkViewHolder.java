package app.albumart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one row in a local browse list.
 */
public final class ArtworkViewHolder {

    /**
     * All views start null until the row's holder is filled.
     */
    public TextView title;
    public ImageView artwork;
    public TextView artist;
    public TextView album;
    public View indicator;
    public View separator;
}
