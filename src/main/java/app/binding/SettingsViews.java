/*
 * Holds direct references to the widgets of one layout so callers can reach each view without
 * looking it up: rows, icons, a check box, labels, seek bars, switches and a title. The
 * constructor takes all 113 views by position and stores each in the matching final field. No
 * other logic runs, and no view is inflated, queried or changed here.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

/**
 * Instances are immutable holders. Every field is public and final, so references can be read
 * anywhere but never reassigned after construction.
 */
public final class SettingsViews {
    /**
     * Row numbers count LinearLayout arguments in constructor order, and the runs of rows are
     * broken up by other widget types. row6, for example, sits between icon5 and icon6.
     */
    public final LinearLayout row1, row2, row3, row4, row5;
    public final ImageView icon1, icon2, icon3, icon4, icon5;
    public final LinearLayout row6;
    public final ImageView icon6, icon7;
    public final LinearLayout row7, row8, row9, row10;
    public final LinearLayout row11, row12, row13, row14, row15, row16, row17;
    /**
     * This is the only check box. Its checked state is neither read nor written here.
     */
    public final AppCompatCheckBox checkBox1;
    public final LinearLayout row18;
    /**
     * This is the longest run of same-typed parameters: forty LinearLayout arguments in a row.
     * Swapping two of them still compiles and silently binds the wrong view.
     */
    public final LinearLayout row19, row20, row21, row22, row23, row24, row25, row26,
            row27, row28, row29, row30, row31, row32, row33, row34, row35, row36,
            row37, row38, row39, row40, row41, row42, row43, row44, row45, row46,
            row47, row48, row49, row50, row51, row52, row53, row54, row55, row56,
            row57, row58;
    /**
     * label1 and row59 interleave here. The labels resume at label2 after row59, and the same
     * pattern repeats with row60 and label6.
     */
    public final TextView label1;
    public final LinearLayout row59;
    public final TextView label2, label3, label4, label5;
    public final LinearLayout row60;
    public final TextView label6;
    /**
     * There are seven seek bars and fourteen switches. Their values, listeners and checked states
     * are left to whatever code holds this object.
     */
    public final SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5, seekBar6, seekBar7;
    public final SwitchCompat toggle1, toggle2, toggle3, toggle4, toggle5, toggle6, toggle7,
            toggle8, toggle9, toggle10, toggle11, toggle12, toggle13, toggle14;
    /**
     * Labels 7 to 20 follow the switches, and there are fourteen of each. Nothing in this class
     * pairs a label with a switch.
     */
    public final TextView label7, label8, label9, label10, label11, label12, label13,
            label14, label15, label16, label17, label18, label19, label20;
    /**
     * This is the only AppCompatTextView field; the other labels are plain TextView.
     */
    public final AppCompatTextView title1;
    public final TextView label21, label22, label23;

    /**
     * Parameters map one to one, in order, onto the fields above, 113 in total: 60 rows, 7 icons,
     * 1 check box, 23 labels, 7 seek bars, 14 switches and 1 title. Arguments are stored as given,
     * so a null argument leaves that field null for the object's whole lifetime.
     */
    public SettingsViews(LinearLayout row1, LinearLayout row2, LinearLayout row3, 
                        LinearLayout row4, LinearLayout row5, ImageView icon1, 
                        ImageView icon2, ImageView icon3, ImageView icon4, 
                        ImageView icon5, LinearLayout row6, ImageView icon6, 
                        ImageView icon7, LinearLayout row7, LinearLayout row8, 
                        LinearLayout row9, LinearLayout row10, LinearLayout row11, 
                        LinearLayout row12, LinearLayout row13, LinearLayout row14, 
                        LinearLayout row15, LinearLayout row16, LinearLayout row17, 
                        AppCompatCheckBox checkBox1, LinearLayout row18, 
                        LinearLayout row19, LinearLayout row20, LinearLayout row21, 
                        LinearLayout row22, LinearLayout row23, LinearLayout row24, 
                        LinearLayout row25, LinearLayout row26, LinearLayout row27, 
                        LinearLayout row28, LinearLayout row29, LinearLayout row30, 
                        LinearLayout row31, LinearLayout row32, LinearLayout row33, 
                        LinearLayout row34, LinearLayout row35, LinearLayout row36, 
                        LinearLayout row37, LinearLayout row38, LinearLayout row39, 
                        LinearLayout row40, LinearLayout row41, LinearLayout row42, 
                        LinearLayout row43, LinearLayout row44, LinearLayout row45, 
                        LinearLayout row46, LinearLayout row47, LinearLayout row48, 
                        LinearLayout row49, LinearLayout row50, LinearLayout row51, 
                        LinearLayout row52, LinearLayout row53, LinearLayout row54, 
                        LinearLayout row55, LinearLayout row56, LinearLayout row57, 
                        LinearLayout row58, TextView label1, LinearLayout row59, 
                        TextView label2, TextView label3, TextView label4, 
                        TextView label5, LinearLayout row60, TextView label6, 
                        SeekBar seekBar1, SeekBar seekBar2, SeekBar seekBar3, 
                        SeekBar seekBar4, SeekBar seekBar5, SeekBar seekBar6, 
                        SeekBar seekBar7, SwitchCompat toggle1, SwitchCompat toggle2, 
                        SwitchCompat toggle3, SwitchCompat toggle4, SwitchCompat toggle5, 
                        SwitchCompat toggle6, SwitchCompat toggle7, SwitchCompat toggle8, 
                        SwitchCompat toggle9, SwitchCompat toggle10, SwitchCompat toggle11, 
                        SwitchCompat toggle12, SwitchCompat toggle13, SwitchCompat toggle14, 
                        TextView label7, TextView label8, TextView label9, 
                        TextView label10, TextView label11, TextView label12, 
                        TextView label13, TextView label14, TextView label15, 
                        TextView label16, TextView label17, TextView label18, 
                        TextView label19, TextView label20, AppCompatTextView title1, 
                        TextView label21, TextView label22, TextView label23) {
        // Each final field must be assigned exactly once in this constructor. Removing or
        // duplicating any line below is a compile error.
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        // The assignments follow parameter order, which makes a missing or misplaced one easy to
        // spot against the signature.
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.icon5 = icon5;
        this.row6 = row6;
        this.icon6 = icon6;
        this.icon7 = icon7;
        this.row7 = row7;
        this.row8 = row8;
        this.row9 = row9;
        this.row10 = row10;
        this.row11 = row11;
        this.row12 = row12;
        this.row13 = row13;
        this.row14 = row14;
        this.row15 = row15;
        this.row16 = row16;
        this.row17 = row17;
        // checkBox1 is the twenty-fifth argument, directly after row17.
        this.checkBox1 = checkBox1;
        this.row18 = row18;
        // row19 through row58 are the forty same-typed arguments, positions 27 to 66. Their order
        // must match the caller's.
        this.row19 = row19;
        this.row20 = row20;
        this.row21 = row21;
        this.row22 = row22;
        this.row23 = row23;
        this.row24 = row24;
        this.row25 = row25;
        this.row26 = row26;
        this.row27 = row27;
        this.row28 = row28;
        this.row29 = row29;
        this.row30 = row30;
        this.row31 = row31;
        this.row32 = row32;
        this.row33 = row33;
        this.row34 = row34;
        this.row35 = row35;
        this.row36 = row36;
        this.row37 = row37;
        this.row38 = row38;
        this.row39 = row39;
        this.row40 = row40;
        this.row41 = row41;
        this.row42 = row42;
        this.row43 = row43;
        this.row44 = row44;
        this.row45 = row45;
        this.row46 = row46;
        this.row47 = row47;
        this.row48 = row48;
        this.row49 = row49;
        this.row50 = row50;
        this.row51 = row51;
        this.row52 = row52;
        this.row53 = row53;
        this.row54 = row54;
        this.row55 = row55;
        this.row56 = row56;
        this.row57 = row57;
        this.row58 = row58;
        // label1 is argument 67, directly after row58.
        this.label1 = label1;
        this.row59 = row59;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.row60 = row60;
        this.label6 = label6;
        // The seek bars occupy arguments 75 to 81.
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.seekBar3 = seekBar3;
        this.seekBar4 = seekBar4;
        this.seekBar5 = seekBar5;
        this.seekBar6 = seekBar6;
        this.seekBar7 = seekBar7;
        // The switches occupy arguments 82 to 95.
        this.toggle1 = toggle1;
        this.toggle2 = toggle2;
        this.toggle3 = toggle3;
        this.toggle4 = toggle4;
        this.toggle5 = toggle5;
        this.toggle6 = toggle6;
        this.toggle7 = toggle7;
        this.toggle8 = toggle8;
        this.toggle9 = toggle9;
        this.toggle10 = toggle10;
        this.toggle11 = toggle11;
        this.toggle12 = toggle12;
        this.toggle13 = toggle13;
        this.toggle14 = toggle14;
        // These labels occupy arguments 96 to 109.
        this.label7 = label7;
        this.label8 = label8;
        this.label9 = label9;
        this.label10 = label10;
        this.label11 = label11;
        this.label12 = label12;
        this.label13 = label13;
        this.label14 = label14;
        this.label15 = label15;
        this.label16 = label16;
        this.label17 = label17;
        this.label18 = label18;
        this.label19 = label19;
        this.label20 = label20;
        // title1 is argument 110. The three labels after it close the list at 113, and label23 is
        // the last field set.
        this.title1 = title1;
        this.label21 = label21;
        this.label22 = label22;
        this.label23 = label23;
    }
}
