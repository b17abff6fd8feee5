/*
 * Single-method callback that receives a SplitSessionState on success.
 */
package tasks;

import app.animation2.SplitSessionState;

public interface StateListener {
  void onSuccess(SplitSessionState state);
}
