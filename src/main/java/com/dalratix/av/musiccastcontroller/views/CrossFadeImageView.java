/*
 * Shows images with a cross-fade using two full-size ImageViews stacked in this layout, loading
 * each new image into the child not marked as showing. The frontVisible flag records which child
 * is marked: the image setters flip it, and getBackground and setBackgroundResource follow it.
 * Background alpha is read from the marked child before each swap and written to both children, so
 * it carries over between images. Each image change cancels a running fade and starts a new 350 ms
 * animator whose listeners receive this view.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalratix.av.musiccastcontroller.R;

import app.settings.MultiAnimatorListener;

import app.ui.animation.AnimatorUpdateHandler;

/**
 * ImageView that fades on image change
 */
public final class CrossFadeImageView extends FrameLayout {

    // Zero value
    public static final int ZERO_VALUE = 0;

    // The first and second image view
    public ImageView frontView;
    public ImageView backView;

    // The flag for each visibility of front/back view
    public boolean frontVisible = true;

    /* for Animation object */
    public ValueAnimator fadeAnimator;

    public CrossFadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CrossFadeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    // Create the two stacked image views
    public final void initViews() {
        // Process as front view
        frontView = new ImageView(getContext());
        frontView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // -1 is MATCH_PARENT, so each child fills the layout; both start with a transparent
        // background, which setBackgroundAlpha needs to be non-null.
        frontView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frontView.setBackgroundResource(R.drawable.background_transparent);
        addView(frontView);

        // Process as back view
        backView = new ImageView(getContext());
        backView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        backView.setBackgroundResource(R.drawable.background_transparent);
        // Added second, the back child is drawn above the front one; it starts hidden and gets the
        // first image because frontVisible starts true.
        backView.setVisibility(View.INVISIBLE);
        addView(backView);
    }

    // bitmap set method
    public final void setImageBitmap(Bitmap bitmap) {

        /* define alpha */
        int alpha = (getBackground() != null) ? getBackground().getAlpha() : ZERO_VALUE;

        // check flag and switch the view that shows image
        if (frontVisible) {
            // Alpha was read before this flip, so it comes from the child that was showing; after
            // the flip getBackground points at the child getting the new image.
            frontVisible = false;
            backView.clearColorFilter();
            backView.setBackgroundResource(R.drawable.background_transparent);
            backView.setImageBitmap(bitmap);
        } else {
            frontVisible = true;
            frontView.clearColorFilter();
            frontView.setBackgroundResource(R.drawable.background_transparent);
            frontView.setImageBitmap(bitmap);
        }

        /* restore alpha */
        setBackgroundAlpha(alpha);

        // start fade animation
        if (null != fadeAnimator && fadeAnimator.isRunning()) {
            // Cancelling first keeps one fade at a time acting on the children.
            fadeAnimator.cancel();
        }
        startFade();
    }

    // resource set method
    public final void setImageResource(int resid) {

        /* define alpha */
        int alpha = (getBackground() != null) ? getBackground().getAlpha() : ZERO_VALUE;

        // check flag and switch the view that shows image
        if (frontVisible) {
            frontVisible = false;
            backView.clearColorFilter();
            backView.setBackgroundResource(R.drawable.background_transparent);
            backView.setImageResource(resid);

        } else {
            frontVisible = true;
            frontView.clearColorFilter();
            frontView.setBackgroundResource(R.drawable.background_transparent);
            frontView.setImageResource(resid);
        }

        /* restore alpha */
        setBackgroundAlpha(alpha);

        // start fade animation
        if (null != fadeAnimator && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        startFade();
    }

    /* set alpha */
    public final void setBackgroundAlpha(int backgroundAlpha) {
        /* set alpha */
        frontView.getBackground().setAlpha(backgroundAlpha);
        // Both children get the value, so whichever is shown after the next swap already matches;
        // an alpha of 128 read before a swap ends up on both.
        backView.getBackground().setAlpha(backgroundAlpha);
    }

    @Override
    public void setBackgroundResource(int resId) {

        /* define alpha */
        int alpha = (getBackground() != null) ? getBackground().getAlpha() : ZERO_VALUE;

        // Only the marked child gets the new drawable, and the alpha read beforehand is put back
        // on both so it survives the change.
        if (frontVisible) {
            frontView.setBackgroundResource(resId);
        } else {
            backView.setBackgroundResource(resId);
        }

        /* restore alpha */
        setBackgroundAlpha(alpha);
    }

    @Override
    public Drawable getBackground() {
        // Returns the marked child's background rather than this layout's own, which is what every
        // alpha read in this class uses.
        if (frontVisible) {
            return frontView.getBackground();
        } else {
            return backView.getBackground();
        }
    }

    // start fade animator
    public final void startFade() {
        // A new animator on each call runs from 0 to 1 over 350 ms with linear timing; its
        // listeners are given this view.
        fadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        fadeAnimator.setDuration(350L);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.addUpdateListener(new AnimatorUpdateHandler(6, this));
        fadeAnimator.addListener(new MultiAnimatorListener(4, this));
        fadeAnimator.start();
    }
}
