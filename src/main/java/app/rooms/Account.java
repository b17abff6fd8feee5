/*
 * Talks to a remote account service and keeps the signed-in user's state. initNetwork builds a
 * NetworkProc and base URL, but only when supported is true. Until then sendRequest only logs, so
 * it must run first. The request methods send coded requests through sendRequest, and each reply
 * comes back through onResult, which fills the reply fields and writes login and registration
 * flags into the us_my_account.dat preferences. isLoggedIn, isUserRegistered and needsVersionCheck
 * read those flags back, so context must be set before any of them is called.
 */
package app.rooms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Message;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import app.alexa.NetworkProc;
import app.bundle.CrashlyticsSettings;
import app.model.AccountResponse;
import app.model.AssetInfo;
import app.model.DeviceListResponse;
import app.model.Record3;
import app.model.RegionInfo;
import app.model.RoomInfo;
import app.model.StatusInfo;
import app.reporting.LocationPrefs;
import app.ui.DiagnosticsDialog;
import app.ui.UserRegistrationDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Account implements ResultHandler.Receiver {
    /**
     * Set from each 131076 reply and cleared to null when that reply is not an AssetInfo;
     * getAccountInfo returns it.
     */
    public AssetInfo assetInfo;

    /**
     * Assigned only in initNetwork when supported is true; while it is null, sendRequest sends
     * nothing.
     */
    public String baseUrl;
    public MainActivity activity;
    /**
     * Handed to each NetworkProc that initNetwork creates.
     */
    public ResultHandler dialog;
    public AccountResponse playInfo;
    public StatusInfo statusInfo;
    public NetworkProc networkProc;
    /**
     * Gates initNetwork: when false, any existing processor is released and no new one is built.
     */
    public boolean supported;
    /**
     * Holds the 131074 reply, or null when that reply is not a Record3.
     */
    public Record3 deviceInfo;
    public Context context;
    /**
     * Stays null until a 131073 reply arrives, so isUsRegion returns false before then.
     */
    public RegionInfo regionInfo;

    /**
     * Queues the request code, body and base URL through enqueueCached. Failures never reach the
     * caller: a missing processor or URL, or any exception while queuing, is only logged together
     * with the request code.
     */
    public final void sendRequest(int requestType, String body) {
        NetworkProc networkProc = this.networkProc;
        if (networkProc != null && this.baseUrl != null) {
            try {
                String url = this.baseUrl;
                networkProc.enqueueCached(requestType, body, url);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("us myacc get Exception ");
                sb.append(requestType);
                LocationPrefs.checkLogMessage(sb.toString());
            }
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("us myacc get mNetworkProc null ");
            sb2.append(requestType);
            LocationPrefs.checkLogMessage(sb2.toString());
        }
    }

    /**
     * URL-encodes whichever of email and userId are non-null, turns them into a query string and
     * sends it with code 131074. When both are null, nothing is sent. For example, email "a b@c"
     * is encoded as "a+b%40c".
     */
    public final void requestUserInfo(String email, String userId) {
        String buildQueryString;
        if (email != null || userId != null) {
            String query = null;
            try {
                if (email != null && userId != null) {
                    buildQueryString = CrashlyticsSettings.buildQueryString("email", URLEncoder.encode(email, "UTF-8"), "userid", URLEncoder.encode(userId, "UTF-8"));
                } else if (email != null) {
                    buildQueryString = CrashlyticsSettings.buildQueryString("email", URLEncoder.encode(email, "UTF-8"));
                } else {
                    buildQueryString = CrashlyticsSettings.buildQueryString("userid", URLEncoder.encode(userId, "UTF-8"));
                }
                query = buildQueryString;
            } catch (UnsupportedEncodingException ignored) {
            }
            sendRequest(131074, query);
        }
    }

    /**
     * Can be called again, for example after supported changes; the previous processor is released
     * first so it is replaced rather than kept alongside a new one.
     */
    public final void initNetwork() {
        Context context = this.context;
        NetworkProc networkProc = this.networkProc;
        if (networkProc != null) {
            networkProc.release(false);
        }
        if (this.supported) {
            this.baseUrl = "https://www.accounts.example";
            this.networkProc = new NetworkProc(this.dialog);
            try {
                String packageName = context.getPackageName();
                // The user agent is "<app name>/<versionName> (Android)", so version 3.2 gives
                // "App/3.2 (Android)" for an app named App.
                this.networkProc.config.userAgent = context.getString(R.string.app_name) + "/" + context.getPackageManager().getPackageInfo(packageName, 128).versionName + " (Android)";
            } catch (PackageManager.NameNotFoundException ignored) {
                // If the package lookup fails, a fixed version 1.00 is used instead, so the user
                // agent is always set.
                this.networkProc.config.userAgent = context.getString(R.string.app_name) + "/1.00 (Android)";
            }
        }
    }

    /**
     * Returns true only for a US user who is not logged in, and then in one of two cases: the
     * stored last_checked_version differs from the installed version, or reminders are not "none"
     * and the last check is old enough. A failed package lookup gives false.
     */
    public final boolean needsVersionCheck() {
        Context context = this.context;
        if (isUsRegion() && !isLoggedIn()) {
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
                SharedPreferences sharedPreferences = context.getSharedPreferences("us_my_account.dat", 0);
                // If no version has been stored, equals(null) is false and the method returns
                // true.
                if (versionName.equals(sharedPreferences.getString("last_checked_version", null))) {
                    // Remind again after five days unless reminders were turned off
                    if (!"none".equals(sharedPreferences.getString("remind_flag", "default")) && System.currentTimeMillis() - sharedPreferences.getLong("last_checked_time", 0L) > 432000000L) {
                        return true;
                    }
                } else {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public final boolean isSupported() {
        return this.supported;
    }

    /** The account service can be used (isSupported). */
    public final boolean isAccountReady() {
        return isSupported();
    }

    /** A user is signed in (isLoggedIn). */
    public final boolean hasAccountSession() {
        return isLoggedIn();
    }

    /** The asset reply of the account (mcdId: the case number of submitted diagnostics). */
    public final AssetInfo getAccountInfo() {
        return assetInfo;
    }

    /**
     * Compares the country with "US" exactly, so the match is case-sensitive.
     */
    public final boolean isUsRegion() {
        RegionInfo regionInfo = this.regionInfo;
        if (regionInfo == null || !"US".equals(regionInfo.country)) {
            return false;
        }
        return true;
    }

    /**
     * Both a stored user_id and is_validated set to true are required; onResult writes the two
     * together after a successful 131078 reply.
     */
    public final boolean isLoggedIn() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("us_my_account.dat", 0);
        String string = sharedPreferences.getString("user_id", null);
        boolean validated = sharedPreferences.getBoolean("is_validated", false);
        if (string == null || !validated) {
            return false;
        }
        return true;
    }

    /**
     * Needs only a stored user_id, not the validated flag, and a non-empty list. It builds
     * {"userid", "callback":"", "data":[one object per non-null room]} and sends it with code
     * 131077.
     */
    public final void registerAssets(ArrayList<RoomInfo> arrayList) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("us_my_account.dat", 0);
        String string = sharedPreferences.getString("user_id", null);
        // A list made only of null rooms passes this check and sends an empty data array.
        if (string == null || arrayList.size() <= 0) {
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("userid", string);
            JSONArray assets = new JSONArray();
            Iterator<RoomInfo> it = arrayList.iterator();
            while (it.hasNext()) {
                RoomInfo next = it.next();
                if (next != null) {
                    // Here modelname is taken from modelInfo.tag and systemid from
                    // modelInfo.country.
                    String modelName = next.modelInfo.tag;
                    String systemId = next.modelInfo.country;
                    JSONObject asset = new JSONObject();
                    asset.put("mode", "");
                    asset.put("modelname", modelName);
                    asset.put("systemid", systemId);
                    asset.put("serialnumber", "");
                    assets.put(asset);
                }
            }
            request.put("callback", "");
            request.put("data", assets);
            String body = request.toString();
            StringBuilder sb = new StringBuilder();
            sb.append("US_MYACCOUNT_POST_MC_ASSET_REG ");
            sb.append(body);
            LocationPrefs.checkMessage(sb.toString());
            // The reply is handled by case 131077 in onResult, which sets is_registered.
            sendRequest(131077, body);
        } catch (JSONException ignored) {
        }
    }

    /** Registered: the devices were registered to the account (asset registration accepted). */
    public final boolean isUserRegistered() {
        return this.context.getSharedPreferences("us_my_account.dat", 0).getBoolean("is_registered", false);
    }

    /** The screen shown under tag, which takes the replies to its requests. */
    private Object shown(String tag) {
        // Returns null when no fragment carries the tag; activity must be set before any reply
        // arrives.
        return this.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Stores each account server reply: the country of the phone's IP (131073), the checked user
     * (131074), the assigned asset id (131076), the asset registration (131077) and the account
     * validation (131078). A validated user is kept in us_my_account.dat; the account screen and
     * the diagnostics screen then show the reply (a failed request as null).
     */
    @Override
    public final void onResult(Message msg) {
        Object obj = msg.obj;
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("us_my_account.dat", 0);
        // Requests and replies share the same codes, so each case matches the code that
        // sendRequest was given.
        switch (ResultHandler.commandOf(msg)) {
            case 131073:
                if (obj instanceof RegionInfo) {
                    this.regionInfo = (RegionInfo) obj;
                }
                break;
            case 131074:
                // A reply that is not a Record3, such as a failed request, clears deviceInfo
                // before the screen is told, so the screen reads null.
                this.deviceInfo = obj instanceof Record3 ? (Record3) obj : null;
                // The instanceof check also covers the case where no screen is shown.
                if (shown("UserRegistrationUsMyAccountFragment") instanceof UserRegistrationDialogFragment) {
                    ((UserRegistrationDialogFragment) shown("UserRegistrationUsMyAccountFragment")).handleCheckEmailResult();
                }
                break;
            case 131076:
                this.assetInfo = obj instanceof AssetInfo ? (AssetInfo) obj : null;
                if (shown("DiagnosticsFragment") instanceof DiagnosticsDialog) {
                    ((DiagnosticsDialog) shown("DiagnosticsFragment")).showCaseNumber();
                }
                break;
            case 131077:
                if (obj instanceof DeviceListResponse) {
                    // Only a status of "ok" stores true; any other status stores false. A reply of
                    // another type leaves the stored flag unchanged.
                    sharedPreferences.edit().putBoolean("is_registered", "ok".equals(((DeviceListResponse) obj).status)).apply();
                }
                break;
            case 131078:
                this.playInfo = obj instanceof AccountResponse ? (AccountResponse) obj : null;
                // A failed sign-in does not clear a login that was stored earlier; the flags are
                // only ever set here.
                if (this.playInfo != null && "ok".equals(this.playInfo.status) && this.playInfo.userid != null) {
                    sharedPreferences.edit().putString("user_id", this.playInfo.userid).putBoolean("is_validated", true).apply();
                }
                // The screen is notified whatever the outcome, and reads playInfo to tell success
                // from failure.
                if (shown("UserRegistrationUsMyAccountFragment") instanceof UserRegistrationDialogFragment) {
                    ((UserRegistrationDialogFragment) shown("UserRegistrationUsMyAccountFragment")).handleSignInResult();
                }
                break;
            default:
                break;
        }
    }
}
