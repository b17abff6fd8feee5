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

        // The names the account screens use.

        public final String getServiceId() {
            return name;
        }

        /** The plan (type): formal, trial, expired, unpaid ... */
        public final String getPlan() {
            return type;
        }

        public final String getSubscription() {
            return type;
        }

        /** The text shown for a registered account: its username. */
        public final String getStatusText() {
            return username;
        }

        /** The trial time left (-1 expired, -2 still connecting). */
        public final int getTrialTime() {
            return trialTimeLeft;
        }

        public final int getTrialDaysLeft() {
            return trialTimeLeft;
        }

        /** The account is registered on the device (it may still be logged out, see getStatus). */
        public final boolean isLoggedIn() {
            return registered;
        }

        /** The login status: logged_in, logged_out ... */
        public final String getStatus() {
            return loginStatus;
        }
    }

    /** The demo's name for addService. */
    public final void addAccount(String name, boolean registered, String loginStatus, String username, String type, int trialTimeLeft) {
        addService(name, registered, loginStatus, username, type, trialTimeLeft);
    }
}
