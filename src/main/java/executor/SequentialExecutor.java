/*
 * Funnels submitted tasks through one shared runner on a delegate executor. Tasks sit in a deque
 * whose own monitor guards both the deque and runState. When no runner is pending or active,
 * execute wraps the task, queues the wrapper and hands the shared runner to the delegate;
 * otherwise it only queues the raw task. A delegate failure is handled by pulling the wrapper back
 * out when possible.
 */
package executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

import n2.m_2;

public final class SequentialExecutor implements Executor {
    public static final Logger logger = Logger.getLogger(SequentialExecutor.class.getName());

    public final ArrayDeque queue = new ArrayDeque();
    /**
     * 1 is the starting state, and execute sets 2 just before handing the runner over. It moves 2
     * to 3 once the delegate accepts, and treats 3 and 4 as a runner already pending or active.
     */
    public int runState = 1;
    /**
     * Captured at submission and compared afterwards, so the move from 2 to 3 is skipped if this
     * value changed in between.
     */
    public long sequence = 0;
    public final RunnerTask runner = new RunnerTask(this, 0);
    public final Executor delegate;

    public SequentialExecutor(Executor delegate) {
        if (delegate == null) {
            throw new NullPointerException("null reference");
        }
        this.delegate = delegate;
    }

    @Override
    public final void execute(Runnable task) {
        m_2.u(task);
        long submittedSequence;
        RunnerTask submitted;
        synchronized (this.queue) {
            int state = this.runState;
            if (state == 4 || state == 3) {
                // A runner is already pending or active; just enqueue the task.
                this.queue.add(task);
                return;
            }
            submittedSequence = this.sequence;
            submitted = new RunnerTask(this, task);
            this.queue.add(submitted);
            this.runState = 2;
        }
        try {
            this.delegate.execute(this.runner);
        } catch (RuntimeException | Error e) {
            synchronized (this.queue) {
                int state = this.runState;
                // Take the task back out if the runner never got to it.
                boolean removed = (state == 1 || state == 2) && this.queue.removeLastOccurrence(submitted);
                // A rejection is swallowed only when the wrapper could not be removed, either
                // because the state had moved on or because the wrapper had already left the
                // queue. Every other error, and any rejection whose task was pulled back, is
                // rethrown to the caller.
                if (!(e instanceof RejectedExecutionException) || removed) {
                    throw e;
                }
            }
            return;
        }
        // A fast check without the lock; the state is read again under the lock before it changes.
        if (this.runState != 2) {
            return;
        }
        synchronized (this.queue) {
            if (this.sequence == submittedSequence && this.runState == 2) {
                this.runState = 3;
            }
        }
    }

    @Override
    public final String toString() {
        String name = "SequentialExecutor";
        int hash = System.identityHashCode(this);
        String delegateText = this.delegate.toString();
        // Produces, for example, SequentialExecutor@12345{delegate text}, with the identity hash
        // in decimal. The capacity is sized in advance for the name, hash and braces.
        StringBuilder builder = new StringBuilder(name.length() + 32 + delegateText.length());
        builder.append(name);
        builder.append('@');
        builder.append(hash);
        builder.append("{");
        builder.append(delegateText);
        builder.append("}");
        return builder.toString();
    }
}
