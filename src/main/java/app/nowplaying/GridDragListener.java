/*
 * Drives drag-and-drop reordering of the source grid in the owning SourceFragment. A drag counts
 * as active while owner.dragPosition is non-negative. On start, the dragged item is selected;
 * during moves, the SortableGridView animates the item toward the cell under the pointer and
 * auto-scrolls through the owner's handler tasks near the top or bottom fifth of the scroll view.
 * On drop or end, the selection, drag position and pending callbacks are cleared. hasMoved records
 * whether the pointer ever left the starting cell.
 */
package app.nowplaying;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;

import com.google.android.material.appbar.AppBarLayout;
import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.views.SortableGridView;

import app.rooms.Checks;
import app.items.SourceItem;

public final class GridDragListener implements View.OnDragListener {
    /**
     * Reset on each drag start and set on the first move onto a different cell.
     */
    public boolean hasMoved;
    public final SourceFragment owner;

    public GridDragListener(SourceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        Checks.checkNotNullParameter(view, "view");
        Checks.checkNotNullParameter(dragEvent, "dragEvent");
        Handler handler = owner.mainHandler;
        // Full handling applies only while a drag from the grid is active and the event targets
        // gridView1; otherwise only a drop is acted on below.
        if (owner.dragPosition >= 0 && view.getId() == R.id.gridView1) {
            int action = dragEvent.getAction();
            // Action codes follow DragEvent: 1 started, 2 location, 3 drop, 4 ended, 6 exited.
            if (action != 1) {
                if (action != 2) {
                    if (action != 3) {
                        if (action != 4) {
                            if (action == 6) {
                                // Leaving the view stops any auto-scroll task already posted.
                                handler.removeCallbacksAndMessages(null);
                            }
                        } else {
                            // On ended, cleanup runs only if the drop branch has not already
                            // cleared selectedParam.
                            if (owner.selectedParam != null) {
                                handler.removeCallbacksAndMessages(null);
                                owner.selectedParam = null;
                                owner.dragPosition = -1;
                                owner.updateSourceSelection();
                            }
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        owner.selectedParam = null;
                        owner.dragPosition = -1;
                        owner.updateSourceSelection();
                        if (!hasMoved) {
                            AbsListView grid = owner.sourceGrid;
                            Checks.checkNotNull(grid);
                            grid.pointToPosition((int) dragEvent.getX(), (int) dragEvent.getY());
                        }
                    }
                } else {
                    AbsListView grid = owner.sourceGrid;
                    Checks.checkNotNull(grid);
                    int target = grid.pointToPosition((int) dragEvent.getX(), (int) dragEvent.getY());
                    int dragPos = owner.dragPosition;
                    // Once set, hasMoved stays true until the next drag start.
                    if (dragPos != target) {
                        hasMoved = true;
                    }

                    // A reorder needs both cells to be valid and distinct, since pointToPosition
                    // gives a negative value when no item is under the point. The animating flag
                    // stops a new reorder from starting while one is running.
                    if (dragPos >= 0 && target >= 0 && dragPos != target) {
                        SortableGridView sortableGrid = owner.sourceGrid;
                        Checks.checkNotNull(sortableGrid);
                        if (!sortableGrid.animating) {
                            sortableGrid.animating = true;
                            sortableGrid.toPosition = target;
                            sortableGrid.fromPosition = dragPos;
                            sortableGrid.animateReorder();
                        }
                    }

                    View scrollView = owner.nestedScroll;
                    Checks.checkNotNull(scrollView);
                    int scrollY = scrollView.getScrollY();
                    float touchY = dragEvent.getY();
                    View gridView = owner.sourceGrid;
                    Checks.checkNotNull(gridView);
                    // This is the pointer's y within the scroll view's visible frame: the
                    // grid-relative y plus the grid's top, minus the scroll offset. For example, a
                    // touch at 500, a grid top of 200 and a scroll of 300 give 400. In a
                    // 1000-pixel-high scroll view, 400 is below 800 and not under 200, so no
                    // scrolling is posted.
                    int y = (int) (touchY + gridView.getTop() - scrollY);
                    scrollView = owner.nestedScroll;
                    Checks.checkNotNull(scrollView);
                    // In the bottom fifth, the app bar is collapsed and secondaryTask is reposted.
                    // Removing callbacks first keeps a single task queued.
                    if (y > scrollView.getHeight() * 4 / 5) {
                        AppBarLayout appBar = owner.appBar;
                        if (appBar != null) {
                            appBar.setExpanded(false);
                        }

                        handler.removeCallbacksAndMessages(null);
                        handler.post(owner.secondaryTask);
                    } else {
                        scrollView = owner.nestedScroll;
                        Checks.checkNotNull(scrollView);
                        int topArea = scrollView.getHeight() / 5;
                        // Callbacks are cleared in both branches, so a pointer in the middle band
                        // stops any auto-scroll.
                        handler.removeCallbacksAndMessages(null);
                        // Near the top edge: scroll up while dragging
                        if (y < topArea) {
                            handler.post(owner.primaryTask);
                        }
                    }
                }
            } else {
                // On drag start, the dragged item's param is stored so updateSourceSelection can
                // highlight it.
                owner.selectedParam = ((SourceItem) owner.sourceItems.get(owner.dragPosition)).param;
                owner.updateSourceSelection();
                hasMoved = false;
            }
        } else if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            // A drop outside the active-drag case still clears the selection and drag state.
            handler.removeCallbacksAndMessages(null);
            owner.selectedParam = null;
            owner.dragPosition = -1;
            owner.updateSourceSelection();
        }
        // Returning true for every event, including the start, keeps this view receiving the rest
        // of the drag.
        return true;
    }
}
