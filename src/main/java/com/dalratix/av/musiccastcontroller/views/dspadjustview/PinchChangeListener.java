package com.dalratix.av.musiccastcontroller.views.dspadjustview;

/**
 * Implemented by the screen that hosts a PinchiView (StandardFragment); the view reports dome
 * drags to it.
 */
public interface PinchChangeListener {
}
