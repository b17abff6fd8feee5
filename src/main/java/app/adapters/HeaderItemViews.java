/*
 * Plain holder for a header row: a container, an icon, and title, subtitle and value texts.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class HeaderItemViews {
    public View container;
    public ImageView icon;
    public TextView subtitle;
    public TextView title;
    public TextView value;
}
