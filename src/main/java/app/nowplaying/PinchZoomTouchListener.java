/*
 * Turns a two-finger pinch on the room list into a switch between layouts. When a second pointer
 * goes down, it records the finger span, disables the scroll view and resets pinchOffset. Each
 * move adds the span change to pinchOffset and calls setCompactMode once the total passes the
 * general_160 dimension; below that, it scales the grid in proportion as feedback. A cancel, or
 * either of the first two pointers lifting, restores scale 1 and scrolling. Every path returns
 * false, so the touch is never consumed here.
 */
package app.nowplaying;

import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.views.InterceptableScrollView;

import app.rooms.Checks;

public final class PinchZoomTouchListener implements View.OnTouchListener {
    /**
     * Signed running total of span change since the pinch began: positive means the fingers
     * spread, negative means they closed.
     */
    public int pinchOffset;
    /**
     * The span at the last accepted move, or at the second finger's down, used as the baseline for
     * the next delta.
     */
    public double lastSpan;
    public final InterceptableScrollView scrollView;
    public final RoomListFragment fragment;

    public PinchZoomTouchListener(InterceptableScrollView scrollView, RoomListFragment fragment) {
        this.scrollView = scrollView;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Checks.checkNotNullParameter(v, "v");
        Checks.checkNotNullParameter(event, "event");
        int actionMasked = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        int actionIndex = event.getActionIndex();
        RoomListFragment fragment = this.fragment;
        // The fragment is told the current pointer count on every event, including down.
        fragment.pendingCount = pointerCount;
        // Codes follow MotionEvent: 0 down, 2 move, 3 cancel, 5 pointer down, 6 pointer up.
        if (actionMasked == 0) {
            return false;
        }
        if (actionMasked == 2) {
            if (pointerCount > 1) {
                int[] location = {0, 0};
                fragment.gridView.getLocationOnScreen(location);
                float scaleX = fragment.gridView.getScaleX();
                float scaleY = fragment.gridView.getScaleY();
                // Pointer positions in screen coordinates, corrected for the current scale
                float x1 = event.getX(0) * scaleX + location[0];
                float y1 = event.getY(0) * scaleY + location[1];
                float x2 = event.getX(1) * scaleX + location[0];
                float y2 = event.getY(1) * scaleY + location[1];
                // Straight-line distance between the first two pointers.
                double span = Math.sqrt(Math.pow(y1 - y2, 2.0) + Math.pow(x1 - x2, 2.0));
                double spanDelta = span - this.lastSpan;
                float compactSpan = fragment.getResources().getDimension(R.dimen.general_160);
                // Changes under one density-independent pixel are skipped without updating
                // lastSpan, so small jitters build up against the old baseline until they pass the
                // threshold.
                if (Math.abs(spanDelta) > 1.0 * fragment.getResources().getDisplayMetrics().density) {
                    this.lastSpan = span;
                    // For example, with compactSpan at 480 px and fingers spreading 100 px per
                    // move, the offset runs 100, 200 and so on. setCompactMode(true) is called on
                    // the move that takes it past 480 and on every later move above it.
                    int offset = this.pinchOffset + (int) spanDelta;
                    this.pinchOffset = offset;
                    if (offset > 0) {
                        if (offset > compactSpan) {
                            fragment.setCompactMode(true);
                        }
                    } else if (offset < -compactSpan) {
                        fragment.setCompactMode(false);
                    }
                    // Below the threshold, the grid is scaled: at ratio 0.5, an outward pinch
                    // gives x 1.15 and y 1.25 unless the adapter uses fixed height. An inward
                    // pinch shrinks the grid only when it does.
                    if (Math.abs(this.pinchOffset) < compactSpan) {
                        float ratio = Math.abs(this.pinchOffset) / compactSpan;
                        if (this.pinchOffset > 0) {
                            if (!fragment.roomAdapter.fixedHeight) {
                                fragment.gridView.setScaleX(0.3F * ratio + 1.0F);
                                fragment.gridView.setScaleY(ratio * 0.5F + 1.0F);
                            }
                        } else {
                            if (fragment.roomAdapter.fixedHeight) {
                                fragment.gridView.setScaleX(1.0F - 0.3F * ratio);
                                fragment.gridView.setScaleY(1.0F - ratio * 0.5F);
                            }
                        }
                    }
                }
            }
            return false;
        }
        InterceptableScrollView scrollView = this.scrollView;
        if (actionMasked != 3) {
            if (actionMasked == 5) {
                // Only the second finger going down starts a pinch; further pointers do not reset
                // it.
                if (actionIndex == 1) {
                    if (scrollView != null) {
                        scrollView.scrollEnabled = false;
                    }
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    double pow = Math.pow(x1 - x2, 2.0);
                    this.lastSpan = Math.sqrt(Math.pow(y1 - y2, 2.0) + pow);
                    this.pinchOffset = 0;
                }
                return false;
            }
            // Pointer-up of a third or later finger and a plain up are ignored; pointer-up of
            // index 0 or 1 falls through to the reset, as cancel does.
            if (actionMasked != 6 || actionIndex != 0 && actionIndex != 1) {
                return false;
            }
        }
        // Scale returns to normal whether or not the pinch switched modes.
        fragment.gridView.setScaleX(1.0F);
        fragment.gridView.setScaleY(1.0F);
        if (scrollView == null) {
            return false;
        }
        scrollView.scrollEnabled = true;
        return false;
    }
}
