/*
 * Keeps the info screen's views as final fields, each set once by the constructor. The class has
 * no lookup and no logic, so the caller supplies every view in parameter order. The sections are
 * made of three kinds of view: LinearLayout containers, ListView lists and TextView headers.
 */
package app.surround;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Views of fragment_mc_surround_info (SurroundInfoDialogFragment): the back button, one section
 * (header, layout, list) per speaker of the group, and the title.
 */
public final class SurroundInfoBinding {
    public final LinearLayout root;
    public final LinearLayout backButton;
    public final LinearLayout stereoPairLayout;
    public final LinearLayout subwooferLayout;
    public final LinearLayout surroundLeftLayout;
    public final LinearLayout surroundLrLayout;
    public final LinearLayout surroundRightLayout;
    /**
     * Four lists are held: master, stereo pair, surround left and surround LR. The subwoofer and
     * surround right sections have a layout and a header here but no list field.
     */
    public final ListView masterList;
    public final ListView stereoPairList;
    public final ListView surroundLeftList;
    public final ListView surroundLrList;
    public final TextView stereoPairSection;
    public final TextView subwooferSection;
    public final TextView surroundLeftSection;
    public final TextView surroundLrSection;
    public final TextView surroundRightSection;
    public final TextView titleText;

    /**
     * The seventeen parameters run in this order: root and back button, the five section layouts,
     * the four lists, the five section headers, then the title. Neighbours of the same type can be
     * swapped without a compile error, so a call's argument order must match this one exactly.
     */
    public SurroundInfoBinding(LinearLayout root, LinearLayout backButton, LinearLayout stereoPairLayout,
                               LinearLayout subwooferLayout, LinearLayout surroundLeftLayout, LinearLayout surroundLrLayout,
                               LinearLayout surroundRightLayout, ListView masterList, ListView stereoPairList,
                               ListView surroundLeftList, ListView surroundLrList, TextView stereoPairSection,
                               TextView subwooferSection, TextView surroundLeftSection, TextView surroundLrSection,
                               TextView surroundRightSection, TextView titleText) {
        this.root = root;
        this.backButton = backButton;
        this.stereoPairLayout = stereoPairLayout;
        this.subwooferLayout = subwooferLayout;
        this.surroundLeftLayout = surroundLeftLayout;
        this.surroundLrLayout = surroundLrLayout;
        this.surroundRightLayout = surroundRightLayout;
        this.masterList = masterList;
        this.stereoPairList = stereoPairList;
        this.surroundLeftList = surroundLeftList;
        this.surroundLrList = surroundLrList;
        this.stereoPairSection = stereoPairSection;
        this.subwooferSection = subwooferSection;
        this.surroundLeftSection = surroundLeftSection;
        this.surroundLrSection = surroundLrSection;
        this.surroundRightSection = surroundRightSection;
        this.titleText = titleText;
    }
}
