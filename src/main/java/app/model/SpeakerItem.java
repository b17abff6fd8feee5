package app.model;

/**
 * One zone or input of system/getTag: its id (name), its tag (value) and its default tag
 * (fallbackValue).
 */
public final class SpeakerItem {
    public final String name;
    public int value;
    public final int fallbackValue;

    public SpeakerItem(String name, int value, int fallbackValue) {
        this.name = name;
        this.value = value;
        this.fallbackValue = fallbackValue;
    }
}
