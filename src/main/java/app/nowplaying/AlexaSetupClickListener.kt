/*
 * Handles button presses in dialogs shown from the routine screen, choosing its behaviour from the
 * action code given at construction. Codes 0 and 1 read a stored token and its last update time
 * from private preferences. When the token is under an hour old, they pass it with a base URL to
 * the fragment to send scenes or presets; otherwise they set a flag on the activity and ask the
 * fragment to refresh the token. Codes 2 and 3 open the setup dialog fragment, and any other code
 * opens a web page in a viewer.
 */
package app.nowplaying

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.alexa.EndpointConfig
import app.device.ConnectionUtils
import app.search.AlertDialogFragment
import app.ui.AlexaSetupFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class AlexaSetupClickListener(val fragment: RoutineFragment, val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog:DialogInterface, which:Int) {
        // This is the default base URL; it is replaced by the configured endpoint only when cloud
        // access is enabled for the activity.
        var prefixUrl = "https://api.vendor.example/v1/"
        when (action) {
            0 -> {
                // A detached fragment has no activity, so the click is ignored here instead of
                // failing later.
                val act = fragment.activity ?: return
                val preferences = fragment.requireActivity().getSharedPreferences("alexa_setup.dat",
                        Context.MODE_PRIVATE)
                val now = System.currentTimeMillis()
                val lastTimestamp = preferences.getLong("updated_time", 0L)
                // A missing timestamp reads as 0, so a token that was never saved counts as
                // expired. For example, a token saved 30 minutes ago gives 1,800,000 ms, which is
                // below the 3,600,000 ms limit, so the stored token is reused.
                if (now - lastTimestamp >= 3600000) { // 1 hour
                    // Setup is refused while any room is hidden
                    for (i in 0 until fragment.getDeviceController().clientManager.getRoomCount()) {
                        // Null room slots are skipped, and only a room that is controllable yet
                        // hidden stops the refresh and shows the error dialog.
                        val mc = fragment.getDeviceController().clientManager.getRoom(i) ?: continue
                        if (mc.isControllable() && !mc.isRoomVisible()) {
                            val cancelFragment = AlertDialogFragment(act)
                            cancelFragment.setTitle(R.string.text_alexa_setup_error)
                            cancelFragment.setMessage(R.string.text_error_desc_limitation_by_hidden_room)
                            cancelFragment.setPositiveButton(R.string.text_ok, DialogDismissListener2(26))
                            cancelFragment.show(fragment.parentFragmentManager, "")
                            return
                        }
                    }
                    (fragment.activity as MainActivity).isVolumeLocked = true
                    fragment.refreshAlexaToken()
                    return
                }
                if (ConnectionUtils.isCloudEnabled(act)) {
                    prefixUrl = EndpointConfig.getBaseUrl(act)
                }
                // If no token was ever stored, the fragment receives null.
                fragment.sendPresetScenes(preferences.getString("alexa_token", null), prefixUrl)
            }
            1 -> {
                val act = fragment.activity ?: return
                val preferences = fragment.requireActivity().getSharedPreferences("alexa_setup.dat",
                        Context.MODE_PRIVATE)
                val now = System.currentTimeMillis()
                val lastTimestamp = preferences.getLong("updated_time", 0L)
                // The one-hour rule is the same as in action 0, but the branches are reversed and
                // no hidden-room check is made.
                if (now - lastTimestamp < 3600000) { // 1 hour
                    if (ConnectionUtils.isCloudEnabled(act)) {
                        prefixUrl = EndpointConfig.getBaseUrl(act)
                    }
                    fragment.pushCcsPresets(preferences.getString("alexa_token", null), prefixUrl)
                } else {
                    (act as MainActivity).isPlaybackPaused = true
                    fragment.refreshAlexaToken()
                }
            }
            2 -> {
                val bundle = Bundle()
                val mainFragment = AlexaSetupFragment()
                bundle.putString("setup_target", "target_alexa")
                mainFragment.arguments = bundle
                mainFragment.show(fragment.parentFragmentManager, "AlexaSetupFragment")
            }
            3 -> {
                val bundle = Bundle()
                val mainFragment = AlexaSetupFragment()
                bundle.putString("setup_target", "target_alexa")
                mainFragment.arguments = bundle
                mainFragment.show(fragment.parentFragmentManager, "AlexaSetupFragment")
                // Unlike action 2, this case also dismisses the calling dialog.
                dialog.dismiss()
            }
            else -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val link = "https://alexa.amazon.com/?fragment=skills/dp/B078JZM5QR/?ref-suffix=ss_copy"
                intent.data = Uri.parse(link)
                fragment.startActivity(intent)
                dialog.dismiss()
            }
        }
    }
}
