/*
 * Declares a single no-argument refresh() method.
 */
package app.artwork;

public interface Refreshable {
    void refresh();
}
