/*
 * Binds rows of a MediaStore audio cursor to list rows. The list type given to the constructor
 * chooses the layout, subtitle, artwork, duration text and option-button behaviour. newView
 * inflates one of three row layouts and stores a ViewHolder as the view's tag, and bindView reads
 * that holder back and fills it from the cursor's current row. Artwork comes from BitmapCache when
 * present; otherwise a request goes to the ArtworkLoader or its shared requestQueue. swapCursor
 * rebuilds an AlphabetIndexer over each new cursor, and the SectionIndexer methods delegate to it
 * for fast scrolling.
 */
package app.albumart

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AlphabetIndexer
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import app.artwork.BitmapCache
import app.parser.ResponseParser
import app.ui.ClickDispatcher
import com.dalratix.av.musiccastcontroller.R
import app.res.ContextColors
import app.util.FileTypes

/**
 * columns[0] is read as the title for every row, and columns[1] as the subtitle for mapped types
 * 0, 1, 7, 8, 9 and 10. listType is both mapped through ListTypes.typeOf and compared raw. The
 * adapter starts with no cursor until swapCursor supplies one.
 */
class LocalBrowseCursorAdapter(

    context: Context, private val columns: Array<String>, private val listType: Int
) : CursorAdapter(context, null, true), SectionIndexer {
    /**
     * Assigned in init and kept as a field because bindView's own context parameter shadows it;
     * resource strings and hasRooms use this one.
     */
    @JvmField
    val context: Context
    /**
     * One loader per adapter, built for this listType; bindView passes it to every artwork request
     * it creates.
     */
    val artLoader: ArtworkLoader
    /**
     * Null until the first non-null cursor reaches swapCursor, so each section method checks it
     * first.
     */
    private  var indexer: AlphabetIndexer? = null

    init {
        this.context = context
        artLoader = ArtworkLoader(context, listType)
    }

    /**
     * Runs for each visible row. Rows are recycled, so every branch sets visibility, lines and
     * images explicitly, and nothing from a previous row is left behind.
     */
    override fun bindView(v: View, context: Context, cursor: Cursor) {
        // The tag was set in newView, so this cast holds for views this adapter inflated.
        val holder: ViewHolder = v.tag as ViewHolder

        //Get details from cursor
        val title = cursor.getString(cursor.getColumnIndex(columns[0]))
        holder.title.text = title
        // The list type is compared by its ordinal
        val listTypeEnum = ListTypes.typeOf(listType)

        when (listTypeEnum) {

            // Types 0 and 1 show a one-line title with the second column as subtitle.
            0, 1 -> {
                holder.title.setLines(1)
                holder.artist.visibility = View.VISIBLE
                val artist = cursor.getString(cursor.getColumnIndex(columns[1]))
                holder.artist.text = artist
            }

            2 -> {
                holder.title.setLines(1)
                holder.artist.visibility = View.VISIBLE

                // Built from two counts. For 3 albums and 1 track it reads 3, the albums string, "
                // , ", 1, then the single-song string. Only counts above 1 take the plural string,
                // so 0 and 1 both use the singular.
                val artist =
                    StringBuilder().append(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)))
                        .append(" ").append(
                        this.context.getString(
                            if (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)) > 1) R.string.text_android_browse_albums else R.string.text_album
                        )
                    ).append(" , ").append(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)))
                        .append(" ").append(
                        this.context.getString(
                            if (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)) > 1) R.string.text_android_browse_songs else R.string.text_song
                        )
                    ).toString()
                holder.artist.text = artist
            }

            7, 8, 9, 10 -> {
                holder.title.setLines(1)
                holder.artist.visibility = View.VISIBLE
                val artist = cursor.getString(cursor.getColumnIndex(columns[1]))
                holder.artist.text = artist
            }

            else -> {
                // Without a subtitle, the title may wrap onto two lines.
                holder.title.setLines(2)
                holder.artist.visibility = View.GONE
            }
        }

        //Update the album art
        val artwork = holder.artwork
        // Artwork is chosen by a second switch on the same type. Each showing branch first sets
        // the placeholder, so a recycled row does not keep the previous image while new art loads.
        when (ListTypes.typeOf(listType)) {

            0, 7, 8, 9, 10 -> {
                // Tests the raw listType, not the mapped type, so the indicator is shown only for
                // raw value 11.
                if (this.listType == 11) {
                    holder.indicator?.visibility = View.VISIBLE
                }
                artwork.visibility = View.VISIBLE
                artwork.setImageResource(R.drawable.img_albumart_alpha)

                // From Android Q the art key is a content URI built from the track id; older
                // versions key on the ALBUM_ID column instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val id = when (ListTypes.typeOf(listType)) {

                        // Playlist member rows carry the track id in AUDIO_ID rather than _ID.
                        9, 10 -> {
                            cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)
                        }

                        else -> {
                            cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                        }
                    }

                    val artUri = Uri.withAppendedPath(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getString(id)
                    )
                    // The URI string becomes the view tag, and that tag with the song_albumart_
                    // prefix is the cache key. For example, track 42 gives song_albumart_ followed
                    // by the audio media URI ending in /42.
                    artwork.tag = artUri.toString()
                    val albumArt = BitmapCache.get("song_albumart_" + artwork.tag)

                    if (albumArt != null) {
                        artwork.setImageBitmap(albumArt)
                    } else {
                        // On a cache miss the loader is handed the view itself, which carries its
                        // key in the tag.
                        artLoader.load(artwork)
                    }

                } else {
                    val art = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
                    // getColumnIndex returns -1 when the column is absent; then no art is
                    // requested and the placeholder stays.
                    if (art >= 0) {
                        artwork.tag = cursor.getString(art)
                        if (artwork.tag != null) {
                            val albumArt = BitmapCache.get("song_albumart_" + artwork.tag)

                            if (albumArt != null) {
                                artwork.setImageBitmap(albumArt)
                            } else {
                                artLoader.load(artwork)
                            }
                        }
                    }
                }
            }

            // Album rows cache under the album URI or, before Q, the ALBUM_ART value itself, with
            // no prefix. Misses are queued as an ArtworkTarget on the shared requestQueue.
            1, 6 -> {
                artwork.visibility = View.VISIBLE
                artwork.setImageResource(R.drawable.img_albumart_alpha)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val id = cursor.getColumnIndex(MediaStore.Audio.Albums._ID)
                    val artUri = Uri.withAppendedPath(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cursor.getString(id)
                    )
                    artwork.tag = artUri.toString()

                    val albumArt = BitmapCache.get(artwork.tag.toString())

                    if (albumArt != null) {
                        artwork.setImageBitmap(albumArt)
                    } else {
                        val artTarget = ArtworkTarget(artLoader, artwork)
                        // requestQueue is force-unwrapped, so it must be set before any album row
                        // without cached art is bound.
                        ArtworkLoader.requestQueue!!.enqueue(artTarget)
                    }

                } else {
                    val art = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)
                    if (art >= 0) {
                        artwork.tag = cursor.getString(art)
                        if (artwork.tag != null) {
                            val albumArt = BitmapCache.get(artwork.tag.toString())

                            if (albumArt != null) {
                                artwork.setImageBitmap(albumArt)
                            } else {
                                val artTarget = ArtworkTarget(artLoader, artwork)
                                ArtworkLoader.requestQueue!!.enqueue(artTarget)
                            }
                        }
                    }
                }
            }

            // Artist rows use the artist id as tag with a firstchild_album_albumart_ prefixed key,
            // and queue an AlbumArtRequest on a miss.
            2 -> {
                artwork.visibility = View.VISIBLE
                artwork.setImageResource(R.drawable.img_albumart_alpha)

                val artId = cursor.getColumnIndex(MediaStore.Audio.Artists._ID)
                if (artId >= 0) {

                    artwork.tag = cursor.getString(artId)

                    if (artwork.tag != null) {
                        val albumArt =
                            BitmapCache.get("firstchild_album_albumart_" + artwork.tag)

                        if (albumArt != null) {
                            artwork.setImageBitmap(albumArt)
                        } else {
                            val analyseCh = AlbumArtRequest(artLoader, artwork)
                            ArtworkLoader.requestQueue!!.enqueue(analyseCh)
                        }
                    }
                }
            }

            // Types 3 and 4 use the playlist id with a firstchild_media_albumart_ prefix, and
            // queue a PlaylistArtRequest on a miss.
            3, 4 -> {
                artwork.visibility = View.VISIBLE
                artwork.setImageResource(R.drawable.img_albumart_alpha)

                val artId = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)
                if (artId >= 0) {
                    artwork.tag = cursor.getString(artId)
                    if (artwork.tag != null) {
                        val albumArt =
                            BitmapCache.get("firstchild_media_albumart_" + artwork.tag)

                        if (albumArt != null) {
                            artwork.setImageBitmap(albumArt)
                        } else {
                            val analyseCh = PlaylistArtRequest(artLoader, artwork)
                            ArtworkLoader.requestQueue!!.enqueue(analyseCh)
                        }
                    }
                }
            }

            else -> {
                artwork.visibility = View.GONE
            }
        }

        //Update the time text
        val time: TextView? = holder.album
        // The holder's album view shows the duration; some layouts lack it, and a null view skips
        // this step.
        if (time != null) {
            val duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)

            // DURATION is read as a string and parsed, so a non-numeric value makes toInt throw.
            if (duration >= 0 && cursor.getString(duration) != null) {
                time.visibility = View.VISIBLE
                val songDurationMillis: Int = cursor.getString(duration).toInt()
                val mTime: IntArray = intArrayOf(0, 0)
                val conversionValue: Int = songDurationMillis / 1000
                // Milliseconds become whole seconds, then minutes and seconds. 125000 ms gives 125
                // s, shown as 2:05. 45000 ms gives 0:45. Minutes are not split into hours, so 3725
                // s shows as 62:05.
                if (conversionValue >= 60) {
                    mTime[0] = conversionValue / 60
                    mTime[1] = conversionValue % 60
                } else {
                    mTime[1] = conversionValue
                }

                time.text = if (mTime[1] < 10) "" + mTime[0] + ":0" + mTime[1] else "" + mTime[0] + ":" + mTime[1]
            } else {
                time.visibility = View.GONE
            }
        }

        // When a DATA path is present, the title colour shows whether FileTypes accepts it as a
        // media path: main text colour if so, gray otherwise.
        val data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)

        if (data >= 0) {
            holder.title.setTextColor(
                ContextColors.resolveColor(
                    context,
                    if (FileTypes.isMediaPath(
                            cursor.getString(
                                data
                            )
                        )
                    ) R.color.text_list_main else R.color.customGray1
                )
            )
        }

        // The option button gets a listener with the row's _ID and a mode number chosen by type: 0
        // for types 0, 5, 7 and 8, 1 for albums, 3 for artists and 2 for type 3. All other types
        // hide it.
        val separator = holder.separator

        if (separator != null) {
            when (ListTypes.typeOf(listType)) {

                0, 5, 7, 8 -> {
                    separator.visibility = View.VISIBLE
                    separator.setOnClickListener(
                        PlaybackClickListener(
                            this, cursor.getLong(
                                cursor.getColumnIndex(
                                    MediaStore.Audio.Media._ID
                                )
                            ), 0
                        )
                    )
                }

                1, 6 -> {
                    separator.visibility = View.VISIBLE
                    separator.setOnClickListener(
                        PlaybackClickListener(
                            this, cursor.getLong(
                                cursor.getColumnIndex(
                                    MediaStore.Audio.Media._ID
                                )
                            ), 1
                        )
                    )
                }

                2 -> {
                    separator.visibility = View.VISIBLE
                    separator.setOnClickListener(
                        PlaybackClickListener(
                            this, cursor.getLong(
                                cursor.getColumnIndex(
                                    MediaStore.Audio.Media._ID
                                )
                            ), 3
                        )
                    )
                }

                3 -> {
                    separator.visibility = View.VISIBLE
                    separator.setOnClickListener(
                        PlaybackClickListener(
                            this, cursor.getLong(
                                cursor.getColumnIndex(
                                    MediaStore.Audio.Media._ID
                                )
                            ), 2
                        )
                    )
                }

                // Type 4 shows the button only when hasRooms accepts the row's OWNER_PACKAGE_NAME
                // value; a missing column passes null.
                4 -> {
                    separator.visibility = View.VISIBLE
                    val id = cursor.getLong(
                        cursor.getColumnIndex(
                            MediaStore.Audio.Media._ID
                        )
                    )

                    val genreName = cursor.getString(
                        cursor.getColumnIndex(
                            MediaStore.Audio.Playlists.NAME
                        )
                    )

                    // The OWNER_PACKAGE_NAME value is what gets passed on as the genre id
                    // argument.
                    val genreId = cursor.getColumnIndex(
                        MediaStore.Audio.Playlists.OWNER_PACKAGE_NAME
                    ) .let {
                        if (it >= 0) cursor.getString(it)  else null
                    }

                    if (ResponseParser.hasRooms(this.context, genreId, false)) {
                        separator.visibility = View.VISIBLE

                        separator.setOnClickListener(
                            PlaylistItemClickListener(
                                this, id,
                                genreName, genreId
                            )
                        )
                    } else separator.visibility = View.GONE
                }

                // Type 9 makes the same check with true as the last argument, and on success
                // dispatches the package value with mode 4.
                9 -> {
                    separator.visibility = View.VISIBLE
                    val id = cursor.getColumnIndex(
                        MediaStore.Audio.Playlists.OWNER_PACKAGE_NAME
                    )  .let {
                        if (it >= 0) cursor.getString(it) else null
                    }
                    if (ResponseParser.hasRooms(this.context, id, true)) {
                        separator.visibility = View.VISIBLE
                        separator.setOnClickListener(
                            ClickDispatcher(
                                this, id,
                                4
                            )
                        )
                    } else separator.visibility = View.GONE
                }

                else -> separator.visibility = View.GONE
            }
        }

        // Clears any animation left on a recycled view.
        v.clearAnimation()
    }

    /**
     * Maps a section to its first row. With no indexer, or if the indexer throws, it returns 0,
     * the first row.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        var returnValue = 0
        if (indexer != null) {
            returnValue = try {
                indexer!!.getPositionForSection(sectionIndex)
            } catch (e: Exception) {
                0
            }
        }
        return returnValue
    }

    /**
     * Maps a row to its section, with the same fallback to 0.
     */
    override fun getSectionForPosition(position: Int): Int {
        var returnValue = 0
        if (indexer != null) {
            returnValue = try {
                indexer!!.getSectionForPosition(position)
            } catch (e: Exception) {
                0
            }
        }
        return returnValue
    }

    /**
     * Null until a cursor has been swapped in, which tells the list there are no sections yet.
     */
    override fun getSections(): Array<Any>? {
        return if (indexer != null) indexer!!.sections else null
    }

    /**
     * Types 2, 3 and 4 use the container row, 1 and 6 the album grid, and all others the song row.
     * The ViewHolder stored as tag lets bindView skip repeated view lookups.
     */
    override fun newView(context: Context, c_new: Cursor, parent: ViewGroup): View {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val layout  = when(ListTypes.typeOf(listType)) {
            2, 3, 4 ->  R.layout.row_list_local_container

            1, 6 -> R.layout.row_list_local_albumgrid

            else -> R.layout.row_list_local_song
        }


        // Inflated with no parent, so the root's layout parameters are not applied against a
        // parent here.
        val view = inflater.inflate(layout, null)

        val viewHolder = ViewHolder()
        viewHolder.title = view.findViewById<View>(R.id.text1_listbrowseandroid_row) as TextView
        viewHolder.artist = view.findViewById<View>(R.id.text2_listbrowseandroid_row) as TextView
        // These three use untyped lookups and stay null where the layout lacks the id; bindView
        // checks each before use.
        viewHolder.album = view.findViewById(R.id.text_time_listbrowseandroid_row)
        viewHolder.artwork = view.findViewById<View>(R.id.img_local_list_albumart) as ImageView
        viewHolder.separator = view.findViewById(R.id.ic_list_option)
        viewHolder.indicator = view.findViewById(R.id.img_listbrowseandroid_row_albumart)
        view.tag = viewHolder

        return view
    }

    /**
     * Builds the indexer before handing the cursor to CursorAdapter. A null cursor leaves the
     * previous indexer in place.
     */
    override fun swapCursor(newCursor: Cursor?): Cursor? {

        if (newCursor != null) {
            // The index column matches what each type shows as its title, e.g. album names for
            // type 1 and playlist names for types 3 and 4.
            val indexColumn = when (ListTypes.typeOf(listType)) {
                1 -> MediaStore.Audio.Albums.ALBUM
                2 -> MediaStore.Audio.Artists.ARTIST
                3, 4 -> MediaStore.Audio.Playlists.NAME
                6 -> MediaStore.Audio.Media.ALBUM
                else -> MediaStore.Audio.Media.TITLE
            }

            // Sections are a space, the ten digits and A to Z; AlphabetIndexer places each row by
            // the leading character of the index column.
            val alphabet = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            indexer = AlphabetIndexer(
                newCursor,
                newCursor.getColumnIndex(indexColumn),
                alphabet
            )
        }

        return super.swapCursor(newCursor)
    }

    /**
     * Views of one row, kept as the row's tag. album, separator and indicator are absent from some
     * row layouts.
     */
    class ViewHolder {
        lateinit var title: TextView
        lateinit var artist: TextView
        var album: TextView? = null
        lateinit var artwork: ImageView
        var separator: View? = null
        var indicator: View? = null
    }

    companion object {
        const val defaultValue: Int = 0
    }
}
