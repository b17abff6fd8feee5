/*
 * Single-method callback that receives an Exception describing a failure.
 */
package tasks;

public interface ProgressListener {
  void onFailure(Exception state);
}
