/*
 * Handles the confirm button of two dialogs: the cloud skill prompt of
 * AlexaRegistrationDialogFragment (action 0) and the streaming service prompt of
 * ServiceUseFragment (action 1). Each constructor fixes both the action and the owner type, which
 * is what makes the cast in each switch branch hold. Action 0 logs a "cloud_skill" analytics
 * event, then either opens the skill page or asks the fragment's client for the skill URL while a
 * progress view shows. Action 1 walks the rooms known to the device manager and sends the $isAlexa
 * value to each other eligible device.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics2.AnalyticsHelper;
import app.base.ManagedFragment;
import app.model.RoomInfo;
import app.model.ServiceList;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.HostHelper;
import app.rooms.TunerScope;
import app.util.StringUtils;

public final class CloudSkillClickListener implements DialogInterface.OnClickListener {
    /**
     * For action 0 this flag picks between the skill-page path and the client-request path. For
     * action 1 it is the value passed with request 20529.
     */
    public final boolean $isAlexa;
    public final ManagedFragment owner;
    public final int action;

    public CloudSkillClickListener(boolean z, AlexaRegistrationDialogFragment alexaRegistrationDialogFragment) {
        this.action = 0;
        this.$isAlexa = z;
        this.owner = alexaRegistrationDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ManagedFragment owner = this.owner;
        int action = this.action;
        boolean isAlexa = this.$isAlexa;
        int index = 0;
        switch (action) {
            case 0: {
                AlexaRegistrationDialogFragment alexaFragment = (AlexaRegistrationDialogFragment) owner;
                int status = AlexaRegistrationDialogFragment.STATUS_NONE;
                Checks.checkParameterIsNotNull(alexaFragment, "this$0");
                // The dialog is dismissed before any other work, so it closes on both paths.
                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (isAlexa) {
                    // The analytics tracker must be set on both paths. Its second member is cast
                    // to FirebaseAnalytics and receives the event with an "action" parameter.
                    AnalyticsHelper analyticsTracker = alexaFragment.analyticsTracker;
                    Checks.checkNotNull(analyticsTracker);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "custom");
                    ((FirebaseAnalytics) analyticsTracker.second).logEvent("cloud_skill", bundle);
                    intent.setData(Uri.parse("https://alexa.amazon.com/?fragment=skills/dp/SKILL_ID/?ref-suffix=ss_copy"));
                    alexaFragment.startActivity(intent);
                } else {
                    AnalyticsHelper analyticsTracker = alexaFragment.analyticsTracker;
                    Checks.checkNotNull(analyticsTracker);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "smarthome");
                    ((FirebaseAnalytics) analyticsTracker.second).logEvent("cloud_skill", bundle);
                    View progressView = alexaFragment.progressView;
                    Checks.checkNotNull(progressView);
                    // Visibility 0 is View.VISIBLE, so the progress view is shown while the skill
                    // URL request runs. The request goes to the client's serviceName followed by
                    // "skill/url", and it is made only when ccsClient is non-null.
                    progressView.setVisibility(0);
                    HostHelper ccsClient = alexaFragment.ccsClient;
                    if (ccsClient != null) {
                        new TunerScope(ccsClient, StringUtils.appendParts(new StringBuilder(), ccsClient.serviceName, "skill/url"), null, 49415).launch();
                    }
                }
                return;
            }
            default: {
                ManagedFragment serviceFragment = (ServiceUseFragment) owner;
                int state = ServiceUseFragment.INITIAL_STATE;
                Checks.checkParameterIsNotNull(serviceFragment, "this$0");
                DeviceCommander deviceManager = serviceFragment.deviceManager;
                Checks.checkNotNull(deviceManager);
                // The room count is read once before the loop. getRoom may return null for an
                // index, and such an index is skipped.
                int size = deviceManager.clientManager.roomKeys.size();
                for (; index < size; index++) {
                    DeviceCommander roomSource = serviceFragment.deviceManager;
                    Checks.checkNotNull(roomSource);
                    RoomInfo room = roomSource.clientManager.getRoom(index);
                    // Only controllable rooms on zone 0 qualify. The device that currentZone
                    // belongs to is excluded, as are rooms without the "streaming_service_use"
                    // feature.
                    if (room != null && room.isControllable() && room.zoneIndex == 0) {
                        String deviceId = room.deviceInfo.getDeviceId();
                        RoomInfo currentZone = serviceFragment.currentZone;
                        Checks.checkNotNull(currentZone);
                        if (!Checks.areEqual(deviceId, currentZone.deviceInfo.getDeviceId()) && room.hasFeature("streaming_service_use")) {
                            DeviceCommander requestSender = serviceFragment.deviceManager;
                            Checks.checkNotNull(requestSender);
                            requestSender.sendZoneRequest(room.deviceInfo.getControlUrl(), 20529, room.zoneIndex, isAlexa);
                            ServiceList playlistState = room.playlistState;
                            Checks.checkNotNull(playlistState);
                            // When the playlist state's first flag is clear, request 20528 follows
                            // with TRUE for the same zone. playlistState must be non-null for
                            // every qualifying room.
                            if (!playlistState.isFirstFlagSet()) {
                                DeviceCommander followUpSender = serviceFragment.deviceManager;
                                Checks.checkNotNull(followUpSender);
                                followUpSender.sendZoneRequest(room.deviceInfo.getControlUrl(), 20528, room.zoneIndex, Boolean.TRUE);
                            }
                        }
                    }
                }
                dialogInterface.dismiss();
                return;
            }
        }
    }

    public CloudSkillClickListener(ServiceUseFragment serviceUseFragment, boolean z) {
        this.action = 1;
        this.owner = serviceUseFragment;
        this.$isAlexa = z;
    }
}
