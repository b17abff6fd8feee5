package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Custom ScrollView whose scrolling can be disabled
 */
public final class InterceptableScrollView extends ScrollView {

    /**
     * true: Scroll enabled. false: Scroll disabled
     */
    public boolean scrollEnabled = true;

    public InterceptableScrollView(final Context context, final AttributeSet
            attrs) {
        super(context, attrs);
    }

    public InterceptableScrollView(final Context context, final AttributeSet
            attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // When disabled, the view never intercepts, so children receive every touch.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        // Down events are not processed when scroll enable is false
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only DOWN is gated. Returning false for it normally stops the rest of the gesture
            // from reaching this view.
            return scrollEnabled && super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

}
