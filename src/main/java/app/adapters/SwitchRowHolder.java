/*
 * Holds a settings row's title, subtitle, value, switch and dividers. Kind 0 of RowClickListener
 * reads this switch's checked state.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchRowHolder {
    public View divider;
    public TextView title;
    public TextView subtitle;
    public TextView value;
    public SwitchCompat switchControl;
    public View bottomDivider;
}
