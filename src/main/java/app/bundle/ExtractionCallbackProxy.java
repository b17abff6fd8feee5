/*
 * Binder proxy fixed to the asset-pack extraction callback descriptor; all behaviour comes from
 * BaseProxy.
 */
package app.bundle;

import android.os.IBinder;

import binder.BaseProxy;

public final class ExtractionCallbackProxy extends BaseProxy {
    public ExtractionCallbackProxy(final IBinder binder) {
        super(binder, "com.google.android.play.core.oblanex.protocol.IAssetPackExtractionServiceCallback", 2);
    }
}
