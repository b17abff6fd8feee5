package app.rooms

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.discovery.DeviceInfo
import app.model.AccessPointList
import app.model.StationInfo
import app.reporting.LocationPrefs
import app.ui.SettingsSteps
import app.ui.UserRegistrationDialogFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StandIns

/** Job 8: setting up a new device, demo rooms, the cloud account and the player-piano server. */
@RunWith(RobolectricTestRunner::class)
class DeviceServicesTest {
    @get:Rule val standIns = StandIns()

    private val app = RuntimeEnvironment.getApplication()

    /** The setup wizard's steps (WirelessSetupManager) once the phone is on the new device's own network, the device its gateway. */
    @Test
    fun aNewDeviceIsPutOnTheHomeNetworkAndRegistered() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = 10 shl 24 or 127; gateway = 2 shl 24 or 127 })
        val steps = ArrayList<String>()
        var found: DeviceInfo? = null
        var aps: AccessPointList? = null
        // The manager is given a FragmentActivity taken through its full setup.
        val manager = WirelessSetupManager(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        // Only the three waiting steps, failures, the found device and the access-point list are
        // recorded; every other callback does nothing.
        manager.listener = object : ConnectionListener {
            override fun onDeviceSelected(controlUrl: String?) {}
            override fun onConnectingChanged(show: Boolean) {}
            override fun onDeviceDescription(deviceInfo: DeviceInfo?) { found = deviceInfo }
            override fun onStationInfo(stationInfo: StationInfo?) {}
            override fun onWaitingStep0() { steps.add("wifi") }
            override fun onWaitingStep1() { steps.add("location id") }
            override fun onWaitingStep2() { steps.add("location name") }
            override fun checkSavedWifi() {}
            override fun onConnectProgress(value: Int) {}
            override fun onWizardFailed(error: Int) { steps.add("failed $error") }
            override fun onWizardStep(step: Int) {}
            override fun showWaitingDialog() {}
            override fun updateApList(list: AccessPointList?) { aps = list }
        }
        WirelessSetupManager.beginDeviceSetup(manager)
        // The wizard has reached the device once the access-point list arrives, and its first
        // entry must be HomeNet.
        StandInRooms.waitFor { aps != null }
        assertEquals("HomeNet", aps!!.accessPoints[0].ssid)
        manager.sendWifiCredentials("HomeNet", "wpa2-psk(aes)", "secret")
        // Only the first waiting step is awaited before registerDevice, so the two location steps
        // must follow it in order.
        StandInRooms.waitFor { steps.contains("wifi") }
        manager.registerDevice("127.0.0.2")
        StandInRooms.waitFor { found != null }
        // Failures are also written into steps, so this exact list also shows that no "failed"
        // entry was added.
        assertEquals(listOf("wifi", "location id", "location name"), steps)
        // Both values are read from the device itself: its location id must be the app's current
        // one, and its wireless network must be the one sent above.
        assertEquals(LocationPrefs.getCurrentLocationId(app), StandInRooms.elsewhere("127.0.0.2", "system/getLocationInfo").getString("id"))
        assertEquals("HomeNet", StandInRooms.elsewhere("127.0.0.2", "system/getNetworkStatus").getJSONObject("wireless_lan").getString("ssid"))
    }

    /** A demo device (always listed by discovery) becomes a room whose state lives in the app (DemoRoomController). */
    @Test
    fun aDemoRoomAnswersWithoutANetwork() {
        val commander = DeviceCommander(app)
        val demo = DeviceInfo().apply { setDemoModel(0) }
        commander.updateDevice(demo)
        // The room is found by zone 0 and the demo's control url, the same key that putRequest
        // uses below.
        StandInRooms.waitFor { commander.clientManager.getRoomByKey(0, demo.controlUrl)?.zoneStatus != null }
        commander.clientManager.putRequest(demo.controlUrl, 8196, 0, 33)
        StandInRooms.waitFor { commander.clientManager.getRoomByKey(0, demo.controlUrl)!!.zoneStatus!!.bandwidth == 33 }
    }

    /** The cloud account as MainActivity joins it: the caller's country (US) offers the account screen after the splash; a known e-mail signs in there. */
    @Test
    fun theAccountScreenSignsInWhereTheServiceIs() {
        val activity = ShellSteps.started()
        // The account screen is found by its fragment tag once the activity has started.
        val screen = SettingsSteps.shown<UserRegistrationDialogFragment>(activity, "UserRegistrationUsMyAccountFragment")
        screen.checkEmailInput!!.setText("user@example.com")
        SettingsSteps.tap(screen, R.id.btn_check_email_next)
        // The e-mail step must reveal the sign-in layout before a password is entered.
        ShellSteps.waitUntil { screen.signInLayout!!.visibility == View.VISIBLE }
        screen.signInPasswordInput!!.setText("password1")
        SettingsSteps.tap(screen, R.id.btn_signin_next)
        // Both the API manager's login state and the completion layout must hold; waitUntil keeps
        // polling until they do.
        ShellSteps.waitUntil { activity.usMyAccountApiManager.isLoggedIn() && screen.registrationCompleteLayout!!.visibility == View.VISIBLE }
    }

    /** The player-piano server's simple commands (ServerConnection, as MainActivity sets it up) reach the server and report back. */
    @Test
    fun thePianoServerTakesSimpleCommands() {
        StandInRooms.elsewhere("127.0.0.1", "netusb/recallPreset?zone=main&num=1")
        val heard = ArrayList<String>()
        val server = ServerConnection().apply {
            // The ResultHandler is given this connection. Every handler runs on the main looper,
            // which waitFor idles.
            handler = Handler(Looper.getMainLooper()); context = app; apiAuth = ResultHandler(Looper.getMainLooper(), this)
            statusHandler = Handler(Looper.getMainLooper()); callback = ServerCallback { command, status -> heard.add("$command $status") }
        }
        server.setServerUrl("127.0.0.1")
        server.requestInput()
        // The callback joins command and status with a space, so this waits for command 65539 with
        // status 0.
        StandInRooms.waitFor { heard.contains("65539 0") }
        assertEquals("pause", StandInRooms.elsewhere("127.0.0.1", "netusb/getPlayInfo").getString("playback"))
    }

    /** The diagnostics report (StatusReport, as the diagnostics dialog builds it) describes the phone, the location and the found devices. */
    @Test
    fun theDiagnosticsReportDescribesTheFoundDevices() {
        app.getSharedPreferences("user_agreement.dat", 0).edit().putBoolean("user_agreement_privacy_policy_2", true).commit()
        LocationPrefs.setCurrentLocation(app, StandInRooms.elsewhere("127.0.0.1", "system/getLocationInfo").getString("id"))
        val activity = Robolectric.buildActivity(com.dalratix.av.musiccastcontroller.activity.MainActivity::class.java).setup().get()
        val commander = activity.deviceController
        // Waits up to 60 seconds for exactly three rooms, each in its basic ready state, before
        // the report is built.
        StandInRooms.waitFor(60) { commander.clientManager.getRoomCount() == 3 && (0 until 3).all { commander.clientManager.getRoom(it)!!.isReadyBasic() } }
        var report: String? = null
        val status = StatusReport(activity, commander).apply { listener = MessageSender { report = it } }
        status.buildReport(0)
        StandInRooms.waitFor { report != null }
        // Report entries are separated by a newline followed by a bar.
        val lines = report!!.split("\n|")
        assertTrue(lines.contains("CURRENT_LOCATION:ID, " + LocationPrefs.getCurrentLocationId(app)))
        assertTrue(lines.contains("IP_ADDRESS, 127.0.0.10"))
        // There are two MODEL_NAME entries against the three rooms awaited above.
        assertEquals(2, lines.count { it.startsWith("MODEL_NAME, ") })
        assertTrue(lines.contains("++MAIN_NAME_TEXT, Living Room"))
    }
}
