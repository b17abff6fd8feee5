/*
 * Holds references to a row's icon, title, subtitle, left and right icons, action row and check
 * box, with no behaviour of its own.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class RowHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public LinearLayout actionRow;
    public AppCompatCheckBox checkBox;
}
