package app.tasks

import android.content.Context

import app.discovery.DeviceInfo

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Persists found devices per network. Type 0 holds renderers, any other
 * type servers; each file name is prefixed with the SSID:
 *   `"{ssid}SaveRenderers.dat"` or `"{ssid}SaveServers.dat"`
 */
class DeviceListStore(private val context: Context) {

    /** Returns the saved devices, or null if nothing was saved. */
    fun loadRenderers(side: Int, ssid: String): ArrayList<DeviceInfo>? {
        val saved = readSavedList(side, ssid) ?: return null
        // Unwraps each saved entry to its device, dropping its failure count.
        return ArrayList(saved.map { it.result })
    }

    /**
     * The cast checks only that the object is an ArrayList, not the type of its elements.
     */
    @Suppress("UNCHECKED_CAST")
    fun readSavedList(side: Int, ssid: String): ArrayList<SerializedResult>? {
        var result: ArrayList<SerializedResult>? = null
        // A missing file, a stream error or an object that is not a list all leave result null.
        try {
            val input = if (side == 0) {
                context.openFileInput("${ssid}SaveRenderers.dat")
            } else {
                context.openFileInput("${ssid}SaveServers.dat")
            }
            val stream = ObjectInputStream(input)
            result = stream.readObject() as ArrayList<SerializedResult>
            stream.close()
            input.close()
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Rebuild the saved list:
     *   1. Read the previous list.
     *   2. Add each new device with failure count 0; for type 0 only devices
     *      that have a YXC version and are not a demo IP.
     *   3. Keep earlier entries whose UDN is absent from the new devices with
     *      their failure count bumped; drop them once it reaches 5.
     *   4. Write back.
     */
    fun saveRenderers(side: Int, ssid: String, mRenderers: ArrayList<DeviceInfo>) {
        val saved = readSavedList(side, ssid)
        val rebuilt = ArrayList<SerializedResult>()

        for (device in mRenderers) {
            val wrapped = when {
                side == 0 -> {
                    if (device.hasYxcVersion() && !device.isDemoIpAddress()) {
                        SerializedResult(device, 0)
                    } else {
                        // Skips this device entirely, so it never reaches rebuilt.
                        continue
                    }
                }
                else -> SerializedResult(device, 0)
            }
            rebuilt.add(wrapped)
        }

        saved?.forEach { entry ->
            val present = mRenderers.any { it.udn == entry.result.udn }
            if (present) return@forEach
            val info = entry.result
            // Example: a missing entry at 3 is saved as 4. At 4 it becomes 5 and is dropped.
            val nextStatus = entry.status + 1
            // A missing device is kept until it has failed five times.
            if (nextStatus < 5) {
                rebuilt.add(SerializedResult(info, nextStatus))
            }
        }

        try {
            val fileName = if (side == 0) "${ssid}SaveRenderers.dat" else "${ssid}SaveServers.dat"
            // MODE_PRIVATE replaces the whole previous file with the rebuilt list.
            val out = context.openFileOutput(fileName, Context.MODE_PRIVATE)
            val stream = ObjectOutputStream(out)
            stream.writeObject(rebuilt)
            stream.close()
            out.close()
        } catch (e: Exception) {
            // Swallowed — saving the device list is best-effort.
        }
    }

}
