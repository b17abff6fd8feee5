package app.parser;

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
import app.model.RdsSnapshot;
import app.metadata.Mp4Metadata;
import app.json.JsonFieldReader;
import app.text.StringUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {
    public static volatile ClassLoader classLoader;

    public static volatile Thread thread;

    public static AlertDialogFragment dialog;

    /**
     * Parses an access point list. A missing response_code gives 0 and a missing ap_list gives an
     * empty list. A missing per-entry string is null and a missing number is 0. Malformed root
     * JSON throws.
     */
    public static AccessPointList parseWifiApList(String jsonString) throws JSONException {
        JSONObject jsonRoot = new JSONObject(jsonString);

        AccessPointList list = new AccessPointList();

        // 结果代码
        int responseCode = 0;
        try {
            responseCode = jsonRoot.getInt("response_code");
        } catch (Exception e) {
        }
        list.responseCode = responseCode;

        JSONArray jsonArray_ApList;
        try {
            jsonArray_ApList = jsonRoot.getJSONArray("ap_list");
        } catch (Exception e) {
            jsonArray_ApList = new JSONArray();
        }
        int apListSize = jsonArray_ApList.length();
        for (int i = 0; i < apListSize; i++) {
            // The element read is outside the per-field guards, so a non-object element aborts the
            // whole parse with JSONException.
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
            list.apList.add(ap);
        }

        // 检测到的 SSID 列表（隐藏）（可选）
        JSONArray jsonArray_StealthApList = null;
        try {
            jsonArray_StealthApList = jsonRoot.getJSONArray("stealth_ap_list");
        } catch (Exception e) {
        }
        // stealthApList stays null when the key is absent and becomes an empty list when the array
        // is empty. Callers can tell "not reported" from "none found".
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
     * Only the first element of data is read. When data is missing or empty, mcdId is not
     * assigned.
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
        // data is never null here because the catch substitutes an empty array. The length check
        // is what skips the read.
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
     * Collects three independent language lists. An absent section adds nothing to its list. A
     * JSONException from an unguarded read, such as the root parse, is logged and null is returned
     * instead of a partial result.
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
            return response;
        } catch (JSONException e) {
            LocationPrefs.checkLogMessage("parseAwsSupportLang Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Only id, nextUrl and the articles are stored on the result. Any JSONException is logged and
     * null is returned, discarding what was already built.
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
            for (int i = 0; i < articlesNum; i++) {
                JSONObject article = articles.getJSONObject(i);

                NewsArticle newsArticle = new NewsArticle();
                // Each article gets a fresh list. An article without langs is still added, with an
                // empty list.
                newsArticle.langs = new ArrayList<NewsLocalizedText>();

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

            return response;
        } catch (JSONException e) {
            LocationPrefs.checkLogMessage("parseWhatsNewUpdate Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * A missing updating flag gives false and a missing device_list gives no devices. A missing
     * per-device string is null and a missing deletable is false. Malformed root JSON throws to
     * the caller rather than returning null.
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
        try {
            updating = jsonRoot.getBoolean("updating");
        } catch (Exception e) {
            updating = false;
        }
        response.updating = updating;

        // 设备列表，若缺失则为空数组
        JSONArray jsonArray;
        try {
            jsonArray = jsonRoot.getJSONArray("device_list");
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }

        int deviceListSize = jsonArray.length();
        int i = 0;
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
     * There are no per-field guards here. Values for absent keys are whatever JsonFieldReader
     * returns.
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
     * A missing tx setting gives false and a missing connectivity type gives 0. Malformed root
     * JSON throws.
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
        bluetoothStatusResponse.bluetoothTxSetting = btTx;

        int connectivityType;
        try {
            connectivityType = jsonRoot.getInt("bluetooth_tx_connectivity_type");
        } catch (Exception e) {
            connectivityType = 0;
        }
        bluetoothStatusResponse.txConnectivityType = connectivityType;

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
            bluetoothStatusResponse.connected = connected;

            // 已连接接收机的名称
            String deviceName = null;
            try {
                deviceName = jsonDevice.getString("name");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.deviceName = deviceName;

            // 已连接接收机的设备类型
            String deviceType = null;
            try {
                deviceType = jsonDevice.getString("type");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.deviceType = deviceType;

            // 已连接接收机的 MAC 地址
            String mac = null;
            try {
                mac = jsonDevice.getString("address");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.deviceAddress = mac;

            // 连接接收机的 SCMS-T 支持
            Boolean scmt = null;
            try {
                scmt = jsonDevice.getBoolean("scms_support");
            } catch (Exception e) {
            }
            bluetoothStatusResponse.scmsSupport = scmt;
        }

        return bluetoothStatusResponse;
    }

    public static ChannelSettings parseMainStatus(String jsonString) throws JSONException {
        JsonFieldReader jsonParser = null;
        try {
            jsonParser = new JsonFieldReader(jsonString);
        } catch (JSONException e) {
            // 解析失败时，在 auro_3d 前补上缺少的逗号再试一次
            if (StringUtils.contains(jsonString, "}\"auro_3d\"")) {
                jsonString = StringUtils.replace(jsonString, "}\"auro_3d\"", "},\"auro_3d\"", false);
                jsonParser = new JsonFieldReader(jsonString);
            } else {
                // Any other parse failure is passed to the caller unchanged.
                throw e;
            }
        }

        ChannelSettings mainStatusResponse = new ChannelSettings();

        int responseCode = jsonParser.getInt("response_code");
        mainStatusResponse.responseCode = responseCode;

        String power = jsonParser.getString("power");
        mainStatusResponse.power = power;

        int sleep = jsonParser.getInt("sleep");
        mainStatusResponse.sleep = sleep;

        int volume = jsonParser.getInt("volume");
        mainStatusResponse.volume = volume;

        boolean mute = jsonParser.getBoolean("mute");
        mainStatusResponse.mute = mute;

        int maxVolume = jsonParser.getInt("max_volume");
        mainStatusResponse.maxVolume = maxVolume;

        String input = jsonParser.getString("input");
        mainStatusResponse.input = input;

        String soundProgram = jsonParser.getString("sound_program");
        mainStatusResponse.soundProgram = soundProgram;

        String surrDecoderType = jsonParser.getString("surr_decoder_type");
        mainStatusResponse.surrDecoderType = surrDecoderType;

        boolean surround3d = jsonParser.getBoolean("surround_3d");
        mainStatusResponse.surround3d = surround3d;

        boolean surroundAi = jsonParser.getBoolean("surround_ai");
        mainStatusResponse.surroundAi = surroundAi;

        boolean pureDirect = jsonParser.getBoolean("pure_direct");
        mainStatusResponse.pureDirect = pureDirect;

        boolean direct = jsonParser.getBoolean("direct");
        mainStatusResponse.direct = direct;

        boolean enhancer = jsonParser.getBoolean("enhancer");
        mainStatusResponse.enhancer = enhancer;

        int dialogueLevel = jsonParser.getInt("dialogue_level");
        mainStatusResponse.dialogueLevel = dialogueLevel;

        int dtsDialogueControl = jsonParser.getInt("dts_dialogue_control");
        mainStatusResponse.dtsDialogueControl = dtsDialogueControl;

        int dialogueLift = jsonParser.getInt("dialogue_lift");
        mainStatusResponse.dialogueLift = dialogueLift;

        int balance = jsonParser.getInt("balance");
        mainStatusResponse.balance = balance;

        boolean clear_voice = jsonParser.getBoolean("clear_voice");
        mainStatusResponse.clearVoice = clear_voice;

        int subwoofer_volume = jsonParser.getInt("subwoofer_volume");
        mainStatusResponse.subwooferVolume = subwoofer_volume;

        boolean bass_extension = jsonParser.getBoolean("bass_extension");
        mainStatusResponse.bassExtension = bass_extension;

        String link_control = jsonParser.getString("link_control");
        mainStatusResponse.linkControl = link_control;

        String linkAudioDelay = jsonParser.getString("link_audio_delay");
        mainStatusResponse.linkAudioDelay = linkAudioDelay;

        String linkAudioQuality = jsonParser.getString("link_audio_quality");
        mainStatusResponse.linkAudioQuality = linkAudioQuality;

        boolean extra_bass = jsonParser.getBoolean("extra_bass");
        mainStatusResponse.extraBass = extra_bass;

        boolean adaptiveDrc = jsonParser.getBoolean("adaptive_drc");
        mainStatusResponse.adaptiveDrc = adaptiveDrc;

        boolean partyEnable = jsonParser.getBoolean("party_enable");
        mainStatusResponse.partyEnable = partyEnable;

        boolean contentsDisplay = jsonParser.getBoolean("contents_display");
        mainStatusResponse.contentsDisplay = contentsDisplay;

        // The field is assigned only when a value is present, so an absent key leaves the model's
        // own default in place.
        if (jsonParser.getNullableBoolean("distribution_enable") != null) {
            Boolean distributionEnable = jsonParser.getNullableBoolean("distribution_enable");
            mainStatusResponse.distributionEnable = distributionEnable;
        }

        // Same rule as above: disable_flags keeps the model default when absent and is narrowed to
        // int when present.
        if (jsonParser.getNullableInteger("disable_flags") != null) {
            Number number = jsonParser.getNullableInteger("disable_flags");
            mainStatusResponse.disableFlags = number.intValue();
        }

        // Nested objects are optional. When one is absent its fields stay untouched. When it is
        // present but a key is missing, that field is set to null or 0.
        JSONObject toneControl = jsonParser.getJSONObject("tone_control");
        if (toneControl != null) {
            String toneControlMode = null;
            try {
                toneControlMode = toneControl.getString("mode");
            } catch (Exception e) {
            }
            mainStatusResponse.toneMode = toneControlMode;

            int toneControlBass = 0;
            try {
                toneControlBass = toneControl.getInt("bass");
            } catch (Exception e) {
            }
            mainStatusResponse.toneBass = toneControlBass;

            int toneControlTreble = 0;
            try {
                toneControlTreble = toneControl.getInt("treble");
            } catch (Exception e) {
            }
            mainStatusResponse.toneTreble = toneControlTreble;
        }

        JSONObject equalizer = jsonParser.getJSONObject("equalizer");
        if (equalizer != null) {
            String equalizerMode = null;
            try {
                equalizerMode = equalizer.getString("mode");
            } catch (Exception e) {
            }
            mainStatusResponse.equalizerMode = equalizerMode;

            int equalizerLow = 0;
            try {
                equalizerLow = equalizer.getInt("low");
            } catch (Exception e) {
            }
            mainStatusResponse.equalizerLow = equalizerLow;

            int equalizerMid = 0;
            try {
                equalizerMid = equalizer.getInt("mid");
            } catch (Exception e) {
            }
            mainStatusResponse.equalizerMid = equalizerMid;

            int equalizerHigh = 0;
            try {
                equalizerHigh = equalizer.getInt("high");
            } catch (Exception e) {
            }
            mainStatusResponse.equalizerHigh = equalizerHigh;
        }

        JSONObject jsonBluetoothTx = jsonParser.getJSONObject("bluetooth_tx");
        if (jsonBluetoothTx != null) {
            // Boxed so that an absent or non-boolean audio_out stays null, which is distinct from
            // false.
            Boolean audioOut = null;
            try {
                audioOut = jsonBluetoothTx.getBoolean("audio_out");
            } catch (Exception e) {
            }
            mainStatusResponse.audioOut = audioOut;

            String restriction = null;
            try {
                restriction = jsonBluetoothTx.getString("restriction");
            } catch (Exception e) {
            }
            mainStatusResponse.restriction = restriction;
        }

        JSONObject auro3D = jsonParser.getJSONObject("auro_3d");
        if (auro3D != null) {
            String listeningMode = null;
            try {
                listeningMode = auro3D.getString("listening_mode");
            } catch (Exception e) {
            }
            mainStatusResponse.listeningMode = listeningMode;

            String preset = null;
            try {
                preset = auro3D.getString("auro_matic_preset");
            } catch (Exception e) {
            }
            mainStatusResponse.auroMaticPreset = preset;

            int strength = 0;
            try {
                strength = auro3D.getInt("auro_matic_strength");
            } catch (Exception e) {
            }
            mainStatusResponse.auroMaticStrength = strength;
        }

        return mainStatusResponse;
    }

    /**
     * Every field is read straight through JsonFieldReader, so absent keys take that reader's
     * values.
     */
    public static RdsSnapshot parsePlaybackStatus(String jsonString) throws JSONException {
        JsonFieldReader jsonParser = new JsonFieldReader(jsonString);

        RdsSnapshot response = new RdsSnapshot();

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
        // Works on a duplicate, which shares content with the caller's buffer but has its own
        // position and byte order. The caller's buffer is left untouched. Offsets read later are
        // used as absolute indices into the buffer, so reading is expected to start at position 0.
        ByteBuffer duplicated = mapped.duplicate();
        // The header and the entry table are read big-endian. The order is set explicitly so the
        // result does not depend on the mapped buffer's order.
        duplicated.order(ByteOrder.BIG_ENDIAN);

        // Skip the first header field
        ((Buffer) duplicated).position(duplicated.position() + 4);

        // Masked to read the count as unsigned 16-bit, so 0x8000 and above do not turn negative.
        // Counts over 100 are rejected before the loop. For example, bytes FF FF give 65535 and
        // fail here.
        int boxes = duplicated.getShort() & 0xffff;
        if (boxes > 100)
            throw new IOException("Cannot read metadata.");

        // Skip the rest of the header
        ((Buffer) duplicated).position(duplicated.position() + 6);

        long offset = -1;
        // The header takes 4 + 2 + 6 = 12 bytes and each entry takes 16, so entry i starts at 12 +
        // 16 * i.
        for (int i = 0; i < boxes; i++) {
            // Each entry: tag, skipped field, offset, skipped field
            int name = duplicated.getInt();
            ((Buffer) duplicated).position(duplicated.position() + 4);
            // Masked to an unsigned 32-bit value. 0xFFFFFFFF becomes 4294967295, not -1, so a
            // stored offset never collides with the -1 "not found" marker.
            offset = duplicated.getInt() & 0xFFFFFFFFL;
            ((Buffer) duplicated).position(duplicated.position() + 4);
            // Stops at the first entry with this tag, leaving offset holding that entry's value.
            if (1835365473 == name)
                break;
            // Reset so that offset is still -1 after the loop when no entry matched. This includes
            // a count of 0.
            offset = -1;
        }
        if (offset != -1) {
            // Moving by the gap places the position at the absolute offset of the matched block.
            // For offsets in int range this is the same as position((int) offset). A target
            // outside 0..limit makes Buffer.position throw IllegalArgumentException, not
            // IOException.
            int gap = (int)(offset - duplicated.position());
            ((Buffer) duplicated).position(duplicated.position() + gap);
            // Skip the block header before the entry count
            ((Buffer) duplicated).position(duplicated.position() + 12);
            // The count is unsigned 32-bit and the counter is a long, so counts above
            // Integer.MAX_VALUE do not overflow it. A non-matching entry takes 12 bytes: a 4-byte
            // tag, then 8 bytes skipped at the end of the loop body.
            for (long j = 0, n = duplicated.getInt() & 0xFFFFFFFFL; j < n; j++) {
                long skip = 0;
                int name = duplicated.getInt();
                if (1164798569 == name || 1701669481 == name) {
                    // This value is relative to the start of the block. For example, a block at
                    // 512 with value 64 puts the position at 576.
                    skip = duplicated.getInt() & 0xFFFFFFFFL;
                    ((Buffer) duplicated).position((int)(skip + offset));
                    Mp4Metadata metadata = new Mp4Metadata();
                    // Everything from here on is little-endian. The order change stays on the
                    // buffer handed out in metadata.buffer, so later reads through it are also
                    // little-endian.
                    duplicated.order(ByteOrder.LITTLE_ENDIAN);
                    // The absolute get leaves the position unchanged. p is the position plus the
                    // signed int stored there. For example, position 576 holding 16 gives p = 592.
                    int p = duplicated.getInt(duplicated.position()) + duplicated.position();
                    metadata.buffer = duplicated;
                    metadata.dataPosition = p;
                    // The table start is p minus the signed int stored at p. For example, 8 at 592
                    // gives 584, and a negative value puts the table after p.
                    metadata.tableStart = p - duplicated.getInt(p);
                    // Read as a signed 16-bit value, so stored sizes of 0x8000 and above come out
                    // negative.
                    metadata.tableSize = duplicated.getShort(metadata.tableStart);
                    return metadata;
                }
                // Skip the offset and the following field
                ((Buffer) duplicated).position(duplicated.position() + 8);
            }
        }
        // Reached when no entry in the top table has the tag, or the block holds no entry with
        // either tag. Empty tables also end here.
        throw new IOException("Cannot read metadata.");
    }

}
