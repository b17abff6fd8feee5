/*
 * Plain holder for a track row: a container, an icon, and title, subtitle and detail texts.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TrackItemViews {
    public View container;
    public TextView detail;
    public ImageView icon;
    public TextView subtitle;
    public TextView title;
}
