package app.model;

/**
 * A cloud reply that carries only a status.
 */
public class StatusInfo extends ProgramBase {
    public String status;
}
