/*
 * Holds fixed int-to-int lookup tables, and the constructor argument picks the table that fills
 * it. Types 1, 4 and 10 map layout ids to a zero-based slot. The other types map a slot to a
 * string, a drawable or a plain number. Any type outside 1 to 10 gets the beam drawable table.
 */
package app.ui;

import android.util.SparseIntArray;

import com.dalratix.av.musiccastcontroller.R;

public final class ResourceMapArray extends SparseIntArray {
    public ResourceMapArray(int type) {
        switch (type) {
            // Maps seven layout ids to slots 0 to 6 in the same order as table 2 and the default
            // table, so one slot picks both the label and the drawable.
            case 1:
                put(R.id.layout_beam_fl, 0);
                put(R.id.layout_beam_fr, 1);
                put(R.id.layout_beam_c, 2);
                put(R.id.layout_beam_sl, 3);
                put(R.id.layout_beam_sr, 4);
                put(R.id.layout_beam_hl, 5);
                put(R.id.layout_beam_hr, 6);
                return;
            case 2:
                put(0, R.string.text_beam_front_l);
                put(1, R.string.text_beam_front_r);
                put(2, R.string.text_beam_center);
                put(3, R.string.text_beam_surround_l);
                put(4, R.string.text_beam_surround_r);
                put(5, R.string.text_beam_height_l);
                put(6, R.string.text_beam_height_r);
                return;
            // Slots 0 to 2 here line up with table 4's layout slots and table 5's strings.
            case 3:
                put(0, R.drawable.position_select_width);
                put(1, R.drawable.position_select_length);
                put(2, R.drawable.position_select_offset);
                return;
            case 4:
                put(R.id.layout_sel_width, 0);
                put(R.id.layout_sel_length, 1);
                put(R.id.layout_sel_offset, 2);
                return;
            case 5:
                put(0, R.string.text_position_width);
                put(1, R.string.text_position_length);
                put(2, R.string.text_position_position);
                return;
            // Tables 6 and 7 store plain numbers rather than resource ids, with slot 2 lower than
            // the others in each.
            case 6:
                put(0, 60);
                put(1, 60);
                put(2, 15);
                put(3, 60);
                return;
            case 7:
                put(0, 50);
                put(1, 50);
                put(2, 10);
                put(3, 50);
                return;
            // Values are powers of two, so any set of slots 0 to 4 combines into one mask without
            // overlap; for example, slots 0 and 2 give 1 | 4 = 5.
            case 8:
                // One bit per index
                put(0, 1);
                put(1, 2);
                put(2, 4);
                put(3, 8);
                put(4, 16);
                return;
            // Uses the same strings as table 2 but starts with center. Its order matches
            // SpeakerNameArray type 2, so one index picks both the key and its label.
            case 9:
                put(0, R.string.text_beam_center);
                put(1, R.string.text_beam_front_r);
                put(2, R.string.text_beam_surround_r);
                put(3, R.string.text_beam_surround_l);
                put(4, R.string.text_beam_front_l);
                return;
            case 10:
                put(R.id.layout_position_left, 0);
                put(R.id.layout_position_center, 1);
                put(R.id.layout_position_right, 2);
                put(R.id.layout_position_custom, 3);
                return;
            // Used for type 0 and any value not listed above.
            default:
                put(0, R.drawable.beamdetail_select_5_fl);
                put(1, R.drawable.beamdetail_select_5_fr);
                put(2, R.drawable.beamdetail_select_5_c);
                put(3, R.drawable.beamdetail_select_5_sl);
                put(4, R.drawable.beamdetail_select_5_sr);
                put(5, R.drawable.beamdetail_select_h_l);
                put(6, R.drawable.beamdetail_select_h_r);
        }
    }
}
