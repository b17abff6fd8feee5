/*
 * Callback interface whose one method receives an integer progress value.
 */
package app.art;

public interface ProgressListener {
    void onProgress(int percent);
}
