/*
 * Groups the root of the alrefen advanced layout with its four effect buttons and their four
 * selection markers. The views are handed in, not looked up, and are stored as given.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * View binding of fragment_alrefen_advanced.xml: the root, the four effect button frames and the
 * four selection markers under them.
 */
public final class FragmentAlrefenAdvancedBinding {
    public final LinearLayout rootView;
    public final FrameLayout frameBtnAlrefenPresence;
    public final FrameLayout frameBtnAlrefenReverb;
    public final FrameLayout frameBtnAlrefenSurround;
    public final FrameLayout frameBtnAlrefenSurroundback;
    public final ImageView viewAlrefenPresenceSelected;
    public final ImageView viewAlrefenReverbSelected;
    public final ImageView viewAlrefenSurroundSelected;
    public final ImageView viewAlrefenSurroundbackSelected;

    /**
     * Arguments come as four frames then four markers, each group in the order presence, reverb,
     * surround, surroundback. The n-th frame and the n-th marker therefore belong to the same
     * effect. Same-typed arguments swapped by mistake still compile and would pair a button with
     * the wrong marker.
     */
    public FragmentAlrefenAdvancedBinding(LinearLayout rootView, FrameLayout frameBtnAlrefenPresence,
            FrameLayout frameBtnAlrefenReverb, FrameLayout frameBtnAlrefenSurround,
            FrameLayout frameBtnAlrefenSurroundback, ImageView viewAlrefenPresenceSelected,
            ImageView viewAlrefenReverbSelected, ImageView viewAlrefenSurroundSelected,
            ImageView viewAlrefenSurroundbackSelected) {
        this.rootView = rootView;
        this.frameBtnAlrefenPresence = frameBtnAlrefenPresence;
        this.frameBtnAlrefenReverb = frameBtnAlrefenReverb;
        this.frameBtnAlrefenSurround = frameBtnAlrefenSurround;
        this.frameBtnAlrefenSurroundback = frameBtnAlrefenSurroundback;
        this.viewAlrefenPresenceSelected = viewAlrefenPresenceSelected;
        this.viewAlrefenReverbSelected = viewAlrefenReverbSelected;
        this.viewAlrefenSurroundSelected = viewAlrefenSurroundSelected;
        this.viewAlrefenSurroundbackSelected = viewAlrefenSurroundbackSelected;
    }
}
