package app.parser;

import app.data.AckResponse;
import app.json.JsonFieldReader;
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
import app.settings.Helpers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers that turn device response JSON into model objects. Some fields are read through
 * JsonFieldReader and others directly with a per-field fallback, so how strictly a missing field
 * is treated differs between methods and fields.
 */
public abstract class ResponseParser {

    /**
     * Every field except party_mode is read through JsonFieldReader, so its handling of missing or
     * mistyped keys decides the result for them.
     */
    public static SpeakerAbState parseBasicSettings(String jsonString) throws JSONException {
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
        try {
            // party_mode is read from the underlying JSONObject, and any failure becomes false: a
            // missing key, a non-boolean value, or reader.json not being a JSONObject.
            partyMode = ((JSONObject) reader.json).getBoolean("party_mode");
        } catch (Exception e) {
        }
        state.partyMode = partyMode;
        state.videoPreset = reader.getInt("video_preset");
        return state;
    }

    /**
     * Returns null only when the text cannot be parsed as a JSON object. Otherwise it always
     * returns a response, with location and ack null and type 0 for any key that is absent or of
     * the wrong type.
     */
    public static final AckResponse parseAckResponse(String jsonString) {
        String ack = null;
        JSONObject object;
        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
        AckResponse response = new AckResponse();
        int type = 0;
        // Preset to the same 0 that a missing or non-integer "type" falls back to, so the field
        // never holds an unset value.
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
        JsonFieldReader reader = new JsonFieldReader(jsonString);
        ProgramInfo info = new ProgramInfo();
        info.responseCode = reader.getInt("response_code");
        info.menuLayer = reader.getInt("menu_layer");
        info.maxLine = reader.getInt("max_line");
        info.menuName = reader.getString("menu_name");
        info.index = reader.getInt("index");
        // playing_index is optional. When it is absent, info.playingIndex keeps whatever value
        // ProgramInfo starts with.
        if (reader.getInteger("playing_index") != null) {
            Number playingIndex = reader.getInteger("playing_index");
            info.playingIndex = playingIndex.intValue();
        }
        // Title and description are only assigned when an upsell object exists. Each one is null
        // on its own if its key is missing.
        if (reader.getJSONObject("upsell") != null) {
            JSONObject upsell = reader.getJSONObject("upsell");
            String description = null;
            String title = null;
            try {
                title = upsell.getString("title");
            } catch (Exception e) {
            }
            info.upsellTitle = title;
            try {
                description = upsell.getString("description");
            } catch (Exception e) {
            }
            info.upsellDescription = description;
        }
        // Each list_info entry becomes one ProgramSpec, in array order. An entry that is not a
        // JSON object makes getJSONObject throw, and the whole parse fails.
        JSONArray listInfo = reader.getJSONArray("list_info");
        int length = listInfo.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = listInfo.getJSONObject(i);
            JsonFieldReader itemReader = new JsonFieldReader(item);
            String text = itemReader.getString("text");
            String thumbnail = itemReader.getString("thumbnail");
            int attribute = itemReader.getInt("attribute");
            ArrayList appearance = new ArrayList<>();
            JSONArray appearanceArray = itemReader.getJSONArray("appearance");
            // Missing appearance, subtexts or logos arrays leave the matching list empty rather
            // than null.
            if (appearanceArray != null) {
                int count = appearanceArray.length();
                // The loop advances only by the index Helpers.addStringAndAdvance returns, so it
                // ends only once that index reaches count.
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
            // Each item is built with a reference back to info, the object it is added to.
            info.items.add(new ProgramSpec(info, text, thumbnail, attribute, appearance, subtexts, logo, logos));
        }
        return info;
    }

    public static SimpleKey parseZoneInfo(String jsonString) throws JSONException {
        // Only unparseable text throws here. Every field is optional, with response code 0,
        // strings null and zone flags false.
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
        key.id = id;
        String name = null;
        try {
            name = object.getString("name");
        } catch (Exception e) {
        }
        key.name = name;
        JSONObject zoneList = null;
        try {
            zoneList = object.getJSONObject("zone_list");
        } catch (Exception e) {
        }
        // Zone flags are only assigned when zone_list is present. Otherwise main, zone2, zone3 and
        // zone4 keep SimpleKey's initial values.
        if (zoneList != null) {
            boolean main = false;
            try {
                main = zoneList.getBoolean("main");
            } catch (Exception e) {
            }
            key.main = main;
            boolean zone2 = false;
            try {
                zone2 = zoneList.getBoolean("zone2");
            } catch (Exception e) {
            }
            key.zone2 = zone2;
            boolean zone3 = false;
            try {
                zone3 = zoneList.getBoolean("zone3");
            } catch (Exception e) {
            }
            key.zone3 = zone3;
            try {
                zone4 = zoneList.getBoolean("zone4");
            } catch (Exception e) {
            }
            key.zone4 = zone4;
        }
        try {
            stereoPairStatus = object.getString("stereo_pair_status");
        } catch (Exception e) {
        }
        key.stereoPairStatus = stereoPairStatus;
        return key;
    }

    public static CountedList parseTrackInfo(String jsonString) throws JSONException {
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
        int bank = 0;
        try {
            bank = object.getInt("bank");
        } catch (Exception e) {
        }
        list.bank = bank;
        JSONArray trackInfo;
        // A missing or non-array track_info is treated as empty, so the list has no entries
        // instead of the parse failing.
        try {
            trackInfo = object.getJSONArray("track_info");
        } catch (Exception e) {
            trackInfo = new JSONArray();
        }
        int length = trackInfo.length();
        for (int i = 0; i < length; i++) {
            // The fields inside a track are optional, but an entry that is not an object throws
            // out of the method.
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
            // Flags takes attribute first, then input, text and thumbnail, which is not the order
            // they are read in.
            list.trackInfo.add(new Flags(attribute, input, text, thumbnail));
        }
        return list;
    }

    /**
     * Each channel block is optional, and an absent one leaves its TimeSlots field untouched.
     * Inside a present block, attribute defaults to 0 and a missing range_step counts as empty.
     * However, each step must carry id, min, max and step, or a JSONException aborts the whole
     * parse.
     */
    public static TimeSlots parseParameterRanges(String jsonString) throws JSONException {
        JsonFieldReader reader = new JsonFieldReader(jsonString);
        TimeSlots slots = new TimeSlots();
        if (reader.getJSONObject("common") != null) {
            JSONObject object = reader.getJSONObject("common");
            int attribute = 0;
            try {
                attribute = object.getInt("attribute");
            } catch (Exception e) {
            }
            // Each channel collects its ranges in its own AckResponse, built with slots and the
            // channel's attribute.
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
                // These reads sit outside any try, so one incomplete step fails the entire
                // response, not only this channel.
                String id = step.getString("id");
                // addRangeStep takes min, max, step, then id. The id is read first, but it is
                // passed last.
                ranges.addRangeStep(step.getInt("min"), step.getInt("max"), step.getInt("step"), id);
            }
            slots.common = ranges;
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
            slots.frontL = ranges;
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
            slots.frontR = ranges;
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
            slots.front = ranges;
        }
        if (reader.getJSONObject("center") != null) {
            // parsed but not stored
            JSONObject object = reader.getJSONObject("center");
            try {
                object.getInt("attribute");
            } catch (Exception e) {
            }
            // The center ranges go into a local map that is dropped. A malformed center step still
            // throws, though, so center can make this parse fail.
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
            slots.surrL = ranges;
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
            slots.surrR = ranges;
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
            slots.surr = ranges;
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
            slots.swfr = ranges;
        }
        return slots;
    }

    /**
     * Every speaker block is optional, and an absent one leaves its ZoneSet field untouched.
     * Inside a block nothing can throw: attribute, level and distance default to 0 and phase to
     * null.
     */
    public static ZoneSet parseSpeakerSetup(String jsonString) throws JSONException {
        JsonFieldReader reader = new JsonFieldReader(jsonString);
        ZoneSet zones = new ZoneSet();
        zones.responseCode = reader.getInt("response_code");
        JSONObject commonObject = reader.getJSONObject("common");
        // The subwoofer distance and phase are declared up here, while the other speakers declare
        // theirs inside their own blocks. Their defaults of 0 and null are what swfr gets when
        // those keys are missing.
        int swfrDistance = 0;
        if (commonObject != null) {
            JSONObject common = reader.getJSONObject("common");
            int attribute = 0;
            try {
                attribute = common.getInt("attribute");
            } catch (Exception e) {
            }
            zones.attribute = attribute;
            boolean testTone = false;
            try {
                testTone = common.getBoolean("test_tone");
            } catch (Exception e) {
            }
            zones.testTone = testTone;
        }
        JSONObject frontLObject = reader.getJSONObject("front_l");
        String swfrPhase = null;
        // A speaker's slot is only created when its object is present, so an absent speaker leaves
        // its ZoneSet field untouched rather than filled with zeros.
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
            zones.frontL = new ZoneSlot(attribute, level, distance, phase);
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
            zones.frontR = new ZoneSlot(attribute, level, distance, phase);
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
            zones.front = new ZoneSlot(attribute, level, distance, phase);
        }
        // Center values are read and discarded, and each failure is swallowed. Unlike in
        // parseParameterRanges, center here can never fail the parse.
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
            zones.surrL = new ZoneSlot(attribute, level, distance, phase);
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
            zones.surrR = new ZoneSlot(attribute, level, distance, phase);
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
            zones.surr = new ZoneSlot(attribute, level, distance, phase);
        }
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
            // The subwoofer slot is built from the outer swfrDistance and swfrPhase. Its fallbacks
            // therefore match the other speakers: distance 0 and phase null.
            zones.swfr = new ZoneSlot(attribute, level, swfrDistance, swfrPhase);
        }
        return zones;
    }
}
