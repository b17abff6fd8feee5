/*
 * Builds each row of a room list used for linking rooms. Each GroupListItem fills a recycled row
 * with a title, two text lines, an art image and a room photo, and the row is dimmed to 0.3 alpha
 * unless it is judged available. getView draws one of three kinds of row: a link pair when both
 * room and linkedRoom are set, a playable room whose text and art follow its sync source and whose
 * detail line may become a reason it cannot be chosen, or a not-found row. artIds holds the
 * album-art id last shown at each position, and notifyDataSetChanged pads it so getView can index
 * it by position.
 */
package app.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.alexa.ViewUtils
import app.artwork.BitmapCache
import app.artwork.ImageLoader
import app.util.ArtUtils
import app.model.RoomInfo
import app.rooms.Checks
import app.res.ContextColors
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R

// =============================================================================
// GroupParentAdapter
//
// Displays rooms as rows in the link settings list.
// - Shows room label + disklavier link info
// - Greys out unavailable rows
// - Loads artwork via ImageLoader
// =============================================================================
class GroupParentAdapter(
    private val context: Context,
    val items: ArrayList<GroupListItem>
) : ArrayAdapter<GroupListItem>(context, R.layout.row_group_parent, items) {

    /**
     * Starts at -1 and getView does not read it. notifyDataSetChanged lowers it to the last index
     * when the list shrinks: 5 with three items becomes 2, and with an empty list it becomes -1.
     */
    var selectedPosition: Int = -1
    /**
     * Holds the albumartId last bound at each position and is padded with -1 by
     * notifyDataSetChanged. getView compares this id with the current playInfo.albumartId to
     * decide whether a cached bitmap is still current, then stores the new id.
     */
    val artIds = ArrayList<Int>()
    val rowLayoutId = R.layout.row_group_parent
    /**
     * Used only when getView receives no recycled row to reuse.
     */
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Keeps the child views of one inflated row in the row's tag, so a recycled row is rebound
     * without looking its views up again.
     */
    private class RowViewHolder {
        lateinit var title: TextView
        lateinit var artImage: ImageView
        lateinit var defaultArtImage: ImageView
        lateinit var subtitle: TextView
        lateinit var detail: TextView
        /**
         * This is the link button, shown only for playable rooms whose isLinkedRoom is true.
         */
        lateinit var container: View
    }

    /**
     * A recycled row keeps whatever text, colors and images an earlier item left behind unless a
     * branch overwrites them, which is why the branches set these values explicitly. available
     * starts false. It becomes true only for a link pair with no building room, or for a playable
     * room that passes every not-selectable check, and it decides the row alpha at the end.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row: View
        val holder: RowViewHolder

        // A new row gets a fresh holder stored in row.tag. A recycled row must already carry a
        // RowViewHolder, because the cast in the else branch relies on it.
        if (convertView == null) {
            row = inflater.inflate(rowLayoutId, null)
            holder = RowViewHolder()
            holder.title = row.findViewById(R.id.text_roomname_roomlist_row)
            holder.artImage = row.findViewById(R.id.img_albumart)
            holder.defaultArtImage = row.findViewById(R.id.img_roomphoto)
            holder.subtitle = row.findViewById(R.id.text_song_roomlist_row)
            holder.detail = row.findViewById(R.id.text_artist_roomlist_row)
            holder.container = row.findViewById(R.id.btn_roomlist_link)
            row.findViewById<View>(R.id.view_group_parent_mask)
            row.tag = holder
        } else {
            row = convertView
            holder = row.tag as RowViewHolder
        }

        // items is also the list given to the ArrayAdapter constructor, so position indexes the
        // same data the adapter reports.
        val dataItem = items[position]
        val roomItem: RoomInfo?
        var available = false
        roomItem = dataItem.room
        val disklavierLinkItem = dataItem.linkedRoom

        val title = holder.title
        val artImage = holder.artImage
        val defaArtImage = holder.defaultArtImage
        val subtitle = holder.subtitle
        val detail = holder.detail
        val container = holder.container

        var artIndex = 0

        // Link-pair row: the title is a fixed string, and the two room labels fill subtitle and
        // detail. The row is available only when neither side reports isBuildingRoom. artImage
        // shows a fixed icon with no background, and the room photo is hidden.
        if (disklavierLinkItem != null && roomItem != null) {
            if (roomItem.isBuildingRoom() || disklavierLinkItem.isBuildingRoom()) {
                title.setTextColor(Color.BLACK)
                subtitle.setTextColor(Color.DKGRAY)
                detail.setTextColor(Color.DKGRAY)
                available = false
            } else {
                title.setTextColor(Color.BLACK)
                subtitle.setTextColor(Color.GRAY)
                detail.setTextColor(Color.GRAY)
                available = true
            }
            title.setText(R.string.text_link_disklavier_link_settings)
            subtitle.text = roomItem.getRoomLabel(false)
            detail.text = disklavierLinkItem.getRoomLabel(false)
            artImage.alpha = 1f
            artImage.setImageResource(R.drawable.ic_list_disklavier_link)
            artImage.background = null
            defaArtImage.visibility = View.GONE
        } else {
            // roomItemが存在しない場合に注意
            artImage.setBackgroundResource(R.color.black_alpha_80)

            // A room is drawn as playable only when it is non-null and isPlayable. Its device is
            // then asserted non-null, so a playable room without a device throws here.
            if (roomItem != null && roomItem.isPlayable) {
                val device = roomItem.device!!
                val zoneIndex = roomItem.zoneIndex
                val group = roomItem.status

                title.text = roomItem.getRoomLabel(true)

                // Only rooms with isLinkedRoom show the link button; every other playable room
                // hides it.
                if (roomItem.isLinkedRoom) {
                    container.visibility = View.VISIBLE
                } else {
                    container.visibility = View.GONE
                }

                val syncSource = roomItem.syncSource

                // With a sync source, the when takes the first match: a non-demo device address,
                // then the demo tag, then a netusb current source, then everything else. The last
                // three branches are reached only when device.isDemoIpAddress() is true.
                if (syncSource != null) {
                    when {
                        !device.isDemoIpAddress() -> {
                            // Clears a tag left on artImage by an earlier binding. The background
                            // is plain black for siriusxm and black_alpha_80 for any other source.
                            artImage.tag = null
                            subtitle.text = ""
                            detail.text = ""
                            if ("siriusxm" == syncSource.tag) {
                                artImage.setBackgroundColor(Color.BLACK)
                            } else {
                                artImage.setBackgroundColor(
                                    ContextColors.getColor(context, R.color.black_alpha_80)
                                )
                            }
                            // A shuffled source in any zone other than index 0 is drawn as party
                            // mode: the input icon, with the model tag followed by the party-mode
                            // string.
                            if (syncSource.shuffled && roomItem.zoneIndex != 0) {
                                artImage.setImageResource(R.drawable.ic_input_audio_s)
                                subtitle.text = ""
                                detail.text = roomItem.modelInfo?.tag + " " +
                                        context.getString(R.string.text_settings_party_mode)
                            } else if ("netusb" == roomItem.currentSourceName) {
                                val playInfo = roomItem.playInfo
                                if (playInfo != null) {
                                    subtitle.text = playInfo.track
                                    detail.text = playInfo.artist
                                    val path = playInfo.albumartUrl
                                    if (path != null && path.isNotEmpty()) {
                                        val url = "http://" + device.ipAddress + path
                                        val id = artIds[position]
                                        val newId = playInfo.albumartId
                                        val keyImg = StringUtils.withSuffix(url, "for_rooms")
                                        val loadingKeys = ImageLoader.loadingKeys
                                        val bitmap = BitmapCache.get(keyImg)
                                        // The cached bitmap is shown only when it exists and the
                                        // id stored for this position equals the current
                                        // albumartId. Otherwise a placeholder is shown, any entry
                                        // left under the key is dropped, and an ImageLoader is
                                        // started to fetch the URL into artImage under keyImg.
                                        if (bitmap != null && id == newId) {
                                            artImage.setImageBitmap(bitmap)
                                        } else {
                                            val defaArtId: Int
                                            if ("pandora" == syncSource.tag) {
                                                defaArtId = R.drawable.ic_noalbumart_for_pandora
                                            } else {
                                                defaArtId = R.drawable.img_albumart_alpha
                                            }
                                            artImage.setImageResource(defaArtId)
                                            // Both removals, from memoryCache and from keys,
                                            // happen inside one block synchronized on memoryCache.
                                            synchronized(BitmapCache.memoryCache) {
                                                if (BitmapCache.memoryCache.get(keyImg) != null) {
                                                    BitmapCache.memoryCache.remove(keyImg)
                                                    BitmapCache.keys.remove(keyImg)
                                                }
                                            }
                                            val albumArtFinder = ImageLoader(context, artImage, null, keyImg, playInfo.input, null)
                                            albumArtFinder.loadImage(url)
                                        }
                                        // The id is recorded whether or not a load was started. A
                                        // later bind with an unchanged id then takes the cached
                                        // bitmap if one is present.
                                        artIds[position] = newId
                                    } else {
                                        // Without an album-art path, Pandora gets its own no-art
                                        // image and every other source gets the generic
                                        // placeholder. The same choice applies when playInfo is
                                        // null.
                                        if ("pandora" != syncSource.tag) {
                                            artImage.setImageResource(R.drawable.img_albumart_alpha)
                                        } else {
                                            artImage.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                                        }
                                    }
                                } else if ("pandora" != syncSource.tag) {
                                    artImage.setImageResource(R.drawable.img_albumart_alpha)
                                } else {
                                    artImage.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                                }
                            } else {
                                // For a source other than netusb, a CD with a table of contents
                                // and a current album shows the album artist and the track title.
                                // Any other source shows its translated name and source icon.
                                val tocRoom = roomItem.adapter
                                if ("cd" == syncSource.tag && roomItem.hasToc() && tocRoom.currentAlbum != null) {
                                    val cd = tocRoom.currentAlbum!!
                                    detail.text = cd.artist
                                    val trackList = cd.images
                                    val rds = roomItem.cdPlayInfo!!
                                    // rds.trackNumber is read as a 1-based track number. For ta = 3,
                                    // element 2 is used when the list has at least 3 entries.
                                    // Otherwise ViewUtils writes the track text from the number,
                                    // e.g. "Track 3".
                                    if (trackList.size > rds.trackNumber - 1) {
                                        subtitle.text = trackList[rds.trackNumber - 1].url
                                    } else {
                                        val builder = StringBuilder().append(context.getString(R.string.text_track)).append(' ')
                                        ViewUtils.setTrackText(
                                            builder,
                                            rds.trackNumber,
                                            subtitle
                                        )
                                    }
                                    // Shows the album's cover bitmap when it has one, else the
                                    // placeholder.
                                    val coverArtBitmap = tocRoom.coverArt
                                    if (coverArtBitmap != null) {
                                        artImage.setImageBitmap(coverArtBitmap)
                                    } else {
                                        artImage.setImageResource(R.drawable.img_albumart_alpha)
                                    }
                                } else {
                                    subtitle.text = roomItem.getTranslatedName(syncSource.tag)
                                    detail.text = ""
                                    artImage.setImageResource(roomItem.getSourceId(syncSource.tag))
                                }
                            }
                        }
                        "demo" == syncSource.tag -> {
                            // Demo devices with the demo tag: the control URL, asserted non-null,
                            // gives an index that picks the art, title and detail from ArtUtils.
                            artImage.tag = null
                            val demoCode = ArtUtils.getDemoIndex(device.getControlUrl()!!)
                            artImage.setImageResource(ArtUtils.getDemoArt(demoCode))
                            subtitle.text = ArtUtils.getDemoTitle(demoCode)
                            detail.text = ArtUtils.getDemoDetail(demoCode)
                        }
                        "netusb" == roomItem.currentSourceName -> {
                            // Bluetooth and AirPlay show empty text and the placeholder. Other
                            // netusb sources show track and artist when present. Art appears only
                            // when BitmapCache already holds a bitmap under the raw albumartUrl
                            // key, since no loader is started on this path.
                            if ("bluetooth" == syncSource.tag) {
                                subtitle.text = ""
                                detail.text = ""
                                artImage.setImageResource(R.drawable.img_albumart_alpha)
                            } else if ("airplay" == syncSource.tag) {
                                subtitle.text = ""
                                detail.text = ""
                                artImage.setImageResource(R.drawable.img_albumart_alpha)
                            } else {
                                if (roomItem.playInfo?.track != null) {
                                    subtitle.text = roomItem.playInfo!!.track
                                } else {
                                    subtitle.text = ""
                                }
                                if (roomItem.playInfo?.artist != null) {
                                    detail.text = roomItem.playInfo!!.artist
                                } else {
                                    detail.text = ""
                                }

                                if (roomItem.playInfo?.albumartUrl != null && BitmapCache.get(roomItem.playInfo!!.albumartUrl!!) != null) {
                                    val bitmap = BitmapCache.get(roomItem.playInfo!!.albumartUrl!!)
                                    artImage.setImageBitmap(bitmap)
                                } else {
                                    artImage.setImageResource(R.drawable.img_albumart_alpha)
                                }
                            }
                        }
                        else -> {
                            // Draws CD and other sources the same way as the non-demo path above.
                            val tocRoom = roomItem.adapter
                            if ("cd" == syncSource.tag && roomItem.hasToc() && tocRoom.currentAlbum != null) {
                                val cd = tocRoom.currentAlbum!!
                                detail.text = cd.artist
                                val trackList = cd.images
                                val rds = roomItem.cdPlayInfo!!
                                // With trackNumber 1 and an empty trackList the check reads 0 > 0
                                // and fails, so the track text is built from the number instead of
                                // indexing the list.
                                if (trackList.size > rds.trackNumber - 1) {
                                    subtitle.text = trackList[rds.trackNumber - 1].url
                                } else {
                                    val builder = StringBuilder().append(context.getString(R.string.text_track)).append(' ')
                                    ViewUtils.setTrackText(builder, rds.trackNumber, subtitle)
                                }
                                val coverArtBitmap = tocRoom.coverArt
                                if (coverArtBitmap != null) {
                                    artImage.setImageBitmap(coverArtBitmap)
                                } else {
                                    artImage.setImageResource(R.drawable.img_albumart_alpha)
                                }
                            } else {
                                subtitle.text = roomItem.getTranslatedName(syncSource.tag)
                                detail.text = ""
                                artImage.setImageResource(roomItem.getSourceId(syncSource.tag))
                            }
                        }
                    }
                    // Whichever power branch runs, the title ends up black and both text lines
                    // gray.
                    if (roomItem.hasZoneFeature("power")) {
                        if ("on" == syncSource.name) {
                            title.setTextColor(Color.BLACK)
                            subtitle.setTextColor(Color.GRAY)
                            detail.setTextColor(Color.GRAY)
                        } else {
                            title.setTextColor(Color.BLACK)
                            subtitle.setTextColor(Color.GRAY)
                            detail.setTextColor(Color.GRAY)
                        }
                    } else {
                        title.setTextColor(Color.BLACK)
                        subtitle.setTextColor(Color.GRAY)
                        detail.setTextColor(Color.GRAY)
                    }
                } else {
                    // With no sync source, both text lines are cleared and the placeholder art is
                    // shown.
                    subtitle.text = ""
                    detail.text = ""
                    artImage.setImageResource(R.drawable.img_albumart_alpha)
                    title.setTextColor(Color.BLACK)
                    subtitle.setTextColor(Color.GRAY)
                    detail.setTextColor(Color.GRAY)
                }

                // Resets the 0.5 alpha that the not-found branch may have left on a recycled row.
                // The checks below run in order and the first match wins. Each match clears the
                // subtitle, writes a reason into detail and leaves available false.
                artImage.alpha = 1f

                //handle not selectable case
                if (roomItem.isWorkingEntry("server") ||
                    (zoneIndex == 0 && roomItem.isWorkingEntry("server_main")) ||
                    (zoneIndex == 1 && roomItem.isWorkingEntry("server_zone2")) ||
                    (zoneIndex == 2 && roomItem.isWorkingEntry("server_zone3")) ||
                    (zoneIndex == 3 && roomItem.isWorkingEntry("server_zone4"))
                ) {
                    // A server entry counts when the general server entry is working, or when the
                    // entry for this zone's index, 0 to 3, is working.
                    title.setTextColor(Color.BLACK)

                    subtitle.text = ""
                    subtitle.setTextColor(Color.DKGRAY)

                    // A null list is treated as containing nothing.
                    val mainServerList = roomItem.getListItems("server")
                    val zone1ServerList = roomItem.getListItems("server_main")
                    val zone2ServerList = roomItem.getListItems("server_zone2")
                    val zone3ServerList = roomItem.getListItems("server_zone3")
                    val zone4ServerList = roomItem.getListItems("server_zone4")

                    // not_implemented in the general server list takes precedence. Every other
                    // case shows the not-selectable text.
                    if (mainServerList != null && mainServerList.contains("not_implemented")) {
                        detail.setText(R.string.text_link_error_not_implemented)
                    } else if (
                        (mainServerList != null && mainServerList.contains("mc_surround")) ||
                        (zoneIndex == 0 && zone1ServerList != null && zone1ServerList.contains("mc_surround")) ||
                        (zoneIndex == 1 && zone2ServerList != null && zone2ServerList.contains("mc_surround")) ||
                        (zoneIndex == 2 && zone3ServerList != null && zone3ServerList.contains("mc_surround")) ||
                        (zoneIndex == 3 && zone4ServerList != null && zone4ServerList.contains("mc_surround"))
                    ) {
                        detail.setText(R.string.text_link_error_not_selectable)
                    } else {
                        detail.setText(R.string.text_link_error_not_selectable)
                    }
                    detail.setTextColor(Color.GRAY)
                } else if (zoneIndex != 0 && !roomItem.hasCurrentZoneFeature()) {
                    // A sub-zone, meaning any zoneIndex other than 0, cannot be selected without
                    // its current zone feature.
                    title.setTextColor(Color.BLACK)

                    subtitle.text = ""
                    subtitle.setTextColor(Color.DKGRAY)

                    detail.setText(R.string.text_link_error_not_selectable)
                    detail.setTextColor(Color.DKGRAY)
                } else if (roomItem.isBuildingRoom()) {
                    // A room that is still being built shows the processing text.
                    title.setTextColor(Color.BLACK)

                    subtitle.text = ""
                    subtitle.setTextColor(Color.DKGRAY)

                    detail.setText(R.string.text_link_processing)
                    detail.setTextColor(Color.DKGRAY)

                } else if (group != null && roomItem.isLinked) {
                    // A room that has a status and is already linked shows the already-linked
                    // text.
                    title.setTextColor(Color.BLACK)

                    subtitle.text = ""
                    subtitle.setTextColor(Color.DKGRAY)

                    detail.setText(R.string.text_link_error_already_linked)
                    detail.setTextColor(Color.DKGRAY)

                } else if (roomItem.hasPendingZone() || roomItem.hasOtherRoomActive()) {
                    // A pending zone, or another active room, blocks linking.
                    title.setTextColor(Color.BLACK)

                    subtitle.text = ""
                    subtitle.setTextColor(Color.DKGRAY)

                    detail.setText(R.string.text_link_error_cannot_be_linked)
                    detail.setTextColor(Color.DKGRAY)
                } else if (roomItem.isSlaveSpeakerRole()) {
                    // A room in the slave speaker role cannot be linked either.
                    title.setTextColor(Color.BLACK)

                    subtitle.text = ""
                    subtitle.setTextColor(Color.DKGRAY)

                    detail.setText(R.string.text_link_error_cannot_be_linked)
                    detail.setTextColor(Color.DKGRAY)
                } else if (roomItem.zoneIndex != 0) {
                    // A sub-zone becomes available unless its source is shuffled, in which case it
                    // shows party mode. For example, zoneIndex 2 with shuffled false is available.
                    val sourceItem = roomItem.syncSource
                    if (sourceItem?.shuffled == true) {
                        title.setTextColor(Color.BLACK)

                        subtitle.text = ""
                        subtitle.setTextColor(Color.DKGRAY)

                        detail.text = roomItem.modelInfo?.tag + " " + context.getString(R.string.text_settings_party_mode)
                    } else {
                        available = true
                    }
                } else {
                    available = true
                }
            } else {
                // Null or non-playable rooms land here. The list item's name is shown in red, the
                // art is half transparent, and detail shows the not-found string; the empty text
                // set just before it is replaced.
                title.text = dataItem.name
                title.setTextColor(Color.RED)
                artImage.setImageResource(R.drawable.img_albumart_alpha)
                artImage.alpha = 0.5f
                subtitle.text = ""
                subtitle.setTextColor(Color.DKGRAY)
                detail.text = ""
                detail.setTextColor(Color.DKGRAY)
                detail.setText(R.string.text_link_error_not_found)

                available = false
            }
            // artIndex comes from the room's inputMap for its zone when there is one, else from
            // the list item. For a not-found row roomItem may be null, and the safe call then
            // falls back to dataItem.artIndex.
            if (roomItem?.inputMap != null) {
                artIndex = roomItem.inputMap!!.getZoneValue(roomItem.zoneIndex)
            } else {
                artIndex = dataItem.artIndex
            }
            defaArtImage.visibility = View.VISIBLE
            // The photo key is artPrefix followed by the index. For example, prefix p and index 3
            // give p3.
            val photoKey = dataItem.artPrefix + artIndex
            // The third argument is true only when artIndex is 64. A null bitmap falls back to
            // img_room_00.
            val bmp: Bitmap? =
                Checks.loadRoomPhoto(context, photoKey, artIndex == 64)

            if (bmp != null) {
                defaArtImage.setImageBitmap(bmp)
            } else {
                defaArtImage.setImageResource(R.drawable.img_room_00)
            }
        }

        // An unavailable row stays visible but drops to 0.3 alpha.
        if (available) {
            row.alpha = 1f
        } else {
            row.alpha = 0.3f
        }
        return row
    }

    /**
     * Pads artIds with -1 up to items.size before the list refreshes, so getView can index artIds
     * by position. For example, two ids and five items add three -1 entries. artIds is not
     * shortened here when items shrink.
     */
    override fun notifyDataSetChanged() {
        val size = items.size
        val curSize = artIds.size
        if (curSize < size) {
            val diff = size - curSize
            for (i in 0 until diff) {
                artIds.add(-1)
            }
        }
        if (selectedPosition > items.size - 1) {
            selectedPosition = items.size - 1
        }
        super.notifyDataSetChanged()
    }
}
