/*
 * Holds the saved state of a suspended collectSubscribers call on the outer registry, keeping its
 * locals between resumptions.
 */
package session;

import java.util.Iterator;
import java.util.Map;

public final class MutexContinuation extends w7.c_2 {
    public Object result;
    public final DependencyRegistry outer;
    public kotlinx.coroutines.sync.b_2 mutex;
    public Object key;
    public Iterator iterator;
    public SubscriberKey entry;
    public Map dependencies;
    public Map pending;
    public int state;

    public MutexContinuation(DependencyRegistry outer, u7.e_2 completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object h(Object object) {
        this.result = object;
        // Sets the top bit of state and calls collectSubscribers again with this same object, so
        // the resumed call can read the fields saved in it.
        this.state |= Integer.MIN_VALUE;
        return this.outer.collectSubscribers(this);
    }
}
