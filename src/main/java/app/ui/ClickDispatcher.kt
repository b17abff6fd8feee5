/*
 * Routes a view click to one of several actions, chosen by an integer fixed at construction:
 * opening a link, copying a picked time into a settings dialog, setting a device clock, offering a
 * playlist dialog, showing a forget-device menu, building an input-picker grid, or opening a link
 * again. Each action casts the two stored objects to the types its branch expects. The branch
 * number and the objects passed in must therefore match, or the cast throws ClassCastException.
 * Nothing is kept between clicks, and each call works only from the stored objects.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.BaseAdapter
import android.widget.PopupMenu
import app.adapters.GridMenuAdapter
import app.adapters.ListItemAdapter
import app.adapters.MultiModeRowAdapter
import app.adapters.SourceGridAdapter
import app.albumart.LocalBrowseCursorAdapter
import app.alexa.InputTable
import app.browse.PlaylistMembersFragment
import app.listeners.AppPickListener
import app.model.BluetoothDeviceList.Device as CommandParam
import app.parser.ResponseParser
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.settings.Helpers
import com.google.android.material.timepicker.MaterialTimePicker
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import java.util.Calendar

/**
 * Click listener that dispatches on [viewStatePiece] to one of several handlers.
 */
class ClickDispatcher : View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 6 each have their own handling, and any other value
     * opens a link.
     */
    val viewStatePiece: Int
    /**
     * The meaning of this object depends on the branch: for example, it is a MaterialTimePicker in
     * branch 1 but an AlarmSleepFragment in branch 2.
     */
    val previousObj: Any
    /**
     * Branch 4 is the only one that casts this to a nullable String, so it is the only branch that
     * accepts null here.
     */
    val controller: Any?

    constructor(previousObj: BaseAdapter, controller: String?, viewStatePiece: Int) {
        this.viewStatePiece = viewStatePiece
        this.previousObj = previousObj
        this.controller = controller
    }

    constructor(controller: Any, viewStatePiece: Int, previousObj: Any) {
        this.viewStatePiece = viewStatePiece
        this.controller = controller
        this.previousObj = previousObj
    }

    override fun onClick(view: View) {
        when (viewStatePiece) {
            0 -> {
                val line: String = controller as String
                val adapter: AccountManageFragment = previousObj as AccountManageFragment
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                // The VIEW intent is built here, but its data is not set in this branch;
                // setDataAndStart receives the link and the intent, passed twice.
                Helpers.setDataAndStart(line, intent, adapter, intent)
            }
            1 -> {
                val adapter: AlarmSettingsDialog = controller as AlarmSettingsDialog
                val holder: MaterialTimePicker = previousObj as MaterialTimePicker
                // Marks the dialog's time as edited and stores the picked hour and minute before
                // the display text is built.
                adapter.isTimeChanged = true
                adapter.hour = holder.hour
                adapter.minute = holder.minute
                // Zero-pads both parts: hour 7 and minute 5 give "07:05" in timeText, and
                // timeValue becomes "0705".
                val sb = StringBuilder()
                if (holder.hour < 10) {
                    sb.append("0")
                }
                sb.append(holder.hour)
                sb.append(":")
                if (holder.minute < 10) {
                    sb.append("0")
                }
                sb.append(holder.minute)
                adapter.timeText!!.text = sb.toString()
                val time = sb.toString()
                adapter.timeValue = time.replace(":", "")
            }
            2 -> {
                val adapter: MaterialTimePicker = controller as MaterialTimePicker
                val holder: AlarmSleepFragment = previousObj as AlarmSleepFragment
                // Takes today's date in the default time zone, sets the picked hour and minute and
                // clears the seconds, so the clock is set to that time on the current day.
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, adapter.hour)
                calendar.set(Calendar.MINUTE, adapter.minute)
                calendar.set(Calendar.SECOND, 0)
                holder.isTimeSet = true
                val deviceMgr = holder.deviceManager!!
                val deviceId = holder.deviceId
                val zone = holder.zone
                deviceMgr.clientManager.setClockDateTime(deviceId, zone, calendar)
            }
            // Same clock update as branch 2, but for the room settings screen.
            3 -> {
                val adapter: MaterialTimePicker = controller as MaterialTimePicker
                val holder: RoomSettingsFragment = previousObj as RoomSettingsFragment
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, adapter.hour)
                calendar.set(Calendar.MINUTE, adapter.minute)
                calendar.set(Calendar.SECOND, 0)
                holder.isTimeSet = true
                val deviceMgr = holder.deviceManager!!
                val deviceId = holder.deviceId
                val zone = holder.zone
                deviceMgr.clientManager.setClockDateTime(deviceId, zone, calendar)
            }
            4 -> {
                val adapter: LocalBrowseCursorAdapter = previousObj as LocalBrowseCursorAdapter
                val line: String? = controller as String?
                val fragment = (adapter.context as MainActivity).supportFragmentManager
                    .findFragmentById(R.id.layout_fragment_child)
                // The dialog is offered only while the child container holds a
                // PlaylistMembersFragment; any other fragment, or an empty container, makes the
                // click do nothing.
                if (fragment != null && fragment is PlaylistMembersFragment) {
                    val playlistId = fragment.contentsId
                    val playlistName = fragment.contentsTitle
                    ResponseParser.showListDialog(adapter.context, playlistId, playlistName, true, line)
                }
            }
            5 -> {
                val holder: ListItemAdapter = controller as ListItemAdapter
                val adapter: CommandParam = previousObj as CommandParam
                // With no listener there is no menu. A listener that is not a BluetoothSettingFragment
                // throws on the cast below.
                val listener = holder.state
                if (listener != null) {
                    val fragment = listener as BluetoothSettingFragment
                    // Only the option icon opens the menu; clicks on other views sharing this
                    // listener are ignored.
                    if (view.id == R.id.ic_list_bt_option) {
                        val menu = PopupMenu(fragment.context, view)
                        // The single item has id 0; ForgetDeviceMenuListener receives the fragment
                        // and this row's device.
                        menu.menu.add(0, 0, 0, fragment.getString(R.string.text_forget_device))
                        menu.setOnMenuItemClickListener(ForgetDeviceMenuListener(fragment, adapter))
                        menu.show()
                    }
                }
            }
            6 -> {
                val holder: SourceGridAdapter = previousObj as SourceGridAdapter
                val adapter: String = controller as String
                val listener = holder.extra
                // A null extra makes the click do nothing; a non-null one must be an
                // EditSourceFragment.
                if (listener != null) {
                    val fragment = listener as EditSourceFragment
                    val dialog = AlertDialogFragment(fragment.context)
                    val room = fragment.room!!
                    val title = room.getInputName(adapter)!!
                    dialog.setTitle(title)
                    val gridView = HeightFixableGridView(fragment.context)
                    gridView.heightFixed = true
                    gridView.setSelector(R.color.transparent)
                    val spacing = fragment.resources.getDimension(R.dimen.general_2).toInt()
                    gridView.setPadding(spacing, 0, spacing, 0)
                    gridView.horizontalSpacing = spacing
                    gridView.verticalSpacing = spacing
                    gridView.numColumns = 4
                    // Example: if inputIds holds three ids and InputTable.indexOf returns -1 for
                    // one of them, the grid shows the other two in their original order.
                    val inputIds = InputTable.inputIds
                    val list = ArrayList<Any>()
                    val size = inputIds.size
                    for (i in 0 until size) {
                        // Only offer inputs that the table knows.
                        if (InputTable.indexOf((inputIds[i] as Number).toInt()) >= 0) {
                            list.add(inputIds[i])
                        }
                    }
                    // The item listener and the grid adapter share the same filtered list, so a
                    // tapped position maps to the id shown at that position.
                    gridView.onItemClickListener = AppPickListener(list, fragment, adapter, dialog)
                    gridView.adapter = GridMenuAdapter(fragment.requireActivity(), R.layout.row_gridview, list, 2)
                    dialog.setView(gridView)
                    dialog.setNeutralButton(R.string.text_clear, DialogClickListener2(fragment, 29, adapter))
                    dialog.setNegativeButton(R.string.text_cancel, CancelClickListener(11))
                    dialog.show(fragment.childFragmentManager, "")
                    // Set only after show(), and only on this path; when extra is null,
                    // dialogShown is left unchanged.
                    fragment.dialogShown = true
                }
            }
            else -> {
                // Any branch number other than 0 to 6 lands here: controller is parsed as a URI
                // and opened with a VIEW intent from the row adapter's context.
                val line: String = controller as String
                val handler: MultiModeRowAdapter = previousObj as MultiModeRowAdapter
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(line)
                handler.context.startActivity(intent)
            }
        }
    }
}
