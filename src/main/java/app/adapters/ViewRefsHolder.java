/*
 * Holds references to a media row's thumbnail, badge, overflow area, title, subtitle, duration and
 * divider views.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewRefsHolder {
    public ImageView thumbnail;
    public ImageView badge;
    public View overflowArea;
    public TextView titleText;
    public TextView subtitleText;
    public TextView durationText;
    public View divider;
}
