/*
 * When heightFixed is set, measures the grid with a nearly unbounded height so every row counts,
 * not the height the parent offers.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HeightFixableGridView extends GridView {
    public boolean heightFixed;

    public HeightFixableGridView(Context context) {
        super(context);
    }

    public HeightFixableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightFixableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightFixed) {
            // Integer.MAX_VALUE >> 7 is 16777215, which fits MeasureSpec's size bits; storing the
            // measured height in the layout params makes the parent lay the grid out at full
            // height.
            final int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
