/*
 * Records spinner choices in RoomInformationFragment. Action 0 stores the selected position as
 * retryCount, and any other action stores it as selectedSsidIndex.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.rooms.Checks;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int action;
    public final RoomInformationFragment owner;

    public SpinnerSelectionListener(RoomInformationFragment roomInformationFragment, int i) {
        this.action = i;
        this.owner = roomInformationFragment;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        int action = this.action;
        RoomInformationFragment roomInformationFragment = this.owner;
        if (action != 0) {
            Checks.checkParameterIsNotNull(adapterView, "parent");
            Checks.checkParameterIsNotNull(view, "view");
            // The position is stored unchanged, so it indexes the spinner's own items.
            roomInformationFragment.selectedSsidIndex = i;
            return;
        }
        Checks.checkParameterIsNotNull(adapterView, "parent");
        Checks.checkParameterIsNotNull(view, "view");
        // retryCount receives the position itself rather than an item value, so position 0 stores
        // 0.
        roomInformationFragment.retryCount = i;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.action) {
            case 0:
                Checks.checkParameterIsNotNull(adapterView, "parent");
                return;
            default:
                Checks.checkParameterIsNotNull(adapterView, "parent");
                return;
        }
    }
}
