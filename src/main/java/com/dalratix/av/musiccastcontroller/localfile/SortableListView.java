/*
 * Lets the user reorder the list's rows by pressing on a row's album-art image and dragging it.
 * While the drag lasts, a bitmap snapshot of the row floats in its own window under the finger,
 * and a thin strip marks where the row would land. Move events reposition both windows and scroll
 * the list near its edges. On release, the rows between the start and target positions slide with
 * translate animations. The animation callbacks count how many animations are running; when the
 * last one ends, the start and target positions are reported to the listener, and until then new
 * drags are refused.
 */
package com.dalratix.av.musiccastcontroller.localfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalratix.av.musiccastcontroller.R;

import app.albumart.SizeCallback;

import app.reporting.LocationPrefs;

import app.alexa.TaskRunnable;

public class SortableListView extends ListView implements Animation.AnimationListener
{
	/**
	 * Kept for creating the overlay ImageViews and reading display metrics.
	 */
	public final Context context;

	/**
	 * Set on the ACTION_DOWN that starts a drag and cleared by endDrag; it gates all move, up and
	 * cancel handling.
	 */
	public boolean dragging;
	public float touchX;
	public float touchY;

	/**
	 * Floating copy of the dragged row, created once and added to and removed from the window
	 * manager on each drag.
	 */
	public ImageView dragView;
	public WindowManager.LayoutParams dragParams;

	/**
	 * Drop-position marker: the row's snapshot squeezed to a twentieth of its height and tinted
	 * light grey.
	 */
	public ImageView indicatorView;
	public WindowManager.LayoutParams indicatorParams;

	public SizeCallback listener;

	/**
	 * Adapter positions of the row picked up and of the row under the finger; both are handed to
	 * the listener once the animations finish.
	 */
	public int downPosition;
	public int targetPosition;

	/**
	 * animating is set by the first animation start and cleared when pendingAnimations, raised on
	 * each start and lowered on each end, returns to zero.
	 */
	public boolean animating=false;
	public int pendingAnimations=0;

	/**
	 * Main-looper handler on which autoScrollTask is posted from onAnimationStart and cleared
	 * again.
	 */
	public final Handler handler=new Handler(Looper.getMainLooper());
	public final TaskRunnable autoScrollTask=new TaskRunnable(6,SortableListView.this);

	public SortableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setFastScrollEnabled(true);

		this.context = context;
		this.dragging = false;
	}

	public SortableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setFastScrollEnabled(true);

		this.context = context;
		this.dragging = false;
	}

	/**
	 * Removes both overlay windows; it relies on both having been added in ACTION_DOWN, since
	 * WindowManager.removeView throws for a view it does not hold.
	 */
	public final void endDrag()
	{
		dragging = false;
		getWindowManager().removeView(getDragView());
		getWindowManager().removeView(getIndicatorView());
	}

    /**
     * Lazily created, so the same ImageView is reused across drags.
     */
    public final ImageView getDragView()
	{
		if (dragView == null)
			dragView = new ImageView(context);

		return dragView;
	}

	public final ImageView getIndicatorView()
	{
		if (indicatorView == null)
			indicatorView = new ImageView(context);

		return indicatorView;
	}

    /**
     * Built once: placed from the top-left corner, sized to its image, and made not focusable and
     * not touchable so touches keep reaching the list, translucent and without window animation.
     */
    public final WindowManager.LayoutParams getDragParams()
	{
		if (dragParams == null)
		{
			dragParams = new WindowManager.LayoutParams();

			dragParams.gravity = Gravity.TOP | Gravity.LEFT;

			dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

			dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (Build.VERSION.SDK_INT>=28)
			{
				dragParams.flags|=WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			}
			dragParams.format = PixelFormat.TRANSLUCENT;
			dragParams.windowAnimations = 0;

			dragParams.x = 0;
			dragParams.y = 0;
		}

		return dragParams;
	}


    /**
     * Same settings as getDragParams, but a separate object because each overlay window needs its
     * own x and y.
     */
    public final WindowManager.LayoutParams getIndicatorParams()
	{
		if (indicatorParams == null)
		{
			indicatorParams = new WindowManager.LayoutParams();

			indicatorParams.gravity = Gravity.TOP | Gravity.LEFT;

			indicatorParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			indicatorParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

			indicatorParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (Build.VERSION.SDK_INT>=28)
			{
				indicatorParams.flags|=WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			}
			indicatorParams.format = PixelFormat.TRANSLUCENT;
			indicatorParams.windowAnimations = 0;

			indicatorParams.x = 0;
			indicatorParams.y = 0;
		}

		return indicatorParams;
	}
	                                   
	/**
	 * Fetched fresh from the view's context on every call.
	 */
	public final WindowManager getWindowManager()
	{
		return ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE));
	}



	/**
	 * A down that starts a drag falls through into the move branch and is consumed there; move, up
	 * and cancel events are consumed only while dragging, and every other event goes to ListView
	 * so normal scrolling and clicks keep working.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				touchX = event.getX();
				touchY = event.getY();

				// A press during a drag, or while rows are still animating, goes to ListView
				// without starting a new drag.
				if (dragging || animating)
					return super.onTouchEvent(event);

				// get item number for touch xy
				downPosition = pointToPosition(getWidth() / 2, (int)touchY);
				if (downPosition >= 0)
				{
					// get item view for pos
					View item = getChildAt(downPosition - getFirstVisiblePosition());

					if (item != null)
					{
						// A row that is still showing its slide animation cannot be picked up.
						if(item.getAnimation()!=null)
							break;
						// Only a press inside the visible album-art image's horizontal span starts
						// a drag; a row without that image cannot be dragged.
						ImageView v = item.findViewById(R.id.img_listbrowseandroid_row_albumart);
						if(v!=null && v.getVisibility()==View.VISIBLE
								&& touchX>v.getLeft() && touchX<v.getLeft()+v.getWidth())
						{
							dragging = true;

							// Software layering plus a cleared and rebuilt drawing cache give a
							// fresh bitmap of the row as currently drawn; the bitmap is copied
							// because the cache is destroyed below.
							item.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							
							item.destroyDrawingCache();
							item.setDrawingCacheEnabled(false);
							item.setDrawingCacheEnabled(true);

							item.buildDrawingCache();
							
							getDragView().setBackgroundColor(Color.argb(200, 100, 100, 100));
							getDragView().setImageBitmap(Bitmap.createBitmap(item.getDrawingCache()));
							getDragView().setAlpha(200);
							int pos[] = new int[2];
							// pos[1] is the list's top within its window; it is added to
							// list-relative y values to place the overlay windows.
							getLocationInWindow(pos);
									LocationPrefs.checkMessage("Sortable y=" + pos[1]);
									// Centred horizontally, e.g. a 1080-pixel display and a
									// 1000-pixel row give x = 40.
									getDragParams().x = (context.getResources().getDisplayMetrics().widthPixels - item.getWidth()) / 2;
							getDragParams().y = (int) touchY - getDragView().getHeight() / 2 + pos[1];
							getWindowManager().addView(getDragView(), getDragParams());

							getIndicatorView().setBackgroundColor(Color.LTGRAY);

							Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
							item.destroyDrawingCache();
							item.setDrawingCacheEnabled(false);
							// The row height is divided by 20, e.g. 120 pixels becomes 6; the
							// SRC_ATOP tint then turns the drawn pixels plain light grey.
							Bitmap scaledbitmap=Bitmap.createScaledBitmap(bitmap, item.getWidth(), item.getHeight()/20,false);
							getIndicatorView().setImageBitmap(scaledbitmap);
							getIndicatorView().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
							getIndicatorParams().x = (context.getResources().getDisplayMetrics().widthPixels - item.getWidth()) / 2;
							// The marker starts just below the picked row.
							getIndicatorParams().y = item.getBottom() + pos[1];
							getWindowManager().addView(getIndicatorView(), getIndicatorParams());
						}
					}
				}
			}
			// fall through: a drag that has just started is updated like a move
			case MotionEvent.ACTION_MOVE:
			{
				if (dragging)
				{
					touchX = event.getX();
					touchY = event.getY();
					// Outside any row, the target is clamped: above the list to the first visible
					// row, below it or in a gap to the last visible row.
					targetPosition = pointToPosition(getWidth() / 2, (int)touchY);

					if (targetPosition < 0)
					{
						if (touchY < 0)
						{
							targetPosition = getFirstVisiblePosition();
						}
						else
						{
							targetPosition = getLastVisiblePosition();
						}
					}

					int pos[] = new int[2];
					getLocationInWindow(pos);
					// Only y follows the finger; x stays where ACTION_DOWN centred the view.
					getDragParams().y = (int) touchY - getDragView().getHeight() / 2 + pos[1];
					getWindowManager().updateViewLayout(getDragView(), getDragParams());

					int indicatorPos = pointToPosition(getWidth() / 2, (int)touchY);
					if (indicatorPos < 0)
					{
						if ((int)touchY < 0)
						{
							indicatorPos = getFirstVisiblePosition();
						}
						else
						{
							indicatorPos = getLastVisiblePosition();
						}
					}

					int pos2[] = new int[2];
					getLocationInWindow(pos2);
					View item2 = getChildAt(indicatorPos - getFirstVisiblePosition());
					int itemTop=0;
					if(item2!=null)
					{
						// When the target is at or below the start the marker sits at the bottom
						// of the target row, otherwise at its top, showing which side the dragged
						// row will land on.
						if(indicatorPos>=downPosition)
							itemTop=item2.getBottom() + pos2[1]-getIndicatorView().getHeight();
						else
							itemTop=item2.getTop() + pos2[1];
					}
					// itemTop stays 0 when the target has no child view, and the marker moves only
					// if its new y lies within the list's own vertical bounds.
					if (itemTop!=0)
					{
						int[] coords = new int[2];
						getLocationInWindow(coords);
						int top = coords[1];
						int bottom = top + getHeight();
						if(top<=itemTop && itemTop<=bottom)
						{
							getIndicatorParams().y = itemTop;
							getWindowManager().updateViewLayout(getIndicatorView(), getIndicatorParams());
						}
						
					}					
					// scroll the list while dragging near its top or bottom edge
					int UPPER_SCROLL_AREA_HEIGHT = getHeight() / 9;
					// Two bands at each edge: the outer ninth scrolls 24 dp per move event, the
					// rest of the outer quarter 8 dp; e.g. a 900-pixel list gives bands of 100 and
					// 225 pixels.
					int UPPER_SCROLL_SPEED_THRESHOLD = getHeight() / 4;
					int topPosition = getFirstVisiblePosition();
					// The middle visible row is the anchor, e.g. first 10 and last 20 give 15.
					int scrollPosition = topPosition + (getLastVisiblePosition()-topPosition)/2;

					int scroll = 0;
					if ((int)touchY > (getHeight() - UPPER_SCROLL_SPEED_THRESHOLD))
					{
					   if ((int)touchY > (getHeight() - UPPER_SCROLL_AREA_HEIGHT))
						{
						   scroll = -24;
						}
						else
						{
						   scroll = -8;
						}
					}
					else if ((int)touchY < UPPER_SCROLL_SPEED_THRESHOLD)
					{
						if ((int)touchY < UPPER_SCROLL_AREA_HEIGHT)
						{
							scroll = 24;
						}
						else
						{
							scroll = 8;
						}
					}

					if (scroll != 0)
					{
						View v = getChildAt(scrollPosition - topPosition);
						if (v != null)
						{
							// Re-places the anchor row with its top shifted by the scroll
							// converted to pixels; a negative value moves content up, bringing
							// later rows into view.
							int position = (int)(scroll * getResources().getDisplayMetrics().density + v.getTop());
							setSelectionFromTop(scrollPosition, position);
						}
					}

					return true;
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				if (dragging)
				{
					touchX = event.getX();
					touchY = event.getY();
					targetPosition = pointToPosition(getWidth() / 2, (int)touchY);

					if (targetPosition < 0)
					{
						if (touchY < 0)
						{
							targetPosition = getFirstVisiblePosition();
						}
						else
						{
							targetPosition = getLastVisiblePosition();
						}
					}

					// The overlays are removed before the rows start to slide.
					endDrag();
					
					//move animation
					if(targetPosition>downPosition)
					{
						View item1 = getChildAt(downPosition - getFirstVisiblePosition());
						View item2 = getChildAt(targetPosition - getFirstVisiblePosition());
						if (item1 != null && item2 != null)
						{
							item1.clearAnimation();

							Animation animation = new TranslateAnimation(0, item2.getLeft()-item1.getLeft(),
																		 0, item2.getTop()-item1.getTop());

							animation.setDuration(250);
							animation.setFillEnabled(true);
							// fillAfter keeps each row at its end offset once the 250 ms run is
							// over.
							animation.setFillAfter(true);
							animation.setAnimationListener(this);
							item1.startAnimation(animation);
						}
						// E.g. start 3, target 5: row 5 slides to row 4's place and row 4 to row
						// 3's.
						for(int i=targetPosition;i>downPosition;i--)
						{
					        item1=getChildAt(i-1 - getFirstVisiblePosition());
							item2 = getChildAt(i - getFirstVisiblePosition());
							if(item1 != null && item2 != null)
							{
								item2.clearAnimation();
	
								Animation animation = new TranslateAnimation(0, item1.getLeft()-item2.getLeft(), 0, item1.getTop()-item2.getTop());
	
								animation.setDuration(250);
								animation.setFillEnabled(true);
								animation.setFillAfter(true);
								animation.setAnimationListener(this);
								item2.startAnimation(animation);
							}
						}
					}
					else if(targetPosition<downPosition)
					{
						View item1 = getChildAt(downPosition - getFirstVisiblePosition());
						View item2 = getChildAt(targetPosition - getFirstVisiblePosition());
						if (item1 != null && item2 != null)
						{
							item1.clearAnimation();

							Animation animation = new TranslateAnimation(0, item2.getLeft()-item1.getLeft(),
																		 0, item2.getTop()-item1.getTop());

							animation.setDuration(250);
							animation.setFillEnabled(true);
							animation.setFillAfter(true);
							animation.setAnimationListener(this);
							item1.startAnimation(animation);
						}
						// E.g. start 5, target 3: row 3 slides to row 4's place and row 4 to row
						// 5's.
						for(int i=targetPosition;i<downPosition;i++)
						{
					        item1=getChildAt(i - getFirstVisiblePosition());
							item2 = getChildAt(i+1 - getFirstVisiblePosition());
							if(item1 != null && item2 != null)
							{
								item1.clearAnimation();

								Animation animation = new TranslateAnimation(0, item2.getLeft()-item1.getLeft(), 0, item2.getTop()-item1.getTop());

								animation.setDuration(250);
								animation.setFillEnabled(true);
								animation.setFillAfter(true);
								animation.setAnimationListener(this);
								item1.startAnimation(animation);
							}
						}
					}
					// When the target equals the start no animation runs, so the listener is not
					// called.
					return true;
				}
				break;
			}

			// Cancel drops the overlays without animating rows or notifying the listener.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			{
				if (dragging)
				{
					endDrag();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only the last finishing animation, when the counter reaches zero, removes pending handler
	 * posts, reports downPosition and targetPosition, and clears animating so new drags can start.
	 */
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		pendingAnimations--;
		if(pendingAnimations==0)
		{
			if(downPosition>=0&&targetPosition>=0)
			{
				handler.removeCallbacksAndMessages(null);
				listener.onSizeChanged(downPosition,targetPosition);
			}
			animating=false;
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	/**
	 * Each start counts one pending animation and reposts autoScrollTask 350 ms ahead, so only the
	 * most recent post survives; onAnimationEnd removes it if the last animation ends before then.
	 */
	@Override
	public final void onAnimationStart(Animation animation)
	{
		if(!animating)
			animating=true;
		pendingAnimations++;
		
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(autoScrollTask,350);
	}
}
