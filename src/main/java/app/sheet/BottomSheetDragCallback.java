/*
 * Drag helper callback for a BottomSheetBehavior. It decides whether a touch may capture the
 * sheet, keeps the sheet's left edge fixed and clamps its top between bounds read from the
 * behavior. It forwards position and drag-state changes, and on release picks a target state
 * (expanded, half-expanded, collapsed or hidden) from the fling velocity and current top, then
 * hands it to the behavior's F.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.parser.ViewDragCallback;
import p8.FirmwareChecker;

import java.lang.ref.Reference;

public final class BottomSheetDragCallback extends ViewDragCallback {
    public final BottomSheetBehavior sheet;

    public BottomSheetDragCallback(BottomSheetBehavior sheet) {
        this.sheet = sheet;
    }

    @Override
    public final boolean canCaptureView(View child, int pointerId) {
        BottomSheetBehavior sheetBehavior = sheet;
        int currentState = sheetBehavior.L;
        if (currentState == BottomSheetBehavior.STATE_DRAGGING) return false;
        if (sheetBehavior.b0) return false;
        
        if (currentState == BottomSheetBehavior.STATE_EXPANDED && sheetBehavior.Z == pointerId) {
            View scrollableView = null;
            Reference<View> nestedScrollingViewRef = sheetBehavior.W;
            if (nestedScrollingViewRef != null) {
                scrollableView = nestedScrollingViewRef.get();
            }
            // While the inner content is not at its top, the gesture scrolls that content instead
            // of moving the sheet.
            if (scrollableView != null && scrollableView.canScrollVertically(-1)) {
                return false;
            }
        }
        
        System.currentTimeMillis();
        Reference<View> viewRef = sheetBehavior.U;
        return viewRef != null && viewRef.get() == child;
    }

    @Override
    public final int clampHorizontal(View child, int left) {
        return child.getLeft();
    }

    @Override
    public final int clampVertical(View child, int top) {
        BottomSheetBehavior sheetBehavior = sheet;
        return FirmwareChecker.clamp(top, sheetBehavior.y(), verticalDragRange());
    }

    @Override
    public final int verticalDragRange() {
        BottomSheetBehavior sheetBehavior = sheet;
        if (sheetBehavior.I) return sheetBehavior.T;
        return sheetBehavior.G;
    }

    @Override
    public final void onStateChanged(int state) {
        BottomSheetBehavior sheetBehavior = sheet;
        if (state == BottomSheetBehavior.STATE_DRAGGING && sheetBehavior.K) {
            sheetBehavior.D(BottomSheetBehavior.STATE_DRAGGING);
        }
    }

    @Override
    public final void onPositionChanged(View changedView, int left, int top) {
        sheet.v(top);
    }

    @Override
    public final void onReleased(View child, float xvel, float yvel) {
        // Pick the state to settle to from the release velocity and position
        int targetState;
        BottomSheetBehavior sheetBehavior = sheet;
        // Upward fling: expanded when b is set. Otherwise the top is compared with E; for example,
        // with E = 600, a top of 700 gives half-expanded and 400 gives expanded.
        if (yvel < 0.0F) {
            if (sheetBehavior.b) {
                targetState = BottomSheetBehavior.STATE_EXPANDED;
            } else {
                int childTop = child.getTop();
                System.currentTimeMillis();
                targetState = (childTop > sheetBehavior.E) ? BottomSheetBehavior.STATE_HALF_EXPANDED : BottomSheetBehavior.STATE_EXPANDED;
            }
        } else if (sheetBehavior.I && sheetBehavior.E(child, yvel)) {
            if (Math.abs(xvel) < Math.abs(yvel) && yvel > sheetBehavior.d) {
                targetState = BottomSheetBehavior.STATE_HIDDEN;
            } else {
                int childTop = child.getTop();
                if (childTop > (sheetBehavior.y() + sheetBehavior.T) / 2) {
                    targetState = BottomSheetBehavior.STATE_HIDDEN;
                } else if (sheetBehavior.b || Math.abs(child.getTop() - sheetBehavior.y()) < Math.abs(child.getTop() - sheetBehavior.E)) {
                    targetState = BottomSheetBehavior.STATE_EXPANDED;
                } else {
                    targetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
                }
            }
        } else if (yvel != 0.0F && !(Math.abs(xvel) > Math.abs(yvel))) {
            if (sheetBehavior.b) {
                targetState = BottomSheetBehavior.STATE_COLLAPSED;
            } else {
                int childTop = child.getTop();
                if (Math.abs(childTop - sheetBehavior.E) < Math.abs(childTop - sheetBehavior.G)) {
                    targetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
                } else {
                    targetState = BottomSheetBehavior.STATE_COLLAPSED;
                }
            }
        } else {
            int childTop = child.getTop();
            if (sheetBehavior.b) {
                if (Math.abs((childTop - sheetBehavior.D)) < Math.abs(childTop - sheetBehavior.G)) {
                    targetState = BottomSheetBehavior.STATE_EXPANDED;
                } else {
                    targetState = BottomSheetBehavior.STATE_COLLAPSED;
                }
            } else {
                int collapsedTop = sheetBehavior.E;
                if (childTop < collapsedTop) {
                    if (childTop < Math.abs(childTop - sheetBehavior.G)) {
                        targetState = BottomSheetBehavior.STATE_EXPANDED;
                    } else {
                        targetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
                    }
                } else if (Math.abs(childTop - collapsedTop) < Math.abs(childTop - sheetBehavior.G)) {
                    targetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
                } else {
                    targetState = BottomSheetBehavior.STATE_COLLAPSED;
                }
            }
        }
        sheetBehavior.getClass();
        // Hands the chosen state to the behavior's F with the flag true.
        sheetBehavior.F(child, targetState, true);
    }
}
