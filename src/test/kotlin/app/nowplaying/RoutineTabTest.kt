/*
 * Checks that a routine made from now playing can be edited and recalled. With the tuner playing,
 * the option menu's create-new-routine entry is picked and two dialogs are confirmed. The routine
 * tab must then list exactly "Routine 1", its edit menu switches the source to cd, and a tap on
 * its row must set the device's input to cd.
 */
package app.nowplaying

import android.view.View
import app.galrerix.RoutineEditFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 5: a routine made from now playing, listed in the routines tab, its source chosen in the editor and recalled. */
@RunWith(RobolectricTestRunner::class)
class RoutineTabTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun routineSourceChosenInTheEditorIsRecalled() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        NowPlayingSteps.playing(activity, "tuner")
        val nowPlaying = NowPlayingSteps.fragment<NowPlayingFragment>(activity, "NowPlayingFragment")
        NowPlayingSteps.tap(nowPlaying, R.id.btn_more_option)
        NowPlayingSteps.pick(activity, activity.getString(R.string.text_create_new_routine))
        NowPlayingSteps.confirm(activity)
        NowPlayingSteps.confirm(activity)
        NowPlayingSteps.tap(nowPlaying, R.id.btn_nowplaying_close)

        NowPlayingSteps.fragment<TabHostFragment>(activity, "MainTabHostFragment").binding.bottomNavView.selectedItemId = R.id.navigation_routine
        ShellSteps.idle()
        val routines = NowPlayingSteps.fragment<RoutineFragment>(activity, "RoutineFragment")
        // The entry at index 0 is left out; the new routine is the one at adapter position 1,
        // which row reads.
        assertEquals(listOf("Routine 1"), routines.routines.drop(1).map { it.text })
        // A lambda, so the row is found again after the edit rather than kept from before.
        val row = { routines.binding.listRoutine.findViewHolderForAdapterPosition(1)!!.itemView }

        // edit routine: its source becomes the CD
        row().findViewById<View>(R.id.btn_edit_routine).performClick()
        ShellSteps.idle()
        NowPlayingSteps.pick(activity, activity.getString(R.string.text_edit_routine))
        val edit = NowPlayingSteps.fragment<RoutineEditFragment>(activity, "EditGalreRixFragment")
        edit.dialog!!.findViewById<View>(R.id.layout_routine_source).performClick()
        ShellSteps.idle()
        // Retried until the source list is showing and has a "cd" row; pick throws before that,
        // since it uses first.
        ShellSteps.waitUntil { runCatching { NowPlayingSteps.pick(activity, "cd") }.isSuccess }
        edit.dialog!!.findViewById<View>(R.id.btn_routine_done).performClick()
        ShellSteps.idle()

        // a tap on the row recalls it on the device
        row().performClick()
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getString("input") == "cd" }
    }
}
