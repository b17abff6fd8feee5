package com.dalratix.av.musiccastcontroller.views;

/**
 * Listener slot of VerticalSwitch.
 */
public interface SwitchListener {
}
