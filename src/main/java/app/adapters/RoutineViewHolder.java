/*
 * RecyclerView view holder for a routine row; RoutineAdapter assigns all five view fields right
 * after construction, so they are null before that.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RoutineViewHolder extends RecyclerView.ViewHolder {
    public View editButton;
    public ImageView icon;
    public TextView name;
    public TextView room;
    public TextView source;

    public RoutineViewHolder(View view) {
        super(view);
    }
}
