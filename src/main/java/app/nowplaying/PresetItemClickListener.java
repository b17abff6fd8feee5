/*
 * Handles a row tap in an option sheet of the now-playing screen. The kind picks which device
 * request is sent, each carrying the 1-based row number. The sheet is dismissed after the request.
 */
package app.nowplaying;

import android.view.View;
import android.widget.AdapterView;

import app.bundle.CrashlyticsSettings;
import app.model.RoomInfo;
import app.rooms.DeviceCommander;
import app.search.OptionMenuFragment;
import app.settings.Helpers;

public final class PresetItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Kinds 0, 2, 3 and 4 have their own branches; 1 and any other value reach the default branch.
     */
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
                // Kind 0 sends request 20490; row position 0 becomes number 1.
                fragment.getDeviceController().sendPut(20490, position + 1);
                sheet.dismiss();
                return;
            }
            case 2: {
                // The tuned station is stored as the picked common tuner preset.
                fragment.getDeviceController().sendPut(16395, position + 1);
                sheet.dismiss();
                return;
            }
            case 3: {
                // The picked net/USB preset is recalled.
                fragment.getDeviceController().sendPut(20489, position + 1);
                sheet.dismiss();
                return;
            }
            case 4: {
                // The picked common tuner preset is recalled.
                fragment.getDeviceController().sendPut(16399, position + 1);
                sheet.dismiss();
                return;
            }
            default: {
                // The playing content is added to the MusicCast playlist (bank) picked by the row
                // (managePlay type add_to_mc_playlist).
                DeviceCommander controller = fragment.getDeviceController();
                // The room is looked up at click time, so the request follows whichever room is
                // current then.
                RoomInfo room = Helpers.requireRoomInfoFromFragment(fragment);
                String address = room.device.getControlUrl();
                int zone = room.zoneIndex;
                // Unlike the other kinds, this bypasses sendPut and addresses the room's control
                // URL and zone directly; for example, the third row sends bank=3.
                controller.clientManager.send(address, 20524, zone,
                        CrashlyticsSettings.buildQueryString("type", "add_to_mc_playlist", "bank", String.valueOf(position + 1), "timeout", "60000"));
                sheet.dismiss();
                return;
            }
        }
    }
}
