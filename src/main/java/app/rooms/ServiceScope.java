package app.rooms;

import app.ui2.CustomProgressDialog;

public final class ServiceScope implements k8.z_2 {
   public CustomProgressDialog job;
   public final ShareImporter owner;

    public ServiceScope(ShareImporter shareImporter) {
        this.owner = shareImporter;
    }

    /**
     * Returns k8.g0_2.a on every call; job is not set here.
     */
    @Override
    public final u7.j_2 q() {
        return k8.g0_2.a;
    }
}
