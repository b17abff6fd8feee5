/*
 * A LinearLayout that moves a floating snapshot window vertically with the finger while a drag is
 * in progress. The snapshot is an ImageView in its own WindowManager window, set up by the
 * two-argument constructor like the grid version. On release, cancel or outside touch, the child
 * with dragViewId gets full opacity back and the window is removed. The layout is clickable so
 * that super.onTouchEvent accepts ACTION_DOWN and the rest of the gesture keeps arriving.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DragDropLinearLayout extends LinearLayout {
    public DragDropLinearLayout(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        layoutParams.x = 0;
        layoutParams.y = 0;
        setClickable(true);
        setSoundEffectsEnabled(false);
    }

    public DragDropLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int downX;
    private int downY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView dragImage = null;
    private Bitmap dragBitmap = null;
    // un changement de position est en train d'être effectué
    private boolean dragging = false;
    // écouteur du drop
    private LinearDropListener dropListener;
    /**
     * Id of the child being dragged; moveDragView and the release branch look it up with
     * findViewById on every call.
     */
    private int dragViewId;

    /**
     * Only the vertical position follows the finger: y is the layout's window top plus the touch
     * y, uncentred, while x is pinned to the left edge of the dragged child within this layout.
     */
    private void moveDragView(int y) {
        // déplacer la vue de drag
        int[] pos = new int[2];
        getLocationInWindow(pos);
        int ypos = pos[1] + y;
        layoutParams.x = findViewById(dragViewId).getLeft();
        layoutParams.y = ypos;
        windowManager.updateViewLayout(dragImage, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        new StringBuilder("linearlayout drag x=").append(x).append(" y=").append(y);
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            // A new touch during a drag snaps the snapshot to the touch point at once.
            if (dragging) {
                moveDragView(downY);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                moveDragView(y);
                if (dropListener != null) {
                    int[] l = new int[2];
                    getLocationInWindow(l);
                    findViewById(dragViewId);
                }
                // Moves are consumed while dragging, so the layout's default handling does not see
                // them.
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == 4)//4 = MotionEvent.ACTION_OUTSIDE
        {
            if (dragging) {
                // Restores the dragged child's full opacity before the overlay is removed.
                findViewById(dragViewId).setAlpha(1.0f);
                windowManager.removeView(dragImage);
                dragImage = null;
                dragBitmap = null;
                dragging = false;
                if (dropListener != null) {
                    int[] l = new int[2];
                    getLocationInWindow(l);
                    findViewById(dragViewId);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
