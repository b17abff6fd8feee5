package app.model;

import app.json.AmazonMusicConfig;

/**
 * Holds two AmazonMusicConfig references; either may be null.
 */
public final class StationPair extends ProgramBase {
    public AmazonMusicConfig first;

    public AmazonMusicConfig second;

}
