/*
 * Holds a row layout and three labels positioned left-top, left-bottom and right-bottom. The
 * constructor stores them and does not keep rootView.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ThreeLabelRowBinding {

    public final TextView textRightBottom;
    public final TextView textLeftTop;
    public final TextView textLeftBottom;
    public final LinearLayout linearLayout;

    /**
     * All three labels are TextViews given in left-top, left-bottom, right-bottom order, which
     * differs from the field declaration order.
     */
    public ThreeLabelRowBinding(
            LinearLayout rootView,
            LinearLayout linearLayout,
            TextView textLeftTop,
            TextView textLeftBottom,
            TextView textRightBottom
    ) {
        this.linearLayout = linearLayout;
        this.textLeftTop = textLeftTop;
        this.textLeftBottom = textLeftBottom;
        this.textRightBottom = textRightBottom;
    }
}
