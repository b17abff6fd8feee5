package app.model;

/**
 * Base for most model classes. None of the equals overrides shown compares these fields.
 */
public class ProgramBase {

    /** The reply's response_code (0 = OK). */
    public int responseCode = 0;

    public int region = 0;

    public String label = null;

    /** response_code under the name some Kotlin readers use. */
    public final int getFrequency() {
        return responseCode;
    }

    public final void setFrequency(int value) {
        this.responseCode = value;
    }
}
