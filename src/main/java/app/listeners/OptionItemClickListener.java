/*
 * Handles taps in option lists opened by several screens; type picks the screen, and the three
 * Object fields hold that screen's objects, cast back in each case. Types 0 and 1 and the default
 * serve item menus for a preset list, a favorites/recents list and a play queue: the tapped label
 * is matched against localized strings, the match sends a device command for the stored row or
 * opens a follow-up dialog, and the menu is dismissed. Type 2 edits or clears a routine. Type 3
 * assigns a tapped room to a surround or stereo-pair role, or toasts why it can't be used.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.musiccastcontroller.R;

import app.adapters.McSurroundRoomSelectAdapter;
import app.bundle.CrashlyticsSettings;
import app.items.RoomItem;
import app.model.KeyValue;
import app.model.Label;
import app.model.RoomInfo;
import app.model.TextList;
import app.nowplaying.DialogDismissListener;
import app.nowplaying.DialogDismissListener2;
import app.nowplaying.RoutineFragment;
import app.galrerix.RoutineEditFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.rooms.StatusLabelBuilder;
import app.search.AlertDialogFragment;
import app.settings.DialogClickListener;
import app.settings.DialogClickListener2;
import app.surround.SurroundBuildFragment;
import app.ui.PlayQueueDialogFragment;

import java.util.ArrayList;
import java.util.List;

public final class OptionItemClickListener implements AdapterView.OnItemClickListener {
   /**
    * Roles shift with type: for type 3 owner is the SurroundBuildFragment, adapter the room
    * adapter and dialog the room status list; for the others owner is the list of menu labels,
    * adapter the fragment and dialog the menu being answered.
    */
   public final Object owner;
   public final Object adapter;
   public final Object dialog;
   /**
    * Row of the item the menu was opened for, fixed at construction, except in type 3; the tapped
    * menu entry arrives separately as clickedPosition.
    */
   public final int position;
   // Selects which screen this listener serves (0..3, anything else: play queue)
   public final int type;

   /**
    * Room-picker form: type is fixed at 3 and the room status list travels in the dialog field.
    */
   public OptionItemClickListener(SurroundBuildFragment owner, McSurroundRoomSelectAdapter adapter, ArrayList dialog, int position) {
      this.type = 3;
      this.owner = owner;
      this.adapter = adapter;
      this.dialog = dialog;
      this.position = position;
   }

   /**
    * Item-menu form: the caller supplies type, which must match the fragment class passed as
    * adapter, or the casts in onItemClick throw ClassCastException.
    */
   public OptionItemClickListener(ArrayList owner, androidx.fragment.app.Fragment adapter, int position, AlertDialogFragment dialog, int type) {
      this.type = type;
      this.owner = owner;
      this.adapter = adapter;
      this.position = position;
      this.dialog = dialog;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int clickedPosition, long id) {
      // clickedPosition picks the menu entry; this stored position picks the list row the entry
      // acts on.
      int position = this.position;
      switch (this.type) {
         case 0: {
            List items = (List) this.owner;
            PresetListFragment fragment = (PresetListFragment) this.adapter;
            AlertDialogFragment dialogFragment = (AlertDialogFragment) this.dialog;
            int noneValue = PresetListFragment.noneValue;
            Checks.checkNotNullParameter(items, "$items");
            Checks.checkNotNullParameter(fragment, "this$0");
            Checks.checkNotNullParameter(dialogFragment, "$dialog");
            // Entries are found by comparing the tapped label with localized strings, so the label
            // list must be built from the same resources; a label matching none of them only
            // dismisses the menu.
            if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_favorites_delete))) {
               DeviceCommander controller = fragment.getDeviceController();
               String controlUrl = fragment.controlUrl;
               int zoneNum = fragment.zoneNum;
               // Builds the key/value pair num = row + 1 for buildQueryString, so position 2 is
               // sent as num 3 with request 20502 for this zone.
               String[] params = new String[2];
               params[0] = "num";
               DistributionManager manager = controller.clientManager;
               manager.isOffline(controlUrl);
               params[1] = String.valueOf(position + 1);
               manager.putRequest(controlUrl, 20502, zoneNum, CrashlyticsSettings.buildQueryString(params));
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_favorites_sort))) {
               // The sort dialog gets its device and zone from arguments instead of this fragment;
               // getCurrentZone is read twice, and a null current zone fails the check before
               // anything is shown.
               PresetSortFragment sortFragment = new PresetSortFragment();
               Bundle bundle = new Bundle();
               RoomInfo zone = fragment.getCurrentZone();
               Checks.checkNotNull(zone);
               bundle.putString("key_control_url", zone.device.getControlUrl());
               RoomInfo currentZone = fragment.getCurrentZone();
               Checks.checkNotNull(currentZone);
               bundle.putInt("key_zone_num", currentZone.zoneIndex);
               sortFragment.setArguments(bundle);
               sortFragment.show(fragment.getParentFragmentManager(), "NetPresetSortFragment");
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_play_now))) {
               DeviceCommander controller = fragment.getDeviceController();
               String controlUrl = fragment.controlUrl;
               // Only play_now refreshes now-playing; play_next and add_to_queue below send the
               // same row + 1 and differ only in the mode string.
               controller.playNetUsbItem(fragment.zoneNum, position + 1, 0, controlUrl, "play_now");
               fragment.refreshNowPlaying(true);
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_play_next))) {
               DeviceCommander controller = fragment.getDeviceController();
               String controlUrl = fragment.controlUrl;
               controller.playNetUsbItem(fragment.zoneNum, position + 1, 0, controlUrl, "play_next");
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_add_to_play_queue))) {
               DeviceCommander controller = fragment.getDeviceController();
               String controlUrl = fragment.controlUrl;
               controller.playNetUsbItem(fragment.zoneNum, position + 1, 0, controlUrl, "add_to_queue");
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_add_to_musiccast_playlist))) {
               AlertDialogFragment playlistDialog = new AlertDialogFragment(fragment.getActivity());
               ArrayList presets = fragment.presets;
               Checks.checkNotNull(presets);
               // The dialog title is the value of the preset at this row, so presets must be
               // non-null and hold at least position + 1 entries.
               String title = ((KeyValue) presets.get(position)).value;
               Checks.checkNotNullExpressionValue(title, "list!![index].text");
               playlistDialog.setTitle(title);
               String message = fragment.getString(R.string.text_add_to_musiccast_playlist);
               Checks.checkNotNullExpressionValue(message, "getString(R.string.text_add_to_musiccast_playlist)");
               playlistDialog.setMessage(message);
               ArrayList names = new ArrayList<>();
               RoomInfo zone = fragment.getCurrentZone();
               Checks.checkNotNull(zone);
               // Playlist names come from the current zone's cached deviceState texts; without
               // that state, request 20522 is sent and the dialog still opens with an empty list,
               // which nothing here refills.
               if (zone.deviceState != null) {
                  RoomInfo currentZone = fragment.getCurrentZone();
                  Checks.checkNotNull(currentZone);
                  TextList state = currentZone.deviceState;
                  Checks.checkNotNull(state);
                  for (String name : (ArrayList<String>) state.texts) {
                     Checks.checkNotNullExpressionValue(name, "name");
                     names.add(name);
                  }
               } else {
                  fragment.getDeviceController().sendCommand(20522, 0, fragment.controlUrl);
               }

               // The row position and this new dialog go to OptionClickListener with type 1; the
               // favorites case passes type 2 for the same handoff.
               playlistDialog.setListItems(names, new OptionClickListener(fragment, position, playlistDialog, 1));
               playlistDialog.show(fragment.getParentFragmentManager(), "");
            }

            // Reached after every branch, matched or not, so any tap that doesn't throw closes the
            // menu.
            dialogFragment.dismiss();
            return;
         }
         case 1: {
            List items = (List) this.owner;
            FavoritesRecentsFragment fragment = (FavoritesRecentsFragment) this.adapter;
            AlertDialogFragment dialogFragment = (AlertDialogFragment) this.dialog;
            int noRequestCode = FavoritesRecentsFragment.NO_REQUEST_CODE;
            Checks.checkNotNullParameter(items, "$items");
            Checks.checkNotNullParameter(fragment, "this$0");
            Checks.checkNotNullParameter(dialogFragment, "$dialog");
            // Unlike case 0, the label is cast to String once and reused; a non-String entry
            // throws ClassCastException here.
            String label = (String) items.get(clickedPosition);
            if (Checks.areEqual(label, fragment.getString(R.string.text_play_now))) {
               // Here the stored position is passed to playNetUsbItemAtIndex as is; play_next and
               // add_to_queue follow the same pattern without the refresh.
               DeviceCommander controller = fragment.getDeviceController();
               String controlUrl = fragment.controlUrl;
               // Recents go through manageRecentInfo, which sends the row position + 1 like presets.
               controller.playNetUsbItemAtIndex(fragment.zoneNum, position, 0, controlUrl, "play_now");
               fragment.refreshNowPlaying(true);
            } else if (Checks.areEqual(label, fragment.getString(R.string.text_play_next))) {
               DeviceCommander controller = fragment.getDeviceController();
               String controlUrl = fragment.controlUrl;
               controller.playNetUsbItemAtIndex(fragment.zoneNum, position, 0, controlUrl, "play_next");
            } else if (Checks.areEqual(label, fragment.getString(R.string.text_add_to_play_queue))) {
               DeviceCommander controller = fragment.getDeviceController();
               String controlUrl = fragment.controlUrl;
               controller.playNetUsbItemAtIndex(fragment.zoneNum, position, 0, controlUrl, "add_to_queue");
            } else if (Checks.areEqual(label, fragment.getString(R.string.text_add_to_musiccast_playlist))) {
               AlertDialogFragment playlistDialog = new AlertDialogFragment(fragment.getActivity());
               ArrayList tracks = fragment.trackList;
               Checks.checkNotNull(tracks);
               // Title is the extra text of the Label at this row of trackList, which must be
               // non-null and long enough for position.
               String title = ((Label) tracks.get(position)).extra;
               Checks.checkNotNullExpressionValue(title, "list!![index].text");
               playlistDialog.setTitle(title);
               String message = fragment.getString(R.string.text_add_to_musiccast_playlist);
               Checks.checkNotNullExpressionValue(message, "getString(R.string.text_add_to_musiccast_playlist)");
               playlistDialog.setMessage(message);
               ArrayList names = new ArrayList<>();
               RoomInfo zone = fragment.getCurrentZone();
               Checks.checkNotNull(zone);
               if (zone.deviceState != null) {
                  RoomInfo currentZone = fragment.getCurrentZone();
                  Checks.checkNotNull(currentZone);
                  TextList state = currentZone.deviceState;
                  Checks.checkNotNull(state);
                  for (String name : (ArrayList<String>) state.texts) {
                     Checks.checkNotNullExpressionValue(name, "name");
                     names.add(name);
                  }
               } else {
                  // Same fallback as the preset menu: request 20522 is sent and the dialog opens
                  // with no names.
                  fragment.getDeviceController().sendCommand(20522, 0, fragment.controlUrl);
               }

               playlistDialog.setListItems(names, new OptionClickListener(fragment, position, playlistDialog, 2));
               playlistDialog.show(fragment.getParentFragmentManager(), "");
            } else if (Checks.areEqual(label, fragment.getString(R.string.text_favorites_clear_recents))) {
               // This case only asks for confirmation: OK goes to DialogClickListener type 3 with
               // this fragment, and Cancel to DismissClickListener2 with 1.
               AlertDialogFragment confirmDialog = new AlertDialogFragment(fragment.getActivity());
               confirmDialog.setTitle(R.string.text_favorites_clear_recents);
               confirmDialog.setMessage(R.string.text_confirm_clear_all_recents);
               String okText = fragment.getString(R.string.text_ok);
               Checks.checkNotNullExpressionValue(okText, "getString(R.string.text_ok)");
               confirmDialog.setPositiveButton(okText, new DialogClickListener(3, fragment));
               String cancelText = fragment.getString(R.string.text_cancel);
               Checks.checkNotNullExpressionValue(cancelText, "getString(R.string.text_cancel)");
               confirmDialog.setNegativeButton(cancelText, new DismissClickListener2(1));
               confirmDialog.show(fragment.getParentFragmentManager(), "");
            }

            dialogFragment.dismiss();
            return;
         }
         case 2: {
            ArrayList items = (ArrayList) this.owner;
            RoutineFragment fragment = (RoutineFragment) this.adapter;
            AlertDialogFragment dialogFragment = (AlertDialogFragment) this.dialog;
            Checks.checkNotNullParameter(items, "$items");
            Checks.checkNotNullParameter(fragment, "this$0");
            Checks.checkNotNullParameter(dialogFragment, "$dialog");
            Object item = items.get(clickedPosition);
            Checks.checkNotNullExpressionValue(item, "items[position]");
            String label = (String) item;
            if (Checks.areEqual(label, fragment.getString(R.string.text_edit_routine))) {
               RoutineEditFragment editFragment = new RoutineEditFragment();
               Bundle bundle = new Bundle();
               // routine_num carries the row index itself, with no + 1 as in the preset case.
               bundle.putInt("routine_num", position);
               editFragment.setArguments(bundle);
               editFragment.show(fragment.getParentFragmentManager(), "EditGalreRixFragment");
            } else if (Checks.areEqual(label, fragment.getString(R.string.text_clear_routine))) {
               // The routine at this row must exist and be non-null; its text becomes the confirm
               // title, and the clear step is left to ConfirmDialogClickListener type 3 with the
               // same index.
               Object routine = fragment.routines.get(position);
               Checks.checkNotNullExpressionValue(routine, "routineList[sceneNum]");
               StatusLabelBuilder scene = (StatusLabelBuilder) routine;
               AlertDialogFragment confirmDialog = new AlertDialogFragment(fragment.getActivity());
               confirmDialog.setTitle(scene.text);
               confirmDialog.setMessage(R.string.text_confirm_clear_routine);
               confirmDialog.setPositiveButton(R.string.text_ok, new ConfirmDialogClickListener(fragment, position, 3));
               confirmDialog.setNegativeButton(R.string.text_cancel, new DialogDismissListener2(27));
               confirmDialog.show(fragment.getParentFragmentManager(), "");
            }

            dialogFragment.dismiss();
            return;
         }
         case 3: {
            // Room-picker case: fields are read in the type 3 layout set by the first constructor.
            SurroundBuildFragment fragment = (SurroundBuildFragment) this.owner;
            McSurroundRoomSelectAdapter roomAdapter = (McSurroundRoomSelectAdapter) this.adapter;
            ArrayList statuses = (ArrayList) this.dialog;
            Checks.checkNotNullParameter(fragment, "this$0");
            Checks.checkNotNullParameter(roomAdapter, "$adapter");
            Checks.checkNotNullParameter(statuses, "$roomlistStatuses");
            // Once the fragment has no activity, the tap does nothing and the room list stays
            // open.
            if (fragment.getActivity() != null) {
               Toast toast;
               // Each path below either returns early (activity gone, or a finished selection) or
               // leaves a message in toast; break showToast jumps to the single show call.
               showToast: {
                  FragmentActivity activity;
                  // Rows the adapter rejects get an explanation toast; pairable rows are assigned
                  // in the else branch.
                  if (!roomAdapter.isPairable(clickedPosition)) {
                     List adapterItems = roomAdapter.items;
                     RoomInfo room;
                     // A tap beyond the adapter's items leaves room null, which ends as reason 5.
                     if (adapterItems.size() > clickedPosition) {
                        room = ((RoomItem) adapterItems.get(clickedPosition)).room;
                     } else {
                        room = null;
                     }

                     // Classify why the room can't be selected; 4 and 5 end in the generic message
                     int reason;
                     // Checks run in order and the first match wins, so a room for which
                     // isLinkedRoom and isMasterRole are both true gets reason 0.
                     if (room != null) {
                        if (room.isLinkedRoom()) {
                           reason = 0;
                        } else if (room.isLinked()) {
                           reason = 1;
                        } else if (room.isMasterRole() || room.isSlaveRoom()) {
                           reason = 2;
                        } else if (room.hasGroupMember("slave")) {
                           reason = 3;
                        } else if (room.zoneIndex == 0) {
                           // Reason 4 survives only when the role's matching pair flag is set and
                           // isSameRoom is false; e.g. role stereo_pair_r with master_stereo_pair
                           // set and isSameRoom false keeps 4, while an unknown role, an unset
                           // flag or isSameRoom true gives 5.
                           String pairRole = roomAdapter.pairRole;
                           boolean isSurroundL = Checks.areEqual("surround_l", pairRole);
                           reason = 4;
                           if (isSurroundL && room.getPairFlag("slave_surround_pair_l_or_r") ? roomAdapter.isSameRoom(room)
                                 : Checks.areEqual("surround_r", pairRole) && room.getPairFlag("slave_surround_pair_l_or_r")
                                 ? roomAdapter.isSameRoom(room)
                                 : Checks.areEqual("stereo_pair_l", pairRole) && room.getPairFlag("master_stereo_pair") ? roomAdapter.isSameRoom(room)
                                 : !Checks.areEqual("stereo_pair_r", pairRole) || !room.getPairFlag("master_stereo_pair")
                                 || roomAdapter.isSameRoom(room)) {
                              reason = 5;
                           }
                        } else {
                           reason = 5;
                        }
                     } else {
                        reason = 5;
                     }

                     // Reasons map to messages: 0 and 1 the link message, 2 a message chosen by
                     // the room's input, 3 the alarm message when it applies, and 4 or 5 the
                     // generic unknown-error message.
                     if (reason != 0 && reason != 1) {
                        if (reason != 2) {
                           if (reason != 3) {
                              activity = fragment.getActivity();
                              if (activity == null) {
                                 return;
                              }
                              toast = Toast.makeText(activity, R.string.text_mcss_error_unknown_desc, 0);
                           } else {
                              // statuses is indexed by the same clickedPosition as the adapter's
                              // items, so both lists must share their order and length.
                              RoomInfo selected = ((RoomItem) statuses.get(clickedPosition)).room;
                              if ((selected != null ? selected.getGroupItems("slave") : null) != null) {
                                 List slaves = selected.getGroupItems("slave");
                                 Checks.checkNotNull(slaves);
                                 // Only a slave group list containing alarm gets the alarm
                                 // message; a null or alarm-free list falls back to the generic
                                 // one.
                                 if (slaves.contains("alarm")) {
                                    activity = fragment.getActivity();
                                    if (activity != null) {
                                       toast = Toast.makeText(activity, R.string.text_mcss_alarm_off_desc, 0);
                                       break showToast;
                                    }
                                    return;
                                 }
                              }
                              activity = fragment.getActivity();
                              if (activity == null) {
                                 return;
                              }
                              toast = Toast.makeText(activity, R.string.text_mcss_error_unknown_desc, 0);
                           }
                        } else {
                           RoomInfo selected = ((RoomItem) statuses.get(clickedPosition)).room;
                           // Starts as text_mcss_error_other_mcss_desc, kept for a null room or a
                           // slave_subwoofer input; any of the three surround inputs switches to
                           // the _surr text and any other input to the _stereo text.
                           int messageId = R.string.text_mcss_error_other_mcss_desc;
                           if (selected != null) {
                              if (!selected.isInputNamed("slave_surround_lr") && !selected.isInputNamed("slave_surround_l")
                                    && !selected.isInputNamed("slave_surround_r")) {
                                 if (selected.isInputNamed("slave_subwoofer")) {
                                    activity = fragment.getActivity();
                                    if (activity == null) {
                                       return;
                                    }
                                 } else {
                                    activity = fragment.getActivity();
                                    if (activity == null) {
                                       return;
                                    }
                                    messageId = R.string.text_mcss_error_other_mcss_desc_stereo;
                                 }
                              } else {
                                 activity = fragment.getActivity();
                                 if (activity == null) {
                                    return;
                                 }
                                 messageId = R.string.text_mcss_error_other_mcss_desc_surr;
                              }
                           } else {
                              activity = fragment.getActivity();
                              if (activity == null) {
                                 return;
                              }
                           }
                           // Duration 0 is Toast.LENGTH_SHORT, as in every toast here.
                           toast = Toast.makeText(activity, messageId, 0);
                        }
                     } else {
                        activity = fragment.getActivity();
                        if (activity == null) {
                           return;
                        }
                        toast = Toast.makeText(activity, R.string.text_mcss_error_link_desc, 0);
                     }
                  } else {
                     // For a pairable row the room comes from statuses, not the adapter; a null
                     // room gets the generic toast and the list stays open.
                     RoomInfo room = ((RoomItem) statuses.get(clickedPosition)).room;
                     if (room != null) {
                        // Existing roles are cleared before the switch below sets the new one.
                        fragment.clearSpeakerRoles();
                        // The reset dialog is shown in addition, not instead: the role handler
                        // below still runs and the room list closes at once.
                        if (room.hasSurroundSetting()) {
                           AlertDialogFragment resetDialog = new AlertDialogFragment(fragment.getActivity());
                           resetDialog.setTitle(R.string.text_reset_this_speaker_setting);
                           resetDialog.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc);
                           resetDialog.setPositiveButton(R.string.text_ok, new DialogClickListener2(fragment, 13, room));
                           resetDialog.setNegativeButton(R.string.text_cancel, new DialogDismissListener(7));
                           resetDialog.show(fragment.getParentFragmentManager(), "");
                        }
                        // position holds the id of the button that opened the room list
                        switch (position) {
                           // Each handler is called with false; a button id with no case assigns
                           // nothing, yet the list still closes.
                           case R.id.btn_select_stereo_pair:
                              fragment.onStereoPairSelected(room, false);
                              break;
                           case R.id.btn_select_subwoofer:
                              fragment.onSubwooferSelected(room, false);
                              break;
                           case R.id.btn_select_surround_l:
                              fragment.onSurLeftSelected(room, false);
                              break;
                           case R.id.btn_select_surround_lr:
                              fragment.onSurSpeakerSelected(room, false);
                              break;
                           case R.id.btn_select_surround_r:
                              fragment.onSurRightSelected(room, false);
                              break;
                           default:
                              break;
                        }
                        // speakerDialog must be set on the fragment, or the check throws after the
                        // role was already assigned.
                        AlertDialogFragment roomSelectDialog = fragment.speakerDialog;
                        Checks.checkNotNull(roomSelectDialog);
                        roomSelectDialog.dismiss();
                        return;
                     }
                     activity = fragment.getActivity();
                     if (activity == null) {
                        return;
                     }
                     toast = Toast.makeText(activity, R.string.text_mcss_error_unknown_desc, 0);
                  }
               }
               toast.show();
            }
            return;
         }
         // Reached for any type outside 0 to 3; owner, adapter and dialog must then hold a label
         // list, a PlayQueueDialogFragment and an AlertDialogFragment.
         default: {
            ArrayList items = (ArrayList) this.owner;
            PlayQueueDialogFragment fragment = (PlayQueueDialogFragment) this.adapter;
            AlertDialogFragment dialogFragment = (AlertDialogFragment) this.dialog;
            Checks.checkNotNullParameter(items, "$items");
            Checks.checkNotNullParameter(fragment, "this$0");
            Checks.checkNotNullParameter(dialogFragment, "$dialog");
            if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_play_now))) {
               // The play modes shift position by windowOffset before sending; e.g. row 2 with
               // windowOffset 40 is sent as 42. deviceManager must be non-null.
               DeviceCommander controller = fragment.deviceManager;
               Checks.checkNotNull(controller);
               controller.removeFromPlaylist(fragment.zoneNumber, position + fragment.windowOffset, 0, fragment.controlUrl, "play_now");
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_play_next))) {
               DeviceCommander controller = fragment.deviceManager;
               Checks.checkNotNull(controller);
               controller.removeFromPlaylist(fragment.zoneNumber, position + fragment.windowOffset, 0, fragment.controlUrl, "play_next");
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_add_to_play_queue))) {
               DeviceCommander controller = fragment.deviceManager;
               Checks.checkNotNull(controller);
               controller.removeFromPlaylist(fragment.zoneNumber, position + fragment.windowOffset, 0, fragment.controlUrl, "add_to_queue");
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_add_to_musiccast_playlist))) {
               // The playlist and remove entries pass the unshifted position to the fragment's own
               // methods.
               fragment.showPlaylistDialog(position, false);
            } else if (Checks.areEqual(items.get(clickedPosition), fragment.getString(R.string.text_remove_from_play_queue))) {
               fragment.confirmRemove(position);
            }

            dialogFragment.dismiss();
            return;
         }
      }
   }
}
