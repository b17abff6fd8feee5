/*
 * Reacts to a spinner choice by copying it into an edit box and storing it on a target. Modes 0
 * and 1 look up the title that goes with the chosen icon and store the icon's status code in a
 * SelectionHolder. Every other mode stores the chosen string as a RoomSettingsFragment's
 * pendingName.
 */
package app.rooms

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import app.alexa.DeviceState
import app.util.SelectionHolder
import app.items.IconItem
import app.ui.RoomSettingsFragment

class SpinnerItemSelectionListener(
    @JvmField val spinner: Spinner,
    @JvmField val editText: EditText,
    @JvmField val target: Any,
    @JvmField val mode: Int
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                // The first event while the spinner is not focusable only makes it focusable, so
                // that event writes nothing. After that, position 0 never writes anything.
                if (!spinner.isFocusable) {
                    spinner.isFocusable = true
                } else if (0 < position) {
                    val item = adapterView.selectedItem as IconItem
                    // If no title matches, the edit box keeps its text, but the status code is
                    // still stored.
                    titleOf(item.iconRes)?.let { editText.setText(it) }
                    val holder = target as SelectionHolder
                    holder.value = DeviceState.toStatusCode(item.iconRes)
                }
            }
            1 -> {
                if (!spinner.isFocusable) {
                    spinner.isFocusable = true
                } else if (0 < position) {
                    val item = adapterView.selectedItem as IconItem
                    titleOf(item.iconRes)?.let { editText.setText(it) }
                    val holder = target as SelectionHolder
                    holder.value = DeviceState.toStatusCode(item.iconRes)
                }
            }
            else -> {
                if (!spinner.isFocusable) {
                    spinner.isFocusable = true
                } else if (0 < position) {
                    val name = adapterView.selectedItem as String
                    editText.setText(name)
                    val fragment = target as RoomSettingsFragment
                    fragment.pendingName = name
                }
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
    }

    /** The routine title (string resource) that goes with a routine icon drawable, if any. */
    private fun titleOf(iconRes: Int): Int? {
        // A reverse lookup: keys are titles and values are icons. The first entry whose icon
        // matches wins.
        for (entry in (DeviceState.routineTitles as Map<*, *>).entries) {
            if ((entry.value as Number).toInt() == iconRes) {
                return (entry.key as Number).toInt()
            }
        }
        return null
    }
}
