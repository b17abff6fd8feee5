/*
 * A SeekBar that only accepts a drag starting at or before a point just past its current progress,
 * the margin being a tenth of the maximum. The OnTouchListener returns false to pass events on to
 * the normal SeekBar handling and true to swallow them, and touchAllowed carries the decision made
 * on ACTION_DOWN through the moves to the release.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

public class TouchLimitedSeekbar extends SeekBar implements View.OnTouchListener {
    private boolean touchAllowed = false;

    public TouchLimitedSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public TouchLimitedSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = true;
        // Integer division makes the margin 0 when the maximum is below 10, hence the floor of 1.
        int max = getMax() / 10;
        if (max == 0)
            max = 1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Maps the touch x to a progress value: max 100, progress 30 and width 500 give a
                // limit of 40, so x = 200 (value 40) is accepted and x = 250 (value 50) is
                // swallowed.
                if ((int) ((event.getX() / (float) getWidth()) * (float) getMax()) <= max + getProgress()) {
                    touchAllowed = true;
                    result = false;
                } else
                    touchAllowed = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                // The release is passed on only for an accepted gesture, so the SeekBar never gets
                // an UP whose DOWN it did not see.
                if (touchAllowed) {
                    touchAllowed = false;
                    result = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchAllowed)
                    result = false;
        }
        return result;
    }
}
