/*
 * Plain holder for a row with a container, an icon and a title.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SimpleItemViews {
    public View container;
    public ImageView icon;
    public TextView title;
}
