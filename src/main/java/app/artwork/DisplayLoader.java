package app.artwork;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.DisplayInfo;
import app.parser.ResponseParser;
import app.rooms.DeviceController;
import b8.p_2;
import app.rooms.x_2;
import k8.z_2;
import s7.h_2;
import app.context.e_2;
import w7.g_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches url according to source.retryCount and returns the parsed DisplayInfo, or null when
 * nothing was fetched or nothing newer was found.
 */
public final class DisplayLoader extends g_2 implements p_2 {

    public final WhatsNewDownloader source;
    public final String url;

    public DisplayLoader(WhatsNewDownloader whatsNewDownloader, String url, e_2 completion) {
        super(2, completion);
        this.source = whatsNewDownloader;
        this.url = url;
    }

    @Override
    public final e_2 a(Object value, e_2 completion) {
        return new DisplayLoader(this.source, this.url, completion);
    }

    @Override
    public final Object h(Object result) {
        x_2.j0(result);
        int mode = this.source.retryCount;
        Context context = this.source.context;
        DeviceController deviceController = this.source.prefs;
        String url = this.url;

        // 0: daily check for a newer entry, 1: fetch and store, 2: fetch only
        switch (mode) {
            case 0:
                SharedPreferences sharedPreferences = context.getSharedPreferences("display.json", 0);
                long updatedTime = sharedPreferences.getLong("updated_time", 0L);
                // The timestamp is saved before fetching, so a failed request still waits another
                // 24 hours (86 400 000 ms).
                if (System.currentTimeMillis() - updatedTime > 86400000) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putLong("updated_time", System.currentTimeMillis());
                    edit.commit();
                    String response = WhatsNewDownloader.fetchText(this.source, url);
                    if (response != null) {
                        DisplayInfo displayInfo = new DisplayInfo();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException ignored) {
                            // Invalid JSON leaves json and displayInfo null, which skips every
                            // block below and the id comparison.
                            displayInfo = null;
                        }
                        // A missing id stays 0, so it only counts as newer than a negative stored
                        // id.
                        int id = 0;
                        if (json != null) {
                            try {
                                id = json.getInt("id");
                            } catch (Exception ignored) {
                            }
                            displayInfo.id = id;
                        }
                        if (json != null) {
                            try {
                                // The value is read and discarded, so a missing field does not
                                // stop the update.
                                json.getLong("updated_at");
                            } catch (Exception ignored) {
                            }
                            String path = null;
                            try {
                                path = json.getString("url");
                            } catch (Exception ignored) {
                            }
                            displayInfo.url = path;
                        }
                        if (json != null) {
                            try {
                                json.getString("web_manual_url");
                            } catch (Exception ignored) {
                            }
                        }

                        DisplayInfo current = deviceController.eventSink;
                        // News is fetched only when an entry is already held and the remote id is
                        // strictly larger. With no current entry, nothing is downloaded.
                        if (current != null && displayInfo != null && current.id < displayInfo.id) {
                            String news = WhatsNewDownloader.fetchText(this.source, "https://news.example/mcc/news/" + "Android" + "/" + displayInfo.url);
                            if (news != null) {
                                DisplayInfo parsed = ResponseParser.parseWhatsNewUpdate(news);
                                deviceController.eventSink = parsed;
                                SharedPreferences.Editor edit2 = sharedPreferences.edit();
                                edit2.putString("display", news);
                                // The flag is set only on this path; mode 1 stores the text
                                // without it.
                                edit2.putBoolean("update_unchecked", true);
                                edit2.commit();
                                return parsed;
                            }
                        }
                    }
                }
                break;
            case 1:
                String displayText = WhatsNewDownloader.fetchText(this.source, url);
                if (displayText != null) {
                    DisplayInfo parsed = ResponseParser.parseWhatsNewUpdate(displayText);
                    deviceController.eventSink = parsed;
                    // Mode 1 stores the text but leaves updated_time untouched, so the daily check
                    // in mode 0 is not reset.
                    SharedPreferences.Editor edit3 = context.getSharedPreferences("display.json", 0).edit();
                    edit3.putString("display", displayText);
                    edit3.commit();
                    return parsed;
                }
                break;
            case 2:
                String text = WhatsNewDownloader.fetchText(this.source, url);
                if (text != null) {
                    // Mode 2 leaves eventSink and the stored preferences unchanged.
                    return ResponseParser.parseWhatsNewUpdate(text);
                }
                break;
        }
        return null;
    }

    @Override
    public final Object i(Object scope, Object completion) {
        return ((DisplayLoader) a((z_2) scope, (e_2) completion)).h(h_2.a);
    }
}
