/*
 * Builds a now-playing panel by inflating its layout without a parent, adding it as the only
 * child, tinting the previous and next buttons and shifting them sideways from their laid-out
 * spots.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalratix.av.musiccastcontroller.R;

public class FlingNowPlaying extends FrameLayout {

    /* context */
    public final Context context;

    /* Views */
    public View rootView;
    public ImageView previousButton;
    public ImageView nextButton;
    public ImageView albumArt;
    public View albumArtLayout;

    /** move offset of the previous/next buttons */
    public float buttonOffset;

    public FlingNowPlaying(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FlingNowPlaying(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        // Set click events
        setClickable(true);
        // Being clickable lets this view receive the whole touch stream from ACTION_DOWN on; the
        // click sound is off.
        setSoundEffectsEnabled(false);

        rootView = inflate(context, R.layout.view_fling_nowplaying, null);
        previousButton = rootView.findViewById(R.id.img_fling_nowplaying_previous);
        // -1 is opaque white (0xFFFFFFFF); SRC_ATOP tints only the icon's non-transparent pixels.
        previousButton.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        nextButton = rootView.findViewById(R.id.img_fling_nowplaying_next);
        nextButton.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        albumArt = rootView.findViewById(R.id.img_albumart);
        albumArtLayout = rootView.findViewById(R.id.layout_img_albumart);

        addView(rootView);

        // getDimension gives pixels, so the previous button sits that far left of its layout spot
        // and the next button the same distance right.
        buttonOffset = getResources().getDimension(R.dimen.general_64);
        previousButton.setTranslationX(-buttonOffset);
        nextButton.setTranslationX(buttonOffset);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
