package app.http;

/**
 * One AVTransport request for the renderer worker, and the MediaStore details of a track. action:
 * 1 SetAVTransportURI, 2 Play, 3 Pause, 4 Stop, 5 GetTransportInfo, 6 Seek (to trackNumber
 * seconds). For a track: title is the MediaStore id, artist the file path, genre the album, path the
 * artist, album the title, artwork the album art URI, discNumber the duration in seconds, duration
 * the size in bytes.
 */
public final class TrackInfo {
    public int action = 0;
    public String title = null;
    public String artist = null;
    public String album = "";
    public String genre = "";
    public String path = "";
    public String artwork = null;
    public int trackNumber = -1;
    public int discNumber = -1;
    public int duration = -1;
}
