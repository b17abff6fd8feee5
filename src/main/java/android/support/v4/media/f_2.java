package android.support.v4.media;

import app.alexa.TaskRunnable;
import app.rooms.WirelessSetupManager;

/**
 * App class: merged Runnable (a, b, c, kind). Kind 18: a multicast announcement (reply c) from the
 * address b reached the listener of TaskRunnable a; the wireless setup registers that device.
 */
public final class f_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public f_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 18 is the only kind created.
        com.google.android.material.search.b_2 listener = (com.google.android.material.search.b_2) ((TaskRunnable) a).target;
        if (listener.e instanceof WirelessSetupManager) {
            ((WirelessSetupManager) listener.e).registerDevice((String) b);
        }
    }
}
