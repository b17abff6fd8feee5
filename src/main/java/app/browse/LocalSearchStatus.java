package app.browse;

/**
 * One row of the local search results: a track (type 0), an artist (1) or an album (2). The first
 * row of each section shows the section title with the section's count.
 */
public final class LocalSearchStatus {
    public final String title;
    public final String subtitle;
    /** Album art path of an album row (below API 29), else null. */
    public final String artUri;
    public final int type;
    public final long id;
    public final boolean titleVisible;
    public final boolean playable;
    public final int count;
    /** Album id of a track row, set after construction. */
    public long albumId;

    public LocalSearchStatus(String title, String subtitle, String artUri, int type, long id, boolean titleVisible,
                             boolean playable, int count) {
        this.title = title;
        this.subtitle = subtitle;
        this.artUri = artUri;
        this.type = type;
        this.id = id;
        this.titleVisible = titleVisible;
        this.playable = playable;
        this.count = count;
    }
}
