package app.parser;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.FragmentActivity;

import app.arrays.ArrayHelpers;
import app.oblanex.CompatHelper;
import app.collections.ListConstants;
import app.context.CoroutineContext;
import app.coroutines.ExceptionHandler;
import app.coroutines.ExceptionHandlerKey;
import app.coroutines.ExceptionHandling;
import app.handlers.BaseExceptionHandler;
import app.json.AmazonMusicConfig;
import app.jsonreader.JsonFieldReader;
import app.model.AccountListResponse;
import app.model.Option;
import app.model.Pair;
import app.model.PlaylistProgramList;
import app.model.ProgramBase;
import app.model.ProgramItems;
import app.model.Flags;
import app.model.NetworkInfo2;
import app.model.SignalInfo;
import app.model.SoundProgramGroup;
import app.model.StationPair;
import app.model.Wrapper;
import app.model.ServiceInfoActivationCode;
import app.reporting.LocationPrefs;
import app.rooms.Checks;
import app.rooms.ServiceInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {

    /**
     * The returned list is fixed-size with exactly one element, so add or remove calls throw
     * UnsupportedOperationException.
     */
    public static List singletonList2(Object element) {
        List list = Collections.singletonList(element);
        Checks.checkNotNullExpressionValue(list, "singletonList(element)");
        return list;
    }

    /**
     * Volatile, so a value written by one thread is visible to reads on other threads.
     */
    public static volatile Thread thread;
    /**
     * Parses the quality response. Each section is filled only when its object is present. With
     * neither "qobuz" nor "amazon_music", both settings stay null, and a missing response_code
     * gives 0.
     */
    public static StationPair parseQualityResponse(String str) throws JSONException {
        JSONObject jSONObjectQobuz;
        JSONObject jSONObjectQuality;
        JSONArray jSONArray;
        JSONArray jSONArray2;
        String string2;
        String string3;
        int i;

        JSONObject jSONObject = new JSONObject(str);
        StationPair qualityControl = new StationPair();
        qualityControl.qobuzSettings = null;
        qualityControl.amazonMusicSettings = null;

        try {
            i = jSONObject.getInt("response_code");
        }
        catch (Exception unused) {
            i = 0;
        }
        qualityControl.responseCode = i;

        try {
            jSONObjectQobuz = jSONObject.getJSONObject("qobuz");
        }
        catch (Exception unused) {
            jSONObjectQobuz = null;
        }
        if (jSONObjectQobuz != null) {
            try {
                jSONObjectQobuz = jSONObject.getJSONObject("qobuz");
            }
            catch (Exception unused) {
                jSONObjectQobuz = null;
            }
            try {
                jSONObjectQuality = jSONObjectQobuz.getJSONObject("quality");
            }
            catch (Exception unused) {
                jSONObjectQuality = null;
            }
            if (jSONObjectQuality != null) {
                try {
                    jSONObjectQuality = jSONObjectQobuz.getJSONObject("quality");
                }
                catch (Exception unused) {
                    jSONObjectQuality = null;
                }
                String string = null;
                try {
                    string = jSONObjectQuality.getString("value");
                }
                catch (Exception unused) {
                }
                // The config is created before the loop below, because the loop appends its
                // options to this config's qualityOptions list.
                qualityControl.qobuzSettings = new AmazonMusicConfig(qualityControl, string, null);
                try {
                    jSONArray = jSONObjectQuality.getJSONArray("value_list");
                }
                catch (Exception unused) {
                    // A missing value_list becomes an empty array, so the config keeps an empty
                    // option list rather than a null one.
                    jSONArray = new JSONArray();
                }
                if (jSONArray != null) {
                    int length = jSONArray.length();
                    for (int i3 = 0; i3 < length; i3++) {
                        // Option entries are read outside any try, so an entry that is not an
                        // object, or that lacks "value" or an integer "attribute", throws
                        // JSONException out of the whole parse.
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i3);
                        ((List) qualityControl.qobuzSettings.qualityOptions).add(new Pair(jSONObject2.getString("value"), jSONObject2.getInt("attribute")));
                    }
                }
            }
        }

        try {
            jSONObjectQobuz = jSONObject.getJSONObject("amazon_music");
        }
        catch (Exception unused) {
            jSONObjectQobuz = null;
        }
        if (jSONObjectQobuz != null) {
            try {
                jSONObjectQobuz = jSONObject.getJSONObject("amazon_music");
            }
            catch (Exception unused) {
                jSONObjectQobuz = null;
            }
            try {
                jSONObjectQuality = jSONObjectQobuz.getJSONObject("quality");
            }
            catch (Exception unused) {
                jSONObjectQuality = null;
            }
            if (jSONObjectQuality != null) {
                try {
                    jSONObjectQuality = jSONObjectQobuz.getJSONObject("quality");
                }
                catch (Exception unused) {
                    jSONObjectQuality = null;
                }
                string2 = null;
                try {
                    string2 = jSONObjectQuality.getString("value");
                }
                catch (Exception unused) {
                }
                try {
                    jSONArray = jSONObjectQuality.getJSONArray("value_list");
                }
                catch (Exception unused) {
                    jSONArray = new JSONArray();
                }
            }
            else {
                jSONArray = null;
                string2 = null;
            }
            try {
                jSONObjectQuality = jSONObjectQobuz.getJSONObject("playback_mode");
            }
            catch (Exception unused) {
                jSONObjectQuality = null;
            }
            if (jSONObjectQuality != null) {
                try {
                    jSONObjectQuality = jSONObjectQobuz.getJSONObject("playback_mode");
                }
                catch (Exception unused) {
                    jSONObjectQuality = null;
                }
                string3 = null;
                try {
                    string3 = jSONObjectQuality.getString("value");
                }
                catch (Exception unused) {
                }
                try {
                    jSONArray2 = jSONObjectQuality.getJSONArray("value_list");
                }
                catch (Exception unused) {
                    jSONArray2 = new JSONArray();
                }
            }
            else {
                jSONArray2 = null;
                string3 = null;
            }
            // This config is created whenever "amazon_music" is present, even with neither
            // "quality" nor "playback_mode", in which case both of its strings are null.
            qualityControl.amazonMusicSettings = new AmazonMusicConfig(qualityControl, string2, string3);
            if (jSONArray != null) {
                int length2 = jSONArray.length();
                for (int i4 = 0; i4 < length2; i4++) {
                    JSONObject jSONObject3 = jSONArray.getJSONObject(i4);
                    ((List) qualityControl.amazonMusicSettings.qualityOptions).add(new Pair(jSONObject3.getString("value"), jSONObject3.getInt("attribute")));
                }
            }
            if (jSONArray2 != null) {
                int length3 = jSONArray2.length();
                for (int i5 = 0; i5 < length3; i5++) {
                    JSONObject jSONObject4 = jSONArray2.getJSONObject(i5);
                    ((List) qualityControl.amazonMusicSettings.playbackModeOptions).add(new Pair(jSONObject4.getString("value"), jSONObject4.getInt("attribute")));
                }
            }
        }
        return qualityControl;
    }

    // Maps a device model code to its MusicCast product name; other values pass through.
    public static String toModelName(String str) {
        if (str != null) {
            switch (str) {
                case "WX-021":
                    return "MusicCast 20";
                case "YAS-408":
                    return "MusicCast BAR 400";
                case "WX-051":
                    return "MusicCast 50";
                case "TT-N503":
                    return "MusicCast VINYL 500";
                case "NS-NSW100":
                    return "MusicCast SUB 100";

                // Both codes map to the same product name.
                case "TSX-N237D":
                case "TSX-N237":
                    return "MusicCast 200";

                case "YMS-4080":
                    return "MusicCast BAR 40";
            }
        }
        // Unknown codes are returned unchanged, and null stays null.
        return str;
    }

    /**
     * Parses network info. Each nested object is read field by field inside try blocks. If an
     * object or a field is absent, the exception is swallowed and the default stays.
     */
    public static NetworkInfo2 parseNetworkInfo(String str) throws JSONException {
        JsonFieldReader reader = new JsonFieldReader(str);

        NetworkInfo2 networkInfo3 = new NetworkInfo2();

        networkInfo3.responseCode = reader.getInt("response_code");
        networkInfo3.networkName = reader.getString("network_name");
        networkInfo3.connection = reader.getString("connection");
        networkInfo3.ipAddress = reader.getString("ip_address");
        networkInfo3.subnetMask = reader.getString("subnet_mask");
        networkInfo3.defaultGateway = reader.getString("default_gateway");
        networkInfo3.dnsServer1 = reader.getString("dns_server_1");
        networkInfo3.dnsServer2 = reader.getString("dns_server_2");

        JSONObject jSONObjectWireless_LAN = reader.getObject("wireless_lan");

        // Enable defaults to true, unlike the other flags here, so a response without it counts as
        // wireless LAN on.
        boolean enable = true;
        try {
            enable = jSONObjectWireless_LAN.getBoolean("enable");
        }
        catch (Exception ignored) {
        }
        networkInfo3.wirelessLanEnabled = enable;

        String ssid = null;
        try {
            ssid = jSONObjectWireless_LAN.getString("ssid");
        }
        catch (Exception unused) {
        }
        networkInfo3.wirelessLanSsid = ssid;

        String type = null;
        try {
            type = jSONObjectWireless_LAN.getString("type");
        }
        catch (Exception unused) {
        }
        networkInfo3.wirelessLanType = type;

        try {
            jSONObjectWireless_LAN.getString("key");
        }
        catch (Exception ignored) {
        }

        // A missing channel or strength reads as 0.
        int ch = 0;
        try {
            ch = jSONObjectWireless_LAN.getInt("ch");
        }
        catch (Exception ignored) {
        }
        networkInfo3.wirelessLanChannel = ch;

        int strength = 0;
        try {
            strength = jSONObjectWireless_LAN.getInt("strength");
        }
        catch (Exception ignored) {
        }
        networkInfo3.wirelessLanStrength = strength;

        JSONObject jSONObjectWireless_Direct = reader.getObject("wireless_direct");

        String ssid2 = null;
        try {
            ssid2 = jSONObjectWireless_Direct.getString("ssid");
        }
        catch (Exception unused) {
        }
        networkInfo3.wirelessDirectSsid = ssid2;

        String type2 = null;
        try {
            type2 = jSONObjectWireless_Direct.getString("type");
        }
        catch (Exception unused) {
        }
        networkInfo3.wirelessDirectType = type2;

        try {
            jSONObjectWireless_Direct.getString("key");
        }
        catch (Exception ignored) {
        }

        JsonFieldReader musicCastNetwork = new JsonFieldReader(reader.getObject("musiccast_network"));
        networkInfo3.musicCastReady = musicCastNetwork.getBoolean("ready");
        networkInfo3.musicCastDeviceType = musicCastNetwork.getString("device_type");
        networkInfo3.childNum = musicCastNetwork.getInt("child_num");
        networkInfo3.musicCastChannel = musicCastNetwork.getInt("ch");
        networkInfo3.initialJoinRunning = musicCastNetwork.getBoolean("initial_join_running");
        networkInfo3.extend1Band = musicCastNetwork.getString("extend_1_band");
        // wlan1_ch falls back to -1 rather than 0, so an absent value can be told apart from a
        // channel numbered 0.
        networkInfo3.wlan1Channel = musicCastNetwork.getIntOrDefault(-1, "wlan1_ch");

        JSONObject jSONObjectDfs = musicCastNetwork.getObject("dfs");
        // Without "dfs", dfsOption and radarChannel are never assigned and keep their initial
        // values.
        if (jSONObjectDfs != null) {
            boolean z4 = false;
            try {
                z4 = jSONObjectDfs.getBoolean("option");
            }
            catch (Exception unused) {
            }
            networkInfo3.dfsOption = z4;

            int radar_ch = 0;
            try {
                radar_ch = jSONObjectDfs.getInt("radar_ch");
            }
            catch (Exception ignored) {
            }
            networkInfo3.radarChannel = radar_ch;
        }

        JSONObject jSONObjectMacAddress = reader.getObject("mac_address");
        // Without "mac_address", all three MAC fields keep their initial values.
        if (jSONObjectMacAddress != null) {
            String wired_lan = null;
            try {
                wired_lan = jSONObjectMacAddress.getString("wired_lan");
            }
            catch (Exception unused) {
            }
            networkInfo3.wiredLanMac = wired_lan;

            String wireless_lan = null;
            try {
                wireless_lan = jSONObjectMacAddress.getString("wireless_lan");
            }
            catch (Exception unused) {
            }
            networkInfo3.wirelessLanMac = wireless_lan;

            String wireless_direct = null;
            try {
                wireless_direct = jSONObjectMacAddress.getString("wireless_direct");
            }
            catch (Exception unused) {
            }
            networkInfo3.wirelessDirectMac = wireless_direct;
        }

        networkInfo3.dhcp = reader.getBoolean("dhcp");
        reader.getString("ariplay_pin");
        networkInfo3.bralavioId = reader.getString("bralavio_id");
        return networkInfo3;
    }

    /**
     * Parses a playlist page. Each track missing input, text or thumbnail gets null there, and a
     * missing attribute gets 0.
     */
    public static PlaylistProgramList parsePlaylist(String str) throws JSONException {
        JsonFieldReader reader = new JsonFieldReader(str);
        PlaylistProgramList playlistProgramList = new PlaylistProgramList();

        playlistProgramList.responseCode = reader.getInt("response_code");
        playlistProgramList.type = reader.getString("type");
        playlistProgramList.maxLine = reader.getInt("max_line");
        playlistProgramList.index = reader.getInt("index");
        playlistProgramList.playingIndex = reader.getInt("playing_index");

        JSONArray jSONArray = reader.getArray("track_info");
        int length = jSONArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            String thumbnail = null;
            String str2 = null;
            try {
                str2 = jSONObject.getString("input");
            }
            catch (Exception unused) {
            }
            String str3 = null;
            try {
                str3 = jSONObject.getString("text");
            }
            catch (Exception unused) {
            }
            try {
                thumbnail = jSONObject.getString("thumbnail");
            }
            catch (Exception unused) {
            }
            int i2 = 0;
            try {
                i2 = jSONObject.getInt("attribute");
            }
            catch (Exception unused) {
            }
            // The constructor takes its arguments in this order: attribute, input, text,
            // thumbnail.
            playlistProgramList.tracks.add(new Flags(i2, str2, str3, thumbnail));
        }
        return playlistProgramList;
    }

    /**
     * Only each scene's text is kept. A missing scene_list gives an empty list, but an element
     * that is not an object throws JSONException.
     */
    public static ProgramItems parseSceneList(String str) throws JSONException {
        int i;
        JSONArray jSONArray;
        JSONObject jSONObject = new JSONObject(str);
        ProgramItems programItems = new ProgramItems();
        programItems.scenes = new ArrayList<>();
        try {
            i = jSONObject.getInt("response_code");
        }
        catch (Exception unused) {
            i = 0;
        }
        programItems.responseCode = i;
        try {
            jSONArray = jSONObject.getJSONArray("scene_list");
        }
        catch (Exception unused) {
            jSONArray = new JSONArray();
        }
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
            try {
                jSONObject2.getInt("num");
            }
            catch (Exception unused2) {
            }
            String string = null;
            try {
                string = jSONObject2.getString("text");
            }
            catch (Exception unused3) {
            }
            try {
                jSONObject2.getInt("tag");
            }
            catch (Exception unused4) {
            }
            try {
                jSONObject2.getInt("default_tag");
            }
            catch (Exception unused5) {
            }
            ArrayList arrayList = programItems.scenes;
            Wrapper searchResult = new Wrapper();

            searchResult.text = string;

            arrayList.add(searchResult);
        }
        return programItems;
    }

    // Passes the exception to the context's exception handler, or to the default handling if none is set.
    public static final void handleCoroutineException(
            CoroutineContext coroutineContext,
            Throwable th) {
        try {
            // The key lookup sits inside the try as well, so a failure there is treated the same
            // way as a failure in the handler itself.
            ExceptionHandler handler = (ExceptionHandler) coroutineContext.get(ExceptionHandlerKey.INSTANCE);
            if (handler != null) {
                ((BaseExceptionHandler) handler).handleException(coroutineContext, th);
                return;
            }
        } catch (Throwable th2) {
            // A handler that rethrows the very exception it was given is not a second failure, so
            // the original goes to the default handling unwrapped.
            if (th == th2) {
                ExceptionHandling.handleUncaught(coroutineContext, th);
                return;
            }
            // Any other handler failure is wrapped, and the original is attached as suppressed, so
            // the default handling sees both throwables and neither is lost.
            RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th2);
            LocationPrefs.addSuppressedException(runtimeException, th);
            ExceptionHandling.handleUncaught(coroutineContext, runtimeException);
            return;
        }
        // Reached only when the context has no handler, so the exception still goes to the default
        // handling.
        ExceptionHandling.handleUncaught(coroutineContext, th);
    }

    /**
     * A missing index reads as 0, a missing username as null and a missing selected as false, so a
     * defaulted index cannot be told apart from a real index 0.
     */
    public static AccountListResponse parseAccountList(String str) throws JSONException {
        int i;
        JSONArray jSONArray;
        JSONObject jSONObject = new JSONObject(str);
        AccountListResponse accountListResponse = new AccountListResponse();
        accountListResponse.accounts = new ArrayList<>();
        try {
            i = jSONObject.getInt("response_code");
        }
        catch (Exception unused) {
            i = 0;
        }
        accountListResponse.responseCode = i;
        try {
            jSONArray = jSONObject.getJSONArray("account_list");
        }
        catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        // Every array element becomes one account, in array order, even when all of its fields are
        // missing.
        int length = jSONArray.length();
        for (int i3 = 0; i3 < length; i3++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i3);
            int i4 = 0;
            try {
                i4 = jSONObject2.getInt("index");
            }
            catch (Exception ignored) {
            }
            String string = null;
            try {
                string = jSONObject2.getString("username");
            }
            catch (Exception ignored) {
            }
            boolean z2 = false;
            try {
                z2 = jSONObject2.getBoolean("selected");
            }
            catch (Exception ignored) {
            }
            ArrayList arrayList = accountListResponse.accounts;
            Option account = new Option();
            account.index = i4;
            account.username = string;
            account.selected = z2;

            arrayList.add(account);
        }
        return accountListResponse;
    }

    /**
     * True when the list built for this suffix has at least one entry.
     */
    public static boolean hasRooms(Context context, String suffix, boolean addSelfDevice) {
        return buildPlaylistMenu(context, suffix, addSelfDevice).size() > 0;
    }

    /**
     * Parses the stream URL response. Every missing field falls back to null or 0, so only a body
     * that is not JSON at all throws.
     */
    public static ServiceInfoActivationCode parseStreamUrl(String str) throws JSONException {
        int i;
        int i2;
        String string2;
        JSONObject jSONObject = new JSONObject(str);
        ServiceInfoActivationCode serviceLogin = new ServiceInfoActivationCode();
        String string = null;
        serviceLogin.url = null;
        serviceLogin.code = null;
        serviceLogin.index = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
            i = 0;
        }
        serviceLogin.responseCode = i;
        try {
            string2 = jSONObject.getString("url");
        } catch (Exception unused2) {
            string2 = null;
        }
        serviceLogin.url = string2;
        try {
            string = jSONObject.getString("code");
        } catch (Exception unused3) {
        }
        serviceLogin.code = string;
        try {
            i2 = jSONObject.getInt("index");
        } catch (Exception unused4) {
            i2 = 0;
        }
        serviceLogin.index = i2;
        return serviceLogin;
    }

    /**
     * When the "audio" object is absent, only responseCode is set and every audio field keeps its
     * initial value.
     */
    public static SignalInfo parseAudioInfo(String str) throws JSONException {
        int i;
        int i2;
        int i3;
        String string2;
        String string3;
        JSONObject jSONObject = new JSONObject(str);
        SignalInfo audioInfo = new SignalInfo();
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
            i = 0;
        }
        audioInfo.responseCode = i;
        JSONObject jSONObject2 = null;
        try {
            jSONObject2 = jSONObject.getJSONObject("audio");
        } catch (Exception unused2) {
        }
        if (jSONObject2 != null) {
            try {
                jSONObject2 = jSONObject.getJSONObject("audio");
            } catch (Exception unused3) {
            }
            try {
                i2 = jSONObject2.getInt("error");
            } catch (Exception unused4) {
                i2 = 0;
            }
            audioInfo.error = i2;
            String string = null;
            try {
                string2 = jSONObject2.getString("format");
            } catch (Exception unused5) {
                string2 = null;
            }
            audioInfo.format = string2;
            try {
                // "fs" and "bit" are kept as strings, while "error" and "bitrate" are integers
                // that default to 0.
                string3 = jSONObject2.getString("fs");
            } catch (Exception unused6) {
                string3 = null;
            }
            audioInfo.samplingRate = string3;
            try {
                string = jSONObject2.getString("bit");
            } catch (Exception unused7) {
            }
            audioInfo.bitDepth = string;
            try {
                i3 = jSONObject2.getInt("bitrate");
            } catch (Exception unused8) {
                i3 = 0;
            }
            audioInfo.bitrate = i3;
        }
        return audioInfo;
    }

    /**
     * Zero arguments return the shared ListConstants.EMPTY instance rather than a new list, so
     * callers must not expect a fresh, mutable list.
     */
    public static List listOfElements(Object... elements) {
        Checks.checkNotNullParameter(elements, "elements");
        return elements.length > 0 ? ArrayHelpers.asList(elements) : ListConstants.EMPTY;
    }

    public static ProgramBase parseStatusResponse(int i, String str) throws JSONException {
        int i2;
        String string;
        JSONObject jSONObject = new JSONObject(str);
        ProgramBase pingResponse = new ProgramBase();
        try {
            i2 = jSONObject.getInt("response_code");
        } catch (Exception unused) {
            i2 = 0;
        }
        pingResponse.responseCode = i2;
        String str2 = null;
        String str3 = "network_standby";
        // Codes 4101, 4134 and 4137 read "network_standby", and 20496 reads "description". For
        // example, code 20496 with {"description":"x"} gives value "x". Any other code returns at
        // once with value null, and the body is parsed only for response_code.
        if (i != 4101 && i != 4134 && i != 4137) {
            if (i != 20496) {
                pingResponse.value = null;
                return pingResponse;
            }
            str3 = "description";
        }
        try {
            string = jSONObject.getString(str3);
        } catch (Exception unused2) {
            string = null;
        }
        if (string != null) {
            str2 = string;
        }
        pingResponse.value = str2;
        return pingResponse;
    }

    /**
     * Loads the room list stored under "key_room_list" plus the suffix in the "room_list.dat"
     * preferences. For example, suffix "3" reads "key_room_list3". The result is never null.
     */
    public static ArrayList loadRooms(Context context, String suffix) {
        int i;
        JSONArray jSONArray;
        ArrayList arrayList = new ArrayList<>();
        try {
            if ("0.0.0.0".equals(CompatHelper.getIpAddress2(context))) {
                return arrayList;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("room_list.dat", 0);
            String string = sharedPreferences.getString("key_room_list" + suffix, null);
            // Nothing stored for this suffix also gives an empty list.
            if (string == null) {
                return arrayList;
            }
            JSONObject jSONObject2 = new JSONObject(string);
            try {
                jSONArray = jSONObject2.getJSONArray("status");
            } catch (Exception unused) {
                // Stored JSON without a "status" array yields no rooms.
                jSONArray = new JSONArray();
            }
            for (i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject3 = (JSONObject) jSONArray.get(i);

                JsonFieldReader reader = new JsonFieldReader(jSONObject3);


                String roomname = reader.getString("roomname");
                String model_name = reader.getString("model_name");
                String udn = reader.getString("udn");
                int zone = reader.getInt("zone");
                String location = reader.getString("location");
                int tag = reader.getInt("tag");

                ServiceInfo2 place = new ServiceInfo2();
                place.roomName = roomname;
                place.modelName = model_name;
                place.udn = udn;
                place.zone = zone;
                place.location = location;

                // The id is the udn with the zone number appended as text. For example, udn
                // "uuid:a" and zone 2 give "uuid:a2", so two zones of one device get distinct ids.
                place.id = udn + zone;
                place.tag = tag;

                arrayList.add(place);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }



    /**
     * Program names keep their array order. A missing sound_program_list gives an empty list.
     */
    public static SoundProgramGroup parseSoundProgramList(String str) throws JSONException {
        int i;
        JSONArray jSONArray;
        JSONObject jSONObject = new JSONObject(str);
        SoundProgramGroup soundProgramList = new SoundProgramGroup();
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
            i = 0;
        }
        soundProgramList.responseCode = i;
        try {
            jSONArray = jSONObject.getJSONArray("sound_program_list");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            String string = jSONArray.getString(i2);

            soundProgramList.programs.add(string);
        }
        return soundProgramList;
    }

    public static ArrayList loadRoomsForActivity(FragmentActivity fragmentActivity) {
        // The room list is scoped by the current location id, which is used as the preference key
        // suffix.
        return loadRooms(fragmentActivity, LocationPrefs.getCurrentLocationId(fragmentActivity));
    }
}
