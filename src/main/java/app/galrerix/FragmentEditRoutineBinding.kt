package app.galrerix

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * View binding of R.layout.fragment_edit_routine, filled by RoutineEditFragment.onCreateDialog.
 */
class FragmentEditRoutineBinding(
    val root: LinearLayout,
    val btnBack: LinearLayout,
    val btnRoutineDone: TextView,
    val imgRoutineIcon: ImageView,
    val layoutRoutineContents: LinearLayout,
    val layoutRoutineIcon: LinearLayout,
    val layoutRoutineName: LinearLayout,
    val layoutRoutineRoom: LinearLayout,
    val layoutRoutineSource: LinearLayout,
    val layoutRoutineVolume: LinearLayout,
    val sectionLinkInformation: TextView,
    val textRoutineLinkInfo: TextView,
    val textRoutineLinkInfoDesc: TextView,
    val textRoutineName: TextView,
    val textRoutineRoom: TextView,
    val textRoutineSource: TextView,
    val textTitle: TextView
) {
    /** The routine icon, as the icon picker's listener names it. */
    val iconView: ImageView get() = imgRoutineIcon
}
