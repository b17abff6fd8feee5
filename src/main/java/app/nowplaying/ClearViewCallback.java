/*
 * Reorders routines by vertical drag and keeps the fragment's routine list and the adapter in step
 * on each move. The new order is stored once the gesture finishes. onMove runs for every step of a
 * drag and clearView runs once at its end, so saving and reloading happen once per drag rather
 * than once per swap.
 */
package app.nowplaying;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratix.av.musiccastcontroller.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

/**
 * Drag support of the routine list: rows move up and down, and once a drag ends the new order is
 * saved and the list reloaded.
 */
public final class ClearViewCallback extends ItemTouchHelper.SimpleCallback {
    public final RoutineFragment fragment;

    public ClearViewCallback(final RoutineFragment fragment) {
        // Drags go only up and down. Passing 0 as the swipe directions disables swiping, so
        // onSwiped has nothing to do.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.fragment = fragment;
    }

    /**
     * Swaps the two routines in the fragment's list and in the adapter. The all-off routine at
     * position 0 stays first.
     */
    @Override
    public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
        final int from = viewHolder.getBindingAdapterPosition();
        final int to = target.getBindingAdapterPosition();
        // A holder that is no longer bound reports -1, and this check rejects it too.
        if (from <= 0 || to <= 0) {
            return false;
        }
        Collections.swap(fragment.routines, from, to);
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public final void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }

    @Override
    public final void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        final View itemView = viewHolder.itemView;
        final int previousElevationId = R.id.item_touch_helper_previous_elevation;
        final Object tag = itemView.getTag(previousElevationId);
        // The saved elevation comes back only when the helper stored a Float under its tag. The
        // tag is cleared either way, so a reused row starts fresh.
        if(tag instanceof Float) {
            final float elevation = (float)tag;
            ViewCompat.setElevation(itemView, elevation);
        }
        itemView.setTag(previousElevationId, (Object)null);
        // This override does not call the base clearView, so it resets translation and alpha
        // itself to undo the drag visuals.
        itemView.setTranslationX(0.0f);
        itemView.setTranslationY(0.0f);
        itemView.setAlpha(1.0f);
        final int routineNone = RoutineFragment.ROUTINE_NONE;
        final RoutineFragment fragment = this.fragment;
        // Saving comes before reloading, so the swapped order is stored before the list is
        // rebuilt. This also runs after a drag that moved nothing.
        fragment.saveRoutines();
        fragment.reloadRoutines();
    }
}
