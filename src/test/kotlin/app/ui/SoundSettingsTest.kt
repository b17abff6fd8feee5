/*
 * Powers on the Living Room, opens its sound settings and changes several of them, checking each
 * change in the device's main status or function status. The lambdas re-read the device on each
 * call, so every wait sees fresh state. The steps run in order on one screen: enhancer, speakers
 * A/B, program grid, party mode, then the remote keypad.
 */
package app.ui

import app.nowplaying.MainFragment
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 2: a room's sound settings - a switch, speakers A/B, the program grid, party mode and the remote keypad. */
@RunWith(RobolectricTestRunner::class)
class SoundSettingsTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun soundSettingsReachTheDevice() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        val main = NowPlayingSteps.fragment<MainFragment>(activity, "MainFragment")
        NowPlayingSteps.tap(main, R.id.btn_power)
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.power == "on" }
        NowPlayingSteps.tap(main, R.id.btn_sound_setting)
        val sound = SettingsSteps.shown<SoundSettingsFragment>(activity, "SoundFragment")
        // Both lambdas fetch a new reply each time they are called, which is what lets waitUntil
        // poll them.
        val status = { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus") }
        val system = { ShellSteps.standIn("127.0.0.1", "/v1/system/getFuncStatus") }

        SettingsSteps.tap(sound, R.id.btn_enhancer)
        // One tap must turn the enhancer off, so it is expected to start switched on.
        ShellSteps.waitUntil { !status().getBoolean("enhancer") }
        SettingsSteps.tap(sound, R.id.layout_speaker_ab)
        NowPlayingSteps.pick(activity, "B")
        // Picking "B" must leave speaker B on and speaker A off.
        ShellSteps.waitUntil { !system().getBoolean("speaker_a") && system().getBoolean("speaker_b") }

        // the program grid names the programs and sets the one tapped
        SettingsSteps.tap(sound, R.id.layout_sound_program)
        val grid = SettingsSteps.shown<SoundProgramSelectDialog>(activity, "SoundProgramSelectFragment")
        SettingsSteps.tapRow(grid.binding.gridView1, "Drama")
        // The grid row labelled "Drama" must set the program value "drama" in lower case.
        ShellSteps.waitUntil { status().getString("sound_program") == "drama" }
        SettingsSteps.tap(grid, R.id.btn_back)

        // party mode: the device follows, and the program row stays locked after the next status reply
        SettingsSteps.tap(sound, R.id.btn_party_mode)
        ShellSteps.waitUntil { system().getBoolean("party_mode") && status().getBoolean("party_enable") }
        // Waits three seconds of wall-clock time so that at least one status reply arrives after
        // party mode is on, before the screen is checked.
        val polled = System.currentTimeMillis() + 3000
        ShellSteps.waitUntil { System.currentTimeMillis() > polled }
        // After that reply the party toggle must still be on and the program row must still not
        // accept taps.
        assertTrue(sound.binding.toggle7.isChecked)
        assertFalse(sound.binding.row43.isClickable)

        SettingsSteps.tap(sound, R.id.btn_remote_control)
        // Opens the remote keypad and presses up; no device state is checked afterwards.
        SettingsSteps.tap(SettingsSteps.shown<RemoteControlDialog>(activity, "RemoteControlFragment"), R.id.btn_up)
    }
}
