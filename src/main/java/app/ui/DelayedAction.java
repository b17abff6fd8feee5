/*
 * Runs one step of either of two self-reposting timers on a TargetAngleFragment, reading and
 * writing the fragment's handlers, runnables, held flags, touchState and delays. The repeat branch
 * steps the angle while plus or minus is held and reposts itself after repeatDelay. The drag
 * branch is a small state machine on touchState: it sends the current angle and decides whether to
 * run again and how soon. Each branch first removes any pending post of its own runnable, so one
 * run never leaves two copies queued.
 */
package app.ui;

import android.os.Handler;

import app.rooms.Checks;

/**
 * One Runnable serves two timers of TargetAngleFragment. Action 0 is the held-button repeat, and any
 * other value is the drag timer.
 */
public final class DelayedAction implements Runnable {
    public final int action;
    public final TargetAngleFragment owner;

    public DelayedAction(TargetAngleFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        TargetAngleFragment targetAngleDialog = this.owner;
        switch (i) {
            case 0:
                int repeatAngle = TargetAngleFragment.currentAngle;
                Checks.checkNotNullParameter(targetAngleDialog, "this$0");
                Handler repeatHandler = targetAngleDialog.getRepeatHandler();
                DelayedAction runnable = targetAngleDialog.repeatRunnable;
                Checks.checkNotNull(runnable);
                // Removing first means an early run, or one started by hand, replaces the pending
                // post instead of starting a second chain.
                repeatHandler.removeCallbacks(runnable);
                if (targetAngleDialog.plusHeld) {
                    targetAngleDialog.increaseAngle();
                } else if (targetAngleDialog.minusHeld) {
                    targetAngleDialog.decreaseAngle();
                }
                Handler repeatHandler2 = targetAngleDialog.getRepeatHandler();
                DelayedAction runnable2 = targetAngleDialog.repeatRunnable;
                Checks.checkNotNull(runnable2);
                // Reposted whether or not a button is held, so this branch never ends the chain by
                // itself.
                repeatHandler2.postDelayed(runnable2, targetAngleDialog.repeatDelay);
                break;
            default:
                int dragAngle = TargetAngleFragment.currentAngle;
                Checks.checkNotNullParameter(targetAngleDialog, "this$0");
                Handler dragHandler = targetAngleDialog.getDragHandler();
                DelayedAction runnable3 = targetAngleDialog.dragRunnable;
                Checks.checkNotNull(runnable3);
                dragHandler.removeCallbacks(runnable3);
                int state = targetAngleDialog.touchState;
                long delay = targetAngleDialog.initialRepeatDelay;
                // States 1 and 2 repost after initialRepeatDelay, and state 2 also sends the
                // angle. State 3 sends the angle, moves to 4 and waits maxRepeatDelay. State 4
                // resets to 0, refreshes the buttons and stops, and any other state stops without
                // reposting.
                if (state == 1 || state == 2) {
                    if (state == 2) {
                        targetAngleDialog.sendAngleCommand(TargetAngleFragment.currentAngle);
                    }
                } else if (state != 3) {
                    if (state == 4) {
                        targetAngleDialog.touchState = 0;
                        String url = targetAngleDialog.controlUrl;
                        targetAngleDialog.updateButtonStates(targetAngleDialog.zoneNumber, url);
                    }
                    return;
                } else {
                    targetAngleDialog.touchState = 4;
                    targetAngleDialog.sendAngleCommand(TargetAngleFragment.currentAngle);
                    delay = targetAngleDialog.maxRepeatDelay;
                }
                Handler dragHandler2 = targetAngleDialog.getDragHandler();
                DelayedAction runnable4 = targetAngleDialog.dragRunnable;
                Checks.checkNotNull(runnable4);
                dragHandler2.postDelayed(runnable4, delay);
                break;
        }
    }
}
