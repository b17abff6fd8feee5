/*
 * Shows a zone's tuner presets in a list and acts on taps in one of three modes set by the
 * fragment arguments: recalling the preset on the device, filling in an alarm's source, or filling
 * in a routine's pending source. onCreate reads the mode and band, and onCreateView builds the
 * adapter over the presets list. onStart asks the device for presets, then refreshPresets copies
 * the zone's cached list into that same ArrayList and notifies the adapter. Long presses open an
 * options dialog whose items depend on the actions the zone reports for the band. List positions
 * are zero-based, and every preset number passed on to the device, dialogs or routine is position
 * plus one.
 */
package app.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.adapters.PresetAdapter
import app.adapters.PresetListListener
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.QueueFragment
import app.model.CachedEntry
import app.model.ServiceNameCache
import app.reporting.LocationPrefs
import app.galrerix.GalreRixSourcePagerFragment
import app.galrerix.RoutineEditFragment
import app.search.AlertDialogFragment
import app.settings.Helpers
import app.ui.AlarmSettingsDialog
import app.ui.AlarmSourceFragment2
import com.dalratix.av.musiccastcontroller.R
import app.util.StringUtils

class PresetListFragment2 : QueueFragment(), View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PresetListListener {
    var rootView: View? = null

    var tracker: AnalyticsHelper? = null

    /**
     * True when opened from alarm settings; it locks the adapter, makes long presses do nothing
     * and sends taps to AlarmSettingsDialog.
     */
    var isAlarmSetting: Boolean = false
    /**
     * True when opened for routine editing; it makes the adapter read-only, makes long presses do
     * nothing and sends taps to RoutineEditFragment.
     */
    var isEditGalreRix: Boolean = false

    /**
     * Backing list held by reference by the adapter and created in onCreateView, so refreshPresets
     * and the click handlers can only run after onCreateView.
     */
    var presets: ArrayList<CachedEntry>? = null

    var adapter: PresetAdapter? = null

    var listView: ListView? = null

    /**
     * Band key from the arguments, such as "am", "fm" or "dab"; it picks the per-band list in
     * separate mode and is the band checked by hasEntry for the move and clear options.
     */
    var band: String? = null


    /**
     * Rename is always offered, while delete and sort are added only when the zone reports "clear"
     * or "move" for this band. The item list therefore varies, and it is passed together with the
     * 1-based preset number to TunerPresetItemClickListener, which maps the chosen item back to an
     * action.
     */
    fun showOptionsDialog(num: Int, preset_name: String, cachedEntry: CachedEntry) {
        val dialogFragment = AlertDialogFragment(context)
        dialogFragment.setTitle(R.string.text_option)
        val arrayList = ArrayList<String>()
        arrayList.add(getString(R.string.text_favorites_rename))
        if (currentZone!!.hasEntry(band, "clear")) {
            arrayList.add(getString(R.string.text_favorites_delete))
        }
        if (currentZone!!.hasEntry(band, "move")) {
            arrayList.add(getString(R.string.text_favorites_sort))
        }
        dialogFragment.setListItems(arrayList, TunerPresetItemClickListener(arrayList, this, num, preset_name, cachedEntry, dialogFragment))
        dialogFragment.show(parentFragmentManager, "")
    }

    /**
     * Does nothing without a controller, a zone and tuner features. In separate mode with a band
     * other than am, fm or dab, no cache is chosen and the list is left as it was.
     */
    fun refreshPresets() {
        if (deviceController != null) {
            if (currentZone != null && currentZone!!.features!!.tuner != null) {
                // Separate mode keeps one preset list per band, otherwise a single common list
                val serviceNameCache: ServiceNameCache? = if ("separate" == currentZone!!.features!!.tuner.pending?.message) {
                    if ("am" == band) currentZone!!.amList else if ("fm" == band) currentZone!!.fmList else if ("dab" == band) currentZone!!.dabList else null
                } else {
                    currentZone!!.commonList
                }
                if (serviceNameCache != null) {
                    // Clearing and refilling in place keeps the adapter's reference to this same
                    // list valid, so notifyDataSetChanged shows the new entries.
                    presets!!.clear()
                    for (cachedEntry in serviceNameCache.entries) {
                        presets!!.add(cachedEntry as CachedEntry)
                    }
                    (adapter as BaseAdapter).notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // With no arguments, band stays null and both mode flags stay false, which means normal
        // recall mode.
        if (getArguments() != null) {
            this.band = getArguments()?.getString("band", null)
            this.isAlarmSetting = getArguments()?.getBoolean("is_alarm_setting", false) as Boolean
            this.isEditGalreRix = getArguments()?.getBoolean("is_edit_room_preset", false) as Boolean
        }
        // Created here because onItemClick logs every named-entry tap through this helper.
        tracker = AnalyticsHelper(requireActivity(), 19)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        rootView = layoutInflater.inflate(R.layout.fragment_listview, viewGroup, false)
        ViewUtils.setSize(rootView, -1, -1)
        (rootView?.findViewById(R.id.btn_back) as ImageView).setOnClickListener(this as View.OnClickListener)
        // Visibility 8 is View.GONE, so the list header and the empty-state text are removed from
        // the layout.
        rootView!!.findViewById<View>(R.id.layout_list_header).visibility = 8
        rootView!!.findViewById<TextView>(R.id.text_listbrowse_no_contents).visibility = 8
        presets = ArrayList<CachedEntry>()
        // The adapter copies the mode flags set in onCreate, so onCreate must run before this;
        // band is handed to it as lastAction.
        adapter = PresetAdapter(requireActivity(), R.layout.row_list_preset, presets!!, 1)
        adapter!!.listener = this
        adapter!!.isLocked = this.isAlarmSetting
        adapter!!.isReadOnly = this.isEditGalreRix
        adapter!!.lastAction = this.band
        listView = rootView?.findViewById(R.id.listView1) as ListView
        listView!!.adapter = adapter
        listView!!.onItemClickListener = this
        listView!!.onItemLongClickListener = this
        return rootView
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * In alarm or routine mode, the room is looked up by zone number and control URL and presets
     * are requested through explicit command codes. In normal mode the controller's own
     * tuner-preset request is used instead. refreshPresets then runs at once with whatever is
     * already cached.
     */
    override fun onStart() {
        super.onStart()
        // Set before refreshPresets notifies the adapter, so rows are rebuilt against the current
        // zone.
        adapter!!.presetStore = currentZone
        if (this.isAlarmSetting || this.isEditGalreRix) {
            val controller = getDeviceController()
            var roomStatus = controller.clientManager.getRoomByKey(this.zoneNum, this.controlUrl)
            // Requests are sent only if the room has tuner features and lists at least one band
            // name.
            if (roomStatus?.features?.tuner != null && roomStatus!!.features!!.tuner.names.size > 0) {
                LocationPrefs.checkMessage("getTunerPreset " + roomStatus.features!!.tuner.pending?.message)
                // "common" sends a single request; any other mode value sends one request per band
                // the room lists, so a room listing only fm sends just the fm request.
                if ("common" == roomStatus.features!!.tuner.pending?.message) {
                    controller.sendCommand(16385, this.zoneNum, this.controlUrl)
                } else {
                    if (roomStatus.features!!.tuner.names.contains("am")) {
                        controller.sendCommand(16396, this.zoneNum, this.controlUrl)
                    }
                    if (roomStatus.features!!.tuner.names.contains("fm")) {
                        controller.sendCommand(16397, this.zoneNum, this.controlUrl)
                    }
                    if (roomStatus.features!!.tuner.names.contains("dab")) {
                        controller.sendCommand(16398, this.zoneNum, this.controlUrl)
                    }
                }
            }
        } else {
            getDeviceController().requestTunerPresets()
        }
        refreshPresets()
    }

    override fun onClick(view: View) {
        view.id
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View, number: Int, j: Long) {
        val cachedEntry: CachedEntry = presets!![number] as CachedEntry
        // Entries named "unknown" are ignored completely, so such slots are never logged, recalled
        // or picked.
        if ("unknown" != cachedEntry.name) {
            Integer.toString(number)
            val zoneName = currentZone!!.device!!.getDisplayModelName()
            val key = cachedEntry.name
            (tracker as AnalyticsHelper).logFavorite("tuner", key, zoneName)
            if (this.isAlarmSetting) {
                if (getContext() != null) {
                    var alarmSettingsDialog: AlarmSettingsDialog? = requireActivity().supportFragmentManager.findFragmentByTag("AlarmSettingsFragment") as AlarmSettingsDialog?
                    var alarmSourceFragment2: AlarmSourceFragment2? = requireActivity().supportFragmentManager.findFragmentByTag("AlarmSourcePagerFragment") as AlarmSourceFragment2?
                    if (alarmSettingsDialog != null) {
                        var tunerKey: String? = key
                        // Outside separate mode, the key becomes tuner_common. In separate mode,
                        // only am, fm or dab keys update the dialog; other keys leave it
                        // unchanged.
                        if ("separate" != currentZone!!.features!!.tuner.pending?.message) {
                            tunerKey = "tuner_common"
                        }
                        // Example: tapping the third row, position 2, stores preset number 3.
                        val num2 = number + 1
                        if ("tuner_common" == tunerKey || "am" == tunerKey || "fm" == tunerKey || "dab" == tunerKey) {
                            alarmSettingsDialog!!.changed = true
                            alarmSettingsDialog!!.playbackType = "preset"
                            alarmSettingsDialog!!.presetType = tunerKey
                            alarmSettingsDialog!!.presetNumber = num2
                            alarmSettingsDialog!!.netusbInput = null
                            alarmSettingsDialog!!.tunerBand = key
                            alarmSettingsDialog!!.showTunerLabel(cachedEntry.band, key)
                            alarmSettingsDialog!!.refreshOkState()
                        }
                        // The picker is dismissed whenever the alarm dialog was found, even if the
                        // key matched none of the accepted values.
                        if (alarmSourceFragment2 != null) {
                            alarmSourceFragment2!!.dismiss()
                        }
                    }
                }
            } else if (this.isEditGalreRix) {
                if (getContext() != null) {
                    var routineEditFragment: RoutineEditFragment? = requireActivity().supportFragmentManager.findFragmentByTag("EditGalreRixFragment") as RoutineEditFragment?
                    var galreRixSourcePagerFragment: GalreRixSourcePagerFragment? = requireActivity().supportFragmentManager.findFragmentByTag("GalreRixSourcePagerFragment") as GalreRixSourcePagerFragment?
                    if (routineEditFragment != null) {
                        var tunerKey2: String? = key
                        if ("separate" != currentZone!!.features!!.tuner.pending?.message) {
                            tunerKey2 = "tuner_common"
                        }
                        val num3 = number + 1
                        // Clears values from an earlier pick before one pending field is set from
                        // the key.
                        routineEditFragment!!.clearPending()
                        // The field that receives the preset number is chosen by the key; a key
                        // matching none of the four sets no field.
                        when (tunerKey2) {
                            "tuner_common" -> routineEditFragment!!.pendingRoom = num3
                            "am" -> routineEditFragment!!.pendingSource = num3
                            "fm" -> routineEditFragment!!.pendingVolume = num3
                            "dab" -> routineEditFragment!!.pendingMute = num3
                        }
                        // Resolve a display label: user-defined name, then entry label, then cached service name or frequency
                        val sharedPreferences = routineEditFragment!!.requireActivity().getSharedPreferences("tuner_info_cache.dat", 0)
                        var str2: String? = null
                        // User-edited names stored per band in tuner_info_cache.dat come first,
                        // and only am, fm and dab keys look them up.
                        when (key) {
                            "am", "fm" -> {
                                str2 = Helpers.getIndexedPref("rds_program_service_user", cachedEntry.band, sharedPreferences, null)
                                if (str2 != null && str2.length > 0) {
                                    routineEditFragment!!.pendingRoomId = str2
                                }
                            }
                            "dab" -> {
                                str2 = Helpers.getIndexedPref("dab_service_label_user", cachedEntry.band, sharedPreferences, null)
                                if (str2 != null && str2.length > 0) {
                                    routineEditFragment!!.pendingRoomId = str2
                                }
                            }
                        }
                        // If no user name was found, the entry's own label is used next, then a
                        // text built from the band value.
                        if (routineEditFragment!!.pendingRoomId.isNullOrEmpty()) {
                            val str3: String? = cachedEntry.label
                            if (str3 != null && str3.length > 0) {
                                routineEditFragment!!.pendingRoomId = str3
                            } else {
                                if ("am" == key) {
                                    routineEditFragment!!.pendingRoomId = Helpers.concatIndexedKey("AM ", cachedEntry.band, " kHz")
                                } else if ("fm" == key) {
                                    var str4 = ""
                                    // The RDS program service name is used only when the routine's
                                    // device lists "rds" among its tuner names and a non-empty
                                    // name is cached.
                                    if (routineEditFragment!!.routine!!.device!!.features!!.tuner.names.contains("rds")) {
                                        val programService: String? = Helpers.getIndexedPref("rds_program_service", cachedEntry.band, sharedPreferences, null)
                                        if (programService != null && programService.length > 0) {
                                            str4 = programService
                                        }
                                    }
                                    // Example: a band value of 87500 with no RDS name gives "FM
                                    // 87.5 MHz".
                                    routineEditFragment!!.pendingRoomId = if (str4.length > 0) str4 else "FM " + cachedEntry.band / 1000.0f + " MHz"
                                } else if ("dab" == key) {
                                    var str5: String? = Helpers.getIndexedPref("dab_service_label", cachedEntry.band, sharedPreferences, null)
                                    // A missing or empty cached DAB label falls back to the band
                                    // formatted with a "DAB " prefix.
                                    if (str5 == null || str5.length <= 0) {
                                        str5 = StringUtils.formatWithPrefix("DAB ", cachedEntry.band)
                                    }
                                    routineEditFragment!!.pendingRoomId = str5
                                } else {
                                    // Any other key leaves the routine with an empty source label.
                                    var str6: String? = ""
                                    routineEditFragment!!.pendingRoomId = str6
                                }
                            }
                        }
                        (routineEditFragment!!.binding.textRoutineSource as TextView).text = routineEditFragment!!.pendingRoomId
                        // Called after the source text is shown, so the done button reflects the
                        // new pending values.
                        routineEditFragment!!.refreshDoneButton()
                        if (galreRixSourcePagerFragment != null) {
                            galreRixSourcePagerFragment!!.dismiss()
                        }
                    }
                }
            } else {
                // Recall the preset on the device
                if ("separate" == currentZone!!.features!!.tuner.pending?.message) {
                    // In separate mode each band has its own recall command. A key other than am,
                    // fm or dab sends nothing here but still triggers the now-playing refresh
                    // below.
                    if ("am" == key) {
                        getDeviceController().sendRequest(this.controlUrl, 16390, this.zoneNum, number + 1)
                    } else if ("fm" == key) {
                        getDeviceController().sendRequest(this.controlUrl, 16391, this.zoneNum, number + 1)
                    } else if ("dab" == key) {
                        getDeviceController().sendRequest(this.controlUrl, 16392, this.zoneNum, number + 1)
                    }
                } else {
                    // Common mode recalls through a single command, whatever the entry's key.
                    getDeviceController().sendRequest(this.controlUrl, 16399, this.zoneNum, number + 1)
                }
                refreshNowPlaying(true)
            }
        }
    }

    /**
     * In alarm or routine mode, long presses are taken without action. Otherwise, options open
     * only for named entries when the zone allows move or clear on this band. Returning true in
     * every case marks the long press as handled.
     */
    override fun onItemLongClick(adapterView: AdapterView<*>?, view: View, number: Int, j: Long): Boolean {
        if (this.isAlarmSetting || this.isEditGalreRix) {
            return true
        }
        val presetName = presets!![number] as CachedEntry
        if ("unknown" != (presetName as CachedEntry).name && (currentZone!!.hasEntry(band, "move") || currentZone!!.hasEntry(band, "clear"))
        ) {
            showOptionsDialog(
                number + 1,
                view.findViewById<TextView>(R.id.text_preset_title).text.toString(),
                presetName as CachedEntry
            )
        }
        return true
    }

    companion object {
        const val MODE_NORMAL: Int = 0
    }
}
