/*
 * Chooses what the cover-art image shows from the current client's source and the fragment's
 * artworkKey. It then, for an active room whose device the renderer connection lists, asks the
 * room list to refresh that room's status. The labelled block exits early with a cleared image for
 * netusb, demo, or a cd with a TOC. Otherwise an icon is looked up and shown only when the key is
 * tuner.
 */
package app.nowplaying;

import android.widget.ImageView;

import app.alexa.DeviceState;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.settings.Helpers;

public final class SourceIconUpdater {
    public final NowPlayingFragment fragment;

    public SourceIconUpdater(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    public final void updateSourceIcon() {
        update: {
            ImageView coverArt;
            // Without a current client, none of the early checks apply and the icon comes from
            // DeviceState alone.
            if (fragment.getDeviceController().getCurrentClient() != null) {
                RoomInfo client = fragment.getDeviceController().getCurrentClient();
                Checks.checkNotNull(client);
                if (client.getCurrentSourceName() != null) {
                    client = fragment.getDeviceController().getCurrentClient();
                    Checks.checkNotNull(client);
                    if (Checks.areEqual(client.getCurrentSourceName(), "netusb")) {
                        coverArt = fragment.coverArt;
                        Checks.checkNotNull(coverArt);
                        coverArt.setImageDrawable(null);
                        // break update skips the icon lookup but still runs the room-status step
                        // after the block.
                        break update;
                    }
                }
                if (Checks.areEqual("demo", fragment.artworkKey)) {
                    coverArt = fragment.coverArt;
                    Checks.checkNotNull(coverArt);
                    coverArt.setImageDrawable(null);
                    break update;
                }
                if (Checks.areEqual("cd", fragment.artworkKey)) {
                    RoomInfo current = fragment.getDeviceController().getCurrentClient();
                    Checks.checkNotNull(current);
                    // A cd without a TOC falls through to the icon lookup, which then clears the
                    // image, since the key is not tuner.
                    if (current.hasToc()) {
                        coverArt = fragment.coverArt;
                        Checks.checkNotNull(coverArt);
                        coverArt.setImageDrawable(null);
                        break update;
                    }
                }
            }
            // The default icon comes from DeviceState and is replaced by the current room's own
            // lookup whenever a client exists.
            int icon = DeviceState.getSourceIcon(fragment.getActivity(), fragment.artworkKey);
            if (fragment.getDeviceController().getCurrentClient() != null) {
                icon = Helpers.getCurrentRoom(fragment).getSourceIcon(fragment.artworkKey);
            }
            // Only the tuner key shows an icon; every other key ends with an empty image.
            if (Checks.areEqual("tuner", fragment.artworkKey)) {
                coverArt = fragment.coverArt;
                Checks.checkNotNull(coverArt);
                coverArt.setImageResource(icon);
            } else {
                coverArt = fragment.coverArt;
                Checks.checkNotNull(coverArt);
                coverArt.setImageDrawable(null);
            }
        }
        // All three conditions must hold; the room list is then updated, if attached, for the
        // client's zone at the room device's address.
        if (fragment.getDeviceController().getCurrentClient() != null && Helpers.getCurrentRoom(fragment).device.isActive() && fragment.getDmcServiceConnection().isCurrentDeviceListed()) {
            RoomListFragment roomList = (RoomListFragment) fragment.getParentFragmentManager().findFragmentByTag("RoomlistFragment");
            if (roomList != null) {
                String address = Helpers.getCurrentRoom(fragment).device.getAddress();
                Checks.checkNotNull(address);
                RoomInfo client = fragment.getDeviceController().getCurrentClient();
                Checks.checkNotNull(client);
                roomList.updateRoomStatus(client.zoneIndex, address, false);
            }
        }
    }
}
