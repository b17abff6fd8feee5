/*
 * Lists the other main-zone rooms at the current location that hold an account for the parent
 * input but are not logged in, lets the user tick them, then pushes the parent's login to the
 * ticked rooms one at a time. onCreateDialog binds the views and creates the shared item list and
 * adapter, and onStart reads the arguments and refills that list. Row clicks flip items between
 * unchecked and checked. OK turns checked items into queued ones and calls putNextRegister.
 * markCopied later confirms each login and calls putNextRegister again, until only Close is left
 * visible.
 */
package app.ui

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import app.views.ViewFinder as ViewBindings
import app.adapters.MultiModeRowAdapter
import app.base.ManagedFragment
import app.binding.CcsDevelopmentBinding
import app.listeners.EmptyClickListener
import app.items.AccountCopyItem
import app.nowplaying.DialogDismissListener
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.rooms.DeviceCommander
import app.search.AlertDialogFragment
import com.dalratix.av.musiccastcontroller.R

/**
 * The fragment is its own row-click and button-click listener; both are registered on the views in
 * onCreateDialog.
 */
class AccountCopyDialog : ManagedFragment(),
    AdapterView.OnItemClickListener,
    View.OnClickListener {

    // Item states: 0 = left out, 1 = unchecked, 2 = checked, 3 = queued for copy,
    // 4 = login sent, 5 = copied
    lateinit var items: ArrayList<AccountCopyItem>
    /**
     * Wraps the same items instance that the methods below mutate in place, so every state change
     * must be followed by notifyDataSetChanged before the rows redraw.
     */
    lateinit var adapter: MultiModeRowAdapter

    /**
     * Filled from the "parent_input" argument in onStart and used as the key for getAccount,
     * getTranslatedName and getSourceIndex; it stays null when there are no arguments.
     */
    var parentInput : String? = null
    /**
     * Passed together with parentPassword, unchanged, to setStreamingLogin for every queued room.
     */
    var parentAccount : String? = null
    var parentPassword : String? = null

    /**
     * Assigned only after every required view has been found in onCreateDialog.
     */
    lateinit var binding: CcsDevelopmentBinding

    /** The controller SettingOptionClickListener powers a room on with. */
    val deviceController: DeviceCommander?
        get() = deviceManager

    /**
     * These lateinit views exist only after onCreateDialog; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listView: ListView
    lateinit var logoView: ImageView
    lateinit var okButton: View
    lateinit var closeButton: View
    lateinit var cancelButton: View

    // Sends the login for the next queued item; returns true once nothing is left to do
    fun putNextRegister() : Boolean {
        // Any item in state 1, 2 or 4 makes the result false; states 0 and 5 never block
        // completion.
        var allDone = true
        for (i in items.indices) {
            val state = items[i].state
            // With states [3, 3], if the first room is not logged in it gets the login, becomes 4
            // and the method returns at once, while the second stays 3 until the next call; if the
            // first is already logged in it becomes 5 and the loop moves on.
            if (state == 3) {
                val room = items[i].room
                // Both !! throw if the room lost its details or account; onStart only adds rooms
                // whose account was present.
                val account = room.deviceDetails!!.getAccount(parentInput)!!
                if (!account.isLoggedIn) {
                    val s = room.info.controlUrl!!
                    val id = room.zoneIndex

                    LocationPrefs.checkMessage("putNextRegister $s")
                    deviceManager!!.setStreamingLogin(
                        s,
                        id,
                        parentInput,
                        parentAccount,
                        parentPassword
                    )
                    // Moving the item to 4 keeps the next pass from resending; markCopied is what
                    // moves it on to 5.
                    items[i].state = 4
                    adapter.notifyDataSetChanged()
                    // Returning here keeps at most one login request in flight per call.
                    return false
                }
                items[i].state = 5
                adapter.notifyDataSetChanged()
            } else if (state == 2 || state == 1 || state == 4) {
                allDone = false
            }
        }
        // For example, states [5, 0] give true, while [4, 5] give false.
        return allDone
    }

    /**
     * Only flips between 1 and 2; items left out or already in the copy flow (0, 3, 4, 5) stay as
     * they are, so rows cannot be changed once copying starts.
     */
    fun toggleItem(value : Int) {
        if (items[value].state == 2) {
            items[value].state = 1
        } else {
            if (items[value].state == 1) {
                items[value].state = 2
            }
        }
        adapter.notifyDataSetChanged()
        updateOkButton()
    }

    /**
     * Rooms with the "power" feature whose sync source name is not "on" get a confirmation dialog
     * instead of a toggle; a null syncSource also counts as not "on". In that branch the row is
     * not toggled here, and the row index is handed to SettingOptionClickListener.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, value: Int, id: Long) {
        if (items[value].room.hasZoneFeature("power"))
        {
            if ("on" != items[value].room.syncSource?.name)
            {
                val dialog =
                    AlertDialogFragment(activity)
                // The !! throws if the room has no translated name for the parent input.
                dialog.setTitle(items[value].room.getTranslatedName(parentInput)!!)
                dialog.setMessage(R.string.text_desc_confirm_power_on_account)
                dialog.setPositiveButton(
                    R.string.text_yes,
                    SettingOptionClickListener(
                        this,
                        items[value].room.info.controlUrl,
                        items[value].room.zoneIndex,
                        value
                    )
                )
                dialog.setNegativeButton(R.string.text_no, DialogDismissListener(21))
                dialog.show(parentFragmentManager, "")
                return
            }
        }
        toggleItem(value)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // These three buttons just dismiss the dialog; item states and logins already sent are
            // left as they are.
            R.id.btn_back, R.id.btn_cancel, R.id.btn_close -> {
                dismiss()
                return
            }
            R.id.btn_ok -> {
                // While copying, OK and Cancel stay visible and Close is hidden; markCopied swaps
                // them back once everything is done.
                okButton.visibility = View.VISIBLE
                cancelButton.visibility = View.VISIBLE
                closeButton.visibility = View.GONE
                // For example, [2, 1, 2] becomes [3, 0, 3], so unticked rooms drop out of the
                // copy.
                for (i in items.indices) {
                    if (items[i].state == 2) {
                        items[i].state = 3
                    } else {
                        items[i].state = STATE_NONE
                    }
                }
                adapter.notifyDataSetChanged()
                // With no item in state 2 left, this disables OK, so the same selection cannot be
                // submitted twice.
                updateOkButton()
                // Its result is ignored here; only markCopied acts on completion.
                putNextRegister()
            }
        }
    }

    /**
     * Every item whose control URL matches is checked, not just the first one.
     */
    fun markCopied(controlUrl: String) {
        for (i in items.indices) {
            if (items[i].room.info.controlUrl == controlUrl) {
                // The null check guards the !! calls on the next line.
                if (items[i].room.deviceDetails?.getAccount(parentInput) != null) {

                    if (items[i].room.deviceDetails!!.getAccount(parentInput)!!.isLoggedIn)
                    {
                        // Only 4 becomes 5; a queued item whose account is already logged in is
                        // left for putNextRegister to mark as copied.
                        if (items[i].state == 4) {
                            items[i].state = 5
                        }

                    }
                }

            }
        }
        adapter.notifyDataSetChanged()
        // This sends the next queued login; once nothing is pending, only Close remains.
        if (putNextRegister()) {
            okButton.visibility = View.GONE
            cancelButton.visibility = View.GONE
            closeButton.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Tracks the ID of the view being looked up, so the exception below can name whichever
        // required view is missing.
        var i: Int = R.id.btn_back
        // Inflated with no parent and not attached, so the Dialog becomes the view's only parent.
        val inflate = requireActivity().layoutInflater.inflate(R.layout.fragment_account_copy, null as ViewGroup?, false)
        val findViewById = ViewBindings.findChildViewById<LinearLayout>(inflate, R.id.btn_back)
        if (findViewById != null) {
            i = R.id.btn_cancel
            val findViewById2 = ViewBindings.findChildViewById<AppCompatButton>(inflate, R.id.btn_cancel)
            if (findViewById2 != null) {
                i = R.id.btn_close
                val findViewById3 = ViewBindings.findChildViewById<AppCompatButton>(inflate, R.id.btn_close)
                if (findViewById3 != null) {
                    i = R.id.btn_ok
                    val findViewById4 = ViewBindings.findChildViewById<AppCompatButton>(inflate, R.id.btn_ok)
                    if (findViewById4 != null) {
                        i = R.id.img_accountcopy_logo
                        val findViewById5 = ViewBindings.findChildViewById<ImageView>(inflate, R.id.img_accountcopy_logo)
                        if (findViewById5 != null) {
                            i = R.id.layout_account_copy_base
                            val findViewById6 = ViewBindings.findChildViewById<LinearLayout>(inflate, R.id.layout_account_copy_base)
                            if (findViewById6 != null) {
                                i = R.id.layout_base_cardview
                                val findViewById7 = ViewBindings.findChildViewById<CardView>(inflate, R.id.layout_base_cardview)
                                if (findViewById7 != null) {
                                    i = R.id.layout_setting_header
                                    val findViewById8 = ViewBindings.findChildViewById<FrameLayout>(inflate, R.id.layout_setting_header)
                                    if (findViewById8 != null) {
                                        i = R.id.listView1
                                        val findViewById9 = ViewBindings.findChildViewById<ListView>(inflate, R.id.listView1)
                                        if (findViewById9 != null) {
                                            i = R.id.text_account_copy_desc
                                            val findViewById10 = ViewBindings.findChildViewById<TextView>(inflate, R.id.text_account_copy_desc)
                                            if (findViewById10 != null) {
                                                i = R.id.text_title
                                                val findViewById11 = ViewBindings.findChildViewById<TextView>(inflate, R.id.text_title)
                                                if (findViewById11 != null) {
                                                    binding = CcsDevelopmentBinding(inflate as LinearLayout, findViewById, findViewById2, findViewById3, findViewById4, findViewById5, findViewById6, findViewById7, findViewById8, findViewById9, findViewById10, findViewById11, 3)
                                                    val inflate = binding.root
                                                    // fragmentView must be set before adjustDialogLayout
                                                    // runs, which dereferences it with !!.
                                                    fragmentView = inflate
                                                    inflate.isClickable = true
                                                    // Disabling sound effects keeps taps on the root
                                                    // from playing the click sound.
                                                    inflate.isSoundEffectsEnabled = false
                                                    binding.btnBack.setOnClickListener(this)
                                                    // Looked up again from the root by ID; these are the
                                                    // same views that the binding holds.
                                                    okButton = inflate.findViewById(R.id.btn_ok)
                                                    okButton.setOnClickListener(this)
                                                    closeButton = inflate.findViewById(R.id.btn_close)
                                                    closeButton.setOnClickListener(this)
                                                    cancelButton = inflate.findViewById(R.id.btn_cancel)
                                                    cancelButton.setOnClickListener(this)
                                                    logoView = inflate.findViewById<View>(R.id.img_accountcopy_logo) as ImageView
                                                    listView = inflate.findViewById<View>(R.id.listView1) as ListView
                                                    listView.onItemClickListener = this
                                                    // A transparent selector means pressed rows show no
                                                    // highlight.
                                                    listView.setSelector(R.color.transparent)
                                                    // This is the only place the list is created;
                                                    // onStart clears and refills this same instance, so
                                                    // the adapter's reference stays valid. Reassigning
                                                    // items would leave the adapter showing a stale
                                                    // list.
                                                    items = ArrayList()

                                                    adapter = MultiModeRowAdapter(requireActivity(), R.layout.row_account_copy, items, 0)
                                                    listView.adapter = adapter
                                                    inflate.setOnClickListener(EmptyClickListener(2))
                                                    val dialog = Dialog(requireActivity(), R.style.MyDialogTheme)
                                                    // Feature 1 is Window.FEATURE_NO_TITLE, which must
                                                    // be requested before setContentView.
                                                    dialog.requestWindowFeature(1)
                                                    dialog.setContentView(inflate)
                                                    dialog.setCanceledOnTouchOutside(true)
                                                    // This must come after setContentView and after
                                                    // fragmentView is assigned.
                                                    adjustDialogLayout(dialog, resources.configuration.orientation)
                                                    return dialog
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the required views is missing; i holds that view's ID.
        throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(i)))
    }

    /**
     * A null dialog is ignored. Otherwise the window is centred (17 is Gravity.CENTER) and fills
     * the screen (-1 is MATCH_PARENT), and the margins on the base layout set the visible inset.
     * Landscape (2) uses 8 above and below and 80 at the sides; any other orientation uses 24 and
     * 8. Dimension values are truncated to Int.
     */
    fun adjustDialogLayout(dialog: Dialog?, orientation: Int) {
        if (dialog != null) {
            // Throws if the dialog has no window yet.
            val attributes = dialog.window!!.attributes
            attributes.gravity = 17
            attributes.width = -1
            attributes.height = -1
            dialog.window!!.attributes = attributes
            val findViewById = fragmentView!!.findViewById<View>(R.id.layout_account_copy_base)
            val layoutParams = findViewById.layoutParams as ViewGroup.MarginLayoutParams
            if (orientation == 2) {
                layoutParams.topMargin = resources.getDimension(R.dimen.general_8).toInt()
                layoutParams.bottomMargin = resources.getDimension(R.dimen.general_8).toInt()
                layoutParams.leftMargin =
                    resources.getDimension(R.dimen.general_80).toInt()
                layoutParams.rightMargin =
                    resources.getDimension(R.dimen.general_80).toInt()
            } else {
                layoutParams.topMargin = resources.getDimension(R.dimen.general_24).toInt()
                layoutParams.bottomMargin = resources.getDimension(R.dimen.general_24).toInt()
                layoutParams.leftMargin = resources.getDimension(R.dimen.general_8).toInt()
                layoutParams.rightMargin = resources.getDimension(R.dimen.general_8).toInt()
            }
            // The new margins take effect only after this layout pass.
            findViewById.requestLayout()
        }
    }

    override fun onStart() {
        super.onStart()

        // The arguments are read again on every start.
        if (arguments != null) {
            zoneNumber = requireArguments().getInt("parent_zone", 0)
            // The parent's control URL defaults to null; the room scan below uses it to leave the
            // parent device out.
            controlUrl = requireArguments().getString("parent_control_url", null)
            currentZone =
                deviceManager!!.clientManager.getZone(zoneNumber, controlUrl)
            parentInput = requireArguments().getString("parent_input", null)
            parentAccount = requireArguments().getString("parent_account", null)
            parentPassword = requireArguments().getString("parent_password", null)
            // Throws if getZone found no zone for the given number and URL.
            logoView.setImageResource(currentZone!!.getSourceIndex(parentInput))

        }

        // The list is rebuilt on every start, so toggled or copy-progress states do not survive a
        // restart.
        items.clear()
        val loadRoomsForActivity = ResponseParser.loadRoomsForActivity(activity)
        val currentLocationId = LocationPrefs.getCurrentLocationId(requireActivity())
        for (i in loadRoomsForActivity.indices) {
            // Only loaded rooms for the current location ID with version 0 are considered.
            if (loadRoomsForActivity[i].matchesServiceId(currentLocationId)
                && loadRoomsForActivity[i].version == 0
            ) {
                // Every zone is scanned once per matching loaded room, so two loaded entries with
                // the same URL would add the same zone twice.
                for (i2 in 0 until deviceManager!!.clientManager.zones.size) {
                    val room = deviceManager!!.clientManager.getZoneAt(i2)
                    // A zone qualifies only if it is playable, enabled, controllable, main zone
                    // (index 0), has the loaded room's URL, and is not the parent's device.
                    if (room != null && room.isPlayable()
                        && !room.info.isDisabled()
                        && room.info.url == loadRoomsForActivity[i].url
                        && room.isControllable()
                        && room.zoneIndex == 0
                        && room.info.controlUrl != controlUrl) {

                        var usable : Boolean = true

                        // Rooms with "streaming_service_use" need the playlist flag set; a null
                        // playlistState fails this check, while rooms without the feature pass.
                        if (room.hasFeature("streaming_service_use")) {
                            if (room.playlistState?.isFlagSetFor(null) != true) {
                                usable = false
                            }
                        }
                        if (usable)
                        {
                            // Only rooms that hold an account for the parent input and are not
                            // logged in are listed, starting unchecked (1).
                            if (room.deviceDetails?.getAccount(parentInput) != null)
                            {
                                if (!room.deviceDetails!!.getAccount(parentInput)!!.isLoggedIn)
                                {

                                    val copyitem = AccountCopyItem()
                                    copyitem.room = room
                                    copyitem.state = 1
                                    items.add(copyitem)

                                }
                            }

                        }

                    }
                }
            }
        }
        // Since every new item starts unchecked, this leaves OK disabled.
        adapter.notifyDataSetChanged()
        updateOkButton()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The orientation is read from resources rather than newConfig, so margins are reapplied
        // for the new rotation.
        adjustDialogLayout(dialog, resources.configuration.orientation)
    }

    /**
     * OK is clickable at full opacity only while at least one item is checked (state 2); for
     * example [1, 2] enables it, while [3, 3] leaves it half transparent and unclickable.
     */
    fun updateOkButton() {
        var valBr = false
        for (i in items.indices) {
            if (items[i].state == 2) {

                valBr = true
            }
        }
        if (valBr) {
            okButton.isClickable = true
            okButton.alpha = 1.0f
        } else {
            okButton.isClickable = false
            okButton.alpha = 0.5f
        }

    }

    companion object {

        /**
         * Written into items that are left out when OK is pressed.
         */
        const val STATE_NONE = 0

        /** Read by SettingOptionClickListener; the same left-out state. */
        const val DEFAULT_STATE = 0

        /** Read by EmptyClickListener and DialogDismissListener; also the left-out state. */
        const val STATE_IDLE = 0
        /**
         * Also 0, so any comparison treats it as the left-out state.
         */
        const val STATE_OVER_QUOTA = 0

    }
}
