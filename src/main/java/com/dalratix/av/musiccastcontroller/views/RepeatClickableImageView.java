/*
 * Repeats an action while the image is held: a long press sets the repeating flag and posts the
 * repeat task to a main-thread handler, and lifting or cancelling the touch clears the flag, drops
 * pending callbacks and resets the pressed state.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.alexa.TaskRunnable;

/**
 * ImageView that supports repeated click events
 */
public final class RepeatClickableImageView extends ImageView implements View.OnTouchListener, View.OnLongClickListener {

    public final Handler repeatHandler = new Handler(Looper.getMainLooper());
    public final TaskRunnable repeatRunnable = new TaskRunnable(7, this);
    /**
     * True from a long press until the touch ends; tells onTouch whether the release ends a
     * repeat.
     */
    public boolean repeating;

    public RepeatClickableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Long press and touch events are handled by this view itself
        setOnLongClickListener(this);
        setOnTouchListener(this);
    }

    public RepeatClickableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Long press and touch events are handled by this view itself
        setOnLongClickListener(this);
        setOnTouchListener(this);
    }

    @Override
    public boolean onLongClick(final View v) {
        repeating = true;

        // Post runnable for continuous execution
        repeatHandler.removeCallbacksAndMessages(null);
        // Clearing first leaves only the newly posted task queued.
        repeatHandler.post(repeatRunnable);
        return false;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Stop execution
                if (!repeating) {
                    // Without a preceding long press the event passes through, so a plain tap
                    // still clicks.
                    return false;
                }
                repeating = false;
                repeatHandler.removeCallbacksAndMessages(null);
                setPressed(false);
                cancelLongPress();
                // Consuming the release keeps the view's own touch handling from also clicking
                // after a repeat.
                return true;
        }
        return false;
    }
}
