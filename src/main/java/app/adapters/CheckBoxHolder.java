/*
 * Plain holder for one checkbox view, which other code fills in and reads.
 */
package app.adapters;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class CheckBoxHolder {
    public AppCompatCheckBox checkBox;
}
