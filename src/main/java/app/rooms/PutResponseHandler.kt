/*
 * Turns the reply to a put request, delivered as an Android Message, into follow-up work on a
 * DistributionManager. handleMessage reads the zone path from the message bundle, the app id from
 * arg1 and a status code from the response object, clears a flag bit from the request code, then
 * branches on whether the status is zero. A non-zero status is logged and, depending on the
 * command, reported to the manager's listener or answered with a refresh request. A zero status
 * mostly triggers a follow-up request through DistributionManager.sendCommand, a listener
 * callback, or a delayed SendEventRunnable posted on the main-looper handler. Some branches clear
 * that handler before posting, so a burst of those replies leaves only the last post pending, and
 * exceptions are caught and logged rather than thrown to the caller.
 */
package app.rooms

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.util.AppLog
import app.model.ProgramBase
import org.json.JSONObject
import app.model.ResponseBase

/**
 * Keeps no state besides the delayed-work handler; device lookups, the listener, suspension checks
 * and every follow-up request go through roomsManager.
 */
class PutResponseHandler (@JvmField val roomsManager: DistributionManager) {
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     * removeCallbacksAndMessages(null) on it drops every pending runnable posted through this
     * handler, whatever command scheduled it.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Expects msg.obj to be a ResponseBase, msg.arg1 the app id, msg.what the request code, and
     * msg.data to hold key_rootpath and, for some commands, key_leafvalue. A message whose obj is
     * anything else is ignored without logging.
     */
    fun handleMessage(msg: Message) {
        try {
            if (msg.obj != null && msg.obj is ResponseBase) {
                // Bundle.getString returns null for a missing key, and that null is passed on
                // unchanged to sendCommand and the listener.
                val zoneId = msg.data.getString("key_rootpath")
                val appId = msg.arg1
                // The status is read from frequency after casting to ProgramBase: zero selects the
                // success block below and any other value selects the error block. If obj is a
                // ResponseBase but not a ProgramBase, the cast throws and only the outer catch
                // logs it.
                val result = (msg.obj as ProgramBase).frequency
                val manager = roomsManager
                // The inner try catches failures during dispatch, such as a !! on a missing device
                // or features, or a JSON parse error, and logs them.
                try {
                    // the request code carries a flag bit that is masked off here
                    val command = msg.what and 0xFEFFFFFF.toInt()
                    // Error path. Most commands are logged and forwarded as (command, result,
                    // zoneId) to listener.onStatusChanged. The remaining ones either re-request
                    // state or use a different callback.
                    if (result != 0) {
                        when (command) {
                            // For the speaker A/B commands, the listener gets onUpdateResult with
                            // 4111 in place of the failed command, and the status code is not
                            // passed on.
                            4115, 4116 -> {
                                AppLog.logMessage("SPEAKER_A/B error="+result)
                                val callback = manager.listener
                                callback?.onUpdateResult(appId, 4111, zoneId)
                            }
                            4122 -> {
                                AppLog.logMessage("ENABLE_LOCATION error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            // A failed 4124 requests 4130, the same follow-up the success branch
                            // sends, so the state is re-read whether or not the put took effect.
                            4124 -> {
                                AppLog.logMessage("BLUETOOTH_TX_SETTING error="+result)
                                DistributionManager.sendCommand(manager, zoneId, 4130, appId)
                            }
                            4144 -> {
                                AppLog.logMessage("SET_DISKLAVIER_SETTINGS error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            8198 -> {
                                AppLog.logMessage("INPUT error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            20489 -> {
                                AppLog.logMessage("NETUSB_RECALL_PRESET error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            20505 -> {
                                AppLog.logMessage("NETUSB_RECALL_RECENT_ITEM error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            20511 -> {
                                AppLog.logMessage("NETUSB_MANAGE_PRESET error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            20512 -> {
                                AppLog.logMessage("NETUSB_MANAGE_RECENT_INFO error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            20514 -> {
                                AppLog.logMessage("NETUSB_MANAGE_PLAY_QUEUE error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            20519 -> {
                                AppLog.logMessage("NETUSB_MANAGE_MC_PLAYLIST error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            20525 -> {
                                AppLog.logMessage("NETUSB_ADD_TO_PLAYLIST error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            28673, 28674, 28675, 28676, 28681 -> {
                                AppLog.logMessage("ACCOUNT error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            32770 -> {
                                AppLog.logMessage("SET_SERVER_INFO error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            // 32776 reports through onAccountLoaded with a fixed 0 and the literal
                            // "error" instead of onStatusChanged, so the numeric status is not
                            // forwarded.
                            32776 -> {
                                AppLog.logMessage("SET_MC_SURROUND error="+result)
                                val callback = manager.listener
                                callback?.onAccountLoaded(command, 0, zoneId, null, "error")
                            }
                            40963 -> {
                                AppLog.logMessage("SET_CLOCK_DATE_AND_TIME error="+result)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            // For 40964 and 40966, 40961 is requested with arg 0 rather than appId
                            // before the listener is told, matching what the success branch does
                            // for these commands.
                            40964 -> {
                                AppLog.logMessage("SET_CLOCK_ALARM_SETTINGS error="+result)
                                DistributionManager.sendCommand(manager, zoneId, 40961, 0)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            40966 -> {
                                AppLog.logMessage("SET_CLOCK_MULTI_ALARM error="+result)
                                DistributionManager.sendCommand(manager, zoneId, 40961, 0)
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            // Failed 45062/45063 re-request 45057, and failed 45065 to 45067
                            // re-request 45064. The listener is not notified in either case.
                            45062, 45063 -> {
                                AppLog.logMessage("setSubwoofer/SpeakerEqualizer error="+result)
                                DistributionManager.sendCommand(manager, zoneId, 45057, appId)
                            }
                            45065, 45066, 45067 -> {
                                AppLog.logMessage("setYpaoSetting/Volume error="+result)
                                DistributionManager.sendCommand(manager, zoneId, 45064, appId)
                            }
                            49153, 49157, 49163 -> {
                                AppLog.logMessage("CCS error="+result+"(0x"+Integer.toHexString(command)+")")
                                val callback = manager.listener
                                callback?.onStatusChanged(command, result, zoneId)
                            }
                            else -> {
                                AppLog.logMessage("response_code:"+result+"(0x"+Integer.toHexString(command)+")")
                            }
                        }
                    }
                    else {
                        // Success path: most branches request the state that the put changed.
                        // Commands not listed here do nothing.
                        when (command) {
                            4113, 4114, 4116, 4138 -> {
                                DistributionManager.sendCommand(manager, zoneId, 4111, appId)
                            }
                            4108, 4121 -> {
                                DistributionManager.sendCommand(manager, zoneId, 4120, appId)
                            }
                            4122, 4144, 20505, 40963 -> {
                                val callback = manager.listener
                                callback?.onUpdateResult(appId, command, zoneId)
                            }
                            4124, 4126, 4127 -> {
                                DistributionManager.sendCommand(manager, zoneId, 4130, appId)
                            }
                            // Debounce: clearing the handler before posting means successes
                            // arriving less than 500 ms apart produce a single SendEventRunnable,
                            // with last argument 2, for the latest one. The clear also cancels
                            // runnables still pending from the 4154 and 45066 branches.
                            8208, 12291, 12294, 12295, 12296, 12297, 12298, 12305, 12307, 12308 -> {
                                val rootPath = msg.data.getString("key_rootpath")
                                handler.removeCallbacksAndMessages(null)
                                handler.postDelayed(SendEventRunnable(this, rootPath, appId, 2), 500L)
                            }
                            20528, 20529 -> {
                                DistributionManager.sendCommand(manager, zoneId, 20530, appId)
                            }
                            4103 -> {
                                DistributionManager.sendCommand(manager, zoneId, 4103, appId)
                            }
                            4106 -> {
                                // This lookup passes 0 as its first argument, while the other
                                // lookups pass appId. If no device is found, !! throws into the
                                // inner catch, so neither the flag nor 4135 is set or sent.
                                val device = manager.findDevice(0, zoneId)!!
                                // pending is set before 4135 goes out, so the flag is already on
                                // while that request is in flight.
                                device.pending = true
                                DistributionManager.sendCommand(manager, zoneId, 4135, 0)
                            }
                            4119 -> {
                                manager.setPower(appId, zoneId, "standby", false)
                            }
                            4129 -> {
                                DistributionManager.sendCommand(manager, zoneId, 4128, appId)
                            }
                            4136 -> {
                                // Request 4106 is re-issued through manager.send with a null last
                                // argument, not through DistributionManager.sendCommand.
                                manager.send(zoneId, 4106, appId, null)
                            }
                            4142, 4148 -> {
                                // While the manager reports updates as suspended, this refresh is
                                // skipped and is not retried here. The same guard recurs in later
                                // branches.
                                if (!manager.isUpdateSuspended()) {
                                    DistributionManager.sendCommand(manager, zoneId, 4111, appId)
                                }
                            }
                            4146 -> {
                                DistributionManager.sendCommand(manager, zoneId, 4099, appId)
                            }
                            4151 -> {
                                if (manager.findDevice(appId, zoneId) != null) {
                                    val device = manager.findDevice(appId, zoneId)!!
                                    // One 8193 request is sent per zone, with the zone index in
                                    // place of appId. A zoneCount of 3 sends indexes 0, 1 and 2,
                                    // and a count of 0 sends nothing. A null features throws from
                                    // !! into the inner catch.
                                    val zoneCount = device.features!!.zoneCount
                                    for (index in 0 until zoneCount) {
                                        DistributionManager.sendCommand(manager, zoneId, 8193, index)
                                    }
                                }
                            }
                            4154 -> {
                                // Unlike the debounced branches, this posts without clearing the
                                // handler. Repeated 4154 successes each schedule a runnable, with
                                // last argument 0, unless a later debounced branch clears them.
                                handler.postDelayed(SendEventRunnable(this, zoneId, appId, 0), 500L)
                            }
                            4156 -> {
                                DistributionManager.sendCommand(manager, zoneId, 4155, appId)
                            }
                            8210 -> {
                                DistributionManager.sendCommand(manager, zoneId, 8211, appId)
                            }
                            8194, 8198, 12290, 12303 -> {
                                if (!manager.isUpdateSuspended()) {
                                    // After a power put of "standby", the refresh is scheduled
                                    // only when the device's sourceName is "on". Otherwise the
                                    // return exits handleMessage entirely, and a missing device
                                    // throws from !! into the inner catch.
                                    if (command == 8194 && "standby" == msg.data.getString("key_leafvalue", null)) {
                                        val device = manager.findDevice(appId, zoneId)!!
                                        if ("on" != device.sourceName) {
                                            return
                                        }
                                    }
                                    val rootPath = msg.data.getString("key_rootpath")
                                    handler.removeCallbacksAndMessages(null)
                                    handler.postDelayed(SendEventRunnable(this, rootPath, appId, 2), 500L)
                                }
                            }
                            20510, 20534 -> {
                                DistributionManager.sendCommand(manager, zoneId, 20509, appId)
                            }
                            20525, 28681, 49163 -> {
                                val callback = manager.listener
                                callback?.onUpdateResult(appId, command, zoneId)
                            }
                            20532 -> {
                                // 20532 always notifies the listener but requests 28677 only when
                                // updates are not suspended. 28673 to 28676 below send 28677
                                // unconditionally.
                                if (!manager.isUpdateSuspended()) {
                                    DistributionManager.sendCommand(manager, zoneId, 28677, appId)
                                }
                                val callback = manager.listener
                                callback?.onUpdateResult(appId, command, zoneId)
                            }
                            28673, 28674, 28675, 28676 -> {
                                DistributionManager.sendCommand(manager, zoneId, 28677, appId)
                                val callback = manager.listener
                                callback?.onUpdateResult(appId, command, zoneId)
                            }
                            32770, 32771, 32772, 32773, 32776 -> {
                                if (!manager.isUpdateSuspended()) {
                                    DistributionManager.sendCommand(manager, zoneId, 32769, appId)
                                }
                            }
                            32781 -> {
                                if (!manager.isUpdateSuspended()) {
                                    DistributionManager.sendCommand(manager, zoneId, 32779, appId)
                                }
                            }
                            40962 -> {
                                // The 40961 refreshes in this branch and the next pass 0 instead
                                // of appId.
                                DistributionManager.sendCommand(manager, zoneId, 40961, 0)
                            }
                            40964, 40966 -> {
                                DistributionManager.sendCommand(manager, zoneId, 40961, 0)
                                val callback = manager.listener
                                callback?.onUpdateResult(appId, command, zoneId)
                            }
                            45058, 45059, 45060 -> {
                                if (!manager.isUpdateSuspended()) {
                                    DistributionManager.sendCommand(manager, zoneId, 45057, appId)
                                }
                            }
                            45066 -> {
                                // Posts without clearing first, like 4154, with last argument 1.
                                handler.postDelayed(SendEventRunnable(this, zoneId, appId, 1), 500L)
                            }
                            49153 -> {
                                DistributionManager.sendCommand(manager, zoneId, 49155, 0)
                            }
                            49157 -> {
                                val leafValue = msg.data.getString("key_leafvalue")
                                // key_leafvalue must parse as JSON. A parse failure reaches the
                                // inner catch, and no follow-up is sent.
                                val json = JSONObject(leafValue)
                                var uid: String? = null
                                try {
                                    // JSONObject.getString throws when uid is absent, so the catch
                                    // leaves uid null.
                                    uid = json.getString("uid")
                                } catch (ex: Exception) {
                                    // a missing uid leaves it null
                                }
                                // Only a non-empty uid schedules 49155 after 3 s. That post uses a
                                // fresh main-looper Handler rather than the handler field, so the
                                // debounced branches' removeCallbacksAndMessages cannot cancel it.
                                if (uid != null && uid.length > 0) {
                                    Handler(Looper.getMainLooper())
                                        .postDelayed({ DistributionManager.sendCommand(manager, zoneId, 49155, 0) }, 3000L)
                                }
                            }
                            8195, 12292, 12299 -> {
                                DistributionManager.sendCommand(manager, zoneId, 8193, appId)
                            }
                            // Same 8193 refresh as the branch above, but skipped while updates are
                            // suspended.
                            8197, 8202, 8203, 8204 -> {
                                if (!manager.isUpdateSuspended()) {
                                    DistributionManager.sendCommand(manager, zoneId, 8193, appId)
                                }
                            }
                            8196 -> {
                                // zoneId and appId are joined as a string: "main" and 2 give
                                // "main2". A null zoneId gives "null2" under Kotlin's
                                // nullable-String plus.
                                val key = zoneId + appId
                                // Removing the key marks this volume put as returned before any
                                // queued value is looked at.
                                manager.pendingVolumeKeys.remove(key)
                                AppLog.logDebug("room VolumePutReturned " + key)
                                // A queued volume is sent through setVolume once the earlier put
                                // returns. Both a missing entry and -1 send nothing. For example,
                                // a queued 35 under "main2" calls setVolume(2, 35, "main").
                                val queued = manager.queuedVolumes[key] as Int?
                                if (queued != null && queued != -1) {
                                    manager.setVolume(appId, manager.queuedVolumes[key] as Int, zoneId)
                                }
                            }
                        }
                    }
                }
                catch (ex:Exception) {
                    // Both catch blocks log the same text and neither logs the exception itself.
                    AppLog.logMessage("managePut Exception")
                }
                return
            }
        }
        catch (off: Exception) {
            // Reached by failures before dispatch, such as the ProgramBase cast.
            AppLog.logMessage("managePut Exception")
        }
    }
}
