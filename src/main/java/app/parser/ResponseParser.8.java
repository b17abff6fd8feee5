package app.parser;
import java.util.ArrayList;
import app.model.BeamValues;
import app.model.BeamParams;
import model.StereoPairInfo;
import app.model.ServiceEntry;
import app.model.ServiceList;
import app.model.SpeakerItem;
import app.model.ServiceIndex;

import json.JsonFieldReader;

import androidx.datastore.preferences.protobuf.e_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP レスポンスのJSONパースを一元管理する共通クラス。
 */
public abstract class ResponseParser {

    // =========================================================================
    // スピーカー設定 → BeamParams
    // =========================================================================

    /**
     * スピーカー設定の生JSON文字列を BeamParams にパースする。
     */
    public static BeamParams parseSpeakerConfig(String json) throws JSONException {
        // Every block below is optional. A block missing from the JSON leaves its BeamParams field
        // as the constructor left it, so callers must not assume any speaker field is set.
        JsonFieldReader r = new JsonFieldReader(json);
        BeamParams params = new BeamParams();
        params.responseCode = r.getInt("response_code");

        // common ブロック
        if (r.getJsonObject("common") != null) {
            JSONObject common = r.getJsonObject("common");
            JsonFieldReader cr = new JsonFieldReader(common);
            params.attribute = cr.getInt("attribute");
            params.targetAngle = cr.getInt("target_angle");

            // Each ysp_position key is read on its own and falls back to null or 0 when missing or
            // of the wrong type. A partial block still yields a BeamValues, and a bad field never
            // aborts the parse.
            if (cr.getJsonObject("ysp_position") != null) {
                JSONObject y = cr.getJsonObject("ysp_position");
                String pos_mode = null;
                try { pos_mode = y.getString("mode"); } catch (Exception e) {}
                int pos_width = 0;
                try { pos_width = y.getInt("width"); } catch (Exception e) {}
                int pos_length = 0;
                try { pos_length = y.getInt("length"); } catch (Exception e) {}
                // pos_group holds the "position" key and pos_height holds the "distance" key. Each
                // value lands in the BeamValues field named after its key, not after the local
                // variable.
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

            // When the subwoofer block is present, both fields are always assigned: a missing
            // enable becomes false and a missing crossover becomes 0. Stale values on params are
            // never kept.
            if (cr.getJsonObject("subwoofer") != null) {
                JSONObject sub = cr.getJsonObject("subwoofer");
                boolean cfg_w_enable = false;
                try { cfg_w_enable = sub.getBoolean("enable"); } catch (Exception e) {}
                params.subwooferEnabled = cfg_w_enable;
                int cfg_w_crossover = 0;
                try { cfg_w_crossover = sub.getInt("crossover"); } catch (Exception e) {}
                params.subwooferCrossover = cfg_w_crossover;
            }

            // The null check means equalizer is only written when the key holds a boolean.
            // Otherwise params.equalizer keeps its prior value instead of being forced to false.
            if (cr.getBooleanOrNull("equalizer") != null) {
                params.equalizer = cr.getBoolean("equalizer");
            }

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

        // Every speaker block follows the same pattern: the five fields are read in key order and
        // passed to the constructor with params first. Keep that argument order when adding a
        // block.
        if (r.getJsonObject("front_l") != null) {
            JSONObject fl = r.getJsonObject("front_l");
            JsonFieldReader fr = new JsonFieldReader(fl);
            int cfg_fl_attribute = fr.getInt("attribute");
            int cfg_fl_level = fr.getInt("level");
            boolean cfg_fl_test_tone = fr.getBoolean("test_tone");
            int cfg_fl_h_angle = fr.getInt("h_angle");
            int cfg_fl_v_angle = fr.getInt("v_angle");
            e_2 sp = new e_2(params, cfg_fl_attribute, cfg_fl_level, cfg_fl_test_tone, cfg_fl_h_angle, cfg_fl_v_angle);
            // The distance key is optional. When it is absent, the field keeps whatever the
            // constructor set, so 0 here cannot be told apart from "not sent".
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
            e_2 sp = new e_2(params, cfg_fr_attribute, cfg_fr_level, cfg_fr_test_tone, cfg_fr_h_angle, cfg_fr_v_angle);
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
            e_2 sp = new e_2(params, cfg_c_attribute, cfg_c_level, cfg_c_test_tone, cfg_c_h_angle, cfg_c_v_angle);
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
            e_2 sp = new e_2(params, cfg_sl_attribute, cfg_sl_level, cfg_sl_test_tone, cfg_sl_h_angle, cfg_sl_v_angle);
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
            e_2 sp = new e_2(params, cfg_sr_attribute, cfg_sr_level, cfg_sr_test_tone, cfg_sr_h_angle, cfg_sr_v_angle);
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
            e_2 sp = new e_2(params, cfg_fpl_attribute, cfg_fpl_level, cfg_fpl_test_tone, cfg_fpl_h_angle, cfg_fpl_v_angle);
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
            e_2 sp = new e_2(params, cfg_fpr_attribute, cfg_fpr_level, cfg_fpr_test_tone, cfg_fpr_h_angle, cfg_fpr_v_angle);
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
            e_2 sp = new e_2(params, cfg_hl_attribute, cfg_hl_level, cfg_hl_test_tone, cfg_hl_h_angle, cfg_hl_v_angle);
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
            e_2 sp = new e_2(params, cfg_hr_attribute, cfg_hr_level, cfg_hr_test_tone, cfg_hr_h_angle, cfg_hr_v_angle);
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
            e_2 sp = new e_2(params, cfg_sw_attribute, cfg_sw_level, cfg_sw_test_tone, cfg_sw_h_angle, cfg_sw_v_angle);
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
            e_2 sp = new e_2(params, cfg_sw1_attribute, cfg_sw1_level, cfg_sw1_test_tone, cfg_sw1_h_angle, cfg_sw1_v_angle);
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
            e_2 sp = new e_2(params, cfg_sw2_attribute, cfg_sw2_level, cfg_sw2_test_tone, cfg_sw2_h_angle, cfg_sw2_v_angle);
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
        // Malformed JSON throws JSONException here, and that is the only failure that leaves this
        // method. Every field below is read inside its own catch.
        JSONObject jsonObj = new JSONObject(json);
        StereoPairInfo info = new StereoPairInfo();
        // The explicit defaults are what a caller sees for any key that is missing, null or of the
        // wrong type. A caller cannot tell a default from a real value of 0, false or null.
        info.responseCode = 0;
        info.status = null;
        info.alive = false;
        info.ipAddress = null;
        info.macAddress = null;

        try { info.responseCode = jsonObj.getInt("response_code"); } catch (Exception ignored) {}
        try { info.status = jsonObj.getString("status"); } catch (Exception ignored) {}

        JSONObject pairInfo = null;
        // When pair_info is missing or not an object, alive, ipAddress and macAddress keep the
        // defaults set above.
        try { pairInfo = jsonObj.getJSONObject("pair_info"); } catch (Exception ignored) {}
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
        // As with pair status, only malformed top-level JSON throws. A missing response_code
        // leaves 0.
        JSONObject jsonObj = new JSONObject(json);
        ServiceList serviceList = new ServiceList();
        serviceList.responseCode = 0;
        // services is created before parsing, so the returned list is never null. When the array
        // is missing or empty, the list is empty.
        serviceList.services = new ArrayList<>();

        try { serviceList.responseCode = jsonObj.getInt("response_code"); } catch (Exception ignored) {}

        JSONArray servicesArray = null;
        try { servicesArray = jsonObj.getJSONArray("services"); } catch (Exception ignored) {}
        // Substituting an empty array lets the loop run zero times instead of needing a null
        // branch.
        if (servicesArray == null) { servicesArray = new JSONArray(); }
        int length = servicesArray.length();
        for (int i = 0; i < length; i++) {
            // This call has no catch. An element that is not a JSON object throws JSONException,
            // and the whole list is lost rather than that entry being skipped.
            JSONObject serviceObj = servicesArray.getJSONObject(i);
            String input = null;
            try { input = serviceObj.getString("input"); } catch (Exception ignored) {}
            boolean confirmed = false;
            try { confirmed = serviceObj.getBoolean("confirmed"); } catch (Exception ignored) {}
            boolean use_service = false;
            try { use_service = serviceObj.getBoolean("use_service"); } catch (Exception ignored) {}
            // Entries are appended in array order with no de-duplication, so two services with the
            // same input both appear.
            ServiceEntry entry = new ServiceEntry();
            entry.input = input;
            entry.confirmed = confirmed;
            entry.useService = use_service;
            serviceList.services.add(entry);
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
        // Zones and inputs are parsed from independent arrays. If either is missing, that part is
        // treated as empty and the other is still read.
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
            // As in parseServiceList, a non-object element aborts the whole parse with
            // JSONException.
            JSONObject zoneObj = zoneArray.getJSONObject(i);
            String zid = null;
            try { zid = zoneObj.getString("id"); } catch (Exception ignored) {}
            int ztag = 0;
            try { ztag = zoneObj.getInt("tag"); } catch (Exception ignored) {}
            int zdtag = 0;
            try { zdtag = zoneObj.getInt("default_tag"); } catch (Exception ignored) {}
            // addEntry takes tag, then default_tag, then id. This differs from the SpeakerItem
            // constructor below, which takes id first, so keep the two orders distinct.
            serviceIndex.addEntry(ztag, zdtag, zid);
        }

        // input_list
        JSONArray inputArray = null;
        try { inputArray = jsonObj.getJSONArray("input_list"); } catch (Exception ignored) {}
        if (inputArray == null) { inputArray = new JSONArray(); }
        int ilen = inputArray.length();
        for (int i = 0; i < ilen; i++) {
            // A non-object element in input_list aborts the parse here as well, even after all
            // zones were added.
            JSONObject inputObj = inputArray.getJSONObject(i);
            String iid = null;
            try { iid = inputObj.getString("id"); } catch (Exception ignored) {}
            int itag = 0;
            try { itag = inputObj.getInt("tag"); } catch (Exception ignored) {}
            int idtag = 0;
            try { idtag = inputObj.getInt("default_tag"); } catch (Exception ignored) {}
            // Inputs go straight into serviceEntries in array order. Missing keys give a null id
            // and tags of 0.
            serviceIndex.serviceEntries.add(new SpeakerItem(iid, itag, idtag));
        }

        return serviceIndex;
    }
}
