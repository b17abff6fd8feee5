/*
 * Draws a floor image scaled by scale around the centre, then a set of outlined ovals that shrink
 * towards the centre. The ovals' alpha follows a cosine wave shifted by frameOffset. Each onDraw
 * advances frameOffset by one or two steps depending on the time since the previous frame and,
 * while animating is true, posts frameRunnable again after 60 ms. onDraw reads the size and centre
 * fields, which stay zero until assigned.
 */
package com.dalratix.av.musiccastcontroller.views.dspadjustview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dalratix.av.musiccastcontroller.R;

import app.res.ContextColors;

import app.alexa.TaskRunnable;

public class GradAnimationViewSimple extends View {

    public Drawable floorDrawable = getContext().getResources().getDrawable(R.drawable.img_dsp_adjust_floor);
    public int viewHeight;
    public int viewWidth;
    public int centerX;
    public int centerY;
    /**
     * frameOffset counts steps within a 75-step cycle; phase moves through 0, 1 and 2 as cycles
     * complete.
     */
    public int phase = 0;
    public int frameOffset = 0;
    /**
     * Fraction of the view's size used for the floor and the rings; the ring count is 20 * scale,
     * so 0.5 gives 10 rings.
     */
    public float scale = 0.5f;
    public boolean animating = false;
    public double lastFrameTime = 0.0D;
    public final TaskRunnable frameRunnable = new TaskRunnable(9, this);

    public final Paint paint = new Paint();
    public final Handler handler = new Handler();

    /**
     * Alpha for ring i is 130 + 125 * cos(2π(i / (20*scale) - frameOffset / 75)), so it stays
     * within 5..255 and the bright band shifts as frameOffset grows. Example: i 0 and frameOffset
     * 0 give 255.
     */
    public final int waveOffset(int i) {
        double d = 6.283185307179586D * ((double) i / (double) (20f * scale) - (double) frameOffset / 75D);
        return (int) (130D + Math.cos(d) * 125D);
    }

    public final int computeChannelAlpha(int i) {
        float a = 0f;

        switch (phase) {
            case 0:
                switch (i) {
                    case 0:
                        a = 75f - frameOffset;
                        break;
                    case 1:
                        a = frameOffset;
                        break;
                }
                break;
            case 1:
                switch (i) {
                    case 1:
                        a = 75f - frameOffset;
                        break;
                    case 2:
                        a = frameOffset;
                        break;
                }
                break;
            case 2:
                switch (i) {
                    case 0:
                        a = frameOffset;
                        break;
                    case 2:
                        a = 75f - frameOffset;
                        break;
                }
        }

        return (int) (a * 255f / 75f);
    }

    public GradAnimationViewSimple(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(4, this));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextColors.getColor(getContext(), R.color.window_background));
        int k = (int) ((scale * (float) viewWidth) / 2.0F);
        int l = (int) ((scale * (float) viewHeight) / 2.0F);
        floorDrawable.setBounds(centerX - k, centerY - l, centerX + k, centerY + l);
        floorDrawable.draw(canvas);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0F * getResources().getDisplayMetrics().density);
        int i1 = 0;

        do {
            if (!((float) i1 < 20F * scale)) {
                break;
            }
            switch (phase) {
                case 0:
                    Color.argb(waveOffset(i1), computeChannelAlpha(0), computeChannelAlpha(1), 0);
                    break;
                case 1:
                    Color.argb(waveOffset(i1), 0, computeChannelAlpha(1), computeChannelAlpha(2));
                    break;
                case 2:
                    Color.argb(waveOffset(i1), computeChannelAlpha(0), 0, computeChannelAlpha(2));
                    break;
            }

            paint.setColor(Color.argb(waveOffset(i1), 0, 120, 255));
            // Rings are 98% as wide as the floor and centred 5 dp below centerY.
            int i = (int) (((0.98F * scale) * (float) viewWidth) / 2.0F);
            int j = (int) ((scale * (float) viewHeight) / 2.0F);
            int k1 = (int) (5F * getResources().getDisplayMetrics().density + (float) centerY);
            int i2 = centerX;
            // f scales ring i by (ringCount - i) / ringCount; with 10 rings it runs 1.0, 0.9, down
            // to 0.1.
            float f = (float) ((int) (20F * scale - (float) i1)) / (20F * scale);
            float halfWidth = (float) i * f;
            float halfHeight = (float) j * f;
            // The oval reaches further below its centre (halfHeight / 1.62) than above it
            // (halfHeight / 2.25).
            android.graphics.RectF rectf = new android.graphics.RectF((int) (i2 - halfWidth), (int) (k1 - halfHeight / 2.25f), (int) (halfWidth + i2), (int) (halfHeight / 1.62f + k1));
            canvas.drawOval(rectf, paint);
            i1++;
        } while (true);

        // Reaching 75 ends a cycle: the offset wraps and phase steps from 0 to 1 to 2 and back to
        // 0.
        if (frameOffset >= 75) {
            frameOffset -= 75;
            switch (phase) {
                case 0:
                    phase = 1;
                    break;
                case 1:
                    phase = 2;
                    break;
                case 2:
                    phase = 0;
                    break;
            }
        } else {
            // The step is 1, or elapsed time divided by 60 ms clamped to 1..2 after a slow frame.
            // Because lastFrameTime starts at 0, the first frame steps by 2. Example: 150 ms
            // elapsed gives 2.
            int j1 = 1;
            double d = System.currentTimeMillis();
            double d1 = d - lastFrameTime;
            if (d1 > 60D) {
                j1 = (int) (d1 / 60D);
                if (j1 > 2) {
                    j1 = 2;
                } else if (j1 < 1) {
                    j1 = 1;
                }
            }
            lastFrameTime = d;
            frameOffset = j1 + frameOffset;
            if (frameOffset > 75) {
                frameOffset -= 75;
            }
        }

        // Rescheduling happens from onDraw, so the loop stops once animating is false.
        if (animating)
            handler.postDelayed(frameRunnable, 60L);
    }
}
