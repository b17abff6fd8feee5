/*
 * Coroutine body that fetches text through WhatsNewDownloader and turns it into a DisplayInfo,
 * with the source's retryCount choosing one of three behaviours. Mode 0 runs at most once a day,
 * using a timestamp in the display.json preferences. It reads an index JSON for an id and a
 * relative url, and fetches the full document only when the device's current entry has a smaller
 * id. That document is then stored, set on the device and flagged. Mode 1 always fetches, sets and
 * stores; mode 2 only fetches and parses. The result is the parsed DisplayInfo, or null whenever
 * nothing new was obtained.
 */
package app.artwork;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.DisplayInfo;
import app.parser.ResponseParser;
import app.rooms.DeviceCommander;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONException;
import org.json.JSONObject;

public final class DisplayLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final WhatsNewDownloader source;
    public final String url;

    public DisplayLoader(WhatsNewDownloader whatsNewDownloader, String url, Continuation completion) {
        super(2, completion);
        this.source = whatsNewDownloader;
        this.url = url;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DisplayLoader(this.source, this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // retryCount is used purely as the mode selector; any value other than 0, 1 or 2 falls
        // through to return null.
        int mode = this.source.retryCount;
        Context context = this.source.context;
        DeviceCommander deviceController = this.source.prefs;
        String url = this.url;

        // 0: daily check for a newer entry, 1: fetch and store, 2: fetch only
        switch (mode) {
            case 0:
                SharedPreferences sharedPreferences = context.getSharedPreferences("display.json", 0);
                long updatedTime = sharedPreferences.getLong("updated_time", 0L);
                // 86400000 ms is 24 hours. The timestamp is committed before the download, so a
                // failed download still waits a full day before mode 0 tries again.
                if (System.currentTimeMillis() - updatedTime > 86400000) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putLong("updated_time", System.currentTimeMillis());
                    edit.commit();
                    String response = WhatsNewDownloader.download(this.source, url);
                    if (response != null) {
                        DisplayInfo displayInfo = new DisplayInfo();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException ignored) {
                            // A malformed response leaves displayInfo null, which later blocks the
                            // id comparison so nothing more is fetched.
                            displayInfo = null;
                        }
                        int id = 0;
                        if (json != null) {
                            try {
                                // A missing or non-integer id stays 0, so that entry counts as
                                // newer only if the current id is negative.
                                id = json.getInt("id");
                            } catch (Exception ignored) {
                            }
                            displayInfo.id = id;
                        }
                        if (json != null) {
                            try {
                                // updated_at and web_manual_url are read but their values are
                                // discarded; only id and url feed the later steps.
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

                        DisplayInfo current = deviceController.getEventSink();
                        // Example: current id 3 and fetched id 5 lead to the news download; equal
                        // ids, or no current entry, end here with null.
                        if (current != null && displayInfo != null && current.id < displayInfo.id) {
                            // The index url is appended as a path under a fixed base, so it must
                            // be a relative name; a null url becomes the literal text "null".
                            String news = WhatsNewDownloader.download(this.source, "https://news.example/mcc/news/" + "Android" + "/" + displayInfo.url);
                            if (news != null) {
                                DisplayInfo parsed = ResponseParser.parseWhatsNewUpdate(news);
                                deviceController.setEventSink(parsed);
                                SharedPreferences.Editor edit2 = sharedPreferences.edit();
                                edit2.putString("display", news);
                                // update_unchecked is set only on this path, not when mode 1
                                // stores a document.
                                edit2.putBoolean("update_unchecked", true);
                                edit2.commit();
                                return parsed;
                            }
                        }
                    }
                }
                break;
            case 1:
                String displayText = WhatsNewDownloader.download(this.source, url);
                if (displayText != null) {
                    DisplayInfo parsed = ResponseParser.parseWhatsNewUpdate(displayText);
                    deviceController.setEventSink(parsed);
                    SharedPreferences.Editor edit3 = context.getSharedPreferences("display.json", 0).edit();
                    edit3.putString("display", displayText);
                    edit3.commit();
                    return parsed;
                }
                break;
            case 2:
                String text = WhatsNewDownloader.download(this.source, url);
                if (text != null) {
                    return ResponseParser.parseWhatsNewUpdate(text);
                }
                break;
        }
        return null;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh copy bound to completion and runs its body at once with Unit as the
        // resumed value.
        return ((DisplayLoader) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
