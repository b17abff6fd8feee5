/*
 * Immutable holder for three boolean flags; the constructor takes them as flagOne, flagTwo,
 * flagThree, which differs from the field order.
 */
package app.session;

public final class CapabilityFlags {
    public final boolean flagOne;
    public final boolean flagThree;
    public final boolean flagTwo;

    public CapabilityFlags(final boolean flagOne, final boolean flagTwo, final boolean flagThree) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }
}
