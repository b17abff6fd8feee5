package app.rooms;

import app.device.ConnectionUtils;

/**
 * Coroutine scope whose context comes from q(); it keeps the url, token and retry count for the
 * dispatched work.
 */
public final class TunerScope implements k8.z_2 {
    public final HostHelper host;
    public final String url;

    public final String token;
    public final int retries;
    public String name;

    public TunerScope(HostHelper host, String url, String token, int retries) {
        this.host = host;
        this.url = url;
        this.token = token;
        this.retries = retries;
    }

    public final void launch() {
        kotlinx.coroutines.scheduling.d_2 defaultScheduler = k8.g0_2.a;
        // Starts a ResponseDispatcher with this object as its scope.
        ConnectionUtils.launch(this, kotlinx.coroutines.internal.o_2.a, new ResponseDispatcher(this, null), 2);
    }

    @Override
    public final u7.j_2 q() {
        return k8.g0_2.a;
    }
}
