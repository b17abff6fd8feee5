/*
 * Runs a deferred action on a ServerConnection, picked by kind. Kind 0 reposts the owner's
 * listener on its handler 5000 ms later, kind 1 sends command 65540, and any other kind sends
 * 65541.
 */
package app.rooms;

public final class DelayedRunnable implements Runnable {

    public final int kind;
    public final ServerConnection owner;

    public DelayedRunnable(ServerConnection owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        int kind = this.kind;
        ServerConnection owner = this.owner;
        switch (kind) {
            case 0: {
                owner.handler.postDelayed(owner.listener, 5000);
                return;
            }

            case 1: {
                owner.sendCommand(65540);
                return;
            }

            default: {
                owner.sendCommand(65541);
            }
        }
    }
}
