/*
 * Carries two plain boolean flags of the analytics status reply.
 */
package app.model;

/**
 * Reply of system/getAnalyticsStatus.
 */
public class AnalyticsSettings extends ProgramBase {
    public boolean confirmed;
    public boolean sendPermission;
}
