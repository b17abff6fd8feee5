/*
 * Keeps a panel in one of several fragments from growing wider than the general_480 dimension, or
 * refreshes MainFragment's link list, each time a watched view's width changes during layout. The
 * fragmentType given at construction picks which fragment class the host is cast to and which
 * views are watched and resized, so the two must match or the cast fails. lastWidth remembers the
 * width last handled, so each new width is acted on once.
 */
package app.animation3;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import app.nowplaying.FragmentMainBinding;
import app.nowplaying.MainFragment;
import app.nowplaying.NowPlayingFragment;
import app.rooms.Checks;
import app.ui.BeamSettingFragment;
import app.nowplaying.RoomsControlFragment;
import app.ui.ZoneSettingsFragment;

import com.dalratix.av.musiccastcontroller.R;

public final class WidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 0 group volume, 1 main screen, 2 now playing, 3 rooms control, 4 beam settings, any other
     * value zone settings.
     */
    public final int fragmentType;
    public final Fragment host;
    /**
     * Starts at 0, so the first layout pass that reports a non-zero width applies the sizing.
     */
    public int lastWidth;

    public WidthLayoutListener(int i, Fragment fragment) {
        this.fragmentType = i;
        this.host = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        int i = this.fragmentType;
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, the width kept whenever the watched view is
        // not wider than the cap.
        int i2 = -1;
        Fragment fragment = this.host;
        switch (i) {
            case 0:
                GroupVolumeFragment groupVolumeFragment = (GroupVolumeFragment) fragment;
                // requestLayout below triggers further layout passes; this comparison stops the
                // listener from resizing again on each of them.
                if (this.lastWidth != groupVolumeFragment.groupVolumeView.getWidth()) {
                    int width = groupVolumeFragment.groupVolumeView.getWidth();
                    this.lastWidth = width;
                    ViewGroup.LayoutParams layoutParams = groupVolumeFragment.layoutBase.getLayoutParams();
                    // Example: with the cap resolving to 960 px, a view width of 1200 px sets the
                    // panel to 960 px, while 800 px leaves it at match parent.
                    if (width > groupVolumeFragment.getResources().getDimension(R.dimen.general_480)) {
                        i2 = (int) groupVolumeFragment.getResources().getDimension(R.dimen.general_480);
                    }
                    layoutParams.width = i2;
                    // Changing the layout params field alone does not re-measure the view, so a
                    // new layout is requested explicitly.
                    groupVolumeFragment.layoutBase.requestLayout();
                    return;
                }
                return;
            case 1:
                MainFragment mainFragment = (MainFragment) fragment;
                FragmentMainBinding mainScreenBinding = mainFragment.binding;
                // The binding must be set before layout runs; a null binding ends in an
                // uninitialized-property exception rather than being skipped.
                if (mainScreenBinding == null) {
                    Checks.throwUninitializedPropertyAccessException("binding");
                    throw null;
                } else if (this.lastWidth != mainScreenBinding.getTopPanel().getWidth()) {
                    FragmentMainBinding mainScreenBinding2 = mainFragment.binding;
                    if (mainScreenBinding2 != null) {
                        this.lastWidth = mainScreenBinding2.getTopPanel().getWidth();
                        // MainFragment rebuilds its link list for the new top panel width instead
                        // of resizing a view.
                        mainFragment.updateLinkList();
                        return;
                    }
                    Checks.throwUninitializedPropertyAccessException("binding");
                    throw null;
                } else {
                    return;
                }
            // Same cap rule, watching the controls layout and resizing the volume container.
            case 2:
                NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) fragment;
                if (this.lastWidth != nowPlayingFragment.controlsLayout.getWidth()) {
                    int width2 = nowPlayingFragment.controlsLayout.getWidth();
                    this.lastWidth = width2;
                    ViewGroup.LayoutParams layoutParams2 = nowPlayingFragment.volumeContainer.getLayoutParams();
                    if (width2 > nowPlayingFragment.getResources().getDimension(R.dimen.general_480)) {
                        i2 = (int) nowPlayingFragment.getResources().getDimension(R.dimen.general_480);
                    }
                    layoutParams2.width = i2;
                    nowPlayingFragment.volumeContainer.requestLayout();
                    return;
                }
                return;
            // Same cap rule, watching the whole fragment view and resizing the group volume base.
            case 3:
                RoomsControlFragment roomsControlFragment = (RoomsControlFragment) fragment;
                if (this.lastWidth != roomsControlFragment.fragmentView.getWidth()) {
                    int width3 = roomsControlFragment.fragmentView.getWidth();
                    this.lastWidth = width3;
                    ViewGroup.LayoutParams layoutParams3 = roomsControlFragment.groupVolumeBase.getLayoutParams();
                    if (width3 > roomsControlFragment.getResources().getDimension(R.dimen.general_480)) {
                        i2 = (int) roomsControlFragment.getResources().getDimension(R.dimen.general_480);
                    }
                    layoutParams3.width = i2;
                    roomsControlFragment.groupVolumeBase.requestLayout();
                    return;
                }
                return;
            // Same cap rule, reaching the scroll and volume layouts through getters.
            case 4:
                BeamSettingFragment beamSettingFragment = (BeamSettingFragment) fragment;
                if (this.lastWidth != beamSettingFragment.getScrollLayout().getWidth()) {
                    this.lastWidth = beamSettingFragment.getScrollLayout().getWidth();
                    ViewGroup.LayoutParams layoutParams4 = beamSettingFragment.getVolumeLayout().getLayoutParams();
                    if (this.lastWidth > beamSettingFragment.getResources().getDimension(R.dimen.general_480)) {
                        i2 = (int) beamSettingFragment.getResources().getDimension(R.dimen.general_480);
                    }
                    layoutParams4.width = i2;
                    beamSettingFragment.getVolumeLayout().requestLayout();
                    return;
                }
                return;
            // Any type not handled above is treated as a zone settings fragment and gets the same
            // cap rule.
            default:
                ZoneSettingsFragment zoneSettingsFragment = (ZoneSettingsFragment) fragment;
                if (this.lastWidth != zoneSettingsFragment.scrollLayout.getWidth()) {
                    this.lastWidth = zoneSettingsFragment.scrollLayout.getWidth();
                    ViewGroup.LayoutParams layoutParams5 = zoneSettingsFragment.volumeLayout.getLayoutParams();
                    if (this.lastWidth > zoneSettingsFragment.getResources().getDimension(R.dimen.general_480)) {
                        i2 = (int) zoneSettingsFragment.getResources().getDimension(R.dimen.general_480);
                    }
                    layoutParams5.width = i2;
                    zoneSettingsFragment.volumeLayout.requestLayout();
                    return;
                }
                return;
        }
    }
}
