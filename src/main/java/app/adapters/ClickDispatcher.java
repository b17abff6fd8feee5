/*
 * Forwards a click on a room list cell to the fragment listening to the adapter, passing the
 * clicked view's id and the room bound to that cell. The adapter, room and a kind number are fixed
 * when the listener is built. On each click the adapter's current listener is read, cast to
 * RoomListFragment and given the view id, so one handler can tell which control in the cell was
 * pressed.
 */
package app.adapters;

import android.view.View;

import app.model.RoomInfo;
import app.nowplaying.RoomListFragment;
import app.rooms.Checks;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Chooses the switch branch in onClick, though every value ends up doing the same thing.
     */
    public final int kind;
    public final RoomListAdapter adapter;
    public final RoomInfo room;

    public ClickDispatcher(RoomListAdapter adapter, RoomInfo room, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.room = room;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        RoomInfo room = this.room;
        RoomListAdapter adapter = this.adapter;
        // Cases 0, 1 and the default branch run identical steps, so the kind value never changes
        // the result.
        switch (kind) {
            case 0:
                Checks.checkNotNullParameter(adapter, "this$0");
                RoomListListener roomListListener = adapter.listener;
                // The listener is read at click time, so a click after it has been cleared does
                // nothing. A non-null listener that is not a RoomListFragment fails the cast.
                if (roomListListener != null) {
                    int id = view.getId();
                    RoomListFragment roomListFragment = (RoomListFragment) roomListListener;
                    roomListFragment.onRoomActionClick(id, room);
                    return;
                }
                return;
            case 1:
                Checks.checkNotNullParameter(adapter, "this$0");
                RoomListListener roomListListener2 = adapter.listener;
                if (roomListListener2 != null) {
                    int id2 = view.getId();
                    RoomListFragment roomListFragment2 = (RoomListFragment) roomListListener2;
                    roomListFragment2.onRoomActionClick(id2, room);
                    return;
                }
                return;
            default:
                Checks.checkNotNullParameter(adapter, "this$0");
                RoomListListener roomListListener3 = adapter.listener;
                if (roomListListener3 != null) {
                    int id3 = view.getId();
                    RoomListFragment roomListFragment3 = (RoomListFragment) roomListListener3;
                    roomListFragment3.onRoomActionClick(id3, room);
                    return;
                }
                return;
        }
    }
}
