/*
 * Keeps the tab host views: the bottom navigation, the navigation rail, one frame per tab, and the
 * masks. The properties below are getters that return constructor fields.
 */
package app.nowplaying

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigationrail.NavigationRailView

/**
 * View binding of R.layout.fragment_main_tab_host, filled by TabHostFragment.onCreateView.
 */
class FragmentMainTabHostBinding(
    val root: ConstraintLayout,
    val bottomNavView: BottomNavigationView,
    val layoutFragmentGroupvolume: FrameLayout,
    val layoutFragmentMain: FrameLayout,
    val layoutFragmentNowplaying: FrameLayout,
    val layoutFragmentRoutine: FrameLayout,
    val layoutFragmentSettings: FrameLayout,
    val layoutHost: FrameLayout,
    val navigationRailHost: ConstraintLayout,
    val navigationRailView: NavigationRailView,
    val viewMaskNowplaying: View,
    val viewMaskStatusbar: View
) {
    // Other screens name the same views by their role.
    val bottomNavigation: BottomNavigationView get() = bottomNavView
    /**
     * bottomNavigation and bottomNav return the same view.
     */
    val bottomNav: BottomNavigationView get() = bottomNavView
    val navigationRail: NavigationRailView get() = navigationRailView
    /**
     * navigationRail and navRail return the same view.
     */
    val navRail: NavigationRailView get() = navigationRailView
    val mainContainer: FrameLayout get() = layoutFragmentMain
    val routineContainer: FrameLayout get() = layoutFragmentRoutine
    val settingsContainer: FrameLayout get() = layoutFragmentSettings
    /**
     * Returns layoutHost, not layoutFragmentMain.
     */
    val fragmentContainer: FrameLayout get() = layoutHost
    /**
     * viewMaskNowplaying has no alias.
     */
    val statusBarView: View get() = viewMaskStatusbar
}
