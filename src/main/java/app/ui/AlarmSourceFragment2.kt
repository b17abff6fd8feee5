/*
 * Shows a full-screen dialog with a tab strip and a ViewPager of pages for choosing an alarm
 * source. onCreateView inflates the layout and connects an empty page list to the adapter and the
 * tabs. onStart then fills that list once, picking network and tuner pages from the current zone's
 * source ids, and reopens the page index that onPause saved in shared preferences. The refresh
 * methods pass a reload request to pages of one type, so they need onCreateView to have run first:
 * pageList is lateinit and throws if it is read before then.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.adapters.MainPageAdapter
import app.base.ManagedFragment
import app.binding.AlarmSourcePagerBinding
import app.listeners.PresetListFragment
import app.listeners.PresetListFragment2
import com.google.android.material.tabs.TabLayout
import com.dalratix.av.musiccastcontroller.R

/**
 * Acts as its own page-change and click listener, but all three page-change callbacks are empty,
 * so only onClick has any effect.
 */
class AlarmSourceFragment2 : ManagedFragment(), ViewPager.OnPageChangeListener, OnClickListener {
    lateinit var binding: AlarmSourcePagerBinding
    lateinit var viewPager: ViewPager
    lateinit var pageAdapter: MainPageAdapter
    /**
     * The adapter gets this same list object, so the pages onStart adds here are the ones it shows
     * after notifyDataSetChanged. The index order matches the titles array.
     */
    lateinit var pageList: ArrayList<Fragment>

    /**
     * Asks every network preset page to reload its presets. Pages of other types are skipped, and
     * if there is no matching page nothing happens.
     */
    fun refreshNetworkPages() {
        for (f in pageList)
            if (f is PresetListFragment) f.refreshPresets()
    }

    /**
     * Same pattern for source-list pages. Once the pages are built, onStart has added exactly one
     * of these, at index 0.
     */
    fun refreshSourcePages() {
        for (f in pageList)
            if (f is AlarmSourceFragment) f.refreshSourceList()
    }

    /**
     * Same pattern for tuner preset pages. onStart adds either one common tuner page or up to
     * three band pages (AM, FM, DAB).
     */
    fun refreshTunerPages() {
        for (f in pageList)
            if (f is PresetListFragment2) f.refreshPresets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflated without a parent container. The base view becomes fragmentView and is what this
        // method returns.
        binding = AlarmSourcePagerBinding.inflate(inflater)

        val root = binding.base as LinearLayout
        fragmentView = root

        // 戻るボタン
        (binding.backButton as LinearLayout).setOnClickListener(this)

        // TitleText更新
        (binding.title as TextView).setText(R.string.text_alarm_setting)

        // ページャー
        viewPager = root.findViewById<View>(R.id.viewpager_alarmsource) as ViewPager
        // Starts empty so that onStart can tell the pages still have to be built.
        pageList = ArrayList<Fragment>()
        pageAdapter = MainPageAdapter(childFragmentManager, pageList)
        viewPager.adapter = pageAdapter
        viewPager.setOnPageChangeListener(this)
        (binding.tabs as TabLayout).setupWithViewPager(viewPager, false)

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the adapter's page fragments in one transaction. Any exception raised while
        // doing this is caught and ignored.
        try {
            val manager = this.parentFragmentManager
            val ft = manager.beginTransaction()
            // 削除対象のフラグメントを削除
            for (i in pageAdapter.pages.indices) {
                ft.remove(pageAdapter.pages[i])
            }
            ft.commit()
        } catch (e: Exception) {
        }

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPause() {
        super.onPause()
        // Saves the visible page index under the key alarm, so that onStart can reopen the same
        // tab.
        val sp = requireActivity().getSharedPreferences("page_number.dat", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt("alarm", viewPager.currentItem)
        editor.commit()
    }

    override fun onStart() {
        super.onStart()

        // Pages are built only while the list is empty. A later onStart on the same view keeps the
        // existing pages instead of adding duplicates.
        if (pageList.size == 0) {
            // ページを追加
            val pageTitles = ArrayList<String>()
            pageList.clear()
            // The source page always comes first, whatever the zone supports.
            val fragment = AlarmSourceFragment()
            var args = Bundle()
            args.putString("key_control_url", controlUrl)
            args.putInt("key_zone_num", zoneNumber)
            fragment.setArguments(args)
            pageList.add(fragment)
            pageTitles.add(getString(R.string.text_source))

            // If there is no current zone, no features or no source info, only the source page is
            // created.
            var zone = currentZone
            zone?.let {
                val features = it.features
                features?.let {
                    // ネットワークのタブ追加
                    val sourceInfo = it.sourceInfo
                    sourceInfo?.run {
                        if (sourceIds.size > 0) {
                            // Each optional page gets the is_alarm_setting flag plus the same
                            // control URL and zone number as the source page.
                            if (sourceIds.contains("netusb")) {
                                val list1 = PresetListFragment()
                                args = Bundle()
                                args.putBoolean("is_alarm_setting", true)
                                args.putString("key_control_url", controlUrl)
                                args.putInt("key_zone_num", zoneNumber)
                                list1.setArguments(args)
                                pageList.add(list1)
                                pageTitles.add(getString(R.string.text_network))
                            }
                            // チューナーのタブ追加
                            if (sourceIds.contains("tuner_common")) {
                                // With tuner_common present, one combined tuner page is added and
                                // the am, fm and dab ids are never checked.
                                val list1 = PresetListFragment2()
                                args = Bundle()
                                args.putBoolean("is_alarm_setting", true)
                                args.putString("band", "common")
                                args.putString("key_control_url", controlUrl)
                                args.putInt("key_zone_num", zoneNumber)
                                list1.setArguments(args)
                                pageList.add(list1)
                                pageTitles.add(getString(R.string.text_tuner))
                            } else {
                                // Reached only without tuner_common, and each listed band adds its
                                // own page. Example: ids netusb, am and fm give four pages:
                                // Source, Network, Tuner AM, Tuner FM.
                                if (sourceIds.contains("am")) {
                                    val list1 = PresetListFragment2()
                                    args = Bundle()
                                    args.putBoolean("is_alarm_setting", true)
                                    args.putString("band", "am")
                                    args.putString("key_control_url", controlUrl)
                                    args.putInt("key_zone_num", zoneNumber)
                                    list1.setArguments(args)
                                    pageList.add(list1)
                                    pageTitles.add(getString(R.string.text_tuner) + " AM")
                                }
                                if (sourceIds.contains("fm")) {
                                    val list1 = PresetListFragment2()
                                    args = Bundle()
                                    args.putBoolean("is_alarm_setting", true)
                                    args.putString("band", "fm")
                                    args.putString("key_control_url", controlUrl)
                                    args.putInt("key_zone_num", zoneNumber)
                                    list1.setArguments(args)
                                    pageList.add(list1)
                                    pageTitles.add(getString(R.string.text_tuner) + " FM")
                                }
                                if (sourceIds.contains("dab")) {
                                    val list1 = PresetListFragment2()
                                    args = Bundle()
                                    args.putBoolean("is_alarm_setting", true)
                                    args.putString("band", "dab")
                                    args.putString("key_control_url", controlUrl)
                                    args.putInt("key_zone_num", zoneNumber)
                                    list1.setArguments(args)
                                    pageList.add(list1)
                                    pageTitles.add(getString(R.string.text_tuner) + " DAB")
                                }
                            }
                        }
                    }
                }
            }

            // タイトルを設定してViewPagerをリフレッシュ
            pageAdapter.titles = pageTitles.toTypedArray()
            // Titles are assigned before the refresh, so each tab index pairs with the page at the
            // same index in pageList.
            pageAdapter.notifyDataSetChanged()
        }

        // ViewPagerの最後に開いていたページを取得
        val sp = requireActivity().getSharedPreferences("page_number.dat", Context.MODE_PRIVATE)
        // Reads the index that onPause saved, falling back to the first page when none is stored.
        viewPager.currentItem = sp.getInt("alarm", 0)
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onClick(view: View) {
        // 戻るボタンが押された場合、パネルを閉じる
        when (view.id) {
            // Only a view whose id is btn_back closes the dialog. Any other id falls through with
            // no effect.
            R.id.btn_back -> {
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Builds a dialog with no title whose window fills the screen. With adjust-pan, the window
        // is panned rather than resized when the soft keyboard opens.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogThemeFloatingFalse)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setGravity(Gravity.FILL)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }

        return dialog
    }
}
