package app.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import app.nowplaying.NowPlayingSteps
import app.search.AlertDialogFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Issue 6 job 1: a room's settings - rename the room, set its alarm to repeat, the alarm list, the beam test tone. */
@RunWith(RobolectricTestRunner::class)
class RoomSettingsTest {
    @get:Rule val standIns = StandIns()

    /** The room settings screen of the room on screen. */
    private fun settings(activity: MainActivity): RoomSettingsFragment {
        val settings = RoomSettingsFragment()
        settings.arguments = Bundle().apply {
            putString("key_control_url", activity.deviceController.currentRoom!!.device.controlUrl)
            putInt("key_zone_num", 0)
        }
        settings.show(activity.supportFragmentManager, "RoomSettingFragment")
        ShellSteps.idle()
        return settings
    }

    @Test
    fun renameAndAlarmReachTheDevice() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        val screen = settings(activity).requireDialog().window!!.decorView

        // the rename dialog picks the room's name in its spinner, the typed name reaches the device
        screen.findViewById<View>(R.id.layout_roomName).performClick()
        ShellSteps.idle()
        val rename = activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last().dialog!!
        rename.findViewById<EditText>(R.id.editText1).setText("Den")
        rename.findViewById<View>(R.id.btn_alert_dialog_positive).performClick()
        ShellSteps.waitUntil {
            ShellSteps.standIn("127.0.0.1", "/v1/system/getNameText?id=main").getJSONArray("zone_list").getJSONObject(0).getString("text") == "Den"
        }

        // the alarm screen: repeat on, saved with OK
        screen.findViewById<View>(R.id.btn_timer_setting).performClick()
        ShellSteps.idle()
        val alarm = NowPlayingSteps.fragment<AlarmSettingsDialog>(activity, "AlarmSettingsFragment").dialog!!
        alarm.findViewById<View>(R.id.layout_alarm_settings_repeat).performClick()
        alarm.findViewById<View>(R.id.btn_alarm_settings_ok).performClick()
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/clock/getSettings").getJSONObject("alarm").getBoolean("repeat") }
    }

    /** Linked apps > AUX > the player-piano entry: the typed piano address is saved on the device, read back, and its audio-delay prompt applies. */
    @Test
    fun pianoLinkIsSavedOnTheDevice() {
        val activity = NowPlayingSteps.roomOnScreen("Kitchen Speaker")
        val room = activity.deviceController.currentRoom!!
        val apps = LaunchEditFragment()
        apps.arguments = Bundle().apply { putString("key_control_url", room.device.controlUrl); putInt("key_zone_num", 0) }
        apps.show(activity.supportFragmentManager, "LaunchEditFragment")
        ShellSteps.waitUntil { apps.apps.isNotEmpty() }
        SettingsSteps.tapRow(apps.requireDialog().findViewById(R.id.listview), "AUX")
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last().dialog!!
        SettingsSteps.tapRow(picker.findViewById<ViewGroup>(R.id.content_dialog).getChildAt(0) as GridView, "Disklavier")
        val link = SettingsSteps.shown<DisklavierSettingsDialog>(activity, "DisklavierSettingFragment")
        SettingsSteps.tap(link, R.id.layout_dk_settings_ip)
        val address = activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last().dialog!!
        address.findViewById<EditText>(R.id.editText1).setText("127.0.0.1")
        address.findViewById<View>(R.id.btn_alert_dialog_positive).performClick()
        SettingsSteps.tap(link, R.id.btn_dk_settings_ok)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.2", "/v1/system/getDisklavierSettings").getBoolean("enable") }
        assertEquals("127.0.0.1", ShellSteps.standIn("127.0.0.2", "/v1/system/getDisklavierSettings").getJSONObject("disklavier").getString("ip_address"))
        ShellSteps.waitUntil { room.syncState?.disklavierIpAddress == "127.0.0.1" }
        // the link wants the device's audio delay on audio sync: Yes sets it and closes the screen
        NowPlayingSteps.confirm(activity)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.2", "/v1/main/getStatus").getString("link_audio_delay") == "audio_sync" }
        ShellSteps.waitUntil { link.dialog == null }
    }

    /** The alarm list shows each of the device's alarms whole; a row's switch turns its alarm off and leaves the rest of it. */
    @Test
    fun alarmListShowsAndSwitchesEachAlarm() {
        val activity = NowPlayingSteps.roomOnScreen("Kitchen Speaker")
        SettingsSteps.tap(settings(activity), R.id.btn_timer_setting)
        val list = SettingsSteps.shown<AlarmSettingsDialogFragment>(activity, "AlarmListFragment").listView
        ShellSteps.waitUntil { list.childCount == 2 && list.getChildAt(1).bottom <= list.height }
        list.getChildAt(0).findViewById<View>(R.id.btn_switch_row_alarm).performClick()
        val alarm = { ShellSteps.standIn("127.0.0.2", "/v1/clock/getSettings").getJSONObject("multi_alarm").getJSONArray("settings").getJSONObject(0) }
        ShellSteps.waitUntil { !alarm().getBoolean("enable") }
        assertEquals("0630", alarm().getString("time"))
    }

    /** Beam settings: the test tone of the channel chosen plays, and leaving the screen stops it. */
    @Test
    fun beamTestToneStopsOnLeaving() {
        val activity = NowPlayingSteps.roomOnScreen("Kitchen Speaker")
        val settings = settings(activity)
        ShellSteps.waitUntil { activity.deviceController.currentRoom!!.sleepTimer != null } // the speaker settings read
        SettingsSteps.tap(settings, R.id.layout_beam_setting)
        val beam = SettingsSteps.shown<BeamSettingFragment>(activity, "BeamSettingFragment")
        val tone = { ShellSteps.standIn("127.0.0.2", "/v1/system/getSpeakerSettings").getJSONObject("front_l").getBoolean("test_tone") }
        SettingsSteps.tap(beam, R.id.layout_beam_fl)
        SettingsSteps.tap(beam, R.id.btn_beam_test_tone)
        ShellSteps.waitUntil { tone() }
        SettingsSteps.tap(beam, R.id.btn_back)
        ShellSteps.waitUntil { !tone() }
    }
}
