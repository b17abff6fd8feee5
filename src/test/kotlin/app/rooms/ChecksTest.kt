/*
 * Drives the Checks helpers through Robolectric with the real application context. Room artwork is
 * saved, reloaded from its file after the cache is cleared, exported as bytes and restored into
 * another room. A widget list is written and read back by a started WidgetService, and tracks are
 * appended to a media-store playlist served by a test provider. A ListView is sized to all its
 * rows, and the null-parameter error of LocationPrefs is checked. WidgetService's static map and
 * controller are shared state, which the widget test resets in its finally block.
 */
package app.rooms

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.Audio.Playlists
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import app.artwork.BitmapCache2
import app.items.RoomItem
import app.reporting.LocationPrefs
import app.widget.WidgetService
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/** The app helpers reached through Checks, as the screens, the backup and the widgets use them. */
@RunWith(RobolectricTestRunner::class)
class ChecksTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The !! fails with a NullPointerException when a helper returns no bitmap, so a missing image
     * ends the test before any sizes are compared.
     */
    private fun size(b: Bitmap?) = b!!.width to b.height

    @Test
    fun roomPhotoIsStoredBackedUpAndRestored() {
        // The test later names this photo "uuid:a064": the id "uuid:a", the index 0 and the size
        // 64 run together. The restored photo in room b is named the same way, giving "uuid:b164".
        Checks.saveArtwork("uuid:a", 0, 64, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), app, true)
        BitmapCache2.clear()                                             // the app starts again: only the file is left
        assertEquals(40 to 30, size(Checks.loadArtwork("uuid:a", 0, 64, app, false)))

        // the backup carries the photo's bytes; restoring them into another room shows it there
        Checks.saveRoomPhoto("uuid:b", 1, Checks.getPhotoBytes(app, "uuid:a064"), app)
        assertEquals(40 to 30, size(Checks.loadRoomImage(app, "uuid:b164", true)))

        // a restored photo replaces the one already shown (and cached) for the room
        val newer = ByteArrayOutputStream().also { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // These are the PNG bytes of a 20 by 10 bitmap. Loading room a again must give 20 to 10,
        // not the 40 to 30 of the first save.
        Checks.saveRoomPhoto("uuid:a", 0, newer.toByteArray(), app)
        assertEquals(20 to 10, size(Checks.loadRoomImage(app, "uuid:a064", true)))
    }

    @Test
    fun widgetListIsReadBackByTheWidgetService() {
        WidgetService.targetMap[7] = RoomItem("Kitchen", "Model X", "uuid:k", 1, "loc1", 5)
        // The whole static map is written here. Replacing it with an empty HashMap on the next
        // line means the item found at key 7 can only come from what init reads back.
        Checks.saveWidgetList(app, WidgetService.targetMap)
        WidgetService.targetMap = HashMap()

        val service = WidgetService()
        service.init(app)
        try {
            // The !! fails the test if init left no entry at key 7.
            val item = WidgetService.targetMap[7]!!
            assertEquals(listOf("Kitchen", "Model X", "uuid:k", 1, "loc1", 5),
                listOf(item.name, item.type, item.udn, item.version, item.locationID, item.channel))
        } finally {
            // Releasing the service and nulling the static controller keep this service out of
            // later tests that share those statics.
            service.release()
            WidgetService.controller = null
        }
    }

    /** The playlist members of the media store (Robolectric's own media provider keeps files only). */
    private class PlaylistMembers : ContentProvider() {
        /**
         * Every inserted ContentValues is kept in insertion order, so the test can read the play
         * orders and audio ids afterwards.
         */
        val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * Any query gets only the PLAY_ORDER column, sorted ascending, or descending when the sort
         * order ends in " DESC". A query without a sort order fails on the !!.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            val orders = rows.map { it.getAsInteger(Playlists.Members.PLAY_ORDER) }.sorted()
            return MatrixCursor(arrayOf(Playlists.Members.PLAY_ORDER)).apply {
                (if (sortOrder!!.endsWith(" DESC")) orders.reversed() else orders).forEach { addRow(arrayOf(it)) }
            }
        }
        /**
         * The given uri is returned unchanged as the new row's uri.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = uri.also { rows.add(values!!) }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun tracksAreAppendedAfterThePlaylistsLastMember() {
        val members = PlaylistMembers()
        // Registering under the media store authority makes the resolver's playlist calls reach
        // this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, members)
        Checks.addToPlaylist(app, 9, longArrayOf(101, 102))             // an empty playlist
        Checks.addToPlaylist(app, 9, longArrayOf(103))

        // On the empty playlist, 101 and 102 get orders 0 and 1. The second call reads the last
        // order, 1, and puts 103 at 2.
        assertEquals(listOf(0 to 101L, 1 to 102L, 2 to 103L),
            members.rows.map { it.getAsInteger(Playlists.Members.PLAY_ORDER) to it.getAsLong(Playlists.Members.AUDIO_ID) })
        assertTrue(shadowOf(app.contentResolver).notifiedUris.any { it.uri == Playlists.EXTERNAL_CONTENT_URI })
    }

    @Test
    fun listInScrollingLayoutTakesTheHeightOfAllRows() {
        val list = ListView(app)
        list.dividerHeight = 2
        list.setPadding(0, 3, 0, 5)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = 3
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = View(app).apply { minimumHeight = 40 }
        }
        Checks.updateListHeight(list)
        // Three rows of 40 give 120, the two dividers between them give 2 * 2 = 4, and the padding
        // gives 3 + 5 = 8: 132 in all.
        assertEquals(3 * 40 + 2 * 2 + 3 + 5, list.layoutParams.height)
    }

    @Test
    fun nullParameterNamesMethodAndParameter() {
        val e = assertThrows(NullPointerException::class.java) { LocationPrefs.checkMessage(null) }
        assertEquals("Parameter specified as non-null is null: method app.reporting.LocationPrefs.checkMessage, parameter msg", e.message)
        assertEquals("checkMessage", e.stackTrace[0].methodName)        // the trace starts at the failing method
    }
}
