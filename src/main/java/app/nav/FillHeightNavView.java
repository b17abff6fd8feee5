/*
 * Item view whose measuring depends on a kind fixed at construction. Kind 1 enlarges its height to
 * the spec size when the height mode is UNSPECIFIED; any other kind measures like the superclass.
 */
package app.nav;

import android.content.Context;

import com.google.android.material.navigation.d_2;

public final class FillHeightNavView extends d_2 {

    /**
     * BottomNavigationMenuView creates its items with kind 0.
     */
    public final int kind;

    public FillHeightNavView(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        switch (kind) {
            case 1: {
                // variante 1: con MeasureSpec.UNSPECIFIED la altura ocupa al menos el tamaño indicado.
                super.onMeasure(widthSpec, heightSpec);
                int mode = MeasureSpec.getMode(heightSpec);
                if (mode == MeasureSpec.UNSPECIFIED) {
                    int size = MeasureSpec.getSize(heightSpec);
                    // Example: measured height 40 with spec size 56 becomes 56, while a measured
                    // height of 70 stays 70.
                    int newHeight = Math.max(getMeasuredHeight(), size);
                    // getMeasuredWidthAndState keeps the width's state bits, such as
                    // MEASURED_STATE_TOO_SMALL, which getMeasuredWidth would drop.
                    setMeasuredDimension(getMeasuredWidthAndState(), newHeight);
                }
                break;
            }
            default: {
                // variante 0 (default): no hacemos nada especial.
                super.onMeasure(widthSpec, heightSpec);
                break;
            }
        }
    }
}
