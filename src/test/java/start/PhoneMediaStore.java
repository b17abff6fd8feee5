/*
 * Serves a ContentProvider from an in-memory SQLite database: onCreate builds a files table, views
 * that derive audio, album, artist and genre rows from it, and playlist tables. Each call first
 * maps its uri through target to a table or view, an extra condition and that condition's
 * argument. The helpers and and args then put that condition in front of the caller's own
 * selection and arguments. Reads use the views and writes use the base tables, and insert, delete
 * and update each notify observers of the uri afterwards.
 */
package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stands in for the phone's media store (authority "media") on the host side: the audio files,
 * and the albums, artists, genres and playlists derived from them, in an in-memory SQLite
 * database, for content://media/external/audio/{media, albums, artists[/#/albums],
 * genres[/#/members], playlists[/#/members[/#]]}. Robolectric's FakeMediaProvider keeps only the
 * "files" table. An album, artist or genre takes the smallest _id of its tracks as its own id.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * The members view puts "a." before each name by replacing ", " with ", a.", which covers
     * every name after the first; the first name gets its "a." from the literal in the view's SQL,
     * so the list has to keep ", " as its separator.
     */
    static final String AUDIO = "_data, _display_name, mime_type, title, artist, album, genre, duration, track, year, _size,"
            + " is_music, relative_path, bucket_display_name, date_added, album_id, artist_id, genre_id";

    /**
     * Created in onCreate before any other call reaches the provider; because it is in memory, its
     * rows last only as long as this provider object.
     */
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " title TEXT, artist TEXT, album TEXT, genre TEXT, duration INTEGER, track INTEGER, year INTEGER, _size INTEGER,"
                + " is_music INTEGER, relative_path TEXT, bucket_display_name TEXT, date_added INTEGER)");
        // IS treats two NULLs as equal, so tracks without an album share one album_id: files 3 and
        // 7 with a null album both get album_id 3. The CASTs keep the derived ids typed as
        // integers.
        db.execSQL("CREATE VIEW audio AS SELECT _id, _data, _display_name, mime_type, title, artist, album, genre, duration, track,"
                + " year, _size, is_music, relative_path, bucket_display_name, date_added,"
                + " CAST((SELECT MIN(_id) FROM files f WHERE f.album IS files.album) AS INTEGER) AS album_id,"
                + " CAST((SELECT MIN(_id) FROM files f WHERE f.artist IS files.artist) AS INTEGER) AS artist_id,"
                + " CAST((SELECT MIN(_id) FROM files f WHERE f.genre IS files.genre) AS INTEGER) AS genre_id FROM files");
        // One row per album_id: numsongs counts its tracks, and artist and artist_id are the
        // smallest of its tracks' values, so an album with mixed artists reports a single one.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, MIN(artist) AS artist, CAST(MIN(artist_id) AS INTEGER) AS artist_id,"
                + " COUNT(*) AS numsongs, NULL AS album_art, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        // Unlike albums and artists, tracks without a genre are left out here rather than grouped
        // under a NULL row.
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio WHERE genre IS NOT NULL GROUP BY genre_id");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, owner_package_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        // The inner join hides a membership whose track row no longer exists; the triggers below
        // also delete such memberships.
        db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order, a."
                + AUDIO.replace(", ", ", a.") + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        // These triggers keep playlist_members free of rows that point at a deleted file or
        // playlist, so delete needs no cleanup of its own.
        db.execSQL("CREATE TRIGGER files_gone AFTER DELETE ON files BEGIN DELETE FROM playlist_members WHERE audio_id = old._id; END");
        db.execSQL("CREATE TRIGGER playlists_gone AFTER DELETE ON playlists BEGIN DELETE FROM playlist_members WHERE playlist_id = old._id; END");
        return true;
    }

    /** The table or view a uri names, the condition it adds and that condition's argument. */
    static String[] target(Uri uri, boolean write) {
        List<String> p = uri.getPathSegments();
        // A uri without "audio" as its second segment gets an empty kind and ends in the default
        // branch, which throws.
        String kind = p.size() > 2 && "audio".equals(p.get(1)) ? p.get(2) : "";
        String id = p.size() > 3 ? p.get(3) : null;
        boolean sub = p.size() > 4;
        switch (kind) {
            // Writes go to files because audio is a view; reads use audio so that the derived
            // album, artist and genre ids come back too.
            case "media": return new String[] {write ? "files" : "audio", id == null ? null : "_id=?", id};
            case "albums": return new String[] {"albums", id == null ? null : "_id=?", id};
            // artists/#/albums lists the albums that contain at least one track by that artist.
            case "artists": return sub ? new String[] {"albums", "_id IN (SELECT album_id FROM audio WHERE artist_id=?)", id}
                    : new String[] {"artists", id == null ? null : "_id=?", id};
            // When sub is true there are more than four segments, so id is set and the
            // "genre_id=?" argument is never null.
            case "genres": return sub ? new String[] {"audio", "genre_id=?", id} : new String[] {"genres", id == null ? null : "_id=?", id};
            case "playlists":
                if (!sub) return new String[] {"playlists", id == null ? null : "_id=?", id};
                // Reads go through the members view, which adds each track's columns; writes go to
                // the playlist_members table itself.
                return new String[] {write ? "playlist_members" : "members", "playlist_id=?", id};
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * Either side may be null: and("_id=?", "title LIKE ?") gives "(_id=?) AND (title LIKE ?)",
     * and two nulls give null, meaning no WHERE clause.
     */
    static String and(String a, String b) {
        return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
    }

    /**
     * b goes first because and puts target's condition before the caller's. With a = {"x"} and b =
     * "5" the result is {"5", "x"}; with b null, a is returned unchanged, which matches and
     * dropping the null condition.
     */
    static String[] args(String[] a, String b) {
        if (b == null) return a;
        String[] all = new String[(a == null ? 0 : a.length) + 1];
        all[0] = b;
        if (a != null) System.arraycopy(a, 0, all, 1, a.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri, false);
        Cursor c = db.query(t[0], projection, and(t[1], selection), args(selectionArgs, t[2]), null, null, sortOrder);
        // Ties the cursor to this uri so that the notifyChange calls in insert, delete and update
        // reach whoever observes it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri, true);
        // A copy, so the defaults added below never change the caller's ContentValues.
        ContentValues v = new ContentValues(values);
        // date_added and date_modified are kept in seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // A _display_name of "song.mp3" with no other fields gives relative_path "Music/", _data
        // "<external storage>/Music/song.mp3", title "song" and bucket_display_name "Music". If
        // title is missing, the title is built from _display_name, so _display_name has to be
        // given.
        if (t[0].equals("files")) {
            String name = v.getAsString("_display_name");
            if (v.getAsString("relative_path") == null) v.put("relative_path", "Music/");
            if (v.getAsString("_data") == null) v.put("_data", new File(Environment.getExternalStorageDirectory(), v.getAsString("relative_path") + name).getPath());
            if (v.getAsString("title") == null) v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            // bucket_display_name is always replaced by the name of _data's parent directory, even
            // when the caller supplied one.
            v.put("bucket_display_name", new File(v.getAsString("_data")).getParentFile().getName());
            v.put("date_added", now);
        } else if (t[0].equals("playlists")) {
            if (v.getAsString("owner_package_name") == null) v.put("owner_package_name", getContext().getPackageName());
            v.put("date_added", now);
            v.put("date_modified", now);
        } else if (t[0].equals("playlist_members")) {
            // The playlist comes from the uri, so a playlist_id in the values is overwritten.
            v.put("playlist_id", Long.parseLong(t[2]));
            // A missing play_order puts the track at the end: with orders 0, 1 and 2 it gets 3,
            // and an empty playlist gives IFNULL's 0.
            if (v.getAsInteger("play_order") == null) {
                v.put("play_order", android.database.DatabaseUtils.longForQuery(db,
                        "SELECT IFNULL(MAX(play_order) + 1, 0) FROM playlist_members WHERE playlist_id=?", new String[] {t[2]}));
            }
        } else {
            // The views and the playlist/#/members paths other than these three targets cannot be
            // inserted into.
            throw new UnsupportedOperationException("Insert into " + uri);
        }
        // insertOrThrow raises an SQLException on failure instead of returning -1, so the uri
        // built below always carries a real row id.
        long id = db.insertOrThrow(t[0], null, v);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri, true);
        // Only playlists/#/members/# has more than five segments; its last segment is the member's
        // _id. It is parsed as a long, so a non-number throws before any SQL runs.
        if (uri.getPathSegments().size() > 5) selection = and(selection, "_id=" + Long.parseLong(uri.getLastPathSegment()));
        // delete does not check the uri the way insert does, so a uri that maps to a view sends
        // that view's name to SQLite.
        int n = db.delete(t[0], and(t[1], selection), args(selectionArgs, t[2]));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri, true);
        int n;
        // For a move, the last path segment is the from position and play_order is the to
        // position; both are indexes in play order, not _ids.
        if ("true".equals(uri.getQueryParameter("move"))) {
            // Playlists.Members.moveItem: .../members/FROM?move=true with play_order = TO, both positions in play order
            n = move(Long.parseLong(t[2]), Integer.parseInt(uri.getLastPathSegment()), values.getAsInteger("play_order"));
        } else {
            // Same member-id narrowing as in delete, for an update of a single playlist member.
            if (uri.getPathSegments().size() > 5) selection = and(selection, "_id=" + Long.parseLong(uri.getLastPathSegment()));
            n = db.update(t[0], values, and(t[1], selection), args(selectionArgs, t[2]));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /**
     * Reads the playlist's member ids in play order, moves one of them and renumbers all members
     * from 0. For ids [a, b, c, d], from 0 to 2: removing a leaves [b, c, d], and inserting it at
     * 2 gives [b, c, a, d]. Renumbering also closes gaps that deletions left. A position out of
     * range changes nothing and returns 0.
     */
    int move(long playlist, int from, int to) {
        List<Long> ids = new java.util.ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM playlist_members WHERE playlist_id=? ORDER BY play_order", new String[] {"" + playlist})) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) return 0;
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("UPDATE playlist_members SET play_order=? WHERE _id=?", new Object[] {i, ids.get(i)});
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] t = target(uri, true);
        if (!t[0].equals("files") || t[2] == null) throw new FileNotFoundException("No file for " + uri);
        try (Cursor c = db.query("files", new String[] {"_data"}, "_id=?", new String[] {t[2]}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException("No file for " + uri);
            // parseMode turns a mode string such as "r" or "rw" into the open flags; the file
            // itself has to exist at _data, which phoneMusic in StartApp ensures by copying it
            // there.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
