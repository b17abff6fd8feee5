package app.http;

public final class TrackInfo {
    public int type = 0;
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
