package app.nowplaying;

import android.view.View;

import app.model.Pair;
import app.rooms.DeviceController;
import app.rooms.RequestClient;
import app.settings.Helpers;
import app.util.Params;

/**
 * The click behaviour depends on kind. Kinds 0 and 1 send the same raw request, and kind 2 and
 * every other value go through selectInput. All of them pass "amazon_music" with this source's
 * value.
 */
public final class SourceClickListener implements View.OnClickListener {
    public final int kind;
    public final NowPlayingFragment fragment;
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
                DeviceController controller = fragment.getDeviceController();
                // The current room is looked up on every click, so the request follows whichever
                // room is selected at that moment.
                String address = Helpers.getCurrentRoom(fragment).device.getAddress();
                int zone = Helpers.getCurrentRoom(fragment).zoneIndex;
                // The request takes alternating keys and values.
                String[] params = {"input", "amazon_music", "value", source.value};
                RequestClient client = controller.requestClient;
                client.sendRequest(address, 20534, zone, Params.of(params));
                return;
            }
            case 1: {
                DeviceController controller = fragment.getDeviceController();
                String address = Helpers.getCurrentRoom(fragment).device.getAddress();
                int zone = Helpers.getCurrentRoom(fragment).zoneIndex;
                String[] params = {"input", "amazon_music", "value", source.value};
                RequestClient client = controller.requestClient;
                client.sendRequest(address, 20534, zone, Params.of(params));
                return;
            }
            case 2: {
                DeviceController controller = fragment.getDeviceController();
                String address = Helpers.getCurrentRoom(fragment).device.getAddress();
                controller.selectInput(Helpers.getCurrentRoom(fragment).zoneIndex, address, "amazon_music", source.value);
                return;
            }
            default: {
                DeviceController controller = fragment.getDeviceController();
                String address = Helpers.getCurrentRoom(fragment).device.getAddress();
                controller.selectInput(Helpers.getCurrentRoom(fragment).zoneIndex, address, "amazon_music", source.value);
                return;
            }
        }
    }
}
