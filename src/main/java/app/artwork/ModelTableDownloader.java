/*
 * Coroutine body that refreshes a model table at most once a day unless forced, using a timestamp
 * in the mcss_model_table.json preferences. It downloads the url with one-minute timeouts and an
 * app-name/version User-Agent, reads the whole body as UTF-8 and parses it. Only a successful
 * parse stores the time, hands the table to the device and saves the raw body, returning the
 * parsed list. An empty url, any I/O error or a failed parse returns null and leaves the stored
 * time unchanged.
 */
package app.artwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalratix.av.musiccastcontroller.R;

import app.model.WeightedList;
import app.parser.ResponseParser;
import app.reporting.LocationPrefs;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public final class ModelTableDownloader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ModelTableParams params;
    public final String url;

    public ModelTableDownloader(ModelTableParams modelTableParams, String url, Continuation completion) {
        super(2, completion);
        this.params = modelTableParams;
        this.url = url;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ModelTableDownloader(this.params, this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String body;
        ResultKt.throwOnFailure(result);
        ModelTableParams modelTableParams = this.params;
        Context context = modelTableParams.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("mcss_model_table.json", 0);
        long time = sharedPreferences.getLong("mcss_model_table_updated_time", 0L);
        // Refresh at most once a day unless forced
        if (!modelTableParams.force && System.currentTimeMillis() - time <= 86400000) {
            // Example: a call 23 hours after the stored time returns null here, while the same
            // call with force set goes on to download.
            return null;
        }
        body = null;

        context = modelTableParams.context;
        String tableUrl = this.url;
        LocationPrefs.checkMessage("McssModelTableDownloader download " + tableUrl);
        // A null or empty url skips the request, leaving body null and the result null.
        if (tableUrl != null && tableUrl.length() != 0) {
            try {
                URLConnection connection = new URL(tableUrl).openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                String packageName = null;
                try {
                    String ownPackage = context.getPackageName();
                    PackageManager packageManager = context.getPackageManager();
                    // Flag 128 is PackageManager.GET_META_DATA; only versionName is taken from the
                    // result.
                    PackageInfo packageInfo = packageManager.getPackageInfo(ownPackage, 128);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(context.getString(R.string.app_name));
                    stringBuilder.append("/");
                    stringBuilder.append(packageInfo.versionName);
                    stringBuilder.append(" (Android)");
                    packageName = stringBuilder.toString();
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (packageName == null) {
                    // If the package lookup failed, a fixed 1.00 version keeps the header in the
                    // same name/version form.
                    packageName = context.getString(R.string.app_name) + "/1.00 (Android)";
                }

                connection.addRequestProperty("User-Agent", packageName);
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the stream one byte at a time until read returns -1 at end of stream.
                while (true) {
                    int read = inputStream.read();
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(read);
                }
                byte[] originalData = byteArrayOutputStream.toByteArray();
                Charset charset = Charset.forName("UTF-8");
                // Any exception while connecting or reading is swallowed by the catch below,
                // leaving body null.
                body = new String(originalData, charset);

            } catch (Exception e) {
            }
        }
        if (body != null) {
            WeightedList parsed = ResponseParser.parseMcssModelTable(body);
            // An unparsable body leaves the timestamp untouched, so the next call retries instead
            // of waiting a day.
            if (parsed == null) {
                return null;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // The time is committed before the device is updated and the body saved, each in its
            // own commit.
            edit.putLong("mcss_model_table_updated_time", System.currentTimeMillis());
            edit.commit();
            modelTableParams.device.setPlayState(parsed);
            SharedPreferences.Editor edit2 = sharedPreferences.edit();
            edit2.putString("mcss_model_table", body);
            edit2.commit();
            return parsed;
        }
        return null;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Creates a copy bound to completion and runs its body at once with Unit.
        return ((ModelTableDownloader) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
