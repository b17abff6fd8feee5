/*
 * Builds a plain-text diagnostic report and hands it on. The report covers the app build, the
 * phone and its Wi-Fi link, remembered renderers, the stored error log, saved locations and rooms,
 * and one block per online device read from the clients of the DeviceController. Each line is
 * written as "KEY, value" and ends in "\n|", with sections opened by a "<NAME>" header and missing
 * data shown as "-". A report starts at buildReport, which adds the app version and passes the
 * same StringBuilder to buildReportRest. buildReportRest appends every other section in a fixed
 * order, overwrites status_report.txt in the app files directory and passes the text to the
 * listener. formatResponseTimes and formatSeconds turn the per-section timing values of a client
 * into the RESPONSE_TIME lines.
 */
package app.rooms

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import androidx.activity.b_2
import androidx.fragment.app.FragmentActivity
import app.analytics2.AnalyticsHelper
import app.oblanex.CompatHelper
import app.discovery.DeviceInfo
import app.model.AudioSettings
import app.model.ChannelSettings
import app.model.DisklavierSettings
import app.model.FlagPair
import app.model.TagList
import app.model.SlaveInfo
import app.model.StationInfo
import app.model.SpeakerAbState
import app.model.AccountRegistry
import app.model.MeshInfo
import app.model.ResultList
import app.model.CcsStatus
import app.model.NetworkInfo2
import app.model.ProgramBase
import app.model.RoomInfo
import app.model.ServiceIndex
import app.model.ServiceList
import app.model.SignalInfo
import app.model.StereoPairInfo
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.tasks.DeviceListStore
import app.ui.util.UiHelper
import app.nowplaying.RoomListFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import java.math.BigDecimal
import java.util.Locale
import app.model.McssMember

/**
 * The activity serves as the Context for every resource, preference and system-service lookup. An
 * account is only taken from it when it is a MainActivity.
 */
class StatusReport constructor(activity : FragmentActivity, devices : DeviceController) {
	val context: Context
	val devices: DeviceController
	val mainHandler: Handler
	val timeoutTask: b_2
	/**
	 * Stays null unless the host activity is a MainActivity. buildReportRest reads it with a
	 * non-null assertion, so that precondition must hold before a report is built.
	 */
	var account: Account?
	val errorLog: AnalyticsHelper
	/**
	 * Supplies the renderer list printed under <DEVICE_LIST>.
	 */
	val searcher: DeviceListStore
	var startTime = 0.0
	var endTime = 0.0
	var pendingCount = 0
	var reportCount = 0
	/**
	 * When set, it receives the finished report text after the file is written. When null, the
	 * report only goes to the file.
	 */
	var listener: MessageSender? = null

	init {
		context = activity
		this.devices = devices
		account = null
		mainHandler = Handler(Looper.getMainLooper())
		timeoutTask = b_2(10, this)
		if (activity is MainActivity) {
			account = activity.usMyAccountApiManager
		}
		errorLog = AnalyticsHelper(activity, 20)
		searcher = DeviceListStore(activity)
	}

	/**
	 * Entry point for a report; it runs entirely on the calling thread, file write included.
	 * processingTime is in milliseconds and is printed in seconds further on. The method writes
	 * the <APP> header and APP_VERSION, then hands over to buildReportRest.
	 */
	fun buildReport(processingTime: Int) {
		val context: Context = context
		val buf = StringBuilder()
		buf.append("|<APP>\n|")
		val version: String
		// The version name comes from the package info of this app. If the package lookup throws
		// NameNotFoundException, the catch writes "-" instead. Both paths finish in
		// buildReportRest with the same buffer, so the version line always comes before the rest.
		try {
			version = context.packageManager.getPackageInfo(
				context.packageName,
				PackageManager.GET_META_DATA
			).versionName
		} catch (e: PackageManager.NameNotFoundException) {
			val version = "-"
			buf.append("APP_VERSION, " + version + "\n|")
			return buildReportRest(processingTime, buf)
		}
		buf.append("APP_VERSION, " + version + "\n|")
		return buildReportRest(processingTime, buf)
	}

	/**
	 * Appends the remaining sections in this order: revision and OS, GENERAL, DATE_AND_TIME,
	 * MY_ACCOUNT (optional), PHONE/TABLET, DEVICE_LIST, ERROR_LIST, LOCATION, ROOM_LIST, MC_DEVICE
	 * and EOF. It then stores and delivers the text. Every value is read from state that already
	 * exists in preferences, system services or client objects; nothing is requested from the
	 * devices here.
	 */
	private fun buildReportRest(processingTime: Int, buf: StringBuilder) {
		val context: Context = context
		// The revision is made of two string resources: the build number, then the build hash in
		// parentheses.
		buf.append("REVISION, " + context.getString(R.string.build_number) + "(" + context.getString(R.string.build_hash) + ")\n|")
		buf.append("OS, Android\n|\n|<GENERAL>\n|FORMAT_VERSION, 6\n|")
		// Float division, so 2500 prints as "2.5s" and 1000 as "1.0s".
		buf.append("PROCESSING_TIME, " + processingTime.toFloat() / 1000 + "s\n|")
		buf.append("\n|<DATE_AND_TIME>\n|")
		// UTC uses a Calendar fixed to the UTC zone. LOCAL below uses the default zone with the
		// same pattern, so the two lines together show the phone's offset.
		val utc = DateFormat.format("yyyy-MM-dd kk:mm:ss", java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))) as String
		buf.append("UTC, " + utc + "\n|")
		val local = DateFormat.format("yyyy-MM-dd kk:mm:ss", java.util.Calendar.getInstance()) as String
		buf.append("LOCAL, " + local + "\n|")
		buf.append("TIME_ZONE, " + java.util.TimeZone.getDefault().id + "\n|")
		// getDisplayName(Locale) returns the long standard-time name of the zone, even while
		// daylight time is in effect.
		buf.append("TIME_ZONE_ABBREVIATION, " + java.util.TimeZone.getDefault().getDisplayName(Locale.ENGLISH) + "\n|")
		buf.append("\n|")
		val account = account
		// The MY_ACCOUNT section, including its closing blank line, is written only when the
		// account reports support. Otherwise the output goes straight on to PHONE/TABLET.
		if (account!!.isSupported()) {
			buf.append("<MY_ACCOUNT>\n|")
			if (account.regionInfo != null) buf.append("IP_COUNTRY, " + account.regionInfo!!.country + "\n|")
			 else buf.append("IP_COUNTRY, -\n|")
		// A logged-in user whose stored user_id is "anonymous" is reported as anonymous. Any other
		// stored value, including a missing one, counts as registered. A user who is not logged in
		// is reported as not registered.
		buf.append(
			if (account.isLoggedIn()) {
				val sys: SharedPreferences =
					account.context.getSharedPreferences("us_my_account.dat", Context.MODE_PRIVATE)
				val userId: String? = sys.getString("user_id", null)
				if ("anonymous" == userId) "USER_REGISTRATION, anonymous\n|" else "USER_REGISTRATION, registered\n|"
			} else "USER_REGISTRATION, not registered\n|"
		)
		buf.append("\n|")
		}
		buf.append("<PHONE/TABLET>\n|")
		buf.append("OS_VERSION, " + Build.VERSION.RELEASE + "\n|")
		buf.append("DEVICE_NAME, " + Build.MODEL + "\n|")
		buf.append("LANGUAGE, " + Locale.getDefault().language + "\n|")
		// The phone network values come straight from CompatHelper. Of these, only the BSSID is
		// passed through maskMacAddress.
		buf.append("IP_ADDRESS, " + CompatHelper.getIpAddress2(context) + "\n|")
		val ipv6 = CompatHelper.getIpv6Address()
		// Only whether an IPv6 address exists is reported, never the address itself. A null
		// string, or one of 4 characters or fewer, counts as absent.
		if (ipv6 != null && ipv6.length > 4) buf.append("IPV6_ADDRESS, true\n|")
		 else buf.append("IPV6_ADDRESS, false\n|")
		buf.append("SSID, " + CompatHelper.getSsid(context) + "\n|")
		buf.append("BSSID, " + UiHelper.maskMacAddress(CompatHelper.getWifiBssid(context)) + "\n|")
		buf.append("SUBNET_MASK, " + CompatHelper.getSubnetMask(context) + "\n|")
		buf.append("DEFAULT_GATEWAY, " + CompatHelper.getGatewayAddress(context) + "\n|")
		buf.append("DNS_SERVER_1, " + CompatHelper.getDns1Address(context) + "\n|")
		buf.append("DNS_SERVER_2, " + CompatHelper.getDns2Address(context) + "\n|")
		val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
		// FREQUENCY is left out when the reported frequency is zero or negative. LINK_SPEED and
		// RSSI are always written.
		if (wifi.connectionInfo.frequency > 0) buf.append("FREQUENCY, " + wifi.connectionInfo.frequency + "MHz\n|")
		buf.append("LINK_SPEED, " + CompatHelper.getLinkSpeed2(context) + "Mbps\n|")
		// The raw RSSI in dBm is followed by the level from getWifiSignalLevel, printed over 100.
		buf.append("RSSI, " + wifi.connectionInfo.rssi + "dBm(" + CompatHelper.getWifiSignalLevel(context) + "/100)\n|")
		buf.append("\n|<DEVICE_LIST>\n|")
		// Renderers remembered for the current gateway address. Each one gets LOCATION_URLnn with
		// a 1-based two-digit index, so the third is LOCATION_URL03. A null list leaves the
		// section empty.
		val list = searcher.loadRenderers(0, CompatHelper.getGatewayAddress(context))
		if (list != null) {
			var i = 0
			val size = list.size
			while (i < size) {
				val device = list[i] as DeviceInfo
				val url = device.baseUrl
				buf.append("LOCATION_URL" + String.format("%02d", i + 1) + ", $url\n|")
				i++
			}
		}
		buf.append("\n|<ERROR_LIST>\n|")
		val list2 = errorLog.errorLogList
		if (list2 != null && list2.size > 0) {
			// newest entry first
			var i = list2.size
			// The index starts at size and is decremented before each test, so the last list
			// element is printed first. For a size of 3, i=2 gives ERROR_01, i=1 gives ERROR_02
			// and i=0 gives ERROR_03.
			while (--i >= 0) {
				val log = list2[i] as ItemRecord
				val instance = java.util.Calendar.getInstance()
				// The record's sequence is read as epoch milliseconds for the date. The other
				// fields follow it, separated by '/', in the fixed order
				// label/host/path/note/timestamp.
				instance.timeInMillis = log.sequence
				val timestamp: String =
					DateFormat.format("yyyy-MM-dd kk:mm:ss", instance) as String
				buf.append("ERROR_" + String.format("%02d", list2.size - i) + ", " + timestamp + '/' + log.label + '/' + log.host + '/' + log.path + '/' + log.note + '/' + log.timestamp + "\n|")
			}
		}
		buf.append("\n|<LOCATION>\n|")
		// With no current location id, both NAME and ID print "-". Otherwise the name is looked up
		// from the id.
		var currId = LocationPrefs.getCurrentLocationId(context)
		if (currId != null) {
			buf.append("CURRENT_LOCATION:NAME, " + LocationPrefs.getCurrentLocationName(context, currId) + "\n|")
			buf.append("CURRENT_LOCATION:ID, " + currId + "\n|")
		} else {
			buf.append("CURRENT_LOCATION:NAME, -\n|CURRENT_LOCATION:ID, -\n|")
		}
		// One NAME line and one ID line per saved location, numbered from 01 in list order. The
		// name is resolved by the same lookup used for the current location.
		val locations = LocationPrefs.getLocationList(context)
		val size = locations.size
		var i = 0
		while (i < size) {
			val id = locations[i] as String
			buf.append(
				"LOCATION" + String.format("%02d", i + 1) + ":NAME, " + LocationPrefs.getCurrentLocationName(
					context,
					id
				) + "\n|"
			)
			buf.append("LOCATION" + String.format("%02d", i + 1) + ":ID, " + id + "\n|")
			i++
		}
		// Rooms are loaded separately for each saved location. Each room becomes a block of
		// "++ROOM:" lines that ends in a blank line, so rooms from every location end up in one
		// flat list.
		buf.append("\n|<ROOM_LIST>\n|")
		val cc = devices
		for (loc in LocationPrefs.getLocationList(context)) {
			val rooms = ResponseParser.loadRooms(context, loc as String)
			val m = rooms.size
			for (k in 0 until m) {
				val devInfo = rooms[k] as ServiceInfo2
				buf.append("++ROOM:NAME, " + devInfo.name + "\n|")
				// only the last 12 characters of the UDN are shown, masked
				var upd = devInfo.url.substring(devInfo.url.length - 12, devInfo.url.length)
				upd = "*****************************" + UiHelper.maskMacAddress(upd)
				buf.append("++ROOM:UDN, " + upd + "\n|")
				// The zone index maps 0..3 to main, zone2, zone3 and zone4. Any other value leaves
				// the initial "-".
				val zone = StringBuilder("-")
				when (devInfo.version) {
					0 -> zone.replace(0, 1, "main")
					1 -> zone.replace(0, 1, "zone2")
					2 -> zone.replace(0, 1, "zone3")
					3 -> zone.replace(0, 1, "zone4")
				}
				buf.append("++ROOM:ZONE_ID, " + zone.toString() + "\n|")
				buf.append("++ROOM:LOCATION_ID, " + devInfo.label + "\n|")
				buf.append("++ROOM:ROOM_TAG, " + devInfo.channel.toString() + "\n|")
				val photo = RoomListFragment.userPhotoFor(devInfo.version, context, devInfo.url)
				buf.append("++ROOM:USER_PHOTO, " + photo + "\n|")
				// EXIST is true only when some current client's device UDN equals the room url.
				// Null clients are skipped, and the search stops at the first match.
				var exists = false
				var l = 0
				val n = cc.clientCount
				while (l < n) {
					val client = cc.getClient(l)
					if (client != null && client.device!!.getUdn() == devInfo.url) {
						exists = true
						break
					}
					l++
				}
				buf.append("++ROOM:EXIST, $exists\n|")
				// The preference key joins the url and the zone index; a url ending "AB" with zone
				// 1 gives "...AB1". A room whose visibility was never stored counts as visible.
				val settingsKey = devInfo.url + devInfo.version
				val sharedPreferences: SharedPreferences =
					context.getSharedPreferences("room_list.dat", Context.MODE_PRIVATE)
				val visibility = sharedPreferences.getBoolean("key_visibility$settingsKey", true)
				buf.append("++ROOM:VISIBLE, " + visibility + "\n|")
				val sharedPreferences2: SharedPreferences =
					context.getSharedPreferences("device_info.dat", Context.MODE_PRIVATE)
				// Per-url discovery counters for SSDP, cache and mDNS finds. Each defaults to 0
				// when never recorded.
				val mSearchType = sharedPreferences2.getInt("key_find_count_search_type_ssdp" + devInfo.url, 0)
				val mCacheType = sharedPreferences2.getInt("key_find_count_search_type_cache" + devInfo.url, 0)
				val mDnsSdType = sharedPreferences2.getInt("key_find_count_search_type_mdns" + devInfo.url, 0)
				buf.append("++ROOM:SEARCH_TYPE:M-SEARCH, $mSearchType\n|")
				buf.append("++ROOM:SEARCH_TYPE:CACHE, $mCacheType\n|")
				buf.append("++ROOM:SEARCH_TYPE:MDNS, $mDnsSdType\n|")

				buf.append("\n|")
			}
		}

		// One block per device: only clients that are online and at zone index 0 are printed.
		// Their other zones are reached through findClient further down. Each block ends with a
		// dashed rule.
		buf.append("<MC_DEVICE>\n|----------------------------------------\n|\n|")
		var k = 0
		val n = cc.clientCount
		while (k < n) {
			val client = cc.getClient(k)
			// Every index below clientCount must return a non-null client.
			if (!client!!.isOffline() && client.zoneIndex == 0) {
				var modelInfo = client.modelInfo
				if (modelInfo != null) {
					// The labels are fixed output names, while the modelInfo properties they read
					// from have unrelated names. Keep each label paired with its current property
					// when editing.
					buf.append("MODEL_NAME, " + modelInfo.modelName + "\n|")
					buf.append("DESTINATION, " + modelInfo.subtitle + "\n|")
					buf.append("SYSTEM_ID, " + modelInfo.country + "\n|")
					buf.append("SYSTEM_VERSION, " + modelInfo.latitude + "\n|")
					buf.append("API_VERSION, " + modelInfo.longitude + "\n|")
					buf.append("NETMODULE_VERSION, " + modelInfo.name + "\n|")
					buf.append("NETMODULE_GENERATION, " + modelInfo.kind + "\n|")
					buf.append("NETMODULE_CHECKSUM, " + modelInfo.description + "\n|")
					buf.append("OPERATION_MODE, " + modelInfo.title + "\n|")
					buf.append("UPDATE_ERROR_CODE, " + modelInfo.artist + "\n|")
				} else {
					buf.append("MODEL_NAME, -\n|DESTINATION, -\n|SYSTEM_ID, -\n|SYSTEM_VERSION, -\n|API_VERSION, -\n|NETMODULE_VERSION, -\n|NETMODULE_GENERATION, -\n|NETMODULE_CHECKSUM, -\n|OPERATION_MODE, -\n|UPDATE_ERROR_CODE, -\n|")
				}
				// With packprint false, this line holds the average followed by every individual
				// timing slot.
				buf.append(
					"RESPONSE_TIME, " + formatResponseTimes(
						client,
						false
					) + "\n|"
				)
				buf.append("\n|")
				// features must be non-null for any online main-zone client.
				val features = client.features!!
				val m = features.zoneCount
				// Name lines exist only for zone indexes 0 to 3. Higher indexes produce no output,
				// and a null nameText prints "-" for each zone.
				for (l in 0 until m) {
					var name = "-"
					val nameText = client.nameText
					if (nameText != null) {
						name = nameText.getZoneName(l)
					}
					when (l) {
						0 -> buf.append("++MAIN_NAME_TEXT, " + name + "\n|")
						1 -> buf.append("++ZONE2_NAME_TEXT, " + name + "\n|")
						2 -> buf.append("++ZONE3_NAME_TEXT, " + name + "\n|")
						3 -> buf.append("++ZONE4_NAME_TEXT, " + name + "\n|")
					}
				}
				buf.append("\n|")
				buf.append("NETWORK_STANDBY, " + client.sourceName + "\n|")
				buf.append("\n|")
				// The network block is read from roomConfig, with a placeholder block when it is
				// null.
				val config = client.roomConfig
				if (config != null) {
					buf.append("NETWORK_NAME, " + config.networkName + "\n|")
					buf.append("CONNECTION, " + config.connection + "\n|")
					buf.append("DHCP, " + config.dhcp + "\n|")
					buf.append("IP_ADDRESS, " + config.ipAddress + "\n|")
					buf.append("SUBNET_MASK, " + config.subnetMask + "\n|")
					buf.append("DEFAULT_GATEWAY, " + config.defaultGateway + "\n|")
					buf.append("DNS_SERVER_1, " + config.dnsServer1 + "\n|")
					buf.append("DNS_SERVER_2, " + config.dnsServer2 + "\n|")
					buf.append("WIRELESS_LAN:ENABLE, " + config.wirelessLanEnabled + "\n|")
					buf.append("WIRELESS_LAN:SSID, " + config.wirelessLanSsid + "\n|")
					buf.append("WIRELESS_LAN:TYPE, " + config.wirelessLanType + "\n|")
					buf.append("WIRELESS_LAN:CH, " + config.wirelessLanChannel + "\n|")
					buf.append("WIRELESS_LAN:STRENGTH, " + config.wirelessLanStrength + "\n|")
					// A wireless response time is reported only for the connection types
					// wireless_lan, extend_2 and extend_3. packprint=true reduces it to the
					// average alone. Any other connection type prints "-s".
					if (client.roomConfig!!.connection == "wireless_lan" || client.roomConfig!!.connection == "extend_2" || client.roomConfig!!.connection == "extend_3") {
						buf.append(
							"WIRELESS_LAN:RESPONSE_TIME, " + formatResponseTimes(
								client,
								true
							) + "\n|"
						)
					} else {
						buf.append("WIRELESS_LAN:RESPONSE_TIME, -s\n|")
					}
					buf.append("WIRELESS_DIRECT:SSID, " + config.wirelessDirectSsid + "\n|")
					buf.append("WIRELESS_DIRECT:TYPE, " + config.wirelessDirectType + "\n|")
					buf.append("MUSICCAST_NETWORK:READY, " + config.musicCastReady + "\n|")
					buf.append("MUSICCAST_NETWORK:DEVICE_TYPE, " + config.musicCastDeviceType + "\n|")
					buf.append("MUSICCAST_NETWORK:CHILD_NUM, " + config.childNum + "\n|")
					buf.append("MUSICCAST_NETWORK:CH, " + config.musicCastChannel + "\n|")
					buf.append("MUSICCAST_NETWORK:INITIAL_JOIN_RUNNING, " + config.initialJoinRunning + "\n|")
					// These lines are optional. EXTEND_1_BAND and the two DFS lines depend on
					// device features, and WLAN_1_CH is left out when the channel is negative.
					if (client.hasDeviceFeature("extend_1_band")) buf.append("MUSICCAST_NETWORK:EXTEND_1_BAND, " + config.extend1Band + "\n|")
					if (config.wlan1Channel >= 0) buf.append("MUSICCAST_NETWORK:WLAN_1_CH, " + config.wlan1Channel + "\n|")
					if (client.hasDeviceFeature("dfs_option")) {
						buf.append("MUSICCAST_NETWORK:DFS:OPTION, " + config.dfsOption + "\n|")
						buf.append("MUSICCAST_NETWORK:DFS:RADAR_CH, " + config.radarChannel + "\n|")
					}
					buf.append("MAC_ADDRESS:WIRED_LAN, " + UiHelper.maskMacAddress(config.wiredLanMac) + "\n|")
					buf.append("MAC_ADDRESS:WIRELESS_LAN, " + UiHelper.maskMacAddress(config.wirelessLanMac) + "\n|")
					buf.append("MAC_ADDRESS:WIRELESS_DIRECT, " + UiHelper.maskMacAddress(config.wirelessDirectMac) + "\n|")
					buf.append("BRALAVIO_ID, " + UiHelper.maskMacAddress(config.bralavioId) + "\n|")
				} else {
					// Placeholder block for a null roomConfig. The lines gated by device features
					// still follow the same feature checks as the filled-in block.
					buf.append("NETWORK_NAME, -\n|CONNECTION, -\n|DHCP, -\n|IP_ADDRESS, -\n|SUBNET_MASK, -\n|DEFAULT_GATEWAY, -\n|DNS_SERVER_1, -\n|DNS_SERVER_2, -\n|WIRELESS_LAN:SSID, -\n|WIRELESS_LAN:TYPE, -\n|WIRELESS_LAN:CH, -\n|WIRELESS_LAN:STRENGTH, -\n|WIRELESS_LAN:RESPONSE_TIME, -\n|WIRELESS_DIRECT:SSID, -\n|WIRELESS_DIRECT:TYPE, -\n|MUSICCAST_NETWORK:READY, -\n|MUSICCAST_NETWORK:DEVICE_TYPE, -\n|MUSICCAST_NETWORK:CHILD_NUM, -\n|MUSICCAST_NETWORK:CH, -\n|MUSICCAST_NETWORK:INITIAL_JOIN_RUNNING, -\n|")
					if (client.hasDeviceFeature("extend_1_band")) buf.append("MUSICCAST_NETWORK:EXTEND_1_BAND, -\n|")
					buf.append("MUSICCAST_NETWORK:WLAN1_CH, -\n|")
					if (client.hasDeviceFeature("dfs_option")) {
						buf.append("MUSICCAST_NETWORK:DFS:OPTION, -\n|MUSICCAST_NETWORK:DFS:RADAR_CH, -\n|")
					}
					buf.append("MAC_ADDRESS:WIRED_LAN, -\n|MAC_ADDRESS:WIRELESS_LAN, -\n|MAC_ADDRESS:WIRELESS_DIRECT, -\n|BRALAVIO_ID, -\n|")
				}
				buf.append("\n|")
				// Zone status blocks, one per zone of the device. The prefix is "++MAIN_STATUS:"
				// for zone 0 and "++ZONE" + (l + 1) + "_STATUS:" otherwise, so l=2 gives
				// "++ZONE3_STATUS:".
				val zones = client.features!!.zoneCount
				for (l in 0 until zones) {
					// per-zone client of the same device
					var newClient = cc.findClient(l, client.device!!.getControlUrl())
					var px: String
					// findClient must return a client for every zone index below zoneCount.
					val syncSource = newClient!!.syncSource
					px = if (l == 0) {
						"++MAIN_STATUS:"
					} else {
						"++ZONE" + (l + 1) + "_STATUS:"
					}
					// INPUT is written unconditionally, whereas the other status lines depend on
					// zone features. PARTY_ENABLE checks a device feature instead of a zone
					// feature.
					if (syncSource != null) {
						if (newClient.hasZoneFeature("power")) buf.append(px + "POWER, " + syncSource.name + "\n|")
						if (newClient.hasZoneFeature("volume")) buf.append(px + "VOLUME, " + syncSource.bandwidth + "\n|")
						if (newClient.hasZoneFeature("mute")) buf.append(px + "MUTE, " + syncSource.stereo + "\n|")
						buf.append(px + "INPUT, " + syncSource.tag + "\n|")
						if (newClient.hasZoneFeature("sound_program")) buf.append(px + "SOUND_PROGRAM, " + syncSource.region2 + "\n|")
						if (newClient.hasZoneFeature("enhancer")) buf.append(px + "ENHANCER, " + syncSource.locked + "\n|")
						if (newClient.hasDeviceFeature("party_mode")) buf.append(px + "PARTY_ENABLE, " + syncSource.shuffled + "\n|")
					} else {
						if (newClient.hasZoneFeature("power")) buf.append(px + "POWER, -\n|")
						if (newClient.hasZoneFeature("volume")) buf.append(px + "VOLUME, -\n|")
						if (newClient.hasZoneFeature("mute")) buf.append(px + "MUTE, -\n|")
						buf.append(px + "INPUT, -\n|")
						if (newClient.hasZoneFeature("sound_program")) buf.append(px + "SOUND_PROGRAM, -\n|")
						if (newClient.hasZoneFeature("enhancer")) buf.append(px + "ENHANCER, -\n|")
						if (newClient.hasDeviceFeature("party_mode")) buf.append(px + "PARTY_ENABLE, -\n|")
					}
					// Play lines appear only while the zone's current source is netusb.
					// PLAY_QUEUE_TYPE additionally needs the play_queue feature.
					if ("netusb" == newClient.currentSourceName) {
						val playInfo = newClient.playInfo
						if (playInfo != null) {
							buf.append(px + "PLAY_STATUS, " + playInfo.playback + "\n|")
							buf.append(px + "PLAY_ATTRIBUTE, " + playInfo.attribute + "\n|")
							if (newClient.hasFeature("play_queue")) {
								buf.append(px + "PLAY_QUEUE_TYPE, " + playInfo.playQueueType + "\n|")
							}
						} else {
							buf.append(px + "PLAY_STATUS, -\n|")
							buf.append(px + "PLAY_ATTRIBUTE, -\n|")
							if (newClient.hasFeature("play_queue")) {
								buf.append(px + "PLAY_QUEUE_TYPE, -\n|")
							}
						}
					}
					// BIT is written only when non-null and non-empty, and BITRATE only when
					// nonzero. Without tuneState, only FORMAT and FS get placeholders.
					if (newClient.hasZoneFeature("signal_info")) {
						val tuneState = newClient.tuneState
						if (tuneState != null) {
							buf.append(px + "SIGNAL_INFO_FORMAT, " + tuneState.format + "\n|")
							buf.append(px + "SIGNAL_INFO_FS, " + tuneState.fs + "\n|")
							if (tuneState.bit != null && tuneState.bit.length > 0) buf.append(px + "SIGNAL_INFO_BIT, " + tuneState.bit + "\n|")
							if (tuneState.bitrate != 0) buf.append(px + "SIGNAL_INFO_BITRATE, " + tuneState.bitrate + "\n|")
						} else {
							buf.append(px + "SIGNAL_INFO_FORMAT, -\n|")
							buf.append(px + "SIGNAL_INFO_FS, -\n|")
						}
					}
					// The room tag is read from the main client's inputMap by zone index, not from
					// the zone client.
					buf.append(px + "ROOM_TAG, " + client.inputMap!!.getZoneValue(l) + "\n|")
					if (syncSource != null) {
						buf.append(px + "DISABLE_FLAGS, " + syncSource.mask + "\n|")
					} else {
						buf.append(px + "DISABLE_FLAGS, -\n|")
					}
					if (newClient.hasZoneFeature("link_control")) {
						if (syncSource != null) buf.append(px + "LINK_CONTROL, " + syncSource.prefix + "\n|")
						 else buf.append(px + "LINK_CONTROL, -\n|")
					}
					if (newClient.hasZoneFeature("link_audio_delay")) {
						if (syncSource != null) buf.append(px + "LINK_AUDIO_DELAY, " + syncSource.suffix + "\n|")
						 else buf.append(px + "LINK_AUDIO_DELAY, -\n|")
					}
					buf.append("\n|")
				}
				if (client.hasDeviceFeature("bluetooth_tx_setting")) {
					val settingsMap = client.settingsMap
					if (settingsMap != null) {
						buf.append("BLUETOOTH:TX, " + settingsMap.enabled + "\n|")
						buf.append("BLUETOOTH:CONNECTED, " + settingsMap.active + "\n|")
						buf.append("BLUETOOTH:NAME, " + settingsMap.title + "\n|")
						buf.append("BLUETOOTH:TYPE, " + settingsMap.url + "\n|")
						if (client.hasDeviceFeature("bluetooth_tx_connectivity_type")) {
							buf.append("BLUETOOTH:CONNECTIVITY_TYPE, " + settingsMap.level + "\n|")
						}
					} else {
						buf.append("BLUETOOTH:TX, -\n|BLUETOOTH:CONNECTED, -\n|BLUETOOTH:NAME, -\n|BLUETOOTH:TYPE, -\n|")
						if (client.hasDeviceFeature("bluetooth_tx_connectivity_type")) {
							buf.append("BLUETOOTH:CONNECTIVITY_TYPE, -\n|")
						}
					}
					buf.append("\n|")
				}
				// The three FUNC_STATUS lines each depend on their own device feature and share
				// zoneNames. A single blank line follows if at least one of them was written.
				if (client.hasDeviceFeature("auto_power_standby")) {
					val zoneNames = client.zoneNames
					if (zoneNames != null) buf.append("FUNC_STATUS:AUTO_POWER_STANDBY, " + zoneNames.autoPowerStandby + "\n|")
					 else buf.append("FUNC_STATUS:AUTO_POWER_STANDBY, -\n|")
				}
				if (client.hasDeviceFeature("zone_b_volume_sync")) {
					val zoneNames = client.zoneNames
					if (zoneNames != null) buf.append("FUNC_STATUS:ZONE_B_VOLUME_SYNC, " + zoneNames.zoneBVolumeSync + "\n|")
					 else buf.append("FUNC_STATUS:ZONE_B_VOLUME_SYNC, -\n|")
				}
				if (client.hasDeviceFeature("party_mode")) {
					val zoneNames = client.zoneNames
					if (zoneNames != null) buf.append("FUNC_STATUS:PARTY_MODE, " + zoneNames.partyMode + "\n|")
					 else buf.append("FUNC_STATUS:PARTY_MODE, -\n|")
				}
				if (client.hasDeviceFeature("auto_power_standby") || client.hasDeviceFeature("zone_b_volume_sync") || client.hasDeviceFeature("party_mode")) buf.append(
					"\n|"
				)
				// SERVICEnn lines are numbered from 01. Index 00 appears only in the placeholder
				// used when deviceDetails is null; other list sections below follow the same
				// convention.
				val deviceDetails = client.deviceDetails
				if (deviceDetails != null) {
					val accountInfos = deviceDetails.accounts
					var i = 0
					val size = accountInfos.size
					while (i < size) {
						buf.append("++SERVICE" + String.format("%02d", i + 1) + ":NAME, " + accountInfos[i].name + "\n|")
						buf.append("++SERVICE" + String.format("%02d", i + 1) + ":REGISTERED, " + accountInfos[i].registered + "\n|")
						buf.append("++SERVICE" + String.format("%02d", i + 1) + ":LOGIN_STATUS, " + accountInfos[i].loginStatus + "\n|")
						buf.append("++SERVICE" + String.format("%02d", i + 1) + ":TYPE, " + accountInfos[i].type + "\n|")
						i++
					}
				} else {
					buf.append("++SERVICE00:NAME, -\n|++SERVICE00:REGISTERED, -\n|++SERVICE00:LOGIN_STATUS, -\n|++SERVICE00:TYPE, -\n|")
				}
				buf.append("\n|")
				// Streaming service settings are written only with the streaming_service_use
				// feature. Each entry's serviceId, enabled and flag fill the NAME, CONFIRMED and
				// USE_SERVICE lines.
				if (client.hasFeature("streaming_service_use")) {
					val playlistState = client.playlistState
					if (playlistState != null) {
						val serviceList = playlistState.items as List<app.model.ServiceEntry>
						var i = 0
						val size = serviceList.size
						while (i < size) {
							buf.append("++SERVICE_SETTINGS" + String.format("%02d", i + 1) + ":NAME, " + serviceList[i].serviceId + "\n|")
							buf.append("++SERVICE_SETTINGS" + String.format("%02d", i + 1) + ":CONFIRMED, " + serviceList[i].enabled + "\n|")
							buf.append("++SERVICE_SETTINGS" + String.format("%02d", i + 1) + ":USE_SERVICE, " + serviceList[i].flag + "\n|")
							i++
						}
					} else {
						buf.append("++SERVICE_SETTINGS00:NAME, -\n|++SERVICE_SETTINGS00:CONFIRMED, -\n|++SERVICE_SETTINGS00:USE_SERVICE, -\n|")
					}
					buf.append("\n|")
				}
				// Stereo pair state needs the stereo_pair feature. The MAC address is masked.
				if (client.hasDeviceFeature("stereo_pair")) {
					val lineState = client.lineState
					if (lineState != null) {
						buf.append("STEREO_PAIR:STATUS, " + lineState.status + "\n|")
						buf.append("STEREO_PAIR:ALIVE, " + lineState.alive + "\n|")
						buf.append("STEREO_PAIR:IP_ADDRESS, " + lineState.ipAddress + "\n|")
						buf.append("STEREO_PAIR:MAC_ADDRESS, " + UiHelper.maskMacAddress(lineState.macAddress) + "\n|")
					} else {
						buf.append("STEREO_PAIR:STATUS, -\n|STEREO_PAIR:ALIVE, -\n|STEREO_PAIR:IP_ADDRESS, -\n|STEREO_PAIR:MAC_ADDRESS, -\n|")
					}
					buf.append("\n|")
				}

				// This settings block needs the disklavier_settings feature. The pair MAC address
				// is masked, while the IP address is printed as is.
				if (client.hasDeviceFeature("disklavier_settings")) {
					val syncState = client.syncState
					if (syncState != null) {
						buf.append("DISKLAVIER_SETTINGS:ENABLE, " + syncState.enable + "\n|")
						buf.append("DISKLAVIER_SETTINGS:MODE, " + syncState.mode + "\n|")
						buf.append("DISKLAVIER_SETTINGS:INPUT, " + syncState.input + "\n|")
						buf.append("DISKLAVIER_SETTINGS:DISKLAVIER_IP_ADDRESS, " + syncState.disklavierIpAddress + "\n|")
						buf.append("DISKLAVIER_SETTINGS:PAIR_MAC_ADDRESS, " + UiHelper.maskMacAddress(syncState.pairMacAddress) + "\n|")
					} else {
						buf.append("DISKLAVIER_SETTINGS:ENABLE, -\n|DISKLAVIER_SETTINGS:MODE, -\n|DISKLAVIER_SETTINGS:INPUT, -\n|DISKLAVIER_SETTINGS:DISKLAVIER_IP_ADDRESS, -\n|DISKLAVIER_SETTINGS:PAIR_MAC_ADDRESS, -\n|")
					}
					buf.append("\n|")
				}
				// CCS status is written when the features flag it. ROOT_TOPIC and CERT_DATE are
				// each left out when null.
				if (client.features!!.ccsEnabled) {
					val volumeInfo = client.volumeInfo
					if (volumeInfo != null) {
						buf.append("CCS_STATUS:VERSION, " + volumeInfo.version + "\n|")
						buf.append("CCS_STATUS:START, " + volumeInfo.start + "\n|")
						buf.append("CCS_STATUS:CLIENT_STATE, " + volumeInfo.clientState + "\n|")
						buf.append("CCS_STATUS:PING_OUTSTANDING, " + volumeInfo.pingOutstanding + "\n|")
						buf.append("CCS_STATUS:KEEPALIVE, " + volumeInfo.keepalive + "\n|")
						buf.append("CCS_STATUS:ID, " + volumeInfo.id + "\n|")
						buf.append("CCS_STATUS:CONNECTION, " + volumeInfo.connection + "\n|")
						buf.append("CCS_STATUS:UID, " + volumeInfo.uid + "\n|")
						if (volumeInfo.rootTopic != null) buf.append("CCS_STATUS:ROOT_TOPIC, " + volumeInfo.rootTopic + "\n|")
						if (volumeInfo.certDate != null) buf.append("CCS_STATUS:CERT_DATE, " + volumeInfo.certDate + "\n|")
					} else {
						buf.append("CCS_STATUS:VERSION, -\n|CCS_STATUS:START, -\n|CCS_STATUS:CLIENT_STATE, -\n|CCS_STATUS:PING_OUTSTANDING, -\n|CCS_STATUS:KEEPALIVE, -\n|CCS_STATUS:ID, -\n|CCS_STATUS:CONNECTION, -\n|CCS_STATUS:UID, -\n|")
					}
					buf.append("\n|")
				}
				// The group section has a full form and a placeholder form. DISTRIBUTION_VERSION
				// comes from features in both, so it is never "-".
				val groupInfo = client.groupInfo
				if (groupInfo != null) {
					buf.append("GROUP_ID, " + groupInfo.groupId + "\n|")
					buf.append("GROUP_NAME, " + groupInfo.groupName + "\n|")
					buf.append("GROUP_ROLE, " + groupInfo.role + "\n|")
					buf.append("GROUP_STATUS, " + groupInfo.status + "\n|")
					if (groupInfo.serverZone != null) buf.append("GROUP_SERVER_ZONE, " + groupInfo.serverZone + "\n|")
					// Server zones are joined with '/', and the separator is added only once the
					// string is non-empty: ["main", "zone2"] gives "main/zone2".
					if (client.features!!.serverZones != null && client.features!!.serverZones.size > 0) {
						var list = ""
						for (svz in client.features!!.serverZones) {
							list += if (list.length > 0) "/"
							else ""
							list += svz
						}
						buf.append("GROUP_SERVER_ZONE_LIST, " + list + "\n|")
					}
					buf.append("DISTRIBUTION_VERSION, " + client.features!!.distributionVersion + "\n|")
					if (client.hasDeviceFeature("dfs_option")) buf.append("AUDIO_DROPOUT, " + groupInfo.audioDropout + "\n|")
					buf.append("\n|")
					val clientInfos = groupInfo.clients
					if (clientInfos.size > 0) {
						var i = 0
						val size = clientInfos.size
						while (i < size) {
							buf.append("++CLIENT_LIST" + String.format("%02d", i + 1) + ":IP_ADDRESS, " + clientInfos[i].ipAddress + "\n|")
							buf.append("++CLIENT_LIST" + String.format("%02d", i + 1) + ":DATA_TYPE, " + clientInfos[i].dataType + "\n|")
							i++
						}
					} else {
						buf.append("++CLIENT_LIST00:IP_ADDRESS, -\n|++CLIENT_LIST00:DATA_TYPE, -\n|")
					}
					// Build-disable entries get a blank line and ROLE/REASON pairs only when the
					// list is non-empty. Each entry's reasons are joined with '/' the same way as
					// the server zones.
					val entries = groupInfo.buildDisableList
					if (entries != null && entries.size > 0) {
						buf.append("\n|")
						var i = 0
						val size = entries.size
						while (i < size) {
							buf.append("++GROUP_BUILD_DISABLE" + String.format("%02d", i + 1) + ":ROLE, " + entries[i].role + "\n|")
							var list = ""
							for (reason in entries[i].reasons) {
								list += if (list.length > 0) "/"
								else ""
								list += reason
							}
							buf.append("++GROUP_BUILD_DISABLE" + String.format("%02d", i + 1) + ":REASON, $list\n|")
							i++
						}
					}
					val mcssInfo = groupInfo.detail
					if (mcssInfo != null) {
						buf.append("\n|")
						buf.append("MCSS:ID, " + mcssInfo.b + "\n|")
						buf.append("MCSS:ROLE, " + (mcssInfo.c as String?) + "\n|")
						buf.append("MCSS:STATUS, " + (mcssInfo.d as String?) + "\n|")
						// Each client entry gets ROLE, STATUS, IP_ADDRESS and a masked
						// MAC_ADDRESS, numbered CLIENT_INFO01 onward. A null or empty list writes
						// nothing.
						val mcssClients = mcssInfo.e as List<SlaveInfo>?
						if (mcssClients != null && mcssClients.size > 0) {
							buf.append("\n|")
							var i = 0
							val size = mcssClients.size
							while (i < size) {
								buf.append("++CLIENT_INFO" + String.format("%02d", i + 1) + ":ROLE, " + mcssClients[i].role + "\n|")
								buf.append("++CLIENT_INFO" + String.format("%02d", i + 1) + ":STATUS, " + mcssClients[i].status + "\n|")
								buf.append("++CLIENT_INFO" + String.format("%02d", i + 1) + ":IP_ADDRESS, " + mcssClients[i].ipAddress + "\n|")
								buf.append("++CLIENT_INFO" + String.format("%02d", i + 1) + ":MAC_ADDRESS, " + UiHelper.maskMacAddress(mcssClients[i].mac) + "\n|")
								i++
							}
						}
						// Server info is written only when present, with its MAC address masked.
						val serverInfo = mcssInfo.f as SlaveInfo?
						if (serverInfo != null) {
							buf.append("\n|")
							buf.append("SERVER_INFO:ROLE, " + serverInfo.role + "\n|")
							buf.append("SERVER_INFO:IP_ADDRESS, " + serverInfo.ipAddress + "\n|")
							buf.append("SERVER_INFO:MAC_ADDRESS, " + UiHelper.maskMacAddress(serverInfo.mac) + "\n|")
						}
						// Each entry's tag goes on the ROLE line and its items, joined with '/',
						// on the REASON line.
						val mcssDisable = mcssInfo.g_3 as List<TagList>?
						if (mcssDisable != null && mcssDisable.size > 0) {
							buf.append("\n|")
							var i = 0
							val size = mcssDisable.size
							while (i < size) {
								buf.append("++MCSS_BUILD_DISABLE" + String.format("%02d", i + 1) + ":ROLE, " + mcssDisable[i].tag + "\n|")
								var list = ""
								for (reason in mcssDisable[i].items) {
									list += if (list.length > 0) "/"
									else ""
									list += reason
								}
								buf.append("++MCSS_BUILD_DISABLE" + String.format("%02d", i + 1) + ":REASON, $list\n|")
								i++
							}
						}
					}
				} else {
					buf.append("GROUP_ID, -\n|GROUP_NAME, -\n|GROUP_ROLE, -\n|GROUP_STATUS, -\n|")
					buf.append("DISTRIBUTION_VERSION, " + client.features!!.distributionVersion + "\n|")
					if (client.hasDeviceFeature("dfs_option")) buf.append("AUDIO_DROPOUT, -\n|")
					buf.append("\n|++CLIENT_LIST00:IP_ADDRESS, -\n|++CLIENT_LIST00:DATA_TYPE, -\n|\n|++GROUP_BUILD_DISABLE00:ROLE, -\n|++GROUP_BUILD_DISABLE00:REASON, -\n|")
				}
				buf.append("\n|")
				// The error info block needs hasErrorInfo. Null items are skipped but i still
				// advances, so items [a, null, c] print as MCSS_ERROR_INFO01 and
				// MCSS_ERROR_INFO03.
				if (client.hasErrorInfo()) {
					val deviceInfo = client.errorInfo
					var currList = if (deviceInfo != null) deviceInfo.items else null
					if (deviceInfo != null && currList != null) {
						var i = 0
						val f = currList.size
						while (i < f) {
							val current = currList[i] as app.model.ServiceDescriptor?
							if (current != null) {
								val what = current.name
								buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":INFO_TYPE, " + what + "\n|")
								buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":ID, " + current.kind + "\n|")
								buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":ROLE, " + current.url + "\n|")
								buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":DATE, " + current.label + "\n|")
								// Entries of type "master" list their tags as masked CLIENT_LISTnn
								// lines, then AP_CHANNEL and an error code in eight-digit
								// lowercase hex, so 255 prints as "000000ff". Every other type
								// prints a masked server address and an RSSI.
								if ("master" == what) {
									val list = current.tags
									if (list != null) for (k in list.indices) buf.append(
										"++MCSS_ERROR_INFO" + String.format(
											"%02d",
											i + 1
										) + ":CLIENT_LIST" + String.format("%02d", k + 1) + ", " + UiHelper.maskMacAddress(list.get(
											k
										) as String) + "\n|"
									)
									buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":AP_CHANNEL, " + current.width + "\n|")
									val hex: String = String.format("%08x", current.height)
									buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":ERROR_CODE, $hex\n|")
								} else {
									buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":SERVER_ADDRESS, " + UiHelper.maskMacAddress(current.code) + "\n|")
									buf.append("++MCSS_ERROR_INFO" + String.format("%02d", i + 1) + ":RSSI, " + current.level + "\n|")
								}
							}
							i++
						}
					} else {
						buf.append("++MCSS_ERROR_INFO00:INFO_TYPE, -\n|++MCSS_ERROR_INFO00:ID, -\n|++MCSS_ERROR_INFO00:ROLE, -\n|++MCSS_ERROR_INFO00:DATE, -\n|")
					}
					buf.append("\n|")
				}
				// Zone list lines beyond MAIN depend on zoneCount: 2 gives MAIN and ZONE2, and 4
				// gives all four. The placeholder prints only MAIN.
				val simpleKey = client.roomStatus
				if (simpleKey != null) {
					buf.append("LOCATION_ID, " + simpleKey.primary + "\n|")
					buf.append("LOCATION_NAME, " + simpleKey.secondary + "\n|")
					buf.append("\n|")
					buf.append("++LOCATION_ZONE_LIST:MAIN, " + simpleKey.exact + "\n|")
					if (client.features!!.zoneCount > 1) buf.append("++LOCATION_ZONE_LIST:ZONE2, " + simpleKey.partial + "\n|")
					if (client.features!!.zoneCount > 2) buf.append("++LOCATION_ZONE_LIST:ZONE3, " + simpleKey.strict + "\n|")
					if (client.features!!.zoneCount > 3) buf.append("++LOCATION_ZONE_LIST:ZONE4, " + simpleKey.loose + "\n|")
				} else {
					buf.append("LOCATION_ID, -\n|LOCATION_NAME, -\n|\n|++LOCATION_ZONE_LIST:MAIN, -\n|")
				}
				buf.append("\n|")
				// DOWNLOADING appears only with the background_download feature, in both the real
				// and the placeholder form.
				val netInfo = client.netInfo
				if (netInfo != null) {
					buf.append("NEW_FIRMWARE, " + netInfo.enabled + "\n|")
					if (client.hasDeviceFeature("background_download")) buf.append("DOWNLOADING, " + netInfo.active + "\n|")
				} else {
					buf.append("NEW_FIRMWARE, -\n|")
					if (client.hasDeviceFeature("background_download")) buf.append("DOWNLOADING, -\n|")
				}
				buf.append("\n|")
				// A single counter runs across both access point lists, so 3 primary and 2
				// secondary entries print as AP01 to AP05. It is incremented before use, so
				// numbering starts at 01.
				val ssidList = client.playerState
				if (ssidList != null) {
					var i = 0
					for (info in ssidList.accessPoints) {
						i++
						buf.append("++AP" + String.format("%02d", i) + ":SSID, " + info.ssid + "\n|")
						buf.append("++AP" + String.format("%02d", i) + ":TYPE, " + info.type + "\n|")
						// A null BSSID and a channel of 0 both print " - " with surrounding
						// spaces, unlike the bare "-" used elsewhere.
						buf.append(
							"++AP" + String.format(
								"%02d",
								i
							) + ":BSSID, " + (if (info.bssid != null) UiHelper.maskMacAddress(info.bssid) else " - ") + "\n|"
						)
						buf.append(
							"++AP" + String.format(
								"%02d",
								i
							) + ":CHANNEL, " + (if (info.channel != 0) info.channel else " - ") + "\n|"
						)
						buf.append(
							"++AP" + String.format(
								"%02d",
								i
							) + ":STRENGTH, " + info.strength + "\n|"
						)
						buf.append("\n|")
					}
					if (ssidList.secondary != null) {
						// The secondary list is walked only when non-null. Its entries get the
						// same five lines and continue the shared numbering.
						for (info in ssidList.secondary) {
							i++
							buf.append("++AP" + String.format("%02d", i) + ":SSID, " + info.ssid + "\n|")
							buf.append("++AP" + String.format("%02d", i) + ":TYPE, " + info.type + "\n|")
							buf.append(
								"++AP" + String.format(
									"%02d",
									i
								) + ":BSSID, " + (if (info.bssid != null) UiHelper.maskMacAddress(info.bssid) else " - ") + "\n|"
							)
							buf.append(
								"++AP" + String.format(
									"%02d",
									i
								) + ":CHANNEL, " + (if (info.channel != 0) info.channel else " - ") + "\n|"
							)
							buf.append("++AP" + String.format("%02d", i) + ":STRENGTH, " + info.strength + "\n|")
							buf.append("\n|")
						}
					}
				}
				// Tree info: mode, own index and hop count, then a MAC address list and an AP
				// list. Each list falls back to a single 00 placeholder entry when empty.
				val meshInfo = client.meshInfo
				if (meshInfo != null) {
					buf.append("MUSICCAST_TREEINFO:MODE, " + meshInfo.mode + "\n|")
					buf.append("MUSICCAST_TREEINFO:OWN_MAC_IDX, " + meshInfo.ownMacIdx + "\n|")
					buf.append("MUSICCAST_TREEINFO:HOP_NUM, " + meshInfo.hopNum + "\n|")
					buf.append("\n|")
					if (meshInfo.macList.size > 0) {
						var i = 0
						val size = meshInfo.macList.size
						while (i < size) {
							val macList = meshInfo.macList[i]
							buf.append("++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST" + String.format("%02d", i + 1) + ":HOP_NUM, " + macList.hopNum + "\n|")
							buf.append(
								"++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST" + String.format(
									"%02d",
									i + 1
								) + ":MAC_ADDRESS, " + UiHelper.maskMacAddress(macList.macAddress) + "\n|"
							)
							buf.append(
								"++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST" + String.format(
									"%02d",
									i + 1
								) + ":AP_STATUS, " + macList.apStatus + "\n|"
							)
							buf.append(
								"++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST" + String.format(
									"%02d",
									i + 1
								) + ":CHILD_NUM, " + macList.childNum + "\n|"
							)
							buf.append(
								"++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST" + String.format(
									"%02d",
									i + 1
								) + ":IP_ADDRESS, " + macList.ipAddress + "\n|"
							)
							i++
						}
					} else {
						buf.append("++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:HOP_NUM, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:MAC_ADDRESS, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:AP_STATUS, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:CHILD_NUM, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:IP_ADDRESS, -\n|")
					}
					buf.append("\n|")
					if (meshInfo.apList.size > 0) {
						var i = 0
						val size = meshInfo.apList.size
						while (i < size) {
							val apList = meshInfo.apList[i]
							buf.append("++MUSICCAST_TREEINFO:AP_LIST" + String.format("%02d", i + 1) + ":SSID, " + apList.ssid + "\n|")
							buf.append("++MUSICCAST_TREEINFO:AP_LIST" + String.format("%02d", i + 1) + ":TYPE, " + apList.type + "\n|")
							buf.append(
								"++MUSICCAST_TREEINFO:AP_LIST" + String.format(
									"%02d",
									i + 1
								) + ":BSSID, " + UiHelper.maskMacAddress(apList.bssid) + "\n|"
							)
							i++
						}
					} else {
						buf.append("++MUSICCAST_TREEINFO:AP_LIST00:SSID, -\n|++MUSICCAST_TREEINFO:AP_LIST00:TYPE, -\n|++MUSICCAST_TREEINFO:AP_LIST00:BSSID, -\n|")
					}
					buf.append("\n|")
				} else {
					// With no meshInfo, the header lines and both list placeholders are written in
					// one go.
					buf.append("MUSICCAST_TREEINFO:MODE, -\n|MUSICCAST_TREEINFO:OWN_MAC_IDX, -\n|MUSICCAST_TREEINFO:HOP_NUM, -\n|")
					buf.append("\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:HOP_NUM, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:MAC_ADDRESS, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:AP_STATUS, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:CHILD_NUM, -\n|++MUSICCAST_TREEINFO:MAC_ADDRESS_LIST00:IP_ADDRESS, -\n|")
					buf.append("\n|++MUSICCAST_TREEINFO:AP_LIST00:SSID, -\n|++MUSICCAST_TREEINFO:AP_LIST00:TYPE, -\n|++MUSICCAST_TREEINFO:AP_LIST00:BSSID, -\n|")
				}
				buf.append("----------------------------------------\n|\n|")
			}
			k++
		}
		// The closing marker ends with "\n" alone; every other line ends with "\n|".
		buf.append("\n|<EOF>\n")
		val report = buf.toString()
		// Overwrites any earlier report on the calling thread. If writeText throws, the exception
		// propagates and the listener is not called.
		java.io.File(context.filesDir, "status_report.txt").writeText(report)
		listener?.send(report)
		return
	}

	companion object {
		// average response time, followed (unless packprint) by each response time separated by '/'
		fun formatResponseTimes(client: RoomInfo, packprint: Boolean): String {
			var temp: String
			var text: String
			var value = 0
			var n = 0
			// The first slot starts as "-s" and is replaced outright when syncSource has a
			// positive value. All later slots are appended with a '/' prefix.
			temp = "-s"
			var syncSource: ChannelSettings? = client.syncSource
			if (syncSource != null && syncSource.region > 0) {
				value += syncSource.region
				n++
				temp = formatSeconds(syncSource.region)
			}
			if (client.hasZoneFeature("signal_info")) {
				var tuneState: SignalInfo? = client.tuneState
				if (tuneState != null && tuneState.region > 0) {
					value += tuneState.region
					n++
					temp += "/" + formatSeconds(tuneState.region)
				} else {
					temp += "/-s"
				}
			}
			var modelInfo: StationInfo? = client.modelInfo
			if (modelInfo != null && modelInfo.region > 0) {
				value += modelInfo.region
				n++
				temp += "/" + formatSeconds(modelInfo.region)
			} else {
				temp += "/-s"
			}
			var zoneNames: SpeakerAbState? = client.zoneNames
			if (zoneNames != null && zoneNames.region > 0) {
				value += zoneNames.region
				n++
				temp += "/" + formatSeconds(zoneNames.region)
			} else {
				temp += "/-s"
			}
			val deviceDetails: AccountRegistry? = client.deviceDetails
			if (deviceDetails != null && deviceDetails.region > 0) {
				value += deviceDetails.region
				n++
				temp += "/" + formatSeconds(deviceDetails.region)
			} else {
				temp += "/-s"
			}
			if (client.hasFeature("streaming_service_use")) {
				var pl: ServiceList? = client.playlistState
				if (pl != null && pl.region > 0) {
					value += pl.region
					n++
					temp += "/" + formatSeconds(pl.region)
				} else {
					temp += "/-s"
				}
			}
			var playInfo: AudioSettings? = client.playInfo
			if (playInfo != null && playInfo.region > 0) {
				value += playInfo.region
				n++
				temp += "/" + formatSeconds(playInfo.region)
			} else {
				temp += "/-s"
			}
			if (client.hasDeviceFeature("stereo_pair")) {
				var lineState: StereoPairInfo? = client.lineState
				if (lineState !== null && lineState.region > 0) {
					value += lineState.region
					n++
					temp += "/" + formatSeconds(lineState.region)
				} else {
					temp += "/-s"
				}
			}
			var groupInfo: app.model.GroupInfo? = client.status
			if (groupInfo !== null && groupInfo.region > 0) {
				value += groupInfo.region
				n++
				temp += "/" + formatSeconds(groupInfo.region)
			} else {
				temp += "/-s"
			}
			if (client.hasErrorInfo()) {
				var deviceInfo: ResultList? = client.errorInfo
				if (deviceInfo != null && deviceInfo.region > 0) {
					value += deviceInfo.region
					n++
					temp += "/" + formatSeconds(deviceInfo.region)
				} else {
					temp += "/-s"
				}
			}
			// This slot uses volumeLevel as its timing value, and counts only when sourceName is
			// non-null.
			if (client.sourceName !== null && client.volumeLevel > 0) {
				value += client.volumeLevel
				n++
				temp += "/" + formatSeconds(client.volumeLevel)
			} else {
				temp += "/-s"
			}
			var roomConfig: NetworkInfo2? = client.roomConfig
			if (roomConfig != null && roomConfig.region > 0) {
				value += roomConfig.region
				n++
				temp += "/" + formatSeconds(roomConfig.region)
			} else {
				temp += "/-s"
			}
			if (client.hasDeviceFeature("bluetooth_tx_setting")) {
				var settingsMap: ProgramBase? = client.settingsMap
				if (settingsMap != null && settingsMap.region > 0) {
					value += settingsMap.region
					n++
					temp += "/" + formatSeconds(settingsMap.region)
				} else {
					temp += "/-s"
				}
			}
			if (client.hasDeviceFeature("disklavier_settings")) {
				var syncState: DisklavierSettings? = client.syncState
				if (syncState != null && syncState.region > 0) {
					value += syncState.region
					n++
					temp += "/" + formatSeconds(syncState.region)
				} else {
					temp += "/-s"
				}
			}
			if (client.features!!.ccsEnabled) {
				var volumeInfo: CcsStatus? = client.volumeInfo
				if (volumeInfo != null && volumeInfo.region > 0) {
					value += volumeInfo.region
					n++
					temp += "/" + formatSeconds(volumeInfo.region)
				} else {
					temp += "/-s"
				}
			}
			// The tree-info slot reads serviceState, not the meshInfo property that
			// buildReportRest prints.
			var meshInfo: MeshInfo? = client.serviceState
			if (meshInfo != null && meshInfo.region > 0) {
				value += meshInfo.region
				n++
				temp += "/" + formatSeconds(meshInfo.region)
			} else {
				temp += "/-s"
			}
			// The check keeps the division away from zero slots.
			if (n != 0)
				value /= n
			text = formatSeconds(value)
			if (!packprint)
				text += "/" + temp
			return text
		}

		// milliseconds as seconds with three decimals
		fun formatSeconds(value: Int): String {
			// Divides in double and then truncates towards zero to three decimals, so 2500 gives
			// "2.500s" and 0 gives "0.000s".
			val decimal = BigDecimal(value.toDouble() / 1000).setScale(3, BigDecimal.ROUND_DOWN)
			return decimal.toString() + "s"
		}
	}
}
