/*
 * A vertical power switch: the user drags the button up and down by changing its top margin, and
 * on release the switch settles on or off, posting the matching power action runnable on a handler
 * and swapping the button image when the state changes. A VelocityTracker follows the gesture so
 * that a fling decides the result, with the button's resting position as the fallback. While a
 * finger is down, the ViewPager, if set, is asked not to intercept, so a vertical drag is not
 * taken as a page swipe.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

public class VerticalSwitch extends FrameLayout implements View.OnTouchListener {
    private SwitchListener switchListener;
    private VelocityTracker velocityTracker;
    private float touchStartY;
    ImageView switchButton;
    /**
     * Current state, used so that the button image changes only on a real transition.
     */
    private boolean powerOn = true;
    float density = 1.0f;
    private ViewPager pager;
    private View switchRoot;
    Runnable powerOnAction = new PowerOnAction(this);
    Runnable powerOffAction = new PowerOffAction(this);
    Handler handler;

    public VerticalSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof MainActivity) {
            ((MainActivity) context).findViewById(R.id.container);
        }
        handler = new Handler();
        density = context.getResources().getDisplayMetrics().density;
        removeAllViews();
        switchRoot = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_verticalswitch, null);
        switchButton = (ImageView) switchRoot.findViewById(R.id.btn_verticalswitch);
        switchButton.setOnTouchListener(this);
        // The listener returns false, so the button's own onTouchEvent still runs; being clickable
        // makes it accept ACTION_DOWN and keep receiving the rest of the gesture.
        switchButton.setClickable(true);
        addView(switchRoot);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean toOn = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pager != null) {
                    pager.requestDisallowInterceptTouchEvent(true);
                }
                // Drops any power action still waiting in the queue from an earlier release, so
                // grabbing the button again stops an unstarted action.
                handler.removeCallbacksAndMessages(null);
                switchButton.setPressed(true);
                touchStartY = motionEvent.getY();
                if (velocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the velocity
                    // of a
                    // motion.
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    // Reset the velocity tracker back to its initial state.
                    velocityTracker.clear();
                }
                // Add a user's movement to the tracker.
                velocityTracker.addMovement(motionEvent);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                switchButton.setPressed(false);
                // Velocity is in pixels per second, from the last computeCurrentVelocity(1000)
                // made during a move. Beyond 50 dp/s downward the switch turns off and beyond 50
                // dp/s upward it turns on. Otherwise the button's centre decides: below half the
                // height means off, at or above it means on.
                float velocity = velocityTracker.getYVelocity();
                if (velocity > 50 * density) {
                    toOn = false;
                } else if (velocity < -50 * density) {
                    toOn = true;
                } else {
                    MarginLayoutParams layoutParams1 = (MarginLayoutParams) switchButton.getLayoutParams();
                    int top = getHeight();
                    int hh = top / 2;
                    if ((layoutParams1.topMargin + (switchButton.getHeight() / 2)) > hh) {
                        toOn = false;
                    } else {
                        toOn = true;
                    }
                }

                if (toOn) {
                    // The action is posted on every release in the on position, even when the
                    // state does not change.
                    handler.post(powerOnAction);
                    if (!powerOn) {
                        powerOn = true;
                        switchButton.setImageResource(R.drawable.btn_power_on);
                        if (switchListener != null) {
                        }
                    }
                } else {
                    handler.post(powerOffAction);
                    if (powerOn) {
                        powerOn = false;
                        switchButton.setImageResource(R.drawable.btn_power_off);
                    }
                }

                // Return a VelocityTracker object back to be re-used by others.
                velocityTracker.recycle();
                // Cleared after recycling so that the next ACTION_DOWN obtains a fresh tracker.
                velocityTracker = null;
                if (pager != null) {
                    pager.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the button, which moves with its margin, so the finger's
                // distance from the grab point is the movement not yet applied: grabbed at 20 and
                // now at 35 gives -15, which moves the margin down by 15.
                float deltaY = touchStartY - motionEvent.getY();
                final MarginLayoutParams layoutParams = (MarginLayoutParams) switchButton.getLayoutParams();
                // The margin is clamped to 0..(height − button height), so the button never leaves
                // the switch.
                if (deltaY > 0) {
                    if (layoutParams.topMargin > 0) {
                        if ((layoutParams.topMargin - deltaY) > (0.0f)) {
                            layoutParams.topMargin = (int) (layoutParams.topMargin - deltaY);
                        } else {
                            layoutParams.topMargin = 0;
                        }
                    }
                } else if (deltaY < 0) {
                    if (layoutParams.topMargin < (getHeight() - switchButton.getHeight())) {
                        if ((layoutParams.topMargin - deltaY) < (getHeight() - switchButton.getHeight())) {
                            layoutParams.topMargin = (int) (layoutParams.topMargin - deltaY);
                        } else {
                            layoutParams.topMargin = getHeight() - switchButton.getHeight();
                        }
                    }
                }
                switchButton.setLayoutParams(layoutParams);

                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                break;
        }
        return false;
    }
}
