/*
 * These Robolectric tests run the surround menu from start to finish, building a group through its
 * dialogs and checking the result on the device by reading its JSON replies through
 * ShellSteps.standIn. surroundMenu opens the menu for the room on screen, pickTheOnlyCandidate
 * picks the single speaker offered and confirms with Ok, and release disbands the group from the
 * same menu. Each test follows the same order: get a room on screen, open the menu, set up, pick,
 * and wait until the device roles change. It then releases the group and waits until every role
 * reads "none". The menu instance opened first is kept for the whole test, because both its
 * sound-setting button and its release button are used after the build.
 */
package app.surround

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.nowplaying.NowPlayingSteps
import app.rooms.StandInRooms
import app.ui.SettingsSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 1: a surround group set up from the surround menu (one candidate speaker), a speaker setting sent, the group released. */
@RunWith(RobolectricTestRunner::class)
class SurroundSetupTest {
    @get:Rule val standIns = StandIns()

    /**
     * Reads mc_surround.role from a device's distribution info and re-reads it on every call, so
     * it can sit inside waitUntil. The default address is the Living Room's device. For example,
     * in the first test it reads "master_multi_main" once the build is done and "none" after the
     * release.
     */
    private fun role(ip: String = "127.0.0.1") = ShellSteps.standIn(ip, "/v1/dist/getDistributionInfo").getJSONObject("mc_surround").getString("role")

    /** The room's network-speaker menu, as its settings open it. */
    private fun surroundMenu(activity: MainActivity): McSurroundMenuFragment {
        val menu = McSurroundMenuFragment()
        // The menu takes its control URL and zone number from its arguments, so they must be set
        // before show. currentClient!! throws unless a room is already on screen, which is why
        // callers open a room first. Zone 0 is the only zone used.
        menu.arguments = Bundle().apply { putString("key_control_url", activity.deviceController.currentClient!!.deviceInfo.controlUrl); putInt("key_zone_num", 0) }
        menu.show(activity.supportFragmentManager, "McSurroundMenuFragment")
        // Lets the show transaction and the dialog's creation finish, so the menu's views exist
        // before the first tap.
        ShellSteps.idle()
        return menu
    }

    /** The speaker list offers one candidate; the user picks it and builds with Ok. */
    private fun pickTheOnlyCandidate(build: SurroundBuildFragment) {
        // The candidates are the first child of the speaker dialog's content_dialog container. The
        // speaker dialog must already be up from the preceding tap, or the !! calls throw.
        val candidates = build.speakerDialog!!.dialog!!.findViewById<ViewGroup>(R.id.content_dialog).getChildAt(0) as ListView
        assertEquals(1, candidates.adapter.count)
        // Exactly one candidate is asserted just above, so position 0 is the only possible choice.
        candidates.performItemClick(candidates.getChildAt(0), 0, 0)
        SettingsSteps.tap(build, R.id.btn_ok)
    }

    /** Release from the menu, confirmed. */
    private fun release(activity: MainActivity, menu: McSurroundMenuFragment) {
        SettingsSteps.tap(menu, R.id.btn_disband_network_speakers)
        // The confirmation is taken as the last DialogFragment in the manager, which relies on the
        // disband tap having added it most recently.
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!.findViewById<View>(R.id.btn_alert_dialog_positive).performClick()
    }

    @Test
    fun buildSettingAndRelease() {
        // Power is switched on at the device itself, as if from another controller, so the app
        // only learns of it from the status it reads back; the wait below covers that delay.
        StandInRooms.elsewhere("127.0.0.1", "main/setPower?power=on")
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.power == "on" }
        val menu = surroundMenu(activity)
        SettingsSteps.tap(menu, R.id.btn_setup_surround)
        val build = NowPlayingSteps.fragment<SurroundBuildFragment>(activity, "McSurroundBuildFragment")
        // leaving the app and coming back before any build shows no processing dialog
        ShellSteps.controller.pause().resume()
        assertFalse(build.progressDialog?.isShowing == true)
        SettingsSteps.tap(build, R.id.btn_surround)
        SettingsSteps.tap(build, R.id.btn_select_surround_type)
        NowPlayingSteps.pick(activity, "Use 1 surround speaker")
        SettingsSteps.tap(build, R.id.btn_select_surround_lr)
        pickTheOnlyCandidate(build)
        // Waits for the device role and for the menu's sound-setting button together, so the
        // button is visible before the test taps it.
        ShellSteps.waitUntil { role() == "master_multi_main" && menu.soundSettingButton!!.visibility == View.VISIBLE }

        SettingsSteps.tap(menu, R.id.btn_sound_setting)
        val sound = NowPlayingSteps.fragment<SurroundSettingsFragment>(activity, "McSurroundSoundFragment")
        val front = sound.dialog!!.findViewById<View>(R.id.view_distance_front)
        // The front distance first shows 3.00m. One plus press must reach the device as 305, which
        // is one step of 5 in the device's units.
        ShellSteps.waitUntil { front.findViewById<TextView>(R.id.text_value).text.startsWith("3.00m") }
        front.findViewById<View>(R.id.btn_value_plus).performClick()
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/dist/getMcSpeakerSettings").getJSONObject("front").getInt("distance") == 305 }
        sound.dismiss()

        release(activity, menu)
        ShellSteps.waitUntil { role() == "none" }
    }

    /** A stereo pair: the Kitchen Speaker with a second speaker of its model, plugged in later (a spare stand-in). */
    @Test
    fun stereoPairBuildAndRelease() {
        val activity = NowPlayingSteps.roomOnScreen("Kitchen Speaker")
        stubs.device.DeviceStandIn.plug("127.0.0.4")
        activity.startDeviceScan()
        ShellSteps.waitUntil { "Bedroom Speaker" in ShellSteps.roomNames(activity) }
        val menu = surroundMenu(activity)
        SettingsSteps.tap(menu, R.id.btn_setup_surround)
        val build = NowPlayingSteps.fragment<SurroundBuildFragment>(activity, "McSurroundBuildFragment")
        SettingsSteps.tap(build, R.id.btn_stereo_pair)
        SettingsSteps.tap(build, R.id.btn_select_stereo_pair)
        pickTheOnlyCandidate(build)
        ShellSteps.waitUntil { role("127.0.0.2") == "master_stereopair_l" && role("127.0.0.4") == "slave_stereopair_r" && menu.soundSettingButton!!.visibility == View.VISIBLE }

        release(activity, menu)
        // Releasing from the Kitchen Speaker's menu clears the roles of both devices.
        ShellSteps.waitUntil { role("127.0.0.2") == "none" && role("127.0.0.4") == "none" }
    }
}
