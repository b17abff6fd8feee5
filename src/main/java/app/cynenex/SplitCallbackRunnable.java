/*
 * Runs one deferred split-install callback, picked by type when run() is called. Type 0 deletes
 * stored verified split APKs for a set of split ids. Types 1 to 3 pass a SplitSessionState to the
 * listener in a ListenerHolder, and any other type hands a FinishBinding to
 * SplitInstallHelper.onFinish. owner and payload are plain Objects whose real classes depend on
 * type, so a mismatched pair fails with ClassCastException only when run() executes.
 */
package app.cynenex;

import android.util.Log;

import java.io.File;
import java.util.Set;

import app.animation2.SplitSessionState;

import app.events.FinishBinding;

import g5.SplitInstallHelper;

import u4.ListenerHolder;
import u4.ProgressListener;
import u4.SessionListener;
import u4.StateListener;

public final class SplitCallbackRunnable implements Runnable {

    public final int type;
    public final Object owner;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                ListenerHolder stateHolder = (ListenerHolder) this.owner;

                // The null check and the call happen under holder.lock, so both see the same
                // listener as long as writers take the same lock.
                synchronized (stateHolder.lock) {
                    if (stateHolder.listener != null) {
                        ((StateListener) stateHolder.listener).onStateUpdate((SplitSessionState) this.payload);
                    }
                }
                return;
            case 2:
                ListenerHolder progressHolder = (ListenerHolder) this.owner;

                synchronized (progressHolder.lock) {
                    if (progressHolder.listener != null) {
                        ((ProgressListener) progressHolder.listener).onProgress(((SplitSessionState) this.payload).progress());
                    }
                }
                return;
            case 3:
                ListenerHolder sessionHolder = (ListenerHolder) this.owner;

                synchronized (sessionHolder.lock) {
                    if (sessionHolder.listener != null) {
                        ((SessionListener) sessionHolder.listener).onSessionUpdate(((SplitSessionState) this.payload).sessionStatus());
                    }
                }
                return;
            default:
                // Every type outside 0 to 3 reaches this branch, so an unexpected type is treated
                // as a finish callback.
                SplitInstallHelper.onFinish((SplitInstallHelper) this.owner, (FinishBinding) this.payload);
                return;
            case 0:
                try {
                    // For id "abc" the file deleted is <base>/verified-splits/abc.apk. The storage
                    // and directory are looked up and prepared again on every pass.
                    for (String verifiedSplitId : (Set<String>) this.payload) {
                        SplitStorage storage = ((SplitStorageHolder) this.owner).storage;
                        File verifiedSplitDir = new File(storage.getBaseDirectory(), "verified-splits");
                        SplitStorage.ensureDirectory(verifiedSplitDir);
                        File verifiedSplitFile = SplitStorage.resolveFile(verifiedSplitDir, verifiedSplitId + ".apk");
                        SplitStorage.deleteFile(verifiedSplitFile);
                    }
                } catch (Exception e) {
                    Log.e(
                            "CyneNex",
                            "Failed to remove from cynenex storage split that is already installed",
                            e);
                }
                return;
        }
    }

    /**
     * The parameter order is owner, type, payload, unlike the field order.
     */
    public SplitCallbackRunnable(Object owner, int type, Object payload) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }
}
