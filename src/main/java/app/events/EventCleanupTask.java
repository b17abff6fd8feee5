/*
 * Deferred database work chosen by kind: kind 0 deletes event rows by id, and any other kind
 * submits an invalid-payload status for each map entry through the owner's store. As a
 * ResultAction it instead forwards one locator to two other actions.
 */
package app.events;

import app.inject.ResultAction;
import app.inject.ServiceLocator;
import app.persistence.EventDatabase;
import app.status.PayloadStatus;
import app.work.DatabaseWork;

import java.util.Map;
import java.util.Set;

public final class EventCleanupTask implements DatabaseWork, ResultAction {
    public final int kind;
    public final Object owner;
    public final Object events;

    public EventCleanupTask(Object owner, int kind, Object events) {
        this.kind = kind;
        this.owner = owner;
        this.events = events;
    }

    @Override
    public final void perform(ServiceLocator locator) {
        ((ResultAction) this.owner).perform(locator);
        ((ResultAction) this.events).perform(locator);
    }

    @Override
    public final Object execute() {
        // Only 0 selects the delete; every other kind reads events as a Map of String keys to
        // Integer values.
        switch (this.kind) {
            case 0: {
                CancelClickListener2 cancel2 = (CancelClickListener2) this.owner;
                Iterable eventRowIds = (Iterable) this.events;
                EventDatabase eventDatabase = (EventDatabase) cancel2.database;
                // With no ids nothing is compiled or run, and the result is null either way.
                if (eventRowIds.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + EventDatabase.inClause(eventRowIds);
                    eventDatabase.writableDatabase().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                CancelClickListener2 owner2 = (CancelClickListener2) this.owner;
                Map map = (Map) this.events;
                for (Map.Entry next : (Set<Map.Entry>) map.entrySet()) {
                    // The Integer value is widened to long for the DeviceCommander's first
                    // argument.
                    long value = ((Integer) next.getValue()).intValue();
                    PayloadStatus invalidPayload = PayloadStatus.INVALID_PAYLOD;
                    String str = (String) next.getKey();
                    EventDatabase eventDatabase2 = (EventDatabase) owner2.store;
                    eventDatabase2.submit(new DeviceCommander(value, str, invalidPayload));
                }
                return null;
            }
        }
    }
}
