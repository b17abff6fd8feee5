package app.rooms;

import app.json.JsonParams;

/**
 * Sends a surround or stereo pair request (dist/setMcSurround) to the master device once the
 * speakers that were just powered on had time to wake up. kind 3 is the stereo pair; the request
 * is the same, only the roles in params differ.
 */
public final class DelayedRequest implements Runnable {
    public final DistributionManager manager;
    public final String controlUrl;
    public final JsonParams params;
    public final int kind;

    public DelayedRequest(JsonParams params, DistributionManager manager, String controlUrl) {
        this(manager, controlUrl, params, 0);
    }

    public DelayedRequest(DistributionManager manager, String controlUrl, JsonParams params, int kind) {
        this.manager = manager;
        this.controlUrl = controlUrl;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public void run() {
        manager.send(controlUrl, 32776, 0, params.toString());
    }
}
