package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of netusb/getServiceInfo with type account_list: the accounts of one streaming service.
 */
public class AccountListResponse extends ProgramBase {
    public ArrayList<Option> accounts = new ArrayList<>();

    /** The accounts under the reply's key (account_list). */
    public final ArrayList<Option> getAccount_list() {
        return accounts;
    }
}
