/*
 * Plain holder for a source row: a container, a badge, two icons, and title, subtitle and detail
 * texts.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SourceItemViews {
    public ImageView badge;
    public View container;
    public TextView detail;
    public ImageView icon;
    public ImageView icon2;
    public TextView subtitle;
    public TextView title;
}
