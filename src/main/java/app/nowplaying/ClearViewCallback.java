package app.nowplaying;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.c1_2;

import com.dalratix.av.musiccastcontroller.R;

import app.rooms.x_2;

import java.util.WeakHashMap;

import app.animation2.w0_2;

public final class ClearViewCallback extends androidx.recyclerview.widget.w_2 {
    public final RoutineFragment fragment;

    public ClearViewCallback(final RoutineFragment fragment) {
        this.fragment = fragment;
        this.a = -1;
    }

    @Override
    public final void a(final RecyclerView recyclerView, final c1_2 viewHolder) {
        x_2.j(recyclerView, "recyclerView");
        x_2.j(viewHolder, "viewHolder");
        final View itemView = viewHolder.a;
        final int previousElevationId = R.id.item_touch_helper_previous_elevation;
        final Object tag = itemView.getTag(previousElevationId);
        // The saved elevation is restored only when the tag holds a Float. The tag is cleared
        // either way, so a stale value is never reused.
        if(tag instanceof Float) {
            final float elevation = (float)tag;
            final WeakHashMap animatorMap = w0_2.a;
            p0.k0_2.s(itemView, elevation);
        }
        itemView.setTag(previousElevationId, (Object)null);
        // Resets offsets and alpha to their defaults so a recycled row does not keep the drag
        // appearance.
        itemView.setTranslationX(0.0f);
        itemView.setTranslationY(0.0f);
        itemView.setAlpha(1.0f);
        final int routineNone = RoutineFragment.ROUTINE_NONE;
        final RoutineFragment fragment = this.fragment;
        // Save comes before reload. Reversed, the reload would run before the current list is
        // persisted.
        fragment.saveRoutines();
        fragment.reloadRoutines();
    }
}
