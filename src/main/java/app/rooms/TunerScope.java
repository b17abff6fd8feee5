package app.rooms;

/**
 * One cloud request: the url, the token (the body, or null for a get), the request code (retries)
 * and the bearer name. launch runs it; the reply goes to the host's handler.
 */
public final class TunerScope {
    public final HostHelper host;
    public final String url;

    public final String token;
    public final int retries;
    public String name;

    public TunerScope(HostHelper host, String url, String token, int retries) {
        this.host = host;
        this.url = url;
        this.token = token;
        this.retries = retries;
    }

    public final void launch() {
        // Starts the dispatch of this request.
        ResponseDispatcherKt.launchRequest(this);
    }
}
