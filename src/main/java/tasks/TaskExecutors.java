/*
 * Process-wide executors created once at class load: one MainThreadExecutor and one
 * BackgroundThreadExecutor for callers to share.
 */
package tasks;

import background.BackgroundThreadExecutor;

import mainthread.MainThreadExecutor;

/** Shared executor instances. */
public abstract class TaskExecutors {

  public static final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor(1);

  public static final BackgroundThreadExecutor backgroundExecutor =
      new BackgroundThreadExecutor(3);

}
