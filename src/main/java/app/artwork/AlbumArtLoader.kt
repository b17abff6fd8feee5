/*
 * Picks and shows the artwork for the selected input in an optional CrossFadeImageView, then tells
 * the SourceIconUpdater callback to refresh. Local playback takes album art from BitmapCache or
 * MediaStore and falls back to a placeholder. For the "netusb" source, a cache miss hands loading
 * to an ImageLoader, which reports back through onLoaded. Tuner, CD, demo and any other input get
 * fixed images or the source icon. session must hold a currentClient before any input other than
 * "music_play" or "demo" is passed.
 */
package app.artwork

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.alexa.DeviceState
import app.bundle.CrashlyticsSettings
import app.nowplaying.SourceIconUpdater
import app.rooms.DeviceCommander
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import app.res.ContextColors
import app.reporting.LocationPrefs.checkMessage
import app.util.ArtUtils
import java.io.IOException

class AlbumArtLoader(activity: FragmentActivity) : app.artwork.ImageCallback {
    /**
     * Read for its currentClient; it is asserted non-null with !! on every path except
     * "music_play" and "demo".
     */
    @JvmField
    var session: DeviceCommander? = null
    /**
     * Optional; when set, it is told to update the source icon after the image is chosen.
     */
    @JvmField
    var callback: SourceIconUpdater? = null
    @JvmField
    var lastInput: String? = null
    @JvmField
    val context: Context = activity

    /**
     * Shows the album art or the source icon for the given input.
     *
     * @param input         input source name
     * @param crossFadeView destination view, may be null
     * @param extras        input dependent arguments (album id, cached bitmap, ...)
     */
    fun loadArtwork(input: String, crossFadeView: CrossFadeImageView?, vararg extras: Any?) {
        // Stored before any branch, because the placeholder choices below read lastInput rather
        // than input.
        lastInput = input
        if ("music_play" == input) {
            // extras[0] must be a String id of a row in the audio media table; any other type
            // throws ClassCastException.
            val albumId = extras[0] as String
            if (crossFadeView != null) {
                crossFadeView.tag = input
            }
            var bitmap: Bitmap? = null

            // An empty id skips every lookup and goes straight to a placeholder.
            if (albumId != "") {
                if (BitmapCache.get(albumId) != null) {
                    bitmap = BitmapCache.get(albumId)
                } else {
                    // From API 29 the resolver builds a square thumbnail whose side is the
                    // general_480 dimension. On IOException, bitmap stays null and a placeholder
                    // is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val size = Size(
                            context.resources.getDimension(R.dimen.general_480).toInt(),
                            context.resources.getDimension(R.dimen.general_480).toInt()
                        )

                        try {
                            val uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumId)
                            bitmap = context.contentResolver.loadThumbnail(uri, size, null)
                        } catch (e: IOException) {
                        }
                    } else {
                        // Before API 29 there are two lookups: the media row gives its album_id,
                        // then the albums table gives the album_art file path, which is decoded.
                        val cursor = context.contentResolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            arrayOf("album_id"),
                            "_id = ?",
                            arrayOf(albumId),
                            null
                        )

                        // With no matching media row, only the background is cleared; no image is
                        // set and the callback is not called.
                        if (cursor == null || cursor.count == 0) {
                            if (crossFadeView != null) {
                                crossFadeView.setBackgroundResource(R.drawable.background_transparent)
                            }
                            return
                        }

                        cursor.moveToNext()
                        val i = cursor.getColumnIndex("album_id")
                        // A missing column or a null value both become "", so the album query
                        // matches no row and bitmap stays null.
                        val albumKey: String? = if (i < 0) "" else cursor.getString(i)
                        val mediaAlbumId = albumKey ?: ""
                        cursor.close()

                        val albumCursor = context.contentResolver.query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            arrayOf("album_art"),
                            "_id=?",
                            arrayOf(mediaAlbumId),
                            null
                        )!!

                        if (albumCursor.moveToFirst()) {
                            val column_index = albumCursor.getColumnIndex("album_art")
                            if (column_index >= 0) {
                                val artPath = albumCursor.getString(column_index)
                                if (artPath != null) {
                                    try {
                                        // If decoding runs out of memory, bitmap stays null and a
                                        // placeholder is used.
                                        bitmap = BitmapFactory.decodeFile(artPath)
                                    } catch (e: OutOfMemoryError) {
                                    }
                                }
                            }
                        }
                        albumCursor.close()
                    }

                    // Only real art is cached. Placeholders are not, so the next call for the same
                    // id tries the lookup again.
                    if (bitmap != null) {
                        BitmapCache.put(albumId, bitmap)
                    } else if ("pandora" != lastInput) {
                        bitmap =
                        BitmapFactory.decodeResource(context.resources, CrashlyticsSettings.randomAlbumArtResource())
                    } else {
                        bitmap = BitmapFactory.decodeResource(
                            context.resources,
                            R.drawable.img_noalbumart_for_pandora
                        )
                    }
                }
            } else if ("pandora" != lastInput) {
                bitmap =
                BitmapFactory.decodeResource(context.resources, CrashlyticsSettings.randomAlbumArtResource())
            } else {
                bitmap = BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.img_noalbumart_for_pandora
                )
            }
            if (crossFadeView != null) {
                crossFadeView.setImageBitmap(bitmap)
            }
            if (callback != null) {
                callback!!.updateSourceIcon()
            }
            if (crossFadeView != null) {
                crossFadeView.setBackgroundResource(R.drawable.background_transparent)
            }
            return
        } else if ("demo" == input) {
            val tag = extras[0] as String
            val index = ArtUtils.indexOfSource(tag)
            crossFadeView?.tag = input
            crossFadeView?.setImageResource(ArtUtils.iconResourceFor(index))
            crossFadeView?.setBackgroundResource(R.drawable.background_transparent)

            if (callback != null) {
                callback!!.updateSourceIcon()
            }
            return
        } else {
            val rm = session!!.currentClient!!
            // For a current source other than "netusb", only "tuner" and "cd" with a TOC return
            // here; every other input falls through to the source icon code below.
            if ("netusb" != rm.currentSourceName) {
                if ("tuner" == input) {
                    if (crossFadeView != null) {
                        crossFadeView.tag = input
                    }

                    if (crossFadeView != null) {
                        crossFadeView.setImageResource(R.drawable.background_transparent)
                    }

                    if (crossFadeView != null) {
                        crossFadeView.setBackgroundResource(R.drawable.background_transparent)
                    }

                    if (callback != null) {
                        callback!!.updateSourceIcon()
                    }
                    return
                } else if ("cd" == input && session!!.currentClient != null && session!!.currentClient!!.hasToc()) {
                    if (crossFadeView != null) {
                        crossFadeView.tag = input
                    }

                    // A Bitmap passed as the first extra is shown as is; anything else, or no
                    // extras, gives a placeholder.
                    val data = extras.getOrNull(0)
                    if (extras.isNotEmpty() && data is Bitmap) {
                        if (crossFadeView != null) {
                            crossFadeView.setImageBitmap(data)
                        }
                    } else if (crossFadeView != null) {
                        crossFadeView.setImageResource(CrashlyticsSettings.randomAlbumArtResource())
                    }

                    if (crossFadeView != null) {
                        crossFadeView.setBackgroundResource(R.drawable.background_transparent)
                    }
                    if (callback != null) {
                        callback!!.updateSourceIcon()
                    }
                    return
                }
            } else {
                // The "netusb" source needs three extras: String album id, Int, Boolean cache
                // flag.
                val albumId = extras[0] as String
                // The second argument is only type-checked
                extras[1] as Int
                // Cache key of the now playing artwork
                val keyedCacheId = albumId + "for_nowplaying"
                val useCache = extras[2] as Boolean
                // The cached bitmap is used only if the caller allows it; otherwise the art is
                // loaded again.
                if (BitmapCache.get(keyedCacheId) != null && useCache) {
                    if (crossFadeView != null) {
                        crossFadeView.setImageBitmap(BitmapCache.get(keyedCacheId))
                    }
                    if (callback != null) {
                        callback!!.updateSourceIcon()
                    }
                } else {
                    // The callback is told once here before loading, and again through onLoaded
                    // when the ImageLoader finishes.
                    if (callback != null) {
                        callback!!.updateSourceIcon()
                    }
                    checkMessage("manager albumId=$keyedCacheId")
                    // This object is passed as the ImageCallback, so onLoaded below receives the
                    // result. pendingId is the placeholder ArtworkUpdateTask shows if loading
                    // fails.
                    val task = ImageLoader(context, null, crossFadeView, keyedCacheId, input, this)
                    task.pendingId = CrashlyticsSettings.randomAlbumArtResource()
                    task.loadImage(albumId)
                }
                if (crossFadeView != null) {
                    crossFadeView.setBackgroundResource(R.drawable.background_transparent)
                }
                return
            }
        }
        if (crossFadeView != null) {
            crossFadeView.tag = input
        }

        // The icon from DeviceState is used only when there is no currentClient; otherwise the
        // client's getSourceId replaces it.
        var icon = DeviceState.sourceIconRes(context, input)
        if (session!!.currentClient != null) {
            icon = session!!.currentClient!!.getSourceId(input)
        }

        if (crossFadeView != null) {
            crossFadeView.setImageResource(icon)
        }

        // The tint goes on whichever of the two inner views is showing now.
        if (crossFadeView != null) {
            val tintColor = ContextColors.colorOf(context, R.color.tint_color)
            val view: ImageView?
            if (crossFadeView.frontVisible) {
                view = crossFadeView.frontView
            } else {
                view = crossFadeView.backView
            }
            view!!.setColorFilter(tintColor)
        }

        if (crossFadeView != null) {
            crossFadeView.setBackgroundResource(R.drawable.background_source_icon)
        }

        if (callback == null) {
            return
        }
        callback!!.updateSourceIcon()
    }

    /**
     * Nothing is done when loading starts.
     */
    override fun onLoading() {}

    /**
     * The callback is notified whether or not a bitmap arrived.
     */
    override fun onLoaded(bitmap: Bitmap?) {
        if (callback != null) {
            callback!!.updateSourceIcon()
        }
    }

}
