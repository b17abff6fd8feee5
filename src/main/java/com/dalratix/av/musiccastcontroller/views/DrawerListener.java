package com.dalratix.av.musiccastcontroller.views;

/**
 * Told by CustomSlidingDrawer where the drawer is: fraction 0 is open and 1 closed, offset is its
 * translation in pixels.
 */
public interface DrawerListener {
    void onSlide(float fraction, float offset);

    void onOpened();

    void onClosed();
}
