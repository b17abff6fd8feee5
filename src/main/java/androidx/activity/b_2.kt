package androidx.activity

import android.app.Activity
import android.content.Context
import android.os.Build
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
import callbacks.EventCallback
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.installations.FirebaseInstallations
import com.dalratix.av.musiccastcontroller.views.InterceptableScrollView
import compat.ActivityCallbacks
import compat.RecreateCompat
import events.EventSource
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
import nowplaying.RoomListFragment
import app.nowplaying.RoomsFragment
import app.parser.ResponseParser
import app.listeners.AddToPlaylistFragment
import app.listeners.PlaylistFragment
import registry.EventRegistry
import app.reporting.LocationPrefs
import app.rooms.ResponseHandler
import app.rooms.RoomVolumeController
import app.rooms.StatusReport
import statuses.BrowseItem
import app.ui.SoundSettingsFragment
import util.StringUtils

/**
 * Runnable that picks one action by l and applies it to m, which must be of the type that branch
 * casts to, or a ClassCastException is thrown. No branch handles 5, so 5 and any value above 28
 * fall to the else branch and need a RoomsFragment.
 */
class b_2(@JvmField val l: Int, @JvmField val m: Any?) : Runnable {

    override fun run() {
        when (l) {
            0 -> {
                (m as ComponentActivity).invalidateOptionsMenu()
                return
            }
            1 -> {
                j_2.a(m as j_2)
                return
            }
            2 -> {
                (m as o_2).b()
                return
            }
            3 -> {
                val activity = m as Activity
                if (!activity.isFinishing) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        activity.recreate(); return
                    }
                    val oreoFix = (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27)
                    var reflectionWorked = false
                    // Any missing prerequisite or failure falls back to a plain recreate()
                    if ((!oreoFix || RecreateCompat.performRecreateMethod != null) &&
                        (RecreateCompat.lifecycleMethod != null || RecreateCompat.legacyLifecycleMethod != null)) {
                        try {
                            val tokenObj = RecreateCompat.tokenField.get(activity)
                            // If either the token or the thread reads back null, reflectionWorked
                            // stays false and the plain recreate() below runs.
                            val threadObj = if (tokenObj != null) RecreateCompat.activityThreadField.get(activity) else null
                            if (tokenObj != null && threadObj != null) {
                                val application = activity.application
                                val activityCallbacks = ActivityCallbacks(activity)
                                // The callbacks are registered before recreating, so they see the
                                // lifecycle events the recreate produces.
                                application.registerActivityLifecycleCallbacks(activityCallbacks)
                                val handler = RecreateCompat.mainHandler
                                handler.post(android.support.v4.media.g_2(activityCallbacks, tokenObj, 3))
                                try {
                                    if (oreoFix) {
                                        RecreateCompat.performRecreateMethod?.invoke(
                                            threadObj, tokenObj, null, null, 0, false, null, null, false, false
                                        )
                                    } else {
                                        activity.recreate()
                                    }
                                    reflectionWorked = true
                                } finally {
                                    // This is in finally, so the second task is queued whether or
                                    // not the reflective invoke throws.
                                    handler.post(android.support.v4.media.g_2(application, activityCallbacks, 4))
                                }
                            }
                        } catch (e: Throwable) {
                            // Any Throwable, including reflection errors, ends in a plain
                            // recreate().
                            reflectionWorked = false
                        }
                    }
                    if (!reflectionWorked) {
                        activity.recreate()
                    }
                }
                return
            }
            4 -> {
                val eventSource = m as EventSource
                (eventSource.registry as EventRegistry).register(EventCallback(5, eventSource))
                return
            }
            6 -> {
                val udpListener = m as UdpListener
                // Clears the stop flag before the sheet branch below runs.
                udpListener.stopped = false
                val sheet = udpListener.listener as SideSheetBehavior<*>
                val sw = sheet.i
                if (sw != null && sw.h()) {
                    udpListener.applyTimeout(udpListener.timeout)
                } else if (sheet.h == 2) {
                    sheet.s(udpListener.timeout)
                }
                return
            }
            7 -> {
                (m as com.google.android.material.textfield.d_2).t(true)
                return
            }
            8 -> {
                val menu = m as com.google.android.material.textfield.i_2
                // The popup state is read once, so t() and m always get the same value.
                val isShowing = menu.h.isPopupShowing
                menu.t(isShowing)
                menu.m = isShowing
                return
            }
            9 -> {
                FirebaseInstallations.b(m as FirebaseInstallations)
                return
            }
            10 -> {
                val statusReport = m as StatusReport
                statusReport.buildReport(-1000)
                return
            }
            11 -> {
                val volumeController = m as RoomVolumeController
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
                    // A no-argument DatagramSocket binds to any free local port. That port is what
                    // gets passed to setVolume.
                    val socket = DatagramSocket()
                    udpListener.socket = socket
                    // The receive timeout lets receive() return now and then, so the stopped flag
                    // is checked again. A timeout of 0 means receive blocks with no limit.
                    socket.soTimeout = udpListener.timeout
                    val controller = udpListener.listener as RoomVolumeController?
                    if (controller != null) {
                        val port = (udpListener.socket as DatagramSocket).localPort
                        controller.setVolume(port)
                    }
                } catch (e: SocketException) {
                    // If the socket cannot be created, this task ends without listening.
                    return
                }
                // Keep receiving until stopped
                while (!udpListener.stopped) {
                    try {
                        // Datagrams longer than 1024 bytes are cut to the buffer size.
                        val packet = DatagramPacket(ByteArray(1024), 1024)
                        // While the socket is closed, the loop keeps skipping receive until
                        // stopped is set.
                        if ((udpListener.socket as DatagramSocket).isClosed) continue
                        try {
                            (udpListener.socket as DatagramSocket).receive(packet)
                            val data = packet.data
                            if (data != null && packet.address != null) {
                                // Only the first packet.length bytes are decoded, so leftover
                                // bytes from a larger buffer are never included.
                                val text = String(data, 0, packet.length)
                                val address = packet.address.hostAddress
                                val statusUpdate = ResponseParser.parseEvent(text)
                                if (statusUpdate != null) {
                                    val controller = udpListener.listener as RoomVolumeController?
                                    controller?.mainHandler?.post(
                                        StatusUpdateTask(0, controller, address, statusUpdate)
                                    )
                                }
                            }
                        } catch (e: SocketTimeoutException) {
                            // A timeout is reported as a status update with a null address and
                            // payload.
                            val controller = udpListener.listener as RoomVolumeController?
                            controller?.mainHandler?.post(
                                StatusUpdateTask(1, controller, null, null)
                            )
                        } catch (e: Exception) {
                            // ignore
                        }
                    } catch (e: SocketException) {
                        return
                    }
                }
                return
            }
            14 -> {
                val fragment = m as AddToPlaylistFragment
                val firstVisible = fragment.gridView!!.firstVisiblePosition
                val lastVisible = fragment.gridView!!.lastVisiblePosition
                // For example, first=10 and last=14 gives 5. With an empty grid, last is -1 and
                // first is 0, so the count is 0 and the loop never runs.
                val visibleCount = lastVisible - firstVisible + 1
                LocationPrefs.checkMessage(
                    "getArroundLineData first=$firstVisible, last=$lastVisible, visible=$visibleCount"
                )
                for (i in 0 until visibleCount) {
                    val absPosition = firstVisible + i
                    // The position is checked against count, so an item past the adapter's end is
                    // never fetched.
                    if (absPosition < fragment.gridView!!.count) {
                        val item = fragment.gridView!!.getItemAtPosition(absPosition) as BrowseItem
                        if (item.isHighlighted) {
                            StringUtils.logValue("getArroundLineData position=", absPosition)
                            // A fetch is queued only when the highlighted position changes, so
                            // repeated runs on the same row do nothing.
                            if (fragment.lastHighlight != absPosition) {
                                fragment.lastHighlight = absPosition
                                fragment.browseController!!.queueFetch(absPosition, true)
                            }
                            // Only the first highlighted row in view is used.
                            return
                        }
                    }
                }
                return
            }
            15 -> {
                (m as PlaylistFragment).listView!!.isFastScrollEnabled = false
                return
            }
            16 -> {
                val fragment = m as GroupChildSelectFragment
                val dialog = fragment.progressDialog
                if (dialog != null && dialog.isShowing) dialog.dismiss()
                // The 8198 request is sent only when a target is set and the sync source tag
                // differs from the room's syncId.
                if (fragment.target != 0 &&
                    fragment.currentRoom!!.syncSource!!.tag != fragment.currentRoom!!.syncState!!.syncId) {
                    fragment.deviceController!!.sendRequest(
                        fragment.currentControlUrl, 8198,
                        fragment.currentZone, fragment.currentRoom!!.syncState!!.syncId
                    )
                }
                val parentUrl = fragment.parentControlUrlNext
                if (parentUrl != null) {
                    fragment.target = 2
                    fragment.currentControlUrl = parentUrl
                    fragment.currentZone = fragment.parentZoneNext
                    fragment.currentRoom =
                        fragment.deviceController!!.clientManager.lookupRoom(
                            fragment.currentZone, fragment.currentControlUrl
                        )
                    // The pending parent is consumed here, so a later run with nothing pending
                    // dismisses the fragment.
                    fragment.parentControlUrlNext = null
                    fragment.parentZoneNext = 0
                    fragment.updateButtons()
                    // If no room is found, the buttons are still updated but the list is not
                    // rebuilt.
                    if (fragment.currentRoom != null) {
                        fragment.groupId = if (fragment.currentRoom!!.isLinkedRoom)
                            fragment.currentRoom!!.status!!.groupId else null
                        fragment.adapter!!.animateNewItems = true
                        // Clearing the animated positions lets the new list animate from scratch.
                        fragment.adapter!!.animatedPositions.clear()
                        fragment.adapter!!.parentRoom = fragment.currentRoom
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
                    val soundSettings = fragment.K().D("SoundFragment") as SoundSettingsFragment?
                    val audioDelay = fragment.audioDelayFragment
                    if (soundSettings != null || fragment.isAnyControlHeld()
                        || (audioDelay != null && audioDelay.shown)) {
                        val handler = fragment.handler
                        // Removes everything pending on this handler, so only one hide is
                        // scheduled, 10 s from now.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(fragment.hideRunnable, 10000L)
                    } else {
                        // only hide when touch exploration is off
                        val context = fragment.G()
                        var accessibilityActive = false
                        if (context != null) {
                            // Collapsing while touch exploration is on is skipped, so the panel is
                            // not hidden under a screen-reader user.
                            if ((fragment.k0()
                                    .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                                    .isTouchExplorationEnabled) {
                                accessibilityActive = true
                            }
                        }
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
                ((m as AlbumListFragment).binding.e as GridView).isFastScrollEnabled = false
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
            26 -> {
                ((m as MainFragment).binding.scrollView as NestedScrollView).j(33)
                return
            }
            27 -> {
                (m as NowPlayingFragment).isExpanded = false
                return
            }
            28 -> {
                val fragment = m as RoomListFragment
                // Focus is taken from touch first, so that setSelection(0) shows a selected row
                // and requestFocus keeps focus on the grid.
                fragment.gridView!!.requestFocusFromTouch()
                fragment.gridView!!.setSelection(0)
                fragment.gridView!!.requestFocus()
                return
            }
            else -> {
                val fragment = m as RoomsFragment
                (fragment.getBinding().scrollView as
                        InterceptableScrollView).requestFocus()
                (fragment.getBinding().scrollView as
                        InterceptableScrollView).smoothScrollTo(0, 0)
                return
            }
        }
    }
}
