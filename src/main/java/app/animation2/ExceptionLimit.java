package app.animation2;

/**
 * The session part of the crash-report settings: how many custom exception events one session may
 * record ("max_custom_exception_events").
 */
public final class ExceptionLimit {
    public final int maxCustomExceptionEvents;

    public ExceptionLimit(int maxCustomExceptionEvents) {
        this.maxCustomExceptionEvents = maxCustomExceptionEvents;
    }
}
