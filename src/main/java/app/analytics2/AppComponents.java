/*
 * Supplies the logger storage, clock, config, context and executors that tasks such as
 * DelayedTask2 read.
 */
package app.analytics2;

import android.content.Context;

import app.support.ExecutorProvider;
import app.time.Clock;

public interface AppComponents
{
    YpaoStatusResponse getStorage();
    Clock getClock();
    RuntimeConfig getConfig();
    Context getContext();
    ExecutorProvider getExecutors();
}
