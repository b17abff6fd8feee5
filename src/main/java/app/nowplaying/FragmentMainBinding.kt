/*
 * Keeps the views of the main screen in one object. Every property below is a getter that returns
 * one of the constructor fields. This means several names reach the same view object, and nothing
 * here looks a view up or creates one. Setting visibility or a listener through an alias changes
 * the same view that the field name holds.
 */
package app.nowplaying

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.imageview.ShapeableImageView

/**
 * View binding of R.layout.fragment_main, filled by MainFragment.onCreateView. The fields are
 * named after the layout ids; the properties below give the names MainFragment and the screens
 * around it use for the same views.
 */
class FragmentMainBinding(
    val root: ConstraintLayout,
    val appBar: AppBarLayout,
    val btnAlarm: ImageView,
    val btnLink: ImageView,
    val btnPower: ImageView,
    val btnSoundSetting: ImageView,
    val imgMainRoomPhoto: ImageView,
    val layoutClients1: LinearLayout,
    val layoutClients2: LinearLayout,
    val layoutClientsBase: FrameLayout,
    val layoutFragmentChild: FrameLayout,
    val layoutMainParent: ConstraintLayout,
    val layoutMainfragmentMain: CoordinatorLayout,
    val layoutOption: LinearLayoutCompat,
    val layoutOptionBackground: ShapeableImageView,
    val layoutRoomName: ConstraintLayout,
    val layoutViewMask: FrameLayout,
    val nestedScrollViewMain: NestedScrollView,
    val textClients1: TextView,
    val textClients2: TextView,
    val textClients3: TextView,
    val textClients4: TextView,
    val textClients5: TextView,
    val textClients6: TextView,
    val textMainPowerOff: TextView,
    val textRoomName: TextView,
    val toolbar: Toolbar,
    val toolbarLayout: CollapsingToolbarLayout,
    val viewMask: FrameLayout
) {
    // The header buttons
    val iconPrimary: ImageView get() = btnAlarm
    /**
     * The alarm, link, power and sound-setting buttons keep their ImageView type through these
     * aliases.
     */
    val iconSecondary: ImageView get() = btnLink
    /**
     * dividerBottom returns the power button, and dividerMiddle returns the sound-setting button.
     */
    val dividerBottom: ImageView get() = btnPower
    val dividerMiddle: ImageView get() = btnSoundSetting
    val roomPhoto: ImageView get() = imgMainRoomPhoto
    /**
     * labelEight returns the room name text.
     */
    val labelEight: TextView get() = textRoomName
    // The linked-room labels: two rows of three
    val frameOne: FrameLayout get() = layoutClientsBase
    /**
     * topPanel and dividerTop return the first and second client rows, layoutClients1 and
     * layoutClients2.
     */
    val topPanel: LinearLayout get() = layoutClients1
    val dividerTop: LinearLayout get() = layoutClients2
    /**
     * labelOne to labelSix map in order to textClients1 to textClients6. The first three sit in
     * one row and the last three in the other.
     */
    val labelOne: TextView get() = textClients1
    val labelTwo: TextView get() = textClients2
    val labelThree: TextView get() = textClients3
    val labelFour: TextView get() = textClients4
    val labelFive: TextView get() = textClients5
    val labelSix: TextView get() = textClients6
    // Panels and containers
    val frameTwo: FrameLayout get() = layoutFragmentChild
    /**
     * contentLayout and frameTwo both return layoutFragmentChild.
     */
    val contentLayout: FrameLayout get() = layoutFragmentChild
    /**
     * containerOne and scrollView both return nestedScrollViewMain.
     */
    val containerOne: NestedScrollView get() = nestedScrollViewMain
    val scrollView: NestedScrollView get() = nestedScrollViewMain
    val containerTwo: CoordinatorLayout get() = layoutMainfragmentMain
    val containerThree: LinearLayoutCompat get() = layoutOption
    /**
     * containerFour and headerLayout both return layoutRoomName.
     */
    val containerFour: ConstraintLayout get() = layoutRoomName
    val headerLayout: ConstraintLayout get() = layoutRoomName
    /**
     * layoutRef and sectionLayout both return appBar.
     */
    val layoutRef: AppBarLayout get() = appBar
    val sectionLayout: AppBarLayout get() = appBar
    /**
     * Returns toolbarLayout, the collapsing toolbar.
     */
    val collapsingToolbar: CollapsingToolbarLayout get() = toolbarLayout
    val overlayMask: FrameLayout get() = viewMask
    /**
     * spacerView and imageMainMenu both return layoutOptionBackground.
     */
    val spacerView: ShapeableImageView get() = layoutOptionBackground
    val imageMainMenu: ShapeableImageView get() = layoutOptionBackground
    /**
     * Returns layoutViewMask, the FrameLayout. textMainPowerOff is a separate TextView field.
     */
    val layoutMainPowerOff: FrameLayout get() = layoutViewMask
}
