/*
 * Hosts the source picker as a full-window dialog whose tabs are pages built once in onStart from
 * the current zone's features. Each page fragment gets the same control URL and zone number in its
 * arguments. pageList and the titles array are filled in step, so tab i is labelled by title i.
 * The pages write the user's choice into the edit screen themselves and dismiss this dialog; the
 * refresh methods here only forward to pages of one type. The pages are held by MainPageAdapter on
 * the child fragment manager.
 */
package app.galrerix

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.adapters.MainPageAdapter
import app.base.ManagedFragment
import app.listeners.PresetListFragment
import app.listeners.PresetListFragment2
import app.binding.AlarmSourcePagerBinding
import com.google.android.material.tabs.TabLayout
import com.dalratix.av.musiccastcontroller.R

class GalreRixSourcePagerFragment : ManagedFragment(), ViewPager.OnPageChangeListener, View.OnClickListener {
    private var binding: AlarmSourcePagerBinding? = null
    private var pageAdapter: MainPageAdapter? = null
    /**
     * Same list the adapter was given; onStart appends to it in place, and the adapter sees the
     * pages once it is notified.
     */
    private var pageList: ArrayList<Fragment>? = null
    private var viewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val binding = AlarmSourcePagerBinding.inflate(layoutInflater)
        this.binding = binding

        val rootView = binding.base as LinearLayout

        this.fragmentView = rootView

        (binding.backButton as LinearLayout).setOnClickListener(this)

        (binding.title as TextView).setText(R.string.text_rp_preset_source)

        viewPager = rootView.findViewById<View>(R.id.viewpager_alarmsource) as ViewPager

        pageList = ArrayList<Fragment>()
        pageAdapter = MainPageAdapter(this.childFragmentManager, pageList!!)
        viewPager!!.adapter = pageAdapter
        viewPager!!.setOnPageChangeListener(this)

        val tabs = this.binding!!.tabs as TabLayout
        tabs.setupWithViewPager(viewPager!!, false)

        return rootView
    }

    override fun onStart() {
        super.onStart()

        // Pages are built only on the first start; later starts keep the pages already added, so
        // tabs are not doubled.
        if (pageList!!.size == 0) {
            // Titles in tab order; every page added below is followed by exactly one title, so the
            // two lists stay the same length.
            val strings: MutableList<String> = ArrayList<String>()

            pageList!!.clear()

            val sourceSelectFragment = SourceSelectFragment()
            val bundle = Bundle()
            bundle.putString("key_control_url", controlUrl)
            bundle.putInt("key_zone_num", this.zoneNumber)
            sourceSelectFragment.setArguments(bundle)

            // The Source tab is always first, and it is the only tab when no zone is known or the
            // zone has no netusb source.
            pageList!!.add(sourceSelectFragment)

            strings.add(this.getString(R.string.text_source))

            val currentZone = this.currentZone

            if (currentZone != null) {
                // The playlists, network and tuner tabs appear only when the zone reports a netusb
                // source.
                if (currentZone.hasNetusbSource()) {
                    val presetListFragment = GalreRixListFragment()
                    val bundle2 = Bundle()
                    bundle2.putString("key_control_url", controlUrl)
                    bundle2.putInt("key_zone_num", this.zoneNumber)
                    presetListFragment.setArguments(bundle2)

                    pageList!!.add(presetListFragment)

                    strings.add(this.getString(R.string.text_musiccast_playlists_short))

                    // Network presets page, flagged with is_edit_room_preset like the tuner pages.
                    val listFragment = PresetListFragment()
                    val bundle3 = Bundle()
                    bundle3.putBoolean("is_edit_room_preset", true)
                    bundle3.putString("key_control_url", controlUrl)
                    bundle3.putInt("key_zone_num", this.zoneNumber)
                    listFragment.setArguments(bundle3)

                    pageList!!.add(listFragment)

                    strings.add(this.getString(R.string.text_network))

                    // Tuner info comes from the zone's features, which must be non-null at this
                    // point.
                    val tunerInfo = currentZone.features!!.tuner

                    if (tunerInfo != null) {
                        if (tunerInfo.names.size > 0) {
                            // A "common" preset type (one preset list for all bands) gives a single
                            // tuner tab. Otherwise there is one tab per band found among am, fm and
                            // dab, always in that order, each labelled with its band. No tuner tab
                            // appears when the tuner lists no functions.
                            if (tunerInfo.pending?.message == "common") {
                                val presetListFragment2 = app.listeners.PresetListFragment2()
                                val bundle4 = Bundle()
                                bundle4.putBoolean("is_edit_room_preset", true)
                                bundle4.putString("band", "common")
                                bundle4.putString("key_control_url", controlUrl)
                                bundle4.putInt("key_zone_num", this.zoneNumber)
                                presetListFragment2.setArguments(bundle4)

                                pageList!!.add(presetListFragment2)

                                strings.add(this.getString(R.string.text_tuner))
                            } else {
                                // Tuner pages differ only in their band argument and title suffix.
                                // Example: with names fm and dab and a non-common type, the tabs
                                // read Source, playlists, Network, Tuner FM, Tuner DAB, five in
                                // all.
                                if (tunerInfo.names.contains("am")) {
                                    val presetListFragment2 = app.listeners.PresetListFragment2()
                                    val bundle4 = Bundle()
                                    bundle4.putBoolean("is_edit_room_preset", true)
                                    bundle4.putString("band", "am")
                                    bundle4.putString("key_control_url", controlUrl)
                                    bundle4.putInt("key_zone_num", this.zoneNumber)
                                    presetListFragment2.setArguments(bundle4)

                                    pageList!!.add(presetListFragment2)

                                    strings.add(this.getString(R.string.text_tuner) + " AM")
                                }

                                if (tunerInfo.names.contains("fm")) {
                                    val presetListFragment2 = app.listeners.PresetListFragment2()
                                    val bundle4 = Bundle()
                                    bundle4.putBoolean("is_edit_room_preset", true)
                                    bundle4.putString("band", "fm")
                                    bundle4.putString("key_control_url", controlUrl)
                                    bundle4.putInt("key_zone_num", this.zoneNumber)
                                    presetListFragment2.setArguments(bundle4)

                                    pageList!!.add(presetListFragment2)

                                    strings.add(this.getString(R.string.text_tuner) + " FM")
                                }

                                if (tunerInfo.names.contains("dab")) {
                                    val presetListFragment2 = app.listeners.PresetListFragment2()
                                    val bundle4 = Bundle()
                                    bundle4.putBoolean("is_edit_room_preset", true)
                                    bundle4.putString("band", "dab")
                                    bundle4.putString("key_control_url", controlUrl)
                                    bundle4.putInt("key_zone_num", this.zoneNumber)
                                    presetListFragment2.setArguments(bundle4)

                                    pageList!!.add(presetListFragment2)

                                    strings.add(this.getString(R.string.text_tuner) + " DAB")
                                }
                            }
                        }
                    }
                }
            }

            // Titles are set and the adapter is notified once, after all pages are added, so pages
            // and labels reach the pager together.
            pageAdapter!!.titles = strings.toTypedArray()
            pageAdapter!!.notifyDataSetChanged()
        }
    }

    fun refreshPlaylistFragments() {
        // Calls refreshPresets on each network preset page and skips other page types; pageList
        // must already exist, so onCreateView has to have run.
        for (next in pageList!!) {
            if (next is PresetListFragment) {
                next.refreshPresets()
            }
        }
    }

    /**
     * Same for each tuner page, whether there is one per band or a single common one.
     */
    fun refreshTunerFragments() {
        for (next in pageList!!) {
            if (next is app.listeners.PresetListFragment2) {
                next.refreshPresets()
            }
        }
    }

    /**
     * Reloads the names page, which exists only if the zone had a netusb source at first start.
     */
    fun refreshPresetFragments() {
        for (next in pageList!!) {
            if (next is GalreRixListFragment) {
                next.refreshPresetList()
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onResume() {
        super.onResume()

        // On every resume, removes each page held by the adapter from the parent fragment manager
        // in one transaction; any exception raised here is dropped, and resume goes on.
        try {
            val beginTransaction = this.parentFragmentManager.beginTransaction()

            for (i in 0 until pageAdapter!!.pages.size) {
                beginTransaction.remove(pageAdapter!!.pages[i])
            }

            beginTransaction.commit()
        } catch (ex: Exception) {
        }
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // Builds the dialog this fragment is shown in, using the panel theme, and sets the window
        // size, gravity and soft input mode before returning it.
        val dialog = Dialog(this.requireActivity(), R.style.PanelDialogThemeFloatingFalse)
        dialog.requestWindowFeature(1)
        dialog.window!!.setLayout(-1, -1)
        dialog.window!!.setGravity(119)
        dialog.window!!.setSoftInputMode(32)
        return dialog
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Only the btn_back id dismisses; other ids fall through with no effect.
            R.id.btn_back -> this.dismiss()
        }
    }
}
