/*
 * Holds a row layout and its switch. Both constructors store the same two references, and neither
 * keeps rootView or the int variant, so the choice of constructor does not change the result.
 */
package app.binding;

import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchRowBinding {

    public final LinearLayout rowLayout;
    public final SwitchCompat switchControl;

    public SwitchRowBinding(LinearLayout rootView, LinearLayout rowLayout, SwitchCompat switchControl) {
        this.rowLayout = rowLayout;
        this.switchControl = switchControl;
    }

    public SwitchRowBinding(LinearLayout rootView, LinearLayout rowLayout, SwitchCompat switchControl, int variant) {
        this.rowLayout = rowLayout;
        this.switchControl = switchControl;
    }
}
