/*
 * Draws a wrapped ShapedDrawable only while the current state set passes
 * DrawableStates.matchesState, and draws nothing otherwise. Bounds, alpha, color filter and tint
 * are all forwarded to the inner drawable. That inner drawable is held in a WrappedDrawableState,
 * which is also the shared constant state; mutate gives this drawable its own copy. Because
 * isStateful returns true, the framework calls onStateChange, which recomputes the match flag.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.shape.ShapeModel;
import app.shape.ShapeModelTarget;
import app.shape.ShapedDrawable;

import app.tint.TintableDrawable;

public final class WrappedDrawable extends Drawable implements ShapeModelTarget, TintableDrawable {
	/**
	 * Shared with other drawables created from the same constant state until mutate replaces it.
	 */
	public WrappedDrawableState state;

	public WrappedDrawable(WrappedDrawableState state) {
		this.state = state;
	}

	public WrappedDrawable(ShapeModel shapeAppearanceModel) {
		this(createState(shapeAppearanceModel));
	}

	private static WrappedDrawableState createState(ShapeModel shapeAppearanceModel) {
		ShapedDrawable gradientDrawable = new ShapedDrawable(shapeAppearanceModel);
		WrappedDrawableState mutableConstantState = new WrappedDrawableState();
		mutableConstantState.drawable = gradientDrawable;
		mutableConstantState.stateMatched = false;
		return mutableConstantState;
	}

	@Override
	public final void setShapeAppearanceModel(ShapeModel shapeAppearanceModel) {
		// Changes the inner drawable itself, so it affects every wrapper sharing this state.
		ShapedDrawable gradientDrawable = this.state.drawable;
		gradientDrawable.setShapeAppearanceModel(shapeAppearanceModel);
	}

	@Override
	public final void draw(Canvas canvas) {
		WrappedDrawableState mutableConstantState = this.state;
		if (mutableConstantState.stateMatched) {
			mutableConstantState.drawable.draw(canvas);
		}
	}

	@Override
	public final ConstantState getConstantState() {
		return this.state;
	}

	@Override
	public final int getOpacity() {
		return this.state.drawable.getOpacity();
	}

	@Override
	public final boolean isStateful() {
		return true;
	}

	@Override
	public final Drawable mutate() {
		// The copy gets a new inner drawable with no bounds or state, so both are reapplied from
		// this wrapper.
		this.state = new WrappedDrawableState(this.state);
		this.state.drawable.setBounds(getBounds());
		this.state.drawable.setState(getState());
		return this;
	}

	@Override
	public final void onBoundsChange(Rect rect) {
		super.onBoundsChange(rect);
		this.state.drawable.setBounds(rect);
	}

	@Override
	public final boolean onStateChange(int[] states) {
		// Returns true if the inner drawable or the match flag changed, which tells the framework
		// to redraw.
		boolean flag = super.onStateChange(states);
		flag |= this.state.drawable.setState(states);
		// Stored in the shared state, so every wrapper sharing it sees the same flag.
		boolean new_stateMatched = DrawableStates.matchesState(states);
		WrappedDrawableState state = this.state;
		if (state.stateMatched != new_stateMatched) {
			flag = true;
			state.stateMatched = new_stateMatched;
		}

		return flag;
	}

	@Override
	public final void setAlpha(int i) {
		this.state.drawable.setAlpha(i);
	}

	@Override
	public final void setColorFilter(ColorFilter colorfilter) {
		this.state.drawable.setColorFilter(colorfilter);
	}

	@Override
	public final void setTint(int color) {
		this.state.drawable.setTint(color);
	}

	@Override
	public final void setTintList(ColorStateList tint) {
		this.state.drawable.setTintList(tint);
	}

	@Override
	public final void setTintMode(PorterDuff.Mode tintMode) {
		this.state.drawable.setTintMode(tintMode);
	}
}
