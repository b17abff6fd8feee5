/*
 * Immutable holder that bundles a Context, an executor, a session token and split storage for one
 * Source consumer, storing each constructor argument unchanged.
 */
package app.bundle;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import source.Source;

public final class ClassLoaderSource implements Source {
    public final android.support.v4.media.session.k_2 sessionToken;
    public final Executor executor;
    public final app.cynenex.SplitStorage dataSource;
    public final Context context;

    /**
     * The pool is kept only as an Executor, so holders can submit tasks but not reconfigure it.
     */
    public ClassLoaderSource(Context context, ThreadPoolExecutor threadPoolExecutor, android.support.v4.media.session.k_2 token, app.cynenex.SplitStorage splitStorage) {
        this.context = context;
        this.dataSource = splitStorage;
        this.sessionToken = token;
        this.executor = threadPoolExecutor;
    }
}
