package app.alexa;

/**
 * Marks the owner of a multicast listener (com.google.android.material.search.b_2): the wireless
 * setup manager, which registers the device that announces itself.
 */
public interface ControllerCallback {
}
