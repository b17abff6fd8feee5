/*
 * Runnable that dispatches on an action code fixed at construction, acting on its owner's target,
 * which every case casts to b_2. Codes 0 and 1 only read field e of the target and call getClass
 * on it when non-null; code 2 and all other codes call b() then a() on the target, and only while
 * its flag a is false.
 */
package app.alexa;

public final class SearchActionTask implements Runnable {
    public final int action;
    public final TaskRunnable owner;

    public SearchActionTask(TaskRunnable owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.action;
        TaskRunnable task = owner;
        switch (i) {
            case 0:
                ControllerCallback callback = ((com.google.android.material.search.b_2) task.target).e;
                if (callback != null) {
                    callback.getClass();
                }
                return;
            case 1:
                ControllerCallback callback2 = ((com.google.android.material.search.b_2) task.target).e;
                if (callback2 != null) {
                    callback2.getClass();
                }
                return;
            case 2:
                com.google.android.material.search.b_2 searchBar = (com.google.android.material.search.b_2) task.target;
                // A true flag skips both calls; task.target is cast again for a(), so it is read
                // twice.
                if (!searchBar.a) {
                    searchBar.b();
                    ((com.google.android.material.search.b_2) task.target).a();
                    return;
                }
                return;
            // Any code other than 0, 1 or 2 behaves exactly like 2.
            default:
                com.google.android.material.search.b_2 searchBar2 = (com.google.android.material.search.b_2) task.target;
                if (!searchBar2.a) {
                    searchBar2.b();
                    ((com.google.android.material.search.b_2) task.target).a();
                    return;
                }
                return;
        }
    }
}
