package app.setup

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Watches the room name of the wizard's rename page: the next button works only while a name is
 * entered.
 */
class RoomNameWatcher(val fragment: DeviceSetupFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val next = fragment.bindingRename.second as TextView
        val hasName = !s.isNullOrBlank()
        next.isEnabled = hasName
        next.alpha = if (hasName) 1.0f else 0.3f
    }
}
