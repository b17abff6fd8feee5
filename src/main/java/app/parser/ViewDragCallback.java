/*
 * Abstract callbacks for a view-dragging helper. Subclasses must say which view may be captured,
 * clamp each new horizontal and vertical position, and react to moves, release and state changes.
 * The capture and edge hooks do nothing by default.
 */
package app.parser;

import android.view.View;

// Turns JSON response strings into model objects and holds the drag callbacks of a view-dragging helper.
public abstract class ViewDragCallback {

	public abstract boolean canCaptureView(View view, int pointerId);

	public void onViewCaptured(View capturedChild, int activePointerId) {
		
	}
	
	public void onEdgeDragStarted() {
		
	}
	
	public void onEdgeTouched(int edgeFlags, int pointerId) {
		
	}
	
	/**
	 * Both drag ranges default to 0 unless a subclass overrides them.
	 */
	public int verticalDragRange() {
		return 0;
	}
	
	public int horizontalDragRange(View child) {
		return 0;
	}
	
	public abstract int clampHorizontal(View child, int left);

	public abstract int clampVertical(View child, int top);

	public abstract void onPositionChanged(View m_DragView, int left, int top);

	public abstract void onReleased(View releasedChild, float xvel, float yvel);

	public abstract void onStateChanged(int state);
}
