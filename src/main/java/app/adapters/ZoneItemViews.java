/*
 * Plain holder for a zone row: a container, a divider, a badge, an icon, and title, subtitle and
 * detail texts.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ZoneItemViews {
    public ImageView badge;
    public View container;
    public TextView detail;
    public View divider;
    public ImageView icon;
    public TextView subtitle;
    public TextView title;
}
