/*
 * Static one-call wrappers for notification channels, foreground services and network requests;
 * they keep no state, and the channel, foreground-service and specifier calls exist only from
 * Android API level 26.
 */
package app.rooms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;

public abstract class NotificationUtils {

    public static NotificationChannel createLowPriorityChannel(String channel) {
        // Importance 2 is IMPORTANCE_LOW; the id is fixed at channel_id_2, and the argument only
        // sets the visible name.
        return new NotificationChannel("channel_id_2", channel, 2);
    }


    public static NotificationChannel createChannel(String channel, String str) {
            // Importance 3 is IMPORTANCE_DEFAULT; here the caller supplies both the channel id and
            // its name.
            return new NotificationChannel(channel, str, 3);
    }

    public static void setChannelId(Notification.Builder channelId, String channel) {
        
    channelId.setChannelId(channel);
}

        public static void hideBadge(NotificationChannel channel) {
        
                 channel.setShowBadge(false);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void requestNetwork(ConnectivityManager cm, NetworkRequest request, NetworkCallbackAdapter adapter) {
        // The timeout is 120000 ms, two minutes; if no matching network appears by then, the
        // callback's onUnavailable is called.
        cm.requestNetwork(request, adapter, 120000);
    }

    public static void setNetworkSpecifier(NetworkRequest.Builder builder, NetworkSpecifier value) {
         builder.setNetworkSpecifier(value);
    }

    public static NotificationChannel createLowPriorityChannelLegacy(String channel) {
       
        // Same low importance as createLowPriorityChannel but with id channel_id_1, so the two
        // methods register separate channels.
        return new NotificationChannel("channel_id_1", channel, 2);
         
    }

}
