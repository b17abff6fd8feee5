/*
 * Shows the members of one MediaStore playlist in a full-screen dialog, in play order, and lets
 * the user reorder them or open a per-song menu. onCreate builds the cursor adapter, and
 * onCreateDialog binds the views, reads playlistId from the arguments and attaches the adapter.
 * onActivityCreated then starts loader 0, whose query needs that id. Dragging in the
 * SortableListView reports old and new positions to onSizeChanged, which moves the member in the
 * media store and sends a playlists-changed notice. Tapping a row shows an AlertDialogFragment
 * with add and remove entries handled by PlaylistMemberClickListener.
 */
package app.browse

import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.localfile.SortableListView
import app.albumart.LocalBrowseCursorAdapter
import app.albumart.NoOpDialogListener
import app.albumart.PlaylistMemberClickListener
import app.albumart.SizeCallback
import app.base.ManagedFragment
import app.search.AlertDialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.alexa.ViewUtils
import app.parser.ResponseParser
import app.rooms.Checks
import app.util.AppLog
import app.views.ViewFinder
import java.util.ArrayList

/**
 * Song list management fragment
 */
class EditPlaylistDialogFragment : ManagedFragment(), LoaderManager.LoaderCallbacks<Cursor>, SizeCallback, AdapterView.OnItemClickListener, View.OnClickListener {
    lateinit var binding: EditPlaylistBinding
    /**
     * Sortable list that reports moves to onSizeChanged through its listener.
     */
    var playlistList: SortableListView? = null
    var playlistAdapter: LocalBrowseCursorAdapter? = null
    /**
     * Playlist id from "contents_id", set in onCreateDialog; the loader, moves and the row menu
     * all use it.
     */
    var playlistId: Long = 0

    /**
     * Runs after onCreateDialog has set playlistId, so onCreateLoader queries the right playlist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading playlist members from cursor
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    /**
     * The adapter is built here so it exists before onCreateDialog attaches it to the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize cursor Adapter for loading playlist members.
        val fromColumn = arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST)
        playlistAdapter = LocalBrowseCursorAdapter(requireActivity(),
                fromColumn,
                11)
    }

    /**
     * Ignores negative or unchanged positions. Example: dragging the third row to the top calls
     * moveItem(resolver, playlistId, 2, 0); list positions match play order because the loader
     * sorts by PLAY_ORDER.
     */
    override fun onSizeChanged(oldPosition: Int, newPosition: Int) {
        if (oldPosition >= 0 && newPosition >= 0 && oldPosition != newPosition) {
            // Move the playlist member in the media store, then refresh.
            val context: Context = requireActivity()
            if (oldPosition != newPosition) {
                val contentResolver = context.contentResolver
                // A failed move is logged and reported with a short toast; the change notice below
                // is sent either way.
                try {
                    MediaStore.Audio.Playlists.Members.moveItem(contentResolver, playlistId, oldPosition, newPosition)
                } catch (e: Exception) {
                    AppLog.log("ManagePlayList sortItem $e")
                    Toast.makeText(context, R.string.text_func_not_available, Toast.LENGTH_SHORT).show()
                }
                Checks.notifyPlaylistsChanged(context)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Removes this fragment with the list-back enter and exit animations; the two 0s set
            // no pop animations.
            R.id.btn_back -> {
                // Remove this fragment with the list-back animations.
                val transaction = parentFragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.list_back_open, R.anim.list_back_exit, 0, 0)
                transaction.remove(this)
                transaction.commit()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, i: Int, id: Long) {
        // The song name for the dialog title is read from the row's first text view.
        val t = view.findViewById<View>(R.id.text1_listbrowseandroid_row) as TextView
        val songname = t.text.toString()

        // The host must be a MainActivity, since the dialog is shown with its
        // supportFragmentManager.
        val hostActivity = requireActivity()
        val dialog = AlertDialogFragment(hostActivity)
        // The dialog is kept in ResponseParser.dialog, and the lines below configure it through
        // that shared field.
        ResponseParser.dialog = dialog
        dialog.setTitle(songname)
        val mb = ListView(hostActivity)
        mb.setScrollingCacheEnabled(false)
        val menu = ArrayList<String>()
        menu.add(hostActivity.getText(R.string.text_android_browse_add).toString())
        menu.add(hostActivity.getText(R.string.text_android_browse_remove).toString())
        mb.setAdapter(ArrayAdapter(hostActivity, R.layout.row_simple_list_item_1, menu))
        // Gets the playlist id, the clicked position and the member row id, and handles both menu
        // entries.
        val l = PlaylistMemberClickListener(hostActivity, playlistId, i, id)
        mb.setOnItemClickListener(l)
        ResponseParser.dialog.setContentView(mb)
        ResponseParser.dialog.setNegativeButton(hostActivity.getText(R.string.text_cancel), NoOpDialogListener())

        // Show AlertDialog Fragment
        ResponseParser.dialog.show((hostActivity as MainActivity).supportFragmentManager, "")
    }

    /**
     * Rows come back in ascending PLAY_ORDER, which keeps list positions in line with the indexes
     * that moveItem is given.
     */
    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
        // Sets up the Cursor loader for querying the playlist.
        // Query media files for the tracks in this Playlist.

        val columns = arrayOf(MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.Playlists.Members.DATA)
        return CursorLoader(requireActivity(),
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                columns, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {

        // The asynchronous load is complete and the data
        // is now available for use, so hand the queried
        // Cursor to the adapter.
        val edplcursor = data
        // No empty view is toggled here, unlike the artist screens; an empty playlist just shows
        // an empty list.
        playlistAdapter!!.swapCursor(edplcursor)
        // The listview now displays the queried data.
        playlistAdapter!!.notifyDataSetChanged()
    }

    /**
     * Looks up each required view in turn; missingId is updated before each lookup, so if one
     * returns null the thrown message names that view's resource.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        val root = layoutInflater.inflate(R.layout.fragment_editplaylist, null, false)
        // Bind the views by hand, remembering the id of the one looked up last.
        var missingId = R.id.btn_back
        val btnBack = ViewFinder.findChildViewById(root, R.id.btn_back) as LinearLayout?
        if (btnBack != null) {
            missingId = R.id.layout_setting_header
            val header = ViewFinder.findChildViewById(root, R.id.layout_setting_header) as FrameLayout?
            if (header != null) {
                missingId = R.id.listview_edit_playlist
                val listView = ViewFinder.findChildViewById(root, R.id.listview_edit_playlist) as SortableListView?
                if (listView != null) {
                    missingId = R.id.title_android_main
                    val title = ViewFinder.findChildViewById(root, R.id.title_android_main) as TextView?
                    if (title != null) {
                        binding = EditPlaylistBinding(root as LinearLayout, btnBack, header, listView, title)
                        val view = binding.root
                        fragmentView = view
                        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                        // The dialog uses PanelDialogTheme; playlistId is read here, before
                        // onActivityCreated starts the loader that needs it.
                        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
                        val a = requireArguments()
                        playlistId = a.getLong("contents_id")
                        playlistList = binding.listviewEditPlaylist
                        playlistList!!.onItemClickListener = this
                        playlistList!!.listener = this
                        playlistList!!.adapter = playlistAdapter
                        binding.btnBack.setOnClickListener(this)


                        // Window features must be requested before the dialog's content is set.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                        val content = fragmentView!!
                        val contentLayout = ViewUtils.attachContent(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, content)
                        ViewUtils.applyLayout(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, 32)
                        return dialog
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId then holds that view's id.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Releases the adapter's cursor before the loader closes it.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        // The last Cursor provided to onLoadFinished()
        // is about to be closed, so stop using it.

        //Clear the data in the adapter.
        playlistAdapter!!.swapCursor(null)
    }

}
