package app.browse

import android.content.ContentValues
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StandIns

/** Job 4: local music - a song of the phone's media store, picked under This phone > Songs, plays on the device and shows in the app. */
@RunWith(RobolectricTestRunner::class)
class LocalSongsTest {
    @get:Rule val standIns = StandIns()

    /** Half a second of 8 kHz 16-bit mono silence as a WAV file. */
    private fun wav(): ByteArray = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN).apply {
        // All values are little-endian, as WAV requires. The RIFF size is 36 + 8000, which is the
        // 44-byte header minus the 8 bytes of "RIFF" and this field, plus the data. The fmt chunk
        // has length 16, format 1 (PCM) and 1 channel.
        put("RIFF".toByteArray()); putInt(36 + 8000); put("WAVEfmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
        // 8000 samples a second at 2 bytes each gives a byte rate of 16000 and a block align of 2.
        // The 8000 data bytes are 4000 samples, half a second, left at zero by
        // ByteBuffer.allocate, so the sound is silent.
        putInt(8000); putInt(16000); putShort(2); putShort(16); put("data".toByteArray()); putInt(8000)
    }.array()

    /**
     * Returns the first LocalSongFragment found depth-first, descending only into added fragments,
     * or null while the page is not built yet.
     */
    private fun songs(fm: FragmentManager): LocalSongFragment? =
        fm.fragments.firstNotNullOfOrNull { f: Fragment -> f as? LocalSongFragment ?: if (f.isAdded) songs(f.childFragmentManager) else null }

    @Test
    fun phoneSongPlaysOnTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        // The store answers with the new row's URI; the !! fails the test if the insert returned
        // null.
        val song = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, "harbour.wav"); put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav")
            put(MediaStore.Audio.Media.TITLE, "Harbour Lights"); put(MediaStore.Audio.Media.ARTIST, "The Pier"); put(MediaStore.Audio.Media.IS_MUSIC, 1)
        })!!
        // Writes the WAV at the path the store assigned, so that the file can be read when the
        // song is picked.
        app.contentResolver.query(song, arrayOf("_data"), null, null, null)!!.use { it.moveToFirst(); File(it.getString(0)).apply { parentFile!!.mkdirs() }.writeBytes(wav()) }
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO")
        val activity = NowPlayingSteps.poweredOn()
        NowPlayingSteps.tapInput(activity, "music_play")
        // The list fills asynchronously, so the adapter is polled until it holds at least one row.
        ShellSteps.waitUntil { (songs(activity.supportFragmentManager)?.listView?.adapter?.count ?: 0) > 0 }
        val list = songs(activity.supportFragmentManager)!!.listView!!
        // A fresh View is passed when row 0 has not been laid out yet, since getChildAt then
        // returns null.
        list.performItemClick(list.getChildAt(0) ?: View(activity), 0, list.adapter.getItemId(0))
        ShellSteps.idle()
        // the device fetched the file from the phone and plays on
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").let { it.getString("track") == "Harbour Lights" && it.getInt("play_time") >= 3 } }
        // The device side is checked first, and the app's client must then catch up to the same
        // track.
        ShellSteps.waitUntil { activity.deviceController.currentClient?.netUsbPlayInfo?.track == "Harbour Lights" }
    }

    /**
     * Unlike songs, this collects every added instance at every depth, and it keeps descending
     * into a match's own children, so duplicates anywhere in the tree are counted.
     */
    private fun <T : Fragment> added(fm: FragmentManager, c: Class<T>): List<T> =
        fm.fragments.filter { it.isAdded }.flatMap { f -> (if (c.isInstance(f)) listOf(c.cast(f)) else emptyList()) + added(f.childFragmentManager, c) }

    @Test
    fun phoneMusicClosedAndOpenedAgainHasOneSetOfPages() {
        // No song is inserted here; the test only needs the pages to be built, not to list
        // anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO")
        val activity = NowPlayingSteps.poweredOn()
        NowPlayingSteps.tapInput(activity, "music_play")
        ShellSteps.waitUntil { added(activity.supportFragmentManager, LocalBrowseFragment::class.java).isNotEmpty() }
        // single() also fails the test if This phone was added twice before it is closed.
        NowPlayingSteps.tap(added(activity.supportFragmentManager, LocalBrowseFragment::class.java).single(), R.id.btn_back)
        NowPlayingSteps.tapInput(activity, "music_play")
        ShellSteps.waitUntil { added(activity.supportFragmentManager, LocalSongFragment::class.java).isNotEmpty() }
        // the pages of the closed This phone went with it
        assertEquals(1, added(activity.supportFragmentManager, LocalSongFragment::class.java).size)
    }
}
