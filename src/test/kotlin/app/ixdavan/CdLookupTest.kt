package app.ixdavan

import app.listeners.ListBrowseFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 5: the CD metadata lookup - the disc's TOC is looked up outside, its track titles and cover art reach the CD list. */
@RunWith(RobolectricTestRunner::class)
class CdLookupTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun discTitlesAndCoverComeFromTheLookup() {
        val activity = NowPlayingSteps.poweredOn()
        NowPlayingSteps.tapInput(activity, "cd")
        val tracks = { NowPlayingSteps.fragment<ListBrowseFragment>(activity, "CDTrackListFragment").listView!!.adapter }
        ShellSteps.waitUntil { tracks().count == 5 && tracks().getItem(1) == "Second Thoughts" }
        ShellSteps.waitUntil { activity.deviceController.currentClient!!.adapter.coverArt != null }
        // the metainfo area: album title in the header, then artist and year each on its own label
        val list = NowPlayingSteps.fragment<ListBrowseFragment>(activity, "CDTrackListFragment")
        val labels = { listOf(list.titleView!!.text, list.binding.metaArtist.text, list.binding.metaYear.text).map { it.toString() } }
        ShellSteps.waitUntil(10) { labels()[1].isNotEmpty() }
        assertEquals(listOf("Sample Sessions", "Studio Ensemble", "2019"), labels())
        // a track picked in the list plays; now playing names the album the lookup gave
        list.listView!!.performItemClick(list.listView!!.getChildAt(1) ?: list.listView, 1, 1L)
        val nowPlaying = NowPlayingSteps.fragment<NowPlayingFragment>(activity, "NowPlayingFragment")
        ShellSteps.waitUntil { nowPlaying.inputTitle == "Second Thoughts" }
        assertEquals("Sample Sessions", nowPlaying.albumName)
    }
}
