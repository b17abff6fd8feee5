/*
 * Shows a registration prompt as a dialog with four buttons: register, remind later, never, and
 * already registered. onCreateDialog inflates and binds the layout, wires the buttons, sizes the
 * window for the current orientation and creates the analytics helper. onStart then decides
 * whether Later or Never is visible, based on a stored show count. onClick handles the pressed
 * button, logs an event through the tracker and dismisses the dialog. Touches outside the dialog
 * and the BACK key do not cancel it, and a rotation re-runs the same window layout.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.analytics2.AnalyticsHelper
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.binding.UserRegistrationGlobalBinding
import app.settings.Helpers
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class RegistrationPromptFragment : ManagedFragment(), View.OnClickListener,
        DialogInterface.OnKeyListener {

    lateinit var binding: UserRegistrationGlobalBinding

    /**
     * Created at the end of onCreateDialog. onClick dereferences it with !!, and the button
     * listeners are wired in that same method.
     */
    var tracker: AnalyticsHelper? = null

    /**
     * Centres the window at full width and content height, then sets margins on the
     * layout_outputselect_base container. In landscape it uses general_4 for top and bottom and
     * general_80 for left and right; in portrait, general_40 for top and bottom and general_4 for
     * left and right. A null dialog makes this a no-op, but a null fragmentView throws.
     */
    fun applyDialogLayout(d: Dialog?, orientation: Int) {
        d?.let {
            val window = it.window!!
            val wlp = window.getAttributes()
            wlp.gravity = Gravity.CENTER
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setAttributes(wlp)

            val container = fragmentView!!.findViewById<View>(R.id.layout_outputselect_base)
            val mlp = container.layoutParams as ViewGroup.MarginLayoutParams
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mlp.topMargin = resources.getDimension(R.dimen.general_4).toInt()
                mlp.bottomMargin = resources.getDimension(R.dimen.general_4).toInt()
                mlp.leftMargin = resources.getDimension(R.dimen.general_80).toInt()
                mlp.rightMargin = resources.getDimension(R.dimen.general_80).toInt()
            } else {
                mlp.topMargin = resources.getDimension(R.dimen.general_40).toInt()
                mlp.bottomMargin = resources.getDimension(R.dimen.general_40).toInt()
                mlp.leftMargin = resources.getDimension(R.dimen.general_4).toInt()
                mlp.rightMargin = resources.getDimension(R.dimen.general_4).toInt()
            }
            container.requestLayout()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()

        // 3回以上表示されたら「表示しない」ボタンを出す
        val prefs = (activity as MainActivity).userRegistrationPopupManager.context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
        // Counts 0 to 2 keep Later visible, and from 3 on Never takes its place. This code only
        // reads the count and never increments it.
        var count = prefs.getInt("registration_show_count", 0)
        if (count >= 3) {
            binding!!.btnNever.setVisibility(View.VISIBLE)
            binding!!.btnLater.setVisibility(View.GONE)
        } else {
            binding!!.btnNever.setVisibility(View.GONE)
            binding!!.btnLater.setVisibility(View.VISIBLE)
        }
    }

    override fun onClick(v: View) {
        // Analytics fields come first: fromName is the current client's model tag and contents is
        // its sync source tag. Either one is null when there is no current client.
        val detail = deviceManager?.getCurrentClient()
        var fromName: String? = detail?.modelInfo?.tag
        var event: String? = null
        var contents: String? = detail?.syncSource?.tag
        // When the current device is listed, contents becomes music_play whatever the sync source
        // is.
        if ((activity as MainActivity).dmcServiceConnection.isCurrentDeviceListed) {
            contents = "music_play"
        }
        when (v.id) {
            R.id.btn_registration -> {
                // Where the account API is available (US region) registration opens in an
                // in-app dialog. Everyone else is sent to the member site through a view intent.
                if (myAccountApiManager.isUsRegion()) {
                    val dialog = app.ui.UserRegistrationDialogFragment()
                    val args = Bundle()
                    args.putBoolean("from_app_setting", false)
                    dialog.setArguments(args)
                    dialog.show(parentFragmentManager, "UserRegistrationUsMyAccountFragment")
                } else {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse("https://members.example/MEMBER02"))
                    startActivity(intent)
                }
                (activity as MainActivity).userRegistrationPopupManager.skipRegistration()

                // Both registration paths mark registration as skipped before the event is logged.
                event = "registration"
            }
            R.id.btn_later -> {
                // Later does not call skipRegistration. It sets registration_later and stores the
                // current time as launch_period_start_time in the same preferences file, through
                // two separate apply calls.
                run {
                    val context = (activity as MainActivity).userRegistrationPopupManager.context
                    val prefs = context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("registration_later", true)
                    editor.apply()

                    context.getSharedPreferences("user_registration_rev2", Context.MODE_PRIVATE)
                            .edit()
                            .putLong("launch_period_start_time", System.currentTimeMillis())
                            .apply()
                }
                event = "remind_later"
            }
            // Never and Already registered both call skipRegistration and differ only in the event
            // name that is logged.
            R.id.btn_never -> {
                (activity as MainActivity).userRegistrationPopupManager.skipRegistration()
                event = "do_not_show"
            }
            R.id.btn_already_registered -> {
                (activity as MainActivity).userRegistrationPopupManager.skipRegistration()
                event = "already_registered"
            }
            else -> {
            }
        }
        // Only the four known buttons set an event. Any other view id leaves event null, so
        // nothing is logged and the dialog stays open. Example: Later logs remind_later with
        // contents and fromName, then dismisses.
        event?.let {
            tracker!!.logUserRegistration(it, contents, fromName)
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The dialog property can be null here, in which case applyDialogLayout does nothing.
        applyDialogLayout(dialog, newConfig.orientation)
    }

    /**
     * BACK on key up returns true and is consumed. BACK on key down and every other key return
     * false and go through normal handling.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        // ダイアログ自体にはBACKキーでcancel()されないようにし、それ以外のキーイベントは通常どおりに処理
        return keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().getLayoutInflater()
        // Inflated without a parent. The binding root becomes fragmentView, which the window setup
        // and applyDialogLayout below depend on.
        val view = inflater.inflate(R.layout.fragment_user_registration_global, null, false)

        binding = UserRegistrationGlobalBinding.bind(view)
        binding.root.also {
            fragmentView = it
            ViewUtils.setLayoutSize(it, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            binding.btnAlreadyRegistered.setOnClickListener(this)
            binding.btnLater.setOnClickListener(this)
            binding.btnNever.setOnClickListener(this)
            binding.btnRegistration.setOnClickListener(this)
        }
        val dialog = Dialog(requireActivity(), R.style.MyDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // ViewUtils sets up the window at full width and height with adjust-pan. applyDialogLayout
        // then changes the height to content height.
        ViewUtils.applyDialogWindow(
                ViewUtils.wrapInDialog(
                        fragmentView,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        dialog,
                        fragmentView),
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                dialog,
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        dialog.setOnKeyListener(this)
        // Touches outside are ignored and BACK is consumed by onKey, so the dialog is closed by
        // dismiss calls such as those in onClick.
        dialog.setCanceledOnTouchOutside(false)

        // Runs after fragmentView has been assigned, which applyDialogLayout needs.
        this.applyDialogLayout(dialog, resources.configuration.orientation)

        // Tracker
        tracker = AnalyticsHelper(requireActivity(), 19)
        return dialog
    }

}
