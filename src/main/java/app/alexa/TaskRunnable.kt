/*
 * Runs one of several deferred jobs, chosen by an integer kind, and casts the shared target to the
 * type that job needs. Kinds 3, 4, 5 and 7 repost this same instance on a handler taken from the
 * target, so they keep repeating until a flag or state on the target stops them. Kind 0 runs a
 * blocking multicast receive loop that hands results and timeouts back as posted tasks. Kind 2
 * drains a shared command list, sending each entry as an XML POST and reporting every outcome as a
 * Message whose arg2 holds a status code.
 */
package app.alexa

import android.net.wifi.WifiManager
import android.os.Message
import android.support.v4.media.f_2
import app.client.ClientHolder
import app.discovery.DeviceDiscoveryManager
import app.util.AppLog
import app.parser.ResponseParser
import app.search.AlertDialogFragment
import app.settings.Helpers
import app.surround.SurroundBuildFragment
import app.nowplaying.DialogDismissListener as DialogClickListener
import app.ui.RoomInformationFragment
import app.util.StringUtils
import com.google.android.material.search.b_2
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.localfile.SortableListView
import com.dalratix.av.musiccastcontroller.views.RepeatClickableImageView
import com.dalratix.av.musiccastcontroller.views.SortableGridView
import com.dalratix.av.musiccastcontroller.views.dspadjustview.GradAnimationViewSimple
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.DatagramPacket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import network.NsdDiscoveryManager

/** Runs one of several deferred tasks, chosen by [kind], on [target]. */
class TaskRunnable(val kind: Int, @JvmField val target: Any?) : Runnable {
    /**
     * Every branch casts target without checking it, so a kind paired with the wrong target type
     * fails with ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> runDiscovery(target as b_2)
            1 -> {
                val container = target as ClientHolder
                // Releases the held object once and clears the field, so running this kind a
                // second time does nothing.
                container.bralavio?.let { it.release(); container.bralavio = null }
            }
            2 -> drainRequests(target as NsdDiscoveryManager)
            3 -> {
                val manager = target as DeviceDiscoveryManager
                if (manager.enabled) {
                    manager.startSearch(0, true)
                }
                // Reposts itself every 60 seconds even when searching is disabled, so only
                // removing the callback from mainHandler ends the cycle.
                manager.mainHandler.postDelayed(this, 60_000L)
            }
            4 -> {
                val fragment = target as SurroundBuildFragment
                if (fragment.getActivity() != null) {
                    val dialog = fragment.progressDialog
                    if (dialog != null && dialog.isShowing()) {
                        // The counter still advances and the task still reposts past 151. Only the
                        // progress bar update stops, so the bar stays at 151 while the dialog
                        // remains open.
                        fragment.progressValue += 1
                        if (fragment.progressValue <= 151) {
                            fragment.progressDialog!!
                                .horizontalProgress
                                ?.setProgress(fragment.progressValue)
                        }
                        // Reposting depends on the dialog being shown, so dismissing it or losing
                        // the activity ends the one-second ticking.
                        fragment.progressHandler.postDelayed(this, 1000L)
                    }
                }
            }
            5 -> {
                val fragment = target as RoomInformationFragment
                if (fragment.pendingConnect) {
                    // With one tick per second, pendingStep reaching 60 means roughly a minute has
                    // passed without pendingConnect being cleared elsewhere.
                    if (fragment.pendingStep < 60) {
                        fragment.pendingStep++
                        if (fragment.getActivity() != null) {
                            (fragment.activity as MainActivity).clearSelection()
                        }
                        // Keeps polling once a second. If pendingConnect turns false before the
                        // next tick, the task stops without showing the warning.
                        fragment.pendingHandler.postDelayed(this, 1000L)
                    } else {
                        // Resets the state before alerting, so a later connect attempt starts
                        // counting again from 0.
                        fragment.pendingStep = 0
                        fragment.pendingConnect = false
                        val dialog = fragment.dialog
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss()
                        }
                        if (fragment.getActivity() != null) {
                            val alert = AlertDialogFragment(fragment.activity)
                            alert.setTitle(R.string.text_warning_not_found)
                            alert.setMessage(R.string.text_chgwifi_switch_connection_error)
                            alert.setPositiveButton(R.string.text_ok, DialogClickListener(12))
                            alert.show(fragment.parentFragmentManager, "")
                        }
                    }
                }
            }
            6 -> {
                val view = target as SortableListView
                // Clearing pendingAnimations and animating makes a repeat run do nothing, so the
                // size-change callback fires at most once per animation.
                if (view.animating && view.pendingAnimations != 0) {
                    view.pendingAnimations = 0
                    if (view.downPosition >= 0 && view.targetPosition >= 0) {
                        // Negative positions mean there is no valid source or target, and the
                        // callback is skipped.
                        view.listener.onSizeChanged(view.downPosition, view.targetPosition)
                    }
                    view.animating = false
                }
            }
            7 -> {
                val view = target as RepeatClickableImageView
                if (view.repeating) {
                    view.performClick()
                    // Clicks repeat every 100 ms while repeating stays true, for example about 10
                    // clicks per second of holding.
                    view.repeatHandler.postDelayed(this, 100L)
                }
            }
            8 -> {
                val view = target as SortableGridView
                if (view.getChildCount() > 0) {
                    val adapter = view.getAdapter()
                    Helpers.throwClassCast(adapter)
                    throw NullPointerException()
                }
            }
            else -> (target as GradAnimationViewSimple).invalidate()
        }
    }

    private fun runDiscovery(search: b_2) {
        try {
            // Closes any socket left over from an earlier run before binding a new one, so a
            // restart does not keep a stale socket on the port.
            val existing = search.d as MulticastSocket?
            if (existing != null && !existing.isClosed()) {
                existing.close()
            }
            // If binding port 51100 throws, the code tries 61100. If that also fails, the
            // exception reaches the outer catch and triggers the delayed retry.
            search.d = try {
                MulticastSocket(51100)
            } catch (e: IOException) {
                MulticastSocket(61100)
            }
            val socket = search.d as MulticastSocket
            socket.setReuseAddress(true)
            socket.joinGroup(InetAddress.getByName("239.255.255.250"))
            // receive blocks for at most 60 seconds and then throws SocketTimeoutException, so the
            // loop wakes at least once a minute to check search.a.
            socket.soTimeout = 60_000
            var lastRestartMs = System.currentTimeMillis()
            while (!search.a) {
                // Posts task code 0 whenever more than 60 seconds have passed since the last post,
                // then restarts the clock.
                if (System.currentTimeMillis() - lastRestartMs > 60_000L) {
                    lastRestartMs = System.currentTimeMillis()
                    search.f.post(SearchActionTask(this, 0))
                }
                // A new 1024-byte buffer is made for each packet, and any longer datagram is cut
                // to 1024 bytes by DatagramPacket.
                val buffer = ByteArray(1024)
                val packet = DatagramPacket(buffer, buffer.size)
                if ((search.d as MulticastSocket).isClosed()) throw SocketException("Socket is closed")
                try {
                    AppLog.debug("Multicast receive multicastLock=" + (search.c as WifiManager.MulticastLock).isHeld())
                    (search.d as MulticastSocket).receive(packet)
                    AppLog.debug("Multicast received " + packet)
                    if (packet.getData() != null) {
                        // Decodes only the received length, not the whole buffer, using the
                        // platform default charset.
                        val text = String(packet.getData(), 0, packet.getLength())
                        val ack = ResponseParser.parseResponse(text)
                        val address = packet.getAddress().getHostAddress()
                        if (ack != null) {
                            // Only packets that ResponseParser accepts, meaning a non-null result,
                            // are passed on together with the sender's address. Any other packet
                            // is ignored.
                            search.f.post(f_2(this, address, ack, 18))
                            search.b()
                        }
                    }
                } catch (e: SocketTimeoutException) {
                    // A receive timeout does not end the loop. It posts code 1 and waits for the
                    // next packet.
                    search.f.post(SearchActionTask(this, 1))
                } catch (e: IOException) {
                    // Other receive errors end the loop and reach the outer retry below.
                    throw e
                }
            }
        } catch (e: SocketException) {
            // Once search.a is set, errors are treated as shutdown and no retry is scheduled.
            if (search.a) return
            // SocketException, including the closed-socket case thrown above, schedules code 2
            // after one second. Other IO errors use code 3.
            search.g.postDelayed(SearchActionTask(this, 2), 1000L)
        } catch (e: IOException) {
            if (search.a) return
            search.g.postDelayed(SearchActionTask(this, 3), 1000L)
        }
    }

    /**
     * Each loop pass reads the head command without taking the lock and removes it under the lock
     * only after a reply has been sent, so the head stays queued while it is in flight.
     */
    private fun drainRequests(listener: NsdDiscoveryManager) {
        while (true) {
            if (listener.stopped) return
            // An empty list hands control to drainNext and checks again. The loop ends only when
            // stopped is set.
            if (listener.commands.size == 0) {
                NsdDiscoveryManager.drainNext(listener)
                continue
            }
            val command = listener.commands[0]
            var xmlBody = command.xmlBody
            var connection: HttpURLConnection? = null
            if (command.bodies != null) {
                // Works on a copy, so consuming the path items below leaves command.bodies intact
                // for the parseBody calls.
                val items = ArrayList(command.bodies)
                // comma-joined element path, not sent
                var msg = xmlBody
                try {
                    // Any IOException while opening the connection leaves it null, and the command
                    // then gets the arg2 = -1 reply below.
                    connection = URL(listener.url).openConnection() as HttpURLConnection
                    connection.setRequestMethod("POST")
                    // the body is written below (without this, a plain Java connection refuses it)
                    connection.setDoOutput(true)
                    connection.addRequestProperty("CONTENT-TYPE", "text/xml; charset=\"utf-8\"")
                    connection.addRequestProperty("User-Agent", listener.userAgent)
                    connection.addRequestProperty("Accept", "*/*")
                    connection.addRequestProperty("Accept-Language", "en-us")
                    // Allows 3000 ms to connect and 4000 ms for each read. Exceeding either
                    // surfaces as an IOException and yields arg2 = -3.
                    connection.setConnectTimeout(3000)
                    connection.setReadTimeout(4000)
                } catch (e: IOException) {
                    connection = null
                }
                if (connection != null) {
                    while (items.size != 0) {
                        val index = items.size - 1
                        // Wraps from the last item outward. For example, items [A, B] around X
                        // give <B>X</B> and then <A><B>X</B></A>.
                        xmlBody = String.format("<%s>%s</%s>", *arrayOf(items[index], xmlBody, items[index]))
                        msg = String.format("%s,%s", items[index], msg)
                        items.removeAt(index)
                    }
                    // Builds a PUT or GET envelope from isPut and places the nested body inside
                    // it.
                    val payload = StringUtils.concat(
                        if (command.isPut)
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?><YAMAHA_AV cmd=\"PUT\">"
                        else
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?><YAMAHA_AV cmd=\"GET\">",
                        xmlBody,
                        "</YAMAHA_AV>"
                    )
                    var writer: OutputStreamWriter? = null
                    try {
                        writer = OutputStreamWriter(connection.getOutputStream(), "UTF-8")
                        writer.write(payload)
                    } catch (e: IOException) {
                        // a failed write still goes on to connect below
                    } finally {
                        try {
                            writer?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Also reached when bodies is null, because no connection is opened for such a
            // command.
            if (connection == null) {
                val message = Message()
                message.what = command.what
                message.arg1 = command.arg1
                // Status codes in arg2: -1 no connection, 0 success, -3 IO failure, -4 other HTTP
                // status, -5 for 401, -6 for 400.
                message.arg2 = -1
                message.obj = null
                listener.callback.sendMessage(message)
            } else {
                try {
                    connection.connect()
                    val code = connection.getResponseCode()
                    // Only 200 counts as success. Any other status, including other 2xx codes, is
                    // mapped to an error code.
                    if (code == 200) {
                        var parsed: Any? = null
                        var body: String? = null
                        // PUT replies are not read, so they arrive with obj = null. GET replies
                        // are parsed into obj.
                        if (!command.isPut) {
                            val stream = connection.getInputStream()
                            if (stream != null) {
                                val output = ByteArrayOutputStream()
                                val buffer = ByteArray(1024)
                                while (true) {
                                    val read = stream.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                }
                                // Reads the stream to its end in 1 KB chunks, then decodes the
                                // whole body as UTF-8 at once.
                                body = String(output.toByteArray(), charset("UTF-8"))
                            }
                            // Parsing uses this command's own element path and responseType.
                            parsed = NsdDiscoveryManager.parseBody(
                                listener,
                                body,
                                command.bodies,
                                command.responseType
                            )
                        }
                        val message = Message()
                        message.what = command.what
                        message.arg1 = command.arg1
                        message.arg2 = 0
                        message.obj = parsed
                        listener.callback.sendMessage(message)
                        // answer queued duplicates of this request with the same response
                        synchronized(listener.lock) {
                            // The scan starts at 1 because index 0 is the command just answered,
                            // which is removed at the end of the pass.
                            val size = listener.commands.size
                            if (size > 1) {
                                var index = 1
                                for (i in 1 until size) {
                                    val other = listener.commands[index]
                                    if (NsdDiscoveryManager.isSameRequest(listener, command, other)) {
                                        // Each duplicate is parsed from the same body but with its
                                        // own path and responseType, so it can receive a different
                                        // object.
                                        val otherParsed = if (!other.isPut)
                                            NsdDiscoveryManager.parseBody(listener, body, other.bodies, other.responseType)
                                        else
                                            null
                                        val otherMessage = Message()
                                        otherMessage.what = other.what
                                        otherMessage.arg1 = other.arg1
                                        otherMessage.arg2 = 0
                                        otherMessage.obj = otherParsed
                                        listener.callback.sendMessage(otherMessage)
                                        // After a removal, index stays the same because the next
                                        // entry has shifted into this slot. The loop still runs
                                        // size - 1 times, one per original entry.
                                        listener.commands.removeAt(index)
                                    } else {
                                        index++
                                    }
                                }
                            }
                        }
                        connection.disconnect()
                    } else {
                        // For example, 401 gives -5, 400 gives -6, and 500 gives -4. Duplicates
                        // are answered only on success.
                        val errorType = when (code) {
                            401 -> -5
                            400 -> -6
                            else -> -4
                        }
                        val message = Message()
                        message.what = command.what
                        message.arg1 = command.arg1
                        message.arg2 = errorType
                        message.obj = null
                        listener.callback.sendMessage(message)
                    }
                } catch (e: IOException) {
                    val message = Message()
                    message.what = command.what
                    message.arg1 = command.arg1
                    // An IOException from connect, getResponseCode or the read is reported as -3,
                    // and the loop moves on to the next command.
                    message.arg2 = -3
                    message.obj = null
                    listener.callback.sendMessage(message)
                    e.printStackTrace()
                }
            }
            // Removes the head only after its reply, so a command is dropped even when its request
            // failed, and nothing is retried.
            synchronized(listener.lock) {
                listener.commands.removeAt(0)
            }
        }
    }
}
