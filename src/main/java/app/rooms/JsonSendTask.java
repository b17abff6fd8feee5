/*
 * Sends a JSON body, built by a ParamBuilder, to a server URL through a DistributionManager as
 * request 32776 on channel 0. Every kind sends the same request. Kind 2 also logs the body first
 * with a fixed tag. Any exception thrown inside the try, from the cast or from the send, is caught
 * and dropped, so a failed send leaves no trace.
 */
package app.rooms;

import org.json.JSONObject;

import app.reporting.LocationPrefs;
import app.requests.ParamBuilder;

public final class JsonSendTask implements Runnable {
    public final int kind;
    public final ParamBuilder jsonBuilder;
    public final DistributionManager owner;
    public final String serverUrl;

    public JsonSendTask(DistributionManager distributionManager, String str, ParamBuilder dispatchingCallbacks, int i) {
        this.kind = i;
        this.owner = distributionManager;
        this.serverUrl = str;
        this.jsonBuilder = dispatchingCallbacks;
    }

    /**
     * Sets kind 2, the only kind that logs before sending. The arguments come in a different order
     * from the other constructor.
     */
    public JsonSendTask(ParamBuilder dispatchingCallbacks, DistributionManager distributionManager, String str) {
        this.kind = 2;
        this.jsonBuilder = dispatchingCallbacks;
        this.owner = distributionManager;
        this.serverUrl = str;
    }

    public final void run() {
        int kind = this.kind;
        ParamBuilder dispatchingCallbacks = this.jsonBuilder;
        DistributionManager distributionManager = this.owner;
        String str = this.serverUrl;
        switch (kind) {
            case 0: {
                Checks.requireParam(distributionManager, "this$0");
                Checks.requireParam(dispatchingCallbacks, "$mJsonBuilder");
                try {
                    // The builder's target must be a JSONObject. It is serialized when run
                    // executes, not at construction, so changes made to it in between are sent.
                    distributionManager.putRequest(str, 32776, 0, ((JSONObject) dispatchingCallbacks.target).toString());
                } catch (Exception ignored) {
                }
                return;
            }
            case 1: {
                Checks.requireParam(distributionManager, "this$0");
                Checks.requireParam(dispatchingCallbacks, "$mJsonBuilder");
                try {
                    distributionManager.putRequest(str, 32776, 0, ((JSONObject) dispatchingCallbacks.target).toString());
                } catch (Exception ignored) {
                }
                return;
            }
            case 2: {
                Checks.requireParam(dispatchingCallbacks, "$mJsonBuilder");
                Checks.requireParam(distributionManager, "this$0");
                try {
                    LocationPrefs.checkMessage("putSetMcSurroundSurroundLwithR " + ((JSONObject) dispatchingCallbacks.target).toString());
                    distributionManager.putRequest(str, 32776, 0, ((JSONObject) dispatchingCallbacks.target).toString());
                } catch (Exception ignored) {
                }
                return;
            }
            default: {
                Checks.requireParam(distributionManager, "this$0");
                Checks.requireParam(dispatchingCallbacks, "$mJsonBuilder");
                try {
                    distributionManager.putRequest(str, 32776, 0, ((JSONObject) dispatchingCallbacks.target).toString());
                } catch (Exception ignored) {
                }
            }
        }
    }
}
