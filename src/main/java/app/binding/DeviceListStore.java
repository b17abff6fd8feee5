package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View binding shared by two layouts: the splash (R.layout.view_splash, filled by
 * MainActivity.showSplashScreen) and the power page of the setup wizard
 * (R.layout.view_connect_power, filled by DeviceSetupFragment). The constructor takes the root and
 * nine views in layout order; the named fields give each screen its own names for them.
 */
public final class DeviceListStore {
    public final View root;
    public final View first;
    public final View second;
    public final View third;
    public final View fourth;
    public final View fifth;
    public final View sixth;
    public final View seventh;
    public final View eighth;
    public final View ninth;

    // Splash: connect, demo, refresh and setup buttons, the background image, the animation, the
    // progress bar and the help text.
    public final View animatedView;
    public final View logo;
    public final View animationView;
    public final View progressBar;

    // Setup power page: about, option, back, next and secret buttons, the new-location check box
    // and its row, the location permission hint and the "adding to location" text.
    public final View aboutButton;
    public final ImageView optionButton;
    public final View backButton;
    public final View nextButton;
    public final View secretLocationButton;
    public final View checkBox;
    public final View checkNewLocation;
    public final View powerCheckBox;
    public final View addNewLocationLayout;
    public final TextView allowLocationText;
    public final View optionalContent;

    public DeviceListStore(View root, View first, View second, View third, View fourth, View fifth,
                           View sixth, View seventh, View eighth, View ninth) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.ninth = ninth;

        this.animatedView = fifth;
        this.logo = fifth;
        this.animationView = seventh;
        this.progressBar = eighth;

        this.aboutButton = first;
        this.optionButton = second instanceof ImageView ? (ImageView) second : null;
        this.backButton = third;
        this.nextButton = fourth;
        this.secretLocationButton = fifth;
        this.checkBox = sixth;
        this.checkNewLocation = sixth;
        this.powerCheckBox = sixth;
        this.addNewLocationLayout = seventh;
        this.allowLocationText = eighth instanceof TextView ? (TextView) eighth : null;
        this.optionalContent = ninth;
    }
}
