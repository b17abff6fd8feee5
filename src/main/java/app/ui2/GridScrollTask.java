/*
 * Runs one of several actions on a sortable grid, chosen by an integer code given at construction.
 * Codes 0 and 3 call resetAnimatingIfIdle, codes 1 and 4 scroll up, and code 2 and every other
 * code scroll down. While the grid reports dragging, each scroll posts the grid's settleTask
 * (after an upward scroll) or cancelTask (after a downward one) on its UI handler 200 ms later.
 */
package app.ui2;

import com.dalratix.av.musiccastcontroller.views.SortableGridView;

import app.rooms.Checks;

public final class GridScrollTask implements Runnable {
    public final int action;

    public final SortableGridView gridView;

    public GridScrollTask(SortableGridView gridView, int action) {
        this.action = action;
        this.gridView = gridView;
    }

    @Override
    public final void run() {
        SortableGridView grid;
        // Odd cases scroll up, even cases scroll down; repeats while dragging
        switch (this.action) {
            // Codes 0 and 3 share this reset path and post nothing further.
            case 0:
                grid = this.gridView;
                SortableGridView.resetAnimatingIfIdle(grid);
                break;

            case 1:
                int scrollUpIndex = SortableGridView.DEFAULT_INDEX;
                SortableGridView scrollUpGrid = this.gridView;
                Checks.checkNotNullParameter(scrollUpGrid, "this$0");

                // A negative distance scrolls up; 400 is passed as the duration, longer than the
                // 200 ms repost delay below.
                scrollUpGrid.smoothScrollBy(-100, 400);
                // The follow-up task is posted only while dragging, so once the drag ends no more
                // work is queued from here.
                if (scrollUpGrid.dragging) {
                    grid = this.gridView;
                    grid.getUiHandler().postDelayed(grid.settleTask, 200L);
                }
                break;

            case 2:
                int scrollDownIndex = SortableGridView.DEFAULT_INDEX;
                SortableGridView scrollDownGrid = this.gridView;
                Checks.checkNotNullParameter(scrollDownGrid, "this$0");

                scrollDownGrid.smoothScrollBy(100, 400);
                if (scrollDownGrid.dragging) {
                    grid = this.gridView;
                    grid.getUiHandler().postDelayed(grid.cancelTask, 200L);
                }
                break;

            case 3:
                grid = this.gridView;
                SortableGridView.resetAnimatingIfIdle(grid);
                break;

            case 4:
                int repeatUpIndex = SortableGridView.DEFAULT_INDEX;
                SortableGridView repeatUpGrid = this.gridView;
                Checks.checkNotNullParameter(repeatUpGrid, "this$0");

                repeatUpGrid.smoothScrollBy(-100, 400);
                if (repeatUpGrid.dragging) {
                    grid = this.gridView;
                    grid.getUiHandler().postDelayed(grid.settleTask, 200L);
                }
                break;

            // Catches every code outside 0 to 4, so e.g. 5 or -1 scrolls down like code 2.
            default:
                int repeatDownIndex = SortableGridView.DEFAULT_INDEX;
                SortableGridView repeatDownGrid = this.gridView;
                Checks.checkNotNullParameter(repeatDownGrid, "this$0");

                repeatDownGrid.smoothScrollBy(100, 400);
                if (repeatDownGrid.dragging) {
                    grid = this.gridView;
                    grid.getUiHandler().postDelayed(grid.cancelTask, 200L);
                }
                break;
        }

    }
}
