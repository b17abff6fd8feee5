/*
 * Holds fixed index-to-string key tables, and the constructor argument picks the table. Any value
 * other than 1, 2 or 3 gets the seven-entry default.
 */
package app.ui;

import android.util.SparseArray;

public final class SpeakerNameArray extends SparseArray<String> {
    public SpeakerNameArray(int type) {
        switch (type) {
            case 1:
                put(0, "ysp_pos_width");
                put(1, "ysp_pos_length");
                put(2, "ysp_pos_position");
                put(3, "ysp_pos_distance");
                return;
            // Same order as ResourceMapArray type 9, so one index gives both the key and its
            // label.
            case 2:
                put(0, "center");
                put(1, "front_r");
                put(2, "surr_r");
                put(3, "surr_l");
                put(4, "front_l");
                return;
            case 3:
                put(0, "left");
                put(1, "center");
                put(2, "right");
                put(3, "manual");
                return;
            // Same order as ResourceMapArray types 1, 2 and the default, so indices 0 to 6 match
            // its layout, label and drawable tables.
            default:
                put(0, "front_l");
                put(1, "front_r");
                put(2, "center");
                put(3, "surr_l");
                put(4, "surr_r");
                put(5, "height_l");
                put(6, "height_r");
        }
    }
}
