package app.artwork;

import android.content.Context;

import app.rooms.DeviceController;
import app.rooms.x_2;
import k8.g0_2;
import k8.z_2;
import app.context.j_2;

/**
 * Inputs for one model table refresh; force makes ModelTableDownloader skip its 24-hour check.
 */
public final class ModelTableParams implements z_2 {

    public final Context context;
    public final AppConfig config;
    public final DeviceController device;
    public final boolean force;

    public ModelTableParams(Context context, DeviceController deviceController, boolean force, AppConfig config) {
        x_2.j(context, "mContext");
        this.context = context;
        this.device = deviceController;
        this.force = force;
        this.config = config;
    }

    @Override
    public final j_2 q() {
        return g0_2.a;
    }
}
