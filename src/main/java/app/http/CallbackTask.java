/*
 * A TimerTask that, each time its timer fires, casts the target of its owner to
 * DlnaRendererController and calls requestTransportInfo; every kind value leads to that same call.
 */
package app.http;

import androidx.activity.e_2;

import java.util.TimerTask;

public final class CallbackTask extends TimerTask {
    public final int kind;
    public final e_2 owner;

    public CallbackTask(e_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        e_2 owner = this.owner;
        switch (kind) {
            case 0:
                ((DlnaRendererController) owner.target).requestTransportInfo();
                return;
            default:
                ((DlnaRendererController) owner.target).requestTransportInfo();
        }
    }
}
