/*
 * Maps a point in the middle 80% of the view (10% to 90% on each axis) to two integers from -5 to
 * 5 and draws a pointer graphic there. setValue places the pointer from values through moveToValue
 * and clampPosition. updateValue turns the position back into values. When asked, it also writes
 * them to the PositionFragment listener's text views and DSP parameter set. onDraw draws a shadow,
 * a crosshair and a pointer image according to isEnabled and isTouching.
 */
package com.dalratix.av.musiccastcontroller.views.dspadjustview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalratix.av.musiccastcontroller.R;

import app.reporting.LocationPrefs;

import app.settings.Helpers;

import dsp.params.DspParamSet;

import app.alexa.ViewUtils;

import alrefen.PositionFragment;

public class TouchPointerView extends View {

    /**
     * The alpha values are out of 255, so red is about half transparent.
     */
    public static final int WHITE_COLOR = Color.argb(200, 255, 255, 255);
    public static final int RED_COLOR = Color.argb(125, 255, 0, 0);
    public static final int GREY_COLOR = Color.argb(200, 155, 155, 155);

    public Paint ringPaint;
    public Paint crosshairPaint;
    public Paint guidePaint;
    public Paint gridPaint;

    public Drawable shadowDrawable;
    public Drawable idleDrawable;
    public Drawable touchingDrawable;

    /**
     * -1 means no position yet; onDraw moves the pointer to the center once the view has a size.
     */
    public float touchX = -1;
    public float touchY = -1;

    public boolean isTouching = false;
    public boolean isEnabled = false;

    /**
     * Factor by which the shadow's offset from the center and its size are scaled.
     */
    public float scale = 1.0f;

    /**
     * Last values worked out by updateValue; changes are detected against them.
     */
    public int lastX = -1;
    public int lastY = -1;

    /**
     * Values last passed to setValue.
     */
    public int currentX;
    public int currentY;

    /* listener */
    public BalanceChangeListener listener;

    public TouchPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        shadowDrawable = getContext().getResources().getDrawable(R.drawable.img_shadow_pointa);
        idleDrawable = getContext().getResources().getDrawable(R.drawable.img_pointa_not_touching);
        touchingDrawable = getContext().getResources().getDrawable(R.drawable.img_pointa_touching);

        ringPaint = new Paint();
        ringPaint.setColor(WHITE_COLOR);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are in dp, multiplied into pixels by the display density.
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setAntiAlias(true);

        crosshairPaint = new Paint();
        crosshairPaint.setColor(RED_COLOR);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        crosshairPaint.setAntiAlias(true);

        guidePaint = new Paint();
        guidePaint.setColor(WHITE_COLOR);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        guidePaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setColor(GREY_COLOR);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        gridPaint.setAntiAlias(true);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(6, this));
    }

    /** タッチ位置を-5〜5の値に変換し、変化があれば画面とパラメータに反映します. */
    public final void updateValue(boolean updatePosition) {
        int newX;
        if (touchX < getWidth() / 2) {
            // Left half: the distance from the center over the distance from the center to the 10%
            // edge, times -5. Width 1000 and touchX 260 give (240 * -5) / 400 = -3.
            newX = Math.round(((getWidth() / 2 - touchX) * (-5)) / (getWidth() / 2 - getWidth() * 0.100000024F));
        } else {
            // Right half: width 1000 and touchX 820 give (320 * 5) / 400 = 4.
            newX = Math.round(((touchX - getWidth() / 2) * 5) / (getWidth() * 0.9F - getWidth() / 2));
        }

        int newY;
        if (touchY < getHeight() / 2) {
            // The top half maps to negative values and the bottom half to positive ones.
            newY = Math.round(((getHeight() / 2 - touchY) * (-5)) / (getHeight() / 2 - getHeight() * 0.100000024F));
        } else {
            newY = Math.round(((touchY - getHeight() / 2) * 5) / (getHeight() * 0.9F - getHeight() / 2));
        }

        // lastX and lastY are stored even when updatePosition is false, so setValue syncs the
        // baseline without notifying.
        if (lastX != newX || lastY != newY) {
            lastX = newX;
            lastY = newY;

            if (updatePosition) {
                if (listener != null) {
                    PositionFragment fragment = (PositionFragment) listener;
                    // Screen Y grows downward, so it is negated and an upper position gives a
                    // positive front/rear value.
                    int frontRear = -newY;
                    String leftRightText = String.valueOf(newX);
                    String frontRearText = String.valueOf(frontRear);
                    fragment.xValueText.setText(leftRightText);
                    fragment.yValueText.setText(frontRearText);
                    // Styling and underlining apply only when the text differs from what the
                    // fragment last showed.
                    if (!leftRightText.equals(fragment.lastLeftRightValue)) {
                        fragment.lastLeftRightValue = leftRightText;
                        ViewUtils.setTextStyle(fragment.xValueText, 1, fragment.xValueText);
                        fragment.xValueText.setPaintFlags(
                                fragment.xValueText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        ViewUtils.setTextStyle(fragment.leftRightText, 1, fragment.leftRightText);
                        fragment.leftRightText.setPaintFlags(
                                fragment.leftRightText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                    if (!frontRearText.equals(fragment.lastFrontRearValue)) {
                        fragment.lastFrontRearValue = frontRearText;
                        ViewUtils.setTextStyle(fragment.yValueText, 1, fragment.yValueText);
                        fragment.yValueText.setPaintFlags(
                                fragment.yValueText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        ViewUtils.setTextStyle(fragment.frontRearText, 1, fragment.frontRearText);
                        fragment.frontRearText.setPaintFlags(
                                fragment.frontRearText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                    DspParamSet params = fragment.mDspManager.paramSet;
                    // Values are queued only when the manager already holds a parameter set.
                    if (params != null) {
                        params.setParam("Left_Right_Balance", newX);
                        params.setParam("Front_Rear_Balance", frontRear);
                        fragment.mDspManager.enqueueParamSet(params);
                    }
                }
            }
        }
    }

    /**
     * Keeps the point inside the 10%–90% box whose edges correspond to ±5.
     */
    public final void clampPosition() {
        if (touchX > getWidth() * 0.9F) {
            touchX = getWidth() * 0.9F;
        } else if (touchX < getWidth() * 0.100000024F) {
            touchX = getWidth() * 0.100000024F;
        }

        if (touchY > getHeight() * 0.9F) {
            touchY = getHeight() * 0.9F;
        } else if (touchY < getHeight() * 0.100000024F) {
            touchY = getHeight() * 0.100000024F;
        }
    }
    /** 値をセットします. */
    public final void setValue(int balanceX, int balanceY) {
        LocationPrefs.checkMessage("setValue x=" + balanceX + " y=" + balanceY);

        currentX = balanceX;
        currentY = balanceY;

        moveToValue(balanceX, balanceY);
        invalidate();

        // Syncs lastX and lastY so a later touch at the same spot does not resend the values.
        updateValue(false);
    }

    /**
     * Inverse of updateValue: width 1000 and valueX -3 give 500 - 400 * 0.6 = 260; values beyond
     * ±5 are pulled back by clampPosition.
     */
    public final void moveToValue(int valueX, int valueY) {
        if (valueX < 0) {
            touchX = getWidth() / 2f - (getWidth() / 2f - getWidth() * 0.100000024F) * (Math.abs(valueX) / 5.0f);
        } else {
            touchX = getWidth() / 2f + (getWidth() / 2f - getWidth() * 0.100000024F) * (Math.abs(valueX) / 5.0f);
        }

        if (valueY < 0) {
            touchY = getHeight() / 2f - (getHeight() / 2f - getHeight() * 0.100000024F) * (Math.abs(valueY) / 5.0f);
        } else {
            touchY = getHeight() / 2f + (getHeight() / 2f - getHeight() * 0.100000024F) * (Math.abs(valueY) / 5.0f);
        }

        clampPosition();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isEnabled) {
            if (touchX != -1 && touchY != -1) {
                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;

                if (centerX != 0 && centerY != 0) {
                    // Scales the offset about the center: center 500, touchX 700 and scale 0.5
                    // give 600.
                    float interX = (touchX - centerX) * scale + centerX;
                    float interY = Helpers.lerpScaled(touchY, centerY, scale, centerY);

                    // Square shadow with a half-size of 70 dp times scale.
                    shadowDrawable.setBounds((int) (interX - 70 * scale * getResources().getDisplayMetrics().density),
                            (int) (interY - 70 * scale * getResources().getDisplayMetrics().density),
                            (int) (interX + 70 * scale * getResources().getDisplayMetrics().density),
                            (int) (interY + 70 * scale * getResources().getDisplayMetrics().density));

                    shadowDrawable.draw(canvas);
                }
            } else {
                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;

                if (centerX != 0 && centerY != 0) {
                    // With no position yet, the pointer is set to the center here and a freshly
                    // loaded shadow drawable is drawn there.
                    touchX = centerX;
                    touchY = centerY;

                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.img_shadow_pointa);
                    drawable.setBounds((int) (touchX - 70 * scale * getResources().getDisplayMetrics().density),
                            (int) (touchY - 70 * scale * getResources().getDisplayMetrics().density),
                            (int) (touchX + 70 * scale * getResources().getDisplayMetrics().density),
                            (int) (touchY + 70 * scale * getResources().getDisplayMetrics().density));

                    drawable.draw(canvas);
                }
            }
        }

        if (isTouching) {
            // While touching, red lines cross the whole view through the point, and the touching
            // image is drawn unscaled.
            canvas.drawLine(touchX, 0, touchX, getHeight(), crosshairPaint);
            canvas.drawLine(0, touchY, getWidth(), touchY, crosshairPaint);

            touchingDrawable.setBounds((int) (touchX - 70 * getResources().getDisplayMetrics().density),
                    (int) (touchY - 70 * getResources().getDisplayMetrics().density),
                    (int) (touchX + 70 * getResources().getDisplayMetrics().density),
                    (int) (touchY + 70 * getResources().getDisplayMetrics().density));
            touchingDrawable.draw(canvas);
        } else {
            if (isEnabled) {
                if (touchX != -1 && touchY != -1) {
                } else {
                    int centerX = getWidth() / 2;
                    int centerY = getHeight() / 2;

                    if (centerX != 0 && centerY != 0) {
                        touchX = centerX;
                        touchY = centerY;
                    } else {
                        // Draws nothing further while the view has no size.
                        return;
                    }
                }

                idleDrawable.setBounds((int) (touchX - 70 * getResources().getDisplayMetrics().density),
                        (int) (touchY - 70 * getResources().getDisplayMetrics().density),
                        (int) (touchX + 70 * getResources().getDisplayMetrics().density),
                        (int) (touchY + 70 * getResources().getDisplayMetrics().density));
                idleDrawable.draw(canvas);
            }
        }
    }

    /**
     * Three-argument constructor; it runs the same init as the two-argument one.
     */
    public TouchPointerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
