package app.artwork;

import android.content.Context;

import app.rooms.DeviceController;
import app.settings.UpdateCheckListener;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Scope for AwsSupportLangFetcher. Parsed languages are written to settings.session, and its
 * coroutines use the default dispatcher.
 */
public final class SupportLangScope implements CoroutineScope {
    public final Context context;
    public final DeviceController settings;
    public final UpdateCheckListener repo;

    public SupportLangScope(Context mContext, DeviceController deviceController, UpdateCheckListener updateCheckListener) {
        this.context = mContext;
        this.settings = deviceController;
        this.repo = updateCheckListener;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
