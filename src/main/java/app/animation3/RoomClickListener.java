/*
 * Handles a click on one room's control in the group volume screen, choosing one of three actions
 * by the index given at construction: 0 opens a single-choice dialog of the zone's link audio
 * delay modes, 1 opens the sound settings sheet, and any other value toggles the room's power.
 * Each action reads the room and the hosting GroupVolumeFragment, using its device controller,
 * fragment manager, resources and analytics helper. The delay dialog is stored in the fragment's
 * audioDelayFragment field and hands its raw mode values to an AudioDelayClickListener, which
 * receives the chosen item.
 */
package app.animation3;

import android.os.Bundle;
import android.view.View;

import com.dalratix.av.musiccastcontroller.R;

import app.analytics2.AnalyticsHelper;
import app.listeners.DismissClickListener2;
import app.model.ChannelSettings;
import app.model.DeviceInfo;
import app.model.RoomInfo;
import app.model.ZoneInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.search.AlertDialogFragment;
import app.res.ContextColors;
import app.ui.SoundSettingsFragment;
import app.ui.util.UiHelper;
import app.util.StringUtils;

import java.util.ArrayList;

public final class RoomClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for the audio delay dialog, 1 for sound settings, and
     * anything else for the power toggle.
     */
    public final int actionId;
    public final RoomInfo roomInfo;
    /**
     * Fragment that owns the views, the device controller and the analytics helper that every
     * branch uses.
     */
    public final GroupVolumeFragment host;

    public RoomClickListener(RoomInfo roomInfo, GroupVolumeFragment groupVolumeFragment, int i) {
        this.actionId = i;
        this.roomInfo = roomInfo;
        this.host = groupVolumeFragment;
    }

    @Override
    public final void onClick(View v) {
        String power;
        int i = this.actionId;
        GroupVolumeFragment groupVolumeFragment = this.host;
        RoomInfo roomInfo = this.roomInfo;
        switch (i) {
            case 0:
                int i2 = GroupVolumeFragment.DEFAULT_INDEX;
                Checks.checkNotNullParameter(roomInfo, "$mRoomInfo");
                Checks.checkNotNullParameter(groupVolumeFragment, "this$0");
                Checks.checkNotNull(roomInfo.syncSource);
                // Rooms for which usesStabilityLink holds get a snackbar saying the delay setting
                // is unavailable, instead of the dialog.
                if (ChannelSettings.usesStabilityLink(roomInfo)) {
                    UiHelper.showViewSnackbarRes(groupVolumeFragment.groupVolumeView, R.string.text_link_audio_delay_not_available_desc, 0);
                } else {
                    DeviceCommander deviceController = groupVolumeFragment.getDeviceController();
                    // The dialog describes the controller's current client rather than roomInfo;
                    // when there is no current client the click does nothing.
                    RoomInfo currentClient = deviceController.getCurrentClient();
                    if (currentClient != null) {
                        groupVolumeFragment.audioDelayFragment = new AlertDialogFragment(groupVolumeFragment.getActivity());
                        AlertDialogFragment alertDialogFragment = groupVolumeFragment.audioDelayFragment;
                        alertDialogFragment.setTitle(R.string.text_link_audio_delay);
                        // The message begins with the condition text and a blank line, then gets
                        // one label-plus-description block for each recognised mode in the zone's
                        // list.
                        String str = groupVolumeFragment.getString(R.string.text_link_audio_delay_desc_condition) + "\n\n";
                        DeviceInfo features = currentClient.features;
                        Checks.checkNotNull(features);
                        // The size is taken once as the loop bound, while the list itself is read
                        // again from the client's features on each pass.
                        int size = ((ZoneInfo) features.zones.get(groupVolumeFragment.zoneNum)).linkAudioDelayList.size();
                        boolean hasBalanced = false;
                        for (int i3 = 0; i3 < size; i3++) {
                            DeviceInfo features2 = currentClient.features;
                            Checks.checkNotNull(features2);
                            String str2 = (String) ((ZoneInfo) features2.zones.get(groupVolumeFragment.zoneNum)).linkAudioDelayList.get(i3);
                            // A mode string matching none of these five values adds no text, but
                            // the separator below is still added after it.
                            if (Checks.areEqual("audio_sync", str2)) {
                                str = StringUtils.newBuilder(StringUtils.newBuilder(str).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_audio_sync)).append('\n').toString()).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_desc_audiosync)).toString();
                            } else if (Checks.areEqual("lip_sync", str2)) {
                                str = StringUtils.newBuilder(StringUtils.newBuilder(str).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_lipsync)).append('\n').toString()).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_desc_lipsync)).toString();
                            } else if (Checks.areEqual("audio_sync_on", str2)) {
                                str = StringUtils.newBuilder(StringUtils.newBuilder(str).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_audio_sync_on)).append('\n').toString()).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_desc_audio_sync_on)).toString();
                            } else if (Checks.areEqual("audio_sync_off", str2)) {
                                str = StringUtils.newBuilder(StringUtils.newBuilder(str).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_audio_sync_off)).append('\n').toString()).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_desc_audio_sync_off)).toString();
                            } else if (Checks.areEqual("balanced", str2)) {
                                str = StringUtils.newBuilder(StringUtils.newBuilder(str).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_balanced)).append('\n').toString()).append(groupVolumeFragment.getString(R.string.text_link_audio_delay_balanced_desc)).toString();
                                hasBalanced = true;
                            }
                            DeviceInfo features3 = currentClient.features;
                            Checks.checkNotNull(features3);
                            // A blank-line separator goes after every entry but the last; for
                            // modes audio_sync then balanced the message is condition, audio sync
                            // block, separator, balanced block.
                            if (i3 < ((ZoneInfo) features3.zones.get(groupVolumeFragment.zoneNum)).linkAudioDelayList.size() - 1) {
                                str = StringUtils.appendSeparator(str, "\n\n");
                            }
                        }
                        AlertDialogFragment alertDialogFragment2 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment2);
                        alertDialogFragment2.setMessage(str);
                        AlertDialogFragment alertDialogFragment3 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment3);
                        // The message is drawn in secondary gray at the extra-small text size,
                        // padded by the general_8 dimension on all four sides, over the menu
                        // background.
                        alertDialogFragment3.setMessageColor(ContextColors.getColor(groupVolumeFragment.requireActivity(), R.color.text_secondary_gray));
                        AlertDialogFragment alertDialogFragment4 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment4);
                        alertDialogFragment4.setMessageTextSize((int) groupVolumeFragment.getResources().getDimension(R.dimen.text_xsmall));
                        int dimension = (int) groupVolumeFragment.getResources().getDimension(R.dimen.general_8);
                        AlertDialogFragment alertDialogFragment5 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment5);
                        alertDialogFragment5.setMessagePadding(dimension, dimension, dimension, dimension);
                        AlertDialogFragment alertDialogFragment6 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment6);
                        alertDialogFragment6.applyMenuBackground();
                        AlertDialogFragment alertDialogFragment7 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment7);
                        if (hasBalanced) {
                            AlertDialogFragment alertDialogFragment8 = groupVolumeFragment.audioDelayFragment;
                            Checks.checkNotNull(alertDialogFragment8);
                            groupVolumeFragment.getResources().getDimension(R.dimen.general_160);
                        }
                        // This list holds the visible labels; values below holds the raw mode
                        // strings at matching positions, so a chosen position can be mapped back
                        // to a mode.
                        ArrayList arrayList = new ArrayList();
                        // The option values behind the labels, in the same order.
                        ArrayList<String> values = new ArrayList<>();
                        int selectedIndex = 0;
                        DeviceInfo features4 = currentClient.features;
                        Checks.checkNotNull(features4);
                        for (String str3 : ((ZoneInfo) features4.zones.get(groupVolumeFragment.zoneNum)).linkAudioDelayList) {
                            if (Checks.areEqual("audio_sync", str3)) {
                                arrayList.add(groupVolumeFragment.getString(R.string.text_link_audio_delay_audio_sync));
                            } else if (Checks.areEqual("lip_sync", str3)) {
                                arrayList.add(groupVolumeFragment.getString(R.string.text_link_audio_delay_lipsync));
                            } else if (Checks.areEqual("audio_sync_on", str3)) {
                                arrayList.add(groupVolumeFragment.getString(R.string.text_link_audio_delay_audio_sync_on));
                            } else if (Checks.areEqual("audio_sync_off", str3)) {
                                arrayList.add(groupVolumeFragment.getString(R.string.text_link_audio_delay_audio_sync_off));
                            } else if (Checks.areEqual("balanced", str3)) {
                                arrayList.add(groupVolumeFragment.getString(R.string.text_link_audio_delay_balanced));
                            }
                            // A value is recorded only when this pass added a label, so values
                            // keeps the same length and order as the labels; modes audio_sync,
                            // xyz, balanced give two entries in each list.
                            if (values.size() < arrayList.size()) {
                                values.add(str3);
                            }
                            ChannelSettings syncSource = currentClient.syncSource;
                            Checks.checkNotNull(syncSource);
                            // The entry equal to the client's sync source suffix becomes the
                            // preselected item, at the index of the last label added; with no
                            // match the first item stays selected. Example: modes audio_sync,
                            // balanced with suffix balanced give index 1.
                            if (Checks.areEqual(str3, syncSource.suffix)) {
                                selectedIndex = arrayList.size() - 1;
                            }
                        }
                        AlertDialogFragment alertDialogFragment9 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment9);
                        // The listener gets the parallel values list together with the fragment
                        // and the client, which it needs to apply the selected mode.
                        alertDialogFragment9.setSingleChoiceItems(arrayList, selectedIndex, new AudioDelayClickListener(values, groupVolumeFragment, currentClient));
                        AlertDialogFragment alertDialogFragment10 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment10);
                        // The only button is a close button; picking a mode goes through the
                        // single-choice listener above.
                        alertDialogFragment10.setNegativeButton(R.string.text_close, new DismissClickListener2(27));
                        AlertDialogFragment alertDialogFragment11 = groupVolumeFragment.audioDelayFragment;
                        Checks.checkNotNull(alertDialogFragment11);
                        // Shown through the parent fragment manager with an empty tag.
                        alertDialogFragment11.show(groupVolumeFragment.getParentFragmentManager(), "");
                    }
                }
                return;
            case 1:
                int i5 = GroupVolumeFragment.DEFAULT_INDEX;
                Checks.checkNotNullParameter(roomInfo, "$mRoomInfo");
                Checks.checkNotNullParameter(groupVolumeFragment, "this$0");
                // Opens the sound settings sheet for this room, passing the device control URL and
                // the room's zone index as its arguments.
                SoundSettingsFragment newInstance = new SoundSettingsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key_control_url", roomInfo.device.getControlUrl());
                bundle.putInt("key_zone_num", roomInfo.zoneIndex);
                newInstance.setArguments(bundle);
                newInstance.show(groupVolumeFragment.getParentFragmentManager(), "SoundFragment");
                // The analytics entry records the sync source name and the display model name;
                // both the sync source and the fragment's analytics helper pass through
                // checkNotNull here.
                ChannelSettings syncSource2 = roomInfo.syncSource;
                Checks.checkNotNull(syncSource2);
                String name = syncSource2.name;
                String deviceId = roomInfo.device.getDisplayModelName();
                AnalyticsHelper analyticsHelper = groupVolumeFragment.adapter;
                Checks.checkNotNull(analyticsHelper);
                analyticsHelper.logNowPlaying("function", "sound_settings", name, deviceId);
                return;
            default:
                int i6 = GroupVolumeFragment.DEFAULT_INDEX;
                Checks.checkNotNullParameter(roomInfo, "$mRoomInfo");
                Checks.checkNotNullParameter(groupVolumeFragment, "this$0");
                // The sync source name is read as the current power state; a room without a sync
                // source is treated as not on.
                ChannelSettings syncSource3 = roomInfo.syncSource;
                if (syncSource3 != null) {
                    power = syncSource3.name;
                } else {
                    power = null;
                }
                // Only "on" maps to a standby request; every other state, null included, requests
                // "on".
                String str4 = Checks.areEqual("on", power) ? "standby" : "on";
                groupVolumeFragment.getDeviceController().setPowerState(roomInfo.zoneIndex, roomInfo.device.getControlUrl(), str4, false);
                // Analytics reports standby as off: a room that was on sends standby to the device
                // and logs off, while a room in standby or with no sync source sends and logs on.
                if (Checks.areEqual(str4, "standby")) {
                    str4 = "off";
                }
                String deviceId2 = roomInfo.device.getDisplayModelName();
                AnalyticsHelper analyticsHelper2 = groupVolumeFragment.adapter;
                Checks.checkNotNull(analyticsHelper2);
                analyticsHelper2.logPower("group_volume", str4, deviceId2);
                return;
        }
    }
}
