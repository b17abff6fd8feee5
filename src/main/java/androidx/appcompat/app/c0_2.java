package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dalratix.av.musiccastcontroller.notification.NotificationService;

import app.broadcast.BroadcastRegistration;
import app.widget.WidgetService;

/**
 * The app's runtime BroadcastReceiver; kind picks the owner: 1 a BroadcastRegistration, 2 the
 * NotificationService (Wi-Fi state), 3 the WidgetService (Wi-Fi, screen and the app's widget
 * actions).
 */
public final class c0_2 extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public c0_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                ((BroadcastRegistration) owner).onReceive(context, intent);
                return;
            case 2: {
                // Losing Wi-Fi ends the notification, since its controller can no longer reach
                // the device.
                NotificationService service = (NotificationService) owner;
                boolean lost = false;
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    lost = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED;
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    lost = info != null && info.getState() == NetworkInfo.State.DISCONNECTED;
                }
                if (lost) {
                    service.clearNotification();
                    service.stopSelf();
                }
                return;
            }
            default:
                // Every registered action can change what the widgets may show, so they are
                // refreshed; refreshWidgets itself checks Wi-Fi and the screen.
                ((WidgetService) owner).refreshWidgets();
        }
    }
}
