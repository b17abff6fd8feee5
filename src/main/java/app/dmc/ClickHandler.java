package app.dmc;

/**
 * The screen that shows local-file playback (the main activity implements it); DmcController
 * sends its updates there.
 */
public interface ClickHandler {
}
