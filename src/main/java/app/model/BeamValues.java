package app.model;

/**
 * The bar position of a speaker system: mode, width, length, position (group) and distance (height).
 */
public class BeamValues {
    public String mode;
    public int width;
    public int length;
    public int position;
    public int distance;
}
