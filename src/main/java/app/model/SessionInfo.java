package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages each voice assistant supports.
 */
public class SessionInfo {
    public final ArrayList<String> googleSmarthomeActionLanguages = new ArrayList<>();
    public final ArrayList<String> alexaCustomSkillLanguages = new ArrayList<>();
    public final ArrayList<String> alexaSmarthomeSkillLanguages = new ArrayList<>();

    // The names the voice assistant setup screen uses.

    /** The languages of the smart home action. */
    public final ArrayList<String> getLanguages() {
        return googleSmarthomeActionLanguages;
    }

    public final ArrayList<String> getAlexaCsLanguages() {
        return alexaCustomSkillLanguages;
    }

    public final ArrayList<String> getAlexaSsLanguages() {
        return alexaSmarthomeSkillLanguages;
    }

    /** The custom skill languages by name in the default locale, joined with ", ". */
    public final String alexaCsLanguagesText() {
        return languagesText(alexaCustomSkillLanguages);
    }

    /** The smart home skill languages by name in the default locale, joined with ", ". */
    public final String alexaSsLanguagesText() {
        return languagesText(alexaSmarthomeSkillLanguages);
    }

    private static String languagesText(List<String> codes) {
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            String name = java.util.Locale.forLanguageTag(code).getDisplayName();
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name.isEmpty() ? code : name);
        }
        return sb.toString();
    }
}
