/*
 * Applies one callback value on the controller's handler. Opcode 0 treats the value as a new play
 * id, and any other opcode treats it as a playback status string. The controller's playId and
 * playStatus are updated, and UI updates are skipped when nothing changed.
 */
package app.dmc;

import android.os.RemoteException;

import app.reporting.LocationPrefs;

public final class StatusUpdateTask implements Runnable {
    public final int opcode;
    public final CallbackStub stub;
    public final String value;

    public StatusUpdateTask(CallbackStub stub, String value, int i) {
        this.opcode = i;
        this.stub = stub;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int playIndex;
        int i = this.opcode;
        CallbackStub callbackStub = this.stub;
        String str = this.value;
        switch (i) {
            // Asks the service for the current index, using 0 if the call fails.
            case 0:
                try {
                    playIndex = callbackStub.controller.service.getIndex(callbackStub.controller.deviceId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    playIndex = 0;
                }
                // Ignores a null id or an id and index that both match the controller.
                // controller.playId must be non-null here. Otherwise it stores the id and pushes
                // the id, index and unchanged status as opcodes 0, 5 and 1.
                if (str == null || (callbackStub.controller.playId.equals(str) && callbackStub.controller.playIndex == playIndex)) {
                    return;
                }
                LocationPrefs.checkWarningMessage("Play ID update:" + str);
                DmcController dmcController = callbackStub.controller;
                dmcController.playId = str;
                dmcController.notifyUi(0, str);
                callbackStub.controller.notifyUi(5, Integer.valueOf(playIndex));
                DmcController dmcController2 = callbackStub.controller;
                dmcController2.notifyUi(1, dmcController2.playStatus);
                return;
            default:
                // The three steady states update the UI only on a change. OK_PLAYING also resets
                // sortType to -1 unless a streaming queue is pending.
                if ("OK_PLAYING".equals(str) || "OK_PAUSED_PLAYBACK".equals(str) || "OK_STOPPED".equals(str)) {
                    if ("OK_PLAYING".equals(str) && !callbackStub.controller.streaming) {
                        callbackStub.controller.sortType = -1;
                    }
                    if (!callbackStub.controller.playStatus.equals(str)) {
                        LocationPrefs.checkWarningMessage("DMR status:" + str);
                        DmcController dmcController3 = callbackStub.controller;
                        dmcController3.playStatus = str;
                        dmcController3.notifyUi(1, str);
                        return;
                    }
                    return;
                } else if ("OK_TRANSITIONING".equals(str)) {
                    return;
                } else {
                    // Any other string is stored and pushed every time without a change check, and
                    // it is logged through checkLogMessage.
                    LocationPrefs.checkLogMessage("DMR status:" + str);
                    DmcController dmcController4 = callbackStub.controller;
                    dmcController4.playStatus = str;
                    dmcController4.notifyUi(1, str);
                    return;
                }
        }
    }
}
