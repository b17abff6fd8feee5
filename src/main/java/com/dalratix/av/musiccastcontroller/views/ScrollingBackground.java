/*
 * Shows an ImageView stretched beyond its FrameLayout, by scaleX of the width and scaleY of the
 * height (1.3 makes it 30% taller), with negative margins chosen from offsetX and offsetY so that
 * a different slice of the oversized image is visible. While the frame has no size yet,
 * updateLayout defers itself through a global-layout listener on the root view, and configuration
 * changes schedule that again.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalratix.av.musiccastcontroller.R;

public class ScrollingBackground extends FrameLayout {
    private ImageView image;
    private Context context;
    private float scaleX = 1f;
    private float scaleY = 1.3f;
    private float offsetX = 0f;
    private float offsetY = 0f;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        waitForLayout();
    }

    public ScrollingBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupImage(context);
    }

    public ScrollingBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupImage(context);
    }

    /**
     * Example: with a height of 1000 the image is 1300 tall, and an offsetY of 0.5 gives a top
     * margin of -(0.5 × 1000 × 0.3) = -150, half the overflow, so offsets from 0 to 1 span from
     * aligned to fully shifted. The margins are recomputed only inside the size-change branch, so
     * a change of offset alone takes effect the next time the size differs.
     */
    final void updateLayout() {
        if (image != null) {
            if (getWidth() > 0 && getHeight() > 0) {
                int imgWidth = (int) (scaleX * (float) getWidth());
                int imgHeight = (int) (scaleY * (float) getHeight());

                // taille de l'image
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
                ViewGroup.MarginLayoutParams mp;
                if (imgWidth != lp.width || imgHeight != lp.height) {
                    lp.width = imgWidth;
                    lp.height = imgHeight;
                    image.setLayoutParams(lp);
                    offsetX = offsetX;
                    mp = (MarginLayoutParams) image.getLayoutParams();
                    int w = (int) (offsetX * -((float) getWidth() * (scaleX - 1.0F)));
                    if (mp.leftMargin != w) {
                        mp.leftMargin = w;
                        image.setLayoutParams(mp);
                    }

                    offsetY = offsetY;
                    mp = (MarginLayoutParams) image.getLayoutParams();
                    int h = (int) (offsetY * -((float) getHeight() * (scaleY - 1.0F)));
                    if (mp.topMargin != h) {
                        mp.topMargin = h;
                        image.setLayoutParams(mp);
                    }
                }
            } else {
                // A zero-sized frame means layout has not run, so the resize waits for the next
                // global layout.
                waitForLayout();
            }
        }
    }

    private void setupImage(Context context) {
        this.context = context;
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(-1, -1);
        lp.gravity = 51;
        image.setLayoutParams(lp);
        image.setImageResource(R.color.white_background);
        addView(image);
        // At construction the frame usually has no size, so this call typically just registers the
        // layout listener.
        updateLayout();
    }

    /**
     * Each call adds another BackgroundLayoutListener, given this view and the root view.
     */
    private void waitForLayout() {
        View root = getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new BackgroundLayoutListener(this, root));
    }
}
