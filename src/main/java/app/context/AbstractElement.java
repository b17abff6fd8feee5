/*
 * Base for a context element that acts as its own one-entry context, tied to a key fixed at
 * construction. Folding applies the operation once to this element, while lookup, key removal and
 * combining go through shared helpers.
 */
package app.context;

import app.device.ConnectionUtils;
import app.rooms.Checks;

import kotlin.jvm.functions.Function2;

public abstract class AbstractElement implements Element {
    public final Key key;

    public AbstractElement(Key key) {
        this.key = key;
    }

    /**
     * Calls the operation exactly once with the start value and this element, e.g. the string
     * folder turns "" into this element's text.
     */
    @Override // app.context.CoroutineContext
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override // app.context.CoroutineContext
    public CoroutineContext minusKey(Key key) {
        return ConnectionUtils.removeElementKey(this, key);
    }

    @Override // app.context.CoroutineContext
    public Element get(Key key) {
        return ConnectionUtils.getElement(this, key);
    }

    @Override // app.context.Element
    public final Key getKey() {
        return this.key;
    }

    @Override // app.context.CoroutineContext
    public final CoroutineContext plus(CoroutineContext context) {
        Checks.checkNotNullParameter(context, "context");
        return Checks.plusImpl(this, context);
    }
}
