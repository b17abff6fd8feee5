/*
 * Describes one program type: its names, a capability bit set, tag, region and extra lists, and
 * the language and country of the ProgramInfo it was built for. All fields are final and are set
 * once in the constructor. isSupportedProgramType decides from the capability bits alone.
 */
package app.model;

import app.alexa.FeatureFlags;

import java.util.ArrayList;

public final class ProgramSpec {

    public final String name;

    public final String shortName;

    public final int capabilities;

    public final ArrayList tags;

    public final ArrayList regions;

    public final String baseRegion;

    public final String baseCode;

    public final String category;

    public final ArrayList extras;

    /**
     * parent must be non-null. Its language and country are read once here, so later changes to
     * the parent do not reach baseRegion or baseCode. The lists are stored as passed, not copied.
     */
    public ProgramSpec(ProgramInfo parent, String n, String sn, int flags, ArrayList keywords, ArrayList r, String category, ArrayList e) {
        name = n;
        shortName = sn;
        capabilities = flags;
        tags = keywords;
        regions = r;
        baseRegion = parent.language;
        baseCode = parent.country;
        this.category = category;
        extras = e;
    }

    public final boolean containsTag(String tag) {
        // A null or empty tag list gives false. Otherwise ArrayList.contains matches a tag by
        // equals.
        if (tags != null && tags.size() > 0) {
            return tags.contains(tag);
        }
        return false;
    }

    public final boolean hasCapability(int flag) {
        // True when any bit of flag is also set in capabilities. Capabilities 6 with flag 2 gives
        // 2, so true; with flag 1 it gives 0, so false.
        return (flag & capabilities) > 0;
    }

    public final boolean isSupportedProgramType() {
        // Playback counts only together with browse, while each later capability is enough alone.
        // Every test can only return true, so their order does not change the result.
        if (hasCapability(FeatureFlags.PROGRAM_PLAYBACK) && hasCapability(FeatureFlags.PROGRAM_BROWSE)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_SEARCH)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_FAVORITES)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_PLAYLISTS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_STATIONS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_ALBUMS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_ARTISTS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_TRACKS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_GENRES)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_PODCASTS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_RECENTS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_RECOMMENDATIONS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_CHARTS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_NEW_RELEASES)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_MOODS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_LIVE_RADIO)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_AUDIOBOOKS)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_LIBRARY)) return true;
        if (hasCapability(FeatureFlags.PROGRAM_QUEUE)) return true;
        return false;
    }
}
