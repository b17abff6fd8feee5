package app.nowplaying

import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.activity.ShellSteps

/** The now-playing and rooms tests' way into the running app (on top of the shell's ShellSteps). */
object NowPlayingSteps {
    /** The app started and joined to the stand-ins' location; its window has the input focus (input tiles need it). */
    fun started(): MainActivity {
        val activity = ShellSteps.started()
        ShellSteps.controller.windowFocusChanged(true)
        return activity
    }

    /** Started, with the room [name] picked in the room drawer. */
    fun roomOnScreen(name: String = "Living Room"): MainActivity {
        val activity = started()
        ShellSteps.tapRoom(activity, name)
        return activity
    }

    /** The room [name] on screen, turned on with the main tab's power button. */
    fun poweredOn(name: String = "Living Room"): MainActivity {
        val activity = roomOnScreen(name)
        tap(fragment<MainFragment>(activity, "MainFragment"), R.id.btn_power)
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.power == "on" }
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> fragment(activity: MainActivity, tag: String): T = activity.supportFragmentManager.findFragmentByTag(tag) as T

    /** The user taps [id] in [fragment]'s view (or in [view] when given). */
    fun tap(fragment: Fragment, id: Int, view: View? = null) {
        (view ?: fragment.requireView()).findViewById<View>(id).performClick()
        ShellSteps.idle()
    }

    /** The user taps the input [param] in the main tab's input grid. */
    fun tapInput(activity: MainActivity, param: String) {
        val source = fragment<SourceFragment>(activity, "SourceFragment")
        val i = source.sourceItems.indexOfFirst { it.param == param }
        source.sourceGrid.performItemClick(source.sourceGrid.getChildAt(i), i, i.toLong())
        ShellSteps.idle()
    }

    /** The user picks the row [label] in the list of the dialog or menu on top. */
    fun pick(activity: MainActivity, label: String) {
        val list = activity.supportFragmentManager.fragments.reversed().filterIsInstance<DialogFragment>().mapNotNull { it.dialog }
            .filter { it.isShowing }.mapNotNull { d -> listOf(R.id.listView1, R.id.listview_dialog).firstNotNullOfOrNull { d.findViewById<ListView>(it) } }
            .first { l -> l.adapter != null && (0 until l.adapter.count).any { l.adapter.getItem(it).toString() == label } }
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        list.performItemClick(list.getChildAt(i), i, i.toLong())
        ShellSteps.idle()
    }

    /** The user taps the positive (or the [button]) button of the dialog on top. */
    fun confirm(activity: MainActivity, button: Int = R.id.btn_alert_dialog_positive) {
        activity.supportFragmentManager.fragments.reversed().filterIsInstance<DialogFragment>().mapNotNull { it.dialog }
            .first { it.isShowing && it.findViewById<View>(button)?.visibility == View.VISIBLE }
            .findViewById<View>(button).performClick()
        ShellSteps.idle()
    }

    /** The room on screen powered on (the main tab's power button) and its input [param] chosen in the grid. */
    fun playing(activity: MainActivity, param: String) {
        tap(fragment<MainFragment>(activity, "MainFragment"), R.id.btn_power)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getString("power") == "on" }
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.power == "on" }
        tapInput(activity, param)
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.input == param }
    }
}
