/*
 * A GridView whose long-pressed cell can be dragged around as a floating snapshot. onTouchEvent
 * records where each touch went down; onItemLongClick renders the cell into a bitmap, shows it in
 * an ImageView added as its own window through WindowManager at that point, and starts a pulsing
 * scale animation on the cell. Further moves reposition the window and, when highlighting is on,
 * recolour the cell under the finger; release, cancel or outside removes the window and stops the
 * pulse. Only the two-argument constructor sets up the window manager, layout params and
 * long-click listener.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.views.items.SelectableItem;

public class DragDropGridView extends GridView implements AdapterView.OnItemLongClickListener {
    public DragDropGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay window takes no focus and no touches, so the gesture keeps reaching the grid
        // underneath; it keeps the screen on and may extend past the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        layoutParams.x = 0;
        layoutParams.y = 0;

        this.setOnItemLongClickListener(this);
    }

    public DragDropGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private GridDropListener dropListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int downX;
    private int downY;
    private ImageView dragImage = null;
    private Bitmap dragBitmap = null;
    private int dragPosition = GridView.INVALID_POSITION;
    private int dragHeight;
    private int dragWidth;
    // cellule en train d'être déplacée
    private boolean dragging = false;
    // activer/désactiver le drag & drop
    public boolean dragEnabled = true;
    // éditer la couleur de fond des cellules
    private boolean highlighting = false;

    /**
     * Maps an adapter position to a child index: position 12 with the first visible position at 8
     * gives child 4, and the result is null when that position is off screen.
     */
    private View getVisibleChild(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * Turns view-local touch coordinates into window coordinates and centres the snapshot on the
     * finger: with the grid at (0, 200), a touch at (150, 90) and a 100×80 cell, the window goes
     * to (100, 250).
     */
    private void moveDragView(int x, int y) {
        // déplacer la vue de drag
        int[] pos = new int[2];
        getLocationInWindow(pos);
        int xpos = pos[0] + x;
        int ypos = pos[1] + y;
        layoutParams.x = xpos - dragWidth / 2;
        layoutParams.y = ypos - dragHeight / 2;
        windowManager.updateViewLayout(dragImage, layoutParams);
    }

    /**
     * The child whose index equals the position under the point, unless it is the dragged one,
     * gets a translucent blue background; every other child shows the selected indicator or a
     * transparent background, depending on its adapter item. Adapter items must therefore be
     * SelectableItem. Passing (-1, -1) yields INVALID_POSITION, which matches no child and so
     * clears every highlight.
     */
    private void highlightRows(int x, int y) {
        if (highlighting) {
            int pos = pointToPosition(x, y);
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (i == pos && i != dragPosition)
                    v.findViewById(R.id.layout_background_menu_gridview_row).setBackgroundColor(Color.argb(100, 50, 100, 255));
                else {
                    if (((SelectableItem) getAdapter().getItem(i)).isSelected()) {
                        v.findViewById(R.id.layout_background_menu_gridview_row).setBackgroundResource(R.drawable.selected_indicator);
                    } else {
                        v.findViewById(R.id.layout_background_menu_gridview_row).setBackgroundColor(0x00000000);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;
        if (dragEnabled) {
            // obtenir l'index de la cellule selectionnée
            dragPosition = position;
            if (dragPosition == AdapterView.INVALID_POSITION)
                return result;
            dragging = true;
            View item = getVisibleChild(dragPosition);

            item.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            dragHeight = item.getHeight();
            dragWidth = item.getWidth();
            dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(dragBitmap);
            item.draw(canvas);
            // Scales between 100% and 90% about the cell's centre over 400 ms, reversing forever,
            // so the lifted cell pulses until clearAnimation on release.
            ScaleAnimation anim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            item.startAnimation(anim);
            // A snapshot window left over from an earlier drag is removed first, so no more than
            // one overlay is ever attached.
            if (dragImage != null)
                windowManager.removeView(dragImage);
            dragImage = new ImageView(getContext());
            dragImage.setImageBitmap(dragBitmap);
            dragImage.setAlpha(0.80f);
            windowManager.addView(dragImage, layoutParams);
            // downX and downY come from the ACTION_DOWN that led to this long press, so the
            // snapshot appears under the finger.
            moveDragView(downX, downY);
            // Returning true consumes the long press, so no item click follows it.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                moveDragView(x, y);
                highlightRows(x, y);
                if (dropListener != null) {
                    int[] l = new int[2];
                    getLocationInWindow(l);
                }
                // Moves are consumed during a drag, so the grid does not scroll under the floating
                // cell.
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            if (dragging) {
                // (-1, -1) matches no cell, so this restores every background before the drag
                // state is cleared.
                highlightRows(-1, -1);
                View item = getVisibleChild(dragPosition);
                item.clearAnimation();
                windowManager.removeView(dragImage);
                dragImage = null;
                dragBitmap = null;
                dragging = false;
                if (dropListener != null) {
                    int[] l = new int[2];
                    getLocationInWindow(l);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
