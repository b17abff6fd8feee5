/*
 * Defers one command so it can be posted and run later. kind chooses both how owner is cast and
 * which call runs, and value, arg1 and arg2 are passed through unchanged.
 */
package app.rooms;

public final class CommandRunnable implements Runnable {
    public final int arg1;
    public final int arg2;
    public final int kind;
    public final Object owner;
    public final String value;

    public CommandRunnable(Object owner, String value, int arg1, int arg2, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        int arg1 = this.arg1;
        String value = this.value;
        int arg2 = this.arg2;
        int kind = this.kind;
        // Kind 0 expects a ResponseHandler owner and sends through its roomsManager with a null
        // last argument. Any other kind expects a DistributionManager and queues request code
        // 32772. An owner of the wrong type for its kind fails the cast with ClassCastException.
        switch (kind) {
            case 0:
                ResponseHandler responseHandler = (ResponseHandler) this.owner;
                Checks.checkNotNullParameter(responseHandler, "this$0");
                responseHandler.roomsManager.sendCommandWithArg(arg1, arg2, value, null);
                return;
            default:
                DistributionManager distributionManager = (DistributionManager) this.owner;
                Checks.checkNotNullParameter(distributionManager, "this$0");
                distributionManager.putRequest(value, 32772, arg1, arg2);
                return;
        }
    }
}
