/*
 * Posts one reusable runnable, built in the constructor from this task and its components, on a
 * Handler tied to the main looper and shared by all instances. schedule cancels any pending post,
 * then records the wall-clock time in scheduledAt and posts again; cancel resets scheduledAt to 0.
 * Subclasses supply execute.
 */
package app.analytics2;

import android.os.Handler;

import app.time.DefaultClock;
import app.util.Checks;

/**
 * Task that lets you schedule a “do it later” call on the app's main looper.
 * Needed components can be found in {@link AppComponents}.
 */
public abstract class DelayedTask2
{
    public final AppComponents components;
    public volatile long scheduledAt;
    public final android.support.v4.media.g_2 runnable;
    public static volatile android.support.v4.media.session.m_2 mainHandler;

    public DelayedTask2(AppComponents components)
    {
        Checks.checkNotNull(components);
        this.components = components;
        this.runnable = new android.support.v4.media.g_2(this, 9, components);
    }

    public final void cancel()
    {
        scheduledAt = 0;
        getHandler().removeCallbacks(runnable);
    }

    public final void schedule(long delayMillis)
    {
        cancel();
        // only bother if the delay is non-negative
        if (delayMillis >= 0)
        {
            ((DefaultClock) components.getClock()).getClass();
            scheduledAt = System.currentTimeMillis();
            // postDelayed returns false when the post fails, and the requested delay is then
            // logged as a warning.
            if (!getHandler().postDelayed(runnable, delayMillis))
            {
                components.getStorage().warning.logValue(Long.valueOf(delayMillis), "Failed to schedule delayed post. time");
            }
        }
    }

    public abstract void execute();

    public final Handler getHandler()
    {
        if (mainHandler != null)
        {
            return mainHandler;
        }
        // Double-checked locking on the volatile static field creates the handler once, whichever
        // task asks first.
        synchronized (DelayedTask2.class)
        {
            if (mainHandler == null)
            {
                mainHandler = new android.support.v4.media.session.m_2(components.getContext().getMainLooper());
            }
            Handler rv = mainHandler;
            return rv;
        }
    }
}
