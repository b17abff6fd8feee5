/*
 * Passes each event's timestamp, params, origin and name unchanged to the wrapped listener. A
 * RemoteException from that call is logged as an error through the service's runtime logger after
 * checkInitialized; if the service has no runtime, the exception is dropped without a log, and any
 * other exception reaches the caller.
 */
package app.analytics2;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

/**
 * Forwards measurement events to a {@code m0_2} listener and logs
 * failures through the service's runtime.
 */
public final class EventListenerAdapter implements MeasurementEventListener
{
    public final AppMeasurementDynamiteService service;
    public final com.google.android.gms.internal.measurement.m0_2 listener;

    public EventListenerAdapter(AppMeasurementDynamiteService service, com.google.android.gms.internal.measurement.m0_2 listener)
    {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onEvent(long timestamp, Bundle params, String origin, String name)
    {
        try
        {
            listener.H(timestamp, params, origin, name);
        }
        catch (RemoteException e)
        {
            MeasurementRuntime owner = service.a;
            if (owner != null)
            {
                YpaoStatusResponse storage = owner.logger;
                MeasurementRuntime.checkInitialized(storage);
                storage.error.logValue(e, "Event listener threw exception");
            }
        }
    }
}
