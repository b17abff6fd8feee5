/*
 * Holds a dist/getDistributionInfo reply: group id and name, role, status, clients, build-disable
 * entries and the surround detail. Several getters return the same client list or field under the
 * names other callers use. Replies are compared through one joined text of chosen fields, so
 * equals and hashCode agree whatever the instance.
 */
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

    /**
     * A reply equal to the stored one changes nothing the handlers act on: region and serverZone,
     * which the 32769 handler copies in place, and the inherited fields are not compared.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof also accepts subclasses and rejects null.
        if (!(object instanceof GroupInfo)) {
            return false;
        }
        GroupInfo other = (GroupInfo) object;
        // Both texts are rebuilt on each call; a null groupId appends "null", so two replies with
        // null ids still match.
        return text().equals(other.text());
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so equal replies always hash alike.
        return text().hashCode();
    }

    private String text() {
        // Fields are joined with '|', values inside an entry with ','. Example: ids g1, name
        // Living, role server, status working, both flags false, no clients gives
        // "g1|Living|server|working|false|false" before the detail part.
        StringBuilder sb = new StringBuilder().append(groupId).append('|').append(groupName).append('|').append(role)
                .append('|').append(status).append('|').append(disklavierEnable).append('|').append(audioDropout);
        // List order counts: the same clients in another order make a different text, so the
        // replies compare unequal.
        for (ClientEntry client : clientList) {
            sb.append('|').append(client.ipAddress).append(',').append(client.dataType);
        }
        for (BuildDisableEntry entry : buildDisableList) {
            // Role and reasons are appended with no separator between them.
            sb.append('|').append(entry.role).append(entry.reasons);
        }
        sb.append('|').append(detail.b).append(',').append(detail.c).append(',').append(detail.d);
        for (SlaveInfo slave : detail.e) {
            sb.append('|').append(slave.role).append(',').append(slave.status).append(',').append(slave.ipAddress);
        }
        // A missing master adds nothing, so no field of a null master is read.
        if (detail.f != null) {
            sb.append('|').append(detail.f.role).append(',').append(detail.f.status).append(',').append(detail.f.ipAddress);
        }
        for (TagList entry : detail.g_3) {
            sb.append('|').append(entry.tag).append(entry.items);
        }
        return sb.toString();
    }
}
