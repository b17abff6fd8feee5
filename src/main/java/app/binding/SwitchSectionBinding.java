/*
 * Holds two layouts, a switch and a title text of a settings section. The constructor assigns
 * these four and does not keep rootView.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchSectionBinding {

    public final TextView textTitle;
    public final LinearLayout linearLayout;
    public final LinearLayout relativeLayout;
    public final SwitchCompat switchCompat;

    /**
     * relativeLayout comes before linearLayout and both are LinearLayouts, so swapping these two
     * arguments compiles without error.
     */
    public SwitchSectionBinding(
            LinearLayout rootView,
            LinearLayout relativeLayout,
            LinearLayout linearLayout,
            SwitchCompat switchCompat,
            TextView textTitle
    ) {
        this.relativeLayout = relativeLayout;
        this.linearLayout = linearLayout;
        this.switchCompat = switchCompat;
        this.textTitle = textTitle;
    }
}
