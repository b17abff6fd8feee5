/*
 * Plain holder for a detail row's views: a layout, three icons, and text views for title,
 * subtitle, label, value, unit and detail.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DetailItemViews {
    public TextView detail;
    public ImageView icon;
    public ImageView icon2;
    public ImageView icon3;
    public TextView label;
    public LinearLayout layout;
    public TextView subtitle;
    public TextView title;
    public TextView unit;
    public TextView value;
}
