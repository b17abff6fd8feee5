/*
 * RecyclerView view holder whose icon and label fields stay null until the adapter that creates it
 * assigns them.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;

    public LabelViewHolder(View view) {
        super(view);
    }
}
