package com.dalratix.av.musiccastcontroller.views;

/**
 * Listener slot of DragDropGridView for drops of a dragged cell.
 */
public interface GridDropListener {
}
