/*
 * Runs one of two timed jobs on a DistributionManager, picked by kind.
 */
package app.rooms;

public final class ScanTimerTask implements Runnable {
    public final int kind;
    public final DistributionManager owner;

    public ScanTimerTask(DistributionManager distributionManager, int i) {
        this.kind = i;
        this.owner = distributionManager;
    }

    public final void run() {
        int kind = this.kind;
        DistributionManager owner = this.owner;
        switch (kind) {
            case 0: {
                // Kind 0 clears distributionBusy before correctDistributionState runs, so that
                // method sees distribution as no longer busy.
                Checks.requireParam(owner, "this$0");
                owner.distributionBusy = false;
                owner.correctDistributionState();
                return;
            }
            // The default kind repeats itself: it syncs room states, then posts rescanTask again
            // on the owner's handler.
            default: {
                Checks.requireParam(owner, "this$0");
                owner.syncRoomStates(true);
                // Re-arms this task (rescanTask). It waits 300000 ms (5 min) in standby, otherwise
                // 10000 ms while syncing and 5000 ms when idle.
                long delay = owner.lowFrequency ? 300000 : (long) (owner.busy ? 10000 : 5000);
                owner.handler.postDelayed(owner.rescanTask, delay);
                return;
            }
        }
    }
}
