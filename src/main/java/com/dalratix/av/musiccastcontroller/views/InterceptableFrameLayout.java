/*
 * Sends copies of touches to now-playing views reached through a StateHolder's owner, while never
 * taking the gesture from its own children. On ACTION_DOWN it sets the holder's enabled flag: the
 * touch must start below the bottom sheet view, above a band near the view pager's bottom, and
 * within a side margin. Down events are always forwarded; moves and ends only while that flag is
 * set.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.nowplaying.StateHolder;

import com.dalratix.av.musiccastcontroller.R;

public final class InterceptableFrameLayout extends FrameLayout {

    public StateHolder stateHolder;

    public InterceptableFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Without a holder this acts as a plain FrameLayout.
        if (stateHolder != null) {
            final StateHolder sh = stateHolder;
            // getAction is not masked, so multi-touch pointer events carry index bits, match no
            // case and are ignored.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final float touchX = ev.getX();
                    // If general_20 resolves to 20 px and the view pager is 1080 px wide, a touch
                    // at x 10 or 1070 qualifies and one at x 500 does not.
                    final float touchY = ev.getY();

                    // Track only touches below the bottom sheet view that start in a side margin
                    sh.enabled = touchY > sh.owner.bottomSheetView.getBottom()
                            && touchY < sh.owner.bottomSheetView.getBottom()
                            + sh.owner.viewpagerLayout.getBottom()
                            - sh.owner.getResources().getDimension(R.dimen.general_40)
                            && (touchX < sh.owner.getResources().getDimension(R.dimen.general_20)
                            || (touchX > sh.owner.viewpagerLayout.getWidth()
                            - sh.owner.getResources().getDimension(R.dimen.general_20)
                            && touchX < sh.owner.viewpagerLayout.getWidth()));

                    // pass the event to the Now playing components
                    sh.owner.nowPlayingView.onTouchEvent(ev);

                    // The second panel gets events only while the info layout is visible.
                    if (sh.owner.disklavierInfoLayout.getVisibility() == View.VISIBLE) {
                        sh.owner.flingNowPlayingDk.onTouchEvent(ev);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (sh.enabled) {
                        // pass the event to Fling Now Playing Components
                        sh.owner.nowPlayingView.onTouchEvent(ev);

                        if (sh.owner.disklavierInfoLayout.getVisibility() == View.VISIBLE) {
                            sh.owner.flingNowPlayingDk.onTouchEvent(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    if (sh.enabled) {
                        // pass the event to Fling Now Playing Components
                        sh.owner.nowPlayingView.onTouchEvent(ev);

                        if (sh.owner.disklavierInfoLayout.getVisibility() == View.VISIBLE) {
                            sh.owner.flingNowPlayingDk.onTouchEvent(ev);
                        }
                    }
                    break;
            }
        }
        // The result comes from the superclass alone, so forwarding never makes this layout claim
        // the gesture.
        return super.onInterceptTouchEvent(ev);
    }


}
