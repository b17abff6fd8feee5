package app.nowplaying

import android.view.View
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 1: the tab host - its tabs, the now-playing sheet over them and the rooms drawer. */
@RunWith(RobolectricTestRunner::class)
class TabHostTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun tabsSheetAndRoomsDrawer() {
        val activity = NowPlayingSteps.started()
        val host = NowPlayingSteps.fragment<TabHostFragment>(activity, "MainTabHostFragment")
        // a room picked in the drawer closes it
        ShellSteps.tapRoom(activity, "Living Room")
        ShellSteps.waitUntil { host.roomSelectView!!.visibility != View.VISIBLE }

        val nav = host.binding.bottomNavView
        val shown = { listOf(host.binding.mainContainer, host.binding.routineContainer, host.binding.settingsContainer).map { it.visibility == View.VISIBLE } }
        nav.selectedItemId = R.id.navigation_routine
        assertEquals(listOf(false, true, false), shown())
        nav.selectedItemId = R.id.navigation_settings
        assertEquals(listOf(false, false, true), shown())
        nav.selectedItemId = R.id.navigation_main
        assertEquals(listOf(true, false, false), shown())

        // the mini player opens the full player over the tabs (the bar hides), its close button brings them back
        val nowPlaying = NowPlayingSteps.fragment<NowPlayingFragment>(activity, "NowPlayingFragment")
        NowPlayingSteps.tap(nowPlaying, R.id.handle)
        ShellSteps.waitUntil { nowPlaying.isBottomSheetExpanded && nav.visibility == View.INVISIBLE }
        NowPlayingSteps.tap(nowPlaying, R.id.btn_nowplaying_close)
        ShellSteps.waitUntil { !nowPlaying.isBottomSheetExpanded && nav.visibility == View.VISIBLE }

        // the room name opens the drawer again
        NowPlayingSteps.tap(NowPlayingSteps.fragment<MainFragment>(activity, "MainFragment"), R.id.text_room_name)
        ShellSteps.waitUntil { host.roomSelectView!!.visibility == View.VISIBLE }
    }
}
