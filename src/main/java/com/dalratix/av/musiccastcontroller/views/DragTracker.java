package com.dalratix.av.musiccastcontroller.views;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Vertical fling speed of a drag on the owner view, in pixels per second (negative upward).
 */
final class DragTracker {
    private final View owner;
    private VelocityTracker tracker;

    DragTracker(View owner) {
        this.owner = owner;
    }

    void startTracking(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        } else {
            tracker.clear();
        }
        tracker.addMovement(event);
    }

    void addMovement(MotionEvent event) {
        if (tracker != null) {
            tracker.addMovement(event);
        }
    }

    /**
     * Adds nothing; computes the speed from the movements so far and ends the tracking.
     */
    float getVelocity() {
        if (tracker == null) {
            return 0f;
        }
        tracker.computeCurrentVelocity(1000);
        float velocity = tracker.getYVelocity();
        tracker.recycle();
        tracker = null;
        return velocity;
    }
}
