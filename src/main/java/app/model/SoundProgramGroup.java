/*
 * Lists the sound program names of a zone getSoundProgramList reply.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of zone getSoundProgramList.
 */
public class SoundProgramGroup extends ProgramBase {
    public final ArrayList<String> programs = new ArrayList<>();
}
