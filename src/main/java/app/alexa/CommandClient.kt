/*
 * Turns a numeric command code plus an optional zone and value into an HttpURLConnection aimed at
 * a device or account server. Each create method picks a path in a `when` table, resolves it
 * against the base URL with `resolveUrl`, opens the connection, sets timeouts through
 * `applyTimeouts`, and adds headers built from the shared `userAgent` and `appPort` fields. The
 * POST method also builds a body, either as JSON or as the raw value, encrypts it when the base
 * URL contains "/secure/", and writes it before returning. Set the three fields before creating
 * connections, since each call reads their current values. A null return means the request could
 * not be built.
 */
package app.alexa

import app.parser.PayloadCipher
import app.reporting.LocationPrefs
import app.util.HelperString
import java.io.DataOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds HTTP connections for device commands. It picks the path fragment for
 * the command, resolves it against the device base URL, opens the HTTP
 * connection (GET or POST) and applies command-specific timeouts.
 */
class CommandClient {

    /** Read timeout for commands without a specific one, in milliseconds. */
    var readTimeout: Int = 0

    /** Value of the X-AppPort header; sent only when positive. */
    @JvmField
    var appPort: Int = 0

    /** Value of the User-Agent and X-AppName headers, if any. */
    @JvmField
    var userAgent: String? = null

    /**
     * Build a fresh GET connection for the given [code]. The returned
     * connection is not connected yet; the caller invokes `connect()`.
     */
    fun createGetConnection(
        code: Int,
        baseUrl: String?,
        zone: String?,
        value: String?
    ): HttpURLConnection? {
        // A null or empty base URL stops the call before any path is chosen, so no connection
        // object is created.
        if (baseUrl == null || baseUrl == "") return null

        // Only the Spotify account reset replaces the base URL.
        var base: String = baseUrl

        val path: String? = when (code) {
            // System
            0x1001 -> "system/getDeviceInfo"
            0x1002 -> "system/getFeatures"
            0x1003 -> "system/getNetworkStatus"
            // These three codes produce identical requests here, because none of them has its own
            // timeout case.
            0x1004, 0x1017, 0x1028 -> "system/setNetworkStandby" + HelperString.buildQuery("standby", value!!)
            0x1005, 0x1026, 0x1029 -> "system/getNetworkStandby"
            // The id query is added only when value is non-null, so a null value asks for the path
            // without parameters.
            0x1007 -> "system/getNameText" + (if (value != null) HelperString.buildQuery("id", value) else "")
            0x1008 -> "system/sendIrCode" + HelperString.buildQuery("code", value!!)
            0x1009 -> "system/isNewFirmwareAvailable" + HelperString.buildQuery("type", "network")
            0x100A -> "system/updateFirmware" + HelperString.buildQuery("type", "network")
            0x100D -> "system/getApList"
            0x100E -> "system/startInitialJoin"
            0x100F -> "system/getFuncStatus"
            0x1010 -> "system/setBluetoothStandby" + HelperString.buildQuery("enable", value!!)
            0x1011 -> "system/setAutoPowerStandby" + HelperString.buildQuery("enable", value!!)
            0x1012 -> "system/setSpeakerStyle" + HelperString.buildQuery("style", value!!)
            0x1013 -> "system/setSpeakerA" + HelperString.buildQuery("enable", value!!)
            0x1014 -> "system/setSpeakerB" + HelperString.buildQuery("enable", value!!)
            0x1018 -> "system/getLocationInfo"
            // The query carries two pairs, zone first and then enable, and takes the zone from the
            // argument rather than from the path.
            0x101A -> "system/enableLocation" + HelperString.buildQuery("zone", zone, "enable", value!!)
            0x101B -> "system/stopInitialJoin"
            0x101C -> "system/setBluetoothTxSetting" + HelperString.buildQuery("enable", value!!)
            0x101D -> "system/getBluetoothDeviceList"
            0x101E -> "system/connectBluetoothDevice" + HelperString.buildQuery("address", value!!)
            0x101F -> "system/disconnectBluetoothDevice"
            0x1020 -> "system/getTag" + (if (value != null) HelperString.buildQuery("id", value) else "")
            // The value is appended verbatim with no encoding, so the caller supplies the whole
            // query part. The other `+ value` branches work the same way.
            0x1021 -> "system/setTag" + value
            0x1022 -> "system/getBluetoothInfo"
            0x1023 -> "system/updateBluetoothDeviceList"
            0x1024 -> "system/startMusicCastSetup"
            0x1025 -> "system/cancelMusicCastSetup"
            0x1027 -> "system/getDeviceInfo"
            0x102A -> "system/setDimmer" + HelperString.buildQuery("value", value!!)
            0x102B -> "system/getMusicCastTreeInfo"
            0x102C -> "system/getStereoPairInfo"
            0x102D -> "system/confirmStereoPair"
            0x102E -> "system/setZoneBVolumeSync" + HelperString.buildQuery("enable", value!!)
            0x102F -> "system/getDisklavierSettings"
            0x1031 -> "system/setExtend1Band" + HelperString.buildQuery("band", value!!)
            0x1032 -> "system/setDfsOption" + HelperString.buildQuery("enable", value!!)
            0x1033 -> "system/checkNetworkUpdate"
            0x1034 -> "system/setAutoPlay" + HelperString.buildQuery("enable", value!!)
            0x1035 -> "system/clearTurnTableRotationTime"
            0x1036 -> "system/setBluetoothTxConnectivityType" + HelperString.buildQuery("type", value!!)
            0x1037, 0x1039 -> "system/setPartyMode" + HelperString.buildQuery("enable", value!!)
            0x1038 -> "system/setPartyVolume" + HelperString.buildQuery("value", value!!)
            0x103A -> "system/setVideoPreset" + HelperString.buildQuery("num", value!!)
            0x103B -> "system/getAnalyticsStatus"
            0x103C -> "system/setAnalyticsStatus" + HelperString.buildQuery("send_permission", value!!)
            0x103D -> "system/setAnalyticsConfirmed" + HelperString.buildQuery("confirmed", value!!)
            0x103E -> "system/requestNetworkReboot"
            0x103F -> "system/deleteBluetoothDeviceHistory" + HelperString.buildQuery("address", value!!)
            0x1040 -> "system/requestSystemReboot"

            // Zone
            0x2001 -> zone!! + "/getStatus"
            0x2002 -> zone + "/setPower" + HelperString.buildQuery("power", value!!)
            0x2003 -> zone + "/setSleep" + HelperString.buildQuery("sleep", value!!)
            0x2004 -> zone + "/setVolume" + HelperString.buildQuery("volume", value!!)
            0x2005 -> zone + "/setMute" + HelperString.buildQuery("enable", value!!)
            0x2006 -> zone + "/setInput" + HelperString.buildQuery("input", value!!)
            0x2007 -> zone!! + "/getSoundProgramList"
            0x2008 -> zone + "/prepareInputChange" + HelperString.buildQuery("input", value!!)
            0x2009 -> zone!! + "/getSignalInfo"
            0x200A -> zone + "/setLinkControl" + HelperString.buildQuery("control", value!!)
            0x200B -> zone + "/setLinkAudioDelay" + HelperString.buildQuery("delay", value!!)
            0x200C -> zone + "/setLinkAudioQuality" + HelperString.buildQuery("mode", value!!)
            0x200D -> zone + "/controlCursor" + HelperString.buildQuery("cursor", value!!)
            0x200F -> zone + "/controlMenu" + HelperString.buildQuery("menu", value!!)
            0x2010 -> zone + "/setContentsDisplay" + HelperString.buildQuery("enable", value!!)
            0x2011 -> zone + "/recallScene" + HelperString.buildQuery("num", value!!)
            0x2013 -> zone!! + "/getSceneInfo"
            0x2014 -> zone + "/setAuro3dListeningMode" + HelperString.buildQuery("mode", value!!)
            0x2015 -> zone + "/setAuroMaticPreset" + HelperString.buildQuery("type", value!!)
            0x2016 -> zone + "/setAuroMaticStrength" + HelperString.buildQuery("strength", value!!)
            0x3002 -> zone + "/setSoundProgram" + HelperString.buildQuery("program", value!!)
            0x3003 -> zone + "/setPureDirect" + HelperString.buildQuery("enable", value!!)
            0x3004 -> zone + "/setEnhancer" + HelperString.buildQuery("enable", value!!)
            0x3006 -> zone + "/setToneControl" + value
            0x3007 -> zone + "/setEqualizer" + value
            0x3008 -> zone + "/setBalance" + HelperString.buildQuery("value", value!!)
            0x3009 -> zone + "/setDialogueLevel" + HelperString.buildQuery("value", value!!)
            0x300A -> zone + "/setDialogueLift" + HelperString.buildQuery("value", value!!)
            0x300B -> zone + "/setClearVoice" + HelperString.buildQuery("enable", value!!)
            0x300C -> zone + "/setDirect" + HelperString.buildQuery("enable", value!!)
            0x300D -> zone + "/setSubwooferVolume" + HelperString.buildQuery("volume", value!!)
            0x300E -> zone + "/setBassExtension" + HelperString.buildQuery("enable", value!!)
            0x300F -> zone + "/set3dSurround" + HelperString.buildQuery("enable", value!!)
            0x3010 -> zone + "/setSurroundAI" + HelperString.buildQuery("enable", value!!)
            0x3011 -> zone + "/setSurroundDecoderType" + HelperString.buildQuery("type", value!!)
            0x3012 -> zone + "/setExtraBass" + HelperString.buildQuery("enable", value!!)
            0x3013 -> zone + "/setAdaptiveDrc" + HelperString.buildQuery("enable", value!!)
            0x3014 -> zone + "/setDtsDialogueControl" + HelperString.buildQuery("num", value!!)

            // Tuner
            0x4001 -> "tuner/getPresetInfo" + HelperString.buildQuery("band", "common")
            0x4002 -> "tuner/getPlayInfo"
            0x4003 -> "tuner/setBand" + HelperString.buildQuery("band", value!!)
            // Any value other than the seven stepping keywords is taken as a direct frequency.
            // Value "up" sends band am with tuning up, while "1000" sends band am, tuning direct
            // and num 1000. A null value passes the keyword check and then throws at `value!!`.
            0x4004 -> if (value != "up" && value != "down" && value != "cancel" && value != "auto_up"
                && value != "auto_down" && value != "tp_up" && value != "tp_down") {
                "tuner/setFreq" + HelperString.buildQuery("band", "am", "tuning", "direct", "num", value!!)
            } else {
                "tuner/setFreq" + HelperString.buildQuery("band", "am", "tuning", value)
            }
            0x4005 -> if (value != "up" && value != "down" && value != "cancel" && value != "auto_up"
                && value != "auto_down" && value != "tp_up" && value != "tp_down") {
                "tuner/setFreq" + HelperString.buildQuery("band", "fm", "tuning", "direct", "num", value!!)
            } else {
                "tuner/setFreq" + HelperString.buildQuery("band", "fm", "tuning", value)
            }
            // For preset recall the zone goes into the query string rather than into the path.
            0x4006 -> "tuner/recallPreset" + HelperString.buildQuery("zone", zone, "band", "am", "num", value!!)
            0x4007 -> "tuner/recallPreset" + HelperString.buildQuery("zone", zone, "band", "fm", "num", value!!)
            0x4008 -> "tuner/recallPreset" + HelperString.buildQuery("zone", zone, "band", "dab", "num", value!!)
            0x4009 -> "tuner/setDabService" + HelperString.buildQuery("dir", value!!)
            0x400A -> "tuner/setHdRadioProgram" + HelperString.buildQuery("num", value!!)
            0x400B -> "tuner/storePreset" + HelperString.buildQuery("num", value!!)
            0x400C -> "tuner/getPresetInfo" + HelperString.buildQuery("band", "am")
            0x400D -> "tuner/getPresetInfo" + HelperString.buildQuery("band", "fm")
            0x400E -> "tuner/getPresetInfo" + HelperString.buildQuery("band", "dab")
            0x400F -> "tuner/recallPreset" + HelperString.buildQuery("zone", zone, "band", "common", "num", value!!)
            0x4010 -> "tuner/clearPreset" + value
            0x4011 -> "tuner/movePreset" + value
            0x4012 -> "tuner/startDabInitialScan"
            0x4013 -> "tuner/cancelDabInitialScan"
            0x4014 -> "tuner/setDabTuneAid" + HelperString.buildQuery("action", value!!)
            0x4015 -> "tuner/startAutoPreset" + HelperString.buildQuery("band", value!!)
            0x4016 -> "tuner/cancelAutoPreset" + HelperString.buildQuery("band", value!!)

            // NetUSB
            0x5001 -> "netusb/getPresetInfo"
            0x5002 -> "netusb/getPlayInfo"
            0x5003 -> "netusb/setPlayback" + HelperString.buildQuery("playback", value!!)
            0x5004 -> "netusb/setPlayPosition" + HelperString.buildQuery("position", value!!)
            0x5005 -> "netusb/toggleRepeat"
            0x5006 -> "netusb/toggleShuffle"
            0x5007 -> "netusb/getListInfo" + value
            0x5008 -> "netusb/setListControl" + value
            0x5009 -> "netusb/recallPreset" + HelperString.buildQuery("zone", zone, "num", value!!)
            0x500A -> "netusb/storePreset" + HelperString.buildQuery("num", value!!)
            0x500B -> "netusb/setiPodMode" + HelperString.buildQuery("mode", value!!)
            // The query asks the device for a 60000 ms timeout. `applyTimeouts` gives this code a
            // 66000 ms read timeout, which leaves room beyond the device-side wait.
            0x500C -> "netusb/managePlay" + HelperString.buildQuery("type", value!!, "timeout", "60000")
            0x500F -> "netusb/manageList" + value
            0x5010 -> "netusb/getPlayDescription" + HelperString.buildQuery("type", value!!, "timeout", "60000")
            0x5011 -> "netusb/setListSortOption" + HelperString.buildQuery("type", value!!, "input", "pandora")
            0x5016 -> "netusb/clearPreset" + value
            0x5017 -> "netusb/movePreset" + value
            0x5018 -> "netusb/getRecentInfo"
            0x5019 -> "netusb/recallRecentItem" + HelperString.buildQuery("zone", zone, "num", value!!)
            0x501A -> "netusb/clearRecentInfo"
            0x501B -> "netusb/getCredentials"
            0x501D -> "netusb/getSettings"
            0x501E -> "netusb/setQuality" + value
            0x501F -> "netusb/managePreset" + value
            0x5020 -> "netusb/manageRecentInfo" + value
            0x5021 -> "netusb/getPlayQueue" + value
            0x5022 -> "netusb/managePlayQueue" + value
            0x5023 -> "netusb/copyPlayQueue" + value
            0x5024 -> "netusb/clearPlayQueue"
            0x5025 -> "netusb/movePlayQueueItem" + value
            0x5026 -> "netusb/getMcPlaylist" + value
            0x5027 -> "netusb/manageMcPlaylist" + value
            0x5028 -> "netusb/clearMcPlaylist" + HelperString.buildQuery("bank", value!!)
            0x5029 -> "netusb/moveMcPlaylistItem" + value
            0x502A -> "netusb/getMcPlaylistName"
            0x502C -> "netusb/managePlay" + value
            0x502E -> {
                // Spotify account reset goes to the device's own web form instead of the API base.
                base = try {
                    "http://" + URL(baseUrl).host + "/goform/spotifyConfig?action=resetUsers"
                } catch (e: MalformedURLException) {
                    // If baseUrl cannot be parsed, base stays as baseUrl. With the empty path the
                    // request then targets the base URL itself, although the later `resolveUrl`
                    // call will fail on the same malformed text.
                    LocationPrefs.logError("NETUSB_RESET_SPOTIFY_ACCOUNT MalformedURLException")
                    baseUrl
                }
                ""
            }
            0x502F -> "netusb/getListDescription" + value
            0x5030 -> "netusb/setStreamingServiceConfirmed" + HelperString.buildQuery("confirmed", value!!)
            0x5031 -> "netusb/setStreamingServiceOption" + HelperString.buildQuery("use_service", value!!)
            0x5032 -> "netusb/getStreamingServiceSettings"
            0x5033 -> "netusb/getLoginInfo" + HelperString.buildQuery("input", value!!, "timeout", "60000")
            0x5034 -> "netusb/setLoginStatus" + value
            0x5035 -> "netusb/getPlayErrorInfo"
            0x5036 -> "netusb/setPlaybackMode" + value

            // CD
            0x6001 -> "cd/getPlayInfo"
            0x6002 -> "cd/setPlayback" + HelperString.buildQuery("playback", value!!)
            0x6003 -> "cd/toggleTray"
            0x6004 -> "cd/toggleRepeat"
            0x6005 -> "cd/toggleShuffle"

            // Accounts
            0x7002 -> "netusb/removeAccount" + value
            0x7004 -> "netusb/switchAccount" + value
            0x7005 -> "netusb/getAccountStatus"
            // These three codes differ only in the type pair they send. Each one asks for a 60000
            // ms device timeout and gets a 66000 ms read timeout.
            0x7006 -> "netusb/getServiceInfo" + HelperString.buildQuery("input", value!!, "type", "account_list", "timeout", "60000")
            0x7007 -> "netusb/getServiceInfo" + HelperString.buildQuery("input", value!!, "type", "licensing", "timeout", "60000")
            0x7008 -> "netusb/getServiceInfo" + HelperString.buildQuery("input", value!!, "type", "activation_code", "timeout", "60000")

            // Distribution
            0x8001 -> "dist/getDistributionInfo"
            0x8004 -> "dist/startDistribution" + HelperString.buildQuery("num", value!!)
            0x8005 -> "dist/stopDistribution"
            0x8006 -> "dist/setClientVolume" + HelperString.buildQuery("volume", value!!)
            0x8009 -> "dist/resetMcSurround"
            0x800A -> "dist/confirmMcSurround" + value
            0x800B -> "dist/getMcSpeakerSettings" + (if (value != null) HelperString.buildQuery("channel", value) else "")
            0x800C -> "dist/setMcChannelSettings" + value
            0x800D -> "dist/setMcSpeakerTestTone" + HelperString.buildQuery("enable", value!!)
            0x800E -> "dist/getMcssErrorInfo"

            // An empty path resolves to the base URL itself. `applyTimeouts` gives this code 6000
            // ms for both connect and read.
            0x9001 -> ""

            // Clock
            0xA001 -> "clock/getSettings"
            0xA002 -> "clock/setAutoSync" + HelperString.buildQuery("enable", value!!)
            0xA003 -> "clock/setDateAndTime" + HelperString.buildQuery("date_time", value!!)
            0xA005 -> "clock/setClockFormat" + HelperString.buildQuery("format", value!!)
            0xA007 -> "clock/stopAlarm" + HelperString.buildQuery("type", value!!)
            0xA008 -> "clock/getStatus"

            // Speaker settings
            0xB001 -> "system/getSpeakerSettings" + (if (value != null) HelperString.buildQuery("channel", value) else "")
            0xB002 -> "system/setTargetAngle" + HelperString.buildQuery("angle", value!!)
            0xB003 -> "system/setYspPosition" + value
            0xB004 -> "system/setChannelSettings" + value
            0xB005 -> "system/setSpeakerSize" + value
            0xB006 -> "system/setSubwoofer" + value
            0xB007 -> "system/setSpeakerEqualizer" + HelperString.buildQuery("enable", value!!)
            0xB008 -> "system/getYpaoConfig"
            0xB009 -> "system/setYpaoSetting" + HelperString.buildQuery("enable", value!!)
            0xB00A -> "system/setYpaoVolume" + HelperString.buildQuery("enable", value!!)
            0xB00B -> "system/setYpaoSpeakerUnit" + HelperString.buildQuery("unit", value!!)

            // CCS
            0xC001 -> "ccs/startCcs"
            0xC002 -> "ccs/stopCcs"
            0xC003 -> "ccs/getStatus"

            // Simple commands
            0x10001 -> "/ctrl/mc_if.php?simple_command=next_song"
            0x10002 -> "/ctrl/mc_if.php?simple_command=prev_song"
            0x10003 -> "/ctrl/mc_if.php?simple_command=play_pause"
            0x10004 -> "/ctrl/mc_if.php?simple_command=volume_up_main"
            0x10005 -> "/ctrl/mc_if.php?simple_command=volume_down_main"
            0x10006 -> "/ctrl/mc_if.php?simple_command=back_song"
            0x10007 -> "/ctrl/mc_if.php?simple_command=stop"

            // Account server
            0x20001 -> "/examplepim/myaccount/api/getIPCountry.html"
            0x20002 -> "/examplepim/myaccount/api/getCheckAccount.html" + value
            // The email is URL-encoded as UTF-8 before it goes into the query. If the encoding
            // fails, the empty path sends the request to the base URL itself.
            0x20003 -> try {
                "/examplepim/myaccount/api/getResetPassword.html" +
                    HelperString.buildQuery("email", URLEncoder.encode(value, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                ""
            }
            // The value is used as the whole path, either relative or absolute, and is resolved
            // like the table entries.
            0x100000 -> value  // Raw path passthrough

            else -> return null
        }

        // A null result from `resolveUrl` makes the URL constructor throw MalformedURLException.
        // That is an IOException, so the catch below returns null.
        val finalUrl = resolveUrl(base, path)
        val conn = try {
            // `openConnection` does not contact the server. Timeouts, method and headers can be
            // set only until the caller connects.
            URL(finalUrl).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            return null
        }
        try {
            // Timeouts must be set here, before `connect()`, because settings changed afterwards
            // do not affect the connection attempt.
            applyTimeouts(conn, code)
            // `setRequestMethod` can throw ProtocolException, a subclass of IOException. The catch
            // below swallows it, and the connection is still returned with whatever was set up to
            // that point.
            conn.requestMethod = "GET"
            conn.addRequestProperty("CONTENT-TYPE", "text/xml; charset=\"utf-8\"")
            // A non-null userAgent is sent twice, as User-Agent and as X-AppName. When it is null,
            // neither header is added.
            userAgent?.let {
                conn.addRequestProperty("User-Agent", it)
                conn.addRequestProperty("X-AppName", it)
            }
            // Zero or a negative port leaves the X-AppPort header out entirely.
            if (appPort > 0) conn.addRequestProperty("X-AppPort", appPort.toString())
            conn.addRequestProperty("Accept", "*/*")
            conn.addRequestProperty("Accept-Language", "en-us")
        } catch (e: IOException) {
        }
        // The GET connection is returned unconnected, so the caller must call `connect()` or read
        // from it.
        return conn
    }

    /**
     * Build a fresh POST connection and write the request body for [value],
     * encrypted when the base URL is a secure one.
     */
    fun createPostConnection(
        code: Int,
        baseUrl: String?,
        zone: String?,
        value: String?
    ): HttpURLConnection? {
        if (baseUrl == null || baseUrl == "") return null

        // POST codes have their own table. Code 0x1007 is a GET of getNameText in the method above
        // but a POST of setNameText here, so the same code means different requests depending on
        // which method is called.
        val path: String = when (code) {
            0x1006 -> "system/setNetworkName"
            0x1007 -> "system/setNameText"
            0x100B -> "system/setWirelessLan"
            0x100C -> "system/setLocationId"
            0x1015 -> "system/setWiredLan"
            0x1016 -> "system/setWirelessDirect"
            0x1019 -> "system/setLocationName"
            0x1030 -> "system/setDisklavierSettings"
            // This is the only POST path that uses the zone, and a null zone throws here.
            0x2012 -> zone!! + "/setSceneInfo"
            // Four codes post to the same endpoint, and each one sends the value verbatim as the
            // body.
            0x5012, 0x5013, 0x5014, 0x5015 -> "netusb/setSearchString"
            0x501C -> "netusb/setYmapUri"
            0x502B -> "netusb/setMcPlaylistName"
            0x502D -> "netusb/addToPlaylist"
            0x7001 -> "netusb/registerAccount"
            0x7003 -> "netusb/createAccount"
            0x7009 -> "netusb/resetPassword"
            0x8002 -> "dist/setServerInfo"
            0x8003 -> "dist/setClientInfo"
            0x8007 -> "dist/setGroupName"
            0x8008 -> "dist/setMcSurround"
            0xA004 -> "clock/setAlarmSettings"
            0xA006 -> "clock/setMultiAlarm"
            // Six codes share this endpoint. 0xC00B wraps its value in a JSON command, and the
            // others send the value as given.
            0xC005, 0xC007, 0xC009, 0xC00B, 0xC00C, 0xC00D -> "ccs/executeCommand"
            0xC101 -> "ccs/devices"
            0x20004 -> "/examplepim/apps/musiccast/api/postMCDiagnostics.html"
            0x20005 -> "/examplepim/apps/musiccast/api/postMCAssetReg.html"
            0x20006 -> "/paragon/API/ValidateMyAccountUser2.html"
            else -> return null
        }

        // Here the original baseUrl is always used, because the POST table never switches hosts. A
        // null resolution fails in the URL constructor and returns null.
        val finalUrl = resolveUrl(baseUrl, path)
        val conn = try {
            val c = URL(finalUrl).openConnection() as HttpURLConnection
            applyTimeouts(c, code)
            c.requestMethod = "POST"
            c.doOutput = true
            c.addRequestProperty("CONTENT-TYPE", "text/xml; charset=\"utf-8\"")
            userAgent?.let {
                c.addRequestProperty("User-Agent", it)
                c.addRequestProperty("X-AppName", it)
            }
            if (appPort > 0) c.addRequestProperty("X-AppPort", appPort.toString())
            c.addRequestProperty("Accept", "*/*")
            c.addRequestProperty("Accept-Language", "en-us")
            // "Connection: Close" asks the server not to keep the socket alive after this single
            // POST.
            c.addRequestProperty("Connection", "Close")
            c
        } catch (e: IOException) {
            return null
        }

        // Body: if value is non-null, packaging depends on the command
        val body: String? = if (value != null) {
            try {
                when (code) {
                    // Value "Living" becomes {"name":"Living"}. Any quoting in the value is
                    // escaped by the JSON library.
                    0x1006, 0x1019, 0x8007 -> JSONObject().put("name", value).toString()
                    0x100C -> JSONObject().put("id", value).toString()
                    // With org.json, putting a null zone removes the key, so a null zone yields
                    // {"uri":...} alone.
                    0x501C -> JSONObject().put("zone", zone).put("uri", value).toString()
                    // This wraps the value as {"cmd":"notifyBoot","id":value} with a fixed command
                    // name.
                    0xC00B -> JSONObject().put("cmd", "notifyBoot").put("id", value).toString()
                    // These codes send the value verbatim, so the caller must already have it
                    // formatted as the endpoint expects.
                    0x1007, 0x100B, 0x1015, 0x1016, 0x1030, 0x2012,
                    0x5012, 0x5013, 0x5014, 0x5015, 0x502B, 0x502D,
                    0x7001, 0x7003, 0x7009, 0x8002, 0x8003, 0x8008,
                    0xA004, 0xA006, 0xC005, 0xC007, 0xC009, 0xC00C, 0xC00D, 0xC101,
                    0x20004, 0x20005, 0x20006 -> value
                    else -> return null
                }
            } catch (e: JSONException) {
                // A JSON failure leaves the body null. The connection is still returned, but
                // nothing is written to it.
                e.printStackTrace(); null
            }
        } else null

        if (body != null) {
            val payload: ByteArray? = if (baseUrl.contains("/secure/")) {
                val cipher = PayloadCipher()
                val enc = cipher.encrypt(body)
                // A non-zero encryptStatus after `encrypt` means no payload exists. The method
                // returns null, so nothing is sent.
                if (cipher.encryptStatus != 0) {
                    // Encryption failed; no command is sent.
                    return null
                }
                enc
            } else {
                try {
                    val cs: Charset = Charset.forName("UTF-8")
                    // Unencrypted bodies are sent as UTF-8 bytes, matching the charset named in
                    // the CONTENT-TYPE header.
                    body.toByteArray(cs)
                } catch (e: UnsupportedEncodingException) {
                    LocationPrefs.logError("createPostCommand " + e.message)
                    null
                }
            }
            if (payload != null) {
                var os: DataOutputStream? = null
                try {
                    // Getting the output stream connects and starts the request, so the POST
                    // connection comes back already carrying its body, and the caller only reads
                    // the response.
                    os = DataOutputStream(conn.outputStream)
                    os.write(payload)
                } catch (e: IOException) {
                    // A write failure is only logged. The caller still gets the connection and
                    // sees the error when it reads.
                    LocationPrefs.logError("createPostCommand " + e.message)
                } finally {
                    if (os != null) {
                        try {
                            // Closing the stream ends the request body. A failure on close is
                            // logged and does not change the return value.
                            os.close()
                        } catch (e: IOException) {
                            LocationPrefs.logError("createPostCommand " + e.message)
                        }
                    }
                }
            }
        }
        // When nothing was written, either because the value was null or because the UTF-8
        // conversion failed, this returns a connection that the caller connects itself.
        return conn
    }

    /**
     * Set HTTP timeouts based on which command is being issued.
     */
    fun applyTimeouts(conn: HttpURLConnection, code: Int) {
        // Both create methods call this, so a code's timeouts apply to GET and POST alike. Cases
        // with the same pair are listed separately but set identical values.
        when (code) {
            // Both codes get a 66000 ms read timeout. 0x5010 also sends timeout=60000 to the
            // device, so the client waits 6 s longer than the device-side limit.
            0x500F, 0x5010 -> {
                conn.connectTimeout = 3000; conn.readTimeout = 66000
            }
            0x1001, 0x1002, 0x1003 -> {
                conn.connectTimeout = 6000; conn.readTimeout = 6000
            }
            0x1007, 0x1018, 0x1020, 0x9001 -> {
                conn.connectTimeout = 6000; conn.readTimeout = 6000
            }
            0x101D, 0x500C, 0x502D, 0x502F, 0x5033 -> {
                conn.connectTimeout = 3000; conn.readTimeout = 66000
            }
            0x5021 -> { conn.connectTimeout = 3000; conn.readTimeout = 30000 }
            0xC101 -> { conn.connectTimeout = 10000; conn.readTimeout = 66000 }
            0x100B, 0x100C -> { conn.connectTimeout = 6000; conn.readTimeout = 6000 }
            0x100D -> { conn.connectTimeout = 6000; conn.readTimeout = 66000 }
            0x7001, 0x7002, 0x7003, 0x7004 -> { conn.connectTimeout = 3000; conn.readTimeout = 66000 }
            0x7006, 0x7007, 0x7008, 0x7009 -> { conn.connectTimeout = 3000; conn.readTimeout = 66000 }
            0x20001, 0x20002, 0x20003, 0x20004, 0x20005, 0x20006 -> {
                conn.connectTimeout = 10000; conn.readTimeout = 66000
            }
            else -> {
                conn.connectTimeout = 3000
                // The read timeout is the larger of the field and 6000 ms. With readTimeout 0 it
                // is 6000, and with 10000 it is 10000. The connect timeout is always 3000 ms here.
                if (readTimeout > 6000) conn.readTimeout = readTimeout else conn.readTimeout = 6000
            }
        }
    }

    /**
     * `resolveUrl` has no instance state and is static for Java callers, so both create methods
     * and outside code can use it.
     */
    companion object {
        /** Resolves [path] against [base]; null when either does not form a valid URL. */
        @JvmStatic
        fun resolveUrl(base: String?, path: String?): String? {
            return try {
                // Parsing the base first rejects a malformed or null base before resolution. The
                // URL constructor reports a null argument as MalformedURLException.
                val parsed = URL(base)
                // Resolution follows the java.net.URL rules. A relative path replaces the base's
                // last segment, a path with a leading slash replaces the whole base path, and an
                // empty path keeps the base.
                val resolved = URL(parsed, path).toString()
                // The resolved URL is passed to the debug logger on every call, before it is
                // returned.
                LocationPrefs.checkDebugMessage("margeUrl:$resolved")
                resolved
            } catch (e: MalformedURLException) {
                e.printStackTrace(); null
            }
        }
    }
}
