/*
 * Builds a full-screen information dialog with three read-only two-column lists: the current
 * location, details of the device and its network, and the app version and build. onCreateDialog
 * inflates the layout, checks that the required views exist, fills each ListView through a
 * SimpleAdapter, and wraps everything in a title-less Dialog. onStart then adjusts the list
 * heights and scrolls to the top, so it depends on onCreateDialog having already set binding and
 * scrollView. A back button dismisses the dialog, and a diagnostics button opens a
 * DiagnosticsDialog on top of it.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.binding.AppInformationBinding
import app.oblanex.CompatHelper.Companion.getDns1Address
import app.oblanex.CompatHelper.Companion.getDns2Address
import app.oblanex.CompatHelper.Companion.getGatewayAddress
import app.oblanex.CompatHelper.Companion.getIpAddress2
import app.oblanex.CompatHelper.Companion.getMacAddress
import app.oblanex.CompatHelper.Companion.getSubnetMask
import app.reporting.LocationPrefs
import app.rooms.Checks
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class AppInformationDialog : ManagedFragment(), View.OnClickListener {
    /**
     * Assigned only in onCreateDialog, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: AppInformationBinding


    /**
     * Holds the same view objects that the binding resolves, looked up again by ID in
     * onCreateDialog; both stay null until then.
     */
    private var scrollView: ScrollView? = null
    private var backButton: View? = null


    override fun onStart() {
        super.onStart()
        // 各リストの高さを調整し、先頭にスクロールする
        Checks.updateListHeight(binding.listViewDeviceInfo)
        Checks.updateListHeight(binding.listViewAboutApp)
        Checks.updateListHeight(binding.listViewLocation)
        scrollView!!.smoothScrollTo(0, 0)
    }


    /**
     * Both buttons register this fragment as their listener. Any other view ID falls through the
     * when and does nothing.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_back -> {
                dismiss()
            }
            // The diagnostics dialog opens in the parent fragment manager under the tag
            // "DiagnosticsFragment", while this dialog stays open beneath it.
            R.id.btn_diagnostics -> {
                val dialog = DiagnosticsDialog()
                dialog.show(parentFragmentManager, "DiagnosticsFragment")
            }
        }
    }

    // 必須のviewが見つからない場合はそのIDを示して例外を投げる
    private fun bindViews(view: View): AppInformationBinding {
        // id is updated before each lookup, so when a lookup fails it still holds the ID that was
        // missing. For example, if listView_location is absent, return@run leaves the block with
        // id equal to R.id.listView_location, and the exception below names that resource.
        var id = R.id.btn_back
        run {
            val btnBack = view.findViewById<LinearLayout>(id) ?: return@run
            id = R.id.btn_diagnostics
            val btnDiagnostics = view.findViewById<LinearLayout>(id) ?: return@run
            id = R.id.layout_setting_header
            val settingHeader = view.findViewById<FrameLayout>(id) ?: return@run
            id = R.id.listView_about_app
            val listViewAboutApp = view.findViewById<ListView>(id) ?: return@run
            id = R.id.listView_device_info
            val listViewDeviceInfo = view.findViewById<ListView>(id) ?: return@run
            id = R.id.listView_location
            val listViewLocation = view.findViewById<ListView>(id) ?: return@run
            id = R.id.scrollView1
            val scrollView1 = view.findViewById<ScrollView>(id) ?: return@run
            id = R.id.text_title
            val textTitle = view.findViewById<TextView>(id) ?: return@run
            // The root view must be a LinearLayout, or this cast throws ClassCastException.
            return AppInformationBinding(view as LinearLayout, btnBack, btnDiagnostics, settingHeader, listViewAboutApp, listViewDeviceInfo, listViewLocation, scrollView1, textTitle)
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

     override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_app_information, null, false)
        binding = bindViews(view)
        // Later lookups go through fragmentView, which now refers to the binding root.
        fragmentView = binding.root

        ViewUtils.setSize(binding.root, MATCH_PARENT, MATCH_PARENT)

        scrollView = fragmentView?.findViewById<View>(R.id.scrollView1) as ScrollView
        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)

        val diagnosticsButton = fragmentView!!.findViewById<View>(R.id.btn_diagnostics)
        diagnosticsButton!!.setOnClickListener(this)

        // 場所情報
        val location = fragmentView?.findViewById<View>(R.id.listView_location) as ListView
        // 選択時のハイライトを無効化
        location.selector = ColorDrawable(Color.TRANSPARENT)

        // Each row is a map that SimpleAdapter reads by the keys "title" and "value", and those
        // keys are bound to text_aboutapp_1 and text_aboutapp_2 in row_information.
        val mapList0 = ArrayList<HashMap<String, String>>()
        var locationId: String = LocationPrefs.getCurrentLocationId(requireActivity())
        var locationName: String = LocationPrefs.getCurrentLocationName(
            requireActivity(),
            locationId
        )
        val act0 = activity
        // The host activity must be a MainActivity. When its analyticsSuppressed flag is set, the
        // stored location is hidden and the rows show a demo label and "-" as the ID.
        if ((act0 as MainActivity).analyticsSuppressed) {
            locationName =
                getString(R.string.text_location_title) + " (" + getString(R.string.text_demo) + ")"
            locationId = "-"
        }

        var titles =
            arrayOf(getString(R.string.text_location_name), getString(R.string.text_location_id))

        var values = arrayOf(locationName, locationId)

        val keylist0: Array<String> = arrayOf("title", "value")

        // titles and values are paired by index, so both arrays must stay the same length and in
        // the same order.
        for (i in titles.indices) {
            val map = HashMap<String, String>()
            map[keylist0[0]] = titles[i]
            map[keylist0[1]] = values[i]
            mapList0.add(map)
        }

        // attach ListView with Item
        location.adapter = SimpleAdapter(
            act0, mapList0,
            R.layout.row_information,
            keylist0,
            intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
        )


        // device情報
        val listView_device_info = fragmentView?.findViewById<View>(R.id.listView_device_info) as ListView
        // 選択時のハイライトを無効化
        listView_device_info.selector = ColorDrawable(Color.TRANSPARENT)

        // listTitles and listValues are parallel lists, and each add to one needs a matching add
        // to the other. There are seven rows at first, or eight when the MAC row is appended
        // below.
        val mapList = ArrayList<HashMap<String, String>>()
        val listTitles: ArrayList<String> = ArrayList()
        listTitles.add(getString(R.string.text_device_name))
        listTitles.add(getString(R.string.text_android_version))
        listTitles.add(getString(R.string.text_ip_address))
        listTitles.add(getString(R.string.text_subnet_mask))
        listTitles.add(getString(R.string.text_default_gateway))
        listTitles.add(getString(R.string.text_dns_server_p))
        listTitles.add(getString(R.string.text_dns_server_s))

        val listValues: ArrayList<String> = ArrayList()
        listValues.add(Build.MODEL)
        listValues.add(Build.VERSION.RELEASE)
        listValues.add(getIpAddress2(requireActivity()))
        listValues.add(getSubnetMask(requireActivity()))
        listValues.add(getGatewayAddress(requireActivity()))
        listValues.add(getDns1Address(requireActivity()))
        listValues.add(getDns2Address(requireActivity()))


        // MAC addressを表示する処理
        val activity: FragmentActivity = requireActivity()

        // The MAC row is appended only when the returned string is non-empty and differs from the
        // fixed value compared here; otherwise the list stays at seven rows.
        if (getMacAddress(activity).isEmpty() || "02:00:00:00:00:00" == getMacAddress(activity)) {
            // do nothing
        } else {
            // MAC Address表示の追加
            listTitles.add(getString(R.string.text_mac_address))
            listValues.add(getMacAddress(requireActivity()))
        }


        val keylist: Array<String> =
            arrayOf("title", "value")
        // Pairs listTitles[i] with listValues[i]. The loop runs over the title list, so a shorter
        // value list would throw IndexOutOfBoundsException.
        for (i in listTitles.indices) {
            val map = HashMap<String, String>()
            map[keylist[0]] = listTitles[i]
            map[keylist[1]] = listValues[i]
            mapList.add(map)
        }


        // attach ListView with Item
        val act = this.activity
        val mSimpleAdapter = SimpleAdapter(
            act, mapList,
            R.layout.row_information, keylist,
            intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
        )

        listView_device_info.adapter = mSimpleAdapter

        // about app情報
        val aboutapp = fragmentView?.findViewById<View>(R.id.listView_about_app) as ListView
        // 選択時のハイライトを無効化
        aboutapp.selector = ColorDrawable(Color.TRANSPARENT)

        val mapList2 = ArrayList<HashMap<String, String>>()

        var version: String
        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // version row shows an empty string instead.
        try {
            val packageInfo2 = requireActivity().packageManager.getPackageInfo(
                requireActivity().packageName,
                PackageManager.GET_META_DATA
            )
            version = packageInfo2.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            version = ""
        }

        var mapList_item2 =
            arrayOf(getString(R.string.text_app_version), getString(R.string.text_build_number))

        // The build row joins two string resources as "number(hash)"; for example, "123" and "abc"
        // display as "123(abc)".
        var mapList_value2 = arrayOf(
            version,
            getString(R.string.build_number) + "(" + getString(R.string.build_hash) + ")"
        )

        val keylist2: Array<String> = arrayOf("title", "value")

        for (i in mapList_item2.indices) {
            val map = HashMap<String, String>()
            map[keylist2[0]] = mapList_item2[i]
            map[keylist2[1]] = mapList_value2[i]
            mapList2.add(map)
        }

        // attach ListView with Item
        val mSimpleAdapter2 = SimpleAdapter(
            act, mapList2,
            R.layout.row_information,
            keylist2,
            intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
        )
        aboutapp.adapter = mSimpleAdapter2
        // FEATURE_NO_TITLE is requested before the ViewUtils calls below, because Android accepts
        // window features only before content is set on the dialog.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        ViewUtils.setupDialogWindow(
            ViewUtils.attachDialogContent(
                fragmentView,
                MATCH_PARENT,
                MATCH_PARENT,
                dialog,
                fragmentView
            ), MATCH_PARENT, MATCH_PARENT, dialog, 32
        )

        // The returned dialog already holds the populated lists, and onStart later adjusts their
        // heights and scroll position.
        return dialog
    }
}
