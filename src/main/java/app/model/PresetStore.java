/*
 * Reply holding two final lists, presets and history, which are filled in place.
 */
package app.model;

import java.util.ArrayList;

public final class PresetStore extends ProgramBase {
    public final ArrayList presets = new ArrayList();
    public final ArrayList history = new ArrayList();
}
