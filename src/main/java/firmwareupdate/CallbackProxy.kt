package firmwareupdate

import android.content.DialogInterface

/**
 * Dismiss listener of the update result dialogs (kind 0 success, 1 failure): once the result has
 * been read, the update panel behind it closes too.
 */
class CallbackProxy(private val owner: FirmwareUpdateDialog, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // The failure dialog's OK (DialogClickListener kind 5) may already have closed the panel.
        if (owner.isAdded) {
            owner.dismissAllowingStateLoss()
        }
    }
}
