/*
 * Binder proxy exposing RemoteService, with descriptor and variant passed straight to BaseProxy.
 */
package app.bundle;

import android.os.IBinder;

import binder.BaseProxy;

public final class ServiceProxy extends BaseProxy implements RemoteService {
    public ServiceProxy(final IBinder binder, final String descriptor, final int variant) {
        super(binder, descriptor, variant);
    }
}
