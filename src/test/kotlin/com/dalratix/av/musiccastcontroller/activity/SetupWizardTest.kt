package com.dalratix.av.musiccastcontroller.activity

import android.view.View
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
import start.StandIns

/** Shell job 7: the setup wizard offers the models of the downloaded catalogue, walks to the "press connect" step and adds the device that joins. */
@RunWith(RobolectricTestRunner::class)
class SetupWizardTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun theWizardOffersTheCataloguedModelsAndReachesTheConnectStep() {
        val activity = ShellSteps.started()
        activity.findViewById<View>(R.id.btn_add_new_device).performClick()
        ShellSteps.idle()
        val setup = activity.supportFragmentManager.findFragmentByTag("ConnectFragment") as DeviceSetupFragment
        val wizard = setup.dialog!!
        val models = wizard.findViewById<ListView>(R.id.listview_model)
        assertEquals(listOf("AVR-100", "SPK-20"), (0 until models.adapter.count).map { (models.adapter.getItem(it) as DeviceInfo2).modelName })

        models.performItemClick(models.getChildAt(0), 0, 0)
        wizard.findViewById<View>(R.id.btn_wizard_model_next).performClick()
        wizard.findViewById<View>(R.id.btn_wizard_power_next).performClick()
        ShellSteps.idle()
        val pager = wizard.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(2, pager.currentItem)
        assertEquals(2, wizard.findViewById<ProgressBar>(R.id.progressBar_connect).progress)
        assertEquals(activity.getString(R.string.text_setup_step), wizard.findViewById<TextView>(R.id.text_connect_title).text)
        assertEquals(activity.getString(R.string.text_setup_search_ap), wizard.findViewById<TextView>(R.id.text_wizard_connect_progress).text)

        // the spare speaker joins through the rooms (startInitialJoin) and announces itself: the multicast listener registers it
        stubs.device.DeviceStandIn.plug("127.0.0.4")
        setup.setupController!!.registerDevice("127.0.0.4")
        // its room, once read, opens the room name page; the pages after it lead to the end
        ShellSteps.waitUntil { pager.currentItem == 5 }
        for (next in listOf(R.id.btn_wizard_rename_next, R.id.btn_wizard_roomphoto_next, R.id.btn_wizard_card_next, R.id.btn_wizard_finish)) {
            wizard.findViewById<View>(next).performClick()
            ShellSteps.idle()
        }
        ShellSteps.waitUntil { ShellSteps.roomNames(activity).size == 4 }
    }
}
