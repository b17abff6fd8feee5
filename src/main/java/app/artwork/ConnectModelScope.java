/*
 * Coroutine scope on the default dispatcher that gives ConnectModelFetcher its Context and the
 * cachedTable it compares downloads against. cachedTable starts null, which lets the first
 * download through.
 */
package app.artwork;

import android.content.Context;

import app.model.DeviceList;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class ConnectModelScope implements CoroutineScope {
    public final Context context;
    public DeviceList cachedTable;

    public ConnectModelScope(Context mContext) {
        this.context = mContext;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
