/*
 * An image view whose drawn size tracks an integer value between minValue and maxValue. The value
 * can change through setValue, a one-finger vertical drag or a two-finger pinch. Gaining window
 * focus runs initLayout, which takes the view size as the full width, decodes and scales the image
 * once, and applies a centering scale matrix. Touch steps change scaledWidth in pixels, clamp it,
 * derive value from it, redraw and pass value and fraction to the listener. Widths are only
 * meaningful after initLayout has read a laid-out size.
 */
package com.dalratix.av.musiccastcontroller.views.dspadjustview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.reporting.LocationPrefs;

import alrefen.StandardFragment;

/**
 * 画像を拡大・縮小できるImageView
 */
public class PinchiView extends AppCompatImageView {

    /**
     * 最大値
     */
    public final int maxValue;

    /**
     * 最小値
     */
    public final int minValue;

    /**
     * 最大値をセットしたときの表示幅
     */
    public int maxWidth;
    /**
     * Current drawn width in pixels; value and scaledWidth are kept proportional through maxWidth.
     */
    public int scaledWidth;

    /**
     * 最小値をセットしたときの表示幅
     */
    public int minScaledWidth;

    /**
     * 現在の値
     */
    public int value;
    /**
     * Drawable resource to decode; -1 when the layout gives no "src" attribute.
     */
    public int srcResId;

    /**
     * 縮小・拡大対象Bitmap
     */
    public Bitmap scaledBitmap;

    /**
     * 最大の高さ
     */
    public int maxHeight;
    /**
     * Y of the tracked finger at the previous event, used to get per-move drag deltas.
     */
    public float lastTouchY = 0f;
    /**
     * Drag distance below the threshold, carried over until enough has built up to apply.
     */
    public double dragOffset = 0.0;
    /**
     * Must be a StandardFragment when set, because onTouchEvent casts it before calling
     * onDomeDragged.
     */
    public PinchChangeListener listener;

    public PinchiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read with a null namespace, so they are unprefixed in the layout XML;
        // with defaults max is 100, min 0 and value starts at 50.
        srcResId = attrs.getAttributeResourceValue(null, "src", -1);
        maxValue = attrs.getAttributeIntValue(null, "max", 100);
        minValue = attrs.getAttributeIntValue(null, "min", 0);
        value = maxValue / 2;

        setClickable(true);
        setScaleType(ScaleType.MATRIX);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(5, this));
    }

    public final void initBitmap() {
        LocationPrefs.checkMessage("PinchiView init " +
                " max_width:" + maxWidth +
                "  max_height:" + maxHeight);
        // Example: min 20, max 100, width 400 gives minScaledWidth 80; value 50 gives scaledWidth
        // 200.
        minScaledWidth = (int) (minValue / ((float) maxValue) * maxWidth);
        scaledWidth = (int) (value / ((float) maxValue) * maxWidth);

        // Decoding happens only while scaledBitmap is null; once a bitmap exists, later calls just
        // recompute the widths.
        if (scaledBitmap == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            try {
                scaledBitmap = BitmapFactory.decodeResource(getResources(), srcResId, opt);
                // Scaled to the full view size so that a matrix scale of 1 would fill the view.
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, maxWidth, maxHeight, true);
            } catch (OutOfMemoryError e) {
                // On memory exhaustion, the decode is retried at a quarter of the width and height
                // (a sixteenth of the pixels) and then scaled back up to the view size.
                try {
                    System.gc();
                    opt.inSampleSize = 4;
                    scaledBitmap = BitmapFactory.decodeResource(getResources(), srcResId, opt);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, maxWidth, maxHeight, true);
                } catch (OutOfMemoryError e1) {
                    // 縮小しても読み込めない場合はそのまま続行する
                }
            } catch (Exception e) {
                // 読み込みに失敗した場合はそのまま続行する
            }

            // Whatever the attempts left in scaledBitmap, possibly null, is shown.
            setImageBitmap(scaledBitmap);
        }
    }

    @Override
    public final void setImageResource(int resId) {
        // Routes the new resource through initBitmap instead of the default drawable path.
        srcResId = resId;
        PinchiView.this.initBitmap();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Focus gain serves as the point where the view has a size; this re-runs on every
            // regain.
            initLayout();
        }
    }

    public final void initLayout() {
        // Sizes must be read first because initBitmap uses them for both widths and the bitmap
        // size.
        maxWidth = getWidth();
        maxHeight = getHeight();

        initBitmap();
        updateMatrix();
        setImageBitmap(scaledBitmap);
    }

    /**
     * 値をセットします
     */
    public final void setValue(int value) {
        // Example: max 100 and setValue(150) stores 100, and with width 400 that gives scaledWidth
        // 400.
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }
        this.value = value;
        scaledWidth = (int) (value / ((float) maxValue) * maxWidth);

        updateMatrix();
    }

    /**
     * マトリクスを再計算して拡大・縮小を反映させます
     */
    public final void updateMatrix() {
        Matrix matrix = getImageMatrix();

        final float scale = (float) scaledWidth / (float) maxWidth;
        // At full width the scale is held just below 1 rather than exactly 1.
        if (scale >= 1) {
            matrix.setScale(0.9999999f, 0.9999999f, 0, 0);
        } else {
            matrix.setScale(scale, scale, 0, 0);
        }

        // Both offsets use scaledWidth with integer division; view 400x400 and scaledWidth 200
        // translate by (100, 100).
        matrix.postTranslate(getWidth() / 2 - scaledWidth / 2, getHeight() / 2 - scaledWidth / 2);
        setImageMatrix(matrix);

        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        final int touchCount = event.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture drops any leftover drag and anchors on the first finger.
                dragOffset = 0.0;
                lastTouchY = event.getY(0);
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, tracking moves to the other one so the drag
                // continues without a jump.
                if (touchCount > 1) {
                    dragOffset = 0.0;
                    lastTouchY = (index == 0) ? event.getY(1) : event.getY(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final int max = maxValue;
                if (touchCount > 1) {
                    // pinch
                    final float x0 = event.getX(0);
                    final float y0 = event.getY(0);
                    final float x1 = event.getX(1);
                    final float y1 = event.getY(1);

                    double currentDistance = Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
                    // A positive diff means the fingers moved closer, which shrinks the image.
                    double diff = pinchDistance - currentDistance;
                    // Threshold is 1 dp (3 px at density 3); the baseline only moves when a step
                    // is applied, so small moves add up.
                    double threshold = 1.0 * getResources().getDisplayMetrics().density;
                    if (Math.abs(diff) > threshold) {
                        pinchDistance = currentDistance;

                        if (diff < 0) {
                            // The compound assignment truncates to int: scaledWidth 200 with diff
                            // -5.7 becomes 205.
                            scaledWidth += Math.abs(diff);
                            if (scaledWidth > maxWidth) {
                                scaledWidth = maxWidth;
                            }
                        } else {
                            scaledWidth -= Math.abs(diff);
                            if (scaledWidth < minScaledWidth) {
                                scaledWidth = minScaledWidth;
                            }
                        }
                        // Example: scaledWidth 205, maxWidth 400, max 100 gives value 51.
                        value = (int) (scaledWidth / ((float) maxWidth) * max);
                        updateMatrix();
                        if (listener != null) {
                            float percent = scaledWidth / ((float) maxWidth);
                            ((StandardFragment) listener).onDomeDragged(value, percent);
                        }
                    }
                } else {
                    final float newY = event.getY(0);
                    // Dragging up gives a negative delta and enlarges the image; dragging down
                    // shrinks it.
                    double diffY = newY - lastTouchY;
                    double accumulated = dragOffset + diffY;
                    double threshold = 1.0 * getResources().getDisplayMetrics().density;
                    if (Math.abs(accumulated) > threshold) {
                        dragOffset = 0.0;
                        if (accumulated < 0) {
                            scaledWidth += Math.abs(accumulated);
                            if (scaledWidth > maxWidth) {
                                scaledWidth = maxWidth;
                            }
                        } else {
                            scaledWidth -= Math.abs(accumulated);
                            if (scaledWidth < minScaledWidth) {
                                scaledWidth = minScaledWidth;
                            }
                        }
                        value = (int) (scaledWidth / ((float) maxWidth) * max);
                        updateMatrix();
                        if (listener != null) {
                            float percent = scaledWidth / ((float) maxWidth);
                            ((StandardFragment) listener).onDomeDragged(value, percent);
                        }
                    } else {
                        // Keeps the sub-threshold movement for the next move event.
                        dragOffset = accumulated;
                    }
                    lastTouchY = newY;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the pinch baseline; a third finger leaves it
                // unchanged.
                if (index == 1) {
                    // ２つめの指が設置したので距離を記録
                    final float x0 = event.getX(0);
                    final float y0 = event.getY(0);
                    final float x1 = event.getX(1);
                    final float y1 = event.getY(1);
                    pinchDistance = Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
                }
                break;
        }

        // Because the view is clickable, the super call consumes the event, so later MOVE events
        // keep arriving.
        return super.onTouchEvent(event);
    }

    /**
     * Distance between the first two pointers at the last applied pinch step, or at the moment the
     * second finger went down.
     */
    public double pinchDistance;
}
