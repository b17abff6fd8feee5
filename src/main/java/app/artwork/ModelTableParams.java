/*
 * Bundles the inputs for a model table refresh (context, device, a force flag and a Refreshable)
 * and acts as a coroutine scope whose work runs on the default dispatcher.
 */
package app.artwork;

import android.content.Context;

import app.rooms.Checks;
import app.rooms.DeviceCommander;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class ModelTableParams implements CoroutineScope {

    public final Context context;
    public final Refreshable config;
    public final DeviceCommander device;
    public final boolean force;

    public ModelTableParams(Context context, DeviceCommander deviceController, boolean force, Refreshable config) {
        // Only the context is passed to the null check; the other arguments are stored as given.
        Checks.checkNotNullParameter(context, "mContext");
        this.context = context;
        this.device = deviceController;
        this.force = force;
        this.config = config;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
