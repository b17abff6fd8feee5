/*
 * A vertical sliding drawer that opens and closes by shifting its own translationY between 0
 * (fully open) and its height minus the handle's height (closed). onFinishInflate finds the handle
 * and content children; onInterceptTouchEvent takes touches that land on either of them but not on
 * a clickable descendant; onTouchEvent drags the drawer and settles it on release. Every position
 * change goes through dispatchOffset, which reports a rounded fraction to the listener and fires
 * onOpened or onClosed at the ends. isOpen remembers the last settled state so restorePosition can
 * reapply it after layout or configuration changes.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dalratix.av.musiccastcontroller.R;

import java.math.BigDecimal;

public class CustomSlidingDrawer extends FrameLayout {
    public CustomSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View content;
    private ViewGroup handle;
    private DrawerListener listener;
    private boolean touchActive;
    private boolean dragging;
    /**
     * Raw screen Y is used because getY is measured in the drawer's own coordinates, which move
     * with the translation being dragged.
     */
    private float downRawY;
    private float lastRawY;
    private ValueAnimator slideAnimator;
    private final Rect handleBounds = new Rect();
    private final Rect contentBounds = new Rect();
    /**
     * -1 lies outside the 0..closed range that drags and animations produce, so resetting both
     * fields to it forces the next dispatchOffset to notify.
     */
    private float lastOffset = -1;
    private float lastFraction = -1;
    private boolean locked = false;
    private DragTracker dragTracker = new DragTracker(this);
    private final Rect handleHitRect = new Rect();
    private final Rect contentHitRect = new Rect();

    /**
     * Returns true when the point (x, y), given in view's coordinate space, lies on a clickable
     * descendant or a SeekBar at any depth. Child hit rects are in the parent's coordinates, so
     * the recursion shifts the point by the child's left and top: (50, 30) over a child at left 40
     * and top 10 becomes (10, 20) inside it. bounds is a scratch rect that each test overwrites.
     */
    private boolean hitTestClickable(int x, int y, Rect bounds, View view) {
        if (view != null && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    View child = group.getChildAt(i);
                    child.getHitRect(bounds);
                    if (bounds.contains(x, y) && (child.isClickable() || child instanceof SeekBar)) {
                        return true;
                    }
                    if (child instanceof ViewGroup && hitTestClickable(x - child.getLeft(), y - child.getTop(), bounds, child)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void setListener(DrawerListener listener) {
        this.listener = listener;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final boolean isFullyOpen() {
        return getTranslationY() == 0;
    }

    /**
     * Last settled state, read by restorePosition; dispatchOffset also updates it whenever a
     * fraction of exactly 0 or 1 is reported.
     */
    private boolean isOpen = false;

    /**
     * Fermer le tiroir avec une animation.
     */
    public final void close() {
        isOpen = false;
        animateSlide(false);
    }

    /**
     * Ouvrir le tiroir avec une animation.
     */
    public final void open() {
        isOpen = true;
        animateSlide(true);
    }

    public final void openImmediately() {
        // The running animation is cancelled first so it cannot overwrite the jump with a later
        // frame.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        isOpen = true;
        setTranslationY(0);
        // Resetting the cache makes dispatchOffset notify even when the translation was already 0.
        lastOffset = -1;
        lastFraction = -1;
        dispatchOffset();
    }

    public final void closeImmediately() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        isOpen = false;
        // Closed translation is the height minus the handle height: with a height of 800 and a
        // handle of 120, the drawer moves down 680.
        setTranslationY(getHeight() - handle.getHeight());
        lastOffset = -1;
        lastFraction = -1;
        dispatchOffset();
    }

    /**
     * lastOffset is not reset here, so the listener hears of the position only if the translation
     * actually changed.
     */
    public final void restorePosition() {
        if (isOpen) {
            setTranslationY(0);
        } else {
            setTranslationY(getHeight() - handle.getHeight());
        }
        requestLayout();
        dispatchOffset();
    }

    /**
     * If the drawer is already at the target, the matching listener callback fires straight away
     * and nothing animates; otherwise it animates from the current translation to 0 or to the
     * closed offset over 300 ms, decelerating. The listener is used without a null check on this
     * path, so it must be set before open, close or a touch release.
     */
    private void animateSlide(boolean toOpen) {
        if (toOpen && getTranslationY() == 0) {
            listener.onOpened();
        } else if (!toOpen && getTranslationY() == getHeight() - handle.getHeight()) {
            listener.onClosed();
        } else {
            slideAnimator = ValueAnimator.ofInt((int) getTranslationY(), toOpen ? 0 : getHeight() - handle.getHeight());
            slideAnimator.setDuration(300);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.addUpdateListener(new SlideAnimatorListener(this));
            slideAnimator.start();
        }
    }

    /**
     * Package-private, so other classes in this package can trigger a report. The fraction is
     * offset divided by the closed offset, rounded half-up to two decimals: 340 of 680 gives 0.50,
     * and 679 of 680 gives 0.9985, which rounds to 1.00, so onClosed already fires one pixel short
     * of the end. If the height equals the handle height, 0/0 gives NaN, the BigDecimal
     * constructor throws, and the catch drops that report without updating lastOffset.
     */
    final void dispatchOffset() {
        try {
            if (handle != null) {
                final float offset = getTranslationY();

                if (lastOffset != offset) {
                    float fraction = offset / (float) (getHeight() - handle.getHeight());
                    fraction = new BigDecimal(fraction).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    lastFraction = fraction;

                    if (listener != null) {

                        listener.onSlide(fraction, offset);

                        if (fraction == 0f) {
                            isOpen = true;
                            listener.onOpened();
                        } else if (fraction == 1f) {
                            isOpen = false;
                            listener.onClosed();
                        }
                    }

                    lastOffset = offset;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Defers the work to a DrawerLayoutListener that is given this drawer and the root view, which
     * runs on the next global layout.
     */
    private void waitForLayout() {
        final View root = getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new DrawerLayoutListener(this, root)
        );
    }

    /**
     * Converts 8 dp to pixels, truncating: a density of 2.0 gives 16 px.
     */
    private int getTouchSlop() {
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) (8 * metrics.density);
    }

    /* Callbacks */

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes change with the configuration and are not valid until the next layout pass, so the
        // work is deferred.
        waitForLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Being clickable makes super.onTouchEvent accept ACTION_DOWN, so the later MOVE and UP
        // events keep coming to this view; the click sound is switched off because performClick
        // runs on every release.
        setClickable(true);
        setSoundEffectsEnabled(false);

        View h = findViewById(R.id.handle);
        if (h instanceof ViewGroup) {
            handle = (ViewGroup) h;
        }

        content = findViewById(R.id.content);

        // A height of 0 means no layout has run yet, so restoring the position is postponed.
        if (getHeight() == 0) {
            waitForLayout();
        } else {
            restorePosition();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Steals the gesture from the children only when the drawer is unlocked, the touch is not
        // on a clickable descendant of the handle or content, and it falls within the hit rect of
        // the handle or the content. Touch coordinates are shifted into each child's space before
        // the recursive test.
        if (!locked
                && (handle == null || !hitTestClickable((int) (event.getX() - handle.getLeft()), (int) (event.getY() - handle.getTop()), handleBounds, handle))
                && (content == null || !hitTestClickable((int) (event.getX() - content.getLeft()), (int) (event.getY() - content.getTop()), contentBounds, content))
                ) {
            float x = event.getX();
            float y = event.getY();

            // The preallocated rects are reused so that no allocation happens per touch event.
            Rect borderRect = handleHitRect;
            Rect contentRect = contentHitRect;
            handle.getHitRect(borderRect);
            content.getHitRect(contentRect);
            return borderRect.contains((int) x, (int) y) || contentRect.contains((int) x, (int) y);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        if (!locked) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchActive = true;
                    // Cancelling a running slide lets the finger take over from wherever the
                    // animation had reached.
                    dragTracker.startTracking(event);
                    if (slideAnimator != null && slideAnimator.isRunning()) {
                        slideAnimator.cancel();
                    }
                    dragging = false;
                    downRawY = event.getRawY();
                    lastRawY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchActive) {
                        dragTracker.addMovement(event);
                        float rawY = event.getRawY();
                        int touchSlop = getTouchSlop();
                        // dragging compares the total distance since the finger went down with the
                        // slop, so it can turn false again if the finger comes back near its
                        // start.
                        dragging = (int) Math.abs(downRawY - rawY) > touchSlop;

                        // Moves by the change since the last event, clamped to 0..closed:
                        // translation 300 with the finger going from 500 to 540 gives 340, and any
                        // result below 0 becomes 0.
                        int targetY = (int) (getTranslationY() + (rawY - lastRawY));
                        if (targetY >= 0) {
                            if (targetY > getHeight() - handle.getHeight()) {
                                targetY = getHeight() - handle.getHeight();
                            }
                        } else {
                            targetY = 0;
                        }

                        setTranslationY(targetY);
                        dispatchOffset();
                        lastRawY = rawY;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (touchActive) {
                        float yVel = dragTracker.getVelocity();
                        touchActive = false;

                        // A real drag, or a release more than one slop away from both ends,
                        // settles by fling or by position. A velocity beyond 40 × density opens
                        // when negative and closes when positive. Otherwise the drawer opens if
                        // its translation is below half of the full height (not half of the closed
                        // offset).
                        if (dragging || (getTranslationY() > getTouchSlop() && getTranslationY() < getHeight() - handle.getHeight() - getTouchSlop())) {
                            if (Math.abs(yVel) > 40f * getResources().getDisplayMetrics().density) {
                                if (yVel < 0) {
                                    animateSlide(true);
                                } else {
                                    animateSlide(false);
                                }
                            } else if (getTranslationY() < getHeight() / 2) {
                                animateSlide(true);
                            } else {
                                animateSlide(false);
                            }
                        } else {
                            Rect r = handleHitRect;
                            handle.getHitRect(r);
                            if (r.contains((int) (event.getX() - handle.getLeft()),
                                    (int) (event.getY() - handle.getTop()))) {
                                animateSlide(getTranslationY() >= getTouchSlop());
                            } else {
                                animateSlide(isFullyOpen());
                            }
                        }

                        // Returning true consumes the release after performClick, so
                        // super.onTouchEvent never sees it.
                        performClick();
                        return true;
                    }
                    break;
                }
            }

            result = super.onTouchEvent(event);
        }

        return result;
    }
}
