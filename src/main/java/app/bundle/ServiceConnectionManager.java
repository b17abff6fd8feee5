/*
 * Holds what is needed to reach a remote service and runs its work on a named background Handler.
 * Every task goes through postTask, which lazily creates one HandlerThread per name in a static
 * map shared by all instances, so managers with the same name share a thread and their tasks run
 * one at a time in posting order. unbind and enqueueTask only wrap work in task objects and post
 * them that way.
 */
package app.bundle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import services.ServiceInfo;

public final class ServiceConnectionManager {
    /**
     * Static and shared by all instances; it is only touched while synchronized on itself.
     */
    public static final HashMap<String, Handler> handlers = new HashMap();
    public boolean bound;
    public MainTabHostFragment connection;
    public final WeakReference<Context> contextRef;
    public final DynamiteThread callbacks;
    public final Context context;
    public final BinderCallback binderHolder;
    public IInterface service;
    public final ServiceInfo serviceInfo;
    public final String name;
    public final ArrayList pendingTasks = new ArrayList();
    public final Intent intent;

    public ServiceConnectionManager(Context context, ServiceInfo serviceInfo, String name, Intent intent, DynamiteThread dynamiteThread) {
        this.binderHolder = new BinderCallback(this);
        this.context = context;
        this.serviceInfo = serviceInfo;
        this.name = name;
        this.intent = intent;
        this.callbacks = dynamiteThread;
        this.contextRef = new WeakReference((Context)null);
    }

    public final void unbind() {
        this.postTask(new ControlUrlHolder(0, this));
    }

    public final void enqueueTask(final AccountListFragment serviceTask) {
        this.postTask(new com.google.android.play.core.oblanex.f_2(this, serviceTask.completionSource, serviceTask, 1));
    }

    public final void postTask(final AccountListFragment task) {
        // Ensure only one handler thread exists per name
        HashMap map = ServiceConnectionManager.handlers;
        Handler handler;
        // Check and insert share one lock, so two callers with the same name cannot each start a
        // thread.
        synchronized(map) {
            if(!map.containsKey(this.name)) {
                // Priority 10 is THREAD_PRIORITY_BACKGROUND, so these threads run below normal
                // priority.
                HandlerThread handlerThread = new HandlerThread(this.name, 10);
                handlerThread.start();
                map.put(this.name, new Handler(handlerThread.getLooper()));
            }
            handler = ServiceConnectionManager.handlers.get(this.name);
        }
        // Posted outside the lock; the task waits in that thread's looper queue behind earlier
        // tasks.
        handler.post(task);
    }
}
