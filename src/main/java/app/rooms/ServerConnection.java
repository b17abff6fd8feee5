/*
 * Sends numbered commands to a server through a NetworkProc and forwards the replies to a
 * ServerCallback. setServerUrl must run first, because it builds the NetworkProc with apiAuth and
 * a user agent; until then sendCommand only logs. context must be assigned before setServerUrl,
 * which reads it for the package name and app strings. Replies come back through onResult, which
 * passes the command code and msg.arg2 to callback when one is set.
 */
package app.rooms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dalratix.av.musiccastcontroller.R;

import app.alexa.NetworkProc;
import app.reporting.LocationPrefs;

public final class ServerConnection implements ResultHandler.Receiver {
    public ResultHandler apiAuth;
    /** Re-posted every 5 s on handler while the connection is kept (DelayedRunnable kind 0). */
    public Runnable listener;
    public NetworkProc network;
    public String serverUrl;
    public Context context;
    public Handler handler;
    public boolean active;
    public Handler statusHandler;
    public ServerCallback callback;

    /**
     * Failures never propagate. A missing NetworkProc or URL, or any exception from enqueueing, is
     * logged with the command number and the command is dropped.
     */
    public final void sendCommand(int cmdBits) {
        NetworkProc networkProc = this.network;
        if (networkProc != null && this.serverUrl != null) {
            try {
                networkProc.enqueueCached(cmdBits, null, this.serverUrl);
            } catch (Exception e) {
                LocationPrefs.checkLogMessage("dsk get Exception " + cmdBits);
            }
        } else {
            LocationPrefs.checkLogMessage("dsk get mNetworkProc null " + cmdBits);
        }
    }

    /**
     * The current NetworkProc is released before anything else. A null url stops there and no new
     * one is built.
     */
    public final void setServerUrl(String url) {
        Context context = this.context;
        NetworkProc networkProc = this.network;
        if (networkProc != null) {
            networkProc.release(false);
        }
        if (url != null) {
            if (!url.startsWith("http://")) {
                url = "http://" + url;
            }
            this.serverUrl = url;
            this.network = new NetworkProc(this.apiAuth);
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 128);
                // The user agent reads "<app name>/<versionName> (Android)". If the package lookup
                // fails, the version part is the fixed "1.00" instead.
                this.network.config.userAgent = context.getString(R.string.app_name) + "/" + packageInfo.versionName + " (Android)";
            } catch (PackageManager.NameNotFoundException e) {
                NetworkProc networkProc2 = this.network;
                networkProc2.config.userAgent = context.getString(R.string.app_name) + "/1.00 (Android)";
            }
        }
    }

    public final void requestPower() {
        sendCommand(65537);
    }

    public final void requestInput() {
        sendCommand(65539);
    }

    public final void requestStatus() {
        sendCommand(65542);
    }

    /** A simple command's reply: its code and the status (0, an HTTP status or a NetworkProc error). */
    @Override
    public final void onResult(Message msg) {
        ServerCallback serverCallback = this.callback;
        if (serverCallback != null) {
            serverCallback.onServerResult(ResultHandler.commandOf(msg), msg.arg2);
        }
    }
}
