package app.parser;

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
import app.core.Unit;
import app.coroutines.Continuation;
import app.functions.ContinuationFunction;
import app.json.JsonFieldReader;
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
import app.reporting.LocationPrefs;
import app.roomlist.RoomItem;
import app.rooms.Checks;
import app.search.AlertDialogFragment;
import app.session.SessionController;
import app.text.StringUtils;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {

    public static volatile Thread thread;

    /** Lazily created class loader, see {@link #getClassLoader()}. */
    public static volatile ClassLoader classLoader;

    /** The dialog currently shown by the list and playlist pickers. */
    public static AlertDialogFragment dialog;

    /**
     * Parses the device response holding errors, enabled flags and the skills to try, grouped by
     * skill name.
     *
     * @param jsonMessage the raw response body
     * @return the parsed response
     * @throws JSONException Thrown if the response is malformed
     */
    public static LocalizedMap parseSkills(String jsonMessage) throws JSONException {
        JSONObject jsonResponse = new JSONObject(jsonMessage);
        LocalizedMap mResponse = new LocalizedMap();
        int responseCode;
        try {
            // A missing or non-numeric response_code is read as 0 rather than failing the parse.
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

        int row;
        if (errorArray != null && errorArray.length() > 0) {
            row = errorArray.length();
            for (int j = 0; j < row; ++j) {
                // Element lookups inside the loops are outside any try. An array entry that is not
                // an object makes getJSONObject throw, and the whole parse fails with
                // JSONException.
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

                // An error entry is added even when both id and error_code are missing, so the
                // entry count always equals the array length.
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
            row = flagArray.length();
            for (int j = 0; j < row; ++j) {
                // Flags are kept in array order, and duplicates are kept as separate entries.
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

                        LocalizedName loopTranslation = new LocalizedName();
                        // Every translation gets a variant list, empty when sentence_list is
                        // missing, so variants is never null.
                        loopTranslation.variants = new ArrayList();
                        loopTranslation.language = strLanguage;
                        loopTranslation.country = strCountry;
                        loopTranslation.discoverMethod = strMethod;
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
                                loopVariant.name = strSentence;
                                loopVariant.value = strFeature;
                                loopTranslation.variants.add(loopVariant);
                            }
                        }

                        list.add(loopTranslation);
                    }

                    // A skill with no translations is never put in the map. Skills with the same
                    // name overwrite each other, and a missing skill_name becomes the null key,
                    // which HashMap allows.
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
        if (context != null) {
            String ipAddress;
            ipAddress = CompatHelper.getIpAddress2(context);
            // Nothing is stored while there is no network address.
            if (!"0.0.0.0".equals(ipAddress)) {
                try {
                    JSONObject obj = new JSONObject();
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < roomList.size(); i += 1) {
                        JSONObject child = new JSONObject();
                        // Every element must be a RoomItem or the cast fails, and a null roomList
                        // fails on size().
                        RoomItem item = (RoomItem) roomList.get(i);
                        String room;
                        int zoneNum = 0;
                        String udn = null;
                        String udnzone = null;
                        String location = null;
                        int resource = 0;
                        String model = null;

                        if (item.device == null || !item.device.isPlayable()) {
                            room = item.roomName;
                            zoneNum = item.zone;
                            udn = item.udn;
                            udnzone = item.key;
                            location = item.location;
                            resource = item.tag;
                        } else if (item.device.identity.isEmpty()) {
                            room = null;
                        } else {
                            room = item.device.getRoomLabel(false);
                            model = item.device.modelInfo.name;
                            zoneNum = item.device.zoneIndex;
                            udn = item.device.identity.getUdn();
                            // The key is the UDN with the zone index appended as text. A UDN "abc"
                            // in zone 1 gives "abc1", which is the same string a non-playable item
                            // carries in item.key.
                            udnzone = item.device.identity.getUdn() + item.device.zoneIndex;
                            location = item.device.roomStatus.location;
                            resource = item.device.inputMap.tagFor(zoneNum);
                        }

                        // Devices with an empty identity leave room null, and any item without a
                        // key is left out of the stored list.
                        if (room != null && udnzone != null) {
                            child.put("roomname", room);
                            // For non-playable items model stays null, and JSONObject.put with a
                            // null value stores nothing, so those entries have no "model_name"
                            // field. A null udn or location is omitted the same way.
                            child.put("model_name", model);
                            child.put("udn", udn);
                            child.put("zone", zoneNum);
                            child.put("key", udnzone);
                            child.put("location", location);
                            child.put("tag", resource);
                            arr.put(child);
                        }
                    }

                    obj.put("status", arr);
                    String result = obj.toString();
                    // A null location id also stores nothing. The key is "key_room_list" followed
                    // by the id, so each location keeps its own list.
                    if (locationId != null) {
                        SharedPreferences pref0 = context.getSharedPreferences("room_list.dat", 0);
                        SharedPreferences.Editor edit0 = pref0.edit();
                        edit0.putString("key_room_list" + locationId, result);
                        // commit writes synchronously on the calling thread.
                        edit0.commit();
                    }
                } catch (JSONException e) {
                    // On a JSON error nothing is written; the stored list is left unchanged.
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

        if (roomPresets != null) {
            JSONObject presetGroup = null;
            try {
                // Only presets under this one group key are read; other groups in room_presets are
                // ignored.
                presetGroup = roomPresets.getJSONObject("0000-0000-0000-0000");
            } catch (Exception e) {
                presetGroup = null;
            }

            if (presetGroup != null) {
                JSONArray presetNames;
                try {
                    presetNames = presetGroup.names();
                } catch (Exception e) {
                    presetNames = null;
                }

                if (presetNames != null) {
                    int count = presetNames.length();

                    for (int i = 0; i < count; ++i) {
                        // Presets are added in the order names() returns, without sorting by
                        // index.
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

                            TaggedValue preset = new TaggedValue();
                            preset.name = presetRawData;
                            // Keys look like "preset12"; the number is what remains.
                            index = Integer.parseInt(StringUtils.replace(name, "preset", "", false));
                            preset.index = index;
                            mPresetResponse.values.add(preset);
                        }
                    }
                }
            }
        }

        return mPresetResponse;
    }

    public static void storeRoomListFor(FragmentActivity activity, ArrayList roomList) {
        Context destination = activity;
        // A null location id here means storeRoomList writes nothing.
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
        JSONObject jsonResponse = new JSONObject(message);
        CcsStatus mCcsStatusResponse = new CcsStatus();
        int responseCode;
        try {
            responseCode = jsonResponse.getInt("response_code");
        } catch (Exception e) {
            responseCode = 0;
        }

        mCcsStatusResponse.responseCode = responseCode;

        JSONObject responseObject;
        try {
            responseObject = jsonResponse.getJSONObject("response");
        } catch (Exception e) {
            responseObject = null;
        }

        // A missing "response" object leaves responseObject null, and it is still passed to the
        // reader.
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
        // certChange is read but its value is not kept.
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
        // The previous dialog reference is replaced. Only the most recent picker is reachable
        // through this field.
        ResponseParser.dialog = new AlertDialogFragment(context);
        ResponseParser.dialog.setTitle(context.getText(R.string.text_android_browse_add).toString());
        ListView list = new ListView(context);
        list.setScrollingCacheEnabled(false);
        // Match the columns in the ListView
        final String[] fromColumns = new String[] {MediaStore.Audio.Playlists.NAME};
        // Match the resource widgets
        final int[] toResources = new int[] {android.R.id.text1};
        Cursor playlists;
        // From API level 30 the query is limited to playlists whose owner package is this app.
        // Older levels have no owner column and list every playlist in external storage.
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
        TextView tv =
                (TextView)
                        ((LayoutInflater) context.getSystemService("layout_inflater"))
                                .inflate(R.layout.row_simple_list_item_1, null);
        tv.setText(context.getText(R.string.text_android_browse_create_playlist).toString());
        // The header takes row 0, so positions passed to the click listener are one higher than
        // cursor rows. The listener also receives the cursor to read the chosen playlist.
        list.addHeaderView(tv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new CreatePlaylistClickListener(context, id, position, playlists));
        ResponseParser.dialog.setContentView(list);
        ResponseParser.dialog.setNegativeButton(
                context.getText(R.string.text_cancel), new NoOpDialogListener());
        // The context must be a MainActivity or the cast throws ClassCastException.
        ResponseParser.dialog.x0(((MainActivity) context).B.g(), "");
    }

    /**
     * Parses one alarm setting: time, beep, playback source and snooze.
     *
     * @param jsonResp the alarm setting object
     * @return the parsed alarm setting
     */
    public static AlarmEntry parseAlarmSetting(JSONObject jsonResp) {
        JsonFieldReader parser = new JsonFieldReader(jsonResp);

        AlarmEntry item = new AlarmEntry();
        item.enable = parser.getBoolean("enable");
        item.time = parser.getString("time");
        item.beep = parser.getBoolean("beep");
        item.playbackType = parser.getString("playback_type");

        if (parser.getObject("resume") != null) {
            JSONObject resume = parser.getObject("resume");
            String arg = null;
            try {
                arg = resume.getString("input");
            } catch (Exception e2) {
            }
            // A resume block without input leaves resumeInput null; the empty catch keeps the
            // default.
            item.resumeInput = arg;
        }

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

            if (parser2.getObject("tuner_info") != null) {
                JSONObject tunerInfo = parser2.getObject("tuner_info");
                String band = null;
                try {
                    band = tunerInfo.getString("band");
                } catch (Exception e2) {
                }
                item.tunerBand = band;
                // A missing or non-numeric tuner number leaves tunerNumber at 0.
                int presetNum = 0;
                try {
                    presetNum = tunerInfo.getInt("number");
                } catch (Exception e2) {
                }
                item.tunerNumber = presetNum;
                try {
                    // hd_program is read and discarded.
                    tunerInfo.getInt("hd_program");
                } catch (Exception e2) {
                }
            }
        }

        // Snooze, day_of_week and volume are read from the top-level setting, not from the preset
        // block.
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
        ResponseParser.dialog = new AlertDialogFragment(context);
        ResponseParser.dialog.setTitle(title);
        ListView lv = new ListView(context);
        lv.setScrollingCacheEnabled(false);
        // The same list backs both the adapter and the click listener, so a clicked position
        // indexes the entry shown. There is no header row here to shift positions.
        ArrayList items = ResponseParser.buildPlaylistMenu(context, artist, albums);
        lv.setAdapter(
                new ArrayAdapter(context, R.layout.row_simple_list_item_1, items));
        lv.setOnItemClickListener(new PlaylistMenuClickListener(items, context, id, title));
        ResponseParser.dialog.setContentView(lv);
        ResponseParser.dialog.setNegativeButton(
                context.getText(R.string.text_cancel), new NoOpDialogListener());
        // As with the playlist picker, the context must be a MainActivity.
        ResponseParser.dialog.x0(((MainActivity) context).B.g(), "");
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
        JsonFieldReader parser = new JsonFieldReader(responseString);

        ListenerState mResponse = new ListenerState();

        mResponse.responseCode = parser.getInt("response_code");
        mResponse.active = parser.getBoolean("auto_sync");
        mResponse.name = parser.getString("format");
        if (parser.getObject("alarm") != null) {
            JSONObject oAlarm = parser.getObject("alarm");
            JsonFieldReader malarmParser = new JsonFieldReader(oAlarm);
            // alarm_on is stored in muted, fade_interval in balance and repeat in stereo.
            mResponse.muted = malarmParser.getBoolean("alarm_on");
            mResponse.volume = malarmParser.getInt("volume");
            mResponse.balance = malarmParser.getInt("fade_interval");
            // fade_type and mode are read and discarded; only the fields assigned to mResponse
            // carry data.
            malarmParser.getInt("fade_type");
            malarmParser.getString("mode");
            mResponse.stereo = malarmParser.getBoolean("repeat");
            if (malarmParser.getObject("oneday") != null) {
                JSONObject onedayObj = malarmParser.getObject("oneday");
                mResponse.track = ResponseParser.parseAlarmSetting(onedayObj);
            }
            if (malarmParser.getObject("sunday") != null) {
                JSONObject sundayObj = malarmParser.getObject("sunday");
                // Each day present overwrites track, so only the last one found in the order
                // oneday, sunday through saturday survives. With both monday and friday present,
                // track holds the friday setting.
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
        // When both blocks are present, this block runs second and overwrites muted and balance
        // from the alarm block. A multi_alarm without alarm_on resets muted to false, and one
        // without fade_interval resets balance to 0.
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

            // ringing_time is stored in position and defaults to 0 when absent.
            mResponse.position = ringing_time;
            JSONArray settings;
            try {
                settings = o_multiAlarm.getJSONArray("settings");
            } catch (Exception e) {
                settings = new JSONArray();
            }

            // Each settings entry must be an object; any other element makes getJSONObject throw
            // and ends the parse.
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
    public static void runBlockingCoroutine(ContinuationFunction block, Continuation receiver, Continuation completion) {
        try {
            kotlinx.coroutines.internal.a_2.d(
                    Checks.intercepted(Checks.createCoroutineUnintercepted(receiver, completion, block)),
                    Unit.INSTANCE,
                    null);
            return;
        } catch (Throwable t) {
            // The failure reaches the completion and is also rethrown, so both the continuation
            // and the caller see it.
            completion.resumeWith(Checks.createFailure(t));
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

        // When alarm is missing, enabled and active are never assigned and keep their initial
        // values.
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

            // ringing goes to enabled and snooze_available goes to active. Each defaults to false
            // when the key is absent or not a boolean.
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
        JsonFieldReader parser = new JsonFieldReader(response);
        StationInfo station = new StationInfo();
        station.responseCode = parser.getInt("response_code");

        station.tag = ResponseParser.toModelName(parser.getString("model_name"));
        station.label26 = parser.getString("destination");
        station.genre = parser.getString("device_id");
        station.country = parser.getString("system_id");
        double apiVersion = 0.0;
        double systemVersion = 0.0;
        try {
            // Reading straight from the underlying object requires the reader to have been built
            // from a JSON object body.
            systemVersion = ((JSONObject) parser.json).getDouble("system_version");
        } catch (Exception e) {
        }
        // Both versions are narrowed from double to float. A value such as 2.34 is kept only to
        // float precision. A missing or non-numeric version is stored as 0.
        station.latitude = (float) systemVersion;
        try {
            apiVersion = ((JSONObject) parser.json).getDouble("api_version");
        } catch (Exception e) {
        }
        station.longitude = (float) apiVersion;
        // A missing netmodule_generation or category_code falls back to 0.
        int netModuleGeneration = parser.getIntOrDefault(0, "netmodule_generation");
        station.kind = netModuleGeneration;

        station.name = parser.getString("netmodule_version");
        station.description = parser.getString("netmodule_checksum");
        station.url = parser.getString("serial_number");
        station.id = parser.getIntOrDefault(0, "category_code");
        station.title = parser.getString("operation_mode");
        station.artist = parser.getString("update_error_code");
        // Without update_progress, the progress fields are not assigned at all and keep their
        // initial values.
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
        // The check runs under the class lock, so concurrent first callers create the loader only
        // once. If the loader comes back null, the next call tries again.
        if (ResponseParser.classLoader == null) {
            classLoader = ResponseParser.getLoaderClassLoader();
        }

        return classLoader;
    }

    public static DisklavierSettings parseInputPairing(String message) throws JSONException {
        JsonFieldReader parser = new JsonFieldReader(message);
        DisklavierSettings response = new DisklavierSettings();
        // enable starts false so that a failed or missing read still leaves a defined value.
        response.enable = false;
        response.responseCode = parser.getInt("response_code");
        response.enable = parser.getBoolean("enable");
        response.mode = parser.getString("mode");
        response.input = parser.getString("input");
        JSONObject obj = parser.getObject("pair");
        String value = null;
        // pairMacAddress is only assigned when a pair object exists; otherwise it keeps its
        // initial value.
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
        // disklavierIpAddress is only assigned when a disklavier object exists, and is null when
        // ip_address is missing.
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
}
