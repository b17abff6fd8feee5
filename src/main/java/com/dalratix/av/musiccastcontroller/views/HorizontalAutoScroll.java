package com.dalratix.av.musiccastcontroller.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.surround.TaskRunnable;

import app.playback.PlaybackListener;

/**
 * Horizontal View that automatically scrolls the contained TextView.
 */
public final class HorizontalAutoScroll extends HorizontalScrollView {

    public static final int ZERO_VALUE = 0;

    public final Handler handler;
    public PlaybackListener scrollListener;
    public ValueAnimator scrollAnimator;
    public int scrollSpeed = 60;
    public int scrollStep = 2;
    public boolean scrollPaused;
    public String currentText = "";

    public HorizontalAutoScroll(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Uses the main looper so the delayed start runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        setSmoothScrollingEnabled(true);

        final float density = context.getResources().getDisplayMetrics().density;
        // The divisor is never below 1, and the compound assignment truncates. For example,
        // density 2.625 gives 60 / 2.625 = 22.86, stored as 22; density 0.75 leaves 60.
        scrollSpeed /= density < 1 ? 1 : density;

        // Change scroll step on large screen
        final int screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screens move 3 px per step instead of 2.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            scrollStep = 3;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Every touch is consumed, so the user can never scroll the text by hand.
        return true; // Prevent touch events from being processed
    }

    /**
     * Finds TextView in child views
     *
     * @return Found TextView, or null if there is no TextView in child views
     */
    public TextView findTextView() {
        // With no children, getChildAt returns null, the instanceof check fails and null is
        // returned.
        try {
            final View child = getChildAt(0);
            if (child instanceof TextView)
                return (TextView) child;
        } catch (final Exception e) {
            // Ignored, null is returned
        }
        return null;
    }

    /**
     * @return true if scroll is animating or waiting to start.
     */
    public boolean isScrolling() {
        // scrollPaused makes the initial delay count as scrolling.
        return (null != scrollAnimator && scrollAnimator.isRunning()) || scrollPaused;
    }

    /**
     * Stops scrolling and sets text
     *
     * @param text The text set to TextView
     */
    public void setScrollText(final String text) {
        stopScroll();
        // currentText stays empty when there is no TextView; otherwise it is read back from the
        // TextView.
        currentText = "";
        if (null != findTextView()) {
            findTextView().setText(text);
            currentText = findTextView().getText().toString();
        }
    }

    /**
     * Starts scrolling with initial delay.
     */
    public void startScrollDelayed(final int initDelay) {
        stopScroll();
        // Must be set after stopScroll(), which clears it.
        scrollPaused = true;
        handler.postDelayed(new TaskRunnable(6, this), initDelay);
    }

    /**
     * Stops scrolling and scrolls to the beginning.
     */
    public void stopScroll() {
        // Exit pending state
        handler.removeCallbacksAndMessages(null);
        // removeCallbacksAndMessages(null) drops every pending post on this handler, including a
        // delayed start.
        scrollPaused = false;
        if (null != scrollAnimator) {
            scrollAnimator.cancel();
        }
        // Only the horizontal position is reset.
        scrollTo(0, getScrollY());
    }

    @Override
    public void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window stops both the animation and any pending start.
        if (visibility != View.VISIBLE) {
            stopScroll();
        }
    }
}
