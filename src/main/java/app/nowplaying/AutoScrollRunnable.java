/*
 * Keeps nudging the owner's nested scroll view by one general_10 dimension step: down for
 * direction 0 and up for any other value. Each run reposts itself to the owner's main handler
 * after 100 ms, so scrolling repeats until the runnable is removed from that handler.
 */
package app.nowplaying;

import androidx.core.widget.NestedScrollView;

import com.dalratix.av.musiccastcontroller.R;

public final class AutoScrollRunnable implements Runnable {
    public final int direction;
    public final SourceFragment owner;

    public AutoScrollRunnable(final SourceFragment owner, final int direction) {
        this.direction = direction;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.direction) {
            case 0: {
                final NestedScrollView nestedScroll = this.owner.nestedScroll;
                // When there is no scroll view, the scroll is skipped but the runnable still
                // schedules itself again.
                if (nestedScroll != null) {
                    nestedScroll.smoothScrollBy(0, (int)this.owner.getResources().getDimension(R.dimen.general_10));
                }
                this.owner.mainHandler.postDelayed((Runnable)this, 100L);
                return;
            }
            default: {
                final NestedScrollView nestedScroll = this.owner.nestedScroll;
                if (nestedScroll != null) {
                    nestedScroll.smoothScrollBy(0, (int)-this.owner.getResources().getDimension(R.dimen.general_10));
                }
                this.owner.mainHandler.postDelayed((Runnable)this, 100L);
                return;
            }
        }
    }
}
