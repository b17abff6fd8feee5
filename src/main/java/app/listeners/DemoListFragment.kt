/*
 * Shows a fixed list of sixteen demo songs and, when one is tapped, starts demo playback on the
 * device and closes itself. onCreateView builds the list screen, hides the home, refresh and
 * progress views, and attaches an adapter to the `songs` list. onResume refills that same list and
 * notifies the adapter, so onCreateView must already have run or the `!!` dereferences fail. The
 * tapped item's position is passed to the now-playing fragment before this fragment is popped.
 */
package app.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.adapters.YxcBrowseAdapter
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.OverlayFragment
import app.browse.BrowseItem
import app.model.ProgramInfo
import app.model.ProgramSpec
import app.nowplaying.NowPlayingFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class DemoListFragment : OverlayFragment(), AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * The adapter is built over this same list, so clearing or adding items here and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    var songs: ArrayList<BrowseItem>? = null
    var songAdapter: YxcBrowseAdapter? = null
    var listView: ListView? = null
    var rootView: View? = null
    override fun popBackStackSafely() {
        super.popBackStackSafely()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's XML layout params are not kept; the size is set
        // in code on a later line instead.
        rootView = inflater.inflate(R.layout.fragment_listview, null)
        getResources().getConfiguration()
        ViewUtils.setSize(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val titleText: TextView? = rootView!!.findViewById(R.id.title_listbrowse)
        titleText!!.setText("Demo")
        val btnHome: ImageView? = rootView!!.findViewById(R.id.btn_home)
        btnHome!!.setVisibility(View.GONE)
        val btnBack: ImageView? = rootView!!.findViewById(R.id.btn_back)
        // Only the back button gets this fragment as its click listener, which is why onClick
        // handles only btn_back.
        btnBack!!.setOnClickListener(this)
        val btnRefresh: ImageView? = rootView!!.findViewById(R.id.btn_refresh)
        btnRefresh!!.setVisibility(View.GONE)
        val progressLayout: FrameLayout? = rootView!!.findViewById(R.id.progress_tablet_listbrowse)
        progressLayout!!.setVisibility(View.GONE)
        val errorTextView: TextView = rootView!!.findViewById(R.id.text_listbrowse_no_contents)
        songs = ArrayList()
        // Created over an empty list; the items are added in onResume, not here.
        songAdapter = YxcBrowseAdapter(requireActivity(), songs!!)
        listView = rootView!!.findViewById(R.id.listView1)
        listView!!.setAdapter(songAdapter)
        listView!!.setSelection(0)
        listView!!.setOnItemClickListener(this)
        listView!!.setOnItemLongClickListener(this)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // A single ProgramInfo instance is shared by all sixteen items.
        val mInfo: ProgramInfo = ProgramInfo()
        // Clearing first means each resume rebuilds exactly sixteen items instead of adding
        // another sixteen to the earlier ones.
        songs!!.clear()
        // The range 0..15 is inclusive, so the titles run from "Demo Song 1" to "Demo Song 16".
        for (i in 0..15) {
            songs!!.add(BrowseItem(ProgramSpec(mInfo, "Demo Song " + (i + 1), null, FeatureFlags.DEFAULT, null, null, null, null)))
        }
        songAdapter!!.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btn_back -> super.popBackStackSafely()
        }
    }

    /**
     * The list position, not the title number, is what reaches setDemoVolume: tapping "Demo Song
     * 3" passes 2.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        dmcServiceConnection.updateDeviceSelection(deviceController.clientManager.getRoomByKey(zoneNum, controlUrl), false)
        // The `!!` below requires a NowPlayingFragment to be in R.id.layout_fragment_nowplaying of
        // the parent fragment manager.
        val nowPlayingFragment : NowPlayingFragment? = parentFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
        getDeviceController().sendPut(8198, "demo")
        nowPlayingFragment!!.setDemoVolume(position)
        (activity as MainActivity).popChildFragment()
    }

    /**
     * Returning false leaves long presses unconsumed, so the list does no long-press handling of
     * its own.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) = false


}
