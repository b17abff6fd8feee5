package app.setup

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/**
 * Buttons of the setup wizard's own dialogs: kind 0 opens the location settings (the Wi-Fi scan
 * needs location on API 23 to 28), kind 1 the Wi-Fi settings, and kind 2 leaves the wizard.
 */
class SetupDialogClickListener(val fragment: DeviceSetupFragment, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            1 -> fragment.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            else -> fragment.dismiss()
        }
        dialog.dismiss()
    }
}
