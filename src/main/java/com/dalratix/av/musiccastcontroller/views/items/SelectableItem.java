package com.dalratix.av.musiccastcontroller.views.items;

/**
 * An adapter item of DragDropGridView that can be shown as selected.
 */
public interface SelectableItem {
    boolean isSelected();
}
