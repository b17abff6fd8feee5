/*
 * Pages through and searches a list held by a networked device zone. fetch creates the NetworkProc
 * client, and replies come back through the ResultHandler into onResult, which stores each page in
 * program and reports to listener. requestList keeps a short queue of page start indexes in
 * pendingIndexes and sends one page request at a time, with searching marking a request in flight.
 * onResult calls requestList(-1, false) after each page reply to clear that flag and send the next
 * page. The control, list-control and search methods send uncached requests whose successful
 * replies make onResult ask for the list again. Every sender returns early while client is null,
 * so fetch must run again after cancelSearch.
 */
package app.rooms;

import android.os.Handler;
import android.os.Message;

import app.alexa.NetworkProc;
import app.bundle.CrashlyticsSettings;
import app.discovery.DeviceInfo;
import app.model.ProgramBase;
import app.model.ProgramInfo;
import app.model.TrackEntry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchController implements ResultHandler.Receiver {

    public static final HashMap CACHE = new HashMap<>();
    /**
     * The last page received by onResult, replaced by each successful page reply.
     */
    public ProgramInfo program;
    public DeviceInfo device;
    public String input;
    public int zone;
    public NetworkProc client;
    public NetworkCallback callback;
    /** Not read here; kept for the screen that shows the list. */
    public Object panel;
    public Handler handler;
    public boolean pending;
    /**
     * True while a page request is out. requestList sends nothing new until a page reply, or a
     * call with enqueue false, clears it.
     */
    public boolean searching;
    /**
     * The list that page and list-control requests name. search sets it for each list id it
     * handles, and sendListControl puts it back to "main" when auto-complete ends.
     */
    public String listId = "main";
    /**
     * When -1, page requests leave out target_index. Any other value is sent as target_index with
     * every page request.
     */
    public int targetIndex = -1;
    /**
     * Page start indexes still to request, newest last. -1 asks for a page with no index
     * parameter.
     */
    public final LinkedList pendingIndexes = new LinkedList<>();
    public final boolean enabled;
    public final androidx.activity.e_2 hideRunnable;
    /** The handler NetworkProc results come back on; they arrive in onResult. */
    public final ResultHandler dropdown;
    /** The screen showing the list (BrowseFragment, AddToPlaylistFragment). */
    public ControlListener listener;

    public SearchController() {
        enabled = true;
        hideRunnable = new androidx.activity.e_2(24, this);
        dropdown = new ResultHandler(this);
    }

    /**
     * Maps the default locale's language to one of the codes sent as lang. For example, a German
     * default locale gives "de", and a Portuguese one gives "en".
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        Checks.checkNotNullExpressionValue(language, "getDefault().language");
        Locale locale = Locale.ENGLISH;
        Checks.checkNotNullExpressionValue(locale, "ENGLISH");
        // Lower-casing with the English locale keeps locale-specific case rules out of the
        // comparison.
        String lower = language.toLowerCase(locale);
        Checks.checkNotNullExpressionValue(lower, "this as java.lang.String).toLowerCase(locale)");
        // Languages without their own list content fall back to English
        if (Checks.areEqual("ja", lower)) {
            return "ja";
        } else if (Checks.areEqual("de", lower)) {
            return "de";
        } else if (Checks.areEqual("fr", lower)) {
            return "fr";
        } else if (Checks.areEqual("es", lower)) {
            return "es";
        } else if (Checks.areEqual("ru", lower)) {
            return "ru";
        } else if (Checks.areEqual("zh", lower)) {
            return "zh";
        } else if (Checks.areEqual("it", lower)) {
            return "it";
        }
        return "en";
    }

    /**
     * Adds index i to the queue when enqueue is true, or ends the current request when it is
     * false, and then sends the newest queued page if none is out. -1 is queued only when the
     * queue is empty, so an index that is already waiting is not joined by a plain refresh.
     */
    public final void requestList(int i, final boolean enqueue) {
        LinkedList linkedList = this.pendingIndexes;
        if (enqueue) {
            if (linkedList.size() <= 0 || i != -1) {
                // Requests are aligned to pages of 8 entries; only the two most recent are kept
                if (i != -1) {
                    // For example, i = 21 becomes 16 and i = 8 stays 8.
                    i -= i % 8;
                }
                if (!linkedList.contains(Integer.valueOf(i))) {
                    int size = linkedList.size();
                    linkedList.add(Integer.valueOf(i));
                    // For example, a queue of [0, 8] given 16 becomes [0, 8, 16], and the oldest
                    // entry is then dropped, leaving [8, 16].
                    if (size >= 2) {
                        linkedList.remove(0);
                    }
                }
            }
        } else {
            this.searching = false;
        }
        if (!this.searching && linkedList.size() > 0) {
            this.searching = true;
            // The newest request is served first. With [8, 16], the page at 16 goes out and 8
            // waits for the next reply.
            Integer num = (Integer) linkedList.pollLast();
            NetworkProc netQueue = this.client;
            // With no client, the queue is emptied and searching is reset, so a later fetch starts
            // from a clean state.
            if (netQueue == null) {
                this.searching = false;
                linkedList.clear();
                return;
            }
            DeviceInfo deviceInfo = this.device;
            Checks.checkNotNull(deviceInfo);
            String controlUrl = deviceInfo.getControlUrl();
            int i2 = this.zone;
            String str = this.listId;
            Checks.checkNotNullExpressionValue(num, "targetIndex");
            int intValue = num;
            String params;
            if (intValue == -1) {
                int target = this.targetIndex;
                String inputText = this.input;
                String lang = getLanguageCode();
                // Every page asks for 8 entries in the current language. Only the -1 case omits
                // index, and target_index is added only when targetIndex is set.
                params = target != -1
                        ? CrashlyticsSettings.buildQueryString("list_id", str, "input", inputText, "size", "8", "lang", lang,
                        "target_index", String.valueOf(this.targetIndex))
                        : CrashlyticsSettings.buildQueryString("list_id", str, "input", inputText, "size", "8", "lang", lang);
            } else {
                int start = intValue - intValue % 8;
                int target = this.targetIndex;
                String inputText = this.input;
                String startText = String.valueOf(start);
                String lang = getLanguageCode();
                params = target != -1
                        ? CrashlyticsSettings.buildQueryString("list_id", str, "input", inputText, "index", startText, "size", "8",
                        "lang", lang, "target_index", String.valueOf(this.targetIndex))
                        : CrashlyticsSettings.buildQueryString("list_id", str, "input", inputText, "index", startText, "size", "8",
                        "lang", lang);
            }
            // onResult matches command 20487 as a page reply, and only that branch clears
            // searching.
            netQueue.enqueue(controlUrl, true, 33574919, 20487, i2, params);
        }
    }

    /**
     * Builds the query for a control command. Zones 0 to 3 map to main, zone2, zone3 and zone4,
     * and any other zone maps to main.
     */
    public final String buildControlParams(int i, String str) {
        String k;
        switch (this.zone) {
            case 0:
                k = "main";
                break;
            case 1:
                k = "zone2";
                break;
            case 2:
                k = "zone3";
                break;
            case 3:
                k = "zone4";
                break;
            default:
                k = "main";
                break;
        }
        // With i = -1 no index is sent. Otherwise, for example, zone 1 with i = 5 and str "select"
        // gives type=select, index=5 and zone=zone2.
        return i == -1 ? CrashlyticsSettings.buildQueryString("type", str, "zone", k) : CrashlyticsSettings.buildQueryString("type", str, "index", String.valueOf(i), "zone", k);
    }

    /**
     * Sends a control command for entry i. On success, onResult reports "play" through
     * onDisconnect and asks for the list again for every other type.
     */
    public final void sendControl(final int i, final String str) {
        if (this.client == null) {
            return;
        }
        if (Checks.areEqual("select", str)) {
            // After a select, queued page indexes belong to the old list, so they are dropped.
            this.pendingIndexes.clear();
        }
        NetworkProc networkProc = this.client;
        Checks.checkNotNull(networkProc);
        DeviceInfo deviceInfo = this.device;
        Checks.checkNotNull(deviceInfo);
        networkProc.enqueueUncached(deviceInfo.getControlUrl(), 20488, this.zone, this.buildControlParams(i, str));
    }

    /**
     * Sends a list-management command of type str. onResult handles its reply under command 20495.
     */
    public final void sendListControl(final int i, final String str) {
        if (this.client == null) {
            return;
        }
        String k;
        switch (this.zone) {
            case 1:
                k = "zone2";
                break;
            case 2:
                k = "zone3";
                break;
            case 3:
                k = "zone4";
                break;
            default:
                k = "main";
                break;
        }
        if (Checks.areEqual("end_auto_complete", str)) {
            // Ending auto-complete is sent only while the auto-complete list is current. Otherwise
            // the call does nothing.
            if (Checks.areEqual("auto_complete", this.listId)) {
                String params = CrashlyticsSettings.buildQueryString("list_id", "auto_complete", "type", str, "timeout", "60000", "zone", k);
                final NetworkProc client = this.client;
                Checks.checkNotNull(client);
                final DeviceInfo deviceInfo = this.device;
                Checks.checkNotNull(deviceInfo);
                client.enqueueUncached(deviceInfo.getControlUrl(), 20495, this.zone, params);
                this.listId = "main";
            }
        } else {
            // Every other type acts on entry i of the current list, with a 60000 timeout
            // parameter.
            String params = CrashlyticsSettings.buildQueryString("list_id", this.listId, "type", str, "index", String.valueOf(i), "timeout", "60000", "zone", k);
            final NetworkProc client = this.client;
            Checks.checkNotNull(client);
            final DeviceInfo deviceInfo = this.device;
            Checks.checkNotNull(deviceInfo);
            client.enqueueUncached(deviceInfo.getControlUrl(), 20495, this.zone, params);
        }
    }

    /**
     * Sends a JSON search with list_id and string, adding index only for the main list. Each
     * handled list id uses its own command, and an unknown list id sends nothing and leaves listId
     * as it was. If building the JSON throws, the exception is caught and nothing is sent.
     */
    public final void search(final int i, final String str2, final String str3) {
        if (this.client == null) {
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list_id", str2);
            jsonObject.put("string", str3);
            if (Checks.areEqual("main", str2)) {
                jsonObject.put("index", Integer.valueOf(i));
            }
            final String body = jsonObject.toString();
            if (Checks.areEqual("main", str2)) {
                this.listId = str2;
                final NetworkProc client = this.client;
                Checks.checkNotNull(client);
                final DeviceInfo deviceInfo = this.device;
                Checks.checkNotNull(deviceInfo);
                client.enqueueUncached(deviceInfo.getControlUrl(), 20498, this.zone, body);
            } else if (Checks.areEqual("auto_complete", str2)) {
                this.listId = str2;
                final NetworkProc client2 = this.client;
                Checks.checkNotNull(client2);
                final DeviceInfo deviceInfo = this.device;
                Checks.checkNotNull(deviceInfo);
                client2.enqueueUncached(deviceInfo.getControlUrl(), 20499, this.zone, body);
            } else if (Checks.areEqual("search_artist", str2)) {
                // Any auto-complete session is ended first, while listId still says
                // "auto_complete", before listId is switched.
                this.sendListControl(0, "end_auto_complete");
                this.listId = str2;
                final NetworkProc client3 = this.client;
                Checks.checkNotNull(client3);
                final DeviceInfo deviceInfo = this.device;
                Checks.checkNotNull(deviceInfo);
                client3.enqueueUncached(deviceInfo.getControlUrl(), 20500, this.zone, body);
            } else if (Checks.areEqual("search_track", str2)) {
                this.sendListControl(0, "end_auto_complete");
                this.listId = str2;
                final NetworkProc client4 = this.client;
                Checks.checkNotNull(client4);
                final DeviceInfo deviceInfo = this.device;
                Checks.checkNotNull(deviceInfo);
                client4.enqueueUncached(deviceInfo.getControlUrl(), 20501, this.zone, body);
            }
        } catch (final JSONException ex) {}
    }

    /**
     * Sends str unchanged as the request body. A successful reply makes onResult request the page
     * at index 0.
     */
    public final void sendRequest(final String str) {
        final NetworkProc client = this.client;
        if (client == null) {
            return;
        }
        final DeviceInfo deviceInfo = this.device;
        Checks.checkNotNull(deviceInfo);
        client.enqueueUncached(deviceInfo.getControlUrl(), 20497, this.zone, str);
    }

    /**
     * Stops browsing: it removes the posted runnable and releases the client, passing z through.
     * The queue and the searching flag are reset only when a client existed.
     */
    public final void cancelSearch(final boolean z) {
        this.pending = false;
        final Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.hideRunnable);
        }
        NetworkProc networkProc = this.client;
        if (networkProc != null) {
            networkProc.release(z);
            this.client = null;
            this.searching = false;
            this.pendingIndexes.clear();
        }
    }

    /**
     * Starts browsing the current device, zone and input: the client is made on first use, and
     * hideRunnable, posted on handler, asks for the list and keeps it up to date while pending is
     * set.
     */
    public final void fetch() {
        if (this.client == null) {
            this.client = new NetworkProc(this.dropdown);
            this.client.config.setReadTimeout(30000);
        }
        this.pending = true;
        if (this.handler == null) {
            // The handler is bound to the main looper, so the posted runnable runs on the UI
            // thread.
            this.handler = new Handler(android.os.Looper.getMainLooper());
        }
        this.handler.post(this.hideRunnable);
    }

    /**
     * The results of the requests sent here. A page of the list (getListInfo) becomes program and
     * is reported with onConnect, then the next queued page goes out. After a list control the new
     * list is asked for, except after play, which is reported with onDisconnect; a search also
     * asks for its list. A list management result is reported with onPowerChanged (true for an
     * add), and a description with onStateUpdate. A failure reports onError with the device's
     * response code, or with the negative transport error or HTTP status.
     */
    @Override
    public final void onResult(Message msg) {
        int command = ResultHandler.commandOf(msg);
        ProgramBase reply = msg.obj instanceof ProgramBase ? (ProgramBase) msg.obj : null;
        // A nonzero arg2 takes precedence over the reply's own responseCode. A message without a
        // ProgramBase reply counts as ERR_INVALID_PARAM.
        int code = msg.arg2 != 0 ? msg.arg2 : (reply == null ? NetworkProc.ERR_INVALID_PARAM : reply.responseCode);
        // The request's type is read back from the key_leafvalue extra, and the branches below use
        // it to tell commands that share one command number apart.
        String type = typeOf(msg.getData().getString("key_leafvalue"));
        ControlListener target = this.listener;
        if (command == 20487) {
            // A page is kept only if it succeeded and is a ProgramInfo. Any other reply reports
            // its code, including 0 for a successful reply of another class.
            if (code == 0 && reply instanceof ProgramInfo) {
                this.program = (ProgramInfo) reply;
                if (target != null) {
                    target.onConnect();
                }
            } else if (target != null) {
                target.onError(code);
            }
            // The answered request is done; the next queued page (if any) goes out.
            requestList(-1, false);
            return;
        }
        if (code != 0) {
            // Failures to end auto-complete are not shown to the listener.
            if (target != null && !"end_auto_complete".equals(type)) {
                target.onError(code);
            }
            return;
        }
        switch (command) {
            case 20488:
                if ("play".equals(type)) {
                    if (target != null) {
                        target.onDisconnect();
                    }
                } else {
                    requestList(-1, true);
                }
                return;
            case 20495:
                if ("add_channel".equals(type) || "play_now".equals(type)) {
                    if (target != null) {
                        target.onDisconnect();
                    }
                } else if (type != null && !"end_auto_complete".equals(type)) {
                    // For example, "add_favorite" reports true, "remove_item" and "delete_item"
                    // report false, and any other type only refreshes the list.
                    if (target != null && (type.startsWith("add") || type.startsWith("remove") || type.startsWith("delete"))) {
                        target.onPowerChanged(type.startsWith("add"));
                    }
                    requestList(-1, true);
                }
                return;
            case 20497:
            case 20498:
            case 20499:
            case 20500:
            case 20501:
                // A new search result is shown from its first page, index 0.
                requestList(0, true);
                return;
            case 20527:
                if (target != null) {
                    target.onStateUpdate(reply instanceof TrackEntry ? (TrackEntry) reply : null);
                }
                return;
            default:
        }
    }

    /** The value of type in a request's parameters, or null. */
    private static String typeOf(String params) {
        if (params == null) {
            return null;
        }
        int start = params.indexOf("type=");
        if (start < 0) {
            return null;
        }
        // For example, "list_id=main&type=select&index=3" gives "select", and "type=play" with no
        // following & gives "play". 5 is the length of "type=".
        start += 5;
        int end = params.indexOf('&', start);
        return end < 0 ? params.substring(start) : params.substring(start, end);
    }
}
