/*
 * Defers one call on an ExpandableBehavior until just before the view is next drawn. The listener
 * unregisters itself, checks that the behavior still holds the state captured at construction, and
 * only then passes the floating action button host and the view to the behavior. It fires at most
 * once per registration.
 */
package app.transition;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import app.widget.FloatingActionButtonHost;

public final class ExpandableBehaviorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final int expandedState;
    public final FloatingActionButtonHost floatingButton;
    public final View view;

    public ExpandableBehaviorPreDrawListener(ExpandableBehavior expandableBehavior, View view, int i, FloatingActionButtonHost floatingButton) {
        this.behavior = expandableBehavior;
        this.view = view;
        this.expandedState = i;
        this.floatingButton = floatingButton;
    }

    @Override
    public final boolean onPreDraw() {
        View view = this.view;
        // Removing itself first makes the listener run only for this one draw, even when the state
        // check fails.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ExpandableBehavior expandableBehavior = this.behavior;
        // Only apply the change if the behavior's state was not altered in the meantime.
        if (expandableBehavior.a == this.expandedState) {
            FloatingActionButtonHost floatingButton = this.floatingButton;
            expandableBehavior.s((View) floatingButton, view, ((FloatingActionButton) floatingButton).w.a, false);
        }
        // Returning false cancels the current drawing pass.
        return false;
    }
}
