/*
 * Shows the device's audio playlists from MediaStore in a single-column grid. onCreateView builds
 * the views and a cursor adapter for the playlist name. onActivityCreated, which runs after
 * onCreateView, starts loader 0, so the adapter exists before the loader callbacks swap cursors
 * into it. A tap opens PlaylistMembersFragment with the playlist id and title. A long press opens
 * a list dialog only when ResponseParser.hasRooms approves.
 */
package app.browse

import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import app.albumart.LocalBrowseCursorAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.base.QueueFragment
import app.parser.ResponseParser
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class PlaylistFragment : QueueFragment(), LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * These lateinit fields are assigned in onCreateView; any access before that throws.
     */
    private lateinit var binding: GridBrowseBinding
    private lateinit var rootView: LinearLayout
    private lateinit var gridView: GridView
    private lateinit var adapter: LocalBrowseCursorAdapter
    private lateinit var emptyView: TextView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses loader id 0 with no arguments. LoaderManager reuses an existing loader with the
        // same id instead of querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = GridBrowseBinding.inflate(inflater)
        rootView = binding.root
        gridView = binding.gridView

        gridView.onItemClickListener = this
        gridView.onItemLongClickListener = this

        // One column makes the grid behave like a plain list.
        gridView.numColumns = 1

        emptyView = binding.emptyText

        val layout = binding.loadingContainer
        // The loading container is hidden; onLoadFinished only toggles between the empty text and
        // the grid.
        layout.visibility = View.GONE

        val columns = arrayOf(MediaStore.Audio.Playlists.NAME)
        adapter = LocalBrowseCursorAdapter(requireContext(), columns, 5)
        gridView.adapter = adapter

        return rootView
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val c = adapter.cursor
        // Moves the cursor to the tapped row. Column 0 holds the playlist name because every
        // column set in onCreateLoader lists NAME first.
        c.moveToPosition(position)
        val title = c.getString(0)
        val fragment = PlaylistMembersFragment()
        val args = Bundle()
        args.putLong("contents_id", id)
        args.putString("contents_title", title)
        fragment.arguments = args
        // The child fragment is shown under the fragment tagged "LocalParentFragment".
        showChildFragment(parentFragmentManager.findFragmentByTag("LocalParentFragment"), fragment, null)
    }

    override fun onItemLongClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        var result = false
        val titleView = view.findViewById<View>(R.id.text1_listbrowseandroid_row)
        val text = (titleView as TextView).text.toString()

        val c = adapter.cursor
        c.moveToPosition(position)

        var appPackageName: String? = null
        // The owner_package_name column is queried only on API 30 and above inside MainActivity.
        // Otherwise getColumnIndex returns -1 and the package name stays null.
        val index = c.getColumnIndex("owner_package_name")
        if (index >= 0) {
            appPackageName = c.getString(index)
        }
        // Returns true, consuming the long press, only when the dialog is shown.
        if (ResponseParser.hasRooms(requireActivity(), appPackageName, false)) {
            ResponseParser.showListDialog(requireActivity(), id, text, false, appPackageName)
            result = true
        }
        return result
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val queryColumns: Array<String>
        if (Build.VERSION.SDK_INT >= 30) {
            if (requireActivity() is MainActivity) {
                queryColumns = arrayOf(MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID, "owner_package_name")
            } else {
                queryColumns = arrayOf(MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID)
            }
        } else {
            queryColumns = arrayOf(MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID)
        }
        // Queries all playlists with no filter, sorted by lowercased name so ordering ignores
        // case.
        return CursorLoader(requireContext(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, queryColumns, null, null, "LOWER (name)ASC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        var cursor = data
        adapter.swapCursor(cursor)
        adapter.notifyDataSetChanged()
        // A null cursor or zero rows shows the empty text and hides the grid.
        if (cursor != null) {
            val count = cursor.getCount()
            if (count > 0) {
                emptyView.visibility = View.GONE
                gridView.visibility = View.VISIBLE
                return
            }
        }
        emptyView.visibility = View.VISIBLE
        gridView.visibility = View.GONE
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's cursor so it no longer refers to data from the reset loader.
        adapter.swapCursor(null)
    }
}
