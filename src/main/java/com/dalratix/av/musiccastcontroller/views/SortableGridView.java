/*
 * Animates one grid item sliding from fromPosition to toPosition while the items between shift by
 * one slot, then reorders the backing list. animateReorder starts the translate animations with
 * this view as their listener. onAnimationStart and onAnimationEnd count them in
 * pendingAnimations, and only when that count returns to zero is the move applied to the
 * SourceFragment behind editCallback, which saves and refreshes its sources. fromPosition,
 * toPosition and editCallback must be set before animateReorder runs. Touch handling ends dragging
 * and empties the lazily created uiHandler on any action other than down or move.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.nowplaying.SourceFragment;

import app.rooms.Checks;

import java.util.ArrayList;

import app.ui2.GridScrollTask;
import app.ui2.EditCallback;

import app.items.SourceItem;

public final class SortableGridView extends HeightFixableGridView
		implements AdapterView.OnItemLongClickListener, Animation.AnimationListener,
		AbsListView.OnScrollListener {

    /**
     * These tasks take this grid as an argument; animateReorder posts moveTask on mainHandler once
     * its animations have had time to run.
     */
    public final GridScrollTask moveTask;
    public final GridScrollTask settleTask;
    public final GridScrollTask cancelTask;

	/**
	 * These are adapter positions, not child indexes: animateReorder subtracts
	 * getFirstVisiblePosition to find the child views, and onAnimationEnd applies the move only
	 * when both are non-negative and differ.
	 */
	public int fromPosition;
	public int toPosition;

	public static final int DEFAULT_INDEX = 0;

	public EditCallback editCallback;
	
	/**
	 * animating is raised by onAnimationStart and lowered by onAnimationEnd or
	 * resetAnimatingIfIdle; dragging is cleared by onTouchEvent for every action other than down
	 * or move.
	 */
	public boolean dragging;
	public boolean animating;

    /**
     * uiHandler is the handler whose queue onTouchEvent empties, while mainHandler holds the
     * delayed moveTask, so clearing one does not cancel work on the other.
     */
    public Handler uiHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of animations started but not yet ended; onAnimationEnd applies the reorder only when
     * it drops back to zero.
     */
    public int pendingAnimations;

	public SortableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
        moveTask = new GridScrollTask(this, 3);
        settleTask = new GridScrollTask(this, 4);
        cancelTask = new GridScrollTask(this, 5);
        setOnItemLongClickListener(this);
        setScrollingCacheEnabled(false);
        setOnScrollListener(this);
	}

	public SortableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		moveTask = new GridScrollTask(this, 0);
		settleTask = new GridScrollTask(this, 1);
		cancelTask = new GridScrollTask(this, 2);
		setOnItemLongClickListener(this);
		setScrollingCacheEnabled(false);
		setOnScrollListener(this);
	}

    // Clears the animating flag once no child has a started animation left.
    public static void resetAnimatingIfIdle(SortableGridView gridView) {
        Checks.checkNotNullParameter(gridView, "this$0");
        if (!gridView.animating) return;
        // Only attached children are inspected, and a child whose animation has been set but not
        // yet started does not keep the flag raised.
        int count = gridView.getChildCount();
        int i = 0;
        while (i < count) {
            View child = gridView.getChildAt(i);
            Animation anim = child.getAnimation();
            if (anim != null && anim.hasStarted()) {
                return;
            }
            ++i;
        }
        gridView.animating = false;
    }

    /**
     * Creates a main-looper handler on first use and returns the same one afterwards.
     */
    public final Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        Handler handler = uiHandler;
        Checks.checkNotNull(handler);
        return handler;
    }
	
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
        Checks.checkNotNullParameter(ev, "ev");
		boolean result = true;
		// ACTION_DOWN and ACTION_MOVE go straight to the superclass; every other action, such as
		// up or cancel, first drops all pending uiHandler work and ends dragging.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
                ev.getX();
                ev.getY();
                ev.getRawX();
                ev.getRawY();
				result = super.onTouchEvent(ev);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// If the superclass throws while handling a move, the exception is dropped and the
				// event is still reported as handled, because result stays true.
				try {
					result = super.onTouchEvent(ev);		
				} catch (Exception e) {
				}
                
				break;
				
			default:
				getUiHandler().removeCallbacksAndMessages(null);
				dragging = false;
				result = super.onTouchEvent(ev);
				break;
		}
		
		return result;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position,
								   long id) {
        Checks.checkNotNullParameter(parent, "parent");
        Checks.checkNotNullParameter(view, "view");

		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
        Checks.checkNotNullParameter(view, "view");
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
        Checks.checkNotNullParameter(view, "view");
	}

	public final void animateReorder() {
	    // For example, moving from 2 to 5 with first visible position 0: child 2 slides to where
	    // child 5 sits, and the loop moves children 5, 4 and 3 each onto the slot before it.
	    if (toPosition > fromPosition) {
	        // getChildAt returns null for indexes outside the attached children, so items scrolled
	        // off screen fail the null checks and get no animation.
	        View fromChild = this.getChildAt(fromPosition - this.getFirstVisiblePosition());
	        View toChild = this.getChildAt(toPosition - this.getFirstVisiblePosition());

	        if (fromChild != null && toChild != null) {
	            TranslateAnimation a = new TranslateAnimation(0, toChild.getLeft() - fromChild.getLeft(), 0, toChild.getTop() - fromChild.getTop());
	            // Fill-after keeps each view drawn at its end offset until the grid is redrawn in
	            // its new order.
	            a.setDuration(150);
	            a.setFillEnabled(true);
	            a.setFillAfter(true);
	            // Setting this view as the listener is what feeds pendingAnimations; an animation
	            // started without it would neither delay nor trigger the reorder.
	            a.setAnimationListener(this);
	            fromChild.startAnimation(a);
	        }

	        for (int i = toPosition; i > fromPosition; i--) {
	            View child = this.getChildAt(i - 1 - this.getFirstVisiblePosition());
	            View current = this.getChildAt(i - this.getFirstVisiblePosition());

	            if (child != null && current != null) {
	            	TranslateAnimation b = new TranslateAnimation(0, child.getLeft() - current.getLeft(), 0, child.getTop() - current.getTop());
	            	b.setDuration(150);
	            	b.setFillEnabled(true);
	            	b.setFillAfter(true);
	            	b.setAnimationListener(this);
		            current.startAnimation(b);
	            }
	        }
	    } else if (toPosition < fromPosition){
	        View fromChild = this.getChildAt(fromPosition - this.getFirstVisiblePosition());
	        View toChild = this.getChildAt(toPosition - this.getFirstVisiblePosition());

	        if (fromChild != null && toChild != null) {
	            TranslateAnimation a = new TranslateAnimation(0, toChild.getLeft() - fromChild.getLeft(), 0, toChild.getTop() - fromChild.getTop());
	            a.setDuration(150);
	            a.setFillEnabled(true);
	            a.setFillAfter(true);
	            a.setAnimationListener(this);
	            fromChild.startAnimation(a);
	        }

	        for (int i = toPosition; i < fromPosition; i++) {
	            View child = this.getChildAt(i - this.getFirstVisiblePosition());
	            View current = this.getChildAt(i + 1 - this.getFirstVisiblePosition());

	            if (child != null && current != null) {
                    TranslateAnimation b = new TranslateAnimation(0, current.getLeft() - child.getLeft(), 0, current.getTop() - child.getTop());
                    b.setDuration(150);
                    b.setFillEnabled(true);
                    b.setFillAfter(true);
                    b.setAnimationListener(this);
                    child.startAnimation(b);
	            }
	        }
	    }

		// Replace any pending follow-up and schedule the move task after the animations.
        mainHandler.removeCallbacksAndMessages(null);
        // When the two positions are equal, no animation starts and onAnimationEnd never applies a
        // move, yet moveTask is still posted 450 ms later.
        mainHandler.postDelayed(moveTask, 450);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        Checks.checkNotNullParameter(animation, "animation");
        // The first animation raises the flag, and every animation started adds to the counter.
        if (!animating) {
            animating = true;
        }
        pendingAnimations++;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Checks.checkNotNullParameter(animation, "animation");
        pendingAnimations--;
        if (pendingAnimations != 0) return;
        // All animations have finished: apply the move to the callback's item list.
        if (fromPosition >= 0 && toPosition >= 0) {
            // editCallback must be a SourceFragment, because any other EditCallback implementation
            // would fail the cast below.
            EditCallback callback = editCallback;
            Checks.checkNotNull(callback);
            int from = fromPosition;
            int to = toPosition;
            SourceFragment target = (SourceFragment) callback;
            // For example, items A, B, C, D with from 1 and to 3: removing B gives A, C, D, and
            // inserting at 3 gives A, C, D, B.
            if (from >= 0 && to >= 0 && from != to) {
                ArrayList items = target.sourceItems;
                SourceItem item = (SourceItem) items.get(from);
                // An empty slot (no input key) is not movable: it stays in place, and nothing is
                // saved or refreshed.
                if (item.param != null) {
                    items.remove(from);
                    items.add(to, item);
                    // savedOrder is rebuilt from scratch as device udn plus input key for every
                    // item, in the new order, the form refreshSources matches. A null udn throws.
                    target.savedOrder.clear();
                    int count = items.size();
                    int i = 0;
                    while (i < count) {
                        String name = ((SourceItem) items.get(i)).roomInfo.device.getUdn();
                        Checks.checkNotNull(name);
                        target.savedOrder.add(name + ((SourceItem) items.get(i)).param);
                        ++i;
                    }
                    target.persistSourceData();
                    target.refreshSources(false);
                    // dragPosition follows the moved item to its new index.
                    target.dragPosition = to;
                }
            }
        }
        // The flag is cleared even when no move was applied, such as after a negative position or
        // an empty slot.
        animating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        Checks.checkNotNullParameter(animation, "animation");
    }
}
