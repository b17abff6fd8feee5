package app.browse

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.listeners.BrowseFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.NowPlayingSteps
import app.search.SearchTextDialogFragment
import app.ui.AccountManageFragment
import app.ui.SettingsSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 1: a streaming service's lists through the device - sign in, drill down, a track's menu entry, search, play a found track, sign out. */
@RunWith(RobolectricTestRunner::class)
class ServiceBrowseTest {
    @get:Rule val standIns = StandIns()

    private fun <T : Fragment> find(fm: FragmentManager, c: Class<T>): T? =
        fm.fragments.firstNotNullOfOrNull { f -> if (c.isInstance(f)) c.cast(f) else if (f.isAdded) find(f.childFragmentManager, c) else null }

    @Test
    fun signedInServiceIsBrowsedSearchedAndPlayed() {
        val activity = NowPlayingSteps.poweredOn()
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.power == "on" && activity.deviceController.currentClient?.deviceDetails?.getAccount("rhapsody") != null }
        // the service's tile asks for a sign-in first; the device's account call signs in and the list opens
        NowPlayingSteps.tapInput(activity, "rhapsody")
        val account = NowPlayingSteps.fragment<AccountManageFragment>(activity, "AccountManageFragment")
        account.usernameEdit!!.setText("listener@example.com")
        account.passwordEdit!!.setText("secret1")
        account.signInButton!!.performClick()
        fun rows() = find(activity.supportFragmentManager, BrowseFragment::class.java)?.itemList?.map { it.content.name } ?: emptyList()
        fun open(row: String) = find(activity.supportFragmentManager, BrowseFragment::class.java)!!.run { onItemClick(gridView, gridView, rows().indexOf(row), 0); ShellSteps.idle() }
        ShellSteps.waitUntil { rows() == listOf("Search", "My Library", "New Releases", "Genres") }
        open("New Releases"); ShellSteps.waitUntil { "Blue Hour" in rows() }
        open("Blue Hour"); ShellSteps.waitUntil { rows() == listOf("Paper Boats", "Glasshouse", "Slow Tide") }
        // the track's menu: add to the library, which the device's list then marks as removable
        find(activity.supportFragmentManager, BrowseFragment::class.java)!!.apply { showItemOptions(itemList[0].content, 0) }
        ShellSteps.idle()
        NowPlayingSteps.pick(activity, "Add track to library")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getListInfo?input=rhapsody").getJSONArray("list_info").getJSONObject(0).getInt("attribute") and (1 shl 10) != 0 }
        find(activity.supportFragmentManager, BrowseFragment::class.java)!!.popBackStackSafely(); ShellSteps.waitUntil { "Copper Roads" in rows() }
        find(activity.supportFragmentManager, BrowseFragment::class.java)!!.popBackStackSafely(); ShellSteps.waitUntil { "Genres" in rows() }
        // search: the device's search entry lists the service's matching tracks; one of them plays
        open("Search")
        val search = find(activity.supportFragmentManager, SearchTextDialogFragment::class.java)!!
        search.autoCompleteView.setText("tide")
        search.autoCompleteView.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        ShellSteps.waitUntil { rows() == listOf("Slow Tide") }
        open("Slow Tide")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").run { getString("input") == "rhapsody" && getString("track") == "Slow Tide" } }
        val shown = ArrayList<View>()
        ShellSteps.waitUntil { NowPlayingSteps.fragment<NowPlayingFragment>(activity, "NowPlayingFragment").requireView().findViewsWithText(shown.apply { clear() }, "Slow Tide", View.FIND_VIEWS_WITH_TEXT); shown.isNotEmpty() }
        // sign out (room settings > accounts): the list asked for next is refused, and the browse list shows empty
        val manage = AccountManageFragment().apply { arguments = Bundle().apply { putString("key_control_url", account.controlUrl); putString("service_id", "rhapsody") } }
        manage.show(activity.supportFragmentManager, "AccountManageFragment")
        ShellSteps.idle()
        SettingsSteps.tap(manage, R.id.btn_accountmanage_removeaccount)
        NowPlayingSteps.confirm(activity)
        ShellSteps.waitUntil { find(activity.supportFragmentManager, BrowseFragment::class.java)!!.gridView.visibility == View.GONE }
    }
}
