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
}
