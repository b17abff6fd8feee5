package app.ui

import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.DialogFragment
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.activity.ShellSteps

/** The settings tests' way into the dialog screens (on top of ShellSteps and NowPlayingSteps). */
object SettingsSteps {
    /** The dialog screen shown under [tag], once it is up. */
    @Suppress("UNCHECKED_CAST")
    fun <T : DialogFragment> shown(activity: MainActivity, tag: String): T {
        ShellSteps.waitUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }
        return activity.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /** The user taps [id] in the dialog screen [d]. */
    fun tap(d: DialogFragment, id: Int) {
        d.dialog!!.findViewById<View>(id).performClick()
        ShellSteps.idle()
    }

    /** The user taps the row of [list] (a list or grid) whose text views show [label]. */
    fun tapRow(list: AdapterView<*>, label: String) {
        // the rows as the list's adapter makes them (laid out on screen or not yet)
        fun row(i: Int) = list.adapter.getView(i, null, list)
        ShellSteps.waitUntil { list.adapter != null && (0 until list.adapter.count).any { rowText(row(it)).contains(label) } }
        val i = (0 until list.adapter.count).first { rowText(row(it)).contains(label) }
        list.performItemClick(list.getChildAt(i - list.firstVisiblePosition) ?: row(i), i, list.getItemIdAtPosition(i))
        ShellSteps.idle()
    }

    private fun rowText(v: View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { rowText(v.getChildAt(it)) }
        else listOfNotNull((v as? android.widget.TextView)?.text?.toString())
}
