package com.dalratix.av.musiccastcontroller.activity

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.model.DeviceInfo2
import app.setup.DeviceSetupFragment
import com.dalratix.av.musiccastcontroller.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.HomeNetwork
import start.StandIns

/** Shell job 7: the setup wizard offers the models of the downloaded catalogue, walks to the "press connect" step and adds the device that joins. */
@RunWith(RobolectricTestRunner::class)
class SetupWizardTest {
    @get:Rule val standIns = StandIns()

    /** The wizard opened with [button], a model chosen and the power page passed: its connect step. */
    private fun connectStep(activity: MainActivity, button: View): DeviceSetupFragment {
        button.performClick()
        ShellSteps.idle()
        val setup = activity.supportFragmentManager.findFragmentByTag("ConnectFragment") as DeviceSetupFragment
        val models = setup.dialog!!.findViewById<ListView>(R.id.listview_model)
        assertEquals(listOf("AVR-100", "SPK-20"), (0 until models.adapter.count).map { (models.adapter.getItem(it) as DeviceInfo2).modelName })
        models.performItemClick(models.getChildAt(0), 0, 0)
        setup.dialog!!.findViewById<View>(R.id.btn_wizard_model_next).performClick()
        setup.dialog!!.findViewById<View>(R.id.btn_wizard_power_next).performClick()
        ShellSteps.idle()
        return setup
    }

    /** The new device's room, once read, opens the room name page; the pages after it lead to the end. */
    private fun namedAndFinished(wizard: Dialog, name: String? = null) {
        ShellSteps.waitUntil { wizard.findViewById<ViewPager>(R.id.viewpager).currentItem == 5 }
        name?.let { wizard.findViewById<EditText>(R.id.editText_roomname).setText(it) }
        for (next in listOf(R.id.btn_wizard_rename_next, R.id.btn_wizard_roomphoto_next, R.id.btn_wizard_card_next, R.id.btn_wizard_finish)) {
            wizard.findViewById<View>(next).performClick()
            ShellSteps.idle()
        }
    }

    @Test
    fun theWizardOffersTheCataloguedModelsAndReachesTheConnectStep() {
        val activity = ShellSteps.started()
        val setup = connectStep(activity, activity.findViewById(R.id.btn_add_new_device))
        val wizard = setup.dialog!!
        assertEquals(2, wizard.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(2, wizard.findViewById<ProgressBar>(R.id.progressBar_connect).progress)
        assertEquals(activity.getString(R.string.text_setup_step), wizard.findViewById<TextView>(R.id.text_connect_title).text)
        assertEquals(activity.getString(R.string.text_setup_search_ap), wizard.findViewById<TextView>(R.id.text_wizard_connect_progress).text)

        // the spare speaker joins through the rooms (startInitialJoin) and announces itself: the multicast listener registers it
        stubs.device.DeviceStandIn.plug("127.0.0.4")
        setup.setupController!!.registerDevice("127.0.0.4")
        namedAndFinished(wizard)
        ShellSteps.waitUntil { ShellSteps.roomNames(activity).size == 4 }
    }

    /** From the splash, with no system yet: the phone joins the new speaker's own network, sends it the home network, and its room opens. */
    @Test
    fun theSplashWizardSetsUpTheFirstDeviceOnItsOwnNetwork() {
        val activity = ShellSteps.agreed()
        val setup = connectStep(activity, activity.splashDialog!!.findViewById(R.id.btn_setup))
        val wizard = setup.dialog!!
        HomeNetwork.plug(RuntimeEnvironment.getApplication(), "127.0.0.4")
        ShellSteps.waitUntil { wizard.findViewById<ViewPager>(R.id.viewpager).currentItem == 3 }
        wizard.findViewById<EditText>(R.id.editText1).setText("secret")
        wizard.findViewById<View>(R.id.btn_wizard_connect_start).performClick()
        // the phone is back home; the speaker joins it and announces itself there: the multicast listener registers it
        ShellSteps.waitUntil { setup.setupController!!.setupState == 3 }
        ShellSteps.idle()
        setup.setupController!!.registerDevice("127.0.0.4")
        namedAndFinished(wizard, "Guest Room")
        ShellSteps.waitUntil { ShellSteps.roomNames(activity) == listOf("Guest Room") }
        ShellSteps.tapRoom(activity, "Guest Room")
        ShellSteps.waitUntil { activity.deviceController.currentClient?.deviceInfo?.controlUrl?.contains("127.0.0.4") == true }
    }
}
