/*
 * View pager whose swiping can be switched off through swipeEnabled.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.rooms.Checks;

public final class TouchControlViewPager extends ViewPager {

	public boolean swipeEnabled = true;

	public TouchControlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
        Checks.checkNotNull(context);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
        Checks.checkNotNullParameter(event, "event");
        // When swipeEnabled is false, the superclass is never called and false is returned, so the
        // pager neither intercepts nor handles touches and its children receive them.
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
	}

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Checks.checkNotNullParameter(event, "event");
        return this.swipeEnabled && super.onTouchEvent(event);
    }
}
