/*
 * onCreate reads the arguments, onCreateDialog builds the view, the shared items list, the adapter
 * and the cloud client, and onStart refills items before telling the adapter. items and adapter
 * are lateinit and first set in onCreateDialog, so onStart relies on that having run first.
 * Replies of the cloud client arrive through the NetworkCallback methods, where only
 * onUpdateResult acts.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import alrefen.MenuItemClickListener
import app.adapters.MultiModeRowAdapter
import app.alexa.EndpointConfig
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.discovery.DeviceInfo
import app.items.AlexaRegistrationItem
import app.rooms.HostHelper
import app.rooms.NetworkCallback
import app.search.AlertDialogFragment
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R

/**
 * Shown after the voice-service sign-in: MainActivity opens it under "AlexaRegistrationFragment"
 * with access_token, uid and uid_number. It lists the rooms that can be used with the service,
 * offers the custom skill (opened in the browser) and the smart-home skill (asked from the cloud),
 * and unregisters from the option menu. Cloud replies come back through ccsClient.
 */
class AlexaRegistrationDialogFragment : ManagedFragment(), View.OnClickListener, NetworkCallback {
    companion object {
        /**
         * The state every listed room starts with; onStart sets no other state.
         */
        const val STATUS_NONE = 0
    }

    var accessToken: String? = null
    var uid: String? = null
    var uidNumber: String? = null

    /** "target_alexa" or "target_google"; the setup screen's argument, Alexa when missing. */
    var targetType: String? = null
    @JvmField
    var progressView: View? = null
    @JvmField
    var ccsClient: HostHelper? = null
    @JvmField
    var analyticsTracker: AnalyticsHelper? = null
    /**
     * The adapter's backing list. onCreateDialog hands this same instance to MultiModeRowAdapter,
     * so onStart changes it in place and calls notifyDataSetChanged instead of replacing it.
     */
    lateinit var items: ArrayList<AlexaRegistrationItem>
    lateinit var adapter: MultiModeRowAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments all four fields stay null. A null targetType still gives the Alexa
        // title, because only "target_google" picks the Google one.
        arguments?.let {
            accessToken = it.getString("access_token", null)
            uid = it.getString("uid", null)
            uidNumber = it.getString("uid_number", null)
            targetType = it.getString("setup_target", "target_alexa")
        }
    }

    /**
     * Lists the main zones of the controllable rooms whose device supports the cloud service.
     */
    override fun onStart() {
        super.onStart()
        // Cleared first so that each onStart, such as one on returning to the screen, rebuilds the
        // list instead of appending duplicates.
        items.clear()
        // The !! makes a missing deviceManager throw here instead of showing an empty list.
        val manager = deviceManager!!.clientManager
        for (i in 0 until manager.getRoomCount()) {
            val room = manager.getRoom(i) ?: continue
            // A room at zone 1 is skipped even when supported. A main zone is also skipped when
            // features is null or ccsSupported is false, since comparing null with true gives
            // false.
            if (room.zoneIndex == 0 && room.isControllable() && room.features?.ccsSupported == true) {
                val item = AlexaRegistrationItem()
                item.device = room
                item.state = STATUS_NONE
                items.add(item)
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> dismiss()
            R.id.btn_option -> {
                // Item 0 asks whether to unregister (MenuItemClickListener kind 3).
                PopupMenu(activity, v).run {
                    menu.add(0, 0, 0, getString(R.string.text_alexa_unregister))
                    setOnMenuItemClickListener(MenuItemClickListener(3, this@AlexaRegistrationDialogFragment))
                    show()
                }
            }
            R.id.btn_alexa_custom_skill, R.id.btn_alexa_smart_home_skill -> {
                // One branch serves both skill buttons. custom picks the title and message strings
                // and is handed to CloudSkillClickListener, which decides what OK does.
                val custom = v.id == R.id.btn_alexa_custom_skill
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(if (custom) R.string.text_alexa_custom_skill else R.string.text_alexa_smart_home_skill)
                dialog.setMessage(if (custom) R.string.text_alexa_custom_skill_available_language else R.string.text_alexa_smart_home_skill_available_language)
                dialog.setPositiveButton(R.string.text_ok, CloudSkillClickListener(custom, this))
                dialog.setNegativeButton(R.string.text_cancel, DismissClickListener(7))
                dialog.show(parentFragmentManager, "")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_alexa_registration, null, false)
        // Kept in fragmentView so onUpdateResult can anchor its snackbar on it.
        fragmentView = view
        view.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_option).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_alexa_custom_skill).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_alexa_smart_home_skill).setOnClickListener(this)
        view.findViewById<TextView>(R.id.text_title).setText(
            if ("target_google" == targetType) R.string.text_google_action_setup else R.string.text_alexa_setup
        )
        progressView = view.findViewById(R.id.progress)
        items = ArrayList()
        adapter = MultiModeRowAdapter(requireActivity(), R.layout.row_alexa_registration, items, 2)
        view.findViewById<ListView>(R.id.listView1).adapter = adapter

        // The client takes its base URL from EndpointConfig and this fragment as its listener, so
        // onUpdateResult gets the outcome of requests made through it.
        ccsClient = HostHelper(requireActivity()).also {
            it.serviceName = EndpointConfig.getBaseUrl(requireActivity())
            it.listener = this
        }
        analyticsTracker = AnalyticsHelper(requireActivity(), 19)

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The view and the window are both set to MATCH_PARENT, so the panel fills the screen
        // instead of wrapping its content.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setContentView(view)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * A cloud reply: the progress is hidden; a failure is reported, and a successful unregister
     * (49410) closes the screen.
     */
    override fun onUpdateResult(requestType: Int, status: Int, response: String?) {
        // Hidden before the status is checked, so the progress goes away whatever the outcome.
        progressView?.visibility = View.GONE
        // Any non-zero status counts as a failure. On success only request type 49410 acts; other
        // successful replies change nothing.
        if (status != 0) {
            UiHelper.showViewSnackbarRes(fragmentView, R.string.text_access_error, 0)
        } else if (requestType == 49410) {
            dismiss()
        }
    }

    /**
     * The remaining callbacks are empty, so replies of these kinds have no effect on this screen.
     */
    override fun onAssetList(deviceInfo: DeviceInfo?, requestType: Int) {}

    override fun onDeviceInfo(requestType: Int, response: String?) {}

    override fun onFetchResult(deviceInfo: DeviceInfo?, requestType: Int) {}

    override fun onLoginResult(requestType: Int, response: String?) {}

    override fun onRegistrationResult(requestType: Int, status: Int, response: String?) {}

    override fun onTokenReceived(token: String?) {}

    override fun onAccountError(requestType: Int, status: Int, response: String?, detail: String?) {}

    override fun onAccountLoaded(requestType: Int, status: Int, response: String?, detail: String?, extra: String?) {}

    override fun onStatusChanged(requestType: Int, response: String?) {}
}
