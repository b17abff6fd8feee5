/*
 * Keeps the room drawer views, all passed in through the constructor with no lookup here. These
 * include the compact and regular toggle buttons, the all-power, all-mute and all-rooms controls,
 * the room list with its header and progress bar, and the tab layout. Both the root and
 * layoutNavigationDrawer are InterceptableFrameLayout, and the scroll view is an
 * InterceptableScrollView.
 */
package app.nowplaying

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalratix.av.musiccastcontroller.views.InterceptableFrameLayout
import com.dalratix.av.musiccastcontroller.views.InterceptableScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.tabs.TabLayout

/**
 * View binding of R.layout.fragment_rooms (the room drawer), filled by RoomsFragment.onCreateView.
 */
class FragmentRoomsBinding(
    val root: InterceptableFrameLayout,
    val btnAddNewDevice: LinearLayout,
    val btnCompact: MaterialButton,
    val btnEditRooms: LinearLayout,
    val btnRegular: MaterialButton,
    val imgAllMuteOn: ImageView,
    val imgAllPowerOff: ImageView,
    val imgRoomsControl: ImageView,
    val layoutAllMuteOn: LinearLayout,
    val layoutAllPower: FrameLayout,
    val layoutAllPowerBase: LinearLayout,
    val layoutAllPowerOff: LinearLayout,
    val layoutAllRoomsControl: LinearLayout,
    val layoutNavigationDrawer: InterceptableFrameLayout,
    val layoutRoomlist: FrameLayout,
    val layoutRoomlistHeader: FrameLayout,
    val materialButtonToggleGroupRooms: MaterialButtonToggleGroup,
    val progressRooms: ProgressBar,
    val scrollView: InterceptableScrollView,
    val tabLayout: TabLayout,
    val textAllMuteOn: TextView,
    val textAllPowerOff: TextView,
    val textAllRoomsControl: TextView,
    val textNavigationDrawerTitle: TextView,
    val viewMaskStatusbar: View,
    val viewSystemWindowBase: LinearLayout,
    /** Shown in place of the room list while it is empty. */
    val emptyView: LinearLayout
) {
    // Names the window-insets code uses for the drawer's header and status bar views.
    val headerLayout: LinearLayout get() = viewSystemWindowBase
    /**
     * Padding or height that the insets code sets through statusBarView and headerLayout lands on
     * viewMaskStatusbar and viewSystemWindowBase.
     */
    val statusBarView: View get() = viewMaskStatusbar
}
