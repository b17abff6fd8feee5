package com.dalratix.av.musiccastcontroller.views.dspadjustview;

/**
 * Implemented by the screen that hosts a TouchPointerView (PositionFragment); the view reports
 * balance changes to it.
 */
public interface BalanceChangeListener {
}
