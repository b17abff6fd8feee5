/*
 * Defers one sendCommandWithArg call on the handler's roomsManager, passing the stored index and
 * target with a null last argument.
 */
package app.rooms;

public final class SendEventRunnable implements Runnable {
    public final int index;
    public final int kind;
    public final PutResponseHandler owner;
    public final String target;

    public SendEventRunnable(PutResponseHandler handler, String target, int index, int kind) {
        this.kind = kind;
        this.owner = handler;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        int index = this.index;
        String target = this.target;
        int kind = this.kind;
        PutResponseHandler handler = this.owner;
        // Kind 0 sends 4111, kind 1 sends 45064, and any other kind sends 8193, each with the same
        // index and target.
        switch (kind) {
            case 0:
                Checks.checkNotNullParameter(handler, "this$0");
                handler.roomsManager.sendCommandWithArg(4111, index, target, null);
                return;
            case 1:
                Checks.checkNotNullParameter(handler, "this$0");
                handler.roomsManager.sendCommandWithArg(45064, index, target, null);
                return;
            default:
                Checks.checkNotNullParameter(handler, "this$0");
                handler.roomsManager.sendCommandWithArg(8193, index, target, null);

        }
    }
}
