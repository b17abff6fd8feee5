/*
 * Shows the current zone's play queue in a full-screen dialog, and lets the user play, remove,
 * reorder and save tracks. onCreateDialog builds the views, the adapter and the queueItems list
 * that backs it, so it must run before any other method here. onStart shows the spinner and calls
 * setPlaylistIndex; updatePlayQueue later reads currentZone.queueInfo, either rebuilds queueItems
 * in full or fills a window of at most 200 placeholder rows page by page, then moves the highlight
 * and the title. Scroll callbacks throttle postRefresh calls and schedule hiding of the
 * fast-scroll thumb, while drag moves in edit mode arrive through onSizeChanged and are sent to
 * the device as absolute from/to indices.
 */
package app.ui

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Bundle
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.TextView
import app.adapters.PlayQueueAdapter
import app.adapters.ValueHolder
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.albumart.SizeCallback
import app.listeners.ConfirmDialogClickListener
import app.listeners.OptionItemClickListener
import app.model.Flags
import app.model.ProgramList
import app.model.RoomInfo
import app.search.AlertDialogFragment
import app.settings.DialogKeyListener
import app.settings.MultiAnimatorListener
import app.util.AppLog
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.localfile.SortableListView
import kotlin.math.abs

class PlayQueueDialogFragment : ManagedFragment(), View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, SizeCallback {

    /**
     * Rows backing the adapter; the same list is passed to PlayQueueAdapter in onCreateDialog, and
     * every edit here is followed by notifyDataSetChanged or refreshRow.
     */
    lateinit var queueItems:java.util.ArrayList<ValueHolder>

    internal lateinit var queueAdapter:PlayQueueAdapter

    lateinit var sortableListView:SortableListView

    lateinit var optionButton:View

    lateinit var emptyText:TextView

    lateinit var progressView:View

    var editDoneLayout:View? = null

    /**
     * Mirrored into queueAdapter.editMode by setEditMode; while true, taps don't play and long
     * presses only offer removal.
     */
    @JvmField var editMode:Boolean = false

    var updateHandler:Handler? = null

    /**
     * lastScrollPosition and lastScrollTime throttle the refreshes posted from onScroll.
     */
    var lastScrollPosition:Int = 0

    var lastScrollTime:Long = 0

    var titleText:TextView? = null

    var playingIndex:Int = -1

    var lastQueueSize:Int = 0

    /**
     * Absolute queue index of row 0; row = queue index - windowOffset, and it stays 0 unless the
     * queue is longer than 200 entries.
     */
    @JvmField var windowOffset:Int = 0

    /**
     * Absolute index of the selected track, taken from each update and shifted by drag moves in
     * onSizeChanged.
     */
    var currentTrackIndex:Int = 0

    /**
     * pendingDelete, pendingMove and pendingMoveIndex are acted on, then reset, by the next
     * updatePlayQueue call that finds queue info.
     */
    var pendingDelete:Boolean = false

    @JvmField var pendingMove:Boolean = false

    @JvmField var pendingMoveIndex:Int = -1

    /**
     * True until the first update with queue info, which scrolls to the selected row instead of to
     * the top.
     */
    var firstLoad:Boolean = true

    var dialogHelper:AnalyticsHelper? = null

    /**
     * Last state seen by onScrollStateChanged; onScroll re-enables fast scroll only while this
     * isn't idle.
     */
    var scrollState:Int = 0

    /**
     * Top visible row at the last change; any change cancels a pending fast-scroll hide.
     */
    var lastTopPosition:Int = 0

    /**
     * Main-thread handler that runs hideFastScrollRunnable 500 ms after scrolling goes idle.
     */
    val hideHandler:Handler = Handler(Looper.getMainLooper())

    val hideFastScrollRunnable:ScrollPositionTask = ScrollPositionTask(this,1)

    /**
     * Posts a [ScrollPositionTask] on the main-thread handler.
     */
    fun postRefresh()
    {
        // The handler is created on first use and bound to the main looper, so the task always
        // runs on the UI thread.
        if (updateHandler == null)
            updateHandler = Handler(Looper.getMainLooper())

        updateHandler!!.post(ScrollPositionTask(this,0))
    }

    /**
     * Needs onCreateDialog to have run, since editDoneLayout is dereferenced with !!.
     */
    fun setEditMode(enabled:Boolean)
    {
        editMode = enabled
        // The adapter is redrawn only when its flag actually changes.
        if (queueAdapter.editMode != enabled) {
            queueAdapter.editMode = enabled
            queueAdapter.notifyDataSetChanged()
        }

        val panelAnimator: ValueAnimator
        if (enabled)
        {
            if (editDoneLayout!!.visibility != View.VISIBLE)
            {
                editDoneLayout!!.visibility = View.VISIBLE

                // The show animation runs 1 to 0 and the hide animation 0 to 1;
                // AnimationUpdateListener modes 0 and 1 apply these values to the panel.
                panelAnimator = ValueAnimator.ofFloat(1.0f, 0f)
                panelAnimator.setDuration(200)
                panelAnimator.addUpdateListener(AnimationUpdateListener(this, 0))
                panelAnimator.start()
            }
        }
        else if (editDoneLayout!!.visibility == View.VISIBLE)
        {
            // A hide starts only from translationY 0, so a repeated call while the panel is
            // already moving or moved does nothing.
            if (editDoneLayout!!.translationY == 0f)
            {
                panelAnimator = ValueAnimator.ofFloat(0.0f, 1f)
                panelAnimator.setDuration(200)
                panelAnimator.addUpdateListener(
                        AnimationUpdateListener(this, 1))

                // animator done listener
                panelAnimator.addListener(MultiAnimatorListener(3,this))
                panelAnimator.start()

            }
        }

        // Fast scroll is off while editing and is turned back on when leaving edit mode.
        sortableListView.isFastScrollEnabled = !enabled
    }

    override fun onClick(view: View)
    {
        when (view.id)
        {
            R.id.btn_back -> dismiss()

            R.id.btn_done -> setEditMode(false)

            R.id.btn_option ->
            {
                // The menu is ignored while the spinner shows, and does nothing if the zone has no
                // queue info yet.
                if (progressView.visibility == View.VISIBLE)
                    return

                val queueInfo:ProgramList = currentZone!!.queueInfo?: return

                val listFragment = AlertDialogFragment(context)

                listFragment.setTitle(getString(R.string.text_queue))
                val actionItems = java.util.ArrayList<String>()
                actionItems.add(getString(R.string.text_edit_play_queue))
                actionItems.add(getString(R.string.text_save_as_musiccast_playlist))
                actionItems.add(getString(R.string.text_clear_play_queue))

                // The listener is given the queue info read here and the dialog, along with the
                // three entries in the order added.
                listFragment.setListItems(actionItems, PlayQueueOptionListener(this, queueInfo,listFragment,7) )

                listFragment.show(parentFragmentManager, "")
            }

        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart()
    {
        super.onStart()
        // The spinner stays visible until updatePlayQueue finds queue info and hides it.
        queueAdapter.playbackState = currentZone
        progressView.visibility = View.VISIBLE
        deviceManager!!.clientManager.setPlaylistIndex(zoneNumber,0, controlUrl)
    }

    /**
     * When saveAs is true, queueIndex isn't read; otherwise it must be a valid row in queueItems.
     */
    fun showPlaylistDialog(queueIndex: Int, saveAs: Boolean) {
        val dialog = AlertDialogFragment(context)

        val info: ProgramList? = currentZone!!.queueInfo
        if (saveAs)
            dialog.setTitle(getString(R.string.text_save_as_musiccast_playlist))
        else
        {
            val trackItem: Flags = queueItems[queueIndex].info
            dialog.setTitle(trackItem.url)
            dialog.setMessage(getString(R.string.text_add_to_musiccast_playlist))
        }

        val sourceList = java.util.ArrayList<String>()

        // Without device state the list stays empty and command 20522 is sent instead; the dialog
        // is still shown.
        if (currentZone!!.deviceState != null) {
            for (textItem in currentZone!!.deviceState!!.texts) {
                sourceList.add(textItem as String)
            }
        } else {
            deviceManager!!.sendCommand(20522, 0, controlUrl)
        }

        dialog.setListItems(sourceList, ItemSelectListener2(saveAs,info, this, queueIndex,dialog))

        dialog.show(parentFragmentManager, "")
    }

    /**
     * Offers only the actions whose feature flag the track has, always in the order play now, play
     * next, add to queue, add to playlist.
     */
    fun showTrackOptions(queueIndex: Int)
    {
        val dialog = AlertDialogFragment(context)

        val trackItem: Flags = queueItems[queueIndex].info

        dialog.setTitle(trackItem.url)
        val actionList = java.util.ArrayList<String>()
        if (trackItem.hasFlag(FeatureFlags.PLAY_NOW))
            actionList.add(getString(R.string.text_play_now))
        if (trackItem.hasFlag(FeatureFlags.PLAY_NEXT))
            actionList.add(getString(R.string.text_play_next))
        if (trackItem.hasFlag(FeatureFlags.ADD_TO_PLAY_QUEUE))
            actionList.add(getString(R.string.text_add_to_play_queue))
        if (trackItem.hasFlag(FeatureFlags.ADD_TO_PLAYLIST))
            actionList.add(getString(R.string.text_add_to_musiccast_playlist))

        // The listener receives the same actionList, so it sees exactly the entries shown.
        dialog.setListItems(actionList, OptionItemClickListener(actionList,this, queueIndex,dialog,
                4))

        dialog.show(parentFragmentManager, "")
    }

    /**
     * pos is a row position, not an absolute queue index; ConfirmDialogClickListener receives it
     * unchanged.
     */
    fun confirmRemove(pos: Int)
    {
        val dialog = AlertDialogFragment(context)
        val trackItem: Flags = queueItems[pos].info

        dialog.setTitle(trackItem.url)

        dialog.setMessage(getString(R.string.text_remove_from_play_queue))
        dialog.setPositiveButton(getString(R.string.text_ok), ConfirmDialogClickListener(this, pos,7))
        dialog.setNegativeButton(getString(R.string.text_cancel), DismissListener(4))
        dialog.show(parentFragmentManager, "")
    }

    override fun onItemClick(adapter: AdapterView<*>, view: View, position: Int, id: Long)
    {
        val item: Flags = queueItems[position].info

        // Taps do nothing in edit mode, on "unknown" entries, or on tracks without the PLAY flag.
        if (editMode || "unknown" == item.name || !item.hasFlag(FeatureFlags.PLAY))
            return

        // Rows are converted to absolute indices: with windowOffset 300, row 5 plays queue entry
        // 305.
        deviceManager!!.selectNetUsbItem(zoneNumber, position + windowOffset, 0, controlUrl, "play")
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean
    {
        val item: Flags = queueItems[position].info

        // In edit mode a long press only offers removal; otherwise known tracks with a primary
        // feature get the options menu.
        if (editMode)
        {
            if (item.hasFlag(FeatureFlags.REMOVE_FROM_PLAY_QUEUE))
                confirmRemove(position)
        }
        else if ("unknown" != item.name && item.hasPrimaryFeature())
            showTrackOptions(position)

        // Always consumes the long press.
        return true
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // A refresh is posted only when the top row moved more than 2 rows and over 500 ms have
        // passed: top 10 at 0 ms, then top 14 at 600 ms, posts one.
        val delta = abs(lastScrollPosition - firstVisibleItem)
        val deltaTime = System.currentTimeMillis() - lastScrollTime
        if (delta > 2 && deltaTime > 500) {
            AppLog.logDebug("onScroll firstVisibleItem=$firstVisibleItem")

            lastScrollTime = System.currentTimeMillis()
            lastScrollPosition = firstVisibleItem
            postRefresh()
        }

        val deltaPosition = abs(lastTopPosition - firstVisibleItem)
        if (deltaPosition > 0) {
            lastTopPosition = firstVisibleItem
            // Runnables posted to a Handler carry what 0, so this checks for a pending hide before
            // clearing every queued callback.
            if (hideHandler.hasMessages(0)) {
                hideHandler.removeCallbacksAndMessages(null)
            }
        }

        // While the list is moving, fast scroll comes back unless edit mode keeps it off.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!sortableListView.isFastScrollEnabled && !editMode) {
                sortableListView.isFastScrollEnabled = true
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int)
    {
        // Every idle report posts a refresh, even when the state didn't change.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            postRefresh()

        if (this.scrollState != scrollState)
        {
            this.scrollState = scrollState
            // Entering idle schedules the thumb hide after 500 ms, and leaving idle cancels a
            // pending one.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                if (sortableListView.isFastScrollEnabled)
                {
                    hideHandler.postDelayed(hideFastScrollRunnable, 500)
                }
            }
            else if (hideHandler.hasMessages(0))
            {
                hideHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    fun updatePlayQueue()
    {
        // Without a device manager or a zone, returns before touching any view, title included.
        deviceManager ?: return
        val currentZone:RoomInfo = currentZone?: return
        val queueInfo = currentZone.queueInfo

        if (queueInfo != null)
        {
            if (progressView.visibility == View.VISIBLE)
            {
                progressView.visibility = View.GONE
            }

            // Pending delete and move requests are sent before the list is rebuilt from the new
            // queue info.
            if (pendingDelete)
            {
                deviceManager!!.sendRequest(controlUrl, 20516, zoneNumber, null)
            }

            if (pendingMove && pendingMoveIndex >= 0)
                deviceManager!!.setNetUsbIndex(zoneNumber, 0, pendingMoveIndex, controlUrl)

            pendingDelete = false
            pendingMove = false
            pendingMoveIndex = -1

            // items is the page just received, kind is the total queue length, index is the
            // absolute index of the page's first entry, and selected is the current track.
            val tracks = queueInfo.items
            val viewSize:Int = tracks.size
            val numberOfItems:Int = queueInfo.kind
            val queueIndex:Int = queueInfo.index
            val selectedIndex:Int = queueInfo.selected
            val queueName = queueInfo.name

            AppLog.logDebug("updatePlayQueue size=$viewSize")

            var updatePositions = false
            // When the page holds the whole queue, the list is rebuilt directly, skipping
            // "unknown" entries, so it can end up shorter than kind.
            if (numberOfItems == viewSize)
            {
                lastQueueSize = numberOfItems
                windowOffset = 0
                playingIndex = -1

                queueItems.clear()
                for (trackItem in tracks as List<Flags>)
                {
                    if ("unknown" != trackItem.name)
                    {
                        val itemHolder = ValueHolder()
                        itemHolder.info = trackItem
                        queueItems.add(itemHolder)
                    }
                }

                queueAdapter.notifyDataSetChanged()

            }
            else
            {
                // Placeholders are rebuilt when the total changed, the page starts at 0, the
                // selection fell before the window, or, in a queue over 200, the selection moved
                // while it or the last selection is more than 200 from the end.
                if (numberOfItems != lastQueueSize || queueIndex == 0 || selectedIndex < windowOffset || (currentTrackIndex != selectedIndex && numberOfItems > 200 && ((numberOfItems - selectedIndex) > 200 || (numberOfItems - currentTrackIndex) > 200)))
                {
                    updatePositions = true
                    playingIndex = -1
                    lastQueueSize = numberOfItems
                    queueItems.clear()

                    // For 500 entries and selected 450, 500 - 450 = 50 is under 200, so
                    // windowOffset is 300 and rows cover 300 to 499; for selected 100 it's 100,
                    // covering 100 to 299.
                    if (numberOfItems > 200)
                    {
                        windowOffset = if (numberOfItems - selectedIndex < 200)
                        {
                            numberOfItems - 200
                        }
                        else
                        {
                            selectedIndex
                        }

                        var i = 0
                        while (i < 200)
                        {
                            val itemHolder = ValueHolder()
                            itemHolder.info = Flags(0, null, "", null)
                            queueItems.add(itemHolder)
                            ++i
                        }
                    }
                    else
                    {
                        // Queues of 200 or fewer get one placeholder per entry, starting at offset
                        // 0.
                        windowOffset = 0
                        var i = 0
                        while (i < numberOfItems)
                        {
                            val itemHolder = ValueHolder()
                            itemHolder.info = Flags(0, null, "", null)
                            queueItems.add(itemHolder)
                            ++i
                        }
                    }

                    queueAdapter.notifyDataSetChanged()
                }

                var position: Int
                for (i in tracks.indices)
                {
                    // With windowOffset 300, a page starting at index 320 puts its first track in
                    // row 20.
                    position = queueIndex - windowOffset + i
                    val trackItem: Flags = tracks[i] as Flags
                    val itemHolder = ValueHolder()
                    itemHolder.info = trackItem
                    // A slot is filled only while its name is null, so rows outside the window or
                    // already filled are skipped.
                    if (position < 0 || position >= queueItems.size || queueItems[position].info.name != null)
                        continue
                    itemHolder.enabled = true
                    queueItems.removeAt(position)
                    queueItems.add(position, itemHolder)

                    queueAdapter.refreshRow(sortableListView, position)
                }

                // After each partial page, a refresh is posted.
                postRefresh()
            }
            currentTrackIndex = selectedIndex
            // The adapter's objectId marks the selected row relative to the window, and it is
            // redrawn only when that row changes.
            var position = selectedIndex - windowOffset
            if (queueAdapter.objectId != position) {
                queueAdapter.objectId = position
                queueAdapter.notifyDataSetChanged()
            }

            if (firstLoad) {
                firstLoad = false
                position = selectedIndex - windowOffset
                // On the first load, the list jumps to the selected row only if that row is below
                // the visible area; after a placeholder rebuild it goes back to the top.
                if (position > sortableListView.lastVisiblePosition) {
                    sortableListView.setSelection(selectedIndex - windowOffset)
                }
            } else if (updatePositions) {
                sortableListView.setSelection(0)
            }

            // Any queue not named "user" gets the system-queue empty text and forces edit mode
            // off.
            if ("user" != queueName) {
                emptyText.setText(R.string.text_no_system_queue)
                if (editMode)
                    setEditMode(false)
            } else {
                emptyText.setText(R.string.text_no_user_queue)
            }
        }
        else
        {
            emptyText.setText(R.string.text_no_user_queue)
        }

        // An absent queue or an empty row list hides the list and the option button and shows the
        // empty text.
        if (queueInfo == null || queueItems.size <= 0) {
            sortableListView.visibility = View.GONE
            emptyText.visibility = View.VISIBLE
            optionButton.visibility = View.GONE
        } else {
            sortableListView.visibility = View.VISIBLE
            emptyText.visibility = View.GONE
            optionButton.visibility = View.VISIBLE
        }

        // The count is the number of rows, so a 500-entry queue shown in a 200-row window reads
        // 200.
        val title: TextView = titleText!!
        val label = StringBuilder()
        label.append(getString(R.string.text_queue))
        label.append(" (")
        label.append(queueItems.size)
        label.append(')')

        title.text = label.toString()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Positions are rows, and the local list is moved first so the UI reflects the drag right
     * away.
     */
    override fun onSizeChanged(oldPosition: Int, newPosition: Int) {
        if (oldPosition > newPosition || oldPosition < newPosition) {
            val v = queueItems[oldPosition]
            queueItems.removeAt(oldPosition)
            queueItems.add(newPosition, v)
        }

        // Rows are converted to absolute indices for both the highlight and the request sent to
        // the device.
        val oldIndex = oldPosition + windowOffset
        val newIndex = newPosition + windowOffset
        // If the dragged row is the current track, the highlight follows it to its new index.
        if (oldIndex == currentTrackIndex) {
            currentTrackIndex = newIndex
            if (queueAdapter.objectId != currentTrackIndex - windowOffset) {
                queueAdapter.objectId = currentTrackIndex - windowOffset
                queueAdapter.notifyDataSetChanged()
            }
        } else if (newIndex <= currentTrackIndex && currentTrackIndex < oldIndex) {
            // A row dragged from below to at or above the current track pushes it down by one:
            // current 5, move 8 to 3, gives 6.
            currentTrackIndex++
            if (queueAdapter.objectId != currentTrackIndex - windowOffset) {
                queueAdapter.objectId = currentTrackIndex - windowOffset
                queueAdapter.notifyDataSetChanged()
            }
        } else if (oldIndex + 1 <= currentTrackIndex && currentTrackIndex <= newIndex) {
            // A row dragged from above to at or below the current track pulls it up by one:
            // current 5, move 2 to 7, gives 4.
            currentTrackIndex--
            if (queueAdapter.objectId != currentTrackIndex - windowOffset) {
                queueAdapter.objectId = currentTrackIndex - windowOffset
                queueAdapter.notifyDataSetChanged()
            }
        }

        queueAdapter.notifyDataSetChanged()
        // The move goes to the device as request 20517 with a query holding absolute from and to
        // indices.
        val args = StringUtils.buildQuery("from", java.lang.String.valueOf(oldIndex), "to", java.lang.String.valueOf(newIndex))
        deviceManager!!.clientManager.putRequest(controlUrl, 20517, zoneNumber, args)
    }

    /**
     * Everything the other methods dereference is created here, so this must run before them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val inflater = requireActivity().layoutInflater

        fragmentView = inflater.inflate(R.layout.fragment_play_queue, null, false)
        ViewUtils.setSize(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val backBtn: View = fragmentView!!.findViewById(R.id.btn_back)
        backBtn.setOnClickListener(this)

        titleText = fragmentView!!.findViewById<View>(R.id.text_title) as TextView

        optionButton = fragmentView!!.findViewById(R.id.btn_option)
        optionButton.setOnClickListener(this)

        editDoneLayout = fragmentView!!.findViewById(R.id.layout_edit_done)

        val doneBtn: View = fragmentView!!.findViewById(R.id.btn_done)
        doneBtn.setOnClickListener(this)

        emptyText = fragmentView!!.findViewById<View>(R.id.text_listbrowse_no_contents) as TextView
        emptyText.visibility = View.GONE

        progressView = fragmentView!!.findViewById(R.id.progress_listbrowse)

        // A fresh list on each call, shared with the new adapter.
        queueItems = java.util.ArrayList()
        queueAdapter = PlayQueueAdapter(requireActivity(), queueItems)
        queueAdapter.tag = this

        sortableListView = fragmentView!!.findViewById<View>(R.id.sortableListview) as SortableListView
        sortableListView.adapter = queueAdapter
        sortableListView.onItemClickListener = this
        sortableListView.onItemLongClickListener = this
        sortableListView.setOnScrollListener(this)
        // Also registered as the list's listener, as this fragment implements SizeCallback.
        sortableListView.listener = this

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ViewUtils.attachToDialog(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, fragmentView).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Full-size, untitled panel with pan-on-keyboard; the key listener is set to mode 4 and
        // the analytics helper is created with 19.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        dialog.setOnKeyListener(DialogKeyListener(4,this))
        dialog.setOnShowListener(DialogShowListener())

        dialogHelper = AnalyticsHelper(requireActivity(), 19)

        return dialog
    }

    companion object {
        const val DEFAULT_INDEX = 0
        /** Read by DismissListener modes 4 and 5. */
        const val INIT_MARKER = 0
    }
}
