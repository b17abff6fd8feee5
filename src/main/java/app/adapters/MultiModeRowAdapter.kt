/*
 * Fills list rows for several different screens through one adapter, where the viewType integer
 * fixed at construction selects the getView branch that casts items and binds views. Each branch
 * expects every item in the list to be the one class it casts to; a mismatch throws
 * ClassCastException. Most branches reuse convertView and store a view holder in its tag, so a
 * recycled row must be reset field by field or it keeps values from its previous position.
 * refreshVisibleRow re-runs getView on an on-screen child to update one row in place. The launch
 * edit rows also read a SharedPreferences file and share icons through BitmapCache.
 */
package app.adapters

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.text.Spannable
import android.text.format.DateUtils
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.alexa.DeviceState
import app.artwork.BitmapCache
import app.items.AccountCopyItem
import app.items.AlexaRegistrationItem
import app.items.DeleteAlexaSceneItem
import app.items.IconItem
import app.items.SourceItem
import app.model.NewsArticle
import app.model.Option
import app.model.RadioStation
import app.model.ZoneInfo
import app.reporting.LocationPrefs
import app.rooms.Checks
import app.ui.ClickDispatcher
import com.dalratix.av.musiccastcontroller.R
import java.util.Calendar
import java.util.Locale

/** Row adapter shared by several lists; [viewType] selects the row binding:
 * account copy, account selection, Alexa registration, app-to-app link devices,
 * Alexa scene deletion, icon spinner, launch edit, My Music edit, tips and what's new. */
class MultiModeRowAdapter(
    context: Context,
    private val layoutRes: Int,
    private val items: List<Any>,
    private val viewType: Int,
) : ArrayAdapter<Any>(context, layoutRes, items) {

    companion object {
        /**
         * Has the same value as the account copy branch of getView, so an adapter built with it
         * binds account copy rows.
         */
        const val TYPE_DEFAULT = 0
    }

    /**
     * Used by every branch; rows are inflated with a null parent, so nothing is attached to the
     * ListView at inflation.
     */
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Refreshes a single visible row of the given [ListView] without scrolling.
     * If the list is null or the position is not currently visible, this method does nothing.
     *
     * @param listView The [ListView] containing the rows.
     * @param position The position of the row to refresh.
     */
    fun refreshVisibleRow(listView: ListView?, position: Int) {
        // The count check stops positions past the end of the data from reaching getView and
        // indexing items out of range.
        if (listView != null && count > position) {
            // The first and last visible adapter positions limit which rows have a live child view
            // that can be rebound.
            val first = listView.firstVisiblePosition
            val last = listView.lastVisiblePosition

            val v = if (first <= position && position <= last) {
                // Children are indexed from the first visible row, not from zero in the adapter;
                // for example, with first = 10 and position = 12 the row is child 2.
                listView.getChildAt(position - first)
            } else {
                null
            }

            // Passing the existing child as convertView makes the branch rebind it and return it,
            // so nothing is re-laid out and the list does not scroll.
            if (v != null) {
                // Update the row data only
                getView(position, v, listView)
            }
        }
    }

    /**
     * Only the icon spinner mode has its own drop-down row; every other mode falls back to
     * ArrayAdapter, which binds the item's toString into its default layout.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (viewType) {
            5 -> {
                val view = convertView ?: inflater.inflate(layoutRes, null)
                val item = items[position] as IconItem
                val icon = view.findViewById<ImageView>(R.id.img_icon_spinner)
                val text = view.findViewById<TextView>(R.id.text_icon_spinner)
                // In the drop-down the label comes straight from the item's resId, while the
                // closed view in getView looks the label up from the routine title map.
                icon.setImageResource(item.iconRes)
                text.setText(item.resId)
                return view
            }
            else -> return super.getDropDownView(position, convertView, parent)
        }
    }

    /**
     * Each branch casts items[position] to the class of its mode and inflates layoutRes, so the
     * layout passed in must contain the ids that branch looks up.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (viewType) {
            0 -> {
                val view: View
                val holder: AccountCopyViewHolder
                // The holder caches the findViewById lookups, so each child is searched for only
                // once per inflated row; a recycled view must come from the same mode because its
                // tag is cast to this holder type.
                if (convertView == null) {
                    view = inflater.inflate(layoutRes, null)
                    holder = AccountCopyViewHolder().apply {
                        title = view.findViewById(R.id.text_roomname_roomlist_row)
                        checkBox = view.findViewById(R.id.checkBox1)
                        progressBar = view.findViewById(R.id.progress)
                        icon = view.findViewById(R.id.img_check)
                    }
                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as AccountCopyViewHolder
                }

                val item = items[position] as AccountCopyItem
                val zoneInfo = item.device
                val t = holder.title

                // The title is set only for playable zones; for any other item the recycled row
                // keeps the title it had before.
                if (zoneInfo?.isPlayable() == true) {
                    t.text = zoneInfo.getRoomLabel(false)
                }

                val state = item.state
                val progress = holder.progressBar
                val img = holder.icon
                val chk = holder.checkBox

                // Each state shows one of checkbox, spinner or result icon and hides the other
                // two. For example, state 2 shows a checked box and state 6 shows the failure
                // icon. A state outside 0 to 6 changes nothing, so the row keeps its previous
                // look.
                when (state) {
                    0 -> { // grayed out
                        chk.visibility = View.INVISIBLE
                        progress.visibility = View.INVISIBLE
                        img.visibility = View.INVISIBLE
                        // Only state 0 uses the gray color; every other handled state sets the
                        // tint color back, which restores a recycled row that was gray before.
                        t.setTextColor(ContextCompat.getColor(context, R.color.ltGray_night_mode_customGray2))
                    }
                    1 -> { // not checked
                        chk.visibility = View.VISIBLE
                        chk.isChecked = false
                        progress.visibility = View.INVISIBLE
                        img.visibility = View.INVISIBLE
                        t.setTextColor(ContextCompat.getColor(context, R.color.tint_color))
                    }
                    2 -> { // checked
                        chk.visibility = View.VISIBLE
                        chk.isChecked = true
                        progress.visibility = View.INVISIBLE
                        img.visibility = View.INVISIBLE
                        t.setTextColor(ContextCompat.getColor(context, R.color.tint_color))
                    }
                    3, 4 -> { // in progress
                        chk.visibility = View.INVISIBLE
                        progress.visibility = View.VISIBLE
                        img.visibility = View.INVISIBLE
                        t.setTextColor(ContextCompat.getColor(context, R.color.tint_color))
                    }
                    5 -> { // done
                        chk.visibility = View.INVISIBLE
                        progress.visibility = View.INVISIBLE
                        img.visibility = View.VISIBLE
                        img.setImageResource(R.drawable.img_check)
                        t.setTextColor(ContextCompat.getColor(context, R.color.tint_color))
                    }
                    6 -> { // failed
                        chk.visibility = View.INVISIBLE
                        progress.visibility = View.INVISIBLE
                        img.visibility = View.VISIBLE
                        img.setImageResource(R.drawable.ic_failed)
                        t.setTextColor(ContextCompat.getColor(context, R.color.tint_color))
                    }
                }
                return view
            }
            1 -> {
                // This mode has no holder, so it repeats findViewById on every bind; the radio
                // button shows whether the option is enabled.
                val view = convertView ?: inflater.inflate(layoutRes, null)
                val item = items[position] as Option
                val title = item.label
                val radio = view.findViewById<RadioButton>(R.id.radiobutton_pandora_account)
                val text = view.findViewById<TextView>(R.id.text1_listbrowseandroid_row)

                radio.isChecked = item.enabled
                text.text = title
                return view
            }
            2 -> {
                val view: View
                val holder: AlexaRegistrationViewHolder
                if (convertView == null) {
                    view = inflater.inflate(layoutRes, null)
                    holder = AlexaRegistrationViewHolder().apply {
                        title = view.findViewById(R.id.text_room_name)
                        subtitle = view.findViewById(R.id.text_model_name)
                        icon = view.findViewById(R.id.img_roomphoto)
                        progress = view.findViewById(R.id.progress)
                        badge = view.findViewById(R.id.img_check)
                    }
                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as AlexaRegistrationViewHolder
                }

                val item = items[position] as AlexaRegistrationItem
                val zoneInfo = item.device
                val state = item.state

                // A zone whose sync state is enabled gets the piano label in front of the room
                // label in parentheses; otherwise only the room label is shown.
                if (zoneInfo?.isPlayable() == true) {
                    val syncState = zoneInfo.syncState
                    if (syncState?.enable == true) {
                        holder.title.text = "${context.getString(R.string.text_piano)} (${zoneInfo.getRoomLabel(false)})"
                    } else {
                        holder.title.text = zoneInfo.getRoomLabel(false)
                    }
                    // Assumes a playable zone always has features and model info; the !! operators
                    // throw if either is null.
                    val features = zoneInfo.features!!
                    val sub = holder.subtitle
                    // The zone suffix is added only for models with more than one zone. For
                    // example, zoneCount 2 with zoneIndex 1 and hasSecondZone() false gives the
                    // model tag followed by the zone 2 string in parentheses. Indexes above 3 show
                    // the tag alone.
                    if (features.zoneCount > 1) {
                        when (zoneInfo.zoneIndex) {
                            0 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(R.string.text_main)})"
                            1 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(if (zoneInfo.hasSecondZone()) R.string.text_zoneb else R.string.text_zone2)})"
                            2 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(R.string.text_zone3)})"
                            3 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(R.string.text_zone4)})"
                            else -> sub.text = zoneInfo.modelInfo!!.tag
                        }
                    } else {
                        sub.text = zoneInfo.modelInfo!!.tag
                    }
                }

                val p = holder.progress
                val b = holder.badge
                // States 1 to 3 all show the spinner, 4 shows the check badge and 5 the failure
                // badge; any other value leaves visibility as it was.
                when (state) {
                    0 -> {
                        p.visibility = View.INVISIBLE
                        b.visibility = View.INVISIBLE
                    }
                    1, 2, 3 -> {
                        p.visibility = View.VISIBLE
                        b.visibility = View.INVISIBLE
                    }
                    4 -> {
                        p.visibility = View.INVISIBLE
                        b.visibility = View.VISIBLE
                        b.setImageResource(R.drawable.img_check)
                    }
                    5 -> {
                        p.visibility = View.INVISIBLE
                        b.visibility = View.VISIBLE
                        b.setImageResource(R.drawable.ic_failed)
                    }
                }

                // The room photo is looked up only when the zone has an input map; otherwise the
                // recycled image is left unchanged.
                val map = zoneInfo?.inputMap
                if (zoneInfo != null && map != null) {
                    val input = map.getZoneValue(zoneInfo.zoneIndex)
                    // The cache key joins the device UDN, the zone index and the zone's current
                    // input value, so each input of each zone can have its own icon.
                    val aa = StringBuilder().append(zoneInfo.device!!.getUdn()).append(zoneInfo.zoneIndex).append(input).toString()
                    var bitmap = Checks.getRoomIcon(context, aa, input == 64)
                    val view = holder.icon
                    if (bitmap != null) {
                        val w = bitmap.width
                        val h = bitmap.height
                        // getDimension returns pixels for the current display, so the size limit
                        // scales with screen density.
                        var max = context.resources.getDimension(R.dimen.general_64).toInt()
                        // The icon shrinks only when both sides exceed max, and the shorter side
                        // becomes max while the aspect ratio is kept. For example, with max 64 and
                        // a 200 × 100 bitmap, w > h, so tmpW = 64 × 200 / 100 = 128 and the result
                        // is 128 × 64. A 200 × 50 bitmap is not scaled because its height is under
                        // max.
                        if (w > max && h > max) {
                            if (w > h) {
                                // Integer division truncates, so the long side can come out up to
                                // one pixel short of the exact ratio.
                                val tmpW = max * w / h
                                bitmap = Bitmap.createScaledBitmap(bitmap, tmpW, max, true)
                            } else {
                                val tmpH = max * h / w
                                bitmap = Bitmap.createScaledBitmap(bitmap, max, tmpH, true)
                            }
                        }
                        view.setImageBitmap(bitmap)
                    } else {
                        // When no room icon is found, the default room image is shown instead, so
                        // a recycled row never keeps another zone's photo.
                        view.setImageResource(R.drawable.img_room_00)
                    }
                }
                return view
            }
            // Binds the same registration item and layout as mode 2, but hides the status area and
            // shows a text marker column in its place.
            3 -> {
                val view: View
                val holder: AppToAppLinkViewHolder
                if (convertView == null) {
                    view = inflater.inflate(layoutRes, null)
                    holder = AppToAppLinkViewHolder().apply {
                        title = view.findViewById(R.id.text_room_name)
                        subtitle = view.findViewById(R.id.text_model_name)
                        icon = view.findViewById(R.id.img_roomphoto)
                        view.findViewById<View>(R.id.progress) as ProgressBar
                        view.findViewById<View>(R.id.img_check) as ImageView
                        container = view.findViewById(R.id.layout_row_alexa_registration_status)
                        value = view.findViewById(R.id.text_gen)
                    }
                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as AppToAppLinkViewHolder
                }

                // This mode reads only the device from the registration item; the item's state is
                // not shown.
                val zoneInfo = (items[position] as AlexaRegistrationItem).device
                val connected = holder.value
                if (zoneInfo?.isPlayable() == true) {
                    val syncState = zoneInfo.syncState
                    if (syncState?.enable == true) {
                        holder.title.text = "${context.getString(R.string.text_piano)} (${zoneInfo.getRoomLabel(false)})"
                    } else {
                        holder.title.text = zoneInfo.getRoomLabel(false)
                    }
                    val features = zoneInfo.features!!
                    val sub = holder.subtitle
                    if (features.zoneCount > 1) {
                        when (zoneInfo.zoneIndex) {
                            0 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(R.string.text_main)})"
                            1 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(if (zoneInfo.hasSecondZone()) R.string.text_zoneb else R.string.text_zone2)})"
                            2 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(R.string.text_zone3)})"
                            3 -> sub.text = "${zoneInfo.modelInfo!!.tag} (${context.getString(R.string.text_zone4)})"
                            else -> sub.text = zoneInfo.modelInfo!!.tag
                        }
                    } else {
                        sub.text = zoneInfo.modelInfo!!.tag
                    }
                    // Reads this zone's entry from the feature zone list, which must exist at
                    // zoneIndex and be a ZoneInfo, or the access or the cast throws.
                    val dc = features.zones[zoneInfo.zoneIndex] as ZoneInfo
                    // A full-width asterisk marks zones whose function list contains
                    // "connected_speaker"; the text is cleared otherwise so a recycled row does
                    // not keep the mark.
                    connected.text = if (dc.funcList.contains("connected_speaker")) "＊" else ""
                }
                // These are set on every bind, so the status container stays hidden and the marker
                // column visible whatever state the recycled row was in.
                holder.container.visibility = View.GONE
                connected.visibility = View.VISIBLE

                val map = zoneInfo?.inputMap
                if (zoneInfo != null && map != null) {
                    val input = map.getZoneValue(zoneInfo.zoneIndex)
                    val aa = StringBuilder().append(zoneInfo.device!!.getUdn()).append(zoneInfo.zoneIndex).append(input).toString()
                    // Same cache key, lookup and downscaling as mode 2, so a change to the icon
                    // rules must be made in both branches.
                    var bitmap = Checks.getRoomIcon(context, aa, input == 64)
                    val view = holder.icon
                    if (bitmap != null) {
                        val w = bitmap.width
                        val h = bitmap.height
                        var max = context.resources.getDimension(R.dimen.general_64).toInt()
                        if (w > max && h > max) {
                            if (w > h) {
                                val tmpW = max * w / h
                                bitmap = Bitmap.createScaledBitmap(bitmap, tmpW, max, true)
                            } else {
                                val tmpH = max * h / w
                                bitmap = Bitmap.createScaledBitmap(bitmap, max, tmpH, true)
                            }
                        }
                        view.setImageBitmap(bitmap)
                    } else {
                        view.setImageResource(R.drawable.img_room_00)
                    }
                }
                return view
            }
            4 -> {
                val view: View
                val holder: DeleteAlexaSceneViewHolder
                if (convertView == null) {
                    view = inflater.inflate(layoutRes, null)
                    holder = DeleteAlexaSceneViewHolder().apply {
                        checkBox = view.findViewById(R.id.checkbox_scene)
                    }
                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as DeleteAlexaSceneViewHolder
                }

                // The checkbox carries the scene name as its own text, so one view shows both the
                // label and the selection.
                val item = items[position] as DeleteAlexaSceneItem
                val raw = item.scene
                val name = raw.name
                val label = holder.checkBox
                label.text = name
                // The checked state is read from the item on each bind; this method never writes
                // it back to the item.
                label.isChecked = item.checked
                return view
            }
            // The text shown is found by a reverse lookup: the first entry of the routine title
            // map whose value equals the item's icon resource, with the entry's key used as the
            // string resource id.
            5 -> {
                val view = convertView ?: inflater.inflate(layoutRes, null)
                val item = items[position] as IconItem
                val icon = view.findViewById<ImageView>(R.id.img_icon_spinner)
                val textIcon = view.findViewById<TextView>(R.id.text_icon_spinner)
                icon.setImageResource(item.iconRes)
                // The label is the routine title that goes with the icon (none for an icon without one).
                val title = (DeviceState.routineTitles as Map<*, *>).entries.firstOrNull { (it.value as Number).toInt() == item.iconRes }
                // An icon with no matching entry gets an empty label, which also clears any text
                // left from recycling.
                textIcon.text = if (title != null) context.getString((title.key as Number).toInt()) else ""
                return view
            }
            6 -> {
                val view: View
                val holder: LaunchEditViewHolder
                if (convertView == null) {
                    view = inflater.inflate(layoutRes, null)
                    holder = LaunchEditViewHolder().apply {
                        icon = view.findViewById(R.id.img_input)
                        badge = view.findViewById(R.id.img_app_icon)
                        title = view.findViewById(R.id.text_input_name)
                        subtitle = view.findViewById(R.id.text_app_name)
                    }
                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as LaunchEditViewHolder
                }

                // Each row is one input of a zone; item.device must have a non-null device because
                // the !! on it throws otherwise.
                val item = items[position] as SourceItem
                val zoneInfo = item.device
                val im = holder.icon
                im.setImageResource(item.iconRes)
                // The input icon is always tinted with SRC_ATOP, which keeps its alpha shape and
                // paints it in the tint color.
                im.setColorFilter(ContextCompat.getColor(context, R.color.tint_color), PorterDuff.Mode.SRC_ATOP)

                val t = holder.title
                val txt = item.label
                t.text = txt
                t.contentDescription = txt
                // This key (device UDN, zone index, input id) is the suffix of every launch
                // setting read below, so each input of each zone has its own settings.
                val key = StringBuilder().append(zoneInfo.device!!.getUdn()).append(zoneInfo.zoneIndex).append(item.inputId).toString()
                val sTxt = holder.subtitle
                // The subtitle and badge start in the not registered state on every bind, and the
                // code below overwrites them only when a saved link is found.
                sTxt.setText(R.string.text_not_registered)
                val badge = holder.badge
                badge.setImageDrawable(null)
                badge.visibility = View.GONE

                // All four values come from the "launch_edit.dat" preferences file and are null
                // when nothing has been saved for this key.
                val prefs = context.getSharedPreferences("launch_edit.dat", Context.MODE_PRIVATE)
                val pack = prefs.getString("launch_edit_package$key", null)
                val nameStr = prefs.getString("launch_edit_name$key", null)
                val url = prefs.getString("launch_edit_url$key", null)
                val deviceName = prefs.getString("launch_edit_device_name$key", null)

                //Disklavier settings
                val syncState = zoneInfo.syncState
                // When sync is enabled on exactly this input, the row shows the sync address and
                // its own tinted badge and returns before any saved app link is looked at.
                if (syncState?.enable == true && syncState.input == item.inputId) {
                    sTxt.text = "Disklavier (${syncState.disklavierIpAddress})"
                    badge.visibility = View.VISIBLE
                    badge.setImageResource(R.drawable.ic_disklavier)
                    badge.setColorFilter(ContextCompat.getColor(context, R.color.black_night_mode_white), PorterDuff.Mode.SRC_ATOP)
                    // Both return paths clear any running animation so a recycled row does not
                    // carry one from its previous position.
                    view.clearAnimation()
                    return view
                }

                // Removes the tint that the sync path puts on the badge, so a recycled row shows
                // an app icon in its own colors.
                badge.clearColorFilter()

                // A saved link is shown only when both package and activity name exist and the
                // package is one of the two listed here; any other saved package leaves the row as
                // not registered.
                if (pack != null && nameStr != null) {
                    if ("com.dalratix.av.avcontroller" == pack || "com.dalratix.npcontroller" == pack) {
                        try {
                            val comp = ComponentName(pack, nameStr)
                            // Reading the activity info throws if that app or activity is not
                            // installed; the catch below then leaves the subtitle as not
                            // registered and the badge hidden.
                            val info = context.packageManager.getActivityInfo(comp, 0)
                            var name = info.loadLabel(context.packageManager).toString()
                            // A saved URL takes precedence over a saved device name when one is
                            // appended in parentheses after the app label; neither is shown if
                            // both are null.
                            if (url != null) {
                                name += " ($url)"
                            } else if (deviceName != null) {
                                name += " ($deviceName)"
                            }
                            sTxt.text = name
                            badge.visibility = View.VISIBLE
                            // The cache key is package plus activity name, so a loaded icon is
                            // reused by later binds and by other rows that link to the same
                            // activity.
                            var icon = BitmapCache.get(pack + nameStr)
                            if (icon == null) {
                                val dIcon = info.loadIcon(context.packageManager)
                                // Layered, nine-patch and adaptive icons have no single bitmap, so
                                // they are drawn onto a new ARGB_4444 bitmap at their intrinsic
                                // size; a BitmapDrawable's own bitmap is used as is. Any other
                                // drawable type leaves icon null and the badge is cleared.
                                if (dIcon is NinePatchDrawable || dIcon is LayerDrawable || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && dIcon is AdaptiveIconDrawable)) {
                                    icon = Bitmap.createBitmap(dIcon.intrinsicWidth, dIcon.intrinsicHeight, Bitmap.Config.ARGB_4444)
                                    val canvas = Canvas(icon)
                                    dIcon.setBounds(0, 0, dIcon.intrinsicWidth, dIcon.intrinsicHeight)
                                    dIcon.draw(canvas)
                                    BitmapCache.put(pack + nameStr, icon)
                                } else if (dIcon is BitmapDrawable) {
                                    icon = dIcon.bitmap
                                    BitmapCache.put(pack + nameStr, icon)
                                }
                            }
                            if (icon != null) {
                                badge.setImageBitmap(icon)
                            } else {
                                badge.setImageDrawable(null)
                            }
                        } catch (_: Exception) {
                            // Ignore
                        }
                    }
                }
                // Reached both when no link is saved and after a link is shown, so both cases end
                // with the animation cleared.
                view.clearAnimation()
                return view
            }
            7 -> {
                val view: View
                val holder: MyMusicEditViewHolder
                if (convertView == null) {
                    view = inflater.inflate(layoutRes, null)
                    holder = MyMusicEditViewHolder().apply {
                        icon = view.findViewById(R.id.img_menu_gridview_row)
                        title = view.findViewById(R.id.text_menu_gridview_row)
                        container = view.findViewById(R.id.img_icon_background_row_sourcelist)
                    }
                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as MyMusicEditViewHolder
                }

                // Items here are plain key strings; a key not listed below leaves the recycled
                // row's icon and text unchanged but still applies the color and visibility below.
                val item = items[position] as String
                val img = holder.icon
                val t = holder.title
                when (item) {
                    "music_play" -> {
                        // The music play entry gets its icon and name from DeviceState rather than
                        // from fixed resources.
                        img.setImageResource(DeviceState.getSourceIcon(context, item))
                        t.text = DeviceState.getMusicPlayName(context)
                        t.contentDescription = DeviceState.getMusicPlayName(context)
                    }
                    "favorite" -> {
                        img.setImageResource(R.drawable.ic_input_heart_s)
                        t.setText(R.string.text_favorites)
                        t.contentDescription = context.getString(R.string.text_favorites)
                    }
                    "mc_playlist" -> {
                        img.setImageResource(R.drawable.ic_input_mc_playlists_s)
                        t.setText(R.string.text_android_browse_playlists)
                        t.contentDescription = context.getString(R.string.text_android_browse_playlists)
                    }
                    "net_recents" -> {
                        img.setImageResource(R.drawable.ic_input_recently_played_s)
                        t.setText(R.string.text_favorites_recents)
                        t.contentDescription = context.getString(R.string.text_favorites_recents)
                    }
                }
                // The color and the visible background are set on every bind, whatever the key, so
                // all rows in this mode look the same.
                t.setTextColor(Color.BLACK)
                holder.container.visibility = View.VISIBLE
                view.clearAnimation()
                return view
            }
            8 -> {
                val view = convertView ?: inflater.inflate(layoutRes, null)
                val item = items[position] as RadioStation
                val title = view.findViewById<TextView>(R.id.text_tips_list)
                val sub = view.findViewById<TextView>(R.id.text_sub_tips_list)
                val img = view.findViewById<ImageView>(R.id.img_tips_list)
                title.text = item.name
                sub.text = item.frequency
                // The station code is turned into a drawable resource name by removing every
                // case-sensitive ".jpg"; for example, "abc.jpg" becomes "abc".
                val imgName = item.code
                var imgBase = imgName
                if (imgName != null) {
                    imgBase = imgName.replace(".jpg", "", false)
                }
                // getIdentifier returns 0 when no drawable has that name, and a null code also
                // gives 0, so both cases fall back to the default album art.
                var resId = if (imgBase != null) context.resources.getIdentifier(imgBase, "drawable", context.packageName) else 0
                if (resId == 0) {
                    resId = R.drawable.img_albumart_alpha
                }
                img.setImageResource(resId)
                return view
            }
            else -> {
                val view = convertView ?: inflater.inflate(layoutRes, null)
                val article = items[position] as NewsArticle
                val title = view.findViewById<TextView>(R.id.text_whatsnew_title)
                val date = view.findViewById<TextView>(R.id.text_whatsnew_sub)
                val message = view.findViewById<TextView>(R.id.text_whatsnew_message)
                val link = view.findViewById<TextView>(R.id.text_whatsnew_link)

                // The device language and country are lowercased with a fixed locale so the
                // comparisons below do not depend on the device's case rules.
                var lang = Locale.getDefault().language.lowercase(Locale.ENGLISH)
                var cont = Locale.getDefault().country.lowercase(Locale.ENGLISH)
                LocationPrefs.checkMessage("WhatsNewUpdate getLangStatus $lang/$cont")
                // Only Chinese for CN or TW and Portuguese for PT become region tags; for example,
                // "zh"/"tw" gives "zh-rTW", while "pt"/"br" stays plain "pt", as does any other
                // pair.
                when (lang) {
                    "zh" -> when (cont) {
                        "cn" -> lang = "zh-rCN"
                        "tw" -> lang = "zh-rTW"
                    }
                    "pt" -> when (cont) {
                        "pt" -> lang = "pt-rPT"
                    }
                }

                val list = article.langs
                // Uses the entry for the device language if there is one and the "en" entry
                // otherwise; the !! throws when an article has neither.
                val en = list.firstOrNull { it.lang == lang } ?: list.firstOrNull { it.lang == "en" }!!
                val enCheck = list.firstOrNull { it.lang == "en" }
                // An empty or null title or message in the chosen language falls back to the
                // English entry's text, so an article must have an "en" entry for that fallback to
                // work.
                title.text = if (!en.title.isNullOrEmpty()) en.title else enCheck!!.title
                val messageValue = en.message
                message.text = if (messageValue.isNullOrEmpty()) enCheck!!.message else messageValue

                // createdAt holds the date as decimal digit groups: everything above the last
                // eight digits is the year, then two digits each for month, day, hour and minute,
                // which the divisions and remainders below split out.
                val tmp = article.createdAt
                val year = (tmp / 100000000).toInt()
                val month = (tmp % 100000000 / 1000000).toInt()
                val day = (tmp % 1000000 / 10000).toInt()
                val hour = (tmp % 10000 / 100).toInt()
                val minute = (tmp % 100).toInt()
                LocationPrefs.checkMessage("createDateFromLong$year/$month/$day/$hour:$minute")
                val cal = Calendar.getInstance()
                // Calendar months count from zero, hence month - 1; the seconds and milliseconds
                // of the current time stay in the value, but only the date part is formatted.
                cal.set(year, month - 1, day, hour, minute)
                val time = cal.timeInMillis
                // The date is shown with the year in the user's locale format, without a time.
                val dateValue = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE)
                date.text = dateValue

                val linkTitle = en.linkText
                // The link line is shown only when both its text and its URL are non-empty;
                // otherwise it is hidden further down.
                if (!linkTitle.isNullOrEmpty()) {
                    val linkUrl = en.linkUrl
                    if (!linkUrl.isNullOrEmpty()) {
                        link.visibility = View.VISIBLE
                        link.text = linkTitle
                        val ss = Spannable.Factory.getInstance().newSpannable(linkTitle)
                        val us = UnderlineSpan()
                        // Underlines the whole link text by putting one span over its full length.
                        ss.setSpan(us, 0, linkTitle.length, ss.getSpanFlags(us))
                        link.setText(ss, TextView.BufferType.SPANNABLE)
                        // The click listener is given the URL, a fixed code and this adapter; it
                        // is replaced on every bind, so a recycled row never opens another
                        // article's link.
                        link.setOnClickListener(ClickDispatcher(linkUrl, 7, this))
                        return view
                    }
                }
                // Hiding the view, removing the listener and clearing the text resets a recycled
                // row that had shown a link before.
                link.visibility = View.GONE
                link.setOnClickListener(null)
                link.text = ""
                return view
            }
        }
    }
}
