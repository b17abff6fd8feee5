package app.binding;

import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchRowBinding {

    public final LinearLayout rowLayout;
    public final SwitchCompat switchCompat;

    public SwitchRowBinding(LinearLayout rootView, LinearLayout rowLayout, SwitchCompat switchCompat) {
        this.rowLayout = rowLayout;
        this.switchCompat = switchCompat;
    }

    /**
     * variant is ignored. Both constructors store the same two fields and drop rootView.
     */
    public SwitchRowBinding(LinearLayout rootView, LinearLayout rowLayout, SwitchCompat switchCompat, int variant) {
        this.rowLayout = rowLayout;
        this.switchCompat = switchCompat;
    }
}
