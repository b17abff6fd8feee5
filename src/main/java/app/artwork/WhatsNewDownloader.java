/*
 * Coroutine scope on the default dispatcher with a static helper that fetches a text document over
 * HTTP. download logs the URL and sends a User-Agent built from the app name and installed
 * version. It reads the whole body and decodes it as UTF-8. The context is the only field download
 * reads; prefs, api and retryCount are stored but not read in this class.
 */
package app.artwork;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.reporting.LocationPrefs;
import app.rooms.DeviceCommander;

import com.dalratix.av.musiccastcontroller.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class WhatsNewDownloader implements CoroutineScope {
    public final DisplayCallback api;
    public final Context context;
    public final DeviceCommander prefs;
    public final int retryCount;

    public WhatsNewDownloader(Context mContext, DeviceCommander deviceController, DisplayCallback roomListFragment, int i) {
        this.context = mContext;
        this.prefs = deviceController;
        this.api = roomListFragment;
        this.retryCount = i;
    }

    // Downloads the text at the given URL; returns null on an empty URL or any failure.
    public static final String download(WhatsNewDownloader downloader, String urlToDownload) {
        Context context = downloader.context;
        // The URL is logged before the null check, so a null URL is logged as "null".
        LocationPrefs.checkMessage("WhatsNewDownloader download " + urlToDownload);
        if (urlToDownload != null) {
            if (urlToDownload.length() == 0) {
                return null;
            }
            try {
                URLConnection c = new URL(urlToDownload).openConnection();
                // Allows 60 seconds each to connect and read; a timeout throws and leads to null.
                c.setConnectTimeout(60000);
                c.setReadTimeout(60000);
                String ua;
                try {
                    String pname = context.getPackageName();
                    // Flag 128 is GET_META_DATA; if the lookup throws NameNotFoundException, the
                    // agent falls back to "<app name>/1.00 (Android)".
                    PackageInfo pinfo = context.getPackageManager().getPackageInfo(pname, 128);
                    ua = context.getString(R.string.app_name) + "/" + pinfo.versionName + " (Android)";
                } catch (PackageManager.NameNotFoundException e) {
                    ua = context.getString(R.string.app_name) + "/1.00 (Android)";
                }
                c.addRequestProperty("User-Agent", ua);
                InputStream input = c.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole body is buffered before decoding, so multibyte UTF-8 characters are
                // never split between reads.
                while (true) {
                    int i = input.read();
                    if (i == -1) {
                        break;
                    }
                    baos.write(i);
                }
                byte[] originalData = baos.toByteArray();
                return new String(originalData, Charset.forName("UTF-8"));
            } catch (Exception e2) {
            }
            // Reached when any Exception was swallowed by the catch, such as a malformed URL or an
            // I/O failure.
            return null;
        }
        return null;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
