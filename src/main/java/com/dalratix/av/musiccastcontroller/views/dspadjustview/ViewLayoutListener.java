/*
 * Defers size-dependent setup for four sound-field views until a layout pass has given them a real
 * size. Each callback with a zero width or height returns early and leaves the listener
 * registered, so the check simply repeats on the next layout pass. Once a size is there, the
 * listener unregisters itself before running the setup for its kind, so that setup runs once.
 */
package com.dalratix.av.musiccastcontroller.views.dspadjustview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Sizes a sound-field view once layout has given it (or, for kind 3, its parent) a size, then
 * stops listening. kind: 3 DragImageLayout, 4 GradAnimationViewSimple, 5 PinchiView, 6
 * TouchPointerView.
 */
public final class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * kind selects the cast in onGlobalLayout, so it must match the class of view. Any value other
     * than 3, 4 or 5 reaches the default branch and is cast to TouchPointerView.
     */
    public final int kind;
    public final View view;

    public ViewLayoutListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 3: {
                DragImageLayout layout = (DragImageLayout) view;
                ViewGroup parent = (ViewGroup) layout.getParent();
                // Only kind 3 checks the parent's size instead of its own. A detached layout,
                // whose parent is null, also keeps waiting.
                if (parent == null || parent.getWidth() == 0 || parent.getHeight() == 0) {
                    return;
                }
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layout.updateSizes(layout.layoutLeft);
                return;
            }
            case 4: {
                GradAnimationViewSimple grad = (GradAnimationViewSimple) view;
                if (grad.getWidth() == 0 || grad.getHeight() == 0) {
                    return;
                }
                grad.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                grad.viewWidth = grad.getWidth();
                grad.viewHeight = grad.getHeight();
                grad.centerX = grad.viewWidth / 2;
                grad.centerY = grad.viewHeight / 2;
                grad.invalidate();
                return;
            }
            case 5: {
                PinchiView pinchi = (PinchiView) view;
                if (pinchi.getWidth() == 0 || pinchi.getHeight() == 0) {
                    return;
                }
                pinchi.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                pinchi.initLayout();
                return;
            }
            default: {
                TouchPointerView pointer = (TouchPointerView) view;
                if (pointer.getWidth() == 0 || pointer.getHeight() == 0) {
                    return;
                }
                pointer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This re-applies the stored currentX and currentY now that the view has a nonzero
                // size.
                pointer.moveToValue(pointer.currentX, pointer.currentY);
                pointer.invalidate();
            }
        }
    }
}
