/*
 * Plain holder for one row's title, subtitle, detail text, container and two art image views.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
    public ImageView artImage;
    public View container;
    public ImageView defaultArtImage;
    public TextView subtitle;
    public TextView detail;
    public TextView title;
}
