/*
 * Runs one deferred step of the wireless setup flow for a WirelessSetupManager, picked by kind,
 * and reads and writes the owner's fields directly. Error steps report a negative code through the
 * listener's onError, which forwards to onWizardFailed. Network steps queue requests on the
 * owner's httpClient or call its sendRequest. Steps that report through the listener do nothing
 * when the owner has no listener, so restoring the original network also depends on a listener
 * being set.
 */
package app.rooms;

import app.alexa.NetworkProc;

public final class ConnectionTask implements Runnable {
    /**
     * Chooses the branch in run. Kinds 0 to 8 each have their own branch, and any other value
     * takes the default branch.
     */
    public final int kind;
    public final WirelessSetupManager owner;

    public ConnectionTask(WirelessSetupManager owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    public final void run() {
        int kind = this.kind;
        WirelessSetupManager owner = this.owner;
        switch (kind) {
            case 0: {
                Checks.requireParam(owner, "this$0");
                ConnectionListener listener = owner.listener;
                if (listener != null) {
                    // Kinds 0 and 1 behave the same: after reporting -20151 they put the phone
                    // back on its original network. Kind 2 reports -1 without doing that.
                    listener.onError(-20151);
                    owner.restoreOriginalNetwork();
                    return;
                }
                return;
            }
            case 1: {
                Checks.requireParam(owner, "this$0");
                ConnectionListener listener = owner.listener;
                if (listener != null) {
                    listener.onError(-20151);
                    owner.restoreOriginalNetwork();
                    return;
                }
                return;
            }
            case 2: {
                Checks.requireParam(owner, "this$0");
                ConnectionListener listener = owner.listener;
                if (listener != null) {
                    listener.onError(-1);
                    return;
                }
                return;
            }
            case 3: {
                Checks.requireParam(owner, "this$0");
                ConnectionListener listener = owner.listener;
                if (listener != null) {
                    // Back on the home network: the wizard waits for the device (step 0 of 2).
                    listener.onWaitingStep0();
                    return;
                }
                return;
            }
            case 4: {
                Checks.requireParam(owner, "this$0");
                // Kind 4 acts only when wifiLockHeld is false. When the flag is set, the step
                // returns without touching the multicast holder.
                if (owner.wifiLockHeld) {
                    return;
                }
                owner.wifiLockHeld = false;
                owner.multicastHolder.a();
                return;
            }
            case 5: {
                Checks.requireParam(owner, "this$0");
                String str = owner.displayName;
                NetworkProc lyricsProc = owner.httpClient;
                Checks.requireNonNull(lyricsProc);
                lyricsProc.enqueue(str, false, 16814081, 36865, 0, null);
                return;
            }
            case 6: {
                Checks.requireParam(owner, "this$0");
                // Kind 6 queues request 4097 for baseUrl only when a URL is known, but calls
                // sendRequest either way. Kind 7 calls only sendRequest.
                if (owner.baseUrl != null) {
                    NetworkProc lyricsProc2 = owner.httpClient;
                    Checks.requireNonNull(lyricsProc2);
                    lyricsProc2.enqueueCached(4097, null, owner.baseUrl);
                }
                owner.sendRequest();
                return;
            }
            case 7: {
                Checks.requireParam(owner, "this$0");
                owner.sendRequest();
                return;
            }
            case 8: {
                Checks.requireParam(owner, "this$0");
                ConnectionListener listener = owner.listener;
                if (listener != null) {
                    listener.onError(-20253);
                    return;
                }
                return;
            }
            default: {
                Checks.requireParam(owner, "this$0");
                // The default kind queues request 4099 for baseUrl and does nothing when baseUrl
                // is null.
                if (owner.baseUrl != null) {
                    NetworkProc devicePoller = owner.httpClient;
                    Checks.requireNonNull(devicePoller);
                    devicePoller.enqueueCached(4099, null, owner.baseUrl);
                    return;
                }
                return;
            }
        }
    }
}
