/*
 * Handles a row tap in many of the app's choice lists with one listener class. kind selects the
 * screen the tap belongs to, and target and payload carry that screen and its extra object. Each
 * branch casts both fields to its own types and reads the tapped position. It then updates fields
 * or views on the owning screen, and most branches also send a DeviceCommander request and dismiss
 * the dialog that hosts the list. Kinds 7 and 10 ask isPlaybackActive whether to refresh their
 * sleep-timer label. Any kind outside 0 to 11 falls to the registration branch.
 */
package app.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import app.adapters.MultiModeRowAdapter;
import app.alexa.DeviceState;
import app.analytics2.AnalyticsHelper;
import app.artwork.LocationInfo;
import app.galrerix.FragmentEditRoutineBinding;
import app.binding.AlarmSleepBinding;
import app.binding.SettingsViews;
import app.search.AlertDialogFragment;
import app.listeners.BrowseFragment;
import app.model.ChannelInfo;
import app.model.RoomInfo;
import app.model.SoundProgramGroup;
import app.model.StationInfo;
import app.nowplaying.RoutineFragment;
import app.galrerix.RoutineEditFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.SearchController;
import app.rooms.SurroundSpeakerLayout;
import app.items.DeleteAlexaSceneItem;
import app.surround.SurroundSettingsFragment;
import app.ui.AccountDialogClickListener;
import app.ui.AccountManageFragment;
import app.ui.AlarmSettingsDialog;
import app.ui.AlarmSleepFragment;
import app.ui.AlexaSetupFragment;
import app.ui.BluetoothSettingFragment;
import app.ui.RoomSettingsFragment;
import app.ui.SoundSettingsFragment;
import app.ui.UserRegistrationDialogFragment;
import app.ui.util.UiHelper;
import app.ui2.CustomProgressDialog;
import app.util.StringUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import firmwareupdate.FirmwareUpdateDialog;

import java.util.ArrayList;
import java.util.List;

public final class MultiItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Chooses the switch branch. The caller must pair it with a target and payload of the types
     * that branch casts to, or the first tap throws ClassCastException.
     */
    public final int kind;

    /**
     * Which object sits here differs by kind: kind 1 keeps the option list here and the fragment
     * in payload, while kinds 7, 8 and 10 keep a RoomInfo here and the fragment in payload.
     */
    public final Object target;
    public final Object payload;

    public MultiItemClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        switch(kind) {
            // Remembers the tapped location by storing position in retryCount and that entry's id
            // in lastUdn. DismissListener2 kind 0 later resets lastUdn to null, and the list rows
            // must follow the order of locationInfos because position indexes it directly.
            case 0: {
                MainActivity activity = (MainActivity) target;
                ArrayList<LocationInfo> locationInfos = (ArrayList<LocationInfo>) payload;
                int defaultZoneIndex = MainActivity.DEFAULT_ZONE_INDEX;
                Checks.checkNotNullParameter(activity, "this$0");
                Checks.checkNotNullParameter(locationInfos, "$locationInfos");
                activity.retryCount = position;
                activity.lastUdn = locationInfos.get(position).id;
                break;
            }
            // Turns the tapped option into a sort type. "date", "alphabet" and "recent" each reset
            // the browse state, show progress and send a new request with that type. The
            // account-setting label opens AccountManageFragment instead, and any other option only
            // closes the list.
            case 1: {
                List options = (List) target;
                BrowseFragment browseFragment = (BrowseFragment) payload;
                int defaultMode = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(options, "$options");
                Checks.checkNotNullParameter(browseFragment, "this$0");
                String sortType;
                String opt = (String) options.get(position);
                if (Checks.areEqual(opt, "date")) {
                    sortType = "date";
                } else {
                    sortType = "alphabet";
                    // sortType already holds "alphabet" here, so an "alphabet" tap skips the inner
                    // tests and goes straight to the reset block below.
                    if (!Checks.areEqual(opt, "alphabet")) {
                        if (Checks.areEqual(opt, "recent")) {
                            sortType = "recent";
                        } else {
                            // Options are matched against the localized account-setting text, so
                            // the list must be built from that same string resource. Whether or
                            // not it matched, this path ends by closing the list without sending a
                            // request.
                            if (Checks.areEqual(opt, browseFragment.getString(R.string.text_account_setting))) {
                                // Show Account Setting.
                                Bundle args = new Bundle();
                                args.putString("key_control_url", browseFragment.controlUrl);
                                args.putInt("key_zone_num", browseFragment.zoneNum);
                                args.putString("service_id", browseFragment.serviceId);

                                AccountManageFragment fragment = new AccountManageFragment();
                                fragment.setArguments(args);
                                fragment.show(browseFragment.getParentFragmentManager(), "AccountManageFragment");
                            }
                            DialogFragment listDialog = browseFragment.listDialog;
                            Checks.checkNotNull(listDialog);
                            listDialog.dismiss();

                            break;
                        }
                    }

                    // Reached for "alphabet" and "recent". It does the same reset, progress
                    // display, request and dismiss as the "date" block below, so the two blocks
                    // must stay in step.
                    browseFragment.lastCurrent = -1;
                    browseFragment.lastLayer = -1;
                    browseFragment.lastMax = -1;
                    browseFragment.lastSize = -1;

                    View view = browseFragment.progressView;
                    Checks.checkNotNull(view);
                    view.setVisibility(View.VISIBLE);

                    SearchController browseState = browseFragment.browseState;
                    Checks.checkNotNull(browseState);
                    browseState.sendRequest(sortType);

                    DialogFragment listDialog = browseFragment.listDialog;
                    Checks.checkNotNull(listDialog);
                    listDialog.dismiss();

                    break;

                }
                // Reached only for "date". The four last* fields drop to -1, the progress view
                // becomes visible and the request carries "date", all before the list dialog
                // closes.
                browseFragment.lastCurrent = -1;
                browseFragment.lastLayer = -1;
                browseFragment.lastMax = -1;
                browseFragment.lastSize = -1;

                View view = browseFragment.progressView;
                Checks.checkNotNull(view);
                view.setVisibility(View.VISIBLE);

                SearchController browseState = browseFragment.browseState;
                Checks.checkNotNull(browseState);
                browseState.sendRequest(sortType);

                DialogFragment listDialog = browseFragment.listDialog;
                Checks.checkNotNull(listDialog);
                listDialog.dismiss();

                break;
            }
            // Rows 0 and 1 put their setup_target value into the arguments next to
            // from_connect_view. Row 2 only closes the dialog. Any other position shows
            // AlexaSetupFragment with from_connect_view alone and no setup_target.
            case 2: {
                AlertDialogFragment alert_dialog = (AlertDialogFragment) target;
                FragmentActivity activity = (FragmentActivity) payload;
                int noRequestCode = FirmwareUpdateDialog.NO_REQUEST_CODE;
                Checks.checkNotNullParameter(alert_dialog, "$alert");
                Bundle args = new Bundle();
                args.putBoolean("from_connect_view", true);
                String setupTarget;
                switch (position) {
                    case 0:
                        setupTarget = "target_alexa";
                        args.putString("setup_target", setupTarget);

                        // LOLLIPOP_MR1 is API level 22. Older systems get a snackbar, and the
                        // return leaves the list dialog open, so no setup fragment is shown.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // Show Alexa is not supported.
                            UiHelper.showViewSnackbarRes(parent, R.string.text_alexa_setup_error_os_version, 0);
                            return;
                        }
                        break;
                    case 1:
                        setupTarget = "target_google";
                        args.putString("setup_target", setupTarget);
                        break;
                    case 2:
                        alert_dialog.dismiss();
                        return;
                }
                AlexaSetupFragment fragment = new AlexaSetupFragment();
                fragment.setArguments(args);
                Checks.checkNotNull(activity);
                fragment.show(activity.getSupportFragmentManager(), "AlexaSetupFragment");
                alert_dialog.dismiss();
                break;
            }
            // Flips the tapped item's checked flag in place, so a checked row becomes unchecked
            // and the reverse.
            case 3: {
                ArrayList itemList = (ArrayList) payload;
                MultiModeRowAdapter adapter = (MultiModeRowAdapter) target;
                int ROUTINE_NONE = RoutineFragment.ROUTINE_NONE;
                Checks.checkNotNullParameter(itemList, "$itemList");
                Checks.checkNotNullParameter(adapter, "$adapter");
                boolean selected = ((DeleteAlexaSceneItem) itemList.get(position)).checked;
                ((DeleteAlexaSceneItem) itemList.get(position)).checked = !selected;
                // Notify the View in the Adapter.
                adapter.notifyDataSetChanged();
                break;
            }
            // Row 0 sends "normal" and row 1 sends "reverse" as the "swfr" channel setting to the
            // control URL of zoneHelper.subwooferDevice. Any other row only closes the dialog.
            case 4: {
                SurroundSettingsFragment surroundFragment = (SurroundSettingsFragment) target;
                AlertDialogFragment builder = (AlertDialogFragment) payload;
                int noSelected = SurroundSettingsFragment.NONE;
                Checks.checkNotNullParameter(surroundFragment, "this$0");
                Checks.checkNotNullParameter(builder, "$builder");
                SurroundSpeakerLayout zoneHelper = surroundFragment.zoneHelper;
                String value;
                switch (position) {
                    case 0:
                        value = "normal";
                        DeviceCommander deviceController = surroundFragment.deviceManager;
                        Checks.checkNotNull(deviceController);
                        deviceController.setChannelLevel(zoneHelper.subwooferDevice.device.getControlUrl(), "swfr", null, null, value);
                        break;

                    case 1:
                        value = "reverse";
                        DeviceCommander deviceController1 = surroundFragment.deviceManager;
                        Checks.checkNotNull(deviceController1);
                        deviceController1.setChannelLevel(zoneHelper.subwooferDevice.device.getControlUrl(), "swfr", null, null, value);
                        break;
                }
                builder.dismiss();
                break;
            }
            // Picks a routine icon. A missing binding goes to Checks.throwUninitialized, and the
            // throw null after it keeps this branch from falling into the next case if that call
            // returns.
            case 5: {
                RoutineEditFragment routineFragment = (RoutineEditFragment) target;
                AlertDialogFragment builder = (AlertDialogFragment) payload;
                int DEFAULT_MODE = RoutineEditFragment.DEFAULT_MODE;
                Checks.checkNotNullParameter(routineFragment, "this$0");
                Checks.checkNotNullParameter(builder, "$builder");
                // pendingIcon is stored before the binding test, so it holds the tapped index even
                // when the view can't be updated.
                routineFragment.pendingIcon = position;
                FragmentEditRoutineBinding binding = routineFragment.binding;
                if (binding != null) {
                    ((ImageView) binding.getIconView()).setImageResource(DeviceState.iconFor(position));
                    builder.dismiss();
                    break;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
            // Row 0 hands the "cd" input to applyResumeSource. Any other row n selects preset n of
            // the "cd" input: the alarm is marked changed, the network and tuner choices are
            // cleared, and the source and track labels are refreshed. refreshOkState runs after
            // all of these are set.
            case 6: {
                AlarmSettingsDialog alarmDialog = (AlarmSettingsDialog) target;
                AlertDialogFragment dialog = (AlertDialogFragment) payload;
                int NO_VALUE = AlarmSettingsDialog.NO_VALUE;
                Checks.checkNotNullParameter(alarmDialog, "this$0");
                Checks.checkNotNullParameter(dialog, "$dialog");
                if (position == 0) {
                    alarmDialog.applyResumeSource("cd");
                } else {
                    alarmDialog.changed = true;
                    alarmDialog.playbackType = "preset";
                    alarmDialog.presetType = "cd";
                    alarmDialog.presetNumber = position;
                    alarmDialog.netusbInput = null;
                    alarmDialog.tunerBand = null;
                    TextView textView = alarmDialog.sourceText;
                    Checks.checkNotNull(textView);
                    RoomInfo roomInfo = alarmDialog.currentZone;
                    Checks.checkNotNull(roomInfo);
                    textView.setText(roomInfo.getInputName("cd"));
                    View view2 = alarmDialog.trackLayout;
                    Checks.checkNotNull(view2);
                    view2.setVisibility(View.VISIBLE);
                    TextView textView2 = alarmDialog.trackText;
                    // The label ends with the text_track string, a space and the position, so row
                    // 3 ends in " 3".
                    textView2.setText(StringUtils.textBuilder(textView2).append(alarmDialog.getString(R.string.text_track)).append(' ').append(position).toString());
                    alarmDialog.refreshOkState();
                }
                dialog.dismiss();
                break;
            }
            // Maps rows 0 to 4 to a sleep time of 0, 30, 60, 90 or 120, and the label is refreshed
            // only when isPlaybackActive holds. Row 2 sends 60 and, if the zone is on, shows "60"
            // followed by the text_min string. A position beyond 4 still sends 0.
            case 7: {
                RoomInfo roomInfo = (RoomInfo) target;
                AlarmSleepFragment sleepFragment = (AlarmSleepFragment) payload;
                int NONE = AlarmSleepFragment.MAIN_ZONE;
                int clock = 0;
                Checks.checkNotNullParameter(sleepFragment, "this$0");

                switch (position) {
                    case 0:
                        if (isPlaybackActive(roomInfo)) {
                            AlarmSleepBinding binding = sleepFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            ((TextView) binding.x).setText(R.string.text_off);
                        }
                        break;
                    case 1:
                        clock = 30;
                        if (isPlaybackActive(roomInfo)) {
                            AlarmSleepBinding binding = sleepFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            ((TextView) binding.x).setText("30" + sleepFragment.getString(R.string.text_min));
                        }
                        break;
                    case 2:
                        clock = 60;
                        if (isPlaybackActive(roomInfo)) {
                            AlarmSleepBinding binding = sleepFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            ((TextView) binding.x).setText("60" + sleepFragment.getString(R.string.text_min));
                        }
                        break;
                    case 3:
                        clock = 90;
                        if (isPlaybackActive(roomInfo)) {
                            AlarmSleepBinding binding = sleepFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            ((TextView) binding.x).setText("90" + sleepFragment.getString(R.string.text_min));
                        }
                        break;
                    case 4:
                        clock = 120;
                        if (isPlaybackActive(roomInfo)) {
                            AlarmSleepBinding binding = sleepFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            ((TextView) binding.x).setText("120" + sleepFragment.getString(R.string.text_min));
                        }
                        break;
                }

                DeviceCommander commander = sleepFragment.deviceManager;
                Checks.checkNotNull(commander);
                // The request is sent on every path, including when the label was left alone
                // because the room is not playing.
                commander.sendRequest(sleepFragment.controlUrl, 8195, sleepFragment.zoneNumber, clock);
                break;
            }
            // When the room's settingsMap is active, logs a "bluetooth" analytics event whose
            // param1 is the one-based row (row 0 logs "1"), along with the type and the model
            // name. The request that follows uses the zero-based position and is sent whether or
            // not the event was logged.
            case 8: {
                RoomInfo mRoomInfo = (RoomInfo) target;
                BluetoothSettingFragment bluetoothFragment = (BluetoothSettingFragment) payload;
                int NO_POSITION = BluetoothSettingFragment.NO_POSITION;
                Checks.checkNotNullParameter(bluetoothFragment, "this$0");
                ChannelInfo channelInfo = mRoomInfo.settingsMap;
                Checks.checkNotNull(channelInfo);
                if (channelInfo.active) {
                    String currentPosition = String.valueOf(position + 1);
                    ChannelInfo bluetoothInfo = mRoomInfo.settingsMap;
                    Checks.checkNotNull(bluetoothInfo);
                    String bluetoothType = bluetoothInfo.url;
                    Checks.checkNotNullExpressionValue(bluetoothType, "mRoomInfo.bluetoothInfo!!.bluetooth_type");
                    StationInfo deviceInfo = mRoomInfo.modelInfo;
                    Checks.checkNotNull(deviceInfo);
                    String modelName = deviceInfo.tag;
                    Checks.checkNotNullExpressionValue(modelName, "mRoomInfo.deviceInfo!!.model_name");
                    AnalyticsHelper fragmentCallback = bluetoothFragment.fragmentCallback;
                    Checks.checkNotNull(fragmentCallback);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "connection");
                    bundle.putString("param1", currentPosition);
                    bundle.putString("param2", bluetoothType);
                    bundle.putString("model", modelName);
                    FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) fragmentCallback.second;
                    firebaseAnalytics.logEvent("bluetooth", bundle);
                }
                DeviceCommander deviceManager = bluetoothFragment.deviceManager;
                Checks.checkNotNull(deviceManager);
                // The dialog shown next can't be cancelled, so the user waits out the whole delay
                // below.
                deviceManager.sendRequest(bluetoothFragment.controlUrl, 4150, bluetoothFragment.zoneNumber, position);
                FragmentActivity hostActivity = bluetoothFragment.getActivity();
                CustomProgressDialog progressDialog = new CustomProgressDialog(hostActivity);
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setMessage(bluetoothFragment.getString(R.string.text_desc_wait_a_moment));
                // After 7000 ms the callback may run when the screen is already gone. The dialog
                // is dismissed only while the host activity is alive, and isDestroyed exists only
                // from API 17, hence the version test. The view is refreshed only while the
                // fragment is still attached.
                bluetoothFragment.handler.postDelayed(() -> {
                    // The new type has had time to apply: the wait ends and the view shows it.
                    if (!hostActivity.isFinishing()
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !hostActivity.isDestroyed())) {
                        progressDialog.dismiss();
                    }
                    if (bluetoothFragment.isAdded()) {
                        bluetoothFragment.updateBluetoothView();
                    }
                }, 7000L);
                break;
            }
            // Compares the tapped label with five localized audio-delay labels and maps it to a
            // mode string. Matching is done on displayed text, so names must be built from these
            // same string resources.
            case 9: {
                ArrayList names = (ArrayList) payload;
                RoomSettingsFragment roomFragment = (RoomSettingsFragment) target;
                int MAIN_ZONE = RoomSettingsFragment.MAIN_ZONE;
                Checks.checkNotNullParameter(names, "$names");
                Checks.checkNotNullParameter(roomFragment, "this$0");
                String audioSyncMode = null;
                if (Checks.areEqual(names.get(position), roomFragment.getString(R.string.text_link_audio_delay_audio_sync))) {
                    audioSyncMode = "audio_sync";
                }
                else if (Checks.areEqual(names.get(position), roomFragment.getString(R.string.text_link_audio_delay_lipsync))) {
                    audioSyncMode = "lip_sync";
                }
                else if (Checks.areEqual(names.get(position), roomFragment.getString(R.string.text_link_audio_delay_audio_sync_on))) {
                    audioSyncMode = "audio_sync_on";
                }
                else if (Checks.areEqual(names.get(position), roomFragment.getString(R.string.text_link_audio_delay_audio_sync_off))) {
                    audioSyncMode = "audio_sync_off";
                }
                else if (Checks.areEqual(names.get(position), roomFragment.getString(R.string.text_link_audio_delay_balanced))) {
                    audioSyncMode = "balanced";
                }
                // A label that matches none of the five leaves the mode null, and no request is
                // sent.
                if (audioSyncMode != null) {
                    DeviceCommander deviceController = roomFragment.deviceManager;
                    Checks.checkNotNull(deviceController);
                    deviceController.sendRequest(roomFragment.controlUrl, 8203, roomFragment.zoneNumber, audioSyncMode);
                }
                break;
            }
            // Uses the same sleep-time mapping as kind 7 but writes the label to label17 of the
            // sound settings binding. Row 4 sends 120 and, when the room is on, shows "120"
            // followed by the text_min string.
            case 10: {
                RoomInfo roomInfo = (RoomInfo) target;
                SoundSettingsFragment soundFragment = (SoundSettingsFragment) payload;

                int DEFAULT_SOUND_ITEM_ID = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;

                Checks.checkNotNullParameter(soundFragment, "this$0");
                int time = 0;
                switch (position) {
                    case 0:
                        time = 0;
                        if (isPlaybackActive(roomInfo)) {
                            SettingsViews binding = soundFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            binding.label17.setText(R.string.text_off);
                        }
                        break;
                    case 1:
                        time = 30;
                        if (isPlaybackActive(roomInfo)) {
                            SettingsViews binding = soundFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            String offstr = time + soundFragment.getString(R.string.text_min);
                            binding.label17.setText(offstr);
                        }
                        break;
                    case 2:
                        time = 60;
                        if (isPlaybackActive(roomInfo)) {
                            SettingsViews binding = soundFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            String offstr = time + soundFragment.getString(R.string.text_min);
                            binding.label17.setText(offstr);
                        }
                        break;
                    case 3:
                        time = 90;
                        if (isPlaybackActive(roomInfo)) {
                            SettingsViews binding = soundFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            String offstr = time + soundFragment.getString(R.string.text_min);
                            binding.label17.setText(offstr);

                        }
                        break;
                    case 4:
                        time = 120;
                        if (isPlaybackActive(roomInfo)) {
                            SettingsViews binding = soundFragment.binding;
                            if (binding == null) {
                                Checks.throwUninitialized("binding");
                                throw null;
                            }
                            String offstr = time + soundFragment.getString(R.string.text_min);
                            binding.label17.setText(offstr);
                        }
                        break;
                }
                DeviceCommander deviceController = soundFragment.deviceManager;
                Checks.checkNotNull(deviceController);
                // Like kind 7, this sends 0 for any position outside 0 to 4.
                deviceController.sendRequest(soundFragment.controlUrl, 8195, soundFragment.zoneNumber, time);
                break;
            }
            // Sends the program at the tapped position of group.programs with code 12290. The rows
            // must follow that list's order, because position indexes it directly.
            case 11: {
                SoundSettingsFragment soundFragment = (SoundSettingsFragment) target;
                SoundProgramGroup group = (SoundProgramGroup) payload;
                int DEFAULT_SOUND_ITEM_ID = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                Checks.checkNotNullParameter(soundFragment, "this$0");
                DeviceCommander deviceController = soundFragment.deviceManager;
                Checks.checkNotNull(deviceController);
                String controlUrl = soundFragment.controlUrl;
                int zoneNumber = soundFragment.zoneNumber;
                Checks.checkNotNull(group);
                deviceController.sendRequest(controlUrl, 12290, zoneNumber, group.programs.get(position));
                break;
            }
            default: {
                UserRegistrationDialogFragment fragment1 = (UserRegistrationDialogFragment) target;
                AlertDialogFragment dialog = (AlertDialogFragment) payload;
                int DEFAULT_FLAG = UserRegistrationDialogFragment.DEFAULT_FLAG;
                Checks.checkNotNullParameter(fragment1, "this$0");
                Checks.checkNotNullParameter(dialog, "$dialog");
                // Default kind: row 0 shows the registration layout. Every other row opens the
                // cancellation notice, but only when fragment1.getActivity() is non-null. The outer dialog's
                // v0 runs on both paths.
                switch (position) {
                    case 0:
                        fragment1.showLayout(fragment1.registrationLayout);
                        break;
                    default:
                        if (fragment1.getActivity() != null) {
                            AlertDialogFragment alertDialog = new AlertDialogFragment(fragment1.getActivity());
                            alertDialog.setTitle(R.string.text_ur_registration_cancelled);
                            alertDialog.setMessage(R.string.text_ur_registration_cancelled_desc);
                            alertDialog.setPositiveButton(R.string.text_ok,
                                    new AccountDialogClickListener(fragment1, 3));
                            alertDialog.show(fragment1.getParentFragmentManager(), "");
                        }
                        break;
                }
                dialog.dismiss();
                break;
            }
        }


    }

    /**
     * Differs from the first constructor only in argument order and in requiring payload to be an
     * ArrayList, which matches the kinds whose payload is a list (0, 3 and 9).
     */
    public MultiItemClickListener(ArrayList payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * The sleep timer rows update their label only while the room plays, that is while its zone
     * is powered on.
     */
    private static boolean isPlaybackActive(RoomInfo roomInfo) {
        // A room without a syncSource counts as not playing, so its label is left unchanged. The
        // power value must be exactly "on"; any other text counts as off.
        return roomInfo.syncSource != null && "on".equals(roomInfo.syncSource.getPower());
    }
}
