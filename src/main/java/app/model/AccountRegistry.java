package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of netusb/getAccountStatus: one entry per streaming service.
 */
public class AccountRegistry extends ProgramBase {
    public final ArrayList<Account> accounts = new ArrayList<>();

    public final void addService(String name, boolean registered, String loginStatus, String username, String type, int trialTimeLeft) {
        Account account = new Account();
        account.name = name;
        account.registered = registered;
        account.loginStatus = loginStatus;
        account.username = username;
        account.type = type;
        account.trialTimeLeft = trialTimeLeft;
        accounts.add(account);
    }

    /** The entry of the service named name, or null when the reply does not list it. */
    public final Account getAccount(String name) {
        for (Account account : accounts) {
            if (account.name != null && account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** The account state of one service; name is the service id. */
    public static final class Account {
        public String name;
        public boolean registered;
        public String loginStatus;
        public String username;
        public String type;
        public int trialTimeLeft;
    }

    /** The demo's name for addService. */
    public final void addAccount(String name, boolean registered, String loginStatus, String username, String type, int trialTimeLeft) {
        addService(name, registered, loginStatus, username, type, trialTimeLeft);
    }
}
