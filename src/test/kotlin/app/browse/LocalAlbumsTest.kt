package app.browse

import android.content.ContentValues
import android.provider.MediaStore
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.PhoneMediaStore
import start.StandIns

/** Local music by album: This phone > Albums lists the phone's album, its page lists the songs, and a song picked there plays on the device. */
@RunWith(RobolectricTestRunner::class)
class LocalAlbumsTest {
    @get:Rule val standIns = StandIns()

    /**
     * Depth-first search over the fragment tree that returns the first instance of c. A matching
     * fragment is returned even if it is not added, but the children of fragments that are not
     * added are never searched. It returns null when nothing matches, which the waitUntil
     * conditions turn into a count of 0.
     */
    private fun <T : Fragment> find(fm: FragmentManager, c: Class<T>): T? =
        fm.fragments.firstNotNullOfOrNull { f -> if (c.isInstance(f)) c.cast(f) else if (f.isAdded) find(f.childFragmentManager, c) else null }

    /**
     * The row is used both as the adapter position and as the index among the laid-out child
     * views, so the two agree only while the first row shown is row 0.
     */
    private fun click(list: AdapterView<*>, row: Int) = list.performItemClick(list.getChildAt(row), row, list.adapter.getItemId(row))

    /** Two songs of one artist and album on the phone; the room on, "This phone" open. */
    private fun phoneMusic(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // Registers PhoneMediaStore under the "media" authority, so the contentResolver calls
        // below on MediaStore URIs reach it.
        Robolectric.setupContentProvider(PhoneMediaStore::class.java, "media")
        // Both songs share one artist and one album, so the album and artist grids each show one
        // entry while the album page lists two rows.
        for (title in listOf("Harbour Lights", "Low Tide")) {
            val song = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Audio.Media.DISPLAY_NAME, "$title.wav"); put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav"); put(MediaStore.Audio.Media.TITLE, title)
                put(MediaStore.Audio.Media.ARTIST, "The Pier"); put(MediaStore.Audio.Media.ALBUM, "Harbour"); put(MediaStore.Audio.Media.IS_MUSIC, 1)
            })!!
            // Reads back the "_data" path the store gave the new row, creates its parent
            // directories and writes a file of 8044 bytes there, so the song's path points at a
            // real file.
            app.contentResolver.query(song, arrayOf("_data"), null, null, null)!!.use { it.moveToFirst(); File(it.getString(0)).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(8044)) }
        }
        // The permission is granted before the app is started, ahead of any query the local pages
        // make.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO")
        val activity = NowPlayingSteps.poweredOn()
        NowPlayingSteps.tapInput(activity, "music_play")
        return activity
    }

    @Test
    fun albumSongPlaysOnTheDevice() {
        val activity = phoneMusic()
        // One cell is expected because the two songs group into the single album "Harbour".
        ShellSteps.waitUntil { (find(activity.supportFragmentManager, AlbumListFragment::class.java)?.binding?.gridView?.childCount ?: 0) == 1 }
        click(find(activity.supportFragmentManager, AlbumListFragment::class.java)!!.binding.gridView, 0)
        // Two rows, one for each song of the album; the first of them is expected to be "Harbour
        // Lights".
        ShellSteps.waitUntil { (find(activity.supportFragmentManager, AlbumDetailFragment::class.java)?.view?.findViewById<ListView>(R.id.listView1)?.childCount ?: 0) == 2 }
        click(find(activity.supportFragmentManager, AlbumDetailFragment::class.java)!!.requireView().findViewById(R.id.listView1), 0)
        ShellSteps.idle()
        // Ends only when the device's play info names the first row's song.
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("track") == "Harbour Lights" }
    }

    /** This phone > Artists > the artist: the page lists the artist's album, and a finger's tap on it opens the album. */
    @Test
    fun artistPageOpensItsAlbum() {
        val fm = phoneMusic().supportFragmentManager
        // One artist cell, since both songs carry the artist "The Pier".
        ShellSteps.waitUntil { (find(fm, ArtistFragment::class.java)?.gridView?.childCount ?: 0) == 1 }
        click(find(fm, ArtistFragment::class.java)!!.gridView, 0)
        ShellSteps.waitUntil { (find(fm, ArtistAlbumsFragment::class.java)?.albumGrid?.childCount ?: 0) == 1 }
        // Here the album is opened with ShellSteps.touch on its cell view, not through
        // performItemClick.
        ShellSteps.touch(find(fm, ArtistAlbumsFragment::class.java)!!.albumGrid!!.getChildAt(0))
        ShellSteps.waitUntil { find(fm, AlbumDetailFragment::class.java) != null }
    }
}
