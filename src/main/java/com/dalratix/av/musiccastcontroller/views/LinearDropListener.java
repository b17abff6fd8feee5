package com.dalratix.av.musiccastcontroller.views;

/**
 * Listener slot of DragDropLinearLayout for drops of a dragged row.
 */
public interface LinearDropListener {
}
