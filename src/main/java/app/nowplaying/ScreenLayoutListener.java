/*
 * On every global layout pass, compares the now-playing view's size and the configuration
 * orientation with the values seen last time. When any of them differ, it stores the new values
 * and, if the cover is expanded, runs the cover art animation at progress 1.
 */
package app.nowplaying;

import android.view.ViewTreeObserver;

public final class ScreenLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public int lastWidth;
    public int lastHeight;
    public final NowPlayingFragment fragment;
    /**
     * Starts at -1 so the first layout always counts as a change, as do the zero width and height.
     */
    public int lastOrientation = -1;

    public ScreenLayoutListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Skipped while the fragment has no activity, because the resources are needed for the
        // orientation check.
        if (fragment.getActivity() != null) {
            boolean changed;
            if (this.lastWidth != fragment.nowPlayingView.getWidth() || this.lastHeight != fragment.nowPlayingView.getHeight() || this.lastOrientation != fragment.getResources().getConfiguration().orientation) {
                changed = true;
            } else {
                changed = false;
            }
            if (changed) {
                // Stored values are updated even when the cover is not expanded, so the same size
                // is not treated as a change again.
                lastOrientation = fragment.getResources().getConfiguration().orientation;
                lastWidth = fragment.nowPlayingView.getWidth();
                lastHeight = fragment.nowPlayingView.getHeight();
                boolean coverVisible = fragment.isExpanded;
                if (coverVisible) {
                    NowPlayingFragment.animateCoverArt(fragment, 1.0F);
                }
            }
        }
    }
}
