package app.model;

/**
 * Reply of the streaming service user reset: its status text.
 */
public class SpotifyConfigResponse extends ProgramBase {
    public String status;
}
