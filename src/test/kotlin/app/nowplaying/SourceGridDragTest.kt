package app.nowplaying

import android.view.DragEvent
import android.view.ViewConfiguration
import app.device.ConnectionUtils
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StandIns
import start.StartApp

/** Job 2: the main tab's input grid sorted by drag and drop (a long press, then the system's drag events, as the start command's drag sends them). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class SourceGridDragTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun anInputDroppedOnAnotherTakesItsPlaceAndTheOrderIsKept() {
        val activity = NowPlayingSteps.poweredOn("Living Room")
        val source = NowPlayingSteps.fragment<SourceFragment>(activity, "SourceFragment")
        val grid = source.sourceGrid
        fun params() = source.sourceItems.map { it.param }
        ShellSteps.waitUntil { "tuner" in params() && grid.childCount > params().indexOf("tuner") }
        val from = params().indexOf("net_radio")
        val to = params().indexOf("tuner")
        fun centre(i: Int): FloatArray {
            val at = IntArray(2).also { grid.getChildAt(i).getLocationInWindow(it) }
            return floatArrayOf(at[0] + grid.getChildAt(i).width / 2f, at[1] + grid.getChildAt(i).height / 2f)
        }
        val (x0, y0) = centre(from)
        val (x1, y1) = centre(to)
        // a finger's long press on the tile (an off room's cover would take it)
        ShellSteps.touch(grid.getChildAt(from), ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50L)
        StartApp.dragEvent(grid.rootView, DragEvent.ACTION_DRAG_STARTED, x0, y0)
        StartApp.dragEvent(grid.rootView, DragEvent.ACTION_DRAG_LOCATION, x1, y1)
        ShellSteps.waitUntil { params().indexOf("net_radio") == to }
        StartApp.dragEvent(grid.rootView, DragEvent.ACTION_DROP, x1, y1)
        StartApp.dragEvent(grid.rootView, DragEvent.ACTION_DRAG_ENDED, x1, y1)
        ShellSteps.idle()
        assertEquals(-1, source.dragPosition)
        // the new order is kept for the room
        val udn = activity.deviceController.currentClient!!.device!!.getUdn()
        assertEquals(params().map { udn + it }, ConnectionUtils.getSourceParams(0, activity, udn))
    }
}
