package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.c1_2;

/**
 * Routine row views, which RoutineAdapter fills in right after inflating.
 */
public final class RoutineViewHolder extends c1_2 {
    public View editButton;
    public ImageView icon;
    public TextView name;
    public TextView room;
    public TextView source;

    public RoutineViewHolder(View view) {
        super(view);
    }
}
