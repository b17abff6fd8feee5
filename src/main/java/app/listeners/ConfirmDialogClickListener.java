/*
 * Runs the confirm action of several dialogs through one DialogInterface.OnClickListener. The
 * owner value picks which fragment class the stored fragment is cast to and which branch runs, and
 * position carries the item the dialog was opened for. Owners 0, 1, 2 and 4 send a device command
 * with a 1-based number, while owner 3 and the default branch delete a list entry and persist the
 * list. Owner 5 clears one speaker slot of a surround layout, owner 6 switches account and owner 7
 * removes a play queue entry. Each owner must be paired with its matching fragment class, because
 * a mismatch throws ClassCastException at the cast.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.RoomsSettingSelectAdapter;
import app.nowplaying.RoomListFragment;
import app.nowplaying.RoutineFragment;
import app.nowplaying.SourceFragment;
import app.parser.ResponseParser;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.surround.SurroundBuildFragment;
import app.ui.AccountManageFragment;
import app.ui.PlayQueueDialogFragment;
import app.ui.RoomEditFragment;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Zero-based index of the item the dialog confirms. For owner 5 it holds the id of a surround
     * speaker button instead, and is matched against R.id values in the inner switch.
     */
    public final int position;
    public final Fragment fragment;
    /**
     * Selects the branch in onClick, and so the class that fragment must be. Values 0 to 7 have
     * their own branches, and any other value is treated as a RoomEditFragment.
     */
    public final int owner;

    public ConfirmDialogClickListener(Fragment fragment, int position, int owner) {
        this.owner = owner;
        this.fragment = fragment;
        this.position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int rootLevel;
        int index = this.position;
        Object fragmentObject = this.fragment;
        switch (owner) {
            case 0:
                rootLevel = PlaylistFragment.ROOT_LEVEL;
                PlaylistFragment playlistFragment = (PlaylistFragment) fragmentObject;
                Checks.checkNotNullParameter(playlistFragment, "this$0");

                // The command takes a 1-based bank, so list position 0 is sent as bank 1 and
                // position 4 as bank 5.
                Integer bank = index + 1;
                // Sent straight through the distribution manager with the boxed bank, and this
                // branch returns without calling dialog.dismiss.
                playlistFragment.getDeviceController().distributionManager.send(playlistFragment.controlUrl, 20520, playlistFragment.zoneNum, bank);

                return;
            case 1:
                rootLevel = PresetListFragment.noneValue;
                PresetListFragment presetListFragment = (PresetListFragment) fragmentObject;
                Checks.checkNotNullParameter(presetListFragment, "this$0");

                // Uses the same 1-based shift as the playlist branch but goes through sendCommand,
                // and the dialog is dismissed after sending.
                presetListFragment.getDeviceController().sendCommand(presetListFragment.controlUrl, 20489, presetListFragment.zoneNum, index + 1);

                dialog.dismiss();
                return;
            case 2:
                rootLevel = FavoritesRecentsFragment.NO_REQUEST_CODE;
                FavoritesRecentsFragment favoritesRecentsFragment = (FavoritesRecentsFragment) fragmentObject;
                Checks.checkNotNullParameter(favoritesRecentsFragment, "this$0");
                favoritesRecentsFragment.getDeviceController().sendCommand(favoritesRecentsFragment.controlUrl, 20505, favoritesRecentsFragment.zoneNum, index + 1);

                dialog.dismiss();
                return;
            case 3:
                RoutineFragment routineFragment = (RoutineFragment) fragmentObject;
                Checks.checkNotNullParameter(routineFragment, "this$0");
                // The entry is removed first so that saveRoutines stores the shortened list and
                // reloadRoutines shows it. This branch does not dismiss the dialog itself.
                routineFragment.routines.remove(index);
                routineFragment.saveRoutines();
                routineFragment.reloadRoutines();
                return;
            case 4:
                SourceFragment sourceFragment = (SourceFragment) fragmentObject;
                Checks.checkNotNullParameter(sourceFragment, "this$0");
                // sendZoneCommand takes no control URL or zone here. The index is shifted to
                // 1-based as in the other command branches.
                sourceFragment.getDeviceController().sendZoneCommand(20505, index + 1);

                dialog.dismiss();
                return;
            case 5:
                SurroundBuildFragment surroundBuildFragment = (SurroundBuildFragment) fragmentObject;
                Checks.checkNotNullParameter(surroundBuildFragment, "this$0");
                // Each of the three speaker animators may be null, so only the non-null ones are
                // cancelled, before any slot is reset.
                ValueAnimator objectAnimator = surroundBuildFragment.leftAnimator;
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }
                ValueAnimator objectAnimator2 = surroundBuildFragment.rightAnimator;
                if (objectAnimator2 != null) {
                    objectAnimator2.cancel();
                }
                ValueAnimator objectAnimator3 = surroundBuildFragment.subwooferAnimator;
                if (objectAnimator3 != null) {
                    objectAnimator3.cancel();
                }
                // Here index is the clicked button id. The matching slot gets its prompt text
                // back, a red not-selected label, a hidden speaker image and a null device. An id
                // that matches no case resets nothing, but the OK button update and the dismiss
                // below still run.
                switch (index) {
                    case R.id.btn_select_stereo_pair:
                        TextView textView = surroundBuildFragment.stereoRoomText;
                        Checks.checkNotNull(textView);
                        textView.setText(R.string.text_select_speaker);

                        // The image hidden depends on isStereoLeft: when it is true the right
                        // speaker image is hidden, otherwise the left one.
                        if (surroundBuildFragment.isStereoLeft) {
                            ImageView imageView = surroundBuildFragment.rightSpImage;
                            Checks.checkNotNull(imageView);
                            imageView.setVisibility(View.GONE);
                        } else {
                            ImageView imageView2 = surroundBuildFragment.leftSpImage;
                            Checks.checkNotNull(imageView2);
                            imageView2.setVisibility(View.GONE);
                        }
                        TextView textView2 = surroundBuildFragment.pairSpeakerSelectedText;
                        Checks.checkNotNull(textView2);
                        textView2.setText(R.string.text_pair_speaker_not_selected);

                        TextView textView3 = surroundBuildFragment.pairSpeakerSelectedText;
                        Checks.checkNotNull(textView3);
                        textView3.setTextColor(Color.RED);
                        surroundBuildFragment.stereoPairDevice = null;
                        break;
                    case R.id.btn_select_subwoofer:
                        TextView textView4 = surroundBuildFragment.subwooferRoomText;
                        Checks.checkNotNull(textView4);
                        textView4.setText(R.string.text_select_speaker);

                        TextView textView5 = surroundBuildFragment.subwooferSelectedText;
                        Checks.checkNotNull(textView5);
                        textView5.setText(R.string.text_subwoofer_not_selected);

                        TextView textView6 = surroundBuildFragment.subwooferSelectedText;
                        Checks.checkNotNull(textView6);
                        textView6.setTextColor(Color.RED);

                        ImageView imageView3 = surroundBuildFragment.subwooferImage;
                        Checks.checkNotNull(imageView3);
                        imageView3.setVisibility(View.GONE);
                        surroundBuildFragment.subwooferDevice = null;
                        break;
                    case R.id.btn_select_surround_l:
                        TextView textView15 = surroundBuildFragment.surLeftRoomText;
                        Checks.checkNotNull(textView15);
                        textView15.setText(R.string.text_select_speaker);

                        TextView textView16 = surroundBuildFragment.surLeftSelectedText;
                        Checks.checkNotNull(textView16);
                        textView16.setText(R.string.text_sur_left_speaker_not_selected);

                        TextView textView7 = surroundBuildFragment.surLeftSelectedText;
                        Checks.checkNotNull(textView7);
                        textView7.setTextColor(Color.RED);
                        ImageView imageView4 = surroundBuildFragment.surLeftImage;
                        Checks.checkNotNull(imageView4);
                        imageView4.setVisibility(View.GONE);
                        surroundBuildFragment.surLeftDevice = null;
                        break;
                    // The surround L/R slot hides surCenterImage rather than a left or right
                    // image, and clears surLrDevice.
                    case R.id.btn_select_surround_lr:
                        TextView textView9 = surroundBuildFragment.surSystemRoomText;
                        Checks.checkNotNull(textView9);
                        textView9.setText(R.string.text_select_speaker);

                        TextView textView10 = surroundBuildFragment.surSpeakerSelectedText;
                        Checks.checkNotNull(textView10);
                        textView10.setText(R.string.text_sur_speaker_not_selected);

                        TextView textView11 = surroundBuildFragment.surSpeakerSelectedText;
                        Checks.checkNotNull(textView11);
                        textView11.setTextColor(Color.RED);
                        ImageView imageView6 = surroundBuildFragment.surCenterImage;
                        Checks.checkNotNull(imageView6);
                        imageView6.setVisibility(View.GONE);
                        surroundBuildFragment.surLrDevice = null;
                        break;
                    case R.id.btn_select_surround_r:
                        TextView textView12 = surroundBuildFragment.surRightRoomText;
                        Checks.checkNotNull(textView12);
                        textView12.setText(R.string.text_select_speaker);
                        TextView textView13 = surroundBuildFragment.surRightSelectedText;

                        Checks.checkNotNull(textView13);
                        textView13.setText(R.string.text_sur_right_speaker_not_selected);

                        TextView textView14 = surroundBuildFragment.surRightSelectedText;
                        Checks.checkNotNull(textView14);
                        textView14.setTextColor(Color.RED);
                        ImageView imageView7 = surroundBuildFragment.surRightImage;
                        Checks.checkNotNull(imageView7);
                        imageView7.setVisibility(View.GONE);
                        surroundBuildFragment.surRightDevice = null;
                        break;
                }
                // Called after the slot reset whatever case matched, and before the dialog closes.
                surroundBuildFragment.updateOkButtonAlpha();
                dialog.dismiss();
                return;
            case 6:
                AccountManageFragment accountManageFragment = (AccountManageFragment) fragmentObject;
                Checks.checkNotNullParameter(accountManageFragment, "this$0");
                // The index is passed unshifted, unlike in the device command branches.
                accountManageFragment.requestSwitchAccount(index);
                dialog.dismiss();
                return;
            case 7:
                PlayQueueDialogFragment playQueueDialogFragment = (PlayQueueDialogFragment) fragmentObject;
                Checks.checkNotNullParameter(playQueueDialogFragment, "this$0");

                DeviceCommander deviceCommander = playQueueDialogFragment.deviceManager;
                Checks.checkNotNull(deviceCommander);
                // windowOffset is added to the dialog index, so index 2 with windowOffset 40
                // removes queue entry 42. The dialog is left open in this branch.
                deviceCommander.editPlayQueue(playQueueDialogFragment.zoneNumber, index + playQueueDialogFragment.windowOffset, 0, playQueueDialogFragment.controlUrl, "remove");
                return;
            // Any owner not listed above ends up here, so fragment must be a RoomEditFragment.
            default:
                RoomEditFragment roomEditFragment = (RoomEditFragment) fragmentObject;
                Checks.checkNotNullParameter(roomEditFragment, "this$0");
                ArrayList arrayList = roomEditFragment.rooms;
                Checks.checkNotNull(arrayList);
                // ArrayList.remove(int) removes by position and throws IndexOutOfBoundsException
                // for an out-of-range index. That happens before anything is stored or refreshed.
                arrayList.remove(index);
                RoomsSettingSelectAdapter roomsSettingSelectAdapter = roomEditFragment.roomAdapter;
                Checks.checkNotNull(roomsSettingSelectAdapter);
                // The adapter is refreshed first, then the shortened rooms list is written through
                // ResponseParser.storeRoomListFor.
                roomsSettingSelectAdapter.notifyDataSetChanged();
                ResponseParser.storeRoomListFor(roomEditFragment.getActivity(), roomEditFragment.rooms);
                // The room list fragment is looked up by tag and may be absent. In that case only
                // the edit screen and the stored list change.
                RoomListFragment roomListFragment = (RoomListFragment) roomEditFragment.getParentFragmentManager().findFragmentByTag("RoomlistFragment");
                if (roomListFragment != null) {
                    roomListFragment.updateRooms(true);
                }
                dialog.dismiss();
                return;
        }
    }
}
