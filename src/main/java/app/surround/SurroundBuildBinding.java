/*
 * Holds the views of the surround build screen as final fields. The constructor sets each field
 * once and nothing reassigns it, so a screen reads every view through one fixed reference. The
 * class finds no views itself; whoever builds it passes each view already looked up, in the
 * constructor's order.
 */
package app.surround;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Views of fragment_mc_surround_build (SurroundBuildFragment): the back button, the three setup
 * rows (stereo pair, subwoofer, surround) with their switches, the title, and the separator shown
 * above the subwoofer row.
 */
public final class SurroundBuildBinding {
    public final LinearLayout root;
    public final LinearLayout backButton;
    public final LinearLayout stereoPairButton;
    public final LinearLayout subwooferButton;
    public final LinearLayout surroundButton;
    public final SwitchCompat switchStereoPair;
    public final SwitchCompat switchSubwoofer;
    public final SwitchCompat switchSurround;
    public final TextView titleText;
    public final View subwooferSwitchHolder;

    /**
     * Arguments go to the fields of the same name, in order. Several neighbours share a type: four
     * LinearLayouts follow root, and three SwitchCompats come together. Swapping two of them still
     * compiles but wires the wrong view.
     */
    public SurroundBuildBinding(LinearLayout root, LinearLayout backButton, LinearLayout stereoPairButton,
                                LinearLayout subwooferButton, LinearLayout surroundButton, SwitchCompat switchStereoPair,
                                SwitchCompat switchSubwoofer, SwitchCompat switchSurround, TextView titleText,
                                View subwooferSwitchHolder) {
        this.root = root;
        this.backButton = backButton;
        this.stereoPairButton = stereoPairButton;
        this.subwooferButton = subwooferButton;
        this.surroundButton = surroundButton;
        this.switchStereoPair = switchStereoPair;
        this.switchSubwoofer = switchSubwoofer;
        this.switchSurround = switchSurround;
        this.titleText = titleText;
        this.subwooferSwitchHolder = subwooferSwitchHolder;
    }
}
