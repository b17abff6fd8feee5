/*
 * Refreshes the device model table. At most once a day it downloads JSON from a fixed address and
 * parses it with ResponseParser.parseDeviceList. It then compares the table's createDate with
 * ConnectModelScope.cachedTable. A newer table is saved as raw text under "connect_model_table" in
 * the "connect_model_table.json" preferences and returned; otherwise the result is null.
 * cachedTable is only read here, never updated.
 */
package app.artwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.model.DeviceList;
import app.parser.ResponseParser;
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

public final class ConnectModelFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ConnectModelScope scope;

    public ConnectModelFetcher(ConnectModelScope connectModelScope, Continuation continuation) {
        super(2, continuation);
        this.scope = connectModelScope;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConnectModelFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new ConnectModelFetcher(this.scope, completion);
    }

    // Downloads the model table at most once a day; returns it only when it is newer than the cached one.
    @Override
    public final Object invokeSuspend(Object $result) {
        Checks.throwOnFailure($result);
        Context context = this.scope.context;
        SharedPreferences sp = context.getSharedPreferences("connect_model_table.json", 0);
        long prevUpdatedTime = sp.getLong("updated_time", 0);
        // For example, a run 23 hours after the last stamp returns null without any network call.
        if (System.currentTimeMillis() - prevUpdatedTime <= 86400000) {
            return null;
        }
        // The stamp is written before the request, so a failed download is not retried until the
        // next day.
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("updated_time", System.currentTimeMillis());
        edit.commit();
        String urlToDownload = "https://models.example/mcc/mc_devices.json";
        String obj = null;
        try {
            URLConnection c = new URL(urlToDownload).openConnection();
            // Allows 60 seconds each to connect and read; the User-Agent is built the same way as
            // in the other fetchers.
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
            obj = new String(originalData, Charset.forName("UTF-8"));
        } catch (Exception e2) {
            // Any exception gives null text, so the method returns null.
            obj = null;
        }
        String str = obj;
        if (str == null) {
            return null;
        }
        DeviceList table = ResponseParser.parseDeviceList(str);
        DeviceList cached = this.scope.cachedTable;
        // An equal create date counts as not newer, so the same table is neither returned nor
        // saved again. With no cached table, any download is accepted.
        if (cached != null && cached.createDate >= table.createDate) {
            // For example, a cached createDate of 5 and a downloaded 5 gives null, while a
            // downloaded 6 is saved and returned.
            return null;
        }
        StringBuilder append = new StringBuilder().append("ConnectModelTableDownloader new json downloaded ");
        LocationPrefs.checkMessage(append.append(table.createDate).toString());
        SharedPreferences.Editor edit2 = sp.edit();
        // The raw text is stored only after the comparison passes, so the saved JSON always
        // matches a table this method returned.
        edit2.putString("connect_model_table", str);
        edit2.commit();
        return table;
    }
}
