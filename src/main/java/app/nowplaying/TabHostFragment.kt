/*
 * Builds a tabbed screen: onCreateView inflates the layout, checks that each required child view
 * exists, wraps them in a FragmentMainTabHostBinding, and fills five containers with their
 * fragments in one transaction. Orientation decides which bar is shown, the bottom bar or the
 * navigation rail, and only that bar has this fragment as its item listener.
 * onNavigationItemSelected then switches between three containers and copies the choice onto the
 * other bar. A room-select panel taken from the activity's layout fades in and out while a mask
 * view slides across the root's width. rootLayout, maskView, roomSelectView and binding are all
 * set in onCreateView, so every other method needs it to have run first.
 */
package app.nowplaying

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation3.GroupVolumeFragment
import app.base.QueueFragment
import app.settings.MultiAnimatorListener
import app.ui.GlobalSettingFragment
import app.ui.util.UiHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigationrail.NavigationRailView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

/**
 * Acts as the item listener for whichever navigation bar applyLayoutForOrientation makes visible;
 * the other bar's listener is cleared there.
 */
class TabHostFragment : QueueFragment(), View.OnClickListener, NavigationBarView.OnItemSelectedListener {
    /**
     * Assigned only after every required child view is found; reading it before onCreateView
     * succeeds throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentMainTabHostBinding
    @JvmField
    var rootLayout: ConstraintLayout? = null
    /**
     * The now-playing mask from the binding. The room-select animations move its translationX
     * between 0 and plus or minus the root width.
     */
    var maskView: View? = null
    /**
     * Looked up in the activity's layout, not in this fragment's view; the room-select methods
     * dereference it with !!.
     */
    @JvmField
    var roomSelectView: View? = null
    /**
     * Created once with a range that runs from 1 to 0. hideRoomSelect reuses it and panelAnimator
     * exposes it, so the listeners are reset before each run.
     */
    val fadeAnimator: ValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // No parent is passed, so the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_main_tab_host, null, false)
        var missingId: Int
        // Bind every required child view; the first one missing is reported below.
        rootView.let {
            val bottomNavView = it.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
            if (bottomNavView != null) {
                val groupVolumeLayout = it.findViewById<FrameLayout>(R.id.layout_fragment_groupvolume)
                if (groupVolumeLayout != null) {
                    val layoutFragmentMain = it.findViewById<FrameLayout>(R.id.layout_fragment_main)
                    if (layoutFragmentMain != null) {
                        val layoutFragmentNowPlaying = it.findViewById<FrameLayout>(R.id.layout_fragment_nowplaying)
                        if (layoutFragmentNowPlaying != null) {
                            val layoutFragmentRoutine = it.findViewById<FrameLayout>(R.id.layout_fragment_routine)
                            if (layoutFragmentRoutine != null) {
                                val layoutFragmentSettings = it.findViewById<FrameLayout>(R.id.layout_fragment_settings)
                                if (layoutFragmentSettings != null) {
                                    val layoutHost = it.findViewById<FrameLayout>(R.id.layout_host)
                                    if (layoutHost != null) {
                                        val navigationRailHost = it.findViewById<ConstraintLayout>(R.id.navigation_rail_host)
                                        if (navigationRailHost != null) {
                                            val navigationRailView = it.findViewById<NavigationRailView>(R.id.navigation_rail_view)
                                            if (navigationRailView != null) {
                                                val viewMaskNowPlaying = it.findViewById<View>(R.id.view_mask_nowplaying)
                                                if (viewMaskNowPlaying != null) {
                                                    val viewMaskStatusBar = it.findViewById<View>(R.id.view_mask_statusbar)
                                                    if (viewMaskStatusBar != null) {
                                                        // The layout's root must be a ConstraintLayout; any
                                                        // other root type makes this cast throw
                                                        // ClassCastException.
                                                        val layout = it as ConstraintLayout
                                                        binding = FragmentMainTabHostBinding(
                                                            layout,
                                                            bottomNavView,
                                                            groupVolumeLayout,
                                                            layoutFragmentMain,
                                                            layoutFragmentNowPlaying,
                                                            layoutFragmentRoutine,
                                                            layoutFragmentSettings,
                                                            layoutHost,
                                                            navigationRailHost,
                                                            navigationRailView,
                                                            viewMaskNowPlaying,
                                                            viewMaskStatusBar
                                                        )
                                                        rootLayout = layout
                                                        // Hides the tab host and all of its descendants from
                                                        // accessibility services. showRoomSelect applies the
                                                        // same flag again when the panel opens.
                                                        rootLayout!!.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                                                        maskView = binding.viewMaskNowplaying as View
                                                        // Null if the activity's layout has no view with
                                                        // this id. Both room-select methods would then throw
                                                        // on their first dereference.
                                                        roomSelectView = requireActivity().findViewById(R.id.layout_fragment_roomselect)
                                                        rootLayout!!.findViewById<View>(R.id.layout_fragment_groupvolume)

                                                        val cameraFragment = MainFragment()
                                                        val routineFragment = RoutineFragment()
                                                        val galary = GlobalSettingFragment()
                                                        val envelop = NowPlayingFragment()
                                                        val groupVolume = GroupVolumeFragment()

                                                        // Uses the parent fragment manager, so the five
                                                        // fragments are registered beside this fragment
                                                        // rather than as its children.
                                                        val transaction =
                                                            parentFragmentManager.beginTransaction()


                                                        // Each tag is how the fragment is found later.
                                                        // onNavigationItemSelected looks up
                                                        // "NowPlayingFragment" by exactly this string.
                                                        transaction.replace(
                                                            R.id.layout_fragment_main, cameraFragment,
                                                            "MainFragment"

                                                        )
                                                        transaction.replace(
                                                            R.id.layout_fragment_routine,
                                                            routineFragment,
                                                            "RoutineFragment"
                                                        )
                                                        transaction.replace(
                                                            R.id.layout_fragment_settings, galary,
                                                            "GlobalSettingFragment"

                                                        )
                                                        transaction.replace(
                                                            R.id.layout_fragment_nowplaying, envelop,
                                                            "NowPlayingFragment"

                                                        )
                                                        transaction.replace(
                                                            R.id.layout_fragment_groupvolume, groupVolume,
                                                            "GroupVolumeFragment"
                                                        )
                                                        // commit() only schedules the transaction, so the
                                                        // replacements run after onCreateView returns and
                                                        // these containers are part of the view hierarchy.
                                                        transaction.commit()

                                                        // Runs here because it reads rootLayout and binding,
                                                        // and both have just been set.
                                                        applyLayoutForOrientation(resources.configuration.orientation)
                                                        // The rail menu must contain navigation_main,
                                                        // navigation_routine and navigation_settings. A
                                                        // missing item gives null, and assigning that to the
                                                        // non-null View throws. Only the rail's labels are
                                                        // reformatted.
                                                        var labelGroup = (binding.navigationRailView as NavigationRailView).let {
                                                            val item: View = it.findViewById(R.id.navigation_main)
                                                            (item as NavigationBarItemView).findViewById<ViewGroup>(R.id.navigation_bar_item_labels_group)
                                                        }
                                                        configureLabels(labelGroup)
                                                        labelGroup = (binding.navigationRailView as NavigationRailView).let {
                                                            val item: View = it.findViewById(R.id.navigation_routine)
                                                            (item as NavigationBarItemView).findViewById<ViewGroup>(R.id.navigation_bar_item_labels_group)
                                                        }
                                                        configureLabels(labelGroup)
                                                        labelGroup = (binding.navigationRailView as NavigationRailView).let {
                                                            val item: View = it.findViewById(R.id.navigation_settings)
                                                            (item as NavigationBarItemView).findViewById<ViewGroup>(R.id.navigation_bar_item_labels_group)
                                                        }
                                                        configureLabels(labelGroup)

                                                        return rootLayout
                                                    } else {
                                                        missingId = R.id.view_mask_statusbar
                                                    }
                                                } else {
                                                    missingId = R.id.view_mask_nowplaying
                                                }
                                            } else {
                                                missingId = R.id.navigation_rail_view
                                            }
                                        } else {
                                            missingId = R.id.navigation_rail_host
                                        }
                                    } else {
                                        missingId = R.id.layout_host
                                    }
                                } else {
                                    missingId = R.id.layout_fragment_settings
                                }
                            } else {
                                missingId = R.id.layout_fragment_routine
                            }
                        } else {
                            missingId = R.id.layout_fragment_nowplaying
                        }
                    } else {
                        missingId = R.id.layout_fragment_main
                    }
                } else {
                    missingId = R.id.layout_fragment_groupvolume
                }
            } else {
                missingId = R.id.bottom_nav_view
            }
        }
        // Turns the numeric id into its full resource name, so the exception message names the
        // view that is missing.
        val missingId1 = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + missingId1)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Returns at once if the panel is not visible or a fade is already running, so a second call
     * made during a fade is ignored. It does not queue another fade.
     */
    fun hideRoomSelect(withCallback: Boolean) {
        if (roomSelectView!!.visibility != View.VISIBLE) {
            return
        }

        if (fadeAnimator.isStarted) {
            return
        }

        // 300 ms with deceleration, the same values showRoomSelect uses, so both directions feel
        // alike.
        fadeAnimator.duration = 300
        fadeAnimator.interpolator = DecelerateInterpolator()
        // Clears the update and lifecycle listeners from earlier runs; without this, each call
        // would add another set and the callbacks would fire several times.
        fadeAnimator.removeAllUpdateListeners()
        fadeAnimator.removeAllListeners()
        fadeAnimator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            roomSelectView!!.alpha = alpha
            // fadeAnimator runs 1 to 0, so the mask moves from 0 to one full width to the left.
            // With a 1080 px root, alpha 0.25 gives a translationX of -810.
            maskView!!.translationX = rootLayout!!.width * (alpha - 1)
        }
        // withCallback is passed through unchanged; this method does nothing else with it.
        fadeAnimator.addListener(StartupAnimatorListener(this, withCallback))
        fadeAnimator.start()
    }

    fun showRoomSelect() {
        if (roomSelectView!!.visibility == View.VISIBLE) {
            return
        }

        // A new animator is made on each call, unlike hideRoomSelect, so it needs no isStarted
        // check and shares no listeners.
        val animator = ValueAnimator.ofFloat(1.0f, 0.0f)
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            // The animated value falls from 1 to 0, so panel alpha rises from 0 to 1 and the mask
            // slides from one width to the right back to 0. With a 1080 px root and a value of
            // 0.25, alpha is 0.75 and translationX is 270.
            roomSelectView!!.alpha = 1 - alpha
            maskView!!.translationX = rootLayout!!.width * alpha
        }
        animator.addListener(MultiAnimatorListener(2, this))
        // Made visible before start so the fade-in can be seen. Its accessibility is switched on
        // while the tab host's subtree stays hidden from accessibility services.
        roomSelectView!!.visibility = View.VISIBLE
        roomSelectView!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        rootLayout!!.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
        animator.start()
    }

    override fun onResume() {
        super.onResume()

        // Reapplies the layout in case the orientation changed while the fragment was not resumed.
        applyLayoutForOrientation(resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        applyLayoutForOrientation(newConfig.orientation)
    }

    /**
     * Sets the group-volume margins and which navigation bar is active. It is called from
     * onCreateView, onResume and onConfigurationChanged, and needs rootLayout and binding to be
     * set.
     */
    fun applyLayoutForOrientation(orientation: Int) {

        val nowPlayingLayout = rootLayout!!.findViewById<View>(R.id.layout_fragment_nowplaying)
        val groupVolumeLayout = rootLayout!!.findViewById<View>(R.id.layout_fragment_groupvolume)

        val nowPlayingParams = nowPlayingLayout.layoutParams
        val groupVulumeParams =
            groupVolumeLayout.layoutParams as ViewGroup.MarginLayoutParams

        // The Boolean result of isLargeScreenLayout, used under the name width.
        val width = UiHelper.isLargeScreenLayout(requireContext())

        // A large screen, or any screen that is not wide landscape, gets a bottom margin. Only a
        // wide landscape screen that is not large gets a right margin. Each dimension is truncated
        // to whole pixels on its own, so 131.25 px and 31.5 px give a bottom margin of 131 + 31 =
        // 162.
        if (width || !UiHelper.isWideLandscapeScreen(requireActivity())) {
            groupVulumeParams.bottomMargin = resources.getDimension(R.dimen.general_50).toInt() +
                    resources.getDimension(R.dimen.general_12).toInt()
            groupVulumeParams.rightMargin = 0
        } else {
            groupVulumeParams.bottomMargin = 0
            groupVulumeParams.rightMargin =
                resources.getDimension(R.dimen.general_320).toInt()
        }
        // The top margin is applied in both cases.
        groupVulumeParams.topMargin = resources.getDimension(R.dimen.general_8).toInt()

        // The margins were changed on the existing params object, so a layout pass must be
        // requested for them to take effect.
        groupVolumeLayout.requestLayout()

        // Landscape shows the rail and portrait shows the bottom bar. The listener moves with
        // visibility, so item selections reach onNavigationItemSelected only from the bar on
        // screen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (binding.bottomNavView as BottomNavigationView).visibility = View.GONE
            (binding.bottomNavView as BottomNavigationView).setOnItemSelectedListener(null)
            (binding.navigationRailView as NavigationRailView).visibility = View.VISIBLE
            (binding.navigationRailView as NavigationRailView).setOnItemSelectedListener(this)
        } else {
            (binding.bottomNavView as BottomNavigationView).visibility = View.VISIBLE
            (binding.bottomNavView as BottomNavigationView).setOnItemSelectedListener(this)
            (binding.navigationRailView as NavigationRailView).visibility = View.GONE
            (binding.navigationRailView as NavigationRailView).setOnItemSelectedListener(null)
        }

        // Writing the params back through the setter makes the view lay out again with the new
        // width. Its padding is also reset to zero.
        nowPlayingParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        nowPlayingLayout.layoutParams = nowPlayingParams
        nowPlayingLayout.setPadding(0, 0, 0, 0)
    }
    /**
     * Shows the container of the chosen tab and hides the other two. The bar not in use is kept in
     * step; its selection is changed only when it holds a different, nonzero id.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_main -> {
                // Choosing the main tab while its container is already visible calls
                // MainActivity.popChildFragment instead of changing visibility. The host activity
                // must be a MainActivity, or the cast fails.
                when ((binding.mainContainer as FrameLayout).visibility) {
                    View.VISIBLE -> {
                        (activity as MainActivity).popChildFragment()
                    }
                    else -> {
                        (binding.mainContainer as FrameLayout).visibility = View.VISIBLE
                    }
                }
                (binding.routineContainer as FrameLayout).visibility = View.GONE
                (binding.settingsContainer as FrameLayout).visibility = View.GONE
            }
            R.id.navigation_routine -> {
                (binding.mainContainer as FrameLayout).visibility = View.GONE
                (binding.routineContainer as FrameLayout).visibility = View.VISIBLE
                (binding.settingsContainer as FrameLayout).visibility = View.GONE
            }
            R.id.navigation_settings -> {
                (binding.mainContainer as FrameLayout).visibility = View.GONE
                (binding.routineContainer as FrameLayout).visibility = View.GONE
                (binding.settingsContainer as FrameLayout).visibility = View.VISIBLE
            }
        }
        // The bar is picked by the visibility of bottomNavigation. If it is visible,
        // navigationRail is updated; otherwise bottomNavigation is updated and the now-playing
        // sheet is collapsed.
        when ((binding.bottomNavigation as BottomNavigationView).visibility) {
            View.VISIBLE -> {
                when ((binding.navigationRail as NavigationRailView).selectedItemId) {
                    0, item.itemId -> {
                        //  Do Nothing
                    }
                    else -> {
                        (binding.navigationRail as NavigationRailView).selectedItemId = item.itemId
                    }
                }
            }
            else -> {
                when ((binding.bottomNavigation as BottomNavigationView).selectedItemId) {
                    0, item.itemId -> {
                        //  Do Nothing
                    }
                    else -> {
                        (binding.bottomNavigation as BottomNavigationView).selectedItemId = item.itemId
                    }
                }
                // Found by the tag from onCreateView. If no fragment has that tag, the lookup
                // gives null and the collapse is skipped.
                val nowPlayingView =
                    parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                nowPlayingView?.collapseBottomSheet()
            }
        }
        // true lets the bar show the item as selected.
        return true
    }

    /** The same id as getNavigationItemId(), for callers that read it as a property. */
    val navigationItemId: Int
        @JvmName("navigationItemIdValue") get() = getNavigationItemId()

    /** Names other screens use for the room drawer and its fade. */
    val panelView: View? get() = roomSelectView
    val panelAnimator: ValueAnimator get() = fadeAnimator

    fun getNavigationItemId(): Int {
        val tabBar: NavigationBarView
        // This uses the same orientation test as applyLayoutForOrientation, so the id is read from
        // the bar currently shown. When there is no activity, the bottom bar is read.
        if (activity == null || resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // In portrait the bottom bar is read, and in landscape the rail. For example, after
            // the rail selects navigation_routine in landscape, this returns navigation_routine.
            tabBar = (binding.bottomNavView as BottomNavigationView)
        } else {
            tabBar = (binding.navigationRailView as NavigationRailView)
        }
        return tabBar.selectedItemId

    }
    companion object {
        const val DEFAULT_TAB = 0
        /**
         * A null group is ignored. Only the direct TextView children change: each gets up to two
         * lines and centred text. Nested views are not visited.
         */
        fun configureLabels(labelGroup: ViewGroup?) {
            labelGroup?.let {
                val count = labelGroup.childCount
                for (i in 0 until count) {
                    val v = labelGroup.getChildAt(i)
                    if (v is TextView) {
                        v.maxLines = 2
                        v.gravity = Gravity.CENTER
                    }
                }
            }
        }
    }
}
