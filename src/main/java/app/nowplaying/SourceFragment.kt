/*
 * Drives the sources screen for the device zone held by deviceController: a sortable grid of
 * inputs, a horizontal strip of recently selected inputs, a recents preview fed from the device,
 * and a row of scene buttons. refreshSources rebuilds the grid from the zone's input list. It
 * drops entries hidden in existingKeys, arranges the rest by savedOrder and writes both back
 * through persistSourceData. A tap on a grid cell goes through selectSource, which picks a dialog,
 * an account screen, a browse overlay or a plain input switch, and then saveRecentInput pushes the
 * input onto a short list stored as JSON per device UDN and zone. Section toggles store their open
 * state in shared preferences under the same UDN-plus-zone suffix, and refreshRecentToggles and
 * refreshSceneToggle read it back, so binding must exist before any refresh method runs.
 */
package app.nowplaying

import android.content.ClipData
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.NotificationManagerCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.SortableGridView

import app.alexa.DeviceState
import app.analytics2.AnalyticsHelper
import app.base.OverlayFragment
import app.base.QueueFragment

import app.browse.LocalBrowseFragment
import app.device.ConnectionUtils
import app.adapters.ClickListener
import app.adapters.ItemListener
import app.adapters.RecentInputAdapter
import app.adapters.RecentPreviewAdapter
import app.adapters.SourceGridAdapter
import app.listeners.BrowseFragment
import app.listeners.DemoListFragment
import app.listeners.FavoritesParentFragment
import app.listeners.FavoritesRecentsFragment
import app.listeners.ListBrowseFragment
import app.listeners.NetRadioFragment
import app.listeners.PlaylistFragment
import app.model.Label
import app.model.ServiceEntry
import app.model.Wrapper
import app.items.SourceItem
import app.rooms.DeviceCommander
import app.rooms.TimedValue
import app.search.AlertDialogFragment
import app.settings.DialogClickListener
import app.ui.EditSourceFragment
import app.ui.AccountManageFragment
import app.ui.util.UiHelper
import app.ui2.EditCallback
import p8.FirmwareChecker

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SourceFragment : QueueFragment(), EditCallback, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, ItemListener, ClickListener {
    /**
     * View binding inflated in onCreateView; every refresh and toggle method reads it, so none of
     * them may run before onCreateView has finished.
     */
    lateinit var binding: SourceListBinding
    /**
     * Root of the inflated binding, returned from onCreateView and used to look up the scroll view
     * and the grid.
     */
    lateinit var rootLayout: FrameLayout
    /**
     * Adapter for the recents preview strip; it reads recentPreviewItems directly, so that list is
     * edited in place and each edit is followed by notifyDataSetChanged.
     */
    lateinit var recentPreviewAdapter: RecentPreviewAdapter
    /**
     * Backing list for recentPreviewAdapter; refreshRecentPreview caps it at eight labels, or
     * holds a single placeholder from emptyLabel.
     */
    @JvmField
    val recentPreviewItems = ArrayList<Label>()
    /**
     * Scroll view and app bar taken from the MainFragment view in onCreateView; both stay null
     * when that fragment has no view yet.
     */
    @JvmField
    var nestedScroll: NestedScrollView? = null
    @JvmField
    var appBar: AppBarLayout? = null
    /**
     * Adapter for the recently selected inputs strip, bound to recentInputItems, with this
     * fragment as its item listener.
     */
    lateinit var recentInputAdapter: RecentInputAdapter
    /**
     * Display rows built from recentParams by loadRecentInputs, skipping hidden inputs; it holds
     * one row with a null param when nothing is left to show.
     */
    @JvmField
    val recentInputItems = ArrayList<SourceItem>()
    /**
     * Recently selected inputs, newest first, as read from and written to the recent_input
     * preferences; saveRecentInput reorders and trims it in place.
     */
    var recentParams = ArrayList<TimedValue>()
    /**
     * Grid of selectable inputs; it gets its column count from updateColumnCount or
     * setExtraColumns.
     */
    lateinit var sourceGrid: SortableGridView
    /**
     * Grid adapter; it must exist before updateColumnCount or setExtraColumns run, since both
     * reset its lastAnimatedPosition.
     */
    lateinit var sourceAdapter: SourceGridAdapter
    /**
     * Rows shown in the grid, rebuilt by refreshSources; onStart treats an empty list as a sign
     * that nothing has been loaded yet.
     */
    @JvmField
    val sourceItems = ArrayList<SourceItem>()
    /**
     * Columns chosen by updateColumnCount: 5, 4 or 2 depending on the UiHelper width checks.
     */
    var columnCount = 0
    /**
     * Columns taken away from columnCount; the grid shows columnCount minus this value. The setter
     * gets another JVM name so it does not clash with the setExtraColumns(Int) method below.
     */
    @set:JvmName("setExtraColumnsValue") var extraColumns = 0
    /**
     * Hidden sources keyed by device UDN plus input param; any non-null value under a key hides
     * that input from both the grid and the recent strip. refreshSources replaces the map only
     * when loadHiddenSources returns non-null.
     */
    var existingKeys: HashMap<String, Boolean>? = HashMap()
    /**
     * Saved grid order as UDN-plus-param strings; while empty, refreshSources keeps the device's
     * own input order.
     */
    @JvmField var savedOrder = ArrayList<String>()

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /** The device on screen (currentHandle), whose control URL the preset rename is sent to. */
    fun getPlaybackHandle(): app.discovery.DeviceInfo? = currentHandle
    /**
     * Grid position where the current long-press drag started; -1 before any drag has begun.
     */
    @JvmField
    var dragPosition = -1
    /**
     * Input param that updateSourceSelection marks as selected; while null, only rows whose param
     * is also null would match.
     */
    @JvmField
    var selectedParam: String? = null
    /**
     * Cleared the first time radiko is opened, so its attention snackbar shows once per fragment
     * instance.
     */
    var showRadikoAttention = true
    @JvmField val primaryTask = AutoScrollRunnable(this, 1)
    @JvmField val secondaryTask = AutoScrollRunnable(this, 0)

    // Analytics
    lateinit var tracker: AnalyticsHelper

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SourceListBinding.inflate(layoutInflater)
        val rootLayout = binding.root as FrameLayout
        this.rootLayout = rootLayout
        val scrollView = rootLayout.findViewById<View>(R.id.scrollView1) as ScrollView
        // MainFragment must already be in the parent manager under this tag; the non-null cast
        // throws otherwise.
        val mainFragment = parentFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        this.nestedScroll = mainFragment.view?.findViewById(R.id.nestedScrollViewMain)
        this.appBar = mainFragment.view?.findViewById(R.id.app_bar)
        // All section buttons route to onClick, which switches on the view id.
        binding.btnMusiccastFavorite.setOnClickListener(this)
        binding.btnMusiccastPlaylist.setOnClickListener(this)
        binding.btnRecentAll.setOnClickListener(this)
        binding.btnTextRecentInput.setOnClickListener(this)
        binding.btnTextRecents.setOnClickListener(this)
        binding.btnTextScene.setOnClickListener(this)
        recentPreviewAdapter = RecentPreviewAdapter(requireActivity(), recentPreviewItems)
        recentPreviewAdapter.pendingHolder = this
        // Each recent strip scrolls horizontally with its own layout manager, because a
        // RecyclerView LayoutManager can be attached to only one RecyclerView.
        val glm = LinearLayoutManager(activity)
        glm.orientation = LinearLayoutManager.HORIZONTAL
        binding.recyclerViewRecentNetusb.layoutManager = glm
        binding.recyclerViewRecentNetusb.itemAnimator = DefaultItemAnimator()
        binding.recyclerViewRecentNetusb.adapter = recentPreviewAdapter
        recentInputAdapter = RecentInputAdapter(requireActivity(), recentInputItems)
        recentInputAdapter.listener = this
        val glm2 = LinearLayoutManager(activity)
        glm2.orientation = LinearLayoutManager.HORIZONTAL
        binding.recyclerViewRecentInput.layoutManager = glm2
        binding.recyclerViewRecentInput.itemAnimator = DefaultItemAnimator()
        binding.recyclerViewRecentInput.adapter = recentInputAdapter
        binding.btnSourcesOption.setOnClickListener(this)
        sourceGrid = rootLayout.findViewById<View>(R.id.gridView1) as SortableGridView
        // The grid keeps a fixed height and takes no focus, and this fragment receives its clicks,
        // long clicks and edit callbacks.
        sourceGrid.heightFixed = true
        sourceGrid.editCallback = this
        sourceGrid.onItemClickListener = this
        sourceGrid.onItemLongClickListener = this
        sourceGrid.isFocusable = false
        sourceAdapter = SourceGridAdapter(requireActivity(), R.layout.row_source_grid, sourceItems)
        sourceGrid.adapter = sourceAdapter
        val orientation = resources.configuration.orientation
        // Column count is set only after sourceAdapter exists, since updateColumnCount writes to
        // the adapter before changing the grid.
        updateColumnCount()
        tracker = AnalyticsHelper(requireActivity(), 19)
        return rootLayout
    }

    override fun onStart() {
        super.onStart()
        // Source 리스트가 비어있다면 새로고침
        if (sourceItems.size == 0) {
            // loadRecentInputs starts with refreshSources(true), so this one call fills the grid
            // as well as the recent strip.
            loadRecentInputs()
        }
        // Toggles are restored on every start, so section visibility follows the stored per-zone
        // flags even when the grid was kept from before.
        refreshRecentToggles()
        refreshSceneToggle()
    }

    override fun onClick(view: View) {
        // No section reacts while the source edit dialog is showing under its tag.
        if (parentFragmentManager.findFragmentByTag("SourceEditFragment") != null) {
            return
        }
        // modelName stays null without a client or device, and then no analytics event is logged
        // for the tap.
        val client = deviceController.getCurrentClient()
        val modelName = client?.device?.getDisplayModelName()
        when (view.id) {
            R.id.btn_musiccast_favorite -> {
                openSourceFragment("favorite")
                if (modelName != null) {
                    tracker.logMainTabContents("favorite", "", modelName)
                }
            }
            R.id.btn_musiccast_playlist -> {
                openSourceFragment("mc_playlist")
                if (modelName != null) {
                    tracker.logMainTabContents("mc_playlist", "", modelName)
                }
            }
            R.id.btn_recent_all -> {
                openSourceFragment("net_recents")
                if (modelName != null) {
                    tracker.logMainTabContents("recents_all", "", modelName)
                }
            }
            // The edit dialog is given the client's control URL and zone index; with no client the
            // button does nothing.
            R.id.btn_sources_option -> {
                if (client != null) {
                    val args = Bundle()
                    args.putString("key_control_url", client.device!!.getControlUrl())
                    args.putInt("key_zone_num", client.zoneIndex)
                    val fragment = EditSourceFragment()
                    fragment.arguments = args
                    fragment.show(parentFragmentManager, "SourceEditFragment")
                }
            }
            // Visibility 0 and 8 are View.VISIBLE and View.GONE; the expand arrow turns to 180
            // degrees when a section opens and back to 0 when it closes.
            R.id.btn_text_recent_input -> {
                val z: Boolean
                if (binding.recyclerViewRecentInput.visibility == 0) {
                    binding.recyclerViewRecentInput.visibility = 8
                    binding.imgExpandRecentInput.rotation = 0.0f
                    z = false
                } else {
                    binding.recyclerViewRecentInput.visibility = 0
                    binding.imgExpandRecentInput.rotation = 180.0f
                    z = true
                }
                // The new state is stored only when the client has a syncSource, under the prefix
                // followed by UDN and zone index; for example UDN abc in zone 1 gives
                // key_visible_recent_sourcesabc1, the key refreshRecentToggles reads.
                if (client?.syncSource != null) {
                    val sb = StringBuilder()
                    sb.append(client.device!!.getUdn())
                    sb.append(client.zoneIndex)
                    val sbKey = sb.toString()
                    val sharedPreferences = requireActivity().getSharedPreferences("main_view_edit", 0)
                    val editor = sharedPreferences.edit()
                    // commit writes synchronously, so the flag is on disk before onClick returns.
                    editor.putBoolean("key_visible_recent_sources$sbKey", z).commit()
                }
                if (modelName != null) {
                    tracker.logMainTabContents("section_recent_sources", "", modelName)
                }
            }
            // Same toggle for the recents preview strip, stored as key_visible_recents with the
            // same UDN-plus-zone suffix.
            R.id.btn_text_recents -> {
                val z2: Boolean
                if (binding.recyclerViewRecentNetusb.visibility == 0) {
                    binding.recyclerViewRecentNetusb.visibility = 8
                    binding.imgExpandRecents.rotation = 0.0f
                    z2 = false
                } else {
                    binding.recyclerViewRecentNetusb.visibility = 0
                    binding.imgExpandRecents.rotation = 180.0f
                    z2 = true
                }
                if (client?.syncSource != null) {
                    val sb2 = StringBuilder()
                    sb2.append(client.device!!.getUdn())
                    sb2.append(client.zoneIndex)
                    val sbKey2 = sb2.toString()
                    val sharedPreferences2 = requireActivity().getSharedPreferences("main_view_edit", 0)
                    val editor2 = sharedPreferences2.edit()
                    editor2.putBoolean("key_visible_recents$sbKey2", z2).commit()
                }
                if (modelName != null) {
                    tracker.logMainTabContents("section_recents", "", modelName)
                }
            }
            // The scene toggle is kept in its own preferences file under key_visibility, the key
            // refreshSceneToggle reads.
            R.id.btn_text_scene -> {
                val z3: Boolean
                if (binding.horizontalScrollViewScene.visibility == 0) {
                    binding.horizontalScrollViewScene.visibility = 8
                    binding.imgExpandScene.rotation = 0.0f
                    z3 = false
                } else {
                    binding.horizontalScrollViewScene.visibility = 0
                    binding.imgExpandScene.rotation = 180.0f
                    z3 = true
                }
                if (client?.syncSource != null) {
                    val sb3 = StringBuilder()
                    sb3.append(client.device!!.getUdn())
                    sb3.append(client.zoneIndex)
                    val sbKey3 = sb3.toString()
                    val sharedPreferences3 = requireActivity().getSharedPreferences("avr_scene_edit.dat", 0)
                    val editor3 = sharedPreferences3.edit()
                    editor3.putBoolean("key_visibility$sbKey3", z3).commit()
                }
                if (modelName != null) {
                    tracker.logMainTabContents("section_scene", "", modelName)
                }
            }
            else -> {}
        }
    }

    /**
     * When UiHelper.isWideScreen passes for 840, the grid gets 5 columns; for 600, 4; otherwise 2.
     */
    fun updateColumnCount() {
        val isTablet = UiHelper.isWideScreen(activity, 840.0f)
        columnCount = if (isTablet) 5 else (if (UiHelper.isWideScreen(activity, 600.0f)) 4 else 2)
        val isLandscape = UiHelper.isLargeScreen(activity)
        // On large screens with parentFragmentManager.F() above 0, two columns are removed, e.g. 5 becomes 3.
        val shouldExpand = isLandscape && parentFragmentManager.backStackEntryCount > 0
        // Example: the 600 check passes, the screen is large and one back stack entry exists, so
        // the grid shows 4 - 2 = 2 columns.
        extraColumns = if (shouldExpand) 2 else 0
        // setExtraColumns does the same reset, so both paths leave the adapter in the same state
        // before the grid lays out again.
        sourceAdapter.lastAnimatedPosition = -1
        sourceGrid.setNumColumns(columnCount - extraColumns)
    }

    /**
     * Lets callers set the removed columns directly; the grid shows columnCount minus count, for
     * example 5 and 2 give 3.
     */
    fun setExtraColumns(count: Int) {
        extraColumns = count
        sourceAdapter.lastAnimatedPosition = -1
        sourceGrid.setNumColumns(columnCount - count)
    }

    /**
     * Shown from showLocalParent below API 33 when notifications are off for the app or its
     * channel; the positive button gets a DialogClickListener built on this fragment.
     */
    fun showNotificationDialog() {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.text_allow_notifications_title)
        dialog.setMessage(R.string.text_allow_notifications_desc)
        dialog.setPositiveButton(R.string.text_setup_alert_settings, DialogClickListener(8, this))
        dialog.setNegativeButton(R.string.text_cancel, DialogDismissListener2(29))
        dialog.show(parentFragmentManager, "")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Width and large-screen checks can change with the configuration, so the column count is
        // worked out again.
        updateColumnCount()
    }

    fun selectSource(newParam: String) {
        // On large screens only window focus is required; elsewhere a running activity animation
        // also blocks the tap, and then nothing is sent and nothing is recorded as recent.
        if (UiHelper.isLargeScreen(activity)) {
            if (!requireActivity().hasWindowFocus()) {
                return
            }
        } else if ((activity as MainActivity).animationDuration > 0 || !requireActivity().hasWindowFocus()) {
            return
        }
        // controlUrl stays null and zoneNum 0 when the client or its device is missing, and later
        // requests are still sent with those values.
        val client = deviceController.currentClient
        var controlUrl: String? = null
        var zoneNum = 0
        if (client?.device != null) {
            controlUrl = client.device!!.getControlUrl()
            zoneNum = client.zoneIndex
        }
        // A service listed in playlistState whose flag is not set for it is blocked with an error
        // dialog, and the tap returns before being recorded as recent.
        if (client != null && client.hasFeature("streaming_service_use")) {
            val pl = client.playlistState?.items
            if (pl != null && pl.size > 0) {
                val isInPlaylist = pl.any { it != null && newParam == (it as ServiceEntry).serviceId }
                if (isInPlaylist && !client.playlistState!!.isFlagSetFor(newParam)) {
                    val dialog = AlertDialogFragment(activity)
                    dialog.setTitle(R.string.text_access_error)
                    dialog.setMessage(R.string.text_desc_streaming_service_use_error)
                    dialog.setPositiveButton(R.string.text_ok, DialogDismissListener2(28))
                    dialog.show(parentFragmentManager, "")
                    return
                }
            }
        }
        // Zones with prepare_input_change get an extra sendPut with code 8200 for inputs in their
        // list, before any of the handling below.
        if (client != null && client.hasZoneFeature("prepare_input_change")) {
            val currentZone = client.features!!.zones[client.zoneIndex]
            if (currentZone.inputList.contains(newParam)) {
                deviceController.sendPut(8200, newParam)
            }
        }
        // From here on, activity is this local NowPlayingFragment and shadows the host activity;
        // each snackbar below attaches to its view and is skipped when it is absent.
        val activity = parentFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
        var feature: String? = null
        // Tidal takes the dialog path only when the zone's tidalMode is tidal_connect; any other
        // mode falls through to the browse or switch branches.
        if (newParam == "tidal" && client?.features != null) {
            feature = client.features?.tidalMode
        }
        // Spotify, QQ Music and Tidal Connect follow one pattern: a stored dont_show_again flag
        // plays at once, otherwise a dialog appears with its checkbox cleared and a button that
        // reads open or get depending on whether the service app can be launched.
        if (newParam == "spotify") {
            val prefs = requireActivity().getSharedPreferences("dont_show_again.dat", 0)
            if (prefs.getBoolean(newParam, false)) {
                playSpotify()
            } else {
                val dialog2 = AlertDialogFragment(requireActivity())
                val inflater = requireActivity().layoutInflater
                val layout = inflater.inflate(R.layout.view_spotify_dialog, null)
                val cb = layout.findViewById<AppCompatCheckBox>(R.id.checkbox_donot_show_again)
                cb.isChecked = false
                dialog2.setContentView(layout)
                var buttonText = getString(R.string.text_spotify_get_spotify)
                // getLaunchIntentForPackage returns null when the package is not installed, which
                // keeps the get label.
                val intent = requireActivity().packageManager.getLaunchIntentForPackage("com.spotify.music")
                if (intent != null && requireActivity().packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                    buttonText = getString(R.string.text_spotify_open)
                }
                // All three dialogs use DontShowAgainClickListener, told apart by the int passed
                // after this: 2 here, 1 for QQ Music and 0 for Tidal.
                dialog2.setPositiveButton(buttonText, DontShowAgainClickListener(cb, this, 2))
                dialog2.show(parentFragmentManager, "")
            }
        } else if (newParam == "qq_music") {
            val prefs2 = requireActivity().getSharedPreferences("dont_show_again.dat", 0)
            if (prefs2.getBoolean(newParam, false)) {
                playQqMusic()
            } else {
                val dialog3 = AlertDialogFragment(requireActivity())
                val inflater2 = requireActivity().layoutInflater
                val layout2 = inflater2.inflate(R.layout.view_qq_music_dialog, null)
                val cb2 = layout2.findViewById<AppCompatCheckBox>(R.id.checkbox_donot_show_again)
                cb2.isChecked = false
                dialog3.setContentView(layout2)
                var buttonText2 = getString(R.string.text_qq_music_get_qq_music)
                val intent2 = requireActivity().packageManager.getLaunchIntentForPackage("com.tencent.qqmusic")
                if (intent2 != null && requireActivity().packageManager.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                    buttonText2 = getString(R.string.text_qq_music_open_qq_music)
                }
                dialog3.setPositiveButton(buttonText2, DontShowAgainClickListener(cb2, this, 1))
                dialog3.show(parentFragmentManager, "")
            }
        } else if (newParam == "tidal" && feature == "tidal_connect") {
            val prefs3 = requireActivity().getSharedPreferences("dont_show_again.dat", 0)
            if (prefs3.getBoolean(newParam, false)) {
                playTidal()
            } else {
                val dialog4 = AlertDialogFragment(requireActivity())
                val inflater3 = requireActivity().layoutInflater
                val layout3 = inflater3.inflate(R.layout.view_tidal_dialog, null)
                val cb3 = layout3.findViewById<AppCompatCheckBox>(R.id.checkbox_donot_show_again)
                cb3.isChecked = false
                val link = layout3.findViewById<View>(R.id.text_learn_more)
                // The link leads to the service app, or to its store page when it is missing.
                link.setOnClickListener { (requireActivity() as MainActivity).launchAppOrMarket("com.aspiro.tidal", null) }
                dialog4.setContentView(layout3)
                var buttonText3 = getString(R.string.text_tidal_get_tidal)
                val intent3 = requireActivity().packageManager.getLaunchIntentForPackage("com.aspiro.tidal")
                if (intent3 != null && requireActivity().packageManager.queryIntentActivities(intent3, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                    buttonText3 = getString(R.string.text_tidal_open_tidal)
                }
                dialog4.setPositiveButton(buttonText3, DontShowAgainClickListener(cb3, this, 0))
                dialog4.show(parentFragmentManager, "")
            }
        } else {
            // Napster only shows a not-available message, yet still reaches the saveRecentInput
            // call at the end.
            if (newParam == "napster") {
                if (activity != null) {
                    UiHelper.showViewSnackbarRes(activity.view, R.string.text_napster_not_available, 0)
                }
            } else if (DeviceState.browseInputs.contains(newParam)) {
                // fragment and tag stay null for music_play and on the early returns, so
                // showChildFragment runs only when a branch built an overlay.
                var fragment: OverlayFragment? = null
                var tag: String? = null
                if (newParam == "music_play") {
                    openSourceFragment(newParam)
                } else if (newParam == "cd") {
                    // The input is switched before the track list opens. The list's arguments come
                    // from currentHandle and getZoneNum(), not from client.
                    deviceController.sendRequest(controlUrl, 8198, zoneNum, newParam)
                    val args = Bundle()
                    args.putString("key_control_url", currentHandle!!.getControlUrl())
                    args.putInt("key_zone_num", getZoneNum())
                    fragment = ListBrowseFragment()
                    fragment.arguments = args
                    tag = "CDTrackListFragment"
                } else if (DeviceState.browseInputs.contains(newParam) && client != null && !client.device!!.isDemoIpAddress()) {
                    // Without account details, command 28677 is sent and the tap ends without
                    // opening anything or being recorded.
                    val attributes = client.deviceDetails
                    if (attributes == null) {
                        deviceController.sendCommand(28677, zoneNum, controlUrl)
                        return
                    }
                    // For an enabled feature the same command goes out before the login state is
                    // examined.
                    if (client.isFeatureEnabled(newParam)) {
                        deviceController.sendCommand(28677, zoneNum, controlUrl)
                    }
                    // Login states are checked in order: logging_in_process asks the user to wait;
                    // logged_out with a registered account, or a radiko trial, shows a processing
                    // message, with pandora sending 28679 instead; any other state short of
                    // logged_in opens AccountManageFragment.
                    if (client.isFeatureEnabled(newParam) && "logging_in_process" == attributes.getAccount(newParam)?.loginStatus) {
                        if (activity != null) {
                            UiHelper.showViewSnackbarRes(activity.view, R.string.text_desc_wait_a_moment, 0)
                        }
                        return
                    }
                    if (client.isFeatureEnabled(newParam) && "logged_out" == attributes.getAccount(newParam)?.loginStatus) {
                        if (attributes.getAccount(newParam)?.registered == true) {
                            if ("pandora" == newParam) {
                                deviceController.sendCommandWithValue(28679, zoneNum, controlUrl, newParam)
                                return
                            }
                            if (activity != null) {
                                UiHelper.showViewSnackbarRes(activity.view, R.string.text_login_processing, 0)
                                return
                            }
                            return
                        }
                        if ("radiko" == newParam && "trial" == attributes.getAccount(newParam)?.type) {
                            if (activity != null) {
                                UiHelper.showViewSnackbarRes(activity.view, R.string.text_login_processing, 0)
                                return
                            }
                            return
                        }
                    }
                    // This branch records the input as recent itself, since it returns before the
                    // final saveRecentInput.
                    if (client.isFeatureEnabled(newParam) && "logged_in" != attributes.getAccount(newParam)?.loginStatus) {
                        val args2 = Bundle()
                        args2.putString("key_control_url", controlUrl)
                        args2.putInt("key_zone_num", zoneNum)
                        args2.putString("service_id", newParam)
                        val fragment2 = AccountManageFragment()
                        fragment2.arguments = args2
                        fragment2.show(parentFragmentManager, "AccountManageFragment")
                        saveRecentInput(newParam)
                        return
                    }
                    // A netRadioType containing bralavio selects NetRadioFragment; every other
                    // browse input uses BrowseFragment with key_input set to the param.
                    if (newParam == "net_radio" && client.features?.netRadioType?.contains("bralavio") == true) {
                        val args3 = Bundle()
                        args3.putString("key_control_url", controlUrl)
                        args3.putInt("key_zone_num", zoneNum)
                        fragment = NetRadioFragment()
                        fragment.arguments = args3
                        tag = "NetRadioFragment"
                    } else {
                        val args4 = Bundle()
                        args4.putString("key_control_url", controlUrl)
                        args4.putInt("key_zone_num", zoneNum)
                        args4.putString("key_input", newParam)
                        fragment = BrowseFragment()
                        fragment.arguments = args4
                        tag = "YxcBrowseFragment"
                    }
                    // The radiko notice is shown before the overlay opens and only while
                    // showRadikoAttention is still set.
                    if (newParam == "radiko" && showRadikoAttention) {
                        showRadikoAttention = false
                        UiHelper.showActivitySnackbarRes(requireActivity(), R.string.text_radiko_attention_desc, 1)
                    }
                } else {
                    fragment = DemoListFragment()
                }
                if (fragment != null) {
                    showChildFragment(null, fragment, tag)
                }
            } else {
                // Inputs that are not browsable are switched with request 8198 and the now-playing
                // view is refreshed at once.
                deviceController.sendRequest(controlUrl, 8198, zoneNum, newParam)
                refreshNowPlaying(true)
                if (newParam == "alexa") {
                    if (activity != null) {
                        UiHelper.showViewSnackbarRes(activity.view, R.string.text_select_alexa_desc, 0)
                    }
                } else if (newParam == "airplay" && activity != null) {
                    UiHelper.showViewSnackbarRes(activity.view, R.string.text_select_airplay_desc, 0)
                }
            }
        }
        // Reached by each branch that does not return early, including napster and the three
        // dialog paths, so showing a dialog still counts as a recent selection.
        saveRecentInput(newParam)
    }

    /**
     * The clicked row's param goes to selectSource unchanged, and the input is logged only when a
     * model name is known.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
        val sourceName = sourceItems[i].param
        selectSource(sourceName)
        val client = deviceController.currentClient
        val modelName = client?.device?.getDisplayModelName()
        if (modelName != null) {
            tracker.logInput("sources", sourceName, modelName)
        }
    }

    /**
     * Starts a system drag whose ClipData label and text are the row's param; each long press
     * installs a new GridDragListener on the grid.
     */
    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        dragPosition = position
        sourceGrid.setOnDragListener(GridDragListener(this))
        val item = ClipData.Item(sourceItems[position].param)
        val mimeTypes = arrayOf("text/plain")
        val data = ClipData(sourceItems[position].param, mimeTypes, item)
        // Layer type 1 is LAYER_TYPE_SOFTWARE, set before the view becomes the drag shadow.
        view.setLayerType(1, null)
        view.startDrag(data, View.DragShadowBuilder(view), null, 0)
        // Returning true consumes the long press, so no item click follows it.
        return true
    }

    /**
     * refreshSources calls this after every rebuild, so the loaded order and hidden keys are
     * written back even when nothing was edited.
     */
    fun persistSourceData() {
        val ctx = activity
        val zone = currentZone
        val order = savedOrder
        // The order is saved only with a current zone. Hidden sources are saved even when
        // currentZone is null.
        if (zone != null) {
            ConnectionUtils.saveSourceOrder(zone.zoneIndex, ctx, zone.device!!.getUdn(), order)
        }
        ConnectionUtils.saveHiddenSources(activity, currentZone, existingKeys)
    }

    /**
     * Refreshes the grid first so existingKeys holds the current hidden set, then rebuilds
     * recentParams from the JSON stored for this device and zone.
     */
    fun loadRecentInputs() {
        refreshSources(true)
        val client = deviceController.currentClient
        if (client != null) {
            val params = ArrayList<TimedValue>()
            val context = requireActivity()
            val sb = StringBuilder()
            sb.append(client.device!!.getUdn()!!)
            sb.append(client.zoneIndex)
            // Example: UDN abc in zone 0 gives key_recent_inputabc0, the same key saveRecentInput
            // writes.
            val key = "key_recent_input$sb"
            var paramList: JSONArray
            try {
                val prefs = context.getSharedPreferences("recent_input", 0)
                // With no stored string params stays empty, which ends in the single placeholder
                // row.
                val json = prefs.getString(key, null)
                if (json != null) {
                    val rootJson = JSONObject(json)
                    try {
                        // A missing param_list is read as an empty list instead of failing the
                        // whole load.
                        paramList = rootJson.getJSONArray("param_list")
                    } catch (e: Exception) {
                        paramList = JSONArray()
                    }
                    for (i in 0 until paramList.length()) {
                        val item = paramList.get(i) as JSONObject
                        var param: String? = null
                        try {
                            param = item.getString("param")
                        } catch (e: Exception) {
                        }

                        param!!
                        var timestamp = 0L
                        try {
                            // Entries without last_select keep a timestamp of 0.
                            timestamp = item.getLong("last_select")
                        } catch (e: Exception) {
                        }

                        val tv = TimedValue()
                        tv.value = param
                        tv.timestamp = timestamp
                        params.add(tv)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The parsed list replaces recentParams even when empty, so entries from an earlier
            // load do not carry over.
            this.recentParams = params
            val items = recentInputItems
            items.clear()
            val udn = client.device!!.getUdn()
            for (param in recentParams) {
                val p = param.value
                // Hidden inputs, keyed like the grid by UDN plus param, are left out of the strip
                // but stay in recentParams.
                if (existingKeys?.get(udn!! + p) == null) {
                    // music_play takes its name from DeviceState.getMusicPlayName; every other
                    // param uses the client's translated name.
                    val displayName = if ("music_play" == p) {
                        DeviceState.getMusicPlayName(activity)
                    } else {
                        client.getTranslatedName(p)
                    }
                    items.add(SourceItem(0, displayName, p, client))
                }
            }
            // A placeholder row with a null param keeps the strip from showing nothing at all.
            if (items.isEmpty()) {
                val emptyStr = getString(R.string.text_empty)
                items.add(SourceItem(0, emptyStr, null, client))
            }
            recentInputAdapter.notifyDataSetChanged()
        }
        // Called even without a client, in which case refreshRecentToggles changes nothing.
        refreshRecentToggles()
    }

    /**
     * Moves param to the front of recentParams and writes the whole list back as JSON; without a
     * current client nothing changes.
     */
    fun saveRecentInput(param: String?) {
        val client = deviceController.getCurrentClient() ?: return

        val now = System.currentTimeMillis()
        // Known param: it is inserted at the front and its later copy removed. Example: [a, b, c,
        // d] with c becomes [c, a, b, c, d], the last c sits at index 4 and is removed, giving [c,
        // a, b, d], with c's stored timestamp unchanged.
        val isNew = recentParams.none { it.value == param }
        if (!isNew) {
            val oldIndex = recentParams.indexOfFirst { it.value == param }
            val existing = recentParams[oldIndex]
            recentParams.add(0, existing)
            val lastIndex = recentParams.indexOfLast { it.value == param }
            recentParams.removeAt(lastIndex)
        } else {
            // New param: a full list drops its oldest entry first. Example: [a, b, c, d] with e
            // becomes [a, b, c] then [e, a, b, c], with e stamped at the current time.
            if (recentParams.size >= 4) {
                recentParams.removeLast()
            }
            val newParam = TimedValue()
            newParam.value = param
            newParam.timestamp = now
            recentParams.add(0, newParam)
        }

        val ctx = requireActivity()
        // The key suffix is UDN then zone index, matching loadRecentInputs.
        val keyParam = "${client.device!!.getUdn()!!}${client.zoneIndex}"
        val params = recentParams

        try {
            val root = JSONObject()
            val array = JSONArray()
            for (p in params) {
                val item = JSONObject()
                item.put("param", p.value)
                item.put("last_select", p.timestamp)
                array.put(item)
            }
            // Stored as an object whose param_list holds param and last_select pairs, the shape
            // loadRecentInputs parses.
            root.put("param_list", array)
            val jsonStr = root.toString()

            val prefs = ctx.getSharedPreferences("recent_input", 0)
            prefs.edit().putString("key_recent_input$keyParam", jsonStr).commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the recents preview from client.settings in device order, with at most eight labels
     * and no label whose text is unknown.
     */
    fun refreshRecentPreview() {
        if (deviceController.getCurrentClient() == null) {
            return
        }

        val client = deviceController.currentClient ?: return
        val entries = client.settings

        // Without settings the strip shows a placeholder and request 20504 is sent through
        // DeviceCommander.
        if (entries == null) {
            recentPreviewItems.clear()
            val emptyStr = requireActivity().getString(R.string.text_empty)
            recentPreviewItems.add(emptyLabel(emptyStr))
            recentPreviewAdapter.notifyDataSetChanged()
            DeviceCommander.requestGet(deviceController, 20504)
            return
        }

        recentPreviewItems.clear()
        for (entry in entries.items) {
            val label = entry as Label
            // Example: ten entries with the second one unknown give entries 1 and 3 through 9,
            // which reaches the cap of eight.
            if (recentPreviewItems.size < 8 && "unknown" != label.text) {
                recentPreviewItems.add(label)
            }
        }

        // When the list was empty or every entry was unknown, the placeholder is shown instead.
        if (recentPreviewItems.isEmpty()) {
            val emptyStr = requireActivity().getString(R.string.text_empty)
            recentPreviewItems.add(emptyLabel(emptyStr))
        }

        recentPreviewAdapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds the scene buttons for one device zone; calls for another control URL or zone, or
     * while the fragment is detached, are ignored.
     */
    fun refreshSceneControl(zoneNum: Int, controlUrl: String) {
        val client = deviceController.currentClient
        if (activity == null) {
            return
        }
        if (client == null || client.device?.getControlUrl() != controlUrl || client.zoneIndex != zoneNum) {
            return
        }

        if (client.hasZoneFeature("scene")) {
            binding.btnTextScene.visibility = 0
            refreshSceneToggle()
            binding.separatoreScene.visibility = 0
            // Old rows are removed first so repeated calls do not stack duplicates.
            binding.layoutScene.removeAllViews()

            // One row per scene, numbered from 1; for example sceneNum 3 gives rows 1, 2 and 3
            // named SCENE1 to SCENE3 unless multiroomInfo supplies names.
            val sceneCount = client.features!!.zones[getZoneNum()].sceneNum
            for (i in 0 until sceneCount) {
                val sceneNum = i + 1
                val sceneName = Ref.ObjectRef<String>()
                sceneName.element = "SCENE$sceneNum"
                val sceneInfo = client.multiroomInfo
                if (sceneInfo != null) {
                    // With multiroomInfo the name at index i replaces the default; the list is
                    // read by position, so it needs at least sceneNum entries.
                    sceneName.element = (sceneInfo.items[i] as Wrapper).value
                }
                val inflater = View.inflate(activity, R.layout.row_scene, null)
                val tvNum = inflater.findViewById<TextView>(R.id.text_num_scene_row)
                tvNum.text = sceneNum.toString()
                val tvName = inflater.findViewById<TextView>(R.id.text_name_scene_row)
                tvName.text = sceneName.element
                // A tap goes to SceneClickListener with the 1-based scene number, this control URL
                // and the client.
                inflater.setOnClickListener(SceneClickListener(this, sceneNum, controlUrl, client))
                // Renaming by long press is offered only when names came from multiroomInfo; the
                // listener gets the Ref that holds the shown name.
                if (sceneInfo != null) {
                    inflater.setOnLongClickListener(RoomRenameLongClickListener(this, sceneNum, sceneName))
                }
                binding.layoutScene.addView(inflater)
            }
        } else {
            // Zones without the scene feature hide the title, the strip and its separator
            // together.
            binding.btnTextScene.visibility = 8
            binding.horizontalScrollViewScene.visibility = 8
            binding.separatoreScene.visibility = 8
        }
    }

    /**
     * Rebuilds sourceItems from the zone's input list; with force it also shows or hides the
     * library buttons, the recents section and their separators from the client's features.
     */
    fun refreshSources(force: Boolean) {
        val context = activity ?: return
        val client = deviceController.currentClient

        if (force && client != null) {
            if (client.hasNetusbSource()) {
                if (client.hasFeature("mc_playlist")) {
                    binding.btnMusiccastPlaylist.visibility = 0
                } else {
                    binding.btnMusiccastPlaylist.visibility = 8
                }
                binding.btnMusiccastFavorite.visibility = 0
                // Without recent_info the recents list itself is hidden too, not only its title.
                if (client.hasFeature("recent_info")) {
                    binding.layoutRecentTitle.visibility = 0
                    binding.separatorRecent.visibility = 0
                } else {
                    binding.layoutRecentTitle.visibility = 8
                    binding.recyclerViewRecentNetusb.visibility = 8
                    binding.separatorRecent.visibility = 8
                }
                binding.layoutMusiccastLibrary.visibility = 0
                binding.separatorMcLibrary.visibility = 0
            } else {
                binding.btnMusiccastPlaylist.visibility = 8
                binding.layoutRecentTitle.visibility = 8
                binding.recyclerViewRecentNetusb.visibility = 8
                binding.separatorRecent.visibility = 8
                binding.btnMusiccastFavorite.visibility = 8
                binding.layoutMusiccastLibrary.visibility = 8
                binding.separatorMcLibrary.visibility = 8
            }
        }

        // Saved order and hidden keys are reloaded for the zone; a null result keeps what is
        // already in memory.
        val savedataArray = ConnectionUtils.loadSourceOrder(activity, currentZone)
        if (savedataArray != null) {
            savedOrder = savedataArray
        }

        val keys = ConnectionUtils.loadHiddenSources(activity, currentZone)
        if (keys != null) {
            existingKeys = keys
        }

        val outputParam = sourceItems
        outputParam.clear()

        val index = ArrayList<SourceItem>()
        // Only a playable client whose demo-address state equals the activity's
        // analyticsSuppressed flag adds inputs; otherwise the grid ends up empty.
        if (client != null && client.isPlayable) {
            if (client.device!!.isDemoIpAddress() == (activity as MainActivity).analyticsSuppressed) {
                val client_info = client.features!!
                val infos = client_info.zones[client.zoneIndex].inputList
                val udn = client.device!!.getUdn()

                // music_play comes first, when the device has a netusb source, lists server among
                // its inputs and has not hidden it.
                if (client.hasNetusbSource() && infos.contains("server") && existingKeys?.get(udn!! + "music_play") == null) {
                    index.add(SourceItem(DeviceState.getIconRes(activity, "music_play"), DeviceState.getMusicPlayName(activity), "music_play", client))
                }

                for (i2 in infos.indices) {
                    val key = infos[i2]
                    // mc_link and juke are always skipped, as are inputs FirmwareChecker excludes
                    // for the current error text.
                    if ("mc_link" != key && "juke" != key && !FirmwareChecker.isExcluded(activity, deviceController.getErrorText(), key)) {
                        // Inputs in DeviceState.indexedInputs take their icon from getSourceIndex,
                        // the rest from getSourceId.
                        val sourceIcon = if (key in DeviceState.indexedInputs) {
                            client.getSourceIndex(key)
                        } else {
                            client.getSourceId(key)
                        }
                        if (existingKeys?.get(udn!! + key) == null) {
                            index.add(SourceItem(sourceIcon, client.getTranslatedName(key), key, client))
                        }
                    }
                }
            }
        }

        // With no saved order the device order is kept.
        if (savedOrder.size == 0) {
            outputParam.addAll(index)
        } else {
            // Each saved key pulls its matching item out of index in saved order; the inner loop
            // breaks right after removeAt, so the shifted indices are never read. Example: saved
            // [U+hdmi1, U+net_radio] with index [net_radio, hdmi1, tuner] yields [hdmi1,
            // net_radio] and leaves [tuner].
            for (i3 in savedOrder.indices) {
                for (i4 in index.indices) {
                    val itemId = index[i4].client.device!!.getUdn()!! + index[i4].param
                    if (savedOrder[i3] == itemId) {
                        outputParam.add(index[i4])
                        index.removeAt(i4)
                        break
                    }
                }
            }

            // Inputs absent from the saved order, such as newly added ones, go to the front in
            // device order, so the example ends as [tuner, hdmi1, net_radio].
            if (index.size > 0) {
                outputParam.addAll(0, index)
            }
        }

        // Selection flags are set before the adapter redraws, and the result is then persisted.
        updateSourceSelection()
        sourceAdapter.notifyDataSetChanged()
        persistSourceData()
    }

    /**
     * Restores the scene strip from avr_scene_edit.dat, open by default; with no syncSource or no
     * scene feature the views stay as they are.
     */
    fun refreshSceneToggle() {
        val client = deviceController.currentClient
        if (client != null && client.syncSource != null) {
            val udn = client.device!!.getUdn()
            val zoneNum = client.zoneIndex
            val sbKey = "$udn$zoneNum"
            val prefs = requireActivity().getSharedPreferences("avr_scene_edit.dat", 0)
            val isVisible = prefs.getBoolean("key_visibility$sbKey", true)
            if (client.hasZoneFeature("scene")) {
                if (isVisible) {
                    binding.horizontalScrollViewScene.visibility = 0
                    binding.imgExpandScene.rotation = 180.0f
                    return
                }

                binding.horizontalScrollViewScene.visibility = 8
                binding.imgExpandScene.rotation = 0.0f
            }
        }
    }

    /**
     * Restores both recent strips from main_view_edit using the keys onClick writes, each open by
     * default. The preview strip is touched only when the client has a netusb source, so
     * refreshSources' hiding holds otherwise.
     */
    fun refreshRecentToggles() {
        val client = deviceController.currentClient
        if (client != null && client.syncSource != null) {
            val udn = client.device!!.getUdn()
            val zoneNum = client.zoneIndex
            val sbKey = "$udn$zoneNum"
            val context = requireActivity()
            val prefs = context.getSharedPreferences("main_view_edit", 0)
            val isVisibleRecentInput = prefs.getBoolean("key_visible_recent_sources$sbKey", true)
            val isVisibleRecents = prefs.getBoolean("key_visible_recents$sbKey", true)
            if (isVisibleRecentInput) {
                binding.recyclerViewRecentInput.visibility = 0
                binding.imgExpandRecentInput.rotation = 180.0f
            } else {
                binding.recyclerViewRecentInput.visibility = 8
                binding.imgExpandRecentInput.rotation = 0.0f
            }
            if (client.hasNetusbSource()) {
                if (isVisibleRecents) {
                    binding.recyclerViewRecentNetusb.visibility = 0
                    binding.imgExpandRecents.rotation = 180.0f
                } else {
                    binding.recyclerViewRecentNetusb.visibility = 8
                    binding.imgExpandRecents.rotation = 0.0f
                }
            }
        }
    }

    /**
     * Marks the row whose param equals selectedParam and clears every other row, then redraws the
     * grid.
     */
    fun updateSourceSelection() {
        val size = sourceItems.size
        for (i in 0 until size) {
            val sourceItem = sourceItems[i]
            val z = sourceItem.param == selectedParam
            sourceItems[i].selected = z
        }
        sourceAdapter.notifyDataSetChanged()
    }

    /**
     * Opens the overlay for music_play, mc_playlist, favorite or net_recents; any other param
     * opens nothing. A current client with a device is required, since both are dereferenced
     * before the focus guards.
     */
    fun openSourceFragment(param: String) {
        val client = deviceController.getCurrentClient()!!
        client.device!!.getDisplayModelName()

        if (UiHelper.isLargeScreen(activity)) {
            if (!requireActivity().hasWindowFocus()) return
        } else {
            if ((activity as MainActivity).animationDuration > 0 || !requireActivity().hasWindowFocus()) return
        }

        var fragment: OverlayFragment? = null
        var tag: String? = null

        when (param) {
            "music_play" -> {
                // API 33 and up checks READ_MEDIA_AUDIO, older versions both storage permissions;
                // without them nothing opens here.
                val hasPermission = if (Build.VERSION.SDK_INT >= 33) {
                    (activity as MainActivity).checkPermissions(arrayOf("android.permission.READ_MEDIA_AUDIO"))
                } else {
                    (activity as MainActivity).checkPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"))
                }
                if (hasPermission) {
                    showLocalParent()
                    return
                }
            }
            "mc_playlist" -> {
                // Each list overlay gets the control URL of currentHandle and getZoneNum(), not
                // the client read above.
                fragment = PlaylistFragment().apply {
                    val args = Bundle()
                    args.putString("key_control_url", this@SourceFragment.currentHandle!!.getControlUrl())
                    args.putInt("key_zone_num", this@SourceFragment.getZoneNum())
                    arguments = args
                }
                tag = "McPlaylistFragment"
            }
            "favorite" -> {
                fragment = FavoritesParentFragment().apply {
                    val args = Bundle()
                    args.putString("key_control_url", this@SourceFragment.currentHandle!!.getControlUrl())
                    args.putInt("key_zone_num", this@SourceFragment.getZoneNum())
                    arguments = args
                }
                tag = "PresetPagerFragment"
            }
            "net_recents" -> {
                fragment = FavoritesRecentsFragment().apply {
                    val args = Bundle()
                    args.putString("key_control_url", this@SourceFragment.currentHandle!!.getControlUrl())
                    args.putInt("key_zone_num", this@SourceFragment.getZoneNum())
                    arguments = args
                }
                tag = "NetRecentFragment"
            }
        }

        if (fragment != null) {
            showChildFragment(null, fragment, tag)
        }
    }

    /**
     * Clears the whole back stack, then puts LocalBrowseFragment in the child container with
     * commitAllowingStateLoss, which does not throw after state has been saved.
     */
    fun showLocalParent() {
        val fragment = LocalBrowseFragment()
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        createFragmentTransaction(null, fragment, R.id.layout_fragment_child, "LocalParentFragment").commitAllowingStateLoss()
        val helper = NotificationManagerCompat.from(requireActivity())
        val isGranted = helper.areNotificationsEnabled()

        // On API 26 and up the prompt appears when notifications are off or channel_id_1 exists
        // with importance 0, IMPORTANCE_NONE. Example: notifications on and that channel at 0
        // gives a prompt; notifications on and no such channel gives none.
        val shouldShowDialog = if (Build.VERSION.SDK_INT >= 26) {
            val channel = if (Build.VERSION.SDK_INT >= 26) {
                helper.getNotificationChannel("channel_id_1")
            } else {
                null
            }
            !((channel == null || channel.importance != 0) && isGranted)
        } else {
            !isGranted
        }

        if (shouldShowDialog) {
            // API 33 and up asks for POST_NOTIFICATIONS through the activity; older versions show
            // the dialog.
            if (Build.VERSION.SDK_INT >= 33) {
                (activity as MainActivity).checkPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"))
            } else {
                showNotificationDialog()
            }
        }
    }

    /**
     * When the zone index is not 0, a syncSource is set and its tag is not spotify, the input is
     * switched with request 8198 and CommandSender waits 500 ms; otherwise it is posted on the
     * main looper at once.
     */
    fun playSpotify() {
        val client = deviceController.currentClient
        val delay = if (client?.syncSource != null && client.zoneIndex != 0) {
            val currentSyncSource = client.syncSource
            if ("spotify" == currentSyncSource?.tag) {
                0
            } else {
                deviceController.sendRequest(client.device!!.getControlUrl(), 8198, client.zoneIndex, "spotify")
                500
            }
        } else {
            0
        }
        val runnable = CommandSender(this, 1)
        Handler(Looper.getMainLooper()).postDelayed(runnable, delay.toLong())
    }

    /**
     * Same flow as playSpotify for qq_music, posting CommandSender with 0.
     */
    fun playQqMusic() {
        val client = deviceController.currentClient
        val delay = if (client?.syncSource != null && client.zoneIndex != 0) {
            val currentSyncSource = client.syncSource
            if ("qq_music" == currentSyncSource?.tag) {
                0
            } else {
                deviceController.sendRequest(client.device!!.getControlUrl(), 8198, client.zoneIndex, "qq_music")
                500
            }
        } else {
            0
        }
        val runnable = CommandSender(this, 0)
        Handler(Looper.getMainLooper()).postDelayed(runnable, delay.toLong())
    }

    /**
     * Same flow as playSpotify for tidal, posting CommandSender with 2.
     */
    fun playTidal() {
        val client = deviceController.currentClient
        val delay = if (client?.syncSource != null && client.zoneIndex != 0) {
            val currentSyncSource = client.syncSource
            if ("tidal" == currentSyncSource?.tag) {
                0
            } else {
                deviceController.sendRequest(client.device!!.getControlUrl(), 8198, client.zoneIndex, "tidal")
                500
            }
        } else {
            0
        }
        val runnable = CommandSender(this, 2)
        Handler(Looper.getMainLooper()).postDelayed(runnable, delay.toLong())
    }

    companion object {
        const val INITIAL_STATE = 0
    }

    /** The placeholder row of the recents preview: input "empty", the given text as its title, no art. */
    private fun emptyLabel(text: String): Label {
        val label = Label()
        label.text = "empty"
        label.extra = text
        label.lang = ""
        return label
    }
}
