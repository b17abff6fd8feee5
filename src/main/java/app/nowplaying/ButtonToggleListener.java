/*
 * Reacts to a toggle-group selection by finding the room list fragment tagged "RoomlistFragment"
 * in the owner's parent fragment manager. It then switches that list's layout mode and logs the
 * chosen option through the owner's tracker.
 */
package app.nowplaying;

import com.dalratix.av.musiccastcontroller.R;

import app.analytics2.AnalyticsHelper;
import app.rooms.Checks;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ButtonToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final RoomsFragment owner;

    public ButtonToggleListener(RoomsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Uncheck events are ignored, so only the button that became checked drives a change.
        if (isChecked) {
            AnalyticsHelper tracker;
            RoomListFragment roomList = (RoomListFragment) owner.getParentFragmentManager().findFragmentByTag("RoomlistFragment");
            // If no room list is attached under that tag, nothing happens, not even logging; other
            // button ids are ignored as well.
            if (roomList != null) {
                if (checkedId != R.id.btn_compact) {
                    if (checkedId == R.id.btn_regular) {
                        roomList.setCompactMode(true);
                        tracker = owner.tracker;
                        // The owner's tracker is expected to be set before any button is pressed.
                        Checks.checkNotNull(tracker);
                        tracker.logRoomsOption("regular");
                    }
                } else {
                    roomList.setCompactMode(false);
                    tracker = owner.tracker;
                    Checks.checkNotNull(tracker);
                    tracker.logRoomsOption("compact");
                }
            }
        }
    }


}
