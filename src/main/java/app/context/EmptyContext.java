/*
 * Shared empty context that acts as an identity: folding returns the start value, removing any key
 * returns itself, lookup finds nothing, and adding a context returns that context unchanged.
 * ContextFoldOp tests for emptiness with == against instance, so code relies on this single shared
 * object.
 */
package app.context;

import app.rooms.Checks;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext instance = new EmptyContext();

    @Override // app.context.CoroutineContext
    public final Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override // app.context.CoroutineContext
    public final CoroutineContext minusKey(Key key) {
        Checks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override // app.context.CoroutineContext
    public final Element get(Key key) {
        Checks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override // app.context.CoroutineContext
    public final CoroutineContext plus(CoroutineContext context) {
        Checks.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final int hashCode() {
        // The same hash for every instance, matching the single shared empty value.
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
