/*
 * Applies the top system-bar inset to each main-screen fragment that is currently attached, so
 * that headers and toolbars sit below the status bar. Each fragment is looked up by tag, and any
 * fragment that is absent is skipped. Depending on the fragment, the inset becomes top padding, a
 * top margin or the height of a status-bar spacer view. The insets are returned unchanged.
 */
package app.settings

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.nowplaying.MainFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomsFragment
import app.nowplaying.RoutineFragment
import app.nowplaying.TabHostFragment
import app.ui.GlobalSettingFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigationrail.NavigationRailView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

/**
 * インセットをレイアウトに反映する。
 */
class WindowInsetsListener(val activity: MainActivity) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // システムバーの高さを取得する。
        val topMargin: Int
        // API 30 and later read the typed systemBars() inset, and older versions read the system
        // window inset. For example, a 72px bar gives topMargin 72 on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val sb = insets.getInsets(WindowInsets.Type.systemBars())
            topMargin = sb.top
        } else {
            topMargin = insets.getSystemWindowInsetTop()
        }

        // レイアウトの再設定。
        val fragmentManager = activity.supportFragmentManager
        // The as? cast is nullable, so a missing tag gives null, but a fragment of another class
        // under this tag throws.
        val nowPlaying = fragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
        if (nowPlaying != null) {
            nowPlaying.binding.rootLayout.setPadding(0, topMargin, 0, 0)
        }
        val rooms = fragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        if (rooms != null) {
            (rooms.binding.headerLayout as LinearLayout).setPadding(0, topMargin, 0, 0)
            (rooms.binding.statusBarView as View).layoutParams.height = topMargin
        }
        // Sets the collapsing toolbar height to the general_192 dimension plus the inset, so 576px
        // plus 72px gives 648px. The app bar is then expanded so the new height is shown.
        val mainFragment = fragmentManager.findFragmentByTag("MainFragment") as MainFragment?
        if (mainFragment != null) {
            (mainFragment.binding.collapsingToolbar as CollapsingToolbarLayout).layoutParams.height = mainFragment.resources.getDimensionPixelSize(R.dimen.general_192) + topMargin
            (mainFragment.binding.collapsingToolbar as CollapsingToolbarLayout).requestLayout()
            (mainFragment.binding.appBar as AppBarLayout).setExpanded(true)

            (mainFragment.binding.toolbar as Toolbar).layoutParams.apply {
                // The toolbar's params must be MarginLayoutParams, or the cast throws.
                val marginParams = this as ViewGroup.MarginLayoutParams
                marginParams?.topMargin = topMargin
            }
            (mainFragment.binding.toolbar as Toolbar).requestLayout()

            (mainFragment.binding.headerLayout as ConstraintLayout).setPadding(0, topMargin, 0, 0)
            (mainFragment.binding.headerLayout as ConstraintLayout).requestLayout()

            // Pads the content layout by the same inset so it starts below the status bar.
            mainFragment.binding.contentLayout.setPadding(0, topMargin, 0, 0)
            mainFragment.binding.contentLayout.requestLayout()
        }
        val globalSetting = fragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?
        if (globalSetting != null) {
            (globalSetting.binding.rootLayout as LinearLayoutCompat).setPadding(0, topMargin, 0, 0)
        }
        val routine = fragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?
        if (routine != null) {
            (routine.binding.rootLayout as LinearLayoutCompat).setPadding(0, topMargin, 0, 0)
            (routine.binding.toolbar as Toolbar).apply {
                // The routine toolbar is pushed down by a top margin, while its root gets padding.
                val marginParams = this.layoutParams as ViewGroup.MarginLayoutParams
                marginParams.topMargin = topMargin
            }
            (routine.binding.toolbar as Toolbar).requestLayout()
        }
        val tabHost = fragmentManager.findFragmentByTag("MainTabHostFragment") as TabHostFragment?
        if (tabHost != null) {
            (tabHost.binding.fragmentContainer as FrameLayout).layoutParams.apply {
                // The container's params must be ConstraintLayout.LayoutParams, so the container
                // has to sit directly in a ConstraintLayout.
                val marginParams = this as ConstraintLayout.LayoutParams
                marginParams.topMargin = topMargin
            }
            (tabHost.binding.fragmentContainer as FrameLayout).requestLayout()

            (tabHost.binding.statusBarView as View).layoutParams.apply {
                // The spacer takes the inset height. It is then raised by the rail's elevation so
                // it is not drawn below the navigation rail.
                height = topMargin
            }
            (tabHost.binding.statusBarView as View).translationZ = (tabHost.binding.navigationRail as NavigationRailView).elevation
        }

        // The insets are returned as they came, without being consumed here.
        return insets
    }

}
