/*
 * Lists the current zone's recent items, taken from currentZone.settings, and lets the user play
 * an item or open an options menu for it. onResume points the adapter at the current zone, sends
 * request 20504 through deviceController, and rebuilds the list from whatever settings the zone
 * holds at that moment. A tap either shows a confirmation dialog when the play queue has items, or
 * sends request 20505 with a one-based position. A long press opens a menu whose entries depend on
 * the item's flags. Items whose text is "unknown" ignore both gestures.
 */
package app.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.adapters.ListItemCallback
import app.adapters.NetRecentAdapter
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.OverlayFragment
import app.model.Label
import app.search.AlertDialogFragment
import com.dalratix.av.musiccastcontroller.R

internal class FavoritesRecentsFragment : OverlayFragment(), View.OnClickListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, ListItemCallback {

    /**
     * The same list instance is handed to NetRecentAdapter. refreshTrackList refills it in place
     * instead of replacing it, then notifies the adapter.
     */
    @JvmField var trackList: ArrayList<Label>? = null
    private var trackAdapter: NetRecentAdapter? = null

    private var listView: ListView? = null

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_listview, container, false)

        rootView?.let { ViewUtils.setLayoutSize(it, -1, -1) }
        (rootView?.findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener(this)
        (rootView?.findViewById<View>(R.id.title_listbrowse) as TextView).setText(R.string.text_favorites_recents)
        rootView!!.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        (rootView?.findViewById<View>(R.id.text_listbrowse_no_contents) as TextView).visibility = View.GONE

        trackList = ArrayList()
        trackAdapter = NetRecentAdapter(requireActivity(), trackList!!)
        trackAdapter!!.listener = this
        listView = rootView?.findViewById<View>(R.id.listView1) as ListView
        listView!!.adapter = trackAdapter
        listView!!.onItemClickListener = this
        listView!!.onItemLongClickListener = this

        return rootView
    }


    /**
     * Each option is included by testing one bit of track.level. For example, a level with only
     * FLAG_PLAY_NOW and FLAG_ADD_TO_QUEUE set yields Play now, Add to play queue, and the
     * always-present Clear recents.
     */
    fun showTrackMenu(index: Int) {
        val dialog = AlertDialogFragment(context)

        val track = trackList!![index]
        val title = trackList!![index].extra
        dialog.setTitle(title)

        val options = ArrayList<String>()
        if (track.level and FeatureFlags.FLAG_PLAY_NOW > 0) {
            options.add(getString(R.string.text_play_now))
        }
        if (track.level and FeatureFlags.FLAG_PLAY_NEXT > 0) {
            options.add(getString(R.string.text_play_next))
        }
        if (track.level and FeatureFlags.FLAG_ADD_TO_QUEUE > 0) {
            options.add(getString(R.string.text_add_to_play_queue))
        }
        if (track.level and FeatureFlags.FLAG_ADD_TO_PLAYLIST > 0) {
            options.add(getString(R.string.text_add_to_musiccast_playlist))
        }

        options.add(getString(R.string.text_favorites_clear_recents))

        // The listener receives this same options list and the item index, so the meaning of a
        // chosen position depends on which flags were set.
        dialog.setListItems(options, OptionItemClickListener(options, this, index, dialog, 1))
        dialog.show(parentFragmentManager, "")
    }

    override fun onPause() {
        super.onPause()
    }

    fun refreshTrackList() {
        val device = this.currentZone
        // With no current zone or no settings, the list keeps its previous contents.
        if (device != null) {
            val settings = device.settings
            if (settings != null) {

                trackList!!.clear()
                for (item in settings.items) {
                    // Each item is cast to Label, so a settings item of any other type throws
                    // here.
                    trackList!!.add(item as Label)
                }

                trackAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        trackAdapter!!.presetStore = this.currentZone
        // refreshTrackList runs right after the request is sent, using the settings the zone holds
        // at that moment.
        deviceController.sendGet(20504, null)
        refreshTrackList()
    }


    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btn_back) {
            popBackStackSafely()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        if ("unknown" != trackList!![position].text) {

            val device = this.currentZone!!
            // With items in the play queue, the action is deferred to ConfirmDialogClickListener,
            // which gets this position. Otherwise it is sent immediately.
            if (device.hasPlayQueueItems()) {

                val dialog = AlertDialogFragment(context)
                dialog.setTitle(trackList!![position].extra)
                dialog.setMessage(getString(R.string.text_confirm_clear_play_queue))
                dialog.setPositiveButton(R.string.text_yes, ConfirmDialogClickListener(this, position, 2))

                dialog.setNegativeButton(R.string.text_no, DismissClickListener(0))
                dialog.show(parentFragmentManager, "")

            } else {
                // The device selection is updated before the play request is sent. The request
                // passes position + 1, so the first row (position 0) is sent as 1.
                this.dmcServiceConnection.updateDeviceSelection(device, false)
                deviceController.sendRequest(
                    controlUrl, 20505, zoneNum,
                    position + 1
                )
            }
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        if ("unknown" != trackList!![position].text) {
            showTrackMenu(position)
        }
        // Returning true consumes the long press, so the same gesture does not also trigger
        // onItemClick.
        return true
    }

    companion object {
        const val NO_REQUEST_CODE = 0
    }
}
