package app.model;

/**
 * Reply of the cloud account check: status, result and the user id.
 */
public class AccountResponse extends ProgramBase {
    public String status;
    public String result;
    public String userid;
}
