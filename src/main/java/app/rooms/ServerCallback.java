package app.rooms;

/**
 * Told the outcome of each simple command a ServerConnection sent to the player-piano server.
 */
public interface ServerCallback {
    void onServerResult(int command, int status);
}
