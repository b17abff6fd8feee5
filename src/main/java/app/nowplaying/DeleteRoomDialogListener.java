/*
 * Handles the two steps of deleting a room from the room list. Kind 0 answers a first dialog by
 * opening a confirmation that names the room and then dismissing the first dialog. Any other kind
 * removes the room from the fragment's original list, stores that list, and redraws the room list
 * and the global settings view. The same room item is carried from the first step to the second
 * through a new listener instance built with kind 1.
 */
package app.nowplaying;

import android.content.DialogInterface;

import com.dalratix.av.musiccastcontroller.R;

import app.rooms.Checks;
import app.search.AlertDialogFragment;
import app.items.RoomItem;
import app.parser.ResponseParser;
import app.ui.GlobalSettingFragment;
import app.ui.util.UiHelper;

import java.util.ArrayList;

public final class DeleteRoomDialogListener
implements DialogInterface.OnClickListener {
    /**
     * Selects the step: 0 opens the confirmation, and every other value performs the deletion.
     */
    public final int kind;
    public final RoomListFragment fragment;
    /**
     * The room the dialog is about; its name fills the message and its key finds the entry to
     * remove.
     */
    public final RoomItem status;

    public DeleteRoomDialogListener(RoomListFragment roomListFragment, RoomItem roomItem, int kind) {
        this.kind = kind;
        this.fragment = roomListFragment;
        this.status = roomItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RoomItem roomItem = this.status;
        RoomListFragment roomListFragment = this.fragment;
        switch (this.kind) {
            case 0: {
                AlertDialogFragment dialog = new AlertDialogFragment(roomListFragment.getActivity());
                dialog.setTitle(R.string.text_warning_not_found);
                String description = roomListFragment.getString(R.string.text_delete_room_description);
                Object[] args = new Object[1];
                String name = roomItem.name;
                Checks.checkNotNull(name);
                args[0] = name;
                // The args array holds just the room name, for formatSafely to place into the
                // localized description.
                dialog.setMessage(UiHelper.formatSafely(description, args));
                // The positive button chains a kind-1 listener for the same room, so confirming
                // runs the default branch below.
                dialog.setPositiveButton(R.string.text_delete, new DeleteRoomDialogListener(roomListFragment, roomItem, 1));
                dialog.setNegativeButton(R.string.text_cancel, new DialogButtonListener(roomListFragment, 2));
                dialog.show(roomListFragment.getParentFragmentManager(), "");
                // The first dialog is closed only after the confirmation has been shown.
                dialogInterface.dismiss();
                return;
            }
            default: {
                ArrayList rooms = roomListFragment.getOriginalList();
                Checks.checkNotNull(rooms);
                // Matching is by key rather than identity, and break stops after the first match,
                // so only one entry is removed and the loop never continues over a list it has
                // just changed; if nothing matches, the unchanged list is still stored.
                for (RoomItem room : (ArrayList<RoomItem>) rooms) {
                    if (Checks.areEqual(room.getKey(), roomItem.getKey())) {
                        ArrayList currentRooms = roomListFragment.getOriginalList();
                        Checks.checkNotNull(currentRooms);
                        currentRooms.remove(room);
                        break;
                    }
                }
                // The shortened list is stored, then the room list and, if it is attached, the
                // global settings view are redrawn from it.
                ResponseParser.storeRoomListFor(roomListFragment.getActivity(), roomListFragment.getOriginalList());
                roomListFragment.updateRooms(true);
                GlobalSettingFragment settings = (GlobalSettingFragment) roomListFragment.getParentFragmentManager().findFragmentByTag("GlobalSettingFragment");
                if (settings != null) {
                    settings.refreshSettingsView(true);
                }
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
