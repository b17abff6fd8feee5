package app.nowplaying;

import android.view.View;
import android.widget.AdapterView;

import app.rooms.DeviceController;
import app.rooms.RequestClient;
import app.search.OptionMenuFragment;
import app.settings.Helpers;
import app.util.Params;

public final class PresetItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final NowPlayingFragment fragment;
    public final OptionMenuFragment sheet;

    public PresetItemClickListener(NowPlayingFragment fragment, OptionMenuFragment sheet, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.sheet = sheet;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                fragment.getDeviceController().sendPut(20490, position + 1);
                sheet.v0(false, false);
                return;
            }
            default: {
                DeviceController controller = fragment.getDeviceController();
                String address = Helpers.getCurrentRoom(fragment).device.getAddress();
                int zone = Helpers.getCurrentRoom(fragment).zoneIndex;
                RequestClient client = controller.requestClient;
                // The client is prepared for the address before the request is sent to it.
                client.prepare(address);
                client.sendRequest(address, 20524, zone,
                        Params.of("type", "add_to_mc_playlist", "bank", String.valueOf(position + 1), "timeout", "60000"));
                sheet.v0(false, false);
                return;
            }
        }
    }
}
