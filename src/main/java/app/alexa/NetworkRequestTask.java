/*
 * Performs one queued device command over HTTP and reports its outcome through the owning
 * NetworkProc's Handler. invokeSuspend maps the setting's count to a zone name, moves certain
 * commands onto the secure API path, picks a POST or GET connection from CommandClient by order,
 * reads the whole body, decrypts it when the URL path is secure, and parses it into a ProgramBase
 * subtype chosen by order. Success and the handled failures end as one Message whose what is the
 * setting's type, arg1 its count, arg2 a status code and obj the parsed result. That message is
 * posted only while the proc is unreleased or was released with keepRunning.
 */
package app.alexa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import kotlin.Unit;

import app.model.AccountResponse;
import app.model.FlagPair;
import app.model.NameField;
import app.model.NetUsbLoginInfo;
import app.model.ProgramBase;
import app.model.SpotifyConfigResponse;
import app.model.StatusInfo;
import app.model.TextList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parser.PayloadCipher;
import app.parser.ResponseParser;

import app.reporting.LocationPrefs;

import app.rooms.Checks;

import app.util.StringUtils;

public final class NetworkRequestTask {
    /**
     * The queued command; it may be null, in which case the message carries only
     * ERR_INVALID_PARAM.
     */
    public final EndpointSetting ctx;
    /**
     * Supplies the shared CommandClient, the Handler and the released and keepRunning flags read
     * at the very end.
     */
    public final NetworkProc proc;

    /**
     * NetworkProc.send builds a fresh task for each queued request, so one instance's state is
     * never reused across runs.
     */
    public NetworkRequestTask(EndpointSetting endpointSetting, NetworkProc networkProc) {
        this.ctx = endpointSetting;
        this.proc = networkProc;
    }

    /**
     * Runs the whole request on the calling thread, blocking on network I/O; callers get nothing
     * back but Unit, and the outcome travels only in the posted Message.
     */
    public final Object invokeSuspend(Object obj) {
        ProgramBase programBase;
        // Fields start at zero and null, so a null setting is reported with what 0, arg1 0, no
        // data and arg2 ERR_INVALID_PARAM.
        Message message = new Message();
        message.what = 0;
        message.arg1 = 0;
        message.arg2 = 0;
        message.obj = null;
        EndpointSetting endpointSetting = this.ctx;
        if (endpointSetting == null) {
            message.arg2 = NetworkProc.ERR_INVALID_PARAM;
        } else {
            // what carries the full type, flag bits included: enqueueCached(4097, ...) gives what
            // = 4097 | 33554432 = 33558529, so it differs from the order whenever a flag bit is
            // set.
            message.what = endpointSetting.type;
            // arg1 echoes the zone index and is kept on every later failure path.
            message.arg1 = endpointSetting.count;
            // The bundle holds the rootPath as queued, before the secure rewrite below, and the
            // raw value string.
            Bundle bundle = new Bundle();
            bundle.putString("key_rootpath", endpointSetting.rootPath);
            bundle.putString("key_leafvalue", this.ctx.value);
            message.setData(bundle);
            CommandClient commandClient = this.proc.config;
            int count = this.ctx.count;
            // count 1, 2 and 3 select zone2 to zone4; 0 and any other value fall back to main, so
            // count 5 still targets main.
            String zone = "main";
            if (count == 1) {
                zone = "zone2";
            } else if (count == 2) {
                zone = "zone3";
            } else if (count == 3) {
                zone = "zone4";
            }
            String rootPath = this.ctx.rootPath;
            Checks.checkNotNullExpressionValue(rootPath, "ctx.rootPath");
            HttpURLConnection connection;
            // these commands go to the secure API path; without the API path no connection is made
            switch (this.ctx.order) {
                case 4099:
                case 4107:
                case 4139:
                case 20507:
                case 28673:
                case 28675:
                case 28677:
                case 28678:
                case 28681:
                case 49153:
                case 49154:
                case 49155:
                case 49157:
                case 49159:
                case 49161:
                case 49163:
                case 49164:
                case 49165:
                    if (StringUtils.contains(rootPath, "/YamahaExtendedControl/")) {
                        rootPath = StringUtils.replace(rootPath, "/YamahaExtendedControl", "/YamahaExtendedControl/secure", false);
                        break;
                    }
                    rootPath = null;
                    break;
                default:
                    break;
            }
            // Orders listed here use POST, 4103 decides by its flag bits, and every other order
            // uses GET. Several orders, such as 4107, 28673 and 49157, appear in both switches and
            // so become secure POSTs.
            switch (this.ctx.order) {
                case 4102:
                case 4107:
                case 4108:
                case 4117:
                case 4121:
                case 4144:
                case 8210:
                case 20498:
                case 20499:
                case 20500:
                case 20501:
                case 20508:
                case 20523:
                case 20525:
                case 28673:
                case 28675:
                case 28681:
                case 32770:
                case 32771:
                case 32775:
                case 32776:
                case 40964:
                case 40966:
                case 49157:
                case 49159:
                case 49161:
                case 49163:
                case 49164:
                case 49165:
                case 49409:
                case 131076:
                case 131077:
                case 131078:
                    connection = commandClient.createPostConnection(this.ctx.order, rootPath, zone, this.ctx.value);
                    break;
                case 4103:
                    // Traced: enqueueUncached(path, 4103, ...) gives type 4103 | 16777216, so the
                    // first test holds and a POST is made; enqueueCached(4103, ...) gives 4103 |
                    // 33554432, both tests fail and control falls into default for a GET; a plain
                    // enqueue with type 4103 has neither bit and also posts.
                    int type = this.ctx.type;
                    // a cached request without the uncached flag falls through to the default connection
                    if ((16777216 & type) > 0 || (type & 33554432) <= 0) {
                        connection = commandClient.createPostConnection(this.ctx.order, rootPath, zone, this.ctx.value);
                        break;
                    }
                default:
                    connection = commandClient.createGetConnection(this.ctx.order, rootPath, zone, this.ctx.value);
                    break;
            }
            // A null from CommandClient is reported as ERR_INVALID_PARAM without any request; what
            // and arg1 still identify the command.
            if (connection == null) {
                message.arg2 = NetworkProc.ERR_INVALID_PARAM;
            } else {
                // Timing starts before connect, so the measured time covers connection setup,
                // waiting and reading the body.
                long startTime = System.currentTimeMillis();
                byte[] body = null;
                boolean received = false;
                try {
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // Only status 200 counts as received; any other code, for example 404, is
                    // copied into arg2 as is and obj stays null.
                    if (responseCode == 200) {
                        InputStream inputStream = connection.getInputStream();
                        // A null stream still counts as received but leaves body null.
                        if (inputStream != null) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // Reads in 1024-byte chunks until read returns -1, so a body of any
                            // length is collected whole.
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                            body = byteArrayOutputStream.toByteArray();
                        }
                        received = true;
                    } else {
                        message.arg2 = responseCode;
                    }
                } catch (IOException e) {
                    // Failures to connect or read, timeouts included, all land here and are
                    // reported as ERR_IO with no data.
                    LocationPrefs.checkLogMessage("NetworkProc IOException " + connection.getURL());
                    message.arg2 = NetworkProc.ERR_IO;
                }
                if (received) {
                    // Elapsed milliseconds cast to int, e.g. start 1000 and now 1242 give 242; it
                    // is stored later in the result's region field.
                    int procTime = (int) (System.currentTimeMillis() - startTime);
                    String response = null;
                    boolean decrypted = true;
                    if (body != null) {
                        // The decision uses the connection's actual URL path, so it follows
                        // whatever CommandClient built rather than ctx.rootPath.
                        String path = connection.getURL().getPath();
                        if (path != null && StringUtils.contains(path, "/secure/")) {
                            PayloadCipher payloadCipher = new PayloadCipher();
                            LocationPrefs.checkDebugMessage("SECURE CMD response byte:" + body.length);
                            // decryptToString reports failure through decryptStatus rather than an
                            // exception, so that field is checked after the call.
                            response = payloadCipher.decryptToString(body);
                            if (payloadCipher.decryptStatus != 0) {
                                LocationPrefs.checkLogMessage("DecryptException " + payloadCipher.decryptStatus);
                                // A failed decryption skips parsing entirely and leaves obj null;
                                // the message still goes out with ERR_DECRYPT.
                                message.arg2 = NetworkProc.ERR_DECRYPT;
                                decrypted = false;
                            }
                        } else {
                            // Replies on non-secure paths are decoded as UTF-8 text.
                            response = new String(body, Charset.forName("UTF-8"));
                        }
                    }
                    if (decrypted) {
                        Checks.checkNotNull(response);
                        // enabled is true for enqueueCached and false for enqueueUncached; only
                        // enabled requests get the full, order-specific parse.
                        if (this.ctx.enabled) {
                            // order is a local copy, so the error check below can redirect parsing
                            // without touching ctx.
                            int order = this.ctx.order;
                            // The try also covers the response_code pre-check, so text that cannot
                            // be parsed fails before any order-specific parser runs.
                            try {
                            // A reply with a non-zero response_code holds no data: it goes to the
                            // generic parser too, which reads only the code the receivers check.
                            if (ResponseParser.parseStatusResponse(0, response).responseCode != 0) {
                                order = 0;
                            }
                            // Each case builds the result type for its order; an order with no
                            // case of its own reaches parseStatusResponse(order, ...) in default.
                            switch (order) {
                                case 4097:
                                case 4135:
                                    programBase = ResponseParser.parseDeviceInfo(response);
                                    break;
                                case 4098:
                                    programBase = ResponseParser.parse(response);
                                    break;
                                case 4099:
                                    programBase = ResponseParser.parseNetworkInfo(response);
                                    break;
                                case 4101:
                                case 4134:
                                case 4137:
                                case 20496:
                                    programBase = ResponseParser.parseStatusResponse(order, response);
                                    break;
                                case 4103:
                                    programBase = ResponseParser.parseZoneInfo2(response);
                                    break;
                                case 4105:
                                    // Each key has its own try, so a missing key takes its
                                    // default, 0 or false, without losing the others; only text
                                    // that is not a JSON object makes the result null.
                                    programBase = new FlagPair();
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        try {
                                            programBase.responseCode = json.getInt("response_code");
                                        } catch (Exception e) {
                                            programBase.responseCode = 0;
                                        }
                                        // available becomes enabled.
                                        try {
                                            ((FlagPair) programBase).enabled = json.getBoolean("available");
                                        } catch (Exception e) {
                                            ((FlagPair) programBase).enabled = false;
                                        }
                                        // downloading becomes active; both outcomes of this try
                                        // leave the switch.
                                        try {
                                            ((FlagPair) programBase).active = json.getBoolean("downloading");
                                            break;
                                        } catch (Exception e) {
                                            ((FlagPair) programBase).active = false;
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        programBase = null;
                                        break;
                                    }
                                case 4109:
                                    programBase = ResponseParser.parseWifiApList(response);
                                    break;
                                case 4111:
                                    programBase = ResponseParser.parseBasicSettings(response);
                                    break;
                                case 4120:
                                    programBase = ResponseParser.parseZoneInfo(response);
                                    break;
                                case 4125:
                                    programBase = ResponseParser.parseDeviceListResponse(response);
                                    break;
                                case 4128:
                                    programBase = ResponseParser.parseZoneList(response);
                                    break;
                                case 4130:
                                    programBase = ResponseParser.parseBluetoothStatus(response);
                                    break;
                                case 4139:
                                    programBase = ResponseParser.parseMeshInfo(response);
                                    break;
                                case 4140:
                                    programBase = ResponseParser.parsePairStatus(response);
                                    break;
                                case 4143:
                                    programBase = ResponseParser.parseInputPairing(response);
                                    break;
                                case 4155:
                                    programBase = ResponseParser.parseConfirmation(response);
                                    break;
                                case 8193:
                                    programBase = ResponseParser.parseMainStatus(response);
                                    break;
                                case 8199:
                                    programBase = ResponseParser.parseSoundProgramList(response);
                                    break;
                                case 8201:
                                    programBase = ResponseParser.parseAudioInfo(response);
                                    break;
                                case 8211:
                                    programBase = ResponseParser.parseSceneList(response);
                                    break;
                                case 16385:
                                case 16396:
                                case 16397:
                                case 16398:
                                    programBase = ResponseParser.parsePresetList2(response);
                                    break;
                                case 16386:
                                    programBase = ResponseParser.parseRadioState(response);
                                    break;
                                case 20481:
                                    programBase = ResponseParser.parsePresetList(response);
                                    break;
                                case 20482:
                                    programBase = ResponseParser.parsePlayerStatus(response);
                                    break;
                                case 20487:
                                    programBase = ResponseParser.parseMenuList(response);
                                    break;
                                case 20504:
                                    programBase = ResponseParser.parseRecentList(response);
                                    break;
                                case 20507:
                                    // name stays null unless net_radio exists and holds a token
                                    // string; a missing net_radio reaches the break after the try.
                                    programBase = new NameField();
                                    ((NameField) programBase).name = null;
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        try {
                                            programBase.responseCode = json.getInt("response_code");
                                        } catch (Exception e) {
                                            programBase.responseCode = 0;
                                        }
                                        JSONObject netRadio = null;
                                        try {
                                            netRadio = json.getJSONObject("net_radio");
                                        } catch (Exception e) {
                                        }
                                        if (netRadio != null) {
                                            try {
                                                ((NameField) programBase).name = netRadio.getString("token");
                                                break;
                                            } catch (Exception e) {
                                                ((NameField) programBase).name = null;
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        programBase = null;
                                        break;
                                    }
                                    break;
                                case 20509:
                                    programBase = ResponseParser.parseQualityResponse(response);
                                    break;
                                case 20513:
                                    programBase = ResponseParser.parsePlaylist(response);
                                    break;
                                case 20518:
                                    programBase = ResponseParser.parseTrackInfo(response);
                                    break;
                                case 20522:
                                    // A missing name_list is replaced by an empty array, so the
                                    // list stays empty instead of failing; a JSONException while
                                    // reading an element reaches the outer catch and makes the
                                    // whole result null.
                                    programBase = new TextList();
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        try {
                                            programBase.responseCode = json.getInt("response_code");
                                        } catch (Exception e) {
                                            programBase.responseCode = 0;
                                        }
                                        JSONArray nameList;
                                        try {
                                            nameList = json.getJSONArray("name_list");
                                        } catch (Exception e) {
                                            nameList = new JSONArray();
                                        }
                                        if (nameList != null) {
                                            int length = nameList.length();
                                            for (int index = 0; index < length; index++) {
                                                ((TextList) programBase).addText(nameList.getString(index));
                                            }
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        programBase = null;
                                        break;
                                    }
                                    break;
                                case 20526:
                                    // responseCode is set to 0 here rather than read from the
                                    // reply, and statusString, or null when absent, becomes
                                    // status.
                                    programBase = new SpotifyConfigResponse();
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        ((SpotifyConfigResponse) programBase).status = null;
                                        programBase.responseCode = 0;
                                        try {
                                            json.getInt("status");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            ((SpotifyConfigResponse) programBase).status = json.getString("statusString");
                                        } catch (Exception e) {
                                            ((SpotifyConfigResponse) programBase).status = null;
                                        }
                                        try {
                                            json.getInt("spotifyError");
                                            break;
                                        } catch (Exception e) {
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        programBase = null;
                                        break;
                                    }
                                case 20527:
                                    programBase = ResponseParser.parseMetadata(response);
                                    break;
                                case 20530:
                                    programBase = ResponseParser.parseServiceList(response);
                                    break;
                                case 20531:
                                    // Keeps response_code, 0 when absent, and uri, null when
                                    // absent.
                                    programBase = new NetUsbLoginInfo();
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        try {
                                            programBase.responseCode = json.getInt("response_code");
                                        } catch (Exception e) {
                                            programBase.responseCode = 0;
                                        }
                                        try {
                                            json.getString("input");
                                        } catch (Exception e) {
                                        }
                                        String uri = null;
                                        try {
                                            uri = json.getString("uri");
                                        } catch (Exception e) {
                                        }
                                        ((NetUsbLoginInfo) programBase).uri = uri;
                                        break;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        programBase = null;
                                        break;
                                    }
                                case 20533:
                                    programBase = ResponseParser.parseErrorList(response);
                                    break;
                                case 24577:
                                    programBase = ResponseParser.parsePlaybackStatus(response);
                                    break;
                                case 28677:
                                    programBase = ResponseParser.parseServiceList2(response);
                                    break;
                                case 28678:
                                    programBase = ResponseParser.parseAccountList(response);
                                    break;
                                case 28680:
                                    programBase = ResponseParser.parseStreamUrl(response);
                                    break;
                                case 32769:
                                    programBase = ResponseParser.parseGroupInfo(response);
                                    break;
                                case 32779:
                                    programBase = ResponseParser.parseSpeakerSetup(response);
                                    break;
                                case 32782:
                                    programBase = ResponseParser.parseErrorInfoResponse(response);
                                    break;
                                case 40961:
                                    programBase = ResponseParser.parseAlarmResponse(response);
                                    break;
                                case 40968:
                                    programBase = ResponseParser.parseAlarmStatus(response);
                                    break;
                                case 45057:
                                    programBase = ResponseParser.parseSpeakerConfig(response);
                                    break;
                                case 45064:
                                    programBase = ResponseParser.parseYpaoStatus(response);
                                    break;
                                case 49155:
                                    programBase = ResponseParser.parseConnectionState(response);
                                    break;
                                case 131073:
                                    programBase = ResponseParser.parseIpInfo(response);
                                    break;
                                case 131074:
                                    programBase = ResponseParser.parseUserInfo(response);
                                    break;
                                case 131075:
                                    // Only status is read; this case leaves responseCode unset.
                                    programBase = new StatusInfo();
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        String status = null;
                                        try {
                                            status = json.getString("status");
                                        } catch (Exception e) {
                                        }
                                        ((StatusInfo) programBase).status = status;
                                        break;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        programBase = null;
                                        break;
                                    }
                                case 131076:
                                    programBase = ResponseParser.parseMcdIdResponse(response);
                                    break;
                                case 131077:
                                    programBase = ResponseParser.parseDeviceList2(response);
                                    break;
                                case 131078:
                                    // status, result and userid are read independently, each
                                    // becoming null when its key is absent.
                                    programBase = new AccountResponse();
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        try {
                                            ((AccountResponse) programBase).status = json.getString("status");
                                        } catch (Exception e) {
                                            ((AccountResponse) programBase).status = null;
                                        }
                                        try {
                                            ((AccountResponse) programBase).result = json.getString("result");
                                        } catch (Exception e) {
                                            ((AccountResponse) programBase).result = null;
                                        }
                                        try {
                                            ((AccountResponse) programBase).userid = json.getString("userid");
                                        } catch (Exception e) {
                                            ((AccountResponse) programBase).userid = null;
                                        }
                                        break;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        programBase = null;
                                        break;
                                    }
                                // Also reached with order 0 after the error check, so error
                                // replies are parsed here as well.
                                default:
                                    programBase = ResponseParser.parseStatusResponse(order, response);
                                    break;
                            }
                            } catch (JSONException e) {
                                // A reply that is not the expected JSON gives a null result.
                                e.printStackTrace();
                                programBase = null;
                            }
                        } else {
                            // Requests with enabled false get a bare ProgramBase carrying only
                            // response_code, 0 when absent; text that is not a JSON object yields
                            // null.
                            programBase = new ProgramBase();
                            try {
                                JSONObject json = new JSONObject(response);
                                try {
                                    programBase.responseCode = json.getInt("response_code");
                                } catch (Exception e) {
                                    programBase.responseCode = 0;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                programBase = null;
                            }
                        }
                        // region receives the elapsed time only when a result exists.
                        if (programBase != null) {
                            programBase.region = procTime;
                        }
                        // arg2 is 0 even when parsing produced null, so a null obj with arg2 0
                        // means the reply arrived but could not be parsed.
                        message.arg2 = 0;
                        message.obj = programBase;
                        // Disconnect happens only on this path, after the body has been read and
                        // parsed.
                        connection.disconnect();
                    }
                }
            }
        }
        // Before release both flags are false and the message is always posted; after
        // release(false) replies are dropped, while release(true) lets running requests still
        // report.
        if (!this.proc.released || this.proc.keepRunning) {
            Handler handler = this.proc.handler;
            Checks.checkNotNull(handler);
            // sendMessage queues the message on the Handler's looper thread, so receivers run
            // there rather than on the calling thread.
            handler.sendMessage(message);
        }
        return Unit.INSTANCE;
    }
}
