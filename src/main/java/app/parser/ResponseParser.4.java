package app.parser;

import androidx.appcompat.widget.w_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jsonutil.JsonFieldReader;
import app.model.BeamConfig;
import app.model.CategoryStore;
import app.model.DeviceInfo;
import model.RangeStep;
import app.model.ServiceRegistry;
import app.model.ZoneInfo;
import app.settings.Helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract so it cannot be instantiated, and holds only the static parse.
 */
public abstract class ResponseParser {

    /**
     * Builds a DeviceInfo from the response text. Reads done straight on a JSONObject outside a
     * try throw JSONException out of this method, so a bad required field aborts the whole parse.
     * Reads wrapped in try fall back to false, 0, null or an empty array instead.
     */
    public static DeviceInfo parse(String json) throws JSONException {
        JsonFieldReader reader = new JsonFieldReader(json);
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.responseCode = reader.getInt("response_code");

        JsonFieldReader systemReader = new JsonFieldReader(reader.getObject("system"));
        deviceInfo.zoneNum = systemReader.getInt("zone_num");
        JSONArray funcList = systemReader.getArray("func_list");
        // func_list and input_list get no null check, unlike ymap_list below, so the system object
        // is expected to carry them.
        int funcCount = funcList.length();
        for (int i = 0; i < funcCount; i++) {
            String func = funcList.getString(i);
            deviceInfo.funcList.add(func);
        }
        JSONArray inputList = systemReader.getArray("input_list");
        int inputCount = inputList.length();
        // Every input field is optional. A missing or mistyped key leaves id and play_info_type
        // null and the three flags false, and the input is still added.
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
            deviceInfo.addInput(id, distributionEnable, renameEnable, accountEnable, playInfoType);
        }
        JSONArray systemRangeSteps = systemReader.getArray("range_step");
        int systemRangeStepCount = systemRangeSteps.length();
        for (int i = 0; i < systemRangeStepCount; i++) {
            // System range steps need all four keys, and a missing one throws JSONException out of
            // parse.
            JSONObject rangeStep = systemRangeSteps.getJSONObject(i);
            String id = rangeStep.getString("id");
            int min = rangeStep.getInt("min");
            int max = rangeStep.getInt("max");
            int step = rangeStep.getInt("step");
            deviceInfo.rangeSteps.put(id, new RangeStep(min, max, step));
        }
        JSONObject bluetooth = systemReader.getObject("bluetooth");
        // When the bluetooth object exists but lacks a value, that value becomes false or 0.
        // Without a bluetooth object, both DeviceInfo fields keep whatever they held.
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
        JSONObject speaker = systemReader.getObject("speaker_settings");
        if (speaker != null) {
            // The speaker object is turned back into text and read through a fresh
            // JsonFieldReader, as zones are below.
            JsonFieldReader speakerReader = new JsonFieldReader(speaker.toString());
            BeamConfig beamConfig = new BeamConfig();
            beamConfig.type = speakerReader.getString("type");
            if (speakerReader.getObject("common") != null) {
                JSONObject commonObject = speakerReader.getObject("common");
                JsonFieldReader commonReader = new JsonFieldReader(commonObject);
                int attribute = commonReader.getInt("attribute");
                w_2 channel = new w_2(beamConfig, attribute);
                // Unlike the per-channel blocks below, common's attribute and range_step get no
                // default or null check of their own.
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
                        // An entry without an id is stored under the null key, which HashMap
                        // allows. A later entry with the same id, null included, replaces the
                        // earlier size list.
                        String id = null;
                        try {
                            id = speakerSize.getString("id");
                        } catch (Exception ignored) {
                        }
                        ArrayList sizes = new ArrayList();
                        // A missing size_list leaves this empty array, so the id maps to an empty
                        // list.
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
            // In each per-channel block, attribute falls back to 0 and range_step to an empty
            // array. Each range_step entry that is present must still carry id, min, max and step,
            // or the parse throws.
            if (speakerReader.getObject("front_l") != null) {
                JSONObject channelObject = speakerReader.getObject("front_l");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                w_2 channel = new w_2(beamConfig, attribute);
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
                w_2 channel = new w_2(beamConfig, attribute);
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
                w_2 channel = new w_2(beamConfig, attribute);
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
                w_2 channel = new w_2(beamConfig, attribute);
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
                w_2 channel = new w_2(beamConfig, attribute);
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
                JSONObject channelObject = speakerReader.getObject("surr_back_l");
                try {
                    channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                // This map is local and dropped when the block ends, yet every entry is still read
                // with throwing getters. One range_step entry here that lacks id, min, max or step
                // therefore makes the whole parse fail, even though nothing from this channel is
                // kept.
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
                }
            }
            // Although these blocks follow the dropped surround-back and presence channels,
            // height_l and height_r are stored on the BeamConfig.
            if (speakerReader.getObject("height_l") != null) {
                JSONObject channelObject = speakerReader.getObject("height_l");
                int attribute = 0;
                try {
                    attribute = channelObject.getInt("attribute");
                } catch (Exception ignored) {
                }
                w_2 channel = new w_2(beamConfig, attribute);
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
                w_2 channel = new w_2(beamConfig, attribute);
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
                w_2 channel = new w_2(beamConfig, attribute);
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
            // Like the surround-back and presence channels, swfr_1 and swfr_2 are parsed only to
            // be dropped, while swfr above is stored.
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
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
                    rangeSteps.put(id, new RangeStep(min, max, step));
                }
            }
            // speakerSettings is set only when speaker_settings exists. Channel fields whose
            // objects are absent stay unset on the BeamConfig.
            deviceInfo.speakerSettings = beamConfig;
        }
        JSONArray zoneList = reader.getArray("zone");
        int zoneCount = zoneList.length();
        for (int zoneIndex = 0; zoneIndex < zoneCount; zoneIndex++) {
            // Each zone's response_code, id, zone_b, range_step and unguarded lists are read with
            // no default of their own, so every zone object is expected to carry them.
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
            JSONArray surrDecoderTypeList = zoneReader.getArray("surr_decoder_type_list");
            // These three lists are optional and are skipped when absent or empty. The other zone
            // lists below are read unconditionally.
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
            JSONArray zoneRangeSteps = zoneReader.getArray("range_step");
            int zoneRangeStepCount = zoneRangeSteps.length();
            for (int j = 0; j < zoneRangeStepCount; j++) {
                JSONObject rangeStep = zoneRangeSteps.getJSONObject(j);
                String id = rangeStep.getString("id");
                int min = rangeStep.getInt("min");
                int max = rangeStep.getInt("max");
                int step = rangeStep.getInt("step");
                // addRangeStep takes the id last, unlike the map puts used for system range steps.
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
            zoneInfo.sceneNum = zoneReader.getInt("scene_num");
            deviceInfo.zones.add(zoneInfo);
        }
        JSONObject tuner = reader.getObject("tuner");
        if (tuner != null) {
            // Parsing the text again gives a separate JSONObject, so the tuner section is read
            // from its own tree.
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
                output.addFunc(tunerFuncList.getString(i));
            }
            JSONArray tunerRangeSteps = new JSONArray();
            try {
                tunerRangeSteps = tunerObject.getJSONArray("range_step");
            } catch (Exception ignored) {
            }
            int tunerRangeStepCount = tunerRangeSteps.length();
            for (int i = 0; i < tunerRangeStepCount; i++) {
                JSONObject rangeStep = tunerRangeSteps.getJSONObject(i);
                // Tuner range steps tolerate missing fields one by one, so an entry with only id
                // and max is added as (0, max, 0, id). System and zone range steps instead throw
                // on any missing field.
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
                output.addRangeStep(min, max, step, id);
            }
            // With no preset object, tunerPreset stays null. The next two reads then throw
            // NullPointerException inside their try blocks, and setPreset receives 0 and null.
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
            output.setPreset(presetNum, presetType);
            deviceInfo.tuner = output;
        }
        JSONObject netusb = reader.getObject("netusb");
        // netusb is used without a null check, unlike tuner, distribution and clock.
        JsonFieldReader netusbReader = new JsonFieldReader(netusb);
        JSONObject netusbPreset = netusbReader.getObject("preset");
        if (netusbPreset != null) {
            // The number is read and discarded. Its only effect is that a preset object without an
            // integer num makes parse throw JSONException.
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
            // As with the preset num, the value is discarded, but a recent_info without an integer
            // num aborts the parse.
            recentInfo.getInt("num");
        }
        JSONObject playQueue = netusbReader.getObject("play_queue");
        if (playQueue != null) {
            // The value is discarded, but play_queue must still carry an integer size or the parse
            // throws.
            playQueue.getInt("size");
        }
        JSONObject mcPlaylist = netusbReader.getObject("mc_playlist");
        if (mcPlaylist != null) {
            // size is only checked and num is kept. Both must be integers, or the parse fails.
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
        deviceInfo.netRadioType = netusbReader.getString("net_radio_type");
        deviceInfo.bralavioVersion = netusbReader.getString("bralavio_fver");
        JSONObject siriusxm = netusbReader.getObject("siriusxm");
        if (siriusxm != null) {
            // Each of these service objects, when present, must hold the key shown. Otherwise
            // getString or getBoolean throws and the parse is aborted.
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
            // A missing or non-numeric version defaults to 1.0. The value is narrowed to float, so
            // 1.5 stays 1.5f, while a value with more digits than a float holds is rounded.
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
            // A distribution object without compatible_client, or with an empty one, ends with the
            // single entry 1, so the list is never empty here. Entries are read with getInt
            // outside a try, so a non-numeric entry aborts the parse.
            if (deviceInfo.compatibleClients.size() == 0) {
                deviceInfo.compatibleClients.add(1);
            }
            // A missing or non-integer client_max falls back to 9.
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
            if (mcSurround != null) {
                // Unlike the distribution version above, a missing mc_surround version defaults to
                // 0.0.
                double mcSurroundVersion = 0.0d;
                try {
                    mcSurroundVersion = mcSurround.getDouble("version");
                } catch (Exception ignored) {
                }
                deviceInfo.mcSurroundVersion = (float) mcSurroundVersion;
                // func_list is fetched twice. If it is missing, the list stays empty and nothing
                // is added.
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
                if (mcSpeakerSettings != null) {
                    // The mc_speaker_settings object is passed on as JSON text, not as the object.
                    deviceInfo.mcSpeakerSettings = parseParameterRanges(mcSpeakerSettings.toString());
                }
            }
        }
        JSONObject clock = reader.getObject("clock");
        if (clock != null) {
            JsonFieldReader clockReader = new JsonFieldReader(clock.toString());
            CategoryStore output2 = new CategoryStore();
            output2.responseCode = clockReader.getInt("response_code");
            JSONArray clockFuncList = clockReader.getArray("func_list");
            int clockFuncCount = clockFuncList.length();
            for (int i = 0; i < clockFuncCount; i++) {
                String func = clockFuncList.getString(i);
                output2.funcList.add(func);
            }
            JSONArray clockRangeSteps = clockReader.getArray("range_step");
            int clockRangeStepCount = clockRangeSteps.length();
            for (int i = 0; i < clockRangeStepCount; i++) {
                JSONObject rangeStep = clockRangeSteps.getJSONObject(i);
                // Clock range steps are read as tolerantly as the tuner's: a missing id, min, max
                // or step becomes null or 0 instead of aborting.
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
                output2.rangeSteps.put(id, new RangeStep(min, max, step));
            }
            // Discarded, like multi_alarm_num below. The key must still be present as an integer
            // or the parse throws.
            clockReader.getInt("alarm_fade_type_num");
            JSONArray alarmModeList = clockReader.getArray("alarm_mode_list");
            int alarmModeCount = alarmModeList.length();
            for (int i = 0; i < alarmModeCount; i++) {
                String alarmMode = alarmModeList.getString(i);
                output2.alarmModeList.add(alarmMode);
            }
            JSONArray alarmInputList = clockReader.getArray("alarm_input_list");
            int alarmInputCount = alarmInputList.length();
            for (int i = 0; i < alarmInputCount; i++) {
                String alarmInput = alarmInputList.getString(i);
                output2.alarmInputList.add(alarmInput);
            }
            JSONArray alarmPresetList = clockReader.getArray("alarm_preset_list");
            int alarmPresetCount = alarmPresetList.length();
            for (int i = 0; i < alarmPresetCount; i++) {
                String alarmPreset = alarmPresetList.getString(i);
                output2.alarmPresetList.add(alarmPreset);
            }
            clockReader.getInt("multi_alarm_num");
            deviceInfo.clock = output2;
        }
        JSONObject ccs = reader.getObject("ccs");
        if (ccs != null) {
            boolean ccsSupported = false;
            try {
                ccsSupported = ccs.getBoolean("supported");
            } catch (Exception ignored) {
            }
            // ccs defaults to false when the object exists without a boolean supported.
            deviceInfo.ccsSupported = ccsSupported;
        }
        JSONObject cd = reader.getObject("cd");
        if (cd != null) {
            JSONArray cdFuncList = new JSONArray();
            try {
                cdFuncList = cd.getJSONArray("func_list");
            } catch (Exception ignored) {
            }
            // A cd object without func_list adds nothing to cdFuncList.
            int cdFuncCount = cdFuncList.length();
            for (int i = 0; i < cdFuncCount; i = Helpers.addStringAndAdvance(cdFuncList, i, deviceInfo.cdFuncList, i, 1)) {
            }
        }
        // Each call builds a new DeviceInfo, and no state is kept between calls.
        return deviceInfo;
    }

}
