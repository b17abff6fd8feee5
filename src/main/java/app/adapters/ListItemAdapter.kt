/*
 * Binds one of three kinds of list row, chosen by mode at construction: alarm schedules, Bluetooth
 * devices, or rooms with their linked speakers. getView switches on mode. It inflates layoutResId
 * when no recycled view is given, then fills the row from the item at that position, cast to the
 * type that mode expects. The loosely typed fields selected and state carry per-mode context that
 * getView reads on every bind. state is created here only for the room list, and alarm rows for
 * resume or preset actions cast it to RoomInfo. Alarm and room rows keep their child views in a
 * holder stored in the view's tag, so a recycled view skips the lookups.
 */
package app.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.model.AlarmEntry
import app.model.BluetoothDeviceList
import app.model.ParamRange
import app.model.RoomInfo
import app.items.RoomItem
import app.rooms.Checks
import app.rooms.DeviceCommander
import app.rooms.SurroundSpeakerLayout
import app.settings.Helpers
import app.ui.ClickDispatcher
import app.ui.util.UiHelper
import kotlin.jvm.internal.Ref
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R

/**
 * The activity is effectively required: both the superclass constructor call and init dereference
 * it with !!, so passing null throws during construction.
 */
class ListItemAdapter(context: FragmentActivity?, layoutResId: Int, items: List<Any?>, mode: Int) : ArrayAdapter<Any?>(
    context!!, layoutResId, items
) {
    /**
     * Holds the constructor's activity; getView reads it with !! for string lookups and the tuner
     * preferences file.
     */
    @JvmField
    val context: Context?

    @JvmField
    val layoutResId: Int

    /**
     * The same list handed to ArrayAdapter; getView indexes it directly by position and casts each
     * element, so every element must match the current mode's type.
     */
    @JvmField
    val items: List<Any?>

    /**
     * Fetched once from the context in init and reused for every inflation.
     */
    @JvmField
    val inflater: LayoutInflater

    // Selects which kind of row this adapter renders (see the MODE_ constants)
    @JvmField val mode: Int

    // Bluetooth mode: address of the connected device; room list mode: the DeviceCommander
    @JvmField
    var selected: Any? = null

    // Alarm mode: the RoomInfo used for source names; room list mode: the SurroundSpeakerLayout
    @JvmField
    var state: Any? = null

    /** The screen that owns the list (ClickDispatcher kind 5 casts it to BluetoothSettingFragment). */
    @JvmField
    var listener: Any? = null

    /**
     * Assigns the fields in declaration order, then prepares the room-list helper when needed.
     */
    init {
        this.context = context
        this.layoutResId = layoutResId
        this.items = items
        this.mode = mode
        inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Only room list mode gets a layout helper, and this single instance serves every row, so
        // each room bind re-attaches it to that row's views before updating it.
        if (mode == MODE_ROOMLIST) {
            state = SurroundSpeakerLayout()
        }
    }

    /**
     * Both branches defer to ArrayAdapter, so rows are rebound with whatever selected and state
     * hold at the moment of the call.
     */
    override fun notifyDataSetChanged() {
        when (mode) {
            MODE_ROOMLIST -> {
                super.notifyDataSetChanged()
            }

            else -> {
                super.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each branch returns the row view it filled. Any mode other than MODE_ALARMS or
     * MODE_BLUETOOTH falls to the last branch, so an unknown value is bound as a room row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (mode) {
            MODE_ALARMS -> {
                // Wraps the holder in a mutable reference so the row click listener built below
                // receives this row's holder object.
                val holderRef = Ref.ObjectRef<Any>()
                val view: View
                val holder: SwitchRowHolder

                if (convertView == null) {
                    // Inflated with a null root, so the inflater does not apply layout params from
                    // a parent.
                    view = inflater.inflate(layoutResId, null)
                    holder = SwitchRowHolder().apply {
                        divider = view.findViewById<View>(R.id.btn_row_alarm)
                        title = view.findViewById<TextView>(R.id.text_row_alarm_time)
                        subtitle = view.findViewById<TextView>(R.id.text_row_alarm_repeat)
                        value = view.findViewById<TextView>(R.id.text_row_alarm_source)
                        switchControl = view.findViewById<SwitchCompat>(R.id.switch_row_alarm)
                        bottomDivider = view.findViewById<View>(R.id.btn_switch_row_alarm)
                    }
                    // Lets the else branch recover the holder from a recycled view; a recycled
                    // view whose tag is not a SwitchRowHolder makes that cast throw.
                    view.tag = holder
                    holderRef.element = holder
                } else {
                    view = convertView
                    holder = view.tag as SwitchRowHolder
                    holderRef.element = holder
                }

                // In alarm mode every item must be an AlarmEntry, and the cast throws otherwise.
                val schedule = items[position] as AlarmEntry

                // Set on every bind because a recycled row still shows the previous item's switch
                // state.
                holder.switchControl.isChecked = schedule.enable

                // A new listener is attached on each bind and carries this position, so a recycled
                // row never keeps a listener for its former item.
                holder.bottomDivider.setOnClickListener(RowClickListener(this, position, holderRef, 0))

                // The time is stored as "HHmm"
                val timeSpec = schedule.time
                if (timeSpec != null) {
                    // For example, "0730" is shown as "07:30"; a value shorter than four
                    // characters throws from substring.
                    holder.title.text = timeSpec.subSequence(0, 2).toString() + ":" + timeSpec.substring(2, 4)
                } else {
                    holder.title.text = ""
                }

                // Only the resume and preset actions produce a source label; any other playback
                // type, including null, clears the text.
                val action = schedule.playbackType
                if (action == "resume") {
                    // For resume, the value "none" shows a localized none text, and any other
                    // input is translated through the RoomInfo held in state.
                    if (schedule.resumeInput == "none")
                        holder.value.text = context!!.getString(R.string.text_alarm_none)
                    else
                        holder.value.text = (state as RoomInfo).getTranslatedName(schedule.resumeInput)
                } else if (action == "preset") {
                    if (schedule.presetType == "netusb") {
                        // A netusb preset shows its stored text, a slash, then the translated name
                        // of its input.
                        holder.value.text = schedule.netusbText + '/' + (state as RoomInfo).getTranslatedName(schedule.netusbInput)
                    } else if (schedule.presetType == "tuner_common" ||
                        schedule.presetType == "am" ||
                        schedule.presetType == "fm" ||
                        schedule.presetType == "dab"
                    ) {
                        // The shown label depends on tunerBand, not on presetType, so a
                        // tuner_common preset is labelled by its stored band. Cached names come
                        // from a private preferences file, indexed by the frequency number.
                        val freq = schedule.tunerNumber
                        val band = schedule.tunerBand
                        val valueTv = holder.value
                        val prefs = context!!.getSharedPreferences("tuner_info_cache.dat", Context.MODE_PRIVATE)

                        when (band) {
                            "am" -> {
                                // A user-set station name wins; otherwise the stored number is
                                // shown as kHz.
                                val rds = Helpers.getIndexedPref("rds_program_service_user", freq, prefs, null)
                                if (rds != null && rds.length > 0)
                                    valueTv.text = "AM $rds"
                                else
                                    valueTv.text = "AM $freq kHz"
                            }

                            "fm" -> {
                                // For FM the order is user name, then received RDS name, then
                                // frequency. The RDS name is only consulted when the room's tuner
                                // lists rds among its names.
                                var rds = Helpers.getIndexedPref("rds_program_service_user", freq, prefs, null)
                                if (rds != null && rds.length > 0) {
                                    valueTv.text = "FM $rds"
                                } else {
                                    val features = (state as RoomInfo).features!!
                                    var stationName = ""
                                    var lowerFreq = 100

                                    if (features.tuner != null) {
                                        // Throws if the tuner has no fm entry or it is not a
                                        // ParamRange. Its min replaces the default lower bound
                                        // handed to the formatter.
                                        val fmRange = features.tuner!!.entries["fm"] as ParamRange
                                        val hasRDS = features.tuner!!.names.contains("rds")
                                        lowerFreq = fmRange.min

                                        if (hasRDS) {
                                            // A missing RDS entry becomes an empty string, which
                                            // falls through to the frequency label below.
                                            rds = Helpers.getIndexedPref("rds_program_service", freq, prefs, null) ?: ""
                                            stationName = rds
                                        } else {
                                            stationName = ""
                                        }
                                    }

                                    if (stationName.length <= 0) {
                                        // The stored number is divided by 1000, so 87500 becomes
                                        // 87.5 before UiHelper.formatDistance formats it for the
                                        // MHz label.
                                        val currentFreq = freq.toFloat() / 1000.0f
                                        valueTv.text = "FM " + UiHelper.formatDistance(lowerFreq, currentFreq) + " MHz"
                                    } else {
                                        valueTv.text = "FM $stationName"
                                    }
                                }
                            }

                            "dab" -> {
                                // DAB tries the user label first, then the broadcast label, and
                                // finally the raw number.
                                var dabLabel = Helpers.getIndexedPref("dab_service_label_user", freq, prefs, null)
                                if (dabLabel != null && dabLabel.length > 0) {
                                    valueTv.text = "DAB $dabLabel"
                                } else {
                                    dabLabel = Helpers.getIndexedPref("dab_service_label", freq, prefs, null)
                                    if (dabLabel != null && dabLabel.length > 0) {
                                        valueTv.text = "DAB $dabLabel"
                                    } else {
                                        valueTv.text = "DAB $freq"
                                    }
                                }
                            }

                            else -> {
                                // An unrecognized band clears the label even though presetType
                                // named a tuner type.
                                holder.value.text = ""
                            }
                        }
                    } else if (schedule.presetType == "cd") {
                        val valueTv = holder.value
                        val sb = StringBuilder()

                        // Builds a prefix of the translated CD input name, a newline and the track
                        // word plus a space. It hands that prefix, the preset number and the view
                        // to ViewUtils.setTrackText to produce the label.
                        ViewUtils.setTrackText(
                            sb.append((state as RoomInfo).getTranslatedName("cd"))
                                .append('\n')
                                .append(context!!.getString(R.string.text_track))
                                .append(' '),
                            schedule.presetNum,
                            valueTv
                        )
                    } else {
                        holder.value.text = ""
                    }
                } else {
                    holder.value.text = ""
                }

                // Each flag tests one bit of the dayOfWeek mask. For example, with only the MON
                // and WED bits set, the subtitle becomes the Monday and Wednesday strings joined
                // by a comma and a space.
                val hasSun = ((schedule.dayOfWeek and FeatureFlags.SUN) != 0)
                val hasMon = ((schedule.dayOfWeek and FeatureFlags.MON) != 0)
                val hasTue = ((schedule.dayOfWeek and FeatureFlags.TUE) != 0)
                val hasWed = ((schedule.dayOfWeek and FeatureFlags.WED) != 0)
                val hasThu = ((schedule.dayOfWeek and FeatureFlags.THU) != 0)
                val hasFri = ((schedule.dayOfWeek and FeatureFlags.FRI) != 0)
                val hasSat = ((schedule.dayOfWeek and FeatureFlags.SAT) != 0)

                // All seven bits give the every-day text, at least one bit gives a list in
                // Sunday-first order, and no bits give the once text.
                holder.subtitle.text = if (hasSun && hasMon && hasTue && hasWed && hasThu && hasFri && hasSat) {
                    context!!.getString(R.string.text_alarm_repeat_every_day)
                } else if (hasSun || hasMon || hasTue || hasWed || hasThu || hasFri || hasSat) {
                    var daysStr = ""
                    if (hasSun) daysStr = "" + context!!.getString(R.string.text_alarm_repeat_sun)

                    // The separator is added only after a day has already been written, so the
                    // list never starts with a comma.
                    if (hasMon) {
                        if (daysStr.isNotEmpty()) daysStr += ", "
                        daysStr = StringUtils.newBuilder(daysStr).append(
                            context!!.getString(
                                R.string.text_alarm_repeat_mon
                            )
                        ).toString()
                    }

                    if (hasTue) {
                        if (daysStr.isNotEmpty()) daysStr += ", "
                        daysStr = StringUtils.newBuilder(daysStr).append(
                            context!!.getString(
                                R.string.text_alarm_repeat_tue
                            )
                        ).toString()
                    }

                    if (hasWed) {
                        if (daysStr.isNotEmpty()) daysStr += ", "
                        daysStr = StringUtils.newBuilder(daysStr).append(
                            context!!.getString(
                                R.string.text_alarm_repeat_wed
                            )
                        ).toString()
                    }

                    if (hasThu) {
                        if (daysStr.isNotEmpty()) daysStr += ", "
                        daysStr = StringUtils.newBuilder(daysStr).append(
                            context!!.getString(
                                R.string.text_alarm_repeat_thu
                            )
                        ).toString()
                    }

                    if (hasFri) {
                        if (daysStr.isNotEmpty()) daysStr += ", "
                        daysStr = StringUtils.newBuilder(daysStr).append(
                            context!!.getString(
                                R.string.text_alarm_repeat_fri
                            )
                        ).toString()
                    }

                    if (hasSat) {
                        if (daysStr.isNotEmpty()) daysStr += ", "
                        daysStr = StringUtils.newBuilder(daysStr).append(
                            context!!.getString(
                                R.string.text_alarm_repeat_sat
                            )
                        ).toString()
                    }
                    // The joined list is the value of this branch and becomes the subtitle.
                    daysStr
                } else {
                    context!!.getString(R.string.text_alarm_repeat_once)
                }

                // Disabled alarms are shown dimmed
                val alpha = if (schedule.enable) {
                    1.0f
                } else {
                    0.3f
                }
                // Only the three text views are dimmed; the switch and click targets keep full
                // opacity.
                holder.title.setAlpha(alpha)
                holder.value.setAlpha(alpha)
                holder.subtitle.setAlpha(alpha)

                // The row's main area gets its own listener for this position, separate from the
                // one attached to bottomDivider.
                holder.divider.setOnClickListener(
                    ItemClickListener(
                        position,
                        0,
                        this
                    )
                )
                return view
            }

            // No holder is used in this mode, so each bind looks up the four child views again.
            MODE_BLUETOOTH -> {
                val view: View
                if (convertView == null) {
                    view = inflater.inflate(layoutResId, null)
                } else {
                    view = convertView
                }

                // Every item in this mode must be a device entry; the cast throws otherwise.
                val param = items[position] as BluetoothDeviceList.Device
                val icon = view.findViewById<ImageView>(R.id.ic_list_bt_type)
                val text1 = view.findViewById<TextView>(R.id.text1_list_bt)
                val text2 = view.findViewById<TextView>(R.id.text2_list_bt)
                val usages = view.findViewById<ImageView>(R.id.ic_list_bt_option)

                text1.text = param.name

                // A null or unrecognized type falls back to the generic device icon.
                val type = param.type
                icon.setImageResource(
                    if ("handsfree_device" == type) {
                        R.drawable.ic_bt_handsfree
                    } else if ("headphone" == type) {
                        R.drawable.ic_bt_headphone
                    } else if ("loudspeaker" == type) {
                        R.drawable.ic_bt_loudspeaker
                    } else {
                        R.drawable.ic_bt_unknown
                    }
                )

                // The second line appears only on the row whose address equals selected; with
                // selected null, every row hides it.
                val selectedParam = selected as String?
                if (selectedParam != null && selectedParam == param.address)
                    text2.visibility = View.VISIBLE
                else
                    text2.visibility = View.GONE

                // The option icon is visible only for deletable devices, but its listener is
                // replaced on every bind so it always refers to this row's device.
                if (param.deletable)
                    usages.visibility = View.VISIBLE
                else
                    usages.visibility = View.GONE

                usages.setOnClickListener(ClickDispatcher(this, 5, param))
                return view
            }

            else -> {
                val view: View
                val holder: RoomRowHolder

                if (convertView == null) {
                    view = inflater.inflate(layoutResId, null)
                    holder = RoomRowHolder()

                    view.findViewById<CardView>(R.id.cardView)
                    holder.roomName = view.findViewById<TextView>(R.id.text_room_name)
                    holder.modelName = view.findViewById<TextView>(R.id.text_model_name)
                    holder.roomPhoto = view.findViewById<ImageView>(R.id.img_roomphoto)
                    holder.surroundTitle = view.findViewById<TextView>(R.id.text_mc_surround_title)
                    holder.surroundDevice1 =
                        view.findViewById<TextView>(R.id.text_mc_surround_device_1)
                    holder.surroundDevice2 =
                        view.findViewById<TextView>(R.id.text_mc_surround_device_2)
                    holder.surroundDevice3 =
                        view.findViewById<TextView>(R.id.text_mc_surround_device_3)
                    holder.surroundDivider = view.findViewById<View>(R.id.view_mc_surround)
                    // The layout's own text colours are saved once per inflated view. A row that
                    // the warning branch turned red can then get its normal colours back when
                    // rebound with a valid room.
                    holder.roomNameColors = holder.roomName?.textColors
                    holder.modelNameColors = holder.modelName?.textColors

                    view.setTag(holder)
                } else {
                    view = convertView
                    holder = view.tag as RoomRowHolder
                }

                // A row shows device details only when both RoomInfo and its features exist;
                // otherwise it shows the item's warning.
                val roomItem = items[position] as RoomItem
                val roomInfo = roomItem.getRoomInfo()
                val features = roomInfo?.features

                // The holder fields are nullable but are set at inflation, so these !! require the
                // layout to contain every id looked up there.
                val surroundDivider = holder.surroundDivider!!
                val roomName = holder.roomName!!
                val modelName = holder.modelName!!

                if (roomInfo != null && features != null) {
                    roomName.text = roomInfo.getRoomLabel(false)
                    roomName.setTextColor(holder.roomNameColors!!)
                    modelName.setTextColor(holder.modelNameColors!!)

                    // With more than one zone, the model name gets a zone suffix chosen by
                    // zoneIndex. Indexes outside 0 to 3 show the bare model name.
                    if (features.zoneCount > 1) {
                        when (roomInfo.zoneIndex) {
                            // Passes the model name, an opening parenthesis and the zone text,
                            // together with the closing parenthesis, to Helpers.appendToView for
                            // modelName.
                            0 ->
                                Helpers.appendToView(
                                    StringBuilder()
                                        .append(roomInfo.device!!.getDisplayModelName())
                                        .append(" (")
                                        .append(context!!.getString(R.string.text_main)),
                                    ')', modelName
                                )

                            // Zone index 1 uses the zone B text when hasSecondZone is true, and
                            // the zone 2 text otherwise.
                            1 ->
                                Helpers.appendToView(
                                    StringBuilder()
                                        .append(roomInfo.device!!.getDisplayModelName())
                                        .append(" (")
                                        .also { sb ->
                                            if (roomInfo.hasSecondZone()) {
                                                sb.append(context!!.getString(R.string.text_zoneb))
                                            } else {
                                                sb.append(context!!.getString(R.string.text_zone2))
                                            }
                                        },
                                    ')', modelName
                                )

                            2 ->
                                Helpers.appendToView(
                                    StringBuilder()
                                        .append(roomInfo.device!!.getDisplayModelName())
                                        .append(" (")
                                        .append(context!!.getString(R.string.text_zone3)),
                                    ')', modelName
                                )

                            3 ->
                                Helpers.appendToView(
                                    StringBuilder()
                                        .append(roomInfo.device!!.getDisplayModelName())
                                        .append(" (")
                                        .append(context!!.getString(R.string.text_zone4)),
                                    ')', modelName
                                )

                            else -> modelName.text = roomInfo.device!!.getDisplayModelName()
                        }
                    } else {
                        modelName.text = roomInfo.device!!.getDisplayModelName()
                    }

                    // Each option holds the address of a linked device, or null when that link is
                    // absent. When the DeviceCommander in selected knows the address, it is
                    // replaced by that client's room label.
                    var subwooferIp = roomInfo.getOptionValue("slave_subwoofer")
                    var stereoL = roomInfo.getOptionValue("slave_stereopair_l")
                    var stereoR = roomInfo.getOptionValue("slave_stereopair_r")
                    var surroundL = roomInfo.getOptionValue("slave_surround_l")
                    var surroundR = roomInfo.getOptionValue("slave_surround_r")
                    val surroundLR = roomInfo.getOptionValue("slave_surround_lr")

                    // A stereo-pair master takes precedence over every other link type: such a row
                    // lists the pair partner and subwoofer, never surround devices.
                    val isMasterStereo =
                        roomInfo.hasRole("master_stereopair_l") || roomInfo.hasRole(
                            "master_stereopair_r"
                        )

                    // The three device lines are positional, and which link lands on which line
                    // depends on the branch below. Every branch sets or clears all three, which
                    // matters because rows are recycled.
                    val titleTv = holder.surroundTitle!!
                    val tvS3 = holder.surroundDevice3!!
                    val tvS2 = holder.surroundDevice2!!
                    val tvS1 = holder.surroundDevice1!!

                    // Linked devices are listed by room name when known, else by address; red marks a device that is not working
                    if (isMasterStereo) {
                        // The title becomes stereo pair plus subwoofer, and the subwoofer address
                        // is swapped for a room label when selected knows it.
                        if (subwooferIp != null) {
                            titleTv.text =
                                context!!.getString(R.string.text_stereo_pair) + " + " + context.getString(
                                    R.string.text_subwoofer
                                )
                            val client = (selected as DeviceCommander?)?.findClientByIp(subwooferIp)
                            if (client != null) subwooferIp = client.getRoomLabel(false)
                        } else {
                            titleTv.setText(R.string.text_stereo_pair)
                            tvS2.text = ""
                            subwooferIp = null
                        }

                        // The left partner is preferred. If it is absent, the right partner's
                        // address fills the first line instead, coloured by the right entry's
                        // working state.
                        if (stereoL != null) {
                            tvS1.setTextColor(if (roomInfo.isWorkingEntry("slave_stereopair_l")) Color.WHITE else Color.RED)
                            val client = (selected as DeviceCommander?)?.findClientByIp(stereoL)
                            if (client == null)
                                tvS1.text = "+ $stereoL"
                            else
                                tvS1.text = "+ " + client.getRoomLabel(false)
                        } else {
                            tvS1.setTextColor(if (roomInfo.isWorkingEntry("slave_stereopair_r")) Color.WHITE else Color.RED)
                            val client = if (stereoR != null) {
                                (selected as DeviceCommander?)?.findClientByIp(stereoR)
                            } else {
                                null
                            }
                            // stereoL now holds whichever partner is shown, possibly still null,
                            // in which case the first line is cleared.
                            stereoL = stereoR
                            if (client == null) {
                                if (stereoL != null) tvS1.text = "+ $stereoL" else tvS1.text = ""
                            } else {
                                tvS1.text = "+ " + client.getRoomLabel(false)
                            }
                        }

                        // subwooferIp holds either a room label or the raw address here, and its
                        // colour follows the subwoofer entry's working state.
                        if (subwooferIp != null) {
                            tvS2.text = "+ $subwooferIp"
                            tvS2.setTextColor(if (roomInfo.isWorkingEntry("slave_subwoofer")) Color.WHITE else Color.RED)
                        } else {
                            tvS2.text = ""
                        }
                        tvS3.text = ""
                    } else if (surroundL != null || surroundR != null || surroundLR != null) {
                        if (subwooferIp != null) {
                            titleTv.text =
                                context!!.getString(R.string.text_surround) + " + " + context.getString(
                                    R.string.text_subwoofer
                                )
                            val client = (selected as DeviceCommander?)?.findClientByIp(subwooferIp)
                            if (client != null) subwooferIp = client.getRoomLabel(false)
                        } else {
                            titleTv.setText(R.string.text_surround)
                            subwooferIp = null
                        }

                        // Separate left and right links use lines one and two, with the subwoofer
                        // on line three. The combined link uses line one, with the subwoofer on
                        // line two.
                        if (surroundL != null || surroundR != null) {
                            run {
                                tvS1.setTextColor(if (roomInfo.isWorkingEntry("slave_surround_l")) Color.WHITE else Color.RED)
                                val client = if (surroundL != null) {
                                    (selected as DeviceCommander?)?.findClientByIp(surroundL)
                                } else {
                                    null
                                }
                                // A known client replaces the left address with its room label; a
                                // null left link leaves the line empty.
                                if (client != null) {
                                    surroundL = client.getRoomLabel(false)
                                    tvS1.text = "+ $surroundL"
                                } else if (surroundL == null) {
                                    tvS1.text = ""
                                } else {
                                    tvS1.text = "+ $surroundL"
                                }
                            }

                            tvS2.setTextColor(if (roomInfo.isWorkingEntry("slave_surround_r")) Color.WHITE else Color.RED)
                            val client = if (surroundR != null) {
                                (selected as DeviceCommander?)?.findClientByIp(surroundR)
                            } else {
                                null
                            }
                            // Same resolution as the left side: room label if known, raw address
                            // otherwise, empty when the right link is absent.
                            if (client != null) {
                                surroundR = client.getRoomLabel(false)
                                tvS2.text = "+ $surroundR"
                            } else if (surroundR == null) {
                                tvS2.text = ""
                            } else {
                                tvS2.text = "+ $surroundR"
                            }

                            if (subwooferIp != null) {
                                tvS3.text = "+ $subwooferIp"
                                tvS3.setTextColor(if (roomInfo.isWorkingEntry("slave_subwoofer")) Color.WHITE else Color.RED)
                            } else {
                                tvS3.text = ""
                            }
                        } else {
                            // This branch is reached only when surroundLR is non-null, because
                            // both separate links are null here, so the null arm of the lookup
                            // below is never taken.
                            tvS1.setTextColor(if (roomInfo.isWorkingEntry("slave_surround_lr")) Color.WHITE else Color.RED)
                            val client = if (surroundLR != null) {
                                (selected as DeviceCommander?)?.findClientByIp(
                                    surroundLR
                                )
                            } else {
                                null
                            }

                            if (client != null) {
                                tvS1.text = "+ " + client.getRoomLabel(false)
                            } else {
                                tvS1.text = "+ $surroundLR"
                            }

                            if (subwooferIp != null) {
                                tvS2.text = "+ $subwooferIp"
                                tvS2.setTextColor(if (roomInfo.isWorkingEntry("slave_subwoofer")) Color.WHITE else Color.RED)
                            } else {
                                tvS2.text = ""
                            }
                            tvS3.text = ""
                        }
                    } else if (subwooferIp != null) {
                        // A subwoofer with no pair or surround links uses only the first line.
                        titleTv.setText(R.string.text_subwoofer)
                        tvS1.setTextColor(if (roomInfo.isWorkingEntry("slave_subwoofer")) Color.WHITE else Color.RED)
                        val client = (selected as DeviceCommander?)?.findClientByIp(subwooferIp)
                        if (client != null) {
                            tvS1.text = "+ " + client.getRoomLabel(false)
                        } else {
                            tvS1.text = "+ $subwooferIp"
                        }
                        tvS2.text = ""
                        tvS3.text = ""
                    } else {
                        // With no links at all, the title says surround is not set and all three
                        // lines are cleared.
                        titleTv.setText(R.string.text_surround_not_set)
                        tvS1.text = ""
                        tvS2.text = ""
                        tvS3.text = ""
                    }

                    // The shared layout helper is re-initialized on this row's divider view and
                    // refreshed from selected and this room, since one helper instance serves
                    // every row.
                    surroundDivider.visibility = View.VISIBLE
                    (state as SurroundSpeakerLayout).initViews(surroundDivider, false, null)
                    (state as SurroundSpeakerLayout).update(
                        selected as DeviceCommander?,
                        roomInfo
                    )
                } else {
                    // This is the fallback for an item without room details. The surround area
                    // becomes invisible but keeps its space, and both texts stay red until a later
                    // bind restores the saved colours.
                    roomName.text = roomItem.warning
                    roomName.setTextColor(Color.RED)
                    modelName.setText(R.string.text_warning_not_found)
                    modelName.setTextColor(Color.RED)
                    surroundDivider.visibility = View.INVISIBLE
                }

                // The photo index comes from the room's input map for its zone. The item's default
                // is used when room details or the map are missing.
                val inputMap = roomInfo?.inputMap
                val imageId = if (roomInfo != null && inputMap != null) {
                    inputMap.getZoneValue(roomInfo.zoneIndex)
                } else {
                    roomItem.defaultImage
                }

                // imageBase and the index are summed into one value, which Checks.loadRoomBitmap
                // resolves; its third argument is true only when the index is 64.
                val resId = roomItem.imageBase + imageId
                val bitmap = Checks.loadRoomBitmap(context, resId, imageId == 64)

                val roomPhoto = holder.roomPhoto!!
                // A null bitmap falls back to the bundled default room image.
                if (bitmap != null) {
                    roomPhoto.setImageBitmap(bitmap)
                } else {
                    roomPhoto.setImageResource(R.drawable.img_room_00)
                }

                // Clears any animation still attached to a recycled row before it is returned.
                view.clearAnimation()
                return view
            }
        }
    }

    /** The child views of one room row (room list mode), kept in the row's tag. */
    class RoomRowHolder {
        /**
         * All fields are filled once when a row is inflated, and getView dereferences them with !!
         * on each bind.
         */
        var roomName: TextView? = null
        var modelName: TextView? = null
        var roomPhoto: ImageView? = null
        var surroundTitle: TextView? = null
        var surroundDevice1: TextView? = null
        var surroundDevice2: TextView? = null
        var surroundDevice3: TextView? = null
        var surroundDivider: View? = null
        /**
         * The colour lists the layout defined, used to undo the red warning colours on rebind.
         */
        var roomNameColors: ColorStateList? = null
        var modelNameColors: ColorStateList? = null
    }

    /**
     * Values accepted for mode; getView binds any value other than MODE_ALARMS or MODE_BLUETOOTH
     * as a room row.
     */
    companion object {
        const val MODE_ALARMS: Int = 0
        const val MODE_BLUETOOTH: Int = 1
        const val MODE_ROOMLIST: Int = 2
    }
}
