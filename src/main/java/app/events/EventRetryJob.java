/*
 * Carries deferred work for event retries in three roles. As a ScheduleBody it wraps a Callable or
 * Runnable in the scheduler's task type and schedules it after the stored delay. As a ResultAction
 * it hands two strings, the delay and a row listener to the sync engine taken from the locator. As
 * DatabaseWork it counts a delivery attempt for a set of event ids and submits a ScheduleRetry for
 * the next attempt time.
 */
package app.events;

import app.clock.Clock;
import app.device.RowClickListener;
import app.engine.SyncEngine;
import app.futures.ViewTarget;
import app.inject.ResultAction;
import app.inject.ServiceLocator;
import app.persistence.EventDatabase;
import app.persistence.ScheduleRetry;
import app.sql.RawSqlAction;
import app.transport.RetryableTask;
import app.work.DatabaseWork;

import executor.CallableTask;
import executor.RunnableTask;
import executor.ScheduleBody;
import executor.TaskScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class EventRetryJob implements DatabaseWork, ScheduleBody, ResultAction {
    public final int kind;
    public final Object first;
    public final Object second;
    public final long delayMillis;
    public final Object third;

    public EventRetryJob(Object first, Object second, long delayMillis, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.delayMillis = delayMillis;
        this.third = third;
    }

    @Override
    public final ScheduledFuture schedule(ViewTarget viewTarget) {
        // Only kind 1 schedules a Callable; every other kind treats second as a Runnable. Both
        // read the delay in the TimeUnit held in third.
        switch (this.kind) {
            case 1: {
                TaskScheduler taskScheduler = (TaskScheduler) this.first;
                Callable callable = (Callable) this.second;
                TimeUnit timeUnit = (TimeUnit) this.third;
                long delayTime = this.delayMillis;
                return taskScheduler.scheduler.schedule(new CallableTask(taskScheduler, callable, viewTarget), delayTime, timeUnit);
            }
            default: {
                TaskScheduler taskScheduler2 = (TaskScheduler) this.first;
                Runnable runnable = (Runnable) this.second;
                TimeUnit timeUnit2 = (TimeUnit) this.third;
                long delayTime2 = this.delayMillis;
                return taskScheduler2.scheduler.schedule(new RunnableTask(taskScheduler2, runnable, viewTarget, 2), delayTime2, timeUnit2);
            }
        }
    }

    @Override
    public final void perform(ServiceLocator locator) {
        ((SyncEngine) locator.get()).send((String) this.first, (String) this.second, this.delayMillis, (RowClickListener) this.third);
    }

    @Override
    public final Object execute() {
        // execute has no kind switch, so it always reads the fields as laid out by the
        // four-argument constructor.
        CancelClickListener2 oldStore = (CancelClickListener2) this.first;
        Iterable ids = (Iterable) this.second;
        RetryableTask pendingOperation = (RetryableTask) this.third;
        EventDatabase eventDatabase = (EventDatabase) oldStore.database;
        // Attempts are counted only when there is at least one id; the retry is submitted either
        // way.
        if (ids.iterator().hasNext()) {
            String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + EventDatabase.inClause(ids);
            eventDatabase.submit(new RawSqlAction(eventDatabase, sql,
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", 1));
        }
        // delayMillis is an offset on the store clock: now() of 10000 plus 5000 sets the retry at
        // 15000.
        long nextRetryTime = ((Clock) oldStore.clock).now() + this.delayMillis;
        eventDatabase.submit(new ScheduleRetry(nextRetryTime, pendingOperation));
        return null;
    }

    public EventRetryJob(CancelClickListener2 oldStore, Iterable ids, RetryableTask op, long nextRetryTime) {
        this.kind = 0;
        this.first = oldStore;
        this.second = ids;
        this.third = op;
        this.delayMillis = nextRetryTime;
    }
}
