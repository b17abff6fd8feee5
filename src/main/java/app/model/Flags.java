package app.model;

import app.alexa.FeatureFlags;

public final class Flags {
    public final String name;

    public final int mask;

    public final String label;

    public final String url;

    public Flags(int m, String n, String u, String l) {
        this.name = n;
        this.url = u;
        this.label = l;
        this.mask = m;
    }

    public final boolean hasFlag(int v) {
        return (v & mask) > 0;
    }

    /**
     * True when the row offers any track option: play now, play next, add to the queue or to a playlist.
     */
    public final boolean hasPrimaryFeature() {
        return hasFlag(FeatureFlags.SIGN_IN_USERNAME) || hasFlag(FeatureFlags.SIGN_IN_PASSWORD)
                || hasFlag(FeatureFlags.SIGN_IN_OAUTH) || hasFlag(FeatureFlags.SIGN_IN_CODE);
    }

    /**
     * Play now counts only together with play next; add to the queue or to a playlist, or remove, each suffice alone.
     */
    public final boolean hasSecondaryFeature() {
        return (hasFlag(FeatureFlags.SIGN_IN_USERNAME) && hasFlag(FeatureFlags.SIGN_IN_PASSWORD)) || hasFlag(FeatureFlags.SIGN_IN_OAUTH)
                || hasFlag(FeatureFlags.SIGN_IN_CODE) || hasFlag(FeatureFlags.SIGN_IN_GUEST);
    }
}
