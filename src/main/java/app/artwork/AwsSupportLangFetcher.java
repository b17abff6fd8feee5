/*
 * Downloads the list of voice-assistant languages and parses it with
 * ResponseParser.parseVoiceAssistantLanguages. On success it passes the SessionInfo to the
 * DeviceCommander through setSession and stores the raw JSON under "aws_support_lang_json". It
 * shares the "aws_support_lang.dat" preferences file with AwsCountryFetcher but uses its own
 * "updated_time" key, so the two daily limits are independent. The result is the parsed
 * SessionInfo. It is null when the limit is active, the URL is empty, the download fails or
 * parsing yields null.
 */
package app.artwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.model.SessionInfo;
import app.parser.ResponseParser;
import app.rooms.Checks;

import com.dalratix.av.musiccastcontroller.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AwsSupportLangFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final SupportLangScope scope;

    public AwsSupportLangFetcher(SupportLangScope supportLangScope, String str, Continuation continuation) {
        super(2, continuation);
        this.scope = supportLangScope;
        this.url = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AwsSupportLangFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new AwsSupportLangFetcher(this.scope, this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        String result;
        SessionInfo parseVoiceAssistantLanguages;
        Checks.throwOnFailure($result);
        Context context = this.scope.context;
        SharedPreferences sp = context.getSharedPreferences("aws_support_lang.dat", 0);
        long prevUpdatedTime = sp.getLong("updated_time", 0);
        // Asks the server at most once a day.
        if (System.currentTimeMillis() - prevUpdatedTime > 86400000) {
            // The timestamp is committed before the download, so a failure still counts as this
            // day's attempt.
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("updated_time", System.currentTimeMillis());
            edit.commit();
            String urlToDownload = this.url;
            if (urlToDownload == null || urlToDownload.length() == 0) {
                result = null;
            } else {
                try {
                    URLConnection c = new URL(urlToDownload).openConnection();
                    // Allows 60 seconds to connect and read; the User-Agent uses the same "<app
                    // name>/<version> (Android)" form with 1.00 as the fallback version.
                    c.setConnectTimeout(60000);
                    c.setReadTimeout(60000);
                    String ua;
                    try {
                        String pname = context.getPackageName();
                        PackageInfo pinfo = context.getPackageManager().getPackageInfo(pname, 128);
                        ua = context.getString(R.string.app_name) + "/" + pinfo.versionName + " (Android)";
                    } catch (PackageManager.NameNotFoundException e) {
                        ua = context.getString(R.string.app_name) + "/1.00 (Android)";
                    }
                    c.addRequestProperty("User-Agent", ua);
                    InputStream input = c.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while (true) {
                        int i = input.read();
                        if (i == -1) {
                            break;
                        }
                        baos.write(i);
                    }
                    byte[] originalData = baos.toByteArray();
                    result = new String(originalData, Charset.forName("UTF-8"));
                } catch (Exception e2) {
                    // Any exception while connecting or reading gives a null body, so the method
                    // returns null.
                    result = null;
                }
            }
            if (result != null) {
                parseVoiceAssistantLanguages = ResponseParser.parseVoiceAssistantLanguages(result);
                // The raw text is saved only after parsing succeeds, so a body the parser rejects
                // never replaces the stored JSON.
                if (parseVoiceAssistantLanguages != null) {
                    this.scope.settings.setSession(parseVoiceAssistantLanguages);
                    edit = sp.edit();
                    edit.putString("aws_support_lang_json", result);
                    edit.commit();
                    return parseVoiceAssistantLanguages;
                }
            }
            parseVoiceAssistantLanguages = null;
        } else {
            parseVoiceAssistantLanguages = null;
        }
        return parseVoiceAssistantLanguages;
    }
}
