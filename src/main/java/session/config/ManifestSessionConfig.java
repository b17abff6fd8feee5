/*
 * Reads session settings from the application's manifest meta-data bundle, which is loaded once in
 * the constructor. Each getter returns its value only when the matching firebase_sessions key is
 * present, and null otherwise. The restart timeout is read as whole seconds and turned into a
 * Duration. fetchConfigs does no work and returns Unit at once.
 */
package session.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.BaseBundle;
import android.os.Bundle;

import app.context.ContextHolder;
import app.lang.Unit;
import app.reporting.LocationPrefs;
import app.time.Duration;
import app.time.DurationUnit;

public final class ManifestSessionConfig implements SessionConfigSource {
    public final Bundle metaData;

    public ManifestSessionConfig(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            Bundle bundle = applicationInfo.metaData;
            // A missing bundle becomes Bundle.EMPTY, so the getters can call containsKey without
            // null checks.
            metaData = bundle == null ? Bundle.EMPTY : bundle;
        } catch (Throwable th) {
            // Any failure, including a failed package lookup, is rethrown unchanged rather than
            // wrapped.
            throw rethrow(th);
        }
    }

    @Override
    public final Duration getRestartTimeout() {
        Duration RestartTimeout = null;
        BaseBundle bundle = this.metaData;
        if (bundle.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The stored int is taken as seconds; for example, a stored value of 1800 becomes a
            // Duration of 1800 seconds.
            long timeout = LocationPrefs.toDurationFromUnit(bundle.getInt("firebase_sessions_sessions_restart_timeout"), DurationUnit.SECONDS);
            RestartTimeout = new Duration(timeout);
        }
        return RestartTimeout;
    }

    @Override
    public final Boolean isSessionEnabled() {
        BaseBundle bundle = this.metaData;
        Boolean enabled = null;
        if (bundle.containsKey("firebase_sessions_enabled")) {
            // containsKey is checked first because getBoolean returns false for a missing key,
            // which could not be told apart from an explicit false.
            enabled = Boolean.valueOf(bundle.getBoolean("firebase_sessions_enabled"));
        }
        return enabled;
    }

    @Override
    public final Double getSamplingRate() {
        Double samplingRate = null;
        BaseBundle bundle = this.metaData;
        if (bundle.containsKey("firebase_sessions_sampling_rate")) {
            samplingRate = Double.valueOf(bundle.getDouble("firebase_sessions_sampling_rate"));
        }
        return samplingRate;
    }

    @Override
    public final Object fetchConfigs(
            final ContextHolder continuation) {
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
