/*
 * Pairs an enabled flag with a Flags info object; both fields can be changed freely.
 */
package app.adapters;

import app.model.Flags;

public final class ValueHolder {
    public boolean enabled;
    public Flags info;
}
