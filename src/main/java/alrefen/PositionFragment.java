/*
 * Drives the listener-position screen, which has a TouchPointerView pad for left/right and
 * front/rear balance, a seek bar for height balance, and a number text for each value.
 * updateBalanceViews copies Left_Right_Balance, Front_Rear_Balance and Height_Balance from the DSP
 * manager's parameter set into these views. A user drag of the seek bar writes Height_Balance back
 * and sends the whole set. While a value is being changed its texts are restyled and underlined,
 * and clearUnderlines reverts them when the touch or drag ends. onStart redraws from the current
 * progress, reloads the stored values and applies the current zone.
 */
package alrefen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.TouchPointerView;

import app.alexa.ViewUtils;
import app.base.QueueFragment;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.BalanceChangeListener;
import dsp.params.DspParam;
import dsp.params.DspParamSet;
import app.rooms.Checks;

public final class PositionFragment extends QueueFragment implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, BalanceChangeListener, View.OnClickListener {
    /**
     * Padding reached at progress 100; with 0 here, the image's padding shrinks to none at the top
     * of the range.
     */
    private static final int MAX_OFFSET_PX = 0;
    public View rootView;
    public SeekBar heightSeekBar;
    public TouchPointerView touchPointerView;
    public ImageView humanImage;
    public TextView xValueText;
    public TextView yValueText;
    public TextView zValueText;
    public TextView heightBalanceText;
    public TextView frontRearText;
    public TextView leftRightText;
    public View heightBalanceLayout;
    /**
     * Height text last marked during a user drag; the z and height texts are restyled only when
     * the new text differs from it, not on every progress step.
     */
    public String lastHeightText;
    /**
     * The left/right and front/rear texts last shown; TouchPointerView underlines a value that
     * differs from them.
     */
    public String lastLeftRightValue;
    public String lastFrontRearValue;
    public String selectedText;

    /**
     * Negative padding in pixels at progress 0; it holds -150 until onCreate rescales it by screen
     * density.
     */
    public int minOffsetPx = -150;
    public String pendingLabel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Converts -150 dp to pixels, and the cast truncates toward zero: density 1.5 gives -225,
        // and density 2.75 gives -412.
        int pixelsToAccount = (int) (-150 * this.getResources().getDisplayMetrics().density);
        minOffsetPx = pixelsToAccount;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Checks.checkParameterIsNotNull(inflater, "inflater");
        // Inflated with no parent, so the layout root gets no parent layout params; the next call
        // sizes it with -1 (the MATCH_PARENT value) in both directions.
        this.rootView = inflater.inflate(R.layout.fragment_alrefen_position, null);

        ViewUtils.setLayoutSize(this.rootView, -1, -1);

        View view = this.rootView;
        Checks.checkNotNull(view);

        this.heightSeekBar = (SeekBar) view.findViewById(R.id.seekBar_xch);

        SeekBar seekBar = this.heightSeekBar;
        Checks.checkNotNull(seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        TouchPointerView touchPoint = (TouchPointerView) this.rootView.findViewById(R.id.touchPointerView1);
        this.touchPointerView = touchPoint;

        touchPoint = this.touchPointerView;
        Checks.checkNotNull(touchPoint);
        // Touch events on the pad are routed to onTouch below.
        touchPoint.setOnTouchListener(this);

        touchPoint = this.touchPointerView;
        Checks.checkNotNull(touchPoint);
        touchPoint.isEnabled = true;

        touchPoint = this.touchPointerView;
        Checks.checkNotNull(touchPoint);
        // onTouch casts this listener back to PositionFragment when a touch ends, so it must stay
        // a PositionFragment.
        touchPoint.listener = this;

        this.humanImage = (ImageView) this.rootView.findViewById(R.id.img_xch_humanroom);
        this.xValueText = (TextView) this.rootView.findViewById(R.id.text_alrefen_position_x);
        this.yValueText = (TextView) this.rootView.findViewById(R.id.text_alrefen_position_y);
        this.zValueText = (TextView) this.rootView.findViewById(R.id.text_alrefen_position_z);
        this.heightBalanceText = (TextView) this.rootView.findViewById(R.id.text_alrefen_position_heightbalance);
        this.frontRearText = (TextView) this.rootView.findViewById(R.id.text_alrefen_position_frbalance);
        this.leftRightText = (TextView) this.rootView.findViewById(R.id.text_alrefen_position_lrbalance);

        view = this.rootView;
        Checks.checkNotNull(view);

        View linearLayout = view.findViewById(R.id.layout_dspadjust_position_heightbalance);
        this.heightBalanceLayout = linearLayout;
        linearLayout = this.heightBalanceLayout;

        Checks.checkNotNull(linearLayout);
        // Clicks on the height balance row reach onClick, which only checks its argument.
        linearLayout.setOnClickListener(this);

        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    // Resets the value texts to normal style and removes their underline (paint flag 8).
    public final void clearUnderlines() {
        TextView tv = this.xValueText;
        Checks.checkNotNull(tv);
        ViewUtils.setTextStyle(this.xValueText, 0, tv);
        TextView tv2 = this.xValueText;
        Checks.checkNotNull(tv2);
        TextView tv3 = this.xValueText;
        Checks.checkNotNull(tv3);
        // Clearing with & ~8 removes only the underline bit and keeps the view's other paint
        // flags.
        tv2.setPaintFlags(tv3.getPaintFlags() & ~8);

        tv = this.leftRightText;
        Checks.checkNotNull(tv);
        ViewUtils.setTextStyle(this.leftRightText, 0, tv);
        tv2 = this.leftRightText;
        Checks.checkNotNull(tv2);
        tv3 = this.leftRightText;
        Checks.checkNotNull(tv3);
        tv2.setPaintFlags(tv3.getPaintFlags() & ~8);

        tv = this.yValueText;
        Checks.checkNotNull(tv);
        ViewUtils.setTextStyle(this.yValueText, 0, tv);
        tv2 = this.yValueText;
        Checks.checkNotNull(tv2);
        tv3 = this.yValueText;
        Checks.checkNotNull(tv3);
        tv2.setPaintFlags(tv3.getPaintFlags() & ~8);

        tv = this.frontRearText;
        Checks.checkNotNull(tv);
        ViewUtils.setTextStyle(this.frontRearText, 0, tv);
        tv2 = this.frontRearText;
        Checks.checkNotNull(tv2);
        tv3 = this.frontRearText;
        Checks.checkNotNull(tv3);
        tv2.setPaintFlags(tv3.getPaintFlags() & ~8);

        tv = this.zValueText;
        Checks.checkNotNull(tv);
        ViewUtils.setTextStyle(this.zValueText, 0, tv);
        tv2 = this.zValueText;
        Checks.checkNotNull(tv2);
        tv3 = this.zValueText;
        Checks.checkNotNull(tv3);
        tv2.setPaintFlags(tv3.getPaintFlags() & ~8);

        tv = this.heightBalanceText;
        Checks.checkNotNull(tv);
        ViewUtils.setTextStyle(this.heightBalanceText, 0, tv);
        tv2 = this.heightBalanceText;
        Checks.checkNotNull(tv2);
        tv3 = this.heightBalanceText;
        Checks.checkNotNull(tv3);
        tv2.setPaintFlags(tv3.getPaintFlags() & ~8);
    }

    /**
     * Refreshes the balance views from the current DSP parameter set. The height row, its text and
     * the z text share one visibility: 0 (VISIBLE) when height is enabled, 8 (GONE) otherwise.
     * Left/right and front/rear are applied only when both parameters exist, so a set missing
     * either leaves the x and y texts and the pointer as they were.
     */
    public final void updateBalanceViews() {
        int visibility;
        View view;
        if (super.getDspManager().isHeightEnabled()) {
            view = this.heightBalanceLayout;
            Checks.checkNotNull(view);
            visibility = 0;
        } else {
            view = this.heightBalanceLayout;
            Checks.checkNotNull(view);
            visibility = 8;
        }
        view.setVisibility(visibility);

        view = this.heightBalanceText;
        Checks.checkNotNull(view);
        view.setVisibility(visibility);

        view = this.zValueText;
        Checks.checkNotNull(view);
        view.setVisibility(visibility);

        DspParamSet dspParamSet = super.getDspManager().paramSet;
        if (dspParamSet != null) {
            DspParam leftRightParam = dspParamSet.findParam("Left_Right_Balance");
            DspParam frontRearParam = dspParamSet.findParam("Front_Rear_Balance");
            if (leftRightParam != null && frontRearParam != null) {
                Integer leftRightValue = leftRightParam.getValue();
                Checks.checkNotNull(leftRightValue);
                int leftRight = leftRightValue;

                Integer frontRearValue = frontRearParam.getValue();
                Checks.checkNotNull(frontRearValue);
                int frontRear = frontRearValue;

                TextView tv = this.xValueText;
                Checks.checkNotNull(tv);
                tv.setText(String.valueOf(leftRight));

                tv = this.yValueText;
                Checks.checkNotNull(tv);
                tv.setText(String.valueOf(frontRear));

                TouchPointerView touch = this.touchPointerView;
                Checks.checkNotNull(touch);
                // Front/rear goes to the pad negated, so a front/rear value of 20 places the
                // pointer at y -20.
                touch.setValue(leftRight, -frontRear);
            }

            if (super.getDspManager().isHeightEnabled()) {
                DspParam heightParam = dspParamSet.findParam("Height_Balance");
                if (heightParam != null) {
                    Integer heightValue = heightParam.getValue();
                    Checks.checkNotNull(heightValue);

                    SeekBar seek = this.heightSeekBar;
                    Checks.checkNotNull(seek);
                    // Progress is ten times the parameter, so a height of 5 sets progress 50. When
                    // that changes the progress, the seek bar calls onProgressChanged with
                    // fromUser false, which updates padding, scale and z text but sends nothing.
                    seek.setProgress(heightValue * 10);
                }
            }
        }
    }

    @Override
    public final void onClick(View v) {
        Checks.checkParameterIsNotNull(v, "v");
    }

    /**
     * Maps seek bar progress onto the human image and the pad. With minOffsetPx -300 and progress
     * 50, padding is -300 + 0.5 * 300 = -150 and the pad scale is (200 - 50) / 200 = 0.75; at
     * progress 100 the scale is 0.5.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division: progress 57 gives height 5, so each height step spans ten progress
        // values.
        int heightValue = progress / 10;

        // Padding of the image moves from minOffsetPx (progress 0) towards MAX_OFFSET_PX (progress 100)
        int offset = (int) (minOffsetPx + (float) progress / 100
                * (MAX_OFFSET_PX - minOffsetPx));

        ImageView image = this.humanImage;
        Checks.checkNotNull(image);

        image.setPadding(offset, offset, offset, offset);

        image = this.humanImage;
        Checks.checkNotNull(image);
        image.invalidate();

        TouchPointerView view = this.touchPointerView;
        Checks.checkNotNull(view);

        view.scale = (200 - progress) / 200.0f;

        view.invalidate();
        String text = String.valueOf(heightValue);

        final TextView win = zValueText;
        Checks.checkNotNull(win);
        win.setText(text);
        // Only user drags mark texts and send; programmatic changes from onStart or
        // updateBalanceViews just redraw.
        if (fromUser) {
            if (!(text.equals(lastHeightText))) {
                lastHeightText = text;
                TextView tv = this.zValueText;
                Checks.checkNotNull(tv);

                ViewUtils.setTextStyle(this.zValueText, 1, tv);
                tv = this.zValueText;
                Checks.checkNotNull(tv);

                tv.setPaintFlags(tv.getPaintFlags() | 8);

                TextView tv2 = this.heightBalanceText;
                Checks.checkNotNull(tv2);

                ViewUtils.setTextStyle(this.heightBalanceText, 1, tv2);

                tv2 = this.heightBalanceText;
                Checks.checkNotNull(tv2);

                tv2.setPaintFlags(tv2.getPaintFlags() | 8);
            }

            DspParamSet dspParamSet = super.getDspManager().paramSet;
            if (dspParamSet != null) {
                // Whenever a parameter set exists, the value is written into it and the whole set
                // is sent on each user progress change, even when the height stays the same, as
                // from progress 51 to 52.
                dspParamSet.setParamValue("Height_Balance", heightValue);
                super.getDspManager().sendParamSet(dspParamSet);
            }
        }
    }

    /**
     * Converts the raw screen coordinates to pad-local ones by subtracting the pad's screen
     * position, clamps them and updates the pad value, then handles the action. It always returns
     * false, so the event is not consumed and the view's own onTouchEvent still runs.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        TouchPointerView touch;
        Checks.checkParameterIsNotNull(v, "v");
        Checks.checkParameterIsNotNull(event, "event");

        touch = this.touchPointerView;
        Checks.checkNotNull(touch);

        // Touch position relative to the pointer view
        int[] location = new int[2];
        touch.getLocationOnScreen(location);
        touch.touchX = event.getRawX() - location[0];
        touch.touchY = event.getRawY() - location[1];
        touch.clampPosition();
        touch.updateValue(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                touch.isTouching = false;
                // On release, cancel or outside, the pointer is moved to the pad's last values and
                // the marked texts are reverted.
                touch.moveToValue(touch.lastX, touch.lastY);
                if (touch.listener != null) {
                    ((PositionFragment) touch.listener).clearUnderlines();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touch.invalidate();
                // Move returns early after redrawing; down and the release cases fall through to
                // the shared invalidate below.
                return false;
            case MotionEvent.ACTION_DOWN:
                touch.isTouching = true;
                break;
            default:
                return false;
        }

        touch.invalidate();
        return false;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Checks.checkParameterIsNotNull(seekBar, "seekBar");
    }

    /**
     * Reverts the marked texts once the user lets go of the seek bar.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Checks.checkParameterIsNotNull(seekBar, "seekBar");
        clearUnderlines();
    }

    /**
     * Replays the current progress with fromUser false so padding, scale and z text are drawn
     * without sending anything. It then loads the stored values, which may move the seek bar
     * again, and finally applies the current zone.
     */
    @Override
    public final void onStart() {

        super.onStart();

        SeekBar seekbar = heightSeekBar;
        Checks.checkNotNull(seekbar);

        int progress = seekbar.getProgress();

        onProgressChanged(seekbar, progress, false);
        updateBalanceViews();

        getDspManager().applyZone(getDspManager().getCurrentZone());
    }

}
