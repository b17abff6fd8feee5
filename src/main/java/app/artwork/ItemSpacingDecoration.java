/*
 * RecyclerView decoration that pads every item by the same spacing on all four sides. spacing is 0
 * until set, and neighbouring items end up twice spacing apart.
 */
package app.artwork;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import androidx.recyclerview.widget.RecyclerView.State;

public final class ItemSpacingDecoration extends ItemDecoration {
    public int spacing;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // set overwrites whatever the superclass call wrote into outRect.
        outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}
