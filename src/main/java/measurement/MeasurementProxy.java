/*
 * Implements MeasurementApi by forwarding every call to the e1_2 connector passed in at
 * construction. Each method wraps the connector and its arguments in a task object and passes that
 * task to the connector's b method. Setters and logging calls return right after that step.
 * Getters also create an e0_2 receiver, put it into the task, and read the answer back through b0
 * with a method-specific number (50, 500, 5000 or 10000). Single values then pass through c0 with
 * the expected class, and several getters replace a null answer with a fixed fallback.
 */
package measurement;

import android.os.BaseBundle;
import android.os.Bundle;

import app.analytics2.MeasurementApi;

import com.google.android.gms.internal.measurement.e0_2;
import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.q0_2;
import com.google.android.gms.internal.measurement.r0_2;
import com.google.android.gms.internal.measurement.t0_2;
import com.google.android.gms.internal.measurement.v0;
import com.google.android.gms.internal.measurement.w0_2;
import com.google.android.gms.internal.measurement.x0_2;
import com.google.android.gms.internal.measurement.y0_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MeasurementProxy implements MeasurementApi {
    public final e1_2 connector;

    public MeasurementProxy(e1_2 connector) {
        this.connector = connector;
    }

    @Override
    public final String getAppInstanceId() {
        e1_2 local = this.connector;
        // getClass() is called only for its side effect: it throws NullPointerException when
        // connector is null, before any task is built. The same step repeats in every method.
        local.getClass();
        e0_2 receiver = new e0_2();
        // The last v0 argument is the only thing that differs between the simple getters: 1 here,
        // 4 for the GMP app id, 3 for the app name, 2 for the event id and 0 for the screen name.
        local.b(new v0(local, receiver, 1));
        return (String) e0_2.c0(receiver.b0(50L), String.class);
    }

    @Override
    public final void setUserId(String id) {
        e1_2 local = this.connector;
        local.getClass();
        // The same task class is used by deleteUserProperty, which passes 1 instead of 0 as the
        // last argument.
        local.b(new t0_2(local, id, 0));
    }

    @Override
    public final String getGmpAppId() {
        e1_2 local = this.connector;
        local.getClass();
        e0_2 receiver = new e0_2();
        local.b(new v0(local, receiver, 4));
        return (String) e0_2.c0(receiver.b0(500L), String.class);
    }

    @Override
    public final Map getUserProperties(String str, String str2, boolean z) {
        e1_2 local = this.connector;
        local.getClass();
        e0_2 receiver = new e0_2();
        local.b(new w0_2(local, str, str2, z, receiver));
        BaseBundle bundle = receiver.b0(5000L);
        // A null or empty bundle produces an immutable empty map, so callers must not try to
        // modify it.
        if (bundle == null || bundle.size() == 0) {
            return Collections.emptyMap();
        }
        HashMap result = new HashMap(bundle.size());

        for (Object k : bundle.keySet()) {
            String key = (String) k;
            Object value = bundle.get(key);
            // Only Double, Long and String values are copied, and other types are dropped
            // silently. For example, {"a": 1L, "b": true} becomes {"a": 1L}.
            if (value instanceof Double || value instanceof Long || value instanceof String) {
                result.put(key, value);
            }
        }

        return result;
    }

    @Override
    public final void deleteUserProperty(String string) {
        e1_2 local = this.connector;
        local.getClass();
        local.b(new t0_2(local, string, 1));
    }

    @Override
    public final int getMaxUserProperties(String str) {
        e1_2 local = this.connector;
        local.getClass();
        e0_2 receiver = new e0_2();
        local.b(new x0_2(local, str, receiver));
        Integer integer = (Integer) e0_2.c0(receiver.b0(10000L), Integer.class);
        // When no Integer comes back, the result falls back to 25.
        return integer == null ? 25 : integer;
    }

    @Override
    public final String getAppName() {
        e1_2 local = this.connector;
        local.getClass();
        e0_2 receiver = new e0_2();
        local.b(new v0(local, receiver, 3));
        return (String) e0_2.c0(receiver.b0(500L), String.class);
    }

    @Override
    public final void setDefaultEventParameters(Bundle bundle) {
        e1_2 local = this.connector;
        local.getClass();
        local.b(new q0_2(local, bundle, 0));
    }

    @Override
    public final void logEvent(String s, String s1, Bundle bundle) {
        e1_2 local = this.connector;
        local.getClass();
        local.b(new r0_2(local, s, s1, bundle, 0));
    }

    @Override
    public final void setUserProperty(String str, String str2, Bundle bundle) {
        e1_2 local = this.connector;
        local.getClass();
        local.b(new y0_2(local, str, str2, bundle, true));
    }

    @Override
    public final long generateEventId() {
        e1_2 local = this.connector;
        local.getClass();
        e0_2 receiver = new e0_2();
        local.b(new v0(local, receiver, 2));
        Long aLong = (Long) e0_2.c0(receiver.b0(500L), Long.class);
        long nextLong;
        // With no Long returned, an id is made locally from a Random seeded with nanoTime XOR
        // currentTimeMillis. The connector's field f is incremented before being added, and the
        // long sum wraps on overflow.
        if (aLong == null) {
            long nanoTime = System.nanoTime();
            local.b.getClass();
            Random random = new Random(nanoTime ^ System.currentTimeMillis());
            nextLong = random.nextLong() + ++local.f;
        } else {
            nextLong = aLong;
        }
        return nextLong;
    }

    @Override
    public final String getCurrentScreenName() {
        e1_2 local = this.connector;
        local.getClass();
        e0_2 receiver = new e0_2();
        local.b(new v0(local, receiver, 0));
        return (String) e0_2.c0(receiver.b0(500L), String.class);
    }

    @Override
    public final List getConditionalUserProperties(String appId, String origin) {
        e1_2 local = this.connector;
        local.getClass();
        e0_2 receiver = new e0_2();
        local.b(new r0_2(local, appId, origin, receiver, 1));
        List list = (List) e0_2.c0(receiver.b0(5000L), List.class);
        // A null answer becomes an immutable empty list rather than null.
        return list == null ? Collections.emptyList() : list;
    }
}
