/*
 * Binds a list of RoomItem entries to card rows in a grid: getView inflates or recycles a row,
 * caches its child views in a PlayerRowHolder, then fills the title, service icon, play indicator,
 * track and artist text, power and link buttons, client list and room picture from the row's
 * RoomInfo. The fixedHeight flag is read from shared preferences at construction, changed and
 * saved through setFixedHeight, and decides both the card sizing and how many client names
 * bindClientList fits. Demo-address devices get their text from bindSourceInfo instead of the
 * inline text logic. zoneManager must be set before any linked room is bound, because the client
 * lookups dereference it without a null check. refreshItem rebinds one visible row in place, and
 * notifyDataSetChanged keeps the per-row height cache and the selected position in step with the
 * list size.
 */
package app.adapters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import com.dalratix.av.musiccastcontroller.views.PlayIndicatorView
import app.model.ParamRange
import app.model.RoomInfo
import app.rooms.Checks
import app.rooms.DeviceCommander
import app.dmc.DmcController
import app.util.ArtUtils
import app.alexa.DeviceState
import app.alexa.ViewUtils
import app.items.RoomItem
import app.res.ContextColors
import app.collections.CollectionUtils
import app.ui.util.UiHelper
import java.util.ArrayList

/**
 * Adapter for the room list grid. Each row shows a room's picture, name, now-playing text,
 * power and link buttons and, for a linked room, the names of its client rooms.
 */
class RoomListAdapter(
  activity: FragmentActivity,
  mRoomList: ArrayList<RoomItem>
) : ArrayAdapter<RoomItem>(activity, R.layout.row_roomlist_picture, mRoomList) {

  val mContext: Context = activity
  val mLayoutId: Int = R.layout.row_roomlist_picture
  /**
   * The same list object handed to ArrayAdapter; getView reads rows from it by position, so
   * callers who edit it must call notifyDataSetChanged afterwards.
   */
  val mRoomList: List<RoomItem> = mRoomList
  val mInflater: LayoutInflater
  /**
   * -1 means no selection; notifyDataSetChanged lowers it to the last index when the list shrinks,
   * so an empty list brings it back to -1.
   */
  var mSelectedPosition: Int = -1
  /**
   * One entry per row, padded with -1 for each new row in notifyDataSetChanged; it grows with the
   * list but is never trimmed.
   */
  val mItemHeights: ArrayList<Int> = ArrayList()

  // Whether rows use the tall card layout; persisted in the room list settings.
  @JvmField
  var fixedHeight: Boolean = true

  // Scratch lists for bindClientList.
  val nameList: ArrayList<String> = ArrayList()
  /**
   * Parallel to nameList: the entry at index i is the text color for the name at index i, so both
   * lists must always be added to together.
   */
  val colorList: ArrayList<Int> = ArrayList()

  /**
   * Provides clientManager, which bindClientList and partyMasterOf search for linked rooms;
   * bindClientList uses it with !! on linked rooms, so it must be set before such a row is bound.
   */
  var zoneManager: DeviceCommander? = null

  /**
   * Optional; when it is null or does not list a netusb room, that room shows its input icon
   * instead of the music_play icon.
   */
  var nowPlayingChecker: DmcController? = null

  init {
    // The inflater is fetched once here and reused for every new row in getView.
    mInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Restore the persisted fixed-height choice.
    fixedHeight = getContext().getSharedPreferences("room_list_setting.dat", Context.MODE_PRIVATE)
      .getBoolean("key_room_list_height", true)
  }

  /**
   * Grows mItemHeights before the base class triggers the rebind, so a row bound afterwards always
   * has a cache entry. Example: 5 rooms with 3 cached heights adds two -1 entries. Shrinking never
   * removes entries; it only clamps mSelectedPosition, e.g. 4 rooms with selection 6 gives 3.
   */
  override fun notifyDataSetChanged() {
    // Keep the per-row height cache in step with list size changes.
    if (mItemHeights.size < mRoomList.size) {
      for (i in 0 until (mRoomList.size - mItemHeights.size)) {
        mItemHeights.add(-1)
      }
    }
    if (mSelectedPosition > mRoomList.size - 1) {
      mSelectedPosition = mRoomList.size - 1
    }
    super.notifyDataSetChanged()
  }

  /** Re-renders a single visible row by position. */
  fun refreshItem(listView: HeightFixableGridView?, position: Int) {
    // Positions at or past the item count are ignored, as is a missing grid.
    if (listView == null || count <= position) return
    val first = listView.firstVisiblePosition
    val last = listView.lastVisiblePosition
    // Grid children are indexed from the first visible row: with first = 4 and position 6 the row
    // is child 2; rows scrolled off screen have no child and are skipped, since they are rebound
    // when scrolled back in.
    val v = if (position in first..last) listView.getChildAt(position - first) else null
    if (v != null) {
      // The returned view is ignored; getView reuses v and its holder, so the visible row is
      // updated in place without a full notifyDataSetChanged.
      getView(position, v, listView)
    }
  }

  @JvmField
  var listener: RoomListListener? = null

  /**
   * Shows the names of the rooms linked to [centralDevice], colored by their power state,
   * with a "+N" count for the names that don't fit.
   */
  fun bindClientList(centralDevice: RoomInfo?, holder: PlayerRowHolder) {
    // The scratch lists are shared across rows, so they are emptied on every call before this
    // row's names are collected.
    nameList.clear()
    colorList.clear()

    // Only linked rooms show the client area; any other room, including a null one, takes the else
    // branch, which hides it and gives the subtitle two lines.
    if (centralDevice != null && centralDevice.isLinkedRoom()) {
      holder.subtitle.setLines(1)
      holder.clientsBase.visibility = View.VISIBLE

      // First pass: walks zone keys 0 until features.zoneCount, asks clientManager for the room
      // stored under that key and this device's control URL, and keeps only rooms that report
      // being children of this device.
      if (centralDevice.countLinkedRooms() > 0) {
        val zoneId = centralDevice.device!!.getControlUrl()
        val count = centralDevice.features!!.zoneCount
        for (i in 0 until count) {
          val linkedDevice = this.zoneManager!!.clientManager.getRoomByKey(i, zoneId)
          if (linkedDevice != null && linkedDevice.isChildOf(centralDevice)) {
            nameList.add(linkedDevice.getRoomLabel(false))
            val linkedChannel = linkedDevice.syncSource
            // A client name is white when its syncSource is missing or named "on", and light gray
            // otherwise.
            colorList.add(if (linkedChannel == null || "on" == linkedChannel.name) Color.WHITE else Color.LTGRAY)
          }
        }
      }

      // Second pass: each entry of the device's distribution client list is matched by IP address
      // against every room clientManager knows. A room whose IP matches and that is a linked child
      // of this device adds its name. A matching slave speaker or slave room counts as found but
      // adds no name. A client that matches no room at all adds the red "not found" text. If
      // several rooms match the same IP, each linked child among them adds its own name.
      val status = centralDevice.status!!
      for (client in status.clientList) {
        val clientIp = client.ipAddress
        var found = false
        val deviceCount = this.zoneManager!!.clientManager.getRoomCount()
        for (j in 0 until deviceCount) {
          val angleDevice = this.zoneManager!!.clientManager.getRoom(j)
          if (angleDevice != null) {
            val angleIp = angleDevice.device?.ipAddress
            // Clients are matched to devices by IP address (the distribution client list holds
            // the client IPs). Only active clients of this central device are listed by name.
            if (angleIp != null && angleIp == clientIp) {
              if (angleDevice.isChildOf(centralDevice) && angleDevice.isLinked()) {
                nameList.add(angleDevice.getRoomLabel(false))
                val angleChannel = angleDevice.syncSource
                colorList.add(if (angleChannel == null || "on" == angleChannel.name) Color.WHITE else Color.LTGRAY)
                found = true
              } else if (angleDevice.isSlaveSpeaker() || angleDevice.isSlaveRoom()) {
                found = true
              }
            }
          }
        }
        if (!found) {
          nameList.add(this.mContext.getString(R.string.text_link_error_not_found))
          colorList.add(Color.RED)
        }
      }

      // total is how many slots get filled and linkOver is the count behind the "+N" slot. Tall
      // cards have six slots: 9 names give linkOver 4, so names 0 to 4 are shown and slot 5 reads
      // "+4". Short cards have three slots: 5 names give linkOver 3, so names 0 and 1 are shown
      // and slot 2 reads "+3". At six or fewer names (three on short cards) linkOver stays 0 and
      // every name is shown.
      var total = nameList.size
      val linkOver: Int
      val row1 = holder.clients1
      val row2 = holder.clients2
      // Tall cards show up to six names, short ones up to three; the last slot turns into "+N".
      if (fixedHeight) {
        if (total > 6) {
          linkOver = nameList.size - 5
          total = 6
        } else {
          linkOver = 0
        }
        row2.visibility = View.VISIBLE
      } else {
        if (total > 3) {
          linkOver = nameList.size - 2
          total = 3
        } else {
          linkOver = 0
        }
        row1.visibility = View.GONE
      }

      val tv1 = holder.clientsText1
      val tv2 = holder.clientsText2
      val tv3 = holder.clientsText3
      val maxWidth: Int
      // Fewer names get wider slots: one name uses general_220, two use general_160, and three or
      // more use general_80. The same width is applied to the first-row text views.
      when {
        total < 2 -> {
          maxWidth = mContext.resources.getDimension(R.dimen.general_220).toInt()
          tv1.maxWidth = maxWidth
        }
        total < 3 -> {
          maxWidth = mContext.resources.getDimension(R.dimen.general_160).toInt()
          tv1.maxWidth = maxWidth
        }
        else -> {
          maxWidth = mContext.resources.getDimension(R.dimen.general_80).toInt()
          tv1.maxWidth = maxWidth
        }
      }
      tv2.maxWidth = maxWidth
      tv3.maxWidth = maxWidth
      val tv6 = holder.clientsText6
      val tv5 = holder.clientsText5
      val tv4 = holder.clientsText4
      // Text views 1 to 3 form the first row and 4 to 6 the second. Up to three names need only
      // the first row in small text; four or more show both rows in the smaller text_xsmall size.
      row1.visibility = View.VISIBLE
      if (total < 4) {
        row2.visibility = View.GONE
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_small))
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_small))
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_small))
      } else {
        row2.visibility = View.VISIBLE
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_xsmall))
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_xsmall))
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_xsmall))
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_xsmall))
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_xsmall))
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_xsmall))
      }

      // Recycled rows keep their old text and colors, so every slot is blanked and set to white
      // before this row's names are written.
      tv1.text = ""
      tv2.text = ""
      tv3.text = ""
      tv4.text = ""
      tv5.text = ""
      tv6.text = ""
      // Reset every slot to the default color before filling it.
      tv1.setTextColor(Color.WHITE)
      tv2.setTextColor(Color.WHITE)
      tv3.setTextColor(Color.WHITE)
      tv4.setTextColor(Color.WHITE)
      tv5.setTextColor(Color.WHITE)
      tv6.setTextColor(Color.WHITE)

      // The first name of each line has no leading comma.
      for (i in 0 until total) {
        // Indices 0 and 3 start the first and second rows, so only they skip the ", " separator.
        val name = if (i == 0 || i == 3) nameList[i] else ", " + nameList[i]
        val color = colorList[i]
        when (i) {
          0 -> { tv1.text = name; tv1.setTextColor(color) }
          1 -> { tv2.text = name; tv2.setTextColor(color) }
          2 -> {
            // On tall cards slot 2 always holds a name, because the overflow marker goes in slot 5
            // there; on short cards slot 2 becomes "+N" when names overflow.
            if (fixedHeight) { tv3.text = name; tv3.setTextColor(color) }
            else if (linkOver > 0) { tv3.text = "+$linkOver"; tv3.setTextColor(Color.WHITE) }
            else { tv3.text = name; tv3.setTextColor(color) }
          }
          3 -> { tv4.text = name; tv4.setTextColor(color) }
          4 -> { tv5.text = name; tv5.setTextColor(color) }
          5 -> {
            // Slot 5 is only reached on tall cards, where it becomes "+N" when more than six names
            // were collected.
            if (linkOver > 0) { tv6.text = "+$linkOver"; tv6.setTextColor(Color.WHITE) }
            else { tv6.text = name; tv6.setTextColor(color) }
          }
        }
      }
    } else {
      holder.subtitle.setLines(2)
      holder.clientsBase.visibility = View.GONE
    }
  }

  /**
   * Standard view-holder pattern: a new row is inflated once, its child views are looked up and
   * stored in a PlayerRowHolder kept in the view's tag, and recycled rows reuse that holder.
   * Because rows are recycled, each branch below must set every visibility, alpha, text and click
   * state it touches, or a row keeps values from the room it showed before.
   */
  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val view: View
    val holder: PlayerRowHolder

    if (convertView == null) {
      // No parent is passed, so the row's root layout params come from the grid when the row is
      // added.
      view = mInflater.inflate(mLayoutId, null)
      holder = PlayerRowHolder()
      holder.card = view.findViewById<CardView>(R.id.cardView)
      holder.container = view.findViewById<View>(R.id.layout_roomname_parent)
      holder.link = view.findViewById<View>(R.id.layout_roomlist_link)
      holder.nowPlaying = view.findViewById<LinearLayout>(R.id.layout_row_roomlist_nowplaying)
      holder.subtitle = view.findViewById<TextView>(R.id.text_roomname_roomlist_row)
      holder.ripple = view.findViewById<View>(R.id.view_room_mask)
      holder.artwork = view.findViewById<ImageView>(R.id.img_roomlist_picture)
      holder.playIndicator = view.findViewById<PlayIndicatorView>(R.id.ic_roomlist_play_indicator)
      holder.muteIcon = view.findViewById<View>(R.id.img_mute_on)
      holder.trackTitle = view.findViewById<TextView>(R.id.text_song_roomlist_row)
      holder.artistName = view.findViewById<TextView>(R.id.text_artist_roomlist_row)
      holder.clickMask = view.findViewById<View>(R.id.click_mask_img_albumart)
      holder.serviceIcon = view.findViewById<ImageView>(R.id.ic_service_icon)
      holder.powerArea = view.findViewById<View>(R.id.btn_roomlist_power)
      holder.powerIcon = view.findViewById<ImageView>(R.id.img_roomlist_power)
      holder.linkArea = view.findViewById<View>(R.id.btn_roomlist_link)
      holder.linkIcon = view.findViewById<ImageView>(R.id.img_roomlist_link)
      holder.progress = view.findViewById<View>(R.id.progress_small)
      holder.clientsBase = view.findViewById<View>(R.id.layout_clients_base)
      holder.clients1 = view.findViewById<View>(R.id.layout_clients1)
      holder.clients2 = view.findViewById<View>(R.id.layout_clients2)
      holder.clientsText1 = view.findViewById<TextView>(R.id.text_clients1)
      holder.clientsText2 = view.findViewById<TextView>(R.id.text_clients2)
      holder.clientsText3 = view.findViewById<TextView>(R.id.text_clients3)
      holder.clientsText4 = view.findViewById<TextView>(R.id.text_clients4)
      holder.clientsText5 = view.findViewById<TextView>(R.id.text_clients5)
      holder.clientsText6 = view.findViewById<TextView>(R.id.text_clients6)
      view.tag = holder
    } else {
      view = convertView
      holder = view.tag as PlayerRowHolder
    }

    val item: RoomItem = mRoomList[position]

    // Device at this row, or null when the room isn't available.
    val centralDevice: RoomInfo? = item.device

    val tintColor = ContextColors.getColor(mContext, R.color.tint_color)
    val mode = PorterDuff.Mode.SRC_ATOP
    val playIndicator = holder.playIndicator
    playIndicator.setPeakColor(tintColor, mode)

    val maskView = holder.clickMask
    // The picture mask, power area and link area each get a ClickDispatcher built with this
    // adapter, this row's room and the number 0, 1 or 2 in that order; the mask gets its
    // dispatcher even for unavailable rooms, but those rows set it to not clickable.
    maskView.setOnClickListener(ClickDispatcher(this, centralDevice, 0))
    val powerArea = holder.powerArea
    val titleView = holder.subtitle
    val linkIcon = holder.linkIcon
    val powerIcon = holder.powerIcon
    val linkArea = holder.linkArea
    val muteIcon = holder.muteIcon
    val ripple = holder.ripple
    val label = holder.trackTitle
    val artist = holder.artistName
    val serviceIcon = holder.serviceIcon

    // The labelled block lets a powered-on room leave with return@bind after setting the "on"
    // button colors. Every other path falls through to the violet_10 "off" styling at the end, so
    // that styling must stay last inside the block.
    run bind@{
      if (centralDevice != null && centralDevice.isPlayable()) {
        ripple.visibility = View.GONE
        titleView.setTextColor(Color.WHITE)
        val clientsBase = holder.clientsBase
        clientsBase.alpha = 1.0f
        titleView.text = centralDevice.getRoomLabel(false)
        powerArea.setOnClickListener(ClickDispatcher(this, centralDevice, 1))
        linkArea.setOnClickListener(ClickDispatcher(this, centralDevice, 2))
        // The small progress spinner is shown only while the device reports a link update in
        // progress.
        if (centralDevice.isLinkUpdating()) {
          holder.progress.visibility = View.VISIBLE
        } else {
          holder.progress.visibility = View.GONE
        }

        // A playable room with no syncSource takes the else branch further down, which hides the
        // play, mute, link, power and service controls and disables the picture mask.
        if (centralDevice.syncSource != null) {
          // Link button + service icon.
          val linkAreaVisible = (!centralDevice.isLinked() || centralDevice.isLinkedRoom()) &&
                                  centralDevice.hasInputEnabled()
          linkArea.visibility = if (linkAreaVisible) View.VISIBLE else View.INVISIBLE

          // Inputs listed in DeviceState.fullColorIconInputs keep their own colors on a black
          // background; all other icons are tinted with tint_color.
          if (CollectionUtils.contains(DeviceState.fullColorIconInputs, centralDevice.syncSource!!.tag)) {
            serviceIcon.setBackgroundColor(ContextColors.getColor(mContext, R.color.black))
            serviceIcon.clearColorFilter()
          } else {
            serviceIcon.background = null
            serviceIcon.setColorFilter(ContextColors.getColor(mContext, R.color.tint_color), mode)
          }
          playIndicator.visibility = View.VISIBLE
          // A shuffled syncSource on a linked room is the party case: the service icon is hidden
          // and the play indicator shows empty text.
          if (centralDevice.syncSource!!.shuffled && centralDevice.isLinked()) {
            serviceIcon.visibility = View.GONE
            playIndicator.showText("")
          } else if ("netusb" == centralDevice.getCurrentSourceName()) {
            val checker = nowPlayingChecker
            if (checker != null && checker.isDeviceListed(centralDevice)) {
              serviceIcon.visibility = View.VISIBLE
              val playIcon = DeviceState.getDrawableId(mContext, "music_play")
              serviceIcon.setImageResource(playIcon)
            } else if (centralDevice.getInputId(centralDevice.syncSource!!.tag) <= 0) {
              serviceIcon.visibility = View.GONE
            } else {
              serviceIcon.visibility = View.VISIBLE
              serviceIcon.setImageResource(centralDevice.getInputId(centralDevice.syncSource!!.tag))
            }
            val netUsbInfo = centralDevice.netUsbPlayInfo
            // The indicator animates only while the playback field is exactly "play"; a missing
            // play info or any other state stops it. The CD and demo branches below use the same
            // rule.
            if (netUsbInfo == null || "play" != netUsbInfo.playback) {
              playIndicator.stopPlaying()
            } else {
              playIndicator.startPlaying()
            }
          } else if ("cd" == centralDevice.getCurrentSourceName()) {
            if (centralDevice.getInputId(centralDevice.syncSource!!.tag) > 0) {
              serviceIcon.visibility = View.VISIBLE
              serviceIcon.setImageResource(centralDevice.getInputId(centralDevice.syncSource!!.tag))
            } else {
              serviceIcon.visibility = View.GONE
            }
            val cdInfo = centralDevice.cdPlayInfo
            if (cdInfo == null || "play" != cdInfo.playback) {
              playIndicator.stopPlaying()
            } else {
              playIndicator.startPlaying()
            }
          } else if ("tuner" == centralDevice.getCurrentSourceName()) {
            if (centralDevice.getInputId(centralDevice.syncSource!!.tag) > 0) {
              serviceIcon.visibility = View.VISIBLE
              serviceIcon.setImageResource(centralDevice.getInputId(centralDevice.syncSource!!.tag))
            } else {
              serviceIcon.visibility = View.GONE
            }
            // For the tuner, any tuner play info counts as playing; there is no playback state to
            // check.
            if (centralDevice.tunerPlayInfo == null) {
              playIndicator.stopPlaying()
            } else {
              playIndicator.startPlaying()
            }
          } else {
            // The demo source shows the audio1 icon and follows the generic play info; every other
            // source only shows its icon and empty indicator text, with no start or stop call.
            if ("demo" != centralDevice.syncSource!!.tag) {
              // Other sources: just show the service icon.
              if (centralDevice.getInputId(centralDevice.syncSource!!.tag) > 0) {
                serviceIcon.visibility = View.VISIBLE
                serviceIcon.setImageResource(centralDevice.getInputId(centralDevice.syncSource!!.tag))
              } else {
                serviceIcon.visibility = View.GONE
              }
              playIndicator.showText("")
            } else {
              // Demo input: show the audio1 icon.
              serviceIcon.visibility = View.VISIBLE
              serviceIcon.setImageResource(centralDevice.getInputId("audio1"))
              val netUsbInfo = centralDevice.playInfo
              if (netUsbInfo == null || "play" != netUsbInfo.playback) {
                playIndicator.stopPlaying()
              } else {
                playIndicator.startPlaying()
              }
            }
          }

          // Track / artist line.
          if (centralDevice.device!!.isDemoIpAddress()) {
            bindSourceInfo(label, artist, centralDevice)
          } else {
            label.text = ""
            artist.text = ""

            // Party mode shows the party caption instead of the track.
            val labelChannel = centralDevice.syncSource
            if (labelChannel != null && labelChannel.shuffled && centralDevice.isLinked()) {
              label.visibility = View.VISIBLE
              artist.visibility = View.GONE
              // The party master is the distribution server of the room's group; while it has not
              // been found, only the party caption is shown.
              val partyMaster = partyMasterOf(centralDevice)
              // The caption is the party master's room name, a space and the party-mode string,
              // e.g. "Living " followed by the caption; when partyMasterOf finds no master, only
              // the caption is shown.
              label.text = (if (partyMaster != null) partyMaster.getRoomLabel(false) + " " else "") +
                mContext.getString(R.string.text_settings_party_mode)
              artist.text = ""
            } else if (labelChannel == null || "netusb" != centralDevice.getCurrentSourceName()) {
              // Non-netusb source: track = source label, artist = disc / tuner text.
              if (centralDevice.syncSource != null) {
                label.visibility = View.VISIBLE
                // For non-network sources the first line is the input's display name; the CD and
                // tuner cases below fill the second line and may replace the first.
                label.text = centralDevice.getInputName(centralDevice.syncSource!!.tag)
                if ("cd" == centralDevice.getCurrentSourceName() && centralDevice.cdPlayInfo != null) {
                  artist.visibility = View.VISIBLE
                  val cdInfo = centralDevice.cdPlayInfo!!
                  val cdLookup = centralDevice.adapter
                  // For a disc in the "ready" state, a known album puts the album title on the
                  // second line and the current track's entry on the first. Track N reads index N
                  // - 1, e.g. track 3 needs at least 3 entries and uses index 2. Past the end of
                  // the list, "<text_track> " and the number are passed to
                  // ArtUtils.setTextWithNumber with the first line as target.
                  if ("ready" == cdInfo.deviceStatus) {
                    if (centralDevice.hasToc()) {
                      if (cdLookup.currentAlbum != null) {
                        artist.text = cdLookup.currentAlbum!!.title
                        val tracks = cdLookup.currentAlbum!!.images
                        val cdPos = centralDevice.cdPlayInfo!!.trackNumber
                        if (tracks.size > cdPos - 1) {
                          label.text = cdLookup.currentAlbum!!.images[centralDevice.cdPlayInfo!!.trackNumber - 1].url
                        } else {
                          ArtUtils.setTextWithNumber(StringBuilder().append(context.getString(R.string.text_track)).append(' '), centralDevice.cdPlayInfo!!.trackNumber, label)
                        }
                      } else {
                        ArtUtils.setTextWithNumber(StringBuilder().append(context.getString(R.string.text_track)).append(' '), centralDevice.cdPlayInfo!!.trackNumber, artist)
                        // With no album yet, a lookup is started only for a non-empty TOC that
                        // differs from cdLookup.currentToc, so rebinding the same disc does not
                        // start another lookup.
                        if (centralDevice.cdPlayInfo!!.toc != null && centralDevice.cdPlayInfo!!.toc!!.length > 0 &&
                            cdLookup.currentToc != centralDevice.cdPlayInfo!!.toc) {
                          cdLookup.lookupAsync(1, centralDevice.cdPlayInfo!!.toc!!)
                        }
                      }
                    } else {
                      ArtUtils.setTextWithNumber(StringBuilder().append(context.getString(R.string.text_track)).append(' '), centralDevice.cdPlayInfo!!.trackNumber, artist)
                    }
                  } else if ("not_ready" == cdInfo.deviceStatus) {
                    artist.text = ""
                    if (centralDevice.hasToc()) {
                      cdLookup.reset()
                    }
                  } else {
                    artist.setText(R.string.text_no_disc)
                    if (centralDevice.hasToc()) {
                      cdLookup.reset()
                    }
                  }
                } else if ("tuner" == centralDevice.getCurrentSourceName() && centralDevice.tunerPlayInfo != null) {
                  artist.visibility = View.VISIBLE
                  // Cached station names are keyed by "rds_program_service_user" plus the
                  // frequency value. AM reads start.minor: with 1000 and no cached name it shows
                  // "AM 1000 kHz", and with a cached name it shows "AM" followed by that name.
                  val pref: SharedPreferences = mContext.getSharedPreferences("tuner_info_cache.dat", Context.MODE_PRIVATE)
                  if ("am" == centralDevice.tunerPlayInfo!!.query) {
                    val rdsStation = pref.getString("rds_program_service_user" + centralDevice.tunerPlayInfo!!.start.minor, null)
                    artist.text = if (rdsStation == null || rdsStation.length <= 0) "AM " + centralDevice.tunerPlayInfo!!.start.minor + " kHz" else "AM $rdsStation"
                  } else if ("fm" == centralDevice.tunerPlayInfo!!.query) {
                    // FM reads end.minor divided by 1000, so 87500 gives 87.5. Preference order:
                    // the live filter.second text, then the cached name, then the frequency
                    // formatted with the band's step from the "fm" ParamRange, e.g. "FM 87.5 MHz".
                    val fmParamRange = centralDevice.features!!.tuner!!.entries["fm"] as ParamRange?
                    val frequency: Float = centralDevice.tunerPlayInfo!!.end.minor / 1000.0f
                    val rdsProgramService = pref.getString("rds_program_service_user" + centralDevice.tunerPlayInfo!!.end.minor, null)
                    val tunerInfo = centralDevice.tunerPlayInfo
                    val programService = tunerInfo?.filter?.second
                    if (programService != null && tunerInfo!!.filter.second.length > 0) {
                      artist.text = "FM " + centralDevice.tunerPlayInfo!!.filter.second
                    } else if (rdsProgramService != null && rdsProgramService.length > 0) {
                      artist.text = "FM $rdsProgramService"
                    } else {
                      artist.text = "FM " + UiHelper.formatDistance(fmParamRange!!.step, frequency) + " MHz"
                    }
                  } else if ("dab" == centralDevice.tunerPlayInfo!!.query) {
                    // DAB shows the service text from settings.lyrics.
                    artist.text = "DAB " + centralDevice.tunerPlayInfo!!.settings.lyrics
                  }
                } else {
                  artist.visibility = View.GONE
                  artist.text = ""
                }
              }
            } else {
              // Network source: track and artist (or album) strings.
              val inputSource = centralDevice.syncSource!!.tag
              label.visibility = View.VISIBLE
              artist.visibility = View.VISIBLE
              // Spotify rows show no track text here.
              if ("spotify" == inputSource) {
                label.text = ""
                artist.text = ""
              } else {
                // Picks the two lines from whatever fields are non-empty: track with artist or
                // else album; if there is no track, artist with album; if there is only an album,
                // the album alone. With a null play info, both lines stay blank from the reset
                // above.
                var trackName = ""
                var artistName = ""
                val netUsbInfo = centralDevice.playInfo
                if (netUsbInfo != null) {
                  if (netUsbInfo.track != null && netUsbInfo.track!!.length > 0) {
                    trackName = netUsbInfo.track!!
                    if (netUsbInfo.artist != null && netUsbInfo.artist!!.length > 0) {
                      artistName = netUsbInfo.artist!!
                    } else if (netUsbInfo.album != null && netUsbInfo.album!!.length > 0) {
                      artistName = netUsbInfo.album!!
                    }
                  } else if (netUsbInfo.artist != null && netUsbInfo.artist!!.length > 0) {
                    trackName = netUsbInfo.artist!!
                    if (netUsbInfo.album != null && netUsbInfo.album!!.length > 0) {
                      artistName = netUsbInfo.album!!
                    } else {
                      artistName = ""
                    }
                  } else if (netUsbInfo.album != null && netUsbInfo.album!!.length > 0) {
                    trackName = netUsbInfo.album!!
                    artistName = ""
                  } else {
                    artistName = ""
                  }
                  label.text = trackName
                  artist.text = artistName
                }
              }
            }
          }

          val powerOnFlag: Boolean
          // With a power function, a syncSource not named "on" dims the row: the title turns gray,
          // text and client names drop to 0.3 alpha, icons to 0.5, the ripple shows, and the
          // picture mask stops taking clicks and leaves accessibility. Rooms without a power
          // function are always drawn as on, with the power button hidden.
          if (centralDevice.hasFunction("power")) {
            powerArea.visibility = View.VISIBLE
            if ("on" != centralDevice.syncSource!!.name) {
              ripple.visibility = View.VISIBLE
              playIndicator.showText(null)
              titleView.setTextColor(ContextColors.getColor(mContext, R.color.lt_gray_alpha_aa))
              clientsBase.alpha = 0.3f
              label.alpha = 0.3f
              artist.alpha = 0.3f
              serviceIcon.alpha = 0.5f
              muteIcon.alpha = 0.5f
              maskView.setBackgroundColor(Color.TRANSPARENT)
              maskView.isClickable = false
              maskView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
              powerOnFlag = false
            } else {
              ripple.visibility = View.GONE
              titleView.setTextColor(Color.WHITE)
              clientsBase.alpha = 1f
              label.alpha = 1f
              artist.alpha = 1f
              serviceIcon.alpha = 1f
              muteIcon.alpha = 1f
              maskView.setBackgroundResource(R.drawable.clickable_background_general)
              maskView.isClickable = true
              maskView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
              powerOnFlag = true
            }
          } else {
            ripple.visibility = View.GONE
            powerArea.visibility = View.INVISIBLE
            titleView.setTextColor(Color.WHITE)
            clientsBase.alpha = 1f
            label.alpha = 1f
            artist.alpha = 1f
            serviceIcon.alpha = 1f
            maskView.setBackgroundResource(R.drawable.clickable_background_general)
            maskView.isClickable = true
            maskView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            powerOnFlag = true
          }

          // Mute icon replaces the play indicator when the room is muted.
          if (centralDevice.hasFunction("mute")) {
            // The mute icon replaces the play indicator only when the source is muted and does not
            // carry the HIDE_MUTE_ICON flag; the indicator keeps its space while hidden.
            if (!centralDevice.syncSource!!.hasFlag(ViewUtils.HIDE_MUTE_ICON) && centralDevice.syncSource!!.muted) {
              muteIcon.visibility = View.VISIBLE
              playIndicator.visibility = View.INVISIBLE
            } else {
              muteIcon.visibility = View.GONE
              playIndicator.visibility = View.VISIBLE
            }
          } else {
            muteIcon.visibility = View.GONE
            playIndicator.visibility = View.VISIBLE
          }

          // Only this path leaves the block early, so it is the only one that keeps the violet_90
          // "on" button colors.
          if (powerOnFlag) {
            powerIcon.setColorFilter(ContextColors.getColor(mContext, R.color.violet_90))
            powerIcon.setBackgroundResource(R.drawable.btn_circle_filled_night_compatible_power_on)
            linkIcon.setColorFilter(ContextColors.getColor(mContext, R.color.violet_90))
            linkIcon.setBackgroundResource(R.drawable.btn_circle_filled_night_compatible_power_on)
            return@bind
          }
        } else {
          // Playable but with no syncSource: every control is hidden and the mask is disabled,
          // while the text stays at full alpha.
          playIndicator.visibility = View.INVISIBLE
          muteIcon.visibility = View.GONE
          linkArea.visibility = View.INVISIBLE
          powerArea.visibility = View.INVISIBLE
          titleView.setTextColor(Color.WHITE)
          clientsBase.alpha = 1f
          label.alpha = 1f
          artist.alpha = 1f
          serviceIcon.visibility = View.GONE
          maskView.setBackgroundColor(Color.TRANSPARENT)
          maskView.isClickable = false
          maskView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
      } else {
        // Unavailable room: show the stored name in red.
        ripple.visibility = View.VISIBLE
        // Unavailable rows use the label stored on the item, because there is no device to ask for
        // a name.
        titleView.text = item.label
        titleView.setTextColor(Color.RED)
        playIndicator.visibility = View.INVISIBLE
        muteIcon.visibility = View.GONE
        linkArea.visibility = View.INVISIBLE
        powerArea.visibility = View.INVISIBLE
        serviceIcon.visibility = View.GONE
        label.text = ""
        label.alpha = 0.3f
        artist.text = ""
        artist.alpha = 0.3f
        maskView.setBackgroundColor(Color.TRANSPARENT)
        maskView.isClickable = false
        maskView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
      }

      // Unpowered styling.
      powerIcon.setColorFilter(ContextColors.getColor(mContext, R.color.violet_10))
      powerIcon.setBackgroundResource(R.drawable.btn_circle_filled_night_compatible_power_off)
      linkIcon.setColorFilter(ContextColors.getColor(mContext, R.color.violet_10))
      linkIcon.setBackgroundResource(R.drawable.btn_circle_filled_night_compatible_power_off)
    }

    // Runs for every row, so rows that are not linked also reset their client area and subtitle
    // line count.
    bindClientList(centralDevice, holder)
    // The picture id comes from the device's input map for its zone when there is one; otherwise
    // from the item. It is appended to item.imageKey to form the key passed to
    // Checks.loadRoomImage.
    val imageId = if (centralDevice != null && centralDevice.inputMap != null) {
      centralDevice.inputMap!!.getZoneValue(centralDevice.zoneIndex)
    } else {
      item.imageId
    }
    val bmp = Checks.loadRoomImage(mContext, item.imageKey + imageId, imageId == 64)
    val artImage = holder.artwork
    // When no bitmap is returned, the default room image is shown.
    if (bmp != null) {
      artImage.setImageBitmap(bmp)
    } else {
      artImage.setImageResource(R.drawable.img_room_00)
    }

    // Tall card vs. short tile sizing based on fixedHeight.
    if (fixedHeight) {
      val rowWidth2 = holder.card.layoutParams
      rowWidth2.height = mContext.resources.getDimension(R.dimen.general_180).toInt()
      holder.nowPlaying.visibility = View.VISIBLE
      val rowWidth = holder.container.layoutParams
      rowWidth.height = mContext.resources.getDimension(R.dimen.general_112).toInt()
      val params = holder.container.layoutParams as ViewGroup.MarginLayoutParams
      params.topMargin = 0
      val powerParams = holder.powerArea.layoutParams as ViewGroup.MarginLayoutParams
      powerParams.bottomMargin = mContext.resources.getDimension(R.dimen.general_28).toInt()
      val linkParams = holder.link.layoutParams as ViewGroup.MarginLayoutParams
      linkParams.bottomMargin = mContext.resources.getDimension(R.dimen.general_28).toInt()
      val titleParams = holder.subtitle.layoutParams as ViewGroup.MarginLayoutParams
      titleParams.rightMargin = 0
    } else {
      val rowWidth2 = holder.card.layoutParams
      rowWidth2.height = mContext.resources.getDimension(R.dimen.general_112).toInt()
      holder.nowPlaying.visibility = View.GONE
      val rowWidth = holder.container.layoutParams
      rowWidth.height = ViewGroup.LayoutParams.MATCH_PARENT
      val params = holder.container.layoutParams as ViewGroup.MarginLayoutParams
      // Linked rooms get a top margin on the short tile.
      if (centralDevice != null && centralDevice.isLinkedRoom()) {
        params.topMargin = mContext.resources.getDimension(R.dimen.general_18).toInt()
      } else {
        params.topMargin = 0
      }
      val powerParams = holder.powerArea.layoutParams as ViewGroup.MarginLayoutParams
      powerParams.bottomMargin = mContext.resources.getDimension(R.dimen.general_24).toInt()
      val linkParams = holder.link.layoutParams as ViewGroup.MarginLayoutParams
      linkParams.bottomMargin = mContext.resources.getDimension(R.dimen.general_24).toInt()
      val titleParams = holder.subtitle.layoutParams as ViewGroup.MarginLayoutParams
      titleParams.rightMargin = mContext.resources.getDimension(R.dimen.general_112).toInt()
    }
    return view
  }


  /**
   * Persists a new height mode and re-renders; does nothing when the mode is unchanged.
   */
  fun setFixedHeight(fixedHeight: Boolean) {
    // An unchanged value returns early, so no preference write or rebind happens.
    if (this.fixedHeight == fixedHeight) return
    this.fixedHeight = fixedHeight
    val pref = mContext.getSharedPreferences("room_list_setting.dat", Context.MODE_PRIVATE)
    pref.edit().apply {
      putBoolean("key_room_list_height", fixedHeight)
      // commit writes the preference synchronously on the calling thread before the rows are
      // rebound in the new mode.
      commit()
    }
    notifyDataSetChanged()
  }

  /**
   * Writes the current source's title and subtitle into the two given TextViews.
   */
  fun bindSourceInfo(label: TextView, artist: TextView, centralDevice: RoomInfo) {
    // The demo index of the device, used only by the final fallback branch.
    val zoneIndex = ArtUtils.getDemoIndex(centralDevice.device!!.getControlUrl()!!)

    // Tuner: band with frequency, or the DAB service.
    if ("tuner" == centralDevice.getCurrentSourceName() && centralDevice.tunerPlayInfo != null) {
      label.visibility = View.VISIBLE
      artist.visibility = View.VISIBLE
      label.text = centralDevice.getInputName(centralDevice.syncSource!!.tag)
      // Unlike getView, FM shows the raw quotient, e.g. end.minor 87500 gives "FM 87.5 MHz". For a
      // band other than am, fm or dab the method returns early, leaving the artist text as it was
      // before this call.
      artist.text = when (centralDevice.tunerPlayInfo!!.query) {
        "am" -> "AM ${centralDevice.tunerPlayInfo!!.start.minor} kHz"
        "fm" -> "FM ${centralDevice.tunerPlayInfo!!.end.minor / 1000.0f} MHz"
        "dab" -> "DAB ${centralDevice.tunerPlayInfo!!.settings.lyrics}"
        else -> return
      }
      return
    }
    // CD: source name plus the album / track text.
    if ("cd" == centralDevice.getCurrentSourceName()) {
      label.visibility = View.VISIBLE
      artist.visibility = View.VISIBLE
      label.text = centralDevice.getInputName(centralDevice.syncSource!!.tag)
      // Without CD play info only the source name is shown. With it, the album and track lookup
      // follows the same rules as the CD branch in getView, including starting a lookup only for a
      // new non-empty TOC.
      if (centralDevice.cdPlayInfo == null) {
        artist.text = ""
        return
      }
      if (centralDevice.hasToc()) {
        val cdLookup = centralDevice.adapter
        if (cdLookup.currentAlbum != null) {
          artist.text = cdLookup.currentAlbum!!.title
          if (cdLookup.currentAlbum!!.images.size > centralDevice.cdPlayInfo!!.trackNumber - 1) {
            label.text = cdLookup.currentAlbum!!.images[centralDevice.cdPlayInfo!!.trackNumber - 1].url
          } else {
            ArtUtils.setTextWithNumber(
              StringBuilder().append(context.getString(R.string.text_track)).append(' '),
              centralDevice.cdPlayInfo!!.trackNumber,
              label)
          }
        } else {
          ArtUtils.setTextWithNumber(
            StringBuilder().append(context.getString(R.string.text_track)).append(' '),
            centralDevice.cdPlayInfo!!.trackNumber,
            artist)
          if (centralDevice.cdPlayInfo!!.toc != null &&
              centralDevice.cdPlayInfo!!.toc!!.length > 0 &&
              cdLookup.currentToc != centralDevice.cdPlayInfo!!.toc) {
            cdLookup.lookupAsync(1, centralDevice.cdPlayInfo!!.toc!!)
          }
        }
      } else {
        ArtUtils.setTextWithNumber(
          StringBuilder().append(context.getString(R.string.text_track)).append(' '),
          centralDevice.cdPlayInfo!!.trackNumber,
          artist)
      }
      return
    }
    // 'none' source: label shows the source name, artist stays empty.
    if ("none" == centralDevice.getCurrentSourceName()) {
      label.visibility = View.VISIBLE
      artist.visibility = View.GONE
      label.text = centralDevice.getInputName(centralDevice.syncSource!!.tag)
      artist.text = ""
      return
    }
    // Any remaining source other than netusb gets the demo title and artist for this device's demo
    // index.
    val isNetworkAudio = "netusb" == centralDevice.getCurrentSourceName()
    label.visibility = View.VISIBLE
    artist.visibility = View.VISIBLE
    if (isNetworkAudio) {
      // Bluetooth and AirPlay show no text.
      if ("bluetooth" == centralDevice.syncSource!!.tag) {
        label.text = ""
        artist.text = ""
      } else if ("airplay" == centralDevice.syncSource!!.tag) {
        label.text = ""
        artist.text = ""
      } else {
        if (centralDevice.playInfo?.track != null) {
          label.text = centralDevice.playInfo!!.track
        } else {
          label.text = ""
        }
        artist.text = centralDevice.playInfo?.artist ?: ""
      }
    } else {
      label.text = ArtUtils.getDemoTitle(zoneIndex)
      artist.text = ArtUtils.getDemoArtist(zoneIndex)
    }
  }

  /** The distribution server of [room]'s group (the party master of a linked room), or null. */
  private fun partyMasterOf(room: RoomInfo): RoomInfo? {
    // Without a group id or without zoneManager there is no master to find.
    val groupId = room.status?.groupId ?: return null
    val manager = this.zoneManager?.clientManager ?: return null
    for (j in 0 until manager.getRoomCount()) {
      val candidate = manager.getRoom(j) ?: continue
      // Returns the first other room in clientManager order that is a distribution server in the
      // same group; the identity check keeps the room from matching itself.
      if (candidate !== room && candidate.isDistributionServer() && groupId == candidate.status?.groupId) {
        return candidate
      }
    }
    return null
  }

}
