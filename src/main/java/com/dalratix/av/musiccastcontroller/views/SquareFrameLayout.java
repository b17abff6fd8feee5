/*
 * Frame layout whose height is measured as its width times a ratio read from the layout
 * attributes, 1.0 by default. On configuration changes its layout height is reset to its layout
 * width.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.rooms.Checks;

public final class SquareFrameLayout extends FrameLayout {

	public float ratio = 1.0f;
	
	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        Checks.checkNotNullParameter(attrs, "attrs");
        Checks.checkNotNull(context);
        this.ratio = 1.0f;
        // The attribute is looked up by the bare name ratio with no namespace, and the 1.0 default
        // stands when it is absent.
        this.ratio = attrs.getAttributeFloatValue((String)null, "ratio", 1.0F);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
        Checks.checkNotNullParameter(attrs, "attrs");
        Checks.checkNotNull(context);
        this.ratio = 1.0f;
        this.ratio = attrs.getAttributeFloatValue((String)null, "ratio", 1.0F);
	}
	
	@Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec's size is scaled and reused with the width's own mode, so a width of 300
		// px with ratio 1.5 gives a height spec of 450 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(this.ratio * MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)));
	}

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Checks.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Setting the params again after copying width into height requests a new layout.
        params.height = params.width;
        this.setLayoutParams(params);
    }
}
