/*
 * Holds references to a cell's icon, title, badge image and subtitle views, with no behaviour of
 * its own.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class ImageTextHolder {
    public ImageView icon;
    public TextView title;
    public ImageView badge;
    public TextView subtitle;
}
