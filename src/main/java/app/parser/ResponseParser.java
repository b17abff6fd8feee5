/*
 * Turns JSON bodies from networked audio devices and related web services into model objects, and
 * adds Android helpers for media-store playlist dialogs, a room list cached in preferences, a
 * loader-thread class-loader lookup, and small coroutine and list utilities. Many parsers read
 * each key in its own try block, so a missing or mistyped key leaves 0, false, null or an empty
 * array, and copy the values into a fresh result object. Nested blocks go through new
 * JsonFieldReader instances or sibling parsers such as parseAlarmSetting and parseParameterRanges.
 * storeRoomList and loadRooms share one preference file and key prefix, and classLoader, thread
 * and dialog are static state shared across calls.
 */
package app.parser;

import app.json.JsonFieldReader;
import app.util.StringUtils;
import app.items.RoomItem;
import app.metadata.Mp4Metadata;
import app.model.StereoPairInfo;
import app.model.DeviceListResponse;
import app.model.AckResponse;
import app.model.CdEvent;
import app.model.McSurroundInfo;
import app.model.SpeakerParams;
import app.model.BeamLevel;
import app.model.SessionInfo;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.time.DurationUnit;
import kotlinx.coroutines.CoroutineExceptionHandler;
import app.search.AlertDialogFragment;
import app.reporting.LocationPrefs;
import app.model.AccessPoint;
import app.model.AccessPointList;
import app.model.AssetInfo;
import app.model.BluetoothDeviceList;
import app.model.ChannelInfo;
import app.model.ChannelSettings;
import app.model.DisplayInfo;
import app.model.NewsArticle;
import app.model.NewsLocalizedText;
import app.model.OutputSettings;
import app.model.CdPlayInfo;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.albumart.CreatePlaylistClickListener;
import app.albumart.NoOpDialogListener;
import app.albumart.PlaylistMenuClickListener;
import app.oblanex.CompatHelper;
import app.model.AlarmEntry;
import app.model.ArrayHolder;
import app.model.CcsStatus;
import app.model.DisklavierSettings;
import app.model.FlagState;
import app.model.ListenerState;
import app.model.LocalizedMap;
import app.model.LocalizedName;
import app.model.NameValue;
import app.model.StationInfo;
import app.model.TaggedValue;
import app.rooms.Checks;
import app.session.SessionController;
import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;
import java.util.HashMap;
import android.os.Looper;
import android.util.Log;
import app.model.BuildDisableEntry;
import app.model.ClientEntry;
import app.model.EventData;
import app.model.GroupInfo;
import app.model.NetUsbEvent;
import app.model.SlaveInfo;
import app.model.TagList;
import app.model.TunerEvent;
import app.model.ZoneEvent;
import java.util.List;
import app.model.BeamConfig;
import app.model.CategoryStore;
import app.model.DeviceInfo;

import app.model.ServiceRegistry;
import app.model.ZoneInfo;
import app.settings.Helpers;
import app.model.CountedList;
import app.model.Flags;
import app.model.ParamRange;
import app.model.ProgramInfo;
import app.model.ProgramSpec;
import app.model.SimpleKey;
import app.model.SpeakerAbState;
import app.model.TimeSlots;
import app.model.ZoneSet;
import app.model.ZoneSlot;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import java.util.Collections;
import java.util.Iterator;
import app.model.DeviceList;
import app.model.ApEntry;
import app.model.MacAddressInfo;
import app.model.MeshInfo;
import app.model.NameText;
import app.model.ErrorEntry;
import app.model.ErrorListResponse;
import app.model.AudioSettings;
import app.model.TrackEntry;
import app.model.KeyValue;
import app.model.PresetStore;
import app.model.Label;
import app.model.ItemList;
import app.model.ServiceDescriptor;
import app.model.ResultList;
import app.model.Weight;
import app.model.WeightedList;
import app.model.DeviceInfo2;
import p8.FirmwareChecker;
import app.model.QualitySetting;
import app.model.AccountListResponse;
import app.model.Option;
import app.model.Pair;
import app.model.ProgramList;
import app.model.ProgramBase;
import app.model.ProgramItems;
import app.model.NetworkInfo2;
import app.model.SignalInfo;
import app.model.SoundProgramGroup;
import app.model.StationPair;
import app.model.Wrapper;
import app.model.ServiceInfoActivationCode;
import app.rooms.ServiceInfo2;
import app.model.BeamValues;
import app.model.BeamParams;
import app.model.ServiceEntry;
import app.model.ServiceList;
import app.model.SpeakerItem;
import app.model.ServiceIndex;
import android.view.View;
import app.model.AccountRegistry;
import app.model.AnalyticsSettings;
import app.model.ListBox;
import app.model.Quad;
import app.model.RadioStation;
import app.model.Record3;
import app.model.RegionInfo;
import app.model.SearchRequest;
import app.model.ServiceNameCache;

public abstract class ResponseParser {
    /**
     * Holds the loader found by getClassLoader. It is volatile so a value written under the class
     * lock is visible to threads that read the field directly; it stays null until a lookup
     * returns a loader, and a null lookup result is written back as null, so the next
     * getClassLoader call simply tries again.
     */
    public static volatile ClassLoader classLoader;

    /**
     * The loader thread found or started by getOrCreateLoaderThread. getLoaderClassLoader fills it
     * on first use and then locks on this object while reading its context class loader; it
     * remains null when no thread group could be reached, which makes every later call repeat the
     * search.
     */
    public static volatile Thread thread;

    /**
     * The picker built most recently by showPlaylistPicker or showListDialog. Each of those calls
     * assigns a new dialog before configuring it, so an older picker is no longer reachable
     * through this field once a newer one has been started.
     */
    public static AlertDialogFragment dialog;

    /**
     * Builds an AccessPointList from a wireless scan result. Every element of ap_list becomes one
     * AccessPoint in array order, and stealth_ap_list, when present, fills a second list of the
     * same shape. Only a body that is not valid JSON, or an element of either array that is not an
     * object, makes the method throw; every individual field falls back to null or 0 on its own.
     */
    public static AccessPointList parseWifiApList(String jsonString) throws JSONException {
        JSONObject jsonRoot = new JSONObject(jsonString);

        AccessPointList list = new AccessPointList();

        // 结果代码
        int responseCode = 0;
        // The default of 0 stays when the key is absent or not numeric, so a caller cannot tell a
        // missing code from a reported 0.
        try {
            responseCode = jsonRoot.getInt("response_code");
        } catch (Exception e) {
        }
        list.responseCode = responseCode;

        JSONArray jsonArray_ApList;
        // An absent ap_list is replaced by an empty array, so the loop below runs zero times and
        // accessPoints stays empty; this differs from the hidden list, which stays null when
        // missing.
        try {
            jsonArray_ApList = jsonRoot.getJSONArray("ap_list");
        } catch (Exception e) {
            jsonArray_ApList = new JSONArray();
        }
        int apListSize = jsonArray_ApList.length();
        // Each field of an entry is read in its own try, so one bad field only blanks that field.
        // Example: {"ssid":"x","channel":"abc"} gives ssid "x", type null, strength 0, channel 0
        // and bssid null, and the entry is still added.
        for (int i = 0; i < apListSize; i++) {
            JSONObject jsonObject = jsonArray_ApList.getJSONObject(i);
            String detected_ssid = null;
            try {
                detected_ssid = jsonObject.getString("ssid");
            } catch (Exception e) {
            }
            String detected_type = null;
            try {
                detected_type = jsonObject.getString("type");
            } catch (Exception e) {
            }
            int detected_strength = 0;
            try {
                detected_strength = jsonObject.getInt("strength");
            } catch (Exception e) {
            }
            int detected_ch = 0;
            try {
                detected_ch = jsonObject.getInt("channel");
            } catch (Exception e) {
            }
            String detected_bssid = null;
            try {
                detected_bssid = jsonObject.getString("bssid");
            } catch (Exception e) {
            }
            AccessPoint ap = new AccessPoint(detected_ssid, detected_type, detected_strength, detected_ch, detected_bssid);
            list.accessPoints.add(ap);
        }

        // 检测到的 SSID 列表（隐藏）（可选）
        JSONArray jsonArray_StealthApList = null;
        try {
            jsonArray_StealthApList = jsonRoot.getJSONArray("stealth_ap_list");
        } catch (Exception e) {
        }
        // stealthApList is created only when the key exists, so null means the device sent no
        // hidden-network section at all while an empty list means it sent an empty one; callers
        // that iterate it must check for null first.
        if (jsonArray_StealthApList != null) {
            list.stealthApList = new ArrayList<AccessPoint>();
            int stealthApListSize = jsonArray_StealthApList.length();
            for (int i = 0; i < stealthApListSize; i++) {
                JSONObject jsonObject = jsonArray_StealthApList.getJSONObject(i);

                String detected_ssid = null;
                try {
                    detected_ssid = jsonObject.getString("ssid");
                } catch (Exception e) {
                }
                String detected_type = null;
                try {
                    detected_type = jsonObject.getString("type");
                } catch (Exception e) {
                }
                int detected_strength = 0;
                try {
                    detected_strength = jsonObject.getInt("strength");
                } catch (Exception e) {
                }
                int detected_ch = 0;
                try {
                    detected_ch = jsonObject.getInt("channel");
                } catch (Exception e) {
                }
                String detected_bssid = null;
                try {
                    detected_bssid = jsonObject.getString("bssid");
                } catch (Exception e) {
                }

                ArrayList<AccessPoint> stealthList = list.stealthApList;
                if (stealthList != null) {
                    AccessPoint stealthAp = new AccessPoint(detected_ssid, detected_type, detected_strength, detected_ch, detected_bssid);
                    stealthList.add(stealthAp);
                }
            }
        }

        return list;
    }

    /**
     * Parses a lookup response into AssetInfo: status is copied from the top level, and mcdId is
     * taken from the first element of data. Missing keys leave null, and a body that is not JSON,
     * or a first data element that is not an object, throws JSONException.
     */
    public static AssetInfo parseMcdIdResponse(String jsonString) throws JSONException {
        JSONObject jsonRoot = new JSONObject(jsonString);

        AssetInfo response = new AssetInfo();
        String status = null;
        try {
            status = jsonRoot.getString("status");
        } catch (Exception e) {
        }
        response.status = status;

        JSONArray data = null;
        try {
            data = jsonRoot.getJSONArray("data");
        } catch (Exception e) {
            data = new JSONArray();
        }
        // Only element 0 of data is read; any further elements are ignored, and an absent or empty
        // array skips the block so mcdId is not assigned here.
        if (data != null && data.length() > 0) {
            JSONObject child = data.getJSONObject(0);
            String mcdid = null;
            try {
                mcdid = child.getString("mcdid");
            } catch (Exception e) {
            }
            response.mcdId = mcdid;
        }
        return response;
    }

    /**
     * Collects supported language codes for three assistant features into three separate lists on
     * a SessionInfo. Each outer and inner object is optional: a missing one leaves its list as the
     * SessionInfo created it, and a missing language array adds nothing. Any JSONException that
     * escapes the inner reads, including a body that is not valid JSON, is logged through
     * LocationPrefs.checkLogMessage and turns the result into null, so callers check for null
     * instead of catching.
     */
    public static SessionInfo parseVoiceAssistantLanguages(String jsonString) {
        SessionInfo response = new SessionInfo();
        try {
            JSONObject jsonRoot = new JSONObject(jsonString);

            JSONObject googleassistant = null;
            try {
                googleassistant = jsonRoot.getJSONObject("google_assistant");
            } catch (Exception e) {
            }
            // Lookups run outside-in; the language array is read only when both the outer and the
            // inner object exist, and if it is then missing it becomes an empty array rather than
            // null so the loop can run unguarded.
            if (googleassistant != null) {
                JSONObject smarthomeAction = null;
                try {
                    smarthomeAction = googleassistant.getJSONObject("smarthome_action");
                } catch (Exception e) {
                }
                if (smarthomeAction != null) {
                    JSONArray supportedLanguages = null;
                    try {
                        supportedLanguages = smarthomeAction.getJSONArray("supported_languages");
                    } catch (Exception e) {
                        supportedLanguages = new JSONArray();
                    }
                    int langNum = supportedLanguages.length();
                    for (int i = 0; i < langNum; i++) {
                        String lang = supportedLanguages.getString(i);
                        response.googleSmarthomeActionLanguages.add(lang);
                    }
                }
            }

            // The second assistant block has two independent sub-objects, each filling its own
            // list, so either may be present without the other and the two lists can differ in
            // length and content.
            JSONObject amazonAlexa = null;
            try {
                amazonAlexa = jsonRoot.getJSONObject("amazon_alexa");
            } catch (Exception e) {
            }
            if (amazonAlexa != null) {
                JSONObject customSkill = null;
                try {
                    customSkill = amazonAlexa.getJSONObject("custom_skill");
                } catch (Exception e) {
                }
                if (customSkill != null) {
                    JSONArray supportedLanguages = null;
                    try {
                        supportedLanguages = customSkill.getJSONArray("supported_languages");
                    } catch (Exception e) {
                        supportedLanguages = new JSONArray();
                    }
                    int langNum = supportedLanguages.length();
                    for (int i = 0; i < langNum; i++) {
                        String lang = supportedLanguages.getString(i);
                        response.alexaCustomSkillLanguages.add(lang);
                    }
                }

                JSONObject smarthomeSkill = null;
                try {
                    smarthomeSkill = amazonAlexa.getJSONObject("smarthome_skill");
                } catch (Exception e) {
                }
                if (smarthomeSkill != null) {
                    JSONArray supportedLanguages = null;
                    try {
                        supportedLanguages = smarthomeSkill.getJSONArray("supported_languages");
                    } catch (Exception e) {
                        supportedLanguages = new JSONArray();
                    }
                    int langNum = supportedLanguages.length();
                    for (int i = 0; i < langNum; i++) {
                        String lang = supportedLanguages.getString(i);
                        response.alexaSmarthomeSkillLanguages.add(lang);
                    }
                }
            }
            // Reached only when no JSONException was thrown while reading; the catch below
            // replaces any such failure with a logged message and a null return.
            return response;
        } catch (JSONException e) {
            LocationPrefs.checkLogMessage("parseAwsSupportLang Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Parses one page of a news feed into a DisplayInfo holding the page id, next_url and one
     * NewsArticle per element of articles, each article carrying one NewsLocalizedText per
     * language entry. Per-field reads inside articles fall back to 0 or null, but a JSONException
     * from the reader or from a non-object element is logged through LocationPrefs.checkLogMessage
     * and the whole page becomes null, so a single broken article discards every article parsed
     * before it.
     */
    public static DisplayInfo parseWhatsNewUpdate(String jsonString) {
        final DisplayInfo response = new DisplayInfo();
        try {
            JsonFieldReader receivedResponse = new JsonFieldReader(jsonString);

            response.id = receivedResponse.getInt("id");

            long updated_at = 0;
            try {
                updated_at = ((JSONObject) receivedResponse.json).getLong("updated_at");
            } catch (Exception e) {
            }

            int page_num = receivedResponse.getInt("page_num");

            int page_id = receivedResponse.getInt("page_id");

            String previous_url = receivedResponse.getString("previous_url");

            response.nextUrl = receivedResponse.getString("next_url");

            JSONArray articles = receivedResponse.getJSONArray("articles");
            int articlesNum = articles.length();
            // Each article gets its own fresh langs list before any entry is added, so an article
            // without a langs array ends up with an empty list rather than null, and no two
            // articles share a list.
            for (int i = 0; i < articlesNum; i++) {
                JSONObject article = articles.getJSONObject(i);

                NewsArticle newsArticle = new NewsArticle();
                newsArticle.langs = new ArrayList<NewsLocalizedText>();

                // created_at defaults to 0 when absent or not numeric, so 0 marks an article
                // without a timestamp.
                long created_at = 0;
                try {
                    created_at = article.getLong("created_at");
                } catch (Exception e) {
                }
                newsArticle.createdAt = created_at;

                String category = null;
                try {
                    category = article.getString("category");
                } catch (Exception e) {
                }

                JSONArray langs = null;
                try {
                    langs = article.getJSONArray("langs");
                } catch (Exception e) {
                    langs = new JSONArray();
                }
                int langsNum = langs.length();
                // Every language entry produces one NewsLocalizedText even when all five strings
                // are missing, in which case lang, title, message, linkText and linkUrl are all
                // null; entries keep array order.
                for (int j = 0; j < langsNum; j++) {
                    JSONObject objectLang = langs.getJSONObject(j);

                    String lang = null;
                    try {
                        lang = objectLang.getString("lang");
                    } catch (Exception e) {
                    }

                    String title = null;
                    try {
                        title = objectLang.getString("title");
                    } catch (Exception e) {
                    }

                    String message = null;
                    try {
                        message = objectLang.getString("message");
                    } catch (Exception e) {
                    }

                    String link_text = null;
                    try {
                        link_text = objectLang.getString("link_text");
                    } catch (Exception e) {
                    }

                    String link_url = null;
                    try {
                        link_url = objectLang.getString("link_url");
                    } catch (Exception e) {
                    }

                    NewsLocalizedText newsLang = new NewsLocalizedText();
                    newsLang.lang = lang;
                    newsLang.title = title;
                    newsLang.message = message;
                    newsLang.linkText = link_text;
                    newsLang.linkUrl = link_url;

                    newsArticle.langs.add(newsLang);
                }
                response.articles.add(newsArticle);
            }

            // Returned only after every article has been parsed; the catch below turns any
            // JSONException into a logged message and a null result.
            return response;
        } catch (JSONException e) {
            LocationPrefs.checkLogMessage("parseWhatsNewUpdate Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the response code, the updating flag and the device list, passing each entry's name,
     * type, address and deletable flag to BluetoothDeviceList.addDevice in array order. Missing
     * keys fall back to 0, false or null, and only a body that is not JSON or a non-object array
     * element makes the method throw JSONException.
     */
    public static BluetoothDeviceList parseDeviceListResponse(String jsonString) throws JSONException {
        JSONObject jsonRoot = new JSONObject(jsonString);

        BluetoothDeviceList response = new BluetoothDeviceList();

        // 结果代码
        int responseCode = 0;
        try {
            responseCode = jsonRoot.getInt("response_code");
        } catch (Exception e) {
        }
        response.responseCode = responseCode;

        // 是否正在更新设备列表
        boolean updating;
        // updating stays false when the key is absent or not boolean, so a device that omits it
        // looks the same as one reporting that its list is not being refreshed.
        try {
            updating = jsonRoot.getBoolean("updating");
        } catch (Exception e) {
            updating = false;
        }
        response.updating = updating;

        // 设备列表，若缺失则为空数组
        JSONArray jsonArray;
        // An absent device_list becomes an empty array, so the loop adds nothing and the response
        // simply has no devices.
        try {
            jsonArray = jsonRoot.getJSONArray("device_list");
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }

        int deviceListSize = jsonArray.length();
        int i = 0;
        // A while loop with a manual counter walks the array; addDevice receives entries in index
        // order, so the order the device sends is the order stored.
        while (i < deviceListSize) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            String name;
            try {
                name = jsonObject.getString("name");
            } catch (Exception e) {
                name = null;
            }
            String type;
            try {
                type = jsonObject.getString("type");
            } catch (Exception e) {
                type = null;
            }
            String address;
            try {
                address = jsonObject.getString("address");
            } catch (Exception e) {
                address = null;
            }
            boolean deletable;
            try {
                deletable = jsonObject.getBoolean("deletable");
            } catch (Exception e) {
                deletable = false;
            }
            response.addDevice(name, type, address, deletable);
            i++;
        }

        return response;
    }

    /**
     * Copies six flat values of a calibration status response into OutputSettings through
     * JsonFieldReader, reading no nested objects; how an absent key is represented in each field
     * depends entirely on that reader's getInt, getString and getBoolean.
     */
    public static OutputSettings parseYpaoStatus(String jsonString) throws JSONException {
        JsonFieldReader jsonParser = new JsonFieldReader(jsonString);

        OutputSettings ypaoStatusResponse = new OutputSettings();

        int responseCode = jsonParser.getInt("response_code");
        ypaoStatusResponse.responseCode = responseCode;

        String ypaoStatus = jsonParser.getString("ypao_status");
        ypaoStatusResponse.ypaoStatus = ypaoStatus;

        boolean ypaoSetting = jsonParser.getBoolean("ypao_setting");
        ypaoStatusResponse.ypaoSetting = ypaoSetting;

        String speakerUnit = jsonParser.getString("ypao_speaker_unit");
        ypaoStatusResponse.ypaoSpeakerUnit = speakerUnit;

        boolean ypaoVolume = jsonParser.getBoolean("ypao_volume");
        ypaoStatusResponse.ypaoVolume = ypaoVolume;

        int disableFlags = jsonParser.getInt("disable_flags");
        ypaoStatusResponse.disableFlags = disableFlags;

        return ypaoStatusResponse;
    }

    /**
     * Maps a wireless status response onto general-purpose ChannelInfo fields: the transmit
     * setting goes to enabled, the connectivity type to level, and the connected receiver's state,
     * name, type, address and content-protection support go to active, title, url, code and flag.
     * The receiver object is optional; without it those five fields keep the values ChannelInfo
     * starts with.
     */
    public static ChannelInfo parseBluetoothStatus(String jsonString) throws JSONException {
        JSONObject jsonRoot = new JSONObject(jsonString);

        ChannelInfo bluetoothStatusResponse = new ChannelInfo();

        // 结果代码
        int responseCode = 0;
        try {
            responseCode = jsonRoot.getInt("response_code");
        } catch (Exception e) {
        }
        bluetoothStatusResponse.responseCode = responseCode;

        boolean standby;
        try {
            standby = jsonRoot.getBoolean("bluetooth_standby");
        } catch (Exception e) {
        }

        // 启用/禁用“发送”(输出)
        boolean btTx;
        try {
            btTx = jsonRoot.getBoolean("bluetooth_tx_setting");
        } catch (Exception e) {
            btTx = false;
        }
        bluetoothStatusResponse.enabled = btTx;

        int connectivityType;
        try {
            connectivityType = jsonRoot.getInt("bluetooth_tx_connectivity_type");
        } catch (Exception e) {
            connectivityType = 0;
        }
        bluetoothStatusResponse.level = connectivityType;

        // The receiver object is looked up once here only to decide whether its block runs; null
        // means the key is absent or not an object.
        JSONObject jsonDevice = null;
        try {
            jsonDevice = jsonRoot.getJSONObject("bluetooth_device");
        } catch (Exception e) {
        }

        // 发送机连接状态
        if (jsonDevice != null) {
            boolean connected = false;
            try {
                jsonDevice = jsonRoot.getJSONObject("bluetooth_device");
                connected = jsonDevice.getBoolean("connected");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.active = connected;

            // 已连接接收机的名称
            String deviceName = null;
            try {
                deviceName = jsonDevice.getString("name");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.title = deviceName;

            // 已连接接收机的设备类型
            String deviceType = null;
            try {
                deviceType = jsonDevice.getString("type");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.url = deviceType;

            // 已连接接收机的 MAC 地址
            String mac = null;
            try {
                mac = jsonDevice.getString("address");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.code = mac;

            // 连接接收机的 SCMS-T 支持
            Boolean scmt = null;
            // A boxed Boolean is used so a missing scms_support stays null, letting callers tell
            // an unknown support value apart from a reported false, unlike the primitive flags
            // read above.
            try {
                scmt = jsonDevice.getBoolean("scms_support");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.flag = scmt;
        }

        return bluetoothStatusResponse;
    }

    /**
     * Parses a zone status response into ChannelSettings, whose field names do not follow the JSON
     * keys: power goes to name, sleep to sequence, volume to bandwidth, mute to stereo, max_volume
     * to volume, input to tag and sound_program to region2, with the rest mapped in the same
     * one-to-one way below. Flat values go through JsonFieldReader, while four nested blocks are
     * optional and each of their fields defaults on its own. A known malformation of the body is
     * repaired once before giving up, as the catch below shows.
     */
    public static ChannelSettings parseMainStatus(String jsonString) throws JSONException {
        JsonFieldReader jsonParser = null;
        try {
            // Only a JSONException from the first parse triggers the repair. If the text lacks the
            // pattern, the original exception is rethrown unchanged; if the repaired text still
            // fails to parse, that second exception propagates instead of the first.
            jsonParser = new JsonFieldReader(jsonString);
        } catch (JSONException e) {
            // 解析失败时，在 auro_3d 前补上缺少的逗号再试一次
            if (StringUtils.contains(jsonString, "}\"auro_3d\"")) {
                jsonString = StringUtils.replace(jsonString, "}\"auro_3d\"", "},\"auro_3d\"", false);
                jsonParser = new JsonFieldReader(jsonString);
            } else {
                throw e;
            }
        }

        // jsonParser is non-null from here on, because every path through the catch either assigns
        // it or throws.
        ChannelSettings mainStatusResponse = new ChannelSettings();

        int responseCode = jsonParser.getInt("response_code");
        mainStatusResponse.responseCode = responseCode;

        String power = jsonParser.getString("power");
        mainStatusResponse.name = power;

        int sleep = jsonParser.getInt("sleep");
        mainStatusResponse.sequence = sleep;

        int volume = jsonParser.getInt("volume");
        mainStatusResponse.bandwidth = volume;

        boolean mute = jsonParser.getBoolean("mute");
        mainStatusResponse.stereo = mute;

        int maxVolume = jsonParser.getInt("max_volume");
        mainStatusResponse.volume = maxVolume;

        String input = jsonParser.getString("input");
        mainStatusResponse.tag = input;

        String soundProgram = jsonParser.getString("sound_program");
        mainStatusResponse.region2 = soundProgram;

        String surrDecoderType = jsonParser.getString("surr_decoder_type");
        mainStatusResponse.code = surrDecoderType;

        boolean surround3d = jsonParser.getBoolean("surround_3d");
        mainStatusResponse.selected = surround3d;

        boolean surroundAi = jsonParser.getBoolean("surround_ai");
        mainStatusResponse.enabled = surroundAi;

        boolean pureDirect = jsonParser.getBoolean("pure_direct");
        mainStatusResponse.muted = pureDirect;

        boolean direct = jsonParser.getBoolean("direct");
        mainStatusResponse.active = direct;

        boolean enhancer = jsonParser.getBoolean("enhancer");
        mainStatusResponse.locked = enhancer;

        // The three dialogue values go to top, bottom and padding, and balance goes to right;
        // these are plain int reads, so their value for an absent key is whatever
        // JsonFieldReader.getInt yields.
        int dialogueLevel = jsonParser.getInt("dialogue_level");
        mainStatusResponse.top = dialogueLevel;

        int dtsDialogueControl = jsonParser.getInt("dts_dialogue_control");
        mainStatusResponse.bottom = dtsDialogueControl;

        int dialogueLift = jsonParser.getInt("dialogue_lift");
        mainStatusResponse.padding = dialogueLift;

        int balance = jsonParser.getInt("balance");
        mainStatusResponse.right = balance;

        boolean clear_voice = jsonParser.getBoolean("clear_voice");
        mainStatusResponse.visible = clear_voice;

        int subwoofer_volume = jsonParser.getInt("subwoofer_volume");
        mainStatusResponse.level = subwoofer_volume;

        boolean bass_extension = jsonParser.getBoolean("bass_extension");
        mainStatusResponse.ready = bass_extension;

        String link_control = jsonParser.getString("link_control");
        mainStatusResponse.prefix = link_control;

        String linkAudioDelay = jsonParser.getString("link_audio_delay");
        mainStatusResponse.suffix = linkAudioDelay;

        String linkAudioQuality = jsonParser.getString("link_audio_quality");
        mainStatusResponse.tagline = linkAudioQuality;

        boolean extra_bass = jsonParser.getBoolean("extra_bass");
        mainStatusResponse.loud = extra_bass;

        boolean adaptiveDrc = jsonParser.getBoolean("adaptive_drc");
        mainStatusResponse.quiet = adaptiveDrc;

        boolean partyEnable = jsonParser.getBoolean("party_enable");
        mainStatusResponse.shuffled = partyEnable;

        boolean contentsDisplay = jsonParser.getBoolean("contents_display");
        mainStatusResponse.linked = contentsDisplay;

        // distribution_enable is copied only when present, so autoPlay keeps its earlier value
        // when a device omits the key instead of being forced to false; the reader is asked twice,
        // once to test and once to fetch.
        if (jsonParser.getNullableBoolean("distribution_enable") != null) {
            Boolean distributionEnable = jsonParser.getNullableBoolean("distribution_enable");
            mainStatusResponse.autoPlay = distributionEnable;
        }

        // disable_flags likewise sets mask only when present, unboxing the returned Number with
        // intValue; a device without the key leaves mask untouched.
        if (jsonParser.getNullableInteger("disable_flags") != null) {
            Number number = jsonParser.getNullableInteger("disable_flags");
            mainStatusResponse.mask = number.intValue();
        }

        // tone_control maps mode, bass and treble to title, rate and depth; each value is read in
        // its own try, so a block with only mode still yields bass and treble of 0.
        JSONObject toneControl = jsonParser.getJSONObject("tone_control");
        if (toneControl != null) {
            String toneControlMode = null;
            try {
                toneControlMode = toneControl.getString("mode");
            } catch (Exception e) {
            }
            mainStatusResponse.title = toneControlMode;

            int toneControlBass = 0;
            try {
                toneControlBass = toneControl.getInt("bass");
            } catch (Exception e) {
            }
            mainStatusResponse.rate = toneControlBass;

            int toneControlTreble = 0;
            try {
                toneControlTreble = toneControl.getInt("treble");
            } catch (Exception e) {
            }
            mainStatusResponse.depth = toneControlTreble;
        }

        // equalizer maps mode, low, mid and high to summary, width, height and left, each
        // defaulting to null or 0 independently.
        JSONObject equalizer = jsonParser.getJSONObject("equalizer");
        if (equalizer != null) {
            String equalizerMode = null;
            try {
                equalizerMode = equalizer.getString("mode");
            } catch (Exception e) {
            }
            mainStatusResponse.summary = equalizerMode;

            int equalizerLow = 0;
            try {
                equalizerLow = equalizer.getInt("low");
            } catch (Exception e) {
            }
            mainStatusResponse.width = equalizerLow;

            int equalizerMid = 0;
            try {
                equalizerMid = equalizer.getInt("mid");
            } catch (Exception e) {
            }
            mainStatusResponse.height = equalizerMid;

            int equalizerHigh = 0;
            try {
                equalizerHigh = equalizer.getInt("high");
            } catch (Exception e) {
            }
            mainStatusResponse.left = equalizerHigh;
        }

        JSONObject jsonBluetoothTx = jsonParser.getJSONObject("bluetooth_tx");
        if (jsonBluetoothTx != null) {
            // audio_out is boxed for the same reason as scms_support in parseBluetoothStatus, so
            // rating stays null rather than false when the key is missing; restriction goes to
            // note.
            Boolean audioOut = null;
            try {
                audioOut = jsonBluetoothTx.getBoolean("audio_out");
            } catch (Exception e) {
            }
            mainStatusResponse.rating = audioOut;

            String restriction = null;
            try {
                restriction = jsonBluetoothTx.getString("restriction");
            } catch (Exception e) {
            }
            mainStatusResponse.note = restriction;
        }

        // This last optional block fills subtitle, caption and extra with its listening mode,
        // preset and strength, defaulting to null, null and 0; it is the block whose preceding
        // comma the retry at the top of the method inserts.
        JSONObject auro3D = jsonParser.getJSONObject("auro_3d");
        if (auro3D != null) {
            String listeningMode = null;
            try {
                listeningMode = auro3D.getString("listening_mode");
            } catch (Exception e) {
            }
            mainStatusResponse.subtitle = listeningMode;

            String preset = null;
            try {
                preset = auro3D.getString("auro_matic_preset");
            } catch (Exception e) {
            }
            mainStatusResponse.caption = preset;

            int strength = 0;
            try {
                strength = auro3D.getInt("auro_matic_strength");
            } catch (Exception e) {
            }
            mainStatusResponse.extra = strength;
        }

        return mainStatusResponse;
    }

    /**
     * Copies a disc playback status into CdPlayInfo field by field with matching names; times and
     * counts go through JsonFieldReader.getInt and the text fields through getString, so absent
     * keys take that reader's defaults and no nested block is read.
     */
    public static CdPlayInfo parsePlaybackStatus(String jsonString) throws JSONException {
        JsonFieldReader jsonParser = new JsonFieldReader(jsonString);

        CdPlayInfo response = new CdPlayInfo();

        response.responseCode = jsonParser.getInt("response_code");

        response.deviceStatus = jsonParser.getString("device_status");

        response.playback = jsonParser.getString("playback");

        response.repeat = jsonParser.getString("repeat");

        response.shuffle = jsonParser.getString("shuffle");

        response.playTime = jsonParser.getInt("play_time");

        response.totalTime = jsonParser.getInt("total_time");

        response.discTime = jsonParser.getInt("disc_time");

        response.trackNumber = jsonParser.getInt("track_number");

        response.totalTracks = jsonParser.getInt("total_tracks");

        response.artist = jsonParser.getString("artist");

        response.album = jsonParser.getString("album");

        response.track = jsonParser.getString("track");

        response.toc = jsonParser.getString("toc");

        return response;
    }

    /**
     * Reads metadata from a mapped buffer.
     */
    public static Mp4Metadata readMp4Metadata(MappedByteBuffer mapped) throws IOException {
        // Works on a duplicate so the caller's buffer keeps its own position and byte order; the
        // duplicate shares the mapped content, and it is this duplicate, with its final position
        // and order, that the result keeps in metadata.buffer.
        ByteBuffer duplicated = mapped.duplicate();
        duplicated.order(ByteOrder.BIG_ENDIAN);

        // Skip the first header field
        ((Buffer) duplicated).position(duplicated.position() + 4);

        // The count is read as an unsigned 16-bit value, so bytes FF FF give 65535 rather than -1;
        // anything above 100 is rejected before the directory walk so a corrupt header cannot
        // drive a long loop or a read past the table.
        int boxes = duplicated.getShort() & 0xffff;
        if (boxes > 100)
            throw new IOException("Cannot read metadata.");

        // Skip the rest of the header
        ((Buffer) duplicated).position(duplicated.position() + 6);

        long offset = -1;
        // Directory records are 16 bytes each: a 4-byte tag, 4 skipped bytes, a 4-byte offset read
        // unsigned, and 4 more skipped bytes. The loop stops at the first record whose tag equals
        // the constant below; every other record resets offset to -1, so offset is still -1 when
        // no record matches and the method ends in the IOException.
        for (int i = 0; i < boxes; i++) {
            // Each entry: tag, skipped field, offset, skipped field
            int name = duplicated.getInt();
            ((Buffer) duplicated).position(duplicated.position() + 4);
            offset = duplicated.getInt() & 0xFFFFFFFFL;
            ((Buffer) duplicated).position(duplicated.position() + 4);
            if (1835365473 == name)
                break;
            offset = -1;
        }
        if (offset != -1) {
            // The record's offset is absolute within the buffer, so moving by offset minus the
            // current position lands on it; for example at position 44 with offset 300 the gap is
            // 256, and the block header that follows is 12 bytes long before the entry count.
            int gap = (int)(offset - duplicated.position());
            ((Buffer) duplicated).position(duplicated.position() + gap);
            // Skip the block header before the entry count
            ((Buffer) duplicated).position(duplicated.position() + 12);
            // Block entries are 12 bytes: a tag, an offset relative to the block start and 4
            // further bytes. The count is read unsigned, and the loop returns at the first entry
            // whose tag equals either constant; if none matches, the loop ends and the IOException
            // below is thrown.
            for (long j = 0, n = duplicated.getInt() & 0xFFFFFFFFL; j < n; j++) {
                long skip = 0;
                int name = duplicated.getInt();
                if (1164798569 == name || 1701669481 == name) {
                    // Entry offsets count from the start of the block, so the block's absolute
                    // offset is added before repositioning; for a block at 300 and an entry offset
                    // of 40 the buffer moves to 340.
                    skip = duplicated.getInt() & 0xFFFFFFFFL;
                    ((Buffer) duplicated).position((int)(skip + offset));
                    Mp4Metadata metadata = new Mp4Metadata();
                    // From here on every read is little-endian, and the returned buffer keeps that
                    // order. The int at the entry start is a forward distance, so p is that value
                    // plus the entry position; the int stored at p is subtracted from p to find
                    // tableStart, and the 16-bit value there becomes tableSize. Example: an entry
                    // at 340 holding 12 gives p = 352, and if the int at 352 is 8, tableStart is
                    // 344. Absolute gets do not move the position, which stays at the entry start.
                    duplicated.order(ByteOrder.LITTLE_ENDIAN);
                    int p = duplicated.getInt(duplicated.position()) + duplicated.position();
                    metadata.buffer = duplicated;
                    metadata.dataPosition = p;
                    metadata.tableStart = p - duplicated.getInt(p);
                    metadata.tableSize = duplicated.getShort(metadata.tableStart);
                    return metadata;
                }
                // Skip the offset and the following field
                ((Buffer) duplicated).position(duplicated.position() + 8);
            }
        }
        // Reached when no directory record matched the tag or the block held no matching entry; it
        // uses the same message as the oversized-count check, so callers cannot tell the two cases
        // apart.
        throw new IOException("Cannot read metadata.");
    }


    // ---- from ResponseParser.2.java ----


    /** Lazily created class loader, see {@link #getClassLoader()}. */

    /** The dialog currently shown by the list and playlist pickers. */

    /**
     * Parses the device response holding errors, enabled flags and the skills to try, grouped by
     * skill name.
     *
     * @param jsonMessage the raw response body
     * @return the parsed response
     * @throws JSONException Thrown if the response is malformed
     */
    public static LocalizedMap parseSkills(String jsonMessage) throws JSONException {
        // The body is parsed eagerly, so text that is not valid JSON throws before any field is
        // filled; everything after this point tolerates missing keys.
        JSONObject jsonResponse = new JSONObject(jsonMessage);
        LocalizedMap mResponse = new LocalizedMap();
        int responseCode;
        try {
            responseCode = jsonResponse.getInt("response_code");
        } catch (Exception e) {
            responseCode = 0;
        }

        mResponse.responseCode = responseCode;
        JSONArray errorArray;
        try {
            errorArray = jsonResponse.getJSONArray("error");
        } catch (Exception e) {
            errorArray = new JSONArray();
        }

        // All three sections are optional: a missing array becomes empty and adds nothing, and row
        // is reused as the length of whichever section is being walked.
        int row;
        if (errorArray != null && errorArray.length() > 0) {
            row = errorArray.length();
            for (int j = 0; j < row; ++j) {
                JSONObject objError = errorArray.getJSONObject(j);
                String strId = null;
                String strErrorCode = null;

                try {
                    strId = objError.getString("id");
                } catch (Exception e) {
                    strId = null;
                }

                try {
                    strErrorCode = objError.getString("error_code");
                } catch (Exception e) {
                    strErrorCode = null;
                }

                // Each error entry becomes a SessionController built with the response it belongs
                // to plus its id and error_code, either of which may be null when missing; entries
                // are appended in array order.
                SessionController error = new SessionController(mResponse, strId, strErrorCode);
                mResponse.entries.add(error);
            }
        }

        JSONArray flagArray;
        try {
            flagArray = jsonResponse.getJSONArray("enabled_flags");
        } catch (Exception e) {
            flagArray = new JSONArray();
        }

        if (flagArray != null && flagArray.length() > 0) {
            // Flags are copied in array order into mResponse.list with no de-duplication, so a
            // flag sent twice appears twice.
            row = flagArray.length();
            for (int j = 0; j < row; ++j) {
                String flag = flagArray.getString(j);
                mResponse.list.add(flag);
            }
        }

        JSONArray thingsArray;
        try {
            thingsArray = jsonResponse.getJSONArray("things_to_try");
        } catch (Exception e) {
            thingsArray = new JSONArray();
        }

        if (thingsArray != null && thingsArray.length() > 0) {
            row = thingsArray.length();
            for (int j = 0; j < row; ++j) {
                JSONObject objJsonThings = thingsArray.getJSONObject(j);
                String strSkillName = null;

                try {
                    strSkillName = objJsonThings.getString("skill_name");
                } catch (Exception e) {
                    strSkillName = null;
                }

                // One list is built per skill and holds one LocalizedName per translation.
                // Example: a skill "s" with one translation of language "en", country "US",
                // discover_method "m" and one sentence {"sentence":"x","feature":"f"} yields byKey
                // "s" mapped to a list with one LocalizedName whose text is "m" and whose variants
                // hold a single NameValue with key "x" and value "f".
                ArrayList list = new ArrayList();
                JSONArray translationArray;
                try {
                    translationArray = objJsonThings.getJSONArray("translations");
                } catch (Exception e) {
                    translationArray = new JSONArray();
                }

                if (translationArray != null && translationArray.length() > 0) {
                    int o = translationArray.length();

                    for (int k = 0; k < o; ++k) {
                        String strLanguage;
                        String strCountry;
                        String strMethod;
                        JSONObject objTranslations = translationArray.getJSONObject(k);
                        strLanguage = null;

                        try {
                            strLanguage = objTranslations.getString("language");
                        } catch (Exception e) {
                            strLanguage = null;
                        }

                        strCountry = null;

                        try {
                            strCountry = objTranslations.getString("country");
                        } catch (Exception e) {
                            strCountry = null;
                        }

                        strMethod = null;

                        try {
                            strMethod = objTranslations.getString("discover_method");
                        } catch (Exception e) {
                            strMethod = null;
                        }

                        // variants is created fresh for every translation before sentences are
                        // added, so a translation without a sentence list ends up with an empty
                        // variants list rather than null.
                        LocalizedName loopTranslation = new LocalizedName();
                        loopTranslation.variants = new ArrayList();
                        loopTranslation.language = strLanguage;
                        loopTranslation.country = strCountry;
                        loopTranslation.text = strMethod;
                        JSONArray sentenceArray;
                        try {
                            sentenceArray = objTranslations.getJSONArray("sentence_list");
                        } catch (Exception e) {
                            sentenceArray = new JSONArray();
                        }

                        if (sentenceArray != null && sentenceArray.length() > 0) {
                            int q = sentenceArray.length();

                            for (int t = 0; t < q; ++t) {
                                JSONObject objSentence = sentenceArray.getJSONObject(t);
                                String strSentence = null;

                                try {
                                    strSentence = objSentence.getString("sentence");
                                } catch (Exception e) {
                                    strSentence = null;
                                }

                                String strFeature = null;

                                try {
                                    strFeature = objSentence.getString("feature");
                                } catch (Exception e) {
                                    strFeature = null;
                                }

                                NameValue loopVariant = new NameValue();
                                loopVariant.key = strSentence;
                                loopVariant.value = strFeature;
                                loopTranslation.variants.add(loopVariant);
                            }
                        }

                        list.add(loopTranslation);
                    }

                    // The skill's list is stored only when its translations array is non-empty, so
                    // a skill without translations leaves byKey unchanged. Two skills with the
                    // same skill_name overwrite each other with the later one winning, and a
                    // missing name is stored under the null key, which HashMap accepts.
                    HashMap hashMap = mResponse.byKey;
                    hashMap.put(strSkillName, list);
                }
            }
        }

        return mResponse;
    }

    /**
     * Stores the rooms of {@code roomList} as JSON in the preferences, keyed by the location id.
     */
    public static void storeRoomList(Context context, String locationId, ArrayList roomList) {
        // A null context makes the call a no-op; nothing is cleared or written.
        if (context != null) {
            String ipAddress;
            ipAddress = CompatHelper.getIpAddress2(context);
            // Nothing is stored while there is no network address.
            if (!"0.0.0.0".equals(ipAddress)) {
                try {
                    JSONObject obj = new JSONObject();
                    JSONArray arr = new JSONArray();
                    // Every element of roomList is cast to RoomItem, so an element of any other
                    // type throws ClassCastException out of the method and nothing is saved.
                    for (int i = 0; i < roomList.size(); i += 1) {
                        JSONObject child = new JSONObject();
                        RoomItem item = (RoomItem) roomList.get(i);
                        String room;
                        int zoneNum = 0;
                        String udn = null;
                        String udnzone = null;
                        String location = null;
                        int resource = 0;
                        String model = null;

                        // Items without a playable room are written from the item's own fields. In
                        // both branches the key is the udn followed by the zone number, so udn
                        // "abc" with zone 2 gives "abc2", the same joining loadRooms uses to
                        // rebuild serviceId.
                        if (item.room == null || !item.room.isPlayable()) {
                            room = item.name;
                            zoneNum = item.version;
                            udn = item.udn;
                            udnzone = item.udn + item.version;
                            location = item.locationID;
                            resource = item.channel;
                        } else if (item.room.device == null) {
                            // A playable room whose device is null produces no entry, because room
                            // stays null and the check below skips it.
                            room = null;
                        } else {
                            // For a live room the label, model tag, zone index, udn and location
                            // come from the room object, and resource is the input value the
                            // room's input map holds for that zone.
                            room = item.room.getRoomLabel(false);
                            model = item.room.modelInfo.tag;
                            zoneNum = item.room.zoneIndex;
                            udn = item.room.device.getUdn();
                            udnzone = item.room.device.getUdn() + item.room.zoneIndex;
                            location = item.room.roomStatus.primary;
                            resource = item.room.inputMap.getZoneValue(zoneNum);
                        }

                        // Entries without a name or key are dropped. model_name is put even when
                        // null, and JSONObject.put with a null value removes the mapping, so such
                        // entries simply have no model_name and loadRooms reads it back as
                        // whatever JsonFieldReader returns for a missing key.
                        if (room != null && udnzone != null) {
                            child.put("roomname", room);
                            child.put("model_name", model);
                            child.put("udn", udn);
                            child.put("zone", zoneNum);
                            child.put("key", udnzone);
                            child.put("location", location);
                            child.put("tag", resource);
                            arr.put(child);
                        }
                    }

                    // The saved text is an object whose status array holds the entries in roomList
                    // order; loadRooms expects exactly this shape and key names.
                    obj.put("status", arr);
                    String result = obj.toString();
                    // The JSON is built even when locationId is null but written only with one.
                    // The preference key is the fixed prefix plus the id, for example id "L1"
                    // gives "key_room_listL1", which loadRooms reads back with the same prefix.
                    // commit writes synchronously, so the calling thread waits for the disk write.
                    if (locationId != null) {
                        SharedPreferences pref0 = context.getSharedPreferences("room_list.dat", 0);
                        SharedPreferences.Editor edit0 = pref0.edit();
                        edit0.putString("key_room_list" + locationId, result);
                        edit0.commit();
                    }
                } catch (JSONException e) {
                    // A JSONException is printed and the write is skipped, leaving any list saved
                    // earlier for that location in place.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the room presets of the JSON response into a list of named, numbered presets.
     *
     * @param message the raw response body from the network
     * @return the parsed presets
     * @throws JSONException Thrown if the preset response is malformed
     */
    public static ArrayHolder parsePresets(String message) throws JSONException {
        // The body is parsed first, so non-JSON text throws before anything else; values is
        // created empty so a response without presets returns an empty list rather than null.
        JSONObject jsonBody = new JSONObject(message);
        ArrayHolder mPresetResponse = new ArrayHolder();
        mPresetResponse.values = new ArrayList();
        int responseCode;
        try {
            responseCode = jsonBody.getInt("response_code");
        } catch (Exception e) {
            responseCode = 0;
        }

        mPresetResponse.responseCode = responseCode;
        int index;
        JSONObject roomPresets;
        try {
            roomPresets = jsonBody.getJSONObject("room_presets");
        } catch (Exception e) {
            roomPresets = null;
        }

        // Presets are read from one fixed group key under room_presets; any other group is
        // ignored, and each missing level leaves the list empty.
        if (roomPresets != null) {
            JSONObject presetGroup = null;
            try {
                presetGroup = roomPresets.getJSONObject("0000-0000-0000-0000");
            } catch (Exception e) {
                presetGroup = null;
            }

            if (presetGroup != null) {
                JSONArray presetNames;
                try {
                    // names() returns null for an object with no keys, which the check below turns
                    // into an empty result; the list follows the order names() reports, not the
                    // numeric order of the presets.
                    presetNames = presetGroup.names();
                } catch (Exception e) {
                    presetNames = null;
                }

                if (presetNames != null) {
                    int count = presetNames.length();

                    for (int i = 0; i < count; ++i) {
                        String name = presetNames.getString(i);

                        JSONObject presetObject;
                        try {
                            presetObject = presetGroup.getJSONObject(name);
                        } catch (Exception e) {
                            presetObject = null;
                        }

                        if (presetObject != null) {
                            String presetRawData = null;
                            try {
                                presetRawData = presetObject.getString("presetName");
                            } catch (Exception e) {
                                presetRawData = null;
                            }

                            // Example: a key "preset3" holding {"presetName":"Evening"} yields a
                            // TaggedValue with tag "Evening" and value 3. A key without a trailing
                            // number, such as "presetA", makes parseInt throw
                            // NumberFormatException, which is not caught and leaves the method.
                            TaggedValue preset = new TaggedValue();
                            preset.tag = presetRawData;
                            // Keys look like "preset12"; the number is what remains.
                            index = Integer.parseInt(StringUtils.replace(name, "preset", "", false));
                            preset.value = index;
                            mPresetResponse.values.add(preset);
                        }
                    }
                }
            }
        }

        return mPresetResponse;
    }

    public static void storeRoomListFor(FragmentActivity activity, ArrayList roomList) {
        // Saves under the location id LocationPrefs reports for the activity, the same id
        // loadRoomsForActivity uses, so a list stored here is what that method later reads back.
        Context destination = activity;
        String destinationObtainer = LocationPrefs.getCurrentLocationId(destination);
        ResponseParser.storeRoomList(destination, destinationObtainer, roomList);
    }

    /**
     * Parses the connection status held in the {@code response} object.
     *
     * @param message the raw response body from the network
     * @return the parsed connection status
     * @throws JSONException Thrown if the response is malformed
     */
    public static CcsStatus parseConnectionState(String message) throws JSONException {
        // Top-level parsing is strict, so a body that is not JSON throws; the response code
        // defaults to 0 and everything else comes from the nested object below.
        JSONObject jsonResponse = new JSONObject(message);
        CcsStatus mCcsStatusResponse = new CcsStatus();
        int responseCode;
        try {
            responseCode = jsonResponse.getInt("response_code");
        } catch (Exception e) {
            responseCode = 0;
        }

        mCcsStatusResponse.responseCode = responseCode;

        // A missing or non-object response leaves responseObject null and it is still wrapped in a
        // JsonFieldReader, so what every field below holds in that case depends on how that reader
        // treats a null object.
        JSONObject responseObject;
        try {
            responseObject = jsonResponse.getJSONObject("response");
        } catch (Exception e) {
            responseObject = null;
        }

        // All the connection values are read from the nested object, not from the top level;
        // clientState and keepalive are ints, start and pingOutstanding booleans, and the rest
        // strings.
        JsonFieldReader parser = new JsonFieldReader(responseObject);
        mCcsStatusResponse.version = parser.getString("version");
        mCcsStatusResponse.start = parser.getBoolean("start");
        mCcsStatusResponse.clientState = parser.getInt("clientState");
        mCcsStatusResponse.pingOutstanding = parser.getBoolean("pingOutstanding");
        mCcsStatusResponse.keepalive = parser.getInt("keepalive");
        mCcsStatusResponse.id = parser.getString("id");
        mCcsStatusResponse.connection = parser.getString("connection");
        mCcsStatusResponse.uid = parser.getString("uid");
        mCcsStatusResponse.certDate = parser.getString("certDate");
        parser.getBoolean("certChange");
        mCcsStatusResponse.rootTopic = parser.getString("root_topic");
        return mCcsStatusResponse;
    }

    /**
     * Shows a dialog listing the app's own playlists, headed by a row for creating a new one.
     *
     * @param context context
     * @param id id
     * @param position position
     */
    public static void showPlaylistPicker(Context context, final long id, final int position) {
        // Replaces the shared dialog reference before building its content, so a picker opened
        // earlier is no longer reachable through dialog once this one starts.
        ResponseParser.dialog = new AlertDialogFragment(context);
        ResponseParser.dialog.setTitle(context.getText(R.string.text_android_browse_add).toString());
        ListView list = new ListView(context);
        list.setScrollingCacheEnabled(false);
        // Match the columns in the ListView
        final String[] fromColumns = new String[] {MediaStore.Audio.Playlists.NAME};
        // Match the resource widgets
        final int[] toResources = new int[] {android.R.id.text1};
        Cursor playlists;
        // From API level 30 the query is limited to playlists whose owner package equals a fixed
        // package name, so playlists created by other apps are not listed; on older levels every
        // playlist is listed. Both branches sort by name ascending and include the _ID column that
        // cursor adapters need.
        if (Build.VERSION.SDK_INT >= 30) {
            String[] projection =
                    new String[] {
                        MediaStore.Audio.Playlists.NAME,
                        BaseColumns._ID,
                        MediaStore.Audio.Media.OWNER_PACKAGE_NAME
                    };
            String[] whereVal = new String[] {"com.dalratix.av.musiccastcontroller"};
            String where = MediaStore.Audio.Media.OWNER_PACKAGE_NAME + "=? ";

            String sort = MediaStore.Audio.Playlists.NAME + " ASC";
            playlists =
                    context
                            .getContentResolver()
                            .query(
                                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                    projection,
                                    where,
                                    whereVal,
                                    sort);
        } else {
            String[] projection =
                    new String[] {
                        MediaStore.Audio.Playlists.NAME, BaseColumns._ID
                    };

            String sort = MediaStore.Audio.Playlists.NAME + " ASC";
            playlists =
                    context
                            .getContentResolver()
                            .query(
                                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                    projection,
                                    null,
                                    null,
                                    sort);
        }
        // Bind the playlist names to the rows of the list
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.row_simple_list_item_1, playlists, fromColumns, toResources);
        // The create-playlist row is added as a header view, so list position 0 is that row and
        // cursor rows start at position 1; the click listener receives the same cursor that backs
        // the adapter.
        TextView tv =
                (TextView)
                        ((LayoutInflater) context.getSystemService("layout_inflater"))
                                .inflate(R.layout.row_simple_list_item_1, null);
        tv.setText(context.getText(R.string.text_android_browse_create_playlist).toString());
        list.addHeaderView(tv);
        list.setAdapter(adapter);
        // Nothing here closes the cursor; both the adapter and CreatePlaylistClickListener keep
        // references to it for as long as the dialog lives.
        list.setOnItemClickListener(new CreatePlaylistClickListener(context, id, position, playlists));
        ResponseParser.dialog.setContentView(list);
        ResponseParser.dialog.setNegativeButton(
                context.getText(R.string.text_cancel), new NoOpDialogListener());
        // The context must be a MainActivity, because it is cast to reach the fragment manager;
        // any other context throws ClassCastException before the dialog is shown.
        ResponseParser.dialog.show(((MainActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * Parses one alarm setting: time, beep, playback source and snooze.
     *
     * @param jsonResp the alarm setting object
     * @return the parsed alarm setting
     */
    public static AlarmEntry parseAlarmSetting(JSONObject jsonResp) {
        // Reads one alarm setting object through JsonFieldReader; the caller passes an
        // already-extracted object, so this method never parses text and never throws
        // JSONException itself.
        JsonFieldReader parser = new JsonFieldReader(jsonResp);

        AlarmEntry item = new AlarmEntry();
        item.enable = parser.getBoolean("enable");
        item.time = parser.getString("time");
        item.beep = parser.getBoolean("beep");
        item.playbackType = parser.getString("playback_type");

        // The resume, preset and nested info blocks are optional; each present block sets only its
        // own fields, so absent ones keep the values a new AlarmEntry starts with.
        if (parser.getObject("resume") != null) {
            JSONObject resume = parser.getObject("resume");
            String arg = null;
            try {
                arg = resume.getString("input");
            } catch (Exception e2) {
            }
            item.resumeInput = arg;
        }

        // A second reader handles the preset object, reading type and num with the same
        // JsonFieldReader rules as the top level, while the two info objects inside it are read
        // with per-key tries.
        if (parser.getObject("preset") != null) {
            JSONObject preset = parser.getObject("preset");
            JsonFieldReader parser2 = new JsonFieldReader(preset);
            item.presetType = parser2.getString("type");
            item.presetNum = parser2.getInt("num");
            if (parser2.getObject("netusb_info") != null) {
                JSONObject netInfo = parser2.getObject("netusb_info");
                String input = null;
                try {
                    input = netInfo.getString("input");
                } catch (Exception e2) {
                }
                item.netusbInput = input;
                String text = null;
                try {
                    text = netInfo.getString("text");
                } catch (Exception e2) {
                }
                item.netusbText = text;
            }

            // The tuner info gives band and number, defaulting to null and 0 separately.
            if (parser2.getObject("tuner_info") != null) {
                JSONObject tunerInfo = parser2.getObject("tuner_info");
                String band = null;
                try {
                    band = tunerInfo.getString("band");
                } catch (Exception e2) {
                }
                item.tunerBand = band;
                int presetNum = 0;
                try {
                    presetNum = tunerInfo.getInt("number");
                } catch (Exception e2) {
                }
                item.tunerNumber = presetNum;
                try {
                    tunerInfo.getInt("hd_program");
                } catch (Exception e2) {
                }
            }
        }

        item.snooze = parser.getFlag("snooze");
        item.dayOfWeek = parser.getInt("day_of_week");
        item.volume = parser.getInt("volume");
        return item;
    }

    /**
     * Shows a dialog titled {@code title} that lists the entries built for {@code artist}.
     *
     * @param context context
     * @param id id
     * @param title title
     * @param albums albums
     * @param artist artist
     */
    public static void showListDialog(
            Context context,
            final long id,
            String title,
            boolean albums,
            String artist) {
        // Builds the same kind of shared dialog as showPlaylistPicker, but its rows are action
        // labels from buildPlaylistMenu rather than media-store rows, and there is no header row.
        ResponseParser.dialog = new AlertDialogFragment(context);
        ResponseParser.dialog.setTitle(title);
        ListView lv = new ListView(context);
        lv.setScrollingCacheEnabled(false);
        // artist is handed to buildPlaylistMenu as the string compared with the app's package
        // name, and albums as the flag that, when true, leaves out rename and delete.
        ArrayList items = ResponseParser.buildPlaylistMenu(context, artist, albums);
        lv.setAdapter(
                new ArrayAdapter(context, R.layout.row_simple_list_item_1, items));
        // The listener receives the same list the adapter shows, so a tapped position indexes the
        // label that was displayed.
        lv.setOnItemClickListener(new PlaylistMenuClickListener(items, context, id, title));
        ResponseParser.dialog.setContentView(lv);
        ResponseParser.dialog.setNegativeButton(
                context.getText(R.string.text_cancel), new NoOpDialogListener());
        ResponseParser.dialog.show(((MainActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * Parses the alarm settings, both the {@code alarm} block with its per-day settings and the
     * {@code multi_alarm} block with its list of settings.
     *
     * @param responseString the raw response body from the network
     * @return the parsed alarm settings
     * @throws JSONException Thrown if the response is malformed
     */
    public static ListenerState parseAlarmResponse(String responseString) throws JSONException {
        // Reads both alarm layouts into one ListenerState; the top-level values come first, then
        // the single-alarm block, then the multi-alarm block, and the later block writes some of
        // the same fields.
        JsonFieldReader parser = new JsonFieldReader(responseString);

        ListenerState mResponse = new ListenerState();

        mResponse.responseCode = parser.getInt("response_code");
        mResponse.active = parser.getBoolean("auto_sync");
        mResponse.name = parser.getString("format");
        // The single-alarm block fills muted, volume, balance and stereo, and each day object that
        // is present is parsed with parseAlarmSetting into track, in the order written below.
        if (parser.getObject("alarm") != null) {
            JSONObject oAlarm = parser.getObject("alarm");
            JsonFieldReader malarmParser = new JsonFieldReader(oAlarm);
            mResponse.muted = malarmParser.getBoolean("alarm_on");
            mResponse.volume = malarmParser.getInt("volume");
            mResponse.balance = malarmParser.getInt("fade_interval");
            malarmParser.getInt("fade_type");
            malarmParser.getString("mode");
            mResponse.stereo = malarmParser.getBoolean("repeat");
            if (malarmParser.getObject("oneday") != null) {
                JSONObject onedayObj = malarmParser.getObject("oneday");
                mResponse.track = ResponseParser.parseAlarmSetting(onedayObj);
            }
            if (malarmParser.getObject("sunday") != null) {
                JSONObject sundayObj = malarmParser.getObject("sunday");
                mResponse.track = ResponseParser.parseAlarmSetting(sundayObj);
            }
            if (malarmParser.getObject("monday") != null) {
                JSONObject mondayObj = malarmParser.getObject("monday");
                mResponse.track = ResponseParser.parseAlarmSetting(mondayObj);
            }
            if (malarmParser.getObject("tuesday") != null) {
                JSONObject tuesdayObj = malarmParser.getObject("tuesday");
                mResponse.track = ResponseParser.parseAlarmSetting(tuesdayObj);
            }
            if (malarmParser.getObject("wednesday") != null) {
                JSONObject wednesdayObj = malarmParser.getObject("wednesday");
                mResponse.track = ResponseParser.parseAlarmSetting(wednesdayObj);
            }
            if (malarmParser.getObject("thursday") != null) {
                JSONObject thursdayObj = malarmParser.getObject("thursday");
                mResponse.track = ResponseParser.parseAlarmSetting(thursdayObj);
            }
            if (malarmParser.getObject("friday") != null) {
                JSONObject fridayObj = malarmParser.getObject("friday");
                mResponse.track = ResponseParser.parseAlarmSetting(fridayObj);
            }
            if (malarmParser.getObject("saturday") != null) {
                JSONObject satObj = malarmParser.getObject("saturday");
                mResponse.track = ResponseParser.parseAlarmSetting(satObj);
            }
        }
        // If both blocks are present, this block runs second, so its alarm_on and fade_interval
        // replace the values muted and balance took from the single-alarm block; missing keys here
        // default to false and 0, not to those earlier values.
        if (parser.getObject("multi_alarm") != null) {
            JSONObject o_multiAlarm = parser.getObject("multi_alarm");
            boolean alarmOn;
            try {
                alarmOn = o_multiAlarm.getBoolean("alarm_on");
            } catch (Exception e) {
                alarmOn = false;
            }

            mResponse.muted = alarmOn;
            int fadeInterval;

            try {
                fadeInterval = o_multiAlarm.getInt("fade_interval");
            } catch (Exception e) {
                fadeInterval = 0;
            }

            mResponse.balance = fadeInterval;

            try {
                o_multiAlarm.getInt("fade_type");
            } catch (Exception e) {
            }

            int ringing_time;
            try {
                ringing_time = o_multiAlarm.getInt("ringing_time");
            } catch (Exception e) {
                ringing_time = 0;
            }

            mResponse.position = ringing_time;
            JSONArray settings;
            try {
                settings = o_multiAlarm.getJSONArray("settings");
            } catch (Exception e) {
                settings = new JSONArray();
            }

            // A missing settings array has already been replaced by an empty one; each element
            // must be an object or getJSONObject throws out of the method, and parsed entries are
            // queued in array order.
            if (settings != null) {
                int count = settings.length();
                for (int i = 0; i < count; i++) {
                    JSONObject settingsObj = settings.getJSONObject(i);
                    AlarmEntry onlySetting = ResponseParser.parseAlarmSetting(settingsObj);
                    mResponse.queue.add(onlySetting);
                }
            }
        }

        return mResponse;
    }

    /**
     * Starts {@code block} on {@code receiver} as a cancellable coroutine; a failure while starting
     * is passed on to {@code completion} and rethrown.
     */
    public static void runBlockingCoroutine(Function2 block, Object receiver, Continuation completion) {
        // Creates the coroutine without interception, wraps it with the interceptor from
        // completion's context through intercepted, and resumes it with Unit to start it; the call
        // returns when that first resume returns, which with a dispatching interceptor can be
        // before block has run.
        try {
            kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion))
                    .resumeWith(Unit.INSTANCE);
            return;
        } catch (Throwable t) {
            // If creating or starting the coroutine throws, completion is resumed with a failure
            // Result built from the throwable, then the same throwable is rethrown, so the caller
            // sees the failure both through completion and as an exception.
            completion.resumeWith(kotlin.ResultKt.createFailure(t));
            throw t;
        }
    }

    /**
     * Parses the alarm status: whether the alarm is ringing and whether snooze is available.
     *
     * @param alarmBody the raw response body from the network
     * @return the parsed alarm status
     * @throws JSONException Thrown if the response is malformed
     */
    public static FlagState parseAlarmStatus(String alarmBody) throws JSONException {
        // Parses the status body strictly, so non-JSON text throws; the response code defaults to
        // 0 and both flags default to false.
        JSONObject json = new JSONObject(alarmBody);
        FlagState mResponse = new FlagState();
        int responseCode;
        try {
            responseCode = json.getInt("response_code");
        } catch (Exception e) {
            responseCode = 0;
        }

        mResponse.responseCode = responseCode;
        boolean ringing = false;
        boolean snoozeAvailable = false;
        JSONObject alarm = null;

        try {
            alarm = json.getJSONObject("alarm");
        } catch (Exception e) {
            alarm = null;
        }

        // Only when the alarm object exists are its two flags read: ringing goes to enabled and
        // snooze_available to active, each false when missing or not boolean, so a response
        // without the object leaves both fields as FlagState starts them.
        if (alarm != null) {
            try {
                alarm = json.getJSONObject("alarm");
            } catch (Exception e) {
                alarm = null;
            }

            try {
                ringing = alarm.getBoolean("ringing");
            } catch (Exception e) {
                ringing = false;
            }

            mResponse.enabled = ringing;
            try {
                snoozeAvailable = alarm.getBoolean("snooze_available");
            } catch (Exception e) {
                snoozeAvailable = false;
            }

            mResponse.active = snoozeAvailable;
        }

        return mResponse;
    }

    /**
     * Parses the system information of a device, including the progress of a running update.
     *
     * @param response the raw response body from the network
     * @return the parsed system information
     * @throws JSONException Thrown if the response is malformed
     */
    public static StationInfo parseDeviceInfo(String response) throws JSONException {
        // Parses system information through JsonFieldReader, storing values in StationInfo fields
        // whose names differ from the keys: destination goes to subtitle, device_id to genre,
        // system_id to country, netmodule_version to name, netmodule_checksum to description,
        // serial_number to url, operation_mode to title and update_error_code to artist.
        JsonFieldReader parser = new JsonFieldReader(response);
        StationInfo station = new StationInfo();
        station.responseCode = parser.getInt("response_code");

        // model_name is passed through toModelName, so known model codes are stored as display
        // names and any other value, including null, is stored unchanged.
        station.tag = ResponseParser.toModelName(parser.getString("model_name"));
        station.subtitle = parser.getString("destination");
        station.genre = parser.getString("device_id");
        station.country = parser.getString("system_id");
        double apiVersion = 0.0;
        double systemVersion = 0.0;
        // The two versions are read as doubles from the underlying JSONObject and narrowed to
        // float; system_version goes to latitude and api_version to longitude, and a missing value
        // stays 0.0.
        try {
            systemVersion = ((JSONObject) parser.json).getDouble("system_version");
        } catch (Exception e) {
        }
        station.latitude = (float) systemVersion;
        try {
            apiVersion = ((JSONObject) parser.json).getDouble("api_version");
        } catch (Exception e) {
        }
        station.longitude = (float) apiVersion;
        // getIntOrDefault takes the default first, so a missing netmodule_generation or
        // category_code yields 0 in kind or id.
        int netModuleGeneration = parser.getIntOrDefault(0, "netmodule_generation");
        station.kind = netModuleGeneration;

        station.name = parser.getString("netmodule_version");
        station.description = parser.getString("netmodule_checksum");
        station.url = parser.getString("serial_number");
        station.id = parser.getIntOrDefault(0, "category_code");
        station.title = parser.getString("operation_mode");
        station.artist = parser.getString("update_error_code");
        // update_progress is optional; when present its type, error_status, total_progress,
        // block_index and block_progress fill album, year, track, disc and rating, each null or 0
        // if missing.
        JSONObject updateProgress = parser.getObject("update_progress");
        if (updateProgress != null) {
            String type = null;
            try {
                type = updateProgress.getString("type");
            } catch (Exception e) {
            }

            station.album = type;
            int errorStatus = 0;
            try {
                errorStatus = updateProgress.getInt("error_status");
            } catch (Exception e) {
            }

            station.year = errorStatus;
            int total_progress = 0;
            try {
                total_progress = updateProgress.getInt("total_progress");
            } catch (Exception e) {
            }

            station.track = total_progress;
            int block_index = 0;
            try {
                block_index = updateProgress.getInt("block_index");
            } catch (Exception e) {
            }

            station.disc = block_index;
            int block_progress = 0;
            try {
                block_progress = updateProgress.getInt("block_progress");
            } catch (Exception e) {
            }

            station.rating = block_progress;
        }

        return station;
    }

    public static synchronized ClassLoader getClassLoader() {
        // All three loader methods are static synchronized and share the class lock, so the check
        // and assignment here cannot interleave with another caller's lookup; only a non-null
        // loader stops later calls from searching again.
        if (ResponseParser.classLoader == null) {
            classLoader = ResponseParser.getLoaderClassLoader();
        }

        return classLoader;
    }

    public static DisklavierSettings parseInputPairing(String message) throws JSONException {
        // Reads the pairing settings; enable is first set false and then replaced by the reader's
        // value, and mode and input are copied as strings.
        JsonFieldReader parser = new JsonFieldReader(message);
        DisklavierSettings response = new DisklavierSettings();
        response.enable = false;
        response.responseCode = parser.getInt("response_code");
        response.enable = parser.getBoolean("enable");
        response.mode = parser.getString("mode");
        response.input = parser.getString("input");
        // The two optional objects each contribute a single address string, pairMacAddress and
        // disklavierIpAddress, which is null when the key is missing; an absent object leaves its
        // field untouched.
        JSONObject obj = parser.getObject("pair");
        String value = null;
        if (obj != null) {
            obj = parser.getObject("pair");
            value = null;

            try {
                value = obj.getString("mac_address");
            } catch (Exception e) {
                value = null;
            }

            response.pairMacAddress = value;
        }

        obj = parser.getObject("disklavier");
        if (obj != null) {
            obj = parser.getObject("disklavier");
            value = null;

            try {
                value = obj.getString("ip_address");
            } catch (Exception e) {
                value = null;
            }

            response.disklavierIpAddress = value;
        }

        return response;
    }

    // ---- from ResponseParser.3.java ----
    public static Object registry;

    public static synchronized ClassLoader getLoaderClassLoader() {
        // Returns the context class loader of the loader thread, finding or starting that thread
        // on first use. A thread started by getOrCreateLoaderThread has its context loader set to
        // null, so the result can be null even when the thread exists; it is also null when no
        // thread could be obtained or reading the loader threw SecurityException.
        Thread thread2 = thread;
        ClassLoader loader = null;
        // thread is static and read once into thread2; after a failed creation it stays null, so
        // the next call repeats the search.
        if (thread2 == null) {
            thread = getOrCreateLoaderThread();
            if (thread == null) {
                return null;
            }
        }
        // The read runs while holding the thread object's monitor as well as the class lock; a
        // SecurityException is logged and leaves loader null.
        synchronized (thread) {
            try {
                loader = thread.getContextClassLoader();
            } catch (SecurityException e) {
                Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.getMessage());
            }
        }
        return loader;
    }

    public static GroupInfo parseGroupInfo(String response) throws JSONException {
        // Parses group information through JsonFieldReader: the top-level strings are copied
        // directly, then the client list, the build_disable list and an optional surround block
        // are walked in that order.
        JsonFieldReader reader = new JsonFieldReader(response);
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.responseCode = reader.getInt("response_code");
        groupInfo.groupId = reader.getString("group_id");
        groupInfo.groupName = reader.getString("group_name");
        groupInfo.role = reader.getString("role");
        groupInfo.status = reader.getString("status");
        groupInfo.serverZone = reader.getString("server_zone");
        // Client entries must each have ip_address and data_type; these use getString without a
        // try, so a missing key throws JSONException out of the method, unlike the per-key
        // defaults used elsewhere here.
        JSONArray clientListJsonArray = reader.getArray("client_list");
        int length = clientListJsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject clientObject = clientListJsonArray.getJSONObject(i);
            String ipAddress = clientObject.getString("ip_address");
            String dataType = clientObject.getString("data_type");
            ClientEntry clientEntry = new ClientEntry();
            clientEntry.ipAddress = ipAddress;
            clientEntry.dataType = dataType;
            groupInfo.clientList.add(clientEntry);
        }
        groupInfo.disklavierEnable = reader.getBoolean("disklavier_enable");
        JSONArray buildDisableJsonArray = reader.getArray("build_disable");
        int length2 = buildDisableJsonArray.length();
        // Each build_disable entry becomes a BuildDisableEntry with its role, null if missing, and
        // its reasons as strings in array order; a missing reasons array gives an empty list.
        for (int i2 = 0; i2 < length2; i2++) {
            JSONObject buildDisableObject = buildDisableJsonArray.getJSONObject(i2);
            String role = null;
            try {
                role = buildDisableObject.getString("role");
            } catch (Exception ignored) {
            }
            ArrayList reasons = new ArrayList<>();
            JSONArray reasonsJsonArray;
            try {
                reasonsJsonArray = buildDisableObject.getJSONArray("reasons");
            } catch (Exception ignored) {
                reasonsJsonArray = new JSONArray();
            }
            int length3 = reasonsJsonArray.length();
            for (int i3 = 0; i3 < length3; i3++) {
                String reason = reasonsJsonArray.getString(i3);
                reasons.add(reason);
            }
            BuildDisableEntry buildDisableEntry = new BuildDisableEntry();
            new ArrayList<>();
            buildDisableEntry.role = role;
            buildDisableEntry.reasons = reasons;
            groupInfo.buildDisableList.add(buildDisableEntry);
        }
        groupInfo.audioDropout = reader.getBoolean("audio_dropout");
        // The optional surround block is read into groupInfo.detail: first its id, role and status
        // through a nested reader, then one SlaveInfo per slave entry with each of its four
        // strings null when missing.
        JSONObject mcSurroundObject = reader.getObject("mc_surround");
        if (mcSurroundObject != null) {
            JsonFieldReader mcSurroundReader = new JsonFieldReader(mcSurroundObject);
            groupInfo.detail.b = mcSurroundReader.getInt("id");
            groupInfo.detail.c = mcSurroundReader.getString("role");
            groupInfo.detail.d = mcSurroundReader.getString("status");
            JSONArray slaveInfoJsonArray = mcSurroundReader.getArray("slave_info");
            int length4 = slaveInfoJsonArray.length();
            for (int j = 0; j < length4; j++) {
                JSONObject slaveObject = slaveInfoJsonArray.getJSONObject(j);
                String slaveRole = null;
                try {
                    slaveRole = slaveObject.getString("role");
                } catch (Exception ignored) {
                }
                String slaveStatus = null;
                try {
                    slaveStatus = slaveObject.getString("status");
                } catch (Exception ignored) {
                }
                String slaveIpAddress = null;
                try {
                    slaveIpAddress = slaveObject.getString("ip_address");
                } catch (Exception ignored) {
                }
                String slaveMacAddress = null;
                try {
                    slaveMacAddress = slaveObject.getString("mac_address");
                } catch (Exception ignored) {
                }
                ((List) groupInfo.detail.e).add(new SlaveInfo(slaveRole, slaveStatus, slaveIpAddress, slaveMacAddress));
            }
            // The optional master entry becomes a SlaveInfo built with a null status, since only
            // its role, IP address and MAC address are read.
            JSONObject masterInfoObject = mcSurroundReader.getObject("master_info");
            if (masterInfoObject != null) {
                String masterRole = null;
                try {
                    masterRole = masterInfoObject.getString("role");
                } catch (Exception ignored) {
                }
                String masterIpAddress = null;
                try {
                    masterIpAddress = masterInfoObject.getString("ip_address");
                } catch (Exception ignored) {
                }
                String masterMacAddress = null;
                try {
                    masterMacAddress = masterInfoObject.getString("mac_address");
                } catch (Exception ignored) {
                }
                McSurroundInfo mcSurround = groupInfo.detail;
                mcSurround.f = new SlaveInfo(masterRole, null, masterIpAddress, masterMacAddress);
            }
            // This inner build_disable list has the same entry shape as the top-level one, but
            // each entry is stored as a TagList with role as tag and reasons as items.
            JSONArray buildDisableJsonArray2 = mcSurroundReader.getArray("build_disable");
            int length5 = buildDisableJsonArray2.length();
            for (int i4 = 0; i4 < length5; i4++) {
                JSONObject buildDisableObject = buildDisableJsonArray2.getJSONObject(i4);
                String role = null;
                try {
                    role = buildDisableObject.getString("role");
                } catch (Exception ignored) {
                }
                ArrayList reasons = new ArrayList<>();
                JSONArray reasonsJsonArray;
                try {
                    reasonsJsonArray = buildDisableObject.getJSONArray("reasons");
                } catch (Exception ignored) {
                    reasonsJsonArray = new JSONArray();
                }
                int length6 = reasonsJsonArray.length();
                for (int i5 = 0; i5 < length6; i5++) {
                    String reason = reasonsJsonArray.getString(i5);
                    reasons.add(reason);
                }
                List buildDisableList = (List) groupInfo.detail.g_3;
                TagList tagList = new TagList();
                new ArrayList<>();
                tagList.tag = role;
                tagList.items = reasons;
                buildDisableList.add(tagList);
            }
        }
        return groupInfo;
    }

    public static synchronized Thread getOrCreateLoaderThread() {
        // Searches the main thread's group for a child group with a fixed name, creating it if
        // absent, then searches that group for a thread with a fixed name and starts a new one if
        // none exists. Thread.getThreadGroup returns null once the thread has terminated, which is
        // the only early null return.
        ThreadGroup threadGroup = Looper.getMainLooper().getThread().getThreadGroup();
        if (threadGroup == null) {
            return null;
        }
        Thread loaderThread = null;
        // Locking Void.class, which any code in the process can reach, serializes the
        // search-and-create step with other code using the same lock, so two callers do not both
        // miss the thread and start two.
        synchronized (Void.class) {
            try {
                // The arrays are sized from the current active counts, which are estimates; a
                // group or thread created after the count is not seen by this pass.
                int activeGroupCount = threadGroup.activeGroupCount();
                ThreadGroup[] groups = new ThreadGroup[activeGroupCount];
                threadGroup.enumerate(groups);
                ThreadGroup loaderGroup = null;
                for (int i = 0; i < activeGroupCount; i++) {
                    if ("dynamiteLoader".equals(groups[i].getName())) {
                        loaderGroup = groups[i];
                        break;
                    }
                }
                if (loaderGroup == null) {
                    loaderGroup = new ThreadGroup(threadGroup, "dynamiteLoader");
                }
                int activeCount = loaderGroup.activeCount();
                Thread[] threads = new Thread[activeCount];
                loaderGroup.enumerate(threads);
                for (int i2 = 0; i2 < activeCount; i2++) {
                    if ("GmsDynamite".equals(threads[i2].getName())) {
                        loaderThread = threads[i2];
                        break;
                    }
                }
                // No existing loader thread: start a new one without a context class loader
                if (loaderThread == null) {
                    loaderThread = new DynamiteThread(loaderGroup, "GmsDynamite");
                    loaderThread.setContextClassLoader(null);
                    loaderThread.start();
                }
            } catch (SecurityException e) {
                // A SecurityException is logged and whatever thread was found so far, possibly
                // null, is returned.
                Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.getMessage());
            }
        }
        return loaderThread;
    }

    public static final EventData parseEvent(String response) {
        // Turns one pushed change notification into EventData. Every flag is first reset to false
        // and every optional value to null, then each top-level block that is present overwrites
        // its part, so anything the event does not mention reads as not updated.
        JsonFieldReader reader;
        try {
            // The raw body goes to LocationPrefs.checkMessage before parsing, even when it turns
            // out to be malformed; malformed text then makes the method return null rather than
            // throw.
            LocationPrefs.checkMessage("Event ".concat(response));
            reader = new JsonFieldReader(response);
        } catch (JSONException e) {
            return null;
        }
        EventData eventData = new EventData();
        eventData.zones = new HashMap<>();
        // The tuner, net and disc sub-objects are always created and attached, so callers can read
        // their flags without null checks even when the event had no such block.
        TunerEvent tunerEvent = new TunerEvent();
        tunerEvent.playInfoUpdated = false;
        tunerEvent.presetInfoUpdated = false;
        eventData.tuner = tunerEvent;
        NetUsbEvent netUsbEvent = new NetUsbEvent();
        netUsbEvent.playError = null;
        netUsbEvent.playMessage = null;
        netUsbEvent.multiplePlayErrors = 0;
        netUsbEvent.accountUpdated = false;
        netUsbEvent.playTime = null;
        netUsbEvent.playInfoUpdated = false;
        netUsbEvent.listInfoUpdated = false;
        netUsbEvent.presetControlType = null;
        netUsbEvent.presetControlNum = null;
        netUsbEvent.presetControlResult = null;
        netUsbEvent.presetInfoUpdated = false;
        netUsbEvent.recentInfoUpdated = false;
        netUsbEvent.playingIndex = null;
        netUsbEvent.playQueueControlType = null;
        netUsbEvent.playQueueControlResult = null;
        netUsbEvent.playQueueUpdated = false;
        netUsbEvent.playlistControlType = null;
        netUsbEvent.playlistControlResult = null;
        netUsbEvent.playlistUpdatedIds = new ArrayList<>();
        netUsbEvent.playlistNameUpdated = false;
        eventData.netUsb = netUsbEvent;
        eventData.cd = new CdEvent(eventData);
        eventData.nameTextUpdated = false;
        eventData.funcStatusUpdated = false;
        eventData.speakerSettingsUpdated = false;
        eventData.tagUpdated = false;
        eventData.bluetoothInfoUpdated = false;
        eventData.bluetoothDeviceListUpdated = false;
        eventData.locationInfoUpdated = false;
        eventData.ypaoConfigUpdated = false;
        eventData.disklavierSettingsUpdated = false;
        eventData.distInfoUpdated = false;
        eventData.clockSettingsUpdated = false;
        eventData.mcSpeakerSettingsUpdated = false;
        // The system block sets nine update flags through the reader; they all started as false
        // above, so a block that lists only one flag leaves the others false only if
        // JsonFieldReader.getBoolean yields false for a missing key.
        if (reader.getObject("system") != null) {
            JsonFieldReader systemReader = new JsonFieldReader(reader.getObject("system"));
            eventData.funcStatusUpdated = systemReader.getBoolean("func_status_updated");
            eventData.speakerSettingsUpdated = systemReader.getBoolean("speaker_settings_updated");
            eventData.nameTextUpdated = systemReader.getBoolean("name_text_updated");
            eventData.tagUpdated = systemReader.getBoolean("tag_updated");
            eventData.bluetoothInfoUpdated = systemReader.getBoolean("bluetooth_info_updated");
            eventData.bluetoothDeviceListUpdated = systemReader.getBoolean("bluetooth_device_list_updated");
            eventData.locationInfoUpdated = systemReader.getBoolean("location_info_updated");
            eventData.ypaoConfigUpdated = systemReader.getBoolean("ypao_config_updated");
            eventData.disklavierSettingsUpdated = systemReader.getBoolean("disklavier_settings_updated");
        }
        // Each zone block present becomes a ZoneEvent stored in zones under its own key; an absent
        // zone has no map entry at all, so callers test for the key rather than for an empty
        // object.
        if (reader.getObject("main") != null) {
            ZoneEvent zoneEvent = new ZoneEvent();
            JsonFieldReader mainReader = new JsonFieldReader(reader.getObject("main"));
            zoneEvent.power = mainReader.getString("power");
            zoneEvent.input = mainReader.getString("input");
            // volume and the four boolean settings use nullable getters, so null means the event
            // did not mention them while 0 or false is a value the device actually reported.
            zoneEvent.volume = mainReader.getNullableInt("volume");
            zoneEvent.mute = mainReader.getNullableBoolean("mute");
            zoneEvent.soundProgram = mainReader.getString("sound_program");
            zoneEvent.pureDirect = mainReader.getNullableBoolean("pure_direct");
            zoneEvent.direct = mainReader.getNullableBoolean("direct");
            zoneEvent.enhancer = mainReader.getNullableBoolean("enhancer");
            zoneEvent.statusUpdated = mainReader.getBoolean("status_updated");
            zoneEvent.signalInfoUpdated = mainReader.getBoolean("signal_info_updated");
            eventData.zones.put("main", zoneEvent);
        }
        // The zone2, zone3 and zone4 blocks read the same keys as the main zone except
        // signal_info_updated, which only the main zone reads.
        if (reader.getObject("zone2") != null) {
            ZoneEvent zoneEvent2 = new ZoneEvent();
            JsonFieldReader zone2Reader = new JsonFieldReader(reader.getObject("zone2"));
            zoneEvent2.power = zone2Reader.getString("power");
            zoneEvent2.input = zone2Reader.getString("input");
            zoneEvent2.volume = zone2Reader.getNullableInt("volume");
            zoneEvent2.mute = zone2Reader.getNullableBoolean("mute");
            zoneEvent2.soundProgram = zone2Reader.getString("sound_program");
            zoneEvent2.pureDirect = zone2Reader.getNullableBoolean("pure_direct");
            zoneEvent2.direct = zone2Reader.getNullableBoolean("direct");
            zoneEvent2.enhancer = zone2Reader.getNullableBoolean("enhancer");
            zoneEvent2.statusUpdated = zone2Reader.getBoolean("status_updated");
            eventData.zones.put("zone2", zoneEvent2);
        }
        if (reader.getObject("zone3") != null) {
            ZoneEvent zoneEvent3 = new ZoneEvent();
            JsonFieldReader zone3Reader = new JsonFieldReader(reader.getObject("zone3"));
            zoneEvent3.power = zone3Reader.getString("power");
            zoneEvent3.input = zone3Reader.getString("input");
            zoneEvent3.volume = zone3Reader.getNullableInt("volume");
            zoneEvent3.mute = zone3Reader.getNullableBoolean("mute");
            zoneEvent3.soundProgram = zone3Reader.getString("sound_program");
            zoneEvent3.pureDirect = zone3Reader.getNullableBoolean("pure_direct");
            zoneEvent3.direct = zone3Reader.getNullableBoolean("direct");
            zoneEvent3.enhancer = zone3Reader.getNullableBoolean("enhancer");
            zoneEvent3.statusUpdated = zone3Reader.getBoolean("status_updated");
            eventData.zones.put("zone3", zoneEvent3);
        }
        if (reader.getObject("zone4") != null) {
            ZoneEvent zoneEvent4 = new ZoneEvent();
            JsonFieldReader zone4Reader = new JsonFieldReader(reader.getObject("zone4"));
            zoneEvent4.power = zone4Reader.getString("power");
            zoneEvent4.input = zone4Reader.getString("input");
            zoneEvent4.volume = zone4Reader.getNullableInt("volume");
            zoneEvent4.mute = zone4Reader.getNullableBoolean("mute");
            zoneEvent4.soundProgram = zone4Reader.getString("sound_program");
            zoneEvent4.pureDirect = zone4Reader.getNullableBoolean("pure_direct");
            zoneEvent4.direct = zone4Reader.getNullableBoolean("direct");
            zoneEvent4.enhancer = zone4Reader.getNullableBoolean("enhancer");
            zoneEvent4.statusUpdated = zone4Reader.getBoolean("status_updated");
            eventData.zones.put("zone4", zoneEvent4);
        }
        // The tuner flags default to false per key, so a tuner block naming only one flag leaves
        // the other false.
        if (reader.getObject("tuner") != null) {
            JSONObject tunerObject = reader.getObject("tuner");
            boolean playInfoUpdated = false;
            try {
                playInfoUpdated = tunerObject.getBoolean("play_info_updated");
            } catch (Exception ignored) {
            }
            tunerEvent.playInfoUpdated = playInfoUpdated;
            boolean presetInfoUpdated = false;
            try {
                presetInfoUpdated = tunerObject.getBoolean("preset_info_updated");
            } catch (Exception ignored) {
            }
            tunerEvent.presetInfoUpdated = presetInfoUpdated;
        }
        // play_error and play_time are nullable and stay null when absent, while
        // multiple_play_errors goes through getInt; the update flags come through getBoolean.
        if (reader.getObject("netusb") != null) {
            JsonFieldReader netUsbReader = new JsonFieldReader(reader.getObject("netusb"));
            netUsbEvent.playError = netUsbReader.getNullableInt("play_error");
            netUsbEvent.playMessage = netUsbReader.getString("play_message");
            netUsbEvent.multiplePlayErrors = netUsbReader.getInt("multiple_play_errors");
            netUsbEvent.playTime = netUsbReader.getNullableInt("play_time");
            netUsbReader.getString("ipod_mode");
            netUsbEvent.playInfoUpdated = netUsbReader.getBoolean("play_info_updated");
            netUsbEvent.listInfoUpdated = netUsbReader.getBoolean("list_info_updated");
            netUsbEvent.accountUpdated = netUsbReader.getBoolean("account_updated");
            netUsbEvent.presetInfoUpdated = netUsbReader.getBoolean("preset_info_updated");
            netUsbEvent.recentInfoUpdated = netUsbReader.getBoolean("recent_info_updated");
            if (netUsbReader.getObject("trial_status") != null) {
                JSONObject trialStatusObject = netUsbReader.getObject("trial_status");
                try {
                    trialStatusObject.getString("input");
                } catch (Exception ignored) {
                }
                try {
                    trialStatusObject.getBoolean("enable");
                } catch (Exception ignored) {
                }
            }
            if (netUsbReader.getObject("trial_time_left") != null) {
                JSONObject trialTimeLeftObject = netUsbReader.getObject("trial_time_left");
                try {
                    trialTimeLeftObject.getString("input");
                } catch (Exception ignored) {
                }
                try {
                    trialTimeLeftObject.getInt("time");
                } catch (Exception ignored) {
                }
            }
            // The preset control fields are filled only when that object is present; num is boxed,
            // so a missing number stays null instead of becoming 0.
            if (netUsbReader.getObject("preset_control") != null) {
                JSONObject presetControlObject = netUsbReader.getObject("preset_control");
                String type = null;
                try {
                    type = presetControlObject.getString("type");
                } catch (Exception ignored) {
                }
                netUsbEvent.presetControlType = type;
                Integer num = null;
                try {
                    num = presetControlObject.getInt("num");
                } catch (Exception ignored) {
                }
                netUsbEvent.presetControlNum = num;
                String result = null;
                try {
                    result = presetControlObject.getString("result");
                } catch (Exception ignored) {
                }
                netUsbEvent.presetControlResult = result;
            }
            // The play queue's playing_index is boxed as well, and the control object's type and
            // result are read only when a control object exists.
            if (netUsbReader.getObject("play_queue") != null) {
                JSONObject playQueueObject = netUsbReader.getObject("play_queue");
                Integer playingIndex = null;
                try {
                    playingIndex = playQueueObject.getInt("playing_index");
                } catch (Exception ignored) {
                }
                netUsbEvent.playingIndex = playingIndex;
                boolean updated = false;
                try {
                    updated = playQueueObject.getBoolean("updated");
                } catch (Exception ignored) {
                }
                netUsbEvent.playQueueUpdated = updated;
                JSONObject controlCheck = null;
                try {
                    controlCheck = playQueueObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                if (controlCheck != null) {
                    JSONObject controlObject = null;
                    try {
                        controlObject = playQueueObject.getJSONObject("control");
                    } catch (Exception ignored) {
                    }
                    String type = null;
                    try {
                        type = controlObject.getString("type");
                    } catch (Exception ignored) {
                    }
                    netUsbEvent.playQueueControlType = type;
                    String result = null;
                    try {
                        result = controlObject.getString("result");
                    } catch (Exception ignored) {
                    }
                    netUsbEvent.playQueueControlResult = result;
                }
            }
            // The playlist block lists updated playlist ids, the name_updated flag and an optional
            // control type and result.
            if (netUsbReader.getObject("mc_playlist") != null) {
                JSONObject playlistObject = netUsbReader.getObject("mc_playlist");
                JSONArray listUpdatedJsonArray;
                try {
                    listUpdatedJsonArray = playlistObject.getJSONArray("list_updated");
                } catch (Exception ignored) {
                    listUpdatedJsonArray = new JSONArray();
                }
                int length = listUpdatedJsonArray.length();
                // Each updated id is added on its own; an element that is not a number is skipped
                // by the per-element catch without stopping the loop, so [1,"x",3] yields ids 1
                // and 3.
                for (int i = 0; i < length; i++) {
                    try {
                        eventData.netUsb.playlistUpdatedIds.add(Integer.valueOf(listUpdatedJsonArray.getInt(i)));
                    } catch (JSONException ignored) {
                    }
                }
                NetUsbEvent playlistEvent = eventData.netUsb;
                boolean nameUpdated = false;
                try {
                    nameUpdated = playlistObject.getBoolean("name_updated");
                } catch (Exception ignored) {
                }
                playlistEvent.playlistNameUpdated = nameUpdated;
                JSONObject controlCheck = null;
                try {
                    controlCheck = playlistObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                if (controlCheck != null) {
                    JSONObject controlObject = null;
                    try {
                        controlObject = playlistObject.getJSONObject("control");
                    } catch (Exception ignored) {
                    }
                    NetUsbEvent typeEvent = eventData.netUsb;
                    String type = null;
                    try {
                        type = controlObject.getString("type");
                    } catch (Exception ignored) {
                    }
                    typeEvent.playlistControlType = type;
                    NetUsbEvent resultEvent = eventData.netUsb;
                    String result = null;
                    try {
                        result = controlObject.getString("result");
                    } catch (Exception ignored) {
                    }
                    resultEvent.playlistControlResult = result;
                }
            }
        }
        if (reader.getObject("cd") != null) {
            JSONObject cdObject = reader.getObject("cd");
            CdEvent statusEvent = eventData.cd;
            String deviceStatus = null;
            try {
                deviceStatus = cdObject.getString("device_status");
            } catch (Exception ignored) {
            }
            statusEvent.b = deviceStatus;
            CdEvent timeEvent = eventData.cd;
            Integer playTime = null;
            try {
                playTime = cdObject.getInt("play_time");
            } catch (Exception ignored) {
            }
            timeEvent.c = playTime;
            CdEvent infoEvent = eventData.cd;
            boolean playInfoUpdated = false;
            try {
                playInfoUpdated = cdObject.getBoolean("play_info_updated");
            } catch (Exception ignored) {
            }
            infoEvent.a = playInfoUpdated;
        }
        // The distribution block carries its own update flag and, inside an optional surround
        // object, an optional control result with type, result and error_code (0 when missing),
        // plus the surround speaker-settings flag.
        if (reader.getObject("dist") != null) {
            JSONObject distObject = reader.getObject("dist");
            boolean distInfoUpdated = false;
            try {
                distInfoUpdated = distObject.getBoolean("dist_info_updated");
            } catch (Exception ignored) {
            }
            eventData.distInfoUpdated = distInfoUpdated;
            JSONObject mcSurroundCheck = null;
            try {
                mcSurroundCheck = distObject.getJSONObject("mc_surround");
            } catch (Exception ignored) {
            }
            if (mcSurroundCheck != null) {
                JSONObject mcSurroundObject = null;
                try {
                    mcSurroundObject = distObject.getJSONObject("mc_surround");
                } catch (Exception ignored) {
                }
                JSONObject controlCheck = null;
                try {
                    controlCheck = mcSurroundObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                if (controlCheck != null) {
                    JSONObject controlObject = null;
                    try {
                        controlObject = mcSurroundObject.getJSONObject("control");
                    } catch (Exception ignored) {
                    }
                    String type = null;
                    try {
                        type = controlObject.getString("type");
                    } catch (Exception ignored) {
                    }
                    eventData.mcSurroundControlType = type;
                    String result = null;
                    try {
                        result = controlObject.getString("result");
                    } catch (Exception ignored) {
                    }
                    eventData.mcSurroundControlResult = result;
                    int errorCode = 0;
                    try {
                        errorCode = controlObject.getInt("error_code");
                    } catch (Exception ignored) {
                    }
                    eventData.mcSurroundErrorCode = errorCode;
                }
                boolean speakerSettingsUpdated = false;
                try {
                    speakerSettingsUpdated = mcSurroundObject.getBoolean("mc_speaker_settings_updated");
                } catch (Exception ignored) {
                }
                eventData.mcSpeakerSettingsUpdated = speakerSettingsUpdated;
            }
        }
        // The clock block supplies two update flags and, when a control object exists, its type
        // and result.
        if (reader.getObject("clock") != null) {
            JSONObject clockObject = reader.getObject("clock");
            boolean settingsUpdated = false;
            try {
                settingsUpdated = clockObject.getBoolean("settings_updated");
            } catch (Exception ignored) {
            }
            eventData.clockSettingsUpdated = settingsUpdated;
            boolean statusUpdated = false;
            try {
                statusUpdated = clockObject.getBoolean("status_updated");
            } catch (Exception ignored) {
            }
            eventData.clockStatusUpdated = statusUpdated;
            JSONObject controlCheck = null;
            try {
                controlCheck = clockObject.getJSONObject("control");
            } catch (Exception ignored) {
            }
            if (controlCheck != null) {
                JSONObject controlObject = null;
                try {
                    controlObject = clockObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                String type = null;
                try {
                    type = controlObject.getString("type");
                } catch (Exception ignored) {
                }
                eventData.clockControlType = type;
                String result = null;
                try {
                    result = controlObject.getString("result");
                } catch (Exception ignored) {
                }
                eventData.clockControlResult = result;
            }
        }
        // The returned object always has zones, tuner, net and disc data attached, whether or not
        // the event mentioned them.
        return eventData;
    }

    // ---- from ResponseParser.4.java ----

    public static DeviceInfo parse(String json) throws JSONException {
        // Builds DeviceInfo from a capabilities response: system capabilities, per-zone capability
        // lists, and optional tuner, network-source, distribution, clock, ccs and disc blocks.
        // Many arrays and range entries are read with plain getString or getInt, so a malformed
        // element throws JSONException out of the method, while optional blocks are checked for
        // null first.
        JsonFieldReader reader = new JsonFieldReader(json);
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.responseCode = reader.getInt("response_code");

        JsonFieldReader systemReader = new JsonFieldReader(reader.getObject("system"));
        // zone_num is stored as zoneCount; the zone array further down is walked by its own
        // length, not by this count, so the two can differ.
        deviceInfo.zoneCount = systemReader.getInt("zone_num");
        // func_list names are appended in array order; each element is read with getString and no
        // per-element try.
        JSONArray funcList = systemReader.getArray("func_list");
        int funcCount = funcList.length();
        for (int i = 0; i < funcCount; i++) {
            String func = funcList.getString(i);
            deviceInfo.funcList.add(func);
        }
        JSONArray inputList = systemReader.getArray("input_list");
        int inputCount = inputList.length();
        for (int i = 0; i < inputCount; i++) {
            JSONObject input = inputList.getJSONObject(i);
            String id = null;
            try {
                id = input.getString("id");
            } catch (Exception ignored) {
            }
            boolean distributionEnable = false;
            try {
                distributionEnable = input.getBoolean("distribution_enable");
            } catch (Exception ignored) {
            }
            boolean renameEnable = false;
            try {
                renameEnable = input.getBoolean("rename_enable");
            } catch (Exception ignored) {
            }
            boolean accountEnable = false;
            try {
                accountEnable = input.getBoolean("account_enable");
            } catch (Exception ignored) {
            }
            String playInfoType = null;
            try {
                playInfoType = input.getString("play_info_type");
            } catch (Exception ignored) {
            }
            // Each input is passed to addInput with false and null defaults for missing values, so
            // an entry with only an id still produces an input.
            deviceInfo.addInput(id, distributionEnable, renameEnable, accountEnable, playInfoType);
        }
        JSONArray systemRangeSteps = systemReader.getArray("range_step");
        int systemRangeStepCount = systemRangeSteps.length();
        for (int i = 0; i < systemRangeStepCount; i++) {
            JSONObject rangeStep = systemRangeSteps.getJSONObject(i);
            String id = rangeStep.getString("id");
            int min = rangeStep.getInt("min");
            int max = rangeStep.getInt("max");
            int step = rangeStep.getInt("step");
            // Range entries need id, min, max and step, and a missing one throws. rangeSteps
            // receives them by id through put, so a repeated id keeps the later range.
            deviceInfo.rangeSteps.put(id, new ParamRange(min, max, step));
        }
        // The optional bluetooth object gives updateCancelable and txConnectivityTypeMax, false
        // and 0 when missing.
        JSONObject bluetooth = systemReader.getObject("bluetooth");
        if (bluetooth != null) {
            boolean updateCancelable = false;
            try {
                updateCancelable = bluetooth.getBoolean("update_cancelable");
            } catch (Exception ignored) {
            }
            deviceInfo.updateCancelable = updateCancelable;
            int txConnectivityTypeMax = 0;
            try {
                txConnectivityTypeMax = bluetooth.getInt("tx_connectivity_type_max");
            } catch (Exception ignored) {
            }
            deviceInfo.txConnectivityTypeMax = txConnectivityTypeMax;
        }
        // The two lists below are optional and are copied only when the reader returns an array.
        JSONArray ymapList = systemReader.getArray("ymap_list");
        if (ymapList != null) {
            int ymapCount = ymapList.length();
            for (int i = 0; i < ymapCount; i++) {
                String ymap = ymapList.getString(i);
                deviceInfo.ymapList.add(ymap);
            }
        }
        JSONArray ypaoSpeakerUnitList = systemReader.getArray("ypao_speaker_unit_list");
        if (ypaoSpeakerUnitList != null) {
            int ypaoCount = ypaoSpeakerUnitList.length();
            // Each call adds the string at the index to the list and returns the next index.
            for (int i = 0; i < ypaoCount; i = Helpers.addStringAndAdvance(ypaoSpeakerUnitList, i, deviceInfo.ypaoSpeakerUnitList, i, 1)) {
            }
        }
        deviceInfo.webControlUrl = systemReader.getString("web_control_url");
        deviceInfo.videoPresetNum = systemReader.getInt("video_preset_num");
        // Speaker settings are optional; when present they produce one BeamConfig stored in
        // deviceInfo.speakerSettings after all channel blocks have been read.
        JSONObject speaker = systemReader.getObject("speaker_settings");
        if (speaker != null) {
            // The block is turned back into text and reparsed by a new reader. common carries an
            // attribute, ranges, a crossover list and per-speaker size lists, and each named
            // channel block below becomes a SpeakerParams bound to beamConfig and stored in its
            // own field.
            JsonFieldReader speakerReader = new JsonFieldReader(speaker.toString());
            BeamConfig beamConfig = new BeamConfig();
            beamConfig.type = speakerReader.getString("type");
            if (speakerReader.getObject("common") != null) {
                JSONObject commonObject = speakerReader.getObject("common");
                JsonFieldReader commonReader = new JsonFieldReader(commonObject);
                int attribute = commonReader.getInt("attribute");
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = commonReader.getArray("range_step");
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                // The crossover list is optional and its values are appended as Integer in array
                // order.
                JSONArray crossoverCheck = commonReader.getArray("swfr_crossover_list");
                if (crossoverCheck != null) {
                    JSONArray crossoverList = commonReader.getArray("swfr_crossover_list");
                    int crossoverCount = crossoverList.length();
                    for (int i = 0; i < crossoverCount; i++) {
                        int crossover = crossoverList.getInt(i);
                        ((List) channel.n).add(Integer.valueOf(crossover));
                    }
                }
                JSONArray speakerSizeCheck = commonReader.getArray("speaker_size");
                if (speakerSizeCheck != null) {
                    JSONArray speakerSizeList = commonReader.getArray("speaker_size");
                    int speakerSizeCount = speakerSizeList.length();
                    for (int i = 0; i < speakerSizeCount; i++) {
                        JSONObject speakerSize = speakerSizeList.getJSONObject(i);
                        String id = null;
                        try {
                            id = speakerSize.getString("id");
                        } catch (Exception ignored) {
                        }
                        // Each speaker size entry maps its id to a list of size strings; a missing
                        // size_list gives an empty list, and a repeated id replaces the earlier
                        // list.
                        ArrayList sizes = new ArrayList();
                        JSONArray sizeList = new JSONArray();
                        try {
                            sizeList = speakerSize.getJSONArray("size_list");
                        } catch (Exception ignored) {
                        }
                        int sizeCount = sizeList.length();
                        for (int j = 0; j < sizeCount; j++) {
                            String size = sizeList.getString(j);
                            sizes.add(size);
                        }
                        HashMap speakerSizeMap = (HashMap) channel.o;
                        speakerSizeMap.put(id, sizes);
                    }
                }
                beamConfig.common = channel;
            }
            // Channel blocks read their attribute and range_step with per-key tries, so a channel
            // block without ranges still produces a SpeakerParams with attribute 0 or its reported
            // value.
            if (speakerReader.getObject("front_l") != null) {
                JSONObject channelObject = speakerReader.getObject("front_l");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.frontL = channel;
            }
            if (speakerReader.getObject("front_r") != null) {
                JSONObject channelObject = speakerReader.getObject("front_r");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.frontR = channel;
            }
            if (speakerReader.getObject("center") != null) {
                JSONObject channelObject = speakerReader.getObject("center");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.center = channel;
            }
            if (speakerReader.getObject("surr_l") != null) {
                JSONObject channelObject = speakerReader.getObject("surr_l");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.surrL = channel;
            }
            if (speakerReader.getObject("surr_r") != null) {
                JSONObject channelObject = speakerReader.getObject("surr_r");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.surrR = channel;
            }
            // The ranges of the following channels are read but not stored.
            if (speakerReader.getObject("surr_back_l") != null) {
                // This and the next several channel blocks are parsed into local maps only, so
                // nothing they contain reaches beamConfig.
                JSONObject channelObject = speakerReader.getObject("surr_back_l");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            if (speakerReader.getObject("surr_back_r") != null) {
                JSONObject channelObject = speakerReader.getObject("surr_back_r");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            if (speakerReader.getObject("front_pres_l") != null) {
                JSONObject channelObject = speakerReader.getObject("front_pres_l");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            if (speakerReader.getObject("front_pres_r") != null) {
                JSONObject channelObject = speakerReader.getObject("front_pres_r");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            if (speakerReader.getObject("rear_pres_l") != null) {
                JSONObject channelObject = speakerReader.getObject("rear_pres_l");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            if (speakerReader.getObject("rear_pres_r") != null) {
                JSONObject channelObject = speakerReader.getObject("rear_pres_r");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            // The height and subwoofer channels are stored like the front and surround ones, in
            // heightL, heightR and swfr.
            if (speakerReader.getObject("height_l") != null) {
                JSONObject channelObject = speakerReader.getObject("height_l");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.heightL = channel;
            }
            if (speakerReader.getObject("height_r") != null) {
                JSONObject channelObject = speakerReader.getObject("height_r");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.heightR = channel;
            }
            if (speakerReader.getObject("swfr") != null) {
                JSONObject channelObject = speakerReader.getObject("swfr");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                SpeakerParams channel = new SpeakerParams(beamConfig, attribute);
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    channel.a(min, max, step, id);
                }
                beamConfig.swfr = channel;
            }
            if (speakerReader.getObject("swfr_1") != null) {
                JSONObject channelObject = speakerReader.getObject("swfr_1");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            if (speakerReader.getObject("swfr_2") != null) {
                JSONObject channelObject = speakerReader.getObject("swfr_2");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                HashMap rangeSteps = new HashMap();
                new ArrayList();
                new HashMap();
                JSONArray rangeStepList = new JSONArray();
                try {
                    rangeStepList = channelObject.getJSONArray("range_step");
                } catch (Exception ignored) {
                }
                int rangeStepCount = rangeStepList.length();
                for (int i = 0; i < rangeStepCount; i++) {
                    JSONObject rangeStep = rangeStepList.getJSONObject(i);
                    String id = rangeStep.getString("id");
                    int min = rangeStep.getInt("min");
                    int max = rangeStep.getInt("max");
                    int step = rangeStep.getInt("step");
                    rangeSteps.put(id, new ParamRange(min, max, step));
                }
            }
            // Assigned only when the speaker settings object was present, so a response without it
            // leaves speakerSettings unset.
            deviceInfo.speakerSettings = beamConfig;
        }
        // Every zone object is turned back into text and reparsed by its own reader; its lists are
        // copied with Helpers.addStringAndAdvance, whose return value advances the loop index.
        JSONArray zoneList = reader.getArray("zone");
        int zoneCount = zoneList.length();
        for (int zoneIndex = 0; zoneIndex < zoneCount; zoneIndex++) {
            JsonFieldReader zoneReader = new JsonFieldReader(zoneList.getJSONObject(zoneIndex).toString());
            ZoneInfo zoneInfo = new ZoneInfo();
            zoneInfo.responseCode = zoneReader.getInt("response_code");
            zoneInfo.id = zoneReader.getString("id");
            zoneInfo.zoneB = zoneReader.getBoolean("zone_b");
            JSONArray zoneFuncList = zoneReader.getArray("func_list");
            int zoneFuncCount = zoneFuncList.length();
            for (int j = 0; j < zoneFuncCount; j = Helpers.addStringAndAdvance(zoneFuncList, j, zoneInfo.funcList, j, 1)) {
            }
            JSONArray zoneInputList = zoneReader.getArray("input_list");
            int zoneInputCount = zoneInputList.length();
            for (int j = 0; j < zoneInputCount; j = Helpers.addStringAndAdvance(zoneInputList, j, zoneInfo.inputList, j, 1)) {
            }
            // These three mode lists are copied only when present and non-empty; the other lists
            // are read without that check.
            JSONArray surrDecoderTypeList = zoneReader.getArray("surr_decoder_type_list");
            if (surrDecoderTypeList != null && surrDecoderTypeList.length() > 0) {
                int surrDecoderTypeCount = surrDecoderTypeList.length();
                for (int j = 0; j < surrDecoderTypeCount; j = Helpers.addStringAndAdvance(surrDecoderTypeList, j, zoneInfo.surrDecoderTypeList, j, 1)) {
                }
            }
            JSONArray auro3dListeningModeList = zoneReader.getArray("auro_3d_listening_mode_list");
            if (auro3dListeningModeList != null && auro3dListeningModeList.length() > 0) {
                int auro3dCount = auro3dListeningModeList.length();
                for (int j = 0; j < auro3dCount; j = Helpers.addStringAndAdvance(auro3dListeningModeList, j, zoneInfo.auro3dListeningModeList, j, 1)) {
                }
            }
            JSONArray auroMaticPresetList = zoneReader.getArray("auro_matic_preset_list");
            if (auroMaticPresetList != null && auroMaticPresetList.length() > 0) {
                int auroMaticCount = auroMaticPresetList.length();
                for (int j = 0; j < auroMaticCount; j = Helpers.addStringAndAdvance(auroMaticPresetList, j, zoneInfo.auroMaticPresetList, j, 1)) {
                }
            }
            // Zone range entries need all four keys and are handed to addRangeStep as min, max,
            // step and id.
            JSONArray zoneRangeSteps = zoneReader.getArray("range_step");
            int zoneRangeStepCount = zoneRangeSteps.length();
            for (int j = 0; j < zoneRangeStepCount; j++) {
                JSONObject rangeStep = zoneRangeSteps.getJSONObject(j);
                String id = rangeStep.getString("id");
                int min = rangeStep.getInt("min");
                int max = rangeStep.getInt("max");
                int step = rangeStep.getInt("step");
                zoneInfo.addRangeStep(min, max, step, id);
            }
            JSONArray linkControlList = zoneReader.getArray("link_control_list");
            int linkControlCount = linkControlList.length();
            for (int j = 0; j < linkControlCount; j = Helpers.addStringAndAdvance(linkControlList, j, zoneInfo.linkControlList, j, 1)) {
            }
            JSONArray linkAudioDelayList = zoneReader.getArray("link_audio_delay_list");
            int linkAudioDelayCount = linkAudioDelayList.length();
            for (int j = 0; j < linkAudioDelayCount; j = Helpers.addStringAndAdvance(linkAudioDelayList, j, zoneInfo.linkAudioDelayList, j, 1)) {
            }
            JSONArray linkAudioQualityList = zoneReader.getArray("link_audio_quality_list");
            int linkAudioQualityCount = linkAudioQualityList.length();
            for (int j = 0; j < linkAudioQualityCount; j = Helpers.addStringAndAdvance(linkAudioQualityList, j, zoneInfo.linkAudioQualityList, j, 1)) {
            }
            JSONArray toneControlModeList = zoneReader.getArray("tone_control_mode_list");
            int toneControlModeCount = toneControlModeList.length();
            for (int j = 0; j < toneControlModeCount; j = Helpers.addStringAndAdvance(toneControlModeList, j, zoneInfo.toneControlModeList, j, 1)) {
            }
            JSONArray equalizerModeList = zoneReader.getArray("equalizer_mode_list");
            int equalizerModeCount = equalizerModeList.length();
            for (int j = 0; j < equalizerModeCount; j = Helpers.addStringAndAdvance(equalizerModeList, j, zoneInfo.equalizerModeList, j, 1)) {
            }
            JSONArray cursorList = zoneReader.getArray("cursor_list");
            int cursorCount = cursorList.length();
            for (int j = 0; j < cursorCount; j = Helpers.addStringAndAdvance(cursorList, j, zoneInfo.cursorList, j, 1)) {
            }
            JSONArray menuList = zoneReader.getArray("menu_list");
            int menuCount = menuList.length();
            for (int j = 0; j < menuCount; j = Helpers.addStringAndAdvance(menuList, j, zoneInfo.menuList, j, 1)) {
            }
            JSONArray ccsSupportedList = zoneReader.getArray("ccs_supported");
            int ccsSupportedCount = ccsSupportedList.length();
            for (int j = 0; j < ccsSupportedCount; j = Helpers.addStringAndAdvance(ccsSupportedList, j, zoneInfo.ccsSupported, j, 1)) {
            }
            // scene_num is the last value read for a zone, and the zone is appended to
            // deviceInfo.zones only after all its lists have been copied.
            zoneInfo.sceneNum = zoneReader.getInt("scene_num");
            deviceInfo.zones.add(zoneInfo);
        }
        // The tuner block is optional; when present it becomes a ServiceRegistry stored in
        // deviceInfo.tuner.
        JSONObject tuner = reader.getObject("tuner");
        if (tuner != null) {
            // The block is copied through its text into a fresh JSONObject and read with per-key
            // defaults, so its range entries tolerate missing keys, unlike the system and zone
            // ranges.
            JSONObject tunerObject = new JSONObject(tuner.toString());
            ServiceRegistry output = new ServiceRegistry();
            int responseCode = 0;
            try {
                responseCode = tunerObject.getInt("response_code");
            } catch (Exception ignored) {
            }
            output.responseCode = responseCode;
            JSONArray tunerFuncList = new JSONArray();
            try {
                tunerFuncList = tunerObject.getJSONArray("func_list");
            } catch (Exception ignored) {
            }
            int tunerFuncCount = tunerFuncList.length();
            for (int i = 0; i < tunerFuncCount; i++) {
                output.addName(tunerFuncList.getString(i));
            }
            JSONArray tunerRangeSteps = new JSONArray();
            try {
                tunerRangeSteps = tunerObject.getJSONArray("range_step");
            } catch (Exception ignored) {
            }
            int tunerRangeStepCount = tunerRangeSteps.length();
            for (int i = 0; i < tunerRangeStepCount; i++) {
                JSONObject rangeStep = tunerRangeSteps.getJSONObject(i);
                String id = null;
                try {
                    id = rangeStep.getString("id");
                } catch (Exception ignored) {
                }
                int min = 0;
                try {
                    min = rangeStep.getInt("min");
                } catch (Exception ignored) {
                }
                int max = 0;
                try {
                    max = rangeStep.getInt("max");
                } catch (Exception ignored) {
                }
                int step = 0;
                try {
                    step = rangeStep.getInt("step");
                } catch (Exception ignored) {
                }
                output.putService(min, max, step, id);
            }
            // A missing preset object leaves type null and num 0, because the reads on the null
            // object throw inside their tries; both are then passed to setPendingRequest.
            JSONObject tunerPreset = null;
            try {
                tunerPreset = tunerObject.getJSONObject("preset");
            } catch (Exception ignored) {
            }
            String presetType = null;
            try {
                presetType = tunerPreset.getString("type");
            } catch (Exception ignored) {
            }
            int presetNum = 0;
            try {
                presetNum = tunerPreset.getInt("num");
            } catch (Exception ignored) {
            }
            output.setPendingRequest(presetNum, presetType);
            deviceInfo.tuner = output;
        }
        // The network-source block feeds several optional sub-objects; its func_list is copied
        // into netusbFuncList only when the reader returns an array.
        JSONObject netusb = reader.getObject("netusb");
        JsonFieldReader netusbReader = new JsonFieldReader(netusb);
        JSONObject netusbPreset = netusbReader.getObject("preset");
        if (netusbPreset != null) {
            netusbPreset.getInt("num");
        }
        JSONArray netusbFuncList = netusbReader.getArray("func_list");
        if (netusbFuncList != null) {
            int netusbFuncCount = netusbFuncList.length();
            for (int i = 0; i < netusbFuncCount; i++) {
                String func = netusbFuncList.getString(i);
                deviceInfo.netusbFuncList.add(func);
            }
        }
        JSONObject recentInfo = netusbReader.getObject("recent_info");
        if (recentInfo != null) {
            recentInfo.getInt("num");
        }
        JSONObject playQueue = netusbReader.getObject("play_queue");
        if (playQueue != null) {
            playQueue.getInt("size");
        }
        JSONObject mcPlaylist = netusbReader.getObject("mc_playlist");
        if (mcPlaylist != null) {
            mcPlaylist.getInt("size");
            deviceInfo.mcPlaylistNum = mcPlaylist.getInt("num");
        }
        JSONObject pandora = netusbReader.getObject("pandora");
        if (pandora != null) {
            JSONArray sortOptionList = new JSONArray();
            try {
                sortOptionList = pandora.getJSONArray("sort_option_list");
            } catch (Exception ignored) {
            }
            if (sortOptionList != null) {
                int sortOptionCount = sortOptionList.length();
                for (int i = 0; i < sortOptionCount; i++) {
                    String sortOption = sortOptionList.getString(i);
                    deviceInfo.pandoraSortOptions.add(sortOption);
                }
            }
        }
        // The radio type and a version string are copied directly from the block through the
        // reader.
        deviceInfo.netRadioType = netusbReader.getString("net_radio_type");
        deviceInfo.bralavioVersion = netusbReader.getString("bralavio_fver");
        // The four service objects are optional, but once present their keys are read with plain
        // getters, so a present object missing its key throws JSONException out of the method.
        JSONObject siriusxm = netusbReader.getObject("siriusxm");
        if (siriusxm != null) {
            deviceInfo.siriusxmApiType = siriusxm.getString("api_type");
        }
        JSONObject qobuz = netusbReader.getObject("qobuz");
        if (qobuz != null) {
            deviceInfo.qobuzLoginType = qobuz.getString("login_type");
        }
        JSONObject tidal = netusbReader.getObject("tidal");
        if (tidal != null) {
            deviceInfo.tidalMode = tidal.getString("mode");
        }
        JSONObject amazonMusic = netusbReader.getObject("amazon_music");
        if (amazonMusic != null) {
            deviceInfo.amazonMusicQuality = amazonMusic.getBoolean("quality");
            deviceInfo.amazonMusicPlaybackMode = amazonMusic.getBoolean("playback_mode");
        }
        // The distribution block is optional; all its values below default on their own.
        JSONObject distribution = reader.getObject("distribution");
        if (distribution != null) {
            JSONArray serverZoneList = new JSONArray();
            try {
                serverZoneList = distribution.getJSONArray("server_zone_list");
            } catch (Exception ignored) {
            }
            if (serverZoneList != null) {
                int serverZoneCount = serverZoneList.length();
                for (int i = 0; i < serverZoneCount; i = Helpers.addStringAndAdvance(serverZoneList, i, deviceInfo.serverZoneList, i, 1)) {
                }
            }
            // Distribution defaults are version 1.0 and client_max 9, and compatibleClients gets
            // the single value 1 when the device lists none, so after a distribution block the
            // list is never empty.
            double version = 1.0d;
            try {
                version = distribution.getDouble("version");
            } catch (Exception ignored) {
            }
            deviceInfo.distributionVersion = (float) version;
            JSONArray compatibleClientList = new JSONArray();
            try {
                compatibleClientList = distribution.getJSONArray("compatible_client");
            } catch (Exception ignored) {
            }
            if (compatibleClientList != null) {
                int compatibleClientCount = compatibleClientList.length();
                for (int i = 0; i < compatibleClientCount; i++) {
                    deviceInfo.compatibleClients.add(Integer.valueOf(compatibleClientList.getInt(i)));
                }
            }
            if (deviceInfo.compatibleClients.size() == 0) {
                deviceInfo.compatibleClients.add(1);
            }
            int clientMax = 9;
            try {
                clientMax = distribution.getInt("client_max");
            } catch (Exception ignored) {
            }
            deviceInfo.clientMax = clientMax;
            JSONObject mcSurround = null;
            try {
                mcSurround = distribution.getJSONObject("mc_surround");
            } catch (Exception ignored) {
            }
            // The optional surround object gives a float version (0.0 when missing), a func list,
            // two sets of role flags and optional speaker settings.
            if (mcSurround != null) {
                double mcSurroundVersion = 0.0d;
                try {
                    mcSurroundVersion = mcSurround.getDouble("version");
                } catch (Exception ignored) {
                }
                deviceInfo.mcSurroundVersion = (float) mcSurroundVersion;
                JSONArray mcSurroundFuncCheck = new JSONArray();
                try {
                    mcSurroundFuncCheck = mcSurround.getJSONArray("func_list");
                } catch (Exception ignored) {
                }
                if (mcSurroundFuncCheck != null) {
                    JSONArray mcSurroundFuncList = new JSONArray();
                    try {
                        mcSurroundFuncList = mcSurround.getJSONArray("func_list");
                    } catch (Exception ignored) {
                    }
                    int mcSurroundFuncCount = mcSurroundFuncList.length();
                    for (int i = 0; i < mcSurroundFuncCount; i = Helpers.addStringAndAdvance(mcSurroundFuncList, i, deviceInfo.mcSurroundFuncList, i, 1)) {
                    }
                }
                JSONObject masterRole = null;
                try {
                    masterRole = mcSurround.getJSONObject("master_role");
                } catch (Exception ignored) {
                }
                // The master role flags and slave role flags each default to false per key when
                // their object exists.
                if (masterRole != null) {
                    boolean surroundPair = false;
                    try {
                        surroundPair = masterRole.getBoolean("surround_pair");
                    } catch (Exception ignored) {
                    }
                    deviceInfo.masterSurroundPair = surroundPair;
                    boolean stereoPair = false;
                    try {
                        stereoPair = masterRole.getBoolean("stereo_pair");
                    } catch (Exception ignored) {
                    }
                    deviceInfo.masterStereoPair = stereoPair;
                    boolean subwooferPair = false;
                    try {
                        subwooferPair = masterRole.getBoolean("subwoofer_pair");
                    } catch (Exception ignored) {
                    }
                    deviceInfo.masterSubwooferPair = subwooferPair;
                }
                JSONObject slaveRole = null;
                try {
                    slaveRole = mcSurround.getJSONObject("slave_role");
                } catch (Exception ignored) {
                }
                if (slaveRole != null) {
                    boolean surroundPairLOrR = false;
                    try {
                        surroundPairLOrR = slaveRole.getBoolean("surround_pair_l_or_r");
                    } catch (Exception ignored) {
                    }
                    deviceInfo.slaveSurroundPairLOrR = surroundPairLOrR;
                    boolean surroundPairLr = false;
                    try {
                        surroundPairLr = slaveRole.getBoolean("surround_pair_lr");
                    } catch (Exception ignored) {
                    }
                    deviceInfo.slaveSurroundPairLr = surroundPairLr;
                    boolean subwooferPair = false;
                    try {
                        subwooferPair = slaveRole.getBoolean("subwoofer_pair");
                    } catch (Exception ignored) {
                    }
                    deviceInfo.slaveSubwooferPair = subwooferPair;
                }
                JSONObject mcSpeakerSettings = null;
                try {
                    mcSpeakerSettings = mcSurround.getJSONObject("mc_speaker_settings");
                } catch (Exception ignored) {
                }
                // The speaker settings are rendered back to text and parsed by
                // parseParameterRanges, so their layout must match that method's channel blocks.
                if (mcSpeakerSettings != null) {
                    deviceInfo.mcSpeakerSettings = parseParameterRanges(mcSpeakerSettings.toString());
                }
            }
        }
        // The clock block is optional and becomes a CategoryStore in deviceInfo.clock.
        JSONObject clock = reader.getObject("clock");
        if (clock != null) {
            JsonFieldReader clockReader = new JsonFieldReader(clock.toString());
            // Its func list goes to names, the ranges to byName keyed by id, and the alarm modes,
            // inputs and presets to ids, groups and extras, each in array order.
            CategoryStore output2 = new CategoryStore();
            output2.responseCode = clockReader.getInt("response_code");
            JSONArray clockFuncList = clockReader.getArray("func_list");
            int clockFuncCount = clockFuncList.length();
            for (int i = 0; i < clockFuncCount; i++) {
                String func = clockFuncList.getString(i);
                output2.names.add(func);
            }
            JSONArray clockRangeSteps = clockReader.getArray("range_step");
            int clockRangeStepCount = clockRangeSteps.length();
            for (int i = 0; i < clockRangeStepCount; i++) {
                JSONObject rangeStep = clockRangeSteps.getJSONObject(i);
                String id = null;
                try {
                    id = rangeStep.getString("id");
                } catch (Exception ignored) {
                }
                int min = 0;
                try {
                    min = rangeStep.getInt("min");
                } catch (Exception ignored) {
                }
                int max = 0;
                try {
                    max = rangeStep.getInt("max");
                } catch (Exception ignored) {
                }
                int step = 0;
                try {
                    step = rangeStep.getInt("step");
                } catch (Exception ignored) {
                }
                output2.byName.put(id, new ParamRange(min, max, step));
            }
            clockReader.getInt("alarm_fade_type_num");
            JSONArray alarmModeList = clockReader.getArray("alarm_mode_list");
            int alarmModeCount = alarmModeList.length();
            for (int i = 0; i < alarmModeCount; i++) {
                String alarmMode = alarmModeList.getString(i);
                output2.ids.add(alarmMode);
            }
            JSONArray alarmInputList = clockReader.getArray("alarm_input_list");
            int alarmInputCount = alarmInputList.length();
            for (int i = 0; i < alarmInputCount; i++) {
                String alarmInput = alarmInputList.getString(i);
                output2.groups.add(alarmInput);
            }
            JSONArray alarmPresetList = clockReader.getArray("alarm_preset_list");
            int alarmPresetCount = alarmPresetList.length();
            for (int i = 0; i < alarmPresetCount; i++) {
                String alarmPreset = alarmPresetList.getString(i);
                output2.extras.add(alarmPreset);
            }
            clockReader.getInt("multi_alarm_num");
            deviceInfo.clock = output2;
        }
        // ccsSupported is set only when the object exists, and then defaults to false.
        JSONObject ccs = reader.getObject("ccs");
        if (ccs != null) {
            boolean ccsSupported = false;
            try {
                ccsSupported = ccs.getBoolean("supported");
            } catch (Exception ignored) {
            }
            deviceInfo.ccsSupported = ccsSupported;
        }
        // The disc block's func list is copied into cdFuncList when present; a missing array
        // becomes empty.
        JSONObject cd = reader.getObject("cd");
        if (cd != null) {
            JSONArray cdFuncList = new JSONArray();
            try {
                cdFuncList = cd.getJSONArray("func_list");
            } catch (Exception ignored) {
            }
            int cdFuncCount = cdFuncList.length();
            for (int i = 0; i < cdFuncCount; i = Helpers.addStringAndAdvance(cdFuncList, i, deviceInfo.cdFuncList, i, 1)) {
            }
        }
        // Returned only after every block has been read; any JSONException thrown along the way
        // means no partial DeviceInfo reaches the caller.
        return deviceInfo;
    }


    // ---- from ResponseParser.5.java ----

    public static SpeakerAbState parseBasicSettings(String jsonString) throws JSONException {
        // Copies flat settings into SpeakerAbState through JsonFieldReader; each key maps to the
        // field with the matching name.
        JsonFieldReader reader = new JsonFieldReader(jsonString);
        SpeakerAbState state = new SpeakerAbState();
        state.responseCode = reader.getInt("response_code");
        state.autoPowerStandby = reader.getBoolean("auto_power_standby");
        state.irSensor = reader.getBoolean("ir_sensor");
        state.speakerA = reader.getBoolean("speaker_a");
        state.speakerB = reader.getBoolean("speaker_b");
        state.headphone = reader.getBoolean("headphone");
        state.dimmer = reader.getInt("dimmer");
        state.zoneBVolumeSync = reader.getBoolean("zone_b_volume_sync");
        state.autoPlay = reader.getBoolean("auto_play");
        state.turnTableRotationTime = reader.getInt("turn_table_rotation_time");
        boolean partyMode = false;
        // party_mode is read directly from the underlying JSONObject with false as the default,
        // rather than through the reader used for the other flags.
        try {
            partyMode = ((JSONObject) reader.json).getBoolean("party_mode");
        } catch (Exception e) {
        }
        state.partyMode = partyMode;
        state.videoPreset = reader.getInt("video_preset");
        return state;
    }

    /** A multicast announcement of a device (the wireless setup's listener): see parseAckResponse. */
    public static final Object parseResponse(String jsonString) {
        // Returns the same AckResponse typed as Object, null for text that is not JSON.
        return parseAckResponse(jsonString);
    }

    public static final AckResponse parseAckResponse(String jsonString) {
        // Never throws for bad input: text that is not JSON gives null, and missing location, ack
        // or type leave null, null and 0 on the returned object.
        String ack = null;
        JSONObject object;
        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
        AckResponse response = new AckResponse();
        int type = 0;
        response.type = 0;
        String location = null;
        try {
            location = object.getString("location");
        } catch (Exception e) {
        }
        response.location = location;
        try {
            ack = object.getString("ack");
        } catch (Exception e) {
        }
        response.ack = ack;
        try {
            type = object.getInt("type");
        } catch (Exception e) {
        }
        response.type = type;
        return response;
    }

    public static ProgramInfo parseMenuList(String jsonString) throws JSONException {
        // Builds ProgramInfo for one page of a browse menu. The header values go to renamed
        // fields: menu_layer to stationId, max_line to rdsIndex, menu_name to text and index to
        // flags.
        JsonFieldReader reader = new JsonFieldReader(jsonString);
        ProgramInfo info = new ProgramInfo();
        info.responseCode = reader.getInt("response_code");
        // These header reads go through JsonFieldReader, so an absent value takes that reader's
        // default rather than 0 by rule of this method.
        info.stationId = reader.getInt("menu_layer");
        info.rdsIndex = reader.getInt("max_line");
        info.text = reader.getString("menu_name");
        info.flags = reader.getInt("index");
        // playing_index is optional. When it is absent, info.selected keeps whatever value
        // ProgramInfo starts with.
        if (reader.getInteger("playing_index") != null) {
            Number playingIndex = reader.getInteger("playing_index");
            info.selected = playingIndex.intValue();
        }
        // The optional upsell object's title and description go to language and country, each null
        // when missing.
        if (reader.getJSONObject("upsell") != null) {
            JSONObject upsell = reader.getJSONObject("upsell");
            String description = null;
            String title = null;
            try {
                title = upsell.getString("title");
            } catch (Exception e) {
            }
            info.language = title;
            try {
                description = upsell.getString("description");
            } catch (Exception e) {
            }
            info.country = description;
        }
        // Each list entry becomes a ProgramSpec built with the info object, its text, thumbnail,
        // attribute, three string lists and its logo, appended in array order.
        JSONArray listInfo = reader.getJSONArray("list_info");
        int length = listInfo.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = listInfo.getJSONObject(i);
            JsonFieldReader itemReader = new JsonFieldReader(item);
            String text = itemReader.getString("text");
            String thumbnail = itemReader.getString("thumbnail");
            int attribute = itemReader.getInt("attribute");
            // Fresh lists are created for every entry, so entries never share an appearance,
            // subtexts or logos list, and a missing array leaves its list empty.
            ArrayList appearance = new ArrayList<>();
            JSONArray appearanceArray = itemReader.getJSONArray("appearance");
            if (appearanceArray != null) {
                int count = appearanceArray.length();
                for (int j = 0; j < count; j = Helpers.addStringAndAdvance(appearanceArray, j, appearance, j, 1)) {}
            }
            ArrayList subtexts = new ArrayList<>();
            JSONArray subtextsArray = itemReader.getJSONArray("subtexts");
            if (subtextsArray != null) {
                int count = subtextsArray.length();
                for (int j = 0; j < count; j = Helpers.addStringAndAdvance(subtextsArray, j, subtexts, j, 1)) {}
            }
            String logo = itemReader.getString("logo");
            ArrayList logos = new ArrayList<>();
            JSONArray logosArray = itemReader.getJSONArray("logos");
            if (logosArray != null) {
                int count = logosArray.length();
                for (int j = 0; j < count; j = Helpers.addStringAndAdvance(logosArray, j, logos, j, 1)) {}
            }
            info.items.add(new ProgramSpec(info, text, thumbnail, attribute, appearance, subtexts, logo, logos));
        }
        return info;
    }

    public static SimpleKey parseZoneInfo(String jsonString) throws JSONException {
        // Reads id, name, four zone availability flags and the stereo pair status into SimpleKey:
        // id and name go to primary and secondary, and main, zone2, zone3 and zone4 go to exact,
        // partial, strict and loose.
        JSONObject object = new JSONObject(jsonString);
        SimpleKey key = new SimpleKey();
        boolean zone4 = false;
        int responseCode = 0;
        try {
            responseCode = object.getInt("response_code");
        } catch (Exception e) {
        }
        key.responseCode = responseCode;
        String stereoPairStatus = null;
        String id = null;
        try {
            id = object.getString("id");
        } catch (Exception e) {
        }
        key.primary = id;
        String name = null;
        try {
            name = object.getString("name");
        } catch (Exception e) {
        }
        key.secondary = name;
        JSONObject zoneList = null;
        try {
            zoneList = object.getJSONObject("zone_list");
        } catch (Exception e) {
        }
        // The four flags are written only when zone_list exists; each is then false when its key
        // is missing, while without zone_list they keep the values SimpleKey starts with.
        if (zoneList != null) {
            boolean main = false;
            try {
                main = zoneList.getBoolean("main");
            } catch (Exception e) {
            }
            key.exact = main;
            boolean zone2 = false;
            try {
                zone2 = zoneList.getBoolean("zone2");
            } catch (Exception e) {
            }
            key.partial = zone2;
            boolean zone3 = false;
            try {
                zone3 = zoneList.getBoolean("zone3");
            } catch (Exception e) {
            }
            key.strict = zone3;
            try {
                zone4 = zoneList.getBoolean("zone4");
            } catch (Exception e) {
            }
            key.loose = zone4;
        }
        // stereo_pair_status goes to tag and is null when absent.
        try {
            stereoPairStatus = object.getString("stereo_pair_status");
        } catch (Exception e) {
        }
        key.tag = stereoPairStatus;
        return key;
    }

    public static CountedList parseTrackInfo(String jsonString) throws JSONException {
        // Lists track entries as Flags objects, with the bank value stored as count; text that is
        // not JSON throws, everything else defaults per key.
        JSONObject object = new JSONObject(jsonString);
        CountedList list = new CountedList();
        int responseCode = 0;
        try {
            responseCode = object.getInt("response_code");
        } catch (Exception e) {
        }
        list.responseCode = responseCode;
        // read but not stored
        try {
            object.getInt("max_line");
        } catch (Exception e) {
        }
        try {
            object.getInt("index");
        } catch (Exception e) {
        }
        // bank defaults to 0 when missing or not numeric.
        int bank = 0;
        try {
            bank = object.getInt("bank");
        } catch (Exception e) {
        }
        list.count = bank;
        JSONArray trackInfo;
        try {
            trackInfo = object.getJSONArray("track_info");
        } catch (Exception e) {
            trackInfo = new JSONArray();
        }
        int length = trackInfo.length();
        for (int i = 0; i < length; i++) {
            JSONObject track = trackInfo.getJSONObject(i);
            String thumbnail = null;
            String input = null;
            try {
                input = track.getString("input");
            } catch (Exception e) {
            }
            String text = null;
            try {
                text = track.getString("text");
            } catch (Exception e) {
            }
            try {
                thumbnail = track.getString("thumbnail");
            } catch (Exception e) {
            }
            int attribute = 0;
            try {
                attribute = track.getInt("attribute");
            } catch (Exception e) {
            }
            // The Flags constructor takes attribute first, then input, text and thumbnail; entries
            // keep array order.
            list.items.add(new Flags(attribute, input, text, thumbnail));
        }
        return list;
    }

    public static TimeSlots parseParameterRanges(String jsonString) throws JSONException {
        // Builds TimeSlots from per-channel range blocks. Each present channel becomes an
        // AckResponse bound to slots with its attribute (0 if missing) and its range steps, stored
        // in a fixed slot: common 0, front_l 1, front_r 2, front 3, surr_l 4, surr_r 5, surr 6 and
        // swfr 7. parse calls this for surround speaker settings.
        JsonFieldReader reader = new JsonFieldReader(jsonString);
        TimeSlots slots = new TimeSlots();
        if (reader.getJSONObject("common") != null) {
            JSONObject object = reader.getJSONObject("common");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            // The AckResponse is created before its ranges are added, so a block without
            // range_step still fills its slot with an object that has no ranges.
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            // Range entries need id, min, max and step; a missing one throws JSONException out of
            // the method rather than being skipped.
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot0 = ranges;
        }
        if (reader.getJSONObject("front_l") != null) {
            JSONObject object = reader.getJSONObject("front_l");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot1 = ranges;
        }
        if (reader.getJSONObject("front_r") != null) {
            JSONObject object = reader.getJSONObject("front_r");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot2 = ranges;
        }
        if (reader.getJSONObject("front") != null) {
            JSONObject object = reader.getJSONObject("front");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot3 = ranges;
        }
        if (reader.getJSONObject("center") != null) {
            // parsed but not stored
            JSONObject object = reader.getJSONObject("center");
            try {
                object.getInt("attribute");
            } catch (Exception e) {
            }
            HashMap map = new HashMap<>();
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                int min = step.getInt("min");
                int max = step.getInt("max");
                int stepSize = step.getInt("step");
                map.put(id, new ParamRange(min, max, stepSize));
            }
        }
        // The surround and subwoofer channels follow the same pattern, ending in slots 4 to 7.
        if (reader.getJSONObject("surr_l") != null) {
            JSONObject object = reader.getJSONObject("surr_l");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot4 = ranges;
        }
        if (reader.getJSONObject("surr_r") != null) {
            JSONObject object = reader.getJSONObject("surr_r");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot5 = ranges;
        }
        if (reader.getJSONObject("surr") != null) {
            JSONObject object = reader.getJSONObject("surr");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot6 = ranges;
        }
        if (reader.getJSONObject("swfr") != null) {
            JSONObject object = reader.getJSONObject("swfr");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            AckResponse ranges = new AckResponse(slots, attribute);
            JSONArray rangeStep;
            try {
                rangeStep = object.getJSONArray("range_step");
            } catch (Exception e) {
                rangeStep = new JSONArray();
            }
            int length = rangeStep.length();
            for (int i = 0; i < length; i++) {
                JSONObject step = rangeStep.getJSONObject(i);
                String id = step.getString("id");
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.slot7 = ranges;
        }
        return slots;
    }

    public static ZoneSet parseSpeakerSetup(String jsonString) throws JSONException {
        // Maps speaker setup blocks to ZoneSlot values built from attribute, level, distance and
        // phase: front_l, front_r, front, surr_l, surr_r and surr go to zone1 to zone6 and swfr
        // goes to main, while common gives count and enabled.
        JsonFieldReader reader = new JsonFieldReader(jsonString);
        ZoneSet zones = new ZoneSet();
        zones.responseCode = reader.getInt("response_code");
        // The common block's attribute and test_tone go to count and enabled, defaulting to 0 and
        // false separately.
        JSONObject commonObject = reader.getJSONObject("common");
        int swfrDistance = 0;
        if (commonObject != null) {
            JSONObject common = reader.getJSONObject("common");
            int attribute = 0;
            try {
                attribute = common.getInt("attribute");
            } catch (Exception e) {
            }
            zones.count = attribute;
            boolean testTone = false;
            try {
                testTone = common.getBoolean("test_tone");
            } catch (Exception e) {
            }
            zones.enabled = testTone;
        }
        JSONObject frontLObject = reader.getJSONObject("front_l");
        String swfrPhase = null;
        if (frontLObject != null) {
            JSONObject speaker = reader.getJSONObject("front_l");
            int attribute = 0;
            try {
                attribute = speaker.getInt("attribute");
            } catch (Exception e) {
            }
            int level = 0;
            try {
                level = speaker.getInt("level");
            } catch (Exception e) {
            }
            int distance = 0;
            try {
                distance = speaker.getInt("distance");
            } catch (Exception e) {
            }
            String phase = null;
            try {
                phase = speaker.getString("phase");
            } catch (Exception e) {
            }
            // Each ZoneSlot takes attribute, level, distance and phase in that order; a missing
            // value becomes 0 or null rather than skipping the slot.
            zones.zone1 = new ZoneSlot(attribute, level, distance, phase);
        }
        if (reader.getJSONObject("front_r") != null) {
            JSONObject speaker = reader.getJSONObject("front_r");
            int attribute = 0;
            try {
                attribute = speaker.getInt("attribute");
            } catch (Exception e) {
            }
            int level = 0;
            try {
                level = speaker.getInt("level");
            } catch (Exception e) {
            }
            int distance = 0;
            try {
                distance = speaker.getInt("distance");
            } catch (Exception e) {
            }
            String phase = null;
            try {
                phase = speaker.getString("phase");
            } catch (Exception e) {
            }
            zones.zone2 = new ZoneSlot(attribute, level, distance, phase);
        }
        if (reader.getJSONObject("front") != null) {
            JSONObject speaker = reader.getJSONObject("front");
            int attribute = 0;
            try {
                attribute = speaker.getInt("attribute");
            } catch (Exception e) {
            }
            int level = 0;
            try {
                level = speaker.getInt("level");
            } catch (Exception e) {
            }
            int distance = 0;
            try {
                distance = speaker.getInt("distance");
            } catch (Exception e) {
            }
            String phase = null;
            try {
                phase = speaker.getString("phase");
            } catch (Exception e) {
            }
            zones.zone3 = new ZoneSlot(attribute, level, distance, phase);
        }
        if (reader.getJSONObject("center") != null) {
            // read but not stored
            JSONObject speaker = reader.getJSONObject("center");
            try {
                speaker.getInt("attribute");
            } catch (Exception e) {
            }
            try {
                speaker.getInt("level");
            } catch (Exception e) {
            }
            try {
                speaker.getInt("distance");
            } catch (Exception e) {
            }
            try {
                speaker.getString("phase");
            } catch (Exception e) {
            }
        }
        if (reader.getJSONObject("surr_l") != null) {
            JSONObject speaker = reader.getJSONObject("surr_l");
            int attribute = 0;
            try {
                attribute = speaker.getInt("attribute");
            } catch (Exception e) {
            }
            int level = 0;
            try {
                level = speaker.getInt("level");
            } catch (Exception e) {
            }
            int distance = 0;
            try {
                distance = speaker.getInt("distance");
            } catch (Exception e) {
            }
            String phase = null;
            try {
                phase = speaker.getString("phase");
            } catch (Exception e) {
            }
            zones.zone4 = new ZoneSlot(attribute, level, distance, phase);
        }
        if (reader.getJSONObject("surr_r") != null) {
            JSONObject speaker = reader.getJSONObject("surr_r");
            int attribute = 0;
            try {
                attribute = speaker.getInt("attribute");
            } catch (Exception e) {
            }
            int level = 0;
            try {
                level = speaker.getInt("level");
            } catch (Exception e) {
            }
            int distance = 0;
            try {
                distance = speaker.getInt("distance");
            } catch (Exception e) {
            }
            String phase = null;
            try {
                phase = speaker.getString("phase");
            } catch (Exception e) {
            }
            zones.zone5 = new ZoneSlot(attribute, level, distance, phase);
        }
        if (reader.getJSONObject("surr") != null) {
            JSONObject speaker = reader.getJSONObject("surr");
            int attribute = 0;
            try {
                attribute = speaker.getInt("attribute");
            } catch (Exception e) {
            }
            int level = 0;
            try {
                level = speaker.getInt("level");
            } catch (Exception e) {
            }
            int distance = 0;
            try {
                distance = speaker.getInt("distance");
            } catch (Exception e) {
            }
            String phase = null;
            try {
                phase = speaker.getString("phase");
            } catch (Exception e) {
            }
            zones.zone6 = new ZoneSlot(attribute, level, distance, phase);
        }
        // The subwoofer block stores its slot in main; its distance and phase use variables
        // declared earlier but are assigned only here.
        if (reader.getJSONObject("swfr") != null) {
            JSONObject speaker = reader.getJSONObject("swfr");
            int attribute = 0;
            try {
                attribute = speaker.getInt("attribute");
            } catch (Exception e) {
            }
            int level = 0;
            try {
                level = speaker.getInt("level");
            } catch (Exception e) {
            }
            try {
                swfrDistance = speaker.getInt("distance");
            } catch (Exception e) {
            }
            try {
                swfrPhase = speaker.getString("phase");
            } catch (Exception e) {
            }
            zones.main = new ZoneSlot(attribute, level, swfrDistance, swfrPhase);
        }
        return zones;
    }

    // ---- from ResponseParser.6.java ----

    public static ResultList parseErrorInfoResponse(String str) throws JSONException {
        // Collects error_info entries as ServiceDescriptor objects: info_type, id, role, date,
        // ap_channel, error_code, master_address and rssi go to name, kind, url, label, width,
        // height, code and level, and the slave_list strings go to tags.
        JSONObject jSONObject = new JSONObject(str);
        ResultList resultList = new ResultList();
        resultList.items = new ArrayList();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        resultList.responseCode = i;
        try {
            jSONObject.getInt("error_info_num");
        } catch (Exception unused2) {
        }
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("error_info");
        } catch (Exception unused3) {
            jSONArray = new JSONArray();
        }
        // A missing array has already been replaced by an empty one, so the loop simply adds
        // nothing; each element must be an object.
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                ServiceDescriptor serviceDescriptor = new ServiceDescriptor();
                serviceDescriptor.tags = new ArrayList();
                // Each entry's tags list is created before its fields are read, so an entry
                // without slave_list ends with an empty list rather than null.
                JsonFieldReader jsonFieldReader = new JsonFieldReader(jSONArray.getJSONObject(i2));
                serviceDescriptor.name = jsonFieldReader.getString("info_type");
                serviceDescriptor.kind = jsonFieldReader.getInt("id");
                serviceDescriptor.url = jsonFieldReader.getString("role");
                serviceDescriptor.label = jsonFieldReader.getString("date");
                jsonFieldReader.getInt("slave_num");
                JSONArray jSONArray2 = jsonFieldReader.getJSONArray("slave_list");
                if (jSONArray2 != null) {
                    int length2 = jSONArray2.length();
                    for (int i3 = 0; i3 < length2; i3 = Helpers.addStringAndAdvance(jSONArray2, i3, serviceDescriptor.tags, i3, 1)) {
                    }
                }
                serviceDescriptor.width = jsonFieldReader.getInt("ap_channel");
                serviceDescriptor.height = jsonFieldReader.getInt("error_code");
                serviceDescriptor.code = jsonFieldReader.getString("master_address");
                serviceDescriptor.level = jsonFieldReader.getInt("rssi");
                resultList.items.add(serviceDescriptor);
            }
        }
        return resultList;
    }

    public static WeightedList parseMcssModelTable(String str) {
        // Builds a WeightedList of model name and generation pairs. The generation is narrowed
        // from double to float, so 2.5 is stored as 2.5f and a missing value as 0; a missing model
        // leaves a null key.
        WeightedList weightedList = new WeightedList();
        weightedList.weights = new ArrayList();
        try {
            JSONObject jSONObject = new JSONObject(str);
            try {
                jSONObject.getLong("id");
            } catch (Exception unused) {
            }
            JSONArray jSONArray = null;
            try {
                jSONArray = jSONObject.getJSONArray("mcss_models");
            } catch (Exception unused2) {
                jSONArray = new JSONArray();
            }
            // A missing model array becomes empty, which returns an empty list rather than null.
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                String str2 = null;
                try {
                    str2 = jSONObject2.getString("model");
                } catch (Exception unused3) {
                }
                double d = 0.0d;
                try {
                    d = jSONObject2.getDouble("generation");
                } catch (Exception unused4) {
                }
                float f = (float) d;
                ArrayList arrayList = weightedList.weights;
                Weight weight = new Weight();
                weight.key = str2;
                weight.weight = f;
                arrayList.add(weight);
            }
        } catch (JSONException e) {
            // Text that is not JSON, or a non-object element, is logged and the result becomes
            // null, so callers must check for null.
            LocationPrefs.checkLogMessage("parseMcssModelTable Exception " + e.getMessage());
            weightedList = null;
        }
        return weightedList;
    }

    public static DeviceList parseDeviceList(String str) {
        try {
            // Reads create_date and each device's model name, generation and two image strings
            // into DeviceList, with 0 or null defaults per key.
            JSONObject jSONObject = new JSONObject(str);
            DeviceList deviceList = new DeviceList();
            deviceList.createDate = 0;
            deviceList.devices = new ArrayList();
            int i = 0;
            try {
                i = jSONObject.getInt("create_date");
            } catch (Exception unused) {
            }
            deviceList.createDate = i;
            JSONArray jSONArray = null;
            try {
                jSONArray = jSONObject.getJSONArray("device_list");
            } catch (Exception unused2) {
                jSONArray = new JSONArray();
            }
            // Devices are appended in array order; a missing device_list gives an empty list.
            int length = jSONArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                String str2 = null;
                try {
                    str2 = jSONObject2.getString("model_name");
                } catch (Exception unused3) {
                }
                int i3 = 0;
                try {
                    i3 = jSONObject2.getInt("netmodule_generation");
                } catch (Exception unused4) {
                }
                String str3 = null;
                try {
                    str3 = jSONObject2.getString("image_power");
                } catch (Exception unused5) {
                }
                String str4 = null;
                try {
                    str4 = jSONObject2.getString("image_connect");
                } catch (Exception unused6) {
                }
                ArrayList arrayList = deviceList.devices;
                DeviceInfo2 deviceInfo2 = new DeviceInfo2();
                deviceInfo2.modelName = str2;
                deviceInfo2.netmoduleGeneration = i3;
                deviceInfo2.imagePower = str3;
                deviceInfo2.imageConnect = str4;
                arrayList.add(deviceInfo2);
            }
            return deviceList;
        } catch (Throwable undeclared) {
            // Any Throwable, including a checked JSONException, is rethrown unchanged through
            // rethrow$, so a caller can receive a JSONException even though this method declares
            // none.
            throw rethrow$(undeclared);
        }
    }

    /** Throws t unchanged, checked or not, for the catch-all in parseDeviceList. */
    private static RuntimeException rethrow$(Throwable t) {
        // Calling with RuntimeException as the type argument lets the compiler accept throwing any
        // Throwable without a throws clause; the return null after it is never reached.
        ResponseParser.<RuntimeException>throwUnchecked(t);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
        // T is erased at run time, so this cast checks nothing and the original throwable object
        // is thrown as it is.
        throw (T) t;
    }

    public static long[] queryTrackIds(Context context, long j, int i) {
        // Returns the media-store ids of the tracks of an album (type 1), an artist (type 2) or a
        // genre (type 3). Any other type returns null without querying, and a query with no rows
        // also returns null rather than an empty array.
        Cursor query;
        long[] jArr = null;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return jArr;
                }
                // Genre members come from the genre's own members URI and are sorted by title.
                query = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", j), new String[]{"_id", "title"}, null, null, "title ASC");
                if (query.moveToFirst()) {
                    // The array is sized from getCount and filled by walking the cursor from the
                    // first row, so its length equals the number of rows returned.
                    jArr = new long[query.getCount()];
                    int i2 = 0;
                    do {
                        jArr[i2] = query.getLong(query.getColumnIndex("_id"));
                        i2++;
                    } while (query.moveToNext());
                }
            } else {
                // Artist tracks are selected with an artist_id argument built from j and sorted by
                // title.
                String[] strArr2 = new String[]{"" + j};
                query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title"}, "artist_id=?", strArr2, "title ASC");
                if (query.moveToFirst()) {
                    jArr = new long[query.getCount()];
                    int i3 = 0;
                    do {
                        jArr[i3] = query.getLong(query.getColumnIndex("_id"));
                        i3++;
                    } while (query.moveToNext());
                }
            }
        } else {
            String[] strArr = new String[]{"" + j};
            // Album tracks are sorted by track number and then by file path, so tracks with equal
            // numbers keep a stable order.
            query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "album_id=?", strArr, "track ASC,_data ASC");
            if (query.moveToFirst()) {
                jArr = new long[query.getCount()];
                int i4 = 0;
                do {
                    jArr[i4] = query.getLong(query.getColumnIndex("_id"));
                    i4++;
                } while (query.moveToNext());
            }
        }
        // Closed on every path that ran a query; the early return for an unknown type never opened
        // one.
        query.close();
        return jArr;
    }

    public static MeshInfo parseMeshInfo(String str) throws JSONException {
        // Reads the mesh status and two lists. Inside both lists every field uses a plain getter,
        // so an entry missing any key throws JSONException out of the method.
        JsonFieldReader jsonFieldReader = new JsonFieldReader(str);
        MeshInfo meshInfo = new MeshInfo();
        meshInfo.mode = null;
        meshInfo.ownMacIdx = 0;
        meshInfo.hopNum = 0;
        meshInfo.macAddressList = new ArrayList();
        meshInfo.apList = new ArrayList();
        meshInfo.responseCode = jsonFieldReader.getInt("response_code");
        meshInfo.mode = jsonFieldReader.getString("mode");
        meshInfo.ownMacIdx = jsonFieldReader.getInt("own_mac_idx");
        meshInfo.hopNum = jsonFieldReader.getInt("hop_num");
        // Each address entry becomes a MacAddressInfo with hop number, MAC address, AP status,
        // child count and IP address; each AP entry becomes an ApEntry with ssid, key, type and
        // bssid.
        JSONArray jSONArray = jsonFieldReader.getJSONArray("mac_address_list");
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                int i2 = jSONObject.getInt("hop_num");
                String string = jSONObject.getString("mac_address");
                String string2 = jSONObject.getString("ap_status");
                int i3 = jSONObject.getInt("child_num");
                String string3 = jSONObject.getString("ip_address");
                ArrayList arrayList = meshInfo.macAddressList;
                MacAddressInfo macAddressInfo = new MacAddressInfo();
                macAddressInfo.hopNum = i2;
                macAddressInfo.macAddress = string;
                macAddressInfo.apStatus = string2;
                macAddressInfo.childNum = i3;
                macAddressInfo.ipAddress = string3;
                arrayList.add(macAddressInfo);
            }
        }
        JSONArray jSONArray2 = jsonFieldReader.getJSONArray("ap_list");
        if (jSONArray2 != null) {
            int length2 = jSONArray2.length();
            for (int i4 = 0; i4 < length2; i4++) {
                JSONObject jSONObject2 = jSONArray2.getJSONObject(i4);
                String string4 = jSONObject2.getString("ssid");
                String string5 = jSONObject2.getString("key");
                String string6 = jSONObject2.getString("type");
                String string7 = jSONObject2.getString("bssid");
                ArrayList arrayList2 = meshInfo.apList;
                ApEntry apEntry = new ApEntry();
                apEntry.ssid = string4;
                apEntry.key = string5;
                apEntry.type = string6;
                apEntry.bssid = string7;
                arrayList2.add(apEntry);
            }
        }
        return meshInfo;
    }

    public static ArrayList buildPlaylistMenu(Context context, String str, boolean z) {
        // Returns the labels offered for a playlist. Edit appears only below API 33; when z is
        // false, rename appears below API 30 or when str equals the app's package name, followed
        // by delete. On API 31 with z false and another package the list is just delete; with z
        // true on API 33 it is empty.
        ArrayList arrayList = new ArrayList();
        int i = Build.VERSION.SDK_INT;
        if (i < 33) {
            arrayList.add(context.getText(R.string.text_android_browse_edit_playlist).toString());
        }
        if (!z) {
            if (i < 30 || context.getPackageName().equals(str)) {
                arrayList.add(context.getText(R.string.text_android_browse_rename_playlist).toString());
            }
            arrayList.add(context.getText(R.string.text_android_browse_delete_playlist).toString());
        }
        return arrayList;
    }

    public static NameText parseZoneInfo2(String str) throws JSONException {
        // Copies id and text pairs of zones, inputs and sound programs into NameText; each pair
        // needs both keys, and a missing one throws.
        JSONObject jSONObject = new JSONObject(str);
        NameText nameText = new NameText();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        nameText.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("zone_list");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        // Zones go through addZone, while inputs and sound programs are put into maps, so a
        // repeated input or program id keeps the later text.
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
            nameText.addZone(jSONObject2.getString("id"), jSONObject2.getString("text"));
        }
        JSONArray jSONArray2 = null;
        try {
            jSONArray2 = jSONObject.getJSONArray("input_list");
        } catch (Exception unused3) {
            jSONArray2 = new JSONArray();
        }
        int length2 = jSONArray2.length();
        for (int i3 = 0; i3 < length2; i3++) {
            JSONObject jSONObject3 = jSONArray2.getJSONObject(i3);
            String string = jSONObject3.getString("id");
            String string2 = jSONObject3.getString("text");
            nameText.inputs.put(string, string2);
        }
        JSONArray jSONArray3 = null;
        try {
            jSONArray3 = jSONObject.getJSONArray("sound_program_list");
        } catch (Exception unused4) {
            jSONArray3 = new JSONArray();
        }
        int length3 = jSONArray3.length();
        for (int i4 = 0; i4 < length3; i4++) {
            JSONObject jSONObject4 = jSONArray3.getJSONObject(i4);
            String string3 = jSONObject4.getString("id");
            String string4 = jSONObject4.getString("text");
            nameText.soundPrograms.put(string3, string4);
        }
        return nameText;
    }

    public static TrackEntry parseMetadata(String str) throws JSONException {
        // Maps description to title and, from the optional metadata object, label to artist,
        // duration to position and release, read as a long, to duration. All four start at null or
        // 0 so a response without metadata still has defined values.
        JSONObject jSONObject = new JSONObject(str);
        TrackEntry trackEntry = new TrackEntry();
        int i = 0;
        trackEntry.title = null;
        trackEntry.artist = null;
        trackEntry.position = 0;
        trackEntry.duration = 0L;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        trackEntry.responseCode = i;
        String str2 = null;
        try {
            str2 = jSONObject.getString("description");
        } catch (Exception unused2) {
        }
        trackEntry.title = str2;
        JSONObject jSONObject2 = null;
        try {
            jSONObject2 = jSONObject.getJSONObject("metadata");
        } catch (Exception unused3) {
        }
        // Inside the block each value defaults separately, so metadata with only a label still
        // sets position and duration to 0.
        if (jSONObject2 != null) {
            try {
                jSONObject2 = jSONObject.getJSONObject("metadata");
            } catch (Exception unused4) {
            }
            String str3 = null;
            try {
                str3 = jSONObject2.getString("label");
            } catch (Exception unused5) {
            }
            trackEntry.artist = str3;
            int i2 = 0;
            try {
                i2 = jSONObject2.getInt("duration");
            } catch (Exception unused6) {
            }
            trackEntry.position = i2;
            long j = 0;
            try {
                j = jSONObject2.getLong("release");
            } catch (Exception unused7) {
            }
            trackEntry.duration = j;
        }
        return trackEntry;
    }

    public static ErrorListResponse parseErrorList(String str) throws JSONException {
        // Each error entry becomes an ErrorEntry with type, title and description, null when
        // missing; a missing error array gives an empty list.
        JSONObject jSONObject = new JSONObject(str);
        ErrorListResponse errorListResponse = new ErrorListResponse();
        errorListResponse.errors = new ArrayList();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        errorListResponse.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("error");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                String str2 = null;
                try {
                    str2 = jSONObject2.getString("type");
                } catch (Exception unused3) {
                }
                String str3 = null;
                try {
                    str3 = jSONObject2.getString("title");
                } catch (Exception unused4) {
                }
                String str4 = null;
                try {
                    str4 = jSONObject2.getString("description");
                } catch (Exception unused5) {
                }
                ArrayList arrayList = errorListResponse.errors;
                ErrorEntry errorEntry = new ErrorEntry();
                errorEntry.type = str2;
                errorEntry.title = str3;
                errorEntry.description = str4;
                arrayList.add(errorEntry);
            }
        }
        return errorListResponse;
    }

    public static long clampLong(long j) {
        // Clamps j into the range from -4611686018427387903 to 4611686018427387903; for example
        // Long.MAX_VALUE returns 4611686018427387903, -5000000000000000000 returns
        // -4611686018427387903, and any value inside the range is returned unchanged.
        long j2 = -4611686018427387903L;
        return j < j2 ? j2 : j > 4611686018427387903L ? 4611686018427387903L : j;
    }

    public static AudioSettings parsePlayerStatus(String str) throws JSONException {
        // Copies a network player status into AudioSettings with matching field names; all keys go
        // through JsonFieldReader and no nested object is read.
        JsonFieldReader jsonFieldReader = new JsonFieldReader(str);
        AudioSettings audioSettings = new AudioSettings();
        audioSettings.responseCode = jsonFieldReader.getInt("response_code");
        audioSettings.playback = jsonFieldReader.getString("playback");
        audioSettings.repeat = jsonFieldReader.getString("repeat");
        audioSettings.shuffle = jsonFieldReader.getString("shuffle");
        audioSettings.playTime = jsonFieldReader.getInt("play_time");
        audioSettings.totalTime = jsonFieldReader.getInt("total_time");
        audioSettings.totalTracks = jsonFieldReader.getInt("total_tracks");
        audioSettings.input = jsonFieldReader.getString("input");
        audioSettings.playQueueType = jsonFieldReader.getString("play_queue_type");
        audioSettings.artist = jsonFieldReader.getString("artist");
        audioSettings.album = jsonFieldReader.getString("album");
        audioSettings.track = jsonFieldReader.getString("track");
        audioSettings.albumartUrl = jsonFieldReader.getString("albumart_url");
        audioSettings.albumartId = jsonFieldReader.getInt("albumart_id");
        audioSettings.usbDeviceType = jsonFieldReader.getString("usb_device_type");
        audioSettings.ipodMode = jsonFieldReader.getString("ipod_mode");
        audioSettings.attribute = jsonFieldReader.getInt("attribute");
        audioSettings.autoStopped = jsonFieldReader.getBoolean("auto_stopped");
        audioSettings.seekBackwardStep = jsonFieldReader.getInt("seek_backward_step");
        audioSettings.seekForwardStep = jsonFieldReader.getInt("seek_forward_step");
        return audioSettings;
    }

    public static final long convertDuration(long j, DurationUnit durationUnit, DurationUnit durationUnit2) {
        // Both units are passed to the not-null checks before use, with the first unit named as
        // the source and the second as the target.
        Checks.checkNotNullParameter(durationUnit, "sourceUnit");
        Checks.checkNotNullParameter(durationUnit2, "targetUnit");
        // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE
        // on overflow; for example 1500 milliseconds to seconds gives 1, and Long.MAX_VALUE days
        // to nanoseconds gives Long.MAX_VALUE.
        return kotlin.time.DurationUnitKt.toTimeUnit(durationUnit2).convert(j, kotlin.time.DurationUnitKt.toTimeUnit(durationUnit));
    }

    public static PresetStore parsePresetList(String str) throws JSONException {
        // Collects preset entries as KeyValue objects with input as key, text as value and
        // attribute as kind, and func_list strings into history, each in array order.
        JSONObject jSONObject = new JSONObject(str);
        PresetStore presetStore = new PresetStore();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        presetStore.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("preset_info");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
            String str2 = null;
            try {
                str2 = jSONObject2.getString("input");
            } catch (Exception unused3) {
            }
            String str3 = null;
            try {
                str3 = jSONObject2.getString("text");
            } catch (Exception unused4) {
            }
            int i3 = 0;
            try {
                i3 = jSONObject2.getInt("attribute");
            } catch (Exception unused5) {
            }
            ArrayList arrayList = presetStore.presets;
            KeyValue keyValue = new KeyValue();
            keyValue.key = str2;
            keyValue.value = str3;
            keyValue.kind = i3;
            arrayList.add(keyValue);
        }
        JSONArray jSONArray2 = null;
        try {
            jSONArray2 = jSONObject.getJSONArray("func_list");
        } catch (Exception unused6) {
            jSONArray2 = new JSONArray();
        }
        // func_list is never left null here because a missing array becomes empty, so history
        // stays empty for such responses.
        if (jSONArray2 != null) {
            int length2 = jSONArray2.length();
            for (int i4 = 0; i4 < length2; i4++) {
                String string = jSONArray2.getString(i4);
                ArrayList arrayList2 = presetStore.history;
                arrayList2.add(string);
            }
        }
        return presetStore;
    }

    /**
     * DefaultEmojiCompatConfig.create returns null when no suitable font provider is installed, so
     * callers must handle a null config.
     */
    public static androidx.emoji2.text.FontRequestEmojiCompatConfig findEmojiFontProvider(Context context) {
        // The library builds the request from the system provider that answers the emoji font action.
        return androidx.emoji2.text.DefaultEmojiCompatConfig.create(context);
    }

    public static ItemList parseRecentList(String str) throws JSONException {
        // Each recent entry becomes a Label: input goes to text, text to extra, albumart_url to
        // lang and attribute to level, with null or 0 defaults.
        JSONObject jSONObject = new JSONObject(str);
        ItemList itemList = new ItemList();
        int i = 0;
        try {
            i = jSONObject.getInt("response_code");
        } catch (Exception unused) {
        }
        itemList.responseCode = i;
        JSONArray jSONArray = null;
        try {
            jSONArray = jSONObject.getJSONArray("recent_info");
        } catch (Exception unused2) {
            jSONArray = new JSONArray();
        }
        int length = jSONArray.length();
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
            String str2 = null;
            try {
                str2 = jSONObject2.getString("input");
            } catch (Exception unused3) {
            }
            String str3 = null;
            try {
                str3 = jSONObject2.getString("text");
            } catch (Exception unused4) {
            }
            String str4 = null;
            try {
                str4 = jSONObject2.getString("albumart_url");
            } catch (Exception unused5) {
            }
            try {
                jSONObject2.getInt("play_count");
            } catch (Exception unused6) {
            }
            int i3 = 0;
            try {
                i3 = jSONObject2.getInt("attribute");
            } catch (Exception unused7) {
            }
            ArrayList arrayList = itemList.items;
            Label label = new Label();
            label.text = str2;
            label.extra = str3;
            label.lang = str4;
            label.level = i3;
            arrayList.add(label);
        }
        return itemList;
    }

    public static int lastIndex(List list) {
        Checks.checkNotNullParameter(list, "<this>");
        // Returns size minus one, so an empty list gives -1, which is not a valid index.
        return list.size() - 1;
    }

    // ---- from ResponseParser.7.java ----

    public static List singletonList2(Object element) {
        // Collections.singletonList returns an immutable list, so add, remove or set on the result
        // throw UnsupportedOperationException.
        List list = Collections.singletonList(element);
        Checks.checkNotNullExpressionValue(list, "singletonList(element)");
        return list;
    }

    public static StationPair parseQualityResponse(String str) throws JSONException {
        JSONObject jSONObjectQobuz;
        JSONObject jSONObjectQuality;
        JSONArray jSONArray;
        JSONArray jSONArray2;
        String string2;
        String string3;
        int i;

        // Builds quality settings for two streaming services into a StationPair: first from the
        // first block's quality object and second from the second block's quality and playback
        // mode objects.
        JSONObject jSONObject = new JSONObject(str);
        StationPair qualityControl = new StationPair();
        qualityControl.first = null;
        qualityControl.second = null;

        try {
            i = jSONObject.getInt("response_code");
        }
        catch (Exception unused) {
            i = 0;
        }
        qualityControl.responseCode = i;

        // The first block's setting is created only when its quality object exists; its value and
        // each option pair of value and attribute are added in array order.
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
                qualityControl.first = new QualitySetting(qualityControl, string, null);
                try {
                    jSONArray = jSONObjectQuality.getJSONArray("value_list");
                }
                catch (Exception unused) {
                    jSONArray = new JSONArray();
                }
                if (jSONArray != null) {
                    int length = jSONArray.length();
                    for (int i3 = 0; i3 < length; i3++) {
                        // Option entries need value and attribute; a missing one throws
                        // JSONException out of the method.
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i3);
                        ((List) qualityControl.first.qualityOptions).add(new Pair(jSONObject2.getString("value"), jSONObject2.getInt("attribute")));
                    }
                }
            }
        }

        // The second block creates its setting whenever the outer object exists, even if both
        // inner objects are missing, in which case its two values are null and no options are
        // added.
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
                // Without a quality object both its value and its option array are null, so the
                // option loop further down is skipped.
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
            // The setting takes the quality value and the playback mode value together; the
            // options are added to it afterwards.
            qualityControl.second = new QualitySetting(qualityControl, string2, string3);
            if (jSONArray != null) {
                int length2 = jSONArray.length();
                for (int i4 = 0; i4 < length2; i4++) {
                    JSONObject jSONObject3 = jSONArray.getJSONObject(i4);
                    ((List) qualityControl.second.qualityOptions).add(new Pair(jSONObject3.getString("value"), jSONObject3.getInt("attribute")));
                }
            }
            // Playback mode options are stored in their own list, separate from the quality
            // options.
            if (jSONArray2 != null) {
                int length3 = jSONArray2.length();
                for (int i5 = 0; i5 < length3; i5++) {
                    JSONObject jSONObject4 = jSONArray2.getJSONObject(i5);
                    ((List) qualityControl.second.playbackModeOptions).add(new Pair(jSONObject4.getString("value"), jSONObject4.getInt("attribute")));
                }
            }
        }
        return qualityControl;
    }

    // Maps a device model code to its MusicCast product name; other values pass through.
    public static String toModelName(String str) {
        // A null input returns null; the switch runs only for non-null strings because switching
        // on a null String throws NullPointerException. Two input codes map to the same display
        // name.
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

                case "TSX-N237D":
                case "TSX-N237":
                    return "MusicCast 200";

                case "YMS-4080":
                    return "MusicCast BAR 40";
            }
        }
        return str;
    }

    public static NetworkInfo2 parseNetworkInfo(String str) throws JSONException {
        // Reads network settings into NetworkInfo2; the flat strings come from the reader, and the
        // wireless objects are read with per-key tries so a missing object leaves defaults.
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

        // enable defaults to true rather than false, so a missing wireless object or key reports
        // wireless LAN as enabled.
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

        // The direct-connection object contributes only its ssid and type, null when missing.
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

        // The mesh network object is wrapped in its own reader; ready, device type, child count,
        // channel, join state and band come from it.
        JsonFieldReader musicCastNetwork = new JsonFieldReader(reader.getObject("musiccast_network"));
        networkInfo3.musicCastReady = musicCastNetwork.getBoolean("ready");
        networkInfo3.musicCastDeviceType = musicCastNetwork.getString("device_type");
        networkInfo3.childNum = musicCastNetwork.getInt("child_num");
        networkInfo3.musicCastChannel = musicCastNetwork.getInt("ch");
        networkInfo3.initialJoinRunning = musicCastNetwork.getBoolean("initial_join_running");
        networkInfo3.extend1Band = musicCastNetwork.getString("extend_1_band");
        // wlan1_ch defaults to -1 rather than 0, so -1 marks a missing channel.
        networkInfo3.wlan1Channel = musicCastNetwork.getIntOrDefault(-1, "wlan1_ch");

        // The optional dfs object gives dfsOption and radarChannel, false and 0 when their keys
        // are missing.
        JSONObject jSONObjectDfs = musicCastNetwork.getObject("dfs");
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

        // The three MAC addresses are read only when that object exists, each null when missing.
        JSONObject jSONObjectMacAddress = reader.getObject("mac_address");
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

        // dhcp and the bralavio id come last through the reader.
        networkInfo3.dhcp = reader.getBoolean("dhcp");
        reader.getString("ariplay_pin");
        networkInfo3.bralavioId = reader.getString("bralavio_id");
        return networkInfo3;
    }

    public static ProgramList parsePlaylist(String str) throws JSONException {
        // Uses the same entry shape as parseTrackInfo, but the header values go to name, kind,
        // index and selected, and track_info is read through getArray.
        JsonFieldReader reader = new JsonFieldReader(str);
        ProgramList playlistProgramList = new ProgramList();

        playlistProgramList.responseCode = reader.getInt("response_code");
        playlistProgramList.name = reader.getString("type");
        playlistProgramList.kind = reader.getInt("max_line");
        playlistProgramList.index = reader.getInt("index");
        playlistProgramList.selected = reader.getInt("playing_index");

        // Entries become Flags objects built from attribute, input, text and thumbnail, in array
        // order.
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
            playlistProgramList.items.add(new Flags(i2, str2, str3, thumbnail));
        }
        return playlistProgramList;
    }

    public static ProgramItems parseSceneList(String str) throws JSONException {
        int i;
        JSONArray jSONArray;
        // Only each scene's text is kept, wrapped in a Wrapper; a missing scene_list gives an
        // empty list, and entries keep array order.
        JSONObject jSONObject = new JSONObject(str);
        ProgramItems programItems = new ProgramItems();
        programItems.items = new ArrayList<>();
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
            ArrayList arrayList = programItems.items;
            Wrapper searchResult = new Wrapper();

            searchResult.value = string;

            arrayList.add(searchResult);
        }
        return programItems;
    }

    // Passes the exception to the context's exception handler, or to the default handling if none is set.
    public static final void handleCoroutineException(
            CoroutineContext coroutineContext,
            Throwable th) {
        // A handler that rethrows the same exception object sends it to kotlinx's
        // handleCoroutineException unchanged; a handler that throws a different one causes a
        // RuntimeException wrapping that failure, with the original added as suppressed, to be
        // sent instead. With no handler in the context the original is sent directly.
        try {
            CoroutineExceptionHandler handler = (CoroutineExceptionHandler) coroutineContext.get(CoroutineExceptionHandler.Key);
            if (handler != null) {
                handler.handleException(coroutineContext, th);
                return;
            }
        } catch (Throwable th2) {
            if (th == th2) {
                kotlinx.coroutines.CoroutineExceptionHandlerKt.handleCoroutineException(coroutineContext, th);
                return;
            }
            RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th2);
            LocationPrefs.addSuppressedException(runtimeException, th);
            kotlinx.coroutines.CoroutineExceptionHandlerKt.handleCoroutineException(coroutineContext, runtimeException);
            return;
        }
        kotlinx.coroutines.CoroutineExceptionHandlerKt.handleCoroutineException(coroutineContext, th);
    }

    public static AccountListResponse parseAccountList(String str) throws JSONException {
        int i;
        JSONArray jSONArray;
        // Each account becomes an Option with index as code, username as label and selected as
        // enabled, defaulting to 0, null and false.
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
            account.code = i4;
            account.label = string;
            account.enabled = z2;

            arrayList.add(account);
        }
        return accountListResponse;
    }

    public static boolean hasRooms(Context context, String suffix, boolean addSelfDevice) {
        // True when buildPlaylistMenu yields at least one label for these arguments; below API 33
        // that list always contains the edit label, so the result is always true there.
        return buildPlaylistMenu(context, suffix, addSelfDevice).size() > 0;
    }

    public static ServiceInfoActivationCode parseStreamUrl(String str) throws JSONException {
        int i;
        int i2;
        String string2;
        // Reads url, code and index with null, null and 0 defaults; text that is not JSON throws.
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

    public static SignalInfo parseAudioInfo(String str) throws JSONException {
        int i;
        int i2;
        int i3;
        String string2;
        String string3;
        // The optional audio object supplies error, format, fs, bit and bitrate, each defaulting
        // separately; without it those fields keep the values SignalInfo starts with.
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
                string3 = jSONObject2.getString("fs");
            } catch (Exception unused6) {
                string3 = null;
            }
            audioInfo.fs = string3;
            try {
                string = jSONObject2.getString("bit");
            } catch (Exception unused7) {
            }
            audioInfo.bit = string;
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
     * Zero arguments return the shared empty list instance rather than a new list, so
     * callers must not expect a fresh, mutable list.
     */
    public static List listOfElements(Object... elements) {
        Checks.checkNotNullParameter(elements, "elements");
        // For one or more elements the result is a fixed-size view backed by the same array, so
        // later writes to that array show through the list.
        return elements.length > 0 ? kotlin.collections.ArraysKt.asList(elements) : kotlin.collections.CollectionsKt.emptyList();
    }

    public static ProgramBase parseStatusResponse(int i, String str) throws JSONException {
        int i2;
        String string;
        // Chooses which key to read from i: three codes read network_standby, a fourth reads
        // description, and any other code returns with label null without reading either; for
        // example i = 20496 reads description.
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
        if (i != 4101 && i != 4134 && i != 4137) {
            if (i != 20496) {
                pingResponse.label = null;
                return pingResponse;
            }
            str3 = "description";
        }
        // A missing or unreadable key leaves label null, the same as an unrecognized code.
        try {
            string = jSONObject.getString(str3);
        } catch (Exception unused2) {
            string = null;
        }
        if (string != null) {
            str2 = string;
        }
        pingResponse.label = str2;
        return pingResponse;
    }

    public static ArrayList<ServiceInfo2> loadRooms(Context context, String suffix) {
        int i;
        JSONArray jSONArray;
        // Reads back the list saved by storeRoomList for the given suffix, giving one ServiceInfo2
        // per stored entry. It returns an empty list when the address check matches, when nothing
        // is stored, or when the stored text fails to parse; entries parsed before a failure are
        // kept.
        ArrayList arrayList = new ArrayList<>();
        try {
            if ("0.0.0.0".equals(CompatHelper.getIpAddress2(context))) {
                return arrayList;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("room_list.dat", 0);
            // The key is the same prefix storeRoomList writes with, so a suffix such as "L1" reads
            // "key_room_listL1".
            String string = sharedPreferences.getString("key_room_list" + suffix, null);
            if (string == null) {
                return arrayList;
            }
            JSONObject jSONObject2 = new JSONObject(string);
            try {
                jSONArray = jSONObject2.getJSONArray("status");
            } catch (Exception unused) {
                jSONArray = new JSONArray();
            }
            // Each stored entry gives name, model, udn, zone, location and input value, mapped to
            // name, type, url, version, label and channel.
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
                place.name = roomname;
                place.type = model_name;
                place.url = udn;
                place.version = zone;
                place.label = location;

                // serviceId is rebuilt by joining udn and zone, so "abc" and 2 give "abc2",
                // matching the key storeRoomList saved.
                place.serviceId = udn + zone;
                place.channel = tag;

                arrayList.add(place);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }



    public static SoundProgramGroup parseSoundProgramList(String str) throws JSONException {
        int i;
        JSONArray jSONArray;
        // Collects sound program names in array order; a missing list gives an empty one.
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

    public static ArrayList<ServiceInfo2> loadRoomsForActivity(FragmentActivity fragmentActivity) {
        // Counterpart of storeRoomListFor: both take the key suffix from the activity's current
        // location id.
        return loadRooms(fragmentActivity, LocationPrefs.getCurrentLocationId(fragmentActivity));
    }

    // ---- from ResponseParser.8.java ----
    /**
     * HTTP レスポンスのJSONパースを一元管理する共通クラス。
     */

    // =========================================================================
    // スピーカー設定 → BeamParams
    // =========================================================================

    /**
     * スピーカー設定の生JSON文字列を BeamParams にパースする。
     */
    public static BeamParams parseSpeakerConfig(String json) throws JSONException {
        // Parses speaker configuration into BeamParams. Each present channel block becomes a
        // BeamLevel built from attribute, level, test_tone and the two angles, with distance read
        // separately only when present; several channel blocks are read but not stored.
        JsonFieldReader r = new JsonFieldReader(json);
        BeamParams params = new BeamParams();
        params.responseCode = r.getInt("response_code");

        // common ブロック
        if (r.getJsonObject("common") != null) {
            // The common block gives attribute, target angle and three optional sub-objects plus
            // an optional equalizer flag.
            JSONObject common = r.getJsonObject("common");
            JsonFieldReader cr = new JsonFieldReader(common);
            params.attribute = cr.getInt("attribute");
            params.targetAngle = cr.getInt("target_angle");

            // The position object's mode, width, length, position and distance are copied into a
            // BeamValues, each defaulting to null or 0 separately.
            if (cr.getJsonObject("ysp_position") != null) {
                JSONObject y = cr.getJsonObject("ysp_position");
                String pos_mode = null;
                try { pos_mode = y.getString("mode"); } catch (Exception e) {}
                int pos_width = 0;
                try { pos_width = y.getInt("width"); } catch (Exception e) {}
                int pos_length = 0;
                try { pos_length = y.getInt("length"); } catch (Exception e) {}
                int pos_group = 0;
                try { pos_group = y.getInt("position"); } catch (Exception e) {}
                int pos_height = 0;
                try { pos_height = y.getInt("distance"); } catch (Exception e) {}
                BeamValues values = new BeamValues();
                values.mode = pos_mode;
                values.width = pos_width;
                values.length = pos_length;
                values.position = pos_group;
                values.distance = pos_height;
                params.yspPosition = values;
            }

            // The subwoofer object gives an enabled flag and a crossover value, false and 0 when
            // missing.
            if (cr.getJsonObject("subwoofer") != null) {
                JSONObject sub = cr.getJsonObject("subwoofer");
                boolean cfg_w_enable = false;
                try { cfg_w_enable = sub.getBoolean("enable"); } catch (Exception e) {}
                params.subwooferEnabled = cfg_w_enable;
                int cfg_w_crossover = 0;
                try { cfg_w_crossover = sub.getInt("crossover"); } catch (Exception e) {}
                params.subwooferCrossover = cfg_w_crossover;
            }

            // equalizer is set only when present, so a missing key keeps the value BeamParams
            // starts with.
            if (cr.getBooleanOrNull("equalizer") != null) {
                params.equalizer = cr.getBoolean("equalizer");
            }

            // Only the front speaker size is kept, in frontSpeakerSize.
            if (cr.getJsonObject("speaker_size") != null) {
                JSONObject s = cr.getJsonObject("speaker_size");
                String cfg_sw_f = null;
                try { cfg_sw_f = s.getString("front"); } catch (Exception e) {}
                params.frontSpeakerSize = cfg_sw_f;
                // 以下は読み取りのみで保持しない
                try { s.getString("center"); } catch (Exception e) {}
                try { s.getString("surround"); } catch (Exception e) {}
                try { s.getString("surround_back"); } catch (Exception e) {}
            }
        }

        if (r.getJsonObject("front_l") != null) {
            JSONObject fl = r.getJsonObject("front_l");
            JsonFieldReader fr = new JsonFieldReader(fl);
            int cfg_fl_attribute = fr.getInt("attribute");
            int cfg_fl_level = fr.getInt("level");
            boolean cfg_fl_test_tone = fr.getBoolean("test_tone");
            int cfg_fl_h_angle = fr.getInt("h_angle");
            int cfg_fl_v_angle = fr.getInt("v_angle");
            // The BeamLevel receives params along with its five values; these reads go through
            // JsonFieldReader without per-key tries.
            BeamLevel sp = new BeamLevel(params, cfg_fl_attribute, cfg_fl_level, cfg_fl_test_tone, cfg_fl_h_angle, cfg_fl_v_angle);
            if (fr.getIntOrNull("distance") != null) {
                sp.f = fr.getInt("distance");
            }
            params.frontL = sp;
        }

        if (r.getJsonObject("front_r") != null) {
            JSONObject fr = r.getJsonObject("front_r");
            JsonFieldReader fr2 = new JsonFieldReader(fr);
            int cfg_fr_attribute = fr2.getInt("attribute");
            int cfg_fr_level = fr2.getInt("level");
            boolean cfg_fr_test_tone = fr2.getBoolean("test_tone");
            int cfg_fr_h_angle = fr2.getInt("h_angle");
            int cfg_fr_v_angle = fr2.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_fr_attribute, cfg_fr_level, cfg_fr_test_tone, cfg_fr_h_angle, cfg_fr_v_angle);
            if (fr2.getIntOrNull("distance") != null) {
                sp.f = fr2.getInt("distance");
            }
            params.frontR = sp;
        }

        if (r.getJsonObject("center") != null) {
            JSONObject c = r.getJsonObject("center");
            JsonFieldReader cr = new JsonFieldReader(c);
            int cfg_c_attribute = cr.getInt("attribute");
            int cfg_c_level = cr.getInt("level");
            boolean cfg_c_test_tone = cr.getBoolean("test_tone");
            int cfg_c_h_angle = cr.getInt("h_angle");
            int cfg_c_v_angle = cr.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_c_attribute, cfg_c_level, cfg_c_test_tone, cfg_c_h_angle, cfg_c_v_angle);
            if (cr.getIntOrNull("distance") != null) {
                sp.f = cr.getInt("distance");
            }
            params.center = sp;
        }

        if (r.getJsonObject("surr_l") != null) {
            JSONObject sl = r.getJsonObject("surr_l");
            JsonFieldReader sr = new JsonFieldReader(sl);
            int cfg_sl_attribute = sr.getInt("attribute");
            int cfg_sl_level = sr.getInt("level");
            boolean cfg_sl_test_tone = sr.getBoolean("test_tone");
            int cfg_sl_h_angle = sr.getInt("h_angle");
            int cfg_sl_v_angle = sr.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_sl_attribute, cfg_sl_level, cfg_sl_test_tone, cfg_sl_h_angle, cfg_sl_v_angle);
            if (sr.getIntOrNull("distance") != null) {
                sp.f = sr.getInt("distance");
            }
            params.surroundL = sp;
        }

        if (r.getJsonObject("surr_r") != null) {
            JSONObject sr = r.getJsonObject("surr_r");
            JsonFieldReader sr2 = new JsonFieldReader(sr);
            int cfg_sr_attribute = sr2.getInt("attribute");
            int cfg_sr_level = sr2.getInt("level");
            boolean cfg_sr_test_tone = sr2.getBoolean("test_tone");
            int cfg_sr_h_angle = sr2.getInt("h_angle");
            int cfg_sr_v_angle = sr2.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_sr_attribute, cfg_sr_level, cfg_sr_test_tone, cfg_sr_h_angle, cfg_sr_v_angle);
            if (sr2.getIntOrNull("distance") != null) {
                sp.f = sr2.getInt("distance");
            }
            params.surroundR = sp;
        }

        // surr_back_l / surr_back_r（読み取りのみで保持しない）
        if (r.getJsonObject("surr_back_l") != null) {
            JSONObject sbl = r.getJsonObject("surr_back_l");
            JsonFieldReader r2 = new JsonFieldReader(sbl);
            r2.getInt("attribute");
            r2.getInt("level");
            r2.getBoolean("test_tone");
            r2.getInt("h_angle");
            r2.getInt("v_angle");
            if (r2.getIntOrNull("distance") != null) {
                r2.getInt("distance");
            }
        }

        if (r.getJsonObject("surr_back_r") != null) {
            JSONObject sbr = r.getJsonObject("surr_back_r");
            JsonFieldReader r2 = new JsonFieldReader(sbr);
            r2.getInt("attribute");
            r2.getInt("level");
            r2.getBoolean("test_tone");
            r2.getInt("h_angle");
            r2.getInt("v_angle");
            if (r2.getIntOrNull("distance") != null) {
                r2.getInt("distance");
            }
        }

        // presence スピーカー（前方）
        if (r.getJsonObject("front_pres_l") != null) {
            JSONObject fpl = r.getJsonObject("front_pres_l");
            JsonFieldReader fp = new JsonFieldReader(fpl);
            int cfg_fpl_attribute = fp.getInt("attribute");
            int cfg_fpl_level = fp.getInt("level");
            boolean cfg_fpl_test_tone = fp.getBoolean("test_tone");
            int cfg_fpl_h_angle = fp.getInt("h_angle");
            int cfg_fpl_v_angle = fp.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_fpl_attribute, cfg_fpl_level, cfg_fpl_test_tone, cfg_fpl_h_angle, cfg_fpl_v_angle);
            if (fp.getIntOrNull("distance") != null) {
                sp.f = fp.getInt("distance");
            }
            params.frontPresenceL = sp;
        }

        if (r.getJsonObject("front_pres_r") != null) {
            JSONObject fpr = r.getJsonObject("front_pres_r");
            JsonFieldReader fp = new JsonFieldReader(fpr);
            int cfg_fpr_attribute = fp.getInt("attribute");
            int cfg_fpr_level = fp.getInt("level");
            boolean cfg_fpr_test_tone = fp.getBoolean("test_tone");
            int cfg_fpr_h_angle = fp.getInt("h_angle");
            int cfg_fpr_v_angle = fp.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_fpr_attribute, cfg_fpr_level, cfg_fpr_test_tone, cfg_fpr_h_angle, cfg_fpr_v_angle);
            if (fp.getIntOrNull("distance") != null) {
                sp.f = fp.getInt("distance");
            }
            params.frontPresenceR = sp;
        }

        // presence スピーカー（後方）（読み取りのみで保持しない）
        if (r.getJsonObject("rear_pres_l") != null) {
            JSONObject rpl = r.getJsonObject("rear_pres_l");
            JsonFieldReader rp = new JsonFieldReader(rpl);
            rp.getInt("attribute");
            rp.getInt("level");
            rp.getBoolean("test_tone");
            rp.getInt("h_angle");
            rp.getInt("v_angle");
            if (rp.getIntOrNull("distance") != null) {
                rp.getInt("distance");
            }
        }

        if (r.getJsonObject("rear_pres_r") != null) {
            JSONObject rpr = r.getJsonObject("rear_pres_r");
            JsonFieldReader rp = new JsonFieldReader(rpr);
            rp.getInt("attribute");
            rp.getInt("level");
            rp.getBoolean("test_tone");
            rp.getInt("h_angle");
            rp.getInt("v_angle");
            if (rp.getIntOrNull("distance") != null) {
                rp.getInt("distance");
            }
        }

        // ハイトスピーカー
        if (r.getJsonObject("height_l") != null) {
            JSONObject hl = r.getJsonObject("height_l");
            JsonFieldReader hl2 = new JsonFieldReader(hl);
            int cfg_hl_attribute = hl2.getInt("attribute");
            int cfg_hl_level = hl2.getInt("level");
            boolean cfg_hl_test_tone = hl2.getBoolean("test_tone");
            int cfg_hl_h_angle = hl2.getInt("h_angle");
            int cfg_hl_v_angle = hl2.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_hl_attribute, cfg_hl_level, cfg_hl_test_tone, cfg_hl_h_angle, cfg_hl_v_angle);
            if (hl2.getIntOrNull("distance") != null) {
                sp.f = hl2.getInt("distance");
            }
            params.heightL = sp;
        }

        if (r.getJsonObject("height_r") != null) {
            JSONObject hr = r.getJsonObject("height_r");
            JsonFieldReader hr2 = new JsonFieldReader(hr);
            int cfg_hr_attribute = hr2.getInt("attribute");
            int cfg_hr_level = hr2.getInt("level");
            boolean cfg_hr_test_tone = hr2.getBoolean("test_tone");
            int cfg_hr_h_angle = hr2.getInt("h_angle");
            int cfg_hr_v_angle = hr2.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_hr_attribute, cfg_hr_level, cfg_hr_test_tone, cfg_hr_h_angle, cfg_hr_v_angle);
            if (hr2.getIntOrNull("distance") != null) {
                sp.f = hr2.getInt("distance");
            }
            params.heightR = sp;
        }

        // サブウーファー
        if (r.getJsonObject("swfr") != null) {
            JSONObject sw = r.getJsonObject("swfr");
            JsonFieldReader sw2 = new JsonFieldReader(sw);
            int cfg_sw_attribute = sw2.getInt("attribute");
            int cfg_sw_level = sw2.getInt("level");
            boolean cfg_sw_test_tone = sw2.getBoolean("test_tone");
            int cfg_sw_h_angle = sw2.getInt("h_angle");
            int cfg_sw_v_angle = sw2.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_sw_attribute, cfg_sw_level, cfg_sw_test_tone, cfg_sw_h_angle, cfg_sw_v_angle);
            if (sw2.getIntOrNull("distance") != null) {
                sp.f = sw2.getInt("distance");
            }
            params.swfr = sp;
        }

        if (r.getJsonObject("swfr_1") != null) {
            JSONObject sw1 = r.getJsonObject("swfr_1");
            JsonFieldReader sw1r = new JsonFieldReader(sw1);
            int cfg_sw1_attribute = sw1r.getInt("attribute");
            int cfg_sw1_level = sw1r.getInt("level");
            boolean cfg_sw1_test_tone = sw1r.getBoolean("test_tone");
            int cfg_sw1_h_angle = sw1r.getInt("h_angle");
            int cfg_sw1_v_angle = sw1r.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_sw1_attribute, cfg_sw1_level, cfg_sw1_test_tone, cfg_sw1_h_angle, cfg_sw1_v_angle);
            if (sw1r.getIntOrNull("distance") != null) {
                sp.f = sw1r.getInt("distance");
            }
            params.swfr1 = sp;
        }

        if (r.getJsonObject("swfr_2") != null) {
            JSONObject sw2j = r.getJsonObject("swfr_2");
            JsonFieldReader sw2r = new JsonFieldReader(sw2j);
            int cfg_sw2_attribute = sw2r.getInt("attribute");
            int cfg_sw2_level = sw2r.getInt("level");
            boolean cfg_sw2_test_tone = sw2r.getBoolean("test_tone");
            int cfg_sw2_h_angle = sw2r.getInt("h_angle");
            int cfg_sw2_v_angle = sw2r.getInt("v_angle");
            BeamLevel sp = new BeamLevel(params, cfg_sw2_attribute, cfg_sw2_level, cfg_sw2_test_tone, cfg_sw2_h_angle, cfg_sw2_v_angle);
            if (sw2r.getIntOrNull("distance") != null) {
                sp.f = sw2r.getInt("distance");
            }
            params.swfr2 = sp;
        }

        return params;
    }

    // =========================================================================
    // StereoPairInfo
    // =========================================================================

    /**
     * ステレオペアリング状態の JSON をパースして StereoPairInfo を返す。
     */
    public static StereoPairInfo parsePairStatus(String json) throws JSONException {
        // Starts every field at 0, null or false, so a missing key or a missing pair_info object
        // still leaves defined values.
        JSONObject jsonObj = new JSONObject(json);
        StereoPairInfo info = new StereoPairInfo();
        info.responseCode = 0;
        info.status = null;
        info.alive = false;
        info.ipAddress = null;
        info.macAddress = null;

        try { info.responseCode = jsonObj.getInt("response_code"); } catch (Exception ignored) {}
        try { info.status = jsonObj.getString("status"); } catch (Exception ignored) {}

        JSONObject pairInfo = null;
        try { pairInfo = jsonObj.getJSONObject("pair_info"); } catch (Exception ignored) {}
        // alive, ip_address and mac_address come from pair_info only, each read in its own try.
        if (pairInfo != null) {
            try { info.alive = pairInfo.getBoolean("alive"); } catch (Exception ignored) {}
            try { info.ipAddress = pairInfo.getString("ip_address"); } catch (Exception ignored) {}
            try { info.macAddress = pairInfo.getString("mac_address"); } catch (Exception ignored) {}
        }

        return info;
    }

    // =========================================================================
    // ServiceList
    // =========================================================================

    /**
     * サービス一覧の JSON をパースして ServiceList を返す。
     */
    public static ServiceList parseServiceList(String json) throws JSONException {
        // Each service becomes a ServiceEntry: input goes to serviceId, use_service to flag and
        // confirmed to enabled, with null or false defaults.
        JSONObject jsonObj = new JSONObject(json);
        ServiceList serviceList = new ServiceList();
        serviceList.responseCode = 0;
        serviceList.items = new ArrayList<>();

        try { serviceList.responseCode = jsonObj.getInt("response_code"); } catch (Exception ignored) {}

        JSONArray servicesArray = null;
        try { servicesArray = jsonObj.getJSONArray("services"); } catch (Exception ignored) {}
        if (servicesArray == null) { servicesArray = new JSONArray(); }
        int length = servicesArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject serviceObj = servicesArray.getJSONObject(i);
            String input = null;
            try { input = serviceObj.getString("input"); } catch (Exception ignored) {}
            boolean confirmed = false;
            try { confirmed = serviceObj.getBoolean("confirmed"); } catch (Exception ignored) {}
            boolean use_service = false;
            try { use_service = serviceObj.getBoolean("use_service"); } catch (Exception ignored) {}
            ServiceEntry entry = new ServiceEntry();
            entry.serviceId = input;
            entry.flag = use_service;
            entry.enabled = confirmed;
            serviceList.items.add(entry);
        }

        return serviceList;
    }

    // =========================================================================
    // ServiceIndex
    // =========================================================================

    /**
     * ゾーン一覧・入力一覧の JSON をパースして ServiceIndex を返す。
     */
    public static ServiceIndex parseZoneList(String json) throws JSONException {
        // Zone entries go to addEntry with tag, default_tag and id, while input entries become
        // SpeakerItem objects appended to serviceEntries; missing values are null or 0.
        JSONObject jsonObj = new JSONObject(json);
        ServiceIndex serviceIndex = new ServiceIndex();
        serviceIndex.responseCode = 0;

        try { serviceIndex.responseCode = jsonObj.getInt("response_code"); } catch (Exception ignored) {}

        // zone_list
        JSONArray zoneArray = null;
        try { zoneArray = jsonObj.getJSONArray("zone_list"); } catch (Exception ignored) {}
        if (zoneArray == null) { zoneArray = new JSONArray(); }
        int zlen = zoneArray.length();
        for (int i = 0; i < zlen; i++) {
            JSONObject zoneObj = zoneArray.getJSONObject(i);
            String zid = null;
            try { zid = zoneObj.getString("id"); } catch (Exception ignored) {}
            int ztag = 0;
            try { ztag = zoneObj.getInt("tag"); } catch (Exception ignored) {}
            int zdtag = 0;
            try { zdtag = zoneObj.getInt("default_tag"); } catch (Exception ignored) {}
            serviceIndex.addEntry(ztag, zdtag, zid);
        }

        // input_list
        JSONArray inputArray = null;
        try { inputArray = jsonObj.getJSONArray("input_list"); } catch (Exception ignored) {}
        if (inputArray == null) { inputArray = new JSONArray(); }
        int ilen = inputArray.length();
        for (int i = 0; i < ilen; i++) {
            JSONObject inputObj = inputArray.getJSONObject(i);
            String iid = null;
            try { iid = inputObj.getString("id"); } catch (Exception ignored) {}
            int itag = 0;
            try { itag = inputObj.getInt("tag"); } catch (Exception ignored) {}
            int idtag = 0;
            try { idtag = inputObj.getInt("default_tag"); } catch (Exception ignored) {}
            serviceIndex.serviceEntries.add(new SpeakerItem(iid, itag, idtag));
        }

        return serviceIndex;
    }

    // ---- from ResponseParser.9.java ----
	

	
	public static ListBox parseTips(final String response)
	{
		
		// Parses a tips document into a ListBox of RadioStation sections; title, description,
		// thumbnail and linkto go to name, frequency, code and url.
		ListBox ret = new ListBox();
		ret.values = new ArrayList<>();
		
		try
		{
			JSONObject jRoot = new JSONObject(response);
			
			try { jRoot.getInt("id"); } catch(final Exception err) {}
			
			try { jRoot.getLong("updated_at"); } catch(final Exception err) {}			
		
			try { jRoot.getString("lang"); } catch(final Exception err2) {}
			
			try { jRoot.getString("root_name"); } catch(final Exception err) {}
			
			JSONArray sections = null;
			
			// A missing sections array becomes empty, so the result is an empty list rather than
			// null.
			try { sections = jRoot.getJSONArray("sections"); } catch(final Exception err2) { sections = new JSONArray(); }
			
			final int nSections = sections.length();
			
			for(int nSection = 0; nSection < nSections; nSection++)
			{
				JSONObject jSection = sections.getJSONObject(nSection);
				
				// Each section's tags list is created before pages are added, so a section without
				// pages has an empty list.
				RadioStation stat = new RadioStation();
				stat.tags = new ArrayList<>();
				
				String title = null;
				
				try { title = jSection.getString("title"); } catch(final Exception err1) {}
				
				stat.name = title;
				
				String description = null;
				
				try { description = jSection.getString("description"); } catch(final Exception err2) {}
				
				stat.frequency = description;
				
				String thumbnail = null;
				
				try { thumbnail = jSection.getString("thumbnail"); } catch(final Exception err3) {}
				
				stat.code = thumbnail;
				
				String linkto = null;
				
				try { linkto = jSection.getString("linkto"); } catch(final Exception err5) {}
				
				stat.url = linkto;				
				
				JSONArray pages = null;
				
				try { pages = jSection.getJSONArray("pages"); } catch(final Exception err3) { pages = new JSONArray(); }
				
				final int nPages = pages.length();
				
				for(int nPage = 0; nPage < nPages; nPage++)
				{
					JSONObject jPage = pages.getJSONObject(nPage);
					
					String page_title = null;
					
					try { page_title = jPage.getString("title"); } catch(final Exception ignore) {}
					
					
					String page_description = null;
					
					try { page_description = jPage.getString("description"); } catch(final Exception ignore) {}
					
					String image = null;
					
					try { image = jPage.getString("image"); } catch(final Exception err3) {}
					
					String alt_image = null;
					
					try { alt_image = jPage.getString("alt_image"); } catch(final Exception err4) {}
					
					// Each page becomes a Quad holding title, description, image and alt image in
					// that order, null when missing.
					Quad page = new Quad();
					
					page.first = page_title;
					page.second = page_description;
					page.third = image;
					page.fourth = alt_image;
										
					stat.tags.add(page);
				}
				
				ret.values.add(stat);
			}
		}
		catch(final JSONException err5)
		{
			// A JSONException anywhere, including a non-object section or page, is logged and the
			// whole result becomes null.
			LocationPrefs.checkLogMessage("parseTips Exception " + err5.getMessage());
			ret = null;
		}
		
		return ret;
	}
	
	public static SearchRequest parseRadioState(final String response) throws JSONException
	{
		// Reads tuner state: band and the two scan flags, the am and fm presets into start and
		// end, the rds texts into filter, the digital-broadcast details into settings and the
		// remaining digital block into sort.
		JsonFieldReader jRoot = new JsonFieldReader(response);
		
		SearchRequest ret = new SearchRequest();
		
		ret.responseCode = jRoot.readInt("response_code");
		
		ret.query = jRoot.readString("band");
		ret.exact = jRoot.readBoolean("auto_scan");
		ret.partial = jRoot.readBoolean("auto_preset");		
		
		JSONObject jAm = jRoot.readObject("am");
		
		int preset = 0;
		
		// If jAm is null, each read throws inside its own try, so preset, freq and tuned fall back
		// to 0, 0 and false.
		try { preset = jAm.getInt("preset"); } catch(final Exception err1) {}
		
		ret.start.major = preset;
		
		int freq = 0;
		
		try { freq = jAm.getInt("freq"); } catch(final Exception err2) {}
		
		ret.start.minor = freq;
		
		boolean tuned = false;
		
		try { tuned = jAm.getBoolean("tuned"); } catch(final Exception err12) {}
		
		ret.start.flag = tuned;
		
		JSONObject jFm = jRoot.readObject("fm");
		
		// The defaults are reset before the fm reads, so a value from the am block never carries
		// over into end.
		preset = 0;
		
		try { preset = jFm.getInt("preset"); } catch(final Exception err1) {}
		
		ret.end.major = preset;
		
		freq = 0;
		
		try { freq = jFm.getInt("freq"); } catch(final Exception err2) {}
		
		ret.end.minor = freq;
		
		tuned = false;
		
		try { tuned = jFm.getBoolean("tuned"); } catch(final Exception err12) {}
		
		ret.end.flag = tuned;
		
		String audio_mode = null;
		
		try { audio_mode = jFm.getString("audio_mode"); } catch(final Exception err10) {}
		
		ret.end.label = audio_mode;
		
		// The four rds strings go to filter's first to fourth fields, each null when missing.
		JSONObject jRds = jRoot.readObject("rds");
		
		String program_type = null;
		
		try { program_type = jRds.getString("program_type"); } catch(final Exception err) {}
		
		ret.filter.first = program_type;
		
		String program_service = null;
		
		try { program_service = jRds.getString("program_service"); } catch(final Exception err) {}
		
		ret.filter.second = program_service;
		
		String radio_text_a = null;
		
		try { radio_text_a = jRds.getString("radio_text_a"); } catch(final Exception err1) {}
		
		ret.filter.third = radio_text_a;
		
		String radio_text_b = null;
		
		try { radio_text_b = jRds.getString("radio_text_b"); } catch(final Exception err1) {}
		
		ret.filter.fourth = radio_text_b;
		
		// The digital block is read through a new reader, and its values go to settings fields
		// whose names differ from the keys, such as preset to id and dls to source.
		JsonFieldReader jDab = new JsonFieldReader(jRoot.readObject("dab"));
		
		ret.settings.id = jDab.readInt("preset");
		ret.settings.kind = jDab.readInt("id");
		ret.settings.title = jDab.readString("status");
		ret.settings.level = jDab.readInt("freq");
		ret.settings.artist = jDab.readString("category");
		ret.settings.album = jDab.readString("audio_mode");
		ret.settings.year = jDab.readInt("bit_rate");
		ret.settings.duration = jDab.readInt("quality");
		ret.settings.rating = jDab.readInt("tune_aid");
		ret.settings.explicit = jDab.readBoolean("off_air");
		ret.settings.shuffled = jDab.readBoolean("dab_plus");
		ret.settings.genre = jDab.readString("program_type");
		ret.settings.comment = jDab.readString("ch_label");
		ret.settings.lyrics = jDab.readString("service_label");
		ret.settings.source = jDab.readString("dls");
		ret.settings.path = jDab.readString("ensemble_label");
		ret.settings.width = jDab.readInt("initial_scan_progress");
		ret.settings.height = jDab.readInt("total_station_num");
		
		JsonFieldReader jHd = new JsonFieldReader(jRoot.readObject("hd_radio"));
		
		ret.sort.ascending = jHd.readBoolean("tuned");
		ret.sort.priority = jHd.readInt("program");
		jHd.readString("station");
		ret.sort.first = jHd.readString("category");
		ret.sort.second = jHd.readString("title");
		ret.sort.third = jHd.readString("artist");
		ret.sort.fourth = jHd.readString("album");
			
		// The program list numbers are appended to sort.codes in array order.
		JSONArray jProgramList = jHd.readArray("program_list");
		
		int nCount = jProgramList.length();
		
		for(int n = 0; n < nCount; n++)
			ret.sort.codes.add(jProgramList.getInt(n));
		
		return ret;
	}
	
	public static ServiceNameCache parsePresetList2(final String content) throws JSONException
	{
		// Each preset entry passes number, hd_program, band and text to addEntry, with 0 or null
		// defaults; func_list strings go to names.
		JSONObject jRoot = new JSONObject(content);
		
		ServiceNameCache ret = new ServiceNameCache();
		
		int response_code = 0;
		
		try { response_code = jRoot.getInt("response_code"); } catch(final Exception err1) {}
		
		ret.responseCode = response_code;
		
		JSONArray preset_info = null;
		
		try { preset_info = jRoot.getJSONArray("preset_info"); } catch(final Exception err2) { preset_info = new JSONArray(); }
		
		final int nCount = preset_info.length();
		
		for(int n = 0; n < nCount; n++)
		{
			JSONObject jInfo = preset_info.getJSONObject(n);

			String band = null;
			
			try { band = jInfo.getString("band"); } catch(final Exception err1) {}
			
			int number = 0;
			
			try { number = jInfo.getInt("number"); } catch(final Exception err2) {}
			
			int hd_program = 0;
			
			try { hd_program = jInfo.getInt("hd_program"); } catch(final Exception err2) {}
			
			String text = null;
			
			try { text = jInfo.getString("text"); } catch(final Exception err4) {}
			
			ret.addEntry(number, hd_program, band, text);
		}
		
		JSONArray names = null;

		try { names = jRoot.getJSONArray("func_list"); } catch(final Exception err17) { names = new JSONArray(); }
		
		if(names != null)
		{
			final int nEntries = names.length();
			
			for(int nEntry = 0; nEntry < nEntries; nEntry++)
			{
				String entry = names.getString(nEntry);
				
				ret.names.add(entry);
			}
		}
		
		return ret;
	}

	// Returns the shared empty list for no elements and a single-element list for one.
	@SuppressWarnings("unchecked")
	public static <T> List<T> simplifyList(final List<T> list)
	{
		// Lists of two or more are returned as the same object, so the caller gets back its own
		// list for those sizes and an immutable one for sizes 0 and 1.
		final int size = list.size();
		
		if(size == 0)
			return kotlin.collections.CollectionsKt.emptyList();	
		
		else if (size == 1)
			return singletonList2(list.get(0));
		
		return list;

	}
	
	public static Record3 parseUserInfo(String response) throws JSONException
	{
		
		// Takes status and the userid and email of the first data entry; with no data those two
		// keep the values Record3 starts with.
		Record3 ret = null;

		JSONObject jRoot = new JSONObject(response);
		
		ret = new Record3();
		
		String status = null;
		
		try { status = jRoot.getString("status"); } catch(final Exception err29) {}

		ret.first = status;
		
		JSONArray data = null;
		
		try { data = jRoot.getJSONArray("data"); } catch(Exception ignore) { data = new JSONArray(); }
		
		if(data != null)
		{
			final int nEntries = data.length();
			
			if(nEntries > 0)
			{
				JSONObject jData = data.getJSONObject(0);
				
				JsonFieldReader jReader = new JsonFieldReader(jData);
				
				ret.second = jReader.readString("userid");
				ret.third = jReader.readString("email");
				
				jReader.readString("created");
				
				jReader.readString("emailverified");
				jReader.readString("hasinitiative");
				jReader.readString("canemail");
			}
		}
		
		return ret;
	}

	public static AccountRegistry parseServiceList2(String content) throws JSONException
	{
		
		// Each service entry passes id, registered, login_status, username, type and
		// trial_time_left to addService in that order.
		AccountRegistry ret = null;

		JSONObject jRoot = new JSONObject(content);
		
		ret = new AccountRegistry();
		
		int response_code = 0;
		
		try { response_code = jRoot.getInt("response_code"); } catch(final Exception err) {}

		ret.responseCode = response_code;
		
		JSONArray service_list = null;
		
		try { service_list = jRoot.getJSONArray("service_list"); } catch(Exception ignore) { service_list = new JSONArray(); }
		
		final int nCount = service_list.length();
		
		for(int n = 0; n < nCount; n++)
		{
			JsonFieldReader jReader = new JsonFieldReader(service_list.getJSONObject(n));
		
			String service_id = jReader.readString("id");
			
			boolean isRegistered = jReader.readBoolean("registered");
					
			String service_login_status = jReader.readString("login_status");
			
			String service_username = jReader.readString("username");
			
			String type = jReader.readString("type");
			
			int trial_time_left = jReader.readInt("trial_time_left");
			
			ret.addService(service_id, isRegistered, service_login_status, service_username, type, trial_time_left);
		}
		
		
		return ret;
	}
	
	public static RegionInfo parseIpInfo(String response) throws JSONException
	{
		
		// Only country from the first data entry is kept; an empty data array leaves country
		// unset.
		RegionInfo ret = null;
		
		JSONObject jRoot = new JSONObject(response);
		
		ret = new RegionInfo();
		
		try { jRoot.getString("status"); } catch(final Exception err1) {}
		
		
		JSONArray data = null;
		
		try { data = jRoot.getJSONArray("data"); } catch(final Exception err2) { data = new JSONArray(); }
		
		if(data != null)
		{
			final int nEntries = data.length();
			
			if(nEntries > 0)
			{
				JSONObject jData = data.getJSONObject(0);
				
				try { jData.getString("ip"); } catch(final Exception err) {}
				
				String country = null;
				
				try { country = jData.getString("country"); } catch(final Exception err) {}
				
				ret.country = country;
			}
			
		}
		
		return ret;
	}

	public static AnalyticsSettings parseConfirmation(String response) throws JSONException
	{
		// confirmed and send_permission start false and stay false when missing or not boolean;
		// the response code defaults to 0.
		AnalyticsSettings ret = null;
		
		JSONObject jRoot = new JSONObject(response);
		
		ret = new AnalyticsSettings();
		ret.confirmed = false;
		ret.sendPermission = false;
		int response_code = 0;
		
		try { response_code = jRoot.getInt("response_code"); } catch(final Exception err2412) {}		
		
		ret.responseCode = response_code;
		
		boolean confirmed = false;
		
		try { confirmed = jRoot.getBoolean("confirmed"); } catch(final Exception err2412) {}
		
		ret.confirmed = confirmed;
		
		boolean send_permission = false;
		
		try { send_permission = jRoot.getBoolean("send_permission"); } catch(final Exception err2412) {}
		
		ret.sendPermission = send_permission;
		
		return ret;
	}
	
	public static DeviceListResponse parseDeviceList2(String response) throws JSONException
	{

		// Each data entry becomes a Device bound to the response with its status, regid, model
		// name, system id and serial number, each null when missing; a missing data array gives an
		// empty list.
		DeviceListResponse ret = null;

		JSONObject jRoot = new JSONObject(response);

		ret = new DeviceListResponse();
		ret.devices = new ArrayList<>();

		String status = null;

		try
		{
			status = jRoot.getString("status");
		}
		catch (Exception err1)
		{
		}

		ret.status = status;

		JSONArray data = null;

		try
		{
			data = jRoot.getJSONArray("data");
		}
		catch (Exception ignore)
		{
			data = new JSONArray();
		}

		int count = data.length();

		for (int n = 0; n < count; n++)
		{
			JSONObject entry = data.getJSONObject(n);

			String device_status = null;

			try
			{
				device_status = entry.getString("status");
			}
			catch (Exception err1)
			{
			}

			String device_regid = null;

			try
			{
				device_regid = entry.getString("regid");
			}
			catch (Exception err1)
			{
			}

			String device_modelname = null;

			try
			{
				device_modelname = entry.getString("modelname");
			}
			catch (Exception err1)
			{
			}

			String device_systemid = null;

			try
			{
				device_systemid = entry.getString("systemid");
			}
			catch (Exception err1)
			{
			}

			String serialnumber = null;

			try
			{
				serialnumber = entry.getString("serialnumber");
			}
			catch (Exception err1)
			{
			}

			ret.devices.add(new DeviceListResponse.Device(ret, device_status, device_regid, device_modelname, device_systemid, serialnumber));
		}

		return ret;
	}
}
