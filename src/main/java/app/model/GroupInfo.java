package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of dist/getDistributionInfo.
 */
public class GroupInfo extends ProgramBase {
    public String groupId;
    public String groupName;
    public String role;
    public String status;
    public String serverZone;
    public final ArrayList<ClientEntry> clientList = new ArrayList<>();
    public boolean disklavierEnable;
    public final ArrayList<BuildDisableEntry> buildDisableList = new ArrayList<>();
    public boolean audioDropout;
    public final McSurroundInfo detail = new McSurroundInfo();

    /** The clients (the demo's name for clientList). */
    public final ArrayList<ClientEntry> getClients() {
        return clientList;
    }

    // The names RoomInfo uses.

    public final ArrayList<ClientEntry> getSlaves() {
        return clientList;
    }

    public final String getGroupRole() {
        return role;
    }

    public final String getParentUdn() {
        return serverZone;
    }

    public final ArrayList<ClientEntry> getMembers() {
        return clientList;
    }
}
