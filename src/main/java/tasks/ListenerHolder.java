/*
 * Wraps one listener with the Executor its callback runs on. onComplete decides by kind whether to
 * post a SplitCallbackRunnable for a finished SplitSessionState. Kind 0 holds a StateListener and
 * posts on every completion; kind 1 holds a ProgressListener and posts only when the state is not
 * successful; kind 2 holds a SessionListener and posts only when it is successful. Each post
 * passes this holder, a per-kind number and the state, and the listener is read under lock before
 * posting.
 */
package tasks;

import java.util.concurrent.Executor;

import app.animation2.SplitSessionState;

import app.cynenex.SplitCallbackRunnable;

import mainthread.MainThreadExecutor;

/** Contains a listener and an {@link Executor} on which to dispatch callbacks to that listener. */
public final class ListenerHolder implements ResultDispatcher {
  /**
   * Set by the constructor: 0 for StateListener, 1 for ProgressListener and 2 for SessionListener;
   * onComplete treats any other value as 2.
   */
  public final int kind;
  public final Object lock = new Object();
  public final Executor executor;
  public final Object listener;

  public ListenerHolder(MainThreadExecutor executor, StateListener listener) {
    kind = 0;
    this.executor = executor;
    this.listener = listener;
  }

  private void notifySuccess(final SplitSessionState state) {
    StateListener listener;
    synchronized (lock) {
      listener = (StateListener) this.listener;
      if (listener == null) {
        return;
      }
    }
    executor.execute(new SplitCallbackRunnable(this, 1, state));
  }

  @Override
  public void onComplete(SplitSessionState state) {
    switch (kind) {
      case 0:
        notifySuccess(state);
        break;
      case 1:
        notifyFailure(state);
        break;
      default:
        notifyCompleted(state);
        break;
    }
  }

  public ListenerHolder(Executor executor, ProgressListener listener) {
    this.kind = 1;
    this.executor = executor;
    this.listener = listener;
  }

  private void notifyFailure(final SplitSessionState state) {
    if (state.isSuccessful()) {
      return;
    }
    ProgressListener listener;
    synchronized (lock) {
      listener = (ProgressListener) this.listener;
      if (listener == null) {
        return;
      }
    }
    executor.execute(new SplitCallbackRunnable(this, 2, state));
  }

  public ListenerHolder(Executor executor, SessionListener listener) {
    kind = 2;
    this.executor = executor;
    this.listener = listener;
  }

  private void notifyCompleted(final SplitSessionState state) {
      SessionListener listener;
    if (state.isSuccessful()) {
      synchronized (lock) {
        listener = (SessionListener) this.listener;
        if (listener == null) {
          return;
        }
      }
      executor.execute(new SplitCallbackRunnable(this, 3, state));
    }
  }
}
