/*
 * Gathers Android compatibility helpers and Wi-Fi and network readers as static companion
 * functions, next to an abstract class whose subclasses supply transition hooks and result
 * callbacks. Font XML is read by parseFontFamily, which hands a font-family start tag to
 * parseFontCompat; that function relies on skipElement to step over nested tags and on
 * loadDecodedStringArrays for Base64 certificate arrays. Helpers that reach hidden platform
 * classes, fields or methods look them up by reflection once and keep the handle and a done flag
 * in companion fields, so later calls reuse them. Network helpers read WifiManager state, turn
 * packed ints into dotted strings with the lowest byte first, fall back to walking
 * NetworkInterface lists, and pass most results to LocationPrefs logging.
 */
package app.oblanex

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.Canvas
import android.graphics.fonts.FontStyle
import android.net.wifi.WifiManager
import android.os.Build
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.util.LongSparseArray
import android.util.TypedValue
import android.util.Xml
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.core.content.res.ComplexColorCompat
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.content.res.TypedArrayUtils
import androidx.core.provider.FontRequest
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.loader.app.LoaderManager
import androidx.transition.Transition
import androidx.transition.TransitionValues
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration
import java.util.Locale
import app.reporting.LocationPrefs
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Subclasses implement the transition hooks and result callbacks; the companion's static helpers
 * need no instance and share only the companion fields.
 */
abstract class CompatHelper {

    abstract fun captureValues(values: TransitionValues)

    abstract fun onComplete()

    abstract fun getStartDelay(
        sceneRoot: ViewGroup,
        transition: Transition,
        startValues: TransitionValues?,
        endValues: TransitionValues?,
    ): Long

    abstract fun onError(error: Throwable)

    /** The payload type of the merged callback is not known; any object is accepted. */
    abstract fun onPayload(payload: Any)

    companion object {
        // Moves the parser to the first start tag and parses it as a font family. An XML that ends
        // before any start tag throws "No start tag found".
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseFontFamily(xmlParser: XmlResourceParser, resources: Resources): FontResourcesParserCompat.FamilyResourceEntry? {
            var parserEvent: Int
            // Text, comments and any other event before the root are passed over; only START_TAG
            // (2) or END_DOCUMENT (1) stops the loop.
            do {
                parserEvent = xmlParser.next()
            } while (parserEvent != 2 && parserEvent != 1) // not START_TAG nor END_DOCUMENT
            if (parserEvent != 2) {
                throw XmlPullParserException("No start tag found")
            }
            // Throws XmlPullParserException unless the current event is a START_TAG named
            // font-family; the null namespace argument accepts any namespace.
            xmlParser.require(2, null as String?, "font-family")
            if (xmlParser.name == "font-family") {
                return parseFontCompat(xmlParser, resources)
            }

            skipElement(xmlParser)
            return null
        }

        // Consumes events up to the END_TAG that closes the element already entered, leaving the
        // parser on that END_TAG. depth starts at 1 for the open tag: entered at <a> in
        // <a><b/></a>, <b> raises it to 2, </b> lowers it to 1 and </a> to 0, which ends the loop.
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun skipElement(parser: XmlResourceParser) {
            var depth = 1
            while (depth > 0) {
                val event: Int = parser.next()
                // Only START_TAG (2) and END_TAG (3) change depth; text and other events are
                // ignored.
                if (event != 2) {
                    if (event == 3) {
                        depth--
                        continue
                    } else {
                        continue
                    }
                } else {
                    depth++
                }
            }
        }

        // Reads an array resource into lists of Base64-decoded byte arrays. If the first entry is
        // a reference, each entry is treated as a string-array id and yields one inner list;
        // otherwise the resource is itself a string array and yields a single inner list. Id 0 or
        // an empty array gives an empty list.
        @JvmStatic
        fun loadDecodedStringArrays(resources: Resources, arrayResId: Int): List<List<ByteArray>> {
            if (arrayResId == 0) return emptyList()

            val typedArray = resources.obtainTypedArray(arrayResId)
            val result = mutableListOf<List<ByteArray>>()
            try {
                if (typedArray.length() == 0) {
                    return emptyList()
                }
                // Type 1 is TypedValue.TYPE_REFERENCE, so only the first entry decides which of
                // the two layouts applies to the whole array.
                if (typedArray.getType(0) == 1) { // try to parse an array of arrays.
                    for (i in 0 until typedArray.length()) {
                        val childArrayResId = typedArray.getResourceId(i, 0)
                        // Entries whose id resolves to 0 are dropped, so the outer list can be
                        // shorter than the typed array.
                        if (childArrayResId != 0) {
                            val stringArray = resources.getStringArray(childArrayResId)
                            val byteArrayList = mutableListOf<ByteArray>()
                            for (stringItem in stringArray) {
                                // Base64.decode throws IllegalArgumentException on malformed
                                // input; that exception leaves the method after the finally block
                                // has recycled the array.
                                byteArrayList.add(Base64.decode(stringItem, Base64.DEFAULT))
                            }
                            result.add(byteArrayList)
                        }
                    }
                } else {
                    val stringArray = resources.getStringArray(arrayResId)
                    val byteArrayList = mutableListOf<ByteArray>()
                    for (strignItem in stringArray) {
                        byteArrayList.add(Base64.decode(strignItem, Base64.DEFAULT))
                    }
                    result.add(byteArrayList)
                }
            } finally {
                // Recycling in finally hands the TypedArray back even when getStringArray or
                // decode throws; it must not be read after this point.
                typedArray.recycle()
            }
            return result
        }

        // Expects the parser on a font-family start tag. If any of the strings at positions 0, 4
        // and 5 is missing, the family is built from child font tags; otherwise the children are
        // skipped and a provider entry is returned, with the array at position 1 decoded by
        // loadDecodedStringArrays. Either way the parser ends on the family's END_TAG.
        private fun parseFontCompat(parser: XmlResourceParser, resources: Resources): FontResourcesParserCompat.FamilyResourceEntry? {
            val typedArray = resources.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamily)
            val authority = typedArray.getString(0)
            val providerPackage = typedArray.getString(4)
            val query = typedArray.getString(5)
            val certsId = typedArray.getResourceId(1, 0)
            val strategy = typedArray.getInteger(2, 1)
            val color = typedArray.getInteger(3, 500)
            val qsStyle = typedArray.getString(6)
            // Every value is copied out before recycle, because the TypedArray must not be touched
            // afterwards.
            typedArray.recycle()
            if (authority == null || providerPackage == null || query == null) {
                val families: MutableList<FontResourcesParserCompat.FontFileResourceEntry> = mutableListOf()
                // Walks direct children until the family's END_TAG; text events are skipped here
                // and non-font child elements are consumed whole by skipElement.
                while (parser.next() != 3) { // not END_TAG
                    if (parser.eventType != 2) {
                        continue
                    }
                    if (parser.name == "font") {
                        // each attribute is read from its primary index, else from its fallback index
                        val attrs = resources.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamilyFont)
                        // Example: a tag with a value only at index 1 takes its weight from there,
                        // one with index 8 set uses 8, and one with neither gets
                        // FontStyle.FONT_WEIGHT_NORMAL (400).
                        val tmpWeight = attrs.getInt(
                            if (!attrs.hasValue(8)) 1 else 8, FontStyle.FONT_WEIGHT_NORMAL
                        )
                        // Italic holds only when the stored integer is exactly 1; the default 0
                        // means upright.
                        val tmpIsItalic = 1 == attrs.getInt(if (!attrs.hasValue(6)) 2 else 6, 0)
                        val tmpTtcIndex = attrs.getInt(if (!attrs.hasValue(9)) 3 else 9, 0)
                        // Font name and resource id use the same index pair, so both come from one
                        // attribute.
                        val tmpFont = attrs.getString(if (!attrs.hasValue(5)) 0 else 5)
                        val tmpResId = attrs.getResourceId(if (!attrs.hasValue(5)) 0 else 5, 0)
                        val tmpVariationSettings = attrs.getString(if (!attrs.hasValue(7)) 4 else 7)
                        attrs.recycle()

                        // Consumes the font tag's own children up to its END_TAG, so the outer
                        // loop resumes at the next sibling.
                        while (parser.next() != 3) {
                            skipElement(parser)
                        }
                        // tmpFont!! throws NullPointerException when neither index gives a string,
                        // which aborts the whole family parse.
                        families.add(FontResourcesParserCompat.FontFileResourceEntry(tmpFont!!, tmpWeight, tmpIsItalic, tmpVariationSettings, tmpTtcIndex, tmpResId))
                        continue
                    }
                    skipElement(parser)
                }
                // A family with no font child yields null rather than an empty entry.
                if (families.isEmpty()) {
                    return null
                }
                return FontResourcesParserCompat.FontFamilyFilesResourceEntry(families.toTypedArray())
            }
            // in the case of downloadable fonts, skip elements and parse the certs array.
            while (parser.next() != 3) {
                skipElement(parser)
            }
            // A certsId of 0 makes loadDecodedStringArrays return an empty list, so the
            // FontRequest then carries no certificate lists.
            return FontResourcesParserCompat.ProviderResourceEntry(FontRequest(authority, providerPackage, query, loadDecodedStringArrays(resources, certsId)), strategy, color, qsStyle)
        }

        // Without a theme, attributes resolve against resources alone, so theme attribute
        // references stay unresolved; with a theme, defStyleAttr and defStyleRes are both 0, so no
        // default style is applied.
        @JvmStatic
        fun obtainStyledAttributesCompat(resources: Resources, theme: Resources.Theme?, attributeSet: AttributeSet?, iArr: IntArray): TypedArray {
            return if (theme == null) {
                resources.obtainAttributes(attributeSet, iArr)
            } else {
                theme.obtainStyledAttributes(attributeSet, iArr, 0, 0)
            }
        }

        // API 33 or later gives true and below 32 gives false. On API 32 it is true only for a
        // preview build whose codename sorts at or after Tiramisu ignoring case: a release build
        // (REL) gives false, and a codename such as TIRAMISU compares equal and gives true.
        @JvmStatic
        fun isAtLeastTiramisu(): Boolean {
            return if (Build.VERSION.SDK_INT >= 33) {
                true
            } else if (Build.VERSION.SDK_INT < 32) {
                false
            } else {
                "REL" != Build.VERSION.CODENAME && Build.VERSION.CODENAME.uppercase(Locale.ROOT).compareTo("Tiramisu".uppercase(Locale.ROOT)) >= 0
            }
        }

        // On API 29 and above Z reordering is toggled with the public enableZ and disableZ. API 28
        // throws IllegalStateException, so callers must check the version first. Below 28 hidden
        // barrier methods found once by reflection are called; if the first lookup fails, the
        // second is not tried, the handles stay null and the ?. calls do nothing.
        @JvmStatic
        fun setCanvasZOrder(canvas: Canvas, enabled: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                // Try using Canvas.enableZ() which is available in Android Q and above.
                if (enabled) {
                    canvas.enableZ()
                } else {
                    canvas.disableZ()
                }
                return
            }
            if (Build.VERSION.SDK_INT == 28) {
                throw IllegalStateException("This method doesn't work on Pie!")
            }
            // Try using insertReorderBarrier()/insertInorderBarrier() methods, which are
            // only reachable through reflection on older versions.
            if (!barrierMethodsLookupDone) {
                try {
                    insertReorderBarrierMethod =
                        Canvas::class.java.getDeclaredMethod("insertReorderBarrier").apply { isAccessible = true }
                    insertInorderBarrierMethod =
                        Canvas::class.java.getDeclaredMethod("insertInorderBarrier").apply { isAccessible = true }
                } catch (e: NoSuchMethodException) {
                }
                // The flag is set even after a failed lookup, so the reflective search runs only
                // once.
                barrierMethodsLookupDone = true
            }
            try {
                if (enabled) {
                    // enabled inserts a reorder barrier and disabled an inorder barrier; exactly
                    // one of the two calls runs per invocation.
                    insertReorderBarrierMethod?.invoke(canvas)
                }
                if (!enabled) {
                    insertInorderBarrierMethod?.invoke(canvas)
                }
            } catch (e: java.lang.IllegalAccessException) {
            } catch (e2: InvocationTargetException) {
                // Unexpected checked exception; wrap it inside an unchecked exception.
                throw RuntimeException(e2.cause)
            }
        }

        // Clears the mUnthemedEntries LongSparseArray of the given object, reached by reflection
        // on ThemedResourceCache. The class and the field are each looked up at most once, and
        // failures are logged and remembered, after which calls return at once. The argument must
        // be an instance of that class, or Field.get throws IllegalArgumentException, which is not
        // caught here.
        @JvmStatic
        fun flushThemedResourceCache(resources: Any?) {
            if (!themedResourceCacheLoaded) {
                try {
                    themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache")
                } catch (e: ClassNotFoundException) {
                    Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e)
                }
                themedResourceCacheLoaded = true
            }
            // A missing class ends the call here; the flag above keeps Class.forName from running
            // again.
            val cacheClass = themedResourceCacheClass ?: return

            if (!unthemedEntriesLookupDone) {
                try {
                    unthemedEntriesField = cacheClass.getDeclaredField("mUnthemedEntries")
                        .apply { isAccessible = true }
                } catch (e: NoSuchFieldException) {
                    Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e)
                }
                unthemedEntriesLookupDone = true
            }

            // A missing field likewise ends the call, with no further lookups on later calls.
            val entriesField = unthemedEntriesField ?: return

            var unthemedEntries: LongSparseArray<*>? = null
            try {
                unthemedEntries = entriesField.get(resources) as LongSparseArray<*>?
            } catch (e: IllegalAccessException) {
                Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e)
            }

            // Finally clear the resources
            if (unthemedEntries != null) {
                // A null field value or a failed read leaves nothing to clear.
                unthemedEntries.clear()
            }
        }

        // name!! throws NullPointerException for a null name before any attribute lookup takes
        // place.
        @JvmStatic
        fun parseComplexColor(
            a: TypedArray,
            parser: XmlPullParser,
            theme: Resources.Theme?,
            name: String?,
            index: Int,
        ): ComplexColorCompat {
            // Without the android: attribute in the XML, the result is always a complex color
            // holding 0. Literal colors are used as is; references are inflated (a failure gives
            // 0).
            return TypedArrayUtils.getNamedComplexColor(a, parser, theme, name!!, index, 0)
        }

        // Returns null whenever the current tag lacks the attribute in the android namespace, even
        // if the TypedArray holds a value at index that came from a style; otherwise returns the
        // TypedArray's string, which may itself be null.
        @JvmStatic
        fun getOptionalString(a: TypedArray, parser: XmlPullParser, name: String?, index: Int): String? {
            return if (!hasAndroidAttribute(parser, name)) {
                null
            } else a.getString(index)
        }

        @JvmStatic
        fun hasIpAddress(context: Context): Boolean {
            return "0.0.0.0" != getIpAddress2(context)
        }

        // The two bounds let any object that is both a LifecycleOwner and a ViewModelStoreOwner,
        // such as an activity or fragment, obtain its LoaderManager.
        @JvmStatic
        fun <T> loaderManagerOf(owner: T): LoaderManager where T : LifecycleOwner, T : ViewModelStoreOwner {
            return LoaderManager.getInstance(owner)
        }

        // Returns the connected access point's BSSID, logged with an SSID: prefix, or an empty
        // string when the connection info or its BSSID is null.
        @JvmStatic
        fun getWifiBssid(context: Context): String {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null && wifiInfo.bssid != null) {
                val strBSSID = wifiInfo.bssid
                LocationPrefs.checkMessage("SSID:$strBSSID")
                return strBSSID
            }
            return ""
        }

        @JvmStatic
        fun getWifiSignalLevel(context: Context): Int {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // With 101 levels, calculateSignalLevel maps the RSSI onto 0 to 100.
            return WifiManager.calculateSignalLevel(wifiInfo.rssi, 101)
        }

        // GATEWAY IP ADDRESS
        @JvmStatic
        fun getGatewayAddress(context: Context): String {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val gateway: Int = wifiManager.dhcpInfo.gateway

            // DhcpInfo packs the first octet into the lowest byte, so bytes are read low to high:
            // gateway 0x0101A8C0 gives 192.168.1.1.
            val ip = (gateway and 0xFF).toString() + "." + (gateway shr 8 and 0xFF) +
                            "." + (gateway shr 16 and 0xFF) + "." + (gateway shr 24 and 0xFF)
            LocationPrefs.checkMessage("My DefaultGateway: $ip")
            return ip
        }

        // DNS1 IP ADDRESS
        @JvmStatic
        fun getDns1Address(context: Context): String {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val dnsIp: Int = wifiManager.dhcpInfo.dns1
            // Same byte order as the gateway; an unset server reads 0 and prints as 0.0.0.0.
            val ip = (dnsIp and 0xFF).toString() + "." + (dnsIp shr 8 and 0xFF) +
                            "." + (dnsIp shr 16 and 0xFF) + "." + (dnsIp shr 24 and 0xFF)
            LocationPrefs.checkMessage("My Dns1: $ip")
            return ip
        }

        // DNS2 IP ADDRESS
        @JvmStatic
        fun getDns2Address(context: Context): String {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val dnsIp: Int = wifiManager.dhcpInfo.dns2
            // Same packing as DNS1, read from the secondary server field.
            val ip = (dnsIp and 0xFF).toString() + "." + (dnsIp shr 8 and 0xFF) +
                            "." + (dnsIp shr 16 and 0xFF) + "." + (dnsIp shr 24 and 0xFF)
            LocationPrefs.checkMessage("My Dns2: $ip")
            return ip
        }

        // IP ADDRESS IPV6
        @JvmStatic
        fun getIpv6Address(): String? {
            // Returns the first IPv6 address on a wlan, eth or wl interface that is neither
            // loopback nor link-local and, once any scope suffix is cut, starts with 2. Any
            // exception is logged and ends the search with null.
            try {
                val en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val networkInterface = en.nextElement() as NetworkInterface
                    val networkInterfaceName = networkInterface.name

                    // get wlan, eth and wl interfaces
                    if (networkInterfaceName.startsWith("wlan") ||
                        networkInterfaceName.startsWith("eth") ||
                        networkInterfaceName.startsWith("wl")) {
                        val inetAddresses = networkInterface.inetAddresses
                        while (inetAddresses.hasMoreElements()) {
                            val inetAddress = inetAddresses.nextElement() as InetAddress
                            if (inetAddress is Inet6Address) {
                                if (!inetAddress.isLoopbackAddress && !inetAddress.isLinkLocalAddress) {
                                    val sAddr: String? = inetAddress.getHostAddress() // IPV6
                                    LocationPrefs.checkMessage("Inet6Address= $sAddr")
                                    if (sAddr != null) {
                                        var hostAddress: String = sAddr
                                        // position > 0 skips the cut when % is absent (-1); for
                                        // example 2001:db8::1%wlan0 becomes 2001:db8::1.
                                        val position: Int = sAddr.indexOf("%")
                                        if (position > 0) {
                                            /*
                                             * strip-of trailing portion after % in the ipv6 address
                                             * string so we only get the network address of ipv6
                                             */
                                            hostAddress = sAddr.substring(0, position)
                                        }
                                        // only global unicast addresses are returned
                                        if (hostAddress.startsWith("2")) {
                                            return hostAddress
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                LocationPrefs.checkLogMessage(e.toString())
            }
            /*
             * Return Null if we don't have v6 address
             */
            return null
        }

        // IP ADDRESS IPV4
        @JvmStatic
        fun getIpAddress2(context: Context): String {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            /*
             * Retrieving the WiFi IP Address the API way, and if that fails, the non-API way
             * Fast if WiFi is on, If WiFi is off, we have to go through all the interfaces
             */
            val wifiInfo = wifiManager.connectionInfo
            val ipAddress: Int = wifiInfo.ipAddress
            val ip = (ipAddress and 0xFF).toString() + "." + (ipAddress shr 8 and 0xFF) +
                            "." + (ipAddress shr 16 and 0xFF) + "." + (ipAddress shr 24 and 0xFF)
            LocationPrefs.checkMessage("My IP Address: $ip")

            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            if (wm.wifiState == WifiManager.WIFI_STATE_ENABLED && ip != "0.0.0.0") {
                return ip
            } else {
                /*
                 * Seems like WiFi is off
                 */
                val NULL_IP_ADDRESS = "0.0.0.0"
                try {
                    val nis: Enumeration<*>? = NetworkInterface.getNetworkInterfaces()
                    if (nis != null) {
                        while (nis.hasMoreElements()) {
                            val ni = nis.nextElement() as NetworkInterface
                            // Every interface name is logged as a warning, including those the
                            // name filter then skips.
                            LocationPrefs.checkWarningMessage("NetworkInterface= " + ni.name)
                            if (ni.name.startsWith("wlan") || ni.name.startsWith("eth") || ni.name.startsWith("wl")) {
                                val inetAddresses = ni.inetAddresses
                                while (inetAddresses.hasMoreElements()) {
                                    val inetAddress = inetAddresses.nextElement() as InetAddress
                                    if (!inetAddress.isLoopbackAddress) {
                                        if (inetAddress is Inet4Address) { //IPV4
                                            if (inetAddress.hostAddress != null) {
                                                LocationPrefs.checkMessage("inetAddress= " + inetAddress.hostAddress)
                                                return inetAddress.hostAddress
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    LocationPrefs.checkLogMessage(e.toString())
                }
                return NULL_IP_ADDRESS
            }
        }

        //Wifi Network Speed
        @JvmStatic
        fun getLinkSpeed2(context: Context): Int {
            // WifiInfo reports link speed in Mbps, with a negative value when it is unknown.
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val linkSpeed = wifiManager.connectionInfo

            return linkSpeed.linkSpeed
        }

        // GET MAC ADDRESS
        @JvmStatic
        fun getMacAddress(activity: FragmentActivity): String {
            // A null MAC becomes an empty string; the fixed English locale keeps the upper-casing
            // independent of the device language.
            val wifiMan = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiMan.connectionInfo
            var myWifiAdd = ""
            if (wifiInfo.macAddress != null) {
                myWifiAdd = wifiInfo.macAddress
            }
            return myWifiAdd.uppercase(Locale.ENGLISH)
        }

        // Logs the current Wi-Fi network at the start of each device search; keeps no state.
        @JvmStatic
        fun refreshNetworkInfo(context: Context) {
            // Calls getSsid, getGatewayAddress and getSubnetMask in that order; each also logs its
            // own value, and getSubnetMask runs getIpAddress2 as well.
            LocationPrefs.logError("SSID:" + getSsid(context) + " Gateway:" + getGatewayAddress(context) + " SubnetMask:" + getSubnetMask(context))
        }

        // GET SSID
        @JvmStatic
        fun getSsid(context: Context): String {
            // WifiInfo gives the SSID in double quotes when it decodes as UTF-8, so callers may
            // receive the name quoted; null info or SSID gives an empty string.
            var strSSID = ""
            val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiMgr.connectionInfo
            if (wifiInfo != null && wifiInfo.ssid != null) {
                strSSID = wifiInfo.ssid
                LocationPrefs.checkMessage("SSID:$strSSID")
            }
            return strSSID
        }

        // GET SUBNET MASK
        @JvmStatic
        fun getSubnetMask(context: Context): String {
            // Prefers DhcpInfo.netmask. When that is 0 while getIpAddress2 found an address, it
            // looks for a non-loopback interface address whose text equals that IP and builds the
            // mask from its prefix length; no match or an exception falls back to the zero mask,
            // printed as 0.0.0.0.
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val netMask: Int = wifiManager.dhcpInfo.netmask
            val ip = getIpAddress2(context)
            if (netMask == 0 && "0.0.0.0" != ip) {
                try {
                    val interfaces = NetworkInterface.getNetworkInterfaces()
                    while (interfaces.hasMoreElements()) {
                        val iface = interfaces.nextElement()
                        if (iface.isLoopback) {
                            continue
                        }
                        val ifaceAddresses = iface.interfaceAddresses
                        for (iAddress in ifaceAddresses) {
                            if (iAddress.address.hostAddress == ip) {
                                val netMaskBits = iAddress.networkPrefixLength.toInt()
                                // Shifting all ones left by 32 minus the prefix keeps only the top
                                // bits: prefix 24 gives 0xFFFFFF00 after truncation to Int.
                                val netMaskInt = (0xFFFFFFFFL shl 32 - netMaskBits).toInt()
                                // Unlike the DhcpInfo path this mask has its highest byte first,
                                // so 0xFFFFFF00 prints as 255.255.255.0.
                                val netMaskStr = (netMaskInt.toLong() and 0xFF000000L shr 24 and 0xFFL).toString() + "." + (netMaskInt and 0x00FF0000 shr 16 and 0xFF).toString() + "." + (netMaskInt and 0x0000FF00 shr 8 and 0xFF).toString() + "." + (netMaskInt and 0x000000FF and 0xFF).toString()
                                LocationPrefs.checkMessage("My SubnetMask(retry): $netMaskStr")
                                return netMaskStr
                            }
                        }
                    }
                } catch (ex: Exception) {}
            }
            // DhcpInfo stores the mask lowest byte first, so 0x00FFFFFF prints as 255.255.255.0.
            val first = netMask and 0xff
            val second = netMask shr 8 and 0xff
            val third = netMask shr 16 and 0xff
            val fourth = netMask shr 24 and 0xff
            val subnetMask = "$first.$second.$third.$fourth"
            LocationPrefs.checkMessage("My SubnetMask: $subnetMask")
            return subnetMask
        }

        @JvmField
        var reflectedFieldLookupDone = false

        @JvmField
        var reflectedField: Field? = null

        @JvmField
        var secondReflectedFieldLookupDone = false

        @JvmField
        var secondReflectedField: Field? = null

        // Set after the first Class.forName attempt in flushThemedResourceCache, whether or not it
        // succeeded; the class handle stays null after a failure.
        @JvmField
        var themedResourceCacheLoaded = false

        @JvmField
        var themedResourceCacheClass: Class<*>? = null

        // Set after the single getDeclaredField attempt; unthemedEntriesField stays null if the
        // field was not found.
        @JvmField
        var unthemedEntriesLookupDone = false

        @JvmField
        var unthemedEntriesField: Field? = null

        // Set by setCanvasZOrder after its one reflective lookup; the two Method handles below
        // stay null if it failed.
        @JvmField
        var barrierMethodsLookupDone = false

        @JvmField
        var insertReorderBarrierMethod: Method? = null

        @JvmField
        var insertInorderBarrierMethod: Method? = null

        // Only attributes written in the android namespace on the current tag count; values
        // supplied by styles or themes are not seen here.
        @JvmStatic
        fun hasAndroidAttribute(parser: XmlPullParser, attr: String?): Boolean {
            return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attr) != null
        }

        // isInstantApp2 keeps its last answer here and the application context it was computed for
        // in appContext, reading and writing both under the companion's lock.
        @JvmField
        var cachedInstantApp: Boolean? = null

        @JvmField
        var appContext: Context? = null

        // On API 26 and above PackageManager is asked; earlier, finding the instant-apps runtime
        // class through the context's class loader means true. The answer is reused only for the
        // same application context, compared by identity, so any other context recomputes it.
        @JvmStatic
        @Synchronized
        fun isInstantApp2(context: Context): Boolean {
            val appContext = context.getApplicationContext()

            // reuse the cached answer when asked again for the same application context
            if (this.appContext != null && cachedInstantApp != null && this.appContext === appContext) {
                return cachedInstantApp!!
            }
            // Clearing first means that if isInstantApp throws, the old context is left paired
            // with a null answer, so the next call recomputes rather than reusing it.
            this.cachedInstantApp = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cachedInstantApp = appContext.getPackageManager().isInstantApp()
            } else {
                try {
                    context.getClassLoader()
                        .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                    cachedInstantApp = true
                } catch (e: ClassNotFoundException) {
                    cachedInstantApp = false
                }
            }
            this.appContext = appContext
            return cachedInstantApp!!
        }
    }
}
