/*
 * Holds direct references to the fourteen buttons and four images of a button grid layout, so
 * callers can reach each view without repeated lookups. The constructor only assigns fields. It
 * creates and checks no views, and it does not store the root LinearLayout it receives.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

public final class ButtonGridBinding {

    public final AppCompatButton button1;
    public final ImageView image1;
    public final AppCompatButton button10;
    public final AppCompatButton button11;
    public final AppCompatButton button12;
    public final AppCompatButton button13;
    public final AppCompatButton button14;
    public final AppCompatButton button2;
    public final AppCompatButton button3;
    public final ImageView image2;
    public final AppCompatButton button4;
    public final AppCompatButton button5;
    public final AppCompatButton button6;
    public final AppCompatButton button7;
    public final ImageView image3;
    public final AppCompatButton button8;
    public final AppCompatButton button9;
    public final ImageView image4;

    /**
     * Parameters come in layout order (button1, button2, image1, button3, …), which differs from
     * the field declaration order. All the buttons share one type, so swapping two arguments still
     * compiles and silently wires the wrong view to a field.
     */
    public ButtonGridBinding(
            LinearLayout linearLayout,
            AppCompatButton button1,
            AppCompatButton button2,
            ImageView image1,
            AppCompatButton button3,
            AppCompatButton button4,
            AppCompatButton button5,
            ImageView image2,
            AppCompatButton button6,
            AppCompatButton button7,
            AppCompatButton button8,
            AppCompatButton button9,
            AppCompatButton button10,
            AppCompatButton button11,
            ImageView image3,
            AppCompatButton button12,
            AppCompatButton button13,
            ImageView image4,
            AppCompatButton button14
    ) {
        this.button1 = button1;
        this.button2 = button2;
        this.image1 = image1;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.image2 = image2;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.button10 = button10;
        this.button11 = button11;
        this.image3 = image3;
        this.button12 = button12;
        this.button13 = button13;
        this.image4 = image4;
        this.button14 = button14;
    }
}
