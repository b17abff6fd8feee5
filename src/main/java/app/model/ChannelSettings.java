package app.model;

import app.alexa.FeatureFlags;

public final class ChannelSettings extends ProgramBase {

    public String name = null;

    public int sequence = 0;

    public int bandwidth = 0;

    public boolean stereo = false;

    public int volume = 0;


    public String tag = null;

    public String region2 = null;

    public String code = null;

    public boolean muted = false;


    public boolean active = false;

    public boolean locked = false;

    public String title = null;

    public int rate = 0;

    public int depth = 0;

    public String summary = null;


    public int width = 0;

    public int height = 0;

    public int left = 0;

    public int right = 0;


    public int top = 0;

    public int bottom = 0;

    public int padding = 0;

    public boolean visible = false;


    public boolean enabled = false;

    public boolean selected = false;

    public int level = 0;

    public boolean ready = false;


    public String prefix = null;

    public String suffix = null;

    public String tagline = null;

    public boolean autoPlay = true;


    public int mask = 0;

    public Boolean rating = null;

    public String note = null;

    public boolean loud = false;


    public boolean quiet = false;

    public boolean shuffled = false;

    public boolean linked = false;

    public String subtitle = null;


    public String caption = null;

    public int extra = 0;


    /**
     * True for an enabled speaker with model info and a sync source when the source has
     * LINK_STABILITY. Also true when the model's longitude is below 1.15, the link_control zone
     * feature is present and the source prefix is "stability".
     */
    public static boolean usesStabilityLink(RoomInfo speaker) {
        if (speaker != null && !speaker.state.isDisabled()) {
            StationInfo st = speaker.modelInfo;
            if (st != null && speaker.syncSource != null) {
                // The prefix route does not return false on failure; the LINK_STABILITY check
                // below still runs.
                if (st.longitude < 1.15f && speaker.hasZoneFeature("link_control")) {
                    if ("stability".equals(speaker.syncSource.prefix)) {
                        return true;
                    }
                }
                if (speaker.syncSource.hasFlag(FeatureFlags.LINK_STABILITY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any shared bit counts. A result whose only shared bit is bit 31 is negative, so it reads as
     * false.
     */
    public final boolean hasFlag(int mask) {
        return (mask & this.mask) > 0;
    }

    /**
     * Equal when every declared field, concatenated in order, gives the same string. Inherited
     * frequency, region and label are not compared.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ChannelSettings) {
            ChannelSettings other = (ChannelSettings) object;
            // Both sides must list the fields in the same order. A field added to the class but
            // left out here is ignored by equals.
            return (name + sequence
                    + bandwidth + stereo + volume + tag + region2 + code + enabled
                    + selected + muted + active + locked + loud + quiet + title + rate + depth
                    + summary + width + height + left + right + top + bottom + padding + visible
                    + level + ready + prefix + suffix + tagline + autoPlay + mask + linked
                    + rating + note + shuffled + subtitle + caption + extra).equals
                    (other.name + other.sequence
                            + other.bandwidth + other.stereo + other.volume + other.tag + other.region2 + other.code
                            + other.enabled + other.selected + other.muted + other.active + other.locked + other.loud
                            + other.quiet + other.title + other.rate + other.depth + other.summary + other.width
                            + other.height + other.left + other.right + other.top + other.bottom + other.padding
                            + other.visible + other.level + other.ready + other.prefix + other.suffix + other.tagline
                            + other.autoPlay + other.mask + other.linked + other.rating + other.note + other.shuffled
                            + other.subtitle + other.caption + other.extra);
        }

        return false;
    }
}
