/*
 * Draws a tuner scale as tick views spread across this view's width for a start, end and step
 * range. buildTicks stores the range, and when the view has no width yet it registers a
 * TunerLayoutListener on the root view's global layout instead of drawing. onConfigurationChanged
 * registers such a listener as well.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalratix.av.musiccastcontroller.R;

import app.ui2.TunerLayoutListener;

public class TunerSeekBackground extends FrameLayout {

    public final Context context;
    public int rangeStart;
    public int rangeEnd;
    public int rangeStep;

    public TunerSeekBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TunerSeekBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public final void buildTicks(int start, int end, int step) {
        this.rangeStart = start;
        this.rangeEnd = end;
        this.rangeStep = step;
        if (getWidth() > 0) {
            removeAllViews();
            // An end or step of zero or less clears the existing ticks and adds none.
            if (end > 0 && step > 0) {
                // The count includes both ends: start 8750, end 10800 and step 5 give 2050 / 5 + 1
                // = 411 ticks.
                int count = (end - start) / step + 1;
                int i = 0;
                // On an 822 px wide view that is 2.0 px per slot, and each tick is drawn twice the
                // rounded-up spacing wide, 4 px.
                float spacing = (float) getWidth() / count;
                int tickWidth = (int) (Math.ceil(spacing) * 2.0);
                while (i < count) {
                    View v = View.inflate(this.context, R.layout.view_tuner_tick, null);
                    // freq is this tick's step index counted from start / step, so start 8750 with
                    // step 5 begins at 1750.
                    int freq = (start / step) + i;
                    LayoutParams layoutParams = null;
                    // Only even indexes get a tick: multiples of 100 are tallest, multiples of 10
                    // are medium and the rest are short. Odd indexes leave layoutParams null, so
                    // the inflated view is not added.
                    if (freq % 2 == 0) {
                        if (freq % 100 == 0) {
                            layoutParams = new LayoutParams(tickWidth, (int) this.getResources().getDimension(R.dimen.general_48));
                        } else if (freq % 10 == 0) {
                            layoutParams = new LayoutParams(tickWidth, (int) this.getResources().getDimension(R.dimen.general_32));
                        } else {
                            layoutParams = new LayoutParams(tickWidth, (int) this.getResources().getDimension(R.dimen.general_14));
                        }
                    }

                    if (layoutParams != null) {
                        if (count % 2 == 0) {
                            layoutParams.leftMargin = (int) (i * spacing);
                        } else {
                            // With an odd count, each tick is shifted right by an extra general_1
                            // dimension.
                            layoutParams.leftMargin = (int) (this.getResources().getDimension(R.dimen.general_1) + i * spacing);
                        }

                        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

                        if (i == count - 1) {
                            // The last tick is narrowed to the display density in pixels, which is
                            // one density-independent pixel.
                            layoutParams.width = (int) this.getResources().getDisplayMetrics().density;
                        }
                        v.setLayoutParams(layoutParams);
                        this.addView(v);
                    }

                    ++i;
                }
            }
        } else {
            final View view = this.getRootView();
            view.getViewTreeObserver().addOnGlobalLayoutListener(new TunerLayoutListener(this, view));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final View view = this.getRootView();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new TunerLayoutListener(this, view));
    }
}
