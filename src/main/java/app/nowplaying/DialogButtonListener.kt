/*
 * Handles a button press in a dialog owned by a RoomListFragment, choosing the action from the
 * kind given at construction rather than from the pressed button. Kind 0 shows the rooms progress
 * bar if a RoomsFragment is found, then clears the selection in MainActivity. Kind 1 opens a help
 * page and logs a "web" event. Any other kind only clears the selection. Every branch dismisses
 * the dialog.
 */
package app.nowplaying

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class DialogButtonListener(private val fragment: RoomListFragment, private val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The which argument is never read, so one listener instance always runs the same branch
        // whichever button was pressed.
        when (kind) {
            0 -> {
                // Show the rooms progress indicator before clearing the selection
                val item = fragment.parentFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
                if (item != null) {
                    // Throws if the RoomsFragment is present but its progressBar is null; a
                    // missing fragment just skips this step.
                    item.progressBar!!.visibility = View.VISIBLE
                }

                (fragment.activity as MainActivity).clearSelection()
                dialog.dismiss()
            }

            1 -> {
                // Open the online help and log it
                val intent1 = Intent()
                intent1.action = Intent.ACTION_VIEW
                intent1.data = Uri.parse("https://manual.vendor.example/av/mc/help/")
                fragment.startActivity(intent1)
                dialog.dismiss()

                val bundle1 = Bundle()
                bundle1.putString("action", "help")
                bundle1.putString("param1", "main")
                (fragment.analytics!!.second as FirebaseAnalytics).logEvent("web", bundle1)
            }

            else -> {
                (fragment.activity as MainActivity).clearSelection()
                dialog.dismiss()
            }
        }
    }
}
