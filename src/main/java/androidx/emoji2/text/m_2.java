package androidx.emoji2.text;

import android.app.Dialog;

import app.surround.SurroundBuildFragment;

/**
 * App class: merged Runnable (owner, dialog, activity, kind). Kind 2, posted 2 s after the reset
 * commands of a failed surround build went out: the wait dialog closes and so does the build
 * screen, which no longer has a group to set up.
 */
public final class m_2 implements Runnable {
    public final Object owner;
    public final Object dialog;
    public final Object activity;
    public final int kind;

    public m_2(Object owner, Object dialog, Object activity, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 2 is the only kind created.
        Dialog progress = (Dialog) dialog;
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        SurroundBuildFragment fragment = (SurroundBuildFragment) owner;
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
