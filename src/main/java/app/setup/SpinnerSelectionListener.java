/*
 * Stores a spinner's selected position on the setup fragment: mode 0 writes selectedIndex and any
 * other mode writes pendingPosition. Clearing the selection changes neither field, so the last
 * position is kept.
 */
package app.setup;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final DeviceSetupFragment fragment;

    public SpinnerSelectionListener(DeviceSetupFragment deviceSetupFragment, int mode) {
        this.mode = mode;
        this.fragment = deviceSetupFragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (mode) {
            case 0:
                // The row id and view are ignored; only the position is kept.
                fragment.selectedIndex = position;
                break;
            default:
                fragment.pendingPosition = position;
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
