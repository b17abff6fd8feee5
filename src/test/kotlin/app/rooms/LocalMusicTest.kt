package app.rooms

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import app.dmc.CallbackStub
import app.dmc.DmcController
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StandIns

@RunWith(RobolectricTestRunner::class)
class LocalMusicTest {
    @get:Rule val standIns = StandIns()
    @get:Rule val folder = TemporaryFolder()

    /** The phone's music library: songs by id, mp3 files of 4000 bytes. */
    class PhoneMusic : ContentProvider() {
        override fun onCreate() = true
        // Every query gets exactly one row. The id comes from the first selection argument, or
        // from the uri's last segment when there is none. The title, path and display name follow
        // from that id, and a non-numeric id fails on toInt.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("_id", "album", "artist", "title", "album_id", "_data", "duration", "_size", "_display_name")).apply {
                val id = args?.firstOrNull() ?: uri.lastPathSegment!!
                addRow(arrayOf<Any?>(id.toInt(), "Album", "Artist", "Song $id", 7, song(id).path, 180000, 4000, song(id).name))
            }
        // The song is opened read-only; its file is created on first use.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(song(uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "audio/mpeg"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        // dir is lateinit, so it must be set before any query or open, as the test does before
        // registering the provider. song writes 4000 zero bytes only when the file does not exist
        // yet, which matches the size column of the rows.
        companion object { lateinit var dir: File; fun song(id: String) = File(dir, "song$id.mp3").apply { if (!exists()) writeBytes(ByteArray(4000)) } }
    }

    /** Job 6: local songs queued on the room (DmcController -> media service -> AVTransport); the device fetches them from the phone. */
    @Test
    fun localSongsPlayOnTheDeviceAndFollowTheControls() {
        val app = RuntimeEnvironment.getApplication()
        PhoneMusic.dir = folder.root
        Robolectric.setupContentProvider(PhoneMusic::class.java, "media")
        val commander = DeviceCommander(app)
        val room = StandInRooms.connect(commander, "127.0.0.1")
        // as MainActivity builds the controller, binds the local media service and selects the room (setDevice)
        val dmc = DmcController().apply {
            handler = Handler(Looper.getMainLooper()); deviceId = ""; playId = ""; playIndex = -1; dmcKeyList = ArrayList<String>()
            sortType = -1; streaming = false; callbackStub = CallbackStub(this); context = app
        }
        // dmc is the connection passed to bindService, and the wait below ends once its service
        // field is set.
        app.bindService(Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST").setPackage(app.packageName), dmc, Context.BIND_AUTO_CREATE)
        StandInRooms.waitFor { dmc.service != null }
        // Both the room and its udn are set, because the service calls below take deviceId.
        dmc.device = room
        dmc.deviceId = room.deviceInfo.udn
        val device = { StandInRooms.elsewhere("127.0.0.1", "netusb/getPlayInfo") }

        // Index 1 of the queue "1", "2", "3" starts at "2", so Song 2 is expected both on the
        // device and in the room.
        dmc.setPlayQueue(1, mutableListOf("1", "2", "3"))
        StandInRooms.waitFor { dmc.playStatus == "OK_PLAYING" && device().getString("track") == "Song 2" && room.netUsbPlayInfo?.track == "Song 2" }
        dmc.togglePlayback()
        StandInRooms.waitFor { dmc.playStatus == "OK_PAUSED_PLAYBACK" && device().getString("playback") == "pause" }
        // play resumes the paused song, not the queue's first
        dmc.togglePlayback()
        StandInRooms.waitFor { dmc.playStatus == "OK_PLAYING" && device().getString("playback") == "play" && dmc.playId == "2" && device().getString("track") == "Song 2" }
        // From "2", next moves on to "3".
        dmc.next()
        StandInRooms.waitFor { dmc.playId == "3" && device().getString("track") == "Song 3" }
        // After this call, the device's play time must reach at least 30.
        dmc.service.checkAccess(30, dmc.deviceId)
        StandInRooms.waitFor { device().getInt("play_time") >= 30 }
        dmc.toggleRepeat()
        dmc.toggleShuffle()
        assertEquals(1, dmc.service.getFileCount(dmc.deviceId))
        assertEquals(1, dmc.service.getType(dmc.deviceId))
        // one song, shuffled and repeated all: next plays it again
        dmc.toggleRepeat()
        // A new one-song queue starting at index 0 replaces the old one.
        dmc.setPlayQueue(0, mutableListOf("4"))
        StandInRooms.waitFor { dmc.playStatus == "OK_PLAYING" && device().getString("track") == "Song 4" }
        dmc.next()
        StandInRooms.waitFor { dmc.playStatus == "OK_PLAYING" && device().getString("track") == "Song 4" }
        // Deselecting the room must stop playback both in the controller and on the device.
        dmc.updateDeviceSelection(room, false)
        StandInRooms.waitFor { dmc.playStatus == "OK_STOPPED" && device().getString("playback") == "stop" }
    }
}
