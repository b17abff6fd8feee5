/*
 * A continuation for PackageClickListener.updateConfigValue. On resumption it keeps the result,
 * sets the sign bit of labelBits, and re-enters updateConfigValue with itself, passing null for
 * the other two arguments.
 */
package session.config;

import app.context.ContextHolder;
import app.coroutines.ContinuationImpl;

public final class PreferencesContinuation extends ContinuationImpl {

    public Object result;
    public int labelBits;
    public final PackageClickListener owner;

    public PreferencesContinuation(PackageClickListener owner, ContextHolder continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption.
        labelBits |= Integer.MIN_VALUE;
        return owner.updateConfigValue(null, null, this);
    }


}
