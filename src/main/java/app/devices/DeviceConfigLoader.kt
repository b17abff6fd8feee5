/*
 * Gathers the app's configuration loaders and a few framework callbacks in one class. The
 * companion reads assets and shared preferences: the device model table, the custom-parameter
 * plists and plain asset text. loadCustomParameters depends on readAssetText, which returns text
 * with its line breaks removed. load and loadModelList return the same table. The instance side
 * builds a FragmentManagerViewModel through reflection, turns a settings JSON object into a
 * Sample, and throws on thread interruption. The only shared state is the static sharedExecutor
 * that getExecutor caches.
 */
package app.devices

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.dalratix.av.musiccastcontroller.R

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.io.StringReader
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import app.model.DeviceList
import app.parser.PayloadCipher
import app.parser.ResponseParser
import app.session.CapabilityFlags
import app.session.Sample
import app.artwork.Refreshable
import app.animation2.ExceptionLimit
import app.views.ViewLookup

import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Node
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Holds the model-table, plist and asset loaders the app uses (companion), and stands in for
 * several library callbacks (ViewModel factory, settings parser, dex patcher) whose interfaces are
 * not part of this build; those members are kept as plain functions.
 */
class DeviceConfigLoader : ViewModelProvider.Factory, Refreshable {

    constructor(name: String?, bundle: Bundle?, receiver: ResultReceiver?)

    constructor(values: IntArray?, animator: ValueAnimator?)

    constructor()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted; every call yields a FragmentManagerViewModel constructed
        // with true.
        // FragmentManagerViewModel is package-private in androidx, so it is built reflectively.
        val ctor = Class.forName("androidx.fragment.app.FragmentManagerViewModel").getDeclaredConstructor(Boolean::class.javaPrimitiveType)
        // setAccessible must run before newInstance, because reflection otherwise refuses to call
        // the non-public constructor and throws IllegalAccessException.
        ctor.isAccessible = true
        // Every call builds a new instance, so repeated create calls never share state through
        // this factory.
        return ctor.newInstance(true) as T
    }

    fun onStateChanged(event: Any?, flag: Boolean) {

    }

    override fun refresh() {

    }

    fun patchDex(data: Any?, file: File, target: File): Boolean {
        return true
    }

    @Throws(JSONException::class)
    fun parseSettings(timeProvider: DeviceConfigLoader, json: JSONObject): Sample {
        json.optInt("settings_version", 0)
        // Missing keys take these literal defaults: a 3600-second cache, 10 uploads per minute, a
        // backoff base of 1.2 and a 60-second step.
        val cacheDuration = json.optInt("cache_duration", 3600)
        val rateLimit = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val backoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val backoffStep = json.optInt("on_demand_backoff_step_duration_seconds", 60)

        // Without a session object the limit is still 8, because optInt on an empty JSONObject
        // returns its default.
        val session = if (json.has("session")) {
            val sessionObj = json.getJSONObject("session")
            ExceptionLimit(sessionObj.optInt("max_custom_exception_events", 8))
        } else {
            ExceptionLimit(JSONObject().optInt("max_custom_exception_events", 8))
        }

        // features is required, unlike the keys above: getJSONObject throws JSONException when it
        // is missing, and this method declares that exception.
        val featuresObj = json.getJSONObject("features")
        val collectReports = featuresObj.optBoolean("collect_reports", true)
        val collectAnrs = featuresObj.optBoolean("collect_anrs", false)
        val collectBuildIds = featuresObj.optBoolean("collect_build_ids", false)
        val features = CapabilityFlags(collectReports, collectAnrs, collectBuildIds)

        // An explicit expires_at takes priority. Otherwise expiry is the current time plus the
        // cache duration in milliseconds, so the default of 3600 gives now + 3,600,000.
        // Multiplying by 1000L widens the value to Long first, so a large duration does not
        // overflow Int.
        val expiresAt = if (json.has("expires_at")) {
            json.optLong("expires_at")
        } else {
            (cacheDuration * 1000L) + System.currentTimeMillis()
        }

        return Sample(expiresAt, session, features, rateLimit, backoffBase, backoffStep)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // delegates to the single-arg create(Class) in this class
        return create(modelClass)
    }

    fun shouldSkip(event: Any?): Boolean {
        return false
    }

    /**
     * Restores the interrupt flag before throwing.
     *
     * @throws InterruptedIOException if the thread is interrupted
     */
    @Throws(InterruptedIOException::class) fun throwIfInterrupted() {
        // Thread.interrupted() clears the flag as it tests it, so the next line sets it again.
        // Without that, code further up the stack would no longer see the interruption.
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException("interrupted")
        }
    }

    companion object {

        @JvmField
        var sharedExecutor: ThreadPoolExecutor? = null

        // Lazily creates a single-thread executor whose core thread may time out.
        @JvmStatic
        fun getExecutor(): ThreadPoolExecutor {
            var executor = sharedExecutor
            if (executor == null) {
                // One thread and an unbounded queue run tasks strictly in the order they were
                // submitted. After 10 idle seconds the thread exits, and the next task starts a
                // new one. The instance is stored in sharedExecutor, so later calls reuse it.
                executor = ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory())
                sharedExecutor = executor
                executor.allowCoreThreadTimeOut(true)
            }
            return executor
        }

        @JvmStatic
        suspend fun runHandlers(owner: DeviceConfigLoader, list: List<*>, sender: suspend (List<*>, ArrayList<suspend () -> Unit>) -> Unit) {
            val reported = ArrayList<suspend () -> Unit>()
            // sender receives the empty list and may append handlers to it; they run only after
            // sender returns, and then in list order.
            sender(list, reported)
            // Run each collected handler, then rethrow the first failure with the later ones suppressed.
            var holder: Throwable? = null
            for (sink in reported) {
                try {
                    sink()
                } catch (t: Throwable) {
                    if (holder == null) {
                        holder = t
                    } else {
                        holder.addSuppressed(t)
                    }
                }
            }
            // A failing handler does not stop the ones after it. For example, if handlers A, B and
            // C run, B throws X and C throws Y, then X is thrown with Y suppressed. If none of
            // them throws, the method returns normally.
            if (holder != null) throw holder
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readAssetText(context: Context?, fileName: String): String {
            // A null context gives an empty string instead of an exception; a missing asset still
            // throws IOException from open.
            if (context == null) return ""
            val assets = context.resources.assets
            val sb = StringBuilder()
            val inputStream = assets.open(fileName)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            while (true) {
                val line = bufferedReader.readLine()
                if (line == null) break
                // Each line gets a \n here only for the regex below to remove it, so the result is
                // all lines joined with no separator: "a\r\nb" is read as "a" and "b", becomes
                // "a\nb\n", and ends as "ab".
                sb.append("$line\n")
            }
            bufferedReader.close()
            val str = sb.toString()
            val matcher = Pattern.compile("\r\n|[\n\r\u2028\u2029\u0085]").matcher(str)
            return if (matcher.find()) {
                matcher.replaceAll("")
            } else {
                str
            }
        }


        @JvmStatic
        fun bind(view: View): DeviceConfigLoader {
            val intArray = intArrayOf(R.id.btn_master, R.id.btn_sp_c_b, R.id.btn_sp_c_f, R.id.btn_sp_l_b, R.id.btn_sp_l_f, R.id.btn_sp_r_b, R.id.btn_sp_r_f, R.id.btn_sub, R.id.img_chair, R.id.img_master, R.id.img_master_light, R.id.img_master_sp_l_light, R.id.img_master_sp_r_light, R.id.img_sound_sp_c_b, R.id.img_sound_sp_c_f, R.id.img_sound_sp_l_b, R.id.img_sound_sp_l_f, R.id.img_sound_sp_r_b, R.id.img_sound_sp_r_f, R.id.img_sound_sub, R.id.img_sp_left, R.id.img_sp_left_light, R.id.img_sp_right, R.id.img_sp_right_light, R.id.img_sp_single, R.id.img_sp_single_light, R.id.img_sp_subwoofer, R.id.img_sp_subwoofer_light, R.id.img_sp_sur_center, R.id.img_sp_sur_center_light, R.id.img_sp_sur_left, R.id.img_sp_sur_left_light, R.id.img_sp_sur_right, R.id.img_sp_sur_right_light, R.id.img_tv, R.id.layout_base, R.id.layout_for_click, R.id.layout_sp_center, R.id.layout_sp_left, R.id.layout_sp_right, R.id.layout_sp_single, R.id.layout_sp_subwoofer, R.id.layout_sp_sur_center, R.id.layout_sp_sur_left, R.id.layout_sp_sur_right, R.id.view_master_front_speakers, R.id.view_master_front_speakers_light)
            for (id in intArray) {
                // IDs are checked in array order. The first one for which ViewLookup.findChild
                // yields null ends the check with a NullPointerException that names its resource
                // entry.
                if (ViewLookup.findChild<View>(view, id) == null) {
                    val resourceName: String = view.resources.getResourceName(id)
                    throw NullPointerException("Missing required view with ID: $resourceName")
                }
            }
            // The root view must be a FrameLayout.
            view as FrameLayout
            // The cast above throws ClassCastException for any other root type. The loader
            // returned here is new and keeps no reference to the view.
            return DeviceConfigLoader()
        }

        /** The model table (see loadModelList); the setup wizard's name for it. */
        @JvmStatic
        fun load(mContext: Context): DeviceList? = loadModelList(mContext)

        @JvmStatic
        fun loadModelList(mContext: Context): DeviceList? {
            var deviceList: DeviceList? = null
            // The encrypted development table is tried only when the debug_development preference
            // model_list is true. Any failure while reading, decrypting or parsing it is
            // swallowed, and loading falls through to the bundled asset.
            if (mContext.getSharedPreferences("debug_development", 0).getBoolean("model_list", false)) {
                try {
                    val stream = mContext.resources.assets.open("mc_devices_dev.dat")
                    val bytes = ByteArray(stream.available())
                    stream.read(bytes)
                    deviceList = ResponseParser.parseDeviceList(
                        PayloadCipher().decryptToString(
                            bytes
                        )
                    )
                } catch (e: Exception) {}
                if (deviceList != null) {
                    return deviceList
                }
            }
            var bundledList: DeviceList? = null
            try {
                val jsonStream = mContext.resources.assets.open("mc_devices.json")
                // Lines are appended with no separator, so the parser receives the JSON with its
                // line breaks removed. A missing or unparsable asset leaves bundledList null.
                val charBuf = BufferedReader(InputStreamReader(jsonStream, "UTF-8"))
                val builder = StringBuilder()
                while (true) {
                    val line = charBuf.readLine()
                    if (line == null) {
                        break
                    }
                    builder.append(line)
                }
                charBuf.close()
                bundledList = ResponseParser.parseDeviceList(builder.toString())
            } catch (e: Exception) {
            }
            val storedTable = mContext.getSharedPreferences("connect_model_table.json", 0)
                .getString("connect_model_table", null)
            if (storedTable != null) {
                // Parsing the stored string is outside any try, so its exceptions reach the
                // caller.
                val storedList = ResponseParser.parseDeviceList(storedTable)
                // The larger table wins, and a tie goes to the bundled one: bundled 40 against
                // stored 42 returns the stored list, while 40 against 40 keeps the bundled list.
                return if (bundledList != null && bundledList.size >= storedList.size) {
                    bundledList
                } else {
                    storedList
                }
            }
            // With no stored table, the bundled list is returned as it is, which is null if its
            // asset failed.
            return bundledList
        }

        @JvmStatic
        fun loadCustomParameters(
            context: Context?,
            type: Int
        ): HashMap<String, ArrayList<HashMap<String, String>>>? {
            if (context == null) {
                return null
            }
            // type 0 is rejected with a bare NullPointerException. Type 1 selects HD, 2 selects
            // SD, 4 selects HD3, and any other value, such as 3, falls back to HD.
            if (type == 0) {
                throw NullPointerException()
            }
            val str: String
            str = if (type == 1) {
                readAssetText(context, "CustomParameters_HD.plist")
            } else if (type == 2) {
                readAssetText(context, "CustomParameters_SD.plist")
            } else if (type == 4) {
                readAssetText(context, "CustomParameters_HD3.plist")
            } else {
                readAssetText(context, "CustomParameters_HD.plist")
            }
            val hashMap = HashMap<String, ArrayList<HashMap<String, String>>>()
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            // readAssetText has already removed all line breaks, so only whitespace between tags
            // on the same line can produce extra text events, and the flags below ignore those.
            parser.setInput(StringReader(str))
            var eventType = parser.eventType
            var key: String? = null
            var value: String? = null
            var currentDict: HashMap<String, String>? = null
            var arrayList: ArrayList<HashMap<String, String>>? = null
            var arrayName: String? = null
            // inKey and inValue mark that the parser is inside a key element or a string/integer
            // element. depth counts open dict elements, so the top-level dict is 1 and each dict
            // inside an array is 2.
            var inKey = 0
            var inValue = 0
            var depth = 0
            // The event codes are the XmlPullParser constants: 1 END_DOCUMENT, 2 START_TAG, 3
            // END_TAG and 4 TEXT.
            while (eventType != 1) {
                when (eventType) {
                    2 -> {
                        val name = parser.name
                        when (name) {
                            "key" -> {
                                inKey = 1
                            }
                            "string", "integer" -> inValue = 1
                            "dict" -> {
                                depth++
                                if (depth == 2) {
                                    // Only a dict opening at depth 2 gets a new map, so dicts
                                    // nested deeper write their entries into the enclosing depth-2
                                    // map.
                                    currentDict = HashMap()
                                }
                            }
                            "array" -> arrayList = ArrayList()
                        }
                    }
                    3 -> {
                        val name2 = parser.name
                        if ("key" == name2) {
                            inKey = 0
                        } else if ("string" == name2 || "integer" == name2) {
                            if (key != null && value != null && currentDict != null) {
                                // key and value keep their last text, so an entry is stored when
                                // its value element closes, paired with the most recent key.
                                currentDict[key] = value
                            }
                            inValue = 0
                        } else if ("dict" == name2) {
                            depth--
                            if (depth == 1 && arrayList != null && currentDict != null) {
                                // A depth-2 dict joins the open array when it closes, not when it
                                // opens.
                                arrayList.add(currentDict)
                            }
                        } else if ("array" == name2) {
                            // The array is filed under the last depth-1 key. For example,
                            // <dict><key>Volume</key><array><dict><key>id</key><string>3</string></dict></array></dict>
                            // yields {"Volume": [{"id": "3"}]}. An array that closes before any
                            // depth-1 key fails here with a NullPointerException.
                            hashMap[arrayName!!] = arrayList!!
                        }
                    }
                    4 -> {
                        // Keys at depth 1 name an array; deeper keys name a dict entry.
                        if (inKey != 0) {
                            if (depth == 1) {
                                arrayName = parser.text
                            } else {
                                key = parser.text
                            }
                        } else if (inValue != 0) {
                            value = parser.text
                        }
                    }
                }
                eventType = parser.next()
            }
            return hashMap
        }

        @JvmStatic
        fun getUnescapedText(node: Node?): String? {
            if (node == null) {
                return null
            }
            // Only direct children are read, and their nodeValue strings are joined in order. A
            // node with no children gives null, not an empty string.
            var firstChild: Node? = node.firstChild
            if (firstChild == null) {
                return null
            }
            var str = ""
            while (firstChild != null) {
                str += firstChild.nodeValue
                firstChild = try {
                    firstChild.nextSibling
                } catch (e: IndexOutOfBoundsException) {
                    null
                }
            }
            // "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" comes out as the literal
            // "&lt;" and not "<".
            val unescaped = Pattern.compile("&lt;").matcher(str).replaceAll("<")
            // &apos; and &quot; are decoded after &amp;, so unlike the &lt; case, "&amp;quot;"
            // does end up as a double quote.
            return Pattern.compile("&quot;").matcher(Pattern.compile("&apos;").matcher(Pattern.compile("&amp;").matcher(Pattern.compile("&gt;").matcher(unescaped).replaceAll(">")).replaceAll("&")).replaceAll("'")).replaceAll("\"")
        }
    }
}
