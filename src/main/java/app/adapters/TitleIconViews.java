/*
 * Plain holder pairing one icon with one title text view.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class TitleIconViews {
    public ImageView icon;
    public TextView title;
}
