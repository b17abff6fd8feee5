/*
 * Runs one UI or network action chosen by l against the object held in m, so a single Runnable
 * type can be posted to handlers or threads for many screens. Each branch casts m to the type it
 * needs, does its work, and returns. Branch 13 is the exception: it runs a UDP receive loop that
 * keeps the calling thread busy until the listener's stopped flag is set, and it passes each
 * parsed event back to the controller's main handler as a StatusUpdateTask. Most of the other
 * branches adjust fragment views: they turn off fast scrolling, scroll or select to the top,
 * collapse a panel, or advance a group-selection step.
 */
package androidx.activity

import android.content.Context
import android.view.accessibility.AccessibilityManager
import android.widget.GridView
import androidx.core.widget.NestedScrollView
import app.browse.AlbumListFragment
import app.browse.ArtistAlbumsFragment
import app.browse.ArtistFragment
import app.browse.ArtistSongsFragment
import app.browse.FileBrowseFragment
import app.browse.GenreMembersFragment
import app.browse.LocalSongFragment
import app.browse.PlaylistMembersFragment
import com.dalratix.av.musiccastcontroller.views.InterceptableScrollView
import app.events.StatusUpdateTask
import app.animation3.GroupChildSelectFragment
import app.animation3.GroupVolumeFragment
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketException
import java.net.SocketTimeoutException
import network.UdpListener
import app.nowplaying.MainFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomListFragment
import app.nowplaying.RoomsFragment
import app.parser.ResponseParser
import app.listeners.PlaylistFragment
import app.reporting.LocationPrefs
import app.rooms.ResponseHandler
import app.rooms.RoomVolumeController
import app.rooms.StatusReport
import app.ui.SoundSettingsFragment

/**
 * Runnable that picks one action by l and applies it to m, which must be of the type that branch
 * casts to, or a ClassCastException is thrown. Values 1 to 9 and 14 belong to library runnables
 * (LibraryRunnables2); they and any value above 28 fall to the else branch and need a
 * RoomsFragment.
 */
class b_2(@JvmField val l: Int, @JvmField val m: Any?) : Runnable {

    /**
     * Dispatch is by l alone, and m is never checked before the cast, so a caller that pairs an
     * action code with an object of the wrong type gets a ClassCastException instead of a silent
     * no-op.
     */
    override fun run() {
        when (l) {
            0 -> {
                (m as ComponentActivity).invalidateOptionsMenu()
                return
            }
            10 -> {
                val statusReport = m as StatusReport
                // Asks the status report to build with the fixed argument -1000.
                statusReport.buildReport(-1000)
                return
            }
            11 -> {
                val volumeController = m as RoomVolumeController
                // Branches 11 and 12 both end in a roomsManager refresh; only the owner they reach
                // it through differs.
                volumeController.roomsManager.refresh()
                return
            }
            12 -> {
                val responseHandler = m as ResponseHandler
                responseHandler.roomsManager.refresh()
                return
            }
            13 -> {
                val udpListener = m as UdpListener
                try {
                    // The socket binds to an ephemeral local port, and it is stored on the
                    // listener first so the receive loop below and any code that stops the
                    // listener share the same socket.
                    val socket = DatagramSocket()
                    udpListener.socket = socket
                    socket.soTimeout = udpListener.timeout
                    // The local port is passed to the controller's setVolume, so whatever consumes
                    // it learns which port this loop listens on. With no controller, the loop
                    // still runs, but nothing is posted.
                    val controller = udpListener.listener as RoomVolumeController?
                    if (controller != null) {
                        val port = (udpListener.socket as DatagramSocket).localPort
                        controller.setVolume(port)
                    }
                } catch (e: SocketException) {
                    // If the socket cannot be created, the loop is never entered and the thread
                    // ends quietly.
                    return
                }
                // Keep receiving until stopped
                while (!udpListener.stopped) {
                    try {
                        // A fresh 1024-byte buffer is used for each datagram. A longer datagram is
                        // cut to 1024 bytes by DatagramPacket.
                        val packet = DatagramPacket(ByteArray(1024), 1024)
                        // A closed socket skips the receive, and the loop goes around to test
                        // stopped again.
                        if ((udpListener.socket as DatagramSocket).isClosed) continue
                        try {
                            (udpListener.socket as DatagramSocket).receive(packet)
                            val data = packet.data
                            if (data != null && packet.address != null) {
                                // Only the first packet.length bytes are valid. For example, a
                                // 200-byte datagram decodes bytes 0 to 199 as UTF-8 and ignores
                                // the rest of the buffer.
                                val text = String(data, 0, packet.length)
                                val address = packet.address.hostAddress
                                // Text that the parser rejects (a null result) is dropped without
                                // notifying anyone.
                                val statusUpdate = ResponseParser.parseEvent(text)
                                if (statusUpdate != null) {
                                    // The parsed event and the sender's host address are handed to
                                    // the main handler with code 0, so controller state is changed
                                    // off this network thread.
                                    val controller = udpListener.listener as RoomVolumeController?
                                    controller?.mainHandler?.post(
                                        StatusUpdateTask(0, controller, address, statusUpdate)
                                    )
                                }
                            }
                        } catch (e: SocketTimeoutException) {
                            // Each timeout, after soTimeout milliseconds without a datagram, posts
                            // code 1 with no address or event.
                            val controller = udpListener.listener as RoomVolumeController?
                            controller?.mainHandler?.post(
                                StatusUpdateTask(1, controller, null, null)
                            )
                        } catch (e: Exception) {
                            // ignore
                        }
                    } catch (e: SocketException) {
                        // This branch ends the thread on a SocketException that reaches the outer
                        // try.
                        return
                    }
                }
                return
            }
            // Branches 15 and 18 to 25 each only turn off fast scrolling on their fragment's list
            // or grid. The views are asserted non-null, so running one after the view is gone
            // throws.
            15 -> {
                (m as PlaylistFragment).listView!!.isFastScrollEnabled = false
                return
            }
            16 -> {
                val fragment = m as GroupChildSelectFragment
                // The progress dialog is dismissed first, whether or not a request or navigation
                // follows.
                val dialog = fragment.progressDialog
                if (dialog != null && dialog.isShowing) dialog.dismiss()
                // A sync request (code 8198) is sent only when a target is set and the sync source
                // tag still differs from the current syncId.
                if (fragment.target != 0 &&
                    fragment.mRoomInfo!!.syncSource!!.tag != fragment.mRoomInfo!!.syncState!!.syncId) {
                    fragment.deviceManager!!.sendRequest(
                        fragment.controlUrl, 8198,
                        fragment.zoneNumber, fragment.mRoomInfo!!.syncState!!.syncId
                    )
                }
                val parentUrl = fragment.parentControlUrlNext
                // A pending parent URL moves the screen up one level. Without one, the fragment
                // closes itself.
                if (parentUrl != null) {
                    fragment.target = 2
                    fragment.controlUrl = parentUrl
                    fragment.zoneNumber = fragment.parentZoneNext
                    fragment.mRoomInfo =
                        fragment.deviceManager!!.clientManager.getRoomByKey(
                            fragment.zoneNumber, fragment.controlUrl
                        )
                    // The pending parent values are cleared once used, so the next run of this
                    // branch dismisses unless a new parent was queued.
                    fragment.parentControlUrlNext = null
                    fragment.parentZoneNext = 0
                    fragment.updateButtons()
                    if (fragment.mRoomInfo != null) {
                        // The group id is kept only for a linked room and is otherwise reset to
                        // null.
                        fragment.groupId = if (fragment.mRoomInfo!!.isLinkedRoom)
                            fragment.mRoomInfo!!.status!!.groupId else null
                        // The adapter's animation state is reset before refreshList, so the new
                        // room's items animate from a clean set of positions.
                        fragment.adapter!!.animateNewItems = true
                        fragment.adapter!!.animatedPositions.clear()
                        fragment.adapter!!.parentRoom = fragment.mRoomInfo
                        LocationPrefs.checkMessage("Server Group ID =${fragment.groupId}")
                        fragment.refreshList(true)
                        fragment.bindRoomRow()
                        fragment.listView!!.setSelection(0)
                    }
                } else {
                    fragment.dismissSelf()
                }
                return
            }
            17 -> {
                val fragment = m as GroupVolumeFragment
                try {
                    // A visible sound settings fragment, a held control or a shown audio delay
                    // panel keeps the volume panel open.
                    val soundSettings = fragment.parentFragmentManager.findFragmentByTag("SoundFragment") as SoundSettingsFragment?
                    val audioDelay = fragment.audioDelayFragment
                    if (soundSettings != null || fragment.isAnyControlHeld()
                        || (audioDelay != null && audioDelay.shown)) {
                        val handler = fragment.handler
                        // Clearing every pending callback before re-posting leaves exactly one
                        // hideRunnable queued, so the panel hides 10 seconds after the last check
                        // that kept it open.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(fragment.hideRunnable, 10000L)
                    } else {
                        // only hide when touch exploration is off
                        val context = fragment.activity
                        // With no attached activity, accessibilityActive stays false and the panel
                        // collapses.
                        var accessibilityActive = false
                        if (context != null) {
                            if ((fragment.requireActivity()
                                    .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                                    .isTouchExplorationEnabled) {
                                accessibilityActive = true
                            }
                        }
                        // While touch exploration is on, the panel is never collapsed
                        // automatically. Any exception in this branch is swallowed.
                        if (!accessibilityActive) {
                            fragment.collapse()
                        }
                    }
                } catch (e: Exception) {
                    // ignore
                }
                return
            }
            18 -> {
                (m as AlbumListFragment).binding.gridView.isFastScrollEnabled = false
                return
            }
            19 -> {
                (m as ArtistAlbumsFragment).albumGrid!!.isFastScrollEnabled = false
                return
            }
            20 -> {
                (m as ArtistSongsFragment).songList!!.isFastScrollEnabled = false
                return
            }
            21 -> {
                (m as ArtistFragment).gridView!!.isFastScrollEnabled = false
                return
            }
            22 -> {
                (m as FileBrowseFragment).listView!!.isFastScrollEnabled = false
                return
            }
            23 -> {
                (m as GenreMembersFragment).listView!!.isFastScrollEnabled = false
                return
            }
            24 -> {
                (m as PlaylistMembersFragment).listView!!.isFastScrollEnabled = false
                return
            }
            25 -> {
                (m as LocalSongFragment).listView!!.isFastScrollEnabled = false
                return
            }
            // Scrolls the main scroll view fully in the direction given by 33.
            26 -> {
                ((m as MainFragment).binding.scrollView as NestedScrollView).fullScroll(33)
                return
            }
            // Only clears the expanded flag; whatever reacts to it is outside this branch.
            27 -> {
                (m as NowPlayingFragment).isExpanded = false
                return
            }
            28 -> {
                val fragment = m as RoomListFragment
                // Focus is taken from touch before the selection is set to the first cell, then
                // requested again.
                fragment.gridView!!.requestFocusFromTouch()
                fragment.gridView!!.setSelection(0)
                fragment.gridView!!.requestFocus()
                return
            }
            else -> {
                // Any code not matched above, including the library values, lands here and scrolls
                // the rooms view smoothly to the top after it takes focus.
                val fragment = m as RoomsFragment
                (fragment.binding.scrollView as
                        InterceptableScrollView).requestFocus()
                (fragment.binding.scrollView as
                        InterceptableScrollView).smoothScrollTo(0, 0)
                return
            }
        }
    }
}
