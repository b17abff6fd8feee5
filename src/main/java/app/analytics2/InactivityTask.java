package app.analytics2;

/**
 * Either disconnects an inactive service client or reports that
 * tasks have been queued for a long time, depending on the kind.
 */
public final class InactivityTask
        extends DelayedTask2
{

    public final ServiceClient owner;
    public final int kind;   // 0 = idle, else backlog check

    public InactivityTask(ServiceClient owner, AppComponents components, int kind)
    {
        super(components);
        this.kind = kind;
        this.owner = owner;
    }

    private void idleTimeout()
    {
        // Must run on the client's thread. If the client is already disconnected, a late firing
        // does nothing.
        owner.checkThread();
        if (!owner.isConnected())
            return;

        YpaoStatusResponse storage = ((MeasurementRuntime) owner.runtime).logger;
        MeasurementRuntime.checkInitialized(storage);
        storage.verbose.log("Inactivity, disconnecting from the service");
        owner.disconnect();
    }

    private void backlogReport()
    {
        YpaoStatusResponse storage = ((MeasurementRuntime) owner.runtime).logger;
        MeasurementRuntime.checkInitialized(storage);
        storage.error.log("Tasks have been queued for a long time");
    }

    @Override
    public final void execute()
    {
        // Every kind other than 0 runs the backlog report.
        switch (kind)
        {
        case 0:
            idleTimeout();
            break;
        default:
            backlogReport();
            break;
        }
    }
}
