package dspadjust;

/**
 * Implemented by the screen that hosts the DragImageLayouts of the advanced DSP editor
 * (AlreFenAdvancedFragment); the layouts report drags of their markers to it.
 */
public interface ProgramSelectionListener {
}
