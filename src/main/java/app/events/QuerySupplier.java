/*
 * Runs one of two event queries for a retryable operation through the store's EventDatabase. Kind
 * 0 submits EventQuery mode 0 and returns the result as a Boolean. Any other kind submits mode 1
 * and returns the result as an Iterable. Each path throws ClassCastException if submit returns
 * some other type.
 */
package app.events;

import app.persistence.EventDatabase;
import app.persistence.EventQuery;
import app.transport.RetryableTask;
import app.work.DatabaseWork;

public final class QuerySupplier implements DatabaseWork {
    public final int kind;
    public final CancelClickListener2 store;
    public final RetryableTask query;

    public QuerySupplier(CancelClickListener2 store2, RetryableTask pendingOperation, int i) {
        this.kind = i;
        this.store = store2;
        this.query = pendingOperation;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0: {
                EventDatabase eventDatabase = (EventDatabase) this.store.database;
                return Boolean.valueOf(((Boolean) eventDatabase.submit(new EventQuery(eventDatabase, this.query, 0))).booleanValue());
            }
            default: {
                EventDatabase eventDatabase = (EventDatabase) this.store.database;
                return (Iterable) eventDatabase.submit(new EventQuery(eventDatabase, this.query, 1));
            }
        }
    }
}
