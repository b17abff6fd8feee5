package app.surround;

import android.content.DialogInterface;

import app.model.RoomInfo;
import app.rooms.DeviceCommander;
import app.rooms.SurroundSpeakerLayout;
import app.ui2.CustomProgressDialog;

/**
 * The OK buttons of the surround menu's prompts. kind: 0 stop the build or release in progress,
 * 1 power the room on, 2 reset the speakers after a failed build or release, 3 release the
 * stereo pair or surround group.
 */
public final class MenuCallback implements DialogInterface.OnClickListener {
    /** How long the release may take before the menu reports it failed. */
    public static final long RELEASE_TIMEOUT_MS = 60000L;

    public final McSurroundMenuFragment fragment;
    public final int kind;

    public MenuCallback(McSurroundMenuFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceCommander controller = fragment.deviceManager;
        RoomInfo zone = fragment.currentZone;
        dialog.dismiss();
        if (controller == null || zone == null) {
            return;
        }
        switch (kind) {
            case 1:
                controller.setPowerState(fragment.zoneNumber, fragment.controlUrl, "on", false);
                return;
            case 2: {
                // Every speaker of the layout gets the reset (code 32777), the room first.
                controller.sendCommand(32777, 0, fragment.controlUrl);
                SurroundSpeakerLayout layout = fragment.previewUpdater;
                RoomInfo[] speakers = {layout.stereoLeftDevice, layout.stereoRightDevice, layout.surLeftDevice,
                        layout.surRightDevice, layout.surCenterDevice, layout.subwooferDevice};
                for (RoomInfo speaker : speakers) {
                    if (speaker != null) {
                        controller.sendCommand(32777, 0, speaker.deviceInfo.getControlUrl());
                    }
                }
                return;
            }
            default: {
                // Kinds 0 and 3: the master resets (releases) its group; the progress dialog
                // stays until onReleaseResult, or the timeout reports a failure.
                controller.sendCommand(32777, 0, fragment.controlUrl);
                if (fragment.getActivity() != null) {
                    CustomProgressDialog progress = new CustomProgressDialog(fragment.getActivity());
                    progress.setCancelable(false);
                    fragment.menuDialog = progress;
                    progress.show();
                }
                fragment.handler.removeCallbacksAndMessages(null);
                fragment.handler.postDelayed(fragment.pendingTask, RELEASE_TIMEOUT_MS);
            }
        }
    }
}
