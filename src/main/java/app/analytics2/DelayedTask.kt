package app.analytics2

import android.os.Handler
import app.ui.AccountListDialog
import app.ui2.CustomProgressDialog

/**
 * Waits for a room that was just switched on (kind 1): the progress dialog advances once a second,
 * and after [steps] seconds it closes and the account screen of [serviceId] opens.
 */
class DelayedTask(
    val dialog: CustomProgressDialog,
    val steps: Int,
    val handler: Handler,
    val fragment: AccountListDialog,
    val serviceId: String,
    val kind: Int
) : Runnable {
    override fun run() {
        // Closing the dialog cancels the wait.
        if (!dialog.isShowing) {
            return
        }
        val bar = dialog.horizontalProgress
        val progress = (bar?.progress ?: 0) + 1
        bar?.progress = progress
        if (progress < steps) {
            handler.postDelayed(this, 1000L)
            return
        }
        dialog.dismiss()
        if (fragment.activity != null) {
            fragment.openAccountManage(serviceId)
        }
    }
}
