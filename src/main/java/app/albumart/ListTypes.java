package app.albumart;

/**
 * The kinds of local music list, by ordinal. A list is created with its type number (1 to 11,
 * as passed to LocalBrowseCursorAdapter and ArtworkLoader), which is the ordinal plus one.
 */
public final class ListTypes {
    public static final int SONGS = 0;
    public static final int ALBUMS = 1;
    public static final int ARTISTS = 2;
    public static final int GENRES = 3;
    public static final int PLAYLISTS = 4;
    public static final int ALBUM_TRACKS = 5;
    public static final int ARTIST_ALBUMS = 6;
    public static final int ARTIST_SONGS = 7;
    public static final int GENRE_MEMBERS = 8;
    public static final int PLAYLIST_MEMBERS = 9;
    public static final int PLAYLIST_EDIT = 10;

    private static final int[] VALUES = {SONGS, ALBUMS, ARTISTS, GENRES, PLAYLISTS, ALBUM_TRACKS, ARTIST_ALBUMS,
            ARTIST_SONGS, GENRE_MEMBERS, PLAYLIST_MEMBERS, PLAYLIST_EDIT};

    private ListTypes() {
    }

    /** Ordinal of the list with type number listType. */
    public static int typeOf(int listType) {
        return VALUES[listType - 1];
    }

    public static int ordinal(int listType) {
        return typeOf(listType);
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
