/*
 * Receives the service's listener callbacks and hands them to the DmcController. Now-playing and
 * status values are posted to the controller's handler as StatusUpdateTask runs, while a refresh
 * calls refreshState directly without posting.
 */
package app.dmc;

import androidx.activity.e_2;

import app.http.CallbackListenerStub;

public final class CallbackStub extends CallbackListenerStub {
    public final DmcController controller;

    public CallbackStub(DmcController controller) {
        this.controller = controller;
        // Binds this object to the listener interface descriptor, so a local query for that
        // descriptor returns it.
        attachInterface(this, "com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.ICallbackListener");
    }

    @Override
    public final void onFinished() {
        this.controller.handler.post(new e_2(27, this));
    }

    @Override
    public final void onNowPlaying(String str) {
        this.controller.handler.post(new StatusUpdateTask(this, str, 0));
    }

    @Override
    public final void onRefresh() {
        this.controller.refreshState();
    }

    @Override
    public final void onStatus(String str) {
        this.controller.handler.post(new StatusUpdateTask(this, str, 1));
    }
}
