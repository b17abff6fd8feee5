package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the network tree info read.
 */
public class MeshInfo extends ProgramBase {
    public String mode;
    public int ownMacIdx;
    public int hopNum;
    public ArrayList<MacAddressInfo> macAddressList = new ArrayList<>();
    public ArrayList<ApEntry> apList = new ArrayList<>();

    /** The saved access points (apList), as the setup wizard reads them. */
    public final ArrayList<ApEntry> getApEntries() {
        return apList;
    }

    public final ArrayList<MacAddressInfo> getMacList() {
        return macAddressList;
    }
}
