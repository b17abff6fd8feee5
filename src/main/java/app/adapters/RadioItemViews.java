/*
 * Plain holder for a radio-button row with title and subtitle texts.
 */
package app.adapters;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

public final class RadioItemViews {
    public AppCompatRadioButton radioButton;
    public TextView subtitle;
    public TextView title;
}
