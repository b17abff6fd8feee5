/*
 * Plain holder for a list row's child views: text fields, row containers, a panel and three
 * images, so an adapter can find them once and reuse them.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemViews {
    public TextView albumText;

    public View artistRow;

    public TextView artistText;
    public View actionRow;
    public TextView extraText;
    public View footerRow;

    public TextView footerText;
    public TextView genreText;
    public View infoRow;
    public ImageView thumbnail;
    public ImageView primaryIcon;
    public ImageView secondaryIcon;
    public View panel;
    public TextView titleText;
}
