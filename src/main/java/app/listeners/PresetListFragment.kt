/*
 * Lists the current zone's presets and acts on a tapped one in one of three modes chosen by the
 * arguments: picking an alarm source, picking a preset for a routine being edited, or playing the
 * preset on the zone. onCreate reads the mode flags, and onCreateView builds the list and marks
 * the adapter locked or read-only to match. onStart asks the device for presets, then fills the
 * list from the zone's remote data through refreshPresets. In the two picking modes a tap writes
 * the choice into another dialog, found by fragment tag, and closes the source pager. In play mode
 * a tap starts the preset, first asking before a non-empty play queue is cleared. A long press
 * opens a menu built from the zone's supported history actions and the preset's flag bits.
 */
package app.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.adapters.AdapterListener
import app.adapters.PresetAdapter
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.QueueFragment
import app.model.KeyValue
import app.galrerix.GalreRixSourcePagerFragment
import app.galrerix.RoutineEditFragment
import app.search.AlertDialogFragment
import app.ui.DismissListener
import app.ui.AlarmSettingsDialog
import app.ui.AlarmSourceFragment2
import com.dalratix.av.musiccastcontroller.R

class PresetListFragment : QueueFragment(), View.OnClickListener,
    AdapterListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    // When both flags are set, alarm mode wins, because every branch tests it first.
    var isAlarmSetting = false
    var isEditGalreRix = false

    // Rows shown by the adapter. refreshPresets replaces their contents, and a row's position plus
    // one is the preset number sent or stored on a tap.
    @JvmField
    var presets: ArrayList<KeyValue>? = null
    var adapter: PresetAdapter? = null
    var listView: ListView? = null
    var rootView: View? = null
    var commandSender: AnalyticsHelper? = null

    override fun onCreate(inst: Bundle?) {
        super.onCreate(inst)
        var args = getArguments()
        if (args != null) {
            isAlarmSetting = args.getBoolean("is_alarm_setting", false)
            isEditGalreRix = args.getBoolean("is_edit_room_preset", false)
        }
        commandSender = AnalyticsHelper(requireActivity(), 19)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, inst: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_listview, container, false)
        ViewUtils.applyLayoutSize(rootView, -1, -1)

        val back = rootView!!.findViewById<View>(R.id.btn_back) as ImageView
        back.setOnClickListener(this)

        rootView!!.findViewById<View>(R.id.layout_list_header).setVisibility(View.GONE)
        (rootView!!.findViewById<View>(R.id.text_listbrowse_no_contents) as TextView).setVisibility(View.GONE)

        presets = ArrayList()
        adapter = PresetAdapter(requireActivity(), R.layout.row_list_preset, presets!!, 0)
        adapter!!.listener = this

        // Alarm mode locks the adapter and routine-edit mode makes it read-only. Both flags are
        // set in onCreate, which runs before this.
        adapter!!.isLocked = isAlarmSetting
        adapter!!.isReadOnly = isEditGalreRix

        listView = rootView!!.findViewById<View>(R.id.listView1) as ListView
        listView!!.setAdapter(adapter)
        listView!!.setOnItemClickListener(this)
        listView!!.setOnItemLongClickListener(this)

        return rootView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        adapter!!.presetStore = currentZone

        // In alarm mode the adapter is also given the input ids the zone supports; getOrNull
        // leaves them unset when zoneIndex is out of range. Alarm and edit modes address the zone
        // by number and control URL, while play mode uses the other request form.
        if (isAlarmSetting) {
            var zone = currentZone
            if (zone != null) {
                var features = zone.features
                if (features != null) {
                    var zoneInfo = features.zones.getOrNull(zone.zoneIndex)
                    if (zoneInfo != null) {
                        adapter!!.activeIds = zoneInfo.inputList
                    }
                }
            }
            deviceController.sendCommand(0x5001, zoneNum, controlUrl)
        } else if (!isEditGalreRix) {
            deviceController.sendGet(0x5001, null)
        } else {
            deviceController.sendCommand(0x5001, zoneNum, controlUrl)
        }
        // Fills the list from whatever the zone already holds, without waiting for replies to the
        // requests above.
        refreshPresets()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> {}
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val preset = presets!!.get(position)
        var item = preset.key
        // Rows keyed "unknown" do nothing on tap.
        if ("unknown" != item) {
            position.toString()
            var deviceId = currentZone!!.device!!.getDisplayModelName()
            commandSender!!.logFavorite("net", item, deviceId)
            var displayName = preset.value
            var dialog: DialogFragment? = null
            // In alarm mode the tapped input must be in the zone's input list and the alarm
            // settings dialog must exist. Otherwise the tap is dropped and nothing is closed.
            if (isAlarmSetting) {
                val zone = currentZone
                val ids = zone!!.features!!.zones[zone.zoneIndex].inputList
                if (!ids.contains(item)) {
                    return
                }
                if (getContext() == null) {
                    return
                }
                val alarmsDialog = requireActivity()
                    .supportFragmentManager
                    .findFragmentByTag("AlarmSettingsFragment") as AlarmSettingsDialog?
                dialog = requireActivity()
                    .supportFragmentManager
                    .findFragmentByTag("AlarmSourcePagerFragment") as AlarmSourceFragment2?
                if (alarmsDialog != null) {
                    alarmsDialog.changed = true
                    alarmsDialog.playbackType = "preset"
                    alarmsDialog.presetType = "netusb"
                    // Stored one-based, so the third row gives preset 3.
                    alarmsDialog.presetNumber = (position + 1)
                    alarmsDialog.netusbInput = item
                    alarmsDialog.tunerBand = null
                    var sourceView = alarmsDialog.sourceText!!
                    var dialogZone = alarmsDialog.currentZone!!
                    // The source line shows the preset name, followed in parentheses by the zone's
                    // translated name for its input.
                    sourceView.setText(displayName + " (" + dialogZone.getTranslatedName(item) + ")")
                    alarmsDialog.refreshOkState()
                } else {
                    return
                }
            } else if (!isEditGalreRix) {
                val zone = currentZone
                // In play mode, a non-empty play queue makes the user confirm first, and the
                // confirm listener carries on with this position. Otherwise the preset is recalled
                // at once, one-based.
                if (zone!!.hasPlayQueueItems()) {
                    var confirmDialog = AlertDialogFragment(getContext())
                    confirmDialog.setTitle(presets!!.get(position).value)
                    confirmDialog.setMessage(getString(R.string.text_confirm_clear_play_queue))
                    confirmDialog.setPositiveButton(
                        R.string.text_yes,
                        ConfirmDialogClickListener(this, position, 1)
                    )
                    confirmDialog.setNegativeButton(
                        R.string.text_no,
                        DismissListener(29)
                    )
                    confirmDialog.show(getChildFragmentManager(), "")
                } else {
                    dmcServiceConnection.updateDeviceSelection(currentZone, false)
                    deviceController.sendRequest(
                        controlUrl,
                        0x5009, zoneNum, (position + 1)
                    )
                }
            } else {
                // Routine-edit mode mirrors alarm mode: earlier pending choices are cleared, the
                // one-based preset number and its label are stored on the edit dialog, and its
                // done button is refreshed.
                if (getContext() == null) {
                    return
                }
                val editDialog = requireActivity()
                    .supportFragmentManager
                    .findFragmentByTag("EditGalreRixFragment") as RoutineEditFragment?
                dialog = requireActivity()
                    .supportFragmentManager
                    .findFragmentByTag("GalreRixSourcePagerFragment") as GalreRixSourcePagerFragment?
                if (editDialog != null) {
                    editDialog.clearPending()
                    editDialog.pendingPreset = (position + 1)
                    var b = StringBuilder()
                    b.append(displayName)
                    b.append(" (")
                    b.append(
                        editDialog.routine!!.device?.getTranslatedName(item)
                    )
                    b.append(')')
                    editDialog.pendingRoomId = b.toString()
                    (editDialog.binding.textRoutineSource as TextView).text = editDialog.pendingRoomId
                    editDialog.refreshDoneButton()
                } else {
                    return
                }
            }
            // Only the picking modes set dialog, so play mode never dismisses anything here.
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    // Returning true consumes every long press, even when no menu opens. The menu opens only in
    // play mode, for known rows, and only when the zone reports "move" or "clear" support.
    override fun onItemLongClick(parent: AdapterView<*>?, view: View, pos: Int, id: Long): Boolean {
        if (!isAlarmSetting && !isEditGalreRix) {
            if ("unknown" != presets!!.get(pos).key) {
                if (currentZone!!.remote?.history?.contains("move") == true || currentZone!!.remote?.history?.contains("clear") == true) {
                    showItemMenu(pos)
                }
            }
        }
        return true
    }

    // Labels are added in a fixed order: delete and sort depend on the zone's history actions, and
    // the rest depend on bits of the preset's kind. For example, with only "clear" supported and a
    // kind holding the play-now and add-to-queue bits, the menu lists delete, play now and add to
    // queue. The listener receives the same label list and the row index.
    fun showItemMenu(index: Int) {
        val dialog = AlertDialogFragment(getContext())
        val item = presets!!.get(index)
        dialog.setTitle(item.value)
        val labels = ArrayList<String>()
        val kind = item.kind
        if (currentZone!!.remote?.history?.contains("clear") == true) {
            labels.add(getString(R.string.text_favorites_delete))
        }
        if (currentZone!!.remote?.history?.contains("move") == true) {
            labels.add(getString(R.string.text_favorites_sort))
        }
        if ((FeatureFlags.PLAY_NOW and kind) > 0) {
            labels.add(getString(R.string.text_play_now))
        }
        if ((FeatureFlags.PLAY_NEXT and kind) > 0) {
            labels.add(getString(R.string.text_play_next))
        }
        if ((FeatureFlags.ADD_TO_QUEUE and kind) > 0) {
            labels.add(getString(R.string.text_add_to_play_queue))
        }
        if ((FeatureFlags.ADD_TO_PLAYLIST and kind) > 0) {
            labels.add(getString(R.string.text_add_to_musiccast_playlist))
        }
        val listener = OptionItemClickListener(labels, this, index, dialog, 0)
        dialog.setListItems(labels, listener)
        dialog.show(getChildFragmentManager(), "")
    }

    // Does nothing when there is no zone or no remote data, so the list keeps its previous rows.
    fun refreshPresets() {
        val store = currentZone
        if (store != null) {
            val remote = store.remote
            if (remote != null) {
                presets!!.clear()
                remote.presets.forEach { presets!!.add(it as KeyValue) }
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    companion object {
        @JvmField
        val noneValue = 0
    }
}
