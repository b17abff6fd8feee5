/*
 * Defers building the tuner background's tick marks until the first global layout pass, using the
 * view's stored range start, end and step, then unregisters itself.
 */
package app.ui2;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dalratix.av.musiccastcontroller.views.TunerSeekBackground;

public final class TunerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TunerSeekBackground tunerSeekBackground;

    public final View rootView;

    public TunerLayoutListener(TunerSeekBackground tunerSeekBackground, View rootView) {
        this.tunerSeekBackground = tunerSeekBackground;
        this.rootView = rootView;
    }

    @Override
    public final void onGlobalLayout() {
        TunerSeekBackground backgroundView = this.tunerSeekBackground;
        backgroundView.buildTicks(backgroundView.rangeStart, backgroundView.rangeEnd, backgroundView.rangeStep);

        ViewTreeObserver observer = this.rootView.getViewTreeObserver();
        // Removing the listener here makes the build run once; later layout passes do not rebuild
        // the ticks.
        observer.removeOnGlobalLayoutListener(this);
    }
}
