/*
 * A continuation for ControlUrlHolder.fetchConfigs. When resumed, it records the result, sets the
 * sign bit of labelBits and re-enters fetchConfigs with itself. It carries its mutex and
 * savedState fields through the suspension.
 */
package session.config;

import app.context.ContextHolder;
import app.coroutines.ContinuationImpl;
import kotlinx.coroutines.sync.b_2;

public final class FetchContinuation extends ContinuationImpl {
    public b_2 mutex;
    public final ControlUrlHolder owner;
    public Object savedState;
    public Object result;
    public int labelBits;

    public FetchContinuation(ControlUrlHolder owner, ContextHolder continuation) {

        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption.
        labelBits |= Integer.MIN_VALUE;
        return owner.fetchConfigs(this);
    }
}
