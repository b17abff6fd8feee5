/*
 * Plain holder for a player row: badge and icon images, a progress bar, and title and subtitle
 * texts.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PlayerItemViews {
    public ImageView badge;
    public ImageView icon;
    public ProgressBar progress;
    public TextView subtitle;
    public TextView title;
}
