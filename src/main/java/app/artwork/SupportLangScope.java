/*
 * Coroutine scope on the default dispatcher that carries the Context and DeviceCommander for
 * AwsSupportLangFetcher. The fetcher reads context for preferences and the User-Agent, and passes
 * parsed languages to settings.setSession. The UpdateCheckListener kept in repo is not read by
 * that fetcher.
 */
package app.artwork;

import android.content.Context;

import app.rooms.DeviceCommander;
import app.settings.UpdateCheckListener;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class SupportLangScope implements CoroutineScope {
    public final Context context;
    public final DeviceCommander settings;
    public final UpdateCheckListener repo;

    public SupportLangScope(Context mContext, DeviceCommander deviceController, UpdateCheckListener updateCheckListener) {
        this.context = mContext;
        this.settings = deviceController;
        this.repo = updateCheckListener;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
