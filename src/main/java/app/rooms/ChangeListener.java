/*
 * Receives a new volume range, or a new volume value.
 */
package app.rooms;

public interface ChangeListener {
    void onRangeChanged(int minVolume, int maxVolume);
    void onValueChanged(int volume);
}
