/*
 * Builds two read-only lookup tables once, when the class is first loaded, for the DSP editor
 * screens to read. iconMap is derived from ProgramNames.categoryByProgram, so it covers only
 * programs listed there; textMap is filled by hand.
 */
package dspadjust;

import com.dalratix.av.musiccastcontroller.R;

import dsp.params.ProgramNames;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup tables of the DSP editor screens. iconMap gives the presence image of a sound program
 * (by the program's category); textMap gives the label of a DSP parameter by its name.
 */
public abstract class SoundProgramNames {

    public static final Map<String, Integer> iconMap;
    public static final Map<String, Integer> textMap;

    static {
        Map<String, Integer> icons = new HashMap<>();
        // Each program is placed by its category. A program whose category is not one of the four
        // below falls to default and gets no entry, so iconMap.get returns null for it.
        for (Map.Entry<String, String> entry : ProgramNames.categoryByProgram.entrySet()) {
            switch (entry.getValue()) {
                case "CLASSICAL":
                    icons.put(entry.getKey(), R.drawable.img_dspadjust_advanced_hall);
                    break;
                case "LIVE_CLUB":
                    icons.put(entry.getKey(), R.drawable.img_dspadjust_advanced_club);
                    break;
                case "ENTERTAINMENT":
                    icons.put(entry.getKey(), R.drawable.img_dspadjust_advanced_entertainment);
                    break;
                case "MOVIE":
                    icons.put(entry.getKey(), R.drawable.img_dspadjust_advanced_cinema);
                    break;
                default:
                    break;
            }
        }
        // The wrapper makes the table read-only: put or remove on iconMap throws
        // UnsupportedOperationException.
        iconMap = Collections.unmodifiableMap(icons);

        Map<String, Integer> texts = new HashMap<>();
        // Keys match exactly, case included; a parameter name not listed here gives null from
        // textMap.get.
        texts.put("DSP_Lvl", R.string.text_dsp_param_dsp_lvl);
        texts.put("Init_Dly", R.string.text_dsp_param_init_dly);
        texts.put("Liveness", R.string.text_dsp_param_liveness);
        texts.put("Room_Size", R.string.text_dsp_param_room_size);
        texts.put("Sur_Init_Dly", R.string.text_dsp_param_sur_init_dly);
        texts.put("Sur_Liveness", R.string.text_dsp_param_sur_liveness);
        texts.put("Sur_Room_Size", R.string.text_dsp_param_sur_room_size);
        texts.put("Sur_Back_Init_Dly", R.string.text_dsp_param_sur_back_init_dly);
        texts.put("Sur_Back_Liveness", R.string.text_dsp_param_sur_back_liveness);
        texts.put("Sur_Back_Room_Size", R.string.text_dsp_param_sur_back_room_size);
        texts.put("Rev_Time", R.string.text_dsp_param_rev_time);
        texts.put("Rev_Dly", R.string.text_dsp_param_rev_dly);
        texts.put("Rev_Lvl", R.string.text_dsp_param_rev_lvl);
        // This has the same read-only wrapping as iconMap, and all thirteen entries are in place
        // before the table is assigned.
        textMap = Collections.unmodifiableMap(texts);
    }
}
