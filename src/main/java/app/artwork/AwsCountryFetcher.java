/*
 * Fetches a country code from a URL, stores it on the shared DeviceCommander and saves it in the
 * "aws_support_lang.dat" preferences. Nothing happens when the commander's getErrorText() is
 * non-null; otherwise requests are limited by a timestamp in the same preferences. The response is
 * decoded as UTF-8 text, parsed as a JSON object, and its "country" string is taken. The result is
 * Boolean true only when a code was stored, and false in every other case.
 */
package app.artwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.reporting.LocationPrefs;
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

import org.json.JSONException;
import org.json.JSONObject;

public final class AwsCountryFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final AwsCountryScope scope;

    public AwsCountryFetcher(AwsCountryScope awsCountryScope, String str, Continuation continuation) {
        super(2, continuation);
        this.scope = awsCountryScope;
        this.url = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AwsCountryFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new AwsCountryFetcher(this.scope, this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        String result;
        Checks.throwOnFailure($result);
        // Any non-null value here skips the fetch entirely and returns false.
        if (this.scope.settings.getErrorText() == null) {
            Context context = this.scope.context;
            SharedPreferences sp = context.getSharedPreferences("aws_support_lang.dat", 0);
            long prevUpdatedTime = sp.getLong("country_updated_time", 0);
            // Asks the server at most once a day.
            if (System.currentTimeMillis() - prevUpdatedTime > 86400000) {
                // The timestamp is committed before the request, so a failed or empty download
                // still uses up the day and blocks retries until it passes.
                SharedPreferences.Editor edit = sp.edit();
                edit.putLong("country_updated_time", System.currentTimeMillis());
                edit.commit();
                String urlToDownload = this.url;
                String countryCode = null;
                if (urlToDownload == null || urlToDownload.length() == 0) {
                    result = null;
                } else {
                    try {
                        URLConnection c = new URL(urlToDownload).openConnection();
                        // Allows 60 seconds each to connect and read.
                        c.setConnectTimeout(60000);
                        c.setReadTimeout(60000);
                        String ua;
                        try {
                            String pname = context.getPackageName();
                            // Flag 128 is GET_META_DATA; the agent reads "<app name>/<versionName>
                            // (Android)", or "<app name>/1.00 (Android)" when the package lookup
                            // throws.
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
                        // Any network or decoding exception gives a null body, which leads to a
                        // false result.
                        result = null;
                    }
                }
                String str = "parseAwsCountryCode Exception ";
                if (result != null) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(result);
                    } catch (JSONException ex) {
                        // A body that isn't a JSON object is logged with the exception message and
                        // treated as having no code.
                        LocationPrefs.checkLogMessage(str + ex.getMessage());
                        jo = null;
                    }
                    if (jo != null) {
                        try {
                            // A missing or non-string "country" key throws; the exception is
                            // swallowed and countryCode stays null.
                            countryCode = jo.getString("country");
                        } catch (Exception e3) {
                        }
                    }
                }
                if (countryCode != null) {
                    // This is the only path to true: the code goes both into the commander's
                    // errorText field and into the "aws_country_code" preference.
                    this.scope.settings.errorText = countryCode;
                    edit = sp.edit();
                    edit.putString("aws_country_code", countryCode);
                    edit.commit();
                    return Boolean.valueOf(true);
                }
            }
        }
        return Boolean.valueOf(false);
    }
}
