/*
 * Runs one of ten jobs, chosen by kind, and each job casts target to the object it serves and
 * reads or writes that object's fields directly. Kind 20 and the default branch are worker loops:
 * they drain a shared command queue under its queueLock, make one HTTP request per entry and
 * report the outcome back through the owner's Handler, its notify methods or a Timer. Kinds 22 to
 * 26 do one step and then post this same instance to a Handler with a delay, so repeated runs form
 * a polling or fade chain that lasts as long as the branch keeps reposting. Kind 28 runs an accept
 * loop on a system-chosen port and hands each socket to a new MediaRequestHandler. Kinds 21 and 27
 * run once.
 */
package androidx.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;
import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

import app.dmc.CallbackStub;
import app.oblanex.CompatHelper;
import app.discovery.DeviceInfo;
import app.http.CallbackTask;
import app.http.DlnaRendererController;
import app.http.MediaRequestHandler;
import app.http.TrackInfo;
import app.items.RoomItem;
import app.nowplaying.RoomListFragment;
import app.analytics2.AnalyticsHelper;
import app.alexa.NetworkProc;
import app.parser.ResponseParser;
import app.reporting.LocationPrefs;
import app.rooms.Checks;
import app.rooms.ConnectionListener;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.rooms.SearchController;
import app.rooms.VolumeController;
import app.rooms.WirelessSetupManager;
import app.session.SessionController;
import app.util.AppLog;
import app.util.StringUtils;
import app.views.ViewFinder;
import app.bralavio.QueuedCommand;
import app.bralavio.BralavioController;
import app.bralavio.BralavioStationInfo;

import java.io.BufferedReader;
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
import java.util.Timer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs one of several small tasks, selected by {@code kind}, against {@code target}.
 */
public final class e_2 implements Runnable {
    /**
     * Selects the branch run() takes. Values 20 to 28 have their own cases, and any other value
     * runs the DLNA queue loop. target must be of the type that branch casts to, or run() throws
     * ClassCastException.
     */
    public final int kind;
    /**
     * The object run() works on. Its runtime type must match the branch that kind selects, because
     * each branch casts it without a check. Reposting this instance reuses the same pair.
     */
    public final Object target;

    /**
     * Stores the pair without checks. A wrong pairing of kind and target shows up only when run()
     * casts target.
     */
    public e_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }





    /**
     * Worker loop for kind 20. It takes commands from the controller's queue one at a time, builds
     * a request URL from the command type, fetches it with GET, parses the reply as XML and sends
     * a Message per command to the controller's handler. The released flag is tested only at the
     * top of each pass, so a command already in progress always finishes first.
     */
    private void processBralavioQueue() {
        QueuedCommand bralavioCommand_2;
        // Setting released while a request is running takes effect after that request's message is
        // sent, or after awaitConnectionThread returns.
        while (!((BralavioController) this.target).released) {
            // The size check runs outside queueLock. Only the removal below is locked, and the
            // null check after it covers a null entry taken from the queue.
            if (((BralavioController) this.target).queue.size() == 0) {
                // With nothing queued, waiting is set to true before awaitConnectionThread is
                // called. The loop then re-checks released and the queue size.
                BralavioController.log.info("thread wait");
                ((BralavioController) this.target).waiting = true;
                BralavioController.awaitConnectionThread((BralavioController) this.target);
            } else {
                // A command is available, so waiting goes back to false for as long as this
                // command is being handled.
                AppLog bralavioLogV4_2 = BralavioController.log;
                bralavioLogV4_2.info("thread run");
                ((BralavioController) this.target).waiting = false;
                // get(0) and remove(0) run together under queueLock, so no other thread that also
                // locks queueLock can see or take the same head entry between the two calls.
                synchronized (((BralavioController) this.target).queueLock) {
                    bralavioCommand_2 = (QueuedCommand) ((BralavioController) this.target).queue.get(0);
                    ((BralavioController) this.target).queue.remove(0);
                }
                // A null entry is dropped without sending any message, and the loop moves on to
                // the next pass.
                if (bralavioCommand_2 == null) {
                    continue;
                }
                HttpURLConnection v4Connection_2 = null;
                // Paging suffix that several URL types append. Example: startIndex 0 and range 8
                // give "&start=0&howmany=8". Types that do not append it still return the
                // command's paging values in the Bundle below.
                String rangeQuery = String.format("&start=%d&howmany=%d", Integer.valueOf(bralavioCommand_2.startIndex), Integer.valueOf(bralavioCommand_2.range));
                BralavioController controllerV4_2 = (BralavioController) this.target;
                int commandCode_2 = bralavioCommand_2.type;
                String commandArgument_2 = bralavioCommand_2.argument;
                // Stays null on success. Each failure path below sets it, so the error log after
                // URL creation names the step that failed.
                String bralavioErrorV4_2 = null;
                bralavioLogV4_2.info("CreateBralavioCommand in");
                String deviceHost_2 = controllerV4_2.host;
                String rawCommandUrl_2 = null;
                // Each type selects a URL shape. Types 1, 2, 5, 6, 9 to 12, 14 and 15 build the
                // URL from the device host. Types 3, 4, 7, 8, 13 and 17 start from the command
                // argument, which must already be an absolute URL. Otherwise new URL() below
                // throws MalformedURLException, and the command is answered with a null obj.
                switch (commandCode_2) {
                    // Type 1 asks for the login token with a fixed token=0 query. Its reply is
                    // parsed as an EncryptedToken element rather than an item list.
                    case 1:
                        rawCommandUrl_2 = StringUtils.concat("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/loginXML.asp?token=0");
                        bralavioLogV4_2.info("http://" + deviceHost_2 + "/setupapp/Yamaha/asp/BrowseXML/loginXML.asp?token=0");
                        break;
                    case 2:
                        // currentUrl is appended directly before macAddress with no separator,
                        // here and in most other shapes, so both values end up inside the one mac=
                        // parameter.
                        rawCommandUrl_2 = StringUtils.finish(StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/loginXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 3:
                        // The argument is a follow-up link. Each '|' is rewritten as %7C, and the
                        // pattern is escaped because a bare | means alternation in a regular
                        // expression. The log text and the URL are built separately, so they have
                        // to be kept in step by hand.
                        bralavioLogV4_2.info("NextURI:" + commandArgument_2.replaceAll("\\|", "%7C") + "&mac=" + BralavioController.currentUrl + controllerV4_2.macAddress + "&fver=" + controllerV4_2.firmwareVersion + rangeQuery);
                        rawCommandUrl_2 = StringUtils.finish(new StringBuilder().append(commandArgument_2.replaceAll("\\|", "%7C")).append("&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 4:
                    case 7:
                    case 8:
                        // Types 4, 7 and 8 append the MAC straight onto the argument with no
                        // separator and no other parameters. The argument therefore supplies
                        // everything up to the MAC value.
                        bralavioLogV4_2.info("NextURI:" + commandArgument_2 + controllerV4_2.macAddress);
                        rawCommandUrl_2 = new StringBuilder().append(commandArgument_2).append(controllerV4_2.macAddress).toString();
                        break;
                    case 5:
                        // Type 5 passes the argument as the id parameter and adds no paging
                        // suffix.
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/statxml.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append("&id=").append(commandArgument_2).toString();
                        break;
                    case 6:
                        // Type 6 puts the argument into search= exactly as given. No encoding is
                        // applied at this point.
                        bralavioLogV4_2.info("SearchURI:http://" + deviceHost_2 + "/setupapp/Yamaha/asp/Browsexml/search.asp?sSearchtype=2&search=" + commandArgument_2 + "&mac=" + BralavioController.currentUrl + controllerV4_2.macAddress + "&fver=" + controllerV4_2.firmwareVersion);
                        rawCommandUrl_2 = new StringBuilder("http://").append(deviceHost_2).append("/setupapp/Yamaha/asp/Browsexml/search.asp?sSearchtype=2&search=").append(commandArgument_2).append("&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).toString();
                        break;
                    case 9:
                        // Types 9 and 10 share extdXML.asp but differ in their extd value. Type 9
                        // also sends the argument as id after its paging suffix, while type 10
                        // sends no id.
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/extdXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append("&extd=recoi").append(rangeQuery).append("&id=").append(commandArgument_2).toString();
                        break;
                    case 10:
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/extdXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append(rangeQuery).append("&extd=recou").toString();
                        break;
                    case 11:
                        // Type 11 sends the argument as the Genre parameter, after the paging
                        // suffix.
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/bestof.asp?empty=&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).append(rangeQuery).append("&Genre=").append(commandArgument_2).toString();
                        break;
                    case 12:
                        rawCommandUrl_2 = StringUtils.finish(StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/buzz.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 13:
                        // Type 13 uses the argument as the whole base URL and appends only the MAC
                        // and firmware parameters, with no paging.
                        rawCommandUrl_2 = StringUtils.builderOf(commandArgument_2, "&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).toString();
                        break;
                    case 14:
                        // Type 14 takes its extd value from the argument.
                        rawCommandUrl_2 = StringUtils.builderOf("http://", deviceHost_2, "/setupapp/Yamaha/asp/BrowseXML/extdXML.asp?mac=").append(BralavioController.currentUrl).append("&fver=").append(controllerV4_2.firmwareVersion).append(rangeQuery).append("&extd=").append(commandArgument_2).toString();
                        break;
                    case 15:
                        rawCommandUrl_2 = StringUtils.finish(StringUtils.builderOf("http://", deviceHost_2, "/setupapp/yamaha/asp/browsexml/FavXML.asp?mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver="), controllerV4_2.firmwareVersion, rangeQuery);
                        break;
                    case 17:
                        // Type 17 handles a follow-up link for search results. Like type 3 it
                        // escapes '|', but it adds no paging suffix, and its reply goes straight
                        // to the ListOfItems search below.
                        bralavioLogV4_2.info("Search NextURI:" + commandArgument_2.replaceAll("\\|", "%7C") + "&mac=" + BralavioController.currentUrl + controllerV4_2.macAddress + "&fver=" + controllerV4_2.firmwareVersion);
                        rawCommandUrl_2 = new StringBuilder().append(commandArgument_2.replaceAll("\\|", "%7C")).append("&mac=").append(BralavioController.currentUrl).append(controllerV4_2.macAddress).append("&fver=").append(controllerV4_2.firmwareVersion).toString();
                        break;
                    // Type 16 and any unlisted type end up here. No connection is made, and the
                    // command is answered with a message whose obj is null.
                    default:
                        bralavioErrorV4_2 = "CreateBralavioCommand err";
                        break;
                }
                // openConnection only prepares the request. Nothing is sent until connect() below,
                // which runs after the timeouts are set.
                if (rawCommandUrl_2 != null) {
                    try {
                        HttpURLConnection rawConnection_2 = (HttpURLConnection) new URL(rawCommandUrl_2).openConnection();
                        rawConnection_2.setRequestMethod("GET");
                        String bralavioUserAgent_2 = controllerV4_2.userAgent;
                        // A null userAgent on the controller falls back to a fixed default string.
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
                // The connection variable is assigned only after every header has been added, so a
                // failure at any earlier step leaves it null.
                if (v4Connection_2 != null) {
                    bralavioLogV4_2.info("CreateBralavioCommand out");
                } else {
                    bralavioLogV4_2.error(bralavioErrorV4_2);
                }
                // Every message sent for this command, failures included, carries these three
                // values.
                Bundle commandData_2 = new Bundle();
                commandData_2.putInt("VT_KEY_CURRENT_LAYER", bralavioCommand_2.layer);
                commandData_2.putInt("VT_KEY_START_INDEX", bralavioCommand_2.startIndex);
                commandData_2.putInt("VT_KEY_RANGE", bralavioCommand_2.range);
                bralavioLogV4_2.info(String.format("layer:%d, start:%d, range:%d", Integer.valueOf(bralavioCommand_2.layer), Integer.valueOf(bralavioCommand_2.startIndex), Integer.valueOf(bralavioCommand_2.range)));
                // Each outcome from here on sends exactly one Message whose what is the command's
                // what and whose data is this Bundle. obj is null except after a successful parse.
                if (v4Connection_2 == null) {
                    bralavioLogV4_2.error("CreateBralavioCommand null");
                    Message v4Message_2 = new Message();
                    v4Message_2.what = bralavioCommand_2.what;
                    v4Message_2.setData(commandData_2);
                    v4Message_2.obj = null;
                    ((BralavioController) this.target).handler.sendMessage(v4Message_2);
                } else {
                    try {
                        // Timeouts are read from the controller each time a command runs, so a
                        // change applies from the next request on.
                        v4Connection_2.setConnectTimeout(((BralavioController) this.target).connectTimeout);
                        v4Connection_2.setReadTimeout(((BralavioController) this.target).readTimeout);
                        v4Connection_2.connect();
                        int responseCode_2 = v4Connection_2.getResponseCode();
                        // Any status other than 200, other 2xx codes included, counts as a
                        // failure, and the body is not read.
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
                            // If the stream is null, responseXml stays null and the empty-result
                            // message further down is sent.
                            if (v4InputStream_2 != null) {
                                BufferedReader v4Reader_2 = new BufferedReader(new InputStreamReader(v4InputStream_2));
                                StringBuilder responseBuffer_2 = new StringBuilder();
                                String responseLine_2;
                                // readLine drops line terminators, so the lines are joined with
                                // nothing between them and a reply split across lines becomes one
                                // string. The bytes are decoded with the platform default charset.
                                while (true) {
                                    responseLine_2 = v4Reader_2.readLine();
                                    if (responseLine_2 == null) {
                                        break;
                                    }
                                    responseBuffer_2.append(responseLine_2);
                                }
                                responseXml_2 = responseBuffer_2.toString();
                                // Closing the reader also closes the stream, and the connection is
                                // then released. Both steps are skipped if readLine throws, in
                                // which case control goes to the IOException handler.
                                v4Reader_2.close();
                                v4Connection_2.disconnect();
                            }
                            if (responseXml_2 != null) {
                                // Either the login token (String) or the parsed station list
                                Object v4BrowseRoot_2 = null;
                                int parseCommandV4_2 = bralavioCommand_2.type;
                                bralavioLogV4_2.info("ParseResponse in");
                                // Text before the first '<' is cut off before parsing. Example:
                                // the reply "OK<ListOfItems>..." gives offset 2 and a payload that
                                // starts at "<ListOfItems>". With no '<' at all, nothing is parsed
                                // and obj stays null.
                                int xmlOffsetV4_2 = responseXml_2.indexOf("<");
                                if (xmlOffsetV4_2 != -1) {
                                    String xmlPayload_2 = responseXml_2.substring(xmlOffsetV4_2);
                                    String parseLog_2 = "Parse response".concat(responseXml_2);
                                    // A positive offset means there was leading non-XML text, and
                                    // the reply is logged at error level. The log line holds the
                                    // whole reply, not just the payload.
                                    if (xmlOffsetV4_2 > 0) {
                                        bralavioLogV4_2.error(parseLog_2);
                                    } else {
                                        bralavioLogV4_2.info(parseLog_2);
                                    }
                                    DocumentBuilderFactory v4Factory_2 = DocumentBuilderFactory.newInstance();
                                    // Refuse DOCTYPE declarations where the parser supports the feature
                                    try {
                                        v4Factory_2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                    } catch (Exception ignoredFeatureError_2) {
                                    }
                                    // Any parse failure, a refused DOCTYPE included, leaves the
                                    // root null. The branches below then fall through to the error
                                    // log, and obj stays null.
                                    Node v4RootNode_2 = null;
                                    try {
                                        v4RootNode_2 = v4Factory_2.newDocumentBuilder().parse(new InputSource(new StringReader(xmlPayload_2))).getDocumentElement();
                                    } catch (Exception ignoredError_2) {
                                    }
                                    // "parsed" is left on success; leaving "itemSearch" logs the parse error
                                    parsed:
                                    {
                                        // For type 17 the switch is skipped and the ListOfItems
                                        // search runs directly. Types 2 to 14 reach the same
                                        // search through the empty case group, and type 1 handles
                                        // the token. Every other type, 15 included, leaves
                                        // itemSearch and is logged as a parse error.
                                        itemSearch:
                                        {
                                            if (parseCommandV4_2 != 17) {
                                                switch (parseCommandV4_2) {
                                                    case 1:
                                                        bralavioLogV4_2.info("enter token");
                                                        // The token is the text of the root element, and the
                                                        // root must be named exactly EncryptedToken. Any
                                                        // other root name counts as a parse error for type
                                                        // 1, and obj stays null.
                                                        if (v4RootNode_2 != null && v4RootNode_2.getNodeName().equals("EncryptedToken")) {
                                                            v4BrowseRoot_2 = ViewFinder.textOf(v4RootNode_2);
                                                            // currentUrl is only logged here. This method does
                                                            // not store the token on the controller.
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
                                            // The search starts at the document element itself, so
                                            // a root named ListOfItems matches at once. Otherwise
                                            // the walk moves across the root's following siblings
                                            // until it finds a match or reaches null, and an
                                            // IndexOutOfBoundsException counts as the end.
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
                                            // Items are the direct children of ListOfItems.
                                            // Children with another name, such as whitespace text
                                            // between elements, are skipped but still advance the
                                            // walk.
                                            if (v4RootNode_2 != null) {
                                                Node v4BrowseItem_2 = v4RootNode_2.getChildNodes().item(0);
                                                ArrayList<BralavioStationInfo> v4BrowseItems_2 = new ArrayList<>();
                                                while (v4BrowseItem_2 != null) {
                                                    if (v4BrowseItem_2.getNodeName().equals("Item")) {
                                                        // Each Item becomes one station record. A missing
                                                        // tag leaves its field at the record's default, and
                                                        // a present tag is read through findChild and textOf
                                                        // into the field chosen below.
                                                        BralavioStationInfo v4StationInfo_2 = new BralavioStationInfo();
                                                        // The pairing of tag to field is fixed here:
                                                        // ItemType fills id, Title fills url, UrlDir fills
                                                        // genre and UrlDirBackup fills location.
                                                        Node v4Node_2 = ViewFinder.findChild("ItemType", v4BrowseItem_2);
                                                        if (v4Node_2 != null) {
                                                            v4StationInfo_2.id = ViewFinder.textOf(v4Node_2);
                                                        }
                                                        Node v5Node_2 = ViewFinder.findChild("Title", v4BrowseItem_2);
                                                        if (v5Node_2 != null) {
                                                            v4StationInfo_2.url = ViewFinder.textOf(v5Node_2);
                                                        }
                                                        Node v6Node_2 = ViewFinder.findChild("UrlDir", v4BrowseItem_2);
                                                        if (v6Node_2 != null) {
                                                            v4StationInfo_2.genre = ViewFinder.textOf(v6Node_2);
                                                        }
                                                        Node v7Node_2 = ViewFinder.findChild("UrlDirBackup", v4BrowseItem_2);
                                                        if (v7Node_2 != null) {
                                                            v4StationInfo_2.location = ViewFinder.textOf(v7Node_2);
                                                        }
                                                        Node v8Node_2 = ViewFinder.findChild("UrlPrevious", v4BrowseItem_2);
                                                        if (v8Node_2 != null) {
                                                            ViewFinder.textOf(v8Node_2);
                                                        }
                                                        Node v9Node_2 = ViewFinder.findChild("UrlPreviousBackup", v4BrowseItem_2);
                                                        if (v9Node_2 != null) {
                                                            ViewFinder.textOf(v9Node_2);
                                                        }
                                                        // DirCount is the only tag converted to a number,
                                                        // and its value is stored in bitrate.
                                                        Node v10Node_2 = ViewFinder.findChild("DirCount", v4BrowseItem_2);
                                                        if (v10Node_2 != null) {
                                                            // DirCount text goes through Integer.parseInt. Text that
                                                            // is not a plain decimal integer such as "12" is ignored.
                                                            try {
                                                                v4StationInfo_2.bitrate = Integer.parseInt(ViewFinder.textOf(v10Node_2));
                                                            } catch (NumberFormatException ignoredCountError_2) {
                                                            }
                                                        }
                                                        // StationId and StationID both fill country.
                                                        // StationID is checked second, so when an Item has
                                                        // both, its text wins.
                                                        Node v11Node_2 = ViewFinder.findChild("StationId", v4BrowseItem_2);
                                                        if (v11Node_2 != null) {
                                                            v4StationInfo_2.country = ViewFinder.textOf(v11Node_2);
                                                        }
                                                        Node v12Node_2 = ViewFinder.findChild("StationID", v4BrowseItem_2);
                                                        if (v12Node_2 != null) {
                                                            v4StationInfo_2.country = ViewFinder.textOf(v12Node_2);
                                                        }
                                                        // StationName fills region, StationDesc fills city,
                                                        // Logo fills language, StationFormat fills format,
                                                        // StationLocation fills codec, StationBandWidth
                                                        // fills logo, StationMime fills website, Bookmark
                                                        // fills frequency and Display fills description.
                                                        Node v13Node_2 = ViewFinder.findChild("StationName", v4BrowseItem_2);
                                                        if (v13Node_2 != null) {
                                                            v4StationInfo_2.region = ViewFinder.textOf(v13Node_2);
                                                        }
                                                        Node v14Node_2 = ViewFinder.findChild("StationUrl", v4BrowseItem_2);
                                                        if (v14Node_2 != null) {
                                                            ViewFinder.textOf(v14Node_2);
                                                        }
                                                        Node v15Node_2 = ViewFinder.findChild("StationDesc", v4BrowseItem_2);
                                                        if (v15Node_2 != null) {
                                                            v4StationInfo_2.city = ViewFinder.textOf(v15Node_2);
                                                        }
                                                        Node v16Node_2 = ViewFinder.findChild("Logo", v4BrowseItem_2);
                                                        if (v16Node_2 != null) {
                                                            v4StationInfo_2.language = ViewFinder.textOf(v16Node_2);
                                                        }
                                                        Node v17Node_2 = ViewFinder.findChild("StationFormat", v4BrowseItem_2);
                                                        if (v17Node_2 != null) {
                                                            v4StationInfo_2.format = ViewFinder.textOf(v17Node_2);
                                                        }
                                                        Node v18Node_2 = ViewFinder.findChild("StationLocation", v4BrowseItem_2);
                                                        if (v18Node_2 != null) {
                                                            v4StationInfo_2.codec = ViewFinder.textOf(v18Node_2);
                                                        }
                                                        Node v19Node_2 = ViewFinder.findChild("StationBandWidth", v4BrowseItem_2);
                                                        if (v19Node_2 != null) {
                                                            v4StationInfo_2.logo = ViewFinder.textOf(v19Node_2);
                                                        }
                                                        Node v20Node_2 = ViewFinder.findChild("StationMime", v4BrowseItem_2);
                                                        if (v20Node_2 != null) {
                                                            v4StationInfo_2.website = ViewFinder.textOf(v20Node_2);
                                                        }
                                                        Node v21Node_2 = ViewFinder.findChild("Bookmark", v4BrowseItem_2);
                                                        if (v21Node_2 != null) {
                                                            v4StationInfo_2.frequency = ViewFinder.textOf(v21Node_2);
                                                        }
                                                        Node v22Node_2 = ViewFinder.findChild("Display", v4BrowseItem_2);
                                                        if (v22Node_2 != null) {
                                                            v4StationInfo_2.description = ViewFinder.textOf(v22Node_2);
                                                        }
                                                        Node v23Node_2 = ViewFinder.findChild("ArtistID", v4BrowseItem_2);
                                                        if (v23Node_2 != null) {
                                                            ViewFinder.textOf(v23Node_2);
                                                        }
                                                        Node v24Node_2 = ViewFinder.findChild("Artist", v4BrowseItem_2);
                                                        if (v24Node_2 != null) {
                                                            ViewFinder.textOf(v24Node_2);
                                                        }
                                                        Node v25Node_2 = ViewFinder.findChild("Song", v4BrowseItem_2);
                                                        if (v25Node_2 != null) {
                                                            ViewFinder.textOf(v25Node_2);
                                                        }
                                                        Node v26Node_2 = ViewFinder.findChild("Date", v4BrowseItem_2);
                                                        if (v26Node_2 != null) {
                                                            ViewFinder.textOf(v26Node_2);
                                                        }
                                                        // ShowOnDemandName fills network and ShowOnDemandURL
                                                        // fills mediaType. ShowEpisodeId and ShowEpisodeID
                                                        // both fill artist, and the second spelling wins
                                                        // when both are present.
                                                        Node v27Node_2 = ViewFinder.findChild("ShowOnDemandName", v4BrowseItem_2);
                                                        if (v27Node_2 != null) {
                                                            v4StationInfo_2.network = ViewFinder.textOf(v27Node_2);
                                                        }
                                                        Node v28Node_2 = ViewFinder.findChild("ShowOnDemandURL", v4BrowseItem_2);
                                                        if (v28Node_2 != null) {
                                                            v4StationInfo_2.mediaType = ViewFinder.textOf(v28Node_2);
                                                        }
                                                        Node v29Node_2 = ViewFinder.findChild("ShowEpisodeId", v4BrowseItem_2);
                                                        if (v29Node_2 != null) {
                                                            v4StationInfo_2.artist = ViewFinder.textOf(v29Node_2);
                                                        }
                                                        Node v30Node_2 = ViewFinder.findChild("ShowEpisodeID", v4BrowseItem_2);
                                                        if (v30Node_2 != null) {
                                                            v4StationInfo_2.artist = ViewFinder.textOf(v30Node_2);
                                                        }
                                                        // ShowEpisodeName fills album, ShowEpisodeDesc fills
                                                        // track, ShowMime fills duration and Lang fills
                                                        // source.
                                                        Node v31Node_2 = ViewFinder.findChild("ShowEpisodeName", v4BrowseItem_2);
                                                        if (v31Node_2 != null) {
                                                            v4StationInfo_2.album = ViewFinder.textOf(v31Node_2);
                                                        }
                                                        Node v32Node_2 = ViewFinder.findChild("ShowEpisodeURL", v4BrowseItem_2);
                                                        if (v32Node_2 != null) {
                                                            ViewFinder.textOf(v32Node_2);
                                                        }
                                                        Node v33Node_2 = ViewFinder.findChild("ShowEpisodeDesc", v4BrowseItem_2);
                                                        if (v33Node_2 != null) {
                                                            v4StationInfo_2.track = ViewFinder.textOf(v33Node_2);
                                                        }
                                                        Node v34Node_2 = ViewFinder.findChild("ShowMime", v4BrowseItem_2);
                                                        if (v34Node_2 != null) {
                                                            v4StationInfo_2.duration = ViewFinder.textOf(v34Node_2);
                                                        }
                                                        Node v35Node_2 = ViewFinder.findChild("Lang", v4BrowseItem_2);
                                                        if (v35Node_2 != null) {
                                                            v4StationInfo_2.source = ViewFinder.textOf(v35Node_2);
                                                        }
                                                        Node v36Node_2 = ViewFinder.findChild("HURL", v4BrowseItem_2);
                                                        if (v36Node_2 != null) {
                                                            ViewFinder.textOf(v36Node_2);
                                                        }
                                                        Node v37Node_2 = ViewFinder.findChild("SocialFb", v4BrowseItem_2);
                                                        if (v37Node_2 != null) {
                                                            ViewFinder.textOf(v37Node_2);
                                                        }
                                                        Node v38Node_2 = ViewFinder.findChild("SocialTw", v4BrowseItem_2);
                                                        if (v38Node_2 != null) {
                                                            ViewFinder.textOf(v38Node_2);
                                                        }
                                                        Node v39Node_2 = ViewFinder.findChild("City", v4BrowseItem_2);
                                                        if (v39Node_2 != null) {
                                                            ViewFinder.textOf(v39Node_2);
                                                        }
                                                        Node v40Node_2 = ViewFinder.findChild("State", v4BrowseItem_2);
                                                        if (v40Node_2 != null) {
                                                            ViewFinder.textOf(v40Node_2);
                                                        }
                                                        Node v41Node_2 = ViewFinder.findChild("Zip", v4BrowseItem_2);
                                                        if (v41Node_2 != null) {
                                                            ViewFinder.textOf(v41Node_2);
                                                        }
                                                        Node v42Node_2 = ViewFinder.findChild("Timezone", v4BrowseItem_2);
                                                        if (v42Node_2 != null) {
                                                            ViewFinder.textOf(v42Node_2);
                                                        }
                                                        Node v43Node_2 = ViewFinder.findChild("Brdcast", v4BrowseItem_2);
                                                        if (v43Node_2 != null) {
                                                            ViewFinder.textOf(v43Node_2);
                                                        }
                                                        Node v44Node_2 = ViewFinder.findChild("Freq", v4BrowseItem_2);
                                                        if (v44Node_2 != null) {
                                                            ViewFinder.textOf(v44Node_2);
                                                        }
                                                        Node v45Node_2 = ViewFinder.findChild("Band", v4BrowseItem_2);
                                                        if (v45Node_2 != null) {
                                                            ViewFinder.textOf(v45Node_2);
                                                        }
                                                        Node v46Node_2 = ViewFinder.findChild("Relia", v4BrowseItem_2);
                                                        if (v46Node_2 != null) {
                                                            ViewFinder.textOf(v46Node_2);
                                                        }
                                                        Node v47Node_2 = ViewFinder.findChild("Sound", v4BrowseItem_2);
                                                        if (v47Node_2 != null) {
                                                            ViewFinder.textOf(v47Node_2);
                                                        }
                                                        // ShowFormat fills category, BookmarkShow fills
                                                        // rating, Desc fills updated and ShowDesc fills
                                                        // title.
                                                        Node v48Node_2 = ViewFinder.findChild("ShowFormat", v4BrowseItem_2);
                                                        if (v48Node_2 != null) {
                                                            v4StationInfo_2.category = ViewFinder.textOf(v48Node_2);
                                                        }
                                                        Node v49Node_2 = ViewFinder.findChild("BookmarkShow", v4BrowseItem_2);
                                                        if (v49Node_2 != null) {
                                                            v4StationInfo_2.rating = ViewFinder.textOf(v49Node_2);
                                                        }
                                                        Node v50Node_2 = ViewFinder.findChild("Desc", v4BrowseItem_2);
                                                        if (v50Node_2 != null) {
                                                            v4StationInfo_2.updated = ViewFinder.textOf(v50Node_2);
                                                        }
                                                        Node v51Node_2 = ViewFinder.findChild("ShowDesc", v4BrowseItem_2);
                                                        if (v51Node_2 != null) {
                                                            v4StationInfo_2.title = ViewFinder.textOf(v51Node_2);
                                                        }
                                                        // The record is added even when none of the tags
                                                        // were found, so the list size equals the number of
                                                        // Item children.
                                                        v4BrowseItems_2.add(v4StationInfo_2);
                                                    }
                                                    // An IndexOutOfBoundsException here counts as the
                                                    // end of the children, the same way as in the
                                                    // ListOfItems search.
                                                    try {
                                                        v4BrowseItem_2 = v4BrowseItem_2.getNextSibling();
                                                    } catch (IndexOutOfBoundsException timeIndex_3) {
                                                        v4BrowseItem_2 = null;
                                                    }
                                                }
                                                // An empty ListOfItems still counts as success, so
                                                // obj becomes an empty list rather than null.
                                                bralavioLogV4_2.info("itemarr count:" + v4BrowseItems_2.size());
                                                bralavioLogV4_2.info("ParseResponse out");
                                                v4BrowseRoot_2 = v4BrowseItems_2;
                                                break parsed;
                                            }
                                            // Reached only when no ListOfItems node was found. The
                                            // code then falls through and also logs the general
                                            // parse error.
                                            bralavioLogV4_2.error("ListOfItems not found");
                                        }
                                        // Reached from both the failed token check and the failed
                                        // list search. obj is still null at this point.
                                        bralavioLogV4_2.info("ParseResponse err");
                                    }
                                }
                                // obj is a String for type 1, an ArrayList of BralavioStationInfo
                                // for the list types, and null on any parse failure. The handler
                                // must check its type.
                                Message v4ResultMessage_2 = new Message();
                                // The message goes through the controller's handler, so the
                                // receiver runs on that handler's thread and not on this worker
                                // thread.
                                v4ResultMessage_2.what = bralavioCommand_2.what;
                                v4ResultMessage_2.setData(commandData_2);
                                v4ResultMessage_2.obj = v4BrowseRoot_2;
                                ((BralavioController) this.target).handler.sendMessage(v4ResultMessage_2);
                            } else {
                                // A null stream after a 200 status produces the same empty reply
                                // as a failure.
                                Message emptyMessage_2 = new Message();
                                emptyMessage_2.what = bralavioCommand_2.what;
                                emptyMessage_2.setData(commandData_2);
                                emptyMessage_2.obj = null;
                                ((BralavioController) this.target).handler.sendMessage(emptyMessage_2);
                            }
                        }
                    } catch (IOException executionError_2) {
                        // An IOException from connect, getResponseCode, getInputStream or readLine
                        // ends up here. The command is answered with a null obj, and the loop
                        // continues with the next entry without retrying.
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
        // Reached only after released is seen as true. Any entries still queued are left where
        // they are.
        BralavioController.log.info("release thread");
    }

    /**
     * Dispatches on kind. Most branches return after one step. The two worker loops and the kind
     * 28 accept loop return only when their stop condition is met.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 20 blocks the calling thread for as long as its loop runs, so running it on a
            // Handler's thread would hold that thread.
            case 20:
                processBralavioQueue();
                return;
            case 21: {
                // Kind 21 runs once against the main activity. It finds the room list fragment by
                // its tag and reports each room that has no live room and a version of 0.
                MainActivity alexaSearchTarget_2 = (MainActivity) this.target;
                RoomListFragment alexaListV4_2 = (RoomListFragment) alexaSearchTarget_2.getSupportFragmentManager().findFragmentByTag("RoomlistFragment");
                ArrayList alexaMissedRooms_2 = null;
                // If no fragment has that tag, the list stays null and no event is logged.
                if (alexaListV4_2 != null) {
                    alexaMissedRooms_2 = new ArrayList<>();
                    if (alexaListV4_2.getOriginalList() != null) {
                        int alexaRoomCount_2 = alexaListV4_2.getOriginalList().size();
                        for (int roomScanIndex_2 = 0; roomScanIndex_2 < alexaRoomCount_2; roomScanIndex_2++) {
                            Checks.checkNotNull(alexaListV4_2.getOriginalList());
                            // Rooms are collected only if no live room backs them and their version is
                            // 0.
                            if (((RoomItem) alexaListV4_2.getOriginalList().get(roomScanIndex_2)).room == null) {
                                Checks.checkNotNull(alexaListV4_2.getOriginalList());
                                if (((RoomItem) alexaListV4_2.getOriginalList().get(roomScanIndex_2)).version == 0) {
                                    Checks.checkNotNull(alexaListV4_2.getOriginalList());
                                    alexaMissedRooms_2.add(alexaListV4_2.getOriginalList().get(roomScanIndex_2));
                                }
                            }
                        }
                    }
                }
                if (alexaMissedRooms_2 != null && alexaMissedRooms_2.size() > 0) {
                    // The loop runs from 0 up to and including the index returned by lastIndex. A
                    // negative value skips it.
                    int lastMissedIndex_2 = ResponseParser.lastIndex(alexaMissedRooms_2);
                    if (lastMissedIndex_2 >= 0) {
                        for (int analyticsRoomIndex_2 = 0; analyticsRoomIndex_2 <= lastMissedIndex_2; analyticsRoomIndex_2++) {
                            String analyticsModelV4_2;
                            // With a known type, the model is the type's string form and is also
                            // passed to checkMessage. A null type sends an empty model and skips
                            // that call.
                            if (((RoomItem) alexaMissedRooms_2.get(analyticsRoomIndex_2)).type != null) {
                                analyticsModelV4_2 = String.valueOf(((RoomItem) alexaMissedRooms_2.get(analyticsRoomIndex_2)).type);
                                LocationPrefs.checkMessage("Analytics : ".concat(analyticsModelV4_2));
                            } else {
                                analyticsModelV4_2 = "";
                            }
                            // The reporter is fetched and checked for every room, and each room
                            // produces its own logEvent call. Three collected rooms give three
                            // rooms_status events.
                            AnalyticsHelper analyticsHelper_2 = alexaSearchTarget_2.getAlexaSetupResultReporter();
                            Checks.checkNotNull(analyticsHelper_2);
                            Bundle roomStatusBundle_2 = new Bundle();
                            roomStatusBundle_2.putString("action", "not_found");
                            roomStatusBundle_2.putString("model", analyticsModelV4_2);
                            ((FirebaseAnalytics) analyticsHelper_2.getFirebaseAnalytics()).logEvent("rooms_status", roomStatusBundle_2);
                        }
                    }
                }
                return;
            }
            case 22: {
                // Kind 22 polls the device once and, unless the commander reports done, reposts
                // itself on the commander's handler. The delay is 300000 ms (five minutes) in
                // low-frequency mode, otherwise 10000 ms while busy, otherwise 5000 ms.
                // lowFrequency is checked first, so it wins when both flags are set.
                DeviceCommander deviceControllerV4_2 = (DeviceCommander) this.target;
                deviceControllerV4_2.poll();
                // Once isDone() returns true, no further post is made and the chain stops.
                if (!deviceControllerV4_2.isDone()) {
                    if (deviceControllerV4_2.info.lowFrequency) {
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
                // Kind 23 starts a Wi-Fi scan on every run when the API level is below 28. From
                // API 28 up, this call is skipped.
                if (Build.VERSION.SDK_INT < 28) {
                    ((WirelessSetupManager) this.target).wifiManager.startScan();
                }
                WirelessSetupManager onlySearchController_2 = (WirelessSetupManager) this.target;
                // Polling continues only while connectInProgress is true. When it is false, this
                // run neither counts nor reposts, which ends the chain.
                if (onlySearchController_2.connectInProgress) {
                    int verifyAttempts_2 = onlySearchController_2.connectAttempts;
                    // connectAttempts counts runs up to 15. Starting from 0, runs 1 to 15 raise it
                    // to 15. Run 16 sees 15, resets it to 0 and reports onWizardFailed(-3). With
                    // the 2000 ms repost, that is about 30 seconds after the first run.
                    if (verifyAttempts_2 < 15) {
                        onlySearchController_2.connectAttempts = verifyAttempts_2 + 1;
                    } else {
                        onlySearchController_2.connectAttempts = 0;
                        ConnectionListener connectionListenerV4_2 = onlySearchController_2.listener;
                        // The listener is optional. With none set, a failure only resets the
                        // counter.
                        if (connectionListenerV4_2 != null) {
                            connectionListenerV4_2.onWizardFailed(-3);
                        }
                    }
                    // The repost happens after a failure too, so counting starts again from 0
                    // while connectInProgress stays true.
                    onlySearchController_2.stateHandler.postDelayed(this, 2000L);
                }
                return;
            }
            case 24: {
                // Kind 24 asks for the top-level list again while a search is pending. It then
                // reposts every 10000 ms, but only while the search is pending and the list id is
                // "main".
                SearchController onlyTopSearchController_2 = (SearchController) this.target;
                if (onlyTopSearchController_2.pending) {
                    NetworkProc searchProc_2 = onlyTopSearchController_2.client;
                    if (searchProc_2 != null) {
                        DeviceInfo searchDevice_2 = onlyTopSearchController_2.device;
                        if (searchDevice_2 != null) {
                            Checks.checkNotNull(searchDevice_2);
                            String topName_2 = searchDevice_2.getFriendlyName();
                            // The list is asked for only when no list request is queued.
                            // Rescheduling below is decided separately.
                            if (!searchProc_2.isQueued(20487, onlyTopSearchController_2.zone, searchDevice_2.getControlUrl())) {
                                // requestList is reached only when a search is pending and the
                                // client and device are both present.
                                onlyTopSearchController_2.requestList(-1, true);
                            }
                        }
                    }
                }
                // A null handler ends the chain even when the search is pending and the list id
                // matches.
                if (onlyTopSearchController_2.pending && Checks.areEqual("main", onlyTopSearchController_2.listId)) {
                    Handler searchHandler_2 = onlyTopSearchController_2.handler;
                    if (searchHandler_2 != null) {
                        searchHandler_2.postDelayed(this, 10000L);
                    }
                }
                return;
            }
            case 25: {
                // Kind 25 refreshes with false and reposts on every run; unlike kind 22 there is
                // no done check. The delays are 300000 ms when lowFrequency is set, otherwise
                // 10000 ms when busy, otherwise 5000 ms.
                DistributionManager distributionManagerV4_2 = (DistributionManager) this.target;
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
                // Kind 26 does one step of the volume fade. Secondary progress is the value shown
                // and sent, and progress is the target value.
                VolumeController volumeControllerV4_2 = (VolumeController) this.target;
                // The volume_fade flag is read from the option.dat preferences in private mode (0)
                // on every step and defaults to true. With fade off, secondary progress jumps
                // straight to progress, so the check further down ends the fade in a single run.
                if (volumeControllerV4_2.getContext().getSharedPreferences("option.dat", 0).getBoolean("volume_fade", true)) {
                    ProgressBar volumeProgressV4_2 = volumeControllerV4_2.getVolumeSeekbar();
                    volumeProgressV4_2.setSecondaryProgress(volumeProgressV4_2.getSecondaryProgress() + 1);
                } else {
                    ProgressBar volumeProgressV5_2 = volumeControllerV4_2.getVolumeSeekbar();
                    volumeProgressV5_2.setSecondaryProgress(volumeProgressV5_2.getProgress());
                }
                // The label shows the new secondary value before that value is sent, so the text
                // and the device move together one step at a time.
                volumeControllerV4_2.updateVolumeText(volumeControllerV4_2.getVolumeSeekbar().getSecondaryProgress());
                // While playback is active the group volume follows. Otherwise the value goes to
                // the controller's zone (index) under its input id. With no session, only the
                // on-screen value changes.
                if (volumeControllerV4_2.isPlaybackActive()) {
                    DeviceCommander fadeDeviceV4_2 = volumeControllerV4_2.getSession();
                    if (fadeDeviceV4_2 != null) {
                        fadeDeviceV4_2.adjustGroupVolume(volumeControllerV4_2.getVolumeSeekbar().getSecondaryProgress());
                    }
                } else {
                    DeviceCommander fadeEndpointDeviceV4_2 = volumeControllerV4_2.getSession();
                    if (fadeEndpointDeviceV4_2 != null) {
                        String fadeTargetName_2 = volumeControllerV4_2.getInputId();
                        fadeEndpointDeviceV4_2.setVolumeForDevice(volumeControllerV4_2.getIndex(), volumeControllerV4_2.getVolumeSeekbar().getSecondaryProgress(), fadeTargetName_2);
                    }
                }
                // The fade only moves upward, one unit per run. It keeps rescheduling while
                // secondary progress is below progress. isPopupPending is true while more steps
                // are pending and false once they meet.
                if (volumeControllerV4_2.getVolumeSeekbar().getSecondaryProgress() < volumeControllerV4_2.getVolumeSeekbar().getProgress()) {
                    volumeControllerV4_2.setPopupPending(true);
                    // For a max below 194 the delay is scaled up. Example: max 100 gives a
                    // baseDelay of (int)((1.94 + 0.5) * 16) = 39. At secondary 50 the ratio term
                    // is (int)(0.25 * 39) = 9, so the next step comes 48 ms later. The delay grows
                    // as the fade nears max.
                    if (volumeControllerV4_2.getVolumeSeekbar().getMax() < 194.0f) {
                        int baseDelay_2 = (int) ((194.0f / volumeControllerV4_2.getVolumeSeekbar().getMax() + 0.5f) * 16);
                        int ratioDelay_2 = (int) (Math.pow((float) volumeControllerV4_2.getVolumeSeekbar().getSecondaryProgress() / volumeControllerV4_2.getVolumeSeekbar().getMax(), 2.0) * baseDelay_2);
                        volumeControllerV4_2.getMainHandler().postDelayed(this, baseDelay_2 + ratioDelay_2);
                    } else {
                        // For a max of 194 or more, the base is a flat 16 ms. Example: max 200 and
                        // secondary 100 give (int)(0.25 * 16) = 4, so the next step comes 20 ms
                        // later. Near max the delay approaches 32 ms.
                        int ratioDelay_3 = (int) (Math.pow((float) volumeControllerV4_2.getVolumeSeekbar().getSecondaryProgress() / volumeControllerV4_2.getVolumeSeekbar().getMax(), 2.0) * 16);
                        volumeControllerV4_2.getMainHandler().postDelayed(this, ratioDelay_3 + 16);
                    }
                } else {
                    volumeControllerV4_2.setPopupPending(false);
                }
                return;
            }
            case 27: {
                // Kind 27 makes two dispatch calls on the stub's controller, 0 and then 1, both
                // with null and always in that order.
                CallbackStub callbackStub_2 = (CallbackStub) this.target;
                callbackStub_2.controller.dispatch(0, null);
                callbackStub_2.controller.dispatch(1, null);
                return;
            }
            case 28:
                try {
                    // Port 0 asks the system for any free port. The chosen port is stored on the
                    // service, and the default DLNA branch below reads it to build its base URL.
                    ServerSocket serverSocket = new ServerSocket(0);
                    String startTag_2 = MediaHttpService.defaultText;
                    serverSocket.getLocalPort();
                    ((MediaHttpService) this.target).port = serverSocket.getLocalPort();
                    // accept() waits at most 1000 ms, so stopRequested is checked again at least
                    // once a second. A timeout just continues the loop.
                    serverSocket.setSoTimeout(1000);
                    // Only stopRequested ends this loop. Once it does, the flag is cleared so that
                    // a later run of this branch is not stopped at once.
                    while (!((MediaHttpService) this.target).stopRequested) {
                        Socket mediaSocket_2;
                        try {
                            mediaSocket_2 = serverSocket.accept();
                        } catch (SocketTimeoutException timeoutError_2) {
                            continue;
                        } catch (IOException acceptError_2) {
                            // Other accept errors are printed, and the loop keeps accepting.
                            String str = MediaHttpService.defaultText;
                            String str2 = MediaHttpService.defaultText;
                            acceptError_2.printStackTrace();
                            continue;
                        }
                        // Each accepted socket goes to a new MediaRequestHandler along with the
                        // service's own service and session references. start() is called, and the
                        // loop goes back to accept without waiting for it.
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
                    // The session's server reference is cleared only on this normal stop path. An
                    // exception during socket setup skips it.
                    String releaseTag_2 = MediaHttpService.defaultText;
                    ((MediaHttpService) this.target).session.setServer(null);
                    return;
                } catch (Exception e) {
                    // Failures in ServerSocket creation or setSoTimeout land here. The stack trace
                    // is printed and the branch returns without clearing the session's server.
                    String errorTag_2 = MediaHttpService.defaultText;
                    e.toString();
                    e.printStackTrace();
                }
                return;
            default:
                // Default kind, the DLNA worker loop. Unlike kind 20, it peeks at the head entry,
                // runs the request and removes the entry only afterwards, so the queue stays
                // non-empty while a request is in flight. It returns only when released is set and
                // the queue is empty, so entries queued before release are still sent.
                while (true) {
                    DlnaRendererController dlnaController_2 = (DlnaRendererController) this.target;
                    if (dlnaController_2.released && dlnaController_2.queue.size() == 0) {
                        return;
                    }
                    // With an empty queue, waitForWork is called, and the loop then checks the
                    // exit condition and the queue size again.
                    if (((DlnaRendererController) this.target).queue.size() == 0) {
                        DlnaRendererController.waitForWork((DlnaRendererController) this.target);
                        continue;
                    }
                    ((DlnaRendererController) this.target).waiting = false;
                    // The head entry is read under queueLock but left in place. It is removed at
                    // the end of this pass, under the same lock.
                    TrackInfo dlnaConnectionInfo_2;
                    synchronized (((DlnaRendererController) this.target).queueLock) {
                        dlnaConnectionInfo_2 = (TrackInfo) ((DlnaRendererController) this.target).queue.get(0);
                    }
                    try {
                        MediaHttpService mediaServiceV4_2 = ((DlnaRendererController) this.target).mediaService;
                        // The base URL points at the media service's local address and at the port
                        // that kind 28 stored.
                        HttpURLConnection dlnaConnectionV4_2 = DlnaRendererController.openConnection("http://" + CompatHelper.getIpAddress2(mediaServiceV4_2) + ":" + mediaServiceV4_2.port + "/",
                                ((DlnaRendererController) this.target).controlPath, dlnaConnectionInfo_2);
                        // A null connection counts as a failure and is reported through
                        // notifyFailure. The entry is still removed below.
                        if (dlnaConnectionV4_2 == null) {
                            DlnaRendererController.notifyFailure((DlnaRendererController) this.target);
                        } else {
                            dlnaConnectionV4_2.connect();
                            int responseCode_3 = dlnaConnectionV4_2.getResponseCode();
                            if (responseCode_3 == 200) {
                                // Only action 5 reads the body on success. It clears retryCount,
                                // passes the stream to readStream and schedules a CallbackTask
                                // with 0 to run 500 ms later.
                                if (dlnaConnectionInfo_2.action == 5) {
                                    ((DlnaRendererController) this.target).retryCount = 0;
                                    InputStream dlnaStream_2 = dlnaConnectionV4_2.getInputStream();
                                    DlnaRendererController.readStream((DlnaRendererController) this.target, dlnaStream_2);
                                    // A Timer cannot be reused after cancel(), so a new daemon
                                    // Timer (constructor argument true) is made each time.
                                    // Cancelling the old one discards any task it still had
                                    // scheduled.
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
                                // Any other status, for any action, is reported through
                                // notifyFailure.
                                DlnaRendererController.notifyFailure((DlnaRendererController) this.target);
                            }
                        }
                    } catch (IOException callError_2) {
                        // Only action 5 is retried, and retryCount allows up to 10 retries. A
                        // failure at counts 0 to 9 raises the count and schedules a CallbackTask
                        // with 1 after 1000 ms on a fresh timer. A failure at count 10 resets it
                        // and calls notifyError. In both cases the entry itself is removed below.
                        if (dlnaConnectionInfo_2.action == 5) {
                            DlnaRendererController retryController_2 = (DlnaRendererController) this.target;
                            int retryCount_2 = retryController_2.retryCount;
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
                            // Other actions get no retry. The count is reset and the error is
                            // reported at once.
                            callError_2.printStackTrace();
                            DlnaRendererController.notifyError((DlnaRendererController) this.target);
                        }
                    }
                    // The head is removed only if the queue is still non-empty, so a queue emptied
                    // by another thread during the request does not throw here. Whatever is at
                    // index 0 at that moment is what gets removed.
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
