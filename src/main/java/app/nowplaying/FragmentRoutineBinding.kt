/*
 * Keeps the routine tab views: the root, the app bar, the toolbar, the title, the option button
 * and the routine list.
 */
package app.nowplaying

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalratix.av.musiccastcontroller.R
import com.google.android.material.appbar.AppBarLayout

/**
 * View binding of R.layout.fragment_routine, filled by RoutineFragment.onCreateView.
 */
class FragmentRoutineBinding(
    val rootLayout: LinearLayoutCompat,
    val appBar: AppBarLayout,
    val toolbar: Toolbar,
    val textTitle: TextView,
    val btnRoutineOption: View,
    val listRoutine: RecyclerView
) {
    companion object {
        @JvmStatic
        fun bind(view: View): FragmentRoutineBinding {
            // The root view is cast to LinearLayoutCompat, so any other root type throws
            // ClassCastException. The constructor parameters are non-null Kotlin types, so an id
            // missing from the layout fails here when a null is passed in.
            return FragmentRoutineBinding(
                view as LinearLayoutCompat,
                view.findViewById(R.id.app_bar),
                view.findViewById(R.id.toolbar),
                view.findViewById(R.id.text_routine_title),
                view.findViewById(R.id.btn_routine_option),
                view.findViewById(R.id.list_routine)
            )
        }
    }
}
