/*
 * Sends the clicked option's name for the amazon_music input to the current room. Each branch
 * looks up the room's control URL and zone at click time, so a click follows the room selected
 * then, not the one current when the listener was built.
 */
package app.nowplaying;

import android.view.View;

import app.bundle.CrashlyticsSettings;
import app.model.Pair;
import app.model.RoomInfo;
import app.rooms.DeviceCommander;
import app.settings.Helpers;

/**
 * The click behaviour depends on kind. Kinds 0 and 1 (the playback mode buttons) send the same
 * setPlaybackMode request, and kind 2 and every other value (the streaming quality buttons) go
 * through setNetUsbSetting (setQuality). All of them pass "amazon_music" with this option's name.
 */
public final class SourceClickListener implements View.OnClickListener {
    public final int kind;
    public final NowPlayingFragment fragment;
    /**
     * Only its name is used, as the value sent with the request.
     */
    public final Pair source;

    public SourceClickListener(NowPlayingFragment fragment, Pair source, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                DeviceCommander controller = fragment.getDeviceController();
                RoomInfo room = Helpers.requireRoomInfoFromFragment(fragment);
                String address = room.device.getControlUrl();
                int zone = room.zoneIndex;
                // Request 20534 goes through the client manager with the query input=amazon_music
                // and value set to the option name; kind 1 builds the identical request.
                controller.clientManager.send(address, 20534, zone, CrashlyticsSettings.buildQueryString("input", "amazon_music", "value", source.name));
                return;
            }
            case 1: {
                DeviceCommander controller = fragment.getDeviceController();
                RoomInfo room = Helpers.requireRoomInfoFromFragment(fragment);
                String address = room.device.getControlUrl();
                int zone = room.zoneIndex;
                controller.clientManager.send(address, 20534, zone, CrashlyticsSettings.buildQueryString("input", "amazon_music", "value", source.name));
                return;
            }
            case 2: {
                DeviceCommander controller = fragment.getDeviceController();
                RoomInfo room = Helpers.requireRoomInfoFromFragment(fragment);
                String address = room.device.getControlUrl();
                // Here the zone comes before the address, the reverse of the send calls above.
                controller.setNetUsbSetting(room.zoneIndex, address, "amazon_music", source.name);
                return;
            }
            default: {
                DeviceCommander controller = fragment.getDeviceController();
                RoomInfo room = Helpers.requireRoomInfoFromFragment(fragment);
                String address = room.device.getControlUrl();
                // Identical to kind 2, so any unlisted kind behaves like a quality button.
                controller.setNetUsbSetting(room.zoneIndex, address, "amazon_music", source.name);
                return;
            }
        }
    }
}
