/*
 * Holds three fixed lookup tables for named programs, filled once in the static block and then
 * wrapped read-only: short lowercase IDs to display names, display names to a category, and
 * display names to an underscore identifier. resolveProgramName turns an ID into a display name,
 * which is the key form getCategory and identifierByProgram expect. An unknown name gives an empty
 * category, while an unknown ID comes back unchanged.
 */
package dsp.params;

import app.rooms.Checks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract with only static members, so it serves as a holder of the tables and helpers rather
 * than being instantiated.
 */
public abstract class ProgramNames {

    /**
     * Keyed by display name; 39 entries in five categories: 13 CLASSICAL, 7 LIVE_CLUB, 7
     * ENTERTAINMENT, 7 MOVIE and 5 STEREO.
     */
    public static final Map<String, String> categoryByProgram;
    /**
     * Keyed by lowercase ID; its 39 values are exactly the keys of categoryByProgram, so every
     * resolved ID has a category.
     */
    public static final Map<String, String> programById;
    /**
     * Has one more key than the other tables, "Xch Stereo", which resolveProgramName never returns
     * and getCategory maps to "".
     */
    public static final Map<String, String> identifierByProgram;

    static {
        // Filled here and afterwards reachable only through the unmodifiable view, so the public
        // tables cannot change after class load; a put on them throws
        // UnsupportedOperationException.
        Map aMap = new HashMap();
        aMap.put("Hall in Munich", "CLASSICAL");
        aMap.put("Hall in Munich A", "CLASSICAL");
        aMap.put("Hall in Munich B", "CLASSICAL");
        aMap.put("Hall in Frankfurt", "CLASSICAL");
        aMap.put("Hall in Stuttgart", "CLASSICAL");
        aMap.put("Hall in Vienna", "CLASSICAL");
        aMap.put("Hall in Amsterdam", "CLASSICAL");
        aMap.put("Hall in USA A", "CLASSICAL");
        aMap.put("Hall in USA B", "CLASSICAL");
        aMap.put("Church in Tokyo", "CLASSICAL");
        aMap.put("Church in Freiburg", "CLASSICAL");
        aMap.put("Church in Royaumont", "CLASSICAL");
        aMap.put("Chamber", "CLASSICAL");
        aMap.put("Village Gate", "LIVE_CLUB");
        aMap.put("Village Vanguard", "LIVE_CLUB");
        aMap.put("Warehouse Loft", "LIVE_CLUB");
        aMap.put("Cellar Club", "LIVE_CLUB");
        aMap.put("The Roxy Theatre", "LIVE_CLUB");
        aMap.put("The Bottom Line", "LIVE_CLUB");
        aMap.put("Arena", "LIVE_CLUB");
        aMap.put("Sports", "ENTERTAINMENT");
        aMap.put("Action Game", "ENTERTAINMENT");
        aMap.put("Roleplaying Game", "ENTERTAINMENT");
        aMap.put("Music Video", "ENTERTAINMENT");
        aMap.put("Recital/Opera", "ENTERTAINMENT");
        aMap.put("Pavilion", "ENTERTAINMENT");
        aMap.put("Disco", "ENTERTAINMENT");
        aMap.put("Standard", "MOVIE");
        aMap.put("Spectacle", "MOVIE");
        aMap.put("Sci-Fi", "MOVIE");
        aMap.put("Adventure", "MOVIE");
        aMap.put("Drama", "MOVIE");
        aMap.put("Mono Movie", "MOVIE");
        aMap.put("Enhanced", "MOVIE");
        aMap.put("5ch Stereo", "STEREO");
        aMap.put("7ch Stereo", "STEREO");
        aMap.put("9ch Stereo", "STEREO");
        aMap.put("11ch Stereo", "STEREO");
        aMap.put("All Ch Stereo", "STEREO");
        Map categories = Collections.unmodifiableMap(aMap);
        Checks.checkExpressionValue(categories, "unmodifiableMap(aMap)");
        categoryByProgram = categories;
        Map programMap = new HashMap();
        programMap.put("munich", "Hall in Munich");
        programMap.put("munich_a", "Hall in Munich A");
        programMap.put("munich_b", "Hall in Munich B");
        programMap.put("frankfurt", "Hall in Frankfurt");
        programMap.put("stuttgart", "Hall in Stuttgart");
        programMap.put("vienna", "Hall in Vienna");
        programMap.put("amsterdam", "Hall in Amsterdam");
        programMap.put("usa_a", "Hall in USA A");
        programMap.put("usa_b", "Hall in USA B");
        programMap.put("tokyo", "Church in Tokyo");
        programMap.put("freiburg", "Church in Freiburg");
        programMap.put("royaumont", "Church in Royaumont");
        programMap.put("chamber", "Chamber");
        programMap.put("village_gate", "Village Gate");
        programMap.put("village_vanguard", "Village Vanguard");
        programMap.put("warehouse_loft", "Warehouse Loft");
        programMap.put("cellar_club", "Cellar Club");
        programMap.put("roxy_theatre", "The Roxy Theatre");
        programMap.put("bottom_line", "The Bottom Line");
        programMap.put("arena", "Arena");
        programMap.put("sports", "Sports");
        programMap.put("action_game", "Action Game");
        programMap.put("roleplaying_game", "Roleplaying Game");
        programMap.put("music_video", "Music Video");
        programMap.put("recital_opera", "Recital/Opera");
        programMap.put("pavilion", "Pavilion");
        programMap.put("disco", "Disco");
        programMap.put("standard", "Standard");
        programMap.put("spectacle", "Spectacle");
        // Unlike the other multi-word IDs this one uses a hyphen, so "sci_fi" is not found and
        // resolveProgramName returns it as given.
        programMap.put("sci-fi", "Sci-Fi");
        programMap.put("adventure", "Adventure");
        programMap.put("drama", "Drama");
        programMap.put("mono_movie", "Mono Movie");
        programMap.put("enhanced", "Enhanced");
        programMap.put("5ch_stereo", "5ch Stereo");
        programMap.put("7ch_stereo", "7ch Stereo");
        programMap.put("9ch_stereo", "9ch Stereo");
        programMap.put("11ch_stereo", "11ch Stereo");
        programMap.put("all_ch_stereo", "All Ch Stereo");
        Map programs = Collections.unmodifiableMap(programMap);
        Checks.checkExpressionValue(programs, "unmodifiableMap(aMap)");
        programById = programs;
        Map identifierMap = new HashMap();
        identifierMap.put("Hall in Munich", "Hall_in_Munich");
        identifierMap.put("Hall in Munich A", "Hall_in_Munich_A");
        identifierMap.put("Hall in Munich B", "Hall_in_Munich_B");
        identifierMap.put("Hall in Frankfurt", "Hall_in_Frankfurt");
        identifierMap.put("Hall in Stuttgart", "Hall_in_Stuttgart");
        identifierMap.put("Hall in Vienna", "Hall_in_Vienna");
        identifierMap.put("Hall in Amsterdam", "Hall_in_Amsterdam");
        identifierMap.put("Hall in USA A", "Hall_in_USA_A");
        identifierMap.put("Hall in USA B", "Hall_in_USA_B");
        identifierMap.put("Church in Tokyo", "Church_in_Tokyo");
        identifierMap.put("Church in Freiburg", "Church_in_Freiburg");
        identifierMap.put("Church in Royaumont", "Church_in_Royaumont");
        identifierMap.put("Chamber", "Chamber");
        identifierMap.put("Village Gate", "Village_Gate");
        identifierMap.put("Village Vanguard", "Village_Vanguard");
        identifierMap.put("Warehouse Loft", "Warehouse_Loft");
        identifierMap.put("Cellar Club", "Cellar_Club");
        identifierMap.put("The Roxy Theatre", "The_Roxy_Theatre");
        identifierMap.put("The Bottom Line", "The_Bottom_Line");
        identifierMap.put("Arena", "Arena");
        identifierMap.put("Sports", "Sports");
        identifierMap.put("Action Game", "Action_Game");
        identifierMap.put("Roleplaying Game", "Roleplaying_Game");
        identifierMap.put("Music Video", "Music_Video");
        // Slash and hyphen in display names become underscores here, e.g. "Recital/Opera" to
        // "Recital_Opera" and "Sci-Fi" to "Sci_Fi".
        identifierMap.put("Recital/Opera", "Recital_Opera");
        identifierMap.put("Pavilion", "Pavilion");
        identifierMap.put("Disco", "Disco");
        identifierMap.put("Standard", "Standard");
        identifierMap.put("Spectacle", "Spectacle");
        identifierMap.put("Sci-Fi", "Sci_Fi");
        identifierMap.put("Adventure", "Adventure");
        identifierMap.put("Drama", "Drama");
        identifierMap.put("Mono Movie", "Mono_Movie");
        identifierMap.put("Enhanced", "Enhanced");
        identifierMap.put("Xch Stereo", "Xch");
        // The 5, 7, 9 and 11 channel stereo programs all map to the one identifier "Xch", so this
        // table cannot be inverted back to a single program.
        identifierMap.put("5ch Stereo", "Xch");
        identifierMap.put("7ch Stereo", "Xch");
        identifierMap.put("9ch Stereo", "Xch");
        identifierMap.put("11ch Stereo", "Xch");
        // "All Ch Stereo" drops its last word, giving "All_Ch" rather than following the full-name
        // pattern.
        identifierMap.put("All Ch Stereo", "All_Ch");
        Map identifiers = Collections.unmodifiableMap(identifierMap);
        Checks.checkExpressionValue(identifiers, "unmodifiableMap(aMap)");
        identifierByProgram = identifiers;
    }

    /**
     * Expects a display name, not an ID: getCategory("Disco") is "ENTERTAINMENT" but
     * getCategory("disco") is "". A missing or null key yields "", so callers never get null.
     */
    public static final String getCategory(String program) {
        String result = categoryByProgram.get(program);
        return result != null ? result : "";
    }

    /**
     * Maps an ID to its display name, e.g. "roxy_theatre" to "The Roxy Theatre"; an unknown ID
     * such as "foo" is returned as is, and null yields null.
     */
    public static final String resolveProgramName(String id) {
        String name = programById.get(id);
        return name != null ? name : id;
    }
}
