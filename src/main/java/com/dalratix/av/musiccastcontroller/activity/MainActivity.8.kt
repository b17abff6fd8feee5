package com.dalratix.av.musiccastcontroller.activity

import app.analytics2.AnalyticsHelper
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.oblanex.CompatHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import databinding.MainBinding
import app.dmc.ClickHandler
import helpers.DialogHelper
import logging.LogUtil
import nowplaying.MainTabHostFragment
import app.nowplaying.NowPlayingFragment
import nowplaying.SourceFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import setup.ConnectFragment
import splash.DevicesMainBinding
import app.tasks.ResultListener
import app.ui.AppSettingsDialogFragment
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class MainActivity : AppCompatActivity(), ResultListener, ClickHandler, View.OnClickListener {
    lateinit var binding: MainBinding
    lateinit var splashBinding: DevicesMainBinding
    var mainFragment: MainTabHostFragment? = null
    var dialogHelper: DialogHelper? = null
    /**
     * When true, room_info and sound_settings are not reported. The per-device link events and
     * app_settings are still sent.
     */
    var analyticsSuppressed = false

    var alexaSetupResultReporter: AnalyticsHelper? = null
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onPause() {
        super.onPause()
        // The app-paused handling is skipped in multi-window mode, where an activity is paused
        // while it can still be visible.
        if (!isInMultiWindow) {
            this.onAppPaused()
        }

        // All reporting below runs only when CompatHelper.hasIpAddress returns true.
        if (CompatHelper.hasIpAddress(this)) {
            // The device list is refreshed before it is walked, so the events describe current
            // devices.
            deviceController.refresh()
            for (i in 0 until deviceController.deviceList.devices.size) {
                val d = deviceController.deviceList.getDevice(i)
                // One "link" event is sent for each device that passes all five checks. Devices
                // with a null entry are skipped.
                if (d != null && d.isPlayable() && !d.info.isUnregistered() && d.isControllable && d.isLinkedRoom) {
                    val model = d.info.modelName()
                    val id = d.currentZoneId
                    val ip = d.status?.suffix
                    val nt = d.status!!.tag
                    val hr = alexaSetupResultReporter!!
                    val summary = Bundle()
                    summary.putString("action", "link")
                    summary.putString("param1", id)
                    summary.putString("param2", ip)
                    summary.putString("param3", nt)
                    summary.putString("model", model)
                    (hr.firebaseAnalytics as FirebaseAnalytics).a(summary, "background")
                }
            }
            // Filled only when analytics are not suppressed and a current device exists. An empty
            // map skips both room events below.
            val settings: MutableMap<String, String?> = mutableMapOf()
            if (!analyticsSuppressed) {
                if (deviceController.currentDevice != null) {
                    // The hour is 0–23 with no zero padding, so 09:15 gives "9" and 21:40 gives
                    // "21".
                    settings["hour"] = SimpleDateFormat("H").format(Date())
                    settings["model_name"] = deviceController.currentDevice?.modelInfo?.name
                    // While dmcController reports playing, "music_play" replaces the device's
                    // status tag as the input.
                    settings["input_id"] = if (dmcController.isPlaying()) "music_play" else deviceController.currentDevice?.status?.tag
                }
            }

            // The room_info and sound_settings events run only when settings was filled, which
            // needs analyticsSuppressed false and a current device. The app_settings event below
            // is sent regardless.
            if (settings.isNotEmpty()) {

                if (!analyticsSuppressed) {
                    if (deviceController.currentDevice != null) {
                        val settings2: MutableMap<String, String?> = mutableMapOf()
                        settings2["zone_id"] = deviceController.currentDevice?.currentZoneId
                        // Linked room wins over linked: "server" first, then "client", otherwise
                        // "".
                        settings2["distribution_role"] = if (deviceController.currentDevice?.isLinkedRoom ?: false) "server" else if (deviceController.currentDevice?.isLinked ?: false) "client" else ""
                        // A null role entry still yields the text "null" here, because toString on
                        // a null String? returns "null". Unpaired rooms get "".
                        settings2["mcss_role"] = if (deviceController.currentDevice?.isMainRoomPaired ?: false || deviceController.currentDevice?.hasPairFlag() ?: false) (deviceController.currentDevice?.mcssStatus?.roleEntry?.c as String?).toString() else ""

                        // location_num counts distinct primary regions among playable, registered
                        // devices, leaving out the all-zero region. device_num counts those that
                        // are controllable with masterStandby == 0. Example: three devices in two
                        // regions, one with masterStandby 1, gives "2" and "2".
                        val wifiRegions = ArrayList<String?>()
                        var participants = 0
                        for(i: Int in 0 until deviceController.deviceList.devices.size) {
                            val device = deviceController.deviceList.getDevice(i)
                            if (device != null && device.isPlayable() && !device.info.isUnregistered()) {
                                val wireless = device.location
                                val region = wireless!!.primary
                                if (!"00000000000000000000000000000000".equals(region) && !wifiRegions.contains(region)) {
                                    wifiRegions.add(region);
                                }
                                if(device.isControllable && device.masterStandby == 0) {
                                    participants++;
                                }
                            }
                        }
                        settings2["location_num"] = wifiRegions.count().toString()
                        settings2["device_num"] = participants.toString()
                        (alexaSetupResultReporter!!.firebaseAnalytics as FirebaseAnalytics).a(Bundle().apply {
                            putString("action", "room_info")
                            putString("hour", settings["hour"])
                            putString("model", settings["model_name"])
                            putString("input", settings["input_id"])
                            putString("param1", settings2["zone_id"])
                            putString("param2", settings2["distribution_role"])
                            putString("param3", settings2["mcss_role"])
                            putString("param4", settings2["location_num"])
                            putString("param5", settings2["device_num"])
                        }, "background")
                    }
                }

                //sound settings
                if (!analyticsSuppressed) {
                    if (deviceController.currentDevice  != null) {
                        // The sound_program value is built as a chain: direct beats pure_direct,
                        // which beats surround_ai, which beats the program name. A zone with
                        // surround_ai enabled and direct active reports "direct". A feature the
                        // zone lacks passes the lower value through.
                        val sound_program = if (deviceController.currentDevice?.hasZoneFeature("sound_program") == true) deviceController.currentDevice?.status?.region2.toString() else ""
                        val surround_ai = if (deviceController.currentDevice?.hasZoneFeature("surround_ai") == true) {
                            if (deviceController.currentDevice?.status?.enabled == true) "surround_ai" else sound_program
                        } else {
                            sound_program
                        }
                        val pure_direct = if (deviceController.currentDevice?.hasZoneFeature("pure_direct") == true) {
                            if (deviceController.currentDevice?.status?.muted == true) "pure_direct" else surround_ai
                        } else {
                            surround_ai
                        }
                        val direct = if (deviceController.currentDevice?.hasZoneFeature("direct") == true) {
                            if (deviceController.currentDevice?.status?.active == true) "direct" else pure_direct
                        } else {
                            pure_direct
                        }
                        val surr_decoder_type = if (deviceController.currentDevice?.hasZoneFeature("surr_decoder_type") == true) deviceController.currentDevice?.status?.code.toString() else ""
                        // Switch-like features report their name when on, "disable" when off, and
                        // "" when unsupported.
                        val enhancer = if (deviceController.currentDevice?.hasZoneFeature("enhancer") == true) if (deviceController.currentDevice?.status?.locked == true) "enhancer" else "disable" else ""
                        // When status is null, toString gives "null" rather than "", so the report
                        // can tell a missing status from an unsupported feature.
                        val dialogue_level = if (deviceController.currentDevice?.hasZoneFeature("dialogue_level") == true) deviceController.currentDevice?.status?.top.toString() else ""
                        val dialogue_lift = if (deviceController.currentDevice?.hasZoneFeature("dialogue_lift") == true) deviceController.currentDevice?.status?.padding.toString() else ""
                        val tone_control = if (deviceController.currentDevice?.hasZoneFeature("tone_control") == true) deviceController.currentDevice?.status?.title.toString() else ""
                        val equalizer = if (deviceController.currentDevice?.hasZoneFeature("equalizer") == true) deviceController.currentDevice?.status?.label24.toString() else ""
                        val sleep = if (deviceController.currentDevice?.hasZoneFeature("sleep") == true) deviceController.currentDevice?.status?.sequence.toString() else ""
                        // party_mode is checked as a device feature, not a zone feature like the
                        // others.
                        val party_mode = if (deviceController.currentDevice?.hasDeviceFeature("party_mode") == true) if (deviceController.currentDevice?.status?.shuffled == true) "party_mode" else "disable" else ""
                        val settings2 = mapOf(
                            "sound_program" to direct,
                            "surround_decoder_type" to surr_decoder_type,
                            "enhancer" to enhancer,
                            "dialogue_level" to dialogue_level,
                            "dialogue_lift" to dialogue_lift,
                            "tone_mode" to tone_control,
                            "eq_mode" to equalizer,
                            "sleep_timer" to sleep,
                            "party_mode" to party_mode
                        )
                        (alexaSetupResultReporter!!.firebaseAnalytics as FirebaseAnalytics).a(Bundle().apply {
                            putString("action", "sound_settings")
                            putString("hour", settings["hour"])
                            putString("model", settings["model_name"])
                            putString("input", settings["input_id"])
                            putString("param1", settings2["sound_program"])
                            putString("param2", settings2["surround_decoder_type"])
                            putString("param3", settings2["enhancer"])
                            putString("param4", settings2["dialogue_level"])
                            putString("param5", settings2["dialogue_lift"])
                            putString("param6", settings2["tone_mode"])
                            putString("param7", settings2["eq_mode"])
                            putString("param8", settings2["sleep_timer"])
                            putString("param9", settings2["party_mode"])
                        }, "background")
                    }
                }
            }

            //app settings
            val selection = mainFragment
            // The checks run in priority order. The room select view wins first. An expanded
            // now-playing sheet comes next. Then the main, routine and settings hosts are checked,
            // with "now_playing" as the fallback. With no main fragment the value is "".
            val last_screen = if (selection != null) {
                if (selection.roomSelectView?.isShown == true) "rooms"
                else {
                    val classicNp: NowPlayingFragment? = selection.K().D("NowPlayingFragment") as NowPlayingFragment?
                    if (classicNp == null || !classicNp.isBottomSheetExpanded) {
                        if (selection.binding.mainHostFragment.isShown) "main"
                        else {
                            if (selection.binding.routineHostFragment.isShown) "routine"
                            else {
                                if (selection.binding.settingHostFragment.isShown) "settings" else "now_playing"
                            }
                        }
                    } else {
                        "now_playing"
                    }
                }
            } else {
                ""
            }
            val t = deviceController.currentDevice?.location?.primary
            // A null primary location is concatenated as "null", so the lookup uses the key
            // "room_preset_jsonnull".
            val key = "room_preset_json" + t
            val savedJson = getSharedPreferences("mc_room_preset.dat", Context.MODE_PRIVATE)
                .getString(key, null)
            var routine_json = savedJson

            var routine_num = ""
            if (routine_json != null) {
                try {
                    val jo = JSONObject(routine_json)
                    // a preset without routines counts as an empty list
                    val ja = try {
                        jo.getJSONArray("routines")
                    } catch (ex: Exception) {
                        JSONArray()
                    }
                    // routine_num stays "" when no preset is saved or the JSON is invalid. A
                    // preset lacking routines gives "0".
                    routine_num = ja.length().toString()
                } catch (ex: JSONException) {
                    LogUtil.log("getRoutines " + ex.message)
                }
            }
            // The defaults here apply when a setting was never stored. Unset values report regular
            // rows, recent_room, keep-screen-on off, volume fade on, notification shown and the
            // notification volume provider off.
            val list_height = getSharedPreferences("room_list_setting.dat", Context.MODE_PRIVATE).getBoolean("key_room_list_height", true)
            val rooms_cell = if (list_height) "regular" else "compact"
            val prefs = getSharedPreferences("option.dat", Context.MODE_PRIVATE)
            val start_screen = if (prefs.getBoolean("select_start_screen", true)) {
                "recent_room"
            } else {
                "rooms_list"
            }
            val the_screen_on = if (prefs.getBoolean("screen_on", false)) {
                "screen_on"
            } else {
                "disable"
            }
            val volume_fade = if (prefs.getBoolean("volume_fade", true)) {
                "volume_fade"
            } else {
                "disable"
            }
            // Only the night bits of uiMode are compared. Any value outside the three named
            // constants reports "".
            val theme = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    "undefine"
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    "light"
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    "dark"
                }
                else -> {
                    ""
                }
            }

            val show_notification = if (prefs.getBoolean("show_notification", true)) {
                "show_notification"
            } else {
                "disable"
            }
            val volume_control_notification = if (prefs.getBoolean("use_notification_volume_provider", false)) {
                "notification_volume_provider"
            } else {
                "disable"
            }

            val settings2 = mapOf(
                "last_screen" to last_screen,
                "routine_num" to routine_num,
                "rooms_cell" to rooms_cell,
                "boot_screen" to start_screen,
                "keep_screen_on" to the_screen_on,
                "safe_volume" to volume_fade,
                "theme" to theme,
                "show_notification" to show_notification,
                "volume_control_notification" to volume_control_notification
            )

            (alexaSetupResultReporter!!.firebaseAnalytics as FirebaseAnalytics).a(Bundle().apply {
                putString("action", "app_settings")
                putString("param1", settings2["last_screen"])
                putString("param2", settings2["routine_num"])
                putString("param3", settings2["rooms_cell"])
                putString("param4", settings2["boot_screen"])
                putString("param5", settings2["keep_screen_on"])
                putString("param6", settings2["safe_volume"])
                putString("param7", settings2["theme"])
                putString("param8", settings2["show_notification"])
                putString("param9", settings2["volume_control_notification"])
            }, "background")
            val pref = getSharedPreferences("analytics_data", Context.MODE_PRIVATE)
            // commit writes before returning, so the flag is already cleared by the time onPause
            // finishes.
            pref.edit().putBoolean("volume_change", false).commit()
        }
    }

    /**
     * Only permissions[0] and grantResults[0] decide the outcome, so a request for several
     * permissions is handled as if it were for the first one alone.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isNotEmpty()) {
            val h = B
            // An empty grantResults, as happens when a request is cancelled, takes the denied
            // branch.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.READ_MEDIA_AUDIO == permissions[0]) {
                    //refresh the libraries
                    val sFrag = h.g().D("SourceFragment") as SourceFragment?
                    if (isSplashHidden() && mainFragment!!.getNavigationItemId() == R.id.navigation_main && sFrag != null) {
                        try {
                            // A failure to refresh is swallowed so the permission callback never
                            // throws.
                            sFrag.showLocalParent()
                        } catch (ex: Exception) {
                            // ignored
                        }
                    }
                } else if (Manifest.permission.POST_NOTIFICATIONS == permissions[0]) {
                    //do nothing
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE == permissions[0]) {
                    val sFrag = h.g().D("SourceFragment") as SourceFragment?
                    if (isSplashHidden() && mainFragment!!.getNavigationItemId() == R.id.navigation_main && sFrag != null) {
                        try {
                            sFrag.showLocalParent()
                        } catch (ex: Exception) {
                            // ignored
                        }
                    }
                    // A storage grant also refreshes the location shown in the settings dialog, if
                    // that dialog is open.
                    val sFrag2 = h.g().D("AppSettingsFragment") as AppSettingsDialogFragment?
                    if (sFrag2 != null) {
                        try {
                            sFrag2.refreshLocation()
                        } catch (ex: Exception) {
                            // ignored
                        }
                    }
                } else if (Manifest.permission.ACCESS_FINE_LOCATION == permissions[0]) {
                    // Location search resumes only if the connect fragment is still attached.
                    val listener = h.g().D("ConnectFragment") as ConnectFragment?
                    listener?.checkLocationAndSearch()
                }
            } else {// no permissions granted.
                // A storage, audio or location denial shows the permission dialog for that same
                // permission.
                if (Manifest.permission.READ_EXTERNAL_STORAGE == permissions[0] || Manifest.permission.READ_MEDIA_AUDIO == permissions[0]) {
                    showPermissionDialog(permissions[0])
                } else if (Manifest.permission.ACCESS_FINE_LOCATION == permissions[0]) {
                    showPermissionDialog(permissions[0])
                } else if (Manifest.permission.POST_NOTIFICATIONS == permissions[0]) {
                    // A notification denial is explained by whichever screen is active, either the
                    // source fragment on the main tab or the settings fragment on the settings
                    // tab. Other tabs show nothing.
                    val mainTabFragment = h.g().D("MainTabHostFragment") as MainTabHostFragment?
                    if (mainTabFragment != null && mainTabFragment.getNavigationItemId() == R.id.navigation_main) {
                        val sFrag = h.g().D("SourceFragment") as SourceFragment?
                        sFrag?.showNotificationDialog()
                    } else if (mainTabFragment != null && mainTabFragment.getNavigationItemId() == R.id.navigation_settings) {
                        val sFrag = h.g().D("AppSettingsFragment") as AppSettingsDialogFragment?
                        sFrag?.showNotificationPermissionDialog()
                    }
                }
            }
        }
    }
}
