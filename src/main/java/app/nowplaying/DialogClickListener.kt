/*
 * Serves clicks for several dialogs through one listener. The constructor stores a case number and
 * three untyped values, and onClick casts those values back to the types that case expects before
 * acting. The cases cover renaming a tuner station, editing a routine's name and icon, renaming
 * the device, choosing the start screen, choosing the app language, picking a Disklavier IP
 * address, setting a launch URL and renaming a room zone. Whoever creates the listener must pass
 * the values in the order and types its case casts to, or onClick throws a ClassCastException.
 * Every branch ends by dismissing the dialog.
 */
package app.nowplaying

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.listeners.FavoritesParentFragment
import app.model.RoomInfo
import app.galrerix.RoutineEditFragment
import app.ui.AppSettingsDialogFragment
import app.ui.DisklavierSettingsDialog
import app.ui.LaunchEditFragment
import app.ui.RoomSettingsFragment
import app.util.SelectionHolder
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import java.util.Locale

class DialogClickListener : DialogInterface.OnClickListener {
    // Selects which dialog this listener serves; the args are that dialog's captured values.
    val caseId: Int
    val arg1: Any
    val arg2: Any
    val arg3: Any

    constructor(arg1: Any, arg2: Any, arg3: Any, caseId: Int) {
        this.caseId = caseId
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    /**
     * This is a shortcut for case 3, the start-screen choice. The prefs go into arg3 and the
     * fragment into arg2, matching the casts in that case.
     */
    constructor(selection: SelectionHolder, prefs: SharedPreferences, fragment: AppSettingsDialogFragment) {
        caseId = 3
        arg1 = selection
        arg3 = prefs
        arg2 = fragment
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (caseId) {
            0 -> {
                val textView = arg1 as EditText
                val fragment = arg2 as NowPlayingFragment
                val prefs = arg3 as SharedPreferences
                val textUser = textView.text.toString()
                val editor: SharedPreferences.Editor
                // For dab, the label is saved only for a nonzero service number; for example,
                // service 3 is stored under dab_service_label_user3.
                when (fragment.currentSource) {
                    "dab" ->
                        if (0 != fragment.serviceNumber) {
                            editor = prefs.edit()
                            editor.putString("dab_service_label_user" + fragment.serviceNumber, textUser)
                            editor.commit()
                        }
                    else -> {
                        // Any other source, including an unknown one, stores under the RDS key
                        // with no zero check.
                        editor = prefs.edit()
                        editor.putString("rds_program_service_user" + fragment.serviceNumber, textUser)
                        editor.commit()
                    }
                }
                // Playback is refreshed only while the artwork key is tuner.
                if ("tuner" == fragment.artworkKey) {
                    fragment.refreshPlayback()
                }
                // Both lists are looked up by tag on the activity's fragment manager and refreshed
                // only when present.
                var tag = "PresetPagerFragment"
                var childFragment = fragment.requireActivity().supportFragmentManager.findFragmentByTag(tag)
                if (null != childFragment) {
                    (childFragment as FavoritesParentFragment).notifyChildFragments()
                }
                tag = "RoomlistFragment"
                childFragment = fragment.requireActivity().supportFragmentManager.findFragmentByTag(tag)
                if (null != childFragment) {
                    (childFragment as RoomListFragment).updateRooms(false)
                }
                dialog.dismiss()
            }

            1 -> {
                val textView1 = arg1 as EditText
                val fragment1 = arg2 as RoutineEditFragment
                val listSelected = arg3 as SelectionHolder
                // Non-empty text becomes the pending name. Empty text falls back to the default
                // routine name only when routineNum is -1; otherwise the shown name stays as it
                // is.
                if (0 < textView1.text.toString().length) {
                    fragment1.pendingName = textView1.text.toString()
                    fragment1.binding.textRoutineName.text = fragment1.pendingName
                } else if (-1 == fragment1.routineNum) {
                    fragment1.pendingName = fragment1.getString(R.string.text_routine_leaving_home)
                    fragment1.binding.textRoutineName.text = fragment1.pendingName
                }
                // A negative index means no icon was picked, so the current icon stays.
                if (0 <= listSelected.index) {
                    fragment1.pendingIcon = listSelected.index
                    val icon = fragment1.binding.imgRoutineIcon as ImageView
                    icon.setImageResource(DeviceState.iconFor(fragment1.pendingIcon))
                }
                dialog.dismiss()
            }

            2 -> {
                val textView2 = arg1 as EditText
                val fragment2 = arg2 as AppSettingsDialogFragment
                // arg3 holds the previous name, which is kept when the field is left empty.
                var deviceName = arg3 as String
                if (0 < textView2.text.toString().length) {
                    deviceName = textView2.text.toString()
                }
                // The name reaches the device manager only when analyticsSuppressed is false, but
                // the location label is refreshed either way.
                if (!(fragment2.activity as MainActivity).analyticsSuppressed) {
                    fragment2.deviceManager!!.setDeviceName(deviceName)
                }
                fragment2.updateLocationName()
                dialog.dismiss()
            }

            3 -> {
                val switchHolder = arg1 as SelectionHolder
                val settings = arg3 as SharedPreferences
                val dialog3 = arg2 as AppSettingsDialogFragment
                // Index 1 selects the room list (false). Any other index, including -1, selects
                // the recently used room (true); for example, index 0 gives text_recently_room.
                val start = switchHolder.index != 1
                val editor = settings.edit()
                editor.putBoolean("select_start_screen", start)
                editor.commit()
                dialog3.selectStartScreenValue!!.setText(if (start) R.string.text_recently_room else R.string.text_room_list)
                dialog.dismiss()
            }

            4 -> {
                val lSelected = arg1 as SelectionHolder
                val recyclerDataArray = arg2 as List<Locale>
                val fragment7 = arg3 as AppSettingsDialogFragment
                // A negative index means nothing was chosen, so the dialog only closes.
                if (0 <= lSelected.index) {
                    // The language logged as param2 is read before the new locale is applied. It
                    // is the default locale's language, or, when an app locale is already set, the
                    // system locale at position 1, falling back to position 0.
                    val current = Locale.getDefault()
                    var langName = current.language
                    val appLocale = AppCompatDelegate.getApplicationLocales()
                    if (0 < appLocale.size()) {
                        val systemLocale: LocaleListCompat
                        val sysConfig = Resources.getSystem().configuration
                        // API 24 and later expose a locale list; older versions expose a single
                        // locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            systemLocale = LocaleListCompat.wrap(sysConfig.locales)
                        } else {
                            @Suppress("DEPRECATION")
                            systemLocale = LocaleListCompat.create(sysConfig.locale)
                        }
                        langName = (systemLocale.get(1) ?: systemLocale.get(0))?.language ?: langName
                    }
                    val langTag: String
                    // Position 0 is the system default and clears the app locale. Position i maps
                    // to recyclerDataArray[i - 1], so index 2 picks recyclerDataArray[1].
                    if (0 == lSelected.index) {
                        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
                        langTag = "default"
                    } else {
                        AppCompatDelegate.setApplicationLocales(
                            LocaleListCompat.forLanguageTags(recyclerDataArray[lSelected.index - 1].toLanguageTag())
                        )
                        langTag = recyclerDataArray[lSelected.index - 1].toLanguageTag()
                    }
                    // The tracker's second element is cast to FirebaseAnalytics and receives an
                    // app_language event with the chosen tag and the prior language.
                    val firebase = fragment7.tracker
                    val bundle = Bundle()
                    bundle.putString("action", "select")
                    bundle.putString("param1", langTag)
                    bundle.putString("param2", langName)
                    (firebase!!.second as FirebaseAnalytics).logEvent("app_language", bundle)
                }
                dialog.dismiss()
            }

            5 -> {
                val theAdapter = arg1 as DisklavierSettingsDialog
                val ipAdresses = arg2 as ArrayList<*>
                val space_selected = arg3 as ArrayList<*>
                // The first element of arg3 is the position in the address list; for example, [2]
                // picks the third address.
                theAdapter.ipAddress = ipAdresses[((space_selected[0]) as Number).toInt()] as String
                theAdapter.updateViews()
                dialog.dismiss()
            }

            6 -> {
                val textView6 = arg1 as EditText
                val fragment6 = arg2 as LaunchEditFragment
                val colname = arg3 as String
                // Text that does not begin with http is ignored: nothing is saved and no change
                // callback runs.
                if (0 < textView6.text.toString().length && textView6.text.toString().startsWith("http")) {
                    val launchEditUrl = textView6.text.toString()
                    // The URL is stored per column in the launch_edit.dat prefs file; for example,
                    // colname 1 is saved as launch_edit_url1.
                    val launchPrefs = fragment6.requireActivity().getSharedPreferences("launch_edit.dat", Context.MODE_PRIVATE)
                    val prefsEditor = launchPrefs.edit()
                    prefsEditor.putString("launch_edit_url$colname", launchEditUrl)
                    prefsEditor.commit()
                    fragment6.onLaunchSettingChanged()
                }
                dialog.dismiss()
            }

            else -> {
                // Any caseId outside 0 to 6 lands here and renames a room zone.
                val textView7 = arg1 as EditText
                val room = arg2 as RoomInfo
                val roomSettingsFragment = arg3 as RoomSettingsFragment
                var newName = textView7.text.toString()
                // An empty entry falls back to the room's own label.
                if (0 == newName.length) {
                    newName = room.getRoomLabel(false)
                }
                val strings = room.translations!!.zones
                // The room's translation entry for this zone, keyed by FeatureFlags.keyFor of the
                // zone number, is replaced with the new name.
                val realZone = FeatureFlags.keyFor(roomSettingsFragment.zoneNumber)
                strings.remove(realZone)
                strings.put(realZone, newName)
                roomSettingsFragment.dateLabel!!.text = newName
                val mainActivity = roomSettingsFragment.activity as MainActivity
                // The device is re-applied to the main activity only when the renamed zone is the
                // one currently selected, meaning the same control URL and the same zone index.
                if (null != mainActivity.currentDevice) {
                    if (mainActivity.currentDevice!!.controlUrl == room.device!!.controlUrl && roomSettingsFragment.zoneNumber == mainActivity.selectedIndex) {
                        (roomSettingsFragment.activity as MainActivity).setDevice(room.device, roomSettingsFragment.zoneNumber, false, false)
                    }
                }
                val tag = "RoomlistFragment"
                val childFragment = roomSettingsFragment.parentFragmentManager.findFragmentByTag(tag)
                // The room list is refreshed only when it is added and of the expected type.
                if (null != childFragment && childFragment.isAdded && childFragment is RoomListFragment) {
                    childFragment.updateRooms(false)
                }
                // Last, the name is sent to the device for the room's zone index and control URL.
                roomSettingsFragment.deviceManager!!.setTextInfo(room.zoneIndex, room.device!!.controlUrl, newName)
                dialog.dismiss()
            }
        }
    }
}
