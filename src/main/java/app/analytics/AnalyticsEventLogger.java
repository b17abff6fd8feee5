/*
 * Sends one "_ae" event through the analytics connector and blocks the caller until the analytics
 * listener echoes an "_ae" event back or a timeout passes. logEventAndWait arms a one-count latch
 * in pendingLatch, and onEvent counts it down. pendingLatch is the only state the two share. The
 * fields are typed Object and cast where they are used, so what each one holds depends on the
 * constructor. The first constructor supplies the connector and the TimeUnit that logEventAndWait
 * uses; the second supplies the UUID generator that generateId uses.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import app.crashlog.Logger2;
import app.devices.DeviceConfigLoader;
import app.devices.UuidGenerator;
import app.functions.UuidSupplier;
import app.measurement.AnalyticsConnector;
import app.rooms.Checks;
import app.text.StringUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AnalyticsEventLogger implements EventLogger, AnalyticsListener {
    /**
     * Non-null only while logEventAndWait is waiting; onEvent ignores every event whenever it is
     * null.
     */
    public Object pendingLatch;

    public final Object analyticsConnector;

    public final Object uuidSource;

    public final Object lock;

    public int timeoutMillis;

    public boolean callbackReceived = false;

    public AnalyticsEventLogger(AnalyticsConnector analyticsConnector, TimeUnit timeUnit) {
        this.lock = new Object();
        this.callbackReceived = false;
        this.analyticsConnector = analyticsConnector;
        // With TimeUnit.MILLISECONDS the wait in logEventAndWait lasts at most 500 ms.
        this.timeoutMillis = 500;
        this.uuidSource = timeUnit;
    }

    @Override
    public final void onEvent(Bundle bundle, String str) {
        CountDownLatch countDownLatch = (CountDownLatch) this.pendingLatch;
        if (countDownLatch == null) {
            return;
        }
        if ("_ae".equals(str)) {
            countDownLatch.countDown();
        }
    }

    public AnalyticsEventLogger(boolean callbackReceived, DeviceConfigLoader analyticsConnector) {
        UuidGenerator generator = UuidGenerator.INSTANCE;
        this.callbackReceived = callbackReceived;
        this.analyticsConnector = analyticsConnector;
        uuidSource = generator;
        lock = generateId();
        // A timeout of -1 would make CountDownLatch.await return at once without waiting.
        timeoutMillis = -1;
    }

    /**
     * Requires uuidSource to be a UuidSupplier, as the second constructor sets it; e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes the 32-character
     * 123e4567e89b12d3a456426614174000.
     */
    public final String generateId() {
        String s = ((UUID) ((UuidSupplier) uuidSource).get()).toString();
        Checks.checkNotNullExpressionValue(s, "uuidGenerator().toString()");
        s = StringUtils.replace(s, "-", "", false);
        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        s = s.toLowerCase(locale);
        Checks.checkNotNullExpressionValue(s, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        return s;
    }

    @Override
    public final void logEventAndWait(Bundle bundle) {
        synchronized (lock) {
            Logger2.INSTANCE.info("Logging event _ae to Firebase Analytics with params " + bundle);
            // The latch is armed before logEvent so that a callback arriving during that call
            // still counts it down.
            pendingLatch = new CountDownLatch(1);
            callbackReceived = false;
            ((AnalyticsConnector) analyticsConnector).logEvent(bundle);
            Logger2.INSTANCE.info("Awaiting app exception callback from Analytics...");
            try {
                if (((CountDownLatch) pendingLatch).await(timeoutMillis, (TimeUnit) uuidSource)) {
                    callbackReceived = true;
                    Logger2.INSTANCE.info("App exception callback received from Analytics listener.");
                } else {
                    Logger2.INSTANCE.warn("Timeout exceeded while awaiting app exception callback from Analytics listener.", null);
                }
            } catch (InterruptedException e) {
                Log.e("FirebaseCrashlytics", "Interrupted while awaiting app exception callback from Analytics listener.", null);
            }
            // Cleared so that events arriving after the wait are ignored; on interruption
            // callbackReceived stays false.
            pendingLatch = null;
        }
    }
}
