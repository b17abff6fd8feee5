/*
 * Plain holder for a switch row: an icon, a toggle switch, and title and subtitle texts.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchItemViews {
    public ImageView icon;
    public TextView subtitle;
    public SwitchCompat toggle;
    public TextView title;
}
