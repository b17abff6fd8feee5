/*
 * Shows a tabbed pager of preset lists for the current zone: a network preset page, plus tuner
 * preset pages picked from the zone's tuner capabilities. onCreateView builds the pager around an
 * empty fragment list and ties the TabLayout to it. onResume fills that list once, hands the
 * titles to the adapter, notifies it, and then restores the last selected page. onPause saves the
 * selected page index in shared preferences under a key built from the device UDN and zone index,
 * and onResume reads it back with the same key.
 */
package app.listeners

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.adapters.MainPageAdapter
import app.base.OverlayFragment
import com.google.android.material.tabs.TabLayout
import com.dalratix.av.musiccastcontroller.R

internal class FavoritesParentFragment : OverlayFragment(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private var rootView: View? = null
    private var pager: ViewPager? = null
    private var pagerAdapter: MainPageAdapter? = null
    private var childFragments: ArrayList<Fragment>? = null
    private var fragmentManager: FragmentManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured here so MainPageAdapter is given the parent fragment's manager rather than this
        // fragment's child manager.
        fragmentManager = parentFragmentManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_localparentpager, container, false)

        (rootView?.findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener(this)

        (rootView?.findViewById<View>(R.id.title_listbrowse) as TextView).setText(R.string.text_favorites)

        pager = rootView?.findViewById<View>(R.id.viewpager_localparent) as ViewPager
        childFragments = ArrayList()
        // The adapter receives the list while it is still empty, and pages exist only once
        // onResume adds to it and calls notifyDataSetChanged.
        pagerAdapter = MainPageAdapter(fragmentManager!!, childFragments!!)
        pager!!.adapter = pagerAdapter
        pager!!.setOnPageChangeListener(this)

        val tabLayout = rootView?.findViewById<View>(R.id.tab_layout) as TabLayout
        // autoRefresh: the pages are only added in onResume, after this
        tabLayout.setupWithViewPager(pager, true)

        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // Removes every fragment in the adapter's mTabs from the parent fragment manager in one
        // transaction. Any exception, such as a null adapter or a failed cast, is caught so that
        // view teardown still completes.
        try {
            val ft = parentFragmentManager.beginTransaction()
            for (i in 0 until pagerAdapter!!.mTabs.size) {
                ft.remove(pagerAdapter!!.mTabs[i] as Fragment)
            }
            ft.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * These page-change callbacks do nothing. The selected page is read directly from
     * pager.currentItem in onPause.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPause() {
        super.onPause()
        // The selected page is stored per device and zone
        var key = ""
        val device = this.currentZone
        if (device != null) {
            // The UDN and zone index are joined as plain text, so UDN "abc" with zone index 2
            // gives the preference key "mainabc2". With no current zone, the "main" prefix is used
            // alone.
            key = device.device!!.getUdn() + device.zoneIndex
        }
        val pref = requireActivity().getSharedPreferences("page_number.dat", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putInt("main$key", pager!!.currentItem)
        // commit writes synchronously, so the index is stored before the pause finishes.
        editor.commit()
    }


    override fun onResume() {
        super.onResume()
        // Pages are built only while the list is empty. Resuming again keeps the existing pages,
        // and the list starts empty again only when onCreateView creates a new one.
        if (childFragments!!.size == 0) {

            val titlesList = ArrayList<String>()

            childFragments!!.clear()

            // The network page is always added first, so it is index 0, which is also the default
            // page restored in onResume.
            val networkListFragment = PresetListFragment()
            val bundle = Bundle()
            bundle.putString("key_control_url", controlUrl)
            bundle.putInt("key_zone_num", zoneNum)
            networkListFragment.arguments = bundle

            childFragments!!.add(networkListFragment)
            titlesList.add(getString(R.string.text_network))

            val devCon = deviceController
                val dev = currentZone
                if (dev != null) {
                    val features = dev.features!!
                    if (features.tuner != null) {
                        val sourcesCapability = features.tuner
                        // Tuner pages are added only when the zone has a tuner feature with at
                        // least one name. A pending message of "common" gives a single combined
                        // page. Otherwise each of "am", "fm" and "dab" that is present gets its
                        // own page, in that order. For example, names ["fm", "dab"] give the tabs
                        // Network, Tuner FM, Tuner DAB.
                        if (sourcesCapability.names.size > 0) {
                            val meta = sourcesCapability.pending

                            if (meta?.message == "common") {
                                val commonTunerFragment = PresetListFragment2()

                                val bundle = Bundle()
                                bundle.putString("band", "common")
                                bundle.putString("key_control_url", controlUrl)
                                bundle.putInt("key_zone_num", zoneNum)
                                commonTunerFragment.arguments = bundle

                                childFragments!!.add(commonTunerFragment)
                                titlesList.add(getString(R.string.text_tuner))
                            } else {
                                if (sourcesCapability.names.contains("am")) {
                                    val amTunerFragment = PresetListFragment2()
                                    val bundle = Bundle()
                                    bundle.putString("band", "am")
                                    bundle.putString("key_control_url", controlUrl)
                                    bundle.putInt("key_zone_num", zoneNum)
                                    amTunerFragment.arguments = bundle
                                    childFragments!!.add(amTunerFragment)
                                    titlesList.add(getString(R.string.text_tuner) + " AM")
                                }

                                if (sourcesCapability.names.contains("fm")) {
                                    val fmTunerFragment = PresetListFragment2()
                                    val bundle = Bundle()
                                    bundle.putString("band", "fm")
                                    bundle.putString("key_control_url", controlUrl)
                                    bundle.putInt("key_zone_num", zoneNum)
                                    fmTunerFragment.arguments = bundle
                                    childFragments!!.add(fmTunerFragment)
                                    titlesList.add(getString(R.string.text_tuner) + " FM")
                                }

                                if (sourcesCapability.names.contains("dab")) {
                                    val dabTunerFragment = PresetListFragment2()
                                    val bundle = Bundle()
                                    bundle.putString("band", "dab")
                                    bundle.putString("key_control_url", controlUrl)
                                    bundle.putInt("key_zone_num", zoneNum)
                                    dabTunerFragment.arguments = bundle
                                    childFragments!!.add(dabTunerFragment)
                                    titlesList.add(getString(R.string.text_tuner) + " DAB")
                                }
                            }
                        }
                    }
                }

            // Titles are built alongside the fragments, so title i labels childFragments[i].
            val titles = titlesList.toTypedArray()
            pagerAdapter!!.mTitles = titles
            pagerAdapter!!.notifyDataSetChanged()


        }

        // Reads the index saved by onPause using the same UDN plus zone-index key, falling back to
        // 0 (the network page) when nothing was saved.
        pager!!.currentItem = requireActivity().getSharedPreferences(
            "page_number.dat",
            Context.MODE_PRIVATE
        ).getInt("main${(if (this.currentZone != null) this.currentZone!!.device!!.getUdn() + this.currentZone!!.zoneIndex else "")}", 0)
    }

    /** notifyChildFragments under the name ServiceLabelUpdater uses after caching a station name. */
    fun refresh() = notifyChildFragments()

    /**
     * Only PresetListFragment2 pages, the tuner pages, get refreshPresets. The network page is
     * left untouched.
     */
    fun notifyChildFragments() {
        childFragments!!.forEach { f ->
            when (f) {
                is PresetListFragment2 -> f.refreshPresets()
            }
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btn_back) {
            popBackStackSafely()
        }
    }
}
