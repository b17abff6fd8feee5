/*
 * Checks two helpers in FileTypes against the code they must agree with. isAudioFile has to match
 * whether DlnaRendererController.buildMetadata returns metadata for the same name. findRoom and
 * isSupportedUdn resolve widget entries stored in the static WidgetService.targetMap against a
 * connected device.
 */
package app.util

import app.http.DlnaRendererController
import app.items.RoomItem
import app.rooms.DeviceCommander
import app.rooms.StandInRooms
import app.widget.WidgetService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StandIns

@RunWith(RobolectricTestRunner::class)
class FileTypesTest {
    @get:Rule val standIns = StandIns()

    @After
    fun forgetWidgets() {
        WidgetService.targetMap.clear()
        WidgetService.controller = null
    }

    /** The browse lists offer exactly the files the renderer controller can describe to a device. */
    @Test
    fun offersTheFilesTheMediaServerServes() {
        // The names cover mixed-case extensions, the "wave" and "Fla" spellings, non-audio files,
        // a partial download, and bare names without a directory or base name.
        val names = listOf("/m/a.MP3", "/m/b.flac", "/m/c.Fla", "/m/d.wave", "/m/e.m4a", "/m/f.3g2", "/m/g.wma", "/m/h.asf",
            "/m/cover.jpg", "/m/song.mp3.part", "mp3", ".wav")
        for (name in names) {
            // A name counts as described when buildMetadata returns non-null. The assertion
            // message is the name itself, so a failure shows which case disagreed.
            val described = DlnaRendererController.buildMetadata("http://h/", "http://h/audio/1/", "al", "ti", "ar", null, name, 0, 0) != null
            assertEquals(name, described, FileTypes.isAudioFile(name))
        }
        assertTrue(FileTypes.isAudioFile("/m/a.MP3"))
        assertFalse(FileTypes.isAudioFile("/m/cover.jpg"))
    }

    @Test
    fun widgetShowsTheRoomSavedForIt() {
        val commander = DeviceCommander(RuntimeEnvironment.getApplication())
        val room = StandInRooms.connect(commander, "127.0.0.1")
        val udn = room.device.udn
        WidgetService.controller = commander
        // Keys are widget ids. Widget 3 matches the device's udn at zone 0, widget 4 has the same
        // udn at zone 5, and widget 5 has another udn.
        WidgetService.targetMap[3] = RoomItem("", "", udn, 0, "", 0)
        WidgetService.targetMap[4] = RoomItem("", "", udn, 5, "", 0)            // a zone the device lacks
        WidgetService.targetMap[5] = RoomItem("", "", "uuid:elsewhere", 0, "", 0)

        // assertSame requires the very room object that connect returned, not an equal copy.
        assertSame(room, FileTypes.findRoom(3))
        assertNull(FileTypes.findRoom(4))
        assertNull(FileTypes.findRoom(5))
        // Widget 6 has no entry in the map at all.
        assertNull(FileTypes.findRoom(6))                                          // a widget with no room
        assertTrue(FileTypes.isSupportedUdn(udn))
        assertFalse(FileTypes.isSupportedUdn("uuid:nowhere"))
    }
}
