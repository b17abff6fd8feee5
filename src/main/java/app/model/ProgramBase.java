package app.model;

/**
 * Base for most model classes. None of the equals overrides shown compares these fields.
 */
public class ProgramBase {

    public int frequency = 0;

    public int region = 0;

    public String label = null;

}
