/*
 * Forwards get() to a delegate assigned later; calling get() before that throws
 * IllegalStateException.
 */
package app.bundle;

public final class LazyProvider implements ValueProvider {
    public ValueProvider delegate;

    @Override
    public final Object get() {
        if (this.delegate == null) {
            throw new IllegalStateException();
        }
        return this.delegate.get();
    }
}
