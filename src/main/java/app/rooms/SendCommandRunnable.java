/*
 * Defers one sendCommandWithArg call on the handler's roomsManager with argument 0, the target
 * string and a null last argument; kind picks the command code.
 */
package app.rooms;

public final class SendCommandRunnable implements Runnable {
   public final int kind;
   public final ResponseHandler owner;
   public final String target;

    public SendCommandRunnable(ResponseHandler responseHandler, String target, int kind) {
        this.kind = kind;
        this.owner = responseHandler;
        this.target = target;
    }

    @Override
    public final void run() {
        String target = this.target;
        int kind = this.kind;
        ResponseHandler responseHandler = this.owner;
        // Kinds 0 and 1 both send 4135; any other kind sends 4125.
        switch (kind) {
            case 0:
                Checks.checkNotNullParameter(responseHandler, "this$0");
                responseHandler.roomsManager.sendCommandWithArg(4135, 0, target, null);
                return;
            case 1:
                Checks.checkNotNullParameter(responseHandler, "this$0");
                responseHandler.roomsManager.sendCommandWithArg(4135, 0, target, null);
                return;
            default:
                Checks.checkNotNullParameter(responseHandler, "this$0");
                responseHandler.roomsManager.sendCommandWithArg(4125, 0, target, null);

        }
    }
}
