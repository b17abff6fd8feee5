/*
 * A continuation that stores the resume result and sets the sign bit of labelBits. It then calls
 * PlaybackCommand.read again with itself, so read can continue from the state kept on this object.
 */
package session.config;

import app.context.ContextHolder;
import app.coroutines.ContinuationImpl;

public final class DataStoreContinuation extends ContinuationImpl {
    public PlaybackCommand owner;
    public Object result;
    public int labelBits;
    public final PlaybackCommand owner2;

    public DataStoreContinuation(PlaybackCommand owner, ContextHolder continuation) {
        super(continuation);
        this.owner2 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption.
        labelBits |= Integer.MIN_VALUE;
        return owner2.read(this);
    }

}
