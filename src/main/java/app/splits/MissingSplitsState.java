/*
 * Holds one process-wide AtomicReference, starting at null, that callers can read and swap
 * atomically.
 */
package app.splits;

import java.util.concurrent.atomic.AtomicReference;

public abstract class MissingSplitsState {
  public static final AtomicReference state = new AtomicReference(null);
}
