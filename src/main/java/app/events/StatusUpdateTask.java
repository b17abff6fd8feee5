/*
 * Applies one pushed device status event to the room models of a distribution manager and passes
 * it on as listener callbacks and command requests. In its second form it marks a single room as
 * standby instead. The first form scans every room whose device IP matches the key and copies the
 * event's zone fields into that room's sync ChannelSettings. It then rates how much changed and
 * reports it. For the room at zone 0 it turns each updated flag of the event into a command
 * request. Most outgoing calls pass a numeric command code, a zone and the room key text.
 */
package app.events;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;

import app.model.CdEvent;

import app.reporting.LocationPrefs;
import app.model.ChannelSettings;
import app.model.RoomInfo;
import app.model.DeviceInfo;
import app.model.EventData;
import app.model.NetUsbEvent;
import app.model.ProgramList;
import app.model.CdPlayInfo;
import app.model.TunerEvent;
import app.model.ZoneEvent;
import app.rooms.Checks;
import app.rooms.NetworkCallback;
import app.rooms.DistributionManager;
import app.rooms.RoomVolumeController;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Which branch run takes depends only on kind, which is fixed by the constructor used; the meaning
 * of each Object field changes with it.
 */
public final class StatusUpdateTask implements Runnable {
    public final int kind;
    /**
     * Kind 1 stores the controller, the device IP key and the EventData here. Kind 2 stores the
     * parameter string, the manager and the room key. The casts in run hold only for the matching
     * kind.
     */
    public final Object source;
    public final Object payload;
    public final Object extra;
    /**
     * In kind 1, index must be 0 for run to do anything; in kind 2 it is the zone passed to
     * getRoomByKey and to the callback.
     */
    public final int index;

    /**
     * Fixes kind 1; this$0 supplies the roomsManager whose rooms are scanned.
     */
    public StatusUpdateTask(int i, RoomVolumeController this$0, String kt, EventData cmd) {
        this.kind = 1;
        this.index = i;
        this.source = this$0;
        this.payload = kt;
        this.extra = cmd;
    }

    /**
     * Fixes kind 2. The argument order differs from the field order: key lands in source and the
     * manager in payload.
     */
    public StatusUpdateTask(String key, DistributionManager this$0, String command, int value) {
        this.kind = 2;
        this.source = key;
        this.payload = this$0;
        this.extra = command;
        this.index = value;
    }

    @Override
    public final void run() {
        // Only 1 selects the status branch; every other kind, including 2, runs the standby
        // branch.
        switch (this.kind) {
            case 1: {
                RoomVolumeController this$0 = (RoomVolumeController) this.source;
                String key = (String) this.payload;
                EventData data = (EventData) this.extra;
                Checks.checkNotNullParameter(this$0, "this$0");
                // Any index other than 0 leaves the task with no effect beyond the parameter
                // check.
                if (this.index == 0) {
                    DistributionManager distributionManager = this$0.roomsManager;
                    // busy is set on the shared manager before the scan and is still set when run
                    // returns.
                    distributionManager.busy = true;
                    LocationPrefs.checkWarningMessage("Room EventReceiver.UPDATE_INFORMATION " + key);
                    // Several rooms may share one device IP, so the scan does not stop at the
                    // first match and processes each matching room in turn.
                    for (int roomIndex = 0; roomIndex < distributionManager.roomKeys.size(); roomIndex++) {
                        // getRoom can return null for a position, and such positions are skipped.
                        RoomInfo device2 = distributionManager.getRoom(roomIndex);
                        if (device2 != null) {
                            String str2 = device2.device.ipAddress;
                            // A room whose device has no IP or a different IP is skipped entirely,
                            // as is every room when the event is null, including the location
                            // check at the end.
                            if (str2 != null && Checks.areEqual(str2, key) && data != null) {
                                // Rooms that are neither controllable nor able to play back still
                                // get the full update while the manager is in low-frequency mode;
                                // otherwise only the location check runs for them.
                                if (device2.isControllable() || device2.isPlaybackAvailable() || distributionManager.lowFrequency) {
                                    // Without a listener the zone copy and the change callbacks
                                    // are skipped, yet the zone 0 command requests below still
                                    // run.
                                    if (distributionManager.listener != null) {
                                        // Read before the settings are touched, so a flip in
                                        // linked state can be detected once the update is done.
                                        boolean linked = device2.isLinked();
                                        ChannelSettings channelSettings = device2.syncSource;
                                        HashMap zoneEvents = data.zones;
                                        // z9 marks that any zone field was applied, and z10 that a
                                        // field other than volume was applied.
                                        boolean z9 = false;
                                        boolean z10 = false;
                                        // With no sync source nothing is copied, both flags stay
                                        // false and changeLevel ends as 0.
                                        if (channelSettings != null) {
                                            // Positions 0 to 3 map to main, zone2, zone3 and
                                            // zone4; any higher position reads the main entry.
                                            for (int index2 = 0; index2 < device2.features.zones.size(); index2++) {
                                                String group;
                                                if (index2 == 0) {
                                                    group = "main";
                                                } else if (index2 == 1) {
                                                    group = "zone2";
                                                } else if (index2 == 2) {
                                                    group = "zone3";
                                                } else if (index2 == 3) {
                                                    group = "zone4";
                                                } else {
                                                    group = "main";
                                                }
                                                // An entry is applied only at the position equal to
                                                // the room's zoneIndex, so at most one zone's fields
                                                // reach this room per event.
                                                if (zoneEvents.containsKey(group) && device2.zoneIndex == index2) {
                                                    ZoneEvent event2 = (ZoneEvent) zoneEvents.get(group);
                                                    // Each field is copied only when non-null, so absent
                                                    // fields keep their previous value; the power value
                                                    // is stored in name.
                                                    String update = event2.power;
                                                    if (update != null) {
                                                        channelSettings.name = update;
                                                        z9 = true;
                                                        z10 = true;
                                                    }
                                                    if (event2.input != null) {
                                                        // ready is set when either the old tag or the new
                                                        // input is main_sync, so moving into or out of
                                                        // main_sync both mark the room; nothing here resets
                                                        // it to false.
                                                        if ("main_sync".equals(channelSettings.tag) || "main_sync".equals(event2.input)) {
                                                            device2.ready = true;
                                                        }
                                                        // The comparison has to run before tag is
                                                        // overwritten on the next line, or every input would
                                                        // look unchanged.
                                                        boolean inputChanged = !event2.input.equals(channelSettings.tag);
                                                        channelSettings.tag = event2.input;
                                                        // A new input fetches that source's play info, as a
                                                        // changed status reply does (queryInputs).
                                                        if (inputChanged) {
                                                            distributionManager.queryInputs(device2.key.text());
                                                        }
                                                        z9 = true;
                                                        z10 = true;
                                                    }
                                                    // Volume alone sets only z9, which is what yields
                                                    // changeLevel 1.
                                                    Integer event4 = event2.volume;
                                                    if (event4 != null) {
                                                        channelSettings.bandwidth = event4;
                                                        z9 = true;
                                                    }
                                                    // From here on, each copied field also sets z10, and
                                                    // the target names differ: mute goes to stereo,
                                                    // sound program to region2, direct to active, pure
                                                    // direct to muted and enhancer to locked.
                                                    Boolean event5 = event2.mute;
                                                    if (event5 != null) {
                                                        channelSettings.stereo = event5;
                                                        z9 = true;
                                                        z10 = true;
                                                    }
                                                    String event6 = event2.soundProgram;
                                                    if (event6 != null) {
                                                        channelSettings.region2 = event6;
                                                        z9 = true;
                                                        z10 = true;
                                                    }
                                                    Boolean event7 = event2.direct;
                                                    if (event7 != null) {
                                                        channelSettings.active = event7;
                                                        z9 = true;
                                                        z10 = true;
                                                    }
                                                    Boolean event8 = event2.pureDirect;
                                                    if (event8 != null) {
                                                        channelSettings.muted = event8;
                                                        z9 = true;
                                                        z10 = true;
                                                    }
                                                    Boolean event9 = event2.enhancer;
                                                    if (event9 != null) {
                                                        channelSettings.locked = event9;
                                                        z9 = true;
                                                        z10 = true;
                                                    }
                                                }
                                            }
                                        }
                                        // 0: nothing changed, 1: only the bandwidth changed, 2: other settings changed
                                        int changeLevel;
                                        // For example, a volume-only event gives z9 true and z10
                                        // false, so changeLevel is 1; adding a mute value makes it
                                        // 2.
                                        if (z9) {
                                            if (z10) {
                                                changeLevel = 2;
                                            } else {
                                                changeLevel = 1;
                                            }
                                        } else {
                                            changeLevel = 0;
                                        }
                                        // Level 2 reports the settings change and may add a link
                                        // change; level 1 is reported only while the manager is
                                        // started; level 0 reports nothing.
                                        if (changeLevel != 1) {
                                            if (changeLevel == 2) {
                                                // The listener is re-read into a local before each
                                                // call and checked again for null.
                                                NetworkCallback localListener = distributionManager.listener;
                                                if (localListener != null) {
                                                    // Every onUpdateResult call in this method passes
                                                    // the zone, a command code and the room key text.
                                                    localListener.onUpdateResult(device2.zoneIndex, 8193, device2.key.text());
                                                }
                                                // On a link flip the listener hears 32769, and the
                                                // group name for the zone is refreshed.
                                                if (device2.isLinked() != linked) {
                                                    NetworkCallback localListener2 = distributionManager.listener;
                                                    if (localListener2 != null) {
                                                        localListener2.onUpdateResult(device2.zoneIndex, 32769, device2.key.text());
                                                    }
                                                    distributionManager.refreshGroupName(device2.zoneIndex, device2.key.text());
                                                    Handler handler = distributionManager.syncHandler;
                                                    // Removing every pending callback and message on
                                                    // syncHandler before posting means repeated link
                                                    // changes within 2000 ms leave only the last delayed
                                                    // task queued.
                                                    handler.removeCallbacksAndMessages(null);
                                                    handler.postDelayed(new androidx.activity.b_2(11, this$0), 2000L);
                                                }
                                            }
                                        } else if (distributionManager.started) {
                                            NetworkCallback localListener = distributionManager.listener;
                                            if (localListener != null) {
                                                localListener.onUpdateResult(device2.zoneIndex, 8196, device2.key.text());
                                            }
                                        }
                                        // The room's zone key is derived again with the same
                                        // mapping; a zoneIndex above 3 uses main.
                                        String powerZoneKey;
                                        if (device2.zoneIndex == 0) {
                                            powerZoneKey = "main";
                                        } else if (device2.zoneIndex == 1) {
                                            powerZoneKey = "zone2";
                                        } else if (device2.zoneIndex == 2) {
                                            powerZoneKey = "zone3";
                                        } else if (device2.zoneIndex == 3) {
                                            powerZoneKey = "zone4";
                                        } else {
                                            powerZoneKey = "main";
                                        }
                                        // Only flags on the room's own zone entry trigger the
                                        // per-zone commands 8193 here and 8201 below, each sent
                                        // with the room's zoneIndex.
                                        if (zoneEvents.containsKey(powerZoneKey) && ((ZoneEvent) zoneEvents.get(powerZoneKey)).statusUpdated) {
                                            distributionManager.sendCommandWithArg(8193, device2.zoneIndex, device2.key.text(), null);
                                        }
                                        String muteZoneKey;
                                        if (device2.zoneIndex == 0) {
                                            muteZoneKey = "main";
                                        } else if (device2.zoneIndex == 1) {
                                            muteZoneKey = "zone2";
                                        } else if (device2.zoneIndex == 2) {
                                            muteZoneKey = "zone3";
                                        } else if (device2.zoneIndex == 3) {
                                            muteZoneKey = "zone4";
                                        } else {
                                            muteZoneKey = "main";
                                        }
                                        if (zoneEvents.containsKey(muteZoneKey) && ((ZoneEvent) zoneEvents.get(muteZoneKey)).signalInfoUpdated) {
                                            distributionManager.sendCommandWithArg(8201, device2.zoneIndex, device2.key.text(), null);
                                        }
                                    }
                                    // Device-wide sections are handled only through the room at
                                    // zone 0, so a device split into several zone rooms sends each
                                    // request once per event.
                                    if (device2.zoneIndex == 0) {
                                        // Each updated flag maps to its own command code, sent
                                        // with zone 0 and the room key. The flags are independent,
                                        // so one event can trigger many requests.
                                        if (data.funcStatusUpdated) {
                                            distributionManager.sendCommandWithArg(4111, 0, device2.key.text(), null);
                                        }
                                        if (data.speakerSettingsUpdated) {
                                            distributionManager.sendCommandWithArg(45057, 0, device2.key.text(), null);
                                        }
                                        if (data.nameTextUpdated) {
                                            distributionManager.sendCommandWithArg(4103, 0, device2.key.text(), null);
                                        }
                                        if (data.tagUpdated) {
                                            distributionManager.sendCommandWithArg(4128, 0, device2.key.text(), null);
                                        }
                                        if (data.bluetoothInfoUpdated) {
                                            distributionManager.sendCommandWithArg(4130, 0, device2.key.text(), null);
                                        }
                                        if (data.bluetoothDeviceListUpdated) {
                                            distributionManager.sendCommandWithArg(4125, 0, device2.key.text(), null);
                                        }
                                        if (data.distInfoUpdated) {
                                            distributionManager.sendCommandWithArg(32769, 0, device2.key.text(), null);
                                        }
                                        if (data.clockSettingsUpdated) {
                                            distributionManager.sendCommandWithArg(40961, 0, device2.key.text(), null);
                                        }
                                        if (data.clockStatusUpdated) {
                                            distributionManager.sendCommandWithArg(40968, 0, device2.key.text(), null);
                                        }
                                        // Type and result must both be present; this callback
                                        // carries the device control URL instead of the room key.
                                        if (data.clockControlResult != null && data.clockControlType != null) {
                                            NetworkCallback localListener3 = distributionManager.listener;
                                            if (localListener3 != null) {
                                                localListener3.onAccountLoaded(40966, 0, device2.device.getControlUrl(), data.clockControlType, data.clockControlResult);
                                            }
                                        }
                                        if (data.disklavierSettingsUpdated) {
                                            distributionManager.sendCommandWithArg(4143, 0, device2.key.text(), null);
                                        }
                                        if (data.ypaoConfigUpdated) {
                                            distributionManager.sendCommandWithArg(45064, 0, device2.key.text(), null);
                                        }
                                        // This part needs data.tuner and data.netUsb to be
                                        // non-null, unlike data.cd, which is checked before use.
                                        TunerEvent status = data.tuner;
                                        if (status.playInfoUpdated) {
                                            distributionManager.sendCommandWithArg(16386, 0, device2.key.text(), null);
                                        }
                                        // Preset handling looks the zone 0 room up again by key
                                        // and needs tuner features that list at least one band.
                                        if (status.presetInfoUpdated) {
                                            String text = device2.key.text();
                                            RoomInfo event = distributionManager.getRoomByKey(0, text);
                                            // When getRoomByKey yields null, no preset request is
                                            // sent.
                                            if (event != null) {
                                                DeviceInfo features = event.features;
                                                Checks.checkNotNull(features);
                                                if (features.tuner != null) {
                                                    DeviceInfo features2 = event.features;
                                                    Checks.checkNotNull(features2);
                                                    if (features2.tuner.names.size() > 0) {
                                                        DeviceInfo features3 = event.features;
                                                        Checks.checkNotNull(features3);
                                                        // The pending message is logged before it is
                                                        // compared with common.
                                                        LocationPrefs.checkMessage("getTunerPreset " + (String) features3.tuner.pending.message);
                                                        DeviceInfo features4 = event.features;
                                                        Checks.checkNotNull(features4);
                                                        // A pending message of common requests one combined
                                                        // command. Otherwise one command is sent for each
                                                        // listed band among am, fm and dab, so a tuner
                                                        // listing fm and dab sends two.
                                                        if (Checks.areEqual((String) features4.tuner.pending.message, "common")) {
                                                            distributionManager.sendCommandWithArg(16385, 0, text, null);
                                                        } else {
                                                            DeviceInfo features5 = event.features;
                                                            Checks.checkNotNull(features5);
                                                            if (features5.tuner.names.contains("am")) {
                                                                distributionManager.sendCommandWithArg(16396, 0, text, null);
                                                            }
                                                            DeviceInfo features6 = event.features;
                                                            Checks.checkNotNull(features6);
                                                            if (features6.tuner.names.contains("fm")) {
                                                                distributionManager.sendCommandWithArg(16397, 0, text, null);
                                                            }
                                                            DeviceInfo features7 = event.features;
                                                            Checks.checkNotNull(features7);
                                                            if (features7.tuner.names.contains("dab")) {
                                                                distributionManager.sendCommandWithArg(16398, 0, text, null);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        NetUsbEvent netUsbEvent = data.netUsb;
                                        if (netUsbEvent.playInfoUpdated) {
                                            distributionManager.sendCommandWithArg(20482, 0, device2.key.text(), null);
                                        }
                                        if (netUsbEvent.listInfoUpdated) {
                                            // A list change goes straight to the listener with the
                                            // room key, and no command is sent for it.
                                            NetworkCallback pauseListener = distributionManager.listener;
                                            if (pauseListener != null) {
                                                pauseListener.onTokenReceived(device2.key.text());
                                            }
                                        }
                                        // Play time is reported as an int with the room key; the
                                        // CD play time below is reported the same way.
                                        if (netUsbEvent.playTime != null) {
                                            NetworkCallback localListener4 = distributionManager.listener;
                                            if (localListener4 != null) {
                                                String text = device2.key.text();
                                                Number event28 = netUsbEvent.playTime;
                                                Checks.checkNotNullExpressionValue(event28, "status.netusb.play_time");
                                                localListener4.onDeviceInfo(event28.intValue(), text);
                                            }
                                        }
                                        if (netUsbEvent.presetInfoUpdated) {
                                            distributionManager.sendCommandWithArg(20481, 0, device2.key.text(), null);
                                        }
                                        if (netUsbEvent.recentInfoUpdated) {
                                            distributionManager.sendCommandWithArg(20504, 0, device2.key.text(), null);
                                        }
                                        CdEvent resultMessage = data.cd;
                                        // Without CD data the whole CD block is skipped.
                                        if (resultMessage != null) {
                                            if (resultMessage.a) {
                                                distributionManager.sendCommandWithArg(24577, 0, device2.key.text(), null);
                                            }
                                            if ((Integer) resultMessage.c != null) {
                                                NetworkCallback localListener5 = distributionManager.listener;
                                                if (localListener5 != null) {
                                                    String text = device2.key.text();
                                                    Number event31 = (Integer) resultMessage.c;
                                                    Checks.checkNotNullExpressionValue(event31, "status.cd.play_time");
                                                    localListener5.onDeviceInfo(event31.intValue(), text);
                                                }
                                            }
                                            String text3 = (String) resultMessage.b;
                                            if (text3 != null) {
                                                CdPlayInfo localRds = device2.cdPlayInfo;
                                                // The device status is stored and announced only when
                                                // the room already has CD play info. Otherwise
                                                // the text is dropped.
                                                if (localRds != null) {
                                                    localRds.deviceStatus = text3;
                                                    NetworkCallback localListener6 = distributionManager.listener;
                                                    if (localListener6 != null) {
                                                        localListener6.onUpdateResult(device2.zoneIndex, 24577, device2.key.text());
                                                    }
                                                }
                                            }
                                        }
                                        Number playError = netUsbEvent.playError;
                                        // Only positive error codes are reported; a code of 0 or
                                        // below is ignored.
                                        if (playError != null && playError.intValue() > 0) {
                                            NetworkCallback errorListener = distributionManager.listener;
                                            if (errorListener != null) {
                                                String text = device2.key.text();
                                                Number errorValue = netUsbEvent.playError;
                                                Checks.checkNotNullExpressionValue(errorValue, "status.netusb.play_error");
                                                // multiplePlayErrors is forwarded unchanged beside
                                                // the error code and room key, and the message
                                                // argument is null for this call.
                                                errorListener.onAccountError(errorValue.intValue(), netUsbEvent.multiplePlayErrors, text, null);
                                            }
                                        }
                                        // A play message is reported separately with code 0, so an
                                        // event carrying both an error and a message yields two
                                        // onAccountError calls.
                                        if (netUsbEvent.playMessage != null) {
                                            NetworkCallback messageListener = distributionManager.listener;
                                            if (messageListener != null) {
                                                String text = device2.key.text();
                                                String message = netUsbEvent.playMessage;
                                                messageListener.onAccountError(0, netUsbEvent.multiplePlayErrors, text, message);
                                            }
                                        }
                                        if (netUsbEvent.accountUpdated) {
                                            distributionManager.sendCommandWithArg(28677, 0, device2.key.text(), null);
                                        }
                                        // All three preset control fields must be non-null; the
                                        // preset number becomes the int argument next to the type
                                        // and result.
                                        if (netUsbEvent.presetControlType != null && netUsbEvent.presetControlNum != null && netUsbEvent.presetControlResult != null) {
                                            NetworkCallback presetListener = distributionManager.listener;
                                            if (presetListener != null) {
                                                String text = device2.key.text();
                                                String event33 = netUsbEvent.presetControlType;
                                                Number presetNumber = netUsbEvent.presetControlNum;
                                                Checks.checkNotNullExpressionValue(presetNumber, "status.netusb.preset_control_num");
                                                presetListener.onAccountLoaded(20511, presetNumber.intValue(), text, event33, netUsbEvent.presetControlResult);
                                            }
                                        }
                                        if (netUsbEvent.playQueueControlResult != null && netUsbEvent.playQueueControlType != null) {
                                            NetworkCallback listListener = distributionManager.listener;
                                            if (listListener != null) {
                                                // Like the clock control result, the queue control
                                                // result is sent with the device control URL, not
                                                // the room key.
                                                listListener.onAccountLoaded(20514, 0, device2.device.getControlUrl(), netUsbEvent.playQueueControlType, netUsbEvent.playQueueControlResult);
                                            }
                                        }
                                        // A queue update resets the playlist index of the room's
                                        // zone to 0 and causes the playing index below to be
                                        // ignored.
                                        if (netUsbEvent.playQueueUpdated) {
                                            distributionManager.setPlaylistIndex(device2.zoneIndex, 0, device2.key.text());
                                        }
                                        Number queueIndex = netUsbEvent.playingIndex;
                                        // For example, playingIndex 3 without a queue update sets
                                        // queueInfo.selected to 3 and reports 20513; rooms without
                                        // queueInfo ignore the index.
                                        if (queueIndex != null && !netUsbEvent.playQueueUpdated) {
                                            ProgramList programList = device2.queueInfo;
                                            if (programList != null) {
                                                programList.selected = queueIndex.intValue();
                                                NetworkCallback queueListener = distributionManager.listener;
                                                if (queueListener != null) {
                                                    queueListener.onUpdateResult(device2.zoneIndex, 20513, device2.key.text());
                                                }
                                            }
                                        }
                                        if (netUsbEvent.playlistControlResult != null && netUsbEvent.playlistControlType != null) {
                                            NetworkCallback queueKeyListener = distributionManager.listener;
                                            if (queueKeyListener != null) {
                                                queueKeyListener.onAccountLoaded(20519, 0, device2.device.getControlUrl(), netUsbEvent.playlistControlType, netUsbEvent.playlistControlResult);
                                            }
                                        }
                                        ArrayList list2 = netUsbEvent.playlistUpdatedIds;
                                        if (list2.size() > 0) {
                                            for (Integer bank : (ArrayList<Integer>) list2) {
                                                String address = device2.key.text();
                                                // Updated ids are shifted down by one: id 1 recalls
                                                // bank 0 and id 4 recalls bank 3.
                                                distributionManager.recallBank(device2.zoneIndex, bank.intValue() - 1, address);
                                            }
                                        }
                                        if (netUsbEvent.playlistNameUpdated) {
                                            String address = device2.key.text();
                                            // The playlist name and speaker setting requests pass
                                            // zoneIndex, which is always 0 inside this block.
                                            distributionManager.sendCommandWithArg(20522, device2.zoneIndex, address, null);
                                        }
                                        // Both type and result must be present;
                                        // mcSurroundErrorCode travels as the int argument.
                                        if (data.mcSurroundControlType != null && data.mcSurroundControlResult != null) {
                                            NetworkCallback localListener7 = distributionManager.listener;
                                            if (localListener7 != null) {
                                                String address2 = device2.key.text();
                                                String labelKey = data.mcSurroundControlType;
                                                localListener7.onAccountLoaded(32776, data.mcSurroundErrorCode, address2, labelKey, data.mcSurroundControlResult);
                                            }
                                        }
                                        if (data.mcSpeakerSettingsUpdated) {
                                            String address3 = device2.key.text();
                                            distributionManager.sendCommandWithArg(32779, device2.zoneIndex, address3, null);
                                        }
                                    }
                                }
                                // Location updates are requested for any matching zone 0 room,
                                // even one that failed the controllable, playback or low-frequency
                                // test.
                                if (data.locationInfoUpdated && device2.zoneIndex == 0) {
                                    distributionManager.sendCommandWithArg(4120, 0, device2.key.text(), null);
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                String str = (String) this.source;
                // Kind 2 reads source as the parameter, payload as the manager and extra as the
                // room key.
                DistributionManager distributionManager2 = (DistributionManager) this.payload;
                String str2 = (String) this.extra;
                Checks.checkNotNullParameter(str, "$param");
                Checks.checkNotNullParameter(distributionManager2, "this$0");
                // Only the exact parameter standby changes anything; any other value returns with
                // no update and no callback.
                if (Checks.areEqual("standby", str)) {
                    // Here index is the zone. A missing room, or one without a sync source, skips
                    // the name change, but the listener is still told 8193 for that zone and key.
                    RoomInfo room = distributionManager2.getRoomByKey(this.index, str2);
                    ChannelSettings channelSettings;
                    if (room != null) {
                        channelSettings = room.syncSource;
                    } else {
                        channelSettings = null;
                    }
                    if (channelSettings != null) {
                        // Writes the same field that the zone power value goes to in the status
                        // branch.
                        channelSettings.name = "standby";
                    }
                    NetworkCallback musicPlayerService = distributionManager2.listener;
                    if (musicPlayerService != null) {
                        musicPlayerService.onUpdateResult(this.index, 8193, str2);
                    }
                }
                return;
            }
        }
    }
}
