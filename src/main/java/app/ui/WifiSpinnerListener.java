package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Selection handler of the two spinners in RoomInformationFragment's network dialogs. Kind 0 is
 * the security type of a network added by hand (0 none, 1 WEP, 2 WPA2, 3 mixed): the choice is
 * kept in the fragment and the password entry shows for every type but none. Kind 1 is the SSID
 * list of the connect dialog: the chosen row becomes the selected SSID.
 */
public final class WifiSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final RoomInformationFragment owner;
    public final int kind;

    public WifiSpinnerListener(RoomInformationFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            owner.retryCount = position;
            View password = parent.getRootView().findViewById(R.id.layout_add_network_password);
            if (password != null) {
                password.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
        } else {
            owner.selectedSsidIndex = position;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
