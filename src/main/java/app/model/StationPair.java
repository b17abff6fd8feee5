package app.model;



/**
 * Holds the quality settings of two services (first qobuz, second amazon_music); either may be null.
 */
public final class StationPair extends ProgramBase {
    public QualitySetting first;

    public QualitySetting second;

}
