/*
 * Keeps a shared FIFO queue of XmlParseTask objects and starts them through
 * RefreshDevicesKt.launchRefresh. The queue list itself is the lock. addTaskAndExecute appends a
 * task and tries to start the head of the queue. XmlParseTask.onTaskComplete calls executeNextTask
 * again after a task ends, so each completion can pull in one more task.
 */
package app.tasks;

import app.devices.DeviceConfigLoader;

import app.rooms.Checks;

import app.device.ConnectionUtils;

import java.util.ArrayList;

import kotlinx.coroutines.Dispatchers;


import app.reporting.LocationPrefs;

public abstract class TaskScheduler {
    /**
     * Created lazily by addTaskAndExecute. It is also the monitor used for queue and counter
     * changes.
     */
    public static ArrayList taskQueue;
    /**
     * Tasks start only while this is below 128; onTaskComplete lowers it but never below 0.
     */
    public static int activeCount;

    public static final DeviceConfigLoader dispatchContext = new DeviceConfigLoader();

    public static final void addTaskAndExecute(XmlParseTask task) {
        try {
            if (taskQueue == null) {
                taskQueue = new ArrayList();
            }
            ArrayList list = taskQueue;
            if (list != null) {
                synchronized (list) {
                    ArrayList list1 = taskQueue;
                    Checks.checkNotNull(list1);
                    list1.add(task);
                    // This runs while holding the list's monitor. Java monitors are reentrant, so
                    // the synchronized block in executeNextTask does not block on the same list.
                    executeNextTask();
                }
            }
        } catch (Exception e) {
            LocationPrefs.checkLogMessage("addTaskAndExecute " + e.getMessage());
        }
    }

    public static void executeNextTask() {
        ArrayList list = taskQueue;
        if (list != null) {
            synchronized (list) {
                ArrayList list2 = taskQueue;
                Checks.checkNotNull(list2);
                if (list2.size() > 0 && activeCount < 128) {
                    ArrayList list3 = taskQueue;
                    Checks.checkNotNull(list3);
                    XmlParseTask task = (XmlParseTask) list3.get(0);
                    DeviceConfigLoader deviceConfigLoader = dispatchContext;
                    // Setting loader marks the task as scheduler-run, which onTaskComplete checks
                    // before it advances the queue.
                    task.loader = deviceConfigLoader;
                    kotlinx.coroutines.CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                    RefreshDevicesKt.launchRefresh(task);
                    ArrayList list4 = taskQueue;
                    Checks.checkNotNull(list4);
                    // The head is removed only after launchRefresh returns, and each call starts
                    // at most one task.
                    list4.remove(0);
                }
            }
        }
    }

}
