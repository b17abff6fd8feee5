/*
 * Sends a scene command for one zone when a scene button is clicked, and logs the input first. The
 * command goes to the stored control URL with the stored device's zone index and scene number. The
 * logged device name, however, comes from the controller's current room.
 */
package app.nowplaying;

import android.view.View;

import app.analytics2.AnalyticsHelper;
import app.model.RoomInfo;
import kotlin.jvm.internal.Intrinsics;

public final class SceneClickListener implements View.OnClickListener {
    public final SourceFragment owner;
    public final int scene;
    public final String controlUrl;
    public final RoomInfo device;

    public SceneClickListener(final SourceFragment owner, final int scene, final String controlUrl, final RoomInfo device) {
        this.owner = owner;
        this.scene = scene;
        this.controlUrl = controlUrl;
        this.device = device;
    }

    @Override
    public final void onClick(final View view) {
        final int initialState = SourceFragment.INITIAL_STATE;
        final SourceFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        final String controlUrl = this.controlUrl;
        Intrinsics.checkNotNullParameter(controlUrl, "$controlUrl");
        final RoomInfo room = owner.getDeviceController().getCurrentRoom();
        // A null current room, or below a null tracker, fails with NullPointerException before
        // anything is logged or sent.
        Intrinsics.checkNotNull((Object)room);
        final String value = String.valueOf(this.scene);
        final String deviceName = room.device.getFriendlyName();
        final AnalyticsHelper tracker = owner.tracker;
        Intrinsics.checkNotNull((Object)tracker);
        tracker.logInput("scene", value, deviceName);
        owner.getDeviceController().sendCommand(controlUrl, 8209, this.device.zoneIndex, this.scene);
    }
}
