/*
 * Shows a tabbed local-music browser: seven page fragments in a ViewPager, linked to a TabLayout
 * whose titles come from a parallel list of strings. onCreateView checks that every required child
 * of the layout exists, then builds the pages and the MainPageAdapter. onDestroyView removes those
 * pages from the parent fragment manager again. The selected tab is saved to private
 * SharedPreferences in onPause and restored in onResume, so the user comes back to the last tab.
 * Starting a page drag hides the soft keyboard, and the back button calls popBackStackSafely.
 */
package app.browse

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.adapters.MainPageAdapter
import app.alexa.DeviceState
import app.base.OverlayFragment
import app.views.ViewLookup
import com.google.android.material.tabs.TabLayout
import com.dalratix.av.musiccastcontroller.R

class LocalBrowseFragment : OverlayFragment(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private lateinit var binding: LocalParentBinding
    private var rootLayout: LinearLayout? = null
    lateinit var viewPager: ViewPager
    lateinit var pageAdapter: MainPageAdapter
    lateinit var pageList: MutableList<Fragment>

    override fun popBackStackSafely() {
        super.popBackStackSafely()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout_ attributes on the root are not applied; the
        // root is later cast to LinearLayout for the binding.
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.fragment_localparentpager, null, false)

        // Every child of the layout is required; a missing one fails with its resource name
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val btnBack = ViewLookup.findChildViewById<ImageView>(view, R.id.btn_back)
            ?: throw missingView(R.id.btn_back)
        val btnClose = ViewLookup.findChildViewById<ImageView>(view, R.id.btn_close)
            ?: throw missingView(R.id.btn_close)
        val listHeader = ViewLookup.findChildViewById<FrameLayout>(view, R.id.layout_list_header)
            ?: throw missingView(R.id.layout_list_header)
        val tabLayout = ViewLookup.findChildViewById<TabLayout>(view, R.id.tab_layout)
            ?: throw missingView(R.id.tab_layout)
        val titleListbrowse = ViewLookup.findChildViewById<TextView>(view, R.id.title_listbrowse)
            ?: throw missingView(R.id.title_listbrowse)
        val viewPagerLocalparent = ViewLookup.findChildViewById<ViewPager>(view, R.id.viewpager_localparent)
            ?: throw missingView(R.id.viewpager_localparent)

        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        binding = LocalParentBinding(
            view as LinearLayout, btnBack, btnClose, listHeader, tabLayout, titleListbrowse,
            viewPagerLocalparent
        )
        rootLayout = binding.root

        binding.titleListbrowse.text = DeviceState.getTitle(activity)
        binding.btnBack.setOnClickListener(this)

        // Each title is added right after its page, so titleList[i] labels pageList[i]; a new page
        // needs its title added at the same point.
        val titleList = mutableListOf<String>()

        pageList = mutableListOf()
        pageList.clear()
        pageList.add(LocalSearchFragment())
        titleList.add(getString(R.string.text_search))
        pageList.add(PlaylistFragment())
        titleList.add(getString(R.string.text_android_browse_playlists))
        pageList.add(ArtistFragment())
        titleList.add(getString(R.string.text_android_browse_artists))
        pageList.add(AlbumListFragment())
        titleList.add(getString(R.string.text_android_browse_albums))
        pageList.add(GenresFragment())
        titleList.add(getString(R.string.text_android_browse_genres))
        pageList.add(LocalSongFragment())
        titleList.add(getString(R.string.text_android_browse_songs))
        pageList.add(StorageRootFragment())
        titleList.add(getString(R.string.text_folder))

        // The pages go to the parent fragment manager, not a child one, which is why onDestroyView
        // has to remove them itself.
        pageAdapter = MainPageAdapter(parentFragmentManager, pageList)
        pageAdapter.mTitles = titleList.toTypedArray()
        viewPager = rootLayout!!.findViewById<View>(R.id.viewpager_localparent) as ViewPager
        // With seven pages, a limit of 6 keeps every page alive from any position; from page 0,
        // pages 1 to 6 are all retained.
        viewPager.offscreenPageLimit = 6
        viewPager.adapter = pageAdapter
        viewPager.setOnPageChangeListener(this)

        (rootLayout!!.findViewById<View>(R.id.tab_layout) as TabLayout).setupWithViewPager(viewPager, false)

        pageAdapter.notifyDataSetChanged()

        return rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removes the page fragments from the parent's manager, where they were added, along
        // with the view. commit throws IllegalStateException after state is saved, and any
        // exception here is swallowed so teardown still finishes.
        try {
            parentFragmentManager.beginTransaction().also { it ->
                for (fragment in pageAdapter.mTabs) {
                    it.remove(fragment as Fragment)
                }
                it.commit()
            }
        } catch (e: Exception) {
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPause() {
        super.onPause()

        // commit writes synchronously, so the index is stored before the pause completes.
        with(requireContext().getSharedPreferences("localbrowse_tab_rev1.dat", Context.MODE_PRIVATE).edit()) {
            // Stores the current page index under key "0"; leaving on the fifth tab, for example,
            // stores 4.
            putInt("0", viewPager.currentItem)
            commit()
        }
    }

    override fun onResume() {
        super.onResume()

        // Restores the saved tab without animation, or page 0 when nothing was saved. This runs
        // after onCreateView set the adapter, so the pager has pages to select.
        requireContext().getSharedPreferences("localbrowse_tab_rev1.dat", Context.MODE_PRIVATE)
            .getInt("0", 0)
            .let { position ->
                viewPager.setCurrentItem(position, false)
            }
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                super.popBackStackSafely()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Only the start of a drag hides the keyboard; the settling and idle states leave it
        // alone. The pager's window token is used, so this works whichever page holds focus.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE).let {
                val inputManager: InputMethodManager = it as InputMethodManager
                inputManager.hideSoftInputFromWindow(viewPager.windowToken, 0)
            }
        }
    }
}
