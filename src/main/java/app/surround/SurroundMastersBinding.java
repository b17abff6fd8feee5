/*
 * Carries the views of the masters screen as final fields, each set once by the constructor. The
 * class does no view lookup, so the caller passes every view in parameter order. Besides the
 * header, title and back button, it holds the masters grid, a scroll view, and an image and a text
 * for the no-devices case.
 */
package app.surround;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView;

/**
 * Views of fragment_mc_surround_masters (SurroundMastersFragment).
 */
public final class SurroundMastersBinding {
    public final LinearLayout root;
    public final LinearLayout backButton;
    public final TextView learnMoreButton;
    public final ImageView optionButton;
    public final HeightFixableGridView mastersGrid;
    public final ImageView mastersImage;
    public final ImageView noDevicesImage;
    public final FrameLayout header;
    public final ScrollView scrollView;
    public final TextView noDevicesText;
    public final TextView topDescText;
    public final TextView titleText;

    /**
     * Twelve views come in a fixed order. Same-typed neighbours, such as mastersImage and
     * noDevicesImage or the three TextViews at the end, can be swapped and still compile, which
     * binds the wrong view.
     */
    public SurroundMastersBinding(LinearLayout root, LinearLayout backButton, TextView learnMoreButton,
                                  ImageView optionButton, HeightFixableGridView mastersGrid, ImageView mastersImage,
                                  ImageView noDevicesImage, FrameLayout header, ScrollView scrollView,
                                  TextView noDevicesText, TextView topDescText, TextView titleText) {
        this.root = root;
        this.backButton = backButton;
        this.learnMoreButton = learnMoreButton;
        this.optionButton = optionButton;
        this.mastersGrid = mastersGrid;
        this.mastersImage = mastersImage;
        this.noDevicesImage = noDevicesImage;
        this.header = header;
        this.scrollView = scrollView;
        this.noDevicesText = noDevicesText;
        this.topDescText = topDescText;
        this.titleText = titleText;
    }
}
