package app.setup

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner

/**
 * Name suggestions of the wizard's rename page: a picked suggestion becomes the room name.
 */
class SpinnerItemListener(val spinner: Spinner, val fragment: DeviceSetupFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val name = spinner.getItemAtPosition(position)?.toString() ?: return
        val field = fragment.bindingRename.third as EditText
        field.setText(name)
        field.setSelection(name.length)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
