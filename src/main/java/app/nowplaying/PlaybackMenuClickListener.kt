/*
 * Carries out the playback menu choice picked in a dialog. The constructor stores the owning
 * now-playing fragment and an action number. onClick sends the matching request through that
 * fragment's deviceController and then dismisses the dialog. Two actions go further: one opens a
 * DAB tune-aid dialog and one opens the FM auto-preset dialog.
 */
package app.nowplaying

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.listeners.AutoPresetDialogFragment
import app.search.AlertDialogFragment
import app.ui.DismissListener
import app.settings.DismissListener2
import com.dalratix.av.musiccastcontroller.R

class PlaybackMenuClickListener : DialogInterface.OnClickListener {
    val owner: NowPlayingFragment
    val actionId: Int

    constructor(owner: NowPlayingFragment, actionId: Int) {
        this.actionId = actionId
        this.owner = owner
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any actionId other than 0 to 5 falls through to the last branch.
        when (actionId) {
            0 -> {
                owner.deviceController.sendPut(20483, "play")
                dialog.dismiss()
            }

            1 -> {
                owner.deviceController.sendGet(16402, null)
                dialog.dismiss()
            }

            2 -> {
                owner.deviceController.sendGet(16403, null)
                dialog.dismiss()
            }

            3 -> {
                // The start request is sent even when no dialog can be shown because the base
                // fragment is missing or detached.
                owner.deviceController.sendPut(16404, "start")
                val binding = owner.controlsBinding!!
                val baseFragment = binding.mBaseFragment
                if (null != baseFragment && null != baseFragment.activity) {
                    val tuneaidDialog = AlertDialogFragment(requireNotNull(baseFragment.activity))
                    // The binding receives the dialog and both text views. It is also the click
                    // listener for the back and next buttons, and DismissListener2 receives it for
                    // dismissal.
                    binding.playerState = tuneaidDialog
                    tuneaidDialog.setTitle(R.string.text_dab_tuneaid)
                    val activity = baseFragment.requireActivity()
                    val content = activity.layoutInflater.inflate(R.layout.view_tune_aid, null)
                    binding.secondaryStatusText = content.findViewById(R.id.text_tune_aid_value) as TextView
                    binding.statusText = content.findViewById(R.id.text_tune_aid_label) as TextView
                    val backButton = content.findViewById(R.id.btn_tune_aid_back) as ImageView
                    backButton.setOnClickListener(binding)
                    val nextButton = content.findViewById(R.id.btn_tune_aid_next) as ImageView
                    nextButton.setOnClickListener(binding)
                    tuneaidDialog.setContentView(content)
                    tuneaidDialog.setNegativeButton(R.string.text_cancel, DismissListener(25))
                    tuneaidDialog.dismissListener = DismissListener2(binding, 1)
                    tuneaidDialog.show(baseFragment.parentFragmentManager, "")
                }
                dialog.dismiss()
            }

            4 -> {
                owner.deviceController.sendPut(16404, "stop")
                dialog.dismiss()
            }

            5 -> {
                owner.deviceController.sendPut(16405, "fm")
                // The auto-preset dialog gets the control URL, the zone number and the band fm as
                // arguments.
                val autoPreset = AutoPresetDialogFragment()
                val arguments = Bundle()
                // currentHandle must be set here, or the !! throws before the auto-preset dialog
                // opens.
                arguments.putString("key_control_url", owner.currentHandle!!.controlUrl)
                arguments.putInt("key_zone_num", owner.zoneNum)
                arguments.putString("band", "fm")
                autoPreset.arguments = arguments
                autoPreset.show(owner.parentFragmentManager, "TunerAutoPresetFragment")
                dialog.dismiss()
            }

            else -> {
                // Sends fm on its own, without opening any follow-up dialog.
                owner.deviceController.sendPut(16406, "fm")
                dialog.dismiss()
            }
        }
    }
}
