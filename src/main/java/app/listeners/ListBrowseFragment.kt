/*
 * Shows the current zone's CD track list as an overlay, with an album header that appears only
 * when the device reports a table of contents. onCreateView inflates the binding, caches the views
 * and builds the adapter over trackNames, which refreshList later clears and refills in place.
 * onStart asks a connected device for the track list and then redraws from the zone's cached
 * state. Tapping a row selects that track on the device by its 1-based number, updates the local
 * play info at once and notifies the client listener.
 */
package app.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.adapters.CdTrackAdapter
import app.alexa.ViewUtils
import app.base.OverlayFragment
import app.binding.MetaInfoListBinding
import app.rooms.Checks
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class ListBrowseFragment : OverlayFragment(), AdapterView.OnItemClickListener,
    View.OnClickListener {
    /**
     * Set only in onCreateView, so refreshList and the click handlers must not run before the view
     * exists.
     */
    lateinit var binding: MetaInfoListBinding
    /**
     * This is the same list instance handed to CdTrackAdapter, so it is mutated in place and never
     * reassigned; a new list would not reach the adapter.
     */
    var trackNames: ArrayList<String>? = null
    var trackAdapter: CdTrackAdapter? = null
    var listView: ListView? = null
    var titleView: TextView? = null
    var emptyView: TextView? = null
    var rootView: LinearLayout? = null
    var optionButton: ImageView? = null
    override fun popBackStackSafely() {
        super.popBackStackSafely()
    }

    /**
     * Returns early without a current zone; the force-unwrapped view fields assume onCreateView
     * has already run.
     */
    fun refreshList() {
        val device = currentZone ?: return
        // With a table of contents the metadata header and track numbers are shown; without one
        // the title falls back to the CD text and the option button is hidden.
        if (device.hasToc()) {
            binding.metaInfo.visibility = View.VISIBLE
            trackAdapter!!.showTrackNumbers = true
            trackAdapter!!.notifyDataSetChanged()
            val albumArt = device.adapter.currentAlbum
            if (albumArt != null) {
                val artwork = device.adapter.coverArt
                if (artwork != null) {
                    binding.imgList.setImageBitmap(artwork)
                } else {
                    binding.imgList.setImageResource(R.drawable.img_albumart_alpha)
                }
                titleView!!.text = albumArt.title
                binding.metaArtist.text = albumArt.artist
                binding.metaYear.text = albumArt.coverArtUrl
                // The option button appears only for two or more pending results, e.g. 2 gives
                // VISIBLE while 0 or 1 gives GONE.
                if (device.adapter.pendingResults.size > 1) {
                    optionButton!!.visibility = View.VISIBLE
                } else {
                    optionButton!!.visibility = View.GONE
                }
            } else {
                // A table of contents without a current album clears the header fields so stale
                // metadata from an earlier disc is not shown.
                binding.imgList.setImageResource(R.drawable.img_albumart_alpha)
                binding.metaArtist.text = ""
                binding.metaYear.text = ""
                binding.metaSongs.text = ""
                optionButton!!.visibility = View.GONE
            }
        } else {
            binding.metaInfo.visibility = View.GONE
            trackAdapter!!.showTrackNumbers = false
            trackAdapter!!.notifyDataSetChanged()
            titleView!!.text = resources.getText(R.string.text_cd)
            optionButton!!.visibility = View.GONE
        }
        // With no CD play info, visibility, names and playback keep their previous state.
        val rds = device.cdPlayInfo ?: return
        val numNoTrack = rds.totalTracks
        // Both conditions are needed, e.g. 12 tracks with a status other than "ready" still shows
        // the empty view instead of the list.
        if (numNoTrack > 0 && "ready" == rds.deviceStatus) {
            listView!!.visibility = View.VISIBLE
            emptyView!!.visibility = View.GONE
        } else {
            listView!!.visibility = View.GONE
            emptyView!!.visibility = View.VISIBLE
        }
        trackNames!!.clear()
        // Each row takes its name from the album's image entry at the same index when one exists,
        // e.g. 3 tracks with 2 images leave the third row as the track text followed by " 3".
        for (i in 0 until numNoTrack) {
            var stringNoTrack: String? = null
            val albumArt = device.adapter.currentAlbum
            if (device.hasToc()) {
                if (albumArt != null && albumArt.images.size > i) {
                    stringNoTrack = albumArt.images[i].url
                }
            }
            if (stringNoTrack == null) {
                stringNoTrack =
                    getString(R.string.text_track) + " " + (i + 1)
            }
            trackNames!!.add(stringNoTrack)
        }
        trackAdapter!!.notifyDataSetChanged()
        val playback = trackAdapter!!.playback
        // Playback is replaced only when none is set yet or the track number differs.
        if (playback == null || playback.trackNumber != rds.trackNumber) {
            trackAdapter!!.playback = rds
            trackAdapter!!.notifyDataSetChanged()
        }
        Checks.checkRoomEnabled(listView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the full-size layout params are set explicitly just below.
        binding = MetaInfoListBinding.inflate(inflater)
        rootView = binding.rootView
        ViewUtils.setLayoutSize(
            rootView!!,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.metaInfo.visibility = View.GONE
        titleView = rootView!!.findViewById<View>(R.id.title_listbrowse) as TextView
        // Placeholder title until refreshList replaces it from the zone state.
        titleView!!.setText("CD")
        (rootView!!.findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener(this)
        optionButton = binding.btnListgracenote
        optionButton!!.setOnClickListener(this)
        val progressView = rootView!!.findViewById<View>(
            R.id.progress_tablet_listbrowse
        ) as FrameLayout
        progressView.visibility = View.GONE
        emptyView = rootView!!.findViewById<View>(
            R.id.text_listbrowse_no_contents
        ) as TextView
        // The list must exist before the adapter is built, since the adapter receives this exact
        // instance.
        trackNames = ArrayList()
        trackAdapter = CdTrackAdapter(requireActivity(), trackNames!!)
        listView = rootView!!.findViewById<View>(R.id.listView1) as ListView
        listView!!.adapter = trackAdapter
        // Scrolls to the first row, which keeps the top of the track list in view when the overlay
        // first opens.
        listView!!.setSelection(0)
        listView!!.onItemClickListener = this
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The request is sent only when the zone is connected, but refreshList still runs so
        // cached state is drawn immediately.
        val device = currentZone
        if (device != null && device.deviceManager.isConnected()) {
            // request the current track list
            deviceController.sendGet(24577, null)
        }
        refreshList()
    }

    /**
     * Only the back id and the option id are handled; clicks on any other view do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                super.popBackStackSafely()
            }

            R.id.btn_listview_ixdavan_option -> {
                (activity as MainActivity).showIxdavanSelectDialog(currentZone!!.adapter)
            }

            else -> {}
        }
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        // The ListView position is 0-based, so position 0 sends num=1.
        val no = position + 1
        val device = deviceController
        // track numbers on the device start at 1
        device.sendPut(24578, "track_select&num=$no")
        // The selected track is written into the local CD play info at once, and the network
        // callback is told about result 24577.
        if (device.getCurrentClient()!!.deviceManager.isConnected() && device.getCurrentClient()!!.cdPlayInfo != null) {
            device.getCurrentClient()!!.cdPlayInfo!!.trackNumber = no
            val cb = device.clientManager.listener
            if (cb != null) {
                val ci = device.device
                cb.onUpdateResult(device.zone, 24577, ci!!.getControlUrl())
            }
        }
        refreshNowPlaying(true)
    }
}
