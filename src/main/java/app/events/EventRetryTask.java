package app.events;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import app.clock.Clock;
import app.lookup.EventCountLookup;
import app.persistence.EventDatabase;
import app.persistence.EventStore;
import app.transport.RetryableTask;
import app.work.TransactionRunner;
import app.work.TransientException;

import executor.ErrorReporter;

import java.util.Objects;

/**
 * The retry step of a transport library's event uploader (kind 0 of the merged StatusUpdateTask,
 * split out of it): the operation is retried at the next attempt number, inside a write
 * transaction when the network is down.
 */
public final class EventRetryTask implements Runnable {
    public final Object source;
    public final Object payload;
    public final Object extra;
    public final int index;

    /**
     * Kind 0. Index is the current attempt number. The runnable runs after the retry handling
     * whatever its outcome.
     */
    public EventRetryTask(CancelClickListener2 store, RetryableTask op, int i, Runnable runnable) {
        this.source = store;
        this.payload = op;
        this.index = i;
        this.extra = runnable;
    }

    @Override
    public final void run() {
        CancelClickListener2 cancel2 = (CancelClickListener2) this.source;
        RetryableTask op0 = (RetryableTask) this.payload;
        Runnable runnable = (Runnable) this.extra;

        ArtLoader localComposer = cancel2.loader;
        TransactionRunner runner = cancel2.runner;
        // A TransientException from the lookup, the network check or the transaction still
        // leads to a retry with the attempt number raised by one, outside any transaction.
        try {
            EventStore eventDatabase = cancel2.database;
            // The database is checked here, before it is handed to the lookup, so a null
            // store fails at this point rather than inside the transaction runner.
            Objects.requireNonNull(eventDatabase);
            ((EventDatabase) runner).perform(new EventCountLookup(2, eventDatabase));
            // With a connected network the operation is rescheduled at the same attempt
            // number. Without one it is retried at the next attempt number inside a write
            // transaction.
            NetworkInfo info = ((ConnectivityManager) cancel2.context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                cancel2.scheduleRetry(op0, this.index);
            } else {
                EventDatabase eventDatabase2 = (EventDatabase) runner;
                SQLiteDatabase database = eventDatabase2.writableDatabase();
                ErrorReporter warning = new ErrorReporter(5);
                long timeout_start = ((Clock) eventDatabase2.clock).now();
                while (true) {
                    // Keep trying to open the transaction while the database is locked, until the timeout.
                    try {
                        database.beginTransaction();
                    } catch (SQLiteDatabaseLockedException lock) {
                        // The deadline is checked only after a failed attempt. With
                        // timeoutMillis 200 and a start of 1000, attempts continue until
                        // the clock reads 1200, 50 ms apart, so about four retries.
                        if (((Clock) eventDatabase2.clock).now() < eventDatabase2.retryConfig.timeoutMillis + timeout_start) {
                            SystemClock.sleep(50L);
                            continue;
                        }
                        // Past the deadline the lock is handed to the reporter instead of
                        // being rethrown, and the retry is made outside any transaction.
                        warning.report(lock);
                        ((RetryDispatcher) localComposer).retry(op0, this.index + 1, false);
                        return;
                    }
                    try {
                        ((RetryDispatcher) localComposer).retry(op0, this.index + 1, false);
                        // The transaction is marked successful only if retry returns
                        // normally. An exception from retry leaves it unmarked, so
                        // endTransaction rolls it back.
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    // The loop ends after one pass that reaches this point. The continue
                    // above is the only way to repeat it.
                    return;
                }
            }
        } catch (TransientException e) {
            ((RetryDispatcher) localComposer).retry(op0, this.index + 1, false);
        } finally {
            // This runs on every path, including the connected path and any exception, so
            // the completion callback is never skipped.
            runnable.run();
        }
    }
}
