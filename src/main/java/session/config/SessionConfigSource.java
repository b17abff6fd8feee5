package session.config;

import app.context.ContextHolder;
import app.time.Duration;

// Each getter returns null when the value is not configured.
public interface SessionConfigSource {

    Duration getRestartTimeout();

    Boolean isSessionEnabled();

    Double getSamplingRate();

    /**
     * Suspend-style call: the continuation receives the result if the fetch suspends.
     */
    Object fetchConfigs(
            final ContextHolder continuation);

}
