/*
 * Shows an untitled dialog with its content attached at full size, built from the reboot layout
 * whose four required views are bound into a RebootSelfBinding. onCreate creates the
 * CountdownTimer, and onCreateDialog starts it only after every view is found and textCountDown is
 * set. Pressing the reboot button calls the hosting MainActivity to reboot, maybe clear the
 * selection, and show the splash screen. The key listener swallows the back key.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.binding.RebootSelfBinding
import app.views.ViewFinder
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

/**
 * Dialog shown while the app reboots itself. The reboot button starts disabled and a
 * count-down timer is started when the dialog is created.
 *
 *
 */
class RebootDialogFragment : ManagedFragment(), DialogInterface.OnKeyListener, View.OnClickListener {
    /**
     * Assigned only in onCreateDialog after all four views are found; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: RebootSelfBinding
    /**
     * Set in onCreateDialog, so onPause depends on the dialog having been built before it runs.
     */
    lateinit var textCountDown: TextView
    private lateinit var countDownTimer: CountdownTimer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here because onCreateDialog, which runs later, starts it.
        countDownTimer = CountdownTimer(this)
    }

    override fun onPause() {
        super.onPause()
        textCountDown.clearAnimation()
    }


    override fun onStart() {
        super.onStart()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val rootView = inflater.inflate(R.layout.fragment_reboot_self, null, false)
        // id of the first required view that could not be found
        var missingId = R.id.btn_reboot

        // Each level records the id it is about to look up, so a null result leaves that id for
        // the message below. For example, with the button and logo found but img_mcss_no_devices
        // absent, missingId is still img_mcss_no_devices.
        ViewFinder.findChildView<View>(rootView, R.id.btn_reboot)?.let { btnReboot ->
            missingId = R.id.img_logo_opening
            ViewFinder.findChildView<View>(rootView, R.id.img_logo_opening)?.let { logoImage ->
                missingId = R.id.img_mcss_no_devices
                ViewFinder.findChildView<View>(rootView, R.id.img_mcss_no_devices)?.let { artworkImage ->
                    missingId = R.id.text_count_down
                    ViewFinder.findChildView<View>(rootView, R.id.text_count_down)?.let { countDownText ->
                        binding = RebootSelfBinding(rootView as LinearLayout, btnReboot as AppCompatButton,
                                logoImage as ImageView, artworkImage as ImageView,
                                countDownText as TextView)
                        val layout = binding.getRoot()
                        fragmentView = layout
                        ViewUtils.setLinearLayoutSize(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        (binding.btnReboot as AppCompatButton).setOnClickListener(this)
                        (binding.btnReboot as AppCompatButton).isEnabled = false
                        (binding.btnReboot as AppCompatButton).alpha = .3F
                        this.textCountDown = binding.textCountDown as TextView
                        // Runs only when every lookup succeeded; if a view is missing, the throw
                        // below comes first and the timer never starts.
                        countDownTimer.start()
                        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        val panel = fragmentView
                        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the panel fills the dialog
                        // window in both directions.
                        ViewUtils.setupDialogWindow(ViewUtils.attachContentView(panel, -1, -1, dialog, panel), -1, -1, dialog, 32)
                        dialog.setOnKeyListener(this)
                        return dialog
                    }
                }
            }
        }
        // The message gives the resource name of the first id whose lookup returned null.
        throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(missingId)}")
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_reboot ->  {
                // This cast throws if the fragment is detached or hosted by an activity other than
                // MainActivity.
                val activity = activity as MainActivity
                activity.rebootSelf()
                // A new device search starts only when the last one has finished (the discovery
                // manager is ready), after the reboot call and before the splash screen is shown.
                if (activity.getDeviceDescription2().ready)
                    activity.clearSelection()
                activity.showSplashScreen()
            }
        }
    }


    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of the back key is consumed, so the dialog's own back handling never
        // runs. The key-down and all other keys return false and go on to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            true
        } else false
    }
}
