/*
 * Plain fields copied from the ccs status reply, with no accessors or logic, so readers use the
 * fields directly.
 */
package app.model;

/**
 * Reply of ccs/getStatus.
 */
public class CcsStatus extends ProgramBase {
    public String version;
    public boolean start;
    public int clientState;
    public boolean pingOutstanding;
    public int keepalive;
    public String id;
    public String connection;
    public String uid;
    public String certDate;
    public String rootTopic;
}
