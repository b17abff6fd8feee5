/*
 * Holds references to a list row's title, check box, progress bar and icon views, with no
 * behaviour of its own.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class ListItemHolder {
    public TextView title;
    public AppCompatCheckBox checkBox;
    public ProgressBar progressBar;
    public ImageView icon;
}
