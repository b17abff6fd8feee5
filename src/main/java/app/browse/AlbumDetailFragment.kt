/*
 * Shows one album's header (art, artist, title, year, song count with total length) and its track
 * list, all read from the device media store. onCreate reads the album id, an optional cached art
 * key and two origin flags from the arguments. onCreateView builds the views, shows any cached art
 * at once and attaches an empty cursor adapter to the list. onActivityCreated starts loader 0,
 * which queries the album's tracks. onLoadFinished then queries the albums table for art and song
 * count, sums the track durations, fills the header and hands the same cursor to the adapter.
 */
package app.browse

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import app.alexa.ViewUtils
import app.albumart.LocalBrowseCursorAdapter
import app.analytics2.AnalyticsHelper
import app.artwork.BitmapCache
import app.binding.MetaInfoListBinding
import app.parser.ResponseParser
import app.base.OverlayFragment

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

import java.io.IOException

/**
 * Taps play from the tapped row, long presses open a playlist picker, and the back and close
 * buttons leave the overlay.
 */
class AlbumDetailFragment : OverlayFragment(), LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    private var artView: ImageView? = null
    private var artistText: TextView? = null
    private var albumText: TextView? = null
    private var yearText: TextView? = null
    private var songCountText: TextView? = null
    /**
     * Header values are kept in fields across loads and each is only overwritten when its row and
     * column are found, so a later load that lacks one keeps the earlier value.
     */
    private var artwork: Bitmap? = null
    private var artistName: String? = null
    private var albumName: String? = null
    private var year: String? = null
    private var songCount: String? = null
    /**
     * Total length of all tracks as two ints: index 0 holds minutes and index 1 holds the
     * remaining seconds.
     */
    private var duration: IntArray? = null
    private lateinit var binding: MetaInfoListBinding
    private var rootLayout: LinearLayout? = null
    private var scrollView: ScrollView? = null
    private var trackList: ListView? = null
    private var trackAdapter: LocalBrowseCursorAdapter? = null
    private var emptyText: TextView? = null
    /**
     * Set from the "contents_id" argument; used both in the art view's transition name and as the
     * loader's selection argument.
     */
    private var albumId: Long = 0
    /**
     * Key into BitmapCache for art that can be shown before the loader returns; null when the
     * caller had no art tag.
     */
    private var artPath: String? = null
    private var fromArtistTab = false
    private var fromSearchTab = false

    public override fun popBackStackSafely() {
        super.popBackStackSafely()
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loader id 0; initLoader reuses an existing loader with this id instead of starting a new
        // query, and its cursor is delivered to onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments bundle was set, so callers must always supply
        // one with the album id.
        val args = requireArguments()
        albumId = args.getLong("contents_id")
        artPath = args.getString("albumart_path", null)
        fromArtistTab = args.getBoolean("from_artist_tab", false)
        fromSearchTab = args.getBoolean("from_search_tab", false)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        binding = MetaInfoListBinding.inflate(inflater)
        rootLayout = binding.rootView
        scrollView = binding.scroll
        trackList = binding.listView
        trackList!!.onItemClickListener = this
        trackList!!.onItemLongClickListener = this
        emptyText = binding.textNoContent
        albumText = binding.listTitle
        artView = binding.imgList
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // For album 42 the name is "share42"; it is only set on API 22 and above.
            artView!!.transitionName = "share" + albumId
        }
        // Shows cached art immediately so the header is not blank while the track query runs;
        // onLoadFinished replaces it later.
        if (artPath != null && BitmapCache.get(artPath) != null) {
            artView!!.setImageBitmap(BitmapCache.get(artPath))
        }
        artistText = binding.metaArtist
        yearText = binding.metaYear
        songCountText = binding.metaSongs
        var from: Array<String>
        from = arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION)
        // The adapter is given the title and duration columns; the integer argument is passed on
        // as is.
        trackAdapter = LocalBrowseCursorAdapter(
            requireActivity(), from, 6
        )
        trackList!!.adapter = trackAdapter
        binding.btnBack.setOnClickListener(this)
        binding.btnClose.setOnClickListener(this)
        return rootLayout
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Back pops only this fragment, while close asks the hosting activity to pop its child
            // fragment; the cast throws if the host is not MainActivity.
            R.id.btn_back -> super.popBackStackSafely()
            R.id.btn_close -> {
                (activity as MainActivity).popChildFragment()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The logged source is "search" when fromSearchTab is set, even if fromArtistTab is also
        // set, then "artist", otherwise "album".
        AnalyticsHelper(
            context, 19
        ).logMusicPlay(
            if (fromSearchTab) "search" else if (fromArtistTab) "artist" else "album"
        )
        // The adapter's cursor is the one swapped in by onLoadFinished, so the list position is
        // also the row index in that cursor.
        val cursor = (parent.adapter as CursorAdapter).cursor
        playFromCursor(cursor, position)
    }

    override fun onItemLongClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        // id is the track row's _ID value, which CursorAdapter supplies as the item id.
        ResponseParser.showPlaylistPicker(
            activity, id, 0
        )
        return true
    }

    public override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // ALBUM_ID is needed for the art and song-count lookup in onLoadFinished, and DURATION for
        // the summed album length.
        val from = arrayOf(
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.DATA
        )
        // Selects only tracks of this album, e.g. albumId 42 gives whereArgs ["42"]; rows are
        // sorted by track number, then by lowercased file path.
        val whereName = MediaStore.Audio.Media.ALBUM_ID + "=?"
        val whereArgs = arrayOf(albumId.toString() + "")
        return CursorLoader(
            requireActivity(),
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            from,
            whereName,
            whereArgs,
            "track ASC,LOWER (_data)ASC"
        )
    }

    public override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // data!! throws if the loader delivers a null cursor.
        val c: Cursor = data!!
        // An empty cursor skips all header work and falls through to the empty-state handling at
        // the end.
        if (c.moveToFirst()) {
            val albumIdText: String
            val selection = arrayOf("")
            val artIndex = c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
            // The album id is read from the first row and becomes the selection argument for the
            // albums table.
            albumIdText = c.getLong(artIndex).toString() + ""
            val albumFrom = arrayOf(
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
            )
            selection[0] = albumIdText
            // This second query runs synchronously inside the loader callback and needs the album
            // row for art and song count; albumCursor!! throws if the resolver returns null.
            val albumCursor = requireActivity().contentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                albumFrom,
                MediaStore.Audio.Albums._ID + "=?",
                selection, null
            )
            if (albumCursor!!.moveToFirst()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29 and above the art is read as a thumbnail from the album's content
                    // URI, e.g. album 42 gives the albums URI with "/42" appended; the URI string
                    // is the cache key.
                    val contentUri = Uri.withAppendedPath(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, c.getString(artIndex)
                    )
                    val path = contentUri.toString()
                    val cached = BitmapCache.get(path)
                    if (cached != null) {
                        artwork = cached
                    } else {
                        val size = Size(
                            resources.getDimension(R.dimen.general_80).toInt(),
                            resources.getDimension(R.dimen.general_80).toInt()
                        )
                        // An IOException leaves artwork unchanged, so the placeholder below
                        // applies if nothing else set it.
                        try {
                            val thumbnail = requireActivity().contentResolver.loadThumbnail(
                                contentUri, size, null
                            )
                            artwork = thumbnail
                            BitmapCache.put(path, thumbnail)
                        } catch (e: IOException) {
                        }
                    }
                } else {
                    // Before API 29 the ALBUM_ART column holds a file path that is decoded
                    // directly.
                    val albumArtIndex = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)
                    if (albumArtIndex >= 0) {
                        val artPath = albumCursor.getString(albumArtIndex)
                        if (artPath != null) {
                            val cached = BitmapCache.get(artPath)
                            if (cached != null) {
                                artwork = cached
                            } else {
                                val sizeDp =
                                    resources.getDimension(R.dimen.general_112).toInt()
                                val options = BitmapFactory.Options()
                                // The first decode only reads the image size; the sample size is
                                // then the larger whole-number ratio to the target, e.g. a
                                // 1000x800 file with a 112 px target gives 8 and 7, so 8 is used
                                // and roughly 125x100 is decoded; ratios of 0 or 1 decode at full
                                // size.
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(artPath, options)
                                val scaleW = options.outWidth / sizeDp
                                val scaleH = options.outHeight / sizeDp
                                options.inJustDecodeBounds = false
                                options.inSampleSize = Math.max(scaleW, scaleH)
                                artwork = BitmapFactory.decodeFile(artPath, options)
                            }
                        }
                    }
                }
                if (artwork == null) {
                    // Falls back to the bundled placeholder image when neither branch produced
                    // art.
                    artwork = BitmapFactory.decodeResource(
                        resources, R.drawable.img_albumart_alpha
                    )
                }
                // Artist, album and year are read while the cursor is still on the first row,
                // before the duration loop below moves it.
                var metaIndex = c.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                if (metaIndex >= 0) {
                    artistName = c.getString(metaIndex)
                }
                metaIndex = c.getColumnIndex(MediaStore.Audio.Media.ALBUM)
                if (metaIndex >= 0) {
                    albumName = c.getString(metaIndex)
                }
                metaIndex = c.getColumnIndex(MediaStore.Audio.Media.YEAR)
                if (metaIndex >= 0) {
                    year = c.getString(metaIndex)
                }
                metaIndex = c.getColumnIndex(MediaStore.Audio.Media.DURATION)
                if (metaIndex >= 0) {
                    // total length of all tracks, split into minutes and seconds
                    var allDuration = 0
                    // Sums the milliseconds of every row, starting at the first row; e.g. 185000
                    // and 200500 ms give 385500, then 385 s, stored as [6, 25]; under 60 s minutes
                    // stay 0.
                    do {
                        allDuration += c.getInt(metaIndex)
                    } while (c.moveToNext())
                    val d = intArrayOf(0, 0)
                    allDuration = allDuration / 1000
                    if (allDuration >= 60) {
                        d[0] = allDuration / 60
                        d[1] = allDuration % 60
                    } else {
                        d[1] = allDuration
                    }
                    duration = d
                }
                // Song count comes from the albums row as a string and drives the singular or
                // plural label below.
                var artIndex = albumCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)
                if (artIndex >= 0) {
                    songCount = albumCursor.getString(artIndex)
                }
            }
            // Only reached when the track cursor had a first row, since albumCursor is created
            // inside that branch.
            albumCursor.close()
        }
        // artwork stays null only when no load, this one or an earlier one, set it.
        if (artwork != null) {
            artView!!.setImageBitmap(artwork)
        } else {
            artView!!.setImageResource(R.drawable.img_albumart_alpha)
        }
        if (artistName != null) {
            artistText!!.text = artistName
        }
        if (albumName != null) {
            albumText!!.text = albumName
        }
        // The year line is hidden rather than left blank when no year was read.
        if (year != null) {
            yearText!!.visibility = View.VISIBLE
            yearText!!.text = year
        } else {
            yearText!!.visibility = View.GONE
        }
        // count.toInt() expects a numeric string. With a nonzero duration the text is count,
        // label, two spaces, then minutes:seconds with seconds under 10 padded, e.g. "12" and [45,
        // 7] give "12" + label + "  45:07"; when both parts are 0 only count and label are shown.
        val count = songCount
        if (count != null) {
            val d = duration
            if (d != null && (d[0] != 0 || d[1] != 0)) {
                if (count.toInt() == 1) {
                    if (d[1] >= 10) {
                        val sb = StringBuilder()
                            .append(songCount).append(getString(R.string.text_metainfo_song)).append("  ")
                            .append(d[0].toString() + "").append(':')
                            .append(d[1])
                        songCountText!!.text = sb.toString()
                    } else {
                        val sb = StringBuilder()
                        sb.append(songCount)
                        sb.append(getString(R.string.text_metainfo_song))
                        sb.append("  ")
                        sb.append(d[0].toString() + "")
                        sb.append(":0")
                        sb.append(d[1])
                        songCountText!!.text = sb.toString()
                    }
                } else {
                    if (d[1] >= 10) {
                        val sb = StringBuilder()
                            .append(songCount).append(getString(R.string.text_metainfo_songs)).append("  ")
                            .append(d[0].toString() + "").append(':')
                            .append(d[1])
                        songCountText!!.text = sb.toString()
                    } else {
                        val sb = StringBuilder()
                        sb.append(songCount)
                        sb.append(getString(R.string.text_metainfo_songs))
                        sb.append("  ")
                        sb.append(d[0].toString() + "")
                        sb.append(":0")
                        sb.append(d[1])
                        songCountText!!.text = sb.toString()
                    }
                }
            } else if (count.toInt() == 1) {
                songCountText!!.text =
                    StringBuilder().append(count).append(getString(R.string.text_metainfo_song))
                        .toString()
            } else {
                songCountText!!.text =
                    StringBuilder().append(count).append(getString(R.string.text_metainfo_songs))
                        .toString()
            }
        }
        // swapCursor hands the loader's cursor to the list without closing the old one, since the
        // loader owns and closes its cursors.
        trackAdapter!!.swapCursor(c)
        trackAdapter!!.notifyDataSetChanged()
        // Runs after the swap so it works with the new row count; the view is then scrolled back
        // to the top for each load.
        ViewUtils.updateListHeight(trackList!!)
        scrollView!!.smoothScrollTo(0, 0)
        // Shows the empty text instead of the list when the album query returned no tracks.
        if (c.count > 0) {
            emptyText!!.visibility = View.GONE
            trackList!!.visibility = View.VISIBLE
        } else {
            emptyText!!.visibility = View.VISIBLE
            trackList!!.visibility = View.GONE
        }
    }

    public override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's reference before the loader closes the cursor it had delivered.
        trackAdapter!!.swapCursor(null)
    }
}
