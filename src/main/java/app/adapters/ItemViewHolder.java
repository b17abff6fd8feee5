/*
 * RecyclerView row holder with an icon and a title view. The constructor only hands the row view
 * to RecyclerView, so both fields stay null until assigned.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;

    public ItemViewHolder(View itemView) {
      super(itemView);
    }
}
