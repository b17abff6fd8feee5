/*
 * Plain holder for a routine row's views: a checkbox, three icons, a layout, and title and
 * subtitle texts.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class RoutineItemViews {
    public AppCompatCheckBox checkBox;
    public ImageView icon;
    public ImageView icon2;
    public ImageView icon3;
    public LinearLayout layout;
    public TextView subtitle;
    public TextView title;
}
