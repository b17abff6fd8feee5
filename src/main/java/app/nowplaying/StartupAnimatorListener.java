/*
 * Runs follow-up work around the tab host's startup animation. At the start it resets the source
 * fragment's extra columns to 0. At the end it may reveal now-playing, then checks the
 * controller's current room twice: once for a streaming-service-use consent dialog and once for a
 * firmware warning, so both dialogs can appear in the same pass. Finally it hides the room
 * selector and gives accessibility back to the root layout. Each dialog is shown only while the
 * fragment has an activity, through that activity's support fragment manager with an empty tag.
 */
package app.nowplaying;

import android.animation.Animator;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import app.model.RoomInfo;
import app.model.ServiceList;
import app.model.StationInfo;
import app.search.AlertDialogFragment;
import app.ui.DismissListener;
import kotlin.jvm.internal.Intrinsics;

public final class StartupAnimatorListener implements Animator.AnimatorListener {
    public final TabHostFragment owner;
    /**
     * When true, onAnimationEnd asks the now-playing fragment to show itself if it is hidden.
     */
    public final boolean showNowPlaying;

    public StartupAnimatorListener(final TabHostFragment owner, final boolean showNowPlaying) {
        this.owner = owner;
        this.showNowPlaying = showNowPlaying;
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        final boolean showNowPlaying = this.showNowPlaying;
        final TabHostFragment owner = this.owner;
        // Now-playing is shown only when requested and the tab host is added. A missing fragment under that
        // tag is skipped silently.
        if (showNowPlaying && owner.isAdded()) {
            final NowPlayingFragment nowPlayingFragment = (NowPlayingFragment)owner.getParentFragmentManager().findFragmentByTag("NowPlayingFragment");
            if (nowPlayingFragment != null) {
                nowPlayingFragment.showNowPlayingIfHidden();
            }
        }
        if (owner.getDeviceController().getCurrentRoom() != null) {
            final RoomInfo room = owner.getDeviceController().getCurrentRoom();
            Intrinsics.checkNotNull((Object)room);
            // The consent dialog needs three things: the room reports the streaming feature, it
            // has a playlist state, and that state's first flag is unset. A room missing any of
            // these gets no dialog.
            if (room.hasFeature("streaming_service_use")) {
                final RoomInfo room2 = owner.getDeviceController().getCurrentRoom();
                Intrinsics.checkNotNull((Object)room2);
                if (room2.playlistState != null) {
                    final RoomInfo room3 = owner.getDeviceController().getCurrentRoom();
                    Intrinsics.checkNotNull((Object)room3);
                    final ServiceList playlistState = room3.playlistState;
                    if (playlistState != null && !playlistState.isFirstFlagSet()) {
                        final MainActivity mainActivity = (MainActivity)owner.getActivity();
                        if (mainActivity != null) {
                            final AlertDialogFragment alertDialogFragment = new AlertDialogFragment(mainActivity);
                            alertDialogFragment.setTitle(R.string.text_allow_streaming_service_use);
                            final View inflate = mainActivity.getLayoutInflater().inflate(R.layout.view_streaming_confirm_dialog, null);
                            final AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox)inflate.findViewById(R.id.checkbox_service_use_all_device);
                            // The checkbox starts ticked. Both button listeners get the same
                            // checkbox and activity and differ only by kind: 0 for agree, 1 for
                            // decline.
                            appCompatCheckBox.setChecked(true);
                            alertDialogFragment.setContentView(inflate);
                            alertDialogFragment.setPositiveButton(R.string.text_agree, new ConsentClickListener(appCompatCheckBox, mainActivity, 0));
                            alertDialogFragment.setNegativeButton(R.string.text_not_agree, new ConsentClickListener(appCompatCheckBox, mainActivity, 1));
                            final androidx.fragment.app.FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                            Intrinsics.checkNotNullExpressionValue((Object)fragmentManager, "supportFragmentManager");
                            alertDialogFragment.show(fragmentManager, "");
                        }
                    }
                }
            }
        }
        if (owner.getDeviceController().getCurrentRoom() != null) {
            final RoomInfo room4 = owner.getDeviceController().getCurrentRoom();
            Intrinsics.checkNotNull((Object)room4);
            if (room4.modelInfo != null) {
                final RoomInfo room5 = owner.getDeviceController().getCurrentRoom();
                Intrinsics.checkNotNull((Object)room5);
                final StationInfo modelInfo = room5.modelInfo;
                Intrinsics.checkNotNull((Object)modelInfo);
                // The warning applies only to a room whose model tag equals this exact string. The
                // comparison tolerates null, so a null tag simply fails it.
                if (Intrinsics.areEqual((Object)"MusicCast VINYL 500", (Object)modelInfo.tag)) {
                    final RoomInfo room6 = owner.getDeviceController().getCurrentRoom();
                    Intrinsics.checkNotNull((Object)room6);
                    final StationInfo modelInfo2 = room6.modelInfo;
                    Intrinsics.checkNotNull((Object)modelInfo2);
                    // Values below 2.0 trigger the warning: 1.9 shows it and 2.0 does not.
                    if (modelInfo2.latitude < 2.0f) {
                        final MainActivity mainActivity2 = (MainActivity)owner.getActivity();
                        if (mainActivity2 != null) {
                            final AlertDialogFragment alertDialogFragment2 = new AlertDialogFragment(mainActivity2);
                            alertDialogFragment2.setTitle(R.string.text_firmware_update);
                            alertDialogFragment2.setMessage(R.string.text_warning_new_firmware_manual);
                            // The warning dialog has a single OK button and no other action.
                            alertDialogFragment2.setPositiveButton(R.string.text_ok, new DismissListener(9));
                            final androidx.fragment.app.FragmentManager fragmentManager2 = mainActivity2.getSupportFragmentManager();
                            Intrinsics.checkNotNullExpressionValue((Object)fragmentManager2, "supportFragmentManager");
                            alertDialogFragment2.show(fragmentManager2, "");
                        }
                    }
                }
            }
        }
        // roomSelectView and rootLayout must be set by now, or the null checks throw. 8 is
        // View.GONE, so the selector stops taking space.
        final View roomSelectView = owner.roomSelectView;
        Intrinsics.checkNotNull((Object)roomSelectView);
        roomSelectView.setVisibility(8);
        final View roomSelectView2 = owner.roomSelectView;
        Intrinsics.checkNotNull((Object)roomSelectView2);
        // Accessibility value 2 (NO) hides the selector from accessibility services, and 0 (AUTO)
        // lets the root layout's importance be decided normally again.
        roomSelectView2.setImportantForAccessibility(2);
        final View rootLayout = owner.rootLayout;
        Intrinsics.checkNotNull((Object)rootLayout);
        rootLayout.setImportantForAccessibility(0);
    }

    @Override
    public final void onAnimationRepeat(final Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        final SourceFragment sourceFragment = (SourceFragment)this.owner.getParentFragmentManager().findFragmentByTag("SourceFragment");
        if (sourceFragment != null) {
            // The fragment is looked up by tag in the parent fragment manager, and the step is
            // skipped if none is found.
            sourceFragment.setExtraColumns(0);
        }
    }
}
