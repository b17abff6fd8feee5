/*
 * Passes each report message straight to the AppConfig it was built with, holding it as its
 * ContextType.
 */
package app.rooms;

import app.config.AppConfig;
import app.core.ContextType;

public final class ReportListener {
    public final ContextType contextType;

    public ReportListener(AppConfig appConfig) {
        this.contextType = appConfig;
    }

    public final void report(String message) {
        this.contextType.record(message);
    }
}
