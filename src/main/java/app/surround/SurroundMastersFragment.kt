/*
 * Shows a full-screen dialog that lists devices able to lead a surround or stereo pairing, picked
 * by the "target" argument, and sends a tapped device either to a blocking dialog or to the setup
 * menu. onCreate reads the target. onCreateDialog inflates the layout, wires the views and builds
 * the grid adapter over the shared items list. onStart then sets the target's logo and text and
 * calls refreshList, which rebuilds items from the saved rooms and the device manager and switches
 * the empty-state views. onItemClick checks the chosen device's link and group state in a fixed
 * order before opening McSurroundMenuFragment with its control URL and zone number.
 */
package app.surround

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ScrollView
import android.widget.TextView

import app.adapters.ListItemAdapter
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.items.RoomItem
import app.nowplaying.DialogDismissListener
import app.parser.ResponseParser
import app.rooms.ServiceInfo2
import app.search.AlertDialogFragment
import app.settings.Helpers

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView

import alrefen.MenuItemClickListener

/**
 * Dialog listing the devices that can act as master of a surround or stereo setup.
 */
class SurroundMastersFragment : ManagedFragment(), View.OnClickListener, AdapterView.OnItemClickListener {
    private lateinit var binding: SurroundMastersBinding
    private lateinit var scrollView: ScrollView
    private lateinit var topDescText: TextView
    private lateinit var mastersGrid: HeightFixableGridView
    /**
     * Passed to the adapter in onCreateDialog as the same list object, so refreshList clears and
     * refills it in place and then calls notifyDataSetChanged. Assigning a new list would leave
     * the grid showing the old one.
     */
    private val items: ArrayList<RoomItem> = ArrayList()
    private lateinit var adapter: ListItemAdapter
    private lateinit var noDevicesImage: ImageView
    private lateinit var noDevicesText: TextView
    private lateinit var logoImage: ImageView
    /**
     * True only until the first refreshList, which scrolls to the top once. Later refreshes keep
     * the user's scroll position.
     */
    private var scrollToTop = true
    /**
     * Defaults to "surround" when no argument is given. Any value other than "stereo" or
     * "surround" matches neither branch in onStart or refreshList, gets the surround title in
     * onCreateDialog and gets the stereo titles in onItemClick.
     */
    private var target = "surround"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            target = requireArguments().getString("target", "surround")
        }
    }

    /**
     * Relies on onCreateDialog having already assigned the lateinit views and the adapter. Calling
     * this earlier would throw an uninitialized-property error.
     */
    override fun onStart() {
        super.onStart()
        when (target) {
            "stereo" -> {
                logoImage.setImageResource(R.drawable.mc_stereo_logo)
                noDevicesText.setText(R.string.text_mcss_fwupdate_no_device_stereo)
            }
            "surround" -> {
                logoImage.setImageResource(R.drawable.mc_surround_logo)
                noDevicesText.setText(R.string.text_mcss_fwupdate_no_device_surr)
            }
        }
        // Set before refreshList, so the adapter already holds the device manager when
        // notifyDataSetChanged redraws the rows.
        adapter.selected = deviceManager
        refreshList(true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> dismiss()
            R.id.btn_option -> {
                val popup = PopupMenu(activity, v)
                // Adds a single menu entry with item id NO_ID (0), and the popup's click handling
                // is passed to MenuItemClickListener.
                popup.menu.add(0, NO_ID, 0, getString(R.string.text_help))
                popup.setOnMenuItemClickListener(MenuItemClickListener(2, this))
                popup.show()
            }
            R.id.btn_learn_more -> {
                val helpIntent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                helpIntent.data = Uri.parse("https://download.vendor.example/files/surround-help")
                startActivity(helpIntent)
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The position indexes items directly because the grid's adapter was built over this same
        // list. A row without a device is ignored.
        val device = (items[position] as RoomItem).device
        if (device == null) return
        // Returns early when a menu with this tag is already attached, so a second tap while it is
        // showing does not open a duplicate.
        if (getParentFragmentManager().findFragmentByTag(McSurroundMenuFragment::class.java.simpleName) != null) return
        val controlUrl = device.deviceInfo.controlUrl
        val zoneNum = device.zoneIndex
        val bundle = Bundle().apply {
            putString("key_control_url", controlUrl)
            putInt("key_zone_num", zoneNum)
        }
        // The checks run in priority order. A linked room or another active room comes first, then
        // a linked device or a pending zone, then membership in a "master" group. Only a device
        // that passes all three reaches the setup menu.
        if (device.isLinkedRoom || device.hasOtherRoomActive()) {
            val dialog = AlertDialogFragment(
                activity
            ).apply {
                when (target) {
                    "surround" -> {
                        setTitle(R.string.text_surround_cannot_set_up_surr)
                    }
                    else -> {
                        setTitle(R.string.text_surround_cannot_set_up_stereo)
                    }
                }
                setMessage(R.string.text_desc_link_delay_control_warning)
                // Only this branch lets the user continue. "Yes" passes the device, zone, URL and
                // the same bundle to ZoneConfirmListener.
                setPositiveButton(
                    R.string.text_yes,
                    ZoneConfirmListener(
                        zone = device,
                        zoneNum = zoneNum,
                        fragment = this@SurroundMastersFragment,
                        url = controlUrl,
                        args = bundle
                    )
                )
                setNegativeButton(R.string.text_no, DialogDismissListener(8))
            }
            dialog.show(parentFragmentManager, "")
        } else if (device.isLinked || device.hasPendingZone()) {
            val dialog = AlertDialogFragment(activity).apply {
                when (target) {
                    "surround" -> {
                        setTitle(R.string.text_surround_cannot_set_up_surr)
                    }
                    else -> {
                        setTitle(R.string.text_surround_cannot_set_up_stereo)
                    }
                }
                setMessage(R.string.text_surround_cannot_set_up_desc)
                setPositiveButton(R.string.text_ok, DialogDismissListener(9))
            }
            dialog.show(parentFragmentManager, "")
        } else if (device.hasGroupMember("master")) {
            val dialog = AlertDialogFragment(activity).apply {
                if (target == "surround") {
                    setTitle(R.string.text_mc_surround_build_disable_surr)
                } else {
                    setTitle(R.string.text_mc_surround_build_disable_stereo)
                }
                val items = device.getGroupItems("master")
                // An "alarm" entry in the device's master group items takes priority over the
                // target-specific message.
                if (items != null && items.contains("alarm")) {
                    setMessage(R.string.text_mcss_alarm_off_desc)
                } else if (target == "surround") {
                    setMessage(R.string.text_mc_surround_build_disable_surr)
                } else {
                    setMessage(R.string.text_mc_surround_build_disable_stereo)
                }
                setPositiveButton(R.string.text_ok, DialogDismissListener(10))
            }
            dialog.show(parentFragmentManager, "")
        } else {
            // The same bundle as the warning path carries the control URL and zone number under
            // "key_control_url" and "key_zone_num".
            val dialog = McSurroundMenuFragment()
            dialog.arguments = bundle
            dialog.show(parentFragmentManager, McSurroundMenuFragment::class.java.simpleName)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        val view = layoutInflater.inflate(R.layout.fragment_mc_surround_masters, null, false)
        // The binding is built by hand. findRequiredView throws a NullPointerException naming the
        // missing resource, so a layout lacking any of these ids fails as soon as the dialog is
        // created.
        binding = SurroundMastersBinding(
            view as LinearLayout,
            findRequiredView(view, R.id.btn_back) as LinearLayout,
            findRequiredView(view, R.id.btn_learn_more) as TextView,
            findRequiredView(view, R.id.btn_option) as ImageView,
            findRequiredView(view, R.id.gridView1) as HeightFixableGridView,
            findRequiredView(view, R.id.img_mcss_masters_image) as ImageView,
            findRequiredView(view, R.id.img_mcss_no_devices) as ImageView,
            findRequiredView(view, R.id.layout_setting_header) as FrameLayout,
            findRequiredView(view, R.id.scrollView) as ScrollView,
            findRequiredView(view, R.id.text_mcss_no_devices) as TextView,
            findRequiredView(view, R.id.text_mcss_top_desc) as TextView,
            findRequiredView(view, R.id.text_title) as TextView
        )

        this.fragmentView = binding.root
        ViewUtils.setSize(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        when (target) {
            "stereo" -> binding.titleText.setText(R.string.text_mc_stereo_setup)
            else -> binding.titleText.setText(R.string.text_mc_surround_setup)
        }
        // fragmentView is binding.root, so these lookups return the same views the binding already
        // holds.
        scrollView = fragmentView!!.findViewById(R.id.scrollView)
        binding.backButton.visibility = View.VISIBLE
        binding.backButton.setOnClickListener(this)
        binding.optionButton.setOnClickListener(this)
        logoImage = fragmentView!!.findViewById(R.id.img_mcss_masters_image)
        noDevicesImage = fragmentView!!.findViewById(R.id.img_mcss_no_devices)
        noDevicesText = fragmentView!!.findViewById(R.id.text_mcss_no_devices)
        topDescText = fragmentView!!.findViewById(R.id.text_mcss_top_desc)
        binding.learnMoreButton.setOnClickListener(this)
        mastersGrid = fragmentView!!.findViewById(R.id.gridView1)
        // The layout mode 2 and items are given to ListItemAdapter. Rows come from
        // row_mc_surround_master.
        adapter = ListItemAdapter(requireActivity(), R.layout.row_mc_surround_master, items, 2)
        mastersGrid.heightFixed = true
        mastersGrid.onItemClickListener = this
        mastersGrid.setSelector(R.color.transparent)
        mastersGrid.isFocusable = false
        mastersGrid.adapter = adapter

        // The dialog is created before the content is wrapped because wrapInDialog and
        // applyDialogSize receive it and are called with full-screen sizes.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val group: ViewGroup = ViewUtils.wrapInDialog(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, fragmentView)
        ViewUtils.applyDialogSize(group, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, 32)

        return dialog
    }

    // Fails the same way a generated view binding does when a required child view is absent.
    private fun findRequiredView(root: View, id: Int): View =
        root.findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))


    /**
     * The force argument is not read. Every call clears and rebuilds the list. When MainActivity
     * reports analyticsSuppressed, the list stays empty and the empty-state views are shown.
     */
    fun refreshList(force: Boolean) {
        items.clear()
        if (!(activity as MainActivity).analyticsSuppressed) {
            val serviceInfo: ArrayList<ServiceInfo2?> = ResponseParser.loadRoomsForActivity(activity)
            for (info in serviceInfo) {
                val savedUrl = info!!.url
                // Each saved room scans every device, so items follow saved-room order first and
                // device index second.
                for (idx in 0..<deviceManager!!.clientManager.devices.size) {
                    val device = deviceManager!!.clientManager.getDevice(idx)
                    // A device is kept only if its udn equals the room's url and its zoneIndex
                    // equals the room's version, and it is playable, controllable and online.
                    if (device == null || !device.isPlayable || !device.isControllable || device.isOffline() || device.deviceInfo.udn != savedUrl || device.zoneIndex != info.version) continue
                    if (device.isPlayable && device.isControllable && !device.isOffline()) {
                        if (device.supportsMasterPair() && device.isRoomVisible()) {
                            var item: RoomItem
                            // For stereo, a device is kept if it has master_stereo_pair, or if it
                            // has master_subwoofer_pair without master_surround_pair. For example,
                            // subwoofer true, surround false and stereo false is kept, while
                            // subwoofer true and surround true is skipped. The surround branch
                            // mirrors this with the two flags swapped.
                            if (target == "stereo") {
                                if (!device.getPairFlag("master_stereo_pair") && (!device.getPairFlag(
                                        "master_subwoofer_pair"
                                    ) || device.getPairFlag("master_surround_pair"))
                                ) {
                                    continue
                                }
                                item = RoomItem(device)
                            } else {
                                if (!device.getPairFlag("master_surround_pair") && (!device.getPairFlag(
                                        "master_subwoofer_pair"
                                    ) || device.getPairFlag("master_stereo_pair"))
                                ) {
                                    continue
                                }
                                item = RoomItem(device)
                            }
                            items.add(item)
                        }
                    }
                }
            }
        }

        // Called even when the list ends up empty, so rows from the previous refresh are removed
        // from the grid.
        adapter.notifyDataSetChanged()

        // The description text switches between the welcome text for a filled list and the
        // top-screen text with the no-devices image for an empty one.
        if (items.size > 0) {
            noDevicesImage.visibility = View.GONE
            noDevicesText.visibility = View.GONE
            when (target) {
                "surround" -> {
                    topDescText.setText(R.string.text_mc_surround_welcome_desc)
                }
                "stereo" -> {
                    topDescText.setText(R.string.text_mc_stereo_welcome_desc)
                }
            }
        } else {
            noDevicesImage.visibility = View.VISIBLE
            noDevicesText.visibility = View.VISIBLE
            when (target) {
                "surround" -> {
                    topDescText.setText(R.string.text_mcss_surround_top_screen_desc)
                }
                "stereo" -> {
                    topDescText.setText(R.string.text_mcss_stereo_top_screen_desc)
                }
            }
        }
        // The flag is cleared before scrolling, so the smooth scroll happens on the first refresh
        // only.
        if (scrollToTop) {
            scrollToTop = false
            scrollView.smoothScrollTo(0, 0)
        }
    }

    companion object {
        const val NO_ID: Int = 0
        const val GROUP_ID_NONE: Int = 0
    }
}
