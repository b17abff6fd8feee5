/*
 * Adds a dragEnabled switch to the Material bottom-sheet behavior: when it is false, every touch
 * and nested-scroll hook returns false or skips the superclass, so the sheet is neither dragged
 * nor moved by a scrolling child.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class LockableBottomSheetBehavior extends BottomSheetBehavior<View> {

    /**
     * is the dragging of the BottomSheet enabled
     */
    public boolean dragEnabled = true;

    public LockableBottomSheetBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout_behavior
     * attribute.
     */
    public LockableBottomSheetBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final View child, final MotionEvent event) {
        // Returning false here and in onTouchEvent leaves the touch to the child views.
        return dragEnabled && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(final CoordinatorLayout parent, final View child, final MotionEvent event) {
        return dragEnabled && super.onTouchEvent(parent, child, event);
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final View child, final View target, final int dx, final int dy, final int[] consumed, final int type) {
        // The flag is checked on each call, so turning it off mid-gesture stops the sheet
        // following later scroll deltas.
        if (dragEnabled) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final View child, final View target, final int type) {
        if (dragEnabled) {
            // Also skipped while disabled, so the superclass's settling at the end of a nested
            // scroll does not run.
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onNestedPreFling(final CoordinatorLayout coordinatorLayout, final View child, final View target, final float velocityX, final float velocityY) {
        return dragEnabled && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final View child, final View directTargetChild, final View target, final int axes, final int type) {
        // Declining the start means CoordinatorLayout sends this behavior none of that scroll's
        // later nested events.
        return dragEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
