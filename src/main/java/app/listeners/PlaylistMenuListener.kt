/*
 * Carries out the choice made in a menu opened by PlaylistFragment, one listener per shown dialog.
 * The root-menu kind acts on a whole playlist at the given row: editing its order, renaming it
 * through a text-entry dialog, or clearing it after a confirm dialog. The item-menu kind acts on
 * one song of the open playlist, sending play, queue or remove commands to the device or offering
 * a list of playlists to add the song to. The chosen entry is matched by comparing its label with
 * the fragment's strings, so labels and branches must stay in step.
 */
package app.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import app.rooms.ByteLimitWatcher
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.search.AlertDialogFragment
import app.ui.DismissListener
import com.dalratix.av.musiccastcontroller.R

/**
 * position is the tapped row in the fragment's list, items the labels shown in the same order, and
 * action picks which menu they belong to.
 */
internal class PlaylistMenuListener(
    private val items: ArrayList<String>,
    private val fragment: PlaylistFragment,
    private val position: Int,
    private val dialog: AlertDialogFragment,
    private val action: Int
) : AdapterView.OnItemClickListener {
    /**
     * which indexes items, so it must be within the label list the dialog was given.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, which: Int, id: Long) {
        when (action) {
            ACTION_ROOT_MENU -> {
                val item = items[which]
                // At the root a row position equals the playlist's index in the device state's
                // texts, so no conversion is needed.
                val index: Int = position
                if (item ==
                    fragment.getString(R.string.text_edit_musiccast_playlist)
                ) {
                    fragment.openSortFragment(index)
                } else if (item ==
                    fragment.getString(R.string.text_rename_musiccast_playlist)
                ) {
                    val vg = AlertDialogFragment(
                        fragment.activity
                    )
                    vg.setTitle(R.string.text_rename)
                    val view = fragment.requireActivity().layoutInflater.inflate(
                        R.layout.view_roomrename,
                        null
                    )
                    val et = view.findViewById<EditText>(R.id.editText1)
                    val sp = view.findViewById<Spinner>(R.id.spinner1)
                    sp.visibility = View.GONE
                    // The edit field starts with the current playlist name;
                    // InputDialogClickListener receives the field and the playlist index when OK
                    // is pressed.
                    et.setText((fragment.currentZone!!.deviceState!!.texts[index] as String))
                    et.addTextChangedListener(ByteLimitWatcher(et, 1))
                    vg.setContentView(view)
                    vg.setPositiveButton(
                        R.string.text_ok,
                        InputDialogClickListener(et, fragment, index)
                    )
                    vg.setNegativeButton(
                        R.string.text_cancel,
                        DismissListener(28)
                    )
                    et.onFocusChangeListener = FocusListener(vg, 1)
                    vg.showListener = EditFocusOnShow(et, 2)
                    vg.show(fragment.parentFragmentManager, "")
                } else if (item ==
                    fragment.getString(R.string.text_clear_musiccast_playlist)
                ) {
                    val vg = AlertDialogFragment(
                        fragment.activity
                    )
                    vg.setTitle((fragment.currentZone!!.deviceState!!.texts[index] as String))
                    vg.setMessage(fragment.getString(R.string.text_clear_musiccast_playlist_desc))
                    // Clearing is only sent once the user confirms, through
                    // ConfirmDialogClickListener with the playlist index.
                    vg.setPositiveButton(
                        fragment.getString(R.string.text_ok),
                        ConfirmDialogClickListener(
                            fragment,
                            index,
                            0
                        )
                    )
                    vg.setNegativeButton(
                        fragment.getString(R.string.text_cancel),
                        DismissListener(27)
                    )
                    vg.show(fragment.parentFragmentManager, "")
                }
                // The menu closes after any choice, including a label that matches no branch.
                dialog.dismiss()
            }
            else -> {
                // Converted first because song rows skip "unknown" entries, so the row position
                // can differ from the device's index of the song.
                val index: Int = fragment.deviceIndex(position)
                val item = items[which]
                if (item ==
                    fragment.getString(R.string.text_edit_musiccast_playlist)
                ) {
                    // Editing applies to the whole open playlist, so selectedBank is passed rather
                    // than the song index.
                    fragment.openSortFragment(fragment.selectedBank)
                } else if (item ==
                    fragment.getString(R.string.text_play_now)
                ) {
                    // `index` is the song's index in the open playlist and selectedBank names that
                    // playlist. Only "play_now" refreshes the now-playing state afterwards.
                    fragment.deviceController.sendPlaylistItem(
                        fragment.controlUrl,
                        fragment.zoneNum,
                        index,
                        "play_now",
                        fragment.selectedBank,
                        0
                    )
                    fragment.refreshNowPlaying(true)
                } else if (item ==
                    fragment.getString(R.string.text_play_next)
                ) {
                    fragment.deviceController.sendPlaylistItem(
                        fragment.controlUrl,
                        fragment.zoneNum,
                        index,
                        "play_next",
                        fragment.selectedBank,
                        0
                    )
                } else if (item ==
                    fragment.getString(R.string.text_add_to_play_queue)
                ) {
                    fragment.deviceController.sendPlaylistItem(
                        fragment.controlUrl,
                        fragment.zoneNum,
                        index,
                        "add_to_queue",
                        fragment.selectedBank,
                        0
                    )
                } else if (item ==
                    fragment.getString(R.string.text_add_to_musiccast_playlist)
                ) {
                    val vg = AlertDialogFragment(
                        fragment.activity
                    )
                    // The title is read by row position, since the fragment's list is indexed by
                    // shown rows, not device indexes.
                    vg.setTitle(fragment.list!![position].url)
                    vg.setMessage(fragment.getString(R.string.text_add_to_musiccast_playlist))
                    val items: ArrayList<String> = ArrayList()
                    // Without device state the list of target playlists stays empty and a request
                    // for the names is sent, so the dialog opens with no choices.
                    if (fragment.currentZone!!.deviceState != null) {
                        for (s in fragment.currentZone!!.deviceState!!.texts) {
                            items.add(s as String)
                        }
                    } else {
                        // playlist names not loaded yet, request them
                        fragment.deviceController.sendCommand(
                            20522,
                            0,
                            fragment.controlUrl
                        )
                    }
                    // The chosen target playlist is handled by OptionClickListener, which receives
                    // the song's device index.
                    vg.setListItems(items, OptionClickListener(fragment, index, vg, 0))
                    vg.show(fragment.parentFragmentManager, "")
                } else if (item ==
                    fragment.getString(R.string.text_remove_from_musiccast_playlist)
                ) {
                    fragment.deviceController.sendPlaylistItem(
                        fragment.controlUrl,
                        fragment.zoneNum,
                        index,
                        "remove",
                        fragment.selectedBank,
                        0
                    )
                }
                // The song menu is closed for every choice, whether or not a further dialog was
                // opened.
                dialog.dismiss()
            }
        }
    }

    companion object {
        const val ACTION_ROOT_MENU = 0
        const val ACTION_ITEM_MENU = 1
    }
}
