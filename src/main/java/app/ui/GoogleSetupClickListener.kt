/*
 * Handles a button on a dialog shown by AlexaRegistrationDialogFragment, with the behaviour fixed
 * by action at construction. Action 0 dismisses and launches the given package or its market page,
 * and action 1 only dismisses. Any other value fetches the account's device list from the ccs
 * endpoint using the owner's token and uid.
 */
package app.ui

import android.content.DialogInterface
import android.view.View
import app.rooms.TunerScope
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class GoogleSetupClickListener(
    val owner: AlexaRegistrationDialogFragment,
    val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (this.action) {
            0 -> {
                di.dismiss()
                val mainActivity: MainActivity = owner.activity as MainActivity
                mainActivity.launchAppOrMarket("com.google.android.apps.chromecast.app", null)
            }
            1 -> {
                di.dismiss()
                if ("target_google" != owner.targetType) return
            }
            else -> {
                val accessToken: String? = owner.accessToken
                val uuid: String? = owner.uid
                // Without a token or uid nothing happens, and the dialog is not dismissed.
                if (accessToken == null) return
                if (uuid == null) return
                // The progress view is made visible before the request is launched.
                owner.progressView!!.visibility = View.VISIBLE
                val ccsClient = owner.ccsClient!!
                TunerScope(
                    ccsClient,
                    ccsClient.serviceName + "ccs/devices?access_token=" + accessToken + "&uid=" + uuid,
                    null,
                    49410
                ).launch()
            }
        }
    }
}
