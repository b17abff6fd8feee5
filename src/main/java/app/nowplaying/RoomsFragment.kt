/*
 * Shows the rooms screen. onCreateView binds the layout, places the room list fragment under the
 * tag "RoomlistFragment", and wires up the all-room buttons, the cell-size toggle and the location
 * tabs. onClick calls the device controller or opens a dialog, then logs the option through
 * tracker. updateTabs builds one tab for each distinct location reported by playable rooms, and
 * choosing a tab stores that location and reloads the room list and routine fragments. Both
 * updateTabs and updateRoomlistToggle use the lateinit binding and tabLayout, so they must not run
 * before onCreateView has finished.
 */
package app.nowplaying

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.alexa.TaskRunnable
import app.analytics2.AnalyticsHelper
import androidx.viewbinding.ViewBindings
import app.oblanex.CompatHelper
import app.base.QueueFragment
import app.reporting.LocationPrefs
import app.rooms.HostHelper
import app.setup.DeviceSetupFragment
import app.ui.RoomEditFragment
import app.artwork.LocationInfo
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.tabs.TabLayout
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.InterceptableFrameLayout
import com.dalratix.av.musiccastcontroller.views.InterceptableScrollView

class RoomsFragment : QueueFragment(), View.OnClickListener {
    lateinit var tracker: AnalyticsHelper
    /**
     * Starts true and is cleared in onPause, so onResume can tell the first resume from later
     * ones.
     */
    var resumed = true
    lateinit var binding: FragmentRoomsBinding
        private set
    /**
     * The same view as binding.root, kept with its concrete type so the later findViewById lookups
     * and the returned view share one reference.
     */
    private lateinit var rootView: InterceptableFrameLayout
    var progressBar: View? = null
    /**
     * Mirrors the tab strip: index i holds the location shown by tab i. Only updateTabs rewrites
     * it, and the tab listeners read it by tab position.
     */
    private val tabs = ArrayList<LocationInfo>()
    private lateinit var tabLayout: TabLayout
    /**
     * Position of the last tab whose location was stored. The value -1 means none yet, so the
     * first selection always passes the listener's check.
     */
    private var selectedTab = -1
    override fun onStart() {
        super.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HostHelper(requireActivity())
        AnalyticsHelper(activity, 20)
        tracker = AnalyticsHelper(requireContext(), 19)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With a null parent, the layout_ attributes on the root element are not applied against
        // the container.
        val view = inflater.inflate(R.layout.fragment_rooms, null, false)
        // Bind the layout's views; the first one missing is reported by its resource name
        var missingId = R.id.btn_add_new_device
        // run is inline, so the return at the end of this block returns from onCreateView itself.
        // Only a failed lookup, through return@bind, falls through to the throw below it.
        run bind@{
            val btnAddNewDevice = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.btn_compact
            val btnCompact = ViewBindings.findChildViewById<MaterialButton>(view, missingId) ?: return@bind
            missingId = R.id.btn_edit_rooms
            val btnEditRooms = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.btn_regular
            val btnRegular = ViewBindings.findChildViewById<MaterialButton>(view, missingId) ?: return@bind
            missingId = R.id.img_all_mute_on
            val imgAllMuteOn = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@bind
            missingId = R.id.img_all_power_off
            val imgAllPowerOff = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@bind
            missingId = R.id.img_rooms_control
            val imgRoomsControl = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@bind
            missingId = R.id.layout_all_mute_on
            val layoutAllMuteOn = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.layout_all_power
            val layoutAllPower = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@bind
            missingId = R.id.layout_all_power_base
            val layoutAllPowerBase = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.layout_all_power_off
            val layoutAllPowerOff = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.layout_all_rooms_control
            val layoutAllRoomsControl = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            val root = view as InterceptableFrameLayout
            missingId = R.id.layout_roomlist
            val layoutRoomlist = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@bind
            missingId = R.id.layout_roomlist_header
            val layoutRoomlistHeader = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@bind
            missingId = R.id.materialButtonToggleGroup_rooms
            val toggleGroupRooms =
                ViewBindings.findChildViewById<MaterialButtonToggleGroup>(view, missingId) ?: return@bind
            missingId = R.id.progress_rooms
            val progressRooms = ViewBindings.findChildViewById<ProgressBar>(view, missingId) ?: return@bind
            missingId = R.id.scrollView
            val scrollView = ViewBindings.findChildViewById<InterceptableScrollView>(view, missingId) ?: return@bind
            missingId = R.id.tab_layout
            val tabLayoutView = ViewBindings.findChildViewById<TabLayout>(view, missingId) ?: return@bind
            missingId = R.id.text_all_mute_on
            val textAllMuteOn = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.text_all_power_off
            val textAllPowerOff = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.text_all_rooms_control
            val textAllRoomsControl = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.text_navigation_drawer_title
            val textNavigationDrawerTitle = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.view_mask_statusbar
            val viewMaskStatusbar = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind
            missingId = R.id.view_system_window_base
            val viewSystemWindowBase = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.layout_roomlist_empty
            val emptyView = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind

            // The root view is passed twice because the binding takes it in two parameter
            // positions.
            binding = FragmentRoomsBinding(
                root, btnAddNewDevice, btnCompact, btnEditRooms, btnRegular, imgAllMuteOn,
                imgAllPowerOff, imgRoomsControl, layoutAllMuteOn, layoutAllPower, layoutAllPowerBase,
                layoutAllPowerOff, layoutAllRoomsControl, root, layoutRoomlist,
                layoutRoomlistHeader, toggleGroupRooms, progressRooms, scrollView, tabLayoutView,
                textAllMuteOn, textAllPowerOff, textAllRoomsControl, textNavigationDrawerTitle, viewMaskStatusbar,
                viewSystemWindowBase, emptyView
            )
            rootView = binding.root as InterceptableFrameLayout
            // A clickable root consumes touches itself, so taps on empty areas do not pass through
            // to views underneath.
            rootView.isClickable = true

            // Compact or regular room cells; the listener switches the list and logs the choice.
            (binding.materialButtonToggleGroupRooms as MaterialButtonToggleGroup).addOnButtonCheckedListener(ButtonToggleListener(this))

            rootView.findViewById<View>(R.id.layout_all_power_off).setOnClickListener(this)
            rootView.findViewById<View>(R.id.layout_all_mute_on).setOnClickListener(this)
            rootView.findViewById<View>(R.id.layout_all_rooms_control).setOnClickListener(this)
            // Tab selection and reselection run the same guarded code. A tab whose position
            // already equals selectedTab neither rewrites the stored location nor reloads the
            // lists.
            tabLayout = rootView.findViewById<View>(R.id.tab_layout) as TabLayout
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    if (tab.position != selectedTab) {
                        // Writes the location first, so the fragments reloaded by updateHomeLayout
                        // read the new location.
                        LocationPrefs.setCurrentLocation(
                            requireContext(),
                            tabs[tab.position].id
                        )
                        updateHomeLayout()
                        selectedTab = tab.position
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {
                    if (tab.position != selectedTab) {
                        LocationPrefs.setCurrentLocation(
                            requireContext(),
                            tabs[tab.position].id
                        )
                        updateHomeLayout()
                        selectedTab = tab.position
                    }
                }
            })
            val title = rootView.findViewById<View>(R.id.text_navigation_drawer_title) as TextView
            progressBar = rootView.findViewById(R.id.progress_rooms)

            // Added with the parent fragment manager and the tag "RoomlistFragment", which
            // updateRoomlistToggle and updateHomeLayout use to find it. commit() runs
            // asynchronously, so a lookup right after it can return null, and both callers allow
            // for that.
            val fragmen = RoomListFragment()
            val transaction = parentFragmentManager.beginTransaction()
            transaction.replace(R.id.layout_roomlist, fragmen, "RoomlistFragment")
            transaction.commit()
            rootView.findViewById<View>(R.id.layout_roomlist)
            rootView.findViewById<View>(R.id.layout_roomlist_header)
            (binding.btnAddNewDevice as LinearLayout).setOnClickListener(this)
            (binding.btnEditRooms as LinearLayout).setOnClickListener(this)

            return rootView
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onPause() {
        super.onPause()
        // The task scheduled in onResume keeps running only while enabled is true. Clearing it
        // here stops that work while the screen is paused.
        resumed = false
        (activity as MainActivity).deviceDescription2.enabled = false
    }

    /**
     * Each branch performs its action first and then logs a fixed option name, one name per
     * button.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_add_new_device -> {
                // With an IP address available, the setup dialog opens. Otherwise MainActivity
                // opens its own add-device flow.
                if (CompatHelper.hasIpAddress(requireContext())) {
                    DeviceSetupFragment().show(parentFragmentManager, "ConnectFragment")
                } else {
                    (activity as MainActivity).openAddDevice()
                }
                tracker.logRoomsOption("add_new_device")
            }

            R.id.layout_all_mute_on -> {
                // The first argument, true, turns mute on for every room. Pausing or resuming is
                // not offered here.
                getDeviceController().setMuteAll(
                    true,
                    (activity as MainActivity).analyticsSuppressed
                )
                tracker.logRoomsOption("all_mute")
            }

            R.id.layout_all_power_off -> {
                getDeviceController().setStandbyAll((activity as MainActivity).analyticsSuppressed)
                tracker.logRoomsOption("all_power_off")
            }

            R.id.layout_all_rooms_control -> {
                RoomsControlFragment().show(parentFragmentManager, "AllRoomsControlFragment")
                tracker.logRoomsOption("open_room_control")
            }

            R.id.btn_edit_rooms -> {
                RoomEditFragment().show(parentFragmentManager, "RoomsSettingSelectFragment")
                tracker.logRoomsOption("edit_rooms")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val description = (activity as MainActivity).deviceDescription2
        description.enabled = true
        // Passing null removes every pending callback and message on this handler. Repeated
        // resumes therefore leave exactly one TaskRunnable queued instead of stacking them.
        description.mainHandler.removeCallbacksAndMessages(null)
        // The first resume waits a minute before the task runs, later ones five seconds
        description.mainHandler.postDelayed(TaskRunnable(3, description), if (resumed) 60000L else 5000L)
        // Brings the toggle in line with the list's current mode each time the screen comes back.
        updateRoomlistToggle()
    }

    /**
     * Does nothing if the room list fragment is not attached yet. When the checked button changes,
     * the group notifies the listener that was registered in onCreateView.
     */
    fun updateRoomlistToggle() {
        val fragment = parentFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
        if (fragment != null) {
            if (fragment.isRegularMode()) {
                (binding.materialButtonToggleGroupRooms as MaterialButtonToggleGroup).check(R.id.btn_regular)
            } else {
                (binding.materialButtonToggleGroupRooms as MaterialButtonToggleGroup).check(R.id.btn_compact)
            }
        }
    }

    /**
     * Another location was chosen: the room list and the routines are read again for it.
     */
    private fun updateHomeLayout() {
        (parentFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?)?.updateRooms(true)
        (parentFragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?)?.refresh()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    fun updateTabs() {
        // Read once at the start. The tab selection at the end uses this value even if adding tabs
        // fires the listener and stores another location in the meantime.
        val currentTab: String? = LocationPrefs.getCurrentLocationId(requireContext())
        val newTabs = ArrayList<LocationInfo>()
        val locationIds = ArrayList<String>()
        // Walks the room keys by index. getRoom may return null, and such entries are skipped
        // along with rooms that are not playable, have no status, or whose device has a demo
        // address.
        for (i in getDeviceController().clientManager.roomKeys.indices) {
            val room = getDeviceController().clientManager.getRoom(i)
            if (room != null && room.isPlayable && room.roomStatus != null && !room.device!!.isDemoIpAddress()) {
                val id = room.roomStatus!!.primary
                val name = room.roomStatus!!.secondary
                // Skips ids equal to the fixed constant as well as ids already collected. Each
                // location therefore appears once, under the name of the first room that reports
                // it.
                if (id != null && "00000000000000000000000000000000" != id && !locationIds.contains(id)) {
                    locationIds.add(id)
                    newTabs.add(LocationInfo(id, name))
                }
            }
        }
        // The saved location stays a tab even when no room reports it now, but only if it was
        // already a tab, and it takes its name from the stored preferences. For example, with tabs
        // A and B, current B, and only A reported, the result is still A and B.
        if (currentTab != null && !locationIds.contains(currentTab) && tabs.stream()
                .anyMatch { tab -> tab.id.equals(currentTab) }
        ) {
            val currentTabName: String =
                LocationPrefs.getCurrentLocationName(requireContext(), currentTab)
            val locationInfo = LocationInfo(currentTab, currentTabName)
            newTabs.add(locationInfo)
        }
        // The list is sorted by name with plain String order, so a tab's position follows its name
        // and not the room order.
        newTabs.sortWith(compareBy<LocationInfo> { it.name })
        // A single location shows no tabs, so only lists of more than one entry are compared item by item
        if (newTabs.size > 1 && newTabs.size != tabs.size
            || newTabs.size <= 1 && tabs.size > 1
            || newTabs.size > 1 && newTabs.indices.any { i: Int ->
                newTabs[i].id != tabs[i].id || newTabs[i].name != tabs[i].name
            }
        ) {
            // The tab strip is rebuilt only when the compare above finds a change. Going from 0 to
            // 1 location leaves both lists unchanged. For the index check, the sizes are equal, so
            // tabs[i] is in range.
            tabs.clear()
            tabs.addAll(newTabs)
            // Shrinking clears every tab and re-adds them from the start. Otherwise existing tabs
            // are renamed in place and the extra ones are appended.
            if (tabLayout.tabCount > tabs.size) {
                tabLayout.removeAllTabs()
            }
            for (i in tabs.indices) {
                if (tabLayout.tabCount > i) {
                    if (tabLayout.getTabAt(i)!!.text != tabs[i].name) {
                        tabLayout.getTabAt(i)!!.text = tabs[i].name
                    }
                } else {
                    // The first tab added to an empty strip is selected. That fires onTabSelected,
                    // which stores tabs[0] as the location unless its position already equals
                    // selectedTab.
                    tabLayout.addTab(tabLayout.newTab().setText(tabs[i].name), tabLayout.tabCount == 0)
                }
            }
        }
        // The option defaults to true when it was never saved.
        val showLocationTab = requireContext()
            .getSharedPreferences("option.dat", Context.MODE_PRIVATE)
            .getBoolean("show_location_tab", true)
        // Tabs are shown only for two or more locations, and only when analyticsSuppressed is
        // false and the option is on. In that case the tab matching the location read at the start
        // is selected.
        if (tabs.size > 1) {
            if (!(activity as MainActivity).analyticsSuppressed && showLocationTab) {
                tabLayout.visibility = View.VISIBLE
                for (i in tabs.indices) {
                    if (tabs[i].id.equals(currentTab)) {
                        if (!tabLayout.getTabAt(i)!!.isSelected) {
                            tabLayout.getTabAt(i)!!.select()
                        }
                    }
                }
            } else {
                tabLayout.visibility = View.GONE
            }
        } else {
            tabLayout.visibility = View.GONE
        }
        // The add-device button follows the same analyticsSuppressed flag that hides the tabs.
        if ((activity as MainActivity).analyticsSuppressed) {
            (binding.btnAddNewDevice as LinearLayout).visibility = View.GONE
        } else {
            (binding.btnAddNewDevice as LinearLayout).visibility = View.VISIBLE
        }
    }

    companion object {
        const val defaultTab = 0
    }
}
