package app.settings

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import app.setup.DeviceSetupFragment
import com.dalratix.av.musiccastcontroller.activity.MainActivity

/**
 * Back key handler of several full-screen dialogs; kind picks the target type: 0 MainActivity (the
 * splash), 1 DeviceSetupFragment, any other value a DialogFragment (2 AlreFenDialogFragment, 3
 * GroupChildSelectFragment, 4 PlayQueueDialogFragment, 5 SoundProgramSelectDialog). Only the
 * key-up of Back is consumed; every other key keeps the dialog's default handling.
 */
class DialogKeyListener(val kind: Int, val target: Any) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (kind == 1) {
            // The setup wizard asks before it is left.
            return (target as DeviceSetupFragment).onKey(dialog, keyCode, event)
        }
        if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_UP) {
            return false
        }
        when (kind) {
            // Back on the splash leaves the app, since nothing lies behind it yet.
            0 -> (target as MainActivity).exitApp()
            else -> (target as DialogFragment).dismiss()
        }
        return true
    }
}
