package app.rooms;

import app.ui2.CustomProgressDialog;

public final class ServiceScope implements kotlinx.coroutines.CoroutineScope {
   public CustomProgressDialog job;
   public final ShareImporter owner;

    public ServiceScope(ShareImporter shareImporter) {
        this.owner = shareImporter;
    }

    /**
     * Returns the IO dispatcher on every call (launch picks its own); job is not set here.
     */
    @Override
    public final kotlin.coroutines.CoroutineContext getCoroutineContext() {
        return kotlinx.coroutines.Dispatchers.getIO();
    }
}
