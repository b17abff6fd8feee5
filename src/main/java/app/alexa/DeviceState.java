/*
 * Static lookup tables that turn string ids (inputs, sound programs, sound modes) and numeric
 * indexes (input icons, rooms, colors, routines) into drawable, color or string resource ids or
 * display text. The first static block fills every table once at class load. The fields declared
 * after it then publish those same objects under more names, and a second block derives sourceSet
 * from the streaming list and the three input icon maps. Each getter looks a key up, unboxes the
 * stored Integer through Number, and falls back to -1, a generic icon, "" or the key itself on a
 * miss. Getters return the shared objects, not copies.
 */
package app.alexa;

import android.content.Context;
import android.content.res.Configuration;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The class is abstract and has only static members, so it is never instantiated and every table
 * is reached through the class name. The tables use raw HashMap and ArrayList types: keys are
 * String ids or boxed Integer indexes, and values are boxed Integer resource ids or String names.
 * Nothing checks these types at compile time, so a put with the wrong value type only fails later,
 * with a ClassCastException at the Number cast in a getter.
 */
public abstract class DeviceState {

    /**
     * Input id to small icon drawable. Unlike the other tables, this map is created at its
     * declaration and the static block only fills it. getInputIconS reads it with a fallback to
     * the small audio icon, and the second static block collects the icons of the streaming ids
     * from it.
     */
    public static final HashMap inputIconS = new HashMap<>();
    /**
     * Widget button drawables, keyed by exactly the ids that streamingSourceIds lists. A get for
     * any other input id returns null, since no default is applied to this map.
     */
    public static final HashMap widgetIcons;
    /**
     * Medium and large input icon maps. The static block gives them the same input ids as
     * inputIconS, with _m and _l drawables where the small map has _s ones.
     */
    public static final HashMap inputIconM;
    public static final HashMap inputIconL;
    /**
     * Input id to display text. It covers fewer ids than the icon maps; "hdmi9", "line3" and
     * "tidal", for example, are absent, and getInputName returns the id itself for those.
     */
    public static final HashMap inputNames;
    /**
     * Sound program id to display name. labels and stateLabels are two more references to this one
     * map.
     */
    public static final HashMap dspNames;

    /**
     * Sound program id to small icon drawable. Its keys are not the same as dspNames: it adds
     * "13ch_stereo", "all_ch_stereo" and "enhanced", and has no entry for ids such as "stereo",
     * "concert" or "dsp_off", so a get for those returns null.
     */
    public static final HashMap dspIconS;

    /**
     * Sound program id to description string resource. It holds exactly the same keys as dspIconS,
     * so an id with an icon also has a description.
     */
    public static final HashMap dspDescriptions;

    /**
     * Ordered id lists. Their order is insertion order, and that is the order callers see, since
     * the lists are returned without copying or sorting.
     */
    public static final ArrayList favoriteSourceIds;
    /**
     * The same list object is published under five more names after the static block, so a change
     * made through any of them is seen through all of them.
     */
    public static final ArrayList streamingSourceIds;
    /**
     * Sound program id sequences: 26 ids in the main list and 13 in the extra one, handed out by
     * getDspPresetsMain or soundProgramsA and by getDspPresetsExtra or soundProgramsB.
     */
    public static final ArrayList dspPresetsMain;
    public static final ArrayList dspPresetsExtra;

    /**
     * Logo drawables keyed by the streaming ids. Its key set is also exposed live as
     * indexedInputs.
     */
    public static final HashMap logoIcons;
    /**
     * Room photo and thumbnail drawables, both keyed 0 to 52 (53 entries each). Room colors use a
     * separate key range, 128 to 143, in roomColors.
     */
    public static final HashMap roomIcons;
    public static final HashMap roomThumbs;
    /**
     * Color resources, keyed 128 to 143. getRoomColor, its three aliases and the field p all read
     * this map.
     */
    public static final HashMap roomColors;
    /**
     * Numeric input icon index (1 to 45) to drawable, one map per size. For every index the three
     * maps hold the same picture in small, medium and large form.
     */
    public static final HashMap inputIconIndexS;
    public static final HashMap inputIconIndexM;
    public static final HashMap inputIconIndexL;
    /**
     * The integers 1 to 45 in ascending order. It is shorter than the room photo key range, which
     * runs from 0 to 52.
     */
    public static final ArrayList roomIndexList;
    /**
     * Sound mode id to display text, read by getSoundModeName and also published as textResource
     * and mTextResource.
     */
    public static final HashMap soundModeNames;
    /**
     * routineIcons maps an icon index (0 to 38) to a drawable. routineTitles maps a title string
     * resource to a drawable. routineIndexList lists the icon indexes in a fixed order.
     */
    public static final HashMap routineIcons;
    public static final HashMap routineTitles;
    public static final ArrayList routineIndexList;

    /**
     * Both getters hand out the shared list itself, so a caller that sorts, adds to or removes
     * from the result changes it for every later caller.
     */
    public static final ArrayList getDspPresetsMain() { return dspPresetsMain; }
    public static final ArrayList getDspPresetsExtra() { return dspPresetsExtra; }

    /**
     * Returns the large icon for an input id. The map lookup comes first, so an unknown id, or
     * null (no null key is ever stored), yields the large audio icon before any screen check. Only
     * "music_play" consults the Context. Every other known id returns its mapped drawable
     * unchanged.
     */
    public static final int getInputIconL(Context context, String inputId) {
        HashMap icons = inputIconL;
        if (icons.get(inputId) == null) {
            return R.drawable.ic_input_audio_l;
        }
        // The screen-size test runs only for the local playback id. Its entry in inputIconL is the
        // phone icon, and the tablet icon is swapped in here instead of being stored.
        if ("music_play".equals(inputId)) {
            // On screens larger than normal the local device is shown as a tablet
            try {
                // A null context is treated as a normal-size screen, so the phone icon is kept.
                // The mask keeps only the size value of screenLayout and drops the other flags
                // packed into the same int.
                int sLayout = (context != null)
                        ? context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK
                        : Configuration.SCREENLAYOUT_SIZE_NORMAL;
                // Any size other than small (1) or normal (2) counts as larger: large (3), xlarge
                // (4) and also undefined (0). getThisDeviceName uses the same test, so a device
                // shown with the tablet icon is also called "this tablet".
                if (sLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && sLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    return R.drawable.ic_input_tablet_l;
                }
            } catch (Exception e) {
                // fall back to the regular icon
            }
        }
        // The stored value is a boxed Integer drawable id, and casting through Number unboxes it.
        // For "music_play" on a small or normal screen, or when reading the configuration threw,
        // this returns ic_input_phone_l.
        return ((Number) icons.get(inputId)).intValue();
    }

    /**
     * The small-icon twin of getInputIconL, with the same order of steps: the small audio icon for
     * an unknown or null id, and ic_input_tablet_s for "music_play" on screens larger than normal.
     * Medium icons are read straight from inputIconM (also defaultIcons), without this fallback or
     * the tablet swap.
     */
    public static final int getInputIconS(Context context, String inputId) {
        HashMap icons = inputIconS;
        if (icons.get(inputId) == null) {
            return R.drawable.ic_input_audio_s;
        }
        if ("music_play".equals(inputId)) {
            // On screens larger than normal the local device is shown as a tablet
            try {
                int sLayout = (context != null)
                        ? context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK
                        : Configuration.SCREENLAYOUT_SIZE_NORMAL;
                if (sLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && sLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    return R.drawable.ic_input_tablet_s;
                }
            } catch (Exception e) {
                // fall back to the regular icon
            }
        }
        return ((Number) icons.get(inputId)).intValue();
    }

    /**
     * Returns the map's live key view, not a snapshot. It reflects later puts, and removing an
     * element from it removes that input's entry from inputIconM.
     */
    public static final Set getInputIconMKeys() {
        Set set = inputIconM.keySet();
        return set; }

    /**
     * Returns the display name for an input id, or the id itself when inputNames has no entry. For
     * example, "hdmi3" gives "HDMI3" and "hdmi9" gives "hdmi9". A null id finds no entry and comes
     * back as null, not as an empty string.
     */
    public static final String getInputName(String inputId) { return (inputNames.get(inputId) !=null) ? (String) inputNames.get(inputId) : inputId; }

    /**
     * Returns the text for the local device: the "this tablet" string resource when the screen
     * size is neither small nor normal, otherwise the "this phone" one. A null context returns ""
     * at once, unlike the icon getters, which treat a null context as a normal screen.
     */
    public static final String getThisDeviceName(Context mContext) {
        if (mContext == null) {
            return "";
        }
        boolean tablet;
        try {
            int sLayout = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            tablet = sLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && sLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL;
        } catch (Exception e) {
            // If reading the configuration throws, the device counts as a phone, matching the icon
            // getters' fallback to the phone icon.
            tablet = false;
        }
        // getString is outside the try, so a failure while resolving the string reaches the
        // caller.
        return mContext.getString(tablet ? R.string.text_this_tablet : R.string.text_this_phone);
    }

    /**
     * Returns the color resource for a room color key. Only keys 128 to 143 are present: 130 gives
     * room_color_03, while 3 or 144 give -1. The int argument is autoboxed to Integer, which
     * equals the Integer keys the static block stored.
     */
    public static final int getRoomColor(int room){ return roomColors.get(room) != null ? ((Number) roomColors.get(room)).intValue() : -1; }
    /**
     * Returns the routine icon drawable for an index from 0 to 38, or -1 outside that range. For
     * example, 22 gives ic_routine_showertime and 39 gives -1.
     */
    public static final int getRoutineIcon(int index){ return routineIcons.get(index) != null ? ((Number) routineIcons.get(index)).intValue() : -1; }
    /**
     * The argument is used as a routine title string resource key, and the result is the icon
     * drawable paired with that title. An unknown title falls back to ic_routine_person rather
     * than -1. For text_routine_none the result is R.color.transparent, which is a color resource.
     */
    public static final int getRoutineTitle(int icon){ return routineTitles.get(icon) != null ? ((Number) routineTitles.get(icon)).intValue() : R.drawable.ic_routine_person; }

    /**
     * Returns the small icon for a numeric input icon index from 1 to 45. For example, 15 gives
     * ic_input_phone_s, while 0 or 46 give -1. Only the small index map is consulted;
     * overrideIcons and typeMap hold the medium and large icons of the same index.
     */
    public static final int getInputIconIndex(int icon){ return inputIconIndexS.get(icon) != null ? ((Number) inputIconIndexS.get(icon)).intValue() : -1; }

    /**
     * A reverse lookup over routineIcons that scans all 39 entries and returns the index whose
     * drawable equals icon. For example, ic_routine_showertime gives 22. The drawables in
     * routineIcons are all different, so at most one entry matches and HashMap iteration order
     * cannot change the result. A drawable not in the table yields -1.
     */
    public static final int getRoutineIdByIcon(int icon){
        for (Map.Entry entry : (Set<Map.Entry>) routineIcons.entrySet()) {
            // Key and value are boxed Integers, so both are unboxed through Number before the ==
            // test. Comparing the boxes themselves with == would compare references.
            int key = ((Number) entry.getKey()).intValue(); if (icon == ((Number) entry.getValue()).intValue()) { return key; } } return -1;
    }

    /**
     * Returns the display text for a sound mode id. "dts_neural_x" gives "DTS Neural:X", an
     * unknown id such as "stereo" comes back unchanged, and null gives "". The null check runs
     * first, so the map is never queried with null.
     */
    public static final String getSoundModeName(String mode){
        if (mode == null) {
            return "";
        }
        return soundModeNames.get(mode) != null ? (String) soundModeNames.get(mode) : mode;
    }

    static {

        // Static initializers run in source order at class load. This block fills every table
        // before the alias fields declared after it are assigned, and before the second static
        // block reads streamingSourceIds. Within one map, a later put with the same key replaces
        // the earlier value.
        inputIconS.put("net_radio", R.drawable.ic_input_netradio_s); inputIconS.put("server", R.drawable.ic_input_server_s);

        inputIconS.put("usb", R.drawable.ic_input_usb_s); inputIconS.put("tuner", R.drawable.ic_input_tuner_s);

        // Several ids share one drawable. "cd", "audio_cd" and "line_cd" all get the CD icon, and
        // the numbered "av" and "hdmi" variants all get the AV icon.
        inputIconS.put("cd", R.drawable.ic_input_cd_s); inputIconS.put("audio_cd", R.drawable.ic_input_cd_s);
        inputIconS.put("av", R.drawable.ic_input_av_s); inputIconS.put("av1", R.drawable.ic_input_av_s);

        inputIconS.put("av2", R.drawable.ic_input_av_s); inputIconS.put("av3", R.drawable.ic_input_av_s);
        inputIconS.put("av4", R.drawable.ic_input_av_s); inputIconS.put("av5", R.drawable.ic_input_av_s);

        inputIconS.put("av6", R.drawable.ic_input_av_s); inputIconS.put("av7", R.drawable.ic_input_av_s);
        inputIconS.put("av8", R.drawable.ic_input_av_s); inputIconS.put("av9", R.drawable.ic_input_av_s);

        // Numbered ids are listed one by one from 1 to 9. An id such as "audio10" is therefore not
        // a key and takes the fallback icon in getInputIconS.
        inputIconS.put("audio", R.drawable.ic_input_audio_s); inputIconS.put("audio1", R.drawable.ic_input_audio_s);
        inputIconS.put("audio2", R.drawable.ic_input_audio_s); inputIconS.put("audio3", R.drawable.ic_input_audio_s);

        inputIconS.put("audio4", R.drawable.ic_input_audio_s); inputIconS.put("audio5", R.drawable.ic_input_audio_s);
        inputIconS.put("audio6", R.drawable.ic_input_audio_s); inputIconS.put("audio7", R.drawable.ic_input_audio_s);

        inputIconS.put("audio8", R.drawable.ic_input_audio_s); inputIconS.put("audio9", R.drawable.ic_input_audio_s);

        inputIconS.put("hdmi", R.drawable.ic_input_av_s); inputIconS.put("hdmi1", R.drawable.ic_input_av_s);
        inputIconS.put("hdmi2", R.drawable.ic_input_av_s); inputIconS.put("hdmi3", R.drawable.ic_input_av_s);
        inputIconS.put("hdmi4", R.drawable.ic_input_av_s); inputIconS.put("hdmi5", R.drawable.ic_input_av_s);

        inputIconS.put("hdmi6", R.drawable.ic_input_av_s);
        inputIconS.put("hdmi7", R.drawable.ic_input_av_s);
        inputIconS.put("hdmi8", R.drawable.ic_input_av_s);
        inputIconS.put("hdmi9", R.drawable.ic_input_av_s);

        // "v_aux" takes the AV icon, while "aux" and its numbered variants take the audio icon.
        inputIconS.put("phono", R.drawable.ic_input_phono_s); inputIconS.put("v_aux", R.drawable.ic_input_av_s);
        inputIconS.put("aux", R.drawable.ic_input_audio_s); inputIconS.put("aux1", R.drawable.ic_input_audio_s);
        inputIconS.put("aux2", R.drawable.ic_input_audio_s); inputIconS.put("aux3", R.drawable.ic_input_audio_s);

        inputIconS.put("aux4", R.drawable.ic_input_audio_s);
        inputIconS.put("aux5", R.drawable.ic_input_audio_s);
        inputIconS.put("aux6", R.drawable.ic_input_audio_s);
        inputIconS.put("aux7", R.drawable.ic_input_audio_s);
        inputIconS.put("aux8", R.drawable.ic_input_audio_s);
        inputIconS.put("aux9", R.drawable.ic_input_audio_s);

        inputIconS.put("multi_ch", R.drawable.ic_input_audio_s);
        inputIconS.put("optical", R.drawable.ic_input_audio_s); inputIconS.put("optical1", R.drawable.ic_input_audio_s);
        inputIconS.put("optical2", R.drawable.ic_input_audio_s); inputIconS.put("optical3", R.drawable.ic_input_audio_s);

        inputIconS.put("optical4", R.drawable.ic_input_audio_s); inputIconS.put("optical5", R.drawable.ic_input_audio_s);
        inputIconS.put("optical6", R.drawable.ic_input_audio_s); inputIconS.put("optical7", R.drawable.ic_input_audio_s);

        inputIconS.put("optical8", R.drawable.ic_input_audio_s); inputIconS.put("optical9", R.drawable.ic_input_audio_s);

        inputIconS.put("analog", R.drawable.ic_input_audio_s); inputIconS.put("digital", R.drawable.ic_input_audio_s);
        inputIconS.put("digital1", R.drawable.ic_input_audio_s); inputIconS.put("digital2", R.drawable.ic_input_audio_s);

        inputIconS.put("digital3", R.drawable.ic_input_audio_s);
        inputIconS.put("digital4", R.drawable.ic_input_audio_s);
        inputIconS.put("digital5", R.drawable.ic_input_audio_s);
        inputIconS.put("digital6", R.drawable.ic_input_audio_s);
        inputIconS.put("digital7", R.drawable.ic_input_audio_s);
        inputIconS.put("digital8", R.drawable.ic_input_audio_s);

        inputIconS.put("digital9", R.drawable.ic_input_audio_s);
        inputIconS.put("coaxial", R.drawable.ic_input_audio_s);
        inputIconS.put("coaxial1", R.drawable.ic_input_audio_s); inputIconS.put("coaxial2", R.drawable.ic_input_audio_s);

        inputIconS.put("coaxial3", R.drawable.ic_input_audio_s);
        inputIconS.put("coaxial4", R.drawable.ic_input_audio_s);
        inputIconS.put("coaxial5", R.drawable.ic_input_audio_s);
        inputIconS.put("coaxial6", R.drawable.ic_input_audio_s);
        inputIconS.put("coaxial7", R.drawable.ic_input_audio_s);
        inputIconS.put("coaxial8", R.drawable.ic_input_audio_s);

        inputIconS.put("coaxial9", R.drawable.ic_input_audio_s); inputIconS.put("line", R.drawable.ic_input_audio_s);
        inputIconS.put("line1", R.drawable.ic_input_audio_s); inputIconS.put("line2", R.drawable.ic_input_audio_s);

        inputIconS.put("line3", R.drawable.ic_input_audio_s); inputIconS.put("line4", R.drawable.ic_input_audio_s);
        inputIconS.put("line5", R.drawable.ic_input_audio_s); inputIconS.put("line6", R.drawable.ic_input_audio_s);

        inputIconS.put("line7", R.drawable.ic_input_audio_s); inputIconS.put("line8", R.drawable.ic_input_audio_s);
        inputIconS.put("line9", R.drawable.ic_input_audio_s); inputIconS.put("line_cd",  R.drawable.ic_input_cd_s);

        inputIconS.put("tv", R.drawable.ic_input_tv_s); inputIconS.put("bd_dvd", R.drawable.ic_input_blu_ray_s);
        // This id and "juke" use one size-less drawable in all three sizes, so the small map
        // returns the same resource as the large one.
        inputIconS.put("usb_dac", R.drawable.ic_input_audio_s); inputIconS.put("rhapsody", R.drawable.ic_input_rhapsody);

        inputIconS.put("pandora", R.drawable.ic_input_pandora_s); inputIconS.put("napster", R.drawable.ic_input_napster_s);
        inputIconS.put("ipod_usb", R.drawable.ic_input_usb_s);    inputIconS.put("bluetooth", R.drawable.ic_input_bluetooth_s);

        inputIconS.put("spotify", R.drawable.ic_input_spotify_s);   inputIconS.put("siriusxm", R.drawable.ic_input_siriusxm_s);
        inputIconS.put("juke", R.drawable.ic_input_juke);          inputIconS.put("radiko", R.drawable.ic_input_radiko_s);

        inputIconS.put("tidal", R.drawable.ic_input_tidal_s);        inputIconS.put("tidal_connect", R.drawable.ic_input_tidal_connect_s);
        inputIconS.put("deezer", R.drawable.ic_input_deezer_s);     inputIconS.put("airplay", R.drawable.ic_input_airplay_s);

        inputIconS.put("qobuz", R.drawable.ic_input_qobuz_s);        inputIconS.put("amazon_music", R.drawable.ic_input_amazon_s);
        // "music_play" is stored with the phone icon. getInputIconS swaps in the tablet icon at
        // lookup time on larger screens, so this map never holds the tablet drawable for the id.
        inputIconS.put("qq_music", R.drawable.ic_input_qqmusic_s); inputIconS.put("music_play", R.drawable.ic_input_phone_s);

        // These three keys get real entries, so they do not take the audio fallback. "source_edit"
        // and "search" use the same drawable in every size.
        inputIconS.put("extra_contents", R.drawable.ic_input_audio_s);
        inputIconS.put("source_edit", R.drawable.ic_input_edit);
        inputIconS.put("search", R.drawable.ic_input_search);

        widgetIcons = new HashMap<>();
        widgetIcons.put("rhapsody", R.drawable.btn_widget_service_rhapsody);
        widgetIcons.put("pandora", R.drawable.btn_widget_service_pandora);
        widgetIcons.put("napster", R.drawable.btn_widget_service_napster);
        widgetIcons.put("spotify", R.drawable.btn_widget_service_spotify);
        widgetIcons.put("siriusxm", R.drawable.btn_widget_service_siriusxm);
        widgetIcons.put("juke", R.drawable.btn_widget_service_juke);
        widgetIcons.put("radiko", R.drawable.btn_widget_service_radiko);
        widgetIcons.put("qobuz", R.drawable.btn_widget_service_qobuz);
        widgetIcons.put("tidal", R.drawable.btn_widget_service_tidal);
        widgetIcons.put("tidal_connect", R.drawable.btn_widget_service_tidal_connect);
        widgetIcons.put("deezer", R.drawable.btn_widget_service_deezer);
        widgetIcons.put("amazon_music", R.drawable.btn_widget_service_amazon);
        widgetIcons.put("qq_music", R.drawable.btn_widget_service_qqmusic);

        // Besides the sourceSet block, this map is exposed only through getInputIconMKeys and the
        // defaultIcons alias. Neither substitutes a default or the tablet icon, so "music_play"
        // stays ic_input_phone_m here.
        inputIconM = new HashMap<>();
        inputIconM.put("net_radio", R.drawable.ic_input_netradio_m); inputIconM.put("server", R.drawable.ic_input_server_m);

        inputIconM.put("usb", R.drawable.ic_input_usb_m); inputIconM.put("tuner", R.drawable.ic_input_tuner_m);

        inputIconM.put("cd", R.drawable.ic_input_cd_m); inputIconM.put("audio_cd", R.drawable.ic_input_cd_m);
        inputIconM.put("av", R.drawable.ic_input_av_m); inputIconM.put("av1", R.drawable.ic_input_av_m);

        inputIconM.put("av2", R.drawable.ic_input_av_m); inputIconM.put("av3", R.drawable.ic_input_av_m);
        inputIconM.put("av4", R.drawable.ic_input_av_m); inputIconM.put("av5", R.drawable.ic_input_av_m);

        inputIconM.put("av6", R.drawable.ic_input_av_m); inputIconM.put("av7", R.drawable.ic_input_av_m);
        inputIconM.put("av8", R.drawable.ic_input_av_m); inputIconM.put("av9", R.drawable.ic_input_av_m);

        inputIconM.put("audio", R.drawable.ic_input_audio_m); inputIconM.put("audio1", R.drawable.ic_input_audio_m);
        inputIconM.put("audio2", R.drawable.ic_input_audio_m); inputIconM.put("audio3", R.drawable.ic_input_audio_m);

        inputIconM.put("audio4", R.drawable.ic_input_audio_m); inputIconM.put("audio5", R.drawable.ic_input_audio_m);
        inputIconM.put("audio6", R.drawable.ic_input_audio_m); inputIconM.put("audio7", R.drawable.ic_input_audio_m);

        inputIconM.put("audio8", R.drawable.ic_input_audio_m); inputIconM.put("audio9", R.drawable.ic_input_audio_m);

        inputIconM.put("hdmi", R.drawable.ic_input_av_m); inputIconM.put("hdmi1", R.drawable.ic_input_av_m);
        inputIconM.put("hdmi2", R.drawable.ic_input_av_m); inputIconM.put("hdmi3", R.drawable.ic_input_av_m);

        inputIconM.put("hdmi4", R.drawable.ic_input_av_m); inputIconM.put("hdmi5", R.drawable.ic_input_av_m);
        inputIconM.put("hdmi6", R.drawable.ic_input_av_m); inputIconM.put("hdmi7", R.drawable.ic_input_av_m);

        inputIconM.put("hdmi8", R.drawable.ic_input_av_m); inputIconM.put("hdmi9", R.drawable.ic_input_av_m);

        inputIconM.put("phono", R.drawable.ic_input_phono_m); inputIconM.put("v_aux", R.drawable.ic_input_av_m);
        inputIconM.put("aux", R.drawable.ic_input_audio_m); inputIconM.put("aux1", R.drawable.ic_input_audio_m);
        inputIconM.put("aux2", R.drawable.ic_input_audio_m); inputIconM.put("aux3", R.drawable.ic_input_audio_m);

        inputIconM.put("aux4", R.drawable.ic_input_audio_m);
        inputIconM.put("aux5", R.drawable.ic_input_audio_m);
        inputIconM.put("aux6", R.drawable.ic_input_audio_m);
        inputIconM.put("aux7", R.drawable.ic_input_audio_m);
        inputIconM.put("aux8", R.drawable.ic_input_audio_m);
        inputIconM.put("aux9", R.drawable.ic_input_audio_m);

        inputIconM.put("multi_ch", R.drawable.ic_input_audio_m);
        inputIconM.put("optical", R.drawable.ic_input_audio_m); inputIconM.put("optical1", R.drawable.ic_input_audio_m);
        inputIconM.put("optical2", R.drawable.ic_input_audio_m); inputIconM.put("optical3", R.drawable.ic_input_audio_m);

        inputIconM.put("optical4", R.drawable.ic_input_audio_m); inputIconM.put("optical5", R.drawable.ic_input_audio_m);
        inputIconM.put("optical6", R.drawable.ic_input_audio_m); inputIconM.put("optical7", R.drawable.ic_input_audio_m);

        inputIconM.put("optical8", R.drawable.ic_input_audio_m); inputIconM.put("optical9", R.drawable.ic_input_audio_m);

        inputIconM.put("analog", R.drawable.ic_input_audio_m); inputIconM.put("digital", R.drawable.ic_input_audio_m);
        inputIconM.put("digital1", R.drawable.ic_input_audio_m); inputIconM.put("digital2", R.drawable.ic_input_audio_m);

        inputIconM.put("digital3", R.drawable.ic_input_audio_m);
        inputIconM.put("digital4", R.drawable.ic_input_audio_m);
        inputIconM.put("digital5", R.drawable.ic_input_audio_m);
        inputIconM.put("digital6", R.drawable.ic_input_audio_m);
        inputIconM.put("digital7", R.drawable.ic_input_audio_m);
        inputIconM.put("digital8", R.drawable.ic_input_audio_m);

        inputIconM.put("digital9", R.drawable.ic_input_audio_m);
        inputIconM.put("coaxial", R.drawable.ic_input_audio_m);
        inputIconM.put("coaxial1", R.drawable.ic_input_audio_m); inputIconM.put("coaxial2", R.drawable.ic_input_audio_m);

        inputIconM.put("coaxial3", R.drawable.ic_input_audio_m);
        inputIconM.put("coaxial4", R.drawable.ic_input_audio_m);
        inputIconM.put("coaxial5", R.drawable.ic_input_audio_m);
        inputIconM.put("coaxial6", R.drawable.ic_input_audio_m);
        inputIconM.put("coaxial7", R.drawable.ic_input_audio_m);
        inputIconM.put("coaxial8", R.drawable.ic_input_audio_m);

        inputIconM.put("coaxial9", R.drawable.ic_input_audio_m); inputIconM.put("line", R.drawable.ic_input_audio_m);
        inputIconM.put("line1", R.drawable.ic_input_audio_m); inputIconM.put("line2", R.drawable.ic_input_audio_m);

        inputIconM.put("line3", R.drawable.ic_input_audio_m); inputIconM.put("line4", R.drawable.ic_input_audio_m);
        inputIconM.put("line5", R.drawable.ic_input_audio_m); inputIconM.put("line6", R.drawable.ic_input_audio_m);

        inputIconM.put("line7", R.drawable.ic_input_audio_m); inputIconM.put("line8", R.drawable.ic_input_audio_m);
        inputIconM.put("line9", R.drawable.ic_input_audio_m); inputIconM.put("line_cd",  R.drawable.ic_input_cd_m);

        inputIconM.put("tv", R.drawable.ic_input_tv_m); inputIconM.put("bd_dvd", R.drawable.ic_input_blu_ray_m);
        inputIconM.put("usb_dac", R.drawable.ic_input_audio_m); inputIconM.put("rhapsody", R.drawable.ic_input_rhapsody);

        // For the streaming ids, the medium and large maps share size-less drawables. The small
        // map has its own _s variant for all but two of them.
        inputIconM.put("pandora", R.drawable.ic_input_pandora); inputIconM.put("napster", R.drawable.ic_input_napster);
        inputIconM.put("ipod_usb", R.drawable.ic_input_usb_m);   inputIconM.put("bluetooth", R.drawable.ic_input_bluetooth_m);

        inputIconM.put("spotify", R.drawable.ic_input_spotify); inputIconM.put("siriusxm", R.drawable.ic_input_siriusxm);
        inputIconM.put("juke", R.drawable.ic_input_juke);           inputIconM.put("radiko", R.drawable.ic_input_radiko);

        inputIconM.put("qobuz", R.drawable.ic_input_qobuz);            inputIconM.put("tidal", R.drawable.ic_input_tidal);
        inputIconM.put("tidal_connect", R.drawable.ic_input_tidal_connect); inputIconM.put("deezer", R.drawable.ic_input_deezer);

        inputIconM.put("amazon_music", R.drawable.ic_input_amazon);    inputIconM.put("qq_music", R.drawable.ic_input_qqmusic);
        inputIconM.put("airplay", R.drawable.ic_input_airplay_m); inputIconM.put("music_play", R.drawable.ic_input_phone_m);
        inputIconM.put("extra_contents", R.drawable.ic_input_audio_m);
        inputIconM.put("source_edit", R.drawable.ic_input_edit);
        inputIconM.put("search", R.drawable.ic_input_search);

        // The large map, read by getInputIconL and the sourceSet block. Its entries mirror
        // inputIconM key for key, with _l drawables where the medium map has _m ones.
        inputIconL = new HashMap<>();
        inputIconL.put("net_radio", R.drawable.ic_input_netradio_l); inputIconL.put("server", R.drawable.ic_input_server_l);

        inputIconL.put("usb", R.drawable.ic_input_usb_l); inputIconL.put("tuner", R.drawable.ic_input_tuner_l);

        inputIconL.put("cd", R.drawable.ic_input_cd_l); inputIconL.put("audio_cd", R.drawable.ic_input_cd_l);
        inputIconL.put("av", R.drawable.ic_input_av_l); inputIconL.put("av1", R.drawable.ic_input_av_l);

        inputIconL.put("av2", R.drawable.ic_input_av_l); inputIconL.put("av3", R.drawable.ic_input_av_l);
        inputIconL.put("av4", R.drawable.ic_input_av_l); inputIconL.put("av5", R.drawable.ic_input_av_l);

        inputIconL.put("av6", R.drawable.ic_input_av_l); inputIconL.put("av7", R.drawable.ic_input_av_l);
        inputIconL.put("av8", R.drawable.ic_input_av_l); inputIconL.put("av9", R.drawable.ic_input_av_l);

        inputIconL.put("audio", R.drawable.ic_input_audio_l); inputIconL.put("audio1", R.drawable.ic_input_audio_l);
        inputIconL.put("audio2", R.drawable.ic_input_audio_l); inputIconL.put("audio3", R.drawable.ic_input_audio_l);

        inputIconL.put("audio4", R.drawable.ic_input_audio_l); inputIconL.put("audio5", R.drawable.ic_input_audio_l);
        inputIconL.put("audio6", R.drawable.ic_input_audio_l); inputIconL.put("audio7", R.drawable.ic_input_audio_l);

        inputIconL.put("audio8", R.drawable.ic_input_audio_l); inputIconL.put("audio9", R.drawable.ic_input_audio_l);

        inputIconL.put("hdmi", R.drawable.ic_input_av_l); inputIconL.put("hdmi1", R.drawable.ic_input_av_l);
        inputIconL.put("hdmi2", R.drawable.ic_input_av_l); inputIconL.put("hdmi3", R.drawable.ic_input_av_l);

        inputIconL.put("hdmi4", R.drawable.ic_input_av_l); inputIconL.put("hdmi5", R.drawable.ic_input_av_l);
        inputIconL.put("hdmi6", R.drawable.ic_input_av_l); inputIconL.put("hdmi7", R.drawable.ic_input_av_l);

        inputIconL.put("hdmi8", R.drawable.ic_input_av_l); inputIconL.put("hdmi9", R.drawable.ic_input_av_l);

        inputIconL.put("phono", R.drawable.ic_input_phono_l); inputIconL.put("v_aux", R.drawable.ic_input_av_l);
        inputIconL.put("aux", R.drawable.ic_input_audio_l); inputIconL.put("aux1", R.drawable.ic_input_audio_l);
        inputIconL.put("aux2", R.drawable.ic_input_audio_l); inputIconL.put("aux3", R.drawable.ic_input_audio_l);

        inputIconL.put("aux4", R.drawable.ic_input_audio_l);
        inputIconL.put("aux5", R.drawable.ic_input_audio_l);
        inputIconL.put("aux6", R.drawable.ic_input_audio_l);
        inputIconL.put("aux7", R.drawable.ic_input_audio_l);
        inputIconL.put("aux8", R.drawable.ic_input_audio_l);
        inputIconL.put("aux9", R.drawable.ic_input_audio_l);

        inputIconL.put("multi_ch", R.drawable.ic_input_audio_l);
        inputIconL.put("optical", R.drawable.ic_input_audio_l); inputIconL.put("optical1", R.drawable.ic_input_audio_l);
        inputIconL.put("optical2", R.drawable.ic_input_audio_l); inputIconL.put("optical3", R.drawable.ic_input_audio_l);

        inputIconL.put("optical4", R.drawable.ic_input_audio_l); inputIconL.put("optical5", R.drawable.ic_input_audio_l);
        inputIconL.put("optical6", R.drawable.ic_input_audio_l); inputIconL.put("optical7", R.drawable.ic_input_audio_l);

        inputIconL.put("optical8", R.drawable.ic_input_audio_l); inputIconL.put("optical9", R.drawable.ic_input_audio_l);

        inputIconL.put("analog", R.drawable.ic_input_audio_l); inputIconL.put("digital", R.drawable.ic_input_audio_l);
        inputIconL.put("digital1", R.drawable.ic_input_audio_l); inputIconL.put("digital2", R.drawable.ic_input_audio_l);

        inputIconL.put("digital3", R.drawable.ic_input_audio_l);
        inputIconL.put("digital4", R.drawable.ic_input_audio_l);
        inputIconL.put("digital5", R.drawable.ic_input_audio_l);
        inputIconL.put("digital6", R.drawable.ic_input_audio_l);
        inputIconL.put("digital7", R.drawable.ic_input_audio_l);
        inputIconL.put("digital8", R.drawable.ic_input_audio_l);

        inputIconL.put("digital9", R.drawable.ic_input_audio_l);
        inputIconL.put("coaxial", R.drawable.ic_input_audio_l);
        inputIconL.put("coaxial1", R.drawable.ic_input_audio_l); inputIconL.put("coaxial2", R.drawable.ic_input_audio_l);

        inputIconL.put("coaxial3", R.drawable.ic_input_audio_l);
        inputIconL.put("coaxial4", R.drawable.ic_input_audio_l);
        inputIconL.put("coaxial5", R.drawable.ic_input_audio_l);
        inputIconL.put("coaxial6", R.drawable.ic_input_audio_l);
        inputIconL.put("coaxial7", R.drawable.ic_input_audio_l);
        inputIconL.put("coaxial8", R.drawable.ic_input_audio_l);

        inputIconL.put("coaxial9", R.drawable.ic_input_audio_l); inputIconL.put("line", R.drawable.ic_input_audio_l);
        inputIconL.put("line1", R.drawable.ic_input_audio_l); inputIconL.put("line2", R.drawable.ic_input_audio_l);

        inputIconL.put("line3", R.drawable.ic_input_audio_l); inputIconL.put("line4", R.drawable.ic_input_audio_l);
        inputIconL.put("line5", R.drawable.ic_input_audio_l); inputIconL.put("line6", R.drawable.ic_input_audio_l);

        inputIconL.put("line7", R.drawable.ic_input_audio_l); inputIconL.put("line8", R.drawable.ic_input_audio_l);
        inputIconL.put("line9", R.drawable.ic_input_audio_l); inputIconL.put("line_cd",  R.drawable.ic_input_cd_l);

        inputIconL.put("tv", R.drawable.ic_input_tv_l); inputIconL.put("bd_dvd", R.drawable.ic_input_blu_ray_l);
        inputIconL.put("usb_dac", R.drawable.ic_input_audio_l); inputIconL.put("rhapsody", R.drawable.ic_input_rhapsody);

        inputIconL.put("pandora", R.drawable.ic_input_pandora); inputIconL.put("napster", R.drawable.ic_input_napster);
        inputIconL.put("ipod_usb", R.drawable.ic_input_usb_l);   inputIconL.put("bluetooth", R.drawable.ic_input_bluetooth_l);

        inputIconL.put("spotify", R.drawable.ic_input_spotify); inputIconL.put("siriusxm", R.drawable.ic_input_siriusxm);
        inputIconL.put("juke", R.drawable.ic_input_juke);           inputIconL.put("radiko", R.drawable.ic_input_radiko);

        inputIconL.put("qobuz", R.drawable.ic_input_qobuz);            inputIconL.put("tidal", R.drawable.ic_input_tidal);
        inputIconL.put("tidal_connect", R.drawable.ic_input_tidal_connect); inputIconL.put("deezer", R.drawable.ic_input_deezer);

        inputIconL.put("amazon_music", R.drawable.ic_input_amazon);    inputIconL.put("qq_music", R.drawable.ic_input_qqmusic);
        inputIconL.put("airplay", R.drawable.ic_input_airplay_l); inputIconL.put("music_play", R.drawable.ic_input_phone_l);
        inputIconL.put("extra_contents", R.drawable.ic_input_audio_l);
        inputIconL.put("source_edit", R.drawable.ic_input_edit);
        inputIconL.put("search", R.drawable.ic_input_search);

        // The names are plain strings, not string resources, so they are not translated and are
        // returned exactly as written here.
        inputNames = new HashMap<>();
        inputNames.put("net_radio", "Net Radio");

        inputNames.put("server", "Server"); inputNames.put("usb", "USB");
        inputNames.put("bluetooth", "Bluetooth");

        inputNames.put("tuner", "Tuner"); inputNames.put("av1", "AV1");
        inputNames.put("av2", "AV2"); inputNames.put("av3", "AV3");

        inputNames.put("av4", "AV4"); inputNames.put("av5", "AV5");
        inputNames.put("av6", "AV6"); inputNames.put("av7", "AV7");

        inputNames.put("av8", "AV8"); inputNames.put("audio1", "Audio1");
        inputNames.put("audio2", "Audio2"); inputNames.put("audio3", "Audio3");

        inputNames.put("audio4", "Audio4"); inputNames.put("hdmi1", "HDMI1");
        inputNames.put("hdmi2", "HDMI2"); inputNames.put("hdmi3", "HDMI3");

        inputNames.put("hdmi4", "HDMI4"); inputNames.put("hdmi5", "HDMI5");
        inputNames.put("hdmi6", "HDMI6"); inputNames.put("hdmi7", "HDMI7");

        inputNames.put("hdmi8", "HDMI8"); inputNames.put("tv", "TV");
        inputNames.put("aux", "AUX"); inputNames.put("aux1", "AUX1");
        inputNames.put("aux2", "AUX2"); inputNames.put("v_aux", "V-AUX");
        inputNames.put("multi_ch", "Multi CH");

        inputNames.put("analog", "Analog"); inputNames.put("cd", "CD");
        inputNames.put("optical", "Optical"); inputNames.put("coaxial", "Coaxial");
        inputNames.put("phono", "Phono");

        inputNames.put("line1", "Line1"); inputNames.put("line2", "Line2");
        inputNames.put("airplay", "AirPlay"); inputNames.put("rhapsody", "Rhapsody");

        inputNames.put("pandora", "Pandora"); inputNames.put("napster", "Napster");
        inputNames.put("spotify", "Spotify"); inputNames.put("siriusxm", "Sirius XM");

        inputNames.put("juke", "JUKE");  inputNames.put("radiko", "radiko.jp");
        inputNames.put("qobuz", "Qobuz");
        // "demo", "mc_link" and "none" have names but no icon entry, so getInputIconS and
        // getInputIconL give them the audio fallback.
        inputNames.put("demo", "Demo");
        inputNames.put("mc_link", "MC Link"); inputNames.put("none", "None");

        // "munich" and "munich_a" are separate keys with different names. dspIconS and
        // dspDescriptions give them the same icon and description.
        dspNames = new HashMap<>();
        dspNames.put("munich", "Hall in Munich");

        dspNames.put("vienna", "Hall in Vienna"); dspNames.put("chamber", "Chamber");
        dspNames.put("cellar_club", "Cellar Club"); dspNames.put("roxy_theatre", "The Roxy Theatre");

        dspNames.put("bottom_line", "The Bottom Line"); dspNames.put("sports", "Sports");
        dspNames.put("action_game", "Action Game"); dspNames.put("roleplaying_game", "Roleplaying Game");

        dspNames.put("music_video", "Music Video"); dspNames.put("standard", "Standard");
        dspNames.put("spectacle", "Spectacle"); dspNames.put("sci-fi", "Sci-Fi");

        dspNames.put("adventure", "Adventure"); dspNames.put("drama", "Drama");
        dspNames.put("mono_movie", "Mono Movie"); dspNames.put("2ch_stereo", "2ch Stereo");

        dspNames.put("5ch_stereo", "5ch Stereo"); dspNames.put("7ch_stereo", "7ch Stereo");
        dspNames.put("9ch_stereo", "9ch Stereo"); dspNames.put("11ch_stereo", "11ch Stereo");

        dspNames.put("amsterdam", "Hall in Amsterdam"); dspNames.put("freiburg", "Church in Freiburg");
        dspNames.put("royaumont", "Church in Royaumont"); dspNames.put("village_vanguard", "Village Vanguard");

        dspNames.put("warehouse_loft", "Warehouse Loft"); dspNames.put("recital_opera", "Recital/Opera");
        dspNames.put("straight", "Straight"); dspNames.put("surr_decoder", "Surround Decoder");

        dspNames.put("munich_a", "Hall in Munich A"); dspNames.put("munich_b", "Hall in Munich B");
        dspNames.put("usa_a", "Hall in USA A"); dspNames.put("usa_b", "Hall in USA B");

        dspNames.put("frankfurt", "Hall in Frankfurt"); dspNames.put("stuttgart", "Hall in Stuttgart");
        dspNames.put("tokyo", "Church in Tokyo"); dspNames.put("village_gate", "Village Gate");

        dspNames.put("pavilion", "Pavilion"); dspNames.put("disco", "Disco");
        dspNames.put("arena", "Arena");

        // The ids from here down to "dsp_off" have names but no entry in dspIconS or
        // dspDescriptions.
        dspNames.put("stereo", "Stereo"); dspNames.put("my_surround", "My Surround");
        dspNames.put("target", "Target"); dspNames.put("concert", "Concert");

        dspNames.put("jazz_club", "Jazz Club"); dspNames.put("game", "Game");
        dspNames.put("talk_show", "Talk Show");
        dspNames.put("dsp_off", "DSP Off");

        // "munich" has no icon of its own and reuses the Munich A drawable.
        dspIconS = new HashMap<>();
        dspIconS.put("munich", R.drawable.ic_dsp2_munich_a);

        dspIconS.put("vienna", R.drawable.ic_dsp2_vienna); dspIconS.put("chamber", R.drawable.ic_dsp2_chamber);
        dspIconS.put("cellar_club", R.drawable.ic_dsp2_cellarclub); dspIconS.put("roxy_theatre", R.drawable.ic_dsp2_roxy_theater);

        dspIconS.put("bottom_line", R.drawable.ic_dsp2_bottom_line); dspIconS.put("sports", R.drawable.ic_dsp2_sport);
        dspIconS.put("action_game", R.drawable.ic_dsp2_action); dspIconS.put("roleplaying_game", R.drawable.ic_dsp2_rpg);

        dspIconS.put("music_video", R.drawable.ic_dsp2_music_video); dspIconS.put("standard", R.drawable.ic_dsp2_standerd_f);
        dspIconS.put("spectacle", R.drawable.ic_dsp2_spectacle); dspIconS.put("sci-fi", R.drawable.ic_dsp2_sci_fi);

        dspIconS.put("adventure", R.drawable.ic_dsp2_adventure); dspIconS.put("drama", R.drawable.ic_dsp2_drama);
        dspIconS.put("mono_movie", R.drawable.ic_dsp2_mono_movie); dspIconS.put("2ch_stereo", R.drawable.ic_dsp2_2ch);

        dspIconS.put("5ch_stereo", R.drawable.ic_dsp2_5ch); dspIconS.put("7ch_stereo", R.drawable.ic_dsp2_7ch);
        dspIconS.put("9ch_stereo", R.drawable.ic_dsp2_9ch); dspIconS.put("11ch_stereo", R.drawable.ic_dsp2_11ch);

        // These two ids have an icon and a description but no dspNames entry, so a name lookup for
        // them yields null.
        dspIconS.put("13ch_stereo", R.drawable.ic_dsp2_13ch);
        dspIconS.put("all_ch_stereo", R.drawable.ic_dsp2_allch);
        dspIconS.put("amsterdam", R.drawable.ic_dsp2_amsterdam);
        dspIconS.put("freiburg", R.drawable.ic_dsp2_freiburg);

        dspIconS.put("royaumont", R.drawable.ic_dsp2_royaumont); dspIconS.put("village_vanguard", R.drawable.ic_dsp2_village_vanguard);
        dspIconS.put("warehouse_loft", R.drawable.ic_dsp2_loft); dspIconS.put("recital_opera", R.drawable.ic_dsp2_opera);

        dspIconS.put("straight", R.drawable.ic_dsp2_straight); dspIconS.put("surr_decoder", R.drawable.ic_dsp2_surround_decoder);
        dspIconS.put("munich_a", R.drawable.ic_dsp2_munich_a); dspIconS.put("munich_b", R.drawable.ic_dsp2_munich_b);

        dspIconS.put("usa_a", R.drawable.ic_dsp2_usa_a); dspIconS.put("usa_b", R.drawable.ic_dsp2_usa_b);
        dspIconS.put("frankfurt", R.drawable.ic_dsp2_frankfurt); dspIconS.put("stuttgart", R.drawable.ic_dsp2_stuttgart);

        dspIconS.put("tokyo", R.drawable.ic_dsp2_tokyo); dspIconS.put("village_gate", R.drawable.ic_dsp2_village_gate);
        dspIconS.put("pavilion", R.drawable.ic_dsp2_pavilion); dspIconS.put("disco", R.drawable.ic_dsp2_disco);

        dspIconS.put("arena", R.drawable.ic_dsp2_arena); dspIconS.put("enhanced", R.drawable.ic_dsp2_enhanced);

        // Every multichannel stereo id from 5ch up to "all_ch_stereo" shares one description
        // resource, while "2ch_stereo" has its own.
        dspDescriptions = new HashMap<>();
        dspDescriptions.put("munich", R.string.text_dsp_desc_munich_a);

        dspDescriptions.put("vienna", R.string.text_dsp_desc_vienna); dspDescriptions.put("chamber", R.string.text_dsp_desc_chamber);
        dspDescriptions.put("cellar_club", R.string.text_dsp_desc_cellar_club); dspDescriptions.put("roxy_theatre", R.string.text_dsp_desc_roxy_theatre);

        dspDescriptions.put("bottom_line", R.string.text_dsp_desc_bottom_line); dspDescriptions.put("sports", R.string.text_dsp_desc_sports);
        dspDescriptions.put("action_game", R.string.text_dsp_desc_action_game); dspDescriptions.put("roleplaying_game", R.string.text_dsp_desc_roleplaying_game);

        dspDescriptions.put("music_video", R.string.text_dsp_desc_music_video); dspDescriptions.put("standard", R.string.text_dsp_desc_standard);
        dspDescriptions.put("spectacle", R.string.text_dsp_desc_spectacle); dspDescriptions.put("sci-fi", R.string.text_dsp_desc_sci_fi);

        dspDescriptions.put("adventure", R.string.text_dsp_desc_adventure); dspDescriptions.put("drama", R.string.text_dsp_desc_drama);
        dspDescriptions.put("mono_movie", R.string.text_dsp_desc_mono_movie); dspDescriptions.put("2ch_stereo", R.string.text_dsp_desc_2ch_stereo);

        dspDescriptions.put("5ch_stereo", R.string.text_dsp_desc_xch_stereo); dspDescriptions.put("7ch_stereo", R.string.text_dsp_desc_xch_stereo);
        dspDescriptions.put("9ch_stereo", R.string.text_dsp_desc_xch_stereo); dspDescriptions.put("11ch_stereo", R.string.text_dsp_desc_xch_stereo);

        dspDescriptions.put("13ch_stereo", R.string.text_dsp_desc_xch_stereo);
        dspDescriptions.put("all_ch_stereo", R.string.text_dsp_desc_xch_stereo);
        dspDescriptions.put("amsterdam", R.string.text_dsp_desc_amsterdam);
        dspDescriptions.put("freiburg", R.string.text_dsp_desc_freiburg);

        dspDescriptions.put("royaumont", R.string.text_dsp_desc_royaumont); dspDescriptions.put("village_vanguard", R.string.text_dsp_desc_village_vanguard);
        dspDescriptions.put("warehouse_loft", R.string.text_dsp_desc_warehouse_loft); dspDescriptions.put("recital_opera", R.string.text_dsp_desc_recital_opera);

        dspDescriptions.put("straight", R.string.text_dsp_desc_straight); dspDescriptions.put("surr_decoder", R.string.text_dsp_desc_surr_decoder);
        dspDescriptions.put("munich_a", R.string.text_dsp_desc_munich_a); dspDescriptions.put("munich_b", R.string.text_dsp_desc_munich_b);

        dspDescriptions.put("usa_a", R.string.text_dsp_desc_usa_a); dspDescriptions.put("usa_b", R.string.text_dsp_desc_usa_b);
        dspDescriptions.put("frankfurt", R.string.text_dsp_desc_frankfurt); dspDescriptions.put("stuttgart", R.string.text_dsp_desc_stuttgart);

        dspDescriptions.put("tokyo", R.string.text_dsp_desc_tokyo); dspDescriptions.put("village_gate", R.string.text_dsp_desc_village_gate);
        dspDescriptions.put("pavilion", R.string.text_dsp_desc_pavilion); dspDescriptions.put("disco", R.string.text_dsp_desc_disco);

        dspDescriptions.put("arena", R.string.text_dsp_desc_arena); dspDescriptions.put("enhanced", R.string.text_dsp_desc_enhanced);

        // Seventeen ids, beginning with "server" and "net_radio". Local sources such as "usb" and
        // "cd" sit next to streaming ids and "favorite", which has no icon entry and so takes the
        // audio fallback in the icon getters.
        favoriteSourceIds = new ArrayList(); favoriteSourceIds.add("server"); favoriteSourceIds.add("net_radio");

        favoriteSourceIds.add("usb"); favoriteSourceIds.add("ipod_usb");
        favoriteSourceIds.add("pandora"); favoriteSourceIds.add("rhapsody");

        favoriteSourceIds.add("siriusxm"); favoriteSourceIds.add("juke");
        favoriteSourceIds.add("napster"); favoriteSourceIds.add("radiko");

        favoriteSourceIds.add("qobuz"); favoriteSourceIds.add("music_play");
        favoriteSourceIds.add("favorite"); favoriteSourceIds.add("cd");

        favoriteSourceIds.add("tidal"); favoriteSourceIds.add("deezer");
        favoriteSourceIds.add("amazon_music");

        // Built here but not kept anywhere
        ArrayList sourceIds = new ArrayList();
        sourceIds.add("server"); sourceIds.add("net_radio");
        sourceIds.add("usb"); sourceIds.add("ipod_usb");
        sourceIds.add("pandora"); sourceIds.add("spotify");
        sourceIds.add("rhapsody"); sourceIds.add("siriusxm");
        sourceIds.add("juke"); sourceIds.add("napster");
        sourceIds.add("radiko"); sourceIds.add("qobuz");
        sourceIds.add("airplay"); sourceIds.add("bluetooth");
        sourceIds.add("tuner"); sourceIds.add("cd");

        // Thirteen ids. The second static block walks this list to build sourceSet, so an id added
        // here gets its icons in that set and appears under every alias of the list.
        streamingSourceIds = new ArrayList();
        streamingSourceIds.add("pandora"); streamingSourceIds.add("spotify");

        streamingSourceIds.add("rhapsody"); streamingSourceIds.add("siriusxm");
        streamingSourceIds.add("juke"); streamingSourceIds.add("napster");

        streamingSourceIds.add("radiko"); streamingSourceIds.add("qobuz");
        streamingSourceIds.add("tidal"); streamingSourceIds.add("tidal_connect");
        streamingSourceIds.add("deezer"); streamingSourceIds.add("amazon_music");
        streamingSourceIds.add("qq_music");

        // Twenty-six ids in display order. Each one has an entry in dspNames, dspIconS and
        // dspDescriptions.
        dspPresetsMain = new ArrayList(); dspPresetsMain.add("munich"); dspPresetsMain.add("vienna");

        dspPresetsMain.add("amsterdam"); dspPresetsMain.add("freiburg");
        dspPresetsMain.add("royaumont"); dspPresetsMain.add("chamber");

        dspPresetsMain.add("village_vanguard"); dspPresetsMain.add("warehouse_loft");
        dspPresetsMain.add("cellar_club"); dspPresetsMain.add("roxy_theatre");

        dspPresetsMain.add("bottom_line"); dspPresetsMain.add("sports");
        dspPresetsMain.add("action_game"); dspPresetsMain.add("roleplaying_game");

        dspPresetsMain.add("music_video"); dspPresetsMain.add("recital_opera");

        dspPresetsMain.add("standard"); dspPresetsMain.add("spectacle");
        dspPresetsMain.add("sci-fi"); dspPresetsMain.add("adventure");

        dspPresetsMain.add("drama"); dspPresetsMain.add("mono_movie");
        dspPresetsMain.add("2ch_stereo"); dspPresetsMain.add("9ch_stereo");

        dspPresetsMain.add("surr_decoder"); dspPresetsMain.add("straight");

        // Thirteen ids. "sports", "music_video", "spectacle", "sci-fi", "adventure" and "drama"
        // also appear in the main list. The other seven have names but no icon or description
        // entries, so dspIconS returns null for them.
        dspPresetsExtra = new ArrayList(); dspPresetsExtra.add("concert"); dspPresetsExtra.add("jazz_club");

        dspPresetsExtra.add("sports"); dspPresetsExtra.add("game");
        dspPresetsExtra.add("music_video"); dspPresetsExtra.add("spectacle");

        dspPresetsExtra.add("sci-fi"); dspPresetsExtra.add("adventure");
        dspPresetsExtra.add("drama"); dspPresetsExtra.add("talk_show");

        dspPresetsExtra.add("stereo"); dspPresetsExtra.add("target");
        dspPresetsExtra.add("dsp_off");

        // Its keys are the same thirteen ids as streamingSourceIds, so a get for any non-streaming
        // input returns null.
        logoIcons = new HashMap<>();

        logoIcons.put("rhapsody", R.drawable.img_logo_rhapsody); logoIcons.put("pandora", R.drawable.img_logo_pandora);
        logoIcons.put("napster", R.drawable.img_logo_napster); logoIcons.put("spotify", R.drawable.img_logo_spotify);

        logoIcons.put("siriusxm", R.drawable.img_logo_siriusxm);
        logoIcons.put("juke", R.drawable.img_logo_juke);
        logoIcons.put("radiko", R.drawable.img_logo_radiko);
        logoIcons.put("qobuz", R.drawable.img_logo_qobuz);

        logoIcons.put("tidal", R.drawable.img_logo_tidal);
        logoIcons.put("tidal_connect", R.drawable.img_logo_tidal_connect);
        logoIcons.put("deezer", R.drawable.img_logo_deezer);

        logoIcons.put("amazon_music", R.drawable.img_logo_amazon);
        logoIcons.put("qq_music", R.drawable.img_logo_qqmusic);

        // Fifty-three photos, keyed 0 to 52. n and colorMap both refer to this map.
        roomIcons = new HashMap();
        roomIcons.put(0, R.drawable.img_room_00); roomIcons.put(1, R.drawable.img_room_01);
        roomIcons.put(2, R.drawable.img_room_02); roomIcons.put(3, R.drawable.img_room_03);
        roomIcons.put(4, R.drawable.img_room_04); roomIcons.put(5, R.drawable.img_room_05);
        roomIcons.put(6, R.drawable.img_room_06); roomIcons.put(7, R.drawable.img_room_07);
        roomIcons.put(8, R.drawable.img_room_08); roomIcons.put(9, R.drawable.img_room_09);
        roomIcons.put(10, R.drawable.img_room_10); roomIcons.put(11, R.drawable.img_room_11);
        roomIcons.put(12, R.drawable.img_room_12); roomIcons.put(13, R.drawable.img_room_13);
        roomIcons.put(14, R.drawable.img_room_14); roomIcons.put(15, R.drawable.img_room_15);
        roomIcons.put(16, R.drawable.img_room_16); roomIcons.put(17, R.drawable.img_room_17);
        roomIcons.put(18, R.drawable.img_room_18); roomIcons.put(19, R.drawable.img_room_19);
        roomIcons.put(20, R.drawable.img_room_20); roomIcons.put(21, R.drawable.img_room_21);
        roomIcons.put(22, R.drawable.img_room_22); roomIcons.put(23, R.drawable.img_room_23);
        roomIcons.put(24, R.drawable.img_room_24); roomIcons.put(25, R.drawable.img_room_25);
        roomIcons.put(26, R.drawable.img_room_26); roomIcons.put(27, R.drawable.img_room_27);
        roomIcons.put(28, R.drawable.img_room_28); roomIcons.put(29, R.drawable.img_room_29);
        roomIcons.put(30, R.drawable.img_room_30); roomIcons.put(31, R.drawable.img_room_31);
        roomIcons.put(32, R.drawable.img_room_32); roomIcons.put(33, R.drawable.img_room_33);
        roomIcons.put(34, R.drawable.img_room_34); roomIcons.put(35, R.drawable.img_room_35);
        roomIcons.put(36, R.drawable.img_room_36); roomIcons.put(37, R.drawable.img_room_37);
        roomIcons.put(38, R.drawable.img_room_38); roomIcons.put(39, R.drawable.img_room_39);
        roomIcons.put(40, R.drawable.img_room_40); roomIcons.put(41, R.drawable.img_room_41);
        roomIcons.put(42, R.drawable.img_room_42); roomIcons.put(43, R.drawable.img_room_43);
        roomIcons.put(44, R.drawable.img_room_44); roomIcons.put(45, R.drawable.img_room_45);
        roomIcons.put(46, R.drawable.img_room_46); roomIcons.put(47, R.drawable.img_room_47);
        roomIcons.put(48, R.drawable.img_room_48); roomIcons.put(49, R.drawable.img_room_49);
        roomIcons.put(50, R.drawable.img_room_50); roomIcons.put(51, R.drawable.img_room_51);
        roomIcons.put(52, R.drawable.img_room_52);

        // Thumbnails with the same 0 to 52 keys as roomIcons, so one room index selects both a
        // photo and its thumbnail. getPhotoResources returns this map.
        roomThumbs = new HashMap();
        roomThumbs.put(0, R.drawable.thumb_room_00); roomThumbs.put(1, R.drawable.thumb_room_01);
        roomThumbs.put(2, R.drawable.thumb_room_02); roomThumbs.put(3, R.drawable.thumb_room_03);
        roomThumbs.put(4, R.drawable.thumb_room_04); roomThumbs.put(5, R.drawable.thumb_room_05);
        roomThumbs.put(6, R.drawable.thumb_room_06); roomThumbs.put(7, R.drawable.thumb_room_07);
        roomThumbs.put(8, R.drawable.thumb_room_08); roomThumbs.put(9, R.drawable.thumb_room_09);
        roomThumbs.put(10, R.drawable.thumb_room_10); roomThumbs.put(11, R.drawable.thumb_room_11);
        roomThumbs.put(12, R.drawable.thumb_room_12); roomThumbs.put(13, R.drawable.thumb_room_13);
        roomThumbs.put(14, R.drawable.thumb_room_14); roomThumbs.put(15, R.drawable.thumb_room_15);
        roomThumbs.put(16, R.drawable.thumb_room_16); roomThumbs.put(17, R.drawable.thumb_room_17);
        roomThumbs.put(18, R.drawable.thumb_room_18); roomThumbs.put(19, R.drawable.thumb_room_19);
        roomThumbs.put(20, R.drawable.thumb_room_20); roomThumbs.put(21, R.drawable.thumb_room_21);
        roomThumbs.put(22, R.drawable.thumb_room_22); roomThumbs.put(23, R.drawable.thumb_room_23);
        roomThumbs.put(24, R.drawable.thumb_room_24); roomThumbs.put(25, R.drawable.thumb_room_25);
        roomThumbs.put(26, R.drawable.thumb_room_26); roomThumbs.put(27, R.drawable.thumb_room_27);
        roomThumbs.put(28, R.drawable.thumb_room_28); roomThumbs.put(29, R.drawable.thumb_room_29);
        roomThumbs.put(30, R.drawable.thumb_room_30); roomThumbs.put(31, R.drawable.thumb_room_31);
        roomThumbs.put(32, R.drawable.thumb_room_32); roomThumbs.put(33, R.drawable.thumb_room_33);
        roomThumbs.put(34, R.drawable.thumb_room_34); roomThumbs.put(35, R.drawable.thumb_room_35);
        roomThumbs.put(36, R.drawable.thumb_room_36); roomThumbs.put(37, R.drawable.thumb_room_37);
        roomThumbs.put(38, R.drawable.thumb_room_38); roomThumbs.put(39, R.drawable.thumb_room_39);
        roomThumbs.put(40, R.drawable.thumb_room_40); roomThumbs.put(41, R.drawable.thumb_room_41);
        roomThumbs.put(42, R.drawable.thumb_room_42); roomThumbs.put(43, R.drawable.thumb_room_43);
        roomThumbs.put(44, R.drawable.thumb_room_44); roomThumbs.put(45, R.drawable.thumb_room_45);
        roomThumbs.put(46, R.drawable.thumb_room_46); roomThumbs.put(47, R.drawable.thumb_room_47);
        roomThumbs.put(48, R.drawable.thumb_room_48); roomThumbs.put(49, R.drawable.thumb_room_49);
        roomThumbs.put(50, R.drawable.thumb_room_50); roomThumbs.put(51, R.drawable.thumb_room_51);
        roomThumbs.put(52, R.drawable.thumb_room_52);

        // Room colors are keyed from 128 upwards
        roomColors = new HashMap();
        // The keys run in step with the color numbers: key k gives room_color number k minus 127,
        // so 128 gives 01 and 143 gives 16.
        roomColors.put(128, R.color.room_color_01); roomColors.put(129, R.color.room_color_02);
        roomColors.put(130, R.color.room_color_03); roomColors.put(131, R.color.room_color_04);
        roomColors.put(132, R.color.room_color_05); roomColors.put(133, R.color.room_color_06);
        roomColors.put(134, R.color.room_color_07); roomColors.put(135, R.color.room_color_08);
        roomColors.put(136, R.color.room_color_09); roomColors.put(137, R.color.room_color_10);
        roomColors.put(138, R.color.room_color_11); roomColors.put(139, R.color.room_color_12);
        roomColors.put(140, R.color.room_color_13); roomColors.put(141, R.color.room_color_14);
        roomColors.put(142, R.color.room_color_15); roomColors.put(143, R.color.room_color_16);

        // Forty-five entries for indexes 1 to 45. No icon is stored for index 0, so
        // getInputIconIndex(0) gives -1. Index 15 is the phone icon and 16 the tablet icon, the
        // same pair that getInputIconS chooses between for "music_play".
        inputIconIndexS = new HashMap();
        inputIconIndexS.put(1, R.drawable.ic_input_av_s); inputIconIndexS.put(2, R.drawable.ic_input_audio_s);
        inputIconIndexS.put(3, R.drawable.ic_input_server_s); inputIconIndexS.put(4, R.drawable.ic_input_netradio_s);
        inputIconIndexS.put(5, R.drawable.ic_input_usb_s); inputIconIndexS.put(6, R.drawable.ic_input_tuner_s);
        inputIconIndexS.put(7, R.drawable.ic_input_cd_s); inputIconIndexS.put(8, R.drawable.ic_input_blu_ray_s);
        inputIconIndexS.put(9, R.drawable.ic_input_phono_s); inputIconIndexS.put(10, R.drawable.ic_input_tape_s);
        inputIconIndexS.put(11, R.drawable.ic_input_tv_s); inputIconIndexS.put(12, R.drawable.ic_input_settop_box1_s);
        inputIconIndexS.put(13, R.drawable.ic_input_settop_box2_s); inputIconIndexS.put(14, R.drawable.ic_input_camcorder_s);
        inputIconIndexS.put(15, R.drawable.ic_input_phone_s); inputIconIndexS.put(16, R.drawable.ic_input_tablet_s);
        inputIconIndexS.put(17, R.drawable.ic_input_dap_s); inputIconIndexS.put(18, R.drawable.ic_input_mic_s);
        inputIconIndexS.put(19, R.drawable.ic_input_apple_tv_s); inputIconIndexS.put(20, R.drawable.ic_input_chromecast_s);
        inputIconIndexS.put(21, R.drawable.ic_input_pc1_s); inputIconIndexS.put(22, R.drawable.ic_input_pc2_s);
        inputIconIndexS.put(23, R.drawable.ic_input_game1_s); inputIconIndexS.put(24, R.drawable.ic_input_game2_s);
        inputIconIndexS.put(25, R.drawable.ic_input_game3_s); inputIconIndexS.put(26, R.drawable.ic_input_game4_s);
        inputIconIndexS.put(27, R.drawable.ic_input_piano_s); inputIconIndexS.put(28, R.drawable.ic_input_tone_s);
        inputIconIndexS.put(29, R.drawable.ic_input_movie_s); inputIconIndexS.put(30, R.drawable.ic_input_heart_s);
        inputIconIndexS.put(31, R.drawable.ic_input_favorite_s); inputIconIndexS.put(32, R.drawable.ic_input_one_s);
        inputIconIndexS.put(33, R.drawable.ic_input_two_s); inputIconIndexS.put(34, R.drawable.ic_input_three_s);
        inputIconIndexS.put(35, R.drawable.ic_input_four_s); inputIconIndexS.put(36, R.drawable.ic_input_five_s);
        inputIconIndexS.put(37, R.drawable.ic_input_nas_s); inputIconIndexS.put(38, R.drawable.ic_input_musicfile_s);
        inputIconIndexS.put(39, R.drawable.ic_input_hdmi_s); inputIconIndexS.put(40, R.drawable.ic_input_analog_s);
        inputIconIndexS.put(41, R.drawable.ic_input_line_s); inputIconIndexS.put(42, R.drawable.ic_input_optical_s);
        inputIconIndexS.put(43, R.drawable.ic_input_coaxial_s); inputIconIndexS.put(44, R.drawable.ic_input_ftvs_s);
        inputIconIndexS.put(45, R.drawable.ic_input_ccgtv_s);

        // The same indexes as the small map, with _m drawables. overrideIcons refers to this map.
        inputIconIndexM = new HashMap();
        inputIconIndexM.put(1, R.drawable.ic_input_av_m); inputIconIndexM.put(2, R.drawable.ic_input_audio_m);
        inputIconIndexM.put(3, R.drawable.ic_input_server_m); inputIconIndexM.put(4, R.drawable.ic_input_netradio_m);
        inputIconIndexM.put(5, R.drawable.ic_input_usb_m); inputIconIndexM.put(6, R.drawable.ic_input_tuner_m);
        inputIconIndexM.put(7, R.drawable.ic_input_cd_m); inputIconIndexM.put(8, R.drawable.ic_input_blu_ray_m);
        inputIconIndexM.put(9, R.drawable.ic_input_phono_m); inputIconIndexM.put(10, R.drawable.ic_input_tape_m);
        inputIconIndexM.put(11, R.drawable.ic_input_tv_m); inputIconIndexM.put(12, R.drawable.ic_input_settop_box1_m);
        inputIconIndexM.put(13, R.drawable.ic_input_settop_box2_m); inputIconIndexM.put(14, R.drawable.ic_input_camcorder_m);
        inputIconIndexM.put(15, R.drawable.ic_input_phone_m); inputIconIndexM.put(16, R.drawable.ic_input_tablet_m);
        inputIconIndexM.put(17, R.drawable.ic_input_dap_m); inputIconIndexM.put(18, R.drawable.ic_input_mic_m);
        inputIconIndexM.put(19, R.drawable.ic_input_apple_tv_m);
        inputIconIndexM.put(20, R.drawable.ic_input_chromecast_m);
        inputIconIndexM.put(21, R.drawable.ic_input_pc1_m);
        inputIconIndexM.put(22, R.drawable.ic_input_pc2_m);
        inputIconIndexM.put(23, R.drawable.ic_input_game1_m);
        inputIconIndexM.put(24, R.drawable.ic_input_game2_m);
        inputIconIndexM.put(25, R.drawable.ic_input_game3_m);
        inputIconIndexM.put(26, R.drawable.ic_input_game4_m);
        inputIconIndexM.put(27, R.drawable.ic_input_piano_m);
        inputIconIndexM.put(28, R.drawable.ic_input_tone_m);
        inputIconIndexM.put(29, R.drawable.ic_input_movie_m);
        inputIconIndexM.put(30, R.drawable.ic_input_heart_m);
        inputIconIndexM.put(31, R.drawable.ic_input_favorite_m);
        inputIconIndexM.put(32, R.drawable.ic_input_one_m);
        inputIconIndexM.put(33, R.drawable.ic_input_two_m);
        inputIconIndexM.put(34, R.drawable.ic_input_three_m);
        inputIconIndexM.put(35, R.drawable.ic_input_four_m);
        inputIconIndexM.put(36, R.drawable.ic_input_five_m);
        inputIconIndexM.put(37, R.drawable.ic_input_nas_m);
        inputIconIndexM.put(38, R.drawable.ic_input_musicfile_m);
        inputIconIndexM.put(39, R.drawable.ic_input_hdmi_m);
        inputIconIndexM.put(40, R.drawable.ic_input_analog_m);
        inputIconIndexM.put(41, R.drawable.ic_input_line_m);
        inputIconIndexM.put(42, R.drawable.ic_input_optical_m);
        inputIconIndexM.put(43, R.drawable.ic_input_coaxial_m);
        inputIconIndexM.put(44, R.drawable.ic_input_ftvs_m);
        inputIconIndexM.put(45, R.drawable.ic_input_ccgtv_m);

        // The same indexes again, with _l drawables. typeMap refers to this map.
        inputIconIndexL = new HashMap();
        inputIconIndexL.put(1, R.drawable.ic_input_av_l); inputIconIndexL.put(2, R.drawable.ic_input_audio_l);
        inputIconIndexL.put(3, R.drawable.ic_input_server_l); inputIconIndexL.put(4, R.drawable.ic_input_netradio_l);
        inputIconIndexL.put(5, R.drawable.ic_input_usb_l); inputIconIndexL.put(6, R.drawable.ic_input_tuner_l);
        inputIconIndexL.put(7, R.drawable.ic_input_cd_l); inputIconIndexL.put(8, R.drawable.ic_input_blu_ray_l);
        inputIconIndexL.put(9, R.drawable.ic_input_phono_l); inputIconIndexL.put(10, R.drawable.ic_input_tape_l);
        inputIconIndexL.put(11, R.drawable.ic_input_tv_l); inputIconIndexL.put(12, R.drawable.ic_input_settop_box1_l);
        inputIconIndexL.put(13, R.drawable.ic_input_settop_box2_l); inputIconIndexL.put(14, R.drawable.ic_input_camcorder_l);
        inputIconIndexL.put(15, R.drawable.ic_input_phone_l); inputIconIndexL.put(16, R.drawable.ic_input_tablet_l);
        inputIconIndexL.put(17, R.drawable.ic_input_dap_l); inputIconIndexL.put(18, R.drawable.ic_input_mic_l);
        inputIconIndexL.put(19, R.drawable.ic_input_apple_tv_l);
        inputIconIndexL.put(20, R.drawable.ic_input_chromecast_l);
        inputIconIndexL.put(21, R.drawable.ic_input_pc1_l);
        inputIconIndexL.put(22, R.drawable.ic_input_pc2_l);
        inputIconIndexL.put(23, R.drawable.ic_input_game1_l);
        inputIconIndexL.put(24, R.drawable.ic_input_game2_l);
        inputIconIndexL.put(25, R.drawable.ic_input_game3_l);
        inputIconIndexL.put(26, R.drawable.ic_input_game4_l);
        inputIconIndexL.put(27, R.drawable.ic_input_piano_l);
        inputIconIndexL.put(28, R.drawable.ic_input_tone_l);
        inputIconIndexL.put(29, R.drawable.ic_input_movie_l);
        inputIconIndexL.put(30, R.drawable.ic_input_heart_l);
        inputIconIndexL.put(31, R.drawable.ic_input_favorite_l);
        inputIconIndexL.put(32, R.drawable.ic_input_one_l);
        inputIconIndexL.put(33, R.drawable.ic_input_two_l);
        inputIconIndexL.put(34, R.drawable.ic_input_three_l);
        inputIconIndexL.put(35, R.drawable.ic_input_four_l);
        inputIconIndexL.put(36, R.drawable.ic_input_five_l);
        inputIconIndexL.put(37, R.drawable.ic_input_nas_l);
        inputIconIndexL.put(38, R.drawable.ic_input_musicfile_l);
        inputIconIndexL.put(39, R.drawable.ic_input_hdmi_l);
        inputIconIndexL.put(40, R.drawable.ic_input_analog_l);
        inputIconIndexL.put(41, R.drawable.ic_input_line_l);
        inputIconIndexL.put(42, R.drawable.ic_input_optical_l);
        inputIconIndexL.put(43, R.drawable.ic_input_coaxial_l);
        inputIconIndexL.put(44, R.drawable.ic_input_ftvs_l);
        inputIconIndexL.put(45, R.drawable.ic_input_ccgtv_l);

        // Boxed Integers 1 to 45 in ascending order. Room photo indexes 0 and 46 to 52 exist in
        // roomIcons but are not in this list.
        roomIndexList = new ArrayList();
        roomIndexList.add(1); roomIndexList.add(2);
        roomIndexList.add(3); roomIndexList.add(4);
        roomIndexList.add(5); roomIndexList.add(6);
        roomIndexList.add(7); roomIndexList.add(8);
        roomIndexList.add(9); roomIndexList.add(10);
        roomIndexList.add(11); roomIndexList.add(12);
        roomIndexList.add(13); roomIndexList.add(14);
        roomIndexList.add(15); roomIndexList.add(16);
        roomIndexList.add(17); roomIndexList.add(18);
        roomIndexList.add(19); roomIndexList.add(20);
        roomIndexList.add(21); roomIndexList.add(22);
        roomIndexList.add(23); roomIndexList.add(24);
        roomIndexList.add(25); roomIndexList.add(26);
        roomIndexList.add(27); roomIndexList.add(28);
        roomIndexList.add(29); roomIndexList.add(30);
        roomIndexList.add(31); roomIndexList.add(32);
        roomIndexList.add(33); roomIndexList.add(34);
        roomIndexList.add(35); roomIndexList.add(36);
        roomIndexList.add(37); roomIndexList.add(38);
        roomIndexList.add(39); roomIndexList.add(40);
        roomIndexList.add(41); roomIndexList.add(42);
        roomIndexList.add(43); roomIndexList.add(44);
        roomIndexList.add(45);

        // Ten sound mode ids, keyed by the strings getSoundModeName receives.
        soundModeNames = new HashMap(); soundModeNames.put("auto", "Auto");

        soundModeNames.put("dolby_pl", "Dolby Pro Logic");
        soundModeNames.put("dolby_pl2x_game", "Dolby Pro LogicII(x) (Game)");
        soundModeNames.put("dolby_pl2x_movie", "Dolby Pro LogicII(x) (Movie)");
        soundModeNames.put("dolby_pl2x_music", "Dolby Pro LogicII(x) (Music)");

        soundModeNames.put("dolby_surround", "Dolby Surround");
        soundModeNames.put("dts_neo6_cinema", "DTS Neo:6 Cinema");
        soundModeNames.put("dts_neo6_music", "DTS Neo:6 Music");
        soundModeNames.put("dts_neural_x", "DTS Neural:X");

        soundModeNames.put("auro_3d", "AURO-3D");

        // Thirty-nine entries for indexes 0 to 38, each with a different drawable; that is what
        // lets getRoutineIdByIcon invert the map unambiguously. The vinyl icon (30) and the number
        // icons (31 to 38) have no title in routineTitles.
        routineIcons = new HashMap<>();
        routineIcons.put(0, R.drawable.ic_routine_person);
        routineIcons.put(1, R.drawable.ic_routine_goodmorning);
        routineIcons.put(2, R.drawable.ic_routine_sunset);
        routineIcons.put(3, R.drawable.ic_routine_leavinghome);
        routineIcons.put(4, R.drawable.ic_routine_imhome);
        routineIcons.put(5, R.drawable.ic_routine_bedtime);
        routineIcons.put(6, R.drawable.ic_routine_meal);
        routineIcons.put(7, R.drawable.ic_routine_reading);
        routineIcons.put(8, R.drawable.ic_routine_audiobook);
        routineIcons.put(9, R.drawable.ic_routine_podcast);
        routineIcons.put(10, R.drawable.ic_routine_work);
        routineIcons.put(11, R.drawable.ic_routine_cleaner);
        routineIcons.put(12, R.drawable.ic_routine_homekeeping);
        routineIcons.put(13, R.drawable.ic_routine_kids);
        routineIcons.put(14, R.drawable.ic_routine_pets);
        routineIcons.put(15, R.drawable.ic_routine_workout);
        routineIcons.put(16, R.drawable.ic_routine_nightlife);
        routineIcons.put(17, R.drawable.ic_routine_relax);
        routineIcons.put(18, R.drawable.ic_routine_bbq);
        routineIcons.put(19, R.drawable.ic_routine_romantic);
        routineIcons.put(20, R.drawable.ic_routine_party);
        routineIcons.put(21, R.drawable.ic_routine_meditation);
        routineIcons.put(22, R.drawable.ic_routine_showertime);
        routineIcons.put(23, R.drawable.ic_routine_garage);
        routineIcons.put(24, R.drawable.ic_routine_cooking);
        routineIcons.put(25, R.drawable.ic_routine_game);
        routineIcons.put(26, R.drawable.ic_routine_movie);
        routineIcons.put(27, R.drawable.ic_routine_tv);
        routineIcons.put(28, R.drawable.ic_routine_radio);
        routineIcons.put(29, R.drawable.ic_routine_music);
        routineIcons.put(30, R.drawable.ic_routine_vinyl);
        routineIcons.put(31, R.drawable.ic_routine_number_1);
        routineIcons.put(32, R.drawable.ic_routine_number_2);
        routineIcons.put(33, R.drawable.ic_routine_number_3);
        routineIcons.put(34, R.drawable.ic_routine_number_4);
        routineIcons.put(35, R.drawable.ic_routine_number_5);
        routineIcons.put(36, R.drawable.ic_routine_number_6);
        routineIcons.put(37, R.drawable.ic_routine_number_7);
        routineIcons.put(38, R.drawable.ic_routine_number_8);

        // Keyed by routine title string resource, value is the routine icon
        routineTitles = new HashMap();
        // Thirty-one titles. text_routine_none pairs with a color resource rather than a routine
        // drawable. Since resource ids carry their type, that value never equals a drawable in
        // routineIcons, and fromResource gives index -1 for it.
        routineTitles.put(R.string.text_routine_none, R.color.transparent);
        routineTitles.put(R.string.text_routine_audiobook, R.drawable.ic_routine_audiobook);
        routineTitles.put(R.string.text_routine_bath, R.drawable.ic_routine_showertime);
        routineTitles.put(R.string.text_routine_bbq, R.drawable.ic_routine_bbq);
        routineTitles.put(R.string.text_routine_bed_time, R.drawable.ic_routine_bedtime);
        routineTitles.put(R.string.text_routine_child, R.drawable.ic_routine_kids);
        routineTitles.put(R.string.text_routine_chill, R.drawable.ic_routine_nightlife);
        routineTitles.put(R.string.text_routine_cleaning, R.drawable.ic_routine_cleaner);
        routineTitles.put(R.string.text_routine_cooking, R.drawable.ic_routine_cooking);
        routineTitles.put(R.string.text_routine_evening, R.drawable.ic_routine_sunset);
        routineTitles.put(R.string.text_routine_fitness, R.drawable.ic_routine_workout);
        routineTitles.put(R.string.text_routine_game, R.drawable.ic_routine_game);
        routineTitles.put(R.string.text_routine_garage, R.drawable.ic_routine_garage);
        routineTitles.put(R.string.text_routine_gardening, R.drawable.ic_routine_homekeeping);
        routineTitles.put(R.string.text_routine_im_home, R.drawable.ic_routine_imhome);
        routineTitles.put(R.string.text_routine_leaving_home, R.drawable.ic_routine_leavinghome);
        routineTitles.put(R.string.text_routine_meal, R.drawable.ic_routine_meal);
        routineTitles.put(R.string.text_routine_meditation, R.drawable.ic_routine_meditation);
        routineTitles.put(R.string.text_routine_morning, R.drawable.ic_routine_goodmorning);
        routineTitles.put(R.string.text_routine_movie, R.drawable.ic_routine_movie);
        routineTitles.put(R.string.text_routine_music, R.drawable.ic_routine_music);
        routineTitles.put(R.string.text_routine_party, R.drawable.ic_routine_party);
        routineTitles.put(R.string.text_routine_person, R.drawable.ic_routine_person);
        routineTitles.put(R.string.text_routine_pets, R.drawable.ic_routine_pets);
        routineTitles.put(R.string.text_routine_podcast, R.drawable.ic_routine_podcast);
        routineTitles.put(R.string.text_routine_reading, R.drawable.ic_routine_reading);
        routineTitles.put(R.string.text_routine_relax, R.drawable.ic_routine_relax);
        routineTitles.put(R.string.text_routine_romantic, R.drawable.ic_routine_romantic);
        routineTitles.put(R.string.text_routine_tuner, R.drawable.ic_routine_radio);
        routineTitles.put(R.string.text_routine_tv, R.drawable.ic_routine_tv);
        routineTitles.put(R.string.text_routine_working, R.drawable.ic_routine_work);

        // The indexes 0 to 38 in order, the same keys as routineIcons. A list has a fixed order,
        // which iterating routineIcons does not guarantee.
        routineIndexList = new ArrayList();
        routineIndexList.add(0);
        routineIndexList.add(1);
        routineIndexList.add(2);
        routineIndexList.add(3);
        routineIndexList.add(4);
        routineIndexList.add(5);
        routineIndexList.add(6);
        routineIndexList.add(7);
        routineIndexList.add(8);
        routineIndexList.add(9);
        routineIndexList.add(10);
        routineIndexList.add(11);
        routineIndexList.add(12);
        routineIndexList.add(13);
        routineIndexList.add(14);
        routineIndexList.add(15);
        routineIndexList.add(16);
        routineIndexList.add(17);
        routineIndexList.add(18);
        routineIndexList.add(19);
        routineIndexList.add(20);
        routineIndexList.add(21);
        routineIndexList.add(22);
        routineIndexList.add(23);
        routineIndexList.add(24);
        routineIndexList.add(25);
        routineIndexList.add(26);
        routineIndexList.add(27);
        routineIndexList.add(28);
        routineIndexList.add(29);
        routineIndexList.add(30);
        routineIndexList.add(31);
        routineIndexList.add(32);
        routineIndexList.add(33);
        routineIndexList.add(34);
        routineIndexList.add(35);
        routineIndexList.add(36);
        routineIndexList.add(37);
        routineIndexList.add(38);

    }

    // The names below are the ones the screens use for the tables above. They are declared after
    // the static block, so each one is assigned once its table is filled.

    /** Sound program id to display name (dspNames): RoomInfo.translateLabel names the programs with it. */
    public static final HashMap labels = dspNames;
    /** Input index (1 to 45) to large icon. */
    public static final HashMap typeMap = inputIconIndexL;
    /** Service id to widget icon, for the thirteen streaming services. */
    public static final HashMap idMap = widgetIcons;
    /** Service id to logo, and the ids that have one. */
    public static final HashMap indexMap = logoIcons;
    /**
     * A live key view of logoIcons. It reflects later puts on that map, and removing an element
     * from it removes the logo entry.
     */
    public static final Set indexedInputs = logoIcons.keySet();
    /** Input index (1 to 45) to medium icon; a user-picked index overrides the input's icon. */
    public static final HashMap overrideIcons = inputIconIndexM;
    /** Input id to medium icon. */
    public static final HashMap defaultIcons = inputIconM;
    /** Sound program id to name, and to small icon. */
    public static final HashMap stateLabels = dspNames;
    /**
     * The same map as dspIconS. Ids such as "stereo" that stateLabels can name have no entry here.
     */
    public static final HashMap iconIds = dspIconS;
    /** Decoder (sound mode) id to name. */
    public static final HashMap textResource = soundModeNames;
    /**
     * textResource and this field are the one soundModeNames map, so a put through either is seen
     * through the other and by getSoundModeName.
     */
    public static final HashMap mTextResource = soundModeNames;
    /** Room photo index (0 to 52) to photo and thumbnail; color key (128 to 143) to color. */
    public static final HashMap n = roomIcons;
    /**
     * Holds roomIcons, the same map as n, so a get with a room index from 0 to 52 returns a room
     * photo drawable. The color keys 128 to 143 are found only in p.
     */
    public static final HashMap colorMap = roomIcons;
    /**
     * roomColors itself, the map getRoomColor and its aliases read.
     */
    public static final HashMap p = roomColors;
    /** Routine icon index (0 to 38) to icon. */
    public static final HashMap mRoutinePresetIcon = routineIcons;
    /** Sources the browse screens open. */
    public static final ArrayList browseInputs = favoriteSourceIds;
    /** The streaming services: logo icons on a black background, not offered as launch input. */
    public static final ArrayList streamingSources = streamingSourceIds;
    /**
     * This field and the next three are four more references to streamingSourceIds. None holds its
     * own copy, so a contains check on any of them tests the same thirteen ids.
     */
    public static final ArrayList recentInputs = streamingSourceIds;
    public static final ArrayList excludedSources = streamingSourceIds;
    public static final ArrayList blackBackgroundInputs = streamingSourceIds;
    public static final ArrayList fullColorIconInputs = streamingSourceIds;
    /** Icons of the streaming services in every size; they keep their own colours. */
    public static final java.util.HashSet sourceSet = new java.util.HashSet();

    static {
        // Runs after the first block, because static initializers execute in source order, so
        // streamingSourceIds and the three input icon maps are already filled. For each streaming
        // id it adds the small, medium and large drawables. The HashSet drops repeats: an id whose
        // three sizes share one drawable adds one element, and an id with a separate small icon
        // adds two.
        for (Object key : streamingSourceIds) {
            // Each size is checked for null before it is added, so an id missing from one map adds
            // no null element to the set.
            if (inputIconS.get(key) != null) sourceSet.add(inputIconS.get(key));
            if (inputIconM.get(key) != null) sourceSet.add(inputIconM.get(key));
            if (inputIconL.get(key) != null) sourceSet.add(inputIconL.get(key));
        }
    }

    /** Display name for an input or sound mode id; an unknown id comes back unchanged. */
    public static final String getLabel(String key) { return getInputName(key); }
    /**
     * These names delegate to getInputName, which reads only inputNames. A sound mode id such as
     * "auto" comes back unchanged; getSoundModeName is the method that reads soundModeNames.
     */
    public static final String getDisplayName(String key) { return getInputName(key); }
    /**
     * Returns the live key view of inputNames, so removing from it removes names from the map.
     */
    public static final Set keys() { return inputNames.keySet(); }
    /**
     * The key is cast to String first. A non-String key throws ClassCastException, while null
     * passes the cast and comes back as null.
     */
    public static final String lookupText(Object key) { return getInputName((String) key); }

    /** Small icon of an input index, or -1. */
    public static final int indexOfId(int index) { return getInputIconIndex(index); }
    /**
     * An overload of the Context-taking getSourceIcon below. The int version returns a small icon
     * by numeric index, the other a small icon by input id.
     */
    public static final int getSourceIcon(int index) { return getInputIconIndex(index); }
    /** Input icons by id, with the audio fallback and the tablet swap for "music_play". */
    public static final int lookupId(Context context, String key) { return getInputIconS(context, key); }
    /**
     * All of these take the input id path of getInputIconS, including the audio fallback and the
     * tablet swap, so they return the same value for the same arguments.
     */
    public static final int getIconRes(Context context, String key) { return getInputIconS(context, key); }
    public static final int getDrawableId(Context context, String key) { return getInputIconS(context, key); }
    public static final int getSourceIcon(Context context, String key) { return getInputIconS(context, key); }
    /**
     * These two use getInputIconL instead, returning large icons with ic_input_audio_l and
     * ic_input_tablet_l as the special cases.
     */
    public static final int resolveId(Context context, String key) { return getInputIconL(context, key); }
    public static final int sourceIconRes(Context context, String key) { return getInputIconL(context, key); }

    /** The sound programs of the two demo rooms. */
    public static final ArrayList soundProgramsA() { return dspPresetsMain; }
    /**
     * The same list object that getDspPresetsExtra returns; soundProgramsA likewise returns the
     * list behind getDspPresetsMain.
     */
    public static final ArrayList soundProgramsB() { return dspPresetsExtra; }

    /** "This phone" or "This tablet". */
    public static final String getMusicPlayName(Context context) { return getThisDeviceName(context); }
    /**
     * Behaves exactly like getMusicPlayName: "" for a null context, otherwise the phone or tablet
     * string.
     */
    public static final String getTitle(Context context) { return getThisDeviceName(context); }

    /** Routine icon of an icon index (0 to 38), or -1. */
    public static final int getIconResource(int index) { return getRoutineIcon(index); }
    /**
     * This method and the two below delegate to getRoutineIcon, so each returns -1 for an index
     * outside 0 to 38.
     */
    public static final int getIconName(int index) { return getRoutineIcon(index); }
    public static final int iconForPreset(int index) { return getRoutineIcon(index); }
    public static final int iconFor(int index) { return getRoutineIcon(index); }
    /** Routine icon index of a routine icon drawable, or -1. */
    public static final int toStatusCode(int icon) { return getRoutineIdByIcon(icon); }

    /** Room photo thumbnails by index, and the color of a color key, or -1. */
    public static final HashMap getPhotoResources() { return roomThumbs; }
    /**
     * This method and the two below delegate to getRoomColor. Key 128 gives room_color_01, and any
     * key outside 128 to 143 gives -1.
     */
    public static final int getColorIndex(int key) { return getRoomColor(key); }
    public static final int colorIndex(int key) { return getRoomColor(key); }
    public static final int h(int key) { return getRoomColor(key); }

    /**
     * A routine title (string resource) and its default icon index.
     */
    public static final class RoutinePreset {
        /**
         * The title string resource id exactly as passed to fromResource or the constructor. It is
         * not checked against routineTitles.
         */
        public final int title;
        /**
         * The routine icon index from 0 to 38, or -1 when the title's drawable is not in
         * routineIcons.
         */
        public final int icon;

        /**
         * Stores both values unchanged. The fields are final, so a preset cannot change after
         * construction.
         */
        public RoutinePreset(int title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Resolves a title in two steps: getRoutineTitle gives the paired drawable, and
     * getRoutineIdByIcon turns that drawable back into an index. For example, text_routine_bath
     * gives ic_routine_showertime, which gives 22. An unknown title falls back to
     * ic_routine_person and so gets 0, while text_routine_none gets -1.
     */
    public static final RoutinePreset fromResource(int titleRes) {
        return new RoutinePreset(titleRes, getRoutineIdByIcon(getRoutineTitle(titleRes)));
    }
}
