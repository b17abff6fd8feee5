package androidx.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout$LayoutParams;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.w_2;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.r_2;
import com.airbnb.lottie.t_2;
import com.airbnb.lottie.u_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.n9;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.play.core.assetpacks.n1_2;
import com.google.android.play.core.assetpacks.o_2;
import com.google.android.play.core.assetpacks.s_2;
import com.google.android.play.core.assetpacks.t1_2;
import com.google.android.play.core.assetpacks.v_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;
import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

import binding.MainBinding;
import app.broadcast.BroadcastRegistration;
import app.dmc.CallbackStub;
import app.oblanex.CompatHelper;
import debug.DebugLog;
import app.discovery.DeviceInfo;
import app.http.CallbackTask;
import app.http.DlnaRendererController;
import app.http.MediaRequestHandler;
import app.http.TrackInfo;
import drag.DragHelper;
import drawable.FadingDrawableContainer;
import drawer.DrawerDragCallback;
import fragment.RoomListFragment;
import helper.ViewTarget;
import listeners.ListenerHolder;
import logging.Logs;
import measurement.ActivityTracker;
import app.analytics2.AnalyticsHelper;
import measurement.BackgroundTask;
import measurement.EventLogger;
import measurement.MeasurementFlags;
import measurement.MeasurementLog;
import measurement.MeasurementPrefs;
import measurement.MeasurementService;
import measurement.SessionTimer;
import model.RoomItem;
import app.alexa.NetworkProc;
import app.parser.ResponseParser;
import app.reporting.LocationPrefs;
import app.bundle.ScopedProvider;
import app.rooms.Checks;
import app.rooms.ConnectionListener;
import app.rooms.DeviceController;
import app.rooms.DistributionManager;
import app.rooms.SearchController;
import app.rooms.VolumeController;
import app.rooms.WirelessSetupManager;
import app.session.SessionController;
import sheet.UdpListener;
import app.cynenex.SplitStorageHolder;
import store.RegistrationStore;
import store.StoreInit;
import tasks.ListenerCall;
import tasks.ListenerQueue;
import tasks.TaskListener;
import text.StringUtils;
import view.TaskHandle;
import view.ViewAnimationCompat;
import view.ViewRegistry;
import app.bralavio.QueuedCommand;
import app.bralavio.BralavioController;
import app.bralavio.BralavioStationInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs one of several small tasks, selected by {@code kind}, against {@code target}.
 */
public final class e_2 implements Runnable {
    /**
     * Selects the branch run() takes. Values 0 to 28 have their own cases, and any other value
     * runs the DLNA queue loop. target must be of the type that branch casts to, or run() throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    /**
     * No checks here; matching kind to target is up to the caller.
     */
    public e_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void drainPendingState() {
        Object liveValue_2;
        // f is read and reset to w_2.k in one step under lock a. Each stored value is therefore
        // handed on at most once by this method. i is called after the lock is released, so a
        // value stored meanwhile waits for a later run.
        synchronized (((w_2) this.target).a) {
            liveValue_2 = ((w_2) this.target).f;
            ((w_2) this.target).f = w_2.k;
        }
        ((w_2) this.target).i(liveValue_2);
    }

    private void notifyListeners() {
        // With no d set, this run does nothing.
        if (((u_2) this.target).d == null) {
            return;
        }
        t_2 v4Holder_2 = ((u_2) this.target).d;
        Object directV4Value_2 = v4Holder_2.a;
        if (directV4Value_2 != null) {
            Object listenerMutex_2 = (u_2) this.target;
            synchronized (listenerMutex_2) {
                // The listener list is copied before iterating. Listeners that add or remove
                // entries during the callback then cannot break the loop. The callbacks still run
                // while the target's monitor is held.
                Iterator<r_2> listenerIterator_2 = new ArrayList(((u_2) this.target).a).iterator();
                while (listenerIterator_2.hasNext()) {
                    ((r_2) listenerIterator_2.next()).a(directV4Value_2);
                }
            }
            return;
        }
        // The two paths are exclusive: a non-null d.a goes to the listeners, and only a null d.a
        // sends d.b to u_2.a.
        u_2.a((u_2) this.target, v4Holder_2.b);
    }

    private void stopCurrentWork() {
        synchronized (((ListenerCall) this.target).lock) {
            TaskListener currentTaskV4_2 = (TaskListener) ((ListenerCall) this.target).listener;
            // onComplete is called while holding lock, so the listener cannot change between the
            // null check and the call.
            if (currentTaskV4_2 != null) {
                currentTaskV4_2.onComplete();
            }
        }
    }

    private void enableSharedInstance() {
        Context storageContext_2 = (Context) this.target;
        BroadcastRegistration observerV4_2;
        synchronized (RegistrationStore.class) {
            if (RegistrationStore.instance == null) {
                StoreInit reporterBridge_2 = StoreInit.INSTANCE;
                RegistrationStore.instance = new RegistrationStore(storageContext_2);
            }
            observerV4_2 = RegistrationStore.instance;
        }
        observerV4_2.setEnabled(true);
    }

    private void processBralavioQueue() {
        QueuedCommand bralavioCommand_2;
        // The loop runs until released is set. The queue size is checked outside queueLock, while
        // the head is taken and removed under it.
        while (!((BralavioController) this.target).released) {
            if (((BralavioController) this.target).queue.size() == 0) {
                // With an empty queue the worker marks itself waiting and blocks in
                // awaitConnectionThread until woken.
                BralavioController.log.info("thread wait");
                ((BralavioController) this.target).waiting = true;
                BralavioController.awaitConnectionThread((BralavioController) this.target);
            } else {
                DebugLog bralavioLogV4_2 = BralavioController.log;
                bralavioLogV4_2.info("thread run");
                ((BralavioController) this.target).waiting = false;
                synchronized (((BralavioController) this.target).queueLock) {
                    // The head is removed before the request is made. A command is consumed even
                    // when its request fails.
                    bralavioCommand_2 = (QueuedCommand) ((BralavioController) this.target).queue.get(0);
                    ((BralavioController) this.target).queue.remove(0);
                }
                // Null entries in the queue are skipped without sending any reply.
                if (bralavioCommand_2 == null) {
                    continue;
                }
                HttpURLConnection v4Connection_2 = null;
                // Paging parameters shared by several request types. For example, startIndex 0 and
                // range 8 give "&start=0&howmany=8".
                String rangeQuery = String.format("&start=%d&howmany=%d", Integer.valueOf(bralavioCommand_2.startIndex), Integer.valueOf(bralavioCommand_2.range));
                BralavioController controllerV4_2 = (BralavioController) this.target;
                int commandCode_2 = bralavioCommand_2.type;
                String commandArgument_2 = bralavioCommand_2.argument;
                String bralavioErrorV4_2 = null;
                bralavioLogV4_2.info("CreateBralavioCommand in");
                String deviceHost_2 = controllerV4_2.host;
                String rawCommandUrl_2 = null;
                switch (commandCode_2) {
                    case 1:
                        rawCommandUrl_2 = StringUtils.concat("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/loginXML.asp?token=0");
                        bralavioLogV4_2.info("http://" + deviceHost_2 + "/setupapp/Yamaha/asp/BrowseXML/loginXML.asp?token=0");
                        break;
                    case 2:
                        rawCommandUrl_2 = StringUtils.finish(StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/loginXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 3:
                        bralavioLogV4_2.info("NextURI:" + commandArgument_2.replaceAll("\\|", "%7C") + "&mac=" + BralavioController.currentUrl + controllerV4_2.macAddress + "&fver=" + controllerV4_2.firmwareVersion + rangeQuery);
                        // '|' is not a legal URL character, so it is percent-encoded as %7C in the
                        // next-URI passed in as the argument. Case 17 does the same.
                        rawCommandUrl_2 = StringUtils.finish(new StringBuilder().append(commandArgument_2.replaceAll("\\|", "%7C")).append("&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 4:
                    case 7:
                    case 8:
                        bralavioLogV4_2.info("NextURI:" + commandArgument_2 + controllerV4_2.macAddress);
                        // Types 4, 7 and 8 append only the MAC to the argument. The argument must
                        // therefore already end where the MAC value belongs.
                        rawCommandUrl_2 = new StringBuilder().append(commandArgument_2).append(controllerV4_2.macAddress).toString();
                        break;
                    case 5:
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/statxml.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append("&id=").append(commandArgument_2).toString();
                        break;
                    case 6:
                        bralavioLogV4_2.info("SearchURI:http://" + deviceHost_2 + "/setupapp/Yamaha/asp/Browsexml/search.asp?sSearchtype=2&search=" + commandArgument_2 + "&mac=" + BralavioController.currentUrl + controllerV4_2.macAddress + "&fver=" + controllerV4_2.firmwareVersion);
                        // The search text is inserted without encoding, so the argument must
                        // already be URL-safe.
                        rawCommandUrl_2 = new StringBuilder("http://").append(deviceHost_2).append("/setupapp/Yamaha/asp/Browsexml/search.asp?sSearchtype=2&search=").append(commandArgument_2).append("&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).toString();
                        break;
                    case 9:
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/extdXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append("&extd=recoi").append(rangeQuery).append("&id=").append(commandArgument_2).toString();
                        break;
                    case 10:
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/extdXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append(rangeQuery).append("&extd=recou").toString();
                        break;
                    case 11:
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/bestof.asp?empty=&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append(rangeQuery).append("&Genre=").append(commandArgument_2).toString();
                        break;
                    case 12:
                        rawCommandUrl_2 = StringUtils.finish(StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/buzz.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 13:
                        // The argument is used as the base URL and "&mac=" is added directly. It
                        // must already contain a query part.
                        rawCommandUrl_2 = StringUtils.builderOf(commandArgument_2, "&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).toString();
                        break;
                    case 14:
                        // This request carries currentUrl without macAddress, and the argument
                        // becomes the extd value.
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/extdXML.asp?mac=").append(BralavioController.currentUrl).append("&fver=").append(controllerV4_2.firmwareVersion).append(rangeQuery).append("&extd=").append(commandArgument_2).toString();
                        break;
                    case 15:
                        rawCommandUrl_2 = StringUtils.finish(StringUtils.builderOf("http://", deviceHost_2, "/setupapp/yamaha/asp/browsexml/FavXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 17:
                        bralavioLogV4_2.info("Search NextURI:" + commandArgument_2.replaceAll("\\|", "%7C") + "&mac=" + BralavioController.currentUrl + controllerV4_2.macAddress + "&fver=" + controllerV4_2.firmwareVersion);
                        rawCommandUrl_2 = new StringBuilder().append(commandArgument_2.replaceAll("\\|", "%7C")).append("&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).toString();
                        break;
                    // Unknown types, including 16, build no URL. They end with a null obj in the
                    // reply message.
                    default:
                        bralavioErrorV4_2 = "CreateBralavioCommand err";
                        break;
                }
                // openConnection() does not connect yet. The request method, headers and timeouts
                // below all take effect at connect().
                if (rawCommandUrl_2 != null) {
                    try {
                        HttpURLConnection rawConnection_2 = (HttpURLConnection) new URL(rawCommandUrl_2).openConnection();
                        rawConnection_2.setRequestMethod("GET");
                        String bralavioUserAgent_2 = controllerV4_2.userAgent;
                        // A controller without its own user agent sends the fixed default string.
                        if (bralavioUserAgent_2 == null) {
                            bralavioUserAgent_2 = "NP_CONTROLLER2/1.00 (Android)";
                        }
                        rawConnection_2.addRequestProperty("User-Agent", bralavioUserAgent_2);
                        rawConnection_2.addRequestProperty("Accept", "*/*");
                        v4Connection_2 = rawConnection_2;
                    } catch (ProtocolException protocolError_2) {
                        bralavioErrorV4_2 = "CreateBralavioCommand ProtocolException";
                    } catch (MalformedURLException malformedError_2) {
                        bralavioErrorV4_2 = "CreateBralavioCommand MalformedURLException";
                    } catch (IOException httpError_2) {
                        bralavioErrorV4_2 = "CreateBralavioCommand IOException";
                    }
                }
                if (v4Connection_2 != null) {
                    bralavioLogV4_2.info("CreateBralavioCommand out");
                } else {
                    bralavioLogV4_2.error(bralavioErrorV4_2);
                }
                // Every outcome sends exactly one message with the command's what. This covers a
                // bad URL, a non-200 reply, an empty body, a parse result and an I/O error. The
                // bundle carries layer, start index and range so the receiver can match the reply
                // to its request.
                Bundle commandData_2 = new Bundle();
                commandData_2.putInt("VT_KEY_CURRENT_LAYER", bralavioCommand_2.layer);
                commandData_2.putInt("VT_KEY_START_INDEX", bralavioCommand_2.startIndex);
                commandData_2.putInt("VT_KEY_RANGE", bralavioCommand_2.range);
                bralavioLogV4_2.info(String.format("layer:%d, start:%d, range:%d", Integer.valueOf(bralavioCommand_2.layer), Integer.valueOf(bralavioCommand_2.startIndex), Integer.valueOf(bralavioCommand_2.range)));
                if (v4Connection_2 == null) {
                    bralavioLogV4_2.error("CreateBralavioCommand null");
                    Message v4Message_2 = new Message();
                    v4Message_2.what = bralavioCommand_2.what;
                    v4Message_2.setData(commandData_2);
                    v4Message_2.obj = null;
                    ((BralavioController) this.target).handler.sendMessage(v4Message_2);
                } else {
                    try {
                        v4Connection_2.setConnectTimeout(((BralavioController) this.target).connectTimeout);
                        v4Connection_2.setReadTimeout(((BralavioController) this.target).readTimeout);
                        v4Connection_2.connect();
                        int responseCode_2 = v4Connection_2.getResponseCode();
                        if (responseCode_2 != 200) {
                            bralavioLogV4_2.error("http illegal code:" + responseCode_2);
                            Message illegalMessage_2 = new Message();
                            illegalMessage_2.what = bralavioCommand_2.what;
                            illegalMessage_2.setData(commandData_2);
                            illegalMessage_2.obj = null;
                            ((BralavioController) this.target).handler.sendMessage(illegalMessage_2);
                        } else {
                            InputStream v4InputStream_2 = v4Connection_2.getInputStream();
                            String responseXml_2 = null;
                            if (v4InputStream_2 != null) {
                                BufferedReader v4Reader_2 = new BufferedReader(new InputStreamReader(v4InputStream_2));
                                StringBuilder responseBuffer_2 = new StringBuilder();
                                String responseLine_2;
                                while (true) {
                                    // readLine() drops line terminators, so lines are joined with
                                    // nothing between them. For example, "<a>\n<b/>" becomes
                                    // "<a><b/>". The platform default charset decodes the bytes.
                                    responseLine_2 = v4Reader_2.readLine();
                                    if (responseLine_2 == null) {
                                        break;
                                    }
                                    responseBuffer_2.append(responseLine_2);
                                }
                                responseXml_2 = responseBuffer_2.toString();
                                v4Reader_2.close();
                                v4Connection_2.disconnect();
                            }
                            // A null stream gives a null obj in the message. A stream that yields
                            // no lines gives an empty string, which holds no '<' and so also ends
                            // as null.
                            if (responseXml_2 != null) {
                                // Either the login token (String) or the parsed station list
                                Object v4BrowseRoot_2 = null;
                                int parseCommandV4_2 = bralavioCommand_2.type;
                                bralavioLogV4_2.info("ParseResponse in");
                                // Anything before the first '<' is cut off before parsing. When
                                // such a prefix exists, the whole reply is logged at error level.
                                // A reply with no '<' at all is not parsed, and the handler gets a
                                // null obj.
                                int xmlOffsetV4_2 = responseXml_2.indexOf("<");
                                if (xmlOffsetV4_2 != -1) {
                                    String xmlPayload_2 = responseXml_2.substring(xmlOffsetV4_2);
                                    String parseLog_2 = "Parse response".concat(responseXml_2);
                                    if (xmlOffsetV4_2 > 0) {
                                        bralavioLogV4_2.error(parseLog_2);
                                    } else {
                                        bralavioLogV4_2.info(parseLog_2);
                                    }
                                    DocumentBuilderFactory v4Factory_2 = DocumentBuilderFactory.newInstance();
                                    // Refuse DOCTYPE declarations where the parser supports the feature
                                    try {
                                        // A document that has a DOCTYPE then fails to parse. The
                                        // parse error is swallowed below, so it ends up like any
                                        // unparseable reply: a null result.
                                        v4Factory_2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                    } catch (Exception ignoredFeatureError_2) {
                                    }
                                    Node v4RootNode_2 = null;
                                    try {
                                        // Any parse failure leaves the root node null. Type 1 then
                                        // logs "ParseResponse err", and list types log
                                        // "ListOfItems not found".
                                        v4RootNode_2 = v4Factory_2.newDocumentBuilder().parse(new InputSource(new StringReader(xmlPayload_2))).getDocumentElement();
                                    } catch (Exception ignoredError_2) {
                                    }
                                    // "parsed" is left on success; leaving "itemSearch" logs the parse error
                                    parsed:
                                    {
                                        itemSearch:
                                        {
                                            // Type 17 skips the switch and goes straight to the
                                            // ListOfItems search, like types 2 to 14. Types 15, 16
                                            // and any unknown type leave with a null result even
                                            // after an HTTP 200 reply.
                                            if (parseCommandV4_2 != 17) {
                                                switch (parseCommandV4_2) {
                                                    case 1:
                                                        bralavioLogV4_2.info("enter token");
                                                        // A type 1 reply counts only if its root element is
                                                        // EncryptedToken. The element text, a String,
                                                        // becomes the message obj. currentUrl is only logged
                                                        // here, never assigned.
                                                        if (v4RootNode_2 != null && v4RootNode_2.getNodeName().equals("EncryptedToken")) {
                                                            v4BrowseRoot_2 = ViewTarget.textOf(v4RootNode_2);
                                                            if (BralavioController.currentUrl != null) {
                                                                bralavioLogV4_2.info("String(encmac):" + BralavioController.currentUrl);
                                                            }
                                                            bralavioLogV4_2.info("ParseResponse out");
                                                            break parsed;
                                                        }
                                                        break itemSearch;
                                                    case 2:
                                                    case 3:
                                                    case 4:
                                                    case 5:
                                                    case 6:
                                                    case 7:
                                                    case 8:
                                                    case 9:
                                                    case 10:
                                                    case 11:
                                                    case 12:
                                                    case 13:
                                                    case 14:
                                                        break;
                                                    default:
                                                        break itemSearch;
                                                }
                                            }
                                            // getDocumentElement() returns the root element, and
                                            // its following siblings can only be comments or
                                            // processing instructions. In practice ListOfItems is
                                            // found only when it is the root element itself. Any
                                            // other root makes this walk end with null, and the
                                            // request then reports an error.
                                            while (v4RootNode_2 != null) {
                                                if (v4RootNode_2.getNodeName().equals("ListOfItems")) {
                                                    break;
                                                }
                                                try {
                                                    v4RootNode_2 = v4RootNode_2.getNextSibling();
                                                } catch (IndexOutOfBoundsException timeIndex_2) {
                                                    v4RootNode_2 = null;
                                                }
                                            }
                                            if (v4RootNode_2 != null) {
                                                // A ListOfItems with no children gives an empty
                                                // list. That is still a success, distinct from the
                                                // null sent on errors. Only child elements named
                                                // "Item" become entries; whitespace and other nodes
                                                // are skipped.
                                                Node v4BrowseItem_2 = v4RootNode_2.getChildNodes().item(0);
                                                ArrayList<BralavioStationInfo> v4BrowseItems_2 = new ArrayList<>();
                                                while (v4BrowseItem_2 != null) {
                                                    if (v4BrowseItem_2.getNodeName().equals("Item")) {
                                                        BralavioStationInfo v4StationInfo_2 = new BralavioStationInfo();
                                                        Node v4Node_2 = ViewTarget.findChild("ItemType", v4BrowseItem_2);
                                                        if (v4Node_2 != null) {
                                                            v4StationInfo_2.itemType = ViewTarget.textOf(v4Node_2);
                                                        }
                                                        Node v5Node_2 = ViewTarget.findChild("Title", v4BrowseItem_2);
                                                        if (v5Node_2 != null) {
                                                            v4StationInfo_2.title = ViewTarget.textOf(v5Node_2);
                                                        }
                                                        Node v6Node_2 = ViewTarget.findChild("UrlDir", v4BrowseItem_2);
                                                        if (v6Node_2 != null) {
                                                            v4StationInfo_2.urlDir = ViewTarget.textOf(v6Node_2);
                                                        }
                                                        Node v7Node_2 = ViewTarget.findChild("UrlDirBackup", v4BrowseItem_2);
                                                        if (v7Node_2 != null) {
                                                            v4StationInfo_2.urlDirBackup = ViewTarget.textOf(v7Node_2);
                                                        }
                                                        Node v8Node_2 = ViewTarget.findChild("UrlPrevious", v4BrowseItem_2);
                                                        if (v8Node_2 != null) {
                                                            ViewTarget.textOf(v8Node_2);
                                                        }
                                                        Node v9Node_2 = ViewTarget.findChild("UrlPreviousBackup", v4BrowseItem_2);
                                                        if (v9Node_2 != null) {
                                                            ViewTarget.textOf(v9Node_2);
                                                        }
                                                        Node v10Node_2 = ViewTarget.findChild("DirCount", v4BrowseItem_2);
                                                        if (v10Node_2 != null) {
                                                            // DirCount text goes through Integer.parseInt, so it
                                                            // must be a plain decimal integer such as "12".
                                                            v4StationInfo_2.dirCount = Integer.parseInt(ViewTarget.textOf(v10Node_2));
                                                        }
                                                        Node v11Node_2 = ViewTarget.findChild("StationId", v4BrowseItem_2);
                                                        if (v11Node_2 != null) {
                                                            v4StationInfo_2.stationId = ViewTarget.textOf(v11Node_2);
                                                        }
                                                        // Both "StationId" and "StationID" are accepted. If
                                                        // both are present, StationID wins because it is
                                                        // read second.
                                                        Node v12Node_2 = ViewTarget.findChild("StationID", v4BrowseItem_2);
                                                        if (v12Node_2 != null) {
                                                            v4StationInfo_2.stationId = ViewTarget.textOf(v12Node_2);
                                                        }
                                                        Node v13Node_2 = ViewTarget.findChild("StationName", v4BrowseItem_2);
                                                        if (v13Node_2 != null) {
                                                            v4StationInfo_2.stationName = ViewTarget.textOf(v13Node_2);
                                                        }
                                                        Node v14Node_2 = ViewTarget.findChild("StationUrl", v4BrowseItem_2);
                                                        if (v14Node_2 != null) {
                                                            ViewTarget.textOf(v14Node_2);
                                                        }
                                                        Node v15Node_2 = ViewTarget.findChild("StationDesc", v4BrowseItem_2);
                                                        if (v15Node_2 != null) {
                                                            v4StationInfo_2.stationDesc = ViewTarget.textOf(v15Node_2);
                                                        }
                                                        Node v16Node_2 = ViewTarget.findChild("Logo", v4BrowseItem_2);
                                                        if (v16Node_2 != null) {
                                                            v4StationInfo_2.logo = ViewTarget.textOf(v16Node_2);
                                                        }
                                                        Node v17Node_2 = ViewTarget.findChild("StationFormat", v4BrowseItem_2);
                                                        if (v17Node_2 != null) {
                                                            v4StationInfo_2.stationFormat = ViewTarget.textOf(v17Node_2);
                                                        }
                                                        Node v18Node_2 = ViewTarget.findChild("StationLocation", v4BrowseItem_2);
                                                        if (v18Node_2 != null) {
                                                            v4StationInfo_2.stationLocation = ViewTarget.textOf(v18Node_2);
                                                        }
                                                        Node v19Node_2 = ViewTarget.findChild("StationBandWidth", v4BrowseItem_2);
                                                        if (v19Node_2 != null) {
                                                            v4StationInfo_2.stationBandwidth = ViewTarget.textOf(v19Node_2);
                                                        }
                                                        Node v20Node_2 = ViewTarget.findChild("StationMime", v4BrowseItem_2);
                                                        if (v20Node_2 != null) {
                                                            v4StationInfo_2.stationMime = ViewTarget.textOf(v20Node_2);
                                                        }
                                                        Node v21Node_2 = ViewTarget.findChild("Bookmark", v4BrowseItem_2);
                                                        if (v21Node_2 != null) {
                                                            v4StationInfo_2.bookmark = ViewTarget.textOf(v21Node_2);
                                                        }
                                                        Node v22Node_2 = ViewTarget.findChild("Display", v4BrowseItem_2);
                                                        if (v22Node_2 != null) {
                                                            v4StationInfo_2.display = ViewTarget.textOf(v22Node_2);
                                                        }
                                                        Node v23Node_2 = ViewTarget.findChild("ArtistID", v4BrowseItem_2);
                                                        if (v23Node_2 != null) {
                                                            ViewTarget.textOf(v23Node_2);
                                                        }
                                                        Node v24Node_2 = ViewTarget.findChild("Artist", v4BrowseItem_2);
                                                        if (v24Node_2 != null) {
                                                            ViewTarget.textOf(v24Node_2);
                                                        }
                                                        Node v25Node_2 = ViewTarget.findChild("Song", v4BrowseItem_2);
                                                        if (v25Node_2 != null) {
                                                            ViewTarget.textOf(v25Node_2);
                                                        }
                                                        Node v26Node_2 = ViewTarget.findChild("Date", v4BrowseItem_2);
                                                        if (v26Node_2 != null) {
                                                            ViewTarget.textOf(v26Node_2);
                                                        }
                                                        Node v27Node_2 = ViewTarget.findChild("ShowOnDemandName", v4BrowseItem_2);
                                                        if (v27Node_2 != null) {
                                                            v4StationInfo_2.showOnDemandName = ViewTarget.textOf(v27Node_2);
                                                        }
                                                        Node v28Node_2 = ViewTarget.findChild("ShowOnDemandURL", v4BrowseItem_2);
                                                        if (v28Node_2 != null) {
                                                            v4StationInfo_2.showOnDemandUrl = ViewTarget.textOf(v28Node_2);
                                                        }
                                                        Node v29Node_2 = ViewTarget.findChild("ShowEpisodeId", v4BrowseItem_2);
                                                        if (v29Node_2 != null) {
                                                            v4StationInfo_2.showEpisodeId = ViewTarget.textOf(v29Node_2);
                                                        }
                                                        // As with the station id, "ShowEpisodeID" overrides
                                                        // "ShowEpisodeId" when both appear.
                                                        Node v30Node_2 = ViewTarget.findChild("ShowEpisodeID", v4BrowseItem_2);
                                                        if (v30Node_2 != null) {
                                                            v4StationInfo_2.showEpisodeId = ViewTarget.textOf(v30Node_2);
                                                        }
                                                        Node v31Node_2 = ViewTarget.findChild("ShowEpisodeName", v4BrowseItem_2);
                                                        if (v31Node_2 != null) {
                                                            v4StationInfo_2.showEpisodeName = ViewTarget.textOf(v31Node_2);
                                                        }
                                                        Node v32Node_2 = ViewTarget.findChild("ShowEpisodeURL", v4BrowseItem_2);
                                                        if (v32Node_2 != null) {
                                                            ViewTarget.textOf(v32Node_2);
                                                        }
                                                        Node v33Node_2 = ViewTarget.findChild("ShowEpisodeDesc", v4BrowseItem_2);
                                                        if (v33Node_2 != null) {
                                                            v4StationInfo_2.showEpisodeDesc = ViewTarget.textOf(v33Node_2);
                                                        }
                                                        Node v34Node_2 = ViewTarget.findChild("ShowMime", v4BrowseItem_2);
                                                        if (v34Node_2 != null) {
                                                            v4StationInfo_2.showMime = ViewTarget.textOf(v34Node_2);
                                                        }
                                                        Node v35Node_2 = ViewTarget.findChild("Lang", v4BrowseItem_2);
                                                        if (v35Node_2 != null) {
                                                            v4StationInfo_2.lang = ViewTarget.textOf(v35Node_2);
                                                        }
                                                        Node v36Node_2 = ViewTarget.findChild("HURL", v4BrowseItem_2);
                                                        if (v36Node_2 != null) {
                                                            ViewTarget.textOf(v36Node_2);
                                                        }
                                                        Node v37Node_2 = ViewTarget.findChild("SocialFb", v4BrowseItem_2);
                                                        if (v37Node_2 != null) {
                                                            ViewTarget.textOf(v37Node_2);
                                                        }
                                                        Node v38Node_2 = ViewTarget.findChild("SocialTw", v4BrowseItem_2);
                                                        if (v38Node_2 != null) {
                                                            ViewTarget.textOf(v38Node_2);
                                                        }
                                                        Node v39Node_2 = ViewTarget.findChild("City", v4BrowseItem_2);
                                                        if (v39Node_2 != null) {
                                                            ViewTarget.textOf(v39Node_2);
                                                        }
                                                        Node v40Node_2 = ViewTarget.findChild("State", v4BrowseItem_2);
                                                        if (v40Node_2 != null) {
                                                            ViewTarget.textOf(v40Node_2);
                                                        }
                                                        Node v41Node_2 = ViewTarget.findChild("Zip", v4BrowseItem_2);
                                                        if (v41Node_2 != null) {
                                                            ViewTarget.textOf(v41Node_2);
                                                        }
                                                        Node v42Node_2 = ViewTarget.findChild("Timezone", v4BrowseItem_2);
                                                        if (v42Node_2 != null) {
                                                            ViewTarget.textOf(v42Node_2);
                                                        }
                                                        Node v43Node_2 = ViewTarget.findChild("Brdcast", v4BrowseItem_2);
                                                        if (v43Node_2 != null) {
                                                            ViewTarget.textOf(v43Node_2);
                                                        }
                                                        Node v44Node_2 = ViewTarget.findChild("Freq", v4BrowseItem_2);
                                                        if (v44Node_2 != null) {
                                                            ViewTarget.textOf(v44Node_2);
                                                        }
                                                        Node v45Node_2 = ViewTarget.findChild("Band", v4BrowseItem_2);
                                                        if (v45Node_2 != null) {
                                                            ViewTarget.textOf(v45Node_2);
                                                        }
                                                        Node v46Node_2 = ViewTarget.findChild("Relia", v4BrowseItem_2);
                                                        if (v46Node_2 != null) {
                                                            ViewTarget.textOf(v46Node_2);
                                                        }
                                                        Node v47Node_2 = ViewTarget.findChild("Sound", v4BrowseItem_2);
                                                        if (v47Node_2 != null) {
                                                            ViewTarget.textOf(v47Node_2);
                                                        }
                                                        Node v48Node_2 = ViewTarget.findChild("ShowFormat", v4BrowseItem_2);
                                                        if (v48Node_2 != null) {
                                                            v4StationInfo_2.showFormat = ViewTarget.textOf(v48Node_2);
                                                        }
                                                        Node v49Node_2 = ViewTarget.findChild("BookmarkShow", v4BrowseItem_2);
                                                        if (v49Node_2 != null) {
                                                            v4StationInfo_2.bookmarkShow = ViewTarget.textOf(v49Node_2);
                                                        }
                                                        Node v50Node_2 = ViewTarget.findChild("Desc", v4BrowseItem_2);
                                                        if (v50Node_2 != null) {
                                                            v4StationInfo_2.desc = ViewTarget.textOf(v50Node_2);
                                                        }
                                                        Node v51Node_2 = ViewTarget.findChild("ShowDesc", v4BrowseItem_2);
                                                        if (v51Node_2 != null) {
                                                            v4StationInfo_2.showDesc = ViewTarget.textOf(v51Node_2);
                                                        }
                                                        v4BrowseItems_2.add(v4StationInfo_2);
                                                    }
                                                    try {
                                                        v4BrowseItem_2 = v4BrowseItem_2.getNextSibling();
                                                    } catch (IndexOutOfBoundsException timeIndex_3) {
                                                        v4BrowseItem_2 = null;
                                                    }
                                                }
                                                bralavioLogV4_2.info("itemarr count:" + v4BrowseItems_2.size());
                                                bralavioLogV4_2.info("ParseResponse out");
                                                v4BrowseRoot_2 = v4BrowseItems_2;
                                                break parsed;
                                            }
                                            bralavioLogV4_2.error("ListOfItems not found");
                                        }
                                        bralavioLogV4_2.info("ParseResponse err");
                                    }
                                }
                                // obj is a String for type 1, an ArrayList of BralavioStationInfo
                                // for the list types, and null on any parse failure. The handler
                                // must check its type.
                                Message v4ResultMessage_2 = new Message();
                                v4ResultMessage_2.what = bralavioCommand_2.what;
                                v4ResultMessage_2.setData(commandData_2);
                                v4ResultMessage_2.obj = v4BrowseRoot_2;
                                ((BralavioController) this.target).handler.sendMessage(v4ResultMessage_2);
                            } else {
                                Message emptyMessage_2 = new Message();
                                emptyMessage_2.what = bralavioCommand_2.what;
                                emptyMessage_2.setData(commandData_2);
                                emptyMessage_2.obj = null;
                                ((BralavioController) this.target).handler.sendMessage(emptyMessage_2);
                            }
                        }
                    } catch (IOException executionError_2) {
                        // An I/O error during connect, response or read still sends the usual null
                        // message. The requester is always answered.
                        BralavioController.log.error("IOException(execute):" + executionError_2.getLocalizedMessage());
                        Message failureMessage_2 = new Message();
                        failureMessage_2.what = bralavioCommand_2.what;
                        failureMessage_2.setData(commandData_2);
                        failureMessage_2.obj = null;
                        ((BralavioController) this.target).handler.sendMessage(failureMessage_2);
                        executionError_2.printStackTrace();
                    }
                }
            }
        }
        // Reached only after released is set; commands still queued then are not sent.
        BralavioController.log.info("release thread");
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    ComponentActivity.i((ComponentActivity) this.target);
                } catch (IllegalStateException illegalFragmentError_2) {
                    // Only the IllegalStateException with exactly this message is swallowed. Any
                    // other IllegalStateException, or one with a null message, is rethrown.
                    // TextUtils.equals handles a null message without throwing.
                    if (!TextUtils.equals(illegalFragmentError_2.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw illegalFragmentError_2;
                    }
                }
                return;
            case 1: {
                FadingDrawableContainer toolbarDrawable_2 = (FadingDrawableContainer) this.target;
                // invalidateSelf() makes the drawable redraw after animate(true).
                toolbarDrawable_2.animate(true);
                toolbarDrawable_2.invalidateSelf();
                return;
            }
            case 2: {
                androidx.core.widget.i_2 scrollHelper_2 = (androidx.core.widget.i_2) this.target;
                if (scrollHelper_2.z) {
                    if (scrollHelper_2.x) {
                        scrollHelper_2.x = false;
                        androidx.core.widget.a_2 scrollerV4_2 = scrollHelper_2.l;
                        long nowV4_2 = AnimationUtils.currentAnimationTimeMillis();
                        scrollerV4_2.e = nowV4_2;
                        scrollerV4_2.g = -1L;
                        scrollerV4_2.f = nowV4_2;
                        scrollerV4_2.h = 0.5f;
                    }
                    androidx.core.widget.a_2 activeScroller_2 = scrollHelper_2.l;
                    // The run ends only once g is positive and the current time is past g + i. The
                    // x branch sets g to -1, so right after that reset only e() can stop it.
                    boolean finishedScroll_2 = activeScroller_2.g > 0L && AnimationUtils.currentAnimationTimeMillis() > activeScroller_2.g + activeScroller_2.i;
                    if (finishedScroll_2 || !scrollHelper_2.e()) {
                        scrollHelper_2.z = false;
                    } else {
                        // ACTION_CANCEL (action 3) is sent once to n, guarded by y, so the view
                        // drops any touch sequence it was tracking before scrolling starts. The
                        // event is recycled right after use.
                        if (scrollHelper_2.y) {
                            scrollHelper_2.y = false;
                            long scrollCancelTime_2 = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent_2 = MotionEvent.obtain(scrollCancelTime_2, scrollCancelTime_2, 3, 0.0f, 0.0f, 0);
                            scrollHelper_2.n.onTouchEvent(cancelEvent_2);
                            cancelEvent_2.recycle();
                        }
                        // f is stamped on the x branch above. A run that reaches this point with f
                        // still 0 was never started, and the delta would be measured from time
                        // zero.
                        if (activeScroller_2.f == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long timeX_2 = AnimationUtils.currentAnimationTimeMillis();
                        float elapsedEase_2 = activeScroller_2.a(timeX_2);
                        long frameDelta_2 = timeX_2 - activeScroller_2.f;
                        activeScroller_2.f = timeX_2;
                        // The step is frameDelta * (4e - 4e²) * d, where e is the value from
                        // a(now). The factor is 0 at e = 0 and e = 1 and peaks at 1 when e = 0.5.
                        // For example, e = 0.5, 16 ms since the last frame and d = 2 give (int)(16
                        // * 1 * 2) = 32. The cast truncates toward zero.
                        androidx.core.widget.j_2.b(scrollHelper_2.B, (int) (frameDelta_2 * ((elapsedEase_2 * 4.0f) + (((-4.0f) * elapsedEase_2) * elapsedEase_2)) * activeScroller_2.d));
                        View scrollTarget_2 = scrollHelper_2.n;
                        WeakHashMap viewMetadataMapV4_2 = ViewRegistry.viewMap;
                        // The same runnable is posted again on every animation frame until z is
                        // cleared.
                        ViewAnimationCompat.postOnAnimation(scrollTarget_2, this);
                    }
                }
                return;
            }
            case 3:
                ((DragHelper) this.target).setDragState(0);
                return;
            case 4: {
                DrawerDragCallback closeDrawerTaskV4_2 = (DrawerDragCallback) this.target;
                int slideOffsetV4_2 = closeDrawerTaskV4_2.dragHelper.edgeSize;
                boolean openingLeftV4_2 = closeDrawerTaskV4_2.gravity == 3;
                View drawerPaneV4_2 = closeDrawerTaskV4_2.drawerLayout.d(openingLeftV4_2 ? 3 : 5);
                // The anchor leaves exactly edgeSize pixels of the drawer on screen. For a left
                // drawer 300 wide with edgeSize 20, the anchor is -300 + 20 = -280, and the drawer
                // slides only if its left edge is below -280. For a right drawer in a 1080-wide
                // layout, the anchor is 1080 - 20 = 1060. Gravity 3 is Gravity.LEFT and 5 is
                // Gravity.RIGHT. With no drawer found, the left anchor falls back to edgeSize
                // alone.
                int edgeAnchorV4_2 = openingLeftV4_2 ? (drawerPaneV4_2 != null ? -drawerPaneV4_2.getWidth() : 0) + slideOffsetV4_2 : closeDrawerTaskV4_2.drawerLayout.getWidth() - slideOffsetV4_2;
                if (drawerPaneV4_2 != null
                        && (openingLeftV4_2 && drawerPaneV4_2.getLeft() < edgeAnchorV4_2 || !openingLeftV4_2 && drawerPaneV4_2.getLeft() > edgeAnchorV4_2)
                        && closeDrawerTaskV4_2.drawerLayout.g(drawerPaneV4_2) == 0) {
                    DrawerLayout$LayoutParams drawerParamsV4_2 = (DrawerLayout$LayoutParams) drawerPaneV4_2.getLayoutParams();
                    closeDrawerTaskV4_2.dragHelper.slideViewTo(drawerPaneV4_2, edgeAnchorV4_2, drawerPaneV4_2.getTop());
                    drawerParamsV4_2.c = true;
                    closeDrawerTaskV4_2.drawerLayout.invalidate();
                    int enterX_2 = closeDrawerTaskV4_2.gravity == 3 ? 5 : 3;
                    DrawerLayout closeTargetV4_2 = closeDrawerTaskV4_2.drawerLayout;
                    View oppositePaneV4_2 = closeTargetV4_2.d(enterX_2);
                    if (oppositePaneV4_2 != null) {
                        closeTargetV4_2.b(oppositePaneV4_2);
                    }
                    // Flag C makes the ACTION_CANCEL go to every child only once until C is
                    // cleared again. This stops children from acting on a touch that the drawer
                    // has taken over.
                    if (!closeTargetV4_2.C) {
                        long closeCancelTime_2 = SystemClock.uptimeMillis();
                        MotionEvent closeCancelEvent_2 = MotionEvent.obtain(closeCancelTime_2, closeCancelTime_2, 3, 0.0f, 0.0f, 0);
                        int drawerChildCount_2 = closeTargetV4_2.getChildCount();
                        for (int drawerChildIndex_2 = 0; drawerChildIndex_2 < drawerChildCount_2; drawerChildIndex_2++) {
                            closeTargetV4_2.getChildAt(drawerChildIndex_2).dispatchTouchEvent(closeCancelEvent_2);
                        }
                        closeCancelEvent_2.recycle();
                        closeTargetV4_2.C = true;
                    }
                }
                return;
            }
            case 5:
                StringUtils.checkTarget(this.target);
                SystemClock.uptimeMillis();
                throw null;
            case 6:
                drainPendingState();
                return;
            case 7: {
                b0_2 processLifecycleOwner_2 = (b0_2) this.target;
                // The m check runs before the l check. When both counters are zero in one pass,
                // ON_PAUSE is dispatched before ON_STOP. ON_STOP also needs n, which the first
                // check sets.
                if (processLifecycleOwner_2.m == 0) {
                    processLifecycleOwner_2.n = true;
                    processLifecycleOwner_2.q.e(androidx.lifecycle.k_2.ON_PAUSE);
                }
                if (processLifecycleOwner_2.l == 0 && processLifecycleOwner_2.n) {
                    processLifecycleOwner_2.q.e(androidx.lifecycle.k_2.ON_STOP);
                    processLifecycleOwner_2.o = true;
                }
                return;
            }
            case 8: {
                ViewPager detachedPager_2 = (ViewPager) this.target;
                detachedPager_2.y(0);
                detachedPager_2.q();
                return;
            }
            case 9:
                notifyListeners();
                return;
            case 10:
                // Exceptions thrown by the wrapped task are logged under "Executor" and not
                // rethrown. Errors still propagate.
                try {
                    ((Runnable) this.target).run();
                } catch (Exception backgroundError_2) {
                    Logs.logError("Executor", "Background execution failure.", backgroundError_2);
                }
                return;
            case 11: {
                BackgroundTask appForegroundPayload_2 = (BackgroundTask) this.target;
                j3_2 backgroundGuardian_2 = appForegroundPayload_2.monitor;
                long foregroundStampMillis_2 = appForegroundPayload_2.timestampMillis;
                ((ActivityTracker) backgroundGuardian_2.n).checkOnWorkerThread();
                MeasurementLog backgroundLog_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).log;
                MeasurementService.requireLog(backgroundLog_2);
                backgroundLog_2.debugChannel.log("Application going to the background");
                MeasurementPrefs backgroundPrefs_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).prefs;
                MeasurementService.requirePrefs(backgroundPrefs_2);
                // The backgrounded flag and inBackground are set even when measurement is
                // disabled. Only the session recording below is skipped then.
                backgroundPrefs_2.backgroundedFlag.set(true);
                ActivityTracker activityTracker_2 = (ActivityTracker) backgroundGuardian_2.n;
                activityTracker_2.checkOnWorkerThread();
                activityTracker_2.inBackground = true;
                if (!((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).config.isDisabled()) {
                    SessionTimer sessionTimer_2 = ((ActivityTracker) backgroundGuardian_2.n).sessionTimer;
                    long elapsedMillis_2 = appForegroundPayload_2.elapsedMillis;
                    // The pending session timeout is cancelled before the session is recorded with
                    // the elapsed time.
                    sessionTimer_2.pendingTimeout.cancel();
                    ((ActivityTracker) backgroundGuardian_2.n).sessionTimer.recordSession(false, false, elapsedMillis_2);
                }
                n9.m.l.b();
                // With BACKGROUND_TIMESTAMP on, only a verbose log line is written. Otherwise an
                // "_ab" event with origin "auto" is logged at the backgrounding timestamp.
                if (((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).config.isEnabled(null, MeasurementFlags.BACKGROUND_TIMESTAMP)) {
                    MeasurementLog timestampLog_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).log;
                    MeasurementService.requireLog(timestampLog_2);
                    timestampLog_2.verboseChannel.logValue(Long.valueOf(foregroundStampMillis_2), "Application backgrounded at: timestamp_millis");
                } else {
                    EventLogger eventLogger_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).eventLogger;
                    MeasurementService.requireEventLogger(eventLogger_2);
                    eventLogger_2.logEvent(foregroundStampMillis_2, new Bundle(), "auto", "_ab");
                }
                return;
            }
            case 12:
                stopCurrentWork();
                return;
            case 13: {
                UdpListener udpListener_2 = (UdpListener) this.target;
                // posted is cleared before settle runs, so a call made from here sees it false.
                udpListener_2.posted = false;
                DragHelper sheetDragHelper_2 = ((BottomSheetBehavior) udpListener_2.behavior).M;
                if (sheetDragHelper_2 != null && sheetDragHelper_2.continueSettling()) {
                    udpListener_2.settle(udpListener_2.targetState);
                } else {
                    BottomSheetBehavior sheetBehaviorV4_2 = (BottomSheetBehavior) udpListener_2.behavior;
                    if (sheetBehaviorV4_2.L == 2) {
                        sheetBehaviorV4_2.D(udpListener_2.targetState);
                    }
                }
                return;
            }
            case 14: {
                View focusTarget_2 = (View) this.target;
                ((InputMethodManager) focusTarget_2.getContext().getSystemService("input_method")).showSoftInput(focusTarget_2, 1);
                return;
            }
            case 15: {
                s_2 splitCleanup_2 = (s_2) this.target;
                ArrayList<File> oldSplitDirs_2 = splitCleanup_2.i();
                int splitDirCount_2 = oldSplitDirs_2.size();
                for (int splitDirIndex_2 = 0; splitDirIndex_2 < splitDirCount_2; splitDirIndex_2++) {
                    File splitDir_2 = oldSplitDirs_2.get(splitDirIndex_2);
                    // listFiles() returns null for a path that is not a directory or cannot be
                    // read. Such entries are skipped.
                    if (splitDir_2.listFiles() != null) {
                        s_2.b(splitDir_2);
                        long stagnantVersion_2 = s_2.c(splitDir_2);
                        // When the stored version differs from b.a(), a marker file is written
                        // inside the version folder. For example, directory packA with version 3
                        // gets packA/3/stale.tmp. createNewFile() returns false without throwing
                        // if the file exists, so repeated runs are harmless. A failure to write is
                        // only logged.
                        if (splitCleanup_2.b.a() != stagnantVersion_2) {
                            String splitVersionName_2 = String.valueOf(stagnantVersion_2);
                            File stalenessDir_2 = new File(splitDir_2, splitVersionName_2);
                            File stalenessFileV4_2 = new File(stalenessDir_2, "stale.tmp");
                            try {
                                stalenessFileV4_2.createNewFile();
                            } catch (IOException creationError_2) {
                                s_2.c.d("Could not write staleness marker.", new Object[0]);
                            }
                        }
                        for (File serviceSplitFile_3 : splitDir_2.listFiles()) {
                            s_2.b(serviceSplitFile_3);
                        }
                    }
                }
                return;
            }
            case 16: {
                n1_2 forcedServiceUpdate_2 = (n1_2) this.target;
                t1_2 serviceFacade_2 = (t1_2) ((ScopedProvider) forcedServiceUpdate_2.b).get();
                s_2 serviceStorage_2 = forcedServiceUpdate_2.a;
                HashMap serviceVersionMap_2 = new HashMap();
                HashMap updateSessionMap_2 = new HashMap();
                // An IOException stops the directory scan but keeps the entries collected so far.
                try {
                    for (File serviceSplitFile4_2 : (ArrayList<File>) serviceStorage_2.i()) {
                        v_2 updateSessionV4_2 = serviceStorage_2.d(serviceSplitFile4_2.getName());
                        if (updateSessionV4_2 != null) {
                            updateSessionMap_2.put(serviceSplitFile4_2.getName(), updateSessionV4_2);
                        }
                    }
                } catch (IOException malformedSplitError_2) {
                    s_2.c.d("Could not process directory while scanning installed packs: %s", new Object[]{malformedSplitError_2});
                }
                for (String splitModuleName_2 : (Set<String>) updateSessionMap_2.keySet()) {
                    // The long from s_2.c is truncated to int before it names the version folder.
                    // The map then stores s_2.c of that folder. For example, module packA with 3
                    // reads k()/packA/3.
                    int splitVersionCode_2 = (int) s_2.c(new File(serviceStorage_2.k(), splitModuleName_2));
                    File splitModuleDir_2 = new File(serviceStorage_2.k(), splitModuleName_2);
                    serviceVersionMap_2.put(splitModuleName_2, Long.valueOf(s_2.c(new File(splitModuleDir_2, String.valueOf(splitVersionCode_2)))));
                }
                // The two listeners are added in order, each followed by a flush, on executors
                // taken from the same provider.
                TaskHandle forcedProgressTask_2 = serviceFacade_2.c(serviceVersionMap_2);
                ScopedProvider executorProvider_2 = (ScopedProvider) forcedServiceUpdate_2.d;
                Executor storageExecutor_2 = (Executor) executorProvider_2.get();
                ViewTarget storageListener_2 = new ViewTarget(serviceStorage_2);
                ((ListenerQueue) forcedProgressTask_2.listeners).add(new ListenerHolder(storageExecutor_2, storageListener_2));
                forcedProgressTask_2.flush();
                Executor completionExecutor_2 = (Executor) executorProvider_2.get();
                ((ListenerQueue) forcedProgressTask_2.listeners).add(new ListenerHolder(completionExecutor_2, o_2.m));
                forcedProgressTask_2.flush();
                return;
            }
            case 17:
                enableSharedInstance();
                return;
            case 18:
                try {
                    ((SplitStorageHolder) this.target).storage.cleanup();
                } catch (Exception storageError_2) {
                    Log.e("CyneNex", "Failed to cleanup cynenex storage", storageError_2);
                }
                return;
            case 19:
                ((ThreadLocal) ((MainBinding) this.target).threadFlag).set(Boolean.TRUE);
                return;
            case 20:
                processBralavioQueue();
                return;
            case 21: {
                MainActivity alexaSearchTarget_2 = (MainActivity) this.target;
                // The lookup tag "RoomlistFragment" must match the tag the fragment was added
                // with. If no fragment is found, no event is logged.
                RoomListFragment alexaListV4_2 = (RoomListFragment) alexaSearchTarget_2.B.g().D("RoomlistFragment");
                ArrayList alexaMissedRooms_2 = null;
                if (alexaListV4_2 != null) {
                    alexaMissedRooms_2 = new ArrayList<>();
                    if (alexaListV4_2.originalList != null) {
                        int alexaRoomCount_2 = alexaListV4_2.originalList.size();
                        for (int roomScanIndex_2 = 0; roomScanIndex_2 < alexaRoomCount_2; roomScanIndex_2++) {
                            Checks.checkNotNull(alexaListV4_2.originalList);
                            // Rooms are collected only if their owner is null and their status is
                            // 0.
                            if (((RoomItem) alexaListV4_2.originalList.get(roomScanIndex_2)).owner == null) {
                                Checks.checkNotNull(alexaListV4_2.originalList);
                                if (((RoomItem) alexaListV4_2.originalList.get(roomScanIndex_2)).status == 0) {
                                    Checks.checkNotNull(alexaListV4_2.originalList);
                                    alexaMissedRooms_2.add(alexaListV4_2.originalList.get(roomScanIndex_2));
                                }
                            }
                        }
                    }
                }
                if (alexaMissedRooms_2 != null && alexaMissedRooms_2.size() > 0) {
                    int lastMissedIndex_2 = ResponseParser.lastIndex(alexaMissedRooms_2);
                    if (lastMissedIndex_2 >= 0) {
                        for (int analyticsRoomIndex_2 = 0; analyticsRoomIndex_2 <= lastMissedIndex_2; analyticsRoomIndex_2++) {
                            String analyticsModelV4_2;
                            // Each collected room sends its own "rooms_status" event with action
                            // "not_found". A room with no model sends an empty model string.
                            if (((RoomItem) alexaMissedRooms_2.get(analyticsRoomIndex_2)).model != null) {
                                analyticsModelV4_2 = String.valueOf(((RoomItem) alexaMissedRooms_2.get(analyticsRoomIndex_2)).model);
                                LocationPrefs.checkMessage("Analytics : ".concat(analyticsModelV4_2));
                            } else {
                                analyticsModelV4_2 = "";
                            }
                            AnalyticsHelper analyticsHelper_2 = alexaSearchTarget_2.alexaSetupResultReporter;
                            Checks.checkNotNull(analyticsHelper_2);
                            Bundle roomStatusBundle_2 = new Bundle();
                            roomStatusBundle_2.putString("action", "not_found");
                            roomStatusBundle_2.putString("model", analyticsModelV4_2);
                            ((FirebaseAnalytics) analyticsHelper_2.analytics).a(roomStatusBundle_2, "rooms_status");
                        }
                    }
                }
                return;
            }
            case 22: {
                DeviceController deviceControllerV4_2 = (DeviceController) this.target;
                // Polling continues until isDone(). lowFrequency takes precedence over busy:
                // 300000 ms is 5 minutes, 10000 ms is 10 s, and 5000 ms is 5 s otherwise.
                deviceControllerV4_2.poll();
                if (!deviceControllerV4_2.isDone()) {
                    if (deviceControllerV4_2.lowFrequency) {
                        deviceControllerV4_2.handler.postDelayed(this, 300000L);
                    } else if (deviceControllerV4_2.info.busy) {
                        deviceControllerV4_2.handler.postDelayed(this, 10000L);
                    } else {
                        deviceControllerV4_2.handler.postDelayed(this, 5000L);
                    }
                }
                return;
            }
            case 23: {
                // From API 28, WifiManager.startScan() is deprecated and throttled for apps. New
                // scans are only requested below that level, and newer releases rely on results
                // the system already has.
                if (Build.VERSION.SDK_INT < 28) {
                    ((WirelessSetupManager) this.target).wifiManager.startScan();
                }
                WirelessSetupManager onlySearchController_2 = (WirelessSetupManager) this.target;
                if (onlySearchController_2.scanning) {
                    int verifyAttempts_2 = onlySearchController_2.scanCount;
                    // scanCount is bumped once per 2-second tick. Starting from 0, ticks 1 to 15
                    // raise it to 15. Tick 16 resets it and reports -3, about 30 s after the first
                    // tick. Polling goes on afterwards and the count starts again.
                    if (verifyAttempts_2 < 15) {
                        onlySearchController_2.scanCount = verifyAttempts_2 + 1;
                    } else {
                        onlySearchController_2.scanCount = 0;
                        ConnectionListener connectionListenerV4_2 = onlySearchController_2.connectionListener;
                        if (connectionListenerV4_2 != null) {
                            connectionListenerV4_2.onResult(-3);
                        }
                    }
                    // The timer re-arms only while scanning is set. Clearing scanning stops it
                    // after the tick that is already posted.
                    onlySearchController_2.handler.postDelayed(this, 2000L);
                }
                return;
            }
            case 24: {
                SearchController onlyTopSearchController_2 = (SearchController) this.target;
                if (onlyTopSearchController_2.pollingEnabled) {
                    NetworkProc searchProc_2 = onlyTopSearchController_2.networkProc;
                    if (searchProc_2 != null) {
                        DeviceInfo searchDevice_2 = onlyTopSearchController_2.deviceInfo;
                        if (searchDevice_2 != null) {
                            Checks.checkNotNull(searchDevice_2);
                            String topName_2 = searchDevice_2.getName();
                            // A failed send ends the search through finish(-1, true). Rescheduling
                            // below is decided separately.
                            if (!searchProc_2.send(20487, onlyTopSearchController_2.address, topName_2)) {
                                onlyTopSearchController_2.finish(-1, true);
                            }
                        }
                    }
                }
                // It re-arms every 10 s only while running is set and mode is "main". A null
                // handler stops the cycle.
                if (onlyTopSearchController_2.running && Checks.areEqual("main", onlyTopSearchController_2.mode)) {
                    Handler searchHandler_2 = onlyTopSearchController_2.handler;
                    if (searchHandler_2 != null) {
                        searchHandler_2.postDelayed(this, 10000L);
                    }
                }
                return;
            }
            case 25: {
                DistributionManager distributionManagerV4_2 = (DistributionManager) this.target;
                // Same cadence as the device poll, but it always re-arms. It stops only when its
                // handler's callbacks are removed.
                distributionManagerV4_2.refresh(false);
                if (distributionManagerV4_2.lowFrequency) {
                    distributionManagerV4_2.handler.postDelayed(this, 300000L);
                } else if (distributionManagerV4_2.busy) {
                    distributionManagerV4_2.handler.postDelayed(this, 10000L);
                } else {
                    distributionManagerV4_2.handler.postDelayed(this, 5000L);
                }
                return;
            }
            case 26: {
                VolumeController volumeControllerV4_2 = (VolumeController) this.target;
                // The "volume_fade" option in "option.dat" defaults to true when unset. When it is
                // off, secondary progress jumps straight to progress and no further steps are
                // scheduled.
                if (volumeControllerV4_2.context.getSharedPreferences("option.dat", 0).getBoolean("volume_fade", true)) {
                    ProgressBar volumeProgressV4_2 = volumeControllerV4_2.volumeBar;
                    volumeProgressV4_2.setSecondaryProgress(volumeProgressV4_2.getSecondaryProgress() + 1);
                } else {
                    ProgressBar volumeProgressV5_2 = volumeControllerV4_2.volumeBar;
                    volumeProgressV5_2.setSecondaryProgress(volumeProgressV5_2.getProgress());
                }
                volumeControllerV4_2.showVolume(volumeControllerV4_2.volumeBar.getSecondaryProgress());
                // A direct controller sets the device volume. Otherwise the value goes to
                // targetZone under targetName. With no deviceController, only the on-screen value
                // changes.
                if (volumeControllerV4_2.isDirect()) {
                    DeviceController fadeDeviceV4_2 = volumeControllerV4_2.deviceController;
                    if (fadeDeviceV4_2 != null) {
                        fadeDeviceV4_2.setVolume(volumeControllerV4_2.volumeBar.getSecondaryProgress());
                    }
                } else {
                    DeviceController fadeEndpointDeviceV4_2 = volumeControllerV4_2.deviceController;
                    if (fadeEndpointDeviceV4_2 != null) {
                        String fadeTargetName_2 = volumeControllerV4_2.targetName;
                        fadeEndpointDeviceV4_2.setZoneVolume(volumeControllerV4_2.targetZone, volumeControllerV4_2.volumeBar.getSecondaryProgress(), fadeTargetName_2);
                    }
                }
                // The fade only moves upward, one unit per run. It keeps rescheduling while
                // secondary progress is below progress. fading is true while more steps are
                // pending and false once they meet.
                if (volumeControllerV4_2.volumeBar.getSecondaryProgress() < volumeControllerV4_2.volumeBar.getProgress()) {
                    volumeControllerV4_2.fading = true;
                    if (volumeControllerV4_2.volumeBar.getMax() < 194.0f) {
                        // This is the delay between fade steps when the bar maximum is below 194.
                        // Both the base delay and the added part are truncated to int. For max
                        // 100: base = (int)((1.94 + 0.5) * 16) = 39. At secondary 50 the extra is
                        // (int)(0.25 * 39) = 9, giving 48 ms. At secondary 0 the delay is 39 ms,
                        // and close to max it nears 78 ms. Steps therefore slow down as the volume
                        // rises.
                        int baseDelay_2 = (int) ((194.0f / volumeControllerV4_2.volumeBar.getMax() + 0.5f) * 16);
                        int ratioDelay_2 = (int) (Math.pow((float) volumeControllerV4_2.volumeBar.getSecondaryProgress() / volumeControllerV4_2.volumeBar.getMax(), 2.0) * baseDelay_2);
                        volumeControllerV4_2.handler.postDelayed(this, baseDelay_2 + ratioDelay_2);
                    } else {
                        // When the maximum is 194 or more, the base is a fixed 16 ms. For max 200
                        // at secondary 100: (int)(0.25 * 16) = 4, giving a delay of 20 ms.
                        int ratioDelay_3 = (int) (Math.pow((float) volumeControllerV4_2.volumeBar.getSecondaryProgress() / volumeControllerV4_2.volumeBar.getMax(), 2.0) * 16);
                        volumeControllerV4_2.handler.postDelayed(this, ratioDelay_3 + 16);
                    }
                } else {
                    volumeControllerV4_2.fading = false;
                }
                return;
            }
            case 27: {
                CallbackStub callbackStub_2 = (CallbackStub) this.target;
                // dispatch(0) is always sent before dispatch(1).
                callbackStub_2.controller.dispatch(0, null);
                callbackStub_2.controller.dispatch(1, null);
                return;
            }
            case 28:
                try {
                    // Port 0 lets the system pick any free port. The chosen port is stored on the
                    // service, and the DLNA loop uses it to build its URLs.
                    ServerSocket serverSocket = new ServerSocket(0);
                    String startTag_2 = MediaHttpService.defaultText;
                    serverSocket.getLocalPort();
                    ((MediaHttpService) this.target).port = serverSocket.getLocalPort();
                    // accept() wakes at least once a second with SocketTimeoutException, so
                    // stopRequested is checked within about 1 s of being set.
                    serverSocket.setSoTimeout(1000);
                    // Each accepted socket is served by its own MediaRequestHandler thread. After
                    // the loop ends, stopRequested is cleared so the service can be started again,
                    // and the session's server is set to null. Other accept errors are printed and
                    // the loop keeps listening.
                    while (!((MediaHttpService) this.target).stopRequested) {
                        Socket mediaSocket_2;
                        try {
                            mediaSocket_2 = serverSocket.accept();
                        } catch (SocketTimeoutException timeoutError_2) {
                            continue;
                        } catch (IOException acceptError_2) {
                            String str = MediaHttpService.defaultText;
                            String str2 = MediaHttpService.defaultText;
                            acceptError_2.printStackTrace();
                            continue;
                        }
                        MediaHttpService mediaServiceRef_2 = ((MediaHttpService) this.target).service;
                        SessionController requestSession_2 = ((MediaHttpService) this.target).session;
                        String requestTag_2 = MediaHttpService.defaultText;
                        MediaRequestHandler requestHandlerV4_2 = new MediaRequestHandler();
                        requestHandlerV4_2.socket = mediaSocket_2;
                        requestHandlerV4_2.service = mediaServiceRef_2;
                        requestHandlerV4_2.session = requestSession_2;
                        requestHandlerV4_2.tag = requestTag_2;
                        requestHandlerV4_2.start();
                    }
                    ((MediaHttpService) this.target).stopRequested = false;
                    String releaseTag_2 = MediaHttpService.defaultText;
                    ((MediaHttpService) this.target).session.setServer(null);
                    return;
                } catch (Exception e) {
                    String errorTag_2 = MediaHttpService.defaultText;
                    e.toString();
                    e.printStackTrace();
                }
                return;
            default:
                // The loop ends only when released is set and the queue is also empty. Commands
                // queued before release are still sent. An empty queue that is not released blocks
                // in waitForWork and then checks again.
                while (true) {
                    DlnaRendererController dlnaController_2 = (DlnaRendererController) this.target;
                    if (dlnaController_2.released && dlnaController_2.queue.size() == 0) {
                        return;
                    }
                    if (((DlnaRendererController) this.target).queue.size() == 0) {
                        DlnaRendererController.waitForWork((DlnaRendererController) this.target);
                        continue;
                    }
                    ((DlnaRendererController) this.target).waiting = false;
                    TrackInfo dlnaConnectionInfo_2;
                    // Only the head is read under queueLock, and it stays in the queue. The size
                    // checks that guard this read are made outside the lock.
                    synchronized (((DlnaRendererController) this.target).queueLock) {
                        dlnaConnectionInfo_2 = (TrackInfo) ((DlnaRendererController) this.target).queue.get(0);
                    }
                    try {
                        MediaHttpService mediaServiceV4_2 = ((DlnaRendererController) this.target).mediaService;
                        HttpURLConnection dlnaConnectionV4_2 = DlnaRendererController.openConnection("http://" + CompatHelper.getHostAddress(mediaServiceV4_2) + ":" + mediaServiceV4_2.port + "/",
                                ((DlnaRendererController) this.target).controlPath, dlnaConnectionInfo_2);
                        // A null connection is reported as a failure. The head command is still
                        // removed further down.
                        if (dlnaConnectionV4_2 == null) {
                            DlnaRendererController.notifyFailure((DlnaRendererController) this.target);
                        } else {
                            dlnaConnectionV4_2.connect();
                            int responseCode_3 = dlnaConnectionV4_2.getResponseCode();
                            if (responseCode_3 == 200) {
                                // A 200 reply to action 5 clears the retry counter. The retry
                                // budget below therefore counts only consecutive I/O failures.
                                if (dlnaConnectionInfo_2.action == 5) {
                                    ((DlnaRendererController) this.target).retryCount = 0;
                                    InputStream dlnaStream_2 = dlnaConnectionV4_2.getInputStream();
                                    DlnaRendererController.readStream((DlnaRendererController) this.target, dlnaStream_2);
                                    // A cancelled java.util.Timer cannot take new tasks;
                                    // schedule() on it throws IllegalStateException. So the old
                                    // timer is cancelled and replaced, never reused. The new
                                    // Timer(true) runs on a daemon thread, so it does not keep the
                                    // process alive. CallbackTask(this, 0) fires once, 500 ms
                                    // after a successful action 5.
                                    if (((DlnaRendererController) this.target).timer == null) {
                                        ((DlnaRendererController) this.target).timer = new Timer(true);
                                    } else {
                                        ((DlnaRendererController) this.target).timer.cancel();
                                        ((DlnaRendererController) this.target).timer = new Timer(true);
                                    }
                                    ((DlnaRendererController) this.target).timer.schedule(new CallbackTask(this, 0), 500L);
                                }
                                dlnaConnectionV4_2.disconnect();
                            } else if (dlnaConnectionInfo_2.action == 3 && responseCode_3 == 500) {
                                String errorCode_2 = DlnaRendererController.readErrorCode((DlnaRendererController) this.target, dlnaConnectionV4_2.getErrorStream());
                                if (errorCode_2 == null || !errorCode_2.equals("501") && !errorCode_2.equals("701")) {
                                    DlnaRendererController.notifyFailure((DlnaRendererController) this.target);
                                }
                            } else {
                                DlnaRendererController.notifyFailure((DlnaRendererController) this.target);
                            }
                        }
                    } catch (IOException callError_2) {
                        if (dlnaConnectionInfo_2.action == 5) {
                            DlnaRendererController retryController_2 = (DlnaRendererController) this.target;
                            int retryCount_2 = retryController_2.retryCount;
                            // Only action 5 is retried. Each retry schedules CallbackTask(this, 1)
                            // on a fresh daemon timer after 1000 ms. With the counter starting at
                            // 0, failures 1 to 10 each schedule a retry. The 11th consecutive
                            // failure resets the counter to 0 and calls notifyError instead.
                            if (retryCount_2 < 10) {
                                retryCount_2++;
                                retryController_2.retryCount = retryCount_2;
                                Timer retryTimer_2 = retryController_2.timer;
                                if (retryTimer_2 == null) {
                                    retryController_2.timer = new Timer(true);
                                } else {
                                    retryTimer_2.cancel();
                                    ((DlnaRendererController) this.target).timer = new Timer(true);
                                }
                                ((DlnaRendererController) this.target).timer.schedule(new CallbackTask(this, 1), 1000L);
                            } else {
                                ((DlnaRendererController) this.target).retryCount = 0;
                                callError_2.printStackTrace();
                                DlnaRendererController.notifyError((DlnaRendererController) this.target);
                            }
                        } else {
                            ((DlnaRendererController) this.target).retryCount = 0;
                            callError_2.printStackTrace();
                            DlnaRendererController.notifyError((DlnaRendererController) this.target);
                        }
                    }
                    // The head command was only read, never removed, while it was processed. It is
                    // removed here after the HTTP call, whatever the outcome. A failed command is
                    // therefore dropped, and any retry comes from the scheduled CallbackTask
                    // rather than from the queue. The size check avoids an
                    // IndexOutOfBoundsException if the queue was emptied while the request ran.
                    Object msgLock_2 = ((DlnaRendererController) this.target).queueLock;
                    synchronized (msgLock_2) {
                        if (((DlnaRendererController) this.target).queue.size() != 0) {
                            ((DlnaRendererController) this.target).queue.remove(0);
                        }
                    }
                }
        }
    }
}
