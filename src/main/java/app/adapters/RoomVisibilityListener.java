/*
 * Reacts to compound-button check changes for two kinds of rows, chosen by type. Type 0 comes from
 * the RoomItem constructor. It checks that the button's tag matches the room key and refuses to
 * hide linked rooms. It then writes key_visibility plus the key into the room_list.dat preferences
 * and refreshes the room list and global settings fragments when they exist. Type 1 comes from the
 * SourceGridAdapter constructor. It builds a key from key plus second, updates the adapter's
 * uncheckedStates map and has the EditSourceFragment held in extra apply the changes.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.model.RoomInfo;
import app.nowplaying.RoomListFragment;
import app.rooms.Checks;
import app.items.RoomItem;
import app.ui.EditSourceFragment;
import app.ui.GlobalSettingFragment;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import java.util.HashMap;

public final class RoomVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 selects the room visibility case and 1 the source grid case; the constructor that runs
     * fixes it.
     */
    public final int type;
    public final String key;
    /**
     * Holds a RoomItem when type is 0 and a SourceGridAdapter when type is 1.
     */
    public final Object first;
    /**
     * Holds a RoomsSettingSelectAdapter when type is 0; when type is 1 it is a String suffix
     * appended to key.
     */
    public final Object second;

    /**
     * Builds the type 0 listener for a room's visibility switch.
     */
    public RoomVisibilityListener(String key, RoomItem first, RoomsSettingSelectAdapter second) {
        this.type = 0;
        this.key = key;
        this.first = first;
        this.second = second;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.type) {
            case 0:
                String str = this.key;
                RoomItem roomItem = (RoomItem) this.first;
                RoomsSettingSelectAdapter roomsSettingSelectAdapter = (RoomsSettingSelectAdapter) this.second;
                Checks.checkParameter(str, "$key");
                Checks.checkParameter(roomItem, "$status");
                Checks.checkParameter(roomsSettingSelectAdapter, "this$0");
                // Acts only when the button's tag equals this key, so a button now tagged for
                // another room is ignored.
                if (Checks.areEqual(compoundButton.getTag(), str)) {
                    RoomInfo roomInfo = roomItem.room;
                    Context context = roomsSettingSelectAdapter.context;
                    // A linked room can't be hidden; the switch is turned back on instead
                    boolean z2 = false;
                    // With no room info the linked check is skipped and the new state is saved
                    // exactly as given.
                    if (roomInfo != null) {
                        boolean linked = roomInfo.isLinkedRoom();
                        if (!linked) {
                            RoomInfo roomInfo2 = roomItem.room;
                            Checks.checkNotNull(roomInfo2);
                            linked = roomInfo2.isLinked();
                        }
                        // Only unchecking is blocked; checking a linked room still saves true.
                        // setChecked(true) fires this listener again with z true, and that nested
                        // call saves visibility true; this outer call then skips saving and only
                        // refreshes.
                        if (linked && !z) {
                            if (context != null) {
                                Toast.makeText(context, R.string.text_room_edit_unlink_and_try_again, 0).show();
                            }
                            compoundButton.setChecked(true);
                            z2 = true;
                        }
                    }
                    if (!z2) {
                        // commit writes to disk before returning. For example, unchecking room key
                        // "r1" stores key_visibilityr1 = false.
                        SharedPreferences.Editor editorEdit = context.getSharedPreferences("room_list.dat", 0).edit();
                        editorEdit.putBoolean("key_visibility".concat(str), z);
                        editorEdit.commit();
                    }
                    // Refreshes only when the adapter's context is the MainActivity; both
                    // fragments are looked up by their tags and skipped when absent.
                    if (context instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) context;
                        RoomListFragment roomListFragment = (RoomListFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("RoomlistFragment");
                        if (roomListFragment != null) {
                            roomListFragment.updateRooms(true);
                        }
                        GlobalSettingFragment globalSettingFragment = (GlobalSettingFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("GlobalSettingFragment");
                        if (globalSettingFragment != null) {
                            globalSettingFragment.refreshSettingsView(true);
                        }
                    }
                }
                break;
            default:
                SourceGridAdapter sourceGridAdapter = (SourceGridAdapter) this.first;
                Checks.checkParameter(sourceGridAdapter, "this$0");
                // Requires extra to be set and the combined key to match the button tag; for
                // example, key "A" and second "B" must match tag "AB".
                if (sourceGridAdapter.extra != null && Checks.areEqual(compoundButton.getTag(), this.key + ((String) this.second))) {
                    HashMap<String, Boolean> map = sourceGridAdapter.uncheckedStates;
                    Checks.checkNotNull(map);
                    // The map stores only unchecked entries: checking removes the key and
                    // unchecking stores TRUE, so an absent key means checked.
                    if (z) {
                        map.remove(this.key + ((String) this.second));
                    } else {
                        map.put(this.key + ((String) this.second), Boolean.TRUE);
                    }
                    Object refreshable = sourceGridAdapter.extra;
                    Checks.checkNotNull(refreshable);
                    String str2 = this.key + ((String) this.second);
                    // extra is cast to EditSourceFragment; the fragment is flagged as changed and
                    // then applies its changes.
                    EditSourceFragment editSourceFragment = (EditSourceFragment) refreshable;
                    Checks.checkParameter(str2, "param");
                    editSourceFragment.checkChanged = true;
                    editSourceFragment.applyChanges();
                }
                break;
        }
    }

    /**
     * Builds the type 1 listener for a source grid cell, identified by key plus second.
     */
    public RoomVisibilityListener(SourceGridAdapter first, String key, String second) {
        this.type = 1;
        this.first = first;
        this.key = key;
        this.second = second;
    }
}
