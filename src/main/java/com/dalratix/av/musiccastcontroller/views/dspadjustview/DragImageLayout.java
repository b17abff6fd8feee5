/*
 * A FrameLayout that shows an image with two marker icons and turns marker drags into DSP
 * parameter ratios. updateSizes derives the layout's size and the drag limits (maxLeftMargin,
 * maxTopPadding, maxRightPadding, maxBottomMargin) from the parent's size. The set*Ratio and
 * setPosition methods then place the markers from ratios clamped to [0, 1], and onTouch moves them
 * step by step from raw touch deltas. The left marker moves the whole layout by its left margin
 * and top padding, while the right marker changes the right padding and its own bottom margin.
 * When listener is set, each move turns those offsets back into ratios and writes them into the
 * fragment's current parameter set.
 */
package com.dalratix.av.musiccastcontroller.views.dspadjustview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

import app.settings.Helpers;

import dsp.params.DspParam;
import dsp.params.DspParamSet;

import app.alexa.ViewUtils;

import alrefen.AlreFenAdvancedFragment;

public class DragImageLayout extends FrameLayout implements View.OnTouchListener {

    /**
     * Raw screen coordinates of the last handled touch event; they are reset on every DOWN and
     * MOVE, so each move applies only the change since the previous event.
     */
    public float touchStartY;
    public float touchStartX;
    public final Context context;
    public View rootView;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView image;
    /**
     * Last ratios passed to setPosition after clamping; there xRatio sets the top padding, and
     * yRatio sets the bottom ratio in portrait or the height in landscape.
     */
    public float xRatio;
    public float yRatio;
    public boolean verticalEnabled = false;
    public boolean horizontalEnabled = false;
    public boolean bottomEnabled = false;
    public boolean rightEnabled = false;
    /**
     * Drag limits in pixels; these defaults hold until updateSizes replaces them from the parent's
     * size.
     */
    public int maxLeftMargin = 100;
    public int maxTopPadding = 100;
    public int maxRightPadding = 100;
    public int maxBottomMargin = 80;
    public boolean layoutLeft = true;
    /**
     * Right marker's vertical position as a fraction of maxBottomMargin; it is set by
     * setBottomRatio and by right-marker drags, and those drags do not update bottomRatio.
     */
    public float yProgress;

    public float rightRatio;
    public float bottomRatio;
    public float leftRatio;

    public DragImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public DragImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    /**
     * Both marker icons share this view's onTouch, which tells them apart by view id.
     */
    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_dragimagelayout, null);
        image = (ImageView) rootView.findViewById(R.id.img_dragimagelayout_image);

        leftIcon = (ImageView) rootView.findViewById(R.id.img_dragimagelayout_ic_left);
        leftIcon.setOnTouchListener(this);
        leftIcon.setContentDescription(context.getString(R.string.text_dsp_first_marker));

        rightIcon = (ImageView) rootView.findViewById(R.id.img_dragimagelayout_ic_right);
        rightIcon.setOnTouchListener(this);
        rightIcon.setContentDescription(context.getString(R.string.text_dsp_second_marker));
        
        addView(rootView);

        // register for global layout callbacks of this view
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(3, this));
    }

    /**
     * Selects the portrait or landscape sizing rules in updateSizes and setPosition, and gates the
     * bottom-range update during left drags.
     */
    public boolean portraitLayout = true;

    /**
     * Sizes this view against its parent and recomputes the drag limits; it does nothing until the
     * parent has a non-zero size, so it must run after the parent is laid out. Example: portrait,
     * layoutLeft, parent 600x1000 gives height 1000, maxTopPadding 400, width 396, maxLeftMargin
     * and maxRightPadding 198, and maxBottomMargin 250.
     */
    public final void updateSizes(boolean layoutLeft) {
        this.layoutLeft = layoutLeft;
        ViewGroup parent = (ViewGroup) this.getParent();
        int parentHeight = parent.getHeight();
        int parentWidth = parent.getWidth();

        if (parentHeight == 0 || parentWidth == 0) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();

        if (portraitLayout) {
            layoutParams.height = parentHeight;
            maxTopPadding = (int) (0.4f * layoutParams.height);

            if (layoutLeft) {
                layoutParams.width = (int) (0.66f * parentWidth);
                maxLeftMargin = (int) (0.33f * parentWidth);
                maxRightPadding = (int) (0.33f * parentWidth);
            } else {
                layoutParams.width = (int) (0.33f * parentWidth);
                maxLeftMargin = (int) (0.16f * parentWidth);
                maxRightPadding = (int) (0.1f * parentWidth);
            }
        } else {
            layoutParams.height = (int) (0.60f * parentHeight);
            // In landscape the top range is the height minus the left icon's measured height, so
            // the icon can reach the bottom edge but not go past it; getHeight is 0 until the icon
            // is laid out.
            maxTopPadding = layoutParams.height - leftIcon.getHeight();

            if (layoutLeft) {
                layoutParams.width = (int) (0.5f * parentWidth);
                maxLeftMargin = (int) (0.5f * parentWidth);
                maxRightPadding = (int) (0.2f * parentWidth);
            } else {
                layoutParams.width = (int) (parentWidth);
                maxLeftMargin = (int) (0.83f * parentWidth);
                maxRightPadding = (int) (0.4f * parentWidth);
            }
        }

        // Reset on every call, including after setBottomEnabled(false) has zeroed it.
        maxBottomMargin = (int) (parentHeight * 0.25f);

        this.setLayoutParams(layoutParams);
    }

    /**
     * Changing either axis flag only swaps the left icon's drawable; nothing moves.
     */
    public final void setHorizontalEnabled(boolean horizontalEnabled) {
        this.horizontalEnabled = horizontalEnabled;
        updateLeftIcon(false);
    }

    /**
     * Values outside [0, 1] are clamped first. Example: ratio 0.5 with maxLeftMargin 198 gives
     * leftMargin 99.
     */
    public final void setLeftRatio(float ratio) {
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }
        leftRatio = ratio;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this
                .getLayoutParams();
        layoutParams.leftMargin = (int) (ratio * maxLeftMargin);
        this.setLayoutParams(layoutParams);
    }

    /**
     * Picks the four-way arrow when both axes are enabled, the vertical arrow when only vertical
     * is, and the horizontal arrow otherwise, including when neither is enabled.
     */
    public final void updateLeftIcon(boolean pressed) {
        int resLeft;
        if (pressed) {
            if (verticalEnabled && horizontalEnabled) {
                resLeft = R.drawable.ic_pointer_direction_all_pressed;
            } else if (verticalEnabled) {
                resLeft = R.drawable.ic_pointer_direction_ver_pressed;
            } else {
                resLeft = R.drawable.ic_pointer_direction_hor_pressed;
            }
        } else {
            if (verticalEnabled && horizontalEnabled) {
                resLeft = R.drawable.ic_pointer_direction_all_normal;
            } else if (verticalEnabled) {
                resLeft = R.drawable.ic_pointer_direction_ver_normal;
            } else {
                resLeft = R.drawable.ic_pointer_direction_hor_normal;
            }
        }
        leftIcon.setImageResource(resLeft);
    }

    public final void setVerticalEnabled(boolean verticalEnabled) {
        this.verticalEnabled = verticalEnabled;
        updateLeftIcon(false);
    }

    /**
     * Places the markers from ratios. xRatio sets the top padding to maxTopPadding times (1 -
     * xRatio), so 1 puts the left marker at the top. yRatio drives the right marker's bottom ratio
     * in portrait or the view's height in landscape.
     */
    public final void setPosition(float xRatio, float yRatio) {
        if (xRatio > 1) {
            xRatio = 1;
        } else if (xRatio < 0) {
            xRatio = 0;
        }

        if (yRatio > 1) {
            yRatio = 1;
        } else if (yRatio < 0) {
            yRatio = 0;
        }

        this.xRatio = xRatio;
        this.yRatio = yRatio;

        ViewGroup parent = (ViewGroup) this.getParent();
        int parentHeight = parent.getHeight();

        if (portraitLayout) {
            // Shrinks the right marker's range as the top padding grows, then reapplies yRatio to
            // the new range. Example: parent height 1000, maxTopPadding 400 and xRatio 0.5 give
            // proportion 0.8, so maxBottomMargin becomes 200.
            if (bottomEnabled) {
                float newBottomMargin = 0.25f * parentHeight;
                float proportion = (parentHeight - (1 - xRatio) * maxTopPadding) / parentHeight;
                maxBottomMargin = (int) (proportion * newBottomMargin);
                setBottomRatio(yRatio);
            }
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this
                    .getLayoutParams();

            // small and normal screens in landscape use the full height; a failed lookup counts as such
            boolean phoneLandscape = false;
            // Only a landscape orientation can select the full-height factor; with portraitLayout
            // false in a portrait orientation, the 0.6 factor applies.
            if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
                boolean largeScreen;
                try {
                    int screenSize = context.getResources().getConfiguration().screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_MASK;
                    largeScreen = screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL
                            && screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL;
                } catch (Exception e) {
                    largeScreen = false;
                }
                phoneLandscape = !largeScreen;
            }

            // Height shrinks by up to 40% as yRatio rises. Example: parent height 600 and yRatio
            // 0.5 give 480 on small or normal screens and 288 otherwise.
            if (phoneLandscape) {
                layoutParams.height = (int) ((parentHeight - 0.4f * parentHeight *
                        yRatio) * 1.0f);
            } else {
                layoutParams.height = (int) ((parentHeight - 0.4f * parentHeight *
                        yRatio) * 0.6f);
            }

            this.setLayoutParams(layoutParams);
            // Uses the height just assigned rather than a measured one, so the padding set below
            // already fits the new size.
            maxTopPadding = layoutParams.height - leftIcon.getHeight();
        }

        // Only the top padding changes here; left, right and bottom keep their current values.
        setPadding(getPaddingLeft(), (int) (maxTopPadding * (1 - xRatio)),
                getPaddingRight(), getPaddingBottom());
    }

    /**
     * Disabling pins the ratio at 1, which means zero right padding, before the icon is refreshed.
     */
    public final void setRightEnabled(boolean rightEnabled) {
        this.rightEnabled = rightEnabled;
        if (!rightEnabled) {
            setRightRatio(1);
        }
        updateRightIcon(false);
    }

    /**
     * Right padding is maxRightPadding times (1 - ratio), so 1 means no padding and 0 means the
     * full inset. Example: ratio 0.25 with maxRightPadding 198 gives 148.
     */
    public final void setRightRatio(float ratio) {
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }
        rightRatio = ratio;

        setPadding(getPaddingLeft(), getPaddingTop(), (int) (maxRightPadding * (1 - ratio)),
                getPaddingBottom());
    }

    /**
     * Same drawable choice as updateLeftIcon, driven by bottomEnabled and rightEnabled.
     */
    public final void updateRightIcon(boolean pressed) {
        int resRight;
        if (pressed) {
            if (bottomEnabled && rightEnabled) {
                resRight = R.drawable.ic_pointer_direction_all_pressed;
            } else if (bottomEnabled) {
                resRight = R.drawable.ic_pointer_direction_ver_pressed;
            } else {
                resRight = R.drawable.ic_pointer_direction_hor_pressed;
            }
        } else {
            if (bottomEnabled && rightEnabled) {
                resRight = R.drawable.ic_pointer_direction_all_normal;
            } else if (bottomEnabled) {
                resRight = R.drawable.ic_pointer_direction_ver_normal;
            } else {
                resRight = R.drawable.ic_pointer_direction_hor_normal;
            }
        }
        rightIcon.setImageResource(resRight);
    }

    /**
     * Disabling zeroes the range and the ratio, so the bottom margins of both the right marker and
     * the image become 0; updateSizes later restores a non-zero range.
     */
    public final void setBottomEnabled(boolean bottomEnabled) {
        this.bottomEnabled = bottomEnabled;
        if (!bottomEnabled) {
            maxBottomMargin = 0;
            setBottomRatio(0);
        }
        updateRightIcon(false);
    }

    /**
     * Sets the right marker's bottom margin to maxBottomMargin times ratio, and the image's to
     * that value minus maxBottomMargin. The image's margin is therefore never positive and reaches
     * 0 at ratio 1. Example: range 200 and ratio 0.25 give 50 for the marker and -150 for the
     * image.
     */
    public final void setBottomRatio(float ratio) {
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }
        bottomRatio = ratio;
        yProgress = ratio;

        ViewGroup.MarginLayoutParams imageLayoutParams;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightIcon
                .getLayoutParams();
        layoutParams.bottomMargin = (int) (maxBottomMargin * ratio);
        rightIcon.setLayoutParams(layoutParams);

        imageLayoutParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        imageLayoutParams.bottomMargin = layoutParams.bottomMargin - maxBottomMargin;
        image.setLayoutParams(imageLayoutParams);
    }


    /**
     * Hiding keeps the image faintly visible (alpha 50 of 255) and makes the markers transparent
     * and not clickable; only showing brings the layout in front of its siblings.
     */
    public final void setControlsVisible(boolean show) {
        if (show) {
            this.bringToFront();
            this.image.setAlpha(255);
            leftIcon.setClickable(true);
            leftIcon.setAlpha(255);
            rightIcon.setClickable(true);
            rightIcon.setAlpha(255);
        } else {
            this.image.setAlpha(50);
            leftIcon.setClickable(false);
            leftIcon.setAlpha(0);
            rightIcon.setClickable(false);
            rightIcon.setAlpha(0);
        }
    }

    /**
     * Shows or hides the two drag markers; only the layout of the selected effect shows them.
     */
    public final void setIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        leftIcon.setVisibility(visibility);
        rightIcon.setVisibility(visibility);
    }

    /**
     * When null, drags still move the markers but no parameter is written.
     */
    public AlreFenAdvancedFragment listener;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getRawX();
            touchStartY = event.getRawY();

            switch (v.getId()) {
                case R.id.img_dragimagelayout_ic_left:
                    // Clickability here only decides whether the pressed drawable is shown; the
                    // move branch does not check it.
                    if (leftIcon.isClickable()) {
                        leftIcon.clearAnimation();

                        updateLeftIcon(true);
                    }
                    break;
                case R.id.img_dragimagelayout_ic_right:
                    if (rightIcon.isClickable()) {
                        rightIcon.clearAnimation();

                        updateRightIcon(true);
                    }
                    break;

            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            switch (v.getId()) {
                case R.id.img_dragimagelayout_ic_left:
                    float diffX = event.getRawX() - touchStartX;
                    float diffY = event.getRawY() - touchStartY;

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

                    if (horizontalEnabled) {
                        // Adds the float delta and truncates the sum to int, so sub-pixel movement
                        // between events is lost.
                        layoutParams.leftMargin += diffX;
                        if (layoutParams.leftMargin < 0) {
                            layoutParams.leftMargin = 0;
                        } else if (layoutParams.leftMargin > maxLeftMargin){
                            layoutParams.leftMargin = maxLeftMargin;
                        }
                        setLayoutParams(layoutParams);
                    }

                    if (verticalEnabled) {
                        int right = getPaddingRight();
                        int top = (int) (getPaddingTop() + diffY);

                        if (top < 0) {
                            top = 0;
                        } else if (top > maxTopPadding) {
                            top = maxTopPadding;
                        }
                        // Left and bottom padding are forced to 0, top comes from the drag, and
                        // right is kept.
                        setPadding(0, top, right, 0);
                    }

                    // Resetting the start point keeps the next move event's delta incremental.
                    touchStartX = event.getRawX();
                    touchStartY = event.getRawY();

                    // Converts top padding back to a ratio: padding 0 gives 1 and maxTopPadding
                    // gives 0. It is computed even when vertical dragging is disabled.
                    float yRatio = 1 - getPaddingTop() / (float) maxTopPadding;

                    ViewGroup parent = (ViewGroup) this.getParent();
                    int parentHeight = parent.getHeight();

                    // Same range update as in setPosition; reapplying yProgress keeps the right
                    // marker at the same fraction of its new range.
                    if (portraitLayout && bottomEnabled) {
                        float newBottomMargin = 0.25f * parentHeight;
                        float proportion = (parentHeight - (1 - yRatio) * maxTopPadding) / parentHeight;
                        maxBottomMargin = (int) (proportion * newBottomMargin);
                        setBottomRatio(yProgress);
                    }

                    // Example: leftMargin 99 with maxLeftMargin 198 gives 0.5.
                    float xRatio = layoutParams.leftMargin / (float) maxLeftMargin;

                    if (listener != null) {
                        int id = this.getId();
                        // The listener must be a AlreFenAdvancedFragment, or this cast fails on
                        // the first drag.
                        AlreFenAdvancedFragment fragment = (AlreFenAdvancedFragment) listener;
                        DspParamSet params = fragment.mDspManager.paramSet;
                        if (params != null) {
                            int changed = 0;
                            // Which parameters a drag writes depends on this layout's id and, for
                            // the first layout, on the fragment's last selected effect button; ids
                            // that match no case write nothing.
                            switch (id) {
                                case R.id.dragImagelayout_first:
                                    switch (fragment.lastSelectedId) {
                                        case R.id.btn_alrefen_presence:
                                            // changed sums the results of applyParamRatio; any
                                            // positive total queues the whole set and marks the
                                            // fragment edited.
                                            changed = AlreFenAdvancedFragment.applyParamRatio(params, "DSP_Lvl", yRatio)
                                                    + AlreFenAdvancedFragment.applyParamRatio(params, "Init_Dly", xRatio);
                                            // For the presence effect, the primary layout is then
                                            // repositioned from the reverb and DSP level values.
                                            // The reverb fraction drives its top padding, and one
                                            // minus the DSP fraction drives its bottom ratio.
                                            if (changed > 0) {
                                                // move the first marker to the current reverb and DSP levels
                                                DspParamSet currentParams = fragment.mDspManager.paramSet;
                                                if (currentParams != null) {
                                                    DspParam reverbLevel = currentParams.getParam("Rev_Lvl");
                                                    if (reverbLevel != null) {
                                                        // Each fraction is subtractBoxed(minLimit, value)
                                                        // divided by subtractBoxed(minLimit, maxLimit);
                                                        // setPosition clamps the results to [0, 1].
                                                        float reverbRatio = (float) Helpers.subtractBoxed(reverbLevel.minLimit, reverbLevel.getValue())
                                                                / Helpers.subtractBoxed(reverbLevel.minLimit, reverbLevel.maxLimit);
                                                        DspParam dspLevel = currentParams.getParam("DSP_Lvl");
                                                        float dspRatio = 1.0f - (float) Helpers.subtractBoxed(dspLevel.minLimit, dspLevel.getValue())
                                                                / Helpers.subtractBoxed(dspLevel.minLimit, dspLevel.maxLimit);
                                                        fragment.primaryDragLayout.setPosition(reverbRatio, dspRatio);
                                                    }
                                                }
                                            }
                                            break;
                                        case R.id.btn_alrefen_surround:
                                            changed = AlreFenAdvancedFragment.applyParamRatio(params, "DSP_Lvl", yRatio)
                                                    + AlreFenAdvancedFragment.applyParamRatio(params, "Sur_Init_Dly", xRatio);
                                            break;
                                        case R.id.btn_alrefen_surroundback:
                                            changed = AlreFenAdvancedFragment.applyParamRatio(params, "DSP_Lvl", yRatio)
                                                    + AlreFenAdvancedFragment.applyParamRatio(params, "Sur_Back_Init_Dly", xRatio);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case R.id.dragImagelayout_second:
                                    // The second layout maps vertical position to Rev_Lvl and
                                    // horizontal position to Rev_Dly, whatever effect is selected.
                                    changed = AlreFenAdvancedFragment.applyParamRatio(params, "Rev_Lvl", yRatio)
                                            + AlreFenAdvancedFragment.applyParamRatio(params, "Rev_Dly", xRatio);
                                    break;
                                default:
                                    break;
                            }
                            if (changed > 0) {
                                fragment.mDspManager.enqueueParamSet(params);
                                fragment.setEdited(true);
                            }
                        }
                    }
                    break;
                case R.id.img_dragimagelayout_ic_right:
                    diffX = event.getRawX() - touchStartX;
                    diffY = event.getRawY() - touchStartY;

                    if (rightEnabled) {
                        // This variable holds the right padding; dragging right (positive diffX)
                        // lowers it.
                        int paddingLeft = getPaddingRight();
                        int top = getPaddingTop();
                        paddingLeft -= diffX;
                        if (paddingLeft < 0) {
                            paddingLeft = 0;
                        } else if (paddingLeft > maxRightPadding) {
                            paddingLeft = maxRightPadding;
                        }
                        setPadding(0, top, paddingLeft, 0);
                    }

                    ViewGroup.MarginLayoutParams imageLayoutParams;
                    ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) rightIcon
                            .getLayoutParams();

                    if (bottomEnabled) {
                        // Dragging up (negative diffY) raises the bottom margin; the result is
                        // clamped to [0, maxBottomMargin].
                        layoutParams1.bottomMargin -= diffY;
                        if (layoutParams1.bottomMargin < 0 ) {
                            layoutParams1.bottomMargin = 0;
                        } else if (layoutParams1.bottomMargin > maxBottomMargin) {
                            layoutParams1.bottomMargin = maxBottomMargin;
                        }
                        rightIcon.setLayoutParams(layoutParams1);

                        imageLayoutParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
                        // The image follows the marker as in setBottomRatio, and yProgress takes
                        // the new fraction; bottomRatio is not updated here.
                        imageLayoutParams.bottomMargin = layoutParams1.bottomMargin - maxBottomMargin;
                        image.setLayoutParams(imageLayoutParams);
                        yProgress = layoutParams1.bottomMargin / (float) maxBottomMargin;
                    }

                    touchStartX = event.getRawX();
                    touchStartY = event.getRawY();
                    if (listener != null) {
                        int id = this.getId();
                        float bottomProgress = yProgress;
                        // Example: right padding 50 with maxRightPadding 200 gives 0.75. It is
                        // computed even when horizontal dragging of this marker is disabled.
                        float rightProgress = 1 - getPaddingRight() / (float) maxRightPadding;
                        AlreFenAdvancedFragment fragment = (AlreFenAdvancedFragment) listener;
                        DspParamSet params = fragment.mDspManager.paramSet;
                        if (params != null) {
                            int changed = 0;
                            switch (id) {
                                case R.id.dragImagelayout_first:
                                    switch (fragment.lastSelectedId) {
                                        case R.id.btn_alrefen_presence:
                                            // The bottom position maps to the selected effect's
                                            // liveness parameter and the right position to its
                                            // room size.
                                            changed = AlreFenAdvancedFragment.applyParamRatio(params, "Liveness", bottomProgress)
                                                    + AlreFenAdvancedFragment.applyParamRatio(params, "Room_Size", rightProgress);
                                            break;
                                        case R.id.btn_alrefen_surround:
                                            changed = AlreFenAdvancedFragment.applyParamRatio(params, "Sur_Liveness", bottomProgress)
                                                    + AlreFenAdvancedFragment.applyParamRatio(params, "Sur_Room_Size", rightProgress);
                                            break;
                                        case R.id.btn_alrefen_surroundback:
                                            changed = AlreFenAdvancedFragment.applyParamRatio(params, "Sur_Back_Liveness", bottomProgress)
                                                    + AlreFenAdvancedFragment.applyParamRatio(params, "Sur_Back_Room_Size", rightProgress);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case R.id.dragImagelayout_second:
                                    // The second layout's right marker writes only Rev_Time; its
                                    // vertical position is ignored.
                                    changed = AlreFenAdvancedFragment.applyParamRatio(params, "Rev_Time", rightProgress);
                                    break;
                                default:
                                    break;
                            }
                            if (changed > 0) {
                                fragment.mDspManager.enqueueParamSet(params);
                                fragment.setEdited(true);
                            }
                        }
                    }
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            switch (v.getId()) {
                case R.id.img_dragimagelayout_ic_left:
                    // Both markers return to their normal drawable on release, cancel or outside
                    // touch.
                    updateLeftIcon(false);
                    break;
                case R.id.img_dragimagelayout_ic_right:
                    updateRightIcon(false);
                    break;
            }

            // On release the value labels are restyled with 0 and lose their underline.
            // valueViews is indexed over titleViews' length, so it must be at least as long.
            if (listener != null) {
                AlreFenAdvancedFragment fragment = (AlreFenAdvancedFragment) listener;
                TextView[] firstLabels = fragment.titleViews;
                for (int i = 0; i < firstLabels.length; i++) {
                    ViewUtils.setTextStyle(firstLabels[i], 0, firstLabels[i]);
                    firstLabels[i].setPaintFlags(firstLabels[i].getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    TextView[] secondLabels = fragment.valueViews;
                    ViewUtils.setTextStyle(secondLabels[i], 0, secondLabels[i]);
                    secondLabels[i].setPaintFlags(firstLabels[i].getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        }
        return false;
    }
}
