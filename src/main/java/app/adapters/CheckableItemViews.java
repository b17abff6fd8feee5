/*
 * Plain holder for the views of a checkable row: a container, a checkbox, two icons and a text
 * label.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

public final class CheckableItemViews {
    public AppCompatCheckBox checkBox;
    public View container;
    public ImageView icon;
    public ImageView icon2;
    public AppCompatTextView text;
}
