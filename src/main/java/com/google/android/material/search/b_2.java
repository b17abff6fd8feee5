package com.google.android.material.search;

import android.net.wifi.WifiManager;
import android.os.Handler;

import java.net.MulticastSocket;

import app.alexa.ControllerCallback;
import app.alexa.TaskRunnable;

/**
 * App class: the multicast listener of the wireless setup. a is set while it is stopped, c holds
 * the Wi-Fi MulticastLock, d the socket the worker (TaskRunnable kind 0) receives on, e the owner,
 * f the handler replies are posted to and g the handler retries are posted to.
 */
public final class b_2 {
    public volatile boolean a;
    public Object c;
    public Object d;
    public ControllerCallback e;
    public Handler f;
    public Handler g;

    /**
     * Starts listening: takes the multicast lock and runs the receive loop on its own thread.
     */
    public final void a() {
        a = false;
        if (c != null) {
            ((WifiManager.MulticastLock) c).acquire();
        }
        new Thread(new TaskRunnable(0, this)).start();
    }

    /**
     * Stops listening: the loop ends, the socket is closed and the lock released.
     */
    public final void b() {
        a = true;
        MulticastSocket socket = (MulticastSocket) d;
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        if (c != null && ((WifiManager.MulticastLock) c).isHeld()) {
            ((WifiManager.MulticastLock) c).release();
        }
    }
}
