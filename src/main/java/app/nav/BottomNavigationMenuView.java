/*
 * Splits the available width among the bottom navigation item views and places them side by side.
 * onMeasure takes the item count from M.getItems(), computes one width per child into itemWidths,
 * measures each visible child at exactly that width, and sizes itself to their sum. onLayout then
 * places the visible children in a row using those measured widths, starting from the right edge
 * in right-to-left layouts. The four width limits are dimension resources read once in the
 * constructor.
 */
package app.nav;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.navigation.f_2;
import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import menu.Event;

import app.animation2.BluetoothFragment;
import app.animation2.GlobalSettingFragment;

public final class BottomNavigationMenuView extends f_2 {

    public boolean shifting;
    public final java.util.ArrayList<Integer> itemWidths = new java.util.ArrayList<>();
    public final int itemMaxWidth;
    public final int itemMinWidth;
    public final int activeItemMaxWidth;
    public final int activeItemMinWidth;

    public BottomNavigationMenuView(Context context) {
        super(context);
        // Wrap-content size with centre gravity, so when the items' total width is less than a
        // FrameLayout parent's, the menu sits in its middle.
        FrameLayout.LayoutParams inLp = new FrameLayout.LayoutParams(-2, -2);
        inLp.gravity = Gravity.CENTER;
        setLayoutParams(inLp);
        Resources res = getResources();
        itemMaxWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        itemMinWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        activeItemMaxWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        activeItemMinWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }

    @Override
    public final FillHeightNavView e(Context context) {
        // Each item view is a FillHeightNavView of kind 0, which measures exactly like its
        // superclass.
        return new FillHeightNavView(context, 0);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // bottom is the view's height; every child is laid out from 0 to that height.
        int bottom = b - t;
        int nextStepX = 0;
        int right = r - l;
        int count = getChildCount();
        int currentCount = 0;
        while (currentCount < count) {
            View childAt = getChildAt(currentCount);
            // 8 is View.GONE. Gone children take no space and do not advance nextStepX.
            if (childAt.getVisibility() != 8) {
                WeakHashMap weakHashMap = GlobalSettingFragment.viewMap;
                int layoutDirection = BluetoothFragment.getLayoutDirection(this);
                // en RTL los hijos se colocan desde la derecha
                if (layoutDirection == 1) {
                    int width = childAt.getMeasuredWidth();
                    // Example: with right = 300 and two children 100 wide, the first spans 200–300
                    // and the second 100–200.
                    int rightBound = right - nextStepX;
                    childAt.layout(rightBound - width, 0, rightBound, bottom);
                } else {
                    int leftBound = nextStepX;
                    int rightBound = childAt.getMeasuredWidth() + nextStepX;
                    childAt.layout(leftBound, 0, rightBound, bottom);
                }
                // Both directions advance by the child's measured width, the value set by
                // onMeasure.
                nextStepX += childAt.getMeasuredWidth();
            }
            currentCount++;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int activeWidth = activeItemMaxWidth;
        Event eventManager = M;
        int widthMeasure = View.MeasureSpec.getSize(widthMeasureSpec);
        List visibleItems = eventManager.getItems();
        // size collection
        int size = visibleItems.size();
        int childCount = getChildCount();
        ArrayList itemWidths = this.itemWidths;
        // Cleared on every pass because entries are added by child index and read back by that
        // same index below.
        itemWidths.clear();
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY, so every child is given exactly this view's full
        // height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, 1073741824);
        int minDivisor = 1;
        // Takes the shifting path only when f_2.f(p, size) is true and shifting is set; otherwise
        // every item gets the same width.
        if (f_2.f(p, size) && shifting) {
            // el elemento seleccionado recibe más ancho que los demás
            View childAt = getChildAt(s);
            int min = activeItemMinWidth;
            int visibility = childAt.getVisibility();
            int min_width;
            if (visibility != 8) {
                // Integer.MIN_VALUE is MeasureSpec.AT_MOST, letting the child at index s report
                // its preferred width up to activeItemMaxWidth.
                int spec = View.MeasureSpec.makeMeasureSpec(activeWidth, Integer.MIN_VALUE);
                childAt.measure(spec, heightSpec);
                min_width = Math.max(min, childAt.getMeasuredWidth());
            } else {
                min_width = min;
            }
            int visibility2 = childAt.getVisibility();
            int selectedVisible = 1;
            if (visibility2 != 8) {
            } else {
                selectedVisible = 0;
            }
            // inactiveCount is size minus one when the child at s is visible, and size itself when
            // it is gone.
            int inactiveCount = size - selectedVisible;
            int width_active = widthMeasure - inactiveCount * itemMinWidth;
            // Example: widthMeasure 400, size 4, itemMinWidth 56, activeWidth 168, min_width 120.
            // Then width_active = 400 - 3*56 = 232 and activeItemWidth = min(232, 120, 168) = 120.
            int activeItemWidth = Math.min(Math.min(width_active, min_width), activeWidth);
            int remaining = widthMeasure - activeItemWidth;
            int divisor = minDivisor;
            // Falls back to dividing by 1 so that zero inactive items does not cause a division by
            // zero.
            if (inactiveCount != 0) {
                divisor = inactiveCount;
            }
            int width_inactive = Math.min(remaining / divisor, itemMaxWidth);
            // Pixels left over by integer division. Continuing the example, remaining 280 / 3 = 93
            // (if itemMaxWidth allows it), leaving 280 - 279 = 1.
            int remaining_items = remaining - width_inactive * inactiveCount;
            int k = 0;
            while (k < childCount) {
                int i = 0;
                if (getChildAt(k).getVisibility() != 8) {
                    if (k == s) {
                        i = activeItemWidth;
                    } else {
                        i = width_inactive;
                    }
                    int width_inactiveR;
                    // Leftover pixels go one each to visible children in index order, whether
                    // active or not. In the example, the first visible child gets one extra pixel.
                    if (remaining_items > 0) {
                        width_inactiveR = i + 1;
                        remaining_items--;
                    } else {
                        width_inactiveR = i;
                    }
                    i = width_inactiveR;
                }
                // Gone children still get an entry, set to 0, so list indexes stay aligned with
                // child indexes.
                itemWidths.add(i);
                k++;
            }
        } else {
            int itemCount = size;
            int divisor = minDivisor;
            if (itemCount != 0) {
                divisor = itemCount;
            }
            int width_inactiveR;
            // Example: widthMeasure 400, size 3, activeWidth 168 gives min(133, 168) = 133 and
            // remaining = 400 - 399 = 1, so the first visible child gets 134.
            int activeWidth2 = Math.min(widthMeasure / divisor, activeWidth);
            int remaining = widthMeasure - activeWidth2 * itemCount;
            int k = 0;
            while (k < childCount) {
                int itemWidth = 0;
                if (getChildAt(k).getVisibility() != 8) {
                    if (remaining > 0) {
                        width_inactiveR = activeWidth2 + 1;
                        remaining--;
                    } else {
                        width_inactiveR = activeWidth2;
                    }
                    itemWidth = width_inactiveR;
                }
                itemWidths.add(itemWidth);
                k++;
            }
        }
        int items = 0;
        int measuredWidthTotal = 0;
        while (items < childCount) {
            View childAt2 = getChildAt(items);
            if (childAt2.getVisibility() != 8) {
                // Measures each visible child at exactly its computed width, and copies the result
                // into its layout params so the width is kept in later passes.
                childAt2.measure(View.MeasureSpec.makeMeasureSpec(((Integer) itemWidths.get(items)).intValue(), 1073741824), heightSpec);
                ViewGroup.LayoutParams layoutParams = childAt2.getLayoutParams();
                layoutParams.width = childAt2.getMeasuredWidth();
                measuredWidthTotal += childAt2.getMeasuredWidth();
            }
            items++;
        }
        // Own width is the sum of the visible children's widths, not the offered width, so
        // together with the centred gravity the row sits in the middle of its parent.
        setMeasuredDimension(measuredWidthTotal, View.MeasureSpec.getSize(heightMeasureSpec));
    }
}
