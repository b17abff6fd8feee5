/*
 * Handles a pick in the now-playing options menu by mapping the row position to an item id through
 * the ids list, then running that id's action against the NowPlayingFragment owner. Most actions
 * send a PUT or GET with a numeric code through the owner's deviceController. Some first set
 * selectedItemName or the preset and quality flags on the owner. Others open an RDS dialog, a
 * share chooser, a playlist picker or a nested menu. After the action, the pick is logged through
 * the owner's tracker with zone and model name and the menu is dismissed. create_new_routine and
 * unknown ids leave early and skip that shared tail.
 */
package app.nowplaying

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import app.search.AlertDialogFragment
import app.search.OptionMenuFragment
import app.model.AudioSettings
import app.parser.ResponseParser
import app.ui.util.UiHelper
import app.settings.Helpers
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class OptionItemClickListener internal constructor(
    private val ids: ArrayList<String>,
    private val owner: NowPlayingFragment,
    private val playInfo: AudioSettings?,
    private val zoneName: String,
    private val modelName: String,
    private val dialog: OptionMenuFragment,
) : AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {

        // ids must list one id per menu row in the same order; a position past its end throws
        // IndexOutOfBoundsException.
        val itemId: String = ids[position]

        when (itemId) {
            "bookmark" -> {
                // For net_radio the artist field is used as the bookmark name, and for every other
                // artwork key the track is used. playInfo must be non-null here and in the other
                // add branches.
                owner.selectedItemName = if ("net_radio" == owner.artworkKey) {
                    playInfo!!.artist
                } else {
                    playInfo!!.track
                }
                // Code 20492 is shared by every bookmark, add, tired and station action; only the
                // action string tells them apart.
                owner.deviceController.sendPut(
                    20492,
                    "add_bookmark"
                )
            }

            "add_track" -> {
                owner.selectedItemName = playInfo!!.track
                owner.deviceController.sendPut(
                    20492,
                    "add_track"
                )
            }

            "add_album" -> {
                owner.selectedItemName = playInfo!!.album
                owner.deviceController.sendPut(
                    20492,
                    "add_album"
                )
            }

            "mark_tired" -> owner.deviceController.sendPut(
                20492,
                "mark_tired"
            )

            "create_station_from_artist" -> owner.deviceController.sendPut(
                20492,
                "add_channel_artist"
            )

            "create_station_from_track" -> owner.deviceController.sendPut(
                20492,
                "add_channel_track"
            )

            "create_new_routine" -> {
                // When the current device is listed, only a snackbar is shown and nothing is
                // logged. Otherwise the routine confirmation runs on the current client, which
                // must be non-null.
                if (owner.getDmcServiceConnection().isCurrentDeviceListed()) {
                    UiHelper.showViewSnackbarRes(
                        owner.rootLayout,
                        R.string.text_rp_error_cannot_save_source, 0
                    )
                } else {
                    owner.imageCache!!.confirmCreateRoutine(owner.deviceController.currentClient!!)
                    owner.tracker!!.logNowPlaying(
                        "option",
                        itemId,
                        zoneName,
                        modelName
                    )
                }
                // Routine creation is only logged when it succeeds.
                dialog.dismiss()
                // Returning here skips the shared logging and dismiss at the end, so this branch
                // logs only on its own path.
                return
            }

            "add_playlist" -> {
                owner.selectedItemName = playInfo!!.track
                owner.deviceController.sendPut(
                    20492,
                    "add_playlist"
                )
            }

            "add_to_playlist" -> {
                owner.selectedItemName = playInfo!!.track
                owner.deviceController.sendPut(
                    20492,
                    "add_to_playlist"
                )
            }

            "why_this_track" -> {
                owner.deviceController.sendGet(
                    20496,
                    "why_this_song"
                )
            }

            "add_preset" -> {
                // presetRequested marks that a preset list was asked for. presetRecall false means
                // it is wanted for storing, not recalling. This branch uses GET 20481, while the
                // tuner branches below call requestTunerPresets.
                owner.presetRequested = true
                owner.presetRecall = false
                owner.deviceController.sendGet(
                    20481,
                    null
                )
            }

            "recall_tuner_preset" -> {

                // Same flag pair as add_tuner_preset, but presetRecall is true, which marks the
                // tuner list as wanted for recall.
                owner.presetRequested = true
                owner.presetRecall = true

                owner.deviceController.requestTunerPresets()
            }

            "add_tuner_preset" -> {

                owner.presetRequested = true
                owner.presetRecall = false

                owner.deviceController.requestTunerPresets()
            }

            "rds_information" -> {

                val info = AlertDialogFragment(
                    owner.activity).apply {

                    setTitle(R.string.text_rds_information)

                    // Both the current client and its tunerPlayInfo are asserted non-null, so this
                    // item only works while tuner play info has been received.
                    val client = owner.deviceController.currentClient!!
                    // The RDS block of the tuner play info: program type, program service and the
                    // two radio texts, shown one per line in that order.
                    val rds = client.tunerPlayInfo!!.filter

                    val value = "${rds.first}\n" +
                        "${rds.second}\n" +
                        "${rds.third}\n" +
                        "${rds.fourth}"

                    setMessage(value)
                    setPositiveButton(
                        R.string.text_ok
                    ) { dialogInterface, _ -> dialogInterface.dismiss() }
                }

                info.show(owner.parentFragmentManager, "")
            }

            "share" -> {

                val intent = Intent(android.content.Intent.ACTION_SEND)

                intent.type = "text/plain"

                // Title, artist and album are joined with " / ", and a null or empty artist or
                // album is dropped. For example, title "Song", artist "Band" and empty album give
                // "Song / Band #" followed by the app name.
                var shareBody = owner.inputTitle

                if (owner.artistName != null && owner.artistName!!.isNotEmpty()) {

                    shareBody = "$shareBody / ${owner.artistName!!}"
                }

                if (owner.albumName != null && owner.albumName!!.isNotEmpty()) {

                    shareBody = "$shareBody / ${owner.albumName!!}"
                }

                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "$shareBody #${owner.getString(R.string.app_name)}"
                )

                owner.startActivity(
                    Intent.createChooser(
                        intent,
                        owner.getString(R.string.text_share),
                    )
                )
            }

            "cd_tray" -> {
                owner.deviceController.sendPut(24579, null)
            }

            "cd_stop" -> {
                owner.deviceController.sendPut(
                    24578,
                    "stop"
                )
            }

            "cd_toc_get" -> {

                // Throws through the helper if the owner has no room info. currentMode must be
                // non-null.
                val roomInfo = Helpers.requireRoomInfoFromFragment(owner)

                roomInfo.adapter.lookupAsync(
                    1,
                    owner.currentMode!!
                )
            }

            "cd_toc_select" -> {

                (owner.activity as MainActivity).selectCdToc(

                    Helpers.requireRoomInfoFromFragment(owner).adapter
                )
            }

            "add_local_playlist" -> {

                // The picker opens only for a non-empty playId. Long.valueOf throws
                // NumberFormatException if playId is not a decimal number.
                if (

                        owner.getDmcServiceConnection().playId != null &&

                        owner.getDmcServiceConnection().playId!!.isNotEmpty()) {

                    ResponseParser.showPlaylistPicker(
                        owner.activity,

                        java.lang.Long.valueOf(
                            owner.getDmcServiceConnection().playId!!
                        ),
                        0,
                    )
                }
            }

            "set_quality" -> {

                // set_quality and audio_quality take the same path: the flag is set and GET 20509
                // is sent.
                owner.qualityRequested = true

                owner.deviceController.sendGet(
                    20509,
                    null
                )
            }

            "audio_quality" -> {

                owner.qualityRequested = true

                owner.deviceController.sendGet(
                    20509,
                    null
                )
            }

            "dab_start_initial_scan",
            "dab_cancel_initial_scan",
            "dab_start_tune_aid",
            "dab_cancel_tune_aid" -> {
                // These scan and tune items only open a confirmation dialog keyed by the item id.
                // The actual command is left to the owner's showConfirmDialog.
                owner.showConfirmDialog(itemId)
            }

            "tuner_start_fm_auto_preset",
            "tuner_cancel_fm_auto_preset" -> {
                owner.showConfirmDialog(itemId)
            }

            "add_mc_playlist" -> {

                val listener = OptionMenuFragment()

                val bundle = Bundle()

                val items = ArrayList<String>()

                // If the room's deviceState is present, its texts become the menu items. If not,
                // command 20522 is sent to the device's control URL and the nested menu still
                // opens, but with an empty item list.
                if (Helpers.requireRoomInfoFromFragment(owner).deviceState != null) {

                    val menuList = Helpers.requireRoomInfoFromFragment(owner).deviceState!!

                    for (title in menuList.texts) {
                        // Each entry is cast to String, so a non-String entry throws
                        // ClassCastException.
                        items.add(title as String)
                    }
                } else {
                    owner.deviceController.sendCommand(
                         20522, 0,
                        Helpers.requireRoomInfoFromFragment(owner).device!!.getControlUrl()
                    )
                }

                bundle.putStringArray(
                    "items",
                    items.toTypedArray()
                )

                bundle.putString(
                    "title",
                    owner.getString(R.string.text_add_to_musiccast_playlist)
                )

                listener.arguments = bundle

                // Picks made in the nested menu go to PresetItemClickListener with mode 1, not to
                // this listener.
                listener.setItemClickListener(
                    PresetItemClickListener(
                        owner,
                        listener,
                        1
                    )
                )

                listener.show(owner.parentFragmentManager, null)
            }

            else -> {
                // Unknown items only close the menu.
                dialog.dismiss()
                return
            }
        }

        // Shared tail for every handled id except create_new_routine. tracker must be non-null,
        // and the menu is closed only after logging.
        owner.tracker!!.logNowPlaying(
            "option",
            itemId,
            zoneName,
            modelName
        )
        dialog.dismiss()
    }
}
